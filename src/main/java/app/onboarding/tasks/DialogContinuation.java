/*
 * Dismisses the dialog it was given and restarts the playlist flow through scheduleFirstUserSetup,
 * either from run or as a click listener. The two constructors differ only in the order of their
 * parameters, and that order alone picks the mode. Both modes pass the same arguments, except that
 * mode 1 accepts a null playlist.
 */
package app.onboarding.tasks;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

/**
 * Continuation sur le thread UI : ferme le dialog puis reprend le flux d'intégration
 * de la playlist (mode 0 : configuration initiale, mode 1 : chargement du contenu).
 */
public final class DialogContinuation implements Runnable, View.OnClickListener {

    public final int mode;
    public final AppIntroActivity activity;
    public final AppCompatDialog dialog;
    public final PlaylistEntity playlist;
    public final boolean fromSetup;
    public final boolean replaceExisting;
    public final boolean isUpdate;

    /**
     * Playlist-before-flags order selects mode 1.
     */
    public DialogContinuation(AppIntroActivity activity, AppCompatDialog dialog, PlaylistEntity playlist, boolean fromSetup, boolean replaceExisting, boolean isUpdate) {
        this.mode = 1;
        this.activity = activity;
        this.dialog = dialog;
        this.playlist = playlist;
        this.fromSetup = fromSetup;
        this.replaceExisting = replaceExisting;
        this.isUpdate = isUpdate;
    }

    /**
     * Flags-before-playlist order selects mode 0, whose run needs a non-null playlist.
     */
    public DialogContinuation(AppIntroActivity activity, AppCompatDialog dialog, boolean fromSetup, boolean replaceExisting, PlaylistEntity playlist, boolean isUpdate) {
        this.mode = 0;
        this.activity = activity;
        this.dialog = dialog;
        this.fromSetup = fromSetup;
        this.replaceExisting = replaceExisting;
        this.playlist = playlist;
        this.isUpdate = isUpdate;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // The dialog is dismissed before the flow is rescheduled.
                dialog.dismiss();
                activity.scheduleFirstUserSetup(fromSetup, replaceExisting, playlist, playlist.getPlaylistId(), isUpdate);
                break;
            }
            default: {
                dialog.dismiss();
                // A null playlist is passed on with -1 as its id.
                activity.scheduleFirstUserSetup(fromSetup, replaceExisting, playlist, playlist != null ? playlist.getPlaylistId() : -1L, isUpdate);
                break;
            }
        }
    }

    /** As the rename dialog's cancel button: the playlist keeps its name and the flow goes on. */
    @Override
    public void onClick(View v) {
        run();
    }
}
