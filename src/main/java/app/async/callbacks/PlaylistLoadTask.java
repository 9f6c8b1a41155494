/*
 * Runs one of two jobs for PlaylistManagementViewModel, chosen by kind. Kind 0 builds a user's
 * playlist cards. It notes which playlists have a remote sync mapping and makes one
 * PlaylistCacheEntry per playlist not pending deletion. It then swaps the cards into the view
 * model's cache under cacheLock, posts them and queues an ActionRunnable for each playlist. Any
 * other kind activates a playlist: it updates the user row, syncs the session, activates the
 * playlist and pulls data. The activating flags are cleared on every exit.
 */
package app.async.callbacks;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;

import app.dialog.ActionRunnable;
import app.playlist.ActivePlaylistRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PlaylistLoadTask implements Runnable {
    public final int kind;
    public final PlaylistManagementViewModel viewModel;
    public final long userId;
    /**
     * For kind 0, the currently active playlist id, used to mark one card as active. Otherwise,
     * the playlist to activate.
     */
    public final long playlistId;

    public PlaylistLoadTask(PlaylistManagementViewModel viewModel, long userId, long playlistId, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.userId = userId;
        this.playlistId = playlistId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                long userId = this.userId;
                long activePlaylistId = this.playlistId;
                PlaylistManagementViewModel viewModel = this.viewModel;
                try {
                    List playlists = viewModel.playlistDao.listByUser(userId);
                    HashSet currentIds = new HashSet();
                    ArrayList cards = new ArrayList();
                    HashMap cacheMap = new HashMap();
                    ArrayList order = new ArrayList();
                    UserEntity user = viewModel.userDao.findById(userId);
                    // historyManager.payload is cast to the sync mapping DAO. A playlist counts as
                    // synced only if a mapping for it has a non-null, non-blank remote UUID; a
                    // UUID of only spaces is ignored.
                    ArrayList syncMappings = ((PlaylistSyncMappingDao) viewModel.historyManager.payload).getMappingsForUser(userId);
                    HashSet syncedPlaylistIds = new HashSet();
                    int size = syncMappings.size();
                    for (int i = 0; i < size; i++) {
                        PlaylistSyncMappingEntity mapping = (PlaylistSyncMappingEntity) syncMappings.get(i);
                        if (mapping != null) {
                            String uuid = mapping.remotePlaylistUuid;
                            if (uuid != null && !uuid.trim().isEmpty()) {
                                syncedPlaylistIds.add(mapping.playlistId);
                            }
                        }
                    }
                    int sz = playlists.size();
                    for (int i = 0; i < sz; i++) {
                        PlaylistEntity playlist = (PlaylistEntity) playlists.get(i);
                        // Playlists pending deletion are left out of the cards, the cache and
                        // currentIds.
                        if (!ActivePlaylistRegistry.isPendingDeletion(playlist.getPlaylistId())) {
                            currentIds.add(Long.valueOf(playlist.getPlaylistId()));
                            boolean hasMapping = syncedPlaylistIds.contains(playlist.getPlaylistId());
                            boolean isActive = playlist.getPlaylistId() == activePlaylistId;
                            String loadingText = viewModel.getStringById(R.string.playlist_management_expiration_loading);
                            String notAvailableText = viewModel.getStringById(R.string.text_na);
                            PlaylistCacheEntry card = new PlaylistCacheEntry(playlist, user, isActive, hasMapping, loadingText, notAvailableText);
                            cards.add(card);
                            cacheMap.put(playlist.getPlaylistId(), card);
                            order.add(Long.valueOf(playlist.getPlaylistId()));
                        }
                    }
                    // Both collections are cleared and refilled inside one lock. A reader holding
                    // cacheLock never sees the new map with the old order, and dropped playlists
                    // leave both.
                    synchronized (viewModel.cacheLock) {
                        viewModel.playlistCache.clear();
                        viewModel.playlistCache.putAll(cacheMap);
                        viewModel.playlistOrder.clear();
                        viewModel.playlistOrder.addAll(order);
                    }
                    // Marked fresh only after the swap. removeEntries is then given the ids still
                    // present, and the UI receives a copy of the card list.
                    viewModel.isCacheStale.set(false);
                    viewModel.removeEntries(currentIds);
                    viewModel.postPlaylists(new ArrayList(cards));
                    int i = 0;
                    int count = playlists.size();
                    // Walks every loaded playlist, including those skipped above as pending
                    // deletion, and queues an ActionRunnable with code 14 for each on the view
                    // model's executor.
                    while (i < count) {
                        PlaylistEntity p = (PlaylistEntity) playlists.get(i);
                        ActionRunnable expTask = new ActionRunnable(viewModel, p, 14);
                        viewModel.runOnExecutor(expTask);
                        i++;
                    }
                } catch (Exception e) {
                    // Nothing is rolled back. A failure after the cache swap leaves the new cache
                    // in place while the load error is posted.
                    Log.e("PlaylistMgmtVM", "Error loading playlists for user: " + userId, e);
                    viewModel.loadingLiveData.postValue(viewModel.getStringById(R.string.playlist_management_error_load_playlists));
                }
                return;
            }
            default: {
                long userId = this.userId;
                long playlistId = this.playlistId;
                PlaylistManagementViewModel viewModel = this.viewModel;
                MutableLiveData<Boolean> activatingState = viewModel.savingLiveData;
                AtomicBoolean isActivating = viewModel.isActivating;
                try {
                    // The user row is updated before the session. A failed session sync throws, so
                    // activatePlaylist and pullAfterActivation are skipped and the catch reloads
                    // the list.
                    viewModel.playlistDao.updateUser(userId, playlistId);
                    if (!viewModel.sessionManager.syncActivePlaylistSelection(userId, playlistId)) {
                        throw new IllegalStateException("Unable to sync active playlist session state");
                    }
                    viewModel.activatePlaylist(playlistId, userId);
                    viewModel.pullAfterActivation(userId, playlistId);
                    return;
                } catch (Exception e) {
                    Log.e("PlaylistMgmtVM", "Error activating playlist " + playlistId, e);
                    viewModel.loadPlaylists();
                    viewModel.loadingLiveData.postValue(viewModel.getStringById(R.string.playlist_management_error_activation_failed));
                    return;
                } finally {
                    // Runs on success and failure alike, resetting isActivating and posting false
                    // to savingLiveData.
                    isActivating.set(false);
                    activatingState.postValue(false);
                }
            }
        }
    }
}
