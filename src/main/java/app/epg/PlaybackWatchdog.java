package app.epg;

import android.util.Log;

import app.util.AppPreferences;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Watchdog execute toutes les secondes : detecte un lecteur bloque ou une
 * duree depassee, et declenche l'autoplay quand le seuil reglable est atteint.
 */
public final class PlaybackWatchdog implements Runnable {
    public final VideoPlayerActivity activity;
    public long lastPosition = 0L;
    public int stuckCount = 0;
    /** Debut du depassement de duree ; declenchement seulement si la position
     * depasse la duree de facon soutenue (plus de 10 s). */
    public long overtimeSince = 0L;

    public PlaybackWatchdog(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the handler every second, but only while the player exists and is playing; any
     * return taken by a trigger skips the repost, so the watchdog stops itself after firing.
     */
    public void run() {
        if (activity.player != null && activity.player.isPlaying()) {
            long total = activity.player.getDuration();
            long current = activity.player.getCurrentPosition();
            int skipPct = AppPreferences.getInstance(activity).getAutoSkipPercent();
            
            // Détecter si le film est figé (position inchangée sur 5 secondes)
            if (Math.abs(current - lastPosition) < 500) { // Tolérance de 500ms
                // Counts consecutive ticks with under 500 ms of movement; at one tick per second,
                // five ticks means about five seconds frozen.
                stuckCount++;
                // Si figé pendant 5 secondes et proche de la fin (seuil configuré), déclencher l'autoplay
                if (stuckCount >= 5) {
                    // A frozen position alone is not enough: five stuck ticks only trigger when
                    // the threshold check also passes, so a stall mid-content just keeps counting.
                    if (VideoPlayerActivity.isPastThreshold(activity, current, total)) {
                        VideoPlayerActivity.triggerAutoplayFallback(activity, "lecteur bloqu\u00e9 (seuil auto-skip)");
                        return;
                    }
                }
            } else {
                stuckCount = 0; // Réinitialiser si la position bouge
            }
            // Updated after the stuck check so the next tick compares against this tick's
            // position.
            lastPosition = current;

            // Filet "durée dépassée" SOUTENU (10 s) : la position dépasse
            // la durée du contenu.
            if (total > 0 && current > total) {
                if (overtimeSince == 0L) {
                    // The first tick past the duration only records the time; the trigger needs
                    // more than 10 s of continuous overtime, and any tick back within the duration
                    // clears it.
                    overtimeSince = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - overtimeSince > 10_000L) {
                    VideoPlayerActivity.triggerAutoplayFallback(activity, "d\u00e9passement dur\u00e9e");
                    return;
                }
            } else {
                overtimeSince = 0L;
            }
            
            // Préparation de l'épisode suivant : journalisation uniquement
            if (total > 0 && (total - current) < 10000 && activity.hasNextEpisode() && activity.autoplayEnabled) {
                if (activity.autoplayInProgress) {
                    Log.d("VideoPlayerActivity", "prepareForNextEpisode: Autoplay d\u00e9j\u00e0 en cours, ignor\u00e9");
                } else {
                    boolean isSeries = activity.isSeries;
                    if (!isSeries) {
                        Log.d("VideoPlayerActivity", "prepareForNextEpisode: Pas du contenu s\u00e9rie, ignor\u00e9");
                    } else {
                        // Always false here, because the enclosing condition already required
                        // hasNextEpisode().
                        if (!activity.hasNextEpisode()) {
                            Log.d("VideoPlayerActivity", "prepareForNextEpisode: Pas d'\u00e9pisode suivant, ignor\u00e9");
                        } else {
                            EpisodeEntity nextEp = activity.findNextEpisode();
                            if (nextEp != null) {
                                Log.d("VideoPlayerActivity", "prepareForNextEpisode: \u00c9pisode suivant pr\u00eat - S" + nextEp.seasonNumber + "E" + nextEp.episodeNumber + " (" + nextEp.getFilePath() + ")");
                            } else {
                                Log.w("VideoPlayerActivity", "prepareForNextEpisode: findNextEpisode() a retourn\u00e9 null malgr\u00e9 hasNextEpisode()=true");
                            }
                        }
                    }
                }
            }
            
            // Sécurisation autoplay : attendre une détection confirmée par seuil
            if (total > 0 && activity.autoplayEnabled && activity.hasNextEpisode()) {
                boolean shouldPlayNext = VideoPlayerActivity.isPastThreshold(activity, current, total);
                if (shouldPlayNext) {
                    long now = System.currentTimeMillis();
                    // Zero means no pending confirmation; the first past-threshold tick stores the
                    // time and a later tick at least 1500 ms on fires, so in practice two ticks
                    // are needed.
                    if (activity.pendingAutoplayMs == 0L) {
                        activity.pendingAutoplayMs = now;
                    } else if ((now - activity.pendingAutoplayMs) >= 1500) {
                        // Seuil atteint confirmé pendant ~1.5s, déclencher fallback
                        VideoPlayerActivity.triggerAutoplayFallback(activity, "seuil auto-skip " + skipPct + "%");
                        return;
                    }
                } else {
                    // Cleared whenever the threshold or the preconditions fail, so the 1.5 s
                    // confirmation must be continuous.
                    activity.pendingAutoplayMs = 0L;
                }
            } else {
                activity.pendingAutoplayMs = 0L;
            }
        }
        // Reposting also happens when the player is missing or paused, so the watchdog keeps
        // polling until a trigger returns early.
        activity.handler.postDelayed(this, 1000);
    }
}
