package app.iptv;

import android.util.Log;

import androidx.media3.exoplayer.source.UnrecognizedInputFormatException;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

/**
 * Load error policy:
 *   getMinimumLoadableRetryCount(dataType) -> 5 when dataType == 1, otherwise the default.
 *   getRetryDelayMsFor(errorInfo):
 *       UnrecognizedInputFormatException -> logs and returns -9223372036854775807 so that the
 *       unsupported format is not retried;
 *       otherwise the default delay, capped at one second.
 */
public final class IptvLoadErrorPolicy extends DefaultLoadErrorHandlingPolicy {

    private static final String TAG = "MediaSourceFactoryProv";
    private static final long RETRY_DELAY_CAP_MS = 1000L;

    @Override
    public final int getMinimumLoadableRetryCount(int dataType) {
        // In Media3 data type 1 is DATA_TYPE_MEDIA, so media chunks get at least five retries.
        if (dataType == 1) {
            return 5;
        }
        return super.getMinimumLoadableRetryCount(dataType);
    }

    @Override
    public final long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
        if (loadErrorInfo.exception instanceof UnrecognizedInputFormatException) {
            Log.w(TAG, "Format non reconnu, flux non supporté");
            // This equals C.TIME_UNSET, which tells the loader not to retry, so an unrecognised
            // stream fails at once.
            return Long.MIN_VALUE + 1;
        }
        // Example: a default delay of 3000 ms becomes 1000 ms, so transient failures retry
        // quickly.
        return Math.min(RETRY_DELAY_CAP_MS, super.getRetryDelayMsFor(loadErrorInfo));
    }
}
