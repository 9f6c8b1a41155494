package app.content

import androidx.leanback.widget.i2_2
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the entries of one custom group, keeping only content id, playlist id and content type.
 */
class CustomGroupEntryLoader(
    private val database: i2_2,
    private val groupId: Long,
) : suspend (CoroutineScope) -> List<CustomGroupEntryKey> {
    override suspend fun invoke(scope: CoroutineScope): List<CustomGroupEntryKey> =
        database.c.listForGroup(groupId)
            .map { CustomGroupEntryKey(it.contentId, it.playlistId, it.contentType) }
}
