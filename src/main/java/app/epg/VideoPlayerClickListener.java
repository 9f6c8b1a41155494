/*
 * Click handler for the TV player's buttons: one instance per button, with the action index
 * choosing the behaviour. Most cases call straight into VideoPlayerActivity_TV. The films, restart
 * and channel-action cases hand their work to executors or to the background runner, and the
 * premium cases go through AppUtils overlays or paywall dialogs with a callback object. Restart
 * relies on shared state on the activity: restartInProgress, lastRestartRequestTime and
 * pendingRestartRunnable keep requests from overlapping or repeating.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.media3.ui.PlayerView;

import app.session.SessionManager;
import app.util.AppUtils;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Actions de clic du lecteur TV, choisies par l'index action.
 */
public final class VideoPlayerClickListener implements View.OnClickListener {

    private final int action;

    private final VideoPlayerActivity_TV activity;


    public VideoPlayerClickListener(VideoPlayerActivity_TV activity, int action) {
        this.action = action;
        this.activity = activity;
    }


    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View view) {
        VideoPlayerActivity_TV activity = this.activity;
        switch (action) {
            case 0:
                int[] tableMenus = activity.stateTable;
                activity.hidePlayerMenus();
                activity.showChannelPanel();
                break;
            case 1:
                int[] tableNavigator = activity.stateTable;
                // A premium user gets the channel list at once, as the overlay's grant path opens it.
                if (activity.isPremiumUser || activity.isPremiumUser) {
                    activity.showChannelList();
                } else {
                    AppUtils.showPremiumOverlay(activity, activity.getString(R.string.premium_channel_navigator),
                            new androidx.leanback.app.l_2(activity, false));
                }
                break;
            case 2:
                // compareAndSet lets only the first click start films navigation; later clicks are
                // ignored while the flag stays true.
                if (activity.filmsNavigationStarted.compareAndSet(false, true)) {
                    SessionManager session = SessionManager.getInstance(activity.getApplicationContext());
                    long userId = session.getActiveUserId();
                    long playlistId = session.getActivePlaylistId();
                    // If either id is -1, the background lookup is skipped and FilmsActivity opens
                    // with no initial group.
                    if (userId != -1L && playlistId != -1L) {
                        try {
                            activity.navigatorExecutor.execute(
                                    new androidx.media3.exoplayer.source.preload.i_2(7, userId, playlistId, activity));
                        } catch (RejectedExecutionException e) {
                            Log.w("VideoPlayerActivity_TV",
                                    "openFilmsScreenFromPlayer: navigator executor unavailable, opening FilmsActivity without initial group",
                                    e);
                            activity.openFilmsActivity(null);
                        }
                    } else {
                        activity.openFilmsActivity(null);
                    }
                }
                break;
            case 3:
                int[] tableMultiScreen = activity.stateTable;
                AppUtils.showPremiumOverlay(activity, activity.getString(R.string.premium_multi_screen),
                        new PremiumActionTask(activity, 0));
                break;
            case 4:
                com.albevo.wave_iptv.ChaineTVEntity channel = activity.currentChannel;
                // Restart needs a current channel that is active and has a positive sort order.
                // Anything else shows the replay-unavailable toast.
                if (channel != null && channel.isActive() && channel.getSortOrder() > 0) {
                    ExecutorService executor = activity.backgroundExecutor;
                    // Checking isShutdown first avoids most rejections. The catch below still
                    // covers a shutdown that happens right after this check.
                    if (executor.isShutdown()) {
                        android.util.Log.w("VideoPlayerActivity_TV",
                                "restartCurrentProgram: background executor already shutdown");
                        Toast.makeText(activity,
                                activity.getString(R.string.toast_erreur_lors_du_redmarrage),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        long now = android.os.SystemClock.elapsedRealtime();

                        // Two guards apply: a restart already running is ignored, and so is a
                        // request within 1500 ms of the last accepted one. Example: last accepted
                        // at 10 000 ms elapsed, a click at 11 200 is dropped (1 200 < 1 500), and
                        // one at 11 600 goes through. elapsedRealtime does not move when the wall
                        // clock is changed.
                        if (activity.restartInProgress.get()) {
                            android.util.Log.d("VideoPlayerActivity_TV",
                                    "restartCurrentProgram: ignored (already in progress)");
                        } else if (now - activity.lastRestartRequestTime < 1500L) {
                            android.util.Log.d("VideoPlayerActivity_TV",
                                    "restartCurrentProgram: ignored (debounced)");
                        } else {
                            // The timestamp and flag are set before the task is submitted, so a
                            // click that arrives while it runs hits the guards above. Removing
                            // pendingRestartRunnable stops an earlier scheduled one from running
                            // over this request.
                            activity.lastRestartRequestTime = now;
                            activity.restartInProgress.set(true);
                            activity.uiHandler.removeCallbacks(activity.pendingRestartRunnable);
                            activity.showRestartProgress();

                            try {
                                executor.execute(new TvChannelRunnable(activity, channel, 3));
                            } catch (java.util.concurrent.RejectedExecutionException e) {
                                android.util.Log.w("VideoPlayerActivity_TV",
                                        "restartCurrentProgram: executor rejected restart request", e);
                                Toast.makeText(activity,
                                        activity.getString(R.string.toast_erreur_lors_du_redmarrage),
                                        Toast.LENGTH_SHORT).show();
                                // restartInProgress is already set and no task was queued, so the
                                // rejection path calls scheduleRestartReset with no delay.
                                activity.scheduleRestartReset(0L);
                            }
                        }
                    }
                } else {
                    AppUtils.makeToast(activity, R.string.replay_not_available, Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                int[] tableSettings = activity.stateTable;
                activity.openSettingsMenu();
                break;
            case 6:
                int[] tableChannelAction = activity.stateTable;
                // Without a current channel the click does nothing.
                if (activity.currentChannel != null) {
                    activity.runInBackground(new PlayerActionTask(activity, 3));
                }
                break;
            case 7:
                int[] tableInfoPanel = activity.stateTable;
                activity.toggleInfoPanel();
                break;
            case 8:
                activity.playerView.hideController();
                PlayerView playerview = activity.playerView;
                if (playerview != null) {
                    // Turning the controller off after hiding it keeps PlayerView from showing it
                    // again on later input.
                    playerview.setUseController(false);
                }
                activity.exitControlsMode();
                break;
            case 9:
                int[] tableFavorites = activity.stateTable;
                AppUtils.showPaywallDialog(activity, activity.getString(R.string.favoris),
                        new VideoPlayerActionCallback(activity, 0));
                break;
            default:
                // Both flags are set before dismiss(), so they are already true for anything that
                // reacts to the dialog closing. With no dialog, the player exits directly and
                // closingDialog is lowered again.
                activity.closingDialog = true;
                activity.exitConfirmed = true;
                if (activity.exitDialog != null) {
                    activity.exitDialog.dismiss();
                } else {
                    activity.exitPlayer(true);
                    activity.closingDialog = false;
                }
                break;
        }
    }
}
