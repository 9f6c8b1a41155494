/*
 * A Runnable for the cloud sync screen that holds the fragment only through a WeakReference, with
 * the mode choosing the job. Mode 0 loads playlists and a default selection; mode 1 checks whether
 * the chosen playlist has a remote mapping; other modes clear the sync mappings for a disconnect.
 * Each result goes back through fragment.runOnUiThread, so views are touched on the UI thread.
 */
package namerules.ui;

import android.text.TextUtils;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import app.epg.FragmentUpdateTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class CloudSyncWorker implements Runnable {
    public final int mode;
    public final WeakReference<CloudSyncFragment> fragmentRef;

    public CloudSyncWorker(WeakReference<CloudSyncFragment> fragmentRef, int mode) {
        this.mode = mode;
        this.fragmentRef = fragmentRef;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: run0(); break;
            case 1: run1(); break;
            default: run2(); break;
        }
    }

    private void run0() {
        {
            CloudSyncFragment fragment = fragmentRef.get();
            // The job is skipped without output if the fragment was collected or is detached.
            if (fragment != null && fragment.isAdded()) {
                android.content.Context c = fragment.getContext();
                if (c != null) {
                    AppDatabase db = AppDatabase.getInstance(c.getApplicationContext());
                    long userId = fragment.sessionStore != null ? fragment.sessionStore.getActiveUserId() : -1L;
                    // Loads the active user's playlists, or every playlist when no user is active.
                    List<PlaylistEntity> list = userId != -1L
                            ? db.playlistDao().listByUser(userId)
                            : db.playlistDao().listAll();
                    long pid = fragment.sessionStore != null ? fragment.sessionStore.getActivePlaylistId() : -1L;
                    // The default selection is the session's active playlist, else the first in
                    // the list, else -1 for an empty list. With no active playlist and ids [7, 3],
                    // the result is 7.
                    if (pid == -1L) {
                        pid = list.isEmpty() ? -1L : list.get(0).playlistId;
                    }
                    long finalPid = pid;
                    fragment.runOnUiThread(new androidx.media3.exoplayer.video.k_2(fragment, list, finalPid, 13));
                }
            }
            return;
        }
    }

    private void run1() {
        {
            CloudSyncFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.sessionStore != null
                    && fragment.cloudApi != null) {
                long userId = fragment.sessionStore.getActiveUserId();
                long pid = fragment.selectedPlaylistId != -1L
                        ? fragment.selectedPlaylistId
                        : (fragment.sessionStore != null
                        ? fragment.sessionStore.getActivePlaylistId()
                        : -1L);
                // The cloud API's payload serves as the mapping DAO. hasSync is true only for a
                // mapping with a non-empty remote uuid, and it is passed for both boolean
                // arguments.
                PlaylistSyncMappingEntity mapping = pid != -1L
                        ? ((PlaylistSyncMappingDao) fragment.cloudApi.payload).findByPlaylist(pid) : null;
                String uuid = mapping != null ? mapping.remotePlaylistUuid : null;
                boolean hasSync = !TextUtils.isEmpty(uuid);
                fragment.runOnUiThread(new FragmentUpdateTask(
                        fragment, hasSync, hasSync, uuid, userId));
            }
            return;
        }
    }

    private void run2() {
        {
            CloudSyncFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.cloudApi != null) {
                android.content.Context c = fragment.getContext();
                if (c != null) {
                    try {
                        ArrayList<UserEntity> users =
                                AppDatabase.getInstance(c.getApplicationContext()).userDao().listAll();
                        // Mappings are cleared for every stored user. With no stored users, the
                        // active user is used instead, and -1 clears nothing. Any exception is
                        // logged and ends the clearing for the remaining users.
                        if (users.isEmpty()) {
                            long uid = fragment.sessionStore != null
                                    ? fragment.sessionStore.getActiveUserId() : -1L;
                            if (uid != -1L) {
                                fragment.cloudApi.clearSyncMappings(uid);
                            }
                        } else {
                            for (UserEntity u : users) {
                                if (u == null) continue;
                                fragment.cloudApi.clearSyncMappings(u.userId);
                            }
                        }
                    } catch (Exception e) {
                        Log.w("CloudSyncFragment",
                                "clearAllSyncMappings failed", e);
                    }
                }
            }
            // These steps run even when the cloud API or context was missing or the clearing
            // failed: while the fragment still exists, the session id is cleared and the mode 2 UI
            // update is posted.
            if (fragment != null && fragment.sessionStore != null) {
                fragment.sessionStore.setSyncSessionId(null);
            }
            if (fragment != null) {
                fragment.runOnUiThread(new CloudSyncUiUpdater(fragment, 2));
            }
            return;
        }
    }

}
