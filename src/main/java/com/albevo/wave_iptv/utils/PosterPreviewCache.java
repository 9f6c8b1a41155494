/*
 * Holds one process-wide cache of poster bitmaps keyed by item id, limited by total bitmap byte
 * size. storePoster keeps a private copy of the bitmap, and consumePoster removes and returns it,
 * so each stored poster can be taken only once. Every access to the LruCache is synchronized on
 * the cache object.
 */
package com.albevo.wave_iptv.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class PosterPreviewCache {

    private static final PosterPreviewCache INSTANCE = new PosterPreviewCache();
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes; because sizeOf returns byte counts, the limit is in
     * bytes, not entries.
     */
    private static final int MAX_CACHE_SIZE_BYTES = 4 * 1024 * 1024;

    private final LruCache<String, Bitmap> cache;

    private PosterPreviewCache() {
        cache = new LruCache<String, Bitmap>(MAX_CACHE_SIZE_BYTES) {
            @Override
            public int sizeOf(String key, Bitmap value) {
                return value == null ? 0 : value.getByteCount();
            }
        };
    }

    public static PosterPreviewCache getInstance() {
        return INSTANCE;
    }

    public void clear() {
        synchronized (cache) {
            cache.evictAll();
        }
    }

    public Bitmap consumePoster(int itemId) {
        Bitmap bitmap;
        synchronized (cache) {
            // remove rather than get, so a second call for the same id returns null.
            bitmap = cache.remove(String.valueOf(itemId));
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return bitmap;
    }

    public void storePoster(int itemId, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Bitmap.Config config = bitmap.getConfig();
        // Copies the bitmap so the caller's original can be recycled without affecting the cache;
        // a null config falls back to ARGB_8888.
        Bitmap copy = bitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, false);
        if (copy == null) {
            return;
        }
        synchronized (cache) {
            // Replaces any poster already stored for the id. LruCache evicts least-recently-used
            // entries past the limit, so a 1000x1500 ARGB_8888 bitmap (6,000,000 bytes) is evicted
            // as soon as it is put.
            cache.put(String.valueOf(itemId), copy);
        }
    }
}
