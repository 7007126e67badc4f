/*
 * Implementation of u0_2 whose b() returns false and whose c() returns the i1_2 passed to the
 * constructor.
 */
package kotlinx.coroutines;

public final class t0_2 implements u0_2 {
    private final i1_2 l;

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public i1_2 c() {
        return l;
    }

    public t0_2(i1_2 l) {
        this.l = l;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
