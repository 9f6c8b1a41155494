/*
 * Turns a collection of numeric ids into an ordered set without duplicates and passes it to
 * GroupEntryInsertTask, run inside one database transaction. Returns the inserted count, or 0 when
 * there are no ids.
 */
package app.content

import app.customgroups.CustomGroupRepository
import com.albevo.wave_iptv.AppDatabase

class GroupEntryBatchJob(
    private val ids: Collection<Number>,
    private val database: CustomGroupRepository,
    private val contentType: String,
    private val groupId: Long,
    private val playlistId: Long,
    private val userId: Long
) {
    fun run(): Any? {
        if (ids.isEmpty()) return 0
        // LinkedHashSet drops repeats but keeps first-seen order, so ids [5, 3, 5] become {5, 3},
        // and positions follow input order.
        val contentIds = LinkedHashSet<Long>()
        for (item in ids) contentIds.add(item.toLong())
        if (contentIds.isEmpty()) return 0
        val task = GroupEntryInsertTask(contentType, database, groupId, contentIds, playlistId, userId)
        return (database.database as AppDatabase).runInTransaction(task)
    }
}
