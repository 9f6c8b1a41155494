/*
 * Runnable with two jobs, fixed by the constructor used. Kind 0 closes the given dialog and asks
 * the M3U load task to show its rename dialog for the playlist. Kind 1 renames the playlist and
 * writes it through the intro activity's playlist DAO on the thread that runs it. It logs the new
 * name and then starts the playlist on the UI thread through PlaylistStarter. The three flags are
 * passed on unchanged to whichever step follows.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.onboarding.tasks.PlaylistStarter;

import java.util.regex.Pattern;

public final class PlaylistActionTask implements Runnable {
    public final int kind;
    // dialog for kind 0, intro activity for kind 1
    public final Object target;
    // load task for kind 0, new playlist name for kind 1
    public final Object argument;
    public final PlaylistEntity playlist;
    public final boolean isXcFlag;
    public final boolean isM3uPlus;
    public final boolean isAddingFlag;

    /**
     * Kind 0 reopens naming through the load task after closing the dialog.
     */
    public PlaylistActionTask(PlaylistEntity playlist, M3uLoadTask task, app.dialog.AppDialog dialog,
                              boolean isXcFlag, boolean isM3uPlus, boolean isAddingFlag) {
        this.kind = 0;
        this.target = dialog;
        this.argument = task;
        this.playlist = playlist;
        this.isXcFlag = isXcFlag;
        this.isM3uPlus = isM3uPlus;
        this.isAddingFlag = isAddingFlag;
    }

    /**
     * Kind 1 takes the name to apply; the database update happens inside run, not here.
     */
    public PlaylistActionTask(AppIntroActivity activity, PlaylistEntity playlist, String newName,
                              boolean isXcFlag, boolean isM3uPlus, boolean isAddingFlag) {
        this.kind = 1;
        this.target = activity;
        this.playlist = playlist;
        this.argument = newName;
        this.isXcFlag = isXcFlag;
        this.isM3uPlus = isM3uPlus;
        this.isAddingFlag = isAddingFlag;
    }

    @Override
    public final void run() {
        Object argument = this.argument;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                Pattern pattern = M3ULoadingActivity.HTTP_CODE_PATTERN;
                ((app.dialog.AppDialog) target).dismiss();
                int status = M3uLoadTask.STATUS_IDLE;
                ((M3uLoadTask) argument).showRenameDialog(this.playlist, this.isXcFlag, this.isM3uPlus, this.isAddingFlag);
                return;
            default:
                Pattern pattern2 = AppIntroActivity.threeDigitCodePattern;
                AppIntroActivity appIntroActivity = (AppIntroActivity) target;
                appIntroActivity.getClass();
                PlaylistEntity playlistEntity = this.playlist;
                String name = (String) argument;
                // The entity is changed in place before the update, so any other holder of this
                // playlist object also sees the new name.
                playlistEntity.setName(name);
                appIntroActivity.database.playlistDao().updatePlaylist(playlistEntity);
                Log.d("AppIntroActivity", "Playlist renommée: " + name);
                boolean m3uPlus = this.isM3uPlus;
                boolean adding = this.isAddingFlag;
                boolean xcFlag = this.isXcFlag;
                // The start is queued only after the update call has returned.
                appIntroActivity.runOnUiThread(new PlaylistStarter(appIntroActivity, xcFlag, m3uPlus, playlistEntity, adding));
                return;
        }
    }
}
