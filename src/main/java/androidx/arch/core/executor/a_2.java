/*
 * Keeps one lazily created instance whose three overridden calls each pass straight to the object
 * in field a, which starts as a new c_2. The two static Executor fields route execute to c or a on
 * that shared instance, so they can be handed out before d() has run.
 */
package androidx.arch.core.executor;

import java.util.concurrent.Executor;

/**
 * Singleton task executor that forwards every call to a delegate executor.
 */
public class a_2 extends d_2 {
    private static volatile a_2 c;
    private static final Executor d = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            a_2.d().c(runnable);
        }
    };
    private static final Executor e = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            a_2.d().a(runnable);
        }
    };
    private d_2 b = new c_2();
    private d_2 a = b;

    public static a_2 d() {
        if (c != null) {
            return c;
        }
        // The volatile field plus a second null check inside the lock means threads racing on the
        // first call build only one instance.
        synchronized (a_2.class) {
            if (c == null) {
                c = new a_2();
            }
        }
        return c;
    }

    @Override
    public void a(Runnable runnable) {
        a.a(runnable);
    }

    @Override
    public boolean b() {
        return a.b();
    }

    @Override
    public void c(Runnable runnable) {
        a.c(runnable);
    }

    private a_2() {}
}
