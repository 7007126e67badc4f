package app.executor;

import android.os.Process;

/**
 * Runs the wrapped task after setting the running thread's priority.
 */
class WrappedRunnable implements Runnable {
    private final Runnable task;
    private final int priority;

    WrappedRunnable(Runnable task, int priority) {
        this.task = task;
        this.priority = priority;
    }

    @Override
    public void run() {
        Process.setThreadPriority(priority);
        task.run();
    }
}
