/*
 * A Runnable that performs one of eight jobs for the TV player activity, chosen by kind. Kinds 0,
 * 2, 3 and 4 repost themselves on the activity's handlers, so each keeps running until it is
 * removed from that handler. The other kinds run once. Every job reads and writes the activity's
 * fields and views directly.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class PlayerTimerTask implements Runnable {
    /**
     * Selects the job: 0 minute clock, 1 overlay hide, 2 clock with optional seconds, 3 EPG
     * refresh, 4 status, 5 deferred update, 6 controls auto-hide, and any other value focus
     * restore.
     */
    public final int kind;
    public final VideoPlayerActivity_TV activity;

    public PlayerTimerTask(VideoPlayerActivity_TV activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        VideoPlayerActivity_TV activity = this.activity;
        switch (this.kind) {
            case 0: {
                activity.updateClock();
                // wait until the start of the next minute
                long delay = 60000L - System.currentTimeMillis() % 60000L;
                // For example, when currentTimeMillis % 60000 is 45000, the next tick comes 15000
                // ms later, exactly on the minute.
                activity.clockHandler.postDelayed(this, delay);
                return;
            }
            case 1: {
                View panel = activity.overlayPanel;
                // The panel stays up while it holds focus. This job does not repost, so that case
                // is not retried.
                if (panel == null || !panel.hasFocus()) {
                    activity.setOverlayPanelVisible(false);
                }
                return;
            }
            case 2: {
                activity.updateClock();
                long delay;
                // With seconds shown, the clock ticks every second. Otherwise it aligns to the
                // next minute: at 125000 ms the delay is (2+1)*60000-125000 = 55000.
                if (activity.showSeconds) {
                    delay = 1000L;
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    delay = (currentTimeMillis / 60000L + 1L) * 60000L - currentTimeMillis;
                }
                activity.clockHandler.postDelayed(this, delay);
                return;
            }
            case 3: {
                if (activity.epgPanelVisible && activity.channelAdapter != null) {
                    ChaineTVEntity entity;
                    // While the channel list has focus, the focused row drives the guide;
                    // otherwise the adapter's selected row does. A focused list with no focused
                    // child yields no entity, and then nothing is loaded.
                    if (activity.channelList.hasFocus()) {
                        View focusedChild = activity.channelList.getFocusedChild();
                        if (focusedChild != null) {
                            int position = activity.channelList.getChildAdapterPosition(focusedChild);
                            entity = ((ChannelNavAdapter) activity.channelAdapter).getEntity(position);
                        } else {
                            entity = null;
                        }
                    } else {
                        ChannelNavAdapter channels = (ChannelNavAdapter) activity.channelAdapter;
                        entity = channels.getEntity(channels.selectedPosition);
                    }
                    if (entity != null) {
                        ProgramGuideAdapter programs;
                        if (activity.epgPanelVisible && activity.programList != null && (programs = activity.programAdapter) != null) {
                            boolean hasItems;
                            if (programs.getItemCount() > 0) {
                                hasItems = true;
                            } else {
                                hasItems = false;
                            }
                            // When the guide is still empty, message 1 is shown, the spinner stops
                            // and the list is cleared before loading. A guide that already has
                            // rows is refreshed without clearing.
                            if (!hasItems) {
                                activity.showEpgMessage(1, null);
                                activity.showLoading(false);
                                activity.programAdapter.submitList(null);
                            }
                            activity.loadEpgForChannel(entity, false, hasItems, true);
                        } else {
                            // Without the program list or its adapter, message 2 is shown with the
                            // group title text, or with null when there is no title view.
                            TextView view = activity.groupTitleView;
                            activity.showEpgMessage(2, view != null ? view.getText() : null);
                            activity.showLoading(false);
                            ProgramGuideAdapter adapter = activity.programAdapter;
                            if (adapter != null) {
                                adapter.submitList(null);
                            }
                        }
                    }
                }
                // This reposts every minute, even when the panel is hidden or no channel was
                // found.
                activity.epgRefreshHandler.postDelayed(this, 60000L);
                return;
            }
            case 4: {
                activity.refreshStatus();
                // The status refreshes every 30 seconds.
                activity.statusHandler.postDelayed(this, 30000L);
                return;
            }
            case 5: {
                activity.runDeferredUpdate();
                return;
            }
            case 6:
                // Skipped once the activity is finishing.
                if (!activity.isFinishing()) {
                    activity.autoHideControls();
                }
                return;
            default:
                // The pending flag is cleared before focus goes back to the last focused view.
                activity.focusRestorePending = false;
                activity.restoreFocus(activity.lastFocusedView);
                return;
        }
    }
}
