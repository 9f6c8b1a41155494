/*
 * Holds one finished channel load, captured at construction, and applies it in a fixed sequence.
 * It records the group name, the keep-position flag and the request id, then rebuilds the channel
 * key set and submits the list and selection. Finally it either starts the initial channel or
 * resets the details, loading and group state. All fields are final, so each instance applies
 * exactly one load.
 */
package app.epg;

import android.view.View;

import androidx.recyclerview.widget.ListAdapter;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.Set;

/** Applies a loaded channel list to the TV player screen on the main thread. */
public final class TvChannelLoadTask implements Runnable {

    public TvChannelLoadTask(VideoPlayerActivity_TV activity,
                             String groupTitle, boolean keepPosition, long requestId,
                             ArrayList channelList, int nextIndex, boolean didRequestFocus,
                             com.albevo.wave_iptv.ChaineTVEntity nextChannel) {
        this.activity = activity;
        this.groupName = groupTitle;
        this.keepPosition = keepPosition;
        this.requestId = requestId;
        this.channels = channelList;
        this.selectedIndex = nextIndex;
        this.restoreFocus = didRequestFocus;
        this.initialChannel = nextChannel;
    }

    @Override
    public final void run() {
        VideoPlayerActivity_TV activity = this.activity;
        activity.setChannelListState(activity.channelListState, false, 1);
        activity.currentGroupName = groupName;
        activity.lastKeepPosition = keepPosition;
        long id = activity.lastRequestId = requestId;
        Set keySet = activity.channelKeys;
        // The key set is cleared first so that it reflects only this list. Null entries get no
        // key.
        keySet.clear();
        ArrayList newList = channels;
        for (ChaineTVEntity entity : (ArrayList<ChaineTVEntity>) newList) {
            if (entity != null) keySet.add(VideoPlayerActivity_TV.buildChannelKey(entity));
        }
        ListAdapter listAdapter = activity.listAdapter;
        int selection = selectedIndex;
        if (listAdapter != null) {
            listAdapter.submitList(newList);
            ChannelNavAdapter adapter = activity.listAdapter;
            // requestId is stored as selectedItemId before selectedIndex is applied. A value of -1
            // reaches setSelectedPosition unchanged.
            adapter.selectedItemId = id;
            adapter.setSelectedPosition(selection, true);
        }
        // A value of -1 means no selection: no task is posted to anchorView and focus is not
        // moved.
        if (selection != -1) {
            View av = activity.anchorView;
            if (av != null) {
                av.post(new VideoPlayerRunnable(activity, selection, 13));
            }
        }
        boolean didRequestFocus = restoreFocus;
        // Focus moves only when focus was requested, a row is selected, focusEnabled is set and
        // anchorView exists.
        if (didRequestFocus && selection != -1 &&
                activity.focusEnabled && activity.anchorView != null) {
            activity.moveSelection(1, true);
        }
        ChaineTVEntity initial = initialChannel;
        // Without an initial channel or its tvgId, nothing plays. The details are cleared, loading
        // stops, the group list is emptied and, if focus was requested, selection returns to row
        // 0. Otherwise playChannel receives the focus flag.
        if (initial == null || initial.tvgId == null) {
            activity.clearChannelDetails(0, null);
            activity.setLoading(false);
            ListAdapter groupAdapter = activity.groupAdapter;
            if (groupAdapter != null) {
                groupAdapter.submitList(null);
            }
            if (didRequestFocus) {
                activity.lastSelectedIndex = 0;
                activity.moveSelection(0, true);
            }
        } else {
            activity.playChannel(initial, didRequestFocus, false, false);
        }
    }
    public final VideoPlayerActivity_TV activity;
    public final ArrayList channels;
    public final boolean keepPosition;
    public final ChaineTVEntity initialChannel;
    public final String groupName;
    public final int selectedIndex;
    public final long requestId;
    public final boolean restoreFocus;
}
