/*
 * Completes the rename dialog once it appears. The fragment, field, entry and position are only
 * held here, to build the ConfirmClickListener that then handles the Rename button. Focus and the
 * keyboard come last, after the button is wired.
 */
package app.epg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.google.android.material.textfield.TextInputEditText;

import app.dialog.AppDialog;

/**
 * The channel rename dialog is shown: its Rename button gets the check-and-save listener (so a
 * blank name keeps the dialog open), and the name field takes the focus with the keyboard.
 */
public final class RenameShowListener implements DialogInterface.OnShowListener {
    public final ChannelVisibilityListFragment fragment;
    public final TextInputEditText input;
    public final ChannelEntry entry;
    public final int position;

    public RenameShowListener(ChannelVisibilityListFragment fragment, TextInputEditText input, ChannelEntry entry, int position) {
        this.fragment = fragment;
        this.input = input;
        this.entry = entry;
        this.position = position;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AppDialog dialog = (AppDialog) dialogInterface;
        // The listener is attached here, once the dialog is shown and its button can be fetched. A
        // dialog that has no positive button gets no listener.
        Button rename = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (rename != null) {
            rename.setOnClickListener(new ConfirmClickListener(fragment, input, dialog, entry, position));
        }
        if (input != null) {
            input.requestFocus();
            // SHOW_IMPLICIT asks for the keyboard in response to the focus given just above,
            // rather than forcing it. A missing input manager skips only the keyboard.
            InputMethodManager imm = (InputMethodManager) fragment.requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
