/*
 * Reports a playback error on the player screen. Mode 0 shows a long toast and finishes the
 * activity. Any other mode shows the same message through AppHelpers.showPlayerToast and leaves
 * the player open.
 */
package app.epg;

import android.widget.Toast;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

/** Implements posted runnable callbacks. */
public final class PlaybackErrorRunnable implements Runnable {

    public final int mode;
    public final PlayerErrorListener holder;

    public PlaybackErrorRunnable(PlayerErrorListener holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                VideoPlayerActivity activity = holder.activity;
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_de_la_lecture_essayez_de_redmarrer_la), Toast.LENGTH_LONG).show();
                // Finishing right after show still lets the message appear, since the toast is
                // displayed by the system and outlives the activity.
                activity.finish();
                return;
            default:
                VideoPlayerActivity activity2 = holder.activity;
                AppHelpers.showPlayerToast(activity2, R.string.toast_erreur_lors_de_la_lecture_essayez_de_redmarrer_la, activity2, 0);
                return;
        }
    }

}
