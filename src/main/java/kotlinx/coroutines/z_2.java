/*
 * Reports an exception raised in a coroutine context. Each handler found through ServiceLoader is
 * called first. Then a g0_2 built from the context is added to the exception as suppressed.
 * Finally the exception is passed to the current thread's uncaught exception handler.
 */
package kotlinx.coroutines;

import java.util.List;
import java.util.ServiceLoader;

import core.Result;
import core.Results;
import core.ThrowableUtil;
import core.Unit;
import kotlin.coroutines.CoroutineContext;

public abstract class z_2 {
    // Handlers registered through ServiceLoader.
    private static final List a = kotlin.sequences.g_2.l(kotlin.sequences.g_2.c(ServiceLoader.load(y_2.class,
            y_2.class.getClassLoader()).iterator()));

    public static final void a(CoroutineContext context, Throwable exception) {
        for (y_2 handler : (List<y_2>) a) {
            try {
                handler.handleException(context, exception);
            } catch (Throwable e) {
                Thread thread = Thread.currentThread();
                thread.getUncaughtExceptionHandler().uncaughtException(thread, a0_2.b(exception, e));
            }
        }
        Thread thread = Thread.currentThread();
        // A failure while attaching the suppressed context is caught, so the handoff to the thread
        // below still takes place.
        try {
            Result.Companion companion = Result.companion;
            ThrowableUtil.addSuppressed(exception, new g0_2(context));
            Result.success(Unit.INSTANCE);
        } catch (Throwable e) {
            Result.Companion companion = Result.companion;
            Result.success(Results.createFailure(e));
        }
        // Reached after the loop whether or not the handlers succeeded.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
