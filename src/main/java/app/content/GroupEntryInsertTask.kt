/*
 * Adds content ids to a custom group, skipping ids already present for the same playlist and
 * content type. New rows are appended after the group's current entries with consecutive positions
 * and one shared timestamp. It is a Callable, so the batch job can run it in a transaction. It
 * returns how many rows were inserted.
 */
package app.content

import app.customgroups.CustomGroupRepository
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable

class GroupEntryInsertTask(
    private val contentType: String,
    private val database: CustomGroupRepository,
    private val groupId: Long,
    private val contentIds: LinkedHashSet<Long>,
    private val playlistId: Long,
    private val userId: Long
) : Callable<Int> {
    override fun call(): Int {
        // The type is compared trimmed and upper-cased, so " live " matches a stored "LIVE", and
        // new rows store this normalized form.
        val normalized = contentType.trim().uppercase(Locale.ROOT)
        val dao = database.customGroupEntryDao as CustomGroupEntryDao
        // Only entries for this playlist and type count as existing; the same content id under
        // another playlist does not block insertion.
        val existing = dao.listForGroup(groupId)
            .asSequence()
            .filter { it.playlistId == playlistId && it.contentType.trim().uppercase(Locale.ROOT) == normalized }
            .map(ContentIdMapper.CONTENT_ID_MAPPER)
            .toMutableSet()
        // Positions continue from the group's total entry count across all playlists and types.
        // With 4 entries and two new ids, the new rows get positions 4 and 5.
        var nextPosition = dao.countForGroup(groupId)
        val timestamp = Date()
        val toInsert = ArrayList<CustomGroupEntryEntity>()
        for (contentId in contentIds) {
            // add returns false for an id already in the set, so present or repeated ids are
            // skipped and use no position.
            if (existing.add(contentId)) {
                val row = CustomGroupEntryEntity()
                row.groupId = groupId
                row.userId = userId
                row.playlistId = playlistId
                row.contentType = normalized
                row.contentId = contentId
                row.addedAt = timestamp
                row.position = nextPosition++
                toInsert.add(row)
            }
        }
        if (toInsert.isNotEmpty()) {
            dao.insertEntries(toInsert)
        }
        return toInsert.size
    }
}
