/*
 * Serves as the continuation of two remote playlist-sync flows, chosen by kind. Kind 0 takes a
 * task holding a PlaylistBatch, turns it into nested maps and calls the "pushPlaylists" callable
 * function, then hands the reply to PushMappingContinuation. Kind 1 takes the result of a pull and
 * runs PlaylistSyncTask on the repository's executor. In both kinds, a failed input task becomes a
 * failed returned task. The two constructors differ only in parameter order, and that order alone
 * decides the kind.
 */
package app.remotesync;

import android.util.Log;

import androidx.leanback.widget.c0_2;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.functions.FirebaseFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

public final class SyncContinuation2 implements Continuation {

    /**
     * 0 selects the push path and any other value selects the pull path; the value is set only by
     * the constructor that is chosen.
     */
    public final int kind;

    public final c0_2 repository;

    public final String sessionId;
    public final long userId;

    public final boolean fullSync;

    /**
     * This constructor has userId before fullSync and gives kind 1, the pull path.
     */
    public SyncContinuation2(c0_2 repository, String sessionId, long userId, boolean fullSync) {
        this.kind = 1;
        this.repository = repository;
        this.sessionId = sessionId;
        this.userId = userId;
        this.fullSync = fullSync;
    }

    /**
     * This constructor has fullSync before userId and gives kind 0, the push path.
     */
    public SyncContinuation2(c0_2 repository, String sessionId, boolean fullSync, long userId) {
        this.kind = 0;
        this.repository = repository;
        this.sessionId = sessionId;
        this.fullSync = fullSync;
        this.userId = userId;
    }

