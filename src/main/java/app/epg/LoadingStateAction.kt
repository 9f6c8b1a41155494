package app.epg

import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment

/**
 * Setzt den Ladezustand und laedt die Kanaele fuer den Filter, solange das Fragment angehaengt ist.
 * @param fragment Fragment fuer UI- oder Lifecycle-Zugriff.
 * @param filter Aktiver EPG-Filter fuer die Kanalgruppenanzeige.
 */
internal class LoadingStateAction(
    private val fragment: EpgFragment,
    private val filter: LocalDate
) {
    /**
     * Nothing happens once the fragment is detached; otherwise the loading state is set before the
     * channels are requested.
     */
    internal suspend operator fun invoke() {
        if (fragment.isAdded) {
            EpgFragment.applyDataState(fragment, LoadState2.LOADING)
            fragment.loadChannels(filter)
        }
    }
}
