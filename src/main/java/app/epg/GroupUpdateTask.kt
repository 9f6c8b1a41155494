package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * Ausfuehrbare Einheit fuer Laufzeitpfade.
 * @param fragment Fragment fuer UI- oder Lifecycle-Zugriff.
 * @param group Gruppe, die dargestellt oder aktualisiert werden soll.
 * @param action Auszufuehrende Fachaktion.
 */
internal class GroupUpdateTask(
    private val fragment: EpgFragment,
    private val group: GroupEntity,
    private val action: Int
) : Runnable {
    /**
     * Actions 0, 2 and 4 only reload the group's channels; every other value also clears the
     * pending layout runnable and turns off autoplay before finishing the group update.
     */
    override fun run() {
        when (action) {
            0, 2, 4 -> {
                if (fragment.isAdded && !fragment.isDetached) {
                    EpgFragment.reloadGroupChannels(fragment, group)
                }
            }
            else -> {
                // These resets run even when the fragment is no longer attached, so the stale
                // runnable and the autoplay flag never outlive the update.
                fragment.pendingLayoutRunnable = null
                fragment.autoPlay = false
                if (fragment.isAdded && !fragment.isDetached) {
                    EpgFragment.finishGroupUpdate(fragment, group)
                }
            }
        }
    }
}
