package app.onboarding.tasks;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Lance le flux d'intégration de playlist sur le thread UI (passée en runnable)
 * en appelant scheduleFirstUserSetup avec l'id de la playlist.
 */
public final class PlaylistStarter implements Runnable {

    public final AppIntroActivity activity;
    public final boolean fromSetup;
    public final boolean replaceExisting;
    public final PlaylistEntity playlist;
    public final boolean isUpdate;

    public PlaylistStarter(AppIntroActivity activity, boolean fromSetup, boolean replaceExisting, PlaylistEntity playlist, boolean isUpdate) {
        this.activity = activity;
        this.fromSetup = fromSetup;
        this.replaceExisting = replaceExisting;
        this.playlist = playlist;
        this.isUpdate = isUpdate;
    }

    @Override
    public void run() {
        activity.scheduleFirstUserSetup(fromSetup, replaceExisting, playlist, playlist.getPlaylistId(), isUpdate);
    }
}
