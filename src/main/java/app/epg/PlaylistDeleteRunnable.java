/*
 * Drives playlist deletion from the playlist management screen, in three modes. Mode 0 counts
 * playlists through the DAO and hands the item and count to the UI thread, or queues an error task
 * if counting throws. Mode 1 starts a deletion task directly. Any other mode deletes
 * optimistically, dropping the playlist from the view model's caches and publishing the shorter
 * list before queueing the delete task. Both delete paths do nothing once the view model is shut
 * down, and they use its isDeleting flag so only one deletion starts at a time.
 */
package app.epg;

import android.os.SystemClock;
import android.util.Log;

import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;

import app.async.callbacks.PlaylistCacheEntry;
import app.async.callbacks.PlaylistDeleteTask;
import app.playlist.ActivePlaylistRegistry;

import java.util.ArrayList;

public final class PlaylistDeleteRunnable implements Runnable {
    public final int mode;
    public final PlaylistManagementActivity activity;
    public final PlaylistCacheEntry playlistItem;

    public PlaylistDeleteRunnable(PlaylistManagementActivity playlistManagementActivity, PlaylistCacheEntry playlistCacheEntry, int i) {
        this.mode = i;
        this.activity = playlistManagementActivity;
        this.playlistItem = playlistCacheEntry;
    }

    @Override
    public final void run() {
        int countAll;
        switch (this.mode) {
            case 0: {
                PlaylistCacheEntry item = this.playlistItem;
                PlaylistManagementActivity activity = this.activity;
                try {
                    PlaylistDao playlistDao = activity.playlistDao;
                    // A missing DAO counts as zero playlists instead of failing.
                    if (playlistDao != null) {
                        countAll = playlistDao.countAll();
                    } else {
                        countAll = 0;
                    }
                    activity.runOnUiThread(new androidx.activity.o_2(activity, item, countAll, 13));
                    return;
                } catch (Exception e) {
                    Log.e("PlaylistMgmtAct", "Unable to resolve playlist count before deletion", e);
                    activity.runOnUiThread(new PlaylistManagementTask(activity, 4));
                    return;
                }
            }
            case 1: {
                PlaylistManagementActivity activity = this.activity;
                PlaylistCacheEntry item = this.playlistItem;
                PlaylistManagementViewModel viewModel = activity.viewModel;
                PlaylistEntity entity = item.playlist;
                // Once the view model is shut down, no new deletion is started.
                if (!viewModel.shutdown) {
                    long playlistId = entity.getPlaylistId();
                    // compareAndSet(false, true) succeeds for only one caller. A request made
                    // while the flag is set posts only the in-progress message.
                    if (!viewModel.isDeleting.compareAndSet(false, true)) {
                        viewModel.loadingLiveData.postValue(viewModel.getString(R.string.playlist_management_error_delete_in_progress));
                    } else {
                        viewModel.deletingState.postValue(Boolean.TRUE);
                        viewModel.execute(new PlaylistDeleteTask(viewModel, playlistId, entity));
                    }
                    return;
                }
                return;
            }
            default: {
                PlaylistManagementActivity activity = this.activity;
                PlaylistCacheEntry item = this.playlistItem;
                PlaylistManagementViewModel viewModel = activity.viewModel;
                PlaylistEntity entity = item.playlist;
                if (!viewModel.shutdown) {
                    long playlistId = entity.getPlaylistId();
                    // A playlist still reported as recently deleted is skipped with no message.
                    if (!ActivePlaylistRegistry.isRecentlyDeleted(playlistId)) {
                        if (!viewModel.isDeleting.compareAndSet(false, true)) {
                            viewModel.loadingLiveData.postValue(viewModel.getString(R.string.playlist_management_error_delete_in_progress));
                        } else if (viewModel.playlistCache.size() <= 1) {
                            viewModel.isDeleting.set(false);
                            viewModel.loadingLiveData.postValue(viewModel.getString(R.string.playlist_management_error_delete_last));
                        } else {
                            viewModel.deletingState.postValue(Boolean.TRUE);
                            // Only positive ids get a deletion timestamp. elapsedRealtime is
                            // monotonic, so the stamp is not affected by wall-clock changes.
                            if (playlistId > 0) {
                                ActivePlaylistRegistry.lastDeletedAt.put(playlistId, SystemClock.elapsedRealtime());
                            }
                            // These per-id maps drop the playlist before the cache entry is
                            // removed.
                            viewModel.inFlightIds.remove(playlistId);
                            viewModel.configSignatures.remove(playlistId);
                            viewModel.retryUntil.remove(playlistId);
                            viewModel.resolvedUrls.remove(playlistId);
                            PlaylistCacheEntry optimisticRemoved;
                            // Order list and cache change together under cacheLock, so a reader
                            // holding the same lock sees both changes or neither.
                            synchronized (viewModel.cacheLock) {
                                viewModel.playlistOrder.remove(playlistId);
                                optimisticRemoved = (PlaylistCacheEntry) viewModel.playlistCache.remove(playlistId);
                            }
                            // The UI list is republished only if the entry was actually cached.
                            // The snapshot is taken under the lock and posted outside it.
                            if (optimisticRemoved != null) {
                                ArrayList<PlaylistCacheEntry> snapshotUpdate;
                                synchronized (viewModel.cacheLock) {
                                    snapshotUpdate = viewModel.getOrderedPlaylists();
                                }
                                viewModel.postPlaylists(snapshotUpdate);
                            }
                            // The id is recorded as pending before the background delete task is
                            // queued.
                            ActivePlaylistRegistry.pendingDeletions.add(playlistId);
                            viewModel.execute(new PlaylistDeleteTask(viewModel, entity, playlistId));
                        }
                    }
                }
            }
        }
    }
}
