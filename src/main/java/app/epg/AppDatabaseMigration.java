/*
 * Applies one of many incremental Room schema upgrades to the app's SQLite database, picked by the
 * step value given at construction rather than by the version pair handed to Room. Each branch of
 * migrate issues DDL and backfill statements through SupportSQLiteDatabase, and most column
 * additions sit in their own try so that a column already present only logs a warning and the
 * branch carries on. Table rebuilds create a new table, copy the rows, drop the old table, rename
 * the new one and recreate its indexes, because SQLite's ALTER TABLE cannot change the constraints
 * of an existing column. Some steps call static AppDatabase helpers or DbUtils.execAll, and the
 * largest rebuild is done in migrateToCompositeKeys. Room runs migrations inside the upgrade
 * transaction, so an exception that is rethrown rolls the step back and stops the upgrade, while a
 * swallowed one lets the rest of the branch run.
 */
package app.epg;

import android.database.Cursor;
import android.util.Log;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.albevo.wave_iptv.AppDatabase;
import dbutil.DbUtils;

/**
 * One instance handles exactly one step. Room chooses the instance whose startVersion and
 * endVersion fit the upgrade path and then calls migrate on it, so several instances are
 * registered together to cover a range of versions.
 */
public final class AppDatabaseMigration extends Migration {
    // Selects which schema migration this instance applies
    public final int step;

    /**
     * startVersion and endVersion go only to Migration, which Room uses to chain upgrades. step is
     * stored separately and nothing links it to them, so whoever builds the instance must pair
     * each step with the version range its SQL expects.
     */
    public AppDatabaseMigration(int startVersion, int endVersion, int step) {
        super(startVersion, endVersion);
        this.step = step;
    }

