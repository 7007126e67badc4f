package kotlinx.coroutines;

/**
 * Holds two marker objects. The names cross: a() returns field b (CLOSED_EMPTY) and b() returns
 * field a (REMOVED_TASK).
 */
public abstract class r0_2 {
    private static final kotlinx.coroutines.internal.w_2 a = new kotlinx.coroutines.internal.w_2("REMOVED_TASK");
    private static final kotlinx.coroutines.internal.w_2 b = new kotlinx.coroutines.internal.w_2("CLOSED_EMPTY");

    // Marker for the closed, empty state.
    public static final kotlinx.coroutines.internal.w_2 a() {
        return b;
    }

    // Marker for a removed task.
    public static final kotlinx.coroutines.internal.w_2 b() {
        return a;
    }
}
