/*
 * Coroutine context element that serves as its own key, so a context can hold, find or drop it
 * using the element itself. fold, get, minusKey and plus all delegate to the standard element
 * defaults.
 */
package kotlinx.coroutines;

import functions.Function2;
import kotlin.coroutines.CoroutineContext;

final class r1_2 implements CoroutineContext.Element, CoroutineContext.Key {
    public static final r1_2 l = new r1_2();

    @Override
    public Object fold(Object initial, Function2 operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    /**
     * Private, so l is the only instance and therefore the only key value for this element.
     */
    private r1_2() {
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    // This element is its own key.
    @Override
    public CoroutineContext.Key getKey() {
        return this;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }
}
