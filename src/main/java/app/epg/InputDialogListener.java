/*
 * Hides the soft keyboard when a fragment's text-input dialog is dismissed, using the EditText's
 * window token.
 */
package app.epg;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/** A text-input dialog of a fragment closed (kind 1: channel rename): the keyboard goes away. */
public final class InputDialogListener implements DialogInterface.OnDismissListener {
    public final Fragment fragment;
    public final EditText input;
    public final int kind;

    public InputDialogListener(Fragment fragment, EditText input, int kind) {
        this.fragment = fragment;
        this.input = input;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Without an EditText there is no window token, and a detached fragment would make
        // requireContext throw, so both cases return early.
        if (input == null || fragment.getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) fragment.requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }
}
