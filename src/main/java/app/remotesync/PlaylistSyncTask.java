/*
 * Turns the result of a completed callable-function task into a PlaylistBatch and merges it into
 * local storage for one user. call() walks the reply's playlists list and builds a PlaylistPayload
 * for each entry, with a resolved remote id, a normalized type, up to five ranked EPG sources,
 * favorites and history. It can then keep only the playlist whose remote id matches remoteUuid.
 * The batch goes to a PlaylistSyncMerger reached through the holder. When includePlaylists is set,
 * the user's playlists then get auto-update defaults, and auto update is scheduled when any
 * default changed.
 */
package app.remotesync;

import android.content.Context;
import android.util.Log;

import androidx.leanback.widget.c0_2;

import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.HttpsCallableResult;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import common.LocalDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import app.content.SortComparator;
import app.util.AppUtils;

public final class PlaylistSyncTask implements Callable {
    public final c0_2 holder;
    public final long userId;
    /**
     * True selects import mode 1 and the auto-update pass after merging; false selects mode 2.
     */
    public final boolean includePlaylists;
    public final Task resultTask;
    /**
     * An empty string keeps every pulled playlist; otherwise only playlists whose remote id
     * matches it, ignoring case, are merged. It must not be null.
     */
    public final String remoteUuid;

