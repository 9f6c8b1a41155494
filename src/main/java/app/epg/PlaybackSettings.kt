package app.epg

/**
 * Live-TV state shared by the guide screens for the life of the process: the last live group
 * (-999 means favourites), its name and channels, the active user and playlist, the favourites
 * mode and the last channel chosen.
 */
object PlaybackSettings {
    @Volatile private var lastGroup: Long? = null
    @JvmStatic @Volatile var groupName: String? = null
    @JvmStatic @Volatile var items: List<*> = emptyList<Any>()
    @JvmStatic @Volatile var userId: Long = -1L
    @JvmStatic @Volatile var playlistId: Long = -1L
    @JvmStatic @Volatile var favoritesMode: Boolean = false
    @JvmStatic @Volatile var lastSelectedChannelId: String? = null

    @JvmStatic
    fun getLastGroupId(): Long? = lastGroup

    @JvmStatic
    fun storeLastGroupId(groupId: Long) {
        lastGroup = groupId
        favoritesMode = groupId == -999L
    }

    @JvmStatic
    fun saveLastGroupId(groupId: Long) = storeLastGroupId(groupId)

    @JvmStatic
    fun setLastGroupId(groupId: Long) = storeLastGroupId(groupId)

    @JvmStatic
    fun storeGroupName(name: String?) {
        groupName = name
    }

    @JvmStatic
    fun storeItems(channels: List<*>?) {
        items = channels?.toList() ?: emptyList<Any>()
    }

    /** A change of user or playlist forgets the group, channels and channel of the other one. */
    @JvmStatic
    fun setCurrentIds(user: Long, playlist: Long) {
        if (user != userId || playlist != playlistId) {
            lastGroup = null
            groupName = null
            items = emptyList<Any>()
            lastSelectedChannelId = null
            favoritesMode = false
        }
        userId = user
        playlistId = playlist
    }
}
