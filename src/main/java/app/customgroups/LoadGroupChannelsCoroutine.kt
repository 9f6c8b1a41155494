/*
 * Loads candidate items for a custom group on Dispatchers.IO: a blank query returns
 * TypeItemLoader's list for the current type unfiltered, otherwise each search term's
 * ContentSearch results are merged and filtered by matchesQuery.
 */
package app.customgroups

import app.content.ContentSearch
import app.content.CustomGroupContent
import app.content.TypeItemLoader
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadGroupChannelsCoroutine(
    val original: String,
    val activity: CustomGroupManagementActivity,
    val searchLimit: Long,
    val localizedSearchTerms: List<String>,
    val normalizedQuery: String
) {

    suspend fun run(): List<CustomGroupContent> {
        if (original.isBlank()) {
            return withContext(
                Dispatchers.IO,
                TypeItemLoader(
                    activity.currentType,
                    activity.sourcePlaylistId,
                    activity.repository,
                    searchLimit
                )
            ) as List<CustomGroupContent>
        }
        // Without localized terms the raw query is the single term; terms are searched one after
        // another.
        val terms = if (localizedSearchTerms.isEmpty()) listOf(original) else localizedSearchTerms
        // Keys look like T:5@2 for type T, id 5 and playlist 2; the LinkedHashMap keeps the order
        // in which keys were first inserted.
        val output = LinkedHashMap<String, CustomGroupContent>()
        terms.forEach { term ->
            (withContext(
                Dispatchers.IO,
                ContentSearch(
                    term,
                    activity.currentType,
                    activity.sourcePlaylistId,
                    activity.repository,
                    searchLimit,
                    60
                )
            ) as List<CustomGroupContent>
                    ).forEach { item ->
                    // The first result per type, content id and playlist wins
                    output.putIfAbsent(
                        "${item.type}:${item.id}@${item.playlistId}",
                        item
                    )
                }
        }
        // Filtering runs after merging, so an item found by any term is kept only if it matches
        // normalizedQuery.
        return output.values.filter { CustomGroupManagementActivity.matchesQuery(it, normalizedQuery) }.toList<CustomGroupContent>()
    }
}
