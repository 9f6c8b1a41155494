/*
 * Loads the channels of one group, or the favourites, from the database, and records the group's
 * name, custom flag and id on the activity. It then passes a copy of the list first to
 * prepareChannelList and then to showGroupChannels. A missing group posts ChannelListUiTask kind 4
 * to the UI thread, and any exception posts kind 5; both carry showAll.
 */
package app.epg;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

/** Chargement en arriere-plan des chaines d'un groupe (ou des favoris). */
public final class GroupLoadTask implements Runnable {
    public final VideoPlayerActivity_TV activity;
    /**
     * Both -1 and -999 select the favourites list; for favourites, currentGroupId is then set to
     * -999.
     */
    public final long groupId;
    public final AppDatabase database;
    public final long rangeStart;
    public final long rangeEnd;
    public final boolean showAll;
    public final String searchText;
    public final long scrollPosition;
    public final long selectionId;

    public GroupLoadTask(VideoPlayerActivity_TV activity, long groupId, AppDatabase database, long rangeStart,
            long rangeEnd, boolean showAll, String searchText, long scrollPosition, long selectionId) {
        this.activity = activity;
        this.groupId = groupId;
        this.database = database;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.showAll = showAll;
        this.searchText = searchText;
        this.scrollPosition = scrollPosition;
        this.selectionId = selectionId;
    }

    public void run() {
        try { List<ChaineTVEntity> channelsForGroup;
        if (groupId != -1L && groupId != -999) {
            GroupEntity groupInfo = database.groupDao().getGroupById(groupId);
            if (groupInfo == null) {
                activity.runOnUiThread(new ChannelListUiTask(activity, showAll, 4));
                return;
            }
            // A custom name, when set, takes precedence over the original group name.
            activity.currentGroupName = groupInfo.getCustomName() != null ? groupInfo.getCustomName() : groupInfo.getOriginalName();
            activity.currentGroupIsCustom = groupInfo.isCustom();
            activity.currentGroupId = groupId;
            channelsForGroup = VideoPlayerActivity_TV.loadGroupChannels(database, rangeStart, rangeEnd, groupInfo);
        } else {
            activity.currentGroupName = activity.getString(R.string.favoris);
            activity.currentGroupIsCustom = false;
            activity.currentGroupId = -999;
            channelsForGroup = database.favoriteDao().getFavoriteChannels(rangeStart, rangeEnd);
        }
        // Works on a copy, so the list returned by the DAO is never passed on.
        List<ChaineTVEntity> channelsCopy = new ArrayList<>(channelsForGroup);
        // The name, flag and id are read back from the activity fields just set, so both calls
        // below receive the same resolved values.
        String groupDisplayName = activity.currentGroupName;
        boolean isCustom = activity.currentGroupIsCustom;
        long resolvedGroupId = activity.currentGroupId;
        // prepareChannelList runs first with the search text. showGroupChannels then receives the
        // same list, the scroll position, rangeEnd, showAll and the selection id.
        activity.prepareChannelList(searchText, channelsCopy, groupDisplayName, isCustom, resolvedGroupId);
        activity.showGroupChannels(channelsCopy, groupDisplayName, isCustom, resolvedGroupId, scrollPosition, rangeEnd, showAll,
                selectionId);
        } catch (Exception e) {
            activity.runOnUiThread(new ChannelListUiTask(activity, showAll, 5));
        }
    }
}
