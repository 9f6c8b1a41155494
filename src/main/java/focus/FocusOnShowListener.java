package focus;

import android.content.DialogInterface;
import android.view.View;

/** Gives a dialog's button the focus once the dialog shows (remote navigation starts there). */
public final class FocusOnShowListener implements DialogInterface.OnShowListener {
    public final View view;
    public final int kind;

    public FocusOnShowListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        view.requestFocus();
    }
}
