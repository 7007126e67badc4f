/*
 * ThreadFactory that creates threads with the default factory, wraps each task in WrappedRunnable
 * and gives every thread the same fixed name.
 */
package app.executor;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    public NamedThreadFactory(String name) {
        // A null name is rejected here, when the factory is built, not later when threads are
        // made.
        Preconditions.checkNotNull(name, "Name must not be null");
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread thread = defaultFactory.newThread(new WrappedRunnable(r, 0));
        thread.setName(this.name);
        return thread;
    }
}
