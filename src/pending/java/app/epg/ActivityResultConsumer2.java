/*
 * Receives results for one of two activities, with the mode choosing which. Mode 0 treats the
 * activity as ContentMoreInfoActivity and posts the received list to its main handler. Any other
 * mode treats it as VideoPlayerActivity and handles a re-authentication result. The mode must
 * match the activity's real type, or the cast throws ClassCastException.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

public final class ActivityResultConsumer2 implements Consumer {
    public final int mode;
    public final BaseActivity activity;

    public ActivityResultConsumer2(BaseActivity baseActivity, int i) {
        this.mode = i;
        this.activity = baseActivity;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object value) {
        switch (this.mode) {
            case 0:
                final List contentList = (List) value;
                final ContentMoreInfoActivity contentMoreInfoActivity = (ContentMoreInfoActivity) this.activity;
                // The list is not handled here; it is handed to the main thread inside
                // DeferredTask.
                contentMoreInfoActivity.mainHandler.post(new DeferredTask(contentMoreInfoActivity, contentList, 10));
                break;
            default:
                JSONObject refreshed = (JSONObject) value;
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this.activity;
                final String[] forcedSubtitleKeywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                videoPlayerActivity.getClass();
                // A non-null JSON result counts as a successful re-authentication and runs action
                // 3 on the UI thread. A null result logs a failure and runs action 4 instead.
                if (refreshed != null) {
                    videoPlayerActivity.runOnUiThread(new PlayerActionTask3(videoPlayerActivity, 3));
                    break;
                } else {
                    Log.e("VideoPlayerActivity", "Échec de la réauthentification");
                    videoPlayerActivity.runOnUiThread(new PlayerActionTask3(videoPlayerActivity, 4));
                    break;
                }
        }
    }
}
