/*
 * Passes a compound button's checked state to the settings fragment's view model as the enabled
 * setting, and every type value does the same.
 */
package app.dialog

import android.widget.CompoundButton
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsFragment

class SubtitlesCheckedListener(@JvmField val fragment: OpenSubtitlesSettingsFragment, @JvmField val type: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (type) {
            0 -> fragment.viewModel.setEnabled(isChecked)
            else -> fragment.viewModel.setEnabled(isChecked)
        }
    }
}
