/*
 * Deferred focus helper for a TextInputEditText, built with an action code and run later. Code 0
 * requests focus and then turns on select-all-on-focus. Every other code requests focus only when
 * the field lacks it, then hides the text cursor.
 */
package app.theme;

import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

public final class FocusRunnable implements Runnable {
    public final int action;
    public final TextInputEditText input;

    public FocusRunnable(TextInputEditText textInputEditText, int i) {
        this.action = i;
        this.input = textInputEditText;
    }

    @Override
    public final void run() {
        TextInputEditText textInputEditText = this.input;
        // Case 1 and the default branch do the same work, so any code other than 0 gives the
        // cursor-hiding behaviour.
        switch (this.action) {
            case 0:
                textInputEditText.requestFocus();
                textInputEditText.setSelectAllOnFocus(true);
                return;
            case 1:
                int i = CustomGroupManagementActivity.FLAG_NONE;
                if (!textInputEditText.isFocused()) {
                    textInputEditText.requestFocus();
                }
                textInputEditText.setCursorVisible(false);
                return;
            default:
                int i2 = CustomGroupManagementActivity.FLAG_NONE;
                if (!textInputEditText.isFocused()) {
                    textInputEditText.requestFocus();
                }
                textInputEditText.setCursorVisible(false);
                return;
        }
    }
}