    /**
     * Every case ends in return or throw, so exactly one block runs per call and none falls
     * through. Values 0 to 27 have their own case. Any other value, negatives included, runs the
     * reminders block under default.
     */
    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        switch(this.step) {
            case 0: {
                Log.d("AppDatabase", "Migration 26 -> 27 : ajout de la colonne icon à l\'EPG");
                // SQLite rejects ADD COLUMN for a name the table already has, so this catch turns
                // a rerun on an upgraded schema into a warning. The new column is nullable TEXT,
                // so existing EPG rows read NULL for icon.
                try {
                    database.execSQL("ALTER TABLE `epg` ADD COLUMN `icon` TEXT");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne icon déjà présente sur epg", e);
                }

                // Kept apart from the epg ALTER so that a failure on one table does not skip the
                // other. If epg_staging does not exist, this ALTER also throws and only logs, and
                // the helper call below still runs.
                try {
                    database.execSQL("ALTER TABLE `epg_staging` ADD COLUMN `icon` TEXT");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne icon déjà présente sur epg_staging", e);
                }

                try {
                    // Runs after both ALTERs whether they succeeded or not. A failure here is
                    // logged and the step still returns normally, so Room goes on to the next
                    // version with whatever epg_staging now holds.
                    AppDatabase.createEpgStagingTable(database);
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Impossible de vérifier la table epg_staging après migration 26 -> 27", e);
                    return;
                }

                return;
            }
            case 1: {
                Log.d("AppDatabase", "Migration 27 -> 28 : ajout des tables EPG multi-sources V2");
                // The three V2 tables are created before the backfill because the INSERT below
                // writes into playlist_epg_source. Any failure while creating them is logged and
                // rethrown, which aborts the whole upgrade and rolls the step back.
                try {
                    AppDatabase.createPlaylistEpgSourceTable(database);
                    AppDatabase.createEpgManualChannelMapTable(database);
                    AppDatabase.createEpgChannelSourceOverrideTable(database);
                }
                catch(Exception e) {
                    Log.e("AppDatabase", "Erreur lors de la création des tables EPG V2", e);
                    throw e;
                }

                // Called outside any try, so an exception from dropObsoleteIndexes propagates and
                // aborts the upgrade, just as a table creation error does.
                AppDatabase.dropObsoleteIndexes(database);
                try {
                    // Copies each playlist's legacy epgUrl into the new table as one enabled
                    // source with priority 1 and no label. Example: an epgUrl of three spaces
                    // trims to '' and is skipped, NULL is skipped, and a playlist that already has
                    // any row for its userId and playlistId pair is skipped by NOT EXISTS, so a
                    // rerun adds no duplicates. createdAt and updatedAt are whole seconds times
                    // 1000, so their last three digits are always 000.
                    database.execSQL("INSERT INTO `playlist_epg_source` (`userId`, `playlistId`, `url`, `priority`, `enabled`, `label`, `createdAt`, `updatedAt`) SELECT p.`userOwnerId`, p.`playlistId`, TRIM(p.`epgUrl`), 1, 1, NULL, (strftime('%s','now') * 1000), (strftime('%s','now') * 1000) FROM `playlists` p WHERE p.`epgUrl` IS NOT NULL AND TRIM(p.`epgUrl`) <> '' AND NOT EXISTS (SELECT 1 FROM `playlist_epg_source` s WHERE s.`userId` = p.`userOwnerId` AND s.`playlistId` = p.`playlistId`)");
                }
                catch(Exception e) {
                    // A failed backfill is only logged. The V2 tables exist either way, so the
                    // step completes and only the copied sources are missing.
                    Log.w("AppDatabase", "Backfill epgUrl -> playlist_epg_source ignoré", e);
                    return;
                }

                return;
            }
            case 2: {
                Log.d("AppDatabase", "Migration 28 -> 29 : ajout de displayName sur epg/epg_staging");
                try {
                    // Same pattern as the icon step: each table's ADD COLUMN is tried on its own,
                    // and a duplicate column only logs, so a schema that already has displayName
                    // passes through unchanged.
                    database.execSQL("ALTER TABLE `epg` ADD COLUMN `displayName` TEXT");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne displayName déjà présente sur epg", e);
                }

                try {
                    database.execSQL("ALTER TABLE `epg_staging` ADD COLUMN `displayName` TEXT");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne displayName déjà présente sur epg_staging", e);
                }

                try {
                    // Called again after the ALTERs on epg_staging, as in the icon step and the
                    // sourceId step. Its errors are logged and the step still returns normally.
                    AppDatabase.createEpgStagingTable(database);
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Impossible de vérifier epg_staging après migration 28 -> 29", e);
                    return;
                }

                return;
            }
            case 3: {
                Log.d("AppDatabase", "Migration 29 -> 30 : ajout de sourceId sur epg/epg_staging");
                try {
                    // sourceId is added as a nullable INTEGER with no default and no REFERENCES
                    // clause, so every existing EPG row holds NULL until something writes a source
                    // id.
                    database.execSQL("ALTER TABLE `epg` ADD COLUMN `sourceId` INTEGER");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne sourceId déjà présente sur epg", e);
                }

                try {
                    database.execSQL("ALTER TABLE `epg_staging` ADD COLUMN `sourceId` INTEGER");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne sourceId déjà présente sur epg_staging", e);
                }

                try {
                    AppDatabase.createEpgStagingTable(database);
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Impossible de vérifier epg_staging après migration 29 -> 30", e);
                    return;
                }

                return;
            }
            case 4: {
                Log.d("AppDatabase", "Migration 30 -> 31 : ajout de la colonne description sur episodes");
                try {
                    database.execSQL("ALTER TABLE `episodes` ADD COLUMN `description` TEXT");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne description déjà présente sur episodes", e);
                }

                return;
            }
            case 5: {
                Log.d("AppDatabase", "Migration 31 -> 32 : normalisation colonne description sur episodes");
                Cursor cursor = null;
                boolean hasDescription = false;
                boolean needsRebuild = false;
                try {
                    cursor = database.query("PRAGMA table_info(`episodes`)");
                    int nameIndex = cursor.getColumnIndex("name");
                    int notNullIndex = cursor.getColumnIndex("notnull");
                    int defaultIndex = cursor.getColumnIndex("dflt_value");
                    while(cursor.moveToNext()) {
                        if(!"description".equals(cursor.getString(nameIndex))) {
                            continue;
                        }

                        hasDescription = true;
                        // A missing notnull or dflt_value result column gives index -1, and the
                        // code then treats the column as nullable with no default instead of
                        // reading at -1. Example: TEXT NOT NULL DEFAULT '' reports notnull 1 and a
                        // dflt_value holding the quoted empty literal, so needsRebuild becomes
                        // true, while plain TEXT reports 0 and NULL, so it stays false.
                        int notNull = notNullIndex >= 0 ? cursor.getInt(notNullIndex) : 0;
                        String defaultValue = defaultIndex >= 0 && !cursor.isNull(defaultIndex) ? cursor.getString(defaultIndex) : null;
                        // The column is expected to be nullable without default; otherwise the table is rebuilt
                        needsRebuild = notNull == 1 || defaultValue != null;
                        // A table cannot have two columns with the same name, so the scan stops at
                        // the first match.
                        break;
                    }
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Migration 31 -> 32 : lecture PRAGMA impossible, reconstruction forcée", e);
                    // If the read fails before description was matched, hasDescription is still
                    // false and the first branch below runs the ADD COLUMN instead. The forced
                    // flag only leads to a rebuild when the failure comes after the column was
                    // found.
                    needsRebuild = true;
                }
                finally {
                    // The cursor is closed on every path, including when query, getColumnIndex or
                    // getString throws.
                    if(cursor != null) {
                        cursor.close();
                    }
                }

                // Branch order matters: absence is checked first, so a table without the column
                // gets a plain ADD COLUMN and is never rebuilt, whatever needsRebuild says.
                if(!hasDescription) {
                    try {
                        database.execSQL("ALTER TABLE `episodes` ADD COLUMN `description` TEXT");
                    }
                    catch(Exception e) {
                        Log.w("AppDatabase", "Migration 31 -> 32 : ajout description ignoré (déjà présente ?)", e);
                    }
                }
                else if(!needsRebuild) {
                    Log.d("AppDatabase", "Migration 31 -> 32 : schéma description déjà conforme");
                }
                else {
                    // SQLite's ALTER TABLE cannot drop NOT NULL or a default from an existing
                    // column, so the table is rebuilt. episodes_new_v32 is created with
                    // description as plain TEXT, all 26 columns are copied by name, the old table
                    // is dropped and the new one renamed, with the four statements passed to
                    // DbUtils.execAll in that order. Naming the columns keeps the copy correct
                    // even if the old table orders them differently. The foreign keys and the
                    // primary key on id match the earlier episodes definition.
                    DbUtils.execAll(database, "CREATE TABLE IF NOT EXISTS `episodes_new_v32` (`id` TEXT NOT NULL, `userId` INTEGER, `playlistId` INTEGER, `serie_id` TEXT, `episodeNum` INTEGER NOT NULL, `title` TEXT, `season` INTEGER NOT NULL, `containerExtension` TEXT, `durationSecs` INTEGER NOT NULL, `duration` TEXT, `videoCodec` TEXT, `videoWidth` INTEGER NOT NULL, `videoHeight` INTEGER NOT NULL, `videoFrameRate` TEXT, `audioCodec` TEXT, `audioChannels` INTEGER NOT NULL, `audioLanguage` TEXT, `audioBitrate` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `added` TEXT, `directSource` TEXT, `episodeProgress` INTEGER NOT NULL, `episodeDuration` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL, `thumbnailUrl` TEXT, `description` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)", "INSERT INTO `episodes_new_v32` (`id`, `userId`, `playlistId`, `serie_id`, `episodeNum`, `title`, `season`, `containerExtension`, `durationSecs`, `duration`, `videoCodec`, `videoWidth`, `videoHeight`, `videoFrameRate`, `audioCodec`, `audioChannels`, `audioLanguage`, `audioBitrate`, `bitrate`, `added`, `directSource`, `episodeProgress`, `episodeDuration`, `isWatched`, `thumbnailUrl`, `description`) SELECT `id`, `userId`, `playlistId`, `serie_id`, `episodeNum`, `title`, `season`, `containerExtension`, `durationSecs`, `duration`, `videoCodec`, `videoWidth`, `videoHeight`, `videoFrameRate`, `audioCodec`, `audioChannels`, `audioLanguage`, `audioBitrate`, `bitrate`, `added`, `directSource`, `episodeProgress`, `episodeDuration`, `isWatched`, `thumbnailUrl`, `description` FROM `episodes`", "DROP TABLE `episodes`", "ALTER TABLE `episodes_new_v32` RENAME TO `episodes`");
                    // DROP TABLE removes the old table's indexes along with it, so each one is
                    // recreated on the renamed table. IF NOT EXISTS keeps a statement harmless
                    // when that index name already exists.
                    DbUtils.execAll(database, "CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id` ON `episodes` (`userId`, `playlistId`, `serie_id`)", "CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id_season` ON `episodes` (`userId`, `playlistId`, `serie_id`, `season`)", "CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id_season_episodeNum` ON `episodes` (`userId`, `playlistId`, `serie_id`, `season`, `episodeNum`)", "CREATE INDEX IF NOT EXISTS `index_episodes_playlistId` ON `episodes` (`playlistId`)");
                    // id is already the primary key, so this unique index cannot reject any row
                    // that the INSERT above accepted.
                    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_episodes_id` ON `episodes` (`id`)");
                    return;
                }

                return;
            }
            case 6: {
                Log.d("AppDatabase", "Migration 32 -> 33 : ajout de l\'ordre d\'affichage des playlists");
                try {
                    // SQLite needs a non-NULL default to add a NOT NULL column, and DEFAULT 0
                    // fills every existing playlist before the ranking below overwrites it.
                    database.execSQL("ALTER TABLE `playlists` ADD COLUMN `displayOrder` INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne displayOrder déjà présente sur playlists", e);
                }

                try {
                    // Ranks each owner's playlists newest first. displayOrder counts that owner's
                    // playlists added later, with ties broken by a higher playlistId, and a NULL
                    // addedDate counts as 0. Example: ids 1, 2, 3 added at 100, 300, 300 get 2, 1,
                    // 0. With distinct playlistIds, one owner's n playlists get 0 to n-1. A NULL
                    // userOwnerId never equals anything, so such playlists get 0.
                    database.execSQL("UPDATE `playlists` SET `displayOrder` = (SELECT COUNT(*) FROM `playlists` AS p2 WHERE p2.`userOwnerId` = `playlists`.`userOwnerId` AND (COALESCE(p2.`addedDate`, 0) > COALESCE(`playlists`.`addedDate`, 0) OR (COALESCE(p2.`addedDate`, 0) = COALESCE(`playlists`.`addedDate`, 0) AND p2.`playlistId` > `playlists`.`playlistId`)))");
                    return;
                }
                catch(Exception e) {
                    // A failed ranking leaves every playlist at the default 0, and the step still
                    // completes.
                    Log.w("AppDatabase", "Impossible d\'initialiser displayOrder sur playlists", e);
                }

                return;
            }
            case 7: {
                Log.d("AppDatabase", "Migration 33 -> 34 : création de la table recordings");
                // No try here, so any exception from createRecordingsTable propagates and aborts
                // the upgrade.
                AppDatabase.createRecordingsTable(database);
                return;
            }
            case 8: {
                // Each statement has its own try, so a column already present only logs a warning
                // and the next statement still runs.
                try {
                    database.execSQL("ALTER TABLE chaines_tv ADD COLUMN displayOrder INTEGER DEFAULT -1");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne displayOrder déjà présente sur chaines_tv", e);
                }

                try {
                    database.execSQL("ALTER TABLE chaines_tv ADD COLUMN originalOrder INTEGER DEFAULT -1");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne originalOrder déjà présente sur chaines_tv", e);
                }

                try {
                    // The index on groupId then displayOrder can serve queries that filter on a
                    // group and sort by displayOrder. It is created even if either ALTER above
                    // failed, and its creation fails only when chaines_tv lacks one of the two
                    // columns.
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId_displayOrder ON chaines_tv (groupId, displayOrder)");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Index groupId_displayOrder impossible à créer sur chaines_tv", e);
                }

                return;
            }
            case 9: {
                Log.d("AppDatabase", "Migration 34 -> 35 : ajout du scope multi-playlists sur groups");
                try {
                    // NOT NULL DEFAULT 0 gives every existing group isAllPlaylists 0. Returning
                    // inside the try skips the warning when the ALTER succeeds.
                    database.execSQL("ALTER TABLE `groups` ADD COLUMN `isAllPlaylists` INTEGER NOT NULL DEFAULT 0");
                    return;
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Migration 34 -> 35 : colonne isAllPlaylists déjà présente sur groups", e);
                }

                return;
            }
            case 10: {
                // Unlike most steps, these two statements are not wrapped in a try, so a duplicate
                // column or a missing users table aborts the upgrade.
                database.execSQL("ALTER TABLE users ADD COLUMN last_active_at INTEGER");
                // CAST turns strftime's text seconds into an integer before the multiply, so a
                // seconds value S is stored as S*1000 milliseconds. Only rows still NULL are
                // touched, and right after the ALTER that is every existing user.
                database.execSQL("UPDATE users SET last_active_at = CAST(strftime(\'%s\', \'now\') AS INTEGER) * 1000 WHERE last_active_at IS NULL");
                return;
            }
            case 11: {
                Log.d("AppDatabase", "Migration 8 -> 9 : ajout de la colonne userId sur groups et normalisation du type");
                try {
                    // Added as nullable so that existing groups can get the column without a
                    // value. The next statement derives the value.
                    database.execSQL("ALTER TABLE `groups` ADD COLUMN `userId` INTEGER");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Migration 8 -> 9 : colonne userId déjà présente sur groups", e);
                }

                try {
                    // The correlated subquery copies the owner of each group's playlist. A group
                    // whose playlistId matches no playlist gets NULL from the subquery and stays
                    // NULL, and groups that already have a userId are not touched.
                    database.execSQL("UPDATE `groups` SET `userId` = (SELECT userOwnerId FROM playlists WHERE playlists.playlistId = groups.playlistId) WHERE userId IS NULL");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Migration 8 -> 9 : impossible de pré-remplir le userId des groups", e);
                }

                try {
                    // Existing groups without a type are labelled 'VOD'. This runs even if the two
                    // statements before it failed, because each has its own try.
                    database.execSQL("UPDATE `groups` SET `type` = \'VOD\' WHERE type IS NULL");
                    return;
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Migration 8 -> 9 : normalisation du type échouée (colonne manquante ?)", e);
                }

                return;
            }
            case 12: {
                Log.d("AppDatabase", "Migration 9 -> 10 : Ajout de la table content_hashes");
                // The four-column primary key allows one hash per content type, content id, user
                // and playlist. A second insert with the same four values conflicts instead of
                // adding a row.
                database.execSQL("CREATE TABLE IF NOT EXISTS `content_hashes` (`content_type` TEXT NOT NULL, `content_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `hash` TEXT NOT NULL, `last_checked` INTEGER NOT NULL, PRIMARY KEY(`content_type`, `content_id`, `user_id`, `playlist_id`))");
                // Serves lookups that filter on type, user and playlist together. The separate
                // last_checked index can serve range or ordering queries on check time.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_content_hashes_content_type_user_id_playlist_id` ON `content_hashes` (`content_type`, `user_id`, `playlist_id`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_content_hashes_last_checked` ON `content_hashes` (`last_checked`)");
                Log.d("AppDatabase", "Migration 9 -> 10 terminée");
                return;
            }
            case 13: {
                Log.d("AppDatabase", "Migration 10 -> 11 : Mise à jour de l\'index unique sur groups pour inclure le type");
                try {
                    // The old unique index is dropped first. While it exists, two groups with the
                    // same playlistId and originalName cannot coexist even when their types
                    // differ.
                    database.execSQL("DROP INDEX IF EXISTS `index_groups_playlistId_originalName`");
                    // Creating the index fails if rows already share playlistId, originalName and
                    // type. That error, like any other here, is logged and rethrown, so the
                    // upgrade stops.
                    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_groups_playlistId_originalName_type` ON `groups` (`playlistId`, `originalName`, `type`)");
                    Log.d("AppDatabase", "Migration 10 -> 11 terminée : groupes avec même nom mais types différents maintenant autorisés");
                    return;
                }
                catch(Exception e) {
                    Log.e("AppDatabase", "Erreur lors de la migration 10 -> 11", e);
                    throw e;
                }
            }
            case 14: {
                // migrateToCompositeKeys does its own logging, cleanup and rethrow, so nothing
                // more is needed here.
                this.migrateToCompositeKeys(database);
                return;
            }
            case 15: {
                Log.d("AppDatabase", "Migration 12 -> 13 : Optimisation EPG - Passage de String programmeId à INTEGER id");
                try {
                    Log.d("AppDatabase", "Migration 12->13 : Vidage complet de la table EPG");
                    // EPG rows are deleted rather than converted. The new table starts empty, and
                    // its INTEGER id is filled by AUTOINCREMENT on later inserts.
                    database.execSQL("DELETE FROM epg");
                    Log.d("AppDatabase", "Migration 12->13 : Création de la nouvelle table EPG optimisée");
                    // isEmpty, durationMinutes and startPosition are NOT NULL with default 0, so
                    // later inserts may leave them out. playlistId cascades on delete, so removing
                    // a playlist removes its programmes when foreign keys are enforced.
                    database.execSQL("CREATE TABLE IF NOT EXISTS `epg_new` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER, `channel` TEXT, `displayName` TEXT, `title` TEXT, `desc` TEXT, `icon` TEXT, `start` TEXT, `stop` TEXT, `isEmpty` INTEGER NOT NULL DEFAULT 0, `durationMinutes` INTEGER NOT NULL DEFAULT 0, `startPosition` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
                    Log.d("AppDatabase", "Migration 12->13 : Création des index optimisés");
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_new_channel` ON `epg_new` (`channel`)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_new_start` ON `epg_new` (`start`)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_new_playlistId_channel_start` ON `epg_new` (`playlistId`, `channel`, `start`)");
                    // The unique index means a second programme with the same playlistId, channel,
                    // start and stop is rejected instead of duplicated.
                    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_new_playlistId_channel_start_stop` ON `epg_new` (`playlistId`, `channel`, `start`, `stop`)");
                    Log.d("AppDatabase", "Migration 12->13 : Remplacement de l\'ancienne table EPG");
                    // Dropping epg first frees the name for the rename. The indexes keep their
                    // index_epg_new_ names afterwards, because SQLite's RENAME TO renames the
                    // table and not the indexes attached to it.
                    database.execSQL("DROP TABLE `epg`");
                    database.execSQL("ALTER TABLE `epg_new` RENAME TO `epg`");
                    Log.d("AppDatabase", "Migration 12 -> 13 terminée avec succès : Table EPG vidée et optimisée avec INTEGER id");
                    Log.d("AppDatabase", "Migration 12->13 : Les données EPG seront repopulées automatiquement en arrière-plan");
                }
                catch(Exception e) {
                    Log.e("AppDatabase", "Erreur lors de la migration 12 -> 13", e);
                    try {
                        // Cleanup is best effort. If it fails, that failure is only logged, so the
                        // exception rethrown below is the original one.
                        database.execSQL("DROP TABLE IF EXISTS epg_new");
                    }
                    catch(Exception e2) {
                        Log.e("AppDatabase", "Erreur lors du nettoyage de la table temporaire epg_new", e2);
                    }

                    throw e;
                }

                return;
            }
            case 16: {
                Log.d("AppDatabase", "Migration 13 -> 14 : Ajout de displayOrder sur chaine_favorites");
                try {
                    // Nullable with no default, so existing channel favourites read NULL for
                    // displayOrder.
                    database.execSQL("ALTER TABLE chaine_favorites ADD COLUMN displayOrder INTEGER");
                    return;
                }
                catch(Exception e) {
                    // Only the message text is logged here, not the stack trace, unlike the other
                    // warnings in this class.
                    Log.w("AppDatabase", "Colonne displayOrder déjà existante ou erreur bénigne: " + e.getMessage());
                }

                return;
            }
            case 17: {
                try {
                    // Any failure, whatever its cause, is ignored without logging, and the step
                    // returns normally.
                    database.execSQL("ALTER TABLE playlists ADD COLUMN epgUrl TEXT");
                }
                catch(Exception e) {
                }

                return;
            }
            case 18: {
                Log.d("AppDatabase", "Migration 15 -> 16 : ajout d\'index pour les FK playlistId afin de supprimer les warnings Room");
                // IF NOT EXISTS makes each statement harmless when the index is already there. A
                // missing table still makes it throw, and nothing in this case catches that, so
                // the upgrade stops.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_continue_watching_playlistId` ON `continue_watching` (`playlistId`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_favorites_playlistId` ON `movie_favorites` (`playlistId`)");
                // These four indexes go through DbUtils.execAll rather than separate calls. They
                // cover the same playlistId lookup on four more tables.
                DbUtils.execAll(database, "CREATE INDEX IF NOT EXISTS `index_serie_favorites_playlistId` ON `serie_favorites` (`playlistId`)", "CREATE INDEX IF NOT EXISTS `index_film_progress_playlistId` ON `film_progress` (`playlistId`)", "CREATE INDEX IF NOT EXISTS `index_serie_progress_playlistId` ON `serie_progress` (`playlistId`)", "CREATE INDEX IF NOT EXISTS `index_episode_progress_playlistId` ON `episode_progress` (`playlistId`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_watch_history_playlistId` ON `watch_history` (`playlistId`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_playlistId` ON `episodes` (`playlistId`)");
                return;
            }
            case 19: {
                Log.d("AppDatabase", "Migration 16 -> 17 : Ajout des colonnes customName / isHidden sur chaines_tv");
                try {
                    // An added NOT NULL column must have a non-NULL default, so existing channels
                    // get an empty customName and isHidden 0.
                    database.execSQL("ALTER TABLE chaines_tv ADD COLUMN customName TEXT NOT NULL DEFAULT \'\'");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Migration 16 -> 17 : colonne customName déjà présente", e);
                }

                try {
                    database.execSQL("ALTER TABLE chaines_tv ADD COLUMN isHidden INTEGER NOT NULL DEFAULT 0");
                    return;
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Migration 16 -> 17 : colonne isHidden déjà présente", e);
                }

                return;
            }
            case 20: {
                Log.d("AppDatabase", "Migration 17 -> 18 : Harmonisation des colonnes customName / isHidden sur chaines_tv");
                database.execSQL("PRAGMA foreign_keys=OFF");
                try {
                    // ALTER TABLE cannot change the constraints of an existing column, so the
                    // table is recreated with customName NOT NULL DEFAULT '' and isHidden NOT NULL
                    // DEFAULT 0. The composite primary key over id, userId and playlistId is the
                    // same one migrateToCompositeKeys set up.
                    database.execSQL("CREATE TABLE IF NOT EXISTS chaines_tv_rebuilt (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, nom TEXT, urlStream TEXT, logoUrl TEXT, tvgId TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime(\'%s\', \'now\') * 1000), tv_archive INTEGER NOT NULL DEFAULT 0, tvArchiveDuration INTEGER DEFAULT 0, category_id TEXT, displayOrder INTEGER DEFAULT -1, originalOrder INTEGER DEFAULT -1, customName TEXT NOT NULL DEFAULT \'\', isHidden INTEGER NOT NULL DEFAULT 0, idGroupe INTEGER NOT NULL DEFAULT 0, groupe TEXT DEFAULT \'Autres\', isFavorite INTEGER NOT NULL DEFAULT 0, group_order INTEGER NOT NULL DEFAULT 0, groupId INTEGER, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");
                    // COALESCE maps each NULL to the new column's default so that the NOT NULL
                    // columns accept every row. Example: a NULL customName becomes '', a NULL
                    // groupe becomes 'Autres' and a NULL displayOrder becomes -1. The SELECT names
                    // customName and isHidden, so the old table must already have them, and the
                    // previous step adds them.
                    database.execSQL("INSERT INTO chaines_tv_rebuilt (id, userId, playlistId, nom, urlStream, logoUrl, tvgId, dateAjout, tv_archive, tvArchiveDuration, category_id, displayOrder, originalOrder, customName, isHidden, idGroupe, groupe, isFavorite, group_order, groupId) SELECT id, userId, playlistId, nom, urlStream, logoUrl, tvgId, COALESCE(dateAjout, strftime(\'%s\', \'now\') * 1000), COALESCE(tv_archive, 0), COALESCE(tvArchiveDuration, 0), category_id, COALESCE(displayOrder, -1), COALESCE(originalOrder, -1), COALESCE(customName, \'\'), COALESCE(isHidden, 0), COALESCE(idGroupe, 0), COALESCE(groupe, \'Autres\'), COALESCE(isFavorite, 0), COALESCE(group_order, 0), groupId FROM chaines_tv");
                    database.execSQL("DROP TABLE chaines_tv");
                    database.execSQL("ALTER TABLE chaines_tv_rebuilt RENAME TO chaines_tv");
                    // These six indexes were dropped with the old table and are recreated under
                    // the same names that migrateToCompositeKeys uses.
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_playlistId_groupId ON chaines_tv (playlistId, groupId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_tvgId ON chaines_tv (tvgId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId_displayOrder ON chaines_tv (groupId, displayOrder)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_id ON chaines_tv (id)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_userId ON chaines_tv (userId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId ON chaines_tv (groupId)");
                    Log.d("AppDatabase", "Migration 17 -> 18 terminée : customName désormais NOT NULL avec valeur par défaut");
                }
                finally {
                    database.execSQL("PRAGMA foreign_keys=ON");
                }

                return;
            }
            case 21: {
                Log.d("AppDatabase", "Migration 18 -> 19 : création de la table group_locks");
                try {
                    // The primary key allows one lock row per user, playlist and group. All three
                    // foreign keys cascade, so deleting a user, a playlist or a group deletes its
                    // lock rows when foreign keys are enforced.
                    database.execSQL("CREATE TABLE IF NOT EXISTS `group_locks` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `isLocked` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`userId`, `playlistId`, `groupId`), FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_userId` ON `group_locks` (`userId`)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_playlistId` ON `group_locks` (`playlistId`)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_groupId` ON `group_locks` (`groupId`)");
                    return;
                }
                catch(Exception e) {
                    // Errors are logged and rethrown, so Room aborts the upgrade instead of
                    // opening a database without group_locks.
                    Log.e("AppDatabase", "Erreur lors de la migration 18 -> 19 (group_locks)", e);
                    throw e;
                }
            }
            case 22: {
                Log.d("AppDatabase", "Migration 19 -> 20 : ajout colonnes groupes personnalisés et table custom_group_entries");
                try {
                    database.execSQL("ALTER TABLE `groups` ADD COLUMN `isCustom` INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne isCustom déjà présente sur groups", e);
                }

                try {
                    database.execSQL("ALTER TABLE `groups` ADD COLUMN `accentColor` TEXT");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne accentColor déjà présente sur groups", e);
                }

                try {
                    // Dropping first discards any existing custom_group_entries rows and any older
                    // table definition, so the CREATE that follows always builds this exact shape.
                    database.execSQL("DROP TABLE IF EXISTS `custom_group_entries`");
                    // addedAt defaults to CURRENT_TIMESTAMP, which SQLite fills with text of the
                    // form YYYY-MM-DD HH:MM:SS rather than the milliseconds used by the strftime
                    // defaults elsewhere in this class.
                    database.execSQL("CREATE TABLE IF NOT EXISTS `custom_group_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `contentId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `addedAt` INTEGER DEFAULT CURRENT_TIMESTAMP, `position` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_groupId` ON `custom_group_entries` (`groupId`)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_userId_contentType` ON `custom_group_entries` (`userId`, `contentType`)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_contentType_contentId_playlistId` ON `custom_group_entries` (`contentType`, `contentId`, `playlistId`)");
                    return;
                }
                catch(Exception e) {
                    Log.e("AppDatabase", "Erreur lors de la création de la table custom_group_entries", e);
                    throw e;
                }
            }
            case 23: {
                // Only the AppDatabase helper runs, with no try, so any exception it throws aborts
                // the upgrade.
                AppDatabase.createEpgStagingTable(database);
                return;
            }
            case 24: {
                try {
                    // playlistId is the primary key, so each local playlist has at most one
                    // mapping row. lastRevision starts at 0, and lastSyncedAt stays NULL until it
                    // is set.
                    database.execSQL("CREATE TABLE IF NOT EXISTS `playlist_sync_mapping` (`playlistId` INTEGER NOT NULL, `remotePlaylistUuid` TEXT NOT NULL, `userId` INTEGER NOT NULL, `lastSyncedAt` INTEGER, `lastRevision` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`playlistId`), FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE)");
                    // The unique index on remotePlaylistUuid makes the mapping one-to-one, so one
                    // remote playlist cannot be linked to two local ones.
                    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_playlist_sync_mapping_remotePlaylistUuid` ON `playlist_sync_mapping` (`remotePlaylistUuid`)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_sync_mapping_userId` ON `playlist_sync_mapping` (`userId`)");
                    return;
                }
                catch(Exception e) {
                    Log.e("AppDatabase", "Erreur lors de la création de playlist_sync_mapping (M21->22)", e);
                    throw e;
                }
            }
            case 25: {
                Log.d("AppDatabase", "Migration 22 -> 23 : Ajout de la colonne tmdb_id aux films et séries");
                try {
                    // tmdb_id is nullable TEXT on both films and series. A duplicate column on
                    // films only logs, and the series ALTER still runs.
                    database.execSQL("ALTER TABLE `films` ADD COLUMN `tmdb_id` TEXT");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne tmdb_id déjà présente sur films", e);
                }

                try {
                    database.execSQL("ALTER TABLE `series` ADD COLUMN `tmdb_id` TEXT");
                    return;
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne tmdb_id déjà présente sur series", e);
                }

                return;
            }
            case 26: {
                try {
                    // Four tables each get the same three columns, each in its own try, followed
                    // by a backfill. NOT NULL DEFAULT 0 means existing rows start with updatedAt,
                    // isDeleted and dirty all at 0.
                    database.execSQL("ALTER TABLE movie_favorites ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne updatedAt déjà présente sur movie_favorites", e);
                }

                try {
                    database.execSQL("ALTER TABLE movie_favorites ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne isDeleted déjà présente sur movie_favorites", e);
                }

                try {
                    database.execSQL("ALTER TABLE movie_favorites ADD COLUMN dirty INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne dirty déjà présente sur movie_favorites", e);
                }

                try {
                    // Only rows still at the default 0 are filled, so a rerun does not overwrite
                    // earlier values. addedDate is used when present, otherwise the current time
                    // in milliseconds at second precision. Example: a row with a NULL addedDate
                    // gets S*1000 for the current seconds S.
                    database.execSQL("UPDATE movie_favorites SET updatedAt = COALESCE(addedDate, (strftime(\'%s\',\'now\') * 1000)) WHERE updatedAt = 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Impossible de backfill updatedAt pour movie_favorites", e);
                }

                try {
                    database.execSQL("ALTER TABLE serie_favorites ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne updatedAt déjà présente sur serie_favorites", e);
                }

                try {
                    database.execSQL("ALTER TABLE serie_favorites ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne isDeleted déjà présente sur serie_favorites", e);
                }

                try {
                    database.execSQL("ALTER TABLE serie_favorites ADD COLUMN dirty INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne dirty déjà présente sur serie_favorites", e);
                }

                try {
                    database.execSQL("UPDATE serie_favorites SET updatedAt = COALESCE(addedDate, (strftime(\'%s\',\'now\') * 1000)) WHERE updatedAt = 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Impossible de backfill updatedAt pour serie_favorites", e);
                }

                try {
                    database.execSQL("ALTER TABLE chaine_favorites ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne updatedAt déjà présente sur chaine_favorites", e);
                }

                try {
                    database.execSQL("ALTER TABLE chaine_favorites ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne isDeleted déjà présente sur chaine_favorites", e);
                }

                try {
                    database.execSQL("ALTER TABLE chaine_favorites ADD COLUMN dirty INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne dirty déjà présente sur chaine_favorites", e);
                }

                try {
                    database.execSQL("UPDATE chaine_favorites SET updatedAt = COALESCE(addedDate, (strftime(\'%s\',\'now\') * 1000)) WHERE updatedAt = 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Impossible de backfill updatedAt pour chaine_favorites", e);
                }

                try {
                    database.execSQL("ALTER TABLE watch_history ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne updatedAt déjà présente sur watch_history", e);
                }

                try {
                    database.execSQL("ALTER TABLE watch_history ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne isDeleted déjà présente sur watch_history", e);
                }

                try {
                    database.execSQL("ALTER TABLE watch_history ADD COLUMN dirty INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne dirty déjà présente sur watch_history", e);
                }

                try {
                    // watch_history takes its value from watchedAt rather than addedDate. Rows
                    // whose watchedAt is NULL get the current time.
                    database.execSQL("UPDATE watch_history SET updatedAt = COALESCE(watchedAt, (strftime(\'%s\',\'now\') * 1000)) WHERE updatedAt = 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Impossible de backfill updatedAt pour watch_history", e);
                }

                return;
            }
            case 27: {
                try {
                    // The same three columns as the favourites and history step, applied to
                    // episode_progress with the same per-statement try.
                    database.execSQL("ALTER TABLE episode_progress ADD COLUMN updatedAt INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne updatedAt déjà présente sur episode_progress", e);
                }

                try {
                    database.execSQL("ALTER TABLE episode_progress ADD COLUMN isDeleted INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne isDeleted déjà présente sur episode_progress", e);
                }

                try {
                    database.execSQL("ALTER TABLE episode_progress ADD COLUMN dirty INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne dirty déjà présente sur episode_progress", e);
                }

                try {
                    // lastWatchedDate feeds updatedAt, falling back to the current time when it is
                    // NULL. The updatedAt = 0 filter limits the backfill to rows no one has
                    // written since the ALTER.
                    database.execSQL("UPDATE episode_progress SET updatedAt = COALESCE(lastWatchedDate, (strftime(\'%s\',\'now\') * 1000)) WHERE updatedAt = 0");
                    return;
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Impossible de backfill updatedAt pour episode_progress", e);
                }

                return;
            }
            // Runs for every step value without its own case and adds the reminder context
            // columns. Existing reminders get -1 in playlistId, channelId and groupId and 0 in the
            // flag and the two time columns, because an added NOT NULL column needs a non-NULL
            // default.
            default: {
                try {
                    database.execSQL("ALTER TABLE reminders ADD COLUMN playlistId INTEGER NOT NULL DEFAULT -1");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne playlistId déjà présente sur reminders", e);
                }

                try {
                    database.execSQL("ALTER TABLE reminders ADD COLUMN channelId INTEGER NOT NULL DEFAULT -1");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne channelId déjà présente sur reminders", e);
                }

                try {
                    database.execSQL("ALTER TABLE reminders ADD COLUMN groupId INTEGER NOT NULL DEFAULT -1");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne groupId déjà présente sur reminders", e);
                }

                try {
                    database.execSQL("ALTER TABLE reminders ADD COLUMN isCustomGroupContext INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne isCustomGroupContext déjà présente sur reminders", e);
                }

                try {
                    database.execSQL("ALTER TABLE reminders ADD COLUMN programStartUtcMillis INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne programStartUtcMillis déjà présente sur reminders", e);
                }

                try {
                    database.execSQL("ALTER TABLE reminders ADD COLUMN programEndUtcMillis INTEGER NOT NULL DEFAULT 0");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne programEndUtcMillis déjà présente sur reminders", e);
                }

                try {
                    // channelName and channelLogoUrl are nullable TEXT, so existing reminders read
                    // NULL for both.
                    database.execSQL("ALTER TABLE reminders ADD COLUMN channelName TEXT");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne channelName déjà présente sur reminders", e);
                }

                try {
                    database.execSQL("ALTER TABLE reminders ADD COLUMN channelLogoUrl TEXT");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Colonne channelLogoUrl déjà présente sur reminders", e);
                }

                try {
                    // Runs even if the ALTERs above failed. Besides a missing table, it throws
                    // only when reminders lacks userId or programStartUtcMillis, and that is
                    // logged.
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_reminders_userId_programStartUtcMillis` ON `reminders` (`userId`, `programStartUtcMillis`)");
                }
                catch(Exception e) {
                    Log.w("AppDatabase", "Index programStartUtcMillis déjà présent sur reminders", e);
                }

                return;
            }
        }
    }

    /**
     * Rebuilds films, series and chaines_tv with a primary key over id, userId and playlistId, and
     * rebuilds the favourites, progress and episodes tables at the same time, copying every row.
     * It first makes sure a user and a playlist exist to fill NULL owners, then creates the *_new
     * tables, copies the rows, drops the originals, renames and recreates the indexes. Any
     * exception drops the *_new tables and is rethrown.
     */
    private final void migrateToCompositeKeys(SupportSQLiteDatabase database) {
        Log.d("AppDatabase", "Migration 11 -> 12 : Passage aux clés primaires composites SANS PERTE DE DONNÉES");
        try {
            Long playlistId;
            Long userId;
            Log.d("AppDatabase", "Migration 11->12 : Vérification/correction des données existantes");
            // The lowest existing userId becomes the fallback owner, and the lowest playlistId is
            // picked the same way below. Example: users 3 and 7 give userId 3.
            Cursor userCursor = database.query("SELECT userId FROM users ORDER BY userId LIMIT 1");
            if(userCursor.moveToFirst()) {
                userId = userCursor.getLong(0);
            }
            else {
                userId = null;
            }

            userCursor.close();
            Cursor playlistCursor = database.query("SELECT playlistId FROM playlists ORDER BY playlistId LIMIT 1");
            if(playlistCursor.moveToFirst()) {
                playlistId = playlistCursor.getLong(0);
            }
            else {
                playlistId = null;
            }

            playlistCursor.close();
            // With no user at all, one is inserted with userId 1, so the NOT NULL owner columns in
            // the new tables always have a value to take.
            if(userId == null) {
                database.execSQL("INSERT INTO users (userId, name, avatar, created_at) VALUES (1, \'Utilisateur Principal\', \'profil1\', strftime(\'%s\', \'now\') * 1000)");
                userId = 1L;
                Log.d("AppDatabase", "Migration 11->12 : Utilisateur par défaut créé avec ID " + userId);
            }

            if(playlistId == null) {
                // The default playlist is owned by the user found or created above. userId is
                // bound as a parameter here, and the playlist takes id 1.
                database.execSQL("INSERT INTO playlists (playlistId, userOwnerId, name, type, isActive, addedDate) VALUES (1, ?, \'Playlist Principale\', \'M3U_URL\', 1, strftime(\'%s\', \'now\') * 1000)", new Object[]{userId});
                playlistId = 1L;
                Log.d("AppDatabase", "Migration 11->12 : Playlist par défaut créée avec ID " + playlistId);
            }

            // Filling NULL owners before the copy is what lets each row meet the NOT NULL userId
            // and playlistId columns of the new tables. The table names are fixed literals, so the
            // concatenation builds only these three pairs of statements.
            String[] tables = new String[]{"films", "series", "chaines_tv"};
            for(int index = 0; index < 3; ++index) {
                String table = tables[index];
                database.execSQL("UPDATE " + table + " SET userId = ? WHERE userId IS NULL", new Object[]{userId});
                database.execSQL("UPDATE " + table + " SET playlistId = ? WHERE playlistId IS NULL", new Object[]{playlistId});
            }

            Log.d("AppDatabase", "Migration 11->12 : Données existantes corrigées (userId=" + userId + ", playlistId=" + playlistId + ")");
            Log.d("AppDatabase", "Migration 11->12 : Création des nouvelles tables avec clés composites");
            // With id, userId and playlistId as the key, the same id can exist once per user and
            // playlist. Example: film id 42 can be stored for playlist 1 and for playlist 2 as two
            // separate rows.
            database.execSQL("CREATE TABLE IF NOT EXISTS films_new (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, idGroupe INTEGER NOT NULL DEFAULT 0, nom TEXT, urlStream TEXT, logoUrl TEXT, description TEXT, note TEXT, groupe TEXT DEFAULT \'Autres\', category_id TEXT, type TEXT, tvgId TEXT, qualite TEXT, langue TEXT, annee INTEGER, backdropUrl TEXT, realisateur TEXT, acteurs TEXT, genres TEXT, duree TEXT, dateSortie TEXT, trailerUrl TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime(\'%s\', \'now\') * 1000), extension TEXT, film_progress INTEGER NOT NULL DEFAULT 0, film_duration INTEGER NOT NULL DEFAULT 0, is_watched INTEGER NOT NULL DEFAULT 0, group_order INTEGER NOT NULL DEFAULT 0,groupId INTEGER, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");
            database.execSQL("CREATE TABLE IF NOT EXISTS series_new (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, nom TEXT, urlStream TEXT, logoUrl TEXT, groupe TEXT DEFAULT \'Autres\', description TEXT, note TEXT, idGroupe INTEGER NOT NULL DEFAULT 0, episodeProgress INTEGER NOT NULL DEFAULT 0, episodeDuration INTEGER NOT NULL DEFAULT 0, tvgId TEXT, qualite TEXT, isWatched INTEGER NOT NULL DEFAULT 0, backdropUrl TEXT, trailerUrl TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime(\'%s\', \'now\') * 1000), extension TEXT, category_id TEXT, group_order INTEGER NOT NULL DEFAULT 0, genres TEXT, dateSortie TEXT, dureeEpisode INTEGER NOT NULL DEFAULT 0, acteurs TEXT, realisateur TEXT, nomSerie TEXT, saisonN INTEGER NOT NULL DEFAULT 0, episodeN INTEGER NOT NULL DEFAULT 0, titreEpisode TEXT, groupId INTEGER, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");
            database.execSQL("CREATE TABLE IF NOT EXISTS chaines_tv_new (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, nom TEXT, urlStream TEXT, logoUrl TEXT, tvgId TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime(\'%s\', \'now\') * 1000), tv_archive INTEGER NOT NULL DEFAULT 0, tvArchiveDuration INTEGER DEFAULT 0, category_id TEXT, displayOrder INTEGER DEFAULT -1, originalOrder INTEGER DEFAULT -1, idGroupe INTEGER NOT NULL DEFAULT 0, groupe TEXT DEFAULT \'Autres\', isFavorite INTEGER NOT NULL DEFAULT 0, group_order INTEGER NOT NULL DEFAULT 0, groupId INTEGER, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");
            Log.d("AppDatabase", "Migration 11->12 : Nouvelles tables créées avec succès");
            Log.d("AppDatabase", "Migration 11->12 : Création des nouvelles tables dépendantes (favoris, progression)");
            // These CREATE TABLE statements have no IF NOT EXISTS, so a leftover
            // movie_favorites_new from an earlier attempt makes them throw. The catch below drops
            // every *_new table so that a later attempt starts from nothing.
            database.execSQL("CREATE TABLE movie_favorites_new (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, movieId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(userId, playlistId, movieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");
            database.execSQL("CREATE TABLE serie_favorites_new (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, serieId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(userId, playlistId, serieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");
            database.execSQL("CREATE TABLE chaine_favorites_new (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, chaineId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(userId, playlistId, chaineId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");
            database.execSQL("CREATE TABLE film_progress_new (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, filmId INTEGER NOT NULL, progress INTEGER NOT NULL, duration INTEGER NOT NULL, isWatched INTEGER NOT NULL DEFAULT 0, lastWatchedDate INTEGER, PRIMARY KEY(userId, playlistId, filmId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");
            database.execSQL("CREATE TABLE serie_progress_new (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, serieId INTEGER NOT NULL, lastSeasonWatched INTEGER NOT NULL, lastEpisodeWatched INTEGER NOT NULL, isWatched INTEGER NOT NULL DEFAULT 0, lastWatchedDate INTEGER, PRIMARY KEY(userId, playlistId, serieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");
            // episodes_new keeps id alone as its primary key and leaves userId and playlistId
            // nullable, unlike the three content tables above.
            database.execSQL("CREATE TABLE episodes_new (id TEXT NOT NULL, userId INTEGER, playlistId INTEGER, serie_id TEXT, episodeNum INTEGER NOT NULL, title TEXT, season INTEGER NOT NULL, containerExtension TEXT, durationSecs INTEGER NOT NULL, duration TEXT, videoCodec TEXT, videoWidth INTEGER NOT NULL, videoHeight INTEGER NOT NULL, videoFrameRate TEXT, audioCodec TEXT, audioChannels INTEGER NOT NULL, audioLanguage TEXT, audioBitrate INTEGER NOT NULL, bitrate INTEGER NOT NULL, added TEXT, directSource TEXT, thumbnailUrl TEXT, episodeProgress INTEGER NOT NULL DEFAULT 0, episodeDuration INTEGER NOT NULL DEFAULT 0, isWatched INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(id), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");
            Log.d("AppDatabase", "Migration 11->12 : Migration des données existantes vers les nouvelles tables");
            // userId and playlistId are Long values, so concatenating them inserts plain numeric
            // literals. COALESCE on the owners repeats the NULL fill done above, and the other
            // COALESCE calls give each NOT NULL column its default.
            database.execSQL("INSERT INTO films_new (id, userId, playlistId, idGroupe, nom, urlStream, logoUrl, description, note, groupe, category_id, type, tvgId, qualite, langue, annee, backdropUrl, realisateur, acteurs, genres, duree, dateSortie, trailerUrl, dateAjout, extension, film_progress, film_duration, is_watched, group_order, groupId) SELECT id, COALESCE(userId, " + userId + "), COALESCE(playlistId, " + playlistId + "), COALESCE(idGroupe, 0), nom, urlStream, logoUrl, description, note, COALESCE(groupe, \'Autres\'), category_id, type, tvgId, qualite, langue, annee, backdropUrl, realisateur, acteurs, genres, duree, dateSortie, trailerUrl, COALESCE(dateAjout, strftime(\'%s\', \'now\') * 1000), extension, COALESCE(film_progress, 0), COALESCE(film_duration, 0), COALESCE(is_watched, 0), COALESCE(group_order, 0), groupId FROM films");
            // The counts are only logged. Nothing compares them with the row counts of the source
            // tables.
            Cursor countCursor = database.query("SELECT COUNT(*) FROM films_new");
            countCursor.moveToFirst();
            int filmCount = countCursor.getInt(0);
            countCursor.close();
            Log.d("AppDatabase", "Migration 11->12 : " + filmCount + " films migrés");
            database.execSQL("INSERT INTO series_new (id, userId, playlistId, nom, urlStream, logoUrl, groupe, description, note, idGroupe, episodeProgress, episodeDuration, tvgId, qualite, nomSerie, saisonN, episodeN, titreEpisode, isWatched, genres, dateSortie, dureeEpisode, acteurs, realisateur, backdropUrl, trailerUrl, dateAjout, extension, category_id, group_order, groupId) SELECT id, COALESCE(userId, " + userId + "), COALESCE(playlistId, " + playlistId + "), nom, urlStream, logoUrl, COALESCE(groupe, \'Autres\'), description, note, COALESCE(idGroupe, 0), COALESCE(episodeProgress, 0), COALESCE(episodeDuration, 0), tvgId, qualite, nomSerie, COALESCE(saisonN, 0), COALESCE(episodeN, 0), titreEpisode, COALESCE(isWatched, 0), genres, dateSortie, COALESCE(dureeEpisode, 0), acteurs, realisateur, backdropUrl, trailerUrl, COALESCE(dateAjout, strftime(\'%s\', \'now\') * 1000), extension, category_id, COALESCE(group_order, 0), groupId FROM series");
            countCursor = database.query("SELECT COUNT(*) FROM series_new");
            countCursor.moveToFirst();
            int serieCount = countCursor.getInt(0);
            countCursor.close();
            Log.d("AppDatabase", "Migration 11->12 : " + serieCount + " séries migrées");
            database.execSQL("INSERT INTO chaines_tv_new (id, userId, playlistId, nom, urlStream, logoUrl, tvgId, dateAjout, tv_archive, tvArchiveDuration, category_id, displayOrder, originalOrder, idGroupe, groupe, isFavorite, group_order, groupId) SELECT id, COALESCE(userId, " + userId + "), COALESCE(playlistId, " + playlistId + "), nom, urlStream, logoUrl, tvgId, COALESCE(dateAjout, strftime(\'%s\', \'now\') * 1000), COALESCE(tv_archive, 0), COALESCE(tvArchiveDuration, 0), category_id, COALESCE(displayOrder, -1), COALESCE(originalOrder, -1), COALESCE(idGroupe, 0), COALESCE(groupe, \'Autres\'), COALESCE(isFavorite, 0), COALESCE(group_order, 0), groupId FROM chaines_tv");
            countCursor = database.query("SELECT COUNT(*) FROM chaines_tv_new");
            countCursor.moveToFirst();
            int channelCount = countCursor.getInt(0);
            countCursor.close();
            Log.d("AppDatabase", "Migration 11->12 : " + channelCount + " chaînes TV migrées");
            // Favourites, progress and episodes are copied as they are, with no COALESCE. A NULL
            // in a column that is NOT NULL in the new table makes the INSERT throw, which sends
            // control to the cleanup below.
            database.execSQL("INSERT INTO movie_favorites_new (userId, playlistId, movieId, addedDate) SELECT userId, playlistId, movieId, addedDate FROM movie_favorites");
            database.execSQL("INSERT INTO serie_favorites_new (userId, playlistId, serieId, addedDate) SELECT userId, playlistId, serieId, addedDate FROM serie_favorites");
            database.execSQL("INSERT INTO chaine_favorites_new (userId, playlistId, chaineId, addedDate) SELECT userId, playlistId, chaineId, addedDate FROM chaine_favorites");
            database.execSQL("INSERT INTO film_progress_new (userId, playlistId, filmId, progress, duration, isWatched, lastWatchedDate) SELECT userId, playlistId, filmId, progress, duration, isWatched, lastWatchedDate FROM film_progress");
            database.execSQL("INSERT INTO serie_progress_new (userId, playlistId, serieId, lastSeasonWatched, lastEpisodeWatched, isWatched, lastWatchedDate) SELECT userId, playlistId, serieId, lastSeasonWatched, lastEpisodeWatched, isWatched, lastWatchedDate FROM serie_progress");
            database.execSQL("INSERT INTO episodes_new (id, userId, playlistId, serie_id, episodeNum, title, season, containerExtension, durationSecs, duration, videoCodec, videoWidth, videoHeight, videoFrameRate, audioCodec, audioChannels, audioLanguage, audioBitrate, bitrate, added, directSource, thumbnailUrl, episodeProgress, episodeDuration, isWatched) SELECT id, userId, playlistId, serie_id, episodeNum, title, season, containerExtension, durationSecs, duration, videoCodec, videoWidth, videoHeight, videoFrameRate, audioCodec, audioChannels, audioLanguage, audioBitrate, bitrate, added, directSource, thumbnailUrl, episodeProgress, episodeDuration, isWatched FROM episodes");
            Log.d("AppDatabase", "Migration 11->12 : Remplacement des anciennes tables");
            // All originals are dropped before any rename, so each *_new table can take a name
            // that is already free.
            database.execSQL("DROP TABLE films");
            database.execSQL("DROP TABLE series");
            database.execSQL("DROP TABLE chaines_tv");
            database.execSQL("DROP TABLE movie_favorites");
            database.execSQL("DROP TABLE serie_favorites");
            database.execSQL("DROP TABLE chaine_favorites");
            database.execSQL("DROP TABLE film_progress");
            database.execSQL("DROP TABLE serie_progress");
            database.execSQL("DROP TABLE episodes");
            database.execSQL("ALTER TABLE films_new RENAME TO films");
            database.execSQL("ALTER TABLE series_new RENAME TO series");
            database.execSQL("ALTER TABLE chaines_tv_new RENAME TO chaines_tv");
            database.execSQL("ALTER TABLE movie_favorites_new RENAME TO movie_favorites");
            database.execSQL("ALTER TABLE serie_favorites_new RENAME TO serie_favorites");
            database.execSQL("ALTER TABLE chaine_favorites_new RENAME TO chaine_favorites");
            database.execSQL("ALTER TABLE film_progress_new RENAME TO film_progress");
            database.execSQL("ALTER TABLE serie_progress_new RENAME TO serie_progress");
            database.execSQL("ALTER TABLE episodes_new RENAME TO episodes");
            Log.d("AppDatabase", "Migration 11->12 : Création des index pour les performances");
            // The indexes dropped with the old tables are recreated here, and the index on
            // episodes id is UNIQUE like that table's primary key.
            database.execSQL("CREATE INDEX IF NOT EXISTS index_films_playlistId_groupId ON films (playlistId, groupId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_films_id ON films (id)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_films_userId ON films (userId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_films_groupId ON films (groupId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_series_playlistId_groupId ON series (playlistId, groupId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_series_id ON series (id)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_series_userId ON series (userId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_series_groupId ON series (groupId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_playlistId_groupId ON chaines_tv (playlistId, groupId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_tvgId ON chaines_tv (tvgId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId_displayOrder ON chaines_tv (groupId, displayOrder)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_id ON chaines_tv (id)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_userId ON chaines_tv (userId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId ON chaines_tv (groupId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_movie_favorites_userId_playlistId ON movie_favorites(userId, playlistId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_movie_favorites_movieId ON movie_favorites(movieId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_movie_favorites_addedDate ON movie_favorites(addedDate)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_favorites_userId_playlistId ON serie_favorites(userId, playlistId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_favorites_serieId ON serie_favorites(serieId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_favorites_addedDate ON serie_favorites(addedDate)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaine_favorites_userId ON chaine_favorites(userId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaine_favorites_playlistId ON chaine_favorites(playlistId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_chaine_favorites_chaineId ON chaine_favorites(chaineId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_film_progress_userId_playlistId ON film_progress(userId, playlistId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_film_progress_filmId ON film_progress(filmId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_film_progress_lastWatchedDate ON film_progress(lastWatchedDate)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_progress_userId_playlistId ON serie_progress(userId, playlistId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_progress_serieId ON serie_progress(serieId)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_progress_lastWatchedDate ON serie_progress(lastWatchedDate)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_episodes_userId_playlistId_serie_id ON episodes(userId, playlistId, serie_id)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_episodes_userId_playlistId_serie_id_season ON episodes(userId, playlistId, serie_id, season)");
            database.execSQL("CREATE INDEX IF NOT EXISTS index_episodes_userId_playlistId_serie_id_season_episodeNum ON episodes(userId, playlistId, serie_id, season, episodeNum)");
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_episodes_id ON episodes(id)");
            Log.d("AppDatabase", "Migration 11 -> 12 terminée avec succès : " + filmCount + " films, " + serieCount + " séries, " + channelCount + " chaînes TV préservées");
            Log.d("AppDatabase", "Migration 11->12 : Nouvelles clés primaires composites (id, userId, playlistId) appliquées");
        }
        catch(Exception e) {
            Log.e("AppDatabase", "Erreur lors de la migration 11 -> 12", e);
            try {
                // Drops each *_new table so that the next attempt's CREATE TABLE statements do not
                // collide with leftovers. If this cleanup fails too, that is logged and the
                // original exception is still rethrown.
                database.execSQL("DROP TABLE IF EXISTS films_new");
                database.execSQL("DROP TABLE IF EXISTS series_new");
                database.execSQL("DROP TABLE IF EXISTS chaines_tv_new");
                database.execSQL("DROP TABLE IF EXISTS movie_favorites_new");
                database.execSQL("DROP TABLE IF EXISTS serie_favorites_new");
                database.execSQL("DROP TABLE IF EXISTS chaine_favorites_new");
                database.execSQL("DROP TABLE IF EXISTS film_progress_new");
                database.execSQL("DROP TABLE IF EXISTS serie_progress_new");
                database.execSQL("DROP TABLE IF EXISTS episodes_new");
            }
            catch(Exception e2) {
                Log.e("AppDatabase", "Erreur lors du nettoyage des tables temporaires", e2);
            }

            throw e;
        }
    }
}
