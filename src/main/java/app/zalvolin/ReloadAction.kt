/*
 * Runs one focus action on the fragment, chosen by [kind], and returns its result. Kinds 0 and 1
 * return Unit.
 */
package app.zalvolin

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.zalvolin.ZalvoLinFragment

class ReloadAction(val fragment: ZalvoLinFragment, val kind: Int) :
    () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                fragment.parentListener?.onZalvoLinRequestGuideFocus()
                Unit
            }
            1 -> {
                fragment.requestFocusOnTab()
                Unit
            }
            else -> fragment.requestFocusOnCreateButton()
        }
    }
}
