/*
 * Writes previewed rename results back to the database and records which groups and playlists were
 * touched. In channel mode each row updates a channel and adds its affected group id. Otherwise
 * each row sets a group's custom name and adds that group's id. Both sets are filled in place, so
 * duplicates collapse and first-seen order is kept.
 */
package app.namerules

fun updateChannelGroups(
    options: NameRuleContext,
    channels: List<NamePreviewRow>,
    database: ChannelNameRules,
    primaryIds: LinkedHashSet<Long>,
    secondaryIds: LinkedHashSet<Long>,
) {
    when (options.targetMode) {
        RuleTarget.CHANNELS -> {
            channels.forEach {
                // A result equal to the source name is passed as null rather than as the unchanged
                // text.
                val newName = it.resultName.takeIf { value -> value != it.sourceName }
                database.database.chaineTVDao().updateByKey(newName, options.userId, it.itemId.toInt(), it.playlistId)
                if (it.affectedGroupId > 0L) {
                    primaryIds.add(it.affectedGroupId)
                }
                if (it.playlistId > 0L) {
                    secondaryIds.add(it.playlistId)
                }
            }
        }

        else -> {
            channels.forEach {
                val newName = it.resultName.takeIf { value -> value != it.sourceName }
                database.database.groupDao().findById(it.itemId)?.let { group ->
                    group.customName = newName
                    database.database.groupDao().updateGroup(group)
                }
                // The id is recorded even when no group with that id is found.
                primaryIds.add(it.itemId)
                if (it.playlistId > 0L) {
                    secondaryIds.add(it.playlistId)
                }
            }
        }
    }
}