    public final Object then(Task task) {
        switch (this.kind) {
            case 0: {
                c0_2 pushRepository = this.repository;
                Task pushTask;
                // A failed build task passes its exception on; a missing exception is replaced
                // with an IllegalStateException, so the returned task always fails with a non-null
                // cause.
                if (!task.isSuccessful()) {
                    Exception buildException = task.getException();
                    Log.w("PlaylistSyncRemoteRepo", "pushPlaylists() failed to build payload", buildException);
                    if (buildException == null) {
                        buildException = new IllegalStateException("Unable to build payload");
                    }
                    pushTask = Tasks.forException(buildException);
                } else if (task.getResult() == null || ((PlaylistBatch) task.getResult()).playlists.isEmpty()) {
                    Log.d("PlaylistSyncRemoteRepo", "pushPlaylists() skipped: no playlists to push");
                    pushTask = Tasks.forResult(new SyncPayload());
                } else {
                    Log.d("PlaylistSyncRemoteRepo", "pushPlaylists() payload playlists=" + ((PlaylistBatch) task.getResult()).playlists.size());
                    HashMap request = new HashMap();
                    String sessionId = this.sessionId;
                    // sessionId is added only when it is non-blank after trimming; otherwise the
                    // key is absent from the request.
                    if (sessionId != null && !sessionId.trim().isEmpty()) {
                        request.put("sessionId", sessionId);
                    }
                    HashMap payload = new HashMap();
                    ArrayList playlists = new ArrayList();
                    Iterator playlistIterator = ((PlaylistBatch) task.getResult()).playlists.iterator();
                    while (playlistIterator.hasNext()) {
                        PlaylistPayload playlistPayload = (PlaylistPayload) playlistIterator.next();
                        HashMap playlistMap = new HashMap();
                        playlistMap.put("localPlaylistId", playlistPayload.localPlaylistId);
                        playlistMap.put("remotePlaylistUuid", playlistPayload.remoteUuid);
                        playlistMap.put("name", playlistPayload.name);
                        playlistMap.put("type", playlistPayload.type);
                        playlistMap.put("serverUrl", playlistPayload.serverUrl);
                        playlistMap.put("username", playlistPayload.username);
                        playlistMap.put("password", playlistPayload.password);
                        playlistMap.put("epgUrl", playlistPayload.epgUrl);
                        ArrayList sources = new ArrayList();
                        Iterator sourceIterator = playlistPayload.epgSources.iterator();
                        while (sourceIterator.hasNext()) {
                            EpgSource epgSource = (EpgSource) sourceIterator.next();
                            if (epgSource == null) {
                                continue;
                            }
                            // The URL goes through c0_2.O before trimming. Sources whose URL is
                            // then empty are dropped, but they keep the priority numbers assigned
                            // when the payload was built.
                            String url = c0_2.O(epgSource.url).trim();
                            if (url.isEmpty()) {
                                continue;
                            }
                            HashMap sourceMap = new HashMap();
                            sourceMap.put("sourceId", epgSource.sourceId);
                            sourceMap.put("url", url);
                            sourceMap.put("priority", epgSource.priority);
                            sourceMap.put("enabled", epgSource.enabled);
                            sourceMap.put("label", epgSource.label);
                            sources.add(sourceMap);
                            // At most five EPG sources are sent per playlist.
                            if (sources.size() >= 5) {
                                break;
                            }
                        }
                        playlistMap.put("epgSourcesV2", sources);
                        playlistMap.put("isActive", playlistPayload.isActive);
                        // Always sent, including the 0 used when the playlist has no update date.
                        playlistMap.put("lastUpdatedAt", Long.valueOf(playlistPayload.lastUpdatedAt));
                        Long syncCursor = playlistPayload.syncCursor;
                        // The syncCursor key is written only when a cursor exists.
                        if (syncCursor != null) {
                            playlistMap.put("syncCursor", syncCursor);
                        }
                        ArrayList favorites = new ArrayList();
                        Iterator favoriteIterator = playlistPayload.favorites.iterator();
                        while (favoriteIterator.hasNext()) {
                            FavoritePayload favoritePayload = (FavoritePayload) favoriteIterator.next();
                            HashMap favoriteMap = new HashMap();
                            favoriteMap.put("contentId", favoritePayload.contentId);
                            favoriteMap.put("contentType", favoritePayload.contentType);
                            favoriteMap.put("addedAt", Long.valueOf(favoritePayload.addedAt));
                            // displayOrder is put even when null, so movie and series favorites
                            // carry an explicit null value, unlike sortOrder, which is left out
                            // when null.
                            favoriteMap.put("displayOrder", favoritePayload.displayOrder);
                            Long sortOrder = favoritePayload.sortOrder;
                            if (sortOrder != null) {
                                favoriteMap.put("sortOrder", sortOrder);
                            }
                            favoriteMap.put("updatedAt", Long.valueOf(favoritePayload.updatedAt));
                            favoriteMap.put("isDeleted", favoritePayload.isDeleted);
                            favorites.add(favoriteMap);
                        }
                        playlistMap.put("favorites", favorites);
                        ArrayList history = new ArrayList();
                        Iterator historyIterator = playlistPayload.history.iterator();
                        while (historyIterator.hasNext()) {
                            HistoryPayload historyPayload = (HistoryPayload) historyIterator.next();
                            HashMap historyMap = new HashMap();
                            historyMap.put("contentId", historyPayload.contentId);
                            historyMap.put("contentType", historyPayload.contentType);
                            historyMap.put("seriesId", historyPayload.seriesId);
                            historyMap.put("watchedAt", Long.valueOf(historyPayload.watchedAt));
                            // Duration, total and finished are copied as they are, without the
                            // defaulting applied to the timestamps.
                            historyMap.put("durationWatched", historyPayload.durationWatched);
                            historyMap.put("totalDuration", historyPayload.totalDuration);
                            historyMap.put("finished", historyPayload.finished);
                            historyMap.put("updatedAt", Long.valueOf(historyPayload.updatedAt));
                            historyMap.put("isDeleted", historyPayload.isDeleted);
                            history.add(historyMap);
                        }
                        playlistMap.put("history", history);
                        playlists.add(playlistMap);
                    }
                    payload.put("playlists", playlists);
                    request.put("payload", payload);
                    // delta is the inverse of fullSync, so a full sync sends delta=false.
                    request.put("delta", !this.fullSync);
                    // The returned task completes only after both the callable and
                    // PushMappingContinuation have finished for this userId.
                    return ((FirebaseFunctions) pushRepository.b).getHttpsCallable("pushPlaylists").call(request).continueWithTask(new PushMappingContinuation(pushRepository, this.userId));
                }
                return pushTask;
            }
            default: {
                c0_2 pullRepository = this.repository;
                Task pullTask;
                // A failed pull passes its exception on, or an IllegalStateException if none is
                // present, without running PlaylistSyncTask.
                if (!task.isSuccessful()) {
                    Log.w("PlaylistSyncRemoteRepo", "pullPlaylists() failed", task.getException());
                    Exception exception = task.getException();
                    if (exception == null) {
                        exception = new IllegalStateException("pull failed");
                    }
                    pullTask = Tasks.forException(exception);
                } else {
                    String sessionId = this.sessionId;
                    // The whole successful input task is handed to PlaylistSyncTask, which runs on
                    // the executor held by the repository. The returned task finishes when that
                    // work does.
                    pullTask = Tasks.call((ExecutorService) pullRepository.e, new PlaylistSyncTask(pullRepository, task, sessionId, this.userId, this.fullSync));
                }
                return pullTask;
            }
        }
    }
}
