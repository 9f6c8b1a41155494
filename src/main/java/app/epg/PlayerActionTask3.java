/*
 * Runs one of twelve actions on a video player activity, chosen by mode. Several modes show an
 * error toast and finish the activity. Others restart or reload playback, clear the
 * related-content list, focus the player view, release the player in a guarded block, or refresh
 * the overlay and the date-time view. The task keeps no state of its own besides the mode and the
 * activity.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

public final class PlayerActionTask3 implements Runnable {
    private final int mode;
    private final VideoPlayerActivity player;

    public PlayerActionTask3(VideoPlayerActivity player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public final void run() {
        VideoPlayerActivity player = this.player;
        String[] keywords;
        switch (mode) {
            case 0:
                keywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                player.getClass();
                Toast.makeText(player, "URL de fallback invalide", Toast.LENGTH_LONG).show();
                player.finish();
                break;
            case 1:
                keywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                player.restartPlayback();
                break;
            case 2:
                keywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                Toast.makeText(player, player.getString(R.string.toast_erreur_lors_de_la_rauthentification), Toast.LENGTH_SHORT).show();
                player.finish();
                break;
            case 3:
                keywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                // Playback reloads from the videoUrl intent extra; if that extra is absent,
                // loadStream receives null.
                player.loadStream(player.getIntent().getStringExtra("videoUrl"));
                break;
            case 4:
                keywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                Toast.makeText(player, player.getString(R.string.toast_echec_de_la_reauthentification), Toast.LENGTH_SHORT).show();
                player.finish();
                break;
            case 5:
                RelatedContentAdapter adapter = player.relatedAdapter;
                // The related list is cleared only when its adapter exists, by passing a new empty
                // list together with the current film and a null third argument.
                if (adapter != null) {
                    adapter.updateData(new ArrayList(), player.film, null);
                }
                break;
            case 6:
                player.playerView.requestFocus();
                break;
            case 7:
                keywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                // closing is set only after closeAppOnLongPress returns, so that method still sees
                // the previous value of the flag.
                player.closeAppOnLongPress();
                player.closing = true;
                break;
            case 8:
                keywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                player.getClass();
                // A failure while releasing is logged as a warning and swallowed, so it does not
                // propagate out of run.
                try {
                    // Release is skipped when there is no player instance.
                    if (player.player != null) {
                        player.cancelPendingAndRelease();
                    }
                } catch (Exception e) {
                    Log.w("VideoPlayerActivity", "Erreur lors de la libération en arrière-plan", e);
                }
                break;
            case 9:
                keywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                // The title is reset with null before the date-time view is filled and made
                // visible.
                player.updateTitle(null);
                player.dateTimeView.setText(player.buildDateTimeText());
                player.dateTimeView.setVisibility(View.VISIBLE);
                break;
            case 10:
                keywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                // The overlay refreshes before playback restarts, and autoSubtitlesEnabled is
                // cleared only after restartPlayback returns.
                player.refreshOverlay();
                player.restartPlayback();
                player.autoSubtitlesEnabled = false;
                break;
            default:
                keywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                // Modes above 10 and negative modes only refresh the overlay.
                player.refreshOverlay();
                break;
        }

    }
}
