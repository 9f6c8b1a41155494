/*
 * Gives TestRoomDb its open helper and invalidation tracker. When the database is first created,
 * onCreate runs the statements in SCHEMA in array order. The schema version is 1, and onUpgrade is
 * empty. onOpen starts the invalidation tracker. The same five table names are listed both for
 * change tracking and for clearAllTables.
 */
package dbutil;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Test helper: the implementation Room's builder finds for {@link TestRoomDb}, with the app
 * schema's tables (epg.OpenHelperCallback) that the tested DAOs use.
 */
public final class TestRoomDb_Impl extends TestRoomDb {

    /**
     * Five tables. Films are keyed by (id, userId, playlistId), and dateAjout defaults to Unix
     * seconds times 1000, so 1,700,000,000 s is stored as 1,700,000,000,000 ms. Users and groups
     * are referenced but not created; SQLite allows such references in CREATE TABLE and only
     * checks them when rows change with foreign keys on.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS `films` (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, idGroupe INTEGER NOT NULL DEFAULT 0, nom TEXT, urlStream TEXT, logoUrl TEXT, description TEXT, note TEXT, groupe TEXT DEFAULT 'Autres', category_id TEXT, type TEXT, tvgId TEXT, qualite TEXT, langue TEXT, annee INTEGER, backdropUrl TEXT, realisateur TEXT, acteurs TEXT, genres TEXT, duree TEXT, dateSortie TEXT, trailerUrl TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), extension TEXT, film_progress INTEGER NOT NULL DEFAULT 0, film_duration INTEGER NOT NULL DEFAULT 0, is_watched INTEGER NOT NULL DEFAULT 0, group_order INTEGER NOT NULL DEFAULT 0,groupId INTEGER, `tmdb_id` TEXT, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)",
            "CREATE TABLE IF NOT EXISTS `playlists` (`playlistId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userOwnerId` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `serverUrl` TEXT, `username` TEXT, `password` TEXT, `isActive` INTEGER NOT NULL, `displayOrder` INTEGER NOT NULL DEFAULT 0, `addedDate` INTEGER, `lastUpdateDate` INTEGER, `epgUrl` TEXT)",
            "CREATE TABLE IF NOT EXISTS `movie_favorites` (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, movieId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, `updatedAt` INTEGER NOT NULL DEFAULT 0, `isDeleted` INTEGER NOT NULL DEFAULT 0, `dirty` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(userId, playlistId, movieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)",
            "CREATE TABLE IF NOT EXISTS `film_progress` (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, filmId INTEGER NOT NULL, progress INTEGER NOT NULL, duration INTEGER NOT NULL, isWatched INTEGER NOT NULL DEFAULT 0, lastWatchedDate INTEGER, PRIMARY KEY(userId, playlistId, filmId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)",
            "CREATE TABLE IF NOT EXISTS `reminders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `contentType` TEXT, `contentId` TEXT, `playlistId` INTEGER NOT NULL DEFAULT -1, `channelId` INTEGER NOT NULL DEFAULT -1, `groupId` INTEGER NOT NULL DEFAULT -1, `isCustomGroupContext` INTEGER NOT NULL DEFAULT 0, `title` TEXT, `programStartUtcMillis` INTEGER NOT NULL DEFAULT 0, `programEndUtcMillis` INTEGER NOT NULL DEFAULT 0, `channelName` TEXT, `channelLogoUrl` TEXT, `scheduledAt` INTEGER, `isRecurring` INTEGER NOT NULL, `note` TEXT, `isActive` INTEGER NOT NULL)"
    };

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 1 is the version recorded for the file. A file written at a different version
        // goes through onUpgrade or onDowngrade instead of onCreate.
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                // IF NOT EXISTS makes each statement harmless if its table is already there.
                for (String sql : SCHEMA) db.execSQL(sql);
            }

            @Override
            public void onUpgrade(@NonNull SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // The tracker needs the open database to set up the triggers it uses to spot
                // changed tables. Without this call, observers of these tables would not be
                // notified.
                internalInitInvalidationTracker(db);
            }
        };
        // Builds the helper with the factory, context and name from Room's configuration. A null
        // name gives an in-memory database.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the tables in SCHEMA. Only tables listed here can be observed for
        // changes.
        return new InvalidationTracker(this, "films", "playlists", "movie_favorites", "film_progress", "reminders");
    }

    @Override
    public void clearAllTables() {
        // Deletes every row from the five tables but keeps the tables themselves.
        performClear(false, "films", "playlists", "movie_favorites", "film_progress", "reminders");
    }
}
