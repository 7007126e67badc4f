/*
 * Implements Store over a StoreData it creates itself, plus a shared zero-length Entry array.
 */
package app.store;

import backend.StoreData;
import core.Entry;
import core.Store;

public final class ModelStore implements Store {

    /**
     * Mảng rỗng
     */
    private static final Entry[] EMPTY_ARRAY =
            new Entry[0];

    private final StoreData store;

    public ModelStore() {
        this.store = new StoreData();
    }
}
