/*
 * Implements EntrySource with a shared empty Entry array and a per-instance EncoderHolder.
 */
package pool;

import app.ecc.EncoderHolder;
import entries.Entry;
import entries.EntrySource;

public final class PoolHolder implements EntrySource {
    private static final Entry[] EMPTY_ARRAY = new Entry[0];
    private final EncoderHolder cache = new EncoderHolder();
}
