/*
 * Re-runs a LifecycleBlock every time the fragment's view lifecycle reaches STARTED, cancelling it
 * whenever the view falls below STARTED.
 */
package app.epg

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.albevo.wave_iptv.PlaylistContentManagementFragment

class LifecycleCollector(val isMatchingClient: PlaylistContentManagementFragment) {


    suspend operator fun invoke() {
        isMatchingClient.getViewLifecycleOwner().repeatOnLifecycle(Lifecycle.State.STARTED) { LifecycleBlock(isMatchingClient).invoke(this) }
    }
}
