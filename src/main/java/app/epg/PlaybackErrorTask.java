/*
 * Runs on a playback problem, with the action chosen by kind. Kind 0 shows an error toast and
 * closes the player activity. Any other kind restarts the current media from position 0, but only
 * when a player exists and is not already playing. If that restart throws, it shows an error toast
 * instead.
 */
package app.epg;

import android.widget.Toast;

import androidx.media3.common.Player;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlaybackErrorTask implements Runnable {

    public final int kind;
    public final VideoPlayerListener owner;

    public PlaybackErrorTask(VideoPlayerListener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                VideoPlayerActivity activity = owner.activity;
                Player player = activity.player;

                // Verificar que el reproductor existe y no está reproduciendo
                // Si está reproduciendo, todo está bien, no hacer nada
                if (player == null || !player.isPlaying()) {
                    // Intentar recuperar el stream
                    if (player != null) {
                        try {
                            // Seeks to the start of the current item, then calls play again. Any
                            // exception from either call is caught below.
                            player.seekTo(0);
                            activity.player.play();
                        } catch (Exception e) {
                            // Si falla, mostrar un mensaje informativo
                            AppHelpers.showPlayerToast(activity, R.string.toast_erreur_lors_de_la_lecture_essayez_de_redmarrer_la, activity, 1);
                        }
                    }
                }
                break;
            }

            case 0: {
                VideoPlayerActivity activity = owner.activity;
                // The toast is shown before finish, so the message is still queued when the
                // activity closes.
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_de_la_1), Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            }
        }
    }
}
