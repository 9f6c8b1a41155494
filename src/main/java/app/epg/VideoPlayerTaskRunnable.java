/*
 * Small deferred jobs for VideoPlayerActivity_TV; each instance is bound to one action index and
 * is meant to be posted or run later. Some jobs create further instances of this class: index 1
 * queues 9 on the UI thread, 13 posts 22 after 120 ms, and 19 posts 25 to the channel list, so one
 * action can span several steps. The rest call into the activity to refresh UI, move focus, show
 * toasts, reset favourite panels or switch the video track. Any index outside 0 to 28 runs the
 * inactivity timeout.
 */
package app.epg;

import android.view.View;
import android.widget.Toast;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.util.ArrayList;

/**
 * Taches differees du lecteur TV, choisies par l'index action.
 */
public final class VideoPlayerTaskRunnable implements Runnable {

    private final int action;

    private final VideoPlayerActivity_TV activity;


    public VideoPlayerTaskRunnable(VideoPlayerActivity_TV activity, int action) {
        this.action = action;
        this.activity = activity;
    }


    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        VideoPlayerActivity_TV activity = this.activity;
        switch (action) {
            case 0:
                int[] tableRefresh = activity.stateTable;
                activity.refreshPlayerUi(false);
                break;
            case 1:
                int[] tableDatabase = activity.stateTable;
                try {
                    // The database instance is obtained first. Only if that returns without
                    // throwing, and only with a current channel, is index 9 queued on the UI
                    // thread. Any exception skips the EPG load without a message.
                    AppDatabase.getInstance(activity);
                    if (activity.currentChannel != null) {
                        activity.runOnUiThread(new VideoPlayerTaskRunnable(activity,9));
                    }
                } catch (Exception e) {
                }
                break;
            case 2:
                activity.playerView.requestFocus();
                break;
            case 3:
                int[] tableMinuteRefresh = activity.stateTable;
                // Schedules the next programme refresh one minute (60 000 ms) out.
                activity.scheduleProgramRefresh(60000L);
                break;
            case 4:
                int[] tableHistoryError = activity.stateTable;
                AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_erreur_lors_du_chargement_de_lhistorique), Toast.LENGTH_SHORT).show();
                activity.closeHistoryPanel();
                break;
            case 5:
                ExoPlayer currentPlayer = activity.player;
                // The fallback is tried once: once a Dolby Vision stream has been checked,
                // sdrFallbackApplied is set even when no SDR track exists, so the search is not
                // repeated. sdrFallbackDisabled blocks it entirely.
                if ((currentPlayer != null) && !activity.sdrFallbackApplied && !activity.sdrFallbackDisabled) {
                    final androidx.media3.common.Format videoFormat = currentPlayer.getVideoFormat();
                    final boolean dolbyVisionRequested = (videoFormat != null)
                            && (videoFormat.sampleMimeType != null)
                            && videoFormat.sampleMimeType.startsWith(androidx.media3.common.MimeTypes.VIDEO_DOLBY_VISION);
                    if (dolbyVisionRequested) {
                        VideoTrackChoice sdrTrack = activity.findSdrVideoTrack(activity.player.getCurrentTracks(), false);
                        if (sdrTrack == null) {
                            activity.sdrFallbackApplied = true;
                        } else {
                            final androidx.media3.common.TrackSelectionParameters.Builder builder = activity.player.getTrackSelectionParameters().buildUpon()
                                    .clearOverridesOfType(androidx.media3.common.C.TRACK_TYPE_VIDEO);
                            builder.setOverrideForType(new androidx.media3.common.TrackSelectionOverride(sdrTrack.group.getMediaTrackGroup(), sdrTrack.support));
                            activity.player.setTrackSelectionParameters(builder.build());
                            activity.sdrFallbackApplied = true;
                            if (activity.framerateController != null) {
                                activity.framerateController.lastMediaSource = "";
                                activity.framerateController.host.refreshOverlay();
                            }
                            Toast.makeText(activity, activity.getString(R.string.hdr_mode_force_sdr), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case 6:
                int[] tableSection = activity.stateTable;
                activity.showSection(0);
                break;
            case 7:
                int[] tableMenuFocus = activity.stateTable;
                // Nothing is done once the activity is finishing or destroyed, so no focus is
                // requested on a closing window.
                if (activity.isFinishing() || activity.isDestroyed()) {
                } else {
                    if (activity.menuRecyclerView != null) {
                        RecyclerView.LayoutManager panelLayoutManager = activity.menuRecyclerView.getLayoutManager();
                        if (panelLayoutManager != null) {
                            // getChildAt(0) is the first laid-out child, which need not be adapter
                            // item 0 if the list is scrolled. When there are no children yet, the
                            // RecyclerView itself takes focus.
                            View firstChild = panelLayoutManager.getChildAt(0);
                            if (firstChild != null) {
                                firstChild.requestFocus();
                            } else {
                                activity.menuRecyclerView.requestFocus();
                            }
                        }
                    }
                }
                break;
            case 8:
                int[] tableReminderSet = activity.stateTable;
                AppUtils.makeToast(activity, R.string.reminder_set_success, Toast.LENGTH_SHORT).show();
                activity.scheduleProgramRefresh(1000L);
                break;
            case 9:
                // Reached from index 1 once the database is available; uses the current channel
                // and category.
                activity.loadChannelEpg(activity.currentChannel, activity.currentCategory);
                break;
            case 10:
                int[] tableReminderError = activity.stateTable;
                AppUtils.makeToast(activity, R.string.error_reminder_action, Toast.LENGTH_SHORT).show();
                break;
            case 11:
                activity.setPanelState(activity.favoritesPanel, false, 1);
                // Index 11 also empties favoriteChannelIds, while index 12 only hides the panel
                // and clears the adapter list.
                activity.favoriteChannelIds.clear();
                if (activity.favoritesAdapter != null) {
                    activity.favoritesAdapter.submitList(new ArrayList());
                }
                break;
            case 12:
                activity.setPanelState(activity.favoritesPanel, false, 1);
                if (activity.favoritesAdapter != null) {
                    activity.favoritesAdapter.submitList(new ArrayList());
                }
                break;
            case 13:
                RecyclerView.LayoutManager listLayoutManager = activity.channelList.getLayoutManager();
                // The scroll uses the most specific layout manager it finds: the sticky-focus
                // manager's own method, then an offset-0 scroll for any LinearLayoutManager, else
                // a plain scrollToPosition. Index 22, posted 120 ms later, then focuses row 0 and
                // falls back to the list if that row has no view holder yet.
                if (listLayoutManager instanceof StickyFocusLinearLayoutManager) {
                    ((StickyFocusLinearLayoutManager) listLayoutManager).scrollToPositionSticky(activity.channelList, 0);
                } else if (listLayoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) listLayoutManager).scrollToPositionWithOffset(0, 0);
                } else {
                    activity.channelList.scrollToPosition(0);
                }
                activity.channelList.postDelayed(new VideoPlayerTaskRunnable(activity,22), 120);
                break;
            case 14:
                int[] tableEpgGuide = activity.stateTable;
                activity.showEpgGuide();
                break;
            case 15:
                int[] tableProgramInfo = activity.stateTable;
                activity.hideProgramInfo();
                break;
            case 16:
                int[] tableUiRefresh = activity.stateTable;
                activity.refreshPlayerUi(false);
                break;
            case 17:
                int[] tableFavoritesInit = activity.stateTable;
                // Indices 17 and 18 share this logic; only 17 logs a warning when there are no
                // favourites. onFavoritesCacheReady is called in both branches.
                if (!activity.isFavoritesEmpty()) {
                    activity.onFavoritesCacheReady();
                } else {
                    android.util.Log.w("VideoPlayerActivity_TV", "initializeFavoritesCache (UI): no favorite channel found");
                    activity.hasFavorites = false;
                    activity.favoriteChannelIds.clear();
                    // With no favourites, hasFavorites, the id set and the shared ChannelCache are
                    // all cleared, and showFavorites(null) runs before readiness is signalled.
                    ChannelCache.INSTANCE.clear();
                    activity.showFavorites(null);
                    activity.onFavoritesCacheReady();
                }
                break;
            case 18:
                int[] tableFavoritesReload = activity.stateTable;
                if (!activity.isFavoritesEmpty()) {
                    activity.onFavoritesCacheReady();
                } else {
                    activity.hasFavorites = false;
                    activity.favoriteChannelIds.clear();
                    ChannelCache.INSTANCE.clear();
                    activity.showFavorites(null);
                    activity.onFavoritesCacheReady();
                }
                break;
            case 19:
                // The focus animation runs only while the list is shown and not closing. It is
                // posted to the list's message queue as index 25 rather than run now, or run at
                // once when there is no list view.
                if (activity.channelListVisible && !activity.channelListClosing) {
                    View listView = activity.channelList;
                    if (listView != null) {
                        listView.post(new VideoPlayerTaskRunnable(activity,25));
                    } else {
                        activity.animateChannelFocus();
                    }
                } else {
                    // Liste non visible : annuler l'animation
                    activity.cancelFocusAnimation();
                }
                break;
            case 20:
                // Indices 20 and 21 do the same thing: clear the animating flag and hide the
                // groups panel.
                activity.groupsPanelAnimating = false;
                activity.setPanelState(activity.groupsPanel, false, 0);
                break;
            case 21:
                activity.groupsPanelAnimating = false;
                activity.setPanelState(activity.groupsPanel, false, 0);
                break;
            case 22:
                // findViewHolderForAdapterPosition returns null when row 0 is not laid out, and
                // the list itself takes focus then. The focus transition flag is lowered in both
                // cases.
                RecyclerView.ViewHolder firstHolder = activity.channelList.findViewHolderForAdapterPosition(0);
                if (firstHolder != null && firstHolder.itemView != null) {
                    firstHolder.itemView.requestFocus();
                } else {
                    activity.channelList.requestFocus();
                }
                activity.setFocusTransitionActive(false);
                break;
            case 23:
                int[] tableSafeRefresh = activity.stateTable;
                // Same refresh as indices 0 and 16, but skipped once the activity is finishing or
                // destroyed.
                if (activity.isFinishing() || activity.isDestroyed()) {
                } else {
                    activity.refreshPlayerUi(false);
                }
                break;
            case 24:
                activity.showChannelInfo(activity.currentChannel);
                break;
            case 25:
                int[] tableChannelFocus = activity.stateTable;
                activity.animateChannelFocus();
                break;
            case 26:
                int[] tableReminderSaved = activity.stateTable;
                // Indices 26 and 27 mirror 8 and 10: either a success toast plus a refresh one
                // second out, or an error toast.
                AppUtils.makeToast(activity, R.string.reminder_set_success, Toast.LENGTH_SHORT).show();
                activity.scheduleProgramRefresh(1000L);
                break;
            case 27:
                int[] tableReminderFailed = activity.stateTable;
                AppUtils.makeToast(activity, R.string.error_reminder_action, Toast.LENGTH_SHORT).show();
                break;
            case 28:
                int[] tableEpgOverlay = activity.stateTable;
                activity.refreshEpgOverlay();
                break;
            default:
                int[] tableTimeout = activity.stateTable;
                activity.onInactivityTimeout();
                break;
        }
    }
}
