package app.epg;

import android.graphics.Bitmap;
import android.util.LruCache;

import app.api.CacheEntry;

import org.json.JSONObject;

/**
 * LRU cache whose entry weight is computed according to {@code kind}.
 */
public final class SizedLruCache extends LruCache {

    /**
     * Identifies which size-weight policy {@link #sizeOf} applies.
     */
    public final int kind;

    public SizedLruCache(int maxSize, int kind) {
        super(maxSize);
        this.kind = kind;
    }

    @Override
    public final int sizeOf(Object key, Object value) {
        switch (kind) {
            // Every JSON or string value weighs at least 1, so a value under 1024 characters still
            // counts against maxSize; 3000 characters weighs 2.
            case 0: { // String -> JSONObject, KB granularity
                JSONObject e = (JSONObject) value;
                return Math.max(1, e.toString().length() / 1024);
            }
            case 1: { // String -> String, KB granularity
                String s = (String) value;
                return Math.max(1, s.length() / 1024);
            }
            // Cases 2 and 4 weigh the same: 16 plus the string length, so a null value still
            // weighs 16 and "abc" weighs 19.
            case 2: { // Integer -> String, 16 plus length
                String v = (String) value;
                return v != null ? 16 + v.length() : 16;
            }
            // This is the only case where the key counts toward the weight; a null key or a null
            // entry or URL adds 0, so the weight can be 0.
            case 3: { // String -> CacheEntry, sum of key length + URL length
                String keyStr = (String) key;
                CacheEntry e = (CacheEntry) value;
                int keyLen = keyStr != null ? keyStr.length() : 0;
                String url = e != null ? e.url : null;
                int urlLen = url != null ? url.length() : 0;
                return keyLen + urlLen;
            }
            case 4: { // Integer -> String, 16 plus length
                String v = (String) value;
                return v != null ? 16 + v.length() : 16;
            }
            // Any kind other than 0 to 4 reads the value as a Bitmap, and a null bitmap weighs 0.
            default: { // String -> Bitmap, byte count
                Bitmap b = (Bitmap) value;
                return b == null ? 0 : b.getByteCount();
            }
        }
    }
}
