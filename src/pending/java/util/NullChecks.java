package util;

import androidx.emoji2.text.n_2;

import cache.ObjectCache;
import cache.ValueCache;

public abstract class NullChecks {

    /**
     * These shared caches are created once when the class loads and live for the whole process.
     */
    public static final n_2 smallCache = new n_2(4);
    public static final ObjectCache mediumCache = new ObjectCache(25);
    public static final ValueCache largeCache = new ValueCache(25);
    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }
}
