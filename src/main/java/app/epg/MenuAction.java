/*
 * Shows a long-press menu for a film group and carries out its rename and hide actions, using a
 * fresh MenuAction of kind 10 for each role. resume builds the two-item menu, and onClick
 * dispatches the chosen item. Rename inflates a text dialog whose instance keeps the input field,
 * and onShow hands that field to DialogClickListener2. Hide runs this class's run on the
 * activity's executor, then posts ActionRunnable kind 9 back to the UI thread. Every dialog shown
 * increments the activity's isMenuShowing and openDialogCount, and onDismiss undoes them.
 */
package app.epg;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import app.async.callbacks.ActionRunnable;
import app.context.AppContext;
import app.dialog.AlertBuilder;
import app.dialog.AppDialog;
import app.util.StateListener;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import obrafen.ui.DialogStyler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Premium gate answers for group menus, chosen by kind.
 * 10: the films screen's group long press (ChannelHistoryManager.openGroupMenu): access granted
 * shows the group's actions, rename and hide; a refusal leaves the screen as it is.
 */
public final class MenuAction implements StateListener, DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener, Runnable {
    /**
     * Every method casts target to FilmsActivity and payload to GroupEntity.
     */
    public final Object target;
    public final Object payload;
    public final boolean flag;
    public final int kind;
    /** Kind 10 rename dialog: the name field (set once the dialog view is inflated). */
    private EditText input;

    public MenuAction(Object target, Object payload, boolean flag, int kind) {
        this.target = target;
        this.payload = payload;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public void resume() {
        // Only kind 10 is handled; any other kind fails loudly instead of doing nothing.
        if (kind != 10) {
            throw new IllegalStateException("MenuAction kind " + kind);
        }
        FilmsActivity activity = (FilmsActivity) target;
        // A finishing or destroyed activity cannot host a dialog, so the answer is dropped.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        GroupEntity group = (GroupEntity) payload;
        // The order of these items must match onClick, where index 0 renames and index 1 hides.
        CharSequence[] items = {
                activity.getString(R.string.btn_renommer),
                activity.getString(R.string.films_group_menu_hide)
        };
        AlertBuilder builder = new AlertBuilder(DialogStyler.wrapContext(activity))
                .setTitle(group.getCustomName())
                .setItems(items, new MenuAction(activity, group, false, 10))
                .setOnDismissListener(new MenuAction(activity, group, false, 10));
        AppDialog dialog = builder.create();
        // This bookkeeping is undone by the dismiss listener set above, so each show is paired
        // with one decrement.
        activity.isMenuShowing = true;
        activity.openDialogCount++;
        dialog.show();
    }

    @Override
    public void pause() {
    }

    /** Kind 10: 0 renames the group, 1 hides it for the user. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        FilmsActivity activity = (FilmsActivity) target;
        GroupEntity group = (GroupEntity) payload;
        // The menu is closed first, and its dismiss listener then releases its share of the dialog
        // count.
        dialog.dismiss();
        if (which == 0) {
            showRenameDialog(activity, group);
        } else if (which == 1) {
            ExecutorService executor = activity.executor;
            // A missing or shut-down executor is replaced and stored back, so later hides reuse
            // it.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
                activity.executor = executor;
            }
            // This new instance, with flag true, runs run() off the main thread.
            executor.execute(new MenuAction(activity, group, true, 10));
        }
    }

    /** The menu (or the rename dialog) closed: the screen may open another one. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        FilmsActivity activity = (FilmsActivity) target;
        activity.isMenuShowing = false;
        // The guard keeps the count from going below zero if dismissals outnumber the recorded
        // shows.
        if (activity.openDialogCount > 0) activity.openDialogCount--;
    }

    /** Kind 10, rename dialog shown: its positive button checks and saves the new name. */
    @Override
    public void onShow(DialogInterface dialog) {
        FilmsActivity activity = (FilmsActivity) target;
        GroupEntity group = (GroupEntity) payload;
        ((AppDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new DialogClickListener2(input, activity, group.getCustomName(), group, dialog, 1));
    }

    /**
     * Kind 10 hide step, off the main thread: the group is saved as hidden for the current user,
     * then ActionRunnable kind 9 takes it off the list (or only refreshes it when saving failed).
     */
    @Override
    public void run() {
        FilmsActivity activity = (FilmsActivity) target;
        GroupEntity group = (GroupEntity) payload;
        // This stays false on any exception, so kind 9 refreshes the list instead of removing the
        // group.
        boolean hidden = false;
        try {
            AppDatabase.getInstance(activity.getApplicationContext()).groupVisibilityDao()
                    .saveVisibility(new GroupVisibilityEntity(activity.userId, group.getId(), false));
            hidden = true;
        } catch (Exception e) {
            android.util.Log.e("FilmsActivity", "unable to hide group " + group.getId(), e);
        }
        // List changes must happen on the UI thread.
        activity.runOnUiThread(new ActionRunnable(activity, group, hidden, 9));
    }

    private void showRenameDialog(FilmsActivity activity, GroupEntity group) {
        AppContext themedContext = DialogStyler.wrapContext(activity);
        View dialogView = LayoutInflater.from(themedContext).inflate(R.layout.dialog_custom_group_text_input, null);
        TextInputLayout inputLayout = dialogView.findViewById(R.id.dialogInputLayout);
        if (inputLayout != null) {
            inputLayout.setHint(activity.getString(R.string.custom_groups_dialog_name_hint));
        }
        // This single instance serves as the dismiss listener and is also given to createDialog.
        // Its onShow reads the input field set here.
        MenuAction renameAction = new MenuAction(activity, group, false, 10);
        renameAction.input = dialogView.findViewById(R.id.dialogInputEditText);
        if (renameAction.input != null) {
            renameAction.input.setText(group.getCustomName());
            // The field is prefilled with the current name, and the cursor is placed after its
            // last character.
            renameAction.input.setSelection(renameAction.input.getText().length());
        }
        AlertBuilder builder = new AlertBuilder(themedContext)
                .setTitle(R.string.dialog_renommer_le_groupe)
                .setView(dialogView)
                .setNegativeButton(R.string.text_annuler, null)
                .setPositiveButton(R.string.btn_renommer, null)
                .setOnDismissListener(renameAction);
        Dialog dialog = DialogStyler.createDialog(builder, renameAction);
        // This is the same bookkeeping as for the menu, released by renameAction's onDismiss.
        activity.isMenuShowing = true;
        activity.openDialogCount++;
        dialog.show();
    }
}
