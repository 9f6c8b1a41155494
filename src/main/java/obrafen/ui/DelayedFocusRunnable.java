package obrafen.ui;

import android.view.View;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

/**
 * Posted focus step of an EditEpgSourceDialogFragment field. Mode 0 repeats the focus request once
 * layout and window focus have settled; mode 1 is the delayed blur: when focus really left the
 * field, its keyboard and cursor are put away and manual focus mode ends.
 */
public final class DelayedFocusRunnable implements Runnable {
    public final EditEpgSourceDialogFragment fragment;
    public final View field;
    public final int mode;

    public DelayedFocusRunnable(EditEpgSourceDialogFragment fragment, View field, int mode) {
        this.fragment = fragment;
        this.field = field;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (!fragment.isAdded() || !field.isAttachedToWindow()) {
            return;
        }
        if (mode == 0) {
            if (field.isFocusable() && !field.isFocused()) {
                field.requestFocus();
            }
        } else if (!field.isFocused()) {
            fragment.focusField(field, false);
        }
    }
}
