/*
 * Executor that posts each task to a Handler bound to the given Looper, so tasks run on that
 * Looper's thread instead of the caller's.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {


    private final Handler handler;

    public MainThreadExecutor(Looper looper) {
        handler = new Handler(looper);
    }

    @Override
    public final void execute(Runnable r) {
        handler.post(r);
    }
}
