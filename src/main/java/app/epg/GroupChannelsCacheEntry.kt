/*
 * Pairs a group's channel list with the time in ms it was loaded.
 */
package app.epg

data class GroupChannelsCacheEntry(
    val loadedAtMs: Long,
    val channels: List<*>
)
