/*
 * Immutable pair of a cached value and the millisecond time it was stored.
 */
package app.content;

public final class CacheEntry {
    public final Object value;
    public final long timestamp;

    public CacheEntry(Object value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }
}
