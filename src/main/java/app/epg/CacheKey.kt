/*
 * Identifies a cached entry by playlist id, group id, date and minute offset. equals compares all
 * four fields and hashCode mixes the same four, so keys built from equal values find the same map
 * entry.
 */
package app.epg

import org.threeten.bp.LocalDate as ChannelGroup

class CacheKey(

    val playlistId: Long,

    val groupId: Long,

    val date: ChannelGroup,

    val offsetMinutes: Int
) {
    override fun equals(other: kotlin.Any?): Boolean {
        if (this === other) return true
        if (other !is app.epg.CacheKey) return false
        if (playlistId != other.playlistId) return false
        if (groupId != other.groupId) return false
        if (date != other.date) return false
        return offsetMinutes == other.offsetMinutes
    }

    /**
     * Multiplies the running result by 31 before adding each next field's hash, so field order
     * changes the value; it must use the same fields as equals.
     */
    override fun hashCode(): Int {
        var result = playlistId.hashCode()
        result = 31 * result + groupId.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + offsetMinutes.hashCode()
        return result
    }

    override fun toString(): String =
        "CacheKey(playlistId=$playlistId, groupId=$groupId, date=$date, offsetMinutes=$offsetMinutes)"
}
