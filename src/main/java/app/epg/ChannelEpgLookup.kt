/*
 * Pairs a nullable, untyped list with a flag saying whether it had expired.
 */
package app.epg

data class ChannelEpgLookup(
    val data: List<*>?,
    val wasExpired: Boolean
)
