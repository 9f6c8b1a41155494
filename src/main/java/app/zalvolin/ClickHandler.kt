/*
 * Routes one click listener to one of several screens by [kind], casting [target] to the type that
 * kind expects. A kind that does not match its target's type fails the cast when clicked. Kinds 0
 * and 1 forward to a parent or adapter listener. Kind 3 resets settings in place. Any kind other
 * than 0 to 4 asks the intro activity to confirm stopping.
 */
package app.zalvolin

import android.content.Context
import android.view.View
import app.zalririx.WaveOrderHolder
import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.zalvolin.ZalvoLinFragment
import com.albevo.wave_iptv.ui.dialogs.EpgSourceQrDialogFragment

/** View.OnClickListener shared by several screens; [kind] selects the action run on [target]. */
class ClickHandler(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // The parent restores the selection saved in its session; nothing happens when the
                // fragment has no parent listener.
                (target as ZalvoLinFragment).parentListener?.onZalvoLinRestoreSelection()
            }
            1 -> {
                (target as WaveOrderHolder).let {
                    // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) when the holder is
                    // not bound, and the listener receives that value as is.
                    it.adapter.listener?.onRemove(it.bindingAdapterPosition)
                }
            }
            // The Runnable runs on the click thread with no arguments.
            2 -> (target as Runnable).run()
            3 -> {
                (target as ZalriRixSettingsFragment).apply {
                    // Clears every key in the fragment's own prefs, then removes the one TV home
                    // flag that lives in a separate preferences file.
                    prefs.edit().clear().apply()
                    requireContext().applicationContext.getSharedPreferences("TvHomePreferences", Context.MODE_PRIVATE)
                        .edit().remove("tv_home_enabled").apply()
                    requireContext().applicationContext.applicationContext
                    // Runs after both edits so the screen re-reads the cleared values before the
                    // toast appears.
                    refresh()
                    Toast.makeText(requireContext(), getString(R.string.prefs_my_wave_reset_done), Toast.LENGTH_SHORT).show()
                }
            }
            4 -> (target as EpgSourceQrDialogFragment).let {
                // The isAdded check skips fragments that are not attached, so a repeated click
                // after dismissal does nothing.
                if (it.isAdded) it.dismissAllowingStateLoss()
            }
            else -> (target as AppIntroActivity).showStopLoadingConfirmation()
        }
    }
}
