/*
 * Holds three shared LRU caches with fixed entry counts and a helper that throws
 * NullPointerException with the given message for a null argument.
 */
package util;

import androidx.collection.LruCache;

public abstract class NullChecks {

    public static final LruCache<Object, Object> smallCache = new LruCache<>(4);
    public static final LruCache<Object, Object> mediumCache = new LruCache<>(25);
    public static final LruCache<Object, Object> largeCache = new LruCache<>(25);
    public static void requireNonNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }
}
