/*
 * Recovers from a playback problem on the activity held by a player listener. Mode 0 reselects the
 * best audio track. Mode 1 restarts playback from the beginning unless it is already playing. Any
 * other mode shows an error toast and finishes the activity.
 */
package app.epg;

import android.widget.Toast;

import androidx.media3.common.Player;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerRecoveryTask implements Runnable {
    private final int mode;
    private final VideoPlayerListener2 holder;

    public PlayerRecoveryTask(VideoPlayerListener2 holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                VideoPlayerActivity.selectBestAudioTrack(holder.activity);
                break;
            case 1:
                VideoPlayerActivity activity = holder.activity;
                Player current = activity.player;
                // A player that is already playing is left alone, so running this task again does
                // not rewind active playback.
                if (current != null && current.isPlaying()) {
                    break;
                } else {
                    // Nothing happens when no player has been created.
                    if (activity.player != null) {
                        try {
                            // Seeking to 0 before play restarts from the beginning; an exception
                            // from either call shows a player error toast instead of propagating.
                            activity.player.seekTo(0L);
                            activity.player.play();
                        } catch (Exception e) {
                            AppHelpers.showPlayerToast(activity, R.string.toast_erreur_lors_de_la_lecture_essayez_de_redmarrer_la, activity, 1);
                        }
                    }
                }
                break;
            default:
                activity = holder.activity;
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_de_la_1), Toast.LENGTH_SHORT).show();
                activity.finish();
        }

    }
}
