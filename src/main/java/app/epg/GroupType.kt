package app.epg

/**
 * Kind of the EPG group a channel action works in: the favourites group, a user's custom group
 * or a group of the playlist. Written from its callers (EpgChannelMutationContext, ChannelOrderSaver).
 */
enum class GroupType {
    FAVORITES_GROUP,
    CUSTOM_GROUP,
    PLAYLIST_GROUP
}
