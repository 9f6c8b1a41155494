/*
 * Performs one of four TV-player UI actions chosen by mode. text serves as the playlist name, the
 * origin tag in the fallback log, the message to show, or the info text.
 */
package app.epg;

import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Tâche du lecteur TV, selon {@code mode} : libellé de playlist, repli audio PCM, message, ou
 * texte d'information.
 */
public final class TvTextUpdater implements Runnable {

    public final int mode;
    public final VideoPlayerActivity_TV activity;
    public final String text;

    public TvTextUpdater(VideoPlayerActivity_TV activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        int mode = this.mode;
        String text = this.text;
        VideoPlayerActivity_TV activity = this.activity;
        switch (mode) {
            case 0:
                if (activity.playlistLabel != null) {
                    // text must be non-null here; empty text shows the generic active-playlist
                    // string, and any other text is put into the formatted label.
                    if (!text.isEmpty()) {
                        activity.playlistLabel.setText(activity.getString(R.string.player_navigator_playlist_format, text));
                    } else {
                        activity.playlistLabel.setText(activity.getString(R.string.ui_playlist_active));
                        break;
                    }
                }
                break;
            case 1:
                ExoPlayer exoPlayer = activity.player;
                if (exoPlayer != null) {
                    Format audioFormat = exoPlayer.getAudioFormat();
                    // Falls back only when an audio format exists, passthrough is on, no fallback
                    // happened yet, the MIME type maps to a passthrough encoding (not -1), and the
                    // device does not support that format.
                    if (audioFormat != null && activity.passthroughEnabled && !activity.passthroughFallbackDone && VideoPlayerActivity_TV.passthroughEncodingFor(audioFormat.sampleMimeType) != -1 && !activity.isPassthroughSupported(audioFormat)) {
                        // Setting passthroughFallbackDone first keeps this fallback from repeating
                        // while the flag stays set.
                        activity.passthroughFallbackDone = true;
                        activity.forcePcm = true;
                        activity.passthroughEnabled = false;
                        Log.w("VideoPlayerActivity_TV", "Audio passthrough unsupported for format=" + audioFormat.sampleMimeType + " origin=" + text + ", fallback PCM");
                        // The flags are set before reinitializing, so the new player is built with
                        // forcePcm on and passthrough off.
                        activity.reinitializePlayer();
                        break;
                    }
                }
                break;
            case 2:
                activity.showInfoMessage(text);
                break;
            default:
                TextView textView = activity.infoText;
                if (textView != null) {
                    textView.setText(text);
                    // 0 and 8 are View.VISIBLE and View.GONE, so null or empty text hides the
                    // view.
                    activity.infoText.setVisibility(!TextUtils.isEmpty(text) ? 0 : 8);
                    break;
                }
                break;
        }
    }
}
