/*
 * Click handler that records a dialog's outcome in a shared one-element flag array and then closes
 * the dialog.
 */
package app.epg;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that sets the shared result flag and dismisses its dialog.
 */
public final class DismissClickListener implements View.OnClickListener {

    public final int action;
    /**
     * Shared with the code that built the dialog; only index 0 is written, so the array needs at
     * least one element.
     */
    public final boolean[] resultFlags;
    public final Dialog dialog;

    public DismissClickListener(boolean[] resultFlags, Dialog dialog, int action) {
        this.action = action;
        this.resultFlags = resultFlags;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Dialog d = dialog;
        boolean[] flags = resultFlags;
        // Every action value, unknown ones included, sets flags[0] to true and then dismisses, so
        // action does not change the outcome.
        switch (action) {
            case 0:
                flags[0] = true;
                d.dismiss();
                break;
            case 1:
                flags[0] = true;
                d.dismiss();
                break;
            default:
                flags[0] = true;
                d.dismiss();
                break;
        }
    }
}
