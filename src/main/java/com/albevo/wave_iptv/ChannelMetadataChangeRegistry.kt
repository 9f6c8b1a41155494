package com.albevo.wave_iptv

/**
 * Registry minimal des groupes dont les metadata chaines ont change,
 * en attente de consommation.
 */
object ChannelMetadataChangeRegistry {

    /**
     * Access goes only through the synchronized methods, which guard this set shared between
     * threads.
     */
    private val pendingGroups = mutableSetOf<Long>()

    @Synchronized
    @JvmStatic
    fun markGroupChanged(groupId: Long) {
        // Ids of zero or below are ignored.
        if (groupId > 0) {
            pendingGroups.add(groupId)
        }
    }

    @Synchronized
    @JvmStatic
    fun consumeChangedGroups(): Set<Long> {
        // The set is a copy taken before clearing, so each change is handed to just one consumer.
        if (pendingGroups.isEmpty()) return emptySet()
        val snapshot = pendingGroups.toSet()
        pendingGroups.clear()
        return snapshot
    }
}
