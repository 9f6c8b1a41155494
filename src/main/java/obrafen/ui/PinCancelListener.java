package obrafen.ui;

import android.widget.Button;
import android.widget.EditText;

import app.epg.BackgroundTask;
import app.session.PinCheckResult;

/**
 * Receives every check of a PIN dialog that did not pass (or, when the caller wants it, the
 * outcome of the check), with the task that closes the dialog, its confirm button (disabled while
 * the check runs) and the PIN field.
 */
public interface PinCancelListener {
    void onPinResult(PinCheckResult result, BackgroundTask dismiss, Button button, EditText pinInput);
}
