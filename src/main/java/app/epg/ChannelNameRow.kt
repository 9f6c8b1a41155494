package app.epg

/**
 * A live channel as the name-rule screens list it: its ids, its source name and custom name, and
 * the names of its playlist and group (the group's custom name when it has one).
 */
class ChannelNameRow {
    @JvmField var channelId: Int = 0
    @JvmField var playlistId: Long = 0L
    @JvmField var groupId: Long? = null
    @JvmField var originalName: String? = null
    @JvmField var customName: String? = null
    @JvmField var playlistName: String? = null
    @JvmField var groupName: String? = null
}
