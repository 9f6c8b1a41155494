package obrafen.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

/**
 * Clicks of EditEpgSourceDialogFragment: kind 0 a text field (focus it and open the soft
 * keyboard), kind 1 the cancel button (close the dialog).
 */
public final class EstimatorAnalyticsListener implements View.OnClickListener {
    public final EditEpgSourceDialogFragment fragment;
    public final int kind;

    public EstimatorAnalyticsListener(EditEpgSourceDialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            fragment.requestFocusOn(view);
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            fragment.dismiss();
        }
    }
}
