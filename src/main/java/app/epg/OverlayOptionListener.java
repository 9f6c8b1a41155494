/*
 * Handles a choice in one of the TV player's clock overlay dialogs, where which is the index of
 * the picked item. Mode 0 saves it as the overlay size and any other mode as its position; both
 * then update the optional label, refresh the overlay and close the dialog.
 */
package app.epg;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import app.util.AppPreferences;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class OverlayOptionListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final VideoPlayerActivity_TV activity;

    public final TextView label;

    public final AppPreferences settings;

    public OverlayOptionListener(VideoPlayerActivity_TV videoPlayerActivity_TV, AppPreferences preferences, TextView textView, int mode) {
        this.mode = mode;
        this.activity = videoPlayerActivity_TV;
        this.settings = preferences;
        this.label = textView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        TextView textView = this.label;
        AppPreferences appPreferences = this.settings;
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        switch (mode) {
            case 0: {
                int[] lookupTable = VideoPlayerActivity_TV.LOOKUP_TABLE;
                videoPlayerActivity_TV.getClass();
                // The raw index is saved unchanged; only the label text below maps it.
                appPreferences.setClockOverlaySize(which);
                // A null label is allowed; the setting is still saved and applied.
                if (textView != null) {
                    // Label mapping: 0 shows small, 2 shows large, and every other index, 1
                    // included, shows medium.
                    if (which != 0) {
                        if (which != 2) {
                            textView.setText(videoPlayerActivity_TV.getString(R.string.player_clock_overlay_size_medium));
                        } else {
                            textView.setText(videoPlayerActivity_TV.getString(R.string.player_clock_overlay_size_large));
                        }
                    } else {
                        textView.setText(videoPlayerActivity_TV.getString(R.string.player_clock_overlay_size_small));
                    }
                }
                // The overlay is refreshed only after the new value is saved, and before the
                // dialog closes.
                videoPlayerActivity_TV.refreshClockOverlay();
                dialog.dismiss();
                return;
            }
            default: {
                int[] lookupTable = VideoPlayerActivity_TV.LOOKUP_TABLE;
                videoPlayerActivity_TV.getClass();
                ((SharedPreferences) appPreferences.preferences).edit().putInt("player_clock_overlay_position", which).apply();
                if (textView != null) {
                    textView.setText(videoPlayerActivity_TV.getClockPositionLabel(which));
                }
                videoPlayerActivity_TV.refreshClockOverlay();
                dialog.dismiss();
                return;
            }
        }
    }
}
