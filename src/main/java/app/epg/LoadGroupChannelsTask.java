/*
 * A background job that loads the channels of one group, or of the favourites, for a time range
 * and hands them to the TV player activity. It writes the chosen group's name, id and custom flag
 * onto the activity, caches the list under the given key and starts EPG preloading. It then posts
 * a ResultUpdateTask to the UI thread. An unknown group posts VideoPlayerTaskRunnable kind 11, and
 * any exception posts kind 12. Each run posts exactly one of these.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

public final class LoadGroupChannelsTask implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final long groupId;
    public final long rangeStart;
    public final long rangeEnd;
    public final long durationMs;
    public final String cacheKey;

    public LoadGroupChannelsTask(VideoPlayerActivity_TV activity, long groupId, long rangeStart, long rangeEnd, long durationMs, String cacheKey) {
        this.activity = activity;
        this.groupId = groupId;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.durationMs = durationMs;
        this.cacheKey = cacheKey;
    }

    @Override
    public final void run() {
        long groupId = this.groupId;
        long durationMs = this.durationMs;
        String cacheKey = this.cacheKey;
        VideoPlayerActivity_TV activity = this.activity;
        Exception error;
        // The labeled block lets both a failing getInstance and a failing query reach the single
        // error path below, one by break and the other by falling through.
        load: {
            AppDatabase database;
            try {
                database = AppDatabase.getInstance(activity);
            } catch (Exception ex) {
                error = ex;
                break load;
            }
            long rangeStart = this.rangeStart;
            long rangeEnd = this.rangeEnd;
            try {
                List list;
                // -1 and -999 both stand for the favourites pseudo-group
                if (groupId != -1L && groupId != -999L) {
                    GroupEntity entity = database.groupDao().findById(groupId);
                    // For an unknown id, the id is still recorded and the custom flag is cleared,
                    // but the group name keeps its old value.
                    if (entity == null) {
                        activity.customGroupSelected = false;
                        activity.selectedGroupId = groupId;
                        activity.runOnUiThread(new VideoPlayerTaskRunnable(activity, 11));
                        return;
                    }
                    // The custom name is used when it is set; otherwise the original name is used.
                    activity.selectedGroupName = entity.getCustomName() != null ? entity.getCustomName() : entity.getOriginalName();
                    activity.customGroupSelected = entity.isCustom();
                    activity.selectedGroupId = groupId;
                    list = VideoPlayerActivity_TV.loadGroupChannels(database, rangeStart, rangeEnd, entity);
                } else {
                    activity.selectedGroupName = activity.getString(R.string.favoris);
                    // Both favourite ids are stored as -999, so later code only ever sees that one
                    // value.
                    activity.selectedGroupId = -999L;
                    activity.customGroupSelected = false;
                    list = database.chaineFavoriteDao().listFavorites(rangeStart, rangeEnd);
                }
                ArrayList channels = new ArrayList<>(list);
                String groupName = activity.selectedGroupName;
                boolean custom = activity.customGroupSelected;
                long selectedId = activity.selectedGroupId;
                int currentIndex = activity.findCurrentChannelIndex(channels);
                // Focus falls back to row 0 when the playing channel is not in the list, or to -1
                // when the list is empty. For example, 12 channels with no match gives 0.
                int focusIndex = currentIndex != -1 ? currentIndex : !channels.isEmpty() ? 0 : -1;
                long epgGroupId = groupId != -1L && groupId != -999L ? groupId : -999L;
                activity.cacheGroupChannels(cacheKey, channels, groupName, custom, selectedId);
                // A second copy goes to preloading and to the UI, kept separate from the list
                // handed to the cache.
                ArrayList snapshot = new ArrayList<>(channels);
                activity.preloadChannelEpg(snapshot, focusIndex, epgGroupId, rangeEnd);
                // The UI receives currentIndex, which stays -1 when the playing channel is absent,
                // rather than the fallback focusIndex.
                activity.runOnUiThread(new ResultUpdateTask(activity, groupName, custom, selectedId, snapshot, currentIndex, groupId, durationMs));
                return;
            } catch (Exception ex) {
                error = ex;
            }
        }
        // Any failure, including getting the database, ends here and the UI is told through
        // VideoPlayerTaskRunnable kind 12.
        Log.e("VideoPlayerActivity_TV", "Erreur lors du chargement des cha\u00c3\u00aenes pour le groupe " + groupId, error);
        activity.runOnUiThread(new VideoPlayerTaskRunnable(activity, 12));
    }
}
