/*
 * Declares the queries that lock and unlock groups per user and playlist, check one lock, and map
 * all of them.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.GroupLockEntity;

import java.util.LinkedHashMap;

public interface GroupLockDao {
    // Opérations pour le verrouillage des groupes
    void insertLock(GroupLockEntity lock);

    void deleteLock(long userId, long groupId, long playlistId);

    /**
     * Returns a boxed Boolean, so a caller that unboxes it to boolean throws NullPointerException
     * on a null result.
     */
    Boolean isLocked(long userId, long groupId, long playlistId);

    /**
     * A raw map, so callers must cast its keys and values themselves.
     */
    LinkedHashMap mapLocks(long userId, long playlistId);


}
