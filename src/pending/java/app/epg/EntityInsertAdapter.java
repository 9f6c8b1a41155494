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
import q2.i_2;
import q2.x_2;
import w2.j;

/**
 * One adapter serves every table listed in c(); tableId picks both the SQL text and the binding
 * branch in q, so the two switches must stay in step.
 */
public final class EntityInsertAdapter extends i_2 {

    // Selects which table/entity this shared adapter builds the statement for and binds.
    public final int tableId;

    /**
     * tableId is stored once and never changes, so one instance always produces one statement
     * shape. A caller needing another table needs another instance.
     */
    public EntityInsertAdapter(x_2 database, int tableId) {
        super(database);
        this.tableId = tableId;
    }

    /**
     * Binds the 31 placeholders of case 24's `recordings` insert. The indexes follow that column
     * list: index 1 is `id`, index 13 is `programStartUtcMillis`, and index 31 is `failureReason`.
     */
    private final void bindRecording(j statement, Object obj) {
        RecordingEntity entity = (RecordingEntity) obj;
        // Position 1 sits inside nullif(?, 0) in the SQL, so an id of 0 is stored as NULL and is
        // not inserted as a literal 0.
        statement.q(1, entity.id);
        statement.q(2, entity.userId);
        statement.q(3, entity.playlistId);
        statement.q(4, entity.channelId);
        String channelTvgId = entity.channelTvgId;
        // Each nullable String gets its own branch so that a null field never reaches the
        // string-binding call. The same pattern repeats for every optional text column below.
        if (channelTvgId == null) {
            statement.z(5);
        } else {
            statement.i(5, channelTvgId);
        }
        statement.q(6, entity.groupId);
        // Booleans are stored as 1 or 0 because SQLite has no boolean type. Readers must decode
        // them the same way.
        statement.q(7, entity.isCustomGroupContext ? 1L : 0L);
        String channelName = entity.channelName;
        if (channelName == null) {
            statement.z(8);
        } else {
            statement.i(8, channelName);
        }
        String channelLogoUrl = entity.channelLogoUrl;
        if (channelLogoUrl == null) {
            statement.z(9);
        } else {
            statement.i(9, channelLogoUrl);
        }
        String title = entity.title;
        if (title == null) {
            statement.z(10);
        } else {
            statement.i(10, title);
        }
        String description = entity.description;
        if (description == null) {
            statement.z(11);
        } else {
            statement.i(11, description);
        }
        String note = entity.note;
        if (note == null) {
            statement.z(12);
        } else {
            statement.i(12, note);
        }
        // Positions 13 to 18 are bound as plain numbers with no null check. These fields must be
        // primitives, or unboxing a null would throw here.
        statement.q(13, entity.programStartUtcMillis);
        statement.q(14, entity.programEndUtcMillis);
        statement.q(15, entity.startPaddingMinutes);
        statement.q(16, entity.endPaddingMinutes);
        statement.q(17, entity.effectiveStartUtcMillis);
        statement.q(18, entity.effectiveEndUtcMillis);
        statement.q(19, entity.epgProgramId);
        String sourceUrl = entity.sourceUrl;
        if (sourceUrl == null) {
            statement.z(20);
        } else {
            statement.i(20, sourceUrl);
        }
        String programIconUrl = entity.programIconUrl;
        if (programIconUrl == null) {
            statement.z(21);
        } else {
            statement.i(21, programIconUrl);
        }
        String playbackUri = entity.playbackUri;
        if (playbackUri == null) {
            statement.z(22);
        } else {
            statement.i(22, playbackUri);
        }
        String outputPath = entity.outputPath;
        if (outputPath == null) {
            statement.z(23);
        } else {
            statement.i(23, outputPath);
        }
        statement.q(24, entity.isHls ? 1L : 0L);
        String status = entity.status;
        if (status == null) {
            statement.z(25);
        } else {
            statement.i(25, status);
        }
        statement.q(26, entity.createdAt);
        statement.q(27, entity.updatedAt);
        statement.q(28, entity.startedAt);
        statement.q(29, entity.completedAt);
        statement.q(30, entity.bytesRecorded);
        String failureReason = entity.failureReason;
        if (failureReason == null) {
            statement.z(31);
        } else {
            statement.i(31, failureReason);
        }
    }

    /**
     * Binds the 7 columns of the `serie_favorites` insert in case 27. Its body matches the inline
     * case 26 block, which uses the ignore variant of the same column list.
     */
    private final void bindSerieFavorite(j statement, Object obj) {
        SerieFavoriteEntity entity = (SerieFavoriteEntity) obj;
        statement.q(1, entity.userId);
        statement.q(2, entity.playlistId);
        // The widening cast to long lets serieId share the numeric binding used for the other id
        // columns.
        statement.q(3, (long) entity.serieId);
        // A null addedDate, or a date that AppUtils.dateToMillis returns as null, leaves position
        // 4 on the null branch. The dates are stored as epoch milliseconds.
        Long addedMillis = AppUtils.dateToMillis(entity.addedDate);
        if (addedMillis == null) {
            statement.z(4);
        } else {
            statement.q(4, addedMillis);
        }
        statement.q(5, entity.updatedAt);
        statement.q(6, entity.isDeleted ? 1L : 0L);
        statement.q(7, entity.dirty ? 1L : 0L);
    }

    /**
     * Binds the 7 columns of the plain `serie_progress` insert in case 28. Because that SQL has no
     * conflict clause, a second row with the same key fails instead of replacing the first.
     */
    private final void bindSerieProgress(j statement, Object obj) {
        SerieProgressEntity entity = (SerieProgressEntity) obj;
        statement.q(1, entity.userId);
        statement.q(2, entity.playlistId);
        statement.q(3, (long) entity.serieId);
        statement.q(4, (long) entity.lastSeasonWatched);
        statement.q(5, (long) entity.lastEpisodeWatched);
        statement.q(6, entity.isWatched ? 1L : 0L);
        Long lastWatchedMillis = AppUtils.dateToMillis(entity.lastWatchedDate);
        if (lastWatchedMillis == null) {
            statement.z(7);
        } else {
            statement.q(7, lastWatchedMillis);
        }
    }

