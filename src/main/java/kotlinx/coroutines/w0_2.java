/*
 * Handler node that passes each cancellation cause to the stored function. toString builds
 * InvokeOnCancel[...] from c0_2 applied to that function and to this node.
 */
package kotlinx.coroutines;

import core.Unit;
import functions.Function1;

final class w0_2 extends g_2 {
    private final Function1 l;

    public w0_2(Function1 handler) {
        l = handler;
    }

    @Override
    public void a(Throwable cause) {
        l.invoke(cause);
    }

    @Override
    public Object invoke(Object cause) {
        a((Throwable) cause);
        return Unit.INSTANCE;
    }

    @Override
    public String toString() {
        return "InvokeOnCancel[" + c0_2.a(l) + "@" + c0_2.b(this) + "]";
    }
}
