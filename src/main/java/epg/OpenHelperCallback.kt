/*
 * Supplies Room with the schema of the app database. The companion holds the table list and the
 * DDL; createAllTables replays that DDL in order, and dropAllTables removes the listed tables. On
 * each open, onOpen switches on SQLite's foreign key enforcement before handing the connection to
 * AppDatabase_Impl. Validation always reports success, and the create, pre-migrate and
 * post-migrate hooks are empty, so this delegate adds nothing to a migration beyond dropping and
 * creating. TABLES and CREATE_STATEMENTS must name the same tables for a destructive migration to
 * rebuild every table.
 */
package epg

import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import com.albevo.wave_iptv.AppDatabase_Impl

/**
 * The open-helper delegate of [AppDatabase_Impl] (schema version 35): creates the 31 tables with
 * their indices on a new database file, drops them for a destructive migration, and turns on the
 * foreign keys that the tables declare each time the file is opened. The schema is the one the
 * migrations of AppDatabase build and the DAOs read and write, except that deleting a user also
 * deletes its films, series and channels (their userId is NOT NULL, so SET NULL would fail).
 */
class OpenHelperCallback(private val database: AppDatabase_Impl) : RoomOpenHelper.Delegate(35) {

    /**
     * Statements run one at a time in array order, 31 CREATE TABLE statements and 62 CREATE INDEX
     * statements. Each index comes right after the table it belongs to, because SQLite rejects an
     * index on a table that does not exist yet. A FOREIGN KEY clause, by contrast, may name a
     * parent created further down: films refers to users and playlists, which come later, because
     * SQLite checks those references only when rows are written. IF NOT EXISTS turns a repeated
     * call into a no-op for tables already present, and it never adds columns to them.
     */
    override fun createAllTables(db: SupportSQLiteDatabase) {
        // A failing statement throws out of the loop, and the statements after it are not run.
        for (sql in CREATE_STATEMENTS) db.execSQL(sql)
    }

    /**
     * Tables are dropped by the names in TABLES, not by parsing CREATE_STATEMENTS. A table created
     * but not listed would therefore survive a drop and keep its old columns, since the IF NOT
     * EXISTS in createAllTables then skips it. SQLite drops each table's indices along with the
     * table, so no index statements are needed here. IF EXISTS lets the loop pass over any table
     * the file never had.
     */
    override fun dropAllTables(db: SupportSQLiteDatabase) {
        // The drops follow the order of TABLES. If foreign key enforcement is on for this
        // connection, dropping a parent such as users first deletes its rows, and that cascades
        // into child tables listed after it, such as playlist_sync_mapping and
        // playlist_epg_source.
        for (table in TABLES) db.execSQL("DROP TABLE IF EXISTS `$table`")
    }

    /**
     * Room calls this after createAllTables on a new file. This delegate seeds no rows.
     */
    override fun onCreate(db: SupportSQLiteDatabase) {
    }

    /**
     * Runs each time the helper opens the file, after any creation or migration has finished.
     */
    override fun onOpen(db: SupportSQLiteDatabase) {
        db.execSQL("PRAGMA foreign_keys = ON")
        database.onOpenHelperOpened(db)
    }

    override fun onPreMigrate(db: SupportSQLiteDatabase) {
    }

    /**
     * Nothing runs after migrations either. Together with onValidateSchema below, a migration's
     * result is never compared with CREATE_STATEMENTS by this delegate.
     */
    override fun onPostMigrate(db: SupportSQLiteDatabase) {
    }

    /**
     * Room passes the opened schema here after creation or migration and treats a false result as
     * an error. Returning true with no message lets any set of tables and columns pass, so a
     * column missing from an older file is noticed only when a query names it.
     */
    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
        RoomOpenHelper.ValidationResult(true, null)

