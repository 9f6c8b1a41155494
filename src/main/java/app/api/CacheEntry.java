/*
 * An immutable pairing of a URL with a long timestamp, both set once by the constructor.
 */
package app.api;

public final class CacheEntry {
    public final String url;
    public final long timestamp;

    public CacheEntry(String url, long timestamp) {
        this.url = url;
        this.timestamp = timestamp;
    }
}
