/*
 * Keeps a private ArrayList; dispatchLast passes the element at the index computed by j_2.g to
 * a0_2.a when that index is zero or more.
 */
package collections;

import androidx.appcompat.app.a0_2;

import java.util.ArrayList;

import kotlin.collections.j_2;

final class ObjectListHolder {
    private final ArrayList items = new ArrayList();

    public ObjectListHolder() {
    }

    public final void dispatchLast() {
        int lastIndex = j_2.g(this.items);
        if (-1 < lastIndex) {
            a0_2.a(this.items.get(lastIndex));
            throw null;
        }
    }
}
