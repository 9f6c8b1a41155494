/*
 * Holds one group's channel items together with the item an action targets.
 */
package app.epg

data class EpgChannelMutationContext(
    val type: GroupType,
    val userId: Long,
    val contextPlaylistId: Long,
    val groupId: Long,
    val items: List<EpgChannelMutationItem>,
    val targetItem: EpgChannelMutationItem
)
