/*
 * Declares per-user group visibility overrides, either as single rows or as maps of group id to
 * visibility. The default getVisibilityMap delegates to mapVisibility.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public interface GroupVisibilityDao {

    public LinkedHashMap<Long, Boolean> mapVisibility(long userId);

    void saveVisibility(GroupVisibilityEntity visibility);

    void saveAll(ArrayList<GroupVisibilityEntity> visibilities);

    /**
     * Takes groupId before userId, while getVisibilityForGroup takes userId first; both return a
     * boxed Boolean that may not be unboxed blindly.
     */
    public Boolean isVisible(long groupId, long userId);

    /** Group id to visibility override for the user (mapVisibility). */
    default LinkedHashMap getVisibilityMap(long userId) {
        // Returns the typed map through a raw type, so callers lose the Long and Boolean generics.
        return mapVisibility(userId);
    }

    // The Room implementation's queries (GroupVisibilityDao_Impl).
    void setGroupVisibility(GroupVisibilityEntity visibility);

    void setGroupVisibilities(java.util.List<GroupVisibilityEntity> visibilities);

    /**
     * Removes one group's override for the user; clearAllVisibilityOverridesForUser removes all of
     * them.
     */
    void clearVisibilityOverride(long userId, long groupId);

    void clearAllVisibilityOverridesForUser(long userId);

    Boolean getVisibilityForGroup(long userId, long groupId);

    java.util.Map<Long, Boolean> getAllVisibilitiesForUser(long userId);
}
