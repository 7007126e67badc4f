/*
 * Context element interface stored under the single key b_2.l. Its abstract members take or return
 * cancellation exceptions, boolean flags, handler functions and child objects. a_2 supplies static
 * helpers: a, b, d and e route fold, get, minusKey and plus to the standard element defaults, and
 * c fills in default flags before calling n.
 */
package kotlinx.coroutines;

import java.util.concurrent.CancellationException;

import functions.Function1;
import functions.Function2;
import kotlin.coroutines.CoroutineContext;

public interface z0_2 extends CoroutineContext.Element {
    z0_2.b_2 k = z0_2.b_2.l;

    boolean b();

    CancellationException j();

    void l(CancellationException cause);

    l0_2 n(boolean onCancelling, boolean invokeImmediately, Function1 handler);

    boolean start();

    n_2 u(p_2 child);

    final class b_2 implements CoroutineContext.Key {
        static final z0_2.b_2 l = new z0_2.b_2();

        private b_2() {
        }
    }

    abstract class a_2 {
        public static Object a(z0_2 job, Object initial, Function2 operation) {
            return CoroutineContext.Element.DefaultImpls.fold(job, initial, operation);
        }

        public static CoroutineContext.Element b(z0_2 job, CoroutineContext.Key key) {
            return CoroutineContext.Element.DefaultImpls.get(job, key);
        }

        // Default-argument form of n: bit 0 defaults the first flag to false, bit 1 the second to true.
        public static l0_2 c(z0_2 job, boolean onCancelling, boolean invokeImmediately, Function1 handler, int mask, Object marker) {
            if (marker != null) {
                // A non-null marker is rejected, so only plain calls with a mask get the defaults.
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invokeOnCompletion");
            }
            // For example, mask 3 calls n(false, true, handler) whatever flags were passed; mask 0
            // passes both flags through unchanged.
            return job.n((mask & 1) != 0 ? false : onCancelling, (mask & 2) != 0 ? true : invokeImmediately, handler);
        }

        public static CoroutineContext d(z0_2 job, CoroutineContext.Key key) {
            return CoroutineContext.Element.DefaultImpls.minusKey(job, key);
        }

        public static CoroutineContext e(z0_2 job, CoroutineContext context) {
            return CoroutineContext.Element.DefaultImpls.plus(job, context);
        }
    }
}
