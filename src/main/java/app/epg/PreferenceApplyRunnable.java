/*
 * Applies the profile PIN lock setting later, as a Runnable. Kind 0 calls setProfilePinLock with
 * true, any other kind with false, and both pass the stored preferences.
 */
package app.epg;

import android.content.SharedPreferences;

import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferenceApplyRunnable implements Runnable {
    public final int kind;
    public final PreferencesFragment fragment;
    public final SharedPreferences preferences;

    public PreferenceApplyRunnable(PreferencesFragment fragment, SharedPreferences preferences, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public void run() {
        if (this.kind != 0) {
            this.fragment.setProfilePinLock(this.preferences, false);
        } else {
            this.fragment.setProfilePinLock(this.preferences, true);
        }
    }
}
