/*
 * Rebuilds the group list on the TV player activity and then loads the channels of one group,
 * using only values captured when the task was created. It calls showPanel for the group panel,
 * submits the new groups, and selects a group by id, or by position when channelId is -1. A
 * ListPositionTask is then posted to scroll the group list. Finally it loads channels for the
 * given group, or for channelId; when neither can be used, it clears every channel list and shows
 * the empty panel.
 */
package app.epg;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;

public final class ChannelListRefresher implements Runnable {
    public final ArrayList channels;
    public final VideoPlayerActivity_TV activity;
    /**
     * The value -1 means select by position. Long.MIN_VALUE leaves the channel adapter's selected
     * group unchanged. Neither value causes loading by id.
     */
    public final long channelId;
    /**
     * When true, the given position is replaced by 0, or by -1 when the list is empty, and -1
     * means no scroll is posted.
     */
    public final boolean clearIfEmpty;
    public final int position;
    public final GroupEntity group;
    public final AppDatabase database;
    public final long startPosition;
    public final boolean resetPosition;

    public ChannelListRefresher(VideoPlayerActivity_TV activity, ArrayList channels, long channelId, int position, boolean clearIfEmpty, GroupEntity group, AppDatabase database, long startPosition, boolean resetPosition) {
        this.activity = activity;
        this.channels = channels;
        this.channelId = channelId;
        this.position = position;
        this.clearIfEmpty = clearIfEmpty;
        this.group = group;
        this.database = database;
        this.startPosition = startPosition;
        this.resetPosition = resetPosition;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VideoPlayerActivity_TV activity = this.activity;
        activity.showPanel(activity.groupPanel, false, 0);
        SelectableListAdapter groupAdapter = activity.groupAdapter;
        long channelId = this.channelId;
        if (groupAdapter != null) {
            ArrayList channels = this.channels;
            groupAdapter.submitList(channels);
            int position = this.position;
            // The group adapter is cast to GroupNavigatorAdapter, so it must be that type whenever
            // it is non-null.
            if (channelId != -1L) {
                ((GroupNavigatorAdapter) activity.groupAdapter).selectGroupById(channelId);
            } else {
                ((GroupNavigatorAdapter) activity.groupAdapter).setSelectedPosition(position, true);
            }
            ChannelNavAdapter channelAdapter = (ChannelNavAdapter) activity.channelAdapter;
            if (channelAdapter != null && channelId != Long.MIN_VALUE) {
                channelAdapter.selectedGroupId = channelId;
            }
            // specialGroupSelected overrides the selection just made, moving both adapters to
            // group -999. Any exception in this step is swallowed so that the scroll and loading
            // below still run.
            try {
                if (activity.specialGroupSelected) {
                    ((GroupNavigatorAdapter) activity.groupAdapter).selectGroupById(-999L);
                    ChannelNavAdapter currentChannelAdapter = (ChannelNavAdapter) activity.channelAdapter;
                    if (currentChannelAdapter != null) {
                        currentChannelAdapter.selectedGroupId = -999L;
                    }
                }
            } catch (Exception e) {
            }
            if (activity.groupListView != null) {
                // For example, with clearIfEmpty set and five groups, the position becomes 0; with
                // no groups it becomes -1 and the scroll is skipped.
                if (this.clearIfEmpty) {
                    if (channels.isEmpty()) {
                        position = -1;
                    } else {
                        position = 0;
                    }
                }
                if (position != -1) {
                    // Posting runs the scroll on a later pass of the view's message queue instead
                    // of inside this call.
                    activity.groupListView.post(new ListPositionTask(activity, position, 7));
                }
            }
        }
        GroupEntity group = this.group;
        AppDatabase database = this.database;
        long startPosition = this.startPosition;
        boolean resetPosition = this.resetPosition;
        // A non-null group object takes precedence over channelId, and its getId() decides which
        // channels are loaded.
        if (group != null) {
            activity.loadGroupChannels(database, group.getId(), startPosition, resetPosition);
        } else if (channelId != -1L && channelId != Long.MIN_VALUE) {
            activity.loadGroupChannels(database, channelId, startPosition, resetPosition);
        } else {
            // No group to load: show the empty state and clear the lists
            activity.showPanel(activity.emptyPanel, false, 1);
            activity.bindChannelInfo(0, null);
            activity.setChannelsVisible(false);
            androidx.recyclerview.widget.ListAdapter<Object, androidx.recyclerview.widget.RecyclerView.ViewHolder> channelListAdapter = activity.channelAdapter;
            if (channelListAdapter != null) {
                channelListAdapter.submitList(null);
            }
            activity.loadedChannels.clear();
            androidx.recyclerview.widget.ListAdapter<Object, androidx.recyclerview.widget.RecyclerView.ViewHolder> detailAdapter = activity.detailAdapter;
            if (detailAdapter != null) {
                detailAdapter.submitList(null);
            }
            // Only when resetPosition is true does the empty case also move the channel selection
            // back to index 0.
            if (resetPosition) {
                activity.selectedChannelIndex = 0;
                activity.selectChannel(0, true);
            }
        }
    }
}
