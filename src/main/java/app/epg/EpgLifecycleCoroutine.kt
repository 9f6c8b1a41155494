/*
 * repeatOnLifecycle starts EpgUpdateCollector each time the fragment's view reaches STARTED and
 * cancels it when the view drops below STARTED.
 */
package app.epg

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.albevo.wave_iptv.EpgFragment

class EpgLifecycleCoroutine(private val fragment: EpgFragment) {
    suspend fun run() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(
            Lifecycle.State.STARTED,
            EpgUpdateCollector(fragment)
        )
    }
}
