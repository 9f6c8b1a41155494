/*
 * Prepares the rename dialog once it is shown by focusing the text field, asking for the soft
 * keyboard and installing the positive button handler.
 */
package app.epg;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.GroupListFragment;

/**
 * Affiche le clavier et branche le bouton de validation de la boîte de dialogue de renommage.
 */
public final class GroupRenameDialogListener implements DialogInterface.OnShowListener {
    public final GroupListFragment fragment;
    public final TextInputEditText input;
    public final String text;
    public final ChannelGroup pendingAction;

    public GroupRenameDialogListener(GroupListFragment fragment, TextInputEditText input, String text, ChannelGroup pendingAction) {
        this.fragment = fragment;
        this.input = input;
        this.text = text;
        this.pendingAction = pendingAction;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        GroupListFragment fragment = this.fragment;
        AlertDialog dialog = (AlertDialog) dialogInterface;
        TextInputEditText input = this.input;
        if (input != null) {
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // SHOW_IMPLICIT asks for the keyboard without forcing it; nothing is requested
                // when the input method service is absent.
                input.requestFocus();
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        // AlertDialog creates its buttons only when shown. A listener set here replaces the
        // default one that would dismiss the dialog, which leaves DialogClickListener2 to handle
        // confirmation.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DialogClickListener2(fragment, input, dialog, text, pendingAction));
    }
}
