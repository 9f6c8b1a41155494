/*
 * Click handler for dialog buttons. Types 0 and 1 call AppUtils.closePremiumOverlay and every
 * other type calls AppUtils.dismissCurrentDialog; each type then calls pause() on the
 * StateListener.
 */
package app.util;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {

    public final int type;
    public final StateListener dialog;

    public DialogButtonListener(StateListener dlg, int type) {
        this.type = type;
        this.dialog = dlg;
    }

    /**
     * dialog is dereferenced on every click, so a null listener passed to the constructor throws
     * here.
     */
    @Override
    public void onClick(View v) {
        switch (type) {
            case 0:
            case 1:
            {
                AppUtils.closePremiumOverlay();
                dialog.pause();
                break;
            }
            case 2:
            {
                AppUtils.dismissCurrentDialog();
                dialog.pause();
                break;
            }
            default:
            {
                AppUtils.dismissCurrentDialog();
                dialog.pause();
            }
        }
    }

}
