/*
 * Supplies Room with the SQL text and the argument binding for single-row DELETE and UPDATE
 * statements over many tables, with one integer fixed at construction choosing the table and the
 * statement. Room's adapter base asks createQuery() for the text, compiles it, and then calls
 * bind() to fill the numbered placeholders for each entity before running the statement. Every
 * UPDATE here sets all of its listed columns from the entity and then repeats that entity's key
 * values in the WHERE clause, so the row is located by the entity's own current key. Where the
 * code checks for null, a null field is written as SQL NULL, booleans are written as 1 or 0, and
 * most date fields pass through AppUtils.dateToMillis into a long column.
 */
package app.epg;

import app.util.AppUtils;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.ContinueWatchingEntity;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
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
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Write adapter shared by many entity types: the value of kind chooses both the SQL returned by
 * createQuery() and the binding done in bind(), so the two switches must stay in step case for case.
 */
public final class EntityWriteAdapter extends EntityDeletionOrUpdateAdapter<Object> {
    // Selects which table and which DELETE/UPDATE statement this adapter handles.
    public final int kind;

    /**
     * The kind is stored without any range check: each value from 0 to 28 selects its own case,
     * and every other value, negative or larger, falls to the default users UPDATE in both
     * createQuery() and bind().
     */
    public EntityWriteAdapter(RoomDatabase database, int kind) {
        // Room's base adapter keeps the database so it can acquire the statement compiled from
        // createQuery() and release it after the entities are written.
        super(database);
        this.kind = kind;
    }

