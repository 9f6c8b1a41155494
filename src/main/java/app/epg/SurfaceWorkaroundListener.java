/*
 * Reacts to the surface workaround switch. It stores the new state in a one-element array shared
 * with its creator, updates the status label, saves the user's choice and sets the activity's
 * effective flag.
 */
package app.epg;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.util.AppPreferences;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class SurfaceWorkaroundListener implements CompoundButton.OnCheckedChangeListener {
    public final VideoPlayerActivity_TV activity;
    public final boolean[] checkedState;
    public final TextView label;
    public final boolean deviceSuggested;
    public final AppPreferences prefsHolder;

    public SurfaceWorkaroundListener(VideoPlayerActivity_TV activity, boolean[] checkedState, TextView label, boolean deviceSuggested, AppPreferences appPreferences) {
        this.activity = activity;
        this.checkedState = checkedState;
        this.label = label;
        this.deviceSuggested = deviceSuggested;
        this.prefsHolder = appPreferences;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        VideoPlayerActivity_TV videoPlayerActivityTV = activity;
        videoPlayerActivityTV.getClass();
        boolean previous = this.checkedState[0];
        // Repeat events with an unchanged state return here, so label, preference and flag change
        // only on a real toggle.
        if (previous == checked) {
            return;
        }
        this.checkedState[0] = checked;
        TextView textView = label;
        if (textView != null) {
            boolean suggested = this.deviceSuggested;
            // The label reads active whenever the device suggests the workaround, even with the
            // switch off.
            textView.setText(videoPlayerActivityTV.getString((checked || suggested) ? R.string.advanced_option_state_active : R.string.advanced_option_state_inactive));
        }
        Log.d("VideoPlayerActivity_TV", "AdvancedOptions: surface workaround forced=" + checked + " (deviceSuggested=" + this.deviceSuggested + ")");
        ((SharedPreferences) prefsHolder.preferences).edit().putBoolean("force_surface_workaround", checked).apply();
        // The effective flag is true if either is true, so a suggested device stays on even when
        // the switch is unchecked.
        videoPlayerActivityTV.forceSurfaceWorkaround = this.deviceSuggested || checked;
    }
}
