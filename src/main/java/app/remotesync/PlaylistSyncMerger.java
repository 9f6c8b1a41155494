/*
 * Merges a batch of remotely synced playlists into the local database for one user. Each record is
 * matched to a local playlist through a remote-uuid mapping table, and its favorites and watch
 * history are then upserted against that local playlist id. merge drives the flow: it makes sure
 * the user row exists, resolves or creates the playlist (in import mode 2 it only resolves an
 * existing mapped one), then calls upsertFavorites and upsertHistory. Conflicts go to the newer
 * updatedAt timestamp, falling back to an added or watched date, and most history writers also let
 * an incoming finished flag beat a newer unfinished local row.
 */
package app.remotesync;

import android.text.TextUtils;
import android.util.Log;

import app.content.EpgChannelMatcher;
import app.content.FilterOptions;
import app.epg.SortKeyExtractor;
import app.util.UrlValidationUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.EpisodeProgressDao;
import com.albevo.wave_iptv.dao.FilmProgressDao;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.dao.SerieProgressDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.dao.WatchHistoryDao;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Merges playlist data received from remote sync into local storage.
 */
public final class PlaylistSyncMerger {

    private static final String TAG = "PlaylistSyncMerger";

    // DAOs
    public final PlaylistDao playlistDao;
    public final PlaylistSyncMappingDao playlistSyncMappingDao;
    public final MovieFavoriteDao movieFavoriteDao;
    public final SerieFavoriteDao serieFavoriteDao;
    public final ChaineFavoriteDao chaineFavoriteDao;
    public final WatchHistoryDao watchHistoryDao;
    public final EpisodeProgressDao episodeProgressDao;
    public final EpisodeDao episodeDao;
    public final FilmProgressDao filmProgressDao;
    public final SerieDao serieDao;
    public final SerieProgressDao serieProgressDao;
    public final UserDao userDao;
    /**
     * Built from the same database as the DAOs; resolveEpgUrl writes a playlist's EPG sources
     * through it and reads the effective list back.
     */
    public final EpgChannelMatcher epgLinkStore;

    /**
     * Every DAO is fetched once from the given database, so all reads and writes of one merge go
     * through this single AppDatabase.
     */
    public PlaylistSyncMerger(AppDatabase db) {
        this.playlistDao = db.playlistDao();
        this.playlistSyncMappingDao = db.playlistSyncMappingDao();
        this.movieFavoriteDao = db.movieFavoriteDao();
        this.serieFavoriteDao = db.serieFavoriteDao();
        this.chaineFavoriteDao = db.chaineFavoriteDao();
        this.watchHistoryDao = db.watchHistoryDao();
        this.episodeProgressDao = db.episodeProgressDao();
        this.episodeDao = db.episodeDao();
        this.filmProgressDao = db.filmProgressDao();
        this.serieDao = db.serieDao();
        this.serieProgressDao = db.serieProgressDao();
        this.userDao = db.userDao();
        this.epgLinkStore = new EpgChannelMatcher(db);
    }

    /**
     * True only for a non-null value with at least one character left after trim(); for example "
     * " gives false and " a" gives true.
     */
    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Applies merge behavior based on the import mode, then updates favorites
     * and watch history.
     */
    public final void merge(PlaylistBatch batch, long userId, int importMode) {
        // Records are processed one at a time in batch order; a record that yields no local
        // playlist id is counted and skipped, and the others still merge.
        Log.d(TAG, "merge() start userId=" + userId + " playlists=" + batch.playlists.size() + " mode=" + HashUtils.importModeName(importMode));
        // Runs before any playlist work so a user row for userId exists before playlists owned by
        // that id are inserted or looked up.
        ensureLocalUser(userId);

        // Counts records that produced no local playlist id; it is only reported in the final log
        // line.
        int skippedRecords = 0;
        for (PlaylistPayload record : batch.playlists) {
            long localPlaylistId;

            // Any mode other than 2 goes through ensureLocalPlaylist, which updates a mapped
            // playlist or inserts a new one.
            if (importMode == 2) {
                // Content-only: never create playlists; only resolve existing mapped playlists.
                String remoteUuid = trimToNull(record.remoteUuid);
                // A null or blank uuid cannot be looked up in the mapping table, so the record is
                // skipped in this mode.
                if (!isNotBlank(remoteUuid)) {
                    localPlaylistId = -1;
                    Log.d(TAG, "CONTENT_ONLY skip record without remoteUuid");
                } else {
                    PlaylistSyncMappingEntity mapping = playlistSyncMappingDao.findByKey(remoteUuid);
                    // The mapping is accepted only if it points at a positive playlist id and was
                    // made for this same user; a mapping owned by another user counts as unmapped.
                    if (mapping != null
                            && mapping.playlistId > 0
                            && mapping.userId == userId) {
                        PlaylistEntity localPlaylist = playlistDao.findById(mapping.playlistId);
                        // The mapped row must still exist and still belong to this user. In this
                        // mode the playlist's own fields are left untouched; only the mapping's
                        // last sync time is advanced.
                        if (localPlaylist != null
                                && localPlaylist.getUserOwnerId() == userId) {
                            updateMappingSyncTime(localPlaylist.getPlaylistId(), record.syncCursor);
                            localPlaylistId = localPlaylist.getPlaylistId();
                        } else {
                            localPlaylistId = -1;
                            Log.w(TAG, "CONTENT_ONLY skip missing local playlist for remoteUuid=" + remoteUuid
                                    + " mappedPlaylistId=" + mapping.playlistId);
                        }
                    } else {
                        localPlaylistId = -1;
                        Log.d(TAG, "CONTENT_ONLY skip unmapped remoteUuid=" + remoteUuid + " userId=" + userId);
                    }
                }
            } else {
                localPlaylistId = ensureLocalPlaylist(record, userId);
            }

            // Any value at or below -1 means no local playlist, so favorites and history of this
            // record are not merged.
            if (localPlaylistId <= -1) {
                skippedRecords++;
                continue;
            }

            Log.d(TAG, "merge() mapped remoteUuid=" + record.remoteUuid
                    + " -> localId=" + localPlaylistId
                    + " name=" + record.name
                    + " type=" + record.type);
            // Both upserts key their rows on the local playlist id, never on the remote uuid.
            upsertFavorites(record, userId, localPlaylistId);
            upsertHistory(record, userId, localPlaylistId);
        }

        Log.d(TAG, "merge() completed for userId=" + userId + " mode=" + HashUtils.importModeName(importMode)
                + " skippedRecords=" + skippedRecords);
    }

