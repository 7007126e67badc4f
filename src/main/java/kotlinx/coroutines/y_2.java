/*
 * Context element for handling exceptions raised in a coroutine context; j is the shared key
 * object a_2.l under which it is stored.
 */
package kotlinx.coroutines;

import java.lang.reflect.InvocationTargetException;

import kotlin.coroutines.CoroutineContext;

public interface y_2 extends CoroutineContext.Element {
    y_2.a_2 j = y_2.a_2.l;

    void handleException(CoroutineContext context, Throwable exception) throws IllegalAccessException,
            InvocationTargetException;

    final class a_2 implements CoroutineContext.Key {
        static final y_2.a_2 l = new y_2.a_2();

        private a_2() {
        }
    }
}
