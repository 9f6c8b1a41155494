/*
 * Maps many Room entity types onto one insertion adapter. The RoomDatabase and an integer tableId
 * are fixed at construction. tableId picks the INSERT text returned by createQuery and the branch
 * of bind that copies an entity's fields into that statement's numbered placeholders. Room's
 * EntityInsertionAdapter calls createQuery to prepare the shared statement and then bind for each
 * object inserted, so each branch must bind as many values, in the same order, as the SQL with the
 * same tableId lists. tableId is the only state, and any value outside 0 to 28 selects the users
 * table in both switches.
 */
package app.epg;

import app.util.AppUtils;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.ContinueWatchingEntity;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupLockEntity;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.ParentalCodeEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.entity.ReminderEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * One adapter serves every table listed in createQuery(); tableId picks both the SQL text and the binding
 * branch in bind, so the two switches must stay in step.
 */
public final class EntityInsertAdapter extends EntityInsertionAdapter<Object> {

    // Selects which table/entity this shared adapter builds the statement for and binds.
    public final int tableId;

    /**
     * Keeps the table selector next to the database that Room needs to prepare statements. Because
     * tableId is final, an instance writes to one table for its whole life, and writing to another
     * table needs a second adapter built with another id.
     */
    public EntityInsertAdapter(RoomDatabase database, int tableId) {
        // The base class keeps this database and uses it to compile the SQL from createQuery when
        // an insert runs, so it must be handed over before tableId matters.
        super(database);
        this.tableId = tableId;
    }

