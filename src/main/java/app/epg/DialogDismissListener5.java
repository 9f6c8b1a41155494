/*
 * Click listener that dismisses the dialog it was built with. Modes 0, 1, 2 and any other value
 * all take the same action, so mode only tells the creation sites apart.
 */
package app.epg;

import android.app.Dialog;
import android.view.View;

// Lambdas extracted from ContentMoreInfoActivity and VideoPlayerActivity_TV
public final class DialogDismissListener5 implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;

    public DialogDismissListener5(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override public final void onClick(View v) {
        // The dialog comes from a final field, so one listener always closes the same dialog.
        Dialog d = dialog;
        switch (mode) {
            case 0: {
                d.dismiss();
                return;
            }
            case 1: {
                d.dismiss();
                return;
            }
            case 2: {
                d.dismiss();
                return;
            }
            default: {
                d.dismiss();
                return;
            }
        }
    }
}
