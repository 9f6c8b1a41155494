/*
 * Dismiss handler that clears the shared AppUtils.currentDialog reference and then calls pause()
 * on the given StateListener. Both branches do the same, so mode does not change behaviour.
 */
package app.util;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final int mode;
    public final StateListener dialog;

    public DialogDismissListener(StateListener dlg, int mode) {
        this.mode = mode;
        this.dialog = dlg;
    }

    @Override
    public void onDismiss(DialogInterface dlg) {
        switch (mode) {
            case 0:
            {
                // Cleared before pause(), so pause() sees no current dialog.
                AppUtils.currentDialog = null;
                dialog.pause();
                break;
            }
            default:
            {
                AppUtils.currentDialog = null;
                dialog.pause();
            }
        }
    }

}
