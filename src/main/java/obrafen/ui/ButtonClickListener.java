package obrafen.ui;

import android.widget.Button;

import app.epg.TaskRunnable;

/**
 * Called by a PIN dialog once the PIN was accepted, with the task that hides the keyboard and
 * closes the dialog and the dialog's confirm button.
 */
public interface ButtonClickListener {
    void onButtonClick(TaskRunnable dismiss, Button button);
}
