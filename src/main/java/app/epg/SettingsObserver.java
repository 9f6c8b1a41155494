/*
 * Settings-screen observer whose kind selects one of two handlers. Kind 0 turns the selected
 * playlist into an IptvApi client kept in the activity's syncState and, while the update service
 * is bound and non-null, also in that service's apiClient, then calls
 * updateGeneralFragmentState(true). A null playlist, any null or empty URL, username or password,
 * or an exception from the IptvApi constructor clears both references and passes false instead.
 * Any other kind forwards the premium flag to the activity.
 */
package app.epg;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.api.IptvApi;

/** Observes the selected playlist (kind 0) and the premium state (kind 1) for the settings screen. */
public final class SettingsObserver implements Observer {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsObserver(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        SettingsActivity activity = this.activity;

        switch (kind) {
            case 0:
                PlaylistEntity selectedPlaylist = (PlaylistEntity) obj;
                if (selectedPlaylist != null) {
                    String url = selectedPlaylist.getServerUrl();
                    String username = selectedPlaylist.getUsername();
                    String password = selectedPlaylist.getPassword();
                    if (url == null || url.isEmpty() || username == null || username.isEmpty() || password == null || password.isEmpty()) {
                        activity.syncState = null;
                        // The service's client is changed only while bound and non-null, so an
                        // unbound service keeps whatever client it last held.
                        if (activity.isServiceBound && (
                                activity.updateService != null
                        )) activity.updateService.apiClient = null;
                        activity.updateGeneralFragmentState(false);
                        return;
                    }
                    try {
                        activity.syncState = new IptvApi(url, username, password);
                        // Activity and service end up sharing the same client instance.
                        if (activity.isServiceBound && (
                                activity.updateService != null
                        ))
                            activity.updateService.apiClient = activity.syncState;
                        activity.updateGeneralFragmentState(true);
                    } catch (Exception e) {
                        activity.syncState = null;
                        if (activity.isServiceBound && (
                                activity.updateService != null
                        )) activity.updateService.apiClient = null;
                        activity.updateGeneralFragmentState(false);
                    }
                } else {
                    activity.syncState = null;
                    if (activity.isServiceBound && (
                            activity.updateService != null
                    )) activity.updateService.apiClient = null;
                    activity.updateGeneralFragmentState(false);
                }
                break;

            default:
                Boolean isPremium = (Boolean) obj;
                // Null is read as not premium, which also avoids an unboxing NullPointerException.
                activity.updatePremiumBadges(isPremium != null ? isPremium : false);
                break;
        }
    }
}
