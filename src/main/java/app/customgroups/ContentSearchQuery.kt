package app.customgroups

import app.content.CustomGroupContent
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope

/**
 * The grid's search: content of the current type (of the source playlist when one is chosen)
 * whose name is like any variant of the query, kept when it matches the normalized query.
 */
class ContentSearchQuery(
    private val query: String,
    private val activity: CustomGroupManagementActivity,
    private val userId: Long,
    private val likeVariants: List<String>,
    private val normalizedQuery: String,
) : suspend (CoroutineScope) -> List<CustomGroupContent> {
    override suspend fun invoke(scope: CoroutineScope): List<CustomGroupContent> {
        // A blank query has no variants and lists the type's content up to the limit.
        val patterns = if (query.isBlank()) emptyList() else likeVariants.ifEmpty { listOf(query.trim()) }
        return activity.repository.findContent(userId, activity.currentType, activity.sourcePlaylistId, null, patterns, SEARCH_LIMIT)
            .filter { CustomGroupManagementActivity.matchesQuery(it, normalizedQuery) }
    }

    companion object {
        const val SEARCH_LIMIT = 300
    }
}
