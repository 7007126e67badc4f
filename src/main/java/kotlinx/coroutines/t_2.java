/*
 * Abstract one-argument function type whose subclasses take a Throwable in s.
 */
package kotlinx.coroutines;

import functions.Function1;

public abstract class t_2 extends kotlinx.coroutines.internal.l_2 implements Function1 {
    public abstract void s(Throwable cause);
}
