package app.epg

/**
 * Switches the fragment to its error state while it is still attached.
 */
internal class ErrorStateUpdater(
    private val fragment: com.albevo.wave_iptv.EpgFragment
) {
    fun update() {
        // applyDataState is called only while attached, since a detached fragment has no views to
        // update.
        if (fragment.isAdded) {
            com.albevo.wave_iptv.EpgFragment.applyDataState(fragment, LoadState2.ERROR)
        }
    }
}
