/*
 * Runs schema and tuning work when Room creates or opens the database, and hands most table
 * creation to AppDatabase helpers. onCreate does the same work in every mode. onOpen applies
 * SQLite tuning and the EPG schema check only in mode 0, while other modes just ensure the
 * modification log table and drop obsolete indexes.
 */
package app.epg

import android.util.Log
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.albevo.wave_iptv.AppDatabase

/**
 * Room database callback; [mode] selects the work done on create and open.
 */
class DatabaseCallback(val mode: Int) : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        // A fresh database gets its extra tables whichever builder opened it first.
        when (mode) {
            else -> {
                // The base callback runs before any extra table is added.
                super.onCreate(db)
                AppDatabase.ensureRoomModificationLogTable(db)
                AppDatabase.createEpgStagingTable(db)
                AppDatabase.createRecordingsTable(db)
                try {
                    // The sync mapping table is built inline; IF NOT EXISTS lets a rerun pass, and
                    // deleting a playlist or a user cascades to its mapping rows.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_sync_mapping` (`playlistId` INTEGER NOT NULL, `remotePlaylistUuid` TEXT NOT NULL, `userId` INTEGER NOT NULL, `lastSyncedAt` INTEGER, `lastRevision` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`playlistId`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE)")
                    // The unique index allows at most one local playlist per remote playlist UUID.
                    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_playlist_sync_mapping_remotePlaylistUuid` ON `playlist_sync_mapping` (`remotePlaylistUuid`)")
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_sync_mapping_userId` ON `playlist_sync_mapping` (`userId`)")
                } catch (e: Exception) {
                    // A failure in the sync mapping statements is only logged, so the tables after
                    // it are still created.
                    Log.e("AppDatabase", "Erreur lors de ensurePlaylistSyncMappingTable", e)
                }
                AppDatabase.createPlaylistEpgSourceTable(db)
                AppDatabase.createEpgManualChannelMapTable(db)
                AppDatabase.createEpgChannelSourceOverrideTable(db)
                Log.i("AppDatabase", "Base de données créée de zéro (v12). Nouvelles tables ajoutées.")
            }
        }
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
        when (mode) {
            0 -> {
                try {
                    db.query("PRAGMA journal_mode = WAL")?.close()
                    db.query("PRAGMA synchronous = NORMAL")?.close()
                    // A negative cache_size is counted in KiB, so -64000 is about 64 MB; mmap_size
                    // is in bytes, here 256 MiB; busy_timeout waits 5000 ms on a locked database.
                    db.query("PRAGMA cache_size = -64000")?.close()
                    db.query("PRAGMA temp_store = MEMORY")?.close()
                    db.query("PRAGMA mmap_size = 268435456")?.close()
                    db.query("PRAGMA busy_timeout = 5000")?.close()
                    // An exception anywhere in this block skips the remaining steps, schema checks
                    // included, and is only logged as a warning, so opening still succeeds.
                    AppDatabase.ensureRoomModificationLogTable(db)
                    AppDatabase.ensureEpgSchema(db)
                    AppDatabase.dropObsoleteIndexes(db)
                    Log.d("AppDatabase", "✅ Optimisations SQLite activées (WAL, cache 64MB, mmap 256MB)")
                } catch (e: Exception) {
                    Log.w("AppDatabase", "⚠️ Erreur lors de l'application des optimisations SQLite: ${e.message}")
                }
            }
            1 -> {
                // Modes other than 0 skip the tuning and the EPG schema check.
                AppDatabase.ensureRoomModificationLogTable(db)
                AppDatabase.dropObsoleteIndexes(db)
            }
            else -> {
                AppDatabase.ensureRoomModificationLogTable(db)
                AppDatabase.dropObsoleteIndexes(db)
            }
        }
    }
}
