/*
 * Gates four preference switches behind premium status, one switch per mode. When premium is
 * active, a click only flips the switch's checked state. Otherwise it shows a message naming the
 * feature and, through the fragment, forces the switch and its stored preference to a fixed value.
 * Modes 0 and 1 force their keys to false, and mode 2 and every other mode force theirs to true.
 */
package app.epg;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;

public final class PreferenceSwitchClickListener implements View.OnClickListener {
    /**
     * 0 is the two-line channel name, 1 channel numbers, 2 drawer buttons, and any other value
     * exit without confirmation.
     */
    public final int mode;
    public final PreferencesFragment fragment;
    public final SharedPreferences preferences;
    public final SwitchCompat switchView;

    public PreferenceSwitchClickListener(PreferencesFragment fragment, SharedPreferences preferences, SwitchCompat switchCompat, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.preferences = preferences;
        this.switchView = switchCompat;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                PreferencesFragment fragment = this.fragment;
                boolean isPremium = fragment.premiumActive;
                SwitchCompat switchCompat = this.switchView;
                if (!isPremium) {
                    fragment.showMessage(fragment.getString(R.string.prefs_epg_channel_name_two_lines));
                    // For non-premium users the key is held at false, so the feature stays off
                    // however often they click.
                    fragment.setSwitchAndPreference(this.preferences, switchCompat, "epg_channel_name_two_lines", false);
                    return;
                } else {
                    // Only the switch is toggled here; this branch writes no preference itself.
                    switchCompat.toggle();
                    return;
                }
            case 1:
                PreferencesFragment fragment2 = this.fragment;
                boolean isPremium2 = fragment2.premiumActive;
                SwitchCompat switchCompat2 = this.switchView;
                if (!isPremium2) {
                    fragment2.showMessage(fragment2.getString(R.string.prefs_epg_show_channel_numbers));
                    fragment2.setSwitchAndPreference(this.preferences, switchCompat2, "epg_show_channel_numbers", false);
                    return;
                } else {
                    switchCompat2.toggle();
                    return;
                }
            case 2:
                PreferencesFragment fragment3 = this.fragment;
                boolean isPremium3 = fragment3.premiumActive;
                SwitchCompat switchCompat3 = this.switchView;
                if (!isPremium3) {
                    fragment3.showMessage(fragment3.getString(R.string.prefs_show_drawer_buttons));
                    // Unlike modes 0 and 1, this key is held at true for non-premium users.
                    fragment3.setSwitchAndPreference(this.preferences, switchCompat3, "show_drawer_buttons", true);
                    return;
                } else {
                    switchCompat3.toggle();
                    return;
                }
            default:
                PreferencesFragment fragment4 = this.fragment;
                boolean isPremium4 = fragment4.premiumActive;
                SwitchCompat switchCompat4 = this.switchView;
                if (!isPremium4) {
                    fragment4.showMessage(fragment4.getString(R.string.prefs_exit_without_confirmation));
                    // Any mode above 2 or below 0 lands here and controls the exit-confirmation
                    // key.
                    fragment4.setSwitchAndPreference(this.preferences, switchCompat4, "exit_without_confirmation", true);
                    return;
                } else {
                    switchCompat4.toggle();
                    return;
                }
        }
    }
}
