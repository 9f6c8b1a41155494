/*
 * Each callback copies one value from the player's analytics events into the shared
 * PlayerDiagnostics object. Most callbacks overwrite the field with the latest value, while
 * dropped frames and underruns add to running counters. AnalyticsListener's other callbacks keep
 * their default empty bodies, so they record nothing.
 */
package app.analytics;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

/**
 * Feeds PlayerDiagnostics from the player it is attached to: input formats, decoder names and init
 * times, dropped frames, audio underruns, bandwidth estimate and audio session id.
 */
public final class PlayerAnalyticsListener implements AnalyticsListener {
    public final PlayerDiagnostics diagnostics;

    public PlayerAnalyticsListener(PlayerDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation evaluation) {
        // A later format replaces the earlier one, so only the current input format is held. The
        // decoder reuse evaluation is not kept.
        diagnostics.lastVideoFormat = format;
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation evaluation) {
        diagnostics.lastAudioFormat = format;
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs,
            long initializationDurationMs) {
        diagnostics.videoDecoderName = decoderName;
        // Only the time the decoder took to start is stored; the timestamp when it finished is
        // ignored.
        diagnostics.videoInitTimeMs = initializationDurationMs;
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs,
            long initializationDurationMs) {
        diagnostics.audioDecoderName = decoderName;
        diagnostics.audioInitTimeMs = initializationDurationMs;
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        // Each report carries the frames dropped since the previous one, so adding them gives a
        // running total: reports of 3 and then 5 leave 8.
        diagnostics.droppedFrames.addAndGet(droppedFrames);
    }

    @Override
    public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // Each underrun counts as one, whatever its buffer size or the time since the last feed.
        diagnostics.audioUnderruns.incrementAndGet();
    }

    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded,
            long bitrateEstimate) {
        // The newest estimate replaces the old one; the load time and the byte total are not kept.
        diagnostics.bandwidthEstimate = bitrateEstimate;
    }

    @Override
    public void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {
        diagnostics.audioSessionId = audioSessionId;
    }
}
