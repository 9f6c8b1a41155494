/*
 * Listens for D-pad and back keys on a dialog's two buttons; it acts only on key-down and consumes
 * only the keys it uses, so other keys fall through unhandled.
 */
package app.epg;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

/**
 * Keys of a two-button dialog: left and right move the focus between the buttons, back closes
 * the dialog.
 */
public final class FocusKeyListener implements View.OnKeyListener {
    public final Dialog dialog;
    public final View firstButton;
    public final View secondButton;
    public final int kind;

    public FocusKeyListener(Dialog dialog, View firstButton, View secondButton, int kind) {
        this.dialog = dialog;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dialog.dismiss();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Left and right both swap focus instead of moving by direction: with the first
                // button focused, focus goes to the second, and otherwise, whether the second or
                // neither button holds it, focus goes to the first.
                View target = firstButton.hasFocus() ? secondButton : firstButton;
                target.requestFocus();
                return true;
            default:
                return false;
        }
    }
}
