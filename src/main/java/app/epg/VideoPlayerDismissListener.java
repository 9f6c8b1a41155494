/*
 * Dialog dismiss listener that restores player UI after a dialog closes, choosing the reaction by
 * action. Actions 2 and 5 call scheduleDelayedAction, and every other action calls
 * showControlsTemporarily. Except for action 8, the call is skipped when the activity is
 * finishing, and any exception from it is swallowed. The default branch also clears the activity's
 * dialog field after the call.
 */
package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class VideoPlayerDismissListener implements DialogInterface.OnDismissListener {
    public final int action;
    public final VideoPlayerActivity activity;

    public VideoPlayerDismissListener(VideoPlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        VideoPlayerActivity activity = this.activity;
        switch (action) {
            case 0:
                String[] set = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                activity.getClass();
                try {
                    // A finishing activity gets no UI call; the empty catch keeps a failing call
                    // from escaping the dismiss callback.
                    if (!activity.isFinishing()) {
                        activity.showControlsTemporarily();
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 1:
                String[] set2 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                activity.getClass();
                try {
                    if (!activity.isFinishing()) {
                        activity.showControlsTemporarily();
                        return;
                    }
                    return;
                } catch (Exception unused2) {
                    return;
                }
            // Unlike most actions, this one calls scheduleDelayedAction instead of showing the
            // controls.
            case 2:
                String[] set3 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                activity.getClass();
                try {
                    if (!activity.isFinishing()) {
                        activity.scheduleDelayedAction();
                        return;
                    }
                    return;
                } catch (Exception unused3) {
                    return;
                }
            case 3:
                String[] set4 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                activity.getClass();
                try {
                    if (!activity.isFinishing()) {
                        activity.showControlsTemporarily();
                        return;
                    }
                    return;
                } catch (Exception unused4) {
                    return;
                }
            case 4:
                String[] set5 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                activity.getClass();
                try {
                    if (!activity.isFinishing()) {
                        activity.showControlsTemporarily();
                        return;
                    }
                    return;
                } catch (Exception unused5) {
                    return;
                }
            // Same reaction as action 2: scheduleDelayedAction under the finishing guard.
            case 5:
                String[] set6 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                activity.getClass();
                try {
                    if (!activity.isFinishing()) {
                        activity.scheduleDelayedAction();
                        return;
                    }
                    return;
                } catch (Exception unused6) {
                    return;
                }
            case 6:
                String[] set7 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                activity.getClass();
                try {
                    if (!activity.isFinishing()) {
                        activity.showControlsTemporarily();
                        return;
                    }
                    return;
                } catch (Exception unused7) {
                    return;
                }
            case 7:
                String[] set8 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                activity.getClass();
                try {
                    if (!activity.isFinishing()) {
                        activity.showControlsTemporarily();
                        return;
                    }
                    return;
                } catch (Exception unused8) {
                    return;
                }
            // Action 8 has no finishing check and no catch, so an exception from
            // showControlsTemporarily propagates to the dialog's dismiss dispatch.
            case 8:
                String[] set9 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                activity.showControlsTemporarily();
                return;
            case 9:
                String[] set10 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                activity.getClass();
                try {
                    if (!activity.isFinishing()) {
                        activity.showControlsTemporarily();
                        return;
                    }
                    return;
                } catch (Exception unused9) {
                    return;
                }
            // Any action above 9 lands here.
            default:
                String[] set11 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                activity.getClass();
                try {
                    if (!activity.isFinishing()) {
                        activity.showControlsTemporarily();
                    }
                } catch (Exception unused10) {
                }
                // Runs outside the try, so the dialog reference is cleared even if the activity is
                // finishing or the call threw.
                activity.dialog = null;
                return;
        }
    }
}
