/*
 * Handler subclass with no added behaviour; the no-arg constructor uses the calling thread's
 * looper.
 */
package app.os;

import android.os.Handler;
import android.os.Looper;

/**
 * Plain {@link Handler} subclass.
 */
public final class MainThreadHandler extends Handler {
	public MainThreadHandler() {
		super();

	}

	public MainThreadHandler(Looper looper) {
		super(looper);
	}
}
