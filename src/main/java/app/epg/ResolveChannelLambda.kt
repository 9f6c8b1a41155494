package app.epg

import com.albevo.wave_iptv.EpgFragment

/**
 * Gathers what the menu state for [searchKey] needs: the matching channel entity, its group name,
 * persisted metadata (favorite/hidden), the available custom groups and the mutation context.
 */
internal class ResolveChannelLambda(
    private val fragment: EpgFragment,
    private val primaryId: Long,
    private val fallbackId: Long,
    private val requestedNumber: Int?,
    private val searchKey: String,
    private val criteria: ProgramGuideSchedule?,
    private val groupKey: Long,
) {
    suspend operator fun invoke(): ObraFenPopupState {
        // A failed lookup is treated as having no mutation context rather than stopping the menu
        // from building.
        val mutationContext = runCatching {
            EpgFragment.lookupChannelMutation(fragment, searchKey, criteria)
        }.getOrNull()

        val chaineDao = fragment.database.chaineTVDao()

        val fallbackChannel = runCatching {
            // -1 means there is no fallback id. requestedNumber!! throws when it is null, and
            // runCatching turns that into a null channel.
            if (fallbackId == -1L) null else chaineDao.findByNumberAndIds(requestedNumber!!, groupKey, fallbackId)
        }.getOrNull()
        // The primary id is tried only when the fallback found nothing and differs from it, so the
        // same query is not run twice.
        val primaryChannel = if (fallbackChannel == null && primaryId != fallbackId) {
            runCatching { chaineDao.findByNumberAndIds(requestedNumber!!, groupKey, primaryId) }.getOrNull()
        } else {
            null
        }

        val resolvedEntity = fallbackChannel  ?: primaryChannel ?: mutationContext?.targetItem?.entity
        // The owner group comes from the entity, then from a fallback id other than -1, and last
        // from primaryId.
        val ownerGroupId = resolvedEntity?.playlistId ?: fallbackId.takeIf { it != -1L } ?: primaryId
        // This throws when there is no entity and requestedNumber is null; no runCatching guards
        // it here. A stored channel carries its number as id (parsed ones as channelId).
        val channelNumber = resolvedEntity?.let { if (it.id != 0) it.id else it.channelId } ?: requestedNumber!!
        val categoryId = resolvedEntity?.groupId ?: -1L
        // Nom d'affichage du groupe via le DAO : nom personnalisé, sinon nom d'origine.
        val groupName = categoryId.takeIf { it > 0L }?.let { catId ->
            runCatching {
                fragment.database.groupDao().findById(catId)?.let {
                    it.customName ?: it.originalName
                }
            }.getOrNull()
        }

        // An owner of -1 skips the query; DAO errors count as not favorite.
        val isFavorite = ownerGroupId != -1L &&
            runCatching { fragment.database.chaineFavoriteDao().isFavorite(channelNumber, groupKey, ownerGroupId) }.getOrDefault(false)

        val isHidden = run {
            // Hidden means the channel has a watch-history entry for searchKey; errors count as
            // not hidden.
            ownerGroupId != -1L &&
                runCatching { fragment.database.watchHistoryDao().existsEntry(groupKey, ownerGroupId, searchKey) }.getOrDefault(false)
        }
        val availableGroups = runCatching {
            // Groups are sorted by their lowercased original name so the order ignores case; a
            // failed load gives an empty list.
            fragment.customGroupRepository.getCustomGroups(groupKey, primaryId, "LIVE")
                .sortedBy { it.originalName.lowercase() }
        }.getOrDefault(emptyList())
        return ObraFenPopupState(
            channelEntity = resolvedEntity,
            actionPlaylistId = ownerGroupId,
            actualChannelId = channelNumber,
            actualGroupId = categoryId,
            groupName = groupName,
            isFavorite = isFavorite,
            isInHistory = isHidden,
            availableCustomGroups = availableGroups,
            mutationContext = mutationContext
        )
    }
}
