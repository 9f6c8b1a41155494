package app.analytics;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

/**
 * Key listener of EditEpgSourceDialogFragment's dialog (kind 1): while the soft keyboard is up,
 * Back only puts it away; otherwise Back closes the dialog as usual.
 */
public final class SampleCache implements DialogInterface.OnKeyListener {
    public final EditEpgSourceDialogFragment fragment;
    public final int kind;

    public SampleCache(EditEpgSourceDialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || !fragment.imeVisible || fragment.focusedView == null) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            fragment.focusField(fragment.focusedView, false);
        }
        return true;
    }
}