    /**
     * The arrays live in the companion, so they are built once for the class rather than for each
     * delegate. Other rules the DDL keeps: playlist_sync_mapping holds one row per playlist (its
     * primary key) and one per remote uuid (its unique index). epg_manual_channel_map maps a
     * source channel to at most one local channel per user and playlist; its three-column
     * reference matches the primary key of chaines_tv, so the map row goes when its channel or its
     * source is deleted. epg_channel_source_override allows one override per channel. Tables such
     * as episode_progress, watch_history, continue_watching, content_hashes and search_queries
     * declare no foreign keys, so their rows outlive a deleted user or playlist.
     */
    companion object {
        // @JvmField exposes TABLES to Java as a static field of OpenHelperCallback rather than
        // through a getter. It lists all 31 tables in the order CREATE_STATEMENTS creates them. A
        // table added to only one array is either left with stale columns after a destructive
        // migration or dropped without ever being created; IF EXISTS lets the drop pass in that
        // second case.
        @JvmField
        val TABLES = arrayOf("films", "series", "chaines_tv", "epg", "episodes", "users", "playlists", "groups",
            "movie_favorites", "serie_favorites", "chaine_favorites", "film_progress", "serie_progress",
            "episode_progress", "device_info", "watch_history", "search_queries", "settings", "parental_codes",
            "group_visibility", "group_locks", "continue_watching", "reminders", "recordings", "user_stats",
            "content_hashes", "custom_group_entries", "playlist_sync_mapping", "playlist_epg_source",
            "epg_manual_channel_map", "epg_channel_source_override")

        // Each table's statement is followed by its own indices. films, series and chaines_tv key
        // rows by (id, userId, playlistId), so provider id 42 can appear once per user and
        // playlist: playlists 1 and 2 give two rows. Their groupId becomes NULL when its group is
        // deleted, while idGroupe is a separate NOT NULL column defaulting to 0. dateAjout
        // defaults to strftime('%s','now') * 1000, whole seconds written as milliseconds, so 1,234
        // s becomes 1,234,000. The unique index on epg spans (playlistId, channel, start, stop),
        // and because SQLite treats NULLs as distinct, rows with a NULL playlistId never collide.
        private val CREATE_STATEMENTS = arrayOf(
        "CREATE TABLE IF NOT EXISTS `films` (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, idGroupe INTEGER NOT NULL DEFAULT 0, nom TEXT, urlStream TEXT, logoUrl TEXT, description TEXT, note TEXT, groupe TEXT DEFAULT 'Autres', category_id TEXT, type TEXT, tvgId TEXT, qualite TEXT, langue TEXT, annee INTEGER, backdropUrl TEXT, realisateur TEXT, acteurs TEXT, genres TEXT, duree TEXT, dateSortie TEXT, trailerUrl TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), extension TEXT, film_progress INTEGER NOT NULL DEFAULT 0, film_duration INTEGER NOT NULL DEFAULT 0, is_watched INTEGER NOT NULL DEFAULT 0, group_order INTEGER NOT NULL DEFAULT 0,groupId INTEGER, `tmdb_id` TEXT, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)",
        "CREATE INDEX IF NOT EXISTS `index_films_groupId` ON `films` (`groupId`)",
        "CREATE INDEX IF NOT EXISTS `index_films_id` ON `films` (`id`)",
        "CREATE INDEX IF NOT EXISTS `index_films_playlistId_groupId` ON `films` (`playlistId`, `groupId`)",
        "CREATE INDEX IF NOT EXISTS `index_films_userId` ON `films` (`userId`)",
        "CREATE TABLE IF NOT EXISTS `series` (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, nom TEXT, urlStream TEXT, logoUrl TEXT, groupe TEXT DEFAULT 'Autres', description TEXT, note TEXT, idGroupe INTEGER NOT NULL DEFAULT 0, episodeProgress INTEGER NOT NULL DEFAULT 0, episodeDuration INTEGER NOT NULL DEFAULT 0, tvgId TEXT, qualite TEXT, isWatched INTEGER NOT NULL DEFAULT 0, backdropUrl TEXT, trailerUrl TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), extension TEXT, category_id TEXT, group_order INTEGER NOT NULL DEFAULT 0, genres TEXT, dateSortie TEXT, dureeEpisode INTEGER NOT NULL DEFAULT 0, acteurs TEXT, realisateur TEXT, nomSerie TEXT, saisonN INTEGER NOT NULL DEFAULT 0, episodeN INTEGER NOT NULL DEFAULT 0, titreEpisode TEXT, groupId INTEGER, `tmdb_id` TEXT, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)",
        "CREATE INDEX IF NOT EXISTS `index_series_groupId` ON `series` (`groupId`)",
        "CREATE INDEX IF NOT EXISTS `index_series_id` ON `series` (`id`)",
        "CREATE INDEX IF NOT EXISTS `index_series_playlistId_groupId` ON `series` (`playlistId`, `groupId`)",
        "CREATE INDEX IF NOT EXISTS `index_series_userId` ON `series` (`userId`)",
        "CREATE TABLE IF NOT EXISTS `chaines_tv` (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, nom TEXT, urlStream TEXT, logoUrl TEXT, tvgId TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), tv_archive INTEGER NOT NULL DEFAULT 0, tvArchiveDuration INTEGER DEFAULT 0, category_id TEXT, displayOrder INTEGER DEFAULT -1, originalOrder INTEGER DEFAULT -1, customName TEXT NOT NULL DEFAULT '', isHidden INTEGER NOT NULL DEFAULT 0, idGroupe INTEGER NOT NULL DEFAULT 0, groupe TEXT DEFAULT 'Autres', isFavorite INTEGER NOT NULL DEFAULT 0, group_order INTEGER NOT NULL DEFAULT 0, groupId INTEGER, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)",
        "CREATE INDEX IF NOT EXISTS `index_chaines_tv_groupId` ON `chaines_tv` (`groupId`)",
        "CREATE INDEX IF NOT EXISTS `index_chaines_tv_groupId_displayOrder` ON `chaines_tv` (`groupId`, `displayOrder`)",
        "CREATE INDEX IF NOT EXISTS `index_chaines_tv_id` ON `chaines_tv` (`id`)",
        "CREATE INDEX IF NOT EXISTS `index_chaines_tv_playlistId_groupId` ON `chaines_tv` (`playlistId`, `groupId`)",
        "CREATE INDEX IF NOT EXISTS `index_chaines_tv_tvgId` ON `chaines_tv` (`tvgId`)",
        "CREATE INDEX IF NOT EXISTS `index_chaines_tv_userId` ON `chaines_tv` (`userId`)",
        "CREATE TABLE IF NOT EXISTS `epg` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER, `channel` TEXT, `displayName` TEXT, `title` TEXT, `desc` TEXT, `icon` TEXT, `start` TEXT, `stop` TEXT, `isEmpty` INTEGER NOT NULL DEFAULT 0, `durationMinutes` INTEGER NOT NULL DEFAULT 0, `startPosition` INTEGER NOT NULL DEFAULT 0, `sourceId` INTEGER, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_epg_channel` ON `epg` (`channel`)",
        "CREATE INDEX IF NOT EXISTS `index_epg_playlistId_channel_start` ON `epg` (`playlistId`, `channel`, `start`)",
        "CREATE INDEX IF NOT EXISTS `index_epg_start` ON `epg` (`start`)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_playlistId_channel_start_stop` ON `epg` (`playlistId`, `channel`, `start`, `stop`)",
        "CREATE TABLE IF NOT EXISTS `episodes` (`id` TEXT NOT NULL, `userId` INTEGER, `playlistId` INTEGER, `serie_id` TEXT, `episodeNum` INTEGER NOT NULL, `title` TEXT, `season` INTEGER NOT NULL, `containerExtension` TEXT, `durationSecs` INTEGER NOT NULL, `duration` TEXT, `videoCodec` TEXT, `videoWidth` INTEGER NOT NULL, `videoHeight` INTEGER NOT NULL, `videoFrameRate` TEXT, `audioCodec` TEXT, `audioChannels` INTEGER NOT NULL, `audioLanguage` TEXT, `audioBitrate` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `added` TEXT, `directSource` TEXT, `episodeProgress` INTEGER NOT NULL, `episodeDuration` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL, `thumbnailUrl` TEXT, `description` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_episodes_playlistId` ON `episodes` (`playlistId`)",
        "CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id_season_episodeNum` ON `episodes` (`userId`, `playlistId`, `serie_id`, `season`, `episodeNum`)",
        "CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id_season` ON `episodes` (`userId`, `playlistId`, `serie_id`, `season`)",
        "CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id` ON `episodes` (`userId`, `playlistId`, `serie_id`)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_episodes_id` ON `episodes` (`id`)",
        "CREATE TABLE IF NOT EXISTS `users` (`userId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `avatar` TEXT, `created_at` INTEGER, `last_active_at` INTEGER)",
        "CREATE TABLE IF NOT EXISTS `playlists` (`playlistId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userOwnerId` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `serverUrl` TEXT, `username` TEXT, `password` TEXT, `isActive` INTEGER NOT NULL, `displayOrder` INTEGER NOT NULL DEFAULT 0, `addedDate` INTEGER, `lastUpdateDate` INTEGER, `epgUrl` TEXT)",
        "CREATE TABLE IF NOT EXISTS `groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER NOT NULL, `categoryId` TEXT, `originalName` TEXT, `customName` TEXT, `type` TEXT, `displayOrder` INTEGER NOT NULL DEFAULT 0, `addedOn` INTEGER, `isVisible` INTEGER NOT NULL, `userId` INTEGER, `isCustom` INTEGER NOT NULL DEFAULT 0, `isAllPlaylists` INTEGER NOT NULL DEFAULT 0, `accentColor` TEXT)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_groups_playlistId_originalName_type` ON `groups` (`playlistId`, `originalName`, `type`)",
        "CREATE TABLE IF NOT EXISTS `movie_favorites` (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, movieId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, `updatedAt` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(userId, playlistId, movieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_movie_favorites_playlistId` ON `movie_favorites` (`playlistId`)",
        "CREATE INDEX IF NOT EXISTS `index_movie_favorites_addedDate` ON `movie_favorites` (`addedDate`)",
        "CREATE INDEX IF NOT EXISTS `index_movie_favorites_movieId` ON `movie_favorites` (`movieId`)",
        "CREATE INDEX IF NOT EXISTS `index_movie_favorites_userId_playlistId` ON `movie_favorites` (`userId`, `playlistId`)",
        "CREATE TABLE IF NOT EXISTS `serie_favorites` (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, serieId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, `updatedAt` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(userId, playlistId, serieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_serie_favorites_playlistId` ON `serie_favorites` (`playlistId`)",
        "CREATE INDEX IF NOT EXISTS `index_serie_favorites_addedDate` ON `serie_favorites` (`addedDate`)",
        "CREATE INDEX IF NOT EXISTS `index_serie_favorites_serieId` ON `serie_favorites` (`serieId`)",
        "CREATE INDEX IF NOT EXISTS `index_serie_favorites_userId_playlistId` ON `serie_favorites` (`userId`, `playlistId`)",
        "CREATE TABLE IF NOT EXISTS `chaine_favorites` (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, chaineId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, `displayOrder` INTEGER, `updatedAt` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(userId, playlistId, chaineId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_chaine_favorites_chaineId` ON `chaine_favorites` (`chaineId`)",
        "CREATE INDEX IF NOT EXISTS `index_chaine_favorites_playlistId` ON `chaine_favorites` (`playlistId`)",
        "CREATE INDEX IF NOT EXISTS `index_chaine_favorites_userId` ON `chaine_favorites` (`userId`)",
        "CREATE TABLE IF NOT EXISTS `film_progress` (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, filmId INTEGER NOT NULL, progress INTEGER NOT NULL, duration INTEGER NOT NULL, isWatched INTEGER NOT NULL DEFAULT 0, lastWatchedDate INTEGER, PRIMARY KEY(userId, playlistId, filmId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_film_progress_playlistId` ON `film_progress` (`playlistId`)",
        "CREATE INDEX IF NOT EXISTS `index_film_progress_filmId` ON `film_progress` (`filmId`)",
        "CREATE INDEX IF NOT EXISTS `index_film_progress_lastWatchedDate` ON `film_progress` (`lastWatchedDate`)",
        "CREATE INDEX IF NOT EXISTS `index_film_progress_userId_playlistId` ON `film_progress` (`userId`, `playlistId`)",
        "CREATE TABLE IF NOT EXISTS `serie_progress` (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, serieId INTEGER NOT NULL, lastSeasonWatched INTEGER NOT NULL, lastEpisodeWatched INTEGER NOT NULL, isWatched INTEGER NOT NULL DEFAULT 0, lastWatchedDate INTEGER, PRIMARY KEY(userId, playlistId, serieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_serie_progress_playlistId` ON `serie_progress` (`playlistId`)",
        "CREATE INDEX IF NOT EXISTS `index_serie_progress_lastWatchedDate` ON `serie_progress` (`lastWatchedDate`)",
        "CREATE INDEX IF NOT EXISTS `index_serie_progress_serieId` ON `serie_progress` (`serieId`)",
        "CREATE INDEX IF NOT EXISTS `index_serie_progress_userId_playlistId` ON `serie_progress` (`userId`, `playlistId`)",
        "CREATE TABLE IF NOT EXISTS `episode_progress` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `episodeId` TEXT NOT NULL, `progress` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL, `lastWatchedDate` INTEGER, `updatedAt` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`userId`, `playlistId`, `episodeId`))",
        "CREATE INDEX IF NOT EXISTS `index_episode_progress_playlistId` ON `episode_progress` (`playlistId`)",
        "CREATE TABLE IF NOT EXISTS `device_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `deviceName` TEXT, `model` TEXT, `manufacturer` TEXT, `androidVersion` TEXT, `sdkInt` INTEGER NOT NULL, `androidId` TEXT, `serialNumber` TEXT, `isTV` INTEGER NOT NULL, `screenResolution` TEXT, `isLowRamDevice` INTEGER NOT NULL, `registeredAt` INTEGER, `lastSeenAt` INTEGER)",
        "CREATE TABLE IF NOT EXISTS `watch_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `contentType` TEXT, `contentId` TEXT, `watchedAt` INTEGER, `durationWatched` INTEGER NOT NULL, `totalDuration` INTEGER NOT NULL, `isFinished` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0)",
        "CREATE INDEX IF NOT EXISTS `index_watch_history_playlistId` ON `watch_history` (`playlistId`)",
        "CREATE TABLE IF NOT EXISTS `search_queries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `query` TEXT, `searchDate` INTEGER, `resultCount` INTEGER NOT NULL, `originScreen` TEXT)",
        "CREATE TABLE IF NOT EXISTS `settings` (`userId` INTEGER NOT NULL, `autoPlayNextEpisode` INTEGER NOT NULL, `enableNotifications` INTEGER NOT NULL, `showWatchedContent` INTEGER NOT NULL, `enableBackgroundVideo` INTEGER NOT NULL, `preferredLanguage` TEXT, `preferredQuality` TEXT, PRIMARY KEY(`userId`))",
        "CREATE TABLE IF NOT EXISTS `parental_codes` (`userId` INTEGER NOT NULL, `pinCode` TEXT, `isActive` INTEGER NOT NULL, `failedAttempts` INTEGER NOT NULL, `lastUpdated` INTEGER, PRIMARY KEY(`userId`))",
        "CREATE TABLE IF NOT EXISTS `group_visibility` (`userId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `isVisible` INTEGER NOT NULL, PRIMARY KEY(`userId`, `groupId`))",
        "CREATE TABLE IF NOT EXISTS `group_locks` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `isLocked` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`userId`, `playlistId`, `groupId`), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_group_locks_groupId` ON `group_locks` (`groupId`)",
        "CREATE INDEX IF NOT EXISTS `index_group_locks_playlistId` ON `group_locks` (`playlistId`)",
        "CREATE INDEX IF NOT EXISTS `index_group_locks_userId` ON `group_locks` (`userId`)",
        "CREATE TABLE IF NOT EXISTS `continue_watching` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `contentId` TEXT NOT NULL, `lastWatchedDate` INTEGER, PRIMARY KEY(`userId`, `playlistId`, `contentType`, `contentId`))",
        "CREATE INDEX IF NOT EXISTS `index_continue_watching_playlistId` ON `continue_watching` (`playlistId`)",
        "CREATE TABLE IF NOT EXISTS `reminders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `contentType` TEXT, `contentId` TEXT, `playlistId` INTEGER NOT NULL DEFAULT -1, `channelId` INTEGER NOT NULL DEFAULT -1, `groupId` INTEGER NOT NULL DEFAULT -1, `isCustomGroupContext` INTEGER NOT NULL DEFAULT 0, `title` TEXT, `programStartUtcMillis` INTEGER NOT NULL DEFAULT 0, `programEndUtcMillis` INTEGER NOT NULL DEFAULT 0, `channelName` TEXT, `channelLogoUrl` TEXT, `scheduledAt` INTEGER, `isRecurring` INTEGER NOT NULL, `note` TEXT, `isActive` INTEGER NOT NULL)",
        "CREATE INDEX IF NOT EXISTS `index_reminders_userId_programStartUtcMillis` ON `reminders` (`userId`, `programStartUtcMillis`)",
        "CREATE TABLE IF NOT EXISTS `recordings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `channelId` INTEGER NOT NULL DEFAULT -1, `channelTvgId` TEXT, `groupId` INTEGER NOT NULL DEFAULT -1, `isCustomGroupContext` INTEGER NOT NULL DEFAULT 0, `channelName` TEXT, `channelLogoUrl` TEXT, `title` TEXT, `description` TEXT, `note` TEXT, `programStartUtcMillis` INTEGER NOT NULL DEFAULT 0, `programEndUtcMillis` INTEGER NOT NULL DEFAULT 0, `startPaddingMinutes` INTEGER NOT NULL DEFAULT 0, `endPaddingMinutes` INTEGER NOT NULL DEFAULT 0, `effectiveStartUtcMillis` INTEGER NOT NULL DEFAULT 0, `effectiveEndUtcMillis` INTEGER NOT NULL DEFAULT 0, `epgProgramId` INTEGER NOT NULL DEFAULT -1, `sourceUrl` TEXT, `programIconUrl` TEXT, `playbackUri` TEXT, `outputPath` TEXT, `isHls` INTEGER NOT NULL DEFAULT 0, `status` TEXT, `createdAt` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT 0, `startedAt` INTEGER NOT NULL DEFAULT 0, `completedAt` INTEGER NOT NULL DEFAULT 0, `bytesRecorded` INTEGER NOT NULL DEFAULT 0, `failureReason` TEXT, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE TABLE IF NOT EXISTS `user_stats` (`userId` INTEGER NOT NULL, PRIMARY KEY(`userId`))",
        "CREATE TABLE IF NOT EXISTS `content_hashes` (`content_type` TEXT NOT NULL, `content_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `hash` TEXT NOT NULL, `last_checked` INTEGER NOT NULL, PRIMARY KEY(`content_type`, `content_id`, `user_id`, `playlist_id`))",
        "CREATE INDEX IF NOT EXISTS `index_content_hashes_content_type_user_id_playlist_id` ON `content_hashes` (`content_type`, `user_id`, `playlist_id`)",
        "CREATE INDEX IF NOT EXISTS `index_content_hashes_last_checked` ON `content_hashes` (`last_checked`)",
        "CREATE TABLE IF NOT EXISTS `custom_group_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `contentId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `addedAt` INTEGER DEFAULT CURRENT_TIMESTAMP, `position` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_custom_group_entries_contentType_contentId_playlistId` ON `custom_group_entries` (`contentType`, `contentId`, `playlistId`)",
        "CREATE INDEX IF NOT EXISTS `index_custom_group_entries_groupId` ON `custom_group_entries` (`groupId`)",
        "CREATE INDEX IF NOT EXISTS `index_custom_group_entries_userId_contentType` ON `custom_group_entries` (`userId`, `contentType`)",
        "CREATE TABLE IF NOT EXISTS `playlist_sync_mapping` (`playlistId` INTEGER NOT NULL, `remotePlaylistUuid` TEXT NOT NULL, `userId` INTEGER NOT NULL, `lastSyncedAt` INTEGER, `lastRevision` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`playlistId`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_playlist_sync_mapping_userId` ON `playlist_sync_mapping` (`userId`)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_playlist_sync_mapping_remotePlaylistUuid` ON `playlist_sync_mapping` (`remotePlaylistUuid`)",
        "CREATE TABLE IF NOT EXISTS `playlist_epg_source` (`sourceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `url` TEXT NOT NULL, `priority` INTEGER NOT NULL, `enabled` INTEGER NOT NULL DEFAULT 1, `label` TEXT, `createdAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_playlist_epg_source_userId_playlistId_enabled` ON `playlist_epg_source` (`userId`, `playlistId`, `enabled`)",
        "CREATE INDEX IF NOT EXISTS `index_playlist_epg_source_userId_playlistId_priority` ON `playlist_epg_source` (`userId`, `playlistId`, `priority`)",
        "CREATE TABLE IF NOT EXISTS `epg_manual_channel_map` (`mapId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `sourceId` INTEGER NOT NULL, `sourceChannelId` TEXT NOT NULL, `localChannelId` INTEGER NOT NULL, `locked` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`sourceId`) REFERENCES `playlist_epg_source`(`sourceId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`localChannelId`, `userId`, `playlistId`) REFERENCES `chaines_tv`(`id`, `userId`, `playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_epg_manual_channel_map_userId_playlistId_localChannelId` ON `epg_manual_channel_map` (`userId`, `playlistId`, `localChannelId`)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_manual_channel_map_unique_source_channel` ON `epg_manual_channel_map` (`userId`, `playlistId`, `sourceId`, `sourceChannelId`)",
        "CREATE TABLE IF NOT EXISTS `epg_channel_source_override` (`overrideId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `localChannelId` INTEGER NOT NULL, `preferredSourceId` INTEGER NOT NULL, `strictMode` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`preferredSourceId`) REFERENCES `playlist_epg_source`(`sourceId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`localChannelId`, `userId`, `playlistId`) REFERENCES `chaines_tv`(`id`, `userId`, `playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_channel_source_override_unique_channel` ON `epg_channel_source_override` (`userId`, `playlistId`, `localChannelId`)",
        )
    }
}
