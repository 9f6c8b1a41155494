/*
 * Forwards the analytics first-rendered-frame event to the activity's onFirstFrameRendered,
 * ignoring the event time, output and render time it receives.
 */
package playback;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class FirstFrameListener implements AnalyticsListener {
    public final VideoPlayerActivity_TV activity;

    public FirstFrameListener(VideoPlayerActivity_TV activity) {
        this.activity = activity;
    }

    @Override
    public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {
        activity.onFirstFrameRendered();
    }
}
