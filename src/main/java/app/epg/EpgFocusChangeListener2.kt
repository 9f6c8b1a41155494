/*
 * Passes each focus change of an EPG menu view, with its new focus state, to
 * EpgFragment.setMenuItemSelected when mode is 0 or 1. Any other mode leaves the fragment
 * untouched.
 */
package app.epg

import android.view.View

import com.albevo.wave_iptv.EpgFragment

internal class EpgFocusChangeListener2(
    private val fragment: EpgFragment,
    private val mode: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(
        view: View,
        hasFocus: Boolean
    ) {
        when (mode) {
            0 -> {
                fragment.setMenuItemSelected(view, hasFocus)
            }

            1 -> {
                fragment.setMenuItemSelected(view, hasFocus)
            }

            2 -> {
                fragment.javaClass
            }

            else -> {
                fragment.javaClass
            }
        }
    }
}
