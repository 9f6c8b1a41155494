/*
 * Dismisses an AppDialog on the back key and consumes that event. Mode 0 reacts to the key
 * release; any other mode reacts to the key press.
 */
package app.epg;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Closes the dialog on the back key.
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final int mode;
    public final app.dialog.AppDialog dialog;

    public DialogKeyListener(app.dialog.AppDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

        switch (mode) {
            case 0: {
                // Dismiss when the back key is released
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                    // Returning true consumes the event. Other keys, and the back key's other
                    // action, return false and get the dialog's normal handling.
                    return true;
                }
                return false;
            }
            default: {
                // Dismiss when the back key is pressed
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        }
    }
}
