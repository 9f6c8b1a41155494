/*
 * Owns the app's single Room database file, iptv_database. The companion builds one shared
 * instance on demand, hands out DAOs through it, and rebuilds it when an instance that was opened
 * is now closed or when checking it throws. All building goes through getInstance under initLock,
 * and each of its three builder calls repeats the same migration list and passes a
 * DatabaseCallback with its own integer. The other static helpers take a raw SupportSQLiteDatabase
 * and repair the schema in place: they create EPG, recording and log tables, add missing columns
 * and drop indexes. Each helper can run again without changing a schema that is already correct.
 * Callers that only need to know whether the database can be used go through checkAndReopen or its
 * alias ensureDatabaseAvailable.
 */
package com.albevo.wave_iptv

import android.content.Context
import android.database.Cursor
import android.util.Log
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.albevo.wave_iptv.dao.ChaineFavoriteDao
import com.albevo.wave_iptv.dao.ContentHashDao
import com.albevo.wave_iptv.dao.ContinueWatchingDao
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao
import com.albevo.wave_iptv.dao.EpgManualChannelMapDao
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.dao.GroupLockDao
import com.albevo.wave_iptv.dao.GroupVisibilityDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.ParentalCodeDao
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.dao.PlaylistEpgSourceDao
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.dao.RecordingDao
import com.albevo.wave_iptv.dao.ReminderDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import com.albevo.wave_iptv.dao.UserDao
import com.albevo.wave_iptv.dao.WatchHistoryDao
import app.epg.AppDatabaseMigration
import app.epg.DatabaseCallback
import java.util.concurrent.Executors

/**
 * Abstract so that Room can generate the subclass, which getInstance builds by class reference.
 * The only state added here is wasOpened and the exception-free isOpen override at the end.
 */
abstract class AppDatabase : RoomDatabase() {

    /**
     * Room generates the body of each abstract accessor below. A DAO taken from one instance keeps
     * working against that instance, so code that holds a DAO across closeDatabase or a rebuild in
     * getInstance still points at the old database.
     */
    abstract fun playlistDao(): PlaylistDao

    abstract fun groupDao(): GroupDao

    abstract fun chaineTVDao(): ChaineTVDao

    abstract fun chaineFavoriteDao(): ChaineFavoriteDao

    abstract fun userDao(): UserDao

    abstract fun serieDao(): SerieDao

    abstract fun filmDao(): FilmDao

    abstract fun episodeDao(): EpisodeDao

    abstract fun movieFavoriteDao(): MovieFavoriteDao

    abstract fun serieFavoriteDao(): SerieFavoriteDao

    abstract fun continueWatchingDao(): ContinueWatchingDao

    abstract fun epgDao(): EPGDao

    abstract fun parentalCodeDao(): ParentalCodeDao

    abstract fun groupLockDao(): GroupLockDao

    abstract fun groupVisibilityDao(): GroupVisibilityDao

    abstract fun customGroupEntryDao(): CustomGroupEntryDao

    abstract fun reminderDao(): ReminderDao

    abstract fun episodeProgressDao(): EpisodeProgressDao

    abstract fun serieProgressDao(): SerieProgressDao

    abstract fun filmProgressDao(): FilmProgressDao

    abstract fun watchHistoryDao(): WatchHistoryDao

    abstract fun recordingDao(): RecordingDao

    abstract fun contentHashDao(): ContentHashDao

    abstract fun playlistEpgSourceDao(): PlaylistEpgSourceDao

    abstract fun epgManualChannelMapDao(): EpgManualChannelMapDao

    abstract fun epgChannelSourceOverrideDao(): EpgChannelSourceOverrideDao

    abstract fun playlistSyncMappingDao(): PlaylistSyncMappingDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        @Volatile
        private var backupInstance: AppDatabase? = null

