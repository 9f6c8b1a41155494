/*
 * Handles outcomes of a PIN dialog opened from a PreferencesFragment. A button task and a VALID
 * result both run their action first, then call requirePinThen again with the same items and
 * success and failure runnables to return to the menu. Every other result shows an error toast and
 * re-enables the confirm button.
 */
package app.epg;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.R;

import app.session.PinCheckResult;
import app.util.AppUtils;
import obrafen.ui.ButtonClickListener;
import obrafen.ui.PinCancelListener;

import java.util.ArrayList;

public final class PinDialogCallback implements ButtonClickListener, PinCancelListener {
    public final PreferencesFragment fragment;
    public final ArrayList items;
    public final Runnable onSuccess;
    public final Runnable onFailure;

    public PinDialogCallback(PreferencesFragment fragment, ArrayList items, Runnable onSuccess, Runnable onFailure) {
        this.fragment = fragment;
        this.items = items;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void onButtonClick(TaskRunnable task, Button pinButton) {
        // The task runs to completion on this thread before requirePinThen is called.
        task.run();
        // Retourner au menu
        fragment.requirePinThen(items, true, onSuccess, onFailure);
    }

    @Override
    public void onPinResult(PinCheckResult result, BackgroundTask callback, Button confirmButton, EditText pinInput) {

        switch (result) {
            case VALID:
                callback.run();
                // Retourner au menu
                fragment.requirePinThen(items, true, onSuccess, onFailure);

                break;

            case INCORRECT:
                // Wrong PIN: the input shows an inline error and a short toast repeats it.
                pinInput.setError(fragment.getString(R.string.error_pin_incorrect));
                AppUtils.makeCustomToast(fragment.requireContext(),
                        fragment.getString(R.string.error_pin_incorrect),
                        Toast.LENGTH_SHORT).show();
                // Re-enabled in each non-valid case so another PIN can be submitted.
                confirmButton.setEnabled(true);
                break;

            case INACTIVE:
                // Inactive PIN: a long toast only, with no field error.
                AppUtils.makeCustomToast(fragment.requireContext(),
                        fragment.getString(R.string.error_pin_inactive),
                        Toast.LENGTH_LONG).show();
                confirmButton.setEnabled(true);
                break;

            // Any other result falls back to the generic message.
            default:
                AppUtils.makeCustomToast(fragment.requireContext(),
                        fragment.getString(R.string.error_pin_generic),
                        Toast.LENGTH_LONG).show();
                confirmButton.setEnabled(true);
                break;
        }
    }
}
