/*
 * Static wrappers around platform builder and Surface frame-rate calls, each forwarding its
 * arguments to one API call.
 */
package app.epg;

import android.app.job.JobInfo;
import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.Surface;

public abstract class ApiHelper {
    public static ContentInfo.Builder createContentInfoBuilder(ClipData data, int source) {
        return new ContentInfo.Builder(data, source);
    }

    public static void setExpedited(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }

    public static void setFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void setLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri);
    }

    public static void setExtras(ContentInfo.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static void setZeroFrameRate(Surface surface) {
        // A frame rate of 0 clears the surface's frame-rate preference; the compatibility and
        // change-strategy arguments are both 0.
        surface.setFrameRate(0.0f, 0, 0);
    }

    public static void setFrameRate(Surface surface, float frameRate, int changeStrategy) {
        // Compatibility 1 marks the rate as the fixed rate of the source content; the caller picks
        // the change strategy.
        surface.setFrameRate(frameRate, 1, changeStrategy);
    }
}
