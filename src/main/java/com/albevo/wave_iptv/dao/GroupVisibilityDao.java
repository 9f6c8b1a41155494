package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Group visibility per user; isVisible may return null.
 */
public interface GroupVisibilityDao {

    public LinkedHashMap<Long, Boolean> mapVisibility(long userId);

    void saveVisibility(GroupVisibilityEntity visibility);

    void saveAll(ArrayList<GroupVisibilityEntity> visibilities);

    public Boolean isVisible(long groupId, long userId);
}
