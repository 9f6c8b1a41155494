/*
 * Keeps the playlist list shown on the playlist management screen: a cache of display entries
 * keyed by playlist id, their order, several key caches and the LiveData the screen observes.
 * Background work runs on a three-thread pool through runOnExecutor, which rebuilds the pool when
 * it is shut down or rejects a task, and stops accepting work once onCleared sets shutdown. Cache
 * entries are replaced with new PlaylistCacheEntry objects rather than edited, and playlistOrder
 * and the replace steps on playlistCache run under cacheLock. Results reach observers through
 * postPlaylists, which picks setValue or postValue by thread. Activating a playlist rewrites the
 * active flags and falls back to a full reload when the cache is empty or lacks the target.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import androidx.leanback.widget.c0_2;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.async.callbacks.KeyRemovalPredicate;
import app.async.callbacks.PlaylistCacheEntry;
import app.async.callbacks.PlaylistLoadTask;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.util.SingleLiveEvent;

import app.epg.ChannelHistoryManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import app.content.GroupDaoImpl;

import app.session.SessionManager;
import app.session.SubscriptionManager;

import app.util.CallbackRouter;
import app.util.SearchIndexManager;

public class PlaylistManagementViewModel extends AndroidViewModel {

    private static final String TAG = "PlaylistMgmtVM";

    /**
     * Guards replacement and shutdown of executor, so runOnExecutor cannot create a new pool once
     * onCleared has set shutdown and taken this lock.
     */
    public final Object syncLock = new Object();
    /**
     * Volatile so the unlocked early check in runOnExecutor sees the value onCleared writes from
     * another thread.
     */
    public volatile boolean shutdown = false;
    /**
     * Guards playlistOrder, a plain ArrayList, together with the read-then-replace steps on
     * playlistCache.
     */
    public final Object cacheLock = new Object();

    public final PlaylistDao playlistDao;
    public final UserDao userDao;

    /**
     * Reassigned by runOnExecutor when the pool is unusable, so it is read and replaced under
     * syncLock.
     */
    public ExecutorService executor;

    public final SingleLiveEvent initialLoadLatch = new SingleLiveEvent();
    public final SingleLiveEvent cleanupLatch = new SingleLiveEvent();

    // ================================
    // LiveData
    // ================================
    public final MutableLiveData<Boolean> statusLiveData = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> busyLiveData = new MutableLiveData<>(false);

    public final MutableLiveData<ArrayList<PlaylistCacheEntry>> playlistsLiveData = new MutableLiveData<>();
    /**
     * Maps playlist id to its current display entry; activatePlaylist and updatePlaylistState swap
     * entries out whole instead of editing them.
     */
    public final ConcurrentHashMap<Long, PlaylistCacheEntry> playlistCache = new ConcurrentHashMap<>();
    /**
     * Display order of playlist ids; ids without a cache entry are skipped when reading, and
     * getOrderedPlaylists appends cached ids that are missing here.
     */
    public final ArrayList<Long> playlistOrder = new ArrayList<>();
    public final ConcurrentHashMap<String, Boolean> channelCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Boolean> programCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Boolean> filmCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap.KeySetView<String, Boolean> pendingKeys = ConcurrentHashMap.newKeySet();

    /**
     * consumeChangedPlaylists resets this with compareAndSet, so only one caller receives the
     * changed list each time it is set.
     */
    public final AtomicBoolean changed = new AtomicBoolean(false);

    public final SessionManager sessionManager;
    public final SubscriptionManager subscriptionManager;
    public final SearchIndexManager searchIndexManager;
    public final c0_2 appRepository;
    public final GroupDaoImpl groupDao;
    public final AppDatabase database;
    public final ChannelHistoryManager historyManager;

    public final SingleLiveEvent refreshLatch = new SingleLiveEvent();
    public final AtomicBoolean isLoading = new AtomicBoolean(false);
    public final AtomicBoolean isSyncing = new AtomicBoolean(false);

    public PlaylistManagementViewModel(Application application) {
        super(application);
        database = AppDatabase.getInstance(application);
        playlistDao = database.playlistDao();
        userDao = database.userDao();
        // Three worker threads; runOnExecutor recreates a pool of the same size whenever this one
        // cannot take work.
        executor = Executors.newFixedThreadPool(3);
        sessionManager = SessionManager.getInstance(application);
        historyManager = new ChannelHistoryManager(application, 25);
        appRepository = new c0_2(application, 5);
        subscriptionManager = SubscriptionManager.getInstance(application);
        searchIndexManager = SearchIndexManager.getInstance(application);
        groupDao = new GroupDaoImpl(database, new CallbackRouter(searchIndexManager, 26));

        // Comes last because the load task is handed this view model, so every field above is
        // assigned before the task can run.
        loadPlaylists();
    }

    /**
     * Resets the key caches, the order and the entry cache, clears the changed flag and posts an
     * empty list so observers show no playlists; only the order list and playlistCache are cleared
     * under cacheLock.
     */
    public final void clearAll() {
        channelCache.clear();
        programCache.clear();
        filmCache.clear();
        pendingKeys.clear();
        synchronized (cacheLock) {
            playlistOrder.clear();
            playlistCache.clear();
        }
        changed.set(false);
        postPlaylists(new ArrayList<>());
    }

    @Override
    public final void onCleared() {
        // Set before taking syncLock so a runOnExecutor call waiting on the lock sees it and does
        // not recreate the pool; shutdownNow also interrupts running tasks.
        shutdown = true;
        synchronized (syncLock) {
            executor.shutdownNow();
        }
    }

    /**
     * Lists entries in playlistOrder sequence, then appends cached playlists missing from the
     * order in ascending id and records them in playlistOrder. Example: order [5, 2] with cached
     * ids 2, 5, 7, 9 gives 5, 2, 7, 9, and the order becomes [5, 2, 7, 9]. Because it appends to
     * playlistOrder, call it while holding cacheLock, as updatePlaylistState does.
     */
    public final ArrayList<PlaylistCacheEntry> getOrderedPlaylists() {
        ArrayList<PlaylistCacheEntry> ordered = new ArrayList<>(playlistCache.size());
        HashSet<Long> added = new HashSet<>();

        for (Long playlistId : playlistOrder) {
            PlaylistCacheEntry entry = playlistCache.get(playlistId);
            if (entry == null) {
                continue;
            }
            ordered.add(entry);
            added.add(playlistId);
        }

        // Equal counts mean every cached id already appeared in the order, so the sorting pass is
        // skipped.
        if (added.size() != playlistCache.size()) {
            ArrayList<Long> remainingIds = new ArrayList<>();
            for (Long playlistId : playlistCache.keySet()) {
                if (!added.contains(playlistId)) {
                    remainingIds.add(playlistId);
                }
            }
            Collections.sort(remainingIds);
            for (Long playlistId : remainingIds) {
                PlaylistCacheEntry entry = playlistCache.get(playlistId);
                if (entry == null) {
                    continue;
                }
                playlistOrder.add(playlistId);
                ordered.add(entry);
            }
        }
        return ordered;
    }

    /**
     * Returns an empty list unless changed was true; otherwise renumbers display orders and
     * returns the playlist objects, not the cache entries, in playlistOrder sequence.
     */
    public final List consumeChangedPlaylists() {
        if (!changed.compareAndSet(true, false)) return Collections.emptyList();
        ArrayList changedPlaylists = new ArrayList<>();
        synchronized (cacheLock) {
            updateDisplayOrder();
            for (Long playlistId : playlistOrder) {
                PlaylistCacheEntry entry = playlistCache.get(playlistId);
                if (entry == null) continue;
                changedPlaylists.add(entry.playlist);
            }
        }
        return changedPlaylists;
    }

    /**
     * LiveData.setValue is only allowed on the main thread, so other threads use postValue, which
     * delivers later and keeps only the last value posted before delivery.
     */
    public final void postPlaylists(ArrayList<PlaylistCacheEntry> list) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            playlistsLiveData.setValue(list);
        } else {
            playlistsLiveData.postValue(list);
        }
    }

    /**
     * Drops the task once shutdown is set. A null, shut-down or terminated pool is replaced with a
     * fresh three-thread pool before use; if execute still rejects the task, the pool is recreated
     * once under syncLock and the task retried there, unless shutdown arrived meanwhile.
     */
    public final void runOnExecutor(Runnable task) {
        if (shutdown) {
            return;
        }
        ExecutorService currentExecutor;
        synchronized (syncLock) {
            if (!shutdown) {
                if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                    executor = Executors.newFixedThreadPool(3);
                }
            }
            // Captured under the lock so execute below uses one pool even if another thread swaps
            // executor; when shutdown is already true this is the shut-down pool, whose rejection
            // the catch turns into a return.
            currentExecutor = executor;
        }
        try {
            currentExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            Log.w(TAG, "Executor rejected task, recreating pool", e);
            synchronized (syncLock) {
                if (shutdown) {
                    return;
                }
                executor = Executors.newFixedThreadPool(3);
                executor.execute(task);
            }
        }
    }

    public final String getStringById(int id) {
        return getApplication().getString(id);
    }

    /**
     * Reads the active user and playlist from the session at call time and queues a
     * PlaylistLoadTask with them.
     */
    public final void loadPlaylists() {
        long activePlaylistId = sessionManager.getActivePlaylistId();
        long activeUserId = sessionManager.getActiveUserId();
        runOnExecutor(new PlaylistLoadTask(this, activeUserId, activePlaylistId, 0));
    }

    /**
     * A value of -1 means no active playlist and ends the call. A pull starts only when the
     * playlist has a non-blank remote uuid: a subscribed user without one passes the first check
     * but stops at the second, while an unsubscribed user with one passes both.
     */
    public final void pullAfterActivation(long activeUserId, long activePlaylistId) {
        if (activePlaylistId == -1L) return;
        PlaylistSyncMappingEntity activeMapping = ((PlaylistSyncMappingDao) historyManager.payload).findByPlaylist(activePlaylistId);
        String remotePlaylistUuid = (activeMapping != null) ? activeMapping.remotePlaylistUuid : null;
        boolean hasMapping = (remotePlaylistUuid != null && !remotePlaylistUuid.trim().isEmpty());
        boolean canPull = (subscriptionManager != null && subscriptionManager.isSubscriptionAvailable()) || hasMapping;
        if (!canPull) {
            Log.d(TAG, "maybePullAfterActivation() skipped: non premium and no mapping");
            return;
        }
        if (!hasMapping) {
            Log.d(TAG, "maybePullAfterActivation() skipped: no mapping for playlistId=" + activePlaylistId);
            return;
        }
        // A missing or blank sync session id is passed on as null; failures reported by the
        // returned object are only logged.
        String sessionId = sessionManager.getSyncSessionId();
        boolean hasSession = (sessionId != null && !sessionId.trim().isEmpty());
        String loginSessionId = hasSession ? sessionId : null;
        appRepository.W(activeUserId, loginSessionId, remotePlaylistUuid, false).addOnFailureListener(e -> Log.w(TAG, "maybePullAfterActivation() failed", e));
    }

    /**
     * An empty set clears all four key caches outright; otherwise each is filtered by a
     * KeyRemovalPredicate built from the set and a different number per cache.
     */
    public final void removeEntries(final HashSet<String> ownedPlaylistIds) {
        if (ownedPlaylistIds.isEmpty()) {
            channelCache.clear();
            programCache.clear();
            filmCache.clear();
            pendingKeys.clear();
            return;
        }

        channelCache.keySet().removeIf(new KeyRemovalPredicate(ownedPlaylistIds, 0));
        programCache.keySet().removeIf(new KeyRemovalPredicate(ownedPlaylistIds, 1));
        filmCache.keySet().removeIf(new KeyRemovalPredicate(ownedPlaylistIds, 2));
        pendingKeys.removeIf(new KeyRemovalPredicate(ownedPlaylistIds, 3));
    }

    /**
     * Writes each id's position in playlistOrder as its display order; ids without a cache entry
     * still use up a position, so orders can have gaps. Callers hold cacheLock.
     */
    public final void updateDisplayOrder() {
        for (int i = 0; i < playlistOrder.size(); i++) {
            Long playlistId = playlistOrder.get(i);
            PlaylistCacheEntry entry = playlistCache.get(playlistId);
            if (entry != null) {
                entry.playlist.setDisplayOrder(i);
            }
        }
    }

    /**
     * Marks only playlistId as active, replacing each entry whose flag changes, and posts the
     * list. An empty cache, or a target missing from the order or the cache, triggers
     * loadPlaylists instead of a post; entries replaced before that point stay replaced.
     */
    public final void activatePlaylist(long playlistId, long activeUserId) {
        if (playlistCache.isEmpty()) {
            Log.d(TAG, "Playlist cache empty while activating playlist for user " + activeUserId + ", forcing reload");
            loadPlaylists();
            return;
        }
        ArrayList<PlaylistCacheEntry> updatedList = new ArrayList<>();
        boolean activeFound = false;
        synchronized (cacheLock) {
            for (Long id : playlistOrder) {
                PlaylistCacheEntry entry = playlistCache.get(id);
                if (entry == null) {
                    continue;
                }
                // id unboxes against the primitive playlistId, so values are compared, not Long
                // identity.
                boolean shouldBeActive = (id == playlistId);
                if (entry.active != shouldBeActive) {
                    // The shared playlist object is updated too, so the playlists returned by
                    // consumeChangedPlaylists carry the new flag.
                    entry.playlist.setActive(shouldBeActive);
                    // Entries are replaced rather than changed in place; loading flag and expiration text are
                    // carried over.
                    PlaylistCacheEntry updated = new PlaylistCacheEntry(entry.playlist, entry.user, shouldBeActive, entry.synced, entry.loadingText, entry.fallbackUrl);
                    updated.isLoadingExpiration = entry.isLoadingExpiration;
                    updated.expirationDate = entry.expirationDate;
                    playlistCache.put(id, updated);
                    entry = updated;
                }
                updatedList.add(entry);
                if (shouldBeActive) {
                    activeFound = true;
                }
            }
        }
        if (!activeFound) {
            Log.w(TAG, "Active playlist " + playlistId + " not found in cache for user " + activeUserId + ", forcing reload");
            loadPlaylists();
            return;
        }

        postPlaylists(updatedList);
    }

    /**
     * Replaces the entry for activePlaylistId with one carrying isActive and statusMessage as its
     * expiration text, then posts an ordered snapshot; nothing is posted when that id has no cache
     * entry.
     */
    public final void updatePlaylistState(String statusMessage, boolean isActive, long activePlaylistId) {
        boolean changed = false;
        synchronized (cacheLock) {
            PlaylistCacheEntry current = playlistCache.get(activePlaylistId);
            if (current != null) {
                PlaylistCacheEntry updated = new PlaylistCacheEntry(current.playlist, current.user, isActive, current.synced, current.loadingText, current.fallbackUrl);
                // A state update clears the loading flag on the new entry.
                updated.isLoadingExpiration = false;
                updated.expirationDate = statusMessage;
                playlistCache.put(activePlaylistId, updated);
                changed = true;
            }
        }
        if (changed) {
            ArrayList<PlaylistCacheEntry> snapshot;
            // Locked again because getOrderedPlaylists may append to playlistOrder.
            synchronized (cacheLock) {
                snapshot = getOrderedPlaylists();
            }
            postPlaylists(snapshot);
        }
    }

    // Expiration lookups of the playlist cards (ActionRunnable kind 14, PlaylistLoadCallback):
    // the text found per playlist, the time before which no new lookup starts, the connection
    // settings the text belongs to, and the lookups under way.
    public final ConcurrentHashMap<Long, String> resolvedUrls = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, Long> retryUntil = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, String> configSignatures = new ConcurrentHashMap<>();
    public final java.util.Set<Long> inFlightIds = ConcurrentHashMap.newKeySet();
    // app-vod (ActionRunnable kind 1, the playlist order save): the saving state and the message
    // shown to the user, as PlaylistManagementActivity observes them.
    public final MutableLiveData<Boolean> savingLiveData = new MutableLiveData<>(false);
    public final MutableLiveData<String> loadingLiveData = new MutableLiveData<>();
    // j-settings (PlaylistManagementActivity, PlaylistDeleteRunnable, PlaylistDeleteTask,
    // PlaylistLoadTask): one delete and one activation at a time, their running states, the
    // result of the exit save and the event that the last playlist is gone.
    public final AtomicBoolean isDeleting = new AtomicBoolean(false);
    public final MutableLiveData<Boolean> deletingState = new MutableLiveData<>(false);
    public final AtomicBoolean isActivating = new AtomicBoolean(false);
    public final MutableLiveData<Boolean> exitResultLiveData = new MutableLiveData<>();
    public final MutableLiveData<Void> resetEvent = new MutableLiveData<>();

    /**
     * execute and getString only forward to runOnExecutor and getStringById.
     */
    public final void execute(Runnable task) {
        runOnExecutor(task);
    }

    public final String getString(int id) {
        return getStringById(id);
    }
    public final AtomicBoolean isCacheStale = new AtomicBoolean(true);
}
