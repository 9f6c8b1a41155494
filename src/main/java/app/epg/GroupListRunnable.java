/*
 * Drives focus and the rename dialog of GroupListFragment, picked by mode. Mode 0 focuses the row
 * at the position; if its view is not laid out yet, it scrolls to the row and posts mode 1 to try
 * again. Any other mode opens the rename dialog for that group when premium access has been
 * checked, and otherwise runs the premium access check.
 */
package app.epg;

import app.dialog.AlertBuilder;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import favorites.FavoriteCallback;
import app.dialog.DialogClickHandler;
import app.dialog.DispatchingClickListener;
import app.util.AppUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.R;

import obrafen.ui.DialogStyler;

/**
 * Focus and rename-dialog steps of GroupListFragment, chosen by mode.
 */
public final class GroupListRunnable implements Runnable {
    public final int mode;
    public final GroupListFragment fragment;
    public final int position;

    public GroupListRunnable(GroupListFragment fragment, int position, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.position = position;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 0:
                GroupListFragment gf = this.fragment;
                androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = gf.recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    View itemView = layoutManager.findViewByPosition(this.position);
                    if (itemView != null) {
                        itemView.requestFocus();
                        return;
                    }
                }

                // Not laid out yet: scroll to it and focus once it is bound
                gf.recyclerView.scrollToPosition(this.position);
                // Posting gives the scroll time to lay out the row before mode 1 looks for its
                // holder.
                gf.recyclerView.post(new GroupListRunnable(gf, this.position, 1));
                return;

            case 1:
                // If the row is still not bound at this point, focus is not retried.
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = this.fragment.recyclerView.findViewHolderForAdapterPosition(this.position);
                if (holder != null && holder.itemView != null) {
                    holder.itemView.requestFocus();
                    return;
                }

                return;

            default:
                GroupListFragment fragment = this.fragment;
                if (fragment.premiumChecked) {
                    // An edit in progress is ended first, with false passed to finishEditing,
                    // before the dialog opens.
                    boolean wasEditing = fragment.editing;
                    if (wasEditing) {
                        fragment.finishEditing(false);
                    }

                    // position must be a valid index into groups, or get throws before any dialog
                    // is built.
                    ChannelGroup item = (ChannelGroup)fragment.groups.get(this.position);
                    Context ctx = fragment.getContext();
                    // No dialog is built without a context, as when the fragment is detached.
                    if (ctx != null) {
                        // The dialog and its view are built on a themed wrapper of the fragment's
                        // context.
                        Context themedContext = DialogStyler.wrapContext(fragment.requireContext());
                        View dialogView = LayoutInflater.from(themedContext).inflate(R.layout.dialog_custom_group_text_input, null);
                        TextInputLayout til = (TextInputLayout)dialogView.findViewById(R.id.dialogInputLayout);
                        TextInputEditText input = (TextInputEditText)dialogView.findViewById(R.id.dialogInputEditText);
                        String originalName = item.displayName;
                        int hintRes = R.string.custom_groups_dialog_name_hint;
                        til.setHint(fragment.getString(hintRes));
                        if (input != null) {
                            input.setText(originalName);
                            // The cursor is placed at the end of the prefilled name; null text
                            // gives position 0.
                            int endPosition = input.getText() != null ? input.getText().length() : 0;
                            input.setSelection(endPosition);
                        }

                        AlertBuilder builder = (new AlertBuilder(themedContext)).setTitle(fragment.getString(R.string.dialog_renommer_le_groupe)).setView(dialogView);
                        int cancelRes = R.string.text_annuler;
                        int confirmRes = R.string.btn_renommer;
                        // The positive button is added with a null listener. createDialog below
                        // receives a GroupRenameDialogListener holding the input, the original
                        // name and the group.
                        builder.setNegativeButton(cancelRes, new DialogClickHandler(fragment, input, 8)).setPositiveButton(confirmRes, null);
                        // The restore-original-name button appears only for groups that have
                        // already been renamed.
                        if (item.renamed) {
                            DispatchingClickListener resetListener = new DispatchingClickListener(fragment, item, input, 1);
                            builder.setNeutralButton(R.string.button_group_restore_original_name, resetListener);
                        }

                        Dialog dialog = DialogStyler.createDialog(builder, new GroupRenameDialogListener(fragment, input, originalName, item));
                        // Dismissal is handled by a DialogDismissListener in mode 3 on the same
                        // input.
                        DialogStyler.attachDialogListener(dialog, new DialogDismissListener(fragment, input, 3));
                        dialog.show();
                    }
                } else {
                    String groupManagementTitle = fragment.getString(R.string.menu_gestion_des_groupes);
                    // requireActivity throws when the fragment is not attached, so the check runs
                    // only while it is added.
                    if (fragment.isAdded()) {
                        AppUtils.checkPremiumAccess(fragment.requireActivity(), groupManagementTitle, new FavoriteCallback(fragment, 17));
                    }
                }

        }

    }
}
