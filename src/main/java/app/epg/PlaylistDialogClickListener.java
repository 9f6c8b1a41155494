/*
 * Handles the confirm click of a playlist dialog for one of two callers, chosen by the constructor
 * that built it. Mode 0 cancels the dialog and saves the playlist under a default name on the load
 * task's executor. Mode 1 dismisses the dialog and asks the intro activity to schedule first-user
 * setup. The three boolean fields keep their constructor order and mean different things in each
 * mode.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import androidx.appcompat.app.AppCompatDialog;

import java.util.regex.Pattern;

public final class PlaylistDialogClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Holds either an M3uLoadTask or an AppIntroActivity; onClick casts it according to mode.
     */
    public final Object owner;
    public final AppCompatDialog dialog;
    public final PlaylistEntity playlist;
    public final boolean firstOption;
    public final boolean secondOption;
    public final boolean thirdOption;

    public PlaylistDialogClickListener(PlaylistEntity item, M3uLoadTask repository, AppCompatDialog dialog, boolean loadSeries, boolean loadVod, boolean loadLive) {
        this.mode = 0;
        this.owner = repository;
        this.dialog = dialog;
        this.playlist = item;
        this.firstOption = loadSeries;
        this.secondOption = loadVod;
        this.thirdOption = loadLive;
    }

    public PlaylistDialogClickListener(AppIntroActivity activity, AppCompatDialog dialog, boolean loadEpg, boolean setFirstUser, PlaylistEntity item, boolean loadChannels) {
        this.mode = 1;
        this.owner = activity;
        this.dialog = dialog;
        this.firstOption = loadEpg;
        this.secondOption = setFirstUser;
        this.playlist = item;
        this.thirdOption = loadChannels;
    }

    @Override
    public final void onClick(View v) {
        AppCompatDialog dialog = this.dialog;
        switch (this.mode) {
            case 0:
                M3uLoadTask task = (M3uLoadTask) this.owner;
                // cancel() also notifies any cancel listener of the dialog, unlike the dismiss()
                // used by mode 1.
                dialog.cancel();
                // The default name is a string resource formatted with the playlist id.
                String playlistName = task.context.getString(R.string.text_playlist_default, this.playlist.getPlaylistId());
                PlaylistSaveTask playlistSaveTask = new PlaylistSaveTask(task, this.playlist, playlistName, this.firstOption, this.secondOption, this.thirdOption);
                task.executor.execute(playlistSaveTask);
                return;
            default:
                Pattern pattern = AppIntroActivity.threeDigitCodePattern;
                AppIntroActivity activity = (AppIntroActivity) this.owner;
                dialog.dismiss();
                // The playlist id is passed as its own argument next to the playlist, and the
                // booleans go in field order.
                activity.scheduleFirstUserSetup(this.firstOption, this.secondOption, this.playlist, this.playlist.getPlaylistId(), this.thirdOption);
                return;
        }
    }
}