    /**
     * Binds one RecordingEntity into the 31 placeholders of the recordings statement used for
     * tableId 24, in that column order. The cast throws ClassCastException if the caller passes
     * any other type. Every String field here gets a null test and goes to bindNull or bindString;
     * booleans become 1 or 0; the other values go through bindLong unchanged. Position 1 meets
     * nullif(?, 0) in the SQL, so an id of 0 is stored as NULL while, for example, an id of 17
     * stays 17.
     */
    private final void bindRecording(SupportSQLiteStatement statement, Object obj) {
        RecordingEntity entity = (RecordingEntity) obj;
        // With INSERT OR REPLACE and nullif on this first value, a nonzero id that already exists
        // makes SQLite delete that row and write this one in its place. An id of 0 turns into
        // NULL, which for a rowid primary key lets SQLite pick the next free id.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.userId);
        statement.bindLong(3, entity.playlistId);
        statement.bindLong(4, entity.channelId);
        String channelTvgId = entity.channelTvgId;
        // A null reference is sent as SQL NULL through bindNull instead of reaching bindString.
        // The same two-way branch repeats for each text field below.
        if (channelTvgId == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, channelTvgId);
        }
        statement.bindLong(6, entity.groupId);
        // SQLite has no boolean type, so the flag is stored as an integer: true gives 1 and false
        // gives 0. isHls further down follows the same rule.
        statement.bindLong(7, entity.isCustomGroupContext ? 1L : 0L);
        String channelName = entity.channelName;
        if (channelName == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, channelName);
        }
        String channelLogoUrl = entity.channelLogoUrl;
        if (channelLogoUrl == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, channelLogoUrl);
        }
        String title = entity.title;
        if (title == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, title);
        }
        String description = entity.description;
        if (description == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, description);
        }
        String note = entity.note;
        if (note == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, note);
        }
        // The program and effective times, the padding minutes and the program id are bound
        // exactly as held by the entity. Nothing here converts units or checks that an end comes
        // after its start, so whatever values the entity carries are stored as they are.
        statement.bindLong(13, entity.programStartUtcMillis);
        statement.bindLong(14, entity.programEndUtcMillis);
        statement.bindLong(15, entity.startPaddingMinutes);
        statement.bindLong(16, entity.endPaddingMinutes);
        statement.bindLong(17, entity.effectiveStartUtcMillis);
        statement.bindLong(18, entity.effectiveEndUtcMillis);
        statement.bindLong(19, entity.epgProgramId);
        String sourceUrl = entity.sourceUrl;
        if (sourceUrl == null) {
            statement.bindNull(20);
        } else {
            statement.bindString(20, sourceUrl);
        }
        String programIconUrl = entity.programIconUrl;
        if (programIconUrl == null) {
            statement.bindNull(21);
        } else {
            statement.bindString(21, programIconUrl);
        }
        String playbackUri = entity.playbackUri;
        if (playbackUri == null) {
            statement.bindNull(22);
        } else {
            statement.bindString(22, playbackUri);
        }
        String outputPath = entity.outputPath;
        if (outputPath == null) {
            statement.bindNull(23);
        } else {
            statement.bindString(23, outputPath);
        }
        statement.bindLong(24, entity.isHls ? 1L : 0L);
        String status = entity.status;
        if (status == null) {
            statement.bindNull(25);
        } else {
            statement.bindString(25, status);
        }
        // These five values go straight to bindLong with no null branch, so this adapter never
        // writes NULL into these columns. A 0 stays 0 here, unlike the id at position 1, where 0
        // becomes NULL.
        statement.bindLong(26, entity.createdAt);
        statement.bindLong(27, entity.updatedAt);
        statement.bindLong(28, entity.startedAt);
        statement.bindLong(29, entity.completedAt);
        statement.bindLong(30, entity.bytesRecorded);
        String failureReason = entity.failureReason;
        // failureReason fills the last of the 31 positions. Adding a column to the recordings SQL
        // needs a matching bind here at the same index, or the statement is left with an unbound
        // or misplaced value.
        if (failureReason == null) {
            statement.bindNull(31);
        } else {
            statement.bindString(31, failureReason);
        }
    }

    /**
     * Binds a SerieFavoriteEntity to the seven placeholders of the serie_favorites statement and
     * serves tableId 27, whose SQL uses INSERT OR REPLACE. It binds the same values in the same
     * order as the inline branch for tableId 26, so the two conflict policies receive identical
     * rows.
     */
    private final void bindSerieFavorite(SupportSQLiteStatement statement, Object obj) {
        SerieFavoriteEntity entity = (SerieFavoriteEntity) obj;
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.playlistId);
        // The (long) cast widens or unboxes serieId so it can go through bindLong; a boxed null
        // would fail here before any later position is bound.
        statement.bindLong(3, (long) entity.serieId);
        // addedDate is turned into a boxed Long by AppUtils.dateToMillis, and only that result
        // decides the branch. A null result is written as NULL; any other value, say 5000, is
        // bound as that number.
        Long addedMillis = AppUtils.dateToMillis(entity.addedDate);
        if (addedMillis == null) {
            statement.bindNull(4);
        } else {
            statement.bindLong(4, addedMillis);
        }
        // updatedAt and the two flags are written as values on every insert. isDeleted and dirty
        // become 1 or 0, so a favorite with isDeleted set is still written as a row, carrying 1 in
        // that column.
        statement.bindLong(5, entity.updatedAt);
        statement.bindLong(6, entity.isDeleted ? 1L : 0L);
        statement.bindLong(7, entity.dirty ? 1L : 0L);
    }

    /**
     * Binds a SerieProgressEntity to the seven placeholders of the plain INSERT used for tableId
     * 28. That SQL has no conflict clause, so a row that clashes with an existing primary or
     * unique key makes SQLite abort the statement with a constraint error instead of replacing the
     * stored row.
     */
    private final void bindSerieProgress(SupportSQLiteStatement statement, Object obj) {
        SerieProgressEntity entity = (SerieProgressEntity) obj;
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.playlistId);
        statement.bindLong(3, (long) entity.serieId);
        // Season and episode numbers are widened to long as given. No range check is done, so 0 or
        // negative values are stored unchanged.
        statement.bindLong(4, (long) entity.lastSeasonWatched);
        statement.bindLong(5, (long) entity.lastEpisodeWatched);
        statement.bindLong(6, entity.isWatched ? 1L : 0L);
        // lastWatchedDate takes the same path as the other dates: converted by
        // AppUtils.dateToMillis, with a null result bound as NULL at position 7.
        Long lastWatchedMillis = AppUtils.dateToMillis(entity.lastWatchedDate);
        if (lastWatchedMillis == null) {
            statement.bindNull(7);
        } else {
            statement.bindLong(7, lastWatchedMillis);
        }
    }

    /**
     * Returns the SQL for this adapter's tableId; bind later fills the placeholders of the same
     * text. Three conflict policies appear. INSERT OR REPLACE deletes a row that clashes on a
     * primary or unique key and writes the new one. INSERT OR IGNORE keeps the stored row and
     * drops the new one. A plain INSERT aborts with a constraint error. Several tables appear
     * twice with identical column lists, once per policy, so the caller picks the policy by
     * picking the tableId.
     */
    @Override
    public final String createQuery() {
        // The case numbers in this switch and in bind name the same tables. A new table needs a
        // case in both switches with matching column counts, or its id falls to the users default
        // in both.
        switch (this.tableId) {
            case 0: return "INSERT OR REPLACE INTO `chaines_tv` (`id`,`userId`,`playlistId`,`groupId`,`nom`,`urlStream`,`logoUrl`,`tvgId`,`dateAjout`,`tv_archive`,`tvArchiveDuration`,`category_id`,`displayOrder`,`originalOrder`,`customName`,`isHidden`,`idGroupe`,`groupe`,`isFavorite`,`group_order`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // nullif(?, 0) returns NULL when the bound value is 0 and the value itself otherwise.
            // A caller can therefore pass 0 for a new row and let SQLite assign the key, while a
            // real id makes INSERT OR REPLACE overwrite that row. The same wrapper starts several
            // statements below.
            case 1: return "INSERT OR REPLACE INTO `epg` (`id`,`playlistId`,`sourceId`,`channel`,`displayName`,`title`,`desc`,`icon`,`start`,`stop`,`isEmpty`,`durationMinutes`,`startPosition`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            // Cases 2 and 3 share this column list and bind the same 26 values. They differ only
            // on a key clash: 2 aborts, and 3 replaces the existing episode row.
            case 2: return "INSERT INTO `episodes` (`id`,`userId`,`playlistId`,`serie_id`,`episodeNum`,`title`,`season`,`containerExtension`,`durationSecs`,`duration`,`videoCodec`,`videoWidth`,`videoHeight`,`videoFrameRate`,`audioCodec`,`audioChannels`,`audioLanguage`,`audioBitrate`,`bitrate`,`added`,`directSource`,`episodeProgress`,`episodeDuration`,`isWatched`,`thumbnailUrl`,`description`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 3: return "INSERT OR REPLACE INTO `episodes` (`id`,`userId`,`playlistId`,`serie_id`,`episodeNum`,`title`,`season`,`containerExtension`,`durationSecs`,`duration`,`videoCodec`,`videoWidth`,`videoHeight`,`videoFrameRate`,`audioCodec`,`audioChannels`,`audioLanguage`,`audioBitrate`,`bitrate`,`added`,`directSource`,`episodeProgress`,`episodeDuration`,`isWatched`,`thumbnailUrl`,`description`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 4: return "INSERT OR REPLACE INTO `films` (`id`,`idGroupe`,`nom`,`urlStream`,`logoUrl`,`description`,`note`,`groupe`,`category_id`,`type`,`tvgId`,`qualite`,`langue`,`annee`,`backdropUrl`,`realisateur`,`acteurs`,`genres`,`duree`,`dateSortie`,`trailerUrl`,`dateAjout`,`extension`,`film_progress`,`film_duration`,`is_watched`,`group_order`,`tmdb_id`,`userId`,`playlistId`,`groupId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 5: return "INSERT OR REPLACE INTO `series` (`id`,`nom`,`urlStream`,`userId`,`playlistId`,`groupId`,`logoUrl`,`groupe`,`description`,`note`,`idGroupe`,`episodeProgress`,`episodeDuration`,`tvgId`,`qualite`,`isWatched`,`backdropUrl`,`trailerUrl`,`dateAjout`,`extension`,`category_id`,`group_order`,`tmdb_id`,`nomSerie`,`saisonN`,`episodeN`,`titreEpisode`,`genres`,`dateSortie`,`dureeEpisode`,`acteurs`,`realisateur`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // Cases 6 and 7 differ only in conflict policy. With 6, an existing favorite keeps its
            // stored addedDate, order and flags and the new values are dropped. With 7, the stored
            // row is replaced by the new one.
            case 6: return "INSERT OR IGNORE INTO `chaine_favorites` (`userId`,`playlistId`,`chaineId`,`addedDate`,`displayOrder`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?)";
            case 7: return "INSERT OR REPLACE INTO `chaine_favorites` (`userId`,`playlistId`,`chaineId`,`addedDate`,`displayOrder`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?)";
            // content_hashes has no nullif, so every key value is stored as given. A second insert
            // for an existing key swaps in the new hash and check time.
            case 8: return "INSERT OR REPLACE INTO `content_hashes` (`content_type`,`content_id`,`user_id`,`playlist_id`,`hash`,`last_checked`) VALUES (?,?,?,?,?,?)";
            // Plain INSERT with five values. A duplicate key here is not merged, and the statement
            // fails with a constraint error.
            case 9: return "INSERT INTO `continue_watching` (`userId`,`playlistId`,`contentType`,`contentId`,`lastWatchedDate`) VALUES (?,?,?,?,?)";
            // The entry id goes through nullif, so 0 adds a new entry and a stored id replaces
            // that entry in place.
            case 10: return "INSERT OR REPLACE INTO `custom_group_entries` (`id`,`groupId`,`contentType`,`contentId`,`playlistId`,`userId`,`addedAt`,`position`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            // overrideId and mapId in the next statement work the same way: 0 asks SQLite for a
            // new key, and a nonzero id rewrites the existing override or mapping.
            case 11: return "INSERT OR REPLACE INTO `epg_channel_source_override` (`overrideId`,`userId`,`playlistId`,`localChannelId`,`preferredSourceId`,`strictMode`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            case 12: return "INSERT OR REPLACE INTO `epg_manual_channel_map` (`mapId`,`userId`,`playlistId`,`sourceId`,`sourceChannelId`,`localChannelId`,`locked`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            // Cases 13 and 14 use plain INSERT, so progress for a key that is already stored is
            // not updated by this adapter and the insert fails instead.
            case 13: return "INSERT INTO `episode_progress` (`userId`,`playlistId`,`episodeId`,`progress`,`duration`,`isWatched`,`lastWatchedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            case 14: return "INSERT INTO `film_progress` (`userId`,`playlistId`,`filmId`,`progress`,`duration`,`isWatched`,`lastWatchedDate`) VALUES (?,?,?,?,?,?,?)";
            // OR IGNORE combined with nullif: an id of 0 becomes NULL and the group gets a new key
            // unless another unique constraint clashes. A nonzero id that already exists is
            // skipped, and the stored group stays as it was.
            case 15: return "INSERT OR IGNORE INTO `groups` (`id`,`playlistId`,`categoryId`,`originalName`,`customName`,`type`,`displayOrder`,`addedOn`,`isVisible`,`userId`,`isCustom`,`isAllPlaylists`,`accentColor`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            // group_locks and group_visibility use plain INSERT with no generated key, so every
            // bound value, including the ids, is stored exactly as given.
            case 16: return "INSERT INTO `group_locks` (`userId`,`playlistId`,`groupId`,`isLocked`) VALUES (?,?,?,?)";
            case 17: return "INSERT INTO `group_visibility` (`userId`,`groupId`,`isVisible`) VALUES (?,?,?)";
            // Cases 18 and 19 mirror 6 and 7 for movie favorites: 18 keeps an existing row
            // untouched, and 19 overwrites it.
            case 18: return "INSERT OR IGNORE INTO `movie_favorites` (`userId`,`playlistId`,`movieId`,`addedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?)";
            case 19: return "INSERT OR REPLACE INTO `movie_favorites` (`userId`,`playlistId`,`movieId`,`addedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?)";
            // A plain INSERT into parental_codes fails if a row with the same key is already
            // present.
            case 20: return "INSERT INTO `parental_codes` (`userId`,`pinCode`,`isActive`,`failedAttempts`,`lastUpdated`) VALUES (?,?,?,?,?)";
            // playlistId passes through nullif, so inserting a playlist with id 0 creates a new
            // one, while a known id replaces every listed column of that playlist.
            case 21: return "INSERT OR REPLACE INTO `playlists` (`playlistId`,`userOwnerId`,`name`,`type`,`serverUrl`,`username`,`password`,`isActive`,`displayOrder`,`addedDate`,`lastUpdateDate`,`epgUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            case 22: return "INSERT OR REPLACE INTO `playlist_epg_source` (`sourceId`,`userId`,`playlistId`,`url`,`priority`,`enabled`,`label`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            // No nullif here: playlistId is bound as given, so 0 is stored as 0 rather than
            // generating a key.
            case 23: return "INSERT OR REPLACE INTO `playlist_sync_mapping` (`playlistId`,`remotePlaylistUuid`,`userId`,`lastSyncedAt`,`lastRevision`) VALUES (?,?,?,?,?)";
            // The 31 columns and question marks here must line up with the 31 positions bound in
            // bindRecording.
            case 24: return "INSERT OR REPLACE INTO `recordings` (`id`,`userId`,`playlistId`,`channelId`,`channelTvgId`,`groupId`,`isCustomGroupContext`,`channelName`,`channelLogoUrl`,`title`,`description`,`note`,`programStartUtcMillis`,`programEndUtcMillis`,`startPaddingMinutes`,`endPaddingMinutes`,`effectiveStartUtcMillis`,`effectiveEndUtcMillis`,`epgProgramId`,`sourceUrl`,`programIconUrl`,`playbackUri`,`outputPath`,`isHls`,`status`,`createdAt`,`updatedAt`,`startedAt`,`completedAt`,`bytesRecorded`,`failureReason`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 25: return "INSERT OR REPLACE INTO `reminders` (`id`,`userId`,`contentType`,`contentId`,`playlistId`,`channelId`,`groupId`,`isCustomGroupContext`,`title`,`programStartUtcMillis`,`programEndUtcMillis`,`channelName`,`channelLogoUrl`,`scheduledAt`,`isRecurring`,`note`,`isActive`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // Cases 26 and 27 mirror the other favorite pairs: 26 ignores a clash and 27 replaces
            // the stored row.
            case 26: return "INSERT OR IGNORE INTO `serie_favorites` (`userId`,`playlistId`,`serieId`,`addedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?)";
            case 27: return "INSERT OR REPLACE INTO `serie_favorites` (`userId`,`playlistId`,`serieId`,`addedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?)";
            case 28: return "INSERT INTO `serie_progress` (`userId`,`playlistId`,`serieId`,`lastSeasonWatched`,`lastEpisodeWatched`,`isWatched`,`lastWatchedDate`) VALUES (?,?,?,?,?,?,?)";
            // Any tableId not matched above, whether 29, a larger value or a negative one, yields
            // the users statement. bind's default branch casts to UserEntity, so the two defaults
            // stay paired.
            default: return "INSERT OR REPLACE INTO `users` (`userId`,`name`,`avatar`,`created_at`,`last_active_at`) VALUES (nullif(?, 0),?,?,?,?)";
        }
    }

    /**
     * Copies one entity's fields into the statement prepared for this tableId, using 1-based
     * positions in the column order of createQuery. Each branch first casts obj to its table's
     * entity type, so an object of the wrong type throws ClassCastException before anything is
     * bound. Nullable references are tested and sent to bindNull, booleans are bound as 1 or 0,
     * and dates go through AppUtils.dateToMillis. Every case ends with return, so no branch falls
     * into the next.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        switch (this.tableId) {
            // Twenty values fill the twenty columns of the chaines_tv statement. Each bind index
            // stands for the column at that place in the list, whatever the entity field is
            // called.
            case 0: {
                ChaineTVEntity entity = (ChaineTVEntity) obj;
                statement.bindLong(1, (long) entity.channelId);
                statement.bindLong(2, entity.playlistId);
                statement.bindLong(3, (long) entity.position);
                // Only dbId, sourceOrder and originalOrder take a null branch in this case; the
                // other references are bound directly.
                Long dbId = entity.dbId;
                if (dbId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, (long) dbId);
                }
                // name, tvgLogo, logoUrl and tvgId have no null branch, so a null here reaches
                // bindString instead of bindNull. The Android framework statement rejects a null
                // string with IllegalArgumentException.
                statement.bindString(5, entity.name);
                statement.bindString(6, entity.tvgLogo);
                statement.bindString(7, entity.logoUrl);
                statement.bindString(8, entity.tvgId);
                // getDateAjout() is cast to long and bound as a number, not converted through
                // AppUtils.dateToMillis as the Date-like fields in other branches are.
                statement.bindLong(9, (long) entity.getDateAjout());
                statement.bindLong(10, (long) entity.state);
                entity.getSortOrder();
                // intValue() is called on what getSortOrder() returns, so that value must be
                // non-null at this point. The int is then widened for bindLong.
                statement.bindLong(11, (long) entity.getSortOrder().intValue());
                statement.bindString(12, entity.getStreamUrl());
                // sourceOrder and originalOrder are boxed Integers, so each is tested and either
                // written as NULL or unboxed and widened to long.
                Integer sourceOrder = entity.sourceOrder;
                if (sourceOrder == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, (long) sourceOrder);
                }
                Integer lastOrder = entity.originalOrder;
                if (lastOrder == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, (long) lastOrder);
                }
                statement.bindString(15, entity.getEpgName());
                // visible and selected are stored as 1 or 0.
                statement.bindLong(16, entity.visible ? 1 : 0);
                statement.bindLong(17, (long) entity.getIdGroupe());
                statement.bindString(18, entity.groupTitle);
                statement.bindLong(19, entity.selected ? 1 : 0);
                // getGroupOrder() fills the last of the twenty positions as-is.
                statement.bindLong(20, entity.getGroupOrder());
                return;
            }
            case 1: {
                EPGEntity entity = (EPGEntity) obj;
                // rowId is the value that the SQL wraps in nullif. A rowId of 0 inserts a new
                // program row, and a nonzero rowId such as 12 replaces the stored row with that
                // key.
                statement.bindLong(1, (long) entity.rowId);
                // dbId and serverId are boxed Longs. A null one leaves the matching column NULL,
                // and any other value is unboxed for bindLong.
                Long dbId = entity.dbId;
                if (dbId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, (long) dbId);
                }
                Long serverId = entity.serverId;
                if (serverId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, (long) serverId);
                }
                // Positions 4 to 10 are text with no null branch, so each of these fields must
                // hold a string when the entity is inserted.
                statement.bindString(4, entity.channelKey);
                statement.bindString(5, entity.channelName);
                statement.bindString(6, entity.title);
                statement.bindString(7, entity.description);
                statement.bindString(8, entity.imageUrl);
                statement.bindString(9, entity.startTime);
                statement.bindString(10, entity.stopTime);
                // reminderSet becomes 1 or 0, and the two int fields after it are widened to long.
                statement.bindLong(11, entity.reminderSet ? 1 : 0);
                statement.bindLong(12, (long) entity.channelNumber);
                statement.bindLong(13, (long) entity.progressPercent);
                return;
            }
            case 2: {
                // The plain-INSERT episode branch. Its 26 positions mirror case 3 exactly, so
                // changing one branch needs the same change in the other to keep both aligned with
                // their shared column list.
                EpisodeEntity episodeEntity = (EpisodeEntity) obj;
                statement.bindString(1, episodeEntity.remoteId);
                // Of the 26 values, only playlistId and channelId take a null branch; the other
                // references in this case go straight to bindString.
                Long playlistId = episodeEntity.playlistId;
                if (playlistId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, (long) playlistId);
                }
                Long channelId = episodeEntity.channelId;
                if (channelId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, (long) channelId);
                }
                statement.bindString(4, episodeEntity.getDisplayName());
                statement.bindLong(5, (long) episodeEntity.episodeNumber);
                statement.bindString(6, episodeEntity.getFilePath());
                statement.bindLong(7, (long) episodeEntity.seasonNumber);
                statement.bindString(8, episodeEntity.summary);
                statement.bindLong(9, (long) episodeEntity.durationSec);
                statement.bindString(10, episodeEntity.imageUrl);
                statement.bindString(11, episodeEntity.status);
                statement.bindLong(12, (long) episodeEntity.progressSec);
                statement.bindLong(13, (long) episodeEntity.totalSec);
                statement.bindString(14, episodeEntity.genre);
                statement.bindString(15, episodeEntity.sourceUrl);
                statement.bindLong(16, (long) episodeEntity.releaseYear);
                statement.bindString(17, episodeEntity.language);
                statement.bindLong(18, (long) episodeEntity.sortOrder);
                statement.bindLong(19, (long) episodeEntity.position);
                statement.bindString(20, episodeEntity.getTitle());
                statement.bindString(21, episodeEntity.getSubtitle());
                // lastWatchedAt and updatedAt go to bindLong directly, so these columns never
                // receive NULL from this branch.
                statement.bindLong(22, episodeEntity.lastWatchedAt);
                statement.bindLong(23, episodeEntity.updatedAt);
                // watched is stored as 1 or 0.
                statement.bindLong(24, episodeEntity.watched ? 1 : 0);
                statement.bindString(25, episodeEntity.notes);
                statement.bindString(26, episodeEntity.getPosterUrl());
                return;
            }
            case 3: {
                // Same binding as case 2; only the SQL's OR REPLACE differs. An episode whose key
                // already exists is replaced wholesale, with every column taken from this entity,
                // including its progress and watched flag.
                EpisodeEntity episodeEntity = (EpisodeEntity) obj;
                statement.bindString(1, episodeEntity.remoteId);
                Long playlistId = episodeEntity.playlistId;
                if (playlistId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, (long) playlistId);
                }
                Long channelId = episodeEntity.channelId;
                if (channelId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, (long) channelId);
                }
                statement.bindString(4, episodeEntity.getDisplayName());
                statement.bindLong(5, (long) episodeEntity.episodeNumber);
                statement.bindString(6, episodeEntity.getFilePath());
                statement.bindLong(7, (long) episodeEntity.seasonNumber);
                statement.bindString(8, episodeEntity.summary);
                statement.bindLong(9, (long) episodeEntity.durationSec);
                statement.bindString(10, episodeEntity.imageUrl);
                statement.bindString(11, episodeEntity.status);
                statement.bindLong(12, (long) episodeEntity.progressSec);
                statement.bindLong(13, (long) episodeEntity.totalSec);
                statement.bindString(14, episodeEntity.genre);
                statement.bindString(15, episodeEntity.sourceUrl);
                statement.bindLong(16, (long) episodeEntity.releaseYear);
                statement.bindString(17, episodeEntity.language);
                statement.bindLong(18, (long) episodeEntity.sortOrder);
                statement.bindLong(19, (long) episodeEntity.position);
                statement.bindString(20, episodeEntity.getTitle());
                statement.bindString(21, episodeEntity.getSubtitle());
                statement.bindLong(22, episodeEntity.lastWatchedAt);
                statement.bindLong(23, episodeEntity.updatedAt);
                statement.bindLong(24, episodeEntity.watched ? 1 : 0);
                statement.bindString(25, episodeEntity.notes);
                statement.bindString(26, episodeEntity.getPosterUrl());
                return;
            }
            case 4: {
                // FilmEntity fills the 31 films columns. Every String bound in this case has a
                // null test, and so do the boxed sortOrder and fileSize. id, categoryId, duration,
                // the times, favorite and releaseYear are bound as values with no NULL path.
                FilmEntity entity = (FilmEntity) obj;
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.categoryId);
                String name = entity.name;
                if (name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, name);
                }
                String imageUrl = entity.imageUrl;
                if (imageUrl == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, imageUrl);
                }
                String description = entity.description;
                if (description == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, description);
                }
                String rating = entity.rating;
                if (rating == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, rating);
                }
                String cast = entity.cast;
                if (cast == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, cast);
                }
                // getGroupTitle() is read once for the test and again for the bind, so both calls
                // must return the same value for the null check to protect bindString.
                if (entity.getGroupTitle() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getGroupTitle());
                }
                String country = entity.country;
                if (country == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, country);
                }
                String language = entity.language;
                if (language == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, language);
                }
                String extension = entity.extension;
                if (extension == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, extension);
                }
                String containerFormat = entity.containerFormat;
                if (containerFormat == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, containerFormat);
                }
                String subtitleUrl = entity.subtitleUrl;
                if (subtitleUrl == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, subtitleUrl);
                }
                // sortOrder is a boxed Integer: null is written as NULL, and any other value is
                // unboxed and widened to long.
                Integer sortOrder = entity.sortOrder;
                if (sortOrder == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, (long) sortOrder);
                }
                String tvgId = entity.tvgId;
                if (tvgId == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, tvgId);
                }
                String title = entity.title;
                if (title == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, title);
                }
                String originalTitle = entity.originalTitle;
                if (originalTitle == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, originalTitle);
                }
                String synopsis = entity.synopsis;
                if (synopsis == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, synopsis);
                }
                String posterUrl = entity.posterUrl;
                if (posterUrl == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, posterUrl);
                }
                String backdropUrl = entity.backdropUrl;
                if (backdropUrl == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, backdropUrl);
                }
                String streamUrl = entity.streamUrl;
                if (streamUrl == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, streamUrl);
                }
                // duration, addedTime and updatedTime are bound as numbers, so 0 is stored as 0,
                // never as NULL.
                statement.bindLong(22, (long) entity.duration);
                String genre = entity.genre;
                if (genre == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, genre);
                }
                statement.bindLong(24, entity.addedTime);
                statement.bindLong(25, entity.updatedTime);
                // favorite is stored as 1 or 0, and releaseYear is widened to long.
                statement.bindLong(26, entity.favorite ? 1 : 0);
                statement.bindLong(27, (long) entity.releaseYear);
                String director = entity.director;
                if (director == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, director);
                }
                // startTime and endTime are bound as longs; fileSize, the last of the 31 values,
                // is the only boxed number after them.
                statement.bindLong(29, entity.startTime);
                statement.bindLong(30, entity.endTime);
                Long fileSize = entity.fileSize;
                if (fileSize == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindLong(31, (long) fileSize);
                }
                return;
            }
            case 5: {
                // SerieEntity fills the 32 series columns. Every String in this case and the boxed
                // lastWatched are null-checked; localId, the counts, ids, years, rating and
                // sortOrder are always bound as numbers.
                SerieEntity entity = (SerieEntity) obj;
                statement.bindLong(1, entity.localId);
                String name = entity.name;
                if (name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, name);
                }
                String cover = entity.cover;
                if (cover == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, cover);
                }
                statement.bindLong(4, entity.createdAt);
                statement.bindLong(5, entity.updatedAt);
                // lastWatched is a boxed Long, unlike createdAt and updatedAt above, so it alone
                // among the time values can be written as NULL.
                Long lastWatched = entity.lastWatched;
                if (lastWatched == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, (long) lastWatched);
                }
                String group = entity.group;
                if (group == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, group);
                }
                String category = entity.category;
                if (category == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, category);
                }
                String providerId = entity.providerId;
                if (providerId == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, providerId);
                }
                String url = entity.url;
                if (url == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, url);
                }
                // seasonCount, accountId and serverId are widened to long with no checks, so 0 or
                // negative values reach the table unchanged.
                statement.bindLong(11, (long) entity.seasonCount);
                statement.bindLong(12, (long) entity.accountId);
                statement.bindLong(13, (long) entity.serverId);
                String genre = entity.genre;
                if (genre == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, genre);
                }
                String year = entity.year;
                if (year == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, year);
                }
                // isFavorite is stored as 1 or 0.
                statement.bindLong(16, entity.isFavorite ? 1 : 0);
                String originalTitle = entity.originalTitle;
                if (originalTitle == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, originalTitle);
                }
                String director = entity.director;
                if (director == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, director);
                }
                // If rating is a fractional type, the (long) cast drops the fraction before
                // binding, so 7.9 would be stored as 7.
                statement.bindLong(19, (long) entity.rating);
                String cast = entity.cast;
                if (cast == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, cast);
                }
                String plot = entity.plot;
                if (plot == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, plot);
                }
                statement.bindLong(22, (long) entity.episodeCount);
                String imdbId = entity.imdbId;
                if (imdbId == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, imdbId);
                }
                String backdrop = entity.backdrop;
                if (backdrop == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, backdrop);
                }
                // Both years are widened to long, and a 0 stays 0.
                statement.bindLong(25, (long) entity.firstAirYear);
                statement.bindLong(26, (long) entity.lastAirYear);
                String studio = entity.studio;
                if (studio == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, studio);
                }
                String network = entity.network;
                if (network == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, network);
                }
                String country = entity.country;
                if (country == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, country);
                }
                // sortOrder is bound as a number; tags and language, which fill the last two
                // positions, may be NULL.
                statement.bindLong(30, (long) entity.sortOrder);
                String tags = entity.tags;
                if (tags == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindString(31, tags);
                }
                String language = entity.language;
                if (language == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindString(32, language);
                }
                return;
            }
            case 6: {
                // A favorite channel row for INSERT OR IGNORE. If a row with the same key exists,
                // nothing changes and this entity's addedDate, displayOrder and flags are dropped.
                ChaineFavoriteEntity entity = (ChaineFavoriteEntity) obj;
                statement.bindLong(1, entity.userId);
                statement.bindLong(2, entity.playlistId);
                statement.bindLong(3, entity.chaineId);
                // AppUtils.dateToMillis supplies a boxed Long. Only a null result takes bindNull;
                // any other number, say 5000, is unboxed and bound.
                Long addedMillis = AppUtils.dateToMillis(entity.addedDate);
                if (addedMillis == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, (long) addedMillis);
                }
                // displayOrder is a boxed Integer, so a favorite without an order gets NULL in
                // that column.
                Integer displayOrder = entity.displayOrder;
                if (displayOrder == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, (long) displayOrder);
                }
                statement.bindLong(6, entity.updatedAt);
                statement.bindLong(7, entity.isDeleted ? 1 : 0);
                statement.bindLong(8, entity.dirty ? 1 : 0);
                return;
            }
            case 7: {
                // Same eight values as case 6; under INSERT OR REPLACE an existing favorite for
                // the key is overwritten by this entity's values.
                ChaineFavoriteEntity entity = (ChaineFavoriteEntity) obj;
                statement.bindLong(1, entity.userId);
                statement.bindLong(2, entity.playlistId);
                statement.bindLong(3, entity.chaineId);
                Long addedMillis = AppUtils.dateToMillis(entity.addedDate);
                if (addedMillis == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, (long) addedMillis);
                }
                Integer displayOrder = entity.displayOrder;
                if (displayOrder == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, (long) displayOrder);
                }
                statement.bindLong(6, entity.updatedAt);
                statement.bindLong(7, entity.isDeleted ? 1 : 0);
                statement.bindLong(8, entity.dirty ? 1 : 0);
                return;
            }
            case 8: {
                // contentType is bound with no null branch, while hash and the converted
                // lastChecked may be NULL. contentId and playlistId are widened to long.
                ContentHashEntity entity = (ContentHashEntity) obj;
                statement.bindString(1, entity.contentType);
                statement.bindLong(2, (long) entity.contentId);
                statement.bindLong(3, entity.userId);
                statement.bindLong(4, (long) entity.playlistId);
                String hash = entity.hash;
                if (hash == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, hash);
                }
                Long lastCheckedMillis = AppUtils.dateToMillis(entity.lastChecked);
                if (lastCheckedMillis == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, (long) lastCheckedMillis);
                }
                return;
            }
            case 9: {
                // contentType takes no null branch, but contentId is text that may be NULL.
                // lastWatchedDate goes through the shared date conversion.
                ContinueWatchingEntity entity = (ContinueWatchingEntity) obj;
                statement.bindLong(1, entity.userId);
                statement.bindLong(2, entity.playlistId);
                statement.bindString(3, entity.contentType);
                String contentId = entity.contentId;
                if (contentId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, contentId);
                }
                Long lastWatchedMillis = AppUtils.dateToMillis(entity.lastWatchedDate);
                if (lastWatchedMillis == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, (long) lastWatchedMillis);
                }
                return;
            }
            case 10: {
                // id is the nullif-wrapped value, so an entry with id 0 is added as a new row and
                // a known id replaces that entry. contentType has no null branch.
                CustomGroupEntryEntity entity = (CustomGroupEntryEntity) obj;
                statement.bindLong(1, (long) entity.id);
                statement.bindLong(2, (long) entity.groupId);
                statement.bindString(3, entity.contentType);
                statement.bindLong(4, (long) entity.contentId);
                statement.bindLong(5, (long) entity.playlistId);
                statement.bindLong(6, (long) entity.userId);
                Long addedMillis = AppUtils.dateToMillis(entity.addedAt);
                if (addedMillis == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, (long) addedMillis);
                }
                // position is bound as given, so keeping entries within a group in order depends
                // on the caller's values.
                statement.bindLong(8, (long) entity.position);
                return;
            }
            case 11: {
                EpgChannelSourceOverrideEntity entity = (EpgChannelSourceOverrideEntity) obj;
                // overrideId feeds nullif: 0 lets SQLite create the key, and any other value
                // overwrites the stored override. strictMode becomes 1 or 0.
                statement.bindLong(1, (long) entity.overrideId);
                statement.bindLong(2, (long) entity.userId);
                statement.bindLong(3, (long) entity.playlistId);
                statement.bindLong(4, (long) entity.localChannelId);
                statement.bindLong(5, (long) entity.preferredSourceId);
                statement.bindLong(6, entity.strictMode ? 1 : 0);
                statement.bindLong(7, entity.updatedAt);
                return;
            }
            case 12: {
                EpgManualChannelMapEntity entity = (EpgManualChannelMapEntity) obj;
                // mapId works like overrideId; sourceChannelId is text bound with no null branch.
                statement.bindLong(1, (long) entity.mapId);
                statement.bindLong(2, (long) entity.userId);
                statement.bindLong(3, (long) entity.playlistId);
                statement.bindLong(4, (long) entity.sourceId);
                statement.bindString(5, entity.sourceChannelId);
                statement.bindLong(6, (long) entity.localChannelId);
                statement.bindLong(7, entity.locked ? 1 : 0);
                statement.bindLong(8, entity.updatedAt);
                return;
            }
            case 13: {
                // Ten values for the plain episode_progress INSERT. episodeId is text with no null
                // branch, progress and duration are widened to long, and the three flags become 1
                // or 0.
                EpisodeProgressEntity entity = (EpisodeProgressEntity) obj;
                statement.bindLong(1, entity.userId);
                statement.bindLong(2, entity.playlistId);
                statement.bindString(3, entity.episodeId);
                statement.bindLong(4, (long) entity.progress);
                statement.bindLong(5, (long) entity.duration);
                statement.bindLong(6, entity.isWatched ? 1 : 0);
                Long lastWatchedMillis = AppUtils.dateToMillis(entity.lastWatchedDate);
                if (lastWatchedMillis == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, (long) lastWatchedMillis);
                }
                statement.bindLong(8, entity.updatedAt);
                statement.bindLong(9, entity.isDeleted ? 1 : 0);
                statement.bindLong(10, entity.dirty ? 1 : 0);
                return;
            }
            case 14: {
                // Film progress uses a numeric filmId, unlike the text episodeId above. The seven
                // values match the plain INSERT of case 14.
                FilmProgressEntity entity = (FilmProgressEntity) obj;
                statement.bindLong(1, entity.userId);
                statement.bindLong(2, entity.playlistId);
                statement.bindLong(3, (long) entity.filmId);
                statement.bindLong(4, (long) entity.progress);
                statement.bindLong(5, (long) entity.duration);
                statement.bindLong(6, entity.isWatched ? 1 : 0);
                Long lastWatchedMillis = AppUtils.dateToMillis(entity.lastWatchedDate);
                if (lastWatchedMillis == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, (long) lastWatchedMillis);
                }
                return;
            }
            case 15: {
                // GroupEntity under OR IGNORE with nullif. id 0 becomes NULL and a new key is
                // created unless another unique key clashes; a nonzero id that already exists
                // leaves the stored group untouched.
                GroupEntity entity = (GroupEntity) obj;
                statement.bindLong(1, (long) entity.id);
                statement.bindLong(2, (long) entity.playlistId);
                // categoryId, originalName, customName and type are bound with no null branch, as
                // is accentColor at the end.
                statement.bindString(3, entity.categoryId);
                statement.bindString(4, entity.originalName);
                statement.bindString(5, entity.customName);
                statement.bindString(6, entity.type);
                statement.bindLong(7, (long) entity.order);
                // addedOn goes through the shared date conversion, so a null result leaves the
                // column NULL.
                Long addedMillis = AppUtils.dateToMillis(entity.addedOn);
                if (addedMillis == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, (long) addedMillis);
                }
                statement.bindLong(9, entity.isVisible ? 1 : 0);
                // userId here is a boxed Long and may be NULL, unlike the primitive userId fields
                // of most other branches.
                Long userId = entity.userId;
                if (userId == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, (long) userId);
                }
                // isCustom and isAllPlaylists are each stored as 1 or 0.
                statement.bindLong(11, entity.isCustom ? 1 : 0);
                statement.bindLong(12, entity.isAllPlaylists ? 1 : 0);
                statement.bindString(13, entity.accentColor);
                return;
            }
            case 16: {
                // Four values for group_locks. isLocked becomes 1 or 0, and groupId is widened to
                // long.
                GroupLockEntity entity = (GroupLockEntity) obj;
                statement.bindLong(1, entity.userId);
                statement.bindLong(2, entity.playlistId);
                statement.bindLong(3, (long) entity.groupId);
                statement.bindLong(4, entity.isLocked ? 1 : 0);
                return;
            }
            case 17: {
                // Three values for group_visibility. isVisible becomes 1 or 0.
                GroupVisibilityEntity entity = (GroupVisibilityEntity) obj;
                statement.bindLong(1, entity.userId);
                statement.bindLong(2, (long) entity.groupId);
                statement.bindLong(3, entity.isVisible ? 1 : 0);
                return;
            }
            case 18: {
                // Same seven values as case 19. Under INSERT OR IGNORE an existing movie favorite
                // for the key keeps its stored values.
                MovieFavoriteEntity entity = (MovieFavoriteEntity) obj;
                statement.bindLong(1, entity.userId);
                statement.bindLong(2, entity.playlistId);
                statement.bindLong(3, (long) entity.movieId);
                Long addedMillis = AppUtils.dateToMillis(entity.addedDate);
                if (addedMillis == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, (long) addedMillis);
                }
                statement.bindLong(5, entity.updatedAt);
                statement.bindLong(6, entity.isDeleted ? 1 : 0);
                statement.bindLong(7, entity.dirty ? 1 : 0);
                return;
            }
            case 19: {
                // Same seven values as case 18. Under INSERT OR REPLACE an existing movie favorite
                // is replaced.
                MovieFavoriteEntity entity = (MovieFavoriteEntity) obj;
                statement.bindLong(1, entity.userId);
                statement.bindLong(2, entity.playlistId);
                statement.bindLong(3, (long) entity.movieId);
                Long addedMillis = AppUtils.dateToMillis(entity.addedDate);
                if (addedMillis == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, (long) addedMillis);
                }
                statement.bindLong(5, entity.updatedAt);
                statement.bindLong(6, entity.isDeleted ? 1 : 0);
                statement.bindLong(7, entity.dirty ? 1 : 0);
                return;
            }
            case 20: {
                // pinCode may be NULL. failedAttempts is widened to long as given, and lastUpdated
                // goes through the shared date conversion. The SQL is a plain INSERT, so a second
                // row for the same key fails.
                ParentalCodeEntity entity = (ParentalCodeEntity) obj;
                statement.bindLong(1, entity.userId);
                String pinCode = entity.pinCode;
                if (pinCode == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, pinCode);
                }
                statement.bindLong(3, entity.isActive ? 1 : 0);
                statement.bindLong(4, (long) entity.failedAttempts);
                Long lastUpdatedMillis = AppUtils.dateToMillis(entity.lastUpdated);
                if (lastUpdatedMillis == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, (long) lastUpdatedMillis);
                }
                return;
            }
            case 21: {
                // playlistId feeds nullif, so 0 creates a new playlist and a known id replaces the
                // stored one. Every String bound in this case is null-checked, and both dates go
                // through AppUtils.dateToMillis.
                PlaylistEntity entity = (PlaylistEntity) obj;
                statement.bindLong(1, (long) entity.playlistId);
                statement.bindLong(2, (long) entity.userOwnerId);
                String name = entity.name;
                if (name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, name);
                }
                String type = entity.type;
                if (type == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, type);
                }
                String serverUrl = entity.serverUrl;
                if (serverUrl == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, serverUrl);
                }
                String username = entity.username;
                if (username == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, username);
                }
                String password = entity.password;
                if (password == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, password);
                }
                // isActive becomes 1 or 0, and displayOrder is widened to long.
                statement.bindLong(8, entity.isActive ? 1 : 0);
                statement.bindLong(9, (long) entity.displayOrder);
                Long addedMillis = AppUtils.dateToMillis(entity.addedDate);
                if (addedMillis == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, (long) addedMillis);
                }
                Long lastUpdateMillis = AppUtils.dateToMillis(entity.lastUpdateDate);
                if (lastUpdateMillis == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, (long) lastUpdateMillis);
                }
                String epgUrl = entity.epgUrl;
                if (epgUrl == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, epgUrl);
                }
                return;
            }
            case 22: {
                // sourceId feeds nullif, so 0 makes a new source row. url has no null branch, but
                // label may be NULL.
                PlaylistEpgSourceEntity entity = (PlaylistEpgSourceEntity) obj;
                statement.bindLong(1, (long) entity.sourceId);
                statement.bindLong(2, (long) entity.userId);
                statement.bindLong(3, (long) entity.playlistId);
                statement.bindString(4, entity.url);
                // priority is bound as given; enabled becomes 1 or 0.
                statement.bindLong(5, (long) entity.priority);
                statement.bindLong(6, entity.enabled ? 1 : 0);
                String label = entity.label;
                if (label == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, label);
                }
                statement.bindLong(8, entity.createdAt);
                statement.bindLong(9, entity.updatedAt);
                return;
            }
            case 23: {
                // playlistId is bound without nullif, so it is stored as given even when 0.
                // remotePlaylistUuid has no null branch.
                PlaylistSyncMappingEntity entity = (PlaylistSyncMappingEntity) obj;
                statement.bindLong(1, (long) entity.playlistId);
                statement.bindString(2, entity.remotePlaylistUuid);
                statement.bindLong(3, (long) entity.userId);
                Long lastSyncedMillis = AppUtils.dateToMillis(entity.lastSyncedAt);
                if (lastSyncedMillis == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, (long) lastSyncedMillis);
                }
                // lastRevision goes straight to bindLong and fills the fifth and last position.
                statement.bindLong(5, entity.lastRevision);
                return;
            }
            // The recordings branch has its 31 bindings in bindRecording; return follows so no
            // other case runs.
            case 24:
                bindRecording(statement, obj);
                return;
            case 25: {
                // ReminderEntity fills 17 positions. id is the nullif-wrapped value, so 0 creates
                // a reminder and a known id replaces it. Every String in this case is
                // null-checked.
                ReminderEntity entity = (ReminderEntity) obj;
                statement.bindLong(1, entity.id);
                statement.bindLong(2, entity.userId);
                String contentType = entity.contentType;
                if (contentType == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, contentType);
                }
                String contentId = entity.contentId;
                if (contentId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, contentId);
                }
                // playlistId, channelId and groupId are widened to long; isCustomGroupContext
                // becomes 1 or 0.
                statement.bindLong(5, (long) entity.playlistId);
                statement.bindLong(6, (long) entity.channelId);
                statement.bindLong(7, (long) entity.groupId);
                statement.bindLong(8, entity.isCustomGroupContext ? 1 : 0);
                String title = entity.title;
                if (title == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, title);
                }
                // Both program times are bound as longs as the entity holds them, so neither
                // column gets NULL from this branch.
                statement.bindLong(10, entity.programStartUtcMillis);
                statement.bindLong(11, entity.programEndUtcMillis);
                String channelName = entity.channelName;
                if (channelName == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, channelName);
                }
                String channelLogoUrl = entity.channelLogoUrl;
                if (channelLogoUrl == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, channelLogoUrl);
                }
                // scheduledAt (a UTC LocalDateTime) is stored as UTC epoch millis; a null one leaves
                // position 14 on the null branch.
                Long scheduledMillis = entity.scheduledAt == null ? null : entity.scheduledAt.toInstant(org.threeten.bp.ZoneOffset.UTC).toEpochMilli();
                if (scheduledMillis == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, (long) scheduledMillis);
                }
                // isRecurring becomes 1 or 0, and note may be NULL.
                statement.bindLong(15, entity.isRecurring ? 1 : 0);
                String note = entity.note;
                if (note == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, note);
                }
                // isActive fills the last of the 17 positions.
                statement.bindLong(17, entity.isActive ? 1 : 0);
                return;
            }
            case 26: {
                // Inline twin of bindSerieFavorite. With this case's INSERT OR IGNORE, a favorite
                // already stored for the key is kept as it was.
                SerieFavoriteEntity entity = (SerieFavoriteEntity) obj;
                statement.bindLong(1, entity.userId);
                statement.bindLong(2, entity.playlistId);
                statement.bindLong(3, (long) entity.serieId);
                Long addedMillis = AppUtils.dateToMillis(entity.addedDate);
                if (addedMillis == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, (long) addedMillis);
                }
                statement.bindLong(5, entity.updatedAt);
                statement.bindLong(6, entity.isDeleted ? 1 : 0);
                statement.bindLong(7, entity.dirty ? 1 : 0);
                return;
            }
            // Delegates to bindSerieFavorite, which binds the same seven values as case 26; return
            // stops the switch.
            case 27:
                bindSerieFavorite(statement, obj);
                return;
            // Delegates to bindSerieProgress for the plain serie_progress INSERT.
            case 28:
                bindSerieProgress(statement, obj);
                return;
            // Reached for every tableId above 28 or below 0. userId is the nullif-wrapped value,
            // so 0 creates a user and an existing id replaces that user. name and avatar are bound
            // with no null branch.
            default: {
                UserEntity entity = (UserEntity) obj;
                statement.bindLong(1, entity.userId);
                statement.bindString(2, entity.name);
                statement.bindString(3, entity.avatar);
                // createdAt and lastActiveAt each go through AppUtils.dateToMillis, and a null
                // result is written as NULL.
                Long createdMillis = AppUtils.dateToMillis(entity.createdAt);
                if (createdMillis == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, (long) createdMillis);
                }
                Long lastActiveMillis = AppUtils.dateToMillis(entity.lastActiveAt);
                if (lastActiveMillis == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, (long) lastActiveMillis);
                }
                return;
            }
        }
    }
}
