/*
 * Refreshes the TV player's channel panel for a new channel list, doing nothing while the panel is
 * hidden. It copies the playback state into the activity, rebuilds the set of channel keys and
 * gives the list and selection to the channel adapter. It then reloads the mini EPG for
 * channelIds, passing a task built with focusIndex.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.Set;

public final class TvChannelsRefreshRunnable implements Runnable {

    public final ArrayList channelIds;
    public final ArrayList channels;
    public final VideoPlayerActivity_TV activity;
    public final PlaybackState state;
    public final int focusIndex;
    public final int position;

    public TvChannelsRefreshRunnable(VideoPlayerActivity_TV activity, PlaybackState state, ArrayList channels, int position, ArrayList channelIds, int focusIndex) {
        this.activity = activity;
        this.state = state;
        this.channels = channels;
        this.position = position;
        this.channelIds = channelIds;
        this.focusIndex = focusIndex;
    }

    @Override
    public final void run() {
        VideoPlayerActivity_TV activity = this.activity;
            if (activity.channelPanelVisible) {
            activity.updateChannelPanel(activity.channelPanel, false, 1);
            PlaybackState state = this.state;
            activity.currentGroup = state.group;
            activity.currentCategory = state.category;
            long channelId = activity.currentChannelId = state.channelId;
            Set keys = activity.channelKeys;
            // The set is cleared first so it reflects only this list, and null channels are
            // skipped.
            keys.clear();
            for (ChaineTVEntity next : (ArrayList<ChaineTVEntity>) this.channels) {
                if (next != null) keys.add(VideoPlayerActivity_TV.channelKey(next));
            }
            ChannelListAdapter channelAdapter = activity.channelAdapter;
            int i4 = this.position;
            if (channelAdapter != null) {
                // The selected id is set before setChannels, and position is applied only after
                // the new list is in place.
                channelAdapter.selectedItemId = channelId;
                channelAdapter.setChannels(this.channels);
                activity.channelAdapter.setSelectedPosition(i4, true);
            }
            // -1 means there is no position to show. Otherwise the list view task is posted, so it
            // runs on a later main-thread pass after the adapter change.
            if (i4 != -1) {
                View channelListView = activity.channelListView;
                if (channelListView != null) {
                    channelListView.post(new VideoPlayerRunnable(activity, i4, 8));
                }
            }
            if (activity.miniEpgAdapter != null) {
                activity.updateEpgPanel(3, null);
                activity.setEpgLoading(false);
                MiniEpgAdapter miniEpgAdapter = activity.miniEpgAdapter;
                // pendingSelect is set before load is called, so it is already in place when the
                // loader receives focusTask.
                miniEpgAdapter.pendingSelect = true;
                VideoPlayerRunnable focusTask = new VideoPlayerRunnable(activity, this.focusIndex, 9);
                miniEpgAdapter.loader.load(this.channelIds, focusTask);
            }
        }
    }

}