    @Override
    public final String c() {
        // Several tables appear twice with different conflict clauses: cases 2 and 3, 6 and 7, 18
        // and 19, and 26 and 27. Each pair shares its binding code and differs only in what
        // happens when a row already exists.
        switch (this.tableId) {
            case 0: return "INSERT OR REPLACE INTO `chaines_tv` (`id`,`userId`,`playlistId`,`groupId`,`nom`,`urlStream`,`logoUrl`,`tvgId`,`dateAjout`,`tv_archive`,`tvArchiveDuration`,`category_id`,`displayOrder`,`originalOrder`,`customName`,`isHidden`,`idGroupe`,`groupe`,`isFavorite`,`group_order`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // nullif(?, 0) turns a bound 0 into NULL. Entities whose key is still 0 can therefore
            // be inserted without choosing an id, while a non-zero value writes that exact id.
            case 1: return "INSERT OR REPLACE INTO `epg` (`id`,`playlistId`,`sourceId`,`channel`,`displayName`,`title`,`desc`,`icon`,`start`,`stop`,`isEmpty`,`durationMinutes`,`startPosition`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            // Plain INSERT with no conflict clause. A duplicate key raises a constraint error
            // here, whereas case 3 replaces the existing row.
            case 2: return "INSERT INTO `episodes` (`id`,`userId`,`playlistId`,`serie_id`,`episodeNum`,`title`,`season`,`containerExtension`,`durationSecs`,`duration`,`videoCodec`,`videoWidth`,`videoHeight`,`videoFrameRate`,`audioCodec`,`audioChannels`,`audioLanguage`,`audioBitrate`,`bitrate`,`added`,`directSource`,`episodeProgress`,`episodeDuration`,`isWatched`,`thumbnailUrl`,`description`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 3: return "INSERT OR REPLACE INTO `episodes` (`id`,`userId`,`playlistId`,`serie_id`,`episodeNum`,`title`,`season`,`containerExtension`,`durationSecs`,`duration`,`videoCodec`,`videoWidth`,`videoHeight`,`videoFrameRate`,`audioCodec`,`audioChannels`,`audioLanguage`,`audioBitrate`,`bitrate`,`added`,`directSource`,`episodeProgress`,`episodeDuration`,`isWatched`,`thumbnailUrl`,`description`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 4: return "INSERT OR REPLACE INTO `films` (`id`,`idGroupe`,`nom`,`urlStream`,`logoUrl`,`description`,`note`,`groupe`,`category_id`,`type`,`tvgId`,`qualite`,`langue`,`annee`,`backdropUrl`,`realisateur`,`acteurs`,`genres`,`duree`,`dateSortie`,`trailerUrl`,`dateAjout`,`extension`,`film_progress`,`film_duration`,`is_watched`,`group_order`,`tmdb_id`,`userId`,`playlistId`,`groupId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 5: return "INSERT OR REPLACE INTO `series` (`id`,`nom`,`urlStream`,`userId`,`playlistId`,`groupId`,`logoUrl`,`groupe`,`description`,`note`,`idGroupe`,`episodeProgress`,`episodeDuration`,`tvgId`,`qualite`,`isWatched`,`backdropUrl`,`trailerUrl`,`dateAjout`,`extension`,`category_id`,`group_order`,`tmdb_id`,`nomSerie`,`saisonN`,`episodeN`,`titreEpisode`,`genres`,`dateSortie`,`dureeEpisode`,`acteurs`,`realisateur`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // INSERT OR IGNORE keeps an existing favorite untouched and silently drops the new
            // row. Case 7 overwrites the existing row instead.
            case 6: return "INSERT OR IGNORE INTO `chaine_favorites` (`userId`,`playlistId`,`chaineId`,`addedDate`,`displayOrder`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?)";
            case 7: return "INSERT OR REPLACE INTO `chaine_favorites` (`userId`,`playlistId`,`chaineId`,`addedDate`,`displayOrder`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?)";
            case 8: return "INSERT OR REPLACE INTO `content_hashes` (`content_type`,`content_id`,`user_id`,`playlist_id`,`hash`,`last_checked`) VALUES (?,?,?,?,?,?)";
            // Cases 9, 13, 14, 16, 17, 20 and 28 use plain INSERT. Callers must avoid duplicate
            // keys or be ready to handle the constraint failure.
            case 9: return "INSERT INTO `continue_watching` (`userId`,`playlistId`,`contentType`,`contentId`,`lastWatchedDate`) VALUES (?,?,?,?,?)";
            case 10: return "INSERT OR REPLACE INTO `custom_group_entries` (`id`,`groupId`,`contentType`,`contentId`,`playlistId`,`userId`,`addedAt`,`position`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            case 11: return "INSERT OR REPLACE INTO `epg_channel_source_override` (`overrideId`,`userId`,`playlistId`,`localChannelId`,`preferredSourceId`,`strictMode`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            case 12: return "INSERT OR REPLACE INTO `epg_manual_channel_map` (`mapId`,`userId`,`playlistId`,`sourceId`,`sourceChannelId`,`localChannelId`,`locked`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            case 13: return "INSERT INTO `episode_progress` (`userId`,`playlistId`,`episodeId`,`progress`,`duration`,`isWatched`,`lastWatchedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            case 14: return "INSERT INTO `film_progress` (`userId`,`playlistId`,`filmId`,`progress`,`duration`,`isWatched`,`lastWatchedDate`) VALUES (?,?,?,?,?,?,?)";
            // OR IGNORE combined with nullif: a new group with id 0 is inserted, while a group
            // whose explicit id already exists leaves the stored row unchanged.
            case 15: return "INSERT OR IGNORE INTO `groups` (`id`,`playlistId`,`categoryId`,`originalName`,`customName`,`type`,`displayOrder`,`addedOn`,`isVisible`,`userId`,`isCustom`,`isAllPlaylists`,`accentColor`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            case 16: return "INSERT INTO `group_locks` (`userId`,`playlistId`,`groupId`,`isLocked`) VALUES (?,?,?,?)";
            case 17: return "INSERT INTO `group_visibility` (`userId`,`groupId`,`isVisible`) VALUES (?,?,?)";
            case 18: return "INSERT OR IGNORE INTO `movie_favorites` (`userId`,`playlistId`,`movieId`,`addedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?)";
            case 19: return "INSERT OR REPLACE INTO `movie_favorites` (`userId`,`playlistId`,`movieId`,`addedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?)";
            case 20: return "INSERT INTO `parental_codes` (`userId`,`pinCode`,`isActive`,`failedAttempts`,`lastUpdated`) VALUES (?,?,?,?,?)";
            case 21: return "INSERT OR REPLACE INTO `playlists` (`playlistId`,`userOwnerId`,`name`,`type`,`serverUrl`,`username`,`password`,`isActive`,`displayOrder`,`addedDate`,`lastUpdateDate`,`epgUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            case 22: return "INSERT OR REPLACE INTO `playlist_epg_source` (`sourceId`,`userId`,`playlistId`,`url`,`priority`,`enabled`,`label`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            case 23: return "INSERT OR REPLACE INTO `playlist_sync_mapping` (`playlistId`,`remotePlaylistUuid`,`userId`,`lastSyncedAt`,`lastRevision`) VALUES (?,?,?,?,?)";
            case 24: return "INSERT OR REPLACE INTO `recordings` (`id`,`userId`,`playlistId`,`channelId`,`channelTvgId`,`groupId`,`isCustomGroupContext`,`channelName`,`channelLogoUrl`,`title`,`description`,`note`,`programStartUtcMillis`,`programEndUtcMillis`,`startPaddingMinutes`,`endPaddingMinutes`,`effectiveStartUtcMillis`,`effectiveEndUtcMillis`,`epgProgramId`,`sourceUrl`,`programIconUrl`,`playbackUri`,`outputPath`,`isHls`,`status`,`createdAt`,`updatedAt`,`startedAt`,`completedAt`,`bytesRecorded`,`failureReason`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 25: return "INSERT OR REPLACE INTO `reminders` (`id`,`userId`,`contentType`,`contentId`,`playlistId`,`channelId`,`groupId`,`isCustomGroupContext`,`title`,`programStartUtcMillis`,`programEndUtcMillis`,`channelName`,`channelLogoUrl`,`scheduledAt`,`isRecurring`,`note`,`isActive`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 26: return "INSERT OR IGNORE INTO `serie_favorites` (`userId`,`playlistId`,`serieId`,`addedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?)";
            case 27: return "INSERT OR REPLACE INTO `serie_favorites` (`userId`,`playlistId`,`serieId`,`addedDate`,`updatedAt`,`isDeleted`,`dirty`) VALUES (?,?,?,?,?,?,?)";
            case 28: return "INSERT INTO `serie_progress` (`userId`,`playlistId`,`serieId`,`lastSeasonWatched`,`lastEpisodeWatched`,`isWatched`,`lastWatchedDate`) VALUES (?,?,?,?,?,?,?)";
            // The default case matches tableId 29 and every other unlisted value. It must stay
            // consistent with the default branch in q.
            default: return "INSERT OR REPLACE INTO `users` (`userId`,`name`,`avatar`,`created_at`,`last_active_at`) VALUES (nullif(?, 0),?,?,?,?)";
        }
    }

    @Override
    public final void q(j statement, Object obj) {
        switch (this.tableId) {
            case 0: {
                ChaineTVEntity entity = (ChaineTVEntity) obj;
                // Positions 1 to 20 follow the `chaines_tv` column list in order. Moving a binding
                // without also reordering the SQL writes values into the wrong columns.
                statement.q(1, (long) entity.channelId);
                statement.q(2, entity.playlistId);
                statement.q(3, (long) entity.position);
                Long dbId = entity.dbId;
                if (dbId == null) {
                    statement.z(4);
                } else {
                    statement.q(4, (long) dbId);
                }
                statement.i(5, entity.name);
                statement.i(6, entity.tvgLogo);
                statement.i(7, entity.logoUrl);
                statement.i(8, entity.tvgId);
                statement.q(9, (long) entity.sortIndex);
                statement.q(10, (long) entity.state);
                // The first call's result is discarded, and the next line calls getSortOrder()
                // again and unboxes it. A null from that getter throws at the unboxing.
                entity.getSortOrder();
                statement.q(11, (long) entity.getSortOrder().intValue());
                statement.i(12, entity.getStreamUrl());
                Integer sourceOrder = entity.sourceOrder;
                if (sourceOrder == null) {
                    statement.z(13);
                } else {
                    statement.q(13, (long) sourceOrder);
                }
                Integer lastOrder = entity.lastOrder;
                if (lastOrder == null) {
                    statement.z(14);
                } else {
                    statement.q(14, (long) lastOrder);
                }
                statement.i(15, entity.getEpgName());
                // Booleans are stored as 1 or 0 in integer columns, the same convention used in
                // every other branch.
                statement.q(16, entity.visible ? 1 : 0);
                statement.q(17, (long) entity.listIndex);
                statement.i(18, entity.groupTitle);
                statement.q(19, entity.selected ? 1 : 0);
                statement.q(20, entity.pinnedIndex);
                return;
            }
            case 1: {
                EPGEntity entity = (EPGEntity) obj;
                // Position 1 is inside nullif(?, 0) in the `epg` SQL, so a rowId of 0 lets the row
                // be inserted without a chosen id.
                statement.q(1, (long) entity.rowId);
                Long dbId = entity.dbId;
                if (dbId == null) {
                    statement.z(2);
                } else {
                    statement.q(2, (long) dbId);
                }
                Long serverId = entity.serverId;
                if (serverId == null) {
                    statement.z(3);
                } else {
                    statement.q(3, (long) serverId);
                }
                statement.i(4, entity.channelKey);
                statement.i(5, entity.channelName);
                statement.i(6, entity.title);
                statement.i(7, entity.description);
                statement.i(8, entity.imageUrl);
                // Start and stop are bound as text, unlike the millisecond longs used for time
                // columns in other tables. Any ordering on these columns is therefore textual.
                statement.i(9, entity.startTime);
                statement.i(10, entity.stopTime);
                statement.q(11, entity.reminderSet ? 1 : 0);
                statement.q(12, (long) entity.channelNumber);
                statement.q(13, (long) entity.progressPercent);
                return;
            }
            case 2: {
                EpisodeEntity episodeEntity = (EpisodeEntity) obj;
                // Cases 2 and 3 bind identically and differ only in their SQL conflict clause. A
                // change to one must be copied to the other.
                statement.i(1, episodeEntity.remoteId);
                Long playlistId = episodeEntity.playlistId;
                if (playlistId == null) {
                    statement.z(2);
                } else {
                    statement.q(2, (long) playlistId);
                }
                Long channelId = episodeEntity.channelId;
                if (channelId == null) {
                    statement.z(3);
                } else {
                    statement.q(3, (long) channelId);
                }
                statement.i(4, episodeEntity.getDisplayName());
                statement.q(5, (long) episodeEntity.episodeNumber);
                statement.i(6, episodeEntity.getFilePath());
                statement.q(7, (long) episodeEntity.seasonNumber);
                statement.i(8, episodeEntity.getSummary());
                statement.q(9, (long) episodeEntity.durationSec);
                statement.i(10, episodeEntity.getImageUrl());
                statement.i(11, episodeEntity.status);
                statement.q(12, (long) episodeEntity.progressSec);
                statement.q(13, (long) episodeEntity.totalSec);
                statement.i(14, episodeEntity.genre);
                statement.i(15, episodeEntity.sourceUrl);
                statement.q(16, (long) episodeEntity.releaseYear);
                statement.i(17, episodeEntity.language);
                statement.q(18, (long) episodeEntity.sortOrder);
                statement.q(19, (long) episodeEntity.position);
                statement.i(20, episodeEntity.getTitle());
                statement.i(21, episodeEntity.getSubtitle());
                // Positions 22 and 23 are bound from numeric fields with no null check, like the
                // other primitive columns here.
                statement.q(22, episodeEntity.lastWatchedAt);
                statement.q(23, episodeEntity.updatedAt);
                statement.q(24, episodeEntity.watched ? 1 : 0);
                statement.i(25, episodeEntity.getNotes());
                statement.i(26, episodeEntity.getPosterUrl());
                return;
            }
            case 3: {
                EpisodeEntity episodeEntity = (EpisodeEntity) obj;
                statement.i(1, episodeEntity.remoteId);
                Long playlistId = episodeEntity.playlistId;
                if (playlistId == null) {
                    statement.z(2);
                } else {
                    statement.q(2, (long) playlistId);
                }
                Long channelId = episodeEntity.channelId;
                if (channelId == null) {
                    statement.z(3);
                } else {
                    statement.q(3, (long) channelId);
                }
                statement.i(4, episodeEntity.getDisplayName());
                statement.q(5, (long) episodeEntity.episodeNumber);
                statement.i(6, episodeEntity.getFilePath());
                statement.q(7, (long) episodeEntity.seasonNumber);
                statement.i(8, episodeEntity.getSummary());
                statement.q(9, (long) episodeEntity.durationSec);
                statement.i(10, episodeEntity.getImageUrl());
                statement.i(11, episodeEntity.status);
                statement.q(12, (long) episodeEntity.progressSec);
                statement.q(13, (long) episodeEntity.totalSec);
                statement.i(14, episodeEntity.genre);
                statement.i(15, episodeEntity.sourceUrl);
                statement.q(16, (long) episodeEntity.releaseYear);
                statement.i(17, episodeEntity.language);
                statement.q(18, (long) episodeEntity.sortOrder);
                statement.q(19, (long) episodeEntity.position);
                statement.i(20, episodeEntity.getTitle());
                statement.i(21, episodeEntity.getSubtitle());
                statement.q(22, episodeEntity.lastWatchedAt);
                statement.q(23, episodeEntity.updatedAt);
                statement.q(24, episodeEntity.watched ? 1 : 0);
                statement.i(25, episodeEntity.getNotes());
                statement.i(26, episodeEntity.getPosterUrl());
                return;
            }
            case 4: {
                FilmEntity entity = (FilmEntity) obj;
                statement.q(1, entity.id);
                statement.q(2, entity.categoryId);
                String name = entity.name;
                if (name == null) {
                    statement.z(3);
                } else {
                    statement.i(3, name);
                }
                String imageUrl = entity.imageUrl;
                if (imageUrl == null) {
                    statement.z(4);
                } else {
                    statement.i(4, imageUrl);
                }
                String description = entity.description;
                if (description == null) {
                    statement.z(5);
                } else {
                    statement.i(5, description);
                }
                String rating = entity.rating;
                if (rating == null) {
                    statement.z(6);
                } else {
                    statement.i(6, rating);
                }
                String cast = entity.cast;
                if (cast == null) {
                    statement.z(7);
                } else {
                    statement.i(7, cast);
                }
                // The getter is called twice, once for the check and once for the value. The two
                // results are assumed to be the same.
                if (entity.getGroupTitle() == null) {
                    statement.z(8);
                } else {
                    statement.i(8, entity.getGroupTitle());
                }
                String country = entity.country;
                if (country == null) {
                    statement.z(9);
                } else {
                    statement.i(9, country);
                }
                String language = entity.language;
                if (language == null) {
                    statement.z(10);
                } else {
                    statement.i(10, language);
                }
                String extension = entity.extension;
                if (extension == null) {
                    statement.z(11);
                } else {
                    statement.i(11, extension);
                }
                String containerFormat = entity.containerFormat;
                if (containerFormat == null) {
                    statement.z(12);
                } else {
                    statement.i(12, containerFormat);
                }
                String subtitleUrl = entity.subtitleUrl;
                if (subtitleUrl == null) {
                    statement.z(13);
                } else {
                    statement.i(13, subtitleUrl);
                }
                Integer sortOrder = entity.sortOrder;
                if (sortOrder == null) {
                    statement.z(14);
                } else {
                    statement.q(14, (long) sortOrder);
                }
                String tvgId = entity.tvgId;
                if (tvgId == null) {
                    statement.z(15);
                } else {
                    statement.i(15, tvgId);
                }
                String title = entity.title;
                if (title == null) {
                    statement.z(16);
                } else {
                    statement.i(16, title);
                }
                String originalTitle = entity.originalTitle;
                if (originalTitle == null) {
                    statement.z(17);
                } else {
                    statement.i(17, originalTitle);
                }
                String synopsis = entity.synopsis;
                if (synopsis == null) {
                    statement.z(18);
                } else {
                    statement.i(18, synopsis);
                }
                String posterUrl = entity.posterUrl;
                if (posterUrl == null) {
                    statement.z(19);
                } else {
                    statement.i(19, posterUrl);
                }
                String backdropUrl = entity.backdropUrl;
                if (backdropUrl == null) {
                    statement.z(20);
                } else {
                    statement.i(20, backdropUrl);
                }
                String streamUrl = entity.streamUrl;
                if (streamUrl == null) {
                    statement.z(21);
                } else {
                    statement.i(21, streamUrl);
                }
                // Duration is bound as a number with no null branch, unlike most other fields in
                // this block.
                statement.q(22, (long) entity.duration);
                String genre = entity.genre;
                if (genre == null) {
                    statement.z(23);
                } else {
                    statement.i(23, genre);
                }
                statement.q(24, entity.addedTime);
                statement.q(25, entity.updatedTime);
                statement.q(26, entity.favorite ? 1 : 0);
                statement.q(27, (long) entity.releaseYear);
                String director = entity.director;
                if (director == null) {
                    statement.z(28);
                } else {
                    statement.i(28, director);
                }
                statement.q(29, entity.startTime);
                statement.q(30, entity.endTime);
                Long fileSize = entity.fileSize;
                if (fileSize == null) {
                    statement.z(31);
                } else {
                    statement.q(31, (long) fileSize);
                }
                return;
            }
            case 5: {
                SerieEntity entity = (SerieEntity) obj;
                // `series` has 32 columns, and this branch binds positions 1 to 32 in that order.
                statement.q(1, entity.localId);
                String name = entity.name;
                if (name == null) {
                    statement.z(2);
                } else {
                    statement.i(2, name);
                }
                String cover = entity.cover;
                if (cover == null) {
                    statement.z(3);
                } else {
                    statement.i(3, cover);
                }
                statement.q(4, entity.createdAt);
                statement.q(5, entity.updatedAt);
                Long lastWatched = entity.lastWatched;
                if (lastWatched == null) {
                    statement.z(6);
                } else {
                    statement.q(6, (long) lastWatched);
                }
                String group = entity.group;
                if (group == null) {
                    statement.z(7);
                } else {
                    statement.i(7, group);
                }
                String category = entity.category;
                if (category == null) {
                    statement.z(8);
                } else {
                    statement.i(8, category);
                }
                String providerId = entity.providerId;
                if (providerId == null) {
                    statement.z(9);
                } else {
                    statement.i(9, providerId);
                }
                String url = entity.url;
                if (url == null) {
                    statement.z(10);
                } else {
                    statement.i(10, url);
                }
                statement.q(11, (long) entity.seasonCount);
                statement.q(12, (long) entity.accountId);
                statement.q(13, (long) entity.serverId);
                String genre = entity.genre;
                if (genre == null) {
                    statement.z(14);
                } else {
                    statement.i(14, genre);
                }
                String year = entity.year;
                if (year == null) {
                    statement.z(15);
                } else {
                    statement.i(15, year);
                }
                statement.q(16, entity.isFavorite ? 1 : 0);
                String originalTitle = entity.originalTitle;
                if (originalTitle == null) {
                    statement.z(17);
                } else {
                    statement.i(17, originalTitle);
                }
                String director = entity.director;
                if (director == null) {
                    statement.z(18);
                } else {
                    statement.i(18, director);
                }
                statement.q(19, (long) entity.rating);
                String cast = entity.cast;
                if (cast == null) {
                    statement.z(20);
                } else {
                    statement.i(20, cast);
                }
                String plot = entity.plot;
                if (plot == null) {
                    statement.z(21);
                } else {
                    statement.i(21, plot);
                }
                statement.q(22, (long) entity.episodeCount);
                String imdbId = entity.imdbId;
                if (imdbId == null) {
                    statement.z(23);
                } else {
                    statement.i(23, imdbId);
                }
                String backdrop = entity.backdrop;
                if (backdrop == null) {
                    statement.z(24);
                } else {
                    statement.i(24, backdrop);
                }
                statement.q(25, (long) entity.firstAirYear);
                statement.q(26, (long) entity.lastAirYear);
                String studio = entity.studio;
                if (studio == null) {
                    statement.z(27);
                } else {
                    statement.i(27, studio);
                }
                String network = entity.network;
                if (network == null) {
                    statement.z(28);
                } else {
                    statement.i(28, network);
                }
                String country = entity.country;
                if (country == null) {
                    statement.z(29);
                } else {
                    statement.i(29, country);
                }
                statement.q(30, (long) entity.sortOrder);
                String tags = entity.tags;
                if (tags == null) {
                    statement.z(31);
                } else {
                    statement.i(31, tags);
                }
                String language = entity.language;
                if (language == null) {
                    statement.z(32);
                } else {
                    statement.i(32, language);
                }
                return;
            }
            case 6: {
                ChaineFavoriteEntity entity = (ChaineFavoriteEntity) obj;
                statement.q(1, entity.userId);
                statement.q(2, entity.playlistId);
                statement.q(3, entity.chaineId);
                // Dates go through AppUtils.dateToMillis and are stored as epoch millis. A null
                // result takes the null branch, so position 4 never receives a zero placeholder.
                Long addedMillis = AppUtils.dateToMillis(entity.addedDate);
                if (addedMillis == null) {
                    statement.z(4);
                } else {
                    statement.q(4, (long) addedMillis);
                }
                Integer displayOrder = entity.displayOrder;
                if (displayOrder == null) {
                    statement.z(5);
                } else {
                    statement.q(5, (long) displayOrder);
                }
                statement.q(6, entity.updatedAt);
                statement.q(7, entity.isDeleted ? 1 : 0);
                statement.q(8, entity.dirty ? 1 : 0);
                return;
            }
            // This block is identical to case 6. Only the SQL conflict clause differs, OR REPLACE
            // here versus OR IGNORE there.
            case 7: {
                ChaineFavoriteEntity entity = (ChaineFavoriteEntity) obj;
                statement.q(1, entity.userId);
                statement.q(2, entity.playlistId);
                statement.q(3, entity.chaineId);
                Long addedMillis = AppUtils.dateToMillis(entity.addedDate);
                if (addedMillis == null) {
                    statement.z(4);
                } else {
                    statement.q(4, (long) addedMillis);
                }
                Integer displayOrder = entity.displayOrder;
                if (displayOrder == null) {
                    statement.z(5);
                } else {
                    statement.q(5, (long) displayOrder);
                }
                statement.q(6, entity.updatedAt);
                statement.q(7, entity.isDeleted ? 1 : 0);
                statement.q(8, entity.dirty ? 1 : 0);
                return;
            }
            case 8: {
                ContentHashEntity entity = (ContentHashEntity) obj;
                statement.i(1, entity.contentType);
                // contentId and playlistId are widened to long. Together with content_type and
                // user_id, they appear to form the row's identity for OR REPLACE.
                statement.q(2, (long) entity.contentId);
                statement.q(3, entity.userId);
                statement.q(4, (long) entity.playlistId);
                String hash = entity.hash;
                if (hash == null) {
                    statement.z(5);
                } else {
                    statement.i(5, hash);
                }
                Long lastCheckedMillis = AppUtils.dateToMillis(entity.lastChecked);
                if (lastCheckedMillis == null) {
                    statement.z(6);
                } else {
                    statement.q(6, (long) lastCheckedMillis);
                }
                return;
            }
            case 9: {
                ContinueWatchingEntity entity = (ContinueWatchingEntity) obj;
                statement.q(1, entity.userId);
                statement.q(2, entity.playlistId);
                statement.i(3, entity.contentType);
                String contentId = entity.contentId;
                if (contentId == null) {
                    statement.z(4);
                } else {
                    statement.i(4, contentId);
                }
                Long lastWatchedMillis = AppUtils.dateToMillis(entity.lastWatchedDate);
                if (lastWatchedMillis == null) {
                    statement.z(5);
                } else {
                    statement.q(5, (long) lastWatchedMillis);
                }
                return;
            }
            case 10: {
                CustomGroupEntryEntity entity = (CustomGroupEntryEntity) obj;
                // A 0 id becomes NULL through nullif in the SQL, so a fresh entry is inserted; a
                // non-zero id replaces that row.
                statement.q(1, (long) entity.id);
                statement.q(2, (long) entity.groupId);
                statement.i(3, entity.contentType);
                statement.q(4, (long) entity.contentId);
                statement.q(5, (long) entity.playlistId);
                statement.q(6, (long) entity.userId);
                Long addedMillis = AppUtils.dateToMillis(entity.addedAt);
                if (addedMillis == null) {
                    statement.z(7);
                } else {
                    statement.q(7, (long) addedMillis);
                }
                statement.q(8, (long) entity.position);
                return;
            }
            case 11: {
                EpgChannelSourceOverrideEntity entity = (EpgChannelSourceOverrideEntity) obj;
                statement.q(1, (long) entity.overrideId);
                statement.q(2, (long) entity.userId);
                statement.q(3, (long) entity.playlistId);
                statement.q(4, (long) entity.localChannelId);
                statement.q(5, (long) entity.preferredSourceId);
                statement.q(6, entity.strictMode ? 1 : 0);
                statement.q(7, entity.updatedAt);
                return;
            }
            case 12: {
                EpgManualChannelMapEntity entity = (EpgManualChannelMapEntity) obj;
                statement.q(1, (long) entity.mapId);
                statement.q(2, (long) entity.userId);
                statement.q(3, (long) entity.playlistId);
                statement.q(4, (long) entity.sourceId);
                statement.i(5, entity.sourceChannelId);
                statement.q(6, (long) entity.localChannelId);
                statement.q(7, entity.locked ? 1 : 0);
                statement.q(8, entity.updatedAt);
                return;
            }
            case 13: {
                EpisodeProgressEntity entity = (EpisodeProgressEntity) obj;
                statement.q(1, entity.userId);
                statement.q(2, entity.playlistId);
                // episodeId is bound as text here, while filmId in case 14 is bound as a number.
                statement.i(3, entity.episodeId);
                statement.q(4, (long) entity.progress);
                statement.q(5, (long) entity.duration);
                statement.q(6, entity.isWatched ? 1 : 0);
                Long lastWatchedMillis = AppUtils.dateToMillis(entity.lastWatchedDate);
                if (lastWatchedMillis == null) {
                    statement.z(7);
                } else {
                    statement.q(7, (long) lastWatchedMillis);
                }
                statement.q(8, entity.updatedAt);
                statement.q(9, entity.isDeleted ? 1 : 0);
                statement.q(10, entity.dirty ? 1 : 0);
                return;
            }
            case 14: {
                FilmProgressEntity entity = (FilmProgressEntity) obj;
                statement.q(1, entity.userId);
                statement.q(2, entity.playlistId);
                statement.q(3, (long) entity.filmId);
                statement.q(4, (long) entity.progress);
                statement.q(5, (long) entity.duration);
                statement.q(6, entity.isWatched ? 1 : 0);
                Long lastWatchedMillis = AppUtils.dateToMillis(entity.lastWatchedDate);
                if (lastWatchedMillis == null) {
                    statement.z(7);
                } else {
                    statement.q(7, (long) lastWatchedMillis);
                }
                return;
            }
            case 15: {
                GroupEntity entity = (GroupEntity) obj;
                // A 0 id becomes NULL through nullif.
                statement.q(1, (long) entity.id);
                statement.q(2, (long) entity.playlistId);
                statement.i(3, entity.categoryId);
                statement.i(4, entity.originalName);
                statement.i(5, entity.customName);
                statement.i(6, entity.type);
                statement.q(7, (long) entity.order);
                Long addedMillis = AppUtils.dateToMillis(entity.addedOn);
                if (addedMillis == null) {
                    statement.z(8);
                } else {
                    statement.q(8, (long) addedMillis);
                }
                statement.q(9, entity.isVisible ? 1 : 0);
                // userId is a nullable Long here, while the other tables bind it directly. This
                // lets a group row carry no user.
                Long userId = entity.userId;
                if (userId == null) {
                    statement.z(10);
                } else {
                    statement.q(10, (long) userId);
                }
                statement.q(11, entity.isCustom ? 1 : 0);
                statement.q(12, entity.isAllPlaylists ? 1 : 0);
                statement.i(13, entity.accentColor);
                return;
            }
            case 16: {
                GroupLockEntity entity = (GroupLockEntity) obj;
                statement.q(1, entity.userId);
                statement.q(2, entity.playlistId);
                statement.q(3, (long) entity.groupId);
                statement.q(4, entity.isLocked ? 1 : 0);
                return;
            }
            case 17: {
                GroupVisibilityEntity entity = (GroupVisibilityEntity) obj;
                statement.q(1, entity.userId);
                statement.q(2, (long) entity.groupId);
                statement.q(3, entity.isVisible ? 1 : 0);
                return;
            }
            case 18: {
                MovieFavoriteEntity entity = (MovieFavoriteEntity) obj;
                statement.q(1, entity.userId);
                statement.q(2, entity.playlistId);
                statement.q(3, (long) entity.movieId);
                Long addedMillis = AppUtils.dateToMillis(entity.addedDate);
                if (addedMillis == null) {
                    statement.z(4);
                } else {
                    statement.q(4, (long) addedMillis);
                }
                statement.q(5, entity.updatedAt);
                statement.q(6, entity.isDeleted ? 1 : 0);
                statement.q(7, entity.dirty ? 1 : 0);
                return;
            }
            case 19: {
                MovieFavoriteEntity entity = (MovieFavoriteEntity) obj;
                statement.q(1, entity.userId);
                statement.q(2, entity.playlistId);
                statement.q(3, (long) entity.movieId);
                Long addedMillis = AppUtils.dateToMillis(entity.addedDate);
                if (addedMillis == null) {
                    statement.z(4);
                } else {
                    statement.q(4, (long) addedMillis);
                }
                statement.q(5, entity.updatedAt);
                statement.q(6, entity.isDeleted ? 1 : 0);
                statement.q(7, entity.dirty ? 1 : 0);
                return;
            }
            case 20: {
                ParentalCodeEntity entity = (ParentalCodeEntity) obj;
                statement.q(1, entity.userId);
                // The PIN is written exactly as held in the entity; no transformation happens in
                // this method.
                String pinCode = entity.pinCode;
                if (pinCode == null) {
                    statement.z(2);
                } else {
                    statement.i(2, pinCode);
                }
                statement.q(3, entity.isActive ? 1 : 0);
                statement.q(4, (long) entity.failedAttempts);
                Long lastUpdatedMillis = AppUtils.dateToMillis(entity.lastUpdated);
                if (lastUpdatedMillis == null) {
                    statement.z(5);
                } else {
                    statement.q(5, (long) lastUpdatedMillis);
                }
                return;
            }
            case 21: {
                PlaylistEntity entity = (PlaylistEntity) obj;
                statement.q(1, (long) entity.playlistId);
                statement.q(2, (long) entity.userOwnerId);
                String name = entity.name;
                if (name == null) {
                    statement.z(3);
                } else {
                    statement.i(3, name);
                }
                String type = entity.type;
                if (type == null) {
                    statement.z(4);
                } else {
                    statement.i(4, type);
                }
                String serverUrl = entity.serverUrl;
                if (serverUrl == null) {
                    statement.z(5);
                } else {
                    statement.i(5, serverUrl);
                }
                String username = entity.username;
                if (username == null) {
                    statement.z(6);
                } else {
                    statement.i(6, username);
                }
                // The password is bound as given, and a null password is stored through the null
                // branch.
                String password = entity.password;
                if (password == null) {
                    statement.z(7);
                } else {
                    statement.i(7, password);
                }
                statement.q(8, entity.isActive ? 1 : 0);
                statement.q(9, (long) entity.displayOrder);
                Long addedMillis = AppUtils.dateToMillis(entity.addedDate);
                if (addedMillis == null) {
                    statement.z(10);
                } else {
                    statement.q(10, (long) addedMillis);
                }
                Long lastUpdateMillis = AppUtils.dateToMillis(entity.lastUpdateDate);
                if (lastUpdateMillis == null) {
                    statement.z(11);
                } else {
                    statement.q(11, (long) lastUpdateMillis);
                }
                String epgUrl = entity.epgUrl;
                if (epgUrl == null) {
                    statement.z(12);
                } else {
                    statement.i(12, epgUrl);
                }
                return;
            }
            case 22: {
                PlaylistEpgSourceEntity entity = (PlaylistEpgSourceEntity) obj;
                statement.q(1, (long) entity.sourceId);
                statement.q(2, (long) entity.userId);
                statement.q(3, (long) entity.playlistId);
                statement.i(4, entity.url);
                statement.q(5, (long) entity.priority);
                statement.q(6, entity.enabled ? 1 : 0);
                String label = entity.label;
                if (label == null) {
                    statement.z(7);
                } else {
                    statement.i(7, label);
                }
                statement.q(8, entity.createdAt);
                statement.q(9, entity.updatedAt);
                return;
            }
            case 23: {
                PlaylistSyncMappingEntity entity = (PlaylistSyncMappingEntity) obj;
                statement.q(1, (long) entity.playlistId);
                statement.i(2, entity.remotePlaylistUuid);
                statement.q(3, (long) entity.userId);
                Long lastSyncedMillis = AppUtils.dateToMillis(entity.lastSyncedAt);
                if (lastSyncedMillis == null) {
                    statement.z(4);
                } else {
                    statement.q(4, (long) lastSyncedMillis);
                }
                statement.q(5, entity.lastRevision);
                return;
            }
            // Recording binding lives in its own method because of its length; it still follows
            // the case 24 column order.
            case 24:
                bindRecording(statement, obj);
                return;
            case 25: {
                ReminderEntity entity = (ReminderEntity) obj;
                statement.q(1, entity.id);
                statement.q(2, entity.userId);
                String contentType = entity.contentType;
                if (contentType == null) {
                    statement.z(3);
                } else {
                    statement.i(3, contentType);
                }
                String contentId = entity.contentId;
                if (contentId == null) {
                    statement.z(4);
                } else {
                    statement.i(4, contentId);
                }
                statement.q(5, (long) entity.playlistId);
                statement.q(6, (long) entity.channelId);
                statement.q(7, (long) entity.groupId);
                statement.q(8, entity.isCustomGroupContext ? 1 : 0);
                String title = entity.title;
                if (title == null) {
                    statement.z(9);
                } else {
                    statement.i(9, title);
                }
                statement.q(10, entity.programStartUtcMillis);
                statement.q(11, entity.programEndUtcMillis);
                String channelName = entity.channelName;
                if (channelName == null) {
                    statement.z(12);
                } else {
                    statement.i(12, channelName);
                }
                String channelLogoUrl = entity.channelLogoUrl;
                if (channelLogoUrl == null) {
                    statement.z(13);
                } else {
                    statement.i(13, channelLogoUrl);
                }
                // scheduledAt is converted with AppUtils.toEpochMillis rather than dateToMillis.
                // Whatever the field type, a null result leaves position 14 on the null branch.
                Long scheduledMillis = AppUtils.toEpochMillis(entity.scheduledAt);
                if (scheduledMillis == null) {
                    statement.z(14);
                } else {
                    statement.q(14, (long) scheduledMillis);
                }
                statement.q(15, entity.isRecurring ? 1 : 0);
                String note = entity.note;
                if (note == null) {
                    statement.z(16);
                } else {
                    statement.i(16, note);
                }
                statement.q(17, entity.isActive ? 1 : 0);
                return;
            }
            // This block is identical to bindSerieFavorite, used by case 27. Keep the two in step.
            case 26: {
                SerieFavoriteEntity entity = (SerieFavoriteEntity) obj;
                statement.q(1, entity.userId);
                statement.q(2, entity.playlistId);
                statement.q(3, (long) entity.serieId);
                Long addedMillis = AppUtils.dateToMillis(entity.addedDate);
                if (addedMillis == null) {
                    statement.z(4);
                } else {
                    statement.q(4, (long) addedMillis);
                }
                statement.q(5, entity.updatedAt);
                statement.q(6, entity.isDeleted ? 1 : 0);
                statement.q(7, entity.dirty ? 1 : 0);
                return;
            }
            case 27:
                bindSerieFavorite(statement, obj);
                return;
            case 28:
                bindSerieProgress(statement, obj);
                return;
            // This branch handles tableId 29 and any unlisted value, matching the default SQL for
            // `users`. Position 1 is inside nullif, so a userId of 0 is stored as NULL.
            default: {
                UserEntity entity = (UserEntity) obj;
                statement.q(1, entity.userId);
                statement.i(2, entity.name);
                statement.i(3, entity.avatar);
                Long createdMillis = AppUtils.dateToMillis(entity.createdAt);
                if (createdMillis == null) {
                    statement.z(4);
                } else {
                    statement.q(4, (long) createdMillis);
                }
                Long lastActiveMillis = AppUtils.dateToMillis(entity.lastActiveAt);
                if (lastActiveMillis == null) {
                    statement.z(5);
                } else {
                    statement.q(5, (long) lastActiveMillis);
                }
                return;
            }
        }
    }
}
