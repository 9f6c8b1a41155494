package app.framerate;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Linked hash map that evicts its eldest entry once it holds more than 160 entries.
 */
public final class BoundedLruCache extends LinkedHashMap {

    /**
     * Pass accessOrder true to evict the least recently used entry rather than the oldest
     * inserted.
     */
    public BoundedLruCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry eldest) {
        // Checked after each insertion, so the map settles at no more than 160 entries.
        return size() > 160;
    }

}
