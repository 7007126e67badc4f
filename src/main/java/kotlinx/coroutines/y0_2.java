/*
 * Handler node that hands each cause straight to its function on every call; invoke adapts it to a
 * one-argument function.
 */
package kotlinx.coroutines;

import core.Unit;
import functions.Function1;

final class y0_2 extends e1_2 {
    private final Function1 p;

    public y0_2(Function1 p) {
        this.p = p;
    }

    @Override
    public void s(Throwable cause) {
        p.invoke(cause);
    }

    @Override
    public Object invoke(Object cause) {
        s((Throwable) cause);
        return Unit.INSTANCE;
    }
}
