/*
 * Turns the stored entries of one custom group into keys made of content id, playlist id and
 * content type, in the order the entry DAO returns them.
 */
package app.content

import app.customgroups.CustomGroupRepository
import kotlinx.coroutines.CoroutineScope

class CustomGroupEntryLoader(
    private val database: CustomGroupRepository,
    private val groupId: Long,
) : suspend (CoroutineScope) -> List<CustomGroupEntryKey> {
    override suspend fun invoke(scope: CoroutineScope): List<CustomGroupEntryKey> =
        database.customGroupEntryDao.listForGroup(groupId)
            .map { CustomGroupEntryKey(it.contentId, it.playlistId, it.contentType) }
}
