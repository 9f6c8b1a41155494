package app.content

import androidx.leanback.widget.GroupRepository

/**
 * Loads the entries of one custom group, keeping only content id, playlist id and content type.
 */
class CustomGroupEntryLoader(
    private val database: GroupRepository,
    private val groupId: Long,
) {
    suspend operator fun invoke(): List<CustomGroupEntryKey> =
        database.customGroupEntryDao.getEntriesForGroup(groupId)
            .map { CustomGroupEntryKey(it.contentId, it.playlistId, it.contentType) }
}
