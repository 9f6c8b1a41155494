/*
 * Dismisses the AlertDialog it was built with when the view is tapped. The mode only picks a
 * branch, and every branch ends in dismiss(), so modes differ only in whether they read
 * FilmsActivity.decelerateInterpolator first.
 */
package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Click listener that dismisses a dialog.
 */
public final class DialogDismissListener2 implements android.view.View.OnClickListener {
    public final int mode;
    // All modes dismiss the dialog; modes other than 0 first read FilmsActivity's interpolator

    public final android.app.AlertDialog dialog;

    public DialogDismissListener2(android.app.AlertDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (mode) {
            case 0: {
                this.dialog.dismiss();
                break;
            }
            case 1: {
                // Calling getClass() on a null static field throws NullPointerException. In modes
                // 1 and above, a null interpolator therefore ends the click before the dialog is
                // dismissed.
                FilmsActivity.decelerateInterpolator.getClass();
                this.dialog.dismiss();
                break;
            }
            default: {
                FilmsActivity.decelerateInterpolator.getClass();
                this.dialog.dismiss();
                break;
            }
        }
    }
}
