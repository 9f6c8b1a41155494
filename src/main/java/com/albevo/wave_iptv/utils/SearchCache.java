package com.albevo.wave_iptv.utils;

import android.util.LruCache;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Cache for search results to avoid redundant searches
 * Uses an LRU (Least Recently Used) cache strategy
 */
public class SearchCache {
    // Default cache size
    private static final int DEFAULT_CACHE_SIZE = 50;
    // Default TTL (Time To Live) in milliseconds (10 minutes)
    private static final long DEFAULT_TTL_MS = TimeUnit.MINUTES.toMillis(10);
    
    // Singleton instance
    private static SearchCache instance;
    
    // Cache for search results
    private final LruCache<String, CacheEntry> searchCache;
    
    // Map to store expiration timestamps
    private final ConcurrentHashMap<String, Long> expirationMap;
    
    /**
     * The LruCache limit counts entries, since sizeOf is not overridden: at most 50 pages of
     * results.
     */
    private SearchCache() {
        searchCache = new LruCache<>(DEFAULT_CACHE_SIZE);
        expirationMap = new ConcurrentHashMap<>();
    }
    
    /**
     * Get singleton instance
     * @return SearchCache instance
     */
    public static synchronized SearchCache getInstance() {
        if (instance == null) {
            instance = new SearchCache();
        }
        return instance;
    }
    
    /**
     * Generate a cache key for a search query
     * @param searchType The type of search
     * @param query The search query
     * @param page The page number
     * @param pageSize The page size
     * @return A cache key string
     */
    private String generateKey(String searchType, String query, int page, int pageSize) {
        // Query is lowercased and trimmed, so "News " and "news" share an entry; page and pageSize
        // make each page a separate entry.
        return new StringBuilder()
                .append(searchType)
                .append("_")
                .append(query.toLowerCase().trim())
                .append("_")
                .append(page)
                .append("_")
                .append(pageSize)
                .toString();
    }
    
    /**
     * Cache search results
     * @param searchType The type of search
     * @param query The search query
     * @param page The page number
     * @param pageSize The page size
     * @param results The search results
     * @param hasMore Whether there are more results available
     */
    public void put(String searchType, String query, int page, int pageSize, List<Object> results, boolean hasMore) {
        if (query == null || query.isEmpty() || results == null) {
            return;
        }
        
        String key = generateKey(searchType, query, page, pageSize);
        CacheEntry entry = new CacheEntry(results, hasMore);
        
        // Both structures are updated under one lock so an entry and its expiry stay paired.
        synchronized (searchCache) {
            searchCache.put(key, entry);
            // Each put restarts the 10-minute lifetime for that key.
            expirationMap.put(key, System.currentTimeMillis() + DEFAULT_TTL_MS);
        }
    }
    
    /**
     * Get cached search results
     * @param searchType The type of search
     * @param query The search query
     * @param page The page number
     * @param pageSize The page size
     * @return CacheResult containing the cached results or null if not found or expired
     */
    public CacheResult get(String searchType, String query, int page, int pageSize) {
        if (query == null || query.isEmpty()) {
            return null;
        }
        
        String key = generateKey(searchType, query, page, pageSize);
        
        // Drop the entry if it has expired
        Long expiration = expirationMap.get(key);
        // Expiry is checked lazily on read; expired entries stay in memory until read, evicted by
        // LRU, or cleared.
        if (expiration != null && expiration < System.currentTimeMillis()) {
            synchronized (searchCache) {
                // Remove expired entry
                searchCache.remove(key);
                expirationMap.remove(key);
            }
            return null;
        }
        
        // An LRU-evicted key can still have an expiry stamp here, in which case null is returned
        // and the stamp remains until cleared.
        CacheEntry entry = searchCache.get(key);
        // The cached list is handed out as is, so callers share it with the cache.
        return entry != null ? new CacheResult(entry.results, entry.hasMore) : null;
    }
    
    /**
     * Clear the entire cache
     */
    public void clear() {
        synchronized (searchCache) {
            searchCache.evictAll();
            expirationMap.clear();
        }
    }
    
    /**
     * Clear cache entries for a specific query
     * @param searchType The type of search
     * @param query The search query
     */
    public void clearQuery(String searchType, String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        
        // Prefix ends with "_" so that query "news" does not match keys for "newsroom"; it still
        // matches every page and page size for that query.
        String prefix = new StringBuilder()
                .append(searchType)
                .append("_")
                .append(query.toLowerCase().trim())
                .append("_")
                .toString();
        
        synchronized (searchCache) {
            // Iterates a snapshot of the keys so entries can be removed while looping.
            for (String key : new ConcurrentHashMap<>(expirationMap).keySet()) {
                if (key.startsWith(prefix)) {
                    searchCache.remove(key);
                    expirationMap.remove(key);
                }
            }
        }
    }
    
    /**
     * Simple data class to hold cache result information
     */
    public static class CacheResult {
        private final List<Object> results;
        private final boolean hasMore;
        
        public CacheResult(List<Object> results, boolean hasMore) {
            this.results = results;
            this.hasMore = hasMore;
        }
        
        public List<Object> getResults() {
            return results;
        }
        
        public boolean hasMore() {
            return hasMore;
        }
    }
    
    /**
     * Class to store cache entry data
     */
    public static class CacheEntry {
        final List<Object> results;
        final boolean hasMore;
        final long timestamp;
        
        public CacheEntry(List<Object> results, boolean hasMore) {
            this.results = results;
            this.hasMore = hasMore;
            this.timestamp = System.currentTimeMillis();
        }
    }
}