    // ── User ────────────────────────────────────────────────────────────

    private void ensureLocalUser(long targetUserId) {
        UserEntity user = userDao.findById(targetUserId);
        // A missing user is created with the placeholder name "User" and both timestamps set to
        // now; an existing user row is left as is.
        if (user == null) {
            Log.d(TAG, "ensureLocalUser() creating userId=" + targetUserId);
            user = new UserEntity();
            user.userId = targetUserId;
            user.name = "User";
            user.createdAt = new Date();
            user.lastActiveAt = new Date();
            userDao.insertUser(user);
        }
    }

    // ── Playlist mapping ────────────────────────────────────────────────

    private long ensureLocalPlaylist(PlaylistPayload record, long userId) {
        // A null remoteUuid skips the lookup, so such a record always inserts a new playlist and,
        // further down, never gets a mapping.
        PlaylistSyncMappingEntity mapping = record.remoteUuid != null ? playlistSyncMappingDao.findByKey(record.remoteUuid) : null;

        if (mapping != null && mapping.userId == userId) {
            // A mapping of another user, or one whose playlist row is gone or owned by another
            // user, falls through to the insert path below, and updateMapping then repoints the
            // uuid at the new id.
            PlaylistEntity existing = playlistDao.findById(mapping.playlistId);
            if (existing != null && existing.getUserOwnerId() == userId) {
                Log.d(TAG, "ensureLocalPlaylist() updating playlistId=" + existing.getPlaylistId()
                        + " remoteUuid=" + record.remoteUuid);
                // Every field from the record overwrites the local row, null values included;
                // normalizeTypeFromCredentials is called after username and password are set, so
                // it sees the incoming credentials.
                existing.setName(record.name);
                existing.setType(record.type);
                existing.setServerUrl(record.serverUrl);
                existing.setUsername(record.username);
                existing.setPassword(record.password);
                existing.normalizeTypeFromCredentials();
                // The existing id is known here, so the EPG sources are resolved and stored
                // against it before the row is updated.
                existing.setEpgUrl(resolveEpgUrl(record, userId, existing.getPlaylistId(), record.epgUrl));
                // A lastUpdatedAt of zero or less keeps the local date.
                if (record.lastUpdatedAt > 0) {
                    existing.setLastUpdateDate(new Date(record.lastUpdatedAt));
                }
                playlistDao.updatePlaylist(existing);
                updateMappingSyncTime(existing.getPlaylistId(), record.syncCursor);
                return existing.getPlaylistId();
            }
        }

        PlaylistEntity entity = new PlaylistEntity();
        entity.setUserOwnerId(userId);
        entity.setName(record.name);
        entity.setType(record.type);
        entity.setServerUrl(record.serverUrl);
        entity.setUsername(record.username);
        entity.setPassword(record.password);
        entity.normalizeTypeFromCredentials();
        // The new id is not known yet, so the raw epgUrl is stored first and resolved against the
        // id once insertPlaylist returns.
        entity.setEpgUrl(record.epgUrl);
        // countForPlaylist is evaluated before the insert, so the new row is not part of the value
        // it returns.
        entity.setDisplayOrder(playlistDao.countForPlaylist(userId));
        if (record.lastUpdatedAt > 0) {
            entity.setLastUpdateDate(new Date(record.lastUpdatedAt));
        }

        long id = playlistDao.insertPlaylist(entity);
        Log.d(TAG, "ensureLocalPlaylist() inserted playlistId=" + id + " remoteUuid=" + record.remoteUuid);
        String resolvedEpgUrl = resolveEpgUrl(record, userId, id, record.epgUrl);
        // The second write happens only when the resolved URL differs from the stored one after
        // trimming both; for example " x " and "x" compare equal and no update is made.
        // setPlaylistId gives the entity its new key so updatePlaylist targets the inserted row.
        if (!TextUtils.equals(trimToNull(entity.getEpgUrl()), trimToNull(resolvedEpgUrl))) {
            entity.setPlaylistId(id);
            entity.setEpgUrl(resolvedEpgUrl);
            playlistDao.updatePlaylist(entity);
        }
        if (record.remoteUuid != null) {
            playlistSyncMappingDao.updateMapping(new PlaylistSyncMappingEntity(id, record.remoteUuid, userId));
        }
        // Must come after the mapping write, since updateMappingSyncTime looks the mapping up by
        // playlist id and does nothing when none is found.
        updateMappingSyncTime(id, record.syncCursor);

        return id;
    }

