package app.epg

import android.widget.Button
import android.widget.EditText
import app.session.PinCheckResult
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import obrafen.ui.Callback
import obrafen.ui.PinCancelListener

/**
 * The guide's parental PIN dialog callbacks: kind 0 is handed in as the cancel callback, kind 1
 * as the handler of a PIN that did not pass. Either way focus wrapping ends with the dialog.
 */
class EpgFragmentCallbacks(
    private val fragment: EpgFragment,
    private val kind: Int,
) : Callback, PinCancelListener {

    override fun onCancel() {
        fragment.focusWrapEnabled = false
    }

    /** A wrong PIN also marks the field; the confirm button is enabled again for a retry. */
    override fun onPinResult(result: PinCheckResult, dismiss: BackgroundTask, button: Button, pinInput: EditText) {
        if (!fragment.isAdded) {
            fragment.focusWrapEnabled = false
            return
        }
        val messageRes = when (result) {
            PinCheckResult.NOT_CONFIGURED -> R.string.error_pin_not_configured
            PinCheckResult.INACTIVE -> R.string.error_pin_inactive
            PinCheckResult.INCORRECT -> R.string.error_pin_incorrect
            else -> R.string.error_pin_generic
        }
        if (result == PinCheckResult.INCORRECT) pinInput.error = fragment.getString(messageRes)
        AppHelpers.showToastRes(fragment, messageRes, fragment.requireContext(), if (result == PinCheckResult.INCORRECT) 0 else 1)
        button.isEnabled = true
    }
}
