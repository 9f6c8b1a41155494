package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries belonging to a custom group.
 */
public interface CustomGroupEntryDao {
    public abstract void deleteForGroup(long customGroupId);

    public abstract ArrayList<CustomGroupEntryEntity> listForGroup(long customGroupId);

    public abstract int countForGroup(long customGroupId);

    public abstract long insertEntry(CustomGroupEntryEntity entity);

    public abstract int updateFromList(long groupId, long playlistId, String type, List names);

    public abstract void insertEntries(ArrayList entries);

    public abstract ArrayList<CustomGroupEntryEntity> listByKey(long playlistId, long userId, String type);

    public abstract void updateName(long id, long userId, long groupId, String name);

    public abstract void removeEntry(int entryId, long groupId);

    public abstract int countForUser(long playlistId, long userId);

    public abstract int countForPlaylist(long playlistId);

    public abstract CustomGroupEntryEntity findEntry(long playlistId, long userId, long id, String type);

    public abstract int countByKey(long playlistId, long userId, String type);

    // --- app-live: custom-order mode of the channel visibility screen (ChannelVisibilityTask) ---

    /** Stores the entry's position inside its custom group. */
    public abstract void updatePosition(int position, long entryId);

    // --- app-services: playlist update (M3uPlaylistUpdater.protectCustomGroupItems) ---

    /** The content ids of one type that the user's custom groups hold in this playlist. */
    default ArrayList<Long> findProtectedIds(long userId, long playlistId, String type) {
        ArrayList<Long> ids = new ArrayList<>();
        for (CustomGroupEntryEntity entry : listByKey(userId, playlistId, type)) {
            if (entry != null) {
                ids.add(entry.contentId);
            }
        }
        return ids;
    }
}