        // Verrous séparés
        private val initLock = Any() // Pour l'initialisation
        /**
         * Read and written only while initLock is held, so no other thread ever sees it true. It
         * reads true only when the same thread re-enters getInstance while the builder call is
         * still running, because Java monitors are reentrant.
         */
        private var initializing = false // Pour éviter les initialisations multiples
        /**
         * Separate from initLock, so the log-table check never waits on a build in getInstance. It
         * only keeps two schema checks from interleaving their drop and create.
         */
        private val schemaLock = Any() // Pour la vérification du schéma

        // Exécuteur de requêtes partagé entre les instances successives
        private val sharedQueryExecutor by lazy { Executors.newSingleThreadExecutor() }

        /**
         * Every value here is passed to addMigrations in all three builder calls of getInstance. A
         * step added here must be listed in each of those calls as well.
         */
        val MIGRATION_6_7 = AppDatabaseMigration(6, 7, 10)

        val MIGRATION_7_8 = AppDatabaseMigration(7, 8, 8)

        val MIGRATION_8_9 = AppDatabaseMigration(8, 9, 11)

        val MIGRATION_9_10 = AppDatabaseMigration(9, 10, 12)

        val MIGRATION_10_11 = AppDatabaseMigration(10, 11, 13)

        val MIGRATION_11_12 = AppDatabaseMigration(11, 12, 14)

        val MIGRATION_12_13 = AppDatabaseMigration(12, 13, 15)

        val MIGRATION_13_14 = AppDatabaseMigration(13, 14, 16)

        val MIGRATION_14_15 = AppDatabaseMigration(14, 15, 17)

        val MIGRATION_15_16 = AppDatabaseMigration(15, 16, 18)

        val MIGRATION_16_17 = AppDatabaseMigration(16, 17, 19)

        val MIGRATION_17_18 = AppDatabaseMigration(17, 18, 20)

        val MIGRATION_18_19 = AppDatabaseMigration(18, 19, 21)

        val MIGRATION_19_20 = AppDatabaseMigration(19, 20, 22)

        val MIGRATION_20_21 = AppDatabaseMigration(20, 21, 23)

        val MIGRATION_21_22 = AppDatabaseMigration(21, 22, 24)

        val MIGRATION_22_23 = AppDatabaseMigration(22, 23, 25)

        val MIGRATION_23_24 = AppDatabaseMigration(23, 24, 26)

        val MIGRATION_24_25 = AppDatabaseMigration(24, 25, 27)

        val MIGRATION_25_26 = AppDatabaseMigration(25, 26, 28)

        val MIGRATION_26_27 = AppDatabaseMigration(26, 27, 0)

        val MIGRATION_27_28 = AppDatabaseMigration(27, 28, 1)

        val MIGRATION_28_29 = AppDatabaseMigration(28, 29, 2)

        val MIGRATION_29_30 = AppDatabaseMigration(29, 30, 3)

        val MIGRATION_30_31 = AppDatabaseMigration(30, 31, 4)

        /**
         * These two are declared ahead of 31_32 and 32_33. This makes no difference, because Room
         * matches migration steps by their versions and not by the order in which they are
         * declared or listed.
         */
        val MIGRATION_33_34 = AppDatabaseMigration(33, 34, 7)
        val MIGRATION_34_35 = AppDatabaseMigration(34, 35, 9)

        val MIGRATION_31_32 = AppDatabaseMigration(31, 32, 5)

        val MIGRATION_32_33 = AppDatabaseMigration(32, 33, 6)

        /**
         * Vérifie si la base de données est ouverte et la réouvre si nécessaire.
         *
         * @param context Le contexte application ou activité
         * @return true si la base est maintenant ouverte, false sinon
         */
        @JvmStatic
        fun checkAndReopen(context: Context?): Boolean {
            // A null context gives false before any build is tried.
            if (context == null) return false
            return try {
                // If getInstance returns null, both branches below give false.
                val db = getInstance(context)
                if (db?.isOpen == true) {
                    true
                } else {
                    // Sinon, nouvel appel à getInstance pour une seconde tentative
                    db?.let {
                        // The second call takes getInstance's else branch, which rebuilds the
                        // instance if it was opened and is now closed. isOpen is then read from
                        // whichever instance that call returns.
                        getInstance(
                            context,
                        )
                    }?.isOpen == true
                }
            } catch (e: Exception) {
                // Any exception from building or checking is logged and turned into false, so
                // callers get a plain answer instead of the throw.
                Log.e("AppDatabase", "Erreur lors de la vérification/réouverture de la base de données", e)
                false
            }
        }

