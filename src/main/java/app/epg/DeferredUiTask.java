/*
 * Runnable that does one of two deferred jobs, chosen by mode, with its generic fields read
 * differently for each. Mode 0 finishes a channel-group load on the TV player activity: it hides
 * the loading indicator, gives the list to the group adapter, restores selection and focus, and
 * may reopen the panel. Any other mode reloads the VOD and series groups for the settings
 * fragment, stores them, filters them for one playlist and passes both lists to the activity's UI
 * thread.
 */
package app.epg;

import android.content.Context;
import android.view.View;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.store.ChannelListStore;

public final class DeferredUiTask implements Runnable {
    public final int mode;
    public final Object target;
    public final long value;
    public final Object payload;
    public final long position;
    public final int index;

    /**
     * Argument order differs from field order, and mode comes last.
     */
    public DeferredUiTask(Object target, long value, Object payload, long position, int index, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
        this.payload = payload;
        this.position = position;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                VideoPlayerActivity_TV activity = (VideoPlayerActivity_TV) this.target;
                long groupId = this.value;
                long itemId = this.position;
                int focusIndex = this.index;
                // The flag is cleared before the adapter check, so it resets even when no group
                // adapter exists.
                activity.channelsLoading = false;
                activity.setViewShown(activity.loadingIndicator, false, 0);
                activity.loadedGroupId = groupId;
                SelectableListAdapter channelAdapter = activity.groupAdapter;
                if (channelAdapter != null) {
                    channelAdapter.submitList((ArrayList) this.payload);
                    // An item id of -1 means there is no group to pick by id, so the group at
                    // focusIndex is selected instead.
                    if (itemId != -1) {
                        ((GroupNavigatorAdapter) activity.groupAdapter).selectGroupById(itemId);
                    } else {
                        ((GroupNavigatorAdapter) activity.groupAdapter).setSelectedPosition(focusIndex, true);
                    }
                }
                ChannelNavAdapter channelNavAdapter = activity.channelNavAdapter;
                // Long.MIN_VALUE leaves the previous selection untouched; any other value, -1
                // included, is copied into the nav adapter.
                if (channelNavAdapter != null && itemId != Long.MIN_VALUE) {
                    channelNavAdapter.selectedItemId = itemId;
                }
                if (focusIndex != -1) {
                    View view = activity.channelListView;
                    if (view != null) {
                        // The focus change is posted to the list view instead of running at once,
                        // so it runs later from that view's message queue; a focusIndex of -1
                        // skips it.
                        view.post(new VideoPlayerRunnable(activity, focusIndex, 10));
                    }
                }
                if (activity.panelMode == 0) {
                    activity.showPanel(0, false);
                    return;
                }
                return;
            default:
                long typeGroupId = this.value;
                ZalriRixSettingsFragment zalriRixSettingsFragment = (ZalriRixSettingsFragment) this.target;
                // A group id of zero or below skips both queries and uses empty lists.
                List vodGroups = typeGroupId > 0 ? zalriRixSettingsFragment.database.groupDao().listByType(typeGroupId, "VOD") : Collections.emptyList();
                List serieGroups = typeGroupId > 0 ? zalriRixSettingsFragment.database.groupDao().listByType(typeGroupId, "SERIE") : Collections.emptyList();
                Context context = (Context) this.payload;
                long playlistPosition = this.position;
                int requestIndex = this.index;
                // The currently saved groups are passed back unchanged, next to the new VOD and
                // series lists.
                ChannelListStore.saveGroups(context, ChannelListStore.getSavedGroups(context), vodGroups, serieGroups);
                zalriRixSettingsFragment.getClass();
                List movieGroups = ZalriRixSettingsFragment.filterGroupsForPlaylist(playlistPosition, vodGroups);
                List serieGroupsForPlaylist = ZalriRixSettingsFragment.filterGroupsForPlaylist(playlistPosition, serieGroups);
                // Results are dropped if the fragment is detached or has no activity by the time
                // the lists are ready.
                if (zalriRixSettingsFragment.isAdded() && zalriRixSettingsFragment.getActivity() != null) {
                    zalriRixSettingsFragment.getActivity().runOnUiThread(new com.google.firebase.firestore.local.t_2(zalriRixSettingsFragment, requestIndex, movieGroups, serieGroupsForPlaylist));
                    return;
                }
                return;
        }
    }
}
