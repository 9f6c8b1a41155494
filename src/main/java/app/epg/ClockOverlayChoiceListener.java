/*
 * Applies a pick from the clock overlay dialogs. Mode 0 stores the chosen clock position and any
 * other mode the chosen size; both update the label view and dismiss the dialog. Built for the
 * video player, the listener also reapplies the overlay at once. Built with the preferences
 * constructor, fragment is set and every click goes to onPreferencesClick instead, which leaves
 * the player untouched.
 */
package app.epg;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

import app.util.AppPreferences;

/** Implements dialog button click listeners. */
public final class ClockOverlayChoiceListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final VideoPlayerActivity activity;
    public final TextView labelView;
    public final AppPreferences prefsHolder;

    public ClockOverlayChoiceListener(VideoPlayerActivity activity, AppPreferences prefsHolder, TextView labelView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.prefsHolder = prefsHolder;
        this.labelView = labelView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TextView labelView = this.labelView;
        AppPreferences prefsHolder = this.prefsHolder;
        VideoPlayerActivity activity = this.activity;
        // The fragment check must come first because listeners built by the preferences
        // constructor hold a null activity.
        if (fragment != null) {
            onPreferencesClick(dialog, which);
            return;
        }
        switch (mode) {
            case 0:
                ((SharedPreferences) prefsHolder.prefs).edit().putInt("player_clock_overlay_position", which).apply();
                // which is the chosen item's index in the dialog, stored as is. The label is
                // refreshed only when a view was given.
                if (labelView != null) labelView.setText(activity.clockPositionLabel(which));
                activity.applyClockOverlaySettings();
                dialog.dismiss();
                return;
            default:
            
            prefsHolder.setClockOverlaySize(which);
            if (labelView != null) {
                String label;
                // Size index 0 shows small and 2 shows large. Any other index, such as 1, shows
                // medium.
                if (which == 0) label = activity.getString(R.string.player_clock_overlay_size_small);
                else if (which == 2) label = activity.getString(R.string.player_clock_overlay_size_large);
                else label = activity.getString(R.string.player_clock_overlay_size_medium);
                labelView.setText(label);
            }
            activity.applyClockOverlaySettings();
            dialog.dismiss();
                return;
        }
    }


    // ---- w2-settings: the preferences screen's clock position (mode 0) and size (mode 1) pickers
    public PreferencesFragment fragment;

    public ClockOverlayChoiceListener(PreferencesFragment fragment, AppPreferences prefsHolder, TextView labelView, int mode) {
        // Delegates with a null activity and then sets fragment, which sends every click to
        // onPreferencesClick.
        this((VideoPlayerActivity) null, prefsHolder, labelView, mode);
        this.fragment = fragment;
    }

    /** Saves the pick and updates the row's label; the player applies it when it next starts. */
    private void onPreferencesClick(DialogInterface dialog, int which) {
        if (mode == 0) {
            ((SharedPreferences) prefsHolder.prefs).edit().putInt("player_clock_overlay_position", which).apply();
            // Label text comes from the fragment, because the activity reference is null on this
            // path.
            fragment.updateClockPositionLabel(labelView, which);
        } else {
            prefsHolder.setClockOverlaySize(which);
            fragment.updateClockSizeLabel(labelView, which);
        }
        dialog.dismiss();
    }
}
