package com.albevo.wave_iptv.dao;

import android.util.Log;

import app.database2.WatchPosition;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Groups of a playlist, looked up by category, original name and type.
 */
public interface GroupDao {

    public abstract GroupEntity findByCustomName(long playlistId, String customName);

    public abstract long insertGroup(GroupEntity group);

    public abstract int countByType(long playlistId, String type);

    public abstract GroupEntity findById(long groupId);

    public abstract ArrayList<GroupEntity> findAllByName(long playlistId, String name);

    /** Lowest film order per group of the playlist (timestamp = groupId, position = order). */
    public abstract ArrayList<WatchPosition> listByUser(long userId, long playlistId);

    public abstract ArrayList<GroupEntity> listByType(long playlistId, String type);

    /** Inserts the groups in one transaction; the new ids in input order. */
    public abstract List<Long> findAllByIds(ArrayList<GroupEntity> groups);

    ArrayList<GroupEntity> listByUserAndType(long userId, long playlistId, String type);

    public abstract ArrayList<GroupEntity> listAllForPlaylist(long playlistId);

    public abstract long insertNewGroup(GroupEntity group);

    public abstract void updateGroup(GroupEntity group);

    public abstract void saveGroup(GroupEntity newGroup);

    public abstract void updateVisibility(int order, long groupId);

    /** Lowest series order per group of the playlist (timestamp = groupId, position = order). */
    public abstract ArrayList<WatchPosition> listForPlaylistAndUser(long userId, long playlistId);

    public abstract ArrayList<GroupEntity> listForPlaylist(long playlistId);

    public abstract ArrayList<GroupEntity> listForUserByType(long playlistId, long userId, String type);

    public abstract GroupEntity findByCategoryAndType(long playlistId, String categoryId, String type);

    public abstract GroupEntity findByOriginalName(long playlistId, String originalName, String type);

    public abstract GroupEntity findByCategoryTypeAndName(long playlistId, String categoryId, String originalName, String type);

    public abstract void deleteById(long groupId);

    public abstract void deleteAllForPlaylist(long playlistId);

    public abstract void deleteForPlaylist(long playlistId, String type);

    public abstract void deleteByCategory(long playlistId, String categoryId);

    public abstract ArrayList<GroupEntity> listByCategory(long playlistId, String categoryId);

    public abstract GroupEntity findByName(long playlistId, String originalName, String type);

    public abstract GroupEntity findGroup(long playlistId, String name);

    public abstract ArrayList<GroupEntity> listByPlaylistUserAndType(long playlistId, long userId, String type);

