/*
 * Click handler for the VOD player's advanced options, one toggle per kind: 0 auto resolution, 1
 * auto frame rate, 2 autoplay, 3 software audio decoders, and any other value software video
 * decoders. Each branch flips a stored preference, applies it to the activity, updates the status
 * text through updateOptionState and ends with refreshAdvancedOptions. The resolution and decoder
 * branches also call reloadAfterChange with a reason tag.
 */
package app.epg;

import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;

import app.util.AppPreferences;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerOptionListener implements View.OnClickListener {
    public final int kind;

    public final VideoPlayerActivity activity;

    public final TextView statusView;

    public final AppPreferences settings;

    public PlayerOptionListener(VideoPlayerActivity player, TextView textView, AppPreferences appPreferences, int i) {
        this.kind = i;
        this.activity = player;
        this.statusView = textView;
        this.settings = appPreferences;
    }

    /**
     * Same as the constructor above with the preferences and view arguments swapped; both set
     * identical fields.
     */
    public PlayerOptionListener(VideoPlayerActivity player, AppPreferences appPreferences, TextView textView, int i) {
        this.kind = i;
        this.activity = player;
        this.settings = appPreferences;
        this.statusView = textView;
    }

    @Override
    public final void onClick(View view) {
        boolean newValue;
        TextView textView = this.statusView;
        // Default status message; a branch switches it to the active string when the option ends
        // up on.
        int stateRes = R.string.advanced_option_state_inactive;
        AppPreferences preferences = this.settings;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (this.kind) {
            case 0: {
                String[] forcedSubtitleKeywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                videoPlayerActivity.getClass();
                // The new value comes from a fresh AppPreferences instance, while the status text
                // below is read back from the settings passed in.
                AppPreferences current = AppPreferences.getInstance(videoPlayerActivity);
                boolean wasEnabled = current.isAutoResolutionEnabled();
                boolean enabled = !wasEnabled;
                ((SharedPreferences) current.preferences).edit().putBoolean("auto_resolution_enabled_vod", enabled).apply();
                // The display mode controller is given the new flag before the reload is
                // requested.
                videoPlayerActivity.displayModeController().fullResolution = enabled;
                // The toast reads active when the option was off before the click, inactive
                // otherwise.
                Toast.makeText(videoPlayerActivity, !wasEnabled ? R.string.advanced_option_state_active : stateRes, Toast.LENGTH_SHORT).show();
                videoPlayerActivity.reloadAfterChange("auto-resolution-toggle");
                videoPlayerActivity.updateOptionState(textView, preferences.isAutoResolutionEnabled());
                videoPlayerActivity.refreshAdvancedOptions();
                return;
            }
            case 1: {
                String[] forcedSubtitleKeywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                int newMode = 0;
                // Auto frame rate is offered only on API 30 and above, and only when the frame
                // rate helper reports support; otherwise the mode is forced to 0 and a
                // not-supported toast is shown.
                if (Build.VERSION.SDK_INT >= 30) {
                    // applyFrameRateMatching runs before the support check and again after the new
                    // mode is saved.
                    videoPlayerActivity.applyFrameRateMatching();
                    PlaybackSession frameRateHelper = videoPlayerActivity.frameRateHelper;
                    if (frameRateHelper != null && frameRateHelper.isSupported()) {
                        AppPreferences current = AppPreferences.getInstance(videoPlayerActivity);
                        // The toggle is binary: mode 0 becomes 1, and any non-zero mode becomes 0.
                        if (current.getAutoFrameRateMode() == 0) {
                            newMode = 1;
                        }
                        current.setAutoFrameRateMode(newMode);
                        if (newMode != 0) {
                            stateRes = R.string.advanced_option_state_active;
                        }
                        Toast.makeText(videoPlayerActivity, stateRes, Toast.LENGTH_SHORT).show();
                        videoPlayerActivity.applyFrameRateMatching();
                        if (newMode != 0) {
                            videoPlayerActivity.startAutoFrameRate("toggle-on");
                            ExoPlayer player = videoPlayerActivity.player;
                            if (player != null) {
                                Format videoFormat = player.getVideoFormat();
                                // The rate comes from the current video format, falling back to
                                // currentFps; if neither passes isValidFrameRate, no rate is
                                // applied but the request is still updated.
                                float frameRate = videoPlayerActivity.getFrameRate(videoFormat);
                                if (!VideoPlayerActivity.isValidFrameRate(frameRate)) {
                                    frameRate = videoPlayerActivity.currentFps;
                                }
                                if (VideoPlayerActivity.isValidFrameRate(frameRate)) {
                                    videoPlayerActivity.applyFrameRate("auto-framerate-toggle", frameRate);
                                }
                            }
                            // Turning on requests 0, and turning off requests Integer.MIN_VALUE,
                            // through updateFrameRateRequest.
                            videoPlayerActivity.updateFrameRateRequest(0);
                        } else {
                            videoPlayerActivity.stopAutoFrameRate();
                            videoPlayerActivity.updateFrameRateRequest(Integer.MIN_VALUE);
                        }
                    } else {
                        AppPreferences.getInstance(videoPlayerActivity).setAutoFrameRateMode(0);
                        Toast.makeText(videoPlayerActivity, R.string.auto_framerate_status_not_supported, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AppPreferences.getInstance(videoPlayerActivity).setAutoFrameRateMode(0);
                    Toast.makeText(videoPlayerActivity, R.string.auto_framerate_status_not_supported, Toast.LENGTH_SHORT).show();
                }
                // Runs on all three paths, so the status text follows the stored mode, including a
                // forced 0.
                videoPlayerActivity.updateOptionState(textView, preferences.getAutoFrameRateMode() != 0);
                videoPlayerActivity.refreshAdvancedOptions();
                return;
            }
            case 2: {
                String[] forcedSubtitleKeywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                // The inverse of isAutoplayEnabled is written under autoplay_enabled and mirrored
                // into the activity's autoplayEnabled field.
                boolean autoplay = !preferences.isAutoplayEnabled();
                ((SharedPreferences) preferences.preferences).edit().putBoolean("autoplay_enabled", autoplay).apply();
                videoPlayerActivity.autoplayEnabled = autoplay;
                videoPlayerActivity.updateOptionState(textView, autoplay);
                videoPlayerActivity.updateAutoplayIcon();
                videoPlayerActivity.refreshAdvancedOptions();
                return;
            }
            case 3: {
                String[] forcedSubtitleKeywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                SharedPreferences sharedPreferences = (SharedPreferences) preferences.preferences;
                // The key is read and written directly with a default of false, so a missing entry
                // becomes true on the first click.
                boolean wasSoftware = sharedPreferences.getBoolean("prefer_software_audio_decoders_vod", false);
                newValue = !wasSoftware;
                sharedPreferences.edit().putBoolean("prefer_software_audio_decoders_vod", newValue).apply();
                // The activity reloads its decoder preferences before reloadAfterChange is called.
                videoPlayerActivity.loadSoftwareDecoderPrefs();
                videoPlayerActivity.updateOptionState(textView, newValue);
                // The caution toast appears only when switching to software decoding, not when
                // switching back.
                if (!wasSoftware) {
                    AppHelpers.showPlayerToast(videoPlayerActivity, R.string.advanced_option_caution_audio_software, videoPlayerActivity, 0);
                }
                videoPlayerActivity.reloadAfterChange("audio-software-toggle");
                videoPlayerActivity.refreshAdvancedOptions();
                return;
            }
            default: {
                String[] forcedSubtitleKeywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                SharedPreferences sharedPreferences = (SharedPreferences) preferences.preferences;
                // Same flow as the audio branch, using the video decoder key and caution message.
                boolean wasSoftware = sharedPreferences.getBoolean("prefer_software_video_decoders_vod", false);
                newValue = !wasSoftware;
                sharedPreferences.edit().putBoolean("prefer_software_video_decoders_vod", newValue).apply();
                videoPlayerActivity.loadSoftwareDecoderPrefs();
                videoPlayerActivity.updateOptionState(textView, newValue);
                if (!wasSoftware) {
                    AppHelpers.showPlayerToast(videoPlayerActivity, R.string.advanced_option_caution_video_software, videoPlayerActivity, 0);
                }
                videoPlayerActivity.reloadAfterChange("video-software-toggle");
                videoPlayerActivity.refreshAdvancedOptions();
                return;
            }
        }
    }
}
