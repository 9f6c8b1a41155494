/*
 * Builds the channel list for a group off the UI thread and hands it to ChannelCacheUpdater on the
 * UI thread, together with a group name and a starting index. The group row is read first, and any
 * mismatch with the requested playlist or user is only logged. If the group has no channels and is
 * not custom, a group with the same display name and type in the playlist replaces it. The
 * starting index is found by channel id in the original group, or by tvg id or name in a
 * replacement group, and falls back to 0.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

public final class ChannelCacheInitTask implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final long groupId;
    public final long playlistId;
    /**
     * The channel the list should be positioned on, or -1 when none is requested.
     */
    public final int originalChannelId;
    public final long userId;

    public ChannelCacheInitTask(VideoPlayerActivity_TV activity, long groupId, long playlistId, long userId, int originalChannelId) {
        this.activity = activity;
        this.groupId = groupId;
        this.playlistId = playlistId;
        this.userId = userId;
        this.originalChannelId = originalChannelId;
    }

    @Override
    public final void run() {
        long groupId = this.groupId;
        int[] buttonIds = VideoPlayerActivity_TV.quickMenuButtonIds;
        VideoPlayerActivity_TV activity = this.activity;
        List<ChaineTVEntity> emptyList = new ArrayList<>();
        try {
            AppDatabase db = AppDatabase.getInstance(activity);
            GroupEntity foundGroup = db.groupDao().findById(groupId);
            long playlistId = this.playlistId;
            long userId = this.userId;
            List<ChaineTVEntity> channelsForGroup = emptyList;
            if (foundGroup != null) {
                Log.d("VideoPlayerActivity_TV", "initializeChannelCache (BG): Groupe trouvÃ© - ID=" + groupId + ", nom='" + foundGroup.getOriginalName() + "', customName='" + foundGroup.getCustomName() + "', playlistId=" + foundGroup.getPlaylistId() + ", userId=" + foundGroup.userId);
                // These checks only log. The lookup below still uses this task's playlist and user
                // ids, not the group's own ids.
                if (foundGroup.getPlaylistId() != playlistId) {
                    Log.w("VideoPlayerActivity_TV", "initializeChannelCache (BG): PROBLÃˆME - Le groupe " + groupId + " appartient Ã  la playlist " + foundGroup.getPlaylistId() + " mais nous cherchons dans la playlist " + playlistId);
                }
                if (foundGroup.userId != null && foundGroup.userId.longValue() != userId) {
                    Log.w("VideoPlayerActivity_TV", "initializeChannelCache (BG): PROBLÃˆME - Le groupe " + groupId + " appartient Ã  l'utilisateur " + foundGroup.userId + " mais nous cherchons pour l'utilisateur " + userId);
                }
            } else {
                Log.w("VideoPlayerActivity_TV", "initializeChannelCache (BG): PROBLÃˆME - Groupe " + groupId + " introuvable dans la base");
                // When the group id is unknown, every group of the playlist is logged so the ids
                // can be compared.
                List<GroupEntity> allGroups = db.groupDao().listAllForPlaylist(playlistId);
                for (GroupEntity g : allGroups) {
                    Log.d("VideoPlayerActivity_TV", "  - ID=" + g.getId() + ", nom='" + g.getOriginalName() + "', type=" + g.getType() + ", playlistId=" + g.getPlaylistId());
                }
            }
            List<ChaineTVEntity> loadedChannels = VideoPlayerActivity_TV.loadChannelsForGroupId(db, userId, playlistId, groupId);
            // The activity's custom-group flag and catchupWindowMs are set from the requested
            // group here, and are overwritten below if a replacement group is used.
            activity.isCustomGroup = foundGroup != null && foundGroup.isCustom();
            long resolvedGroupId = groupId;
            activity.catchupWindowMs = groupId;
            // an empty non-custom group falls back to a group of the same name in the playlist
            if (loadedChannels.isEmpty() && foundGroup != null && !foundGroup.isCustom()) {
                // The lookup name is the custom name if one is set, otherwise the original name,
                // and it is matched together with the group's type.
                String expectedName = foundGroup.getCustomName() != null ? foundGroup.getCustomName() : foundGroup.getOriginalName();
                GroupEntity equivalentGroup = db.groupDao().findByName(playlistId, expectedName, foundGroup.getType());
                if (equivalentGroup != null) {
                    Log.i("VideoPlayerActivity_TV", "initializeChannelCache (BG): Groupe Ã©quivalent trouvÃ© - ID=" + equivalentGroup.getId() + " dans la playlist " + playlistId);
                    // The replacement group's channels, id and custom flag take the place of the
                    // requested group's. foundGroup is switched as well, so the name shown later
                    // comes from the replacement.
                    channelsForGroup = VideoPlayerActivity_TV.getChannelsForGroup(db, userId, playlistId, equivalentGroup);
                    resolvedGroupId = equivalentGroup.getId();
                    activity.isCustomGroup = equivalentGroup.isCustom();
                    activity.catchupWindowMs = resolvedGroupId;
                    foundGroup = equivalentGroup;
                } else {
                    Log.w("VideoPlayerActivity_TV", "initializeChannelCache (BG): Aucun groupe Ã©quivalent trouvÃ© pour '" + expectedName + "' dans la playlist " + playlistId);
                    List<GroupEntity> allPlaylistGroups = db.groupDao().listAllForPlaylist(playlistId);
                    // At most the first 10 groups are logged, so a large playlist does not flood
                    // the log.
                    for (int i = 0; i < Math.min(10, allPlaylistGroups.size()); i++) {
                        GroupEntity g2 = allPlaylistGroups.get(i);
                        Log.d("VideoPlayerActivity_TV", "  - ID=" + g2.getId() + ", nom='" + g2.getOriginalName() + "', customName='" + g2.getCustomName() + "'");
                    }
                    // Without a replacement, the original empty result is kept.
                    channelsForGroup = loadedChannels;
                }
            } else {
                channelsForGroup = loadedChannels;
            }
            int initialIndex = 0;
            String groupNameToLoad = "";
            if (!channelsForGroup.isEmpty()) {
                groupNameToLoad = foundGroup != null ? foundGroup.getCustomName() != null ? foundGroup.getCustomName() : foundGroup.getOriginalName() : "Groupe Inconnu";
                // -1 means not yet found. It is resolved below, so the UI never receives -1 when
                // channels exist.
                initialIndex = -1;
                int originalChannelId = this.originalChannelId;
                if (originalChannelId != -1) {
                    // When the group was not replaced, channel ids can be compared directly, so a
                    // plain id search is enough.
                    if (resolvedGroupId == groupId) {
                        int i2 = 0;
                        while (true) {
                            if (i2 >= channelsForGroup.size()) {
                                break;
                            } else if (channelsForGroup.get(i2).channelId == originalChannelId) {
                                initialIndex = i2;
                                break;
                            } else {
                                i2++;
                            }
                        }
                    } else {
                        // In a replacement group the ids differ, so the original channel is
                        // fetched with findByNumber and matched by tvgId, then by display name.
                        // The first channel that meets either test is chosen.
                        ChaineTVEntity originalChannelEntity = db.chaineTVDao().findByNumber(originalChannelId);
                        if (originalChannelEntity != null) {
                            Log.d("VideoPlayerActivity_TV", "initializeChannelCache (BG): ChaÃ®ne originale trouvÃ©e: " + originalChannelEntity.name + " (tvgId: " + originalChannelEntity.tvgId + ")");
                            int i3 = 0;
                            while (true) {
                                if (i3 >= channelsForGroup.size()) {
                                    break;
                                }
                                ChaineTVEntity channel = channelsForGroup.get(i3);
                                if ((originalChannelEntity.tvgId != null && originalChannelEntity.tvgId.equals(channel.tvgId)) || (originalChannelEntity.name != null && originalChannelEntity.name.equals(VideoPlayerActivity_TV.channelName(channel)))) {
                                    Log.d("VideoPlayerActivity_TV", "initializeChannelCache (BG): ChaÃ®ne Ã©quivalente trouvÃ©e Ã  l'index " + i3 + ": " + VideoPlayerActivity_TV.channelName(channel) + " (ID: " + channel.channelId + ")");
                                    initialIndex = i3;
                                    break;
                                }
                                i3++;
                            }
                        } else {
                            Log.w("VideoPlayerActivity_TV", "initializeChannelCache (BG): ChaÃ®ne originale " + originalChannelId + " introuvable");
                        }
                    }
                }
                if (initialIndex == -1) {
                    Log.w("VideoPlayerActivity_TV", "initializeChannelCache (BG): Index non trouvÃ© ou channelId invalide, fallback sur 0.");
                    initialIndex = 0;
                }
            } else {
                Log.w("VideoPlayerActivity_TV", "initializeChannelCache (BG): Aucune chaÃ®ne trouvÃ©e pour groupId " + resolvedGroupId);
                // An empty list is signalled with index -1 and a name taken from the group, or a
                // fixed placeholder when no group row exists.
                initialIndex = -1;
                groupNameToLoad = foundGroup != null ? foundGroup.getCustomName() != null ? foundGroup.getCustomName() : foundGroup.getOriginalName() : "Groupe Vide";
            }
            // The result is copied into a new ArrayList before it is handed to the UI thread.
            ArrayList<ChaineTVEntity> finalChannels = new ArrayList<>(channelsForGroup);
            int finalInitialIndex = initialIndex;
            long finalResolvedGroupId = resolvedGroupId;
            String finalGroupName = groupNameToLoad;
            // The resolved id is passed; it differs from groupId when a replacement group was
            // used. The original channel id is passed on unchanged.
            activity.runOnUiThread(new ChannelCacheUpdater(activity, finalChannels, finalGroupName, finalInitialIndex, finalResolvedGroupId, originalChannelId));
        } catch (Exception e) {
            Log.e("VideoPlayerActivity_TV", "initializeChannelCache (BG): Erreur lors de l'initialisation", e);
            // Any failure posts a runnable built with code 28 instead of the cache update.
            activity.runOnUiThread(new PlayerActionTask2(activity, 28));
        }
    }
}
