package app.epg;

import android.util.Log;
import android.widget.Toast;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;

/**
 * The films screen's group load failed (FilmsLoadTask, on the UI thread; mode 1 films, 2 series):
 * a request still current stops loading and tells the user.
 */
public final class LoadErrorTask implements Runnable {
    public final FilmsActivity activity;
    public final long requestId;
    public final long groupId;
    public final String cacheKey;
    public final int mode;

    public LoadErrorTask(FilmsActivity activity, long requestId, long groupId, String cacheKey, int mode) {
        this.activity = activity;
        this.requestId = requestId;
        this.groupId = groupId;
        this.cacheKey = cacheKey;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (activity.isDestroyed() || !activity.isCurrentRequest(requestId, groupId, cacheKey)) return;
        Log.w("FilmsActivity", "group load failed (" + (mode == 2 ? "series" : "films") + ") for " + cacheKey);
        activity.isLoading = false;
        activity.hideLoadingIndicator();
        Toast.makeText(activity, R.string.grouped_view_error, Toast.LENGTH_SHORT).show();
    }
}
