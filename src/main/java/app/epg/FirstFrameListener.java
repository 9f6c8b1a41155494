/*
 * Media3 analytics listener whose only override, onRenderedFirstFrame, ignores the first-frame
 * event; every other AnalyticsListener callback keeps its default.
 */
package app.epg;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class FirstFrameListener implements AnalyticsListener {
    public final VideoPlayerActivity activity;

    public FirstFrameListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {
        // Aucun traitement au rendu de la première image
    }
}
