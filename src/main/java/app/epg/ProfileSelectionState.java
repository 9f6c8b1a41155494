package app.epg;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import app.dialog.AppDialog;

/**
 * État partagé de la sélection de profil : l'activité appelante et les
 * boîtes de dialogue associées.
 */
public final class ProfileSelectionState {

    public final ProfileSelectionActivity activity;

    /**
     * The array passed in is stored directly. Changes to its elements are seen through this state.
     */
    public final AppDialog[] profiles;

    public ProfileSelectionState(ProfileSelectionActivity activity, AppDialog[] tiles) {
        this.activity = activity;
        this.profiles = tiles;
    }
}
