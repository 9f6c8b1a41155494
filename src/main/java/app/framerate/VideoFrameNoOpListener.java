/*
 * Implements ExoPlayer's video frame metadata callback with an empty body, so registering it adds
 * no work per rendered frame.
 */
package app.framerate;

import android.media.MediaFormat;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

/**
 * No-op video frame metadata listener.
 */
public final class VideoFrameNoOpListener implements VideoFrameMetadataListener {

    @Override
    public final void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format,
            MediaFormat mediaFormat) {
        // Intentionally empty.
    }

}
