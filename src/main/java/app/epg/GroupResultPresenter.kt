/*
 * Pushes a loaded group's channel items into the fragment's grid, but only while the fragment is
 * attached. An empty list clears the channels and shows the no-favourites message in both view
 * modes. Otherwise it applies the items, clears the message and marks the data READY. Both paths
 * restore the default selected channel and end with refreshing set to false.
 */
package app.epg

import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

/**
 * Publie le résultat du chargement EPG d'un groupe ([items]/[channelsById]) vers la grille.
 * Sans effet si le fragment n'est plus attaché. Une liste vide affiche le message
 * « aucune chaîne en favori ».
 */
fun presentGroupResult(
    fragment: EpgFragment,
    items: ArrayList<Any>,
    group: LocalDate,
    channelsById: Map<String, ChaineTVEntity>,
    forceEmpty: Boolean
) {
    if (!fragment.isAdded) {
        return
    }

    // Captured before applyChannels replaces the list, then reapplied after it in both branches.
    val selectedChannelId = fragment.defaultChannelId
    if (items.isEmpty()) {
        fragment.applyChannels(emptyList(), emptyMap(), group, false)
        fragment.setSelectedChannelId(selectedChannelId)
        when (fragment.viewMode) {
            ViewMode.EPG -> {
                fragment.showMessage(
                    ErrorState(
                        fragment.getString(R.string.text_vous_navez_aucune_chaine_en_favori)
                    )
                )
            }
            ViewMode.GRID -> {
                // Only GRID mode also empties the grid adapter, and a null adapter skips that
                // step.
                fragment.gridAdapter?.updateData(emptyList(), emptyMap())
                fragment.showMessage(
                    ErrorState(
                        fragment.getString(R.string.text_vous_navez_aucune_chaine_en_favori)
                    )
                )
            }
        }
        fragment.refreshing = false
    } else {
        items.size

        channelsById.size

        group.toString()

        fragment.applyChannels(
            items = items,
            channelsById = channelsById,
            group = group,
            forceEpgRefresh = false
        )
        fragment.setSelectedChannelId(selectedChannelId)

        fragment.showMessage(DefaultLayoutSpec.INSTANCE)
        EpgFragment.applyDataState(fragment, LoadState2.READY)

        // lastUpdated is stamped only when the shown date is today, so loading tomorrow's guide
        // leaves it unchanged.
        if (group == LocalDate.now()) {
            val now = System.currentTimeMillis()
            fragment.lastUpdated.set(now)
        }

        fragment.refreshing = false
    }
}
