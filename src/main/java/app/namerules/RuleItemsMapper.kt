/*
 * Builds the rename preview for either channels or groups, chosen by the context's target mode.
 * Each loaded record becomes one candidate holding its original name, its current name and the
 * name the preset would produce. The current name is the custom name when it is non-blank,
 * otherwise the original name. Rows are marked changed only when the preset alters that current
 * name.
 */
package app.namerules

class RuleItemsMapper(
    private val sourceKind: NameRuleContext,
    private val repository: ChannelNameRules,
    private val settings: NameRulePreset,
) {
    suspend fun map(): List<NamePreviewCandidate> {
        return when (sourceKind.targetMode) {
            RuleTarget.CHANNELS -> repository.loadRules(sourceKind).map { channel ->
                val originalName = channel.name ?: ""
                // A blank custom name such as "  " is ignored, so the preset runs on the original
                // name instead.
                val currentName = channel.customName?.takeIf(String::isNotBlank) ?: originalName
                val nextName = NameRules.applyPreset(currentName, settings)
                NamePreviewCandidate(
                    stableKey = "channel:${channel.playlistId}:${channel.id}",
                    stableIndex = channel.id.toLong(),
                    playlistId = channel.playlistId,
                    groupId = channel.groupId ?: -1L,
                    originalName = originalName,
                    currentName = currentName,
                    nextName = nextName,
                    // The DAOs read the chaines_tv column groupe (the channel's group title) into groupe.
                    categoryName = channel.groupe?.takeIf(String::isNotBlank) ?: channel.groupTitle ?: "",
                    sourceUrl = channel.streamUrl ?: "",
                    changed = nextName != currentName,
                )
            }
            RuleTarget.GROUPS -> repository.loadGroupRules(sourceKind).map { group ->
                val originalName = group.originalName ?: ""
                val currentName = group.customName?.takeIf(String::isNotBlank) ?: originalName
                val nextName = NameRules.applyPreset(currentName, settings)
                NamePreviewCandidate(
                    stableKey = "group:${group.id}",
                    stableIndex = group.id,
                    playlistId = group.playlistId,
                    groupId = group.id,
                    originalName = originalName,
                    currentName = currentName,
                    nextName = nextName,
                    categoryName = group.categoryId ?: "",
                    sourceUrl = "",
                    changed = nextName != currentName,
                )
            }
        }
    }
}
