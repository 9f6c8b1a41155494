/*
 * Gives a dialog's text field focus once the dialog appears. Mode 0 requests focus immediately,
 * and any other mode posts a FocusRunnable built with kind 0 to the field, so that work runs on a
 * later pass of the view's message queue instead of inside the show callback.
 */
package app.epg;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.M3ULoadingActivity;

import app.theme.FocusRunnable;

import java.util.regex.Pattern;

public final class DialogShowListener5 implements DialogInterface.OnShowListener {
    public final int mode;
    public final TextInputEditText input;

    public DialogShowListener5(TextInputEditText input, int mode) {
        this.mode = mode;
        this.input = input;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        TextInputEditText input = (TextInputEditText) this.input;
        switch (mode) {
            case 0:
                Pattern codePattern = M3ULoadingActivity.HTTP_CODE_PATTERN;
                input.requestFocus();
                return;
            default:
                Runnable task = new FocusRunnable(input, 0);
                input.post(task);
                return;
        }
    }
}
