/*
 * Runnable that applies a list of items to VideoPlayerActivity_TV, with mode choosing the step.
 * Mode 0 switches between the empty-history state and the history content. Mode 1 pushes the items
 * into the history adapter. Mode 2 prepares the history content, pushes the items and scrolls to
 * the row whose program is on air. Any other mode selects a channel in the group view and scrolls
 * to it. It writes activity fields and views directly, so it must run on the main thread.
 */
package app.epg;

import android.view.View;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

import app.program.ProgramWindow;

import java.util.ArrayList;
import java.util.List;

public final class TvChannelListUpdateTask implements Runnable {
    public TvChannelListUpdateTask(VideoPlayerActivity_TV activity, ArrayList items, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void run() {
        ArrayList items = this.items;
        VideoPlayerActivity_TV activity = this.activity;
        switch (this.mode) {
            case 0:
                int[] idsRef = VideoPlayerActivity_TV.ids;
                activity.getClass();
                // With no items, the list is hidden and the empty view is shown. When
                // controlsEnabled is set, the empty-history handler also runs and the player
                // controller is enabled and shown.
                if (items.isEmpty()) {
                    View list = activity.channelList;
                    if (list != null) list.setVisibility(View.GONE);
                    View empty = activity.emptyView;
                    if (empty != null) empty.setVisibility(View.VISIBLE);
                    if (activity.controlsEnabled) {
                        activity.handleEmptyHistory();
                        PlayerView pv = activity.playerView;
                        if (pv != null) {
                            pv.setUseController(true);
                            activity.playerView.showController();
                        }
                    }
                } else {
                    activity.showHistoryContent();
                }
                break;
            case 1:
                ChannelHistoryAdapter historyAdapter = activity.historyAdapter;
                // Items are submitted only when controlsEnabled is set, otherwise this update is
                // dropped. Mode 2 submits regardless.
                if (historyAdapter != null && activity.controlsEnabled) {
                    historyAdapter.submitHistory(items);
                }
                break;
            case 2:
                int[] idsRef2 = VideoPlayerActivity_TV.ids;
                activity.getClass();
                System.currentTimeMillis();
                activity.prepareHistoryContent();
                ChannelHistoryAdapter historyAdapter2 = activity.historyAdapter;
                if (historyAdapter2 != null) {
                    historyAdapter2.submitHistory(items);
                    RecyclerView channelList = activity.channelHistoryList;
                    if (channelList != null) {
                        RecyclerView.LayoutManager layoutManager = channelList.getLayoutManager();
                        if (layoutManager != null) {
                            int i_epg = -1;
                            ChannelHistoryAdapter ad = activity.historyAdapter;
                            // Scans the adapter's current list for the first ChannelKey whose
                            // program window, built from startTime and endTime, is current. Other
                            // ValueSource entries and keys without a channelRef are skipped. For
                            // the list [DefaultChoice, A ended, B on air], the target is row 2.
                            List origList = ad.getCurrentList();
                            if (origList != null && !origList.isEmpty()) {
                                VideoPlayerActivity_TV activity_tv = ad.activity;
                                for (int i_item = 0; i_item < origList.size(); ++i_item) {
                                    ValueSource chail = (ValueSource) origList.get(i_item);
                                    if (chail instanceof ChannelKey) {
                                        ChannelKey k = (ChannelKey) chail;
                                        ChannelProgress p = k.channelRef;
                                        if (p != null) {
                                            ProgramWindow epg = ProgramWindow.compute(activity_tv, p.startTime, p.endTime);
                                            if (epg != null && epg.current) {
                                                i_epg = i_item;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Fall back to the second row when no program is currently on air
                            if (i_epg == -1) {
                                // With 5 rows this gives row 1; with a single row it gives row 0.
                                i_epg = Math.min(1, activity.historyAdapter.getItemCount() - 1);
                            }
                            // Uses the most specific scroll call the layout manager supports: the
                            // sticky variant first, then an offset of 0 from the top for a
                            // LinearLayoutManager, then the plain RecyclerView scroll.
                            if (layoutManager instanceof StickyLinearLayoutManager) {
                                ((StickyLinearLayoutManager) layoutManager).scrollToPositionSticky(channelList, i_epg);
                            } else if (layoutManager instanceof LinearLayoutManager) {
                                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(i_epg, 0);
                            } else {
                                channelList.scrollToPosition(i_epg);
                            }
                            // A follow-up task receives the layout manager, the target row and the
                            // list 150 ms later.
                            channelList.postDelayed(new androidx.activity.o_2(layoutManager, i_epg, channelList, 26), 150L);
                        }
                    }
                }
                break;
            default:
                // Runs only in viewMode 2, with both adapters present and a non-empty list. If
                // indexOfChannel gives a negative value, for example -1 when no match is found,
                // row 0 is used instead.
                if (activity.groupAdapter != null && activity.viewMode == 2 &&
                        activity.channelsAdapter != null && !items.isEmpty()) {
                    int index = activity.indexOfChannel(items);
                    if (index < 0) index = 0;
                    activity.groupAdapter.selectPosition(index);
                    activity.scrollToChannel(index);
                }
                break;
        }
    }
    public final int mode;
    public final VideoPlayerActivity_TV activity;
    public final ArrayList items;
}
