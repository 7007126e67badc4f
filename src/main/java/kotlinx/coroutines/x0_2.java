/*
 * Handler node that forwards a cause to its function, guarded by an atomic flag so that concurrent
 * or repeated calls cannot reach the function twice.
 */
package kotlinx.coroutines;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import core.Unit;
import functions.Function1;

final class x0_2 extends b1_2 {
    /**
     * The updater binds by name to the volatile int field _invoked; renaming the field or changing
     * its type makes updater creation fail at class load.
     */
    private static final AtomicIntegerFieldUpdater q = AtomicIntegerFieldUpdater.newUpdater(x0_2.class, "_invoked");
    private final Function1 p;
    private volatile int _invoked;

    public x0_2(Function1 p) {
        this.p = p;
        _invoked = 0;
    }

    // Runs the handler at most once.
    @Override
    public void s(Throwable cause) {
        if (q.compareAndSet(this, 0, 1)) {
            p.invoke(cause);
        }
    }

    @Override
    public Object invoke(Object cause) {
        s((Throwable) cause);
        return Unit.INSTANCE;
    }
}
