package obrafen.ui;

import android.widget.Button;

import app.epg.BackgroundTask;

/** Receives a PIN the user typed in a PIN dialog, with the task that closes the dialog and its submit button. */
public interface PinSubmitCallback {
    void onPinSubmitted(BackgroundTask cancel, Button submitButton, String enteredPin);
}