    /**
     * Returns the matching group, repairing userId, categoryId and accentColor on stored rows, or
     * inserts a new one; null only when insert and every lookup fail. categoryId, originalName and
     * type must be non-null since isEmpty is called on them.
     */
    default GroupEntity getOrCreateGroup(long playlistId, String categoryId, String originalName, String type, Long userId) {

        // --- ÉTAPE 1 : Chercher le groupe par catégorie, nom d'origine et type ---
        GroupEntity group = this.findByCategoryTypeAndName(playlistId, categoryId, originalName, type);
        // An id of 0 or less is treated as not found.
        if (group != null && group.id > 0) {
            boolean needsUpdate = false;
            if (group.userId == null || !group.userId.equals(userId)) { group.userId = userId; needsUpdate = true; }
            if (group.accentColor == null) { group.setAccentColor(""); needsUpdate = true; }
            if (needsUpdate) {
                this.updateGroup(group);
            }
            return group;
        }

        // --- ÉTAPE 2 : Fallback de recherche par ID de catégorie + Type ---
        if (!categoryId.isEmpty() && !type.isEmpty()) {
            group = this.findByCategoryAndType(playlistId, categoryId, type);
            if (group != null && group.id > 0) {
                // Mise à jour si nécessaire
                if (group.userId == null || !group.userId.equals(userId) || group.accentColor == null) {
                    if (group.userId == null || !group.userId.equals(userId)) {
                        group.userId = userId;
                    }
                    if (group.accentColor == null) {
                        group.setAccentColor("");
                    }
                    this.updateGroup(group);
                }
                return group;
            }
        }

        // --- ÉTAPE 3 : Fallback de recherche par nom original + type ---
        if (!originalName.isEmpty() && !type.isEmpty()) {
            group = this.findByOriginalName(playlistId, originalName, type);
            if (group != null && group.id > 0) {
                boolean needsUpdate = false;

                // Mettre à jour les champs si nécessaire
                if (group.categoryId == null || !group.categoryId.equals(categoryId)) {
                    group.categoryId = categoryId;
                    needsUpdate = true;
                }
                if (group.userId == null || !group.userId.equals(userId)) {
                    group.userId = userId;
                    needsUpdate = true;
                }
                if (group.accentColor == null) {
                    group.setAccentColor("");
                    needsUpdate = true;
                }

                if (needsUpdate) {
                    this.updateGroup(group);
                }
                return group;
            }
        }

        // --- ÉTAPE 4 : Tenter INSERT (NE PAS INSÉRER D'ID) ---

        GroupEntity newGroup = new GroupEntity();
        newGroup.playlistId = (playlistId);
        newGroup.categoryId = (categoryId);
        newGroup.originalName = (originalName);
        newGroup.customName = (originalName);
        newGroup.type = (type);
        newGroup.addedOn = (new Date());
        newGroup.isVisible = (true);
        newGroup.userId = (userId);
        newGroup.setAccentColor("");
        // Appended after existing groups of that type, e.g. 5 groups gives order 5.
        newGroup.order = Math.max(0,this.countByType(playlistId, type));

        long id = this.insertNewGroup(newGroup);
        // A non-positive id means the insert failed, typically because a concurrent insert created
        // the row first.
        if (id > 0) {
            newGroup.id = (id);
            return newGroup;
        } else {
            // --- ÉTAPE 5 : Fallback après échec de l'INSERT ---
            // En cas d'échec de l'INSERT, refaire les requêtes de recherche pour récupérer le groupe existant
            group = null;
            if (!categoryId.isEmpty() && !type.isEmpty()) {
                group = this.findByCategoryAndType(playlistId, categoryId, type);
            }

            // Reprendre la logique de recherche par nom original
            if (group == null && !originalName.isEmpty() && !type.isEmpty()) {
                group = this.findByOriginalName(playlistId, originalName, type);
            }

            if (group != null && group.id > 0) {

                boolean needsUpdate = false;

                // Mettre à jour les champs si nécessaire
                if (group.type == null) { group.type = (type); needsUpdate = true; }
                if (group.categoryId == null || !group.categoryId.equals(categoryId)) { group.categoryId = (categoryId); needsUpdate = true; }
                if (group.userId == null || !group.userId.equals(userId)) { group.userId = (userId); needsUpdate = true; }
                if (group.accentColor == null) { group.setAccentColor(""); needsUpdate = true; }

                if (needsUpdate) {
                    this.updateGroup(group);
                    Log.d("GroupDao", "Groupe existant mis à jour (type/categoryId/userId) : id=" + group.id + ", originalName=" + originalName);
                }

                return group;
            } else {
                Log.e("GroupDao", "Échec CRITIQUE de création/récupération du groupe : playlistId=" + playlistId +
                        ", originalName=" + originalName + ", categoryId=" + categoryId + ", type=" + type + ", userId=" + userId);
                return null;
            }
        }
    }

    /** Lowest channel order per group of the playlist (timestamp = groupId, position = order). */
    ArrayList<WatchPosition>  listVisible(long userId, long playlistId);



    GroupEntity findGroupByCategoryIdAndPlaylistId(long playlistId, String categoryId);

    /** The group with this id, or null (findById). */
    default GroupEntity getGroupById(long groupId) {
        return findById(groupId);
    }

    /** Gives a group the name it is shown under (its custom name). */
    void renameGroup(long groupId, String newName);

    /** Moves one channel of a group (a custom group's entry, or a playlist group's channel) to the given position. */
    void updateChannelPositionInGroup(long groupId, long channelId, int position);

    /** Groups of one type in a playlist, by display order. */
    ArrayList<GroupEntity> listByOriginalName(long playlistId, String type);

    /** The user's groups of one type over all playlists. */
    ArrayList<GroupEntity> listByUserType(long userId, String type);

    /**
     * The playlist's group of this category and type, or a new visible one named originalName,
     * placed after the groups of that type already stored. Returns null if the insert fails.
     */
    default GroupEntity findOrCreateGroup(long playlistId, String categoryId, String originalName, String type, Long userId) {
        GroupEntity existing = findByCategoryAndType(playlistId, categoryId, type);
        if (existing != null) {
            return existing;
        }
        GroupEntity entity = new GroupEntity();
        entity.setPlaylistId(playlistId);
        entity.setCategoryId(categoryId);
        entity.setOriginalName(originalName);
        entity.setCustomName(originalName);
        entity.setType(type);
        entity.setOrder(countByType(playlistId, type));
        entity.setVisible(true);
        entity.setAddedOn(new Date());
        entity.userId = userId;
        long id = insertGroup(entity);
        if (id <= 0) {
            return null;
        }
        entity.setId(id);
        return entity;
    }

    /** Deletes this playlist's groups that no channel, film or series of the user still uses. */
    int deleteUnusedGroupsForPlaylist(long userId, long playlistId);

    // --- leaf-epg (MediaGroupCountCache) ---

    /**
     * The user's custom groups of one type over all playlists: GroupDaoImpl answers
     * listByCategory(userId, type) with exactly these rows.
     */
    default ArrayList<GroupEntity> getCustomGroups(long userId, String type) {
        return listByCategory(userId, type);
    }
}