    /**
     * A null, zero or negative cursor leaves the mapping unchanged; otherwise the cursor is read
     * as epoch milliseconds and stored as lastSyncedAt on the mapping found for the playlist.
     */
    public final void updateMappingSyncTime(long playlistId, Long updatedAt) {
        if (updatedAt == null || updatedAt <= 0) {
            return;
        }
        PlaylistSyncMappingEntity mapping = playlistSyncMappingDao.findByPlaylist(playlistId);
        if (mapping == null) {
            return;
        }
        mapping.lastSyncedAt = new Date(updatedAt);
        playlistSyncMappingDao.upsertMapping(mapping);
    }

    /**
     * Builds the EPG source list for a playlist from the record, hands it to epgLinkStore, and
     * returns the URL the playlist should use: the first enabled source with a non-blank URL in
     * the effective list, else the first non-blank one, else the normalized legacy URL, else null.
     * Since it writes sources keyed by localPlaylistId, it needs a real local id, which is why
     * ensureLocalPlaylist calls it only after insert.
     */
    public final String resolveEpgUrl(PlaylistPayload record,
                                      long userId,
                                      long localPlaylistId,
                                      String legacyEpgUrl) {
        String resolved = null;
        List<EpgSource> sourceCandidates = new ArrayList<>();
        // Null entries and entries with blank URLs are dropped before sorting; a null epgSources
        // list gives no candidates.
        if (record.epgSources != null) {
            for (EpgSource source : record.epgSources) {
                if (source != null && isNotBlank(source.url)) {
                    sourceCandidates.add(source);
                }
            }
        }
        // Orders candidates by the int key from SortKeyExtractor; List.sort is stable, so ties
        // keep their incoming order.
        sourceCandidates.sort(Comparator.comparingInt(new SortKeyExtractor(13)));

        ArrayList<FilterOptions> importedSources = new ArrayList<>();
        // sortOrder is renumbered 1, 2, 3 and so on in sorted order, whatever order values came
        // in.
        int fallbackSortOrder = 1;
        for (EpgSource source : sourceCandidates) {
            // At most five sources are imported; with seven candidates only the first five in
            // sorted order are kept, numbered 1 to 5.
            if (importedSources.size() >= 5) {
                break;
            }
            // normalizeValue may replace the URL with the share-link form from UrlValidationUtils;
            // a candidate whose result is blank is skipped without using up a sortOrder number.
            String url = normalizeValue(source.url);
            if (!isNotBlank(url)) {
                continue;
            }
            FilterOptions next = new FilterOptions();
            next.profileId = null;
            // The source id becomes profileId only when it parses to a positive long; "12" gives
            // 12, while "0", "-3" and "abc" leave it null.
            if (source.sourceId != null) {
                String rawProfileId = source.sourceId.trim();
                if (!rawProfileId.isEmpty()) {
                    try {
                        long parsedProfileId = Long.parseLong(rawProfileId);
                        if (parsedProfileId > 0) {
                            next.profileId = parsedProfileId;
                        }
                    } catch (Exception ignored) {
                        // Leave the profile id unset when it is not a number.
                    }
                }
            }
            next.filter = url;
            next.sortOrder = fallbackSortOrder++;
            next.enabled = source.enabled;
            // A blank or missing label is stored as a null query.
            next.query = trimToNull(source.label);
            importedSources.add(next);
        }

        // The legacy URL is used only when no source survived; it becomes one enabled source with
        // sortOrder 1 and no profile or label.
        if (importedSources.isEmpty()) {
            String fallback = normalizeValue(legacyEpgUrl);
            if (isNotBlank(fallback)) {
                FilterOptions fallbackSource = new FilterOptions();
                fallbackSource.profileId = null;
                fallbackSource.filter = fallback;
                fallbackSource.sortOrder = 1;
                fallbackSource.enabled = true;
                fallbackSource.query = null;
                importedSources.add(fallbackSource);
            }
        }

        // Called even when importedSources is empty. The result is then taken from the list
        // epgLinkStore returns, not from importedSources directly.
        epgLinkStore.saveSources(userId, localPlaylistId, importedSources, legacyEpgUrl);
        List<FilterOptions> effective = epgLinkStore.getSourceSpecs(userId, localPlaylistId, legacyEpgUrl);
        for (FilterOptions option : effective) {
            if (option != null
                    && option.enabled
                    && isNotBlank(option.filter)) {
                return option.filter.trim();
            }
        }
        // Second pass: when no enabled source has a URL, a disabled one is still preferred over
        // the legacy URL.
        for (FilterOptions option : effective) {
            if (option != null && isNotBlank(option.filter)) {
                return option.filter.trim();
            }
        }
        // Last resort when the store returned no usable URL; the result is null only if this
        // legacy URL is blank too.
        String fallback = normalizeValue(legacyEpgUrl);
        if (isNotBlank(fallback)) {
            return fallback;
        }
        return resolved;
    }

    /**
     * Blank input gives null; otherwise the trimmed value is returned, swapped for the trimmed
     * result of normalizeShareLink whenever that result is not blank.
     */
    public static String normalizeValue(String value) {
        if (!isNotBlank(value)) {
            return null;
        }
        String normalized = value.trim();
        String shared = UrlValidationUtils.normalizeShareLink(normalized);
        if (isNotBlank(shared)) {
            return shared.trim();
        }
        return normalized;
    }