        // Fonction utilitaire pour supprimer les indexes problématiques
        @JvmStatic
        fun dropObsoleteIndexes(db: SupportSQLiteDatabase) {
            // Each drop has its own try, so a failure on one index still lets the next two run. IF
            // EXISTS makes dropping an absent index a no-op, and failures are only logged, never
            // rethrown.
            try {
                db.execSQL(
                    "DROP INDEX IF EXISTS `index_reminders_userId_playlistId`",
                )
            } catch (e: Exception) {
                Log.w("AppDatabase", "Impossible de supprimer l'index reminders_userId_playlistId", e)
            }
            try {
                db.execSQL(
                    "DROP INDEX IF EXISTS `index_content_hashes_user_id_playlist_id`",
                )
            } catch (e: Exception) {
                Log.w("AppDatabase", "Impossible de supprimer l'index content_hashes_user_id_playlist_id", e)
            }
            try {
                db.execSQL(
                    "DROP INDEX IF EXISTS `index_custom_group_entries_playlistId`",
                )
            } catch (e: Exception) {
                Log.w("AppDatabase", "Impossible de supprimer l'index custom_group_entries_playlistId", e)
            }
        }

        @JvmStatic
        fun ensureEpgSchema(db: SupportSQLiteDatabase?) {
            // A null database returns at once, and each create helper called below checks for null
            // the same way.
            if (db == null) return
            // Anciennes colonnes EPG (compatibilité)
            addColumnIfMissing(db, "epg", "displayName", "TEXT")
            addColumnIfMissing(db, "epg", "sourceId", "INTEGER")
            // EPG staging + sources multi-EPG (sécurité si migration partielle)
            createEpgStagingTable(db)
            createPlaylistEpgSourceTable(db)
            createEpgManualChannelMapTable(db)
            createEpgChannelSourceOverrideTable(db)
        }

