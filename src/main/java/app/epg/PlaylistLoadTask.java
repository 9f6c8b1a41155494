/*
 * Reloads the current playlist by id and passes it, with the status and flag given at
 * construction, to the UI thread. Code 0 logs a missing playlist as a critical error and runs a
 * modal action instead. Any other code forwards whatever the lookup returned, null included, in
 * mode 1 to the host activity. The lookup runs on the calling thread, and only the follow-up step
 * is posted with runOnUiThread.
 */
package app.epg;

import android.app.Activity;
import android.util.Log;

import com.albevo.wave_iptv.entity.PlaylistEntity;

public final class PlaylistLoadTask implements Runnable {

    public final int action;

    public final M3uLoadTask loader;
    public final Boolean status;
    public final boolean flag;

    public PlaylistLoadTask(M3uLoadTask m3uLoadTask, Boolean bool, boolean z, int i) {
        this.action = i;
        this.loader = m3uLoadTask;
        this.status = bool;
        this.flag = z;
    }

    @Override
    public final void run() {
        int i = this.action;
        M3uLoadTask m3uLoadTask = this.loader;
        switch (i) {
            case 0:
                PlaylistEntity playlist = m3uLoadTask.playlistDao.findById(m3uLoadTask.playlistId);
                Activity activity = m3uLoadTask.loadingActivity;
                // The two paths post to different activities: loadingActivity here, hostActivity
                // in the default branch.
                if (playlist != null) {
                    activity.runOnUiThread(new PlaylistLoadRunnable(m3uLoadTask, playlist, this.status, this.flag, 0));
                    return;
                }
                Log.e("LoadM3UTask", "Erreur critique: Impossible de r\u00e9cup\u00e9rer la playlist (ID: " + m3uLoadTask.playlistId + ") apr\u00e8s 1er chargement.");
                activity.runOnUiThread(new ModalActionRunnable(m3uLoadTask, 0));
                return;
            default:
                PlaylistEntity playlist2 = m3uLoadTask.playlistDao.findById(m3uLoadTask.playlistId);
                PlaylistLoadRunnable playlistLoadRunnable = new PlaylistLoadRunnable(m3uLoadTask, playlist2, this.status, this.flag, 1);
                m3uLoadTask.hostActivity.runOnUiThread(playlistLoadRunnable);
                return;
        }
    }
}
