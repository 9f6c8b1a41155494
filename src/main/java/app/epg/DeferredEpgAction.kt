/*
 * Runs one deferred step of an EpgFragment, picked by kind, once posted to a view's queue. Kind 0
 * chains a kind 3 instance 600 ms later. Kinds 1, 2 and 3 end the fragment's refresh unless flag
 * is true.
 */
package app.epg

import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment

// Deferred EPG screen step; kind selects the step to run.
class DeferredEpgAction(val kind: Int, val fragment: EpgFragment, val flag: Boolean) : Runnable {
    override fun run() {
        val fragment = this.fragment
        val flag = this.flag
        when (kind) {
            0 -> {
                fragment.groupChanged()
                // view?.postDelayed schedules nothing when the fragment has no view, so the kind 3
                // step then never clears focusTransient.
                fragment.view?.postDelayed(DeferredEpgAction(3, fragment, flag), 600)
            }
            1 -> {
                // Only a loadState equal to today's date posts the follow-up; any other day moves
                // focus to the previous button.
                if (fragment.loadState == LocalDate.now()) {
                    fragment.view?.postDelayed(EpgViewAction(fragment, 7), 200)
                } else {
                    fragment.prevButton?.requestFocus()
                }
                if (!flag) {
                    fragment.isRefreshing = false
                }
            }
            2 -> {
                fragment.contentView()
                if (!flag) {
                    fragment.isRefreshing = false
                }
            }
            3 -> {
                fragment.focusTransient = false
                if (!flag) {
                    fragment.isRefreshing = false
                }
            }
            else -> {
                // Opens the integrated menu only on an attached fragment that is not already
                // showing it.
                if (fragment.isAdded && !fragment.isDetached && !fragment.integratedMenuOpen) {
                    fragment.showIntegratedMenu(flag)
                }
            }
        }
    }
}