    /**
     * Returns fixed SQL per kind. Room compiles this text into one statement and runs it once per
     * entity, so each call to bind() has to overwrite every placeholder for the entity in hand.
     */
    @Override
    public final String createQuery() {
        // No parity or range rule maps kind to DELETE or UPDATE, so callers must pass the exact
        // number for the table and operation they want. For example, 19 deletes a playlist while
        // 20 updates one, and 15 and 16 are both UPDATEs.
        switch (this.kind) {
            // Deletes one channel row matched on its three-part key. The `id` placeholder receives
            // the entity's channelId in bind().
            case 0:
                return "DELETE FROM `chaines_tv` WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
            case 1:
                // Placeholders 1-20 are the SET columns in this exact order and 21-23 repeat the
                // key. Adding or moving a column means renumbering every bind in case 1 of bind().
                return "UPDATE OR ABORT `chaines_tv` SET `id` = ?,`userId` = ?,`playlistId` = ?,`groupId` = ?,`nom` = ?,`urlStream` = ?,`logoUrl` = ?,`tvgId` = ?,`dateAjout` = ?,`tv_archive` = ?,`tvArchiveDuration` = ?,`category_id` = ?,`displayOrder` = ?,`originalOrder` = ?,`customName` = ?,`isHidden` = ?,`idGroupe` = ?,`groupe` = ?,`isFavorite` = ?,`group_order` = ? WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
            // Kinds 2 and 3 differ only in their conflict clause. SQLite's default resolution for
            // a plain UPDATE is ABORT, so both stop the statement on a constraint violation.
            // Unlike the channel, film and series statements, the WHERE here matches on id alone.
            case 2:
                return "UPDATE `episodes` SET `id` = ?,`userId` = ?,`playlistId` = ?,`serie_id` = ?,`episodeNum` = ?,`title` = ?,`season` = ?,`containerExtension` = ?,`durationSecs` = ?,`duration` = ?,`videoCodec` = ?,`videoWidth` = ?,`videoHeight` = ?,`videoFrameRate` = ?,`audioCodec` = ?,`audioChannels` = ?,`audioLanguage` = ?,`audioBitrate` = ?,`bitrate` = ?,`added` = ?,`directSource` = ?,`episodeProgress` = ?,`episodeDuration` = ?,`isWatched` = ?,`thumbnailUrl` = ?,`description` = ? WHERE `id` = ?";
            case 3:
                return "UPDATE OR ABORT `episodes` SET `id` = ?,`userId` = ?,`playlistId` = ?,`serie_id` = ?,`episodeNum` = ?,`title` = ?,`season` = ?,`containerExtension` = ?,`durationSecs` = ?,`duration` = ?,`videoCodec` = ?,`videoWidth` = ?,`videoHeight` = ?,`videoFrameRate` = ?,`audioCodec` = ?,`audioChannels` = ?,`audioLanguage` = ?,`audioBitrate` = ?,`bitrate` = ?,`added` = ?,`directSource` = ?,`episodeProgress` = ?,`episodeDuration` = ?,`isWatched` = ?,`thumbnailUrl` = ?,`description` = ? WHERE `id` = ?";
            // Deletes a film by id, userId and playlistId together, so a film id shared across
            // users or playlists removes only the matching combination.
            case 4:
                return "DELETE FROM `films` WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
            // The 31 SET placeholders are followed by the 3 key placeholders, 34 in total. Case 5
            // of bind() fills them in that order, ending with id, userId and playlistId at 32, 33
            // and 34.
            case 5:
                return "UPDATE OR ABORT `films` SET `id` = ?,`idGroupe` = ?,`nom` = ?,`urlStream` = ?,`logoUrl` = ?,`description` = ?,`note` = ?,`groupe` = ?,`category_id` = ?,`type` = ?,`tvgId` = ?,`qualite` = ?,`langue` = ?,`annee` = ?,`backdropUrl` = ?,`realisateur` = ?,`acteurs` = ?,`genres` = ?,`duree` = ?,`dateSortie` = ?,`trailerUrl` = ?,`dateAjout` = ?,`extension` = ?,`film_progress` = ?,`film_duration` = ?,`is_watched` = ?,`group_order` = ?,`tmdb_id` = ?,`userId` = ?,`playlistId` = ?,`groupId` = ? WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
            // Deletes a series by the same three-part key used for channels and films.
            case 6:
                return "DELETE FROM `series` WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
            // There are 32 SET placeholders plus 3 for the key, giving 35. Note that userId and
            // playlistId sit at positions 4 and 5 in the SET list, not right after id.
            case 7:
                return "UPDATE OR ABORT `series` SET `id` = ?,`nom` = ?,`urlStream` = ?,`userId` = ?,`playlistId` = ?,`groupId` = ?,`logoUrl` = ?,`groupe` = ?,`description` = ?,`note` = ?,`idGroupe` = ?,`episodeProgress` = ?,`episodeDuration` = ?,`tvgId` = ?,`qualite` = ?,`isWatched` = ?,`backdropUrl` = ?,`trailerUrl` = ?,`dateAjout` = ?,`extension` = ?,`category_id` = ?,`group_order` = ?,`tmdb_id` = ?,`nomSerie` = ?,`saisonN` = ?,`episodeN` = ?,`titreEpisode` = ?,`genres` = ?,`dateSortie` = ?,`dureeEpisode` = ?,`acteurs` = ?,`realisateur` = ? WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
            // Favorites have no id column in this statement. A favorite is removed by the user,
            // the playlist and the channel, bound in that order in case 8.
            case 8:
                return "DELETE FROM `chaine_favorites` WHERE `userId` = ? AND `playlistId` = ? AND `chaineId` = ?";
            // The WHERE uses userId, playlistId and contentType but not contentId. The update
            // therefore rewrites whichever rows share those three values, and in practice only
            // contentId and lastWatchedDate change.
            case 9:
                return "UPDATE `continue_watching` SET `userId` = ?,`playlistId` = ?,`contentType` = ?,`contentId` = ?,`lastWatchedDate` = ? WHERE `userId` = ? AND `playlistId` = ? AND `contentType` = ?";
            // Deletes a custom group entry by its id alone. The entry's other fields play no part.
            case 10:
                return "DELETE FROM `custom_group_entries` WHERE `id` = ?";
            // There are ten SET placeholders and three key placeholders, 13 in total. The key here
            // is userId, playlistId and episodeId.
            case 11:
                return "UPDATE `episode_progress` SET `userId` = ?,`playlistId` = ?,`episodeId` = ?,`progress` = ?,`duration` = ?,`isWatched` = ?,`lastWatchedDate` = ?,`updatedAt` = ?,`isDeleted` = ?,`dirty` = ? WHERE `userId` = ? AND `playlistId` = ? AND `episodeId` = ?";
            // There are seven SET placeholders and three key placeholders, 10 in total. The key
            // here is userId, playlistId and filmId.
            case 12:
                return "UPDATE `film_progress` SET `userId` = ?,`playlistId` = ?,`filmId` = ?,`progress` = ?,`duration` = ?,`isWatched` = ?,`lastWatchedDate` = ? WHERE `userId` = ? AND `playlistId` = ? AND `filmId` = ?";
            // Deletes a group by id only. Group rows are not scoped to a user or playlist in this
            // WHERE.
            case 13:
                return "DELETE FROM `groups` WHERE `id` = ?";
            // There are 13 SET placeholders plus the id at 14. The `displayOrder` column is filled
            // from the entity's order field in bind().
            case 14:
                return "UPDATE OR ABORT `groups` SET `id` = ?,`playlistId` = ?,`categoryId` = ?,`originalName` = ?,`customName` = ?,`type` = ?,`displayOrder` = ?,`addedOn` = ?,`isVisible` = ?,`userId` = ?,`isCustom` = ?,`isAllPlaylists` = ?,`accentColor` = ? WHERE `id` = ?";
            // Every SET column except isLocked is also part of the WHERE key and is bound from the
            // same field. Running this statement therefore only changes isLocked on the matched
            // row.
            case 15:
                return "UPDATE `group_locks` SET `userId` = ?,`playlistId` = ?,`groupId` = ?,`isLocked` = ? WHERE `userId` = ? AND `playlistId` = ? AND `groupId` = ?";
            // Visibility is keyed by userId and groupId only, with no playlist, so one row covers
            // a group for a user across playlists. There are 5 placeholders.
            case 16:
                return "UPDATE `group_visibility` SET `userId` = ?,`groupId` = ?,`isVisible` = ? WHERE `userId` = ? AND `groupId` = ?";
            // Removes a movie favorite by the user, the playlist and the movie, in that
            // placeholder order.
            case 17:
                return "DELETE FROM `movie_favorites` WHERE `userId` = ? AND `playlistId` = ? AND `movieId` = ?";
            // There is one parental-code row per userId. The key is bound twice, at 1 and at 6.
            case 18:
                return "UPDATE `parental_codes` SET `userId` = ?,`pinCode` = ?,`isActive` = ?,`failedAttempts` = ?,`lastUpdated` = ? WHERE `userId` = ?";
            // Deletes a playlist by playlistId alone. Rows in other tables that carry this
            // playlistId are not touched by this statement.
            case 19:
                return "DELETE FROM `playlists` WHERE `playlistId` = ?";
            // There are 12 SET placeholders and the key at 13. The owner column is `userOwnerId`,
            // not `userId`.
            case 20:
                return "UPDATE OR ABORT `playlists` SET `playlistId` = ?,`userOwnerId` = ?,`name` = ?,`type` = ?,`serverUrl` = ?,`username` = ?,`password` = ?,`isActive` = ?,`displayOrder` = ?,`addedDate` = ?,`lastUpdateDate` = ?,`epgUrl` = ? WHERE `playlistId` = ?";
            // The EPG source row is keyed by sourceId. There are 9 SET placeholders plus the key,
            // 10 in total.
            case 21:
                return "UPDATE OR ABORT `playlist_epg_source` SET `sourceId` = ?,`userId` = ?,`playlistId` = ?,`url` = ?,`priority` = ?,`enabled` = ?,`label` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `sourceId` = ?";
            // The sync mapping is keyed by the local playlistId, not by the remote identifier.
            // There are 6 placeholders.
            case 22:
                return "UPDATE OR ABORT `playlist_sync_mapping` SET `playlistId` = ?,`remotePlaylistUuid` = ?,`userId` = ?,`lastSyncedAt` = ?,`lastRevision` = ? WHERE `playlistId` = ?";
            // Deletes a recording by id alone.
            case 23:
                return "DELETE FROM `recordings` WHERE `id` = ?";
            // There are 31 SET placeholders and the id at 32.
            case 24:
                return "UPDATE OR ABORT `recordings` SET `id` = ?,`userId` = ?,`playlistId` = ?,`channelId` = ?,`channelTvgId` = ?,`groupId` = ?,`isCustomGroupContext` = ?,`channelName` = ?,`channelLogoUrl` = ?,`title` = ?,`description` = ?,`note` = ?,`programStartUtcMillis` = ?,`programEndUtcMillis` = ?,`startPaddingMinutes` = ?,`endPaddingMinutes` = ?,`effectiveStartUtcMillis` = ?,`effectiveEndUtcMillis` = ?,`epgProgramId` = ?,`sourceUrl` = ?,`programIconUrl` = ?,`playbackUri` = ?,`outputPath` = ?,`isHls` = ?,`status` = ?,`createdAt` = ?,`updatedAt` = ?,`startedAt` = ?,`completedAt` = ?,`bytesRecorded` = ?,`failureReason` = ? WHERE `id` = ?";
            // There are 17 SET placeholders and the id at 18.
            case 25:
                return "UPDATE OR ABORT `reminders` SET `id` = ?,`userId` = ?,`contentType` = ?,`contentId` = ?,`playlistId` = ?,`channelId` = ?,`groupId` = ?,`isCustomGroupContext` = ?,`title` = ?,`programStartUtcMillis` = ?,`programEndUtcMillis` = ?,`channelName` = ?,`channelLogoUrl` = ?,`scheduledAt` = ?,`isRecurring` = ?,`note` = ?,`isActive` = ? WHERE `id` = ?";
            // Removes a series favorite by the user, the playlist and the series, in that order.
            case 26:
                return "DELETE FROM `serie_favorites` WHERE `userId` = ? AND `playlistId` = ? AND `serieId` = ?";
            // There are seven SET placeholders and three key placeholders. This kind is bound by
            // bindSerieProgress rather than inline.
            case 27:
                return "UPDATE `serie_progress` SET `userId` = ?,`playlistId` = ?,`serieId` = ?,`lastSeasonWatched` = ?,`lastEpisodeWatched` = ?,`isWatched` = ?,`lastWatchedDate` = ? WHERE `userId` = ? AND `playlistId` = ? AND `serieId` = ?";
            // Deletes a user row by userId alone.
            case 28:
                return "DELETE FROM `users` WHERE `userId` = ?";
            // This branch is reached for kind 29 and for any value outside 0 to 28. The default
            // branch of bind() casts to UserEntity so that the two stay paired.
            default:
                return "UPDATE OR ABORT `users` SET `userId` = ?,`name` = ?,`avatar` = ?,`created_at` = ?,`last_active_at` = ? WHERE `userId` = ?";
        }
    }

