package app.epg

import com.albevo.wave_iptv.PlaylistContentManagementFragment

class LifecycleCollector(val isMatchingClient: PlaylistContentManagementFragment) {


    /**
     * Suspends while running LifecycleBlock against the fragment's view lifecycle owner, not the
     * fragment's own lifecycle.
     */
    suspend operator fun invoke() {
        androidx.lifecycle.t0_2.i(isMatchingClient.getViewLifecycleOwner(), LifecycleBlock(isMatchingClient))
    }
}
