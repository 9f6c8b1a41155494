/*
 * Coroutine body that asks the fragment to load favorites with EPG data for the given date,
 * passing the force-reload flag through.
 */
package app.epg

import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

class EpgRefreshAction(
    private val fragment: EpgFragment,
    private val groupedChannels: LocalDate,
    private val forceReload: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.loadFavoritesWithEpg(groupedChannels, forceReload)
    }
}
