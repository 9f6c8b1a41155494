package app.epg;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;

/**
 * Background step of the TV player for one group; kind 3 (a channel picked from the history)
 * reads the group's name, custom name first, and shows it as the navigation title.
 */
public final class PlayerGroupTask implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final long groupId;
    public final int kind;

    public PlayerGroupTask(VideoPlayerActivity_TV activity, long groupId, int kind) {
        this.activity = activity;
        this.groupId = groupId;
        this.kind = kind;
    }

    @Override
    public final void run() {
        GroupEntity group = AppDatabase.getInstance(activity).groupDao().getGroupById(groupId);
        if (group == null) {
            return;
        }
        final String name = group.getCustomName() != null ? group.getCustomName() : group.getOriginalName();
        activity.runOnUiThread(() -> activity.navigationTitle = name);
    }
}
