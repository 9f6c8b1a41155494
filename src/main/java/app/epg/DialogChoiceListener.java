/*
 * Handles the confirm click of an opacity dialog in three hosts, chosen by kind: the preferences
 * screen, the phone player and the TV player. Each branch takes the value from the seek bar when
 * one exists and otherwise the fixed value given at construction. It writes that value through
 * AppPreferences.setOpacity and shows it as formatted by the host. The two player branches then
 * ask their host to reapply or refresh the clock overlay.
 */
package app.epg;

import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.AppPreferences;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    /**
     * 0 casts target to PreferencesFragment, 1 to VideoPlayerActivity, and any other value to
     * VideoPlayerActivity_TV; a target of another type throws ClassCastException on click.
     */
    public final int kind;
    public final Object target;
    public final SeekBar bar;
    /**
     * Fallback opacity, used only when bar is null, e.g. a value of 80 with no seek bar stores and
     * displays 80.
     */
    public final int value;
    public final AppPreferences valueSink;
    public final TextView label;

    public DialogChoiceListener(Object obj, SeekBar seekBar, int value, AppPreferences appPreferences, TextView textView, int kind) {
        this.kind = kind;
        this.target = obj;
        this.bar = seekBar;
        this.value = value;
        this.valueSink = appPreferences;
        this.label = textView;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        TextView label = this.label;
        AppPreferences valueSink = this.valueSink;
        int value = this.value;
        ProgressBar progressBar = this.bar;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                PreferencesFragment preferencesFragment = (PreferencesFragment) target;
                if (progressBar != null) {
                    value = progressBar.getProgress();
                }
                valueSink.setOpacity(value);
                // Unlike the player branches, label is not null-checked here, so this host must be
                // given a non-null TextView.
                label.setText(preferencesFragment.formatOpacity(value));
                return;
            case 1:
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) target;
                if (progressBar != null) {
                    value = progressBar.getProgress();
                }
                valueSink.setOpacity(value);
                if (label != null) {
                    label.setText(videoPlayerActivity.formatClockOpacity(value));
                }
                // Runs after setOpacity and the label update, so the overlay refresh comes after
                // the new value has been stored.
                videoPlayerActivity.applyClockOverlaySettings();
                return;
            default:
                VideoPlayerActivity_TV videoPlayerActivity_TV = (VideoPlayerActivity_TV) target;
                if (progressBar != null) {
                    value = progressBar.getProgress();
                }
                valueSink.setOpacity(value);
                if (label != null) {
                    label.setText(videoPlayerActivity_TV.formatClockOpacity(value));
                }
                videoPlayerActivity_TV.refreshClockOverlay();
                return;
        }
    }
}
