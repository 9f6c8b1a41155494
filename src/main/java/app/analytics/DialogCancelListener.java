package app.analytics;

import android.app.Dialog;
import android.view.View;

/** Closes its dialog when a cancel, close or OK button is clicked; kind tells the callers apart. */
public final class DialogCancelListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int kind;

    public DialogCancelListener(Dialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