    public PlaylistSyncTask(c0_2 repository, Task resultTask, String remoteUuid, long userId, boolean includePlaylists) {
        this.holder = repository;
        this.resultTask = resultTask;
        this.remoteUuid = remoteUuid;
        this.userId = userId;
        this.includePlaylists = includePlaylists;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        Object result = null;
        c0_2 repo = this.holder;
        // Throws NullPointerException at once if the holder is null, before the task result is
        // read.
        repo.getClass();
        // The task must already have completed successfully; Task.getResult throws if it is still
        // pending or has failed.
        HttpsCallableResult httpsCallableResult = (HttpsCallableResult) this.resultTask.getResult();
        PlaylistBatch batch = new PlaylistBatch();
        if (httpsCallableResult != null) {
            result = httpsCallableResult.getData();
        }
        // A missing result or a reply that is not a map leaves the batch empty; with an empty
        // remoteUuid that empty batch is still merged.
        Map response = result instanceof Map ? (Map) result : null;
        ArrayList allPlaylists = batch.playlists;
        if (response != null) {
            Object playlistsValue = response.get("playlists");
            List playlistMaps = playlistsValue instanceof List ? (List) playlistsValue : null;
            if (playlistMaps != null) {
                for (Map mapPlaylist : (List<Map>) playlistMaps) {
                    PlaylistPayload playlistPayload = new PlaylistPayload();
                    ArrayList<EpgSource> list = playlistPayload.epgSources;
                    playlistPayload.localPlaylistId = c0_2.N(mapPlaylist.get("localPlaylistId"));
                    // The remote id is the first of remotePlaylistUuid, remoteId and playlistUuid
                    // that is non-empty after trimming, and null when all three are empty.
                    String remoteId = c0_2.O(mapPlaylist.get("remotePlaylistUuid")).trim();
                    if (remoteId.isEmpty()) {
                        remoteId = c0_2.O(mapPlaylist.get("remoteId")).trim();
                        if (remoteId.isEmpty()) {
                            remoteId = c0_2.O(mapPlaylist.get("playlistUuid")).trim();
                            if (remoteId.isEmpty()) {
                                remoteId = null;
                            }
                        }
                    }
                    playlistPayload.remoteUuid = remoteId;
                    playlistPayload.name = c0_2.O(mapPlaylist.get("name"));
                    playlistPayload.serverUrl = c0_2.O(mapPlaylist.get("serverUrl"));
                    playlistPayload.username = c0_2.O(mapPlaylist.get("username"));
                    playlistPayload.password = c0_2.O(mapPlaylist.get("password"));
                    // The Xtream-style aliases below, matched without regard to case, collapse to
                    // "id"; any other non-empty value is kept trimmed, in its original case.
                    String type = c0_2.O(mapPlaylist.get("type")).trim();
                    if (type.isEmpty()) {
                        type = "";
                    } else {
                        String upperCase = type.toUpperCase(Locale.US);
                        upperCase.getClass();
                        switch (upperCase) {
                            case "XTREAM":
                            case "XSTREAM":
                            case "XTREAM3":
                            case "XTREAMCODES":
                            case "ID":
                            case "XC":
                            case "API":
                                type = "id";
                                break;
                            default:
                                break;
                        }
                    }
                    String serverUrl = playlistPayload.serverUrl;
                    String username = playlistPayload.username;
                    String password = playlistPayload.password;
                    // The credentials override the declared type: serverUrl, username and password
                    // all passing c0_2.S give "id", serverUrl alone gives "M3U", and otherwise the
                    // value from the switch stays.
                    if (c0_2.S(serverUrl) && c0_2.S(username) && c0_2.S(password)) {
                        type = "id";
                    } else if (c0_2.S(serverUrl)) {
                        type = "M3U";
                    }
                    playlistPayload.type = type;
                    playlistPayload.epgUrl = c0_2.O(mapPlaylist.get("epgUrl"));
                    // epgSourcesV2 wins whenever it is a list; the older epgSources key is read
                    // only when it is absent or not a list.
                    Object epgSourcesValue = mapPlaylist.get("epgSourcesV2");
                    List epgSourceMaps = epgSourcesValue instanceof List ? (List) epgSourcesValue : null;
                    if (epgSourceMaps == null) {
                        Object legacyEpgSourcesValue = mapPlaylist.get("epgSources");
                        epgSourceMaps = legacyEpgSourcesValue instanceof List ? (List) legacyEpgSourcesValue : null;
                    }
                    if (epgSourceMaps != null) {
                        // i is the 1-based position among accepted sources only, so null entries
                        // and entries with a blank url do not use up a position.
                        int i = 1;
                        for (Map map : (List<Map>) epgSourceMaps) {
                            if (map != null) {
                                String url = c0_2.O(map.get("url")).trim();
                                if (!url.isEmpty()) {
                                    EpgSource epgSource = new EpgSource();
                                    String sourceId = c0_2.O(map.get("sourceId")).trim();
                                    if (sourceId.isEmpty()) {
                                        sourceId = null;
                                    }
                                    epgSource.sourceId = sourceId;
                                    epgSource.url = url;
                                    // A priority that is missing, not a number, zero or negative
                                    // falls back to the position; for example a third accepted
                                    // source with priority 0 gets 3.
                                    epgSource.priority = map.get("priority") instanceof Number ? ((Number) map.get("priority")).intValue() : i;
                                    if (epgSource.priority <= 0) {
                                        epgSource.priority = i;
                                    }
                                    // A source counts as enabled when the flag is absent; a flag
                                    // that is present is passed to c0_2.M.
                                    epgSource.enabled = map.get("enabled") == null || c0_2.M(map.get("enabled"));
                                    String label = c0_2.O(map.get("label")).trim();
                                    if (label.isEmpty()) {
                                        label = null;
                                    }
                                    epgSource.label = label;
                                    list.add(epgSource);
                                    i++;
                                    // At most five sources are kept per playlist, and later
                                    // entries in the reply are ignored.
                                    if (list.size() >= 5) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // With no usable list entries, a single enabled source built from epgUrl at
                    // priority 1 takes the list's place.
                    if (list.isEmpty() && c0_2.S(playlistPayload.epgUrl)) {
                        EpgSource epgSource2 = new EpgSource();
                        epgSource2.sourceId = null;
                        epgSource2.url = playlistPayload.epgUrl;
                        epgSource2.priority = 1;
                        epgSource2.enabled = true;
                        epgSource2.label = null;
                        list.add(epgSource2);
                    }
                    // After sorting, priorities are rewritten as 1..n in list order, so gaps and
                    // duplicates disappear; for example 4, 4 and 9 become 1, 2 and 3.
                    list.sort(new SortComparator(6));
                    for (int i2 = 0; i2 < list.size(); i2++) {
                        list.get(i2).priority = i2 + 1;
                    }
                    // Prefer the first enabled source, else the first one with a URL
                    String preferredEpgUrl = null;
                    if (list != null && !list.isEmpty()) {
                        for (EpgSource source : list) {
                            if (source != null && source.enabled && c0_2.S(source.url)) {
                                preferredEpgUrl = source.url.trim();
                                break;
                            }
                        }
                        if (preferredEpgUrl == null) {
                            for (EpgSource source : list) {
                                if (source != null && c0_2.S(source.url)) {
                                    preferredEpgUrl = source.url.trim();
                                    break;
                                }
                            }
                        }
                    }
                    // epgUrl is replaced only when a preferred URL was found, so a playlist with
                    // no sources keeps whatever epgUrl the reply carried.
                    if (c0_2.S(preferredEpgUrl)) {
                        playlistPayload.epgUrl = preferredEpgUrl;
                    }
                    playlistPayload.isActive = c0_2.M(mapPlaylist.get("isActive"));
                    playlistPayload.lastUpdatedAt = c0_2.N(mapPlaylist.get("lastUpdatedAt"));
                    long syncCursor = c0_2.N(mapPlaylist.get("syncCursor"));
                    // A cursor of zero or below is stored as null, not as a number.
                    playlistPayload.syncCursor = syncCursor > 0 ? Long.valueOf(syncCursor) : null;
                    Object favoritesValue = mapPlaylist.get("favorites");
                    List favoriteMaps = favoritesValue instanceof List ? (List) favoritesValue : null;
                    if (favoriteMaps != null) {
                        for (Map map2 : (List<Map>) favoriteMaps) {
                            FavoritePayload favoritePayload = new FavoritePayload();
                            favoritePayload.contentId = c0_2.O(map2.get("contentId"));
                            favoritePayload.contentType = c0_2.O(map2.get("contentType"));
                            favoritePayload.addedAt = c0_2.N(map2.get("addedAt"));
                            // displayOrder stays null unless the reply holds a number, which is
                            // truncated to int.
                            favoritePayload.displayOrder = map2.get("displayOrder") instanceof Number ? Integer.valueOf(((Number) map2.get("displayOrder")).intValue()) : null;
                            Object sortOrder = map2.get("sortOrder");
                            // sortOrder is assigned only when the key is present, so an absent key
                            // leaves the field at the value FavoritePayload gives it.
                            if (sortOrder != null) {
                                favoritePayload.sortOrder = c0_2.N(sortOrder);
                            }
                            favoritePayload.updatedAt = c0_2.N(map2.get("updatedAt"));
                            favoritePayload.isDeleted = c0_2.M(map2.get("isDeleted"));
                            playlistPayload.favorites.add(favoritePayload);
                        }
                    }
                    Object historyValue = mapPlaylist.get("history");
                    List historyMaps = historyValue instanceof List ? (List) historyValue : null;
                    if (historyMaps != null) {
                        for (Map map3 : (List<Map>) historyMaps) {
                            HistoryPayload historyPayload = new HistoryPayload();
                            historyPayload.contentId = c0_2.O(map3.get("contentId"));
                            historyPayload.contentType = c0_2.O(map3.get("contentType"));
                            // The series id accepts three spellings, tried in this order, and is
                            // stored as null when all are empty.
                            String seriesId = c0_2.O(map3.get("seriesId"));
                            if (seriesId.isEmpty()) {
                                seriesId = c0_2.O(map3.get("serieId"));
                            }
                            if (seriesId.isEmpty()) {
                                seriesId = c0_2.O(map3.get("series_id"));
                            }
                            historyPayload.seriesId = seriesId.isEmpty() ? null : seriesId;
                            historyPayload.watchedAt = c0_2.N(map3.get("watchedAt"));
                            historyPayload.durationWatched = c0_2.N(map3.get("durationWatched"));
                            historyPayload.totalDuration = c0_2.N(map3.get("totalDuration"));
                            historyPayload.finished = c0_2.M(map3.get("finished"));
                            historyPayload.updatedAt = c0_2.N(map3.get("updatedAt"));
                            historyPayload.isDeleted = c0_2.M(map3.get("isDeleted"));
                            playlistPayload.history.add(historyPayload);
                        }
                    }
                    allPlaylists.add(playlistPayload);
                }
            }
        }
        String requestedUuid = this.remoteUuid;
        // Filtering builds a fresh batch, and a playlist with a null remote id never matches.
        if (!requestedUuid.isEmpty()) {
            PlaylistBatch filteredBatch = new PlaylistBatch();
            for (Object item : allPlaylists) {
                PlaylistPayload candidate = (PlaylistPayload) item;
                String candidateUuid = candidate.remoteUuid;
                if (candidateUuid != null && candidateUuid.equalsIgnoreCase(requestedUuid)) {
                    filteredBatch.playlists.add(candidate);
                }
            }
            batch = filteredBatch;
            // When nothing matches, the task logs and returns before any merge, so this call
            // changes no local data.
            if (batch.playlists.isEmpty()) {
                Log.d("PlaylistSyncRemoteRepo", "pullPlaylists() no matching playlist for remoteUuid=".concat(requestedUuid));
                return null;
            }
        }
        LocalDataSource filmDaoImpl = (LocalDataSource) repo.c;
        Context context = (Context) filmDaoImpl.favoriteStatement;
        boolean includeAll = this.includePlaylists;
        // Mode 1 when includePlaylists is set, mode 2 otherwise; the mode is passed to merge and
        // also named in the log.
        int mode = includeAll ? 1 : 2;
        long targetUserId = this.userId;
        List appliedPlaylists = batch.playlists;
        Log.d("PlaylistSyncService", "applyPayload() userId=" + targetUserId + " playlists=" + appliedPlaylists.size() + " mode=" + HashUtils.importModeName(mode));
        PlaylistSyncMerger playlistSyncMerger = (PlaylistSyncMerger) filmDaoImpl.insertAdapter;
        if (includeAll) {
            int existingPlaylistCount;
            try {
                // The playlist count is read before merging so that it reflects the database as it
                // was; a missing database or a failed read counts as zero.
                AppDatabase appDatabaseInstance = AppDatabase.getInstance(context);
                existingPlaylistCount = appDatabaseInstance != null ? appDatabaseInstance.playlistDao().getPlaylistCount() : 0;
            } catch (Exception e) {
                Log.w("PlaylistSyncService", "applyPayload(): unable to read playlist count", e);
                existingPlaylistCount = 0;
            }
            playlistSyncMerger.merge(batch, targetUserId, mode);
            try {
                // firstSync is true when no playlists existed before this merge. It is passed to
                // ensureAutoUpdateDefaults for each of the user's playlists.
                boolean firstSync = existingPlaylistCount == 0;
                boolean autoUpdateChanged = false;
                for (Object item : AppDatabase.getInstance(context).playlistDao().listByUser(targetUserId)) {
                    PlaylistEntity playlistEntity = (PlaylistEntity) item;
                    if (playlistEntity != null && AppUtils.ensureAutoUpdateDefaults(playlistEntity.getPlaylistId(), context, firstSync)) {
                        autoUpdateChanged = true;
                    }
                }
                // Auto update is scheduled at most once, and only when at least one playlist's
                // defaults changed; a failure here is logged and does not undo the merge.
                if (autoUpdateChanged) {
                    UpdateService.scheduleAutoUpdate(context);
                }
            } catch (Exception e2) {
                Log.w("PlaylistSyncService", "applyPayload(): auto-update prefs not updated", e2);
            }
        } else {
            playlistSyncMerger.merge(batch, targetUserId, mode);
        }
        ((Context) repo.a_3).getApplicationContext();
        Log.d("PlaylistSyncRemoteRepo", "pullPlaylists() applied, playlists=" + appliedPlaylists.size() + " includePlaylistsAndEpgSources=" + includeAll);
        return null;
    }
}
