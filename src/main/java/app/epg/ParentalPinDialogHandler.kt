/*
 * Handles the steps of a parental PIN check for EpgFragment. onPinVerified opens the PIN dialog
 * for a valid profile, passing a new handler that carries the same fragment and action. That
 * handler's onButtonClick dismisses the dialog and runs the allowed action. Every exit path clears
 * focusWrapEnabled.
 */
package app.epg

import android.widget.Button
import app.session.PlaylistChangeListener
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import obrafen.ui.ButtonClickListener
import app.dialog.GroupEntityCreator

class ParentalPinDialogHandler(
        private val onDialogConfirmed: EpgFragment,
        private val onAllowed: () -> Any?,
    ) : PlaylistChangeListener, ButtonClickListener {
        override fun onPinVerified(selectedProfileId: Long) {
            val fragment = onDialogConfirmed
            val action = onAllowed
            // A detached fragment cannot show dialogs, so only focus wrapping is reset.
            if (!fragment.isAdded) {
                fragment.focusWrapEnabled = false
                return
            }
            // A profile ID of zero or less means no PIN is configured, so a toast is shown
            // instead.
            if (selectedProfileId <= 0L) {
                AppHelpers.showToastRes(fragment, R.string.error_pin_not_configured, fragment.requireContext(), 1)
                fragment.focusWrapEnabled = false
                return
            }
            GroupEntityCreator.showParentalPinDialog(
                fragment.requireActivity(),
                selectedProfileId,
                fragment.getString(R.string.dialog_parental_verify_title),
                fragment.getString(R.string.dialog_profile_pin_settings_message),
                fragment.getString(R.string.dialog_parental_verify_button),
                ParentalPinDialogHandler(fragment, action),
                EpgFragmentCallbacks(fragment, 0),
                EpgFragmentCallbacks(fragment, 1)
            )
        }

        override fun onButtonClick(dismissAction: TaskRunnable, button: Button) {
            val fragment = onDialogConfirmed
            val action = onAllowed
            // Dismisses first, then resets focus wrapping, then runs the allowed action.
            dismissAction.run()
            fragment.focusWrapEnabled = false
            action.invoke()
        }
    }
