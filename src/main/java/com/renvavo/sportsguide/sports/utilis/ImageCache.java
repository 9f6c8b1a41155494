/*
 * Caches bitmaps in two tiers under a string key: an in-memory LRU cache sized in kilobytes, and
 * PNG files in an "image_cache" folder under the app cache directory. Reads check memory first,
 * then disk, and copy disk hits into memory. Writes add to memory only when the key isn't already
 * found, but always rewrite the disk file. Both tiers are static, so every caller shares them.
 * initCache must run before add or get, because memoryCache is only created there; until then the
 * disk helpers simply skip their work.
 */
package com.renvavo.sportsguide.sports.utilis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCache {
    private static LruCache<String, Bitmap> memoryCache;
    private static File cacheDir;

    public static void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) return;

        // The lookup can load an existing disk copy into memory. In that case the memory entry
        // stays as that copy, while the file below is overwritten with the new bitmap.
        if (getBitmapFromCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
        saveBitmapToDisk(key, bitmap);
    }

    public static Bitmap getBitmapFromCache(String key) {
        if (key == null) return null;

        Bitmap cached = memoryCache.get(key);
        if (cached == null) {
            cached = loadBitmapFromDisk(key);
            if (cached != null) {
                memoryCache.put(key, cached);
            }
        }
        return cached;
    }

    public static void initCache(Context context) {
        if (memoryCache == null) {
            // Use an eighth of the available heap, measured in kilobytes
            final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
            memoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Sizes are counted in KB to match the budget. A 100x100 ARGB_8888 bitmap is
                    // 40000 bytes, which counts as 39 after integer division. Bitmaps under 1 KB
                    // count as 0.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
        if (cacheDir == null) {
            cacheDir = new File(context.getCacheDir(), "image_cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }
    }

    private static Bitmap loadBitmapFromDisk(String key) {
        if (cacheDir == null) return null;
        // The file name is the decimal hashCode of the key and may be negative. Keys with the same
        // hash share one file.
        File file = new File(cacheDir, String.valueOf(key.hashCode()));
        if (!file.exists()) return null;
        try (FileInputStream fis = new FileInputStream(file)) {
            // decodeStream returns null for data it can't decode, so an unreadable file acts as a
            // cache miss.
            return BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void saveBitmapToDisk(String key, Bitmap bitmap) {
        if (cacheDir == null) return;
        File file = new File(cacheDir, String.valueOf(key.hashCode()));
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
