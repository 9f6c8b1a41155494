/*
 * Failure handler for a search. It ignores its input and posts a SearchErrorRunnable for the same
 * requestId to the activity's UI thread, passing mode 0 through unchanged.
 */
package app.epg;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.function.Function;

public final class GlobalSearchFunction implements Function {
    public final int mode;
    public final GlobalSearchActivity activity;
    public final long requestId;

    public GlobalSearchFunction(GlobalSearchActivity activity, long requestId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public Object apply(Object o) {

        // Reports the failure on the UI thread
        switch (mode) {
            case 0: {
                activity.runOnUiThread(new SearchErrorRunnable(activity, requestId, 0));
                return null;
            }
            default:
                // Any non-zero mode, including a negative one, becomes 1.
                activity.runOnUiThread(new SearchErrorRunnable(activity, requestId, 1));
                return null; // required by Function<Throwable,Void>
        }
    }
}
