/*
 * Maps a content type to a single update-policy merge for one playlist target.
 */
package app.content

import app.contentmanagement.state.ContentType

internal class ContentOperationDispatcher(
    private val operation: ContentType,
    private val manager: StorageManager,
    private val targetId: Long
) {
    /**
     * Ordinals 0 to 3 each enable one flag and ordinal 4 enables films and series together. Any
     * other ordinal merges nothing, so adding or reordering content types changes which flags are
     * set.
     */
    suspend fun execute() {
        // The declaration order of the content types selects which update flags are merged.
        when (operation.ordinal) {
            0 -> manager.getPlaylistStore().mergeUpdatePolicy(targetId, films = false, series = false, channels = true, epg = false)
            1 -> manager.getPlaylistStore().mergeUpdatePolicy(targetId, films = true, series = false, channels = false, epg = false)
            2 -> manager.getPlaylistStore().mergeUpdatePolicy(targetId, films = false, series = true, channels = false, epg = false)
            3 -> manager.getPlaylistStore().mergeUpdatePolicy(targetId, films = false, series = false, channels = false, epg = true)

            4 -> manager.getPlaylistStore().mergeUpdatePolicy(targetId, films = true, series = true, channels = false, epg = false)
        }
    }
}
