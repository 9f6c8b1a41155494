/*
 * Load error policy that keeps ExoPlayer's default behaviour but allows five retries for every
 * data type.
 */
package app.epg;

import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

public final class RetryPolicy extends DefaultLoadErrorHandlingPolicy {
    @Override
    public final int getMinimumLoadableRetryCount(int i) {
        return 5;
    }
}
