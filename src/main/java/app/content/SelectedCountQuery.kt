package app.content

import app.customgroups.CustomGroupRepository
import app.epg.BackgroundQueryTask

/** Removes the distinct content IDs from the group through a [BackgroundQueryTask]; returns how many went, 0 when there are none. */
class SelectedCountQuery(
    val ids: Collection<Number>,
    val repository: CustomGroupRepository,
    val title: String,
    val playlistId: Long,
    val userId: Long,
) {

    /**
     * Returns 0 without touching the database when there is nothing to remove.
     */
    suspend fun count(): Int {
        if (ids.isEmpty()) return 0
        // Converts every number to Long and removes duplicates, so 3 and 3L count once; fractional
        // values are truncated by toLong().
        val distinctIds = ids.mapTo(LinkedHashSet<Long>()) { it.toLong() }
        if (distinctIds.isEmpty()) return 0
        val backgroundQuery = BackgroundQueryTask(title, repository, playlistId, userId, distinctIds)
        return repository.database.runInTransaction(backgroundQuery) as Int
    }
}
