/*
 * Routes a tap on a ProfileSelectionActivity option through activity.ensureActiveProfile. It hands
 * that method a ProfileRunnable with mode 0 for the playlist-management option and mode 1 for any
 * other mode. Only mode 0 also writes a debug log line.
 */
package app.epg;

/**
 * Click listener for the management options of ProfileSelectionActivity, selected by mode.
 */
public final class ProfileSelectionClickListener implements android.view.View.OnClickListener {
    public final int mode;
    // Mode 0: playlist management (logged)
    // Other: ProfileRunnable mode 1

    public final com.albevo.wave_iptv.ProfileSelectionActivity activity;

    public ProfileSelectionClickListener(com.albevo.wave_iptv.ProfileSelectionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (mode) {
            case 0: {
                android.util.Log.d("ProfileSelectionAct", "Clic sur GÃ©rer les playlists -> Lancement PlaylistManagementActivity");
                // Nothing is launched here directly; the work is handed to ensureActiveProfile as
                // a runnable.
                this.activity.ensureActiveProfile(new ProfileRunnable(this.activity, 0));
                break;
            }
            default: {
                this.activity.ensureActiveProfile(new ProfileRunnable(this.activity, 1));
                break;
            }
        }
    }
}
