/*
 * Shows a slider's value as formatted opacity text. Mode 0 uses the preferences screen's
 * formatter, mode 1 the phone player's, and any other mode the TV player's clock opacity
 * formatter. Only progress changes matter; touch start and stop do nothing.
 */
package app.epg;

import android.widget.SeekBar;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/** Listeners for sliders in PreferencesFragment, VideoPlayerActivity and VideoPlayerActivity_TV */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final Object target;
    public final TextView label;

    public SeekBarListener(Object target, TextView label, int mode) {
        this.mode = mode;
        this.target = target;
        this.label = label;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode) {
            case 0: {
                // The target's type must match the mode, or the cast throws ClassCastException on
                // the first change.
                PreferencesFragment fragment = (PreferencesFragment) target;
                // With a null label, nothing is shown, although the cast above still runs.
                if (label != null) label.setText(fragment.formatOpacity(progress));
                return;
            }
            case 1: {
                VideoPlayerActivity player = (VideoPlayerActivity) target;
                if (label != null) label.setText(player.formatClockOpacity(progress));
                return;
            }
            default: {
                VideoPlayerActivity_TV tvPlayer = (VideoPlayerActivity_TV) target;
                if (label != null) label.setText(tvPlayer.formatClockOpacity(progress));
                return;
            }
        }
    }

    @Override public final void onStartTrackingTouch(SeekBar s) {
    }
    @Override public final void onStopTrackingTouch(SeekBar s) {
    }
}
