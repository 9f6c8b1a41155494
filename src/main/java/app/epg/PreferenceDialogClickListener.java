/*
 * Saves the clicked dialog index as a clock overlay setting, refreshes that setting's label on the
 * preferences screen and dismisses the dialog. Mode 0 stores the overlay position, and any other
 * mode stores the clock size.
 */
package app.epg;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

import app.util.AppPreferences;

public final class PreferenceDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final PreferencesFragment fragment;
    public final AppPreferences preferences;
    public final TextView valueView;

    public PreferenceDialogClickListener(PreferencesFragment preferencesFragment, AppPreferences appPreferences, TextView textView, int i) {
        this.mode = i;
        this.fragment = preferencesFragment;
        this.preferences = appPreferences;
        this.valueView = textView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                PreferencesFragment preferencesFragment = this.fragment;
                AppPreferences appPreferences = this.preferences;
                TextView textView = this.valueView;
                ((SharedPreferences) appPreferences.sharedPreferences).edit().putInt("player_clock_overlay_position", i).apply();
                preferencesFragment.updateClockPositionLabel(textView, i);
                dialogInterface.dismiss();
                break;
            default:
                PreferencesFragment preferencesFragment2 = this.fragment;
                AppPreferences appPreferences2 = this.preferences;
                TextView textView2 = this.valueView;
                // The size goes through the AppPreferences setter rather than a raw key write.
                appPreferences2.setClockSize(i);
                preferencesFragment2.updateClockSizeLabel(textView2, i);
                dialogInterface.dismiss();
                break;
        }
    }
}