    /**
     * Trims and maps empty to null; for example "  a " gives "a" and "   " gives null.
     */
    public static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String raw = value.trim();
        return raw.isEmpty() ? null : raw;
    }

    /**
     * Maps null to an empty string so callers can test emptiness without a separate null check.
     */
    private static String safe(String value) {
        return value != null ? value.trim() : "";
    }

    // ── Content types ───────────────────────────────────────────────────

    private static String normalizeFavoriteType(String rawType) {
        // A null type becomes "", which matches none of the three branches in upsertFavorites, so
        // such a favorite is skipped.
        if (rawType == null) {
            return "";
        }
        return normalizeHistoryType(rawType);
    }

    private static String normalizeHistoryType(String rawType) {
        // Upper-cases with Locale.US so the match does not depend on the device locale; "episode"
        // and "series" map to "SERIE", and "tv" and "channel" map to "LIVE".
        String type = rawType.trim().toUpperCase(Locale.US);
        switch (type) {
            case "SERIES":
            case "EPISODE":
            case "SERIE":
                return "SERIE";
            case "TV":
            case "LIVE":
            case "CHANNEL":
                return "LIVE";
            case "MOVIE":
                return "MOVIE";
            default:
                // Unknown types pass through upper-cased: upsertFavorites ignores them, while
                // upsertHistory stores them as plain watch history under that type.
                return type;
        }
    }

    // ── Favorites ───────────────────────────────────────────────────────

    private void upsertFavorites(PlaylistPayload record, long userId, long playlistId) {
        // Per-table counts of written favorites, used only for the log line.
        int movieCount = 0;
        int serieCount = 0;
        int liveCount = 0;
        // Each favorite is routed by normalized type to the movie, serie or channel table; the
        // three branches apply the same id, timestamp and field rules.
        for (FavoritePayload fav : record.favorites) {
            String contentType = normalizeFavoriteType(fav.contentType);

            if ("MOVIE".equals(contentType)) {
                // The content id must parse to a positive int; a non-numeric id parses to 0 and is
                // skipped.
                int movieId = parseIntSafe(fav.contentId);
                if (movieId <= 0) {
                    continue;
                }
                MovieFavoriteEntity existing = movieFavoriteDao.findFavorite2(movieId, userId, playlistId);
                // The incoming time is updatedAt, or addedAt when updatedAt is not positive; the
                // local time is updatedAt, or addedDate in millis. Only a strictly older incoming
                // value is dropped, so equal times overwrite. Example: local updatedAt 2000,
                // incoming updatedAt 0 and addedAt 1500 gives 1500 < 2000, so the favorite is
                // skipped.
                long incomingTs = firstPositive(fav.updatedAt, fav.addedAt);
                long existingTs = 0;
                if (existing != null) {
                    existingTs = existing.updatedAt > 0
                            ? existing.updatedAt
                            : (existing.addedDate != null ? existing.addedDate.getTime() : 0);
                }
                if (existing != null && incomingTs < existingTs) {
                    continue;
                }
                if (existing == null) {
                    existing = new MovieFavoriteEntity(userId, playlistId, movieId);
                }
                existing.userId = userId;
                existing.playlistId = playlistId;
                existing.movieId = movieId;
                // A positive incoming addedAt wins; otherwise the existing addedDate is kept, and
                // a new row gets the current time.
                if (fav.addedAt > 0) {
                    existing.addedDate = new Date(fav.addedAt);
                } else if (existing.addedDate == null) {
                    existing.addedDate = new Date();
                }
                existing.updatedAt = incomingTs;
                // The remote deleted flag is copied, so a remote removal becomes a row with
                // isDeleted set rather than a missing row; dirty is cleared on each row written
                // here.
                existing.isDeleted = fav.isDeleted;
                existing.dirty = false;
                // The same insertFavorite call writes both new and updated rows.
                movieFavoriteDao.insertFavorite(existing);
                movieCount++;

            } else if ("SERIE".equals(contentType)) {
                // Same rules as the movie branch, applied to serie favorites.
                int serieId = parseIntSafe(fav.contentId);
                if (serieId <= 0) {
                    continue;
                }
                // Looked up by serie id, user and local playlist, then compared with the same
                // updatedAt-or-addedDate rule.
                SerieFavoriteEntity existing = serieFavoriteDao.findFavorite(serieId, userId, playlistId);
                long incomingTs = firstPositive(fav.updatedAt, fav.addedAt);
                long existingTs = 0;
                if (existing != null) {
                    existingTs = existing.updatedAt > 0
                            ? existing.updatedAt
                            : (existing.addedDate != null ? existing.addedDate.getTime() : 0);
                }
                if (existing != null && incomingTs < existingTs) {
                    continue;
                }
                if (existing == null) {
                    existing = new SerieFavoriteEntity(userId, playlistId, serieId);
                }
                existing.userId = userId;
                existing.playlistId = playlistId;
                existing.serieId = serieId;
                if (fav.addedAt > 0) {
                    existing.addedDate = new Date(fav.addedAt);
                } else if (existing.addedDate == null) {
                    existing.addedDate = new Date();
                }
                existing.updatedAt = incomingTs;
                existing.isDeleted = fav.isDeleted;
                existing.dirty = false;
                serieFavoriteDao.insertFavorite(existing);
                serieCount++;

            } else if ("LIVE".equals(contentType)) {
                // Same rules again for channel favorites, plus display order.
                int chaineId = parseIntSafe(fav.contentId);
                if (chaineId <= 0) {
                    continue;
                }
                ChaineFavoriteEntity existing = chaineFavoriteDao.findFavorite(chaineId, userId, playlistId);
                long incomingTs = firstPositive(fav.updatedAt, fav.addedAt);
                long existingTs = 0;
                if (existing != null) {
                    existingTs = existing.updatedAt > 0
                            ? existing.updatedAt
                            : (existing.addedDate != null ? existing.addedDate.getTime() : 0);
                }
                if (existing != null && incomingTs < existingTs) {
                    continue;
                }
                if (existing == null) {
                    existing = new ChaineFavoriteEntity(userId, playlistId, chaineId);
                }
                existing.userId = userId;
                existing.playlistId = playlistId;
                existing.chaineId = chaineId;
                if (fav.addedAt > 0) {
                    existing.addedDate = new Date(fav.addedAt);
                } else if (existing.addedDate == null) {
                    existing.addedDate = new Date();
                }
                // Display order is overwritten only when the payload carries one; a null keeps the
                // local order.
                if (fav.displayOrder != null) {
                    existing.displayOrder = fav.displayOrder;
                }
                existing.updatedAt = incomingTs;
                existing.isDeleted = fav.isDeleted;
                existing.dirty = false;
                chaineFavoriteDao.insertFavorite(existing);
                liveCount++;
            }
        }
        Log.d(TAG, "upsertFavorites() playlistId=" + playlistId +
                " movies=" + movieCount + " series=" + serieCount + " lives=" + liveCount);
    }

    // ── Watch History ───────────────────────────────────────────────────

    private void upsertHistory(PlaylistPayload record, long userId, long playlistId) {
        // Counts only entries where the chosen writer reported a write; stale or id-less entries
        // are left out.
        int historyCount = 0;
        for (HistoryPayload history : record.history) {
            // A type that trims to empty is skipped; every other type reaches one of the writers
            // below.
            String contentType = normalizeHistoryType(history.contentType);
            if (contentType.isEmpty()) {
                continue;
            }
            boolean appliedEntry;
            // Series entries split three ways: without a series id, with a series id, and all
            // other types below.
            if ("SERIE".equals(contentType) && safe(history.seriesId).isEmpty()) {
                // Without a serie id, try to resolve it from the local episode first.
                EpisodeEntity localEpisode = !history.contentId.isEmpty()
                        ? episodeDao.findByRemoteId(userId, playlistId, history.contentId)
                        : null;
                // A local episode found by remote id supplies the series id from getDisplayName;
                // it is written into history.seriesId, so the progress and serie updates that
                // follow key on that value.
                if (localEpisode != null && !localEpisode.getDisplayName().isEmpty()) {
                    history.seriesId = localEpisode.getDisplayName();
                    appliedEntry = upsertEpisodeProgress(history, userId, playlistId);
                } else if (serieDao != null && serieDao.findSerieById(parseIntSafe(history.contentId), userId, playlistId) != null) {
                    appliedEntry = upsertWatchHistory(history, userId, playlistId, contentType);
                } else {
                    // Otherwise the entry is kept only as an EPISODE watch history row; watchedAt
                    // falls back to now, and updatedAt falls back to that same effective watched
                    // time.
                    long watchedAt = history.watchedAt > 0 ? history.watchedAt : System.currentTimeMillis();
                    long updatedAt = firstPositive(history.updatedAt, history.watchedAt > 0 ? history.watchedAt : System.currentTimeMillis());
                    appliedEntry = upsertEpisodeWatchHistory(history, userId, playlistId, watchedAt, updatedAt);
                }
            } else if ("SERIE".equals(contentType)) {
                // With a series id, the serie-level row is written first unless the entry is
                // deleted; its result is not counted, only that of upsertEpisodeProgress.
                if (!history.isDeleted) {
                    long watchedAt = history.watchedAt > 0 ? history.watchedAt : System.currentTimeMillis();
                    upsertSerieWatchHistory(
                            history,
                            userId,
                            playlistId,
                            watchedAt,
                            firstPositive(history.updatedAt, watchedAt)
                    );
                }
                appliedEntry = upsertEpisodeProgress(history, userId, playlistId);
            } else {
                // MOVIE, LIVE and any unrecognised type end up here.
                appliedEntry = upsertWatchHistory(history, userId, playlistId, contentType);
            }
            if (appliedEntry) {
                historyCount++;
            }
        }
        Log.d(TAG, "upsertHistory() playlistId=" + playlistId + " entries=" + historyCount);
    }

    /**
     * Writes a watch history row for one content item under the given type and returns whether
     * anything was written; a stale entry or an empty content id returns false.
     */
    public final boolean upsertWatchHistory(HistoryPayload history,
                                            long userId,
                                            long playlistId,
                                            String contentType) {
        String contentId = history.contentId;
        if (contentId.isEmpty()) {
            return false;
        }

        // A non-positive watchedAt becomes now, and updatedAt falls back to it; an entry with both
        // at 0 is therefore treated as the newest state.
        long watchedAt = history.watchedAt > 0 ? history.watchedAt : System.currentTimeMillis();
        long updatedAt = firstPositive(history.updatedAt, watchedAt);

        WatchHistoryEntity existing = watchHistoryDao.findEntry(contentType, contentId, userId, playlistId);
        long existingUpdatedAt = getEntityTimestamp(existing);
        // Example: local row at 5000 and unfinished, incoming at 4000 and finished, is applied;
        // the same incoming row unfinished is rejected.
        if (existing != null && updatedAt < existingUpdatedAt && !(history.finished && !existing.isFinished)) {
            // Keep local progress state: do not let stale records overwrite newer local item data.
            return false;
        }

        if (history.isDeleted) {
            // For movies, a new deleted row is inserted only when countByContent returns 0 for
            // this user, playlist, type, id and updatedAt; the existing row is not modified on
            // this path. Film progress is then removed through upsertFilmProgress.
            if ("MOVIE".equals(contentType)) {
                long historyWatchedAt = watchedAt;
                long historyUpdatedAt = updatedAt;
                if (watchHistoryDao.countByContent(userId, playlistId, contentType, contentId, historyUpdatedAt) == 0) {
                    WatchHistoryEntity deletedHistory = new WatchHistoryEntity();
                    deletedHistory.userId = userId;
                    deletedHistory.playlistId = playlistId;
                    deletedHistory.contentType = contentType;
                    deletedHistory.contentId = contentId;
                    deletedHistory.watchedAt = new Date(historyWatchedAt);
                    deletedHistory.durationWatched = history.durationWatched;
                    deletedHistory.totalDuration = history.totalDuration;
                    deletedHistory.isFinished = history.finished;
                    deletedHistory.updatedAt = historyUpdatedAt;
                    deletedHistory.isDeleted = true;
                    deletedHistory.dirty = false;
                    watchHistoryDao.insert(deletedHistory);
                }
                upsertFilmProgress(history, userId, playlistId, historyWatchedAt, historyUpdatedAt, true);
                return true;
            }
            // Other types mark the existing row deleted while keeping its other fields, or insert
            // a deleted row filled from the payload.
            if (existing != null) {
                existing.isDeleted = true;
                existing.updatedAt = updatedAt;
                existing.dirty = false;
                watchHistoryDao.update(existing);
            } else {
                WatchHistoryEntity deletedHistory = new WatchHistoryEntity();
                deletedHistory.userId = userId;
                deletedHistory.playlistId = playlistId;
                deletedHistory.contentType = contentType;
                deletedHistory.contentId = contentId;
                deletedHistory.watchedAt = new Date(watchedAt);
                deletedHistory.durationWatched = history.durationWatched;
                deletedHistory.totalDuration = history.totalDuration;
                deletedHistory.isFinished = history.finished;
                deletedHistory.updatedAt = updatedAt;
                deletedHistory.isDeleted = true;
                deletedHistory.dirty = false;
                watchHistoryDao.insert(deletedHistory);
            }
            return true;
        }

        // A non-deleted entry overwrites every field and clears isDeleted, so an earlier deleted
        // row becomes live again.
        if (existing != null) {
            existing.userId = userId;
            existing.playlistId = playlistId;
            existing.contentType = contentType;
            existing.contentId = contentId;
            existing.watchedAt = new Date(watchedAt);
            existing.durationWatched = history.durationWatched;
            existing.totalDuration = history.totalDuration;
            existing.isFinished = history.finished;
            existing.updatedAt = updatedAt;
            existing.isDeleted = false;
            existing.dirty = false;
            watchHistoryDao.update(existing);
        } else {
            WatchHistoryEntity entity = new WatchHistoryEntity();
            entity.userId = userId;
            entity.playlistId = playlistId;
            entity.contentType = contentType;
            entity.contentId = contentId;
            entity.watchedAt = new Date(watchedAt);
            entity.durationWatched = history.durationWatched;
            entity.totalDuration = history.totalDuration;
            entity.isFinished = history.finished;
            entity.updatedAt = updatedAt;
            entity.isDeleted = false;
            entity.dirty = false;
            watchHistoryDao.insert(entity);
        }

        // Only movies mirror their history into the film progress table.
        if ("MOVIE".equals(contentType)) {
            upsertFilmProgress(history, userId, playlistId, watchedAt, updatedAt, false);
        }
        return true;
    }

    /**
     * Film progress has no updatedAt of its own, so the caller's updatedAt is compared with the
     * stored lastWatchedDate, while the row written takes watchedAt as its date. Example: stored
     * date 3000 and updatedAt 2500 leaves the row alone. The same test guards deletion, which
     * removes the row outright.
     */
    public final void upsertFilmProgress(HistoryPayload history,
                                         long userId,
                                         long playlistId,
                                         long watchedAt,
                                         long updatedAt,
                                         boolean deletedHistory) {
        int movieId = parseIntSafe(history.contentId);
        if (movieId <= 0) {
            return;
        }
        FilmProgressEntity existing = filmProgressDao.findProgress(movieId, userId, playlistId);
        long existingUpdatedAt = 0;
        if (existing != null && existing.lastWatchedDate != null) {
            existingUpdatedAt = existing.lastWatchedDate.getTime();
        }
        if (existing != null && updatedAt < existingUpdatedAt) {
            return;
        }
        if (deletedHistory) {
            filmProgressDao.deleteProgress(movieId, userId, playlistId);
            return;
        }
        FilmProgressEntity progress = existing != null ? existing : new FilmProgressEntity();
        progress.userId = userId;
        progress.playlistId = playlistId;
        progress.filmId = movieId;
        progress.progress = history.durationWatched;
        progress.duration = history.totalDuration;
        progress.isWatched = history.finished;
        progress.lastWatchedDate = new Date(watchedAt);
        filmProgressDao.upsertProgress(progress);
    }

    /**
     * Writes per-episode state and returns whether it did. If no local episode matches the remote
     * id, it falls back to an EPISODE watch history row plus the serie row. Otherwise it updates
     * episode progress and then the serie history row and serie progress.
     */
    public final boolean upsertEpisodeProgress(HistoryPayload history, long userId, long playlistId) {
        String episodeId = history.contentId;
        if (episodeId.isEmpty()) {
            return false;
        }
        long watchedAt = history.watchedAt > 0 ? history.watchedAt : System.currentTimeMillis();
        long updatedAt = firstPositive(history.updatedAt, watchedAt);

        EpisodeEntity localEpisode = episodeDao.findByRemoteId(userId, playlistId, episodeId);
        // Without a local episode there is no progress row to write; the result reflects only the
        // EPISODE history write.
        if (localEpisode == null) {
            boolean history1 = upsertEpisodeWatchHistory(history, userId, playlistId, watchedAt, updatedAt);
            if (!history.isDeleted) {
                if (history.seriesId != null && !history.seriesId.isEmpty()) {
                    upsertSerieWatchHistory(history, userId, playlistId, watchedAt, updatedAt);
                }
            }
            return history1;
        }

        // The local time is updatedAt, or lastWatchedDate when that is 0; as with history, an
        // incoming finished flag overrides a newer unwatched local row.
        EpisodeProgressEntity existing = episodeProgressDao.findByEpisode(userId, playlistId, episodeId);
        long existingUpdatedAt = 0;
        if (existing != null) {
            existingUpdatedAt = existing.updatedAt > 0
                    ? existing.updatedAt
                    : (existing.lastWatchedDate != null ? existing.lastWatchedDate.getTime() : 0);
        }
        if (existing != null && updatedAt < existingUpdatedAt && !(history.finished && !existing.isWatched)) {
            return false;
        }

        // A deletion keeps the row, filled with the payload values and flagged deleted.
        if (history.isDeleted) {
            EpisodeProgressEntity progressDeleted = existing != null ? existing : new EpisodeProgressEntity();
            progressDeleted.userId = userId;
            progressDeleted.playlistId = playlistId;
            progressDeleted.episodeId = episodeId;
            progressDeleted.progress = history.durationWatched;
            progressDeleted.duration = history.totalDuration;
            progressDeleted.isWatched = history.finished;
            progressDeleted.lastWatchedDate = new Date(watchedAt);
            progressDeleted.updatedAt = updatedAt;
            progressDeleted.isDeleted = true;
            progressDeleted.dirty = false;
            episodeProgressDao.upsertProgress(progressDeleted);

            if (history.seriesId != null && !history.seriesId.isEmpty()) {
                // When listByKey returns nothing for this series, updateWatchPosition is called
                // with updatedAt for the series, and a numeric series id also has its serie
                // progress removed.
                List<EpisodeProgressEntity> remaining = episodeProgressDao.listByKey(userId, playlistId, history.seriesId);
                if (remaining.isEmpty()) {
                    watchHistoryDao.updateWatchPosition(userId, playlistId, updatedAt, history.seriesId);
                    int serieId = parseIntSafe(history.seriesId);
                    if (serieId > 0) {
                        serieProgressDao.deleteProgress(serieId, userId, playlistId);
                    }
                }
            }
            return true;
        }

        EpisodeProgressEntity progressActive = existing != null ? existing : new EpisodeProgressEntity();
        progressActive.userId = userId;
        progressActive.playlistId = playlistId;
        progressActive.episodeId = episodeId;
        progressActive.progress = history.durationWatched;
        progressActive.duration = history.totalDuration;
        progressActive.isWatched = history.finished;
        progressActive.lastWatchedDate = new Date(watchedAt);
        progressActive.updatedAt = updatedAt;
        progressActive.isDeleted = false;
        progressActive.dirty = false;
        episodeProgressDao.upsertProgress(progressActive);
        // The serie history row is always written here; serie progress needs a positive numeric
        // series id and a local episode with positive season and episode numbers.
        if (history.seriesId != null && !history.seriesId.isEmpty()) {
            upsertSerieWatchHistory(history, userId, playlistId, watchedAt, updatedAt);
            int serieId = parseIntSafe(history.seriesId);
            if (serieId > 0) {
                // Reads the episode again by the same remote id to get its season and episode
                // numbers.
                EpisodeEntity episode = episodeDao.findByRemoteId(userId, playlistId, episodeId);
                if (episode != null && episode.seasonNumber > 0 && episode.episodeNumber > 0) {
                    SerieProgressEntity serieProgress = serieProgressDao.findProgress(serieId, userId, playlistId);
                    // Serie progress is replaced only when none exists, it has no date, or this
                    // watchedAt is at or after that date; watchedAt is compared here, not
                    // updatedAt.
                    if (serieProgress == null
                            || serieProgress.lastWatchedDate == null
                            || watchedAt >= serieProgress.lastWatchedDate.getTime()) {
                        SerieProgressEntity serieEntity = serieProgress != null ? serieProgress : new SerieProgressEntity();
                        serieEntity.userId = userId;
                        serieEntity.playlistId = playlistId;
                        serieEntity.serieId = serieId;
                        serieEntity.lastSeasonWatched = episode.seasonNumber;
                        serieEntity.lastEpisodeWatched = episode.episodeNumber;
                        // The watched flag only moves forward: a locally watched serie stays
                        // watched even when this episode is unfinished.
                        serieEntity.isWatched = serieProgress != null
                                ? (serieProgress.isWatched || history.finished)
                                : history.finished;
                        serieEntity.lastWatchedDate = new Date(watchedAt);
                        serieProgressDao.upsertProgress(serieEntity);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Writes the EPISODE watch history row keyed by the episode's remote id, using timestamps
     * already resolved by the caller, and returns false for an empty id or a stale entry.
     */
    public final boolean upsertEpisodeWatchHistory(HistoryPayload history,
                                                   long userId,
                                                   long playlistId,
                                                   long watchedAt,
                                                   long updatedAt) {
        String episodeId = history.contentId;
        if (episodeId.isEmpty()) {
            return false;
        }

        // Same staleness rule as upsertWatchHistory: older updates lose unless they finish an
        // unfinished row.
        WatchHistoryEntity existing = watchHistoryDao.findEntry("EPISODE", episodeId, userId, playlistId);
        long existingUpdatedAt = getEntityTimestamp(existing);
        if (existing != null && updatedAt < existingUpdatedAt && !(history.finished && !existing.isFinished)) {
            return false;
        }

        if (history.isDeleted) {
            if (existing != null) {
                existing.isDeleted = true;
                existing.updatedAt = updatedAt;
                existing.dirty = false;
                watchHistoryDao.update(existing);
            } else {
                WatchHistoryEntity deletedHistory = new WatchHistoryEntity();
                deletedHistory.userId = userId;
                deletedHistory.playlistId = playlistId;
                deletedHistory.contentType = "EPISODE";
                deletedHistory.contentId = episodeId;
                deletedHistory.watchedAt = new Date(watchedAt);
                deletedHistory.durationWatched = history.durationWatched;
                deletedHistory.totalDuration = history.totalDuration;
                deletedHistory.isFinished = history.finished;
                deletedHistory.updatedAt = updatedAt;
                deletedHistory.isDeleted = true;
                deletedHistory.dirty = false;
                watchHistoryDao.insert(deletedHistory);
            }
            return true;
        }

        // The existing row is reused when found; whether it is updated or inserted depends only on
        // whether the lookup found it.
        WatchHistoryEntity entity = existing != null ? existing : new WatchHistoryEntity();
        entity.userId = userId;
        entity.playlistId = playlistId;
        entity.contentType = "EPISODE";
        entity.contentId = episodeId;
        entity.watchedAt = new Date(watchedAt);
        entity.durationWatched = history.durationWatched;
        entity.totalDuration = history.totalDuration;
        entity.isFinished = history.finished;
        entity.updatedAt = updatedAt;
        entity.isDeleted = false;
        entity.dirty = false;

        if (existing != null) {
            watchHistoryDao.update(entity);
        } else {
            watchHistoryDao.insert(entity);
        }
        return true;
    }

    /**
     * Writes the SERIE watch history row keyed by the series id and skips it when the id is empty
     * or the entry is stale. It never writes a deletion; isDeleted is always cleared, so a write
     * revives a deleted row.
     */
    public final void upsertSerieWatchHistory(HistoryPayload history,
                                              long userId,
                                              long playlistId,
                                              long watchedAt,
                                              long updatedAt) {
        if (history.seriesId == null || history.seriesId.isEmpty()) {
            return;
        }
        WatchHistoryEntity existing = watchHistoryDao.findEntry("SERIE", history.seriesId, userId, playlistId);
        long existingUpdatedAt = getEntityTimestamp(existing);
        if (existing != null && updatedAt < existingUpdatedAt && !(history.finished && !existing.isFinished)) {
            return;
        }
        WatchHistoryEntity entity = existing != null ? existing : new WatchHistoryEntity();
        entity.userId = userId;
        entity.playlistId = playlistId;
        entity.contentType = "SERIE";
        entity.contentId = history.seriesId;
        entity.watchedAt = new Date(watchedAt);
        entity.durationWatched = history.durationWatched;
        entity.totalDuration = history.totalDuration;
        entity.isFinished = history.finished;
        entity.updatedAt = updatedAt;
        entity.isDeleted = false;
        entity.dirty = false;
        if (existing != null) {
            watchHistoryDao.update(entity);
        } else {
            watchHistoryDao.insert(entity);
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────

    public static long getEntityTimestamp(WatchHistoryEntity entity) {
        // A missing row gives 0, so any incoming timestamp, even 0, passes the staleness checks
        // against it.
        if (entity == null) {
            return 0;
        }
        // A positive updatedAt wins; otherwise the watched date in millis, or 0 when that is null
        // too.
        if (entity.updatedAt > 0) {
            return entity.updatedAt;
        }
        return entity.watchedAt != null ? entity.watchedAt.getTime() : 0;
    }

    /**
     * Returns first when above zero, else second unchanged; (0, 1700) gives 1700, and (-5, 0)
     * gives 0.
     */
    public static long firstPositive(long first, long second) {
        return first > 0 ? first : second;
    }

    /**
     * Returns 0 on any parse failure, including null input, surrounding spaces and values beyond
     * int range; "42" gives 42, while " 42" and "4.2" give 0. Callers treat 0 and below as no id.
     */
    public static int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception error) {
            return 0;
        }
    }
}
