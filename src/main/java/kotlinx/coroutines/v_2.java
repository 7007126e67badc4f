/*
 * Converts between results and stored state objects. a turns an r_2 state into a failed result
 * built from its exception and passes any other state to Result.success. b and c turn a failed
 * result into an r_2 holding its exception. On success, b wraps the value with its handler in s_2.
 */
package kotlinx.coroutines;

import core.Result;
import core.Results;
import functions.Function1;

public abstract class v_2 {
    public static final Object a(Object state, kotlin.coroutines.d_2 continuation) {
        if (state instanceof r_2) {
            Result.Companion companion = Result.companion;
            state = Results.createFailure(((r_2) state).a);
        }
        return Result.success(state);
    }

    public static final Object b(Object result, Function1 onCancellation) {
        Throwable exception = Result.exceptionOrNull(result);
        if (exception == null) {
            if (onCancellation != null) {
                // The value is wrapped only when a handler is given; with a null handler the
                // successful result is returned as it came in.
                result = new s_2(result, onCancellation);
            }
        } else {
            result = new r_2(exception, false, 2, null);
        }
        return result;
    }

    public static final Object c(Object result, i_2 caller) {
        Throwable exception = Result.exceptionOrNull(result);
        return exception != null ? new r_2(exception, false, 2, null) : result;
    }

    // Default-argument form of b: bit 0 of mask drops the handler.
    public static Object d(Object result, Function1 onCancellation, int mask, Object marker) {
        return b(result, (mask & 1) != 0 ? null : onCancellation);
    }
}
