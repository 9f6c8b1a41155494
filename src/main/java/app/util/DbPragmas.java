/*
 * Reads SQLite's synchronous, temp_store and cache_size settings, switches them to faster
 * bulk-work values, and close writes the saved values back. Because DbPragmas is AutoCloseable, it
 * fits a try-with-resources block around heavy writes.
 */
package app.util;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class DbPragmas implements AutoCloseable {
    public final SupportSQLiteDatabase db;
    public final int synchronous;
    public final int tempStore;
    public final int cacheSize;

    public DbPragmas(SupportSQLiteDatabase sqLiteDatabase, int synchronous, int tempStore,
                     int cacheSize) {
        db = sqLiteDatabase;
        this.synchronous = synchronous;
        this.tempStore = tempStore;
        this.cacheSize = cacheSize;
    }

    public static DbPragmas capture(SupportSQLiteDatabase db) {
        // Reads the current values first so that close can restore them.
        int synchronousTemp = AppUtils.queryInt(db, "PRAGMA synchronous", 2);
        int tempStoreTemp = AppUtils.queryInt(db, "PRAGMA temp_store", 0);
        int cacheSizeTemp = AppUtils.queryInt(db, "PRAGMA cache_size", -2000);
        // synchronous OFF skips syncing to disk, which trades durability after a crash for speed.
        AppUtils.executeSafely(db, "PRAGMA synchronous = OFF");
        AppUtils.executeSafely(db, "PRAGMA temp_store = MEMORY");
        // A negative cache_size is in KiB, so this asks for about 120000 KiB of page cache.
        AppUtils.executeSafely(db, "PRAGMA cache_size = -120000");
        return new DbPragmas(db, synchronousTemp, tempStoreTemp, cacheSizeTemp);
    }

    @Override
    public void close() {
        // The saved numeric codes are written back as they were read.
        AppUtils.executeSafely(db, "PRAGMA synchronous = " + synchronous);
        AppUtils.executeSafely(db, "PRAGMA temp_store = " + tempStore);
        AppUtils.executeSafely(db, "PRAGMA cache_size = " + cacheSize);
    }
}
