/*
 * Responds to one of four on/off switches in the TV player's advanced options, with the branch
 * picked by kind. Every branch follows the same steps. It drops callbacks whose value matches the
 * last applied one, updates an optional status label, and stores the new value in preferences. It
 * then applies the change to the running playback: surface fitting, auto resolution, tunneling in
 * the track selector, or a playback restart for a new stream format.
 */
package app.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;

import app.framerate.DisplayModeController;
import app.util.AppPreferences;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class AdvancedOptionsToggleListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Values 0, 1 and 2 each have their own branch, and any other value takes the stream-format
     * branch.
     */
    public final int kind;
    public final VideoPlayerActivity_TV activity;
    /**
     * Only element 0 is read or written. Because the array is passed in by reference, the code
     * that created the listener sees each applied value through the same array.
     */
    public final boolean[] states;
    public final TextView statusView;

    public AdvancedOptionsToggleListener(VideoPlayerActivity_TV activity2, boolean[] zArr, TextView textView, int kind2) {
        this.kind = kind2;
        this.activity = activity2;
        this.states = zArr;
        this.statusView = textView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        boolean[] zArr = this.states;
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        TextView textView = this.statusView;
        switch (this.kind) {
            case 0:
                VideoPlayerActivity_TV videoPlayerActivity_TV2 = videoPlayerActivity_TV;
                // The early return makes a repeated value a no-op, so preferences and playback are
                // touched only on a real change.
                if (zArr[0] == z) {
                    return;
                }
                zArr[0] = z;
                if (textView != null) {
                    textView.setText(videoPlayerActivity_TV2.getString(z ? R.string.advanced_option_state_active : R.string.advanced_option_state_inactive));
                }
                ((SharedPreferences) AppPreferences.getInstance(videoPlayerActivity_TV2).preferences).edit().putBoolean("native_resolution_enabled", z).apply();
                // The controller flag is updated before the null checks below, so a missing player
                // view or surface only skips the immediate relayout and never the setting itself.
                videoPlayerActivity_TV2.getDisplayModeController().resizeEnabled = z;
                PlayerView playerView = videoPlayerActivity_TV2.playerView;
                if (playerView == null) {
                    return;
                }
                View videoSurfaceView = playerView.getVideoSurfaceView();
                if (videoSurfaceView == null) {
                    return;
                }
                // Turning the option off restores the default surface layout. Turning it on fits
                // the surface to the current video size, or passes null when no player exists.
                if (!z) {
                    videoPlayerActivity_TV2.getDisplayModeController().resetSurfaceLayout(videoSurfaceView);
                    return;
                }
                DisplayModeController displayModeController = videoPlayerActivity_TV2.getDisplayModeController();
                Player player = videoPlayerActivity_TV2.player;
                displayModeController.fitVideoSurface(player != null ? player.getVideoSize() : null);
                return;
            case 1:
                VideoPlayerActivity_TV videoPlayerActivity_TV3 = videoPlayerActivity_TV;
                if (zArr[0] == z) {
                    return;
                }
                zArr[0] = z;
                if (textView != null) {
                    textView.setText(videoPlayerActivity_TV3.getString(z ? R.string.advanced_option_state_active : R.string.advanced_option_state_inactive));
                }
                ((SharedPreferences) AppPreferences.getInstance(videoPlayerActivity_TV3).preferences).edit().putBoolean("auto_resolution_enabled", z).apply();
                // The flag is set before applyAutoResolution, so that call runs with the new value
                // already in place.
                videoPlayerActivity_TV3.getDisplayModeController().fullResolution = z;
                videoPlayerActivity_TV3.applyAutoResolution();
                return;
            case 2:
                VideoPlayerActivity_TV videoPlayerActivity_TV4 = videoPlayerActivity_TV;
                if (zArr[0] == z) {
                    return;
                }
                zArr[0] = z;
                if (textView != null) {
                    textView.setText(videoPlayerActivity_TV4.getString(z ? R.string.advanced_option_state_active : R.string.advanced_option_state_inactive));
                }
                Log.d("VideoPlayerActivity_TV", "AdvancedOptions: tunneling toggled to " + z);
                ((SharedPreferences) AppPreferences.getInstance(videoPlayerActivity_TV4).preferences).edit().putBoolean("audio_tunneling_enabled", z).apply();
                DefaultTrackSelector defaultTrackSelector = videoPlayerActivity_TV4.trackSelector;
                if (defaultTrackSelector != null) {
                    // buildUpon copies the current track selector parameters, so only tunneling
                    // changes and every other selection setting is kept.
                    DefaultTrackSelector.Parameters.Builder buildUpon = defaultTrackSelector.getParameters().buildUpon();
                    buildUpon.setTunnelingEnabled(z);
                    videoPlayerActivity_TV4.trackSelector.setParameters(buildUpon.build());
                }
                // Without a player there is nothing to restart; the stored preference and track
                // selector parameters still hold the new value.
                if (videoPlayerActivity_TV4.player == null) {
                    return;
                }
                videoPlayerActivity_TV4.restartPlayback("tunneling-toggle");
                return;
            default:
                VideoPlayerActivity_TV videoPlayerActivity_TV5 = videoPlayerActivity_TV;
                if (zArr[0] == z) {
                    return;
                }
                zArr[0] = z;
                if (textView != null) {
                    // In this branch, true means HLS and false means TS. The label, the log and
                    // the stored string all follow that mapping.
                    textView.setText(videoPlayerActivity_TV5.getString(z ? R.string.advanced_option_state_hls : R.string.advanced_option_state_ts));
                }
                Log.d("VideoPlayerActivity_TV", "AdvancedOptions: stream format toggled to " + (z ? "HLS" : "TS"));
                // Unlike the other branches, this one writes straight to the "IPTVPrefs" file and
                // stores the string "hls" or "ts" instead of a boolean.
                videoPlayerActivity_TV5.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("stream_delivery_format", z ? "hls" : "ts").apply();
                if (videoPlayerActivity_TV5.player == null) {
                    return;
                }
                videoPlayerActivity_TV5.restartPlayback("stream-format-toggle");
                return;
        }
    }

}
