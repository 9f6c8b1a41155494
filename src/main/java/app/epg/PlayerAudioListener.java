/*
 * Listens to the ExoPlayer analytics stream for audio events on VideoPlayerActivity_TV and logs
 * each one under the VideoPlayerAudio tag. A new input format calls the activity's
 * updateAudioInfo. A sink error is posted to the activity's main handler as an AppIntroTask,
 * together with the error and the current audio format. An output track that opens with a
 * non-passthrough encoding clears the activity's passthrough error counters. Release is only
 * logged.
 */
package app.epg;

import android.os.Handler;
import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.audio.AudioSink;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Journalise les evenements audio du lecteur et reagit aux erreurs de sortie audio.
 */
public final class PlayerAudioListener implements AnalyticsListener {

    private final VideoPlayerActivity_TV activity;


    public PlayerAudioListener(VideoPlayerActivity_TV activity) {
        this.activity = activity;
    }


    @Override
    @SuppressWarnings("unchecked")
    public final void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuse) {
        VideoPlayerActivity_TV activity = this.activity;
        Log.i("VideoPlayerAudio", VideoPlayerActivity_TV.describeAudioState(activity, "input-format", format, null));
        activity.updateAudioInfo();
    }


    @Override
    @SuppressWarnings("unchecked")
    public final void onAudioSinkError(EventTime eventTime, Exception error) {
        // getMessage() may return null; string concatenation then writes the text "null" instead
        // of throwing.
        Log.w("VideoPlayerAudio", "AudioSink error: " + error.getClass().getSimpleName() + ' ' + error.getMessage());
        VideoPlayerActivity_TV activity = this.activity;
        ExoPlayer player = activity.player;
        // The player may already be released, so the format passed on is null in that case.
        Format format = player != null ? player.getAudioFormat() : null;
        Handler mainHandler = activity.mainHandler;
        // The error reaches the UI thread only through mainHandler. With no handler, the error is
        // logged and nothing else happens.
        if (mainHandler != null) {
            mainHandler.post(new AppIntroTask(0,activity, error, format, "audio-sink"));
        }
    }


    @Override
    @SuppressWarnings("unchecked")
    public final void onAudioTrackInitialized(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
        VideoPlayerActivity_TV activity = this.activity;
        ExoPlayer player = activity.player;
        Format format = player != null ? player.getAudioFormat() : null;
        Log.i("VideoPlayerAudio", VideoPlayerActivity_TV.describeAudioState(activity, "output-track-init", format, audioTrackConfig));
        // Only an encoding that isPassthroughEncoding rejects resets the count and its timestamp.
        // Errors seen during passthrough therefore keep adding up across track restarts until a
        // non-passthrough track starts.
        if (!VideoPlayerActivity_TV.isPassthroughEncoding(audioTrackConfig.encoding)) {
            activity.passthroughErrorCount = 0;
            activity.lastPassthroughErrorTime = 0L;
        }
    }


    @Override
    public final void onAudioTrackReleased(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
        int[] flagsTracker = VideoPlayerActivity_TV.stateTable;
        // Release leaves the passthrough counters untouched.
        Log.i("VideoPlayerAudio", "Audio output track released: " + VideoPlayerActivity_TV.describeTrackConfig(audioTrackConfig));
    }
}
