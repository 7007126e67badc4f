/*
 * Interface pairing a boolean query b with an accessor c for an i1_2.
 */
package kotlinx.coroutines;

public interface u0_2 {
    boolean b();

    i1_2 c();
}
