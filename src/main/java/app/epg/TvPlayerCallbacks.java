/*
 * Holds a VideoPlayerActivity_TV reference, its only field, in an object that implements Marker4,
 * ActionCallback, EmptyCallbackMarker and TaskMarker.
 */
package app.epg;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class TvPlayerCallbacks implements Marker4, ActionCallback, EmptyCallbackMarker, TaskMarker {
    public final VideoPlayerActivity_TV activity;

    public TvPlayerCallbacks(VideoPlayerActivity_TV tvActivity) {
        this.activity = tvActivity;
    }
}
