/*
 * Loads custom group summaries and playlist groups for the LIVE, VOD and SERIE types on the IO
 * dispatcher, then writes them into the activity's per-type state. Each type that has a section
 * binding gets display items, a count label and a selected group id that still exists. After that,
 * currentType moves to the first non-empty type if the current one has no groups, and a group
 * filter whose group has vanished is cleared. First-load expansion runs next, then selectType and
 * updateGroupFilterButton. Being suspend, it must be called from a coroutine; the work after
 * withContext runs on the caller's dispatcher.
 */
package app.customgroups

import android.graphics.Color
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CustomGroupManagementActivity.applyGroups(
    refreshSearch: Boolean,
    scroll: Boolean,
    profileId: Long,
    playlistId: Long,
) {
    // Each type maps to its custom group summaries and the playlist groups they can be filtered by
    val loaded = withContext(Dispatchers.IO) {
        // Playlist groups come from sourcePlaylistId when it is set, otherwise from playlistId,
        // while custom groups always use playlistId. The six loads run one after another inside a
        // single IO block.
        mapOf(
            "LIVE" to Pair(
                repository.loadCustomGroupSummaries(profileId, playlistId, "LIVE"),
                repository.loadPlaylistGroups(profileId, sourcePlaylistId ?: playlistId, "LIVE")
            ),
            "VOD" to Pair(
                repository.loadCustomGroupSummaries(profileId, playlistId, "VOD"),
                repository.loadPlaylistGroups(profileId, sourcePlaylistId ?: playlistId, "VOD")
            ),
            "SERIE" to Pair(
                repository.loadCustomGroupSummaries(profileId, playlistId, "SERIE"),
                repository.loadPlaylistGroups(profileId, sourcePlaylistId ?: playlistId, "SERIE")
            )
        )
    }

    loaded.forEach { (type, result) ->
        val entitySummaries = result.first
        // Stored for every type, even one without a section, so the fallback check below sees all
        // three.
        groupsByType[type] = entitySummaries
        val binding = sectionBindings[type]
        if (binding != null) {
            val mapped = entitySummaries.map { summary ->
                val entity = summary.group
                // The name falls back from customName to originalName to the generic header
                // string.
                val name = entity.customName ?: entity.originalName ?: getString(R.string.custom_groups_header_title)
                // A blank or missing color gives 0. A color that Color.parseColor rejects, such as
                // "red-ish", becomes the first palette color's hex, or "#FFB300" when the palette
                // is empty.
                val colorInt = entity.accentColor?.takeIf { it.isNotBlank() }?.let {
                    runCatching { Color.parseColor(it) }.getOrElse {
                        val fallbackHex = paletteColors.firstOrNull()?.hex ?: "#FFB300"
                        Color.parseColor(fallbackHex)
                    }
                } ?: 0
                // entryCount both picks the plural form and fills the number, e.g. 1 item versus 3
                // items.
                val countText = resources.getQuantityString(
                    R.plurals.custom_groups_item_count,
                    summary.entryCount,
                    summary.entryCount
                )
                val scopeStringRes = if (summary.group.isAllPlaylists) {
                    R.string.custom_groups_meta_scope_all_playlists
                } else {
                    R.string.custom_groups_meta_scope_current_playlist
                }
                val metadata = getString(
                    R.string.custom_groups_meta_template,
                    countText,
                    getString(scopeStringRes)
                )
                ContentItem(id = entity.id, title = name, subtitle = metadata, accentColor = colorInt, type = type)
            }
            binding.adapter.replaceItems(mapped)
            // The header shows the list size in brackets, e.g. three groups gives "(3)".
            val countText = "(${mapped.size})"
            binding.countView.text = countText

            // The earlier selection is kept only if that group still exists. Otherwise the first
            // group's id is used, or null when the type has no groups.
            var newSelectedId = groupIdByType[type]
            if (newSelectedId == null || entitySummaries.none { it.group.id == newSelectedId }) {
                newSelectedId = entitySummaries.firstOrNull()?.group?.id
            }
            groupIdByType[type] = newSelectedId
            // Sections of other types show no highlighted item, although their id stays in
            // groupIdByType.
            if (type != currentType) {
                binding.adapter.setSelectedId(null)
            }
            updateSectionVisibility(type)
        }
        // Playlist groups are stored whether or not a section exists, and the filter check below
        // reads them.
        itemsByType[type] = result.second
    }

    val currentCollection = groupsByType[currentType]
    if (currentCollection.isNullOrEmpty()) {
        // Example: currentType "VOD" has no groups, LIVE has none and SERIE has some, so
        // currentType becomes "SERIE". If all three are empty, currentType is left as it was.
        val fallbackTypeCandidate = listOf("LIVE", "VOD", "SERIE").firstOrNull { type ->
            groupsByType[type]?.isNotEmpty() == true
        }
        if (fallbackTypeCandidate != null) {
            currentType = fallbackTypeCandidate
        }
    }

    // Drop the group filter when its group is no longer among the loaded ones
    val currentFilterId = groupFilterId
    if (currentFilterId != null) {
        // The filter is checked against its own type, or against currentType when none was
        // recorded. A miss clears all three filter fields together.
        val targetType = groupFilterType ?: currentType
        val exists = itemsByType[targetType]?.any { it.id == currentFilterId } == true
        if (!exists) {
            groupFilterId = null
            groupFilterValue = null
            groupFilterType = null
        }
    }

    // Only on the first call is the current section expanded and the others collapsed, without
    // animation. Later calls just refresh each section's visibility.
    if (firstLoad) {
        setSectionExpanded(currentType, expanded = true, animate = false)
        collapseOtherSections(currentType, animate = false)
        firstLoad = false
    } else {
        sectionBindings.keys.forEach { type -> updateSectionVisibility(type) }
    }

    // expand = true reselects the current type even if it did not change, so its group is settled.
    selectType(currentType, refreshSearch = refreshSearch, expand = true, scroll = scroll)
    updateGroupFilterButton()
}
