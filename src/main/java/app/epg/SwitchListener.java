/*
 * Handles switch toggles. Modes 0 to 3 guard one premium boolean preference each, under its own
 * key and fallback value. Any other mode sets a FilterOptions entry's enabled flag and refreshes
 * its list row. The fields are cast by mode: owner is a PreferencesFragment or an ItemListAdapter,
 * subject is SharedPreferences or FilterOptions, and widget is a SwitchCompat or a ViewHolder.
 */
package app.epg;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.content.FilterOptions;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;

/**
 * Listener partagé des interrupteurs : modes 0 à 3 pour les préférences premium,
 * autre mode pour l'activation d'une option de filtre dans une liste.
 */
public final class SwitchListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Picks the preference key, or the filter-option path for values other than 0 to 3.
     */
    public final int mode;
    public final Object owner;
    public final Object subject;
    public final Object widget;

    public SwitchListener(Object owner, Object subject, Object widget, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.subject = subject;
        this.widget = widget;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (mode) {
            case 0: {
                PreferencesFragment fragment = (PreferencesFragment) owner;
                // While suppressListeners is set, the toggle is neither saved nor reverted.
                if (!fragment.suppressListeners) {
                    SharedPreferences prefs = (SharedPreferences) subject;
                    // Without premium, isChecked is ignored. A message is shown, and both the
                    // switch and the stored preference are forced back to the fallback: false for
                    // this key.
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.prefs_epg_channel_name_two_lines));
                        fragment.setSwitchAndPreference(prefs, (SwitchCompat) widget, "epg_channel_name_two_lines", false);
                    }
                    else {
                        // With premium, the new state is written through apply, which does not
                        // wait for the disk write.
                        prefs.edit().putBoolean("epg_channel_name_two_lines", isChecked).apply();
                    }
                }
                break;
            }
            case 1: {
                PreferencesFragment fragment = (PreferencesFragment) owner;
                if (!fragment.suppressListeners) {
                    SharedPreferences prefs = (SharedPreferences) subject;
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.prefs_epg_show_channel_numbers));
                        // The fallback for channel numbers is false, as in mode 0.
                        fragment.setSwitchAndPreference(prefs, (SwitchCompat) widget, "epg_show_channel_numbers", false);
                    }
                    else {
                        prefs.edit().putBoolean("epg_show_channel_numbers", isChecked).apply();
                    }
                }
                break;
            }
            case 2: {
                PreferencesFragment fragment = (PreferencesFragment) owner;
                if (!fragment.suppressListeners) {
                    SharedPreferences prefs = (SharedPreferences) subject;
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.prefs_show_drawer_buttons));
                        // The fallback here is true, so a non-premium user keeps the drawer
                        // buttons shown.
                        fragment.setSwitchAndPreference(prefs, (SwitchCompat) widget, "show_drawer_buttons", true);
                    }
                    else {
                        prefs.edit().putBoolean("show_drawer_buttons", isChecked).apply();
                    }
                }
                break;
            }
            case 3: {
                PreferencesFragment fragment = (PreferencesFragment) owner;
                if (!fragment.suppressListeners) {
                    SharedPreferences prefs = (SharedPreferences) subject;
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.prefs_exit_without_confirmation));
                        // The fallback is true for exit-without-confirmation as well.
                        fragment.setSwitchAndPreference(prefs, (SwitchCompat) widget, "exit_without_confirmation", true);
                    }
                    else {
                        prefs.edit().putBoolean("exit_without_confirmation", isChecked).apply();
                    }
                }
                break;
            }
            default: {
                RecyclerView.Adapter adapter = (ItemListAdapter) owner;
                ((FilterOptions) subject).enabled = isChecked;
                // getAdapterPosition returns -1 when the holder is not bound. The enabled flag is
                // still updated above, but no row refresh is requested.
                int index = ((RecyclerView.ViewHolder) widget).getAdapterPosition();
                if (index != -1) {
                    adapter.notifyItemChanged(index);
                }
                break;
            }
        }
    }
}
