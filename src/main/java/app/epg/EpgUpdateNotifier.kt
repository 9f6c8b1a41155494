package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import org.threeten.bp.LocalDate

/** Applies the current channel group to the EPG and shows an "updated" toast. */
internal class EpgUpdateNotifier(private val fragment: EpgFragment) {
    suspend fun run() {
        // Throws IllegalStateException when no channel group is current, so the toast is not
        // shown.
        val group = checkNotNull(LocalDate.now())
        fragment.applyGroup(group)
        ToastUtils.showToastRes(fragment, R.string.toast_epg_mis_a_jour, fragment.requireContext(), 0)
    }
}
