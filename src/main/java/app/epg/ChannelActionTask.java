/*
 * Runs one of several jobs for the TV player activity, chosen by the mode given at construction:
 * listing visible playlists, stepping to the next or previous channel of a group, resolving which
 * group to select, loading a group's name, clearing the custom-group flag, refreshing the program
 * guide, loading a playlist name, or checking reminders. Jobs that read the database pass their
 * result to a runnable posted with runOnUiThread, so results reach the activity through that
 * thread. Mode 3 posts a new instance with mode 4 when the group is missing, so the same class
 * also runs that follow-up on the UI thread.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.ReminderEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.session.SessionManager;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;

public final class ChannelActionTask implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final long targetId;
    /**
     * Selects the branch of run: 0 to 7 each pick one job, and any other value runs the reminder
     * check.
     */
    public final int mode;

    public ChannelActionTask(VideoPlayerActivity_TV activity, long targetId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.targetId = targetId;
    }

    @Override
    public final void run() {
        VideoPlayerActivity_TV activity = this.activity;
        long targetId = this.targetId;
        // mode selects the background job; results are posted back to the UI thread
        switch (this.mode) {
            case 0:
                int[] buttonIds = VideoPlayerActivity_TV.quickMenuButtonIds;
                ArrayList<PlaylistEntity> playlists = new ArrayList<>();
                long activeUserId = SessionManager.getInstance(activity).getActiveUserId();
                // -1 means there is no active user. The database is then skipped, but an empty
                // list is still posted, so the runnable on the UI thread runs either way.
                if (activeUserId != -1) {
                    try {
                        AppDatabase db = AppDatabase.getInstance(activity);
                        List<PlaylistEntity> allPlaylists = db.playlistDao().listByUser(activeUserId);
                        LinkedHashMap visibilityOverrides = db.groupVisibilityDao().getVisibilityMap(activeUserId);
                        for (PlaylistEntity playlist : allPlaylists) {
                            // Null rows are dropped. Each playlist is kept only if
                            // isPlaylistVisible accepts it with the user's visibility map, which
                            // is read once before the loop instead of once per playlist.
                            if (playlist != null && VideoPlayerActivity_TV.isPlaylistVisible(db, activeUserId, playlist.getPlaylistId(), visibilityOverrides)) {
                                playlists.add(playlist);
                            }
                        }
                    } catch (Exception e) {
                        Log.w("VideoPlayerActivity_TV", "loadNavigatorPlaylists: unable to load playlists", e);
                    }
                }
                // The filtered list is sent to the UI thread together with targetId.
                activity.runOnUiThread(new androidx.media3.exoplayer.video.k_2(activity, playlists, this.targetId, 11));
                return;
            case 1:
                int[] buttonIds2 = VideoPlayerActivity_TV.quickMenuButtonIds;
                try {
                    AppDatabase databases = AppDatabase.getInstance(activity);
                    long playlistId = activity.resolvePlaylistId();
                    long userId = SessionManager.getInstance(activity).getActiveUserId();
                    Log.d("VideoPlayerActivity_TV", "switchToNextChannel: start lookup - groupId=" + targetId + ", activePlaylistId=" + playlistId + ", activeUserId=" + userId);
                    // Without a valid playlist and user there is nothing to step through, so the
                    // job ends without posting anything.
                    if (playlistId == -1 || userId == -1) {
                        Log.e("VideoPlayerActivity_TV", "switchToNextChannel: invalid playlist or user id");
                        return;
                    }
                    List<ChaineTVEntity> channels = VideoPlayerActivity_TV.loadChannelsForGroupId(databases, userId, playlistId, targetId);
                    Log.d("VideoPlayerActivity_TV", "switchToNextChannel: channels found for group " + targetId + ": " + channels.size());
                    if (!channels.isEmpty()) {
                        int currentIndex = -1;
                        for (int i = 0; i < channels.size(); i++) {
                            // Channels are matched by channelId against the channel the activity
                            // is playing. If currentChannel3 is null this throws, and the catch
                            // below logs it.
                            if (channels.get(i).channelId == activity.currentChannel3.channelId) {
                                currentIndex = i;
                                break;
                            }
                        }
                        Log.d("VideoPlayerActivity_TV", "switchToNextChannel: current index for channel " + activity.currentChannel3.channelId + " (" + VideoPlayerActivity_TV.channelName(activity.currentChannel3) + ") is " + currentIndex);
                        // When the playing channel is not in this group, no switch is made and
                        // nothing is posted.
                        if (currentIndex == -1) {
                            Log.w("VideoPlayerActivity_TV", "switchToNextChannel: current channel not found in played group");
                            return;
                        }
                        // The index wraps to the start. With 5 channels and the current one at
                        // index 4, (4 + 1) % 5 gives index 0.
                        int nextIndex = (currentIndex + 1) % channels.size();
                        ChaineTVEntity nextChannel = channels.get(nextIndex);
                        Log.d("VideoPlayerActivity_TV", "switchToNextChannel: moving to index " + nextIndex + " - channel " + VideoPlayerActivity_TV.channelName(nextChannel) + " (ID=" + nextChannel.channelId + ")");
                        // The new index, the whole list and the chosen channel go to the UI
                        // thread. The last argument 1 differs from the 0 passed by the
                        // previous-channel branch.
                        activity.runOnUiThread(new ChannelSwitchRunnable(activity, nextIndex, channels, nextChannel, 1));
                        return;
                    }
                    Log.w("VideoPlayerActivity_TV", "switchToNextChannel: no channels found in played group");
                    // An empty group only produces diagnostics. The group row is read to log
                    // whether it exists and whether it belongs to the active playlist, and no
                    // channel switch follows in any of these outcomes.
                    GroupEntity diagnosticGroup = databases.groupDao().findById(targetId);
                    if (diagnosticGroup != null) {
                        Log.w("VideoPlayerActivity_TV", "switchToNextChannel: diagnostic group exists: ID=" + diagnosticGroup.getId() + ", name='" + diagnosticGroup.getOriginalName() + "', playlistId=" + diagnosticGroup.getPlaylistId() + ", userId=" + diagnosticGroup.userId);
                        if (diagnosticGroup.getPlaylistId() != playlistId) {
                            Log.e("VideoPlayerActivity_TV", "switchToNextChannel: group playlist mismatch, expected " + playlistId + " but was " + diagnosticGroup.getPlaylistId());
                            return;
                        }
                        return;
                    }
                    Log.e("VideoPlayerActivity_TV", "switchToNextChannel: diagnostic group " + targetId + " does not exist");
                    return;
                } catch (Exception e2) {
                    Log.e("VideoPlayerActivity_TV", "switchToNextChannel: error while switching channel", e2);
                    return;
                }
            case 2:
                int[] buttonIds3 = VideoPlayerActivity_TV.quickMenuButtonIds;
                try {
                    AppDatabase db2 = AppDatabase.getInstance(activity);
                    long userId2 = SessionManager.getInstance(activity).getActiveUserId();
                    if (userId2 != -1) {
                        // Loads the groups visible to the user for targetId. resolveChannelTime
                        // then gives the group id that should be selected.
                        ArrayList<GroupEntity> visibleGroups = activity.loadVisibleGroups(userId2, targetId, db2);
                        long selectedGroupId = activity.resolveChannelTime(targetId);
                        int indexToSelect = 0;
                        int categoryIndex = -1;
                        // Example: with group ids [-1, 7, 12] and selected id 12, the loop stops
                        // at index 2. With selected id -1 it stops at index 0, because -1 equals
                        // the first id.
                        while (true) {
                            if (indexToSelect >= visibleGroups.size()) {
                                break;
                            }
                            long groupId = visibleGroups.get(indexToSelect).getId();
                            // A group matches when its id equals the selected id. When the
                            // selected id is -999, a group whose id is -999 or -1 also matches, so
                            // those two ids are treated as the same entry.
                            if ((selectedGroupId == -999 && (groupId == -999 || groupId == -1)) || groupId == selectedGroupId) {
                                categoryIndex = indexToSelect;
                                break;
                            }
                            indexToSelect++;
                        }
                        // If nothing matched in a non-empty list, the first row is selected. Only
                        // when the selected id was -1 is it replaced by that row's id; otherwise
                        // the unmatched id is passed on with index 0. An empty list leaves the
                        // index at -1.
                        if (categoryIndex == -1 && !visibleGroups.isEmpty()) {
                            if (selectedGroupId == -1) {
                                categoryIndex = 0;
                                selectedGroupId = visibleGroups.get(0).getId();
                            } else {
                                categoryIndex = 0;
                            }
                        }
                        activity.runOnUiThread(new DeferredUiTask(activity, targetId, visibleGroups, selectedGroupId, categoryIndex, 0));
                        return;
                    }
                    // With no active user, a runnable built with code 20 is posted instead of the
                    // group data. Code 21 is used when loading throws.
                    activity.runOnUiThread(new VideoPlayerTaskRunnable(activity, 20));
                    return;
                } catch (Exception e3) {
                    activity.runOnUiThread(new VideoPlayerTaskRunnable(activity, 21));
                    return;
                }
            case 3:
                int[] buttonIds4 = VideoPlayerActivity_TV.quickMenuButtonIds;
                try {
                    GroupEntity groupEntity = AppDatabase.getInstance(activity).groupDao().findById(targetId);
                    if (groupEntity == null) {
                        // A missing group is handled on the UI thread by this same class in mode
                        // 4, which may clear the custom-group flag.
                        activity.runOnUiThread(new ChannelActionTask(activity, targetId, 4));
                        return;
                    }
                    // A custom name, when one is set, takes precedence over the original name.
                    String displayName = groupEntity.getCustomName() != null ? groupEntity.getCustomName() : groupEntity.getOriginalName();
                    boolean isCustomGroup = groupEntity.isCustom();
                    activity.runOnUiThread(new DispatchRunnable2(activity, targetId, displayName, isCustomGroup));
                    return;
                } catch (Exception e4) {
                    Log.e("VideoPlayerActivity_TV", "Erreur asynchrone lors de la rÃ©cupÃ©ration du groupe " + targetId, e4);
                    return;
                }
            case 4:
                int[] buttonIds5 = VideoPlayerActivity_TV.quickMenuButtonIds;
                // The flag is cleared only while the activity is alive and lastChannelId3 still
                // equals targetId. A result that arrives after lastChannelId3 has changed leaves
                // the flag alone.
                if (!activity.isFinishing() && !activity.isDestroyed() && activity.lastChannelId3 == targetId) {
                    activity.isCustomGroup = false;
                    return;
                }
                return;
            case 5:
                int[] buttonIds6 = VideoPlayerActivity_TV.quickMenuButtonIds;
                // Refreshes the guide for targetId, then drops the activity's analyticsHelper
                // reference.
                activity.refreshProgramGuide(targetId);
                activity.analyticsHelper = null;
                return;
            case 6:
                int[] buttonIds7 = VideoPlayerActivity_TV.quickMenuButtonIds;
                try {
                    AppDatabase databases2 = AppDatabase.getInstance(activity);
                    long playlistId2 = activity.resolvePlaylistId();
                    long userId3 = SessionManager.getInstance(activity).getActiveUserId();
                    Log.d("VideoPlayerActivity_TV", "switchToPreviousChannel: start lookup - groupId=" + targetId + ", activePlaylistId=" + playlistId2 + ", activeUserId=" + userId3);
                    if (playlistId2 == -1 || userId3 == -1) {
                        Log.e("VideoPlayerActivity_TV", "switchToPreviousChannel: invalid playlist or user id");
                        return;
                    }
                    List<ChaineTVEntity> channels2 = VideoPlayerActivity_TV.loadChannelsForGroupId(databases2, userId3, playlistId2, targetId);
                    Log.d("VideoPlayerActivity_TV", "switchToPreviousChannel: channels found for group " + targetId + ": " + channels2.size());
                    if (!channels2.isEmpty()) {
                        int currentIndex2 = -1;
                        for (int i2 = 0; i2 < channels2.size(); i2++) {
                            if (channels2.get(i2).channelId == activity.currentChannel3.channelId) {
                                currentIndex2 = i2;
                                break;
                            }
                        }
                        Log.d("VideoPlayerActivity_TV", "switchToPreviousChannel: current index for channel " + activity.currentChannel3.channelId + " (" + VideoPlayerActivity_TV.channelName(activity.currentChannel3) + ") is " + currentIndex2);
                        if (currentIndex2 == -1) {
                            Log.w("VideoPlayerActivity_TV", "switchToPreviousChannel: current channel not found in played group");
                            return;
                        }
                        // Adding the size before the modulo keeps the result non-negative. With 5
                        // channels and the current one at index 0, (0 - 1 + 5) % 5 gives 4, the
                        // last channel.
                        int prevIndex = (((currentIndex2 - 1) + channels2.size()) % channels2.size());
                        ChaineTVEntity prevChannel = channels2.get(prevIndex);
                        Log.d("VideoPlayerActivity_TV", "switchToPreviousChannel: moving to index " + prevIndex + " - channel " + VideoPlayerActivity_TV.channelName(prevChannel) + " (ID=" + prevChannel.channelId + ")");
                        activity.runOnUiThread(new ChannelSwitchRunnable(activity, prevIndex, channels2, prevChannel, 0));
                        return;
                    }
                    Log.w("VideoPlayerActivity_TV", "switchToPreviousChannel: no channels found in played group");
                    GroupEntity diagnosticGroup2 = databases2.groupDao().findById(targetId);
                    if (diagnosticGroup2 != null) {
                        Log.w("VideoPlayerActivity_TV", "switchToPreviousChannel: diagnostic group exists: ID=" + diagnosticGroup2.getId() + ", name='" + diagnosticGroup2.getOriginalName() + "', playlistId=" + diagnosticGroup2.getPlaylistId() + ", userId=" + diagnosticGroup2.userId);
                        if (diagnosticGroup2.getPlaylistId() != playlistId2) {
                            Log.e("VideoPlayerActivity_TV", "switchToPreviousChannel: group playlist mismatch, expected " + playlistId2 + " but was " + diagnosticGroup2.getPlaylistId());
                            return;
                        }
                        return;
                    }
                    Log.e("VideoPlayerActivity_TV", "switchToPreviousChannel: diagnostic group " + targetId + " does not exist");
                    return;
                } catch (Exception e5) {
                    Log.e("VideoPlayerActivity_TV", "switchToPreviousChannel: error while switching channel", e5);
                    return;
                }
            case 7:
                int[] buttonIds8 = VideoPlayerActivity_TV.quickMenuButtonIds;
                String playlistName = null;
                try {
                    // Reaches the database through the application context. A missing playlist or
                    // a failure leaves the name null.
                    PlaylistEntity playlist2 = AppDatabase.getInstance(activity.getApplicationContext()).playlistDao().findById(targetId);
                    if (playlist2 != null) {
                        playlistName = playlist2.getName();
                    }
                } catch (Exception e6) {
                    Log.w("VideoPlayerActivity_TV", "updateNavigatorActivePlaylistLabel: unable to load playlist name", e6);
                }
                // A null name becomes an empty string and any other name is trimmed, so the label
                // always receives non-null text.
                activity.runOnUiThread(new TvTextUpdater(activity, playlistName != null ? playlistName.trim() : "", 0));
                return;
            default:
                int[] buttonIds9 = VideoPlayerActivity_TV.quickMenuButtonIds;
                try {
                    AppDatabase databases3 = AppDatabase.getInstance(activity);
                    // Reminders are checked against the current time in UTC, the zone
                    // reminders are stored in. Only the first element of getUpcoming is passed on, or
                    // null when the list is empty.
                    LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis()), ZoneOffset.UTC);
                    List<ReminderEntity> upcoming = databases3.reminderDao().listBefore(targetId, dateTime);
                    ReminderEntity nextReminder = !upcoming.isEmpty() ? upcoming.get(0) : null;
                    // Both reminder queries use the same dateTime, so the upcoming reminder and
                    // the active reminders are computed against one moment.
                    activity.runOnUiThread(new ReminderTask(activity, nextReminder, databases3.reminderDao().getActive(targetId, dateTime), 0));
                    return;
                } catch (Exception e7) {
                    Log.e("VideoPlayerActivity_TV", "Erreur lors de la vÃ©rification des rappels", e7);
                    // On failure, a runnable built with code 3 is posted instead, so the UI thread
                    // still gets a callback.
                    activity.runOnUiThread(new VideoPlayerTaskRunnable(activity, 3));
                    return;
                }
        }
    }
}
