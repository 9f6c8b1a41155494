/*
 * Logs audio pipeline events from the player to the Android log under the VideoPlayerAudio tag.
 * Input format changes and output track setup and release are logged at info level, sink errors at
 * warning level. Formats and track configs are described by static helpers on VideoPlayerActivity,
 * and no player state is changed.
 */
package app.epg;

import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.audio.AudioSink;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class VideoPlayerAnalyticsListener implements AnalyticsListener {
    public VideoPlayerAnalyticsListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation eval) {
        VideoPlayerActivity activity = this.activity;
        Log.i("VideoPlayerAudio", VideoPlayerActivity.describeAudioEvent(activity, "input-format", format, null));
    }

    @Override
    public final void onAudioSinkError(EventTime eventTime, Exception exception) {
        // Only the exception's class name and message are logged, not its stack trace.
        Log.w("VideoPlayerAudio", "AudioSink error: " + exception.getClass().getSimpleName() + " " + exception.getMessage());
    }

    @Override
    public final void onAudioTrackInitialized(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
        VideoPlayerActivity activity = this.activity;
        ExoPlayer player = activity.player;
        // This callback supplies no input format, so the player's current audio format is read
        // instead. With no player, the helper receives null.
        Format inputFormat = player != null ? player.getAudioFormat() : null;
        Log.i("VideoPlayerAudio", VideoPlayerActivity.describeAudioEvent(activity, "output-track-init", inputFormat, audioTrackConfig));
    }

    @Override
    public final void onAudioTrackReleased(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
        Log.i("VideoPlayerAudio", "Audio output track released: " + VideoPlayerActivity.describeAudioConfig(audioTrackConfig));
    }
    public final VideoPlayerActivity activity;
}
