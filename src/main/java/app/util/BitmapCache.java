package app.util;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands a poster already shown on one screen to the next one (for example a film card's thumbnail
 * to its details screen), keyed by "userId:playlistId:id"; the eight latest are kept.
 */
public final class BitmapCache {
    private static final int MAX_ENTRIES = 8;

    public static final BitmapCache instance = new BitmapCache();

    /** The kept posters; take one with remove while holding the map's lock. */
    public final Map<String, Bitmap> entries = new LinkedHashMap<String, Bitmap>(MAX_ENTRIES, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    /** Empties the cache when memory runs low. */
    public final Evictor cache = new Evictor();

    private BitmapCache() {
    }

    public static BitmapCache getInstance() {
        return instance;
    }

    public void put(long userId, long playlistId, long id, Bitmap bitmap) {
        synchronized (entries) {
            entries.put(userId + ":" + playlistId + ":" + id, bitmap);
        }
    }

    public final class Evictor {
        public void evictAll() {
            synchronized (entries) {
                entries.clear();
            }
        }
    }
}