    /**
     * Room calls this with the statement compiled from createQuery() and a single entity. obj must
     * be the entity class that the current kind expects, because each case casts without checking
     * and a mismatch throws ClassCastException. Placeholder indexes start at 1.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // Each case must bind the placeholders its SQL declares, at the same positions. The index,
        // not the field name, decides which column receives a value.
        switch (this.kind) {
            // The channel's channelId fills `id`, and the three values follow the key order of the
            // DELETE in case 0 of createQuery().
            case 0: {
                ChaineTVEntity item = (ChaineTVEntity) obj;
                statement.bindLong(1, item.channelId);
                statement.bindLong(2, item.userId);
                statement.bindLong(3, item.playlistId);
                return;
            }
            case 1: {
                ChaineTVEntity item = (ChaineTVEntity) obj;
                // Positions 1 to 3 write the key columns back with the entity's own values. Since
                // 21 to 23 repeat them, the matched row keeps its key.
                statement.bindLong(1, item.channelId);
                statement.bindLong(2, item.userId);
                statement.bindLong(3, item.playlistId);
                // groupId is a boxed Long. null becomes SQL NULL, and any other value is written
                // as its long value.
                Long groupId = item.groupId;
                if (groupId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, groupId.longValue());
                }
                // The name, the stream URL, the logo URL and tvgId go straight to bindString with
                // no null branch, so they must be non-null for this kind. The same holds for the
                // category id at 12, the custom name at 15 and groupe at 18.
                statement.bindString(5, item.getNom());
                statement.bindString(6, item.getStreamUrl());
                statement.bindString(7, item.logoUrl);
                statement.bindString(8, item.tvgId);
                statement.bindLong(9, item.getDateAjout());
                statement.bindLong(10, item.getTvArchive());
                item.getTvArchiveDuration();
                // The archive duration is unboxed with intValue(), so a null tvArchiveDuration
                // throws NullPointerException while binding, before the UPDATE runs.
                statement.bindLong(11, item.getTvArchiveDuration().intValue());
                statement.bindString(12, item.getCategoryId());
                // displayOrder and originalOrder are nullable Integers. A null value is stored as
                // NULL instead of 0, so readers can tell "never ordered" apart from position 0.
                Integer displayOrder = item.displayOrder;
                if (displayOrder == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, displayOrder.intValue());
                }
                Integer originalOrder = item.originalOrder;
                if (originalOrder == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, originalOrder.intValue());
                }
                statement.bindString(15, item.getCustomName());
                // A true isHidden binds 1 and a false one binds 0. isFavorite at 19 follows the
                // same rule.
                statement.bindLong(16, item.isHidden() ? 1L : 0L);
                statement.bindLong(17, item.getIdGroupe());
                statement.bindString(18, item.groupe);
                statement.bindLong(19, item.isFavorite() ? 1L : 0L);
                statement.bindLong(20, item.getGroupOrder());
                // This repeats the key for the WHERE clause. These must be the same three fields
                // bound at 1 to 3, or the row located would differ from the key being written.
                statement.bindLong(21, item.channelId);
                statement.bindLong(22, item.userId);
                statement.bindLong(23, item.playlistId);
                return;
            }
            case 2: {
                // An episode's id is a String, so both the first SET placeholder and the WHERE
                // placeholder at 27 are bound with bindString.
                EpisodeEntity item = (EpisodeEntity) obj;
                statement.bindString(1, item.id);
                // Unlike channels, films and series, episodes carry nullable userId and
                // playlistId. Each of the two is written as NULL when missing.
                Long userId = item.userId;
                if (userId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, userId.longValue());
                }
                Long playlistId = item.playlistId;
                if (playlistId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, playlistId.longValue());
                }
                // The series id, title, container extension and the other text getters from here
                // to 201 go to bindString with no null branch, so each must return a non-null
                // value.
                statement.bindString(4, item.getSerie_id());
                statement.bindLong(5, item.episodeNum);
                statement.bindString(6, item.getTitle());
                statement.bindLong(7, item.season);
                statement.bindString(8, item.getContainerExtension());
                statement.bindLong(9, item.durationSecs);
                statement.bindString(10, item.getDuration());
                statement.bindString(11, item.getVideoCodec());
                statement.bindLong(12, item.getVideoWidth());
                statement.bindLong(13, item.getVideoHeight());
                statement.bindString(14, item.getVideoFrameRate());
                statement.bindString(15, item.getAudioCodec());
                statement.bindLong(16, item.getAudioChannels());
                statement.bindString(17, item.getAudioLanguage());
                statement.bindLong(18, item.getAudioBitrate());
                statement.bindLong(19, item.getBitrate());
                statement.bindString(20, item.getAdded());
                statement.bindString(21, item.getDirectSource());
                statement.bindLong(22, item.getEpisodeProgress());
                statement.bindLong(23, item.getEpisodeDuration());
                statement.bindLong(24, item.isWatched() ? 1L : 0L);
                statement.bindString(25, item.getThumbnailUrl());
                // The `description` column receives the entity's summary field.
                statement.bindString(26, item.summary);
                statement.bindString(27, item.id);
                return;
            }
            case 3: {
                // The binding is identical to case 2, and only the conflict clause in the SQL
                // differs. A change to either episode case has to be copied to the other to keep
                // the placeholders aligned.
                EpisodeEntity item = (EpisodeEntity) obj;
                statement.bindString(1, item.id);
                Long userId = item.userId;
                if (userId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, userId.longValue());
                }
                Long playlistId = item.playlistId;
                if (playlistId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, playlistId.longValue());
                }
                statement.bindString(4, item.getSerie_id());
                statement.bindLong(5, item.episodeNum);
                statement.bindString(6, item.getTitle());
                statement.bindLong(7, item.season);
                statement.bindString(8, item.getContainerExtension());
                statement.bindLong(9, item.durationSecs);
                statement.bindString(10, item.getDuration());
                statement.bindString(11, item.getVideoCodec());
                statement.bindLong(12, item.getVideoWidth());
                statement.bindLong(13, item.getVideoHeight());
                statement.bindString(14, item.getVideoFrameRate());
                statement.bindString(15, item.getAudioCodec());
                statement.bindLong(16, item.getAudioChannels());
                statement.bindString(17, item.getAudioLanguage());
                statement.bindLong(18, item.getAudioBitrate());
                statement.bindLong(19, item.getBitrate());
                statement.bindString(20, item.getAdded());
                statement.bindString(21, item.getDirectSource());
                statement.bindLong(22, item.getEpisodeProgress());
                statement.bindLong(23, item.getEpisodeDuration());
                statement.bindLong(24, item.isWatched() ? 1L : 0L);
                statement.bindString(25, item.getThumbnailUrl());
                statement.bindString(26, item.summary);
                statement.bindString(27, item.id);
                return;
            }
            case 4: {
                // This binds the three-part film key in the order that the DELETE in case 4 lists
                // it.
                FilmEntity item = (FilmEntity) obj;
                statement.bindLong(1, item.id);
                statement.bindLong(2, item.userId);
                statement.bindLong(3, item.playlistId);
                return;
            }
            case 5: {
                FilmEntity item = (FilmEntity) obj;
                // Films bind their numeric fields directly but give every text field a null
                // branch. Any text column here can therefore be written as NULL.
                statement.bindLong(1, item.id);
                statement.bindLong(2, item.getIdGroupe());
                String nom = item.getNom();
                if (nom == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, nom);
                }
                String urlStream = item.getUrlStream();
                if (urlStream == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, urlStream);
                }
                String logoUrl = item.getLogoUrl();
                if (logoUrl == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, logoUrl);
                }
                String description = item.description;
                if (description == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, description);
                }
                String note = item.getNote();
                if (note == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, note);
                }
                if (item.getGroupe() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, item.getGroupe());
                }
                // The film's category id is a number, stored as text like FilmDaoImpl does.
                String categoryId = String.valueOf(item.categoryId);
                if (categoryId == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, categoryId);
                }
                String type = item.getType();
                if (type == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, type);
                }
                String tvgId = item.tvgId;
                if (tvgId == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, tvgId);
                }
                String qualite = item.getQualite();
                if (qualite == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, qualite);
                }
                String langue = item.getLangue();
                if (langue == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, langue);
                }
                // The release year is a nullable Integer, so an unknown year is stored as NULL
                // rather than 0.
                Integer annee = item.getAnnee();
                if (annee == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, annee.intValue());
                }
                String backdropUrl = item.backdropUrl;
                if (backdropUrl == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, backdropUrl);
                }
                String realisateur = item.getRealisateur();
                if (realisateur == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, realisateur);
                }
                String acteurs = item.getActeurs();
                if (acteurs == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, acteurs);
                }
                String genres = item.getGenres();
                if (genres == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, genres);
                }
                String duree = item.duree;
                if (duree == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, duree);
                }
                String dateSortie = item.getDateSortie();
                if (dateSortie == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, dateSortie);
                }
                String trailerUrl = item.getTrailerUrl();
                if (trailerUrl == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, trailerUrl);
                }
                // The date added is a primitive long bound as it is, without the dateToMillis
                // conversion used for Date-typed fields elsewhere.
                statement.bindLong(22, item.getDateAjout());
                String extension = item.extension;
                if (extension == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, extension);
                }
                // Progress and duration are bound as plain numbers, and isWatched at 26 becomes 1
                // or 0.
                statement.bindLong(24, item.getFilmProgress());
                statement.bindLong(25, item.getFilmDuration());
                statement.bindLong(26, item.isWatched() ? 1L : 0L);
                statement.bindLong(27, item.getGroupOrder());
                String tmdbId = item.tmdbId;
                if (tmdbId == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, tmdbId);
                }
                // userId and playlistId appear twice: at 29 and 30 as SET values, and at 33 and 34
                // in the WHERE, next to id at 32.
                statement.bindLong(29, item.userId);
                statement.bindLong(30, item.playlistId);
                // groupId is a nullable Long and becomes NULL when absent.
                Long groupId = item.groupId;
                if (groupId == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindLong(31, groupId.longValue());
                }
                // These are the WHERE key values. They must match the fields bound at 1, 29 and 30
                // so the row keeps its key.
                statement.bindLong(32, item.id);
                statement.bindLong(33, item.userId);
                statement.bindLong(34, item.playlistId);
                return;
            }
            case 6: {
                // This binds the three-part series key in DELETE order.
                SerieEntity item = (SerieEntity) obj;
                statement.bindLong(1, item.id);
                statement.bindLong(2, item.userId);
                statement.bindLong(3, item.playlistId);
                return;
            }
            case 7: {
                SerieEntity item = (SerieEntity) obj;
                // Series put userId and playlistId at 4 and 5, not 2 and 3 as films and channels
                // do. Copying bind code between these cases therefore needs renumbering.
                statement.bindLong(1, item.id);
                String nom = item.nom;
                if (nom == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, nom);
                }
                String urlStream = item.urlStream;
                if (urlStream == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, urlStream);
                }
                statement.bindLong(4, item.userId);
                statement.bindLong(5, item.playlistId);
                Long groupId = item.groupId;
                if (groupId == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, groupId.longValue());
                }
                String logoUrl = item.logoUrl;
                if (logoUrl == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, logoUrl);
                }
                String groupe = item.groupe;
                if (groupe == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, groupe);
                }
                String description = item.getDescription();
                if (description == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, description);
                }
                String note = item.getNote();
                if (note == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, note);
                }
                // The idGroupe value and the episode progress and duration are bound as plain
                // numbers with no null case.
                statement.bindLong(11, item.getIdGroupe());
                statement.bindLong(12, item.getEpisodeProgress());
                statement.bindLong(13, item.getEpisodeDuration());
                String tvgId = item.getTvgId();
                if (tvgId == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, tvgId);
                }
                String qualite = item.getQualite();
                if (qualite == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, qualite);
                }
                // isWatched is written as 1 or 0.
                statement.bindLong(16, item.isWatched() ? 1L : 0L);
                String backdropUrl = item.getBackdropUrl();
                if (backdropUrl == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, backdropUrl);
                }
                String trailerUrl = item.getTrailerUrl();
                if (trailerUrl == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, trailerUrl);
                }
                statement.bindLong(19, item.getDateAjout());
                String extension = item.getExtension();
                if (extension == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, extension);
                }
                String categoryId = item.getCategoryId();
                if (categoryId == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, categoryId);
                }
                statement.bindLong(22, item.getGroupOrder());
                // The id column tmdb_id holds the entity's imdbId (the same as the insert).
                String tmdbId = item.imdbId;
                if (tmdbId == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, tmdbId);
                }
                String nomSerie = item.nomSerie;
                if (nomSerie == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, nomSerie);
                }
                // The season and episode numbers are primitives bound directly, so a series row
                // always stores a number here, never NULL.
                statement.bindLong(25, item.saisonN);
                statement.bindLong(26, item.episodeN);
                String titreEpisode = item.getTitreEpisode();
                if (titreEpisode == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, titreEpisode);
                }
                String genres = item.getGenres();
                if (genres == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, genres);
                }
                String dateSortie = item.getDateSortie();
                if (dateSortie == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, dateSortie);
                }
                // The episode duration is numeric for series, while a film's duree at position 19
                // of case 5 is text.
                statement.bindLong(30, item.getDureeEpisode());
                String acteurs = item.getActeurs();
                if (acteurs == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindString(31, acteurs);
                }
                String realisateur = item.getRealisateur();
                if (realisateur == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindString(32, realisateur);
                }
                // The key repeats at 33 to 35 for the WHERE clause.
                statement.bindLong(33, item.id);
                statement.bindLong(34, item.userId);
                statement.bindLong(35, item.playlistId);
                return;
            }
            case 8: {
                // The order is userId, playlistId, chaineId, matching the WHERE in case 8 of
                // createQuery().
                ChaineFavoriteEntity item = (ChaineFavoriteEntity) obj;
                statement.bindLong(1, item.userId);
                statement.bindLong(2, item.playlistId);
                statement.bindLong(3, item.chaineId);
                return;
            }
            case 9: {
                // contentType is bound twice, at 3 and 8, with bindString and no null branch, so
                // it must be non-null.
                ContinueWatchingEntity item = (ContinueWatchingEntity) obj;
                statement.bindLong(1, item.userId);
                statement.bindLong(2, item.playlistId);
                statement.bindString(3, item.contentType);
                String contentId = item.contentId;
                if (contentId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, contentId);
                }
                // AppUtils.dateToMillis yields a boxed Long, and a null result binds NULL. The
                // other date-typed fields converted through it in this adapter follow the same
                // pattern, while long timestamp fields such as updatedAt are bound as they are.
                Long lastWatchedMillis = AppUtils.dateToMillis(item.lastWatchedDate);
                if (lastWatchedMillis == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, lastWatchedMillis.longValue());
                }
                // The key repeats at 6 to 8. contentId is not part of it.
                statement.bindLong(6, item.userId);
                statement.bindLong(7, item.playlistId);
                statement.bindString(8, item.contentType);
                return;
            }
            case 10:
                // Only the id is needed, because the DELETE in case 10 matches on nothing else.
                statement.bindLong(1, ((CustomGroupEntryEntity) obj).id);
                return;
            case 11: {
                // episodeId is a String key, bound with bindString both at 3 and at 13.
                EpisodeProgressEntity item = (EpisodeProgressEntity) obj;
                statement.bindLong(1, item.userId);
                statement.bindLong(2, item.playlistId);
                statement.bindString(3, item.episodeId);
                statement.bindLong(4, item.progress);
                statement.bindLong(5, item.duration);
                statement.bindLong(6, item.isWatched ? 1L : 0L);
                Long lastWatchedMillis = AppUtils.dateToMillis(item.lastWatchedDate);
                if (lastWatchedMillis == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, lastWatchedMillis.longValue());
                }
                // updatedAt is already a long, so it is bound without conversion.
                statement.bindLong(8, item.updatedAt);
                // isDeleted and dirty are stored as 1 or 0. For example, a progress row marked
                // deleted and still unsynced writes 1 at 9 and 1 at 10.
                statement.bindLong(9, item.isDeleted ? 1L : 0L);
                statement.bindLong(10, item.dirty ? 1L : 0L);
                statement.bindLong(11, item.userId);
                statement.bindLong(12, item.playlistId);
                statement.bindString(13, item.episodeId);
                return;
            }
            case 12: {
                // Unlike the episode progress in case 11, filmId is numeric, so every key value
                // here uses bindLong.
                FilmProgressEntity item = (FilmProgressEntity) obj;
                statement.bindLong(1, item.userId);
                statement.bindLong(2, item.playlistId);
                statement.bindLong(3, item.filmId);
                statement.bindLong(4, item.progress);
                statement.bindLong(5, item.duration);
                statement.bindLong(6, item.isWatched ? 1L : 0L);
                Long lastWatchedMillis = AppUtils.dateToMillis(item.lastWatchedDate);
                if (lastWatchedMillis == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, lastWatchedMillis.longValue());
                }
                // The key repeats at 8 to 10.
                statement.bindLong(8, item.userId);
                statement.bindLong(9, item.playlistId);
                statement.bindLong(10, item.filmId);
                return;
            }
            case 13:
                // Only the group id is bound, matching the DELETE in case 13.
                statement.bindLong(1, ((GroupEntity) obj).id);
                return;
            case 14: {
                // The category id, both names, the type and accentColor go to bindString with no
                // null branch, so each must be non-null.
                GroupEntity item = (GroupEntity) obj;
                statement.bindLong(1, item.id);
                statement.bindLong(2, item.playlistId);
                statement.bindString(3, item.categoryId);
                statement.bindString(4, item.originalName);
                statement.bindString(5, item.customName);
                statement.bindString(6, item.type);
                // The entity's order field is the value written to the `displayOrder` column.
                statement.bindLong(7, item.order);
                // A null addedOn, or a null conversion result, stores NULL in `addedOn`.
                Long addedOnMillis = AppUtils.dateToMillis(item.addedOn);
                if (addedOnMillis == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, addedOnMillis.longValue());
                }
                statement.bindLong(9, item.isVisible ? 1L : 0L);
                // userId is optional for groups. A null value is stored as NULL.
                Long userId = item.userId;
                if (userId == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, userId.longValue());
                }
                // isCustom and isAllPlaylists are each written as 1 or 0.
                statement.bindLong(11, item.isCustom ? 1L : 0L);
                statement.bindLong(12, item.isAllPlaylists ? 1L : 0L);
                statement.bindString(13, item.accentColor);
                // The id repeats at 14 for the WHERE clause.
                statement.bindLong(14, item.id);
                return;
            }
            case 15: {
                GroupLockEntity item = (GroupLockEntity) obj;
                // Four SET values, then the same three key fields again at 5 to 7.
                statement.bindLong(1, item.userId);
                statement.bindLong(2, item.playlistId);
                statement.bindLong(3, item.groupId);
                statement.bindLong(4, item.isLocked ? 1L : 0L);
                statement.bindLong(5, item.userId);
                statement.bindLong(6, item.playlistId);
                statement.bindLong(7, item.groupId);
                return;
            }
            case 16: {
                GroupVisibilityEntity item = (GroupVisibilityEntity) obj;
                // Five placeholders: userId, groupId and the visibility flag, then userId and
                // groupId again for the WHERE.
                statement.bindLong(1, item.userId);
                statement.bindLong(2, item.groupId);
                statement.bindLong(3, item.isVisible ? 1L : 0L);
                statement.bindLong(4, item.userId);
                statement.bindLong(5, item.groupId);
                return;
            }
            case 17: {
                // The order is userId, playlistId, movieId, as in the DELETE in case 17.
                MovieFavoriteEntity item = (MovieFavoriteEntity) obj;
                statement.bindLong(1, item.userId);
                statement.bindLong(2, item.playlistId);
                statement.bindLong(3, item.movieId);
                return;
            }
            case 18: {
                ParentalCodeEntity item = (ParentalCodeEntity) obj;
                statement.bindLong(1, item.userId);
                // pinCode is nullable and becomes NULL when absent.
                String pinCode = item.pinCode;
                if (pinCode == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, pinCode);
                }
                statement.bindLong(3, item.isActive ? 1L : 0L);
                // failedAttempts is bound as a plain number.
                statement.bindLong(4, item.failedAttempts);
                Long lastUpdatedMillis = AppUtils.dateToMillis(item.lastUpdated);
                if (lastUpdatedMillis == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, lastUpdatedMillis.longValue());
                }
                // The userId repeats at 6 as the only WHERE key.
                statement.bindLong(6, item.userId);
                return;
            }
            case 19:
                // Only playlistId is bound, matching the DELETE in case 19.
                statement.bindLong(1, ((PlaylistEntity) obj).playlistId);
                return;
            case 20: {
                PlaylistEntity item = (PlaylistEntity) obj;
                // Each text field from 3 to 7 and epgUrl at 12 has its own null branch, so any of
                // them can be stored as NULL.
                statement.bindLong(1, item.playlistId);
                statement.bindLong(2, item.userOwnerId);
                String name = item.name;
                if (name == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, name);
                }
                String type = item.type;
                if (type == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, type);
                }
                String serverUrl = item.serverUrl;
                if (serverUrl == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, serverUrl);
                }
                String username = item.username;
                if (username == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, username);
                }
                String password = item.password;
                if (password == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, password);
                }
                statement.bindLong(8, item.isActive ? 1L : 0L);
                statement.bindLong(9, item.displayOrder);
                // Both the added date and the last-update date go through dateToMillis. Each
                // becomes NULL on its own when its conversion yields null.
                Long addedMillis = AppUtils.dateToMillis(item.addedDate);
                if (addedMillis == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, addedMillis.longValue());
                }
                Long lastUpdateMillis = AppUtils.dateToMillis(item.lastUpdateDate);
                if (lastUpdateMillis == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, lastUpdateMillis.longValue());
                }
                String epgUrl = item.epgUrl;
                if (epgUrl == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, epgUrl);
                }
                // playlistId repeats at 13 for the WHERE clause.
                statement.bindLong(13, item.playlistId);
                return;
            }
            case 21: {
                PlaylistEpgSourceEntity item = (PlaylistEpgSourceEntity) obj;
                // sourceId is bound at 1 and again at 10 as the WHERE key.
                statement.bindLong(1, item.sourceId);
                statement.bindLong(2, item.userId);
                statement.bindLong(3, item.playlistId);
                // url has no null branch and must be non-null. label, by contrast, may be NULL.
                statement.bindString(4, item.url);
                statement.bindLong(5, item.priority);
                statement.bindLong(6, item.enabled ? 1L : 0L);
                String label = item.label;
                if (label == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, label);
                }
                // createdAt and updatedAt are already longs and are bound without conversion.
                statement.bindLong(8, item.createdAt);
                statement.bindLong(9, item.updatedAt);
                statement.bindLong(10, item.sourceId);
                return;
            }
            case 22: {
                PlaylistSyncMappingEntity item = (PlaylistSyncMappingEntity) obj;
                statement.bindLong(1, item.playlistId);
                // remotePlaylistUuid goes to bindString without a null check, so it must be
                // non-null.
                statement.bindString(2, item.remotePlaylistUuid);
                statement.bindLong(3, item.userId);
                // lastSyncedAt becomes NULL when dateToMillis yields null.
                Long lastSyncedMillis = AppUtils.dateToMillis(item.lastSyncedAt);
                if (lastSyncedMillis == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, lastSyncedMillis.longValue());
                }
                statement.bindLong(5, item.lastRevision);
                // The local playlistId at 6 is the WHERE key.
                statement.bindLong(6, item.playlistId);
                return;
            }
            case 23:
                // Only the recording id is bound, matching the DELETE in case 23.
                statement.bindLong(1, ((RecordingEntity) obj).id);
                return;
            case 24: {
                RecordingEntity item = (RecordingEntity) obj;
                // The numeric identifiers at 1 to 4 and at 6 are bound directly, so none of them
                // can be NULL in this row.
                statement.bindLong(1, item.id);
                statement.bindLong(2, item.userId);
                statement.bindLong(3, item.playlistId);
                statement.bindLong(4, item.channelId);
                String channelTvgId = item.channelTvgId;
                if (channelTvgId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, channelTvgId);
                }
                statement.bindLong(6, item.groupId);
                statement.bindLong(7, item.isCustomGroupContext ? 1L : 0L);
                String channelName = item.channelName;
                if (channelName == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, channelName);
                }
                String channelLogoUrl = item.channelLogoUrl;
                if (channelLogoUrl == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, channelLogoUrl);
                }
                String title = item.title;
                if (title == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, title);
                }
                String description = item.description;
                if (description == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, description);
                }
                String note = item.note;
                if (note == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, note);
                }
                // The program times, the padding minutes and the effective start and end are all
                // bound as stored. This method does not derive the effective times from the
                // padding.
                statement.bindLong(13, item.programStartUtcMillis);
                statement.bindLong(14, item.programEndUtcMillis);
                statement.bindLong(15, item.startPaddingMinutes);
                statement.bindLong(16, item.endPaddingMinutes);
                statement.bindLong(17, item.effectiveStartUtcMillis);
                statement.bindLong(18, item.effectiveEndUtcMillis);
                statement.bindLong(19, item.epgProgramId);
                String sourceUrl = item.sourceUrl;
                if (sourceUrl == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, sourceUrl);
                }
                String programIconUrl = item.programIconUrl;
                if (programIconUrl == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, programIconUrl);
                }
                String playbackUri = item.playbackUri;
                if (playbackUri == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, playbackUri);
                }
                String outputPath = item.outputPath;
                if (outputPath == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, outputPath);
                }
                // isHls is written as 1 or 0.
                statement.bindLong(24, item.isHls ? 1L : 0L);
                String status = item.status;
                if (status == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, status);
                }
                // The created, updated, started and completed timestamps and the byte count are
                // longs bound as they are, so an unset value is written as whatever number the
                // entity holds, not as NULL.
                statement.bindLong(26, item.createdAt);
                statement.bindLong(27, item.updatedAt);
                statement.bindLong(28, item.startedAt);
                statement.bindLong(29, item.completedAt);
                statement.bindLong(30, item.bytesRecorded);
                String failureReason = item.failureReason;
                if (failureReason == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindString(31, failureReason);
                }
                // The id repeats at 32 for the WHERE clause.
                statement.bindLong(32, item.id);
                return;
            }
            case 25: {
                ReminderEntity item = (ReminderEntity) obj;
                // The reminder's id at 1 and again at 18 is the only key.
                statement.bindLong(1, item.id);
                statement.bindLong(2, item.userId);
                String contentType = item.contentType;
                if (contentType == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, contentType);
                }
                String contentId = item.contentId;
                if (contentId == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, contentId);
                }
                statement.bindLong(5, item.playlistId);
                statement.bindLong(6, item.channelId);
                statement.bindLong(7, item.groupId);
                // isCustomGroupContext is written as 1 or 0.
                statement.bindLong(8, item.isCustomGroupContext ? 1L : 0L);
                String title = item.title;
                if (title == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, title);
                }
                statement.bindLong(10, item.programStartUtcMillis);
                statement.bindLong(11, item.programEndUtcMillis);
                String channelName = item.channelName;
                if (channelName == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, channelName);
                }
                String channelLogoUrl = item.channelLogoUrl;
                if (channelLogoUrl == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, channelLogoUrl);
                }
                // scheduledAt (a UTC LocalDateTime, unlike the other date fields) is stored as UTC
                // epoch millis.
                Long scheduledAtMillis = item.scheduledAt == null ? null : item.scheduledAt.toInstant(org.threeten.bp.ZoneOffset.UTC).toEpochMilli();
                // A null scheduledAt short-circuits before toInstant, so NULL is bound instead of
                // throwing. For example, a LocalDateTime one second past the epoch at UTC binds
                // 1000.
                if (scheduledAtMillis == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, scheduledAtMillis.longValue());
                }
                // isRecurring and isActive at 17 are each written as 1 or 0.
                statement.bindLong(15, item.isRecurring ? 1L : 0L);
                String note = item.note;
                if (note == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, note);
                }
                statement.bindLong(17, item.isActive ? 1L : 0L);
                // The id repeats at 18 for the WHERE clause.
                statement.bindLong(18, item.id);
                return;
            }
            case 26: {
                // The order is userId, playlistId, serieId, as in the DELETE in case 26.
                SerieFavoriteEntity item = (SerieFavoriteEntity) obj;
                statement.bindLong(1, item.userId);
                statement.bindLong(2, item.playlistId);
                statement.bindLong(3, item.serieId);
                return;
            }
            case 27:
                // The series-progress binding lives in its own method, which must fill all ten
                // placeholders of the statement in case 27.
                bindSerieProgress(statement, obj);
                return;
            case 28:
                // Only the userId is bound, matching the DELETE in case 28.
                statement.bindLong(1, ((UserEntity) obj).userId);
                return;
            default: {
                // This branch serves kind 29 and every kind outside 0 to 28, just as the default
                // branch of createQuery() does.
                UserEntity item = (UserEntity) obj;
                statement.bindLong(1, item.userId);
                // name and avatar go to bindString with no null branch, so a user must have both
                // set for this UPDATE.
                statement.bindString(2, item.name);
                statement.bindString(3, item.avatar);
                // createdAt and lastActiveAt each go through dateToMillis, and each becomes NULL
                // independently.
                Long createdAtMillis = AppUtils.dateToMillis(item.createdAt);
                if (createdAtMillis == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, createdAtMillis.longValue());
                }
                Long lastActiveAtMillis = AppUtils.dateToMillis(item.lastActiveAt);
                if (lastActiveAtMillis == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, lastActiveAtMillis.longValue());
                }
                // The userId repeats at 6 for the WHERE clause.
                statement.bindLong(6, item.userId);
                return;
            }
        }
    }

    /**
     * Binds the serie_progress UPDATE: seven SET values and then the three key fields. obj must be
     * a SerieProgressEntity, or the cast throws ClassCastException.
     */
    private final void bindSerieProgress(SupportSQLiteStatement statement, Object obj) {
        SerieProgressEntity item = (SerieProgressEntity) obj;
        statement.bindLong(1, item.userId);
        statement.bindLong(2, item.playlistId);
        statement.bindLong(3, item.serieId);
        // The last season and episode watched are plain numbers with no NULL case.
        statement.bindLong(4, item.lastSeasonWatched);
        statement.bindLong(5, item.lastEpisodeWatched);
        statement.bindLong(6, item.isWatched ? 1L : 0L);
        // lastWatchedDate becomes NULL when dateToMillis yields null, and otherwise becomes its
        // long value.
        Long lastWatchedMillis = AppUtils.dateToMillis(item.lastWatchedDate);
        if (lastWatchedMillis == null) {
            statement.bindNull(7);
        } else {
            statement.bindLong(7, lastWatchedMillis.longValue());
        }
        // The key repeats at 8 to 10 in the WHERE order userId, playlistId, serieId.
        statement.bindLong(8, item.userId);
        statement.bindLong(9, item.playlistId);
        statement.bindLong(10, item.serieId);
    }
}
