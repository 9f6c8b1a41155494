/*
 * An immutable bundle of what a channel popup needs to show and act on one channel, including its
 * playlist, group and membership flags. The channel property simply exposes channelEntity.
 */
package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.entity.GroupEntity

data class ObraFenPopupState(
    val channelEntity: ChaineTVEntity?,
    val actionPlaylistId: Long,
    val actualChannelId: Int,
    val actualGroupId: Long,
    val groupName: String?,
    val isFavorite: Boolean,
    val isInHistory: Boolean,
    val availableCustomGroups: List<GroupEntity>,
    val mutationContext: EpgChannelMutationContext?,
) {
    /** The channel the popup acts on. */
    val channel: ChaineTVEntity? get() = channelEntity
}