        @JvmStatic
        fun createEpgManualChannelMapTable(db: SupportSQLiteDatabase?) {
            if (db == null) return
            try {
                // Maps a channel id from an EPG source onto a local channel row. The composite
                // foreign key needs chaines_tv to have a primary key or unique index on (id,
                // userId, playlistId), or SQLite rejects writes while foreign keys are enforced.
                // Deleting the user, playlist, source or channel deletes the mapping. updatedAt
                // defaults to whole seconds times 1000, so a row inserted at epoch second 42 gets
                // 42000.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `epg_manual_channel_map` (`mapId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `sourceId` INTEGER NOT NULL, `sourceChannelId` TEXT NOT NULL, `localChannelId` INTEGER NOT NULL, `locked` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`sourceId`) REFERENCES `playlist_epg_source`(`sourceId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`localChannelId`, `userId`, `playlistId`) REFERENCES `chaines_tv`(`id`, `userId`, `playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)",
                )
                // Unique on (userId, playlistId, sourceId, sourceChannelId), so one source channel
                // maps to at most one local channel per playlist. Several source channels may
                // still map to the same local channel, and the plain index below serves lookups by
                // local channel.
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_manual_channel_map_unique_source_channel` ON `epg_manual_channel_map` (`userId`, `playlistId`, `sourceId`, `sourceChannelId`)",
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_epg_manual_channel_map_userId_playlistId_localChannelId` ON `epg_manual_channel_map` (`userId`, `playlistId`, `localChannelId`)",
                )
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de ensureEpgManualChannelMapTable", e)
                // Rethrown after logging so that the caller sees the failure instead of going on
                // with a half-built table.
                throw e
            }
        }

        @JvmStatic
        fun createEpgChannelSourceOverrideTable(db: SupportSQLiteDatabase?) {
            if (db == null) return
            try {
                // Holds one preferred EPG source per local channel, with strictMode stored as an
                // integer that defaults to 0. The foreign keys cascade as in
                // epg_manual_channel_map, so deleting a source also deletes the overrides that
                // prefer it.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `epg_channel_source_override` (`overrideId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `localChannelId` INTEGER NOT NULL, `preferredSourceId` INTEGER NOT NULL, `strictMode` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`preferredSourceId`) REFERENCES `playlist_epg_source`(`sourceId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`localChannelId`, `userId`, `playlistId`) REFERENCES `chaines_tv`(`id`, `userId`, `playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)",
                )
                // Limits each channel to one override row per user and playlist. A second insert
                // for the same channel fails or replaces, depending on the conflict clause of that
                // insert.
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_channel_source_override_unique_channel` ON `epg_channel_source_override` (`userId`, `playlistId`, `localChannelId`)",
                )
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de ensureEpgChannelSourceOverrideTable", e)
                throw e
            }
        }

        @JvmStatic
        fun createEpgStagingTable(db: SupportSQLiteDatabase?) {
            if (db == null) return
            try {
                // Holds parsed programmes in a separate table from epg. Only playlistId has a
                // foreign key, and both it and sourceId may be null. start and stop are TEXT, so
                // the start indexes order them as strings, not as times.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `epg_staging` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER, `sourceId` INTEGER, `channel` TEXT, `displayName` TEXT, `title` TEXT, `desc` TEXT, `icon` TEXT, `start` TEXT, `stop` TEXT, `isEmpty` INTEGER NOT NULL, `durationMinutes` INTEGER NOT NULL, `startPosition` INTEGER NOT NULL, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)",
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_epg_staging_channel` ON `epg_staging` (`channel`)",
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_epg_staging_start` ON `epg_staging` (`start`)",
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_epg_staging_playlistId_channel_start` ON `epg_staging` (`playlistId`, `channel`, `start`)",
                )
                // Rejects a second copy of the same programme key (playlistId, channel, start,
                // stop). SQLite treats NULLs as distinct in unique indexes, so rows whose
                // playlistId, channel, start or stop is null are never caught as duplicates.
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_staging_playlistId_channel_start_stop` ON `epg_staging` (`playlistId`, `channel`, `start`, `stop`)",
                )
                // Runs after CREATE so that a table made earlier without displayName or sourceId
                // still gets both columns. On a table just created here, both checks find the
                // column and return.
                addColumnIfMissing(db, "epg_staging", "displayName", "TEXT")
                addColumnIfMissing(db, "epg_staging", "sourceId", "INTEGER")
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de la création de epg_staging", e)
                throw e
            }
        }

        @JvmStatic
        fun createPlaylistEpgSourceTable(db: SupportSQLiteDatabase?) {
            if (db == null) return
            try {
                // One row per EPG URL of a playlist, ranked by priority and switched by enabled.
                // createdAt and updatedAt default to the insert time in milliseconds, with the
                // sub-second part always zero.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `playlist_epg_source` (`sourceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `url` TEXT NOT NULL, `priority` INTEGER NOT NULL, `enabled` INTEGER NOT NULL DEFAULT 1, `label` TEXT, `createdAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)",
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_playlist_epg_source_userId_playlistId_priority` ON `playlist_epg_source` (`userId`, `playlistId`, `priority`)",
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_playlist_epg_source_userId_playlistId_enabled` ON `playlist_epg_source` (`userId`, `playlistId`, `enabled`)",
                )
                // Before each insert, counts the rows already held by the new row's user and
                // playlist and aborts at 5 or more. With five sources present, the sixth insert
                // fails with 'max 5 epg sources per playlist', while the first five pass.
                db.execSQL(
                    "CREATE TRIGGER IF NOT EXISTS `trg_playlist_epg_source_limit_insert` BEFORE INSERT ON `playlist_epg_source` WHEN (SELECT COUNT(*) FROM `playlist_epg_source` WHERE `userId` = NEW.`userId` AND `playlistId` = NEW.`playlistId`) >= 5 BEGIN SELECT RAISE(ABORT, 'max 5 epg sources per playlist'); END",
                )
                // Fires only when an UPDATE sets userId or playlistId, and leaves the moved row
                // out of the count. Moving a source into a playlist that holds 4 others counts 4
                // and passes; moving it into one that holds 5 counts 5 and aborts. Updates to url,
                // priority or enabled never fire it.
                db.execSQL(
                    "CREATE TRIGGER IF NOT EXISTS `trg_playlist_epg_source_limit_update` BEFORE UPDATE OF `userId`, `playlistId` ON `playlist_epg_source` WHEN (SELECT COUNT(*) FROM `playlist_epg_source` WHERE `userId` = NEW.`userId` AND `playlistId` = NEW.`playlistId` AND `sourceId` <> OLD.`sourceId`) >= 5 BEGIN SELECT RAISE(ABORT, 'max 5 epg sources per playlist'); END",
                )
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de ensurePlaylistEpgSourceTable", e)
                throw e
            }
        }

        @JvmStatic
        fun ensureRoomModificationLogTable(db: SupportSQLiteDatabase) {
            // The whole check and repair runs under schemaLock, so two threads cannot both drop
            // and recreate the table.
            synchronized(schemaLock) {
                var needsRecreation = true
                var cursor: Cursor? = null
                try {
                    cursor = db.query("PRAGMA table_info('room_table_modification_log')")
                    // The table passes only with exactly two columns named table_id and
                    // invalidated, in any letter case. Three columns, or two columns where one has
                    // another name, leave needsRecreation true.
                    if (
                        cursor.count == 2 // Expect 2 columns: table_id, invalidated
                    ) {
                        var tableIdFound = false
                        var invalidatedFound = false
                        while (cursor.moveToNext()) {
                            val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                            if ("table_id".equals(name, ignoreCase = true)) {
                                tableIdFound = true
                            } else if ("invalidated".equals(name, ignoreCase = true)) {
                                invalidatedFound = true
                            }
                        }
                        if (tableIdFound && invalidatedFound) {
                            needsRecreation = false
                        }
                    }
                } catch (e: Exception) {
                    Log.w("AppDatabase", "Impossible de vérifier room_table_modification_log, recréation forcée", e)
                } finally {
                    cursor?.close()
                }

                if (needsRecreation) {
                    Log.w("AppDatabase", "Schéma room_table_modification_log incorrect - recréation pour compatibilité Room.")
                    // Dropping the table discards any invalidation flags stored in it. The new
                    // table starts empty, with invalidated defaulting to 0.
                    db.execSQL("DROP TABLE IF EXISTS room_table_modification_log")
                    db.execSQL("CREATE TABLE IF NOT EXISTS room_table_modification_log (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)")
                }
            }
        }

        @JvmStatic
        fun createRecordingsTable(db: SupportSQLiteDatabase) {
            try {
                // Time columns in UTC milliseconds default to 0, and channelId, groupId and
                // epgProgramId default to -1, so rows written without them hold these values
                // instead of NULL. Only userId and playlistId have foreign keys, so deleting a
                // channel leaves its recordings in place.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `recordings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `channelId` INTEGER NOT NULL DEFAULT -1, `channelTvgId` TEXT, `groupId` INTEGER NOT NULL DEFAULT -1, `isCustomGroupContext` INTEGER NOT NULL DEFAULT 0, `channelName` TEXT, `channelLogoUrl` TEXT, `title` TEXT, `description` TEXT, `note` TEXT, `programStartUtcMillis` INTEGER NOT NULL DEFAULT 0, `programEndUtcMillis` INTEGER NOT NULL DEFAULT 0, `startPaddingMinutes` INTEGER NOT NULL DEFAULT 0, `endPaddingMinutes` INTEGER NOT NULL DEFAULT 0, `effectiveStartUtcMillis` INTEGER NOT NULL DEFAULT 0, `effectiveEndUtcMillis` INTEGER NOT NULL DEFAULT 0, `epgProgramId` INTEGER NOT NULL DEFAULT -1, `sourceUrl` TEXT, `programIconUrl` TEXT, `playbackUri` TEXT, `outputPath` TEXT, `isHls` INTEGER NOT NULL DEFAULT 0, `status` TEXT, `createdAt` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT 0, `startedAt` INTEGER NOT NULL DEFAULT 0, `completedAt` INTEGER NOT NULL DEFAULT 0, `bytesRecorded` INTEGER NOT NULL DEFAULT 0, `failureReason` TEXT, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)",
                )
                // Each index starts with (userId, playlistId), so queries scoped to one user's
                // playlist can filter or sort by status, channel, or either start time within it.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_status` " +
                        "ON `recordings` (`userId`, `playlistId`, `status`)",
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_effectiveStartUtcMillis` " +
                        "ON `recordings` (`userId`, `playlistId`, `effectiveStartUtcMillis`)",
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_channelId` " +
                        "ON `recordings` (`userId`, `playlistId`, `channelId`)",
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_recordings_userId_playlistId_programStartUtcMillis` " +
                        "ON `recordings` (`userId`, `playlistId`, `programStartUtcMillis`)",
                )
            } catch (e: Exception) {
                Log.e("AppDatabase", "Erreur lors de ensureRecordingsTable", e)
                // Rethrown after logging, as in the EPG table helpers, so that a failed CREATE
                // reaches the caller.
                throw e
            }
        }

        @JvmStatic
        fun addColumnIfMissing(
            db: SupportSQLiteDatabase?,
            table: String,
            column: String,
            type: String,
        ) {
            // A null database returns without doing anything.
            if (db == null) return
            var cursor: Cursor? = null
            try {
                // table and column are inserted into the SQL text unescaped; every call in this
                // file passes fixed names.
                cursor = db.query("PRAGMA table_info('$table')")
                val nameIndex = cursor.getColumnIndex("name")
                while (cursor.moveToNext()) {
                    if (nameIndex >= 0) {
                        val name = cursor.getString(nameIndex)
                        // The match ignores case, so a table that already has DISPLAYNAME counts
                        // as having displayName and returns here.
                        if (column.equals(name, ignoreCase = true)) {
                            return
                        }
                    }
                }
            } catch (e: Exception) {
                // A failed check is only logged, and the ALTER is tried anyway. If the column does
                // exist, the ALTER fails and is logged too, so this helper never throws.
                Log.w("AppDatabase", "Impossible de verifier la colonne $table.$column", e)
            } finally {
                cursor?.close()
            }
            try {
                // The column is added without NOT NULL, so existing rows read NULL in it.
                db.execSQL("ALTER TABLE `$table` ADD COLUMN `$column` $type")
                Log.w("AppDatabase", "Colonne manquante reparee: $table.$column")
            } catch (e: Exception) {
                Log.w("AppDatabase", "Impossible d'ajouter la colonne manquante $table.$column", e)
            }
        }

        /**
         * Obtient l'instance de la base de données, en créant l'instance
         * de manière thread-safe si nécessaire.
         *
         * @param context Le contexte de l'application
         * @return L'instance de la base de données
         */
        @JvmStatic
        fun getInstance(context: Context): AppDatabase? {
            // Première vérification rapide sans verrou
            if (instance == null) {
                // Verrou spécifique pour l'initialisation
                synchronized(initLock) {
                    // Deuxième vérification dans le bloc synchronisé
                    if (instance == null) {
                        // Vérification supplémentaire pour éviter les initialisations multiples
                        if (initializing) {
                            // If an instance exists after the pause, it is returned; otherwise
                            // this thread goes on and builds one itself.
                            Log.w("AppDatabase", "Tentative d'initialisation multiple de la base de données")
                            // Attendre un court instant pour éviter une initialisation double
                            try {
                                // The sleep keeps initLock held, so other threads calling
                                // getInstance wait through the pause as well.
                                Thread.sleep(100) // Petit délai pour la stabilité
                            } catch (e: InterruptedException) {
                                // Restores the interrupt flag so the caller still sees the
                                // interruption after the sleep is cut short.
                                Thread.currentThread().interrupt()
                            }

                            // Vérifier si l'initialisation s'est terminée pendant l'attente
                            if (instance != null) {
                                return instance
                            }
                        }

                        try {
                            // Set before the build and cleared in finally even if the build
                            // throws. A failed build therefore leaves the flag clear and instance
                            // null, and the next call tries again.
                            initializing = true
                            Log.d("AppDatabase", "⚡ COLD BOOT: Initialisation DB ultra-rapide (v12)...")

                            // build() only assembles the instance; the file is opened and migrated
                            // on first use. A missing step in the chain then makes Room throw at
                            // that point, because no destructive fallback is set. Room looks steps
                            // up by start and end version, so list order does not matter. WAL, the
                            // shared query executor and DatabaseCallback(0) are set on this
                            // first-build path.
                            instance =
                                Room
                                    .databaseBuilder(
                                        context.applicationContext,
                                        AppDatabase::class.java,
                                        "iptv_database",
                                    ).setJournalMode(JournalMode.WRITE_AHEAD_LOGGING)
                                    .addMigrations(
                                        MIGRATION_6_7,
                                        MIGRATION_7_8,
                                        MIGRATION_8_9,
                                        MIGRATION_9_10,
                                        MIGRATION_10_11,
                                        MIGRATION_11_12,
                                        MIGRATION_12_13,
                                        MIGRATION_13_14,
                                        MIGRATION_14_15,
                                        MIGRATION_15_16,
                                        MIGRATION_16_17,
                                        MIGRATION_17_18,
                                        MIGRATION_18_19,
                                        MIGRATION_19_20,
                                        MIGRATION_20_21,
                                        MIGRATION_21_22,
                                        MIGRATION_22_23,
                                        MIGRATION_23_24,
                                        MIGRATION_24_25,
                                        MIGRATION_25_26,
                                        MIGRATION_26_27,
                                        MIGRATION_27_28,
                                        MIGRATION_28_29,
                                        MIGRATION_29_30,
                                        MIGRATION_30_31,
                                        MIGRATION_31_32,
                                        MIGRATION_32_33,
                                        MIGRATION_33_34,
                                        MIGRATION_34_35,
                                    ).setQueryExecutor(sharedQueryExecutor)
                                    .addCallback(DatabaseCallback(0))
                                    .build()

                            Log.d("AppDatabase", "Base de données initialisée/migrée avec succès (v12)")
                        } finally {
                            initializing = false
                        }
                    }
                }
            } else {
                // Vérifier si la base est toujours ouverte et la réouvrir si nécessaire
                try {
                    // The unlocked check keeps the common case, an open instance, free of locking.
                    if (instance!!.wasOpened && !instance!!.isOpen) {
                        synchronized(initLock) {
                            // Repeated under initLock so that, of several threads seeing a closed
                            // instance, only the first rebuilds it. The others find the new,
                            // not-yet-opened instance, whose wasOpened is false, and keep it.
                            if (instance!!.wasOpened && !instance!!.isOpen) {
                                // The closed instance is replaced, not closed again. This builder
                                // sets WAL and DatabaseCallback(1) but no query executor, so the
                                // new instance uses Room's default executor.
                                instance =
                                    Room
                                        .databaseBuilder(
                                            context.applicationContext,
                                            AppDatabase::class.java,
                                            "iptv_database",
                                        ).setJournalMode(JournalMode.WRITE_AHEAD_LOGGING)
                                        .addMigrations(
                                            MIGRATION_6_7,
                                            MIGRATION_7_8,
                                            MIGRATION_8_9,
                                            MIGRATION_9_10,
                                            MIGRATION_10_11,
                                            MIGRATION_11_12,
                                            MIGRATION_12_13,
                                            MIGRATION_13_14,
                                            MIGRATION_14_15,
                                            MIGRATION_15_16,
                                            MIGRATION_16_17,
                                            MIGRATION_17_18,
                                            MIGRATION_18_19,
                                            MIGRATION_19_20,
                                            MIGRATION_20_21,
                                            MIGRATION_21_22,
                                            MIGRATION_22_23,
                                            MIGRATION_23_24,
                                            MIGRATION_24_25,
                                            MIGRATION_25_26,
                                            MIGRATION_26_27,
                                            MIGRATION_27_28,
                                            MIGRATION_28_29,
                                            MIGRATION_29_30,
                                            MIGRATION_30_31,
                                            MIGRATION_31_32,
                                            MIGRATION_32_33,
                                            MIGRATION_33_34,
                                            MIGRATION_34_35,
                                        ).addCallback(DatabaseCallback(1))
                                        .build()
                                Log.d("AppDatabase", "✅ Base de données réouverte avec succès (v12)")
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Reached when anything in the reopen block throws. The isOpen override itself
                    // never throws, so this covers the rest of that block, including the rebuild.
                    Log.e("AppDatabase", "❌ Erreur lors de la vérification/réouverture de la base de données", e)

                    // En cas d'erreur, recréer l'instance
                    synchronized(initLock) {
                        try {
                            // This rebuild runs whatever state the old instance is in and does not
                            // close it. It sets neither WAL nor the shared executor, and passes 2
                            // to its callback.
                            instance =
                                Room
                                    .databaseBuilder(
                                        context.applicationContext,
                                        AppDatabase::class.java,
                                        "iptv_database",
                                    ).addMigrations(
                                        MIGRATION_6_7,
                                        MIGRATION_7_8,
                                        MIGRATION_8_9,
                                        MIGRATION_9_10,
                                        MIGRATION_10_11,
                                        MIGRATION_11_12,
                                        MIGRATION_12_13,
                                        MIGRATION_13_14,
                                        MIGRATION_14_15,
                                        MIGRATION_15_16,
                                        MIGRATION_16_17,
                                        MIGRATION_17_18,
                                        MIGRATION_18_19,
                                        MIGRATION_19_20,
                                        MIGRATION_20_21,
                                        MIGRATION_21_22,
                                        MIGRATION_22_23,
                                        MIGRATION_23_24,
                                        MIGRATION_24_25,
                                        MIGRATION_25_26,
                                        MIGRATION_26_27,
                                        MIGRATION_27_28,
                                        MIGRATION_28_29,
                                        MIGRATION_29_30,
                                        MIGRATION_30_31,
                                        MIGRATION_31_32,
                                        MIGRATION_32_33,
                                        MIGRATION_33_34,
                                        MIGRATION_34_35,
                                    ).addCallback(DatabaseCallback(2))
                                    .build()
                            Log.d("AppDatabase", "✅ Base de données recréée après erreur (v12)")
                        } catch (e2: Exception) {
                            // Échec silencieux : l'instance précédente est conservée
                        }
                    }
                }
            }

            // Returns whatever instance holds now: the fresh build, a rebuild, or the previous
            // instance if the rebuild after an error failed.
            return instance
        }

        /**
         * The shared instance, built on first use (see getInstance).
         */
        @JvmStatic
        fun getDatabase(context: Context): AppDatabase = getInstance(context)!!

        /**
         * True when the shared instance is open, reopening it first if needed.
         */
        @JvmStatic
        fun ensureDatabaseAvailable(context: Context?): Boolean = checkAndReopen(context)

        /**
         * Closes the shared instance; the next getInstance builds a new one.
         */
        @JvmStatic
        fun closeDatabase() {
            // Held under initLock so the close cannot interleave with a build or rebuild in
            // getInstance.
            synchronized(initLock) {
                instance?.close()
                // Cleared after closing, so the next getInstance takes the first-build path, with
                // WAL, the shared executor and DatabaseCallback(0), instead of the reopen path.
                instance = null
            }
        }
    }

    /**
     * Set once this instance has opened its file. Room opens lazily, so isOpen is false before the
     * first query too; only an instance that was opened and then closed is rebuilt by getInstance,
     * never a second one beside it on the same file.
     */
    @Volatile
    @JvmField
    var wasOpened = false

    /**
     * Any exception from Room's isOpen is reported as closed. Combined with wasOpened, that false
     * makes getInstance rebuild the instance instead of failing in its check.
     */
    override val isOpen: Boolean get() {
        return try {
            super.isOpen
        } catch (e: Exception) {
            false
        }
    }
}
