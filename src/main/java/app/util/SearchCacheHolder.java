/*
 * Holds one lazily created shared instance with a 50-entry LruCache and a ConcurrentHashMap.
 * Because getInstance is synchronized, concurrent first calls still create only one holder.
 */
package app.util;

import android.util.LruCache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Shared singleton cache holder.
 */
public final class SearchCacheHolder {
    private static final int CACHE_SIZE = 50;
    /**
     * Ten minutes, converted to milliseconds.
     */
    private static final long CACHE_TTL_MS = TimeUnit.MINUTES.toMillis(10);

    public static SearchCacheHolder instance;

    public final LruCache lruCache = new LruCache<>(CACHE_SIZE);

    public final ConcurrentHashMap entries = new ConcurrentHashMap<>();

    public static synchronized SearchCacheHolder getInstance() {
        if (instance == null) {
            instance = new SearchCacheHolder();
        }
        return instance;
    }
}
