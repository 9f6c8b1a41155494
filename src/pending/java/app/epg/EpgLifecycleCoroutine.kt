package app.epg

import androidx.lifecycle.t0_2
import com.albevo.wave_iptv.EpgFragment

/**
 * Registers an EpgUpdateCollector against the view lifecycle owner, not the fragment's own
 * lifecycle, so collection is tied to the view.
 */
class EpgLifecycleCoroutine(private val fragment: EpgFragment) {
    suspend fun run() {
        t0_2.i(
            fragment.viewLifecycleOwner,
            EpgUpdateCollector(fragment)
        )
    }
}
