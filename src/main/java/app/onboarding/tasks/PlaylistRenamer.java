/*
 * Stores a new playlist name, then continues the flow on the UI thread. The name is set on the
 * entity before updatePlaylist writes it. The flags-first DialogContinuation constructor gives
 * mode 0, so the playlist must not be null.
 */
package app.onboarding.tasks;

import android.util.Log;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import androidx.appcompat.app.AppCompatDialog;

/**
 * Renomme une playlist : met à jour le nom sur l'entité puis persiste en base,
 * puis reprend la continuation de fin de flux sur le thread UI.
 */
public final class PlaylistRenamer implements Runnable {

    public final AppIntroActivity activity;
    public final PlaylistEntity playlist;
    public final String newName;
    public final AppCompatDialog dialog;
    public final boolean fromSetup;
    public final boolean forceReload;
    public final boolean replaceExisting;

    public PlaylistRenamer(AppIntroActivity activity, PlaylistEntity playlist,
                           String newName, AppCompatDialog dialog,
                           boolean fromSetup, boolean forceReload, boolean replaceExisting) {
        this.activity = activity;
        this.playlist = playlist;
        this.newName = newName;
        this.dialog = dialog;
        this.fromSetup = fromSetup;
        this.forceReload = forceReload;
        this.replaceExisting = replaceExisting;
    }

    @Override
    public void run() {
        playlist.setName(newName);
        activity.database.playlistDao().updatePlaylist(playlist);
        Log.d("AppIntroActivity", "Playlist renommée: " + newName);
        // forceReload fills the replaceExisting slot and replaceExisting fills the isUpdate slot
        // of DialogContinuation, in that order.
        activity.runOnUiThread(new DialogContinuation(activity, dialog, fromSetup,
                forceReload, playlist, replaceExisting));
    }
}
