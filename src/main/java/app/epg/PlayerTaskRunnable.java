/*
 * Runs one of many small tasks for the video player activity, chosen by the kind given at
 * construction. Kinds 0, 2 and 11 do database, network or subtitle-language lookups; kinds 0 and 2
 * hand their results back through the activity's handler, runOnUiThread or a future chain. Kinds 1
 * and 5 check player state to finish restoring playback. The rest show toasts, hide views, refresh
 * the UI, or finish the activity after an error. The runnable holds only the activity and the
 * kind, so every task works on the activity's own fields.
 */
package app.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.api.IptvApi;
import app.opensubtitles.OpenSubtitlesHelper;
import app.util.AppPreferences;
import app.data.OpenSubtitlesRepository;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public final class PlayerTaskRunnable
implements Runnable {
    public final VideoPlayerActivity activity;
    public final int kind;

    public PlayerTaskRunnable(VideoPlayerActivity videoPlayerActivity, int n) {
        this.kind = n;
        this.activity = videoPlayerActivity;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                VideoPlayerActivity activity = this.activity;
                try {
                    // Any failure, including a missing episode, is swallowed and leaves the
                    // artwork unchanged.
                    AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
                    String name = activity.episode.getName();
                    EpisodeEntity episode = activity.episode;
                    // Looks the series up by the episode's name, seriesId and streamId. Only a
                    // non-empty backdrop replaces activity.artist and is posted to the handler, so
                    // a missing one keeps the current value.
                    SerieEntity series = activity.findSeriesEntity(database, name, episode.seriesId, episode.streamId);
                    String backdrop = series != null ? series.backdrop : null;
                    if (!TextUtils.isEmpty(backdrop)) {
                        activity.artist = backdrop;
                        activity.handler.post(new PlayerTextTask(activity, backdrop, 12));
                    }
                } catch (Exception exception) {
                }
                return;
            }
            case 1: {
                VideoPlayerActivity activity = this.activity;
                // Restores playback after an AFR switch through a ladder of checks. Each exit
                // either ends recovery through clearAfrRecovery with a reason, or only logs a
                // waiting state and leaves recovery active.
                if (activity.afrActive) {
                    if (!activity.isWithinDeadline()) {
                        activity.clearAfrRecovery("timeout");
                    } else if (!TextUtils.isEmpty(activity.afrStateTag) && !TextUtils.equals(activity.afrStateTag, activity.currentUri)) {
                        activity.clearAfrRecovery("stream-changed");
                    } else {
                        Player player = activity.player;
                        if (player == null) {
                            activity.logAfrState("no-player");
                        } else if (!activity.afrInterrupted) {
                            // Without an interruption, recovery ends at once when nothing was
                            // playing; otherwise it keeps waiting for the interruption.
                            if (!activity.afrWasPlaying) {
                                activity.clearAfrRecovery("no-resume-needed");
                            } else {
                                activity.logAfrState("await-interruption");
                            }
                        } else if (!activity.resumed) {
                            activity.logAfrState("activity-paused");
                        } else {
                            int playbackState = player.getPlaybackState();
                            // Player state 1 is Player.STATE_IDLE, so no seek or resume is tried
                            // until media is prepared.
                            if (playbackState == 1) {
                                activity.logAfrState("idle");
                            } else {
                                if (activity.afrPendingPosition > 0L) {
                                    long currentPosition = player.getCurrentPosition();
                                    // A seek back happens when the position is C.TIME_UNSET or has
                                    // drifted more than 1500 ms. Example: pending 60000 and
                                    // current 61200 differ by 1200, so there is no seek; current
                                    // 62000 differs by 2000 and seeks.
                                    if (currentPosition == -9223372036854775807L
                                            || Math.abs(currentPosition - activity.afrPendingPosition) > 1500L) {
                                        player.seekTo(activity.afrPendingPosition);
                                    }
                                }
                                if (activity.afrWasPlaying && !player.getPlayWhenReady()) {
                                    player.setPlayWhenReady(true);
                                }
                                boolean playWhenReady = player.getPlayWhenReady();
                                boolean wasPlaying = activity.afrWasPlaying;
                                // Recovery counts as restored when playWhenReady matches the old
                                // playing flag and the player is buffering (2) or ready (3), or
                                // was not playing anyway. Example: was playing, playWhenReady true
                                // and state 4 (ended) keeps waiting.
                                if (playWhenReady == wasPlaying && (playbackState == 3 || playbackState == 2 || !wasPlaying)) {
                                    activity.clearAfrRecovery("restored");
                                } else {
                                    activity.logAfrState("await-ready");
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                VideoPlayerActivity activity = this.activity;
                try {
                    // The API client takes server, username and password from AppPreferences,
                    // while the check below reads the LoginPrefs store. Any missing value there
                    // leads to kind 26, which shows the authentication-error toast and finishes.
                    IptvApi api = new IptvApi(((SharedPreferences) AppPreferences.getInstance(activity).prefs).getString("serverUrl", ""),
                            ((SharedPreferences) AppPreferences.getInstance(activity).prefs).getString("username", ""),
                            ((SharedPreferences) AppPreferences.getInstance(activity).prefs).getString("password", ""));
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
                    String username = sharedPreferences.getString("username", "");
                    String password = sharedPreferences.getString("password", "");
                    String url = sharedPreferences.getString("url", "");
                    if (!username.isEmpty() && !password.isEmpty() && !url.isEmpty()) {
                        // Success goes to ActivityConsumer kind 1 and a failed future to
                        // ActivityErrorFunction kind 6. Exceptions thrown while building the
                        // request are logged and lead to kind 27.
                        api.getAccountInfo().thenAccept(new ActivityConsumer(activity, 1)).exceptionally(new ActivityErrorFunction(activity, 6));
                    } else {
                        activity.runOnUiThread(new PlayerTaskRunnable(activity, 26));
                    }
                } catch (Exception exception) {
                    Log.e("VideoPlayerActivity", "Erreur lors de la r\u00e9authentification", exception);
                    activity.runOnUiThread(new PlayerTaskRunnable(activity, 27));
                }
                return;
            }
            case 3: {
                VideoPlayerActivity activity = this.activity;
                // The stored task reference is cleared before the position is saved with the
                // reason seek-delay.
                activity.autoHideTask = null;
                activity.savePositionOnPause("seek-delay");
                return;
            }
            case 4: {
                this.activity.startPlayback();
                return;
            }
            case 5: {
                VideoPlayerActivity activity = this.activity;
                if (activity.startRequested) {
                    Player player = activity.player;
                    if (player != null) {
                        if (player.getPlaybackState() != 3) {
                            // While the player is not ready (state 3), resumeTask is re-posted
                            // every 200 ms. The post-increment allows 25 re-posts (counts 0 to
                            // 24), about 5 seconds, then stops, and the counter is not reset here.
                            // A missing player or no start request ends the chain without a
                            // re-post.
                            if (activity.retryCount++ < 25) {
                                activity.mainHandler.postDelayed(activity.resumeTask, 200L);
                            }
                        } else {
                            activity.applyPendingResume();
                        }
                    }
                }
                return;
            }
            case 6: {
                VideoPlayerActivity activity = this.activity;
                AppHelpers.showPlayerToast(activity, R.string.toast_lecture_automatique_de_l_episode_suivant, activity, 0);
                return;
            }
            case 7: {
                VideoPlayerActivity activity = this.activity;
                // Kinds 7, 8, 9, 23, 26 and 27 show a toast and then close the player.
                Toast.makeText(activity, activity.getString(R.string.toast_missing_video_url), Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            }
            case 8: {
                VideoPlayerActivity activity = this.activity;
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_film_non_trouv), Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            case 9: {
                VideoPlayerActivity activity = this.activity;
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_du_chargement_du_film), Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            case 10: {
                this.activity.startEpisodeFromIntent();
                return;
            }
            case 11: {
                VideoPlayerActivity activity = this.activity;
                try {
                    List list = OpenSubtitlesHelper.INSTANCE.fetchLanguages(OpenSubtitlesRepository.getInstance(activity.getApplicationContext()));
                    if (list != null && !list.isEmpty()) {
                        // Copies the fetched list into a new ArrayList; an empty or null result
                        // keeps the previous languages.
                        activity.availableSubtitles = new ArrayList<>(list);
                    }
                } catch (Exception exception) {
                    Log.w("VideoPlayerActivity", "Erreur lors du chargement des langues OpenSubtitles", exception);
                } finally {
                    // Cleared in finally, so the loading flag drops after success, an empty result
                    // or an error.
                    activity.languagesLoading = false;
                }
                return;
            }
            case 12: {
                // Kinds 12 and 13 both refresh the audio state.
                this.activity.refreshAudioState();
                return;
            }
            case 13: {
                this.activity.refreshAudioState();
                return;
            }
            case 14: {
                VideoPlayerActivity activity = this.activity;
                AppHelpers.showPlayerToast(activity, R.string.opensubtitles_no_tmdb_id, activity, 0);
                return;
            }
            case 15: {
                VideoPlayerActivity activity = this.activity;
                // The message depends on the connection state: the no-results message when
                // connected, otherwise the connect-required message.
                AppHelpers.showPlayerToast(activity,
                        activity.isOpenSubtitlesConnected() ? R.string.opensubtitles_no_subtitles_found
                        : R.string.opensubtitles_connect_required, activity, 0);
                return;
            }
            case 16: {
                // Kinds 16 and 21 hide the title and date-time views with GONE, so they take no
                // layout space.
                this.activity.titleView.setVisibility(View.GONE);
                return;
            }
            case 17: {
                VideoPlayerActivity activity = this.activity;
                AppHelpers.showPlayerToast(activity, R.string.opensubtitles_error_generic, activity, 0);
                return;
            }
            case 18: {
                VideoPlayerActivity activity = this.activity;
                AppHelpers.showPlayerToast(activity, R.string.toast_erreur_donnees_de_lepisode_introuvables, activity, 1);
                return;
            }
            case 19: {
                this.activity.finish();
                return;
            }
            case 20: {
                VideoPlayerActivity activity = this.activity;
                AppHelpers.showPlayerToast(activity, R.string.toast_episode_url_unavailable, activity, 1);
                return;
            }
            case 21: {
                this.activity.dateTimeView.setVisibility(View.GONE);
                return;
            }
            case 22: {
                VideoPlayerActivity activity = this.activity;
                AppHelpers.showPlayerToast(activity, R.string.toast_erreur_lors_du_chargement_de_lpisode, activity, 0);
                return;
            }
            case 23: {
                VideoPlayerActivity activity = this.activity;
                Toast.makeText(activity, activity.getString(R.string.toast_video_codec_not_supported), Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            }
            case 24: {
                VideoPlayerActivity activity = this.activity;
                ExoPlayer exoPlayer = activity.player;
                // Passes null when no player exists, so onVideoFormatChanged sees no format.
                activity.onVideoFormatChanged(exoPlayer != null ? exoPlayer.getVideoFormat() : null);
                return;
            }
            case 25: {
                VideoPlayerActivity activity = this.activity;
                if (activity.pendingUiRefresh) {
                    // Binds the film details only while a UI refresh is flagged as pending.
                    activity.bindFilmDetails();
                }
                return;
            }
            case 26: {
                VideoPlayerActivity activity = this.activity;
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_dauthentification), Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            case 27: {
                VideoPlayerActivity activity = this.activity;
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_de_la_rauthentification), Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            case 28: {
                VideoPlayerActivity activity = this.activity;
                // Skipped once the activity is finishing or destroyed, so no UI refresh runs on a
                // closing activity.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.refreshPlaybackUi();
                }
                return;
            }
            default: {
                VideoPlayerActivity activity = this.activity;
                // Kind 29: no category id for the related films, so the related list is emptied.
                RelatedContentAdapter resultsPanel = activity.relatedAdapter;
                if (resultsPanel != null) {
                    // The adapter gets an empty list together with the current film.
                    resultsPanel.updateData(new ArrayList<>(), activity.film, null);
                }
                return;
            }
        }
    }
}
