/*
 * Keeps the app cache small, with timestamps stored in "StorageMaintenancePrefs". At most every 6
 * hours, sweepStaleCache removes old EPG files and the backup and restore temp folders.
 * clearGlideCacheIfDue empties Glide's disk cache when it is over 220 MB or 3 days have passed.
 * Glide's disk clear must not run on the main thread, so performStartupMaintenance has to be
 * called from a background thread.
 */
package app.util

import android.content.Context
import android.util.Log
import com.bumptech.glide.Glide
import java.io.File
import java.util.concurrent.TimeUnit

object StorageMaintenance {

    val SWEEP_INTERVAL_MS = TimeUnit.HOURS.toMillis(6)      // purge stale caches every 6h
    val GLIDE_CLEAR_INTERVAL_MS = TimeUnit.DAYS.toMillis(3) // full Glide clear every 3 days
    const val GLIDE_CACHE_LIMIT_BYTES = 220L * 1024L * 1024L // 220 MB
    val EPG_DIR_MAX_AGE_MS = TimeUnit.HOURS.toMillis(6)     // epg_cache/* older than 6h
    val EPG_XML_MAX_AGE_MS = TimeUnit.HOURS.toMillis(2)     // epg_*.xml older than 2h

    /** The startup clean-up: stale cache files, then the image cache when it is due. */
    @JvmStatic
    fun performStartupMaintenance(context: Context) {
        sweepStaleCache(context)
        clearGlideCacheIfDue(context)
    }

    fun sweepStaleCache(context: Context) {
        val pref = context.getSharedPreferences("StorageMaintenancePrefs", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()

        // On a first run last_sweep is 0, so the sweep runs. The timestamp is written before any
        // work, so a sweep that fails partway still waits the full interval.
        if (now - pref.getLong("last_sweep", 0L) < SWEEP_INTERVAL_MS) return
        pref.edit().putLong("last_sweep", now).apply()

        // 1) purge old files under cacheDir/epg_cache
        val epgCacheDir = File(context.cacheDir, "epg_cache")
        if (epgCacheDir.exists() && epgCacheDir.isDirectory) {
            // Only direct children are checked. An old subdirectory that is not empty cannot be
            // deleted and is only scheduled with deleteOnExit.
            epgCacheDir.listFiles()?.forEach { f ->
                val age = System.currentTimeMillis() - f.lastModified()
                if (age > EPG_DIR_MAX_AGE_MS) {
                    if (!f.delete()) f.deleteOnExit()
                }
            }
        }

        // 2) purge old EPG XML files directly under cacheDir
        val epgXmlRegex = """(?i)^(epg_|epg_cache_|iptv_org_epg_).+\.xml$""".toRegex()
        context.cacheDir.listFiles()?.forEach { f ->
            if (f.isFile && epgXmlRegex.containsMatchIn(f.name)) {
                val age = System.currentTimeMillis() - f.lastModified()
                if (age > EPG_XML_MAX_AGE_MS && !f.delete()) f.deleteOnExit()
            }
        }

        // 3) remove backup/restore temp dirs
        deleteDirectory(File(context.cacheDir, "backup_tmp"))
        // Both temp folders are removed whatever their age.
        deleteDirectory(File(context.cacheDir, "restore_tmp"))
    }

    /**
     * Calls Glide.clearDiskCache() (background thread required).
     * Runs only if cache is heavy or >3 days since last clear.
     */
    fun clearGlideCacheIfDue(context: Context) {
        val prefs = context.getSharedPreferences("StorageMaintenancePrefs", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()

        val last = prefs.getLong("last_glide_clear", 0L)
        val diskDir = Glide.getPhotoCacheDir(context)
        // Glide may give no cache folder; a size of 0 then leaves the decision to the time check.
        val cacheSize = if (diskDir != null) directorySize(diskDir) else 0L

        // For example, a 230 MB cache clears even if it was cleared yesterday. On a first run
        // last_glide_clear is 0, so the time condition holds at once.
        val shouldClear = (cacheSize > GLIDE_CACHE_LIMIT_BYTES) || (now - last > GLIDE_CLEAR_INTERVAL_MS)
        if (!shouldClear) return

        Glide.get(context).clearDiskCache()
        prefs.edit().putLong("last_glide_clear", now).apply()
        // Integer division: 230686720 bytes logs as 220 MB.
        Log.i("StorageMaintenance", "Glide disk cache cleared (size=${cacheSize / (1024 * 1024)} MB)")
    }

    /**
     * Sums file sizes recursively; a folder whose listFiles returns null counts as 0.
     */
    fun directorySize(dir: File): Long {
        if (!dir.exists()) return 0
        if (dir.isFile) return dir.length()
        var size = 0L
        dir.listFiles()?.forEach { length -> size += directorySize(length) }
        return size
    }

    fun deleteDirectory(dir: File) {
        if (!dir.exists()) return
        dir.listFiles()?.forEach { f -> deleteRecursive(f) }
        // Children are removed first because a directory can only be deleted once it is empty.
        if (!dir.delete()) dir.deleteOnExit()
    }

    fun deleteRecursive(f: File) {
        if (f.isDirectory) f.listFiles()?.forEach { deleteRecursive(it) }
        if (!f.delete()) f.deleteOnExit()
    }
}
