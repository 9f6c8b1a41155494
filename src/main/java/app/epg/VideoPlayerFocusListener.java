/*
 * Responds when a player control gains focus, with the reaction chosen by the mode given at
 * construction. Mode 0 shows a restart hint toast, mode 1 shows a toast whose text depends on the
 * autoplay flag, and every other mode calls showControlsTemporarily. Losing focus does nothing in
 * any mode.
 */
package app.epg;

import android.view.View;
import android.widget.Toast;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class VideoPlayerFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final VideoPlayerActivity activity;

    public VideoPlayerFocusListener(VideoPlayerActivity activity, int m) {
        this.mode = m;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        VideoPlayerActivity activity = this.activity;
        String[] strArr = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
        switch (this.mode) {
            case 0:
                if (hasFocus) {
                    // The activity is passed both as the context and as a further argument to the
                    // toast helper, with string resource and 0 as the other arguments.
                    AppHelpers.showPlayerToast(activity, R.string.toast_recommencer_la_lecture_depuis, activity, 0);
                    break;
                }
                break;
            case 1:
                if (hasFocus) {
                    // The flag is read on each focus gain, so the message follows any toggle made
                    // since the listener was created.
                    String message = activity.autoplayEnabled ? activity.getString(R.string.toast_desactiver_lecture_automatique) : activity.getString(R.string.toast_activer_lecture_automatique);
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            case 2:
                if (hasFocus) {
                    // Modes 2 to 8 and the default branch all do the same thing: each focus gain
                    // shows the controls again.
                    activity.showControlsTemporarily();
                    break;
                }
                break;
            case 3:
                if (hasFocus) {
                    activity.showControlsTemporarily();
                    break;
                }
                break;
            case 4:
                if (hasFocus) {
                    activity.showControlsTemporarily();
                    break;
                }
                break;
            case 5:
                if (hasFocus) {
                    activity.showControlsTemporarily();
                    break;
                }
                break;
            case 6:
                if (hasFocus) {
                    activity.showControlsTemporarily();
                    break;
                }
                break;
            case 7:
                if (hasFocus) {
                    activity.showControlsTemporarily();
                    break;
                }
                break;
            case 8:
                if (hasFocus) {
                    activity.showControlsTemporarily();
                    break;
                }
                break;
            default:
                if (hasFocus) {
                    activity.showControlsTemporarily();
                    break;
                }
                break;
        }
    }
}
