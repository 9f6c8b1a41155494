/*
 * Loads the channel groups for the active playlist, finds the group to select and hands the result
 * to the UI thread as a ChannelListRefresher. When the group id or the active playlist id is -1 it
 * posts a StatusRunnable in mode 1, and any exception posts one in mode 2.
 */
package app.epg;

import app.session.SessionManager;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;

public final class GroupLoadRunnable implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final long groupId;
    public final boolean fallbackFlag;
    public final boolean firstAttempt;
    public final boolean showSelection;

    public GroupLoadRunnable(VideoPlayerActivity_TV activity, long groupId, boolean fallbackFlag, boolean firstAttempt, boolean showSelection) {
        this.activity = activity;
        this.groupId = groupId;
        this.fallbackFlag = fallbackFlag;
        this.firstAttempt = firstAttempt;
        this.showSelection = showSelection;
    }

    @Override
    public void run() {
        VideoPlayerActivity_TV activity = this.activity;
        long actualGroupId = this.groupId;
        boolean fallbackFlag = this.fallbackFlag;
        boolean firstAttempt = this.firstAttempt;
        boolean showSelection = this.showSelection;
        activity.getClass();
        AppDatabase db = AppDatabase.getInstance(activity);

        try {
            long activePlaylistId = SessionManager.getInstance(activity).getActiveUserId();
            // A group id of -1 means use the activity's current group.
            long targetId = actualGroupId == -1 ? activity.getCurrentGroupId() : actualGroupId;

            // Both ids must be set; -1 for either one takes the status path with fallbackFlag.
            if (targetId != -1L && activePlaylistId != -1L) {
                ArrayList<GroupEntity> groupEntityList = activity.loadGroups(activePlaylistId, targetId, db);
                // The matching key comes from resolveGroupKey; the key -999 also accepts a group
                // whose id is -999 or -1.
                long finalTargetId = activity.resolveGroupKey(targetId);
                int selectedIndex = -1;
                GroupEntity selectedGroup = null;

                // The first matching group in list order is selected.
                for (int i = 0; i < groupEntityList.size(); i++) {
                    long currentId = groupEntityList.get(i).getId();

                    if (finalTargetId == -999L) {
                        if (currentId == -999L || currentId == -1L) {
                            selectedIndex = i;
                            selectedGroup = groupEntityList.get(i);
                            break;
                        }
                    } else if (currentId == finalTargetId) {
                        selectedIndex = i;
                        selectedGroup = groupEntityList.get(i);
                        break;
                    }
                }

                // With no match the first group is chosen, and its id replaces the key only when
                // the key is -1; a key of 42 with no group 42 selects index 0 but keeps 42.
                if (selectedIndex == -1 && !groupEntityList.isEmpty()) {
                    selectedIndex = 0;
                    selectedGroup = groupEntityList.get(0);
                    if (finalTargetId == -1L) {
                        finalTargetId = selectedGroup.getId();
                    }
                }

                // Both the resolved key and the original targetId are passed on to the UI step.
                activity.runOnUiThread(new ChannelListRefresher(
                        activity, groupEntityList, finalTargetId, selectedIndex,
                        firstAttempt, selectedGroup, db, targetId, showSelection));

            } else {
                activity.runOnUiThread(new StatusRunnable(activity, fallbackFlag, 1));
            }

        } catch (Exception e) {
            // Failures post mode 2 with showSelection instead of fallbackFlag.
            activity.runOnUiThread(new StatusRunnable(activity, showSelection, 2));
        }
    }
}
