/*
 * Runs when a dialog is shown. It sizes the window of the first dialog in the shared array to full
 * width and content height, makes the given RecyclerView focusable and posts a
 * RecyclerPostRunnable on it. The variant fixed at construction picks one of two near-identical
 * branches: 0 also makes the window background transparent and passes 21 to the runnable, and any
 * other value passes 23.
 */
package app.util;

import android.content.DialogInterface;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AppDialog;
import app.epg.RecyclerPostRunnable;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int variant;
    /**
     * Only index 0 is read. If it is null when onShow runs, the window setup is skipped but the
     * list is still prepared.
     */
    public final AppDialog[] dialogs;
    public final RecyclerView recyclerView;

    public DialogShowListener(AppDialog[] dialogs, RecyclerView recyclerView, int variant) {
        this.variant = variant;
        this.dialogs = dialogs;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.variant) {
            case 0: {
                AppDialog[] shownDialogs = this.dialogs;
                RecyclerView list = this.recyclerView;
                try {
                    AppDialog dialog = shownDialogs[0];
                    if (dialog != null && dialog.getWindow() != null) {
                        shownDialogs[0].getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the
                        // full width and is only as tall as its content.
                        shownDialogs[0].getWindow().setLayout(-1, -2);
                    }
                    list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    list.setFocusable(true);
                    list.setFocusableInTouchMode(true);
                    // Posting defers the runnable to a later turn of the UI thread's queue, after
                    // onShow has returned.
                    list.post(new RecyclerPostRunnable(
                            list,
                            21
                    ));
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            default: {
                AppDialog[] shownDialogs = this.dialogs;
                RecyclerView list = this.recyclerView;
                try {
                    AppDialog dialog = shownDialogs[0];
                    if (dialog != null && dialog.getWindow() != null) {
                        shownDialogs[0].getWindow().setLayout(-1, -2);
                    }
                    list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    list.setFocusable(true);
                    list.setFocusableInTouchMode(true);
                    list.post(new RecyclerPostRunnable(
                            list,
                            23
                    ));
                    return;
                } catch (Exception e) {
                    return;
                }
            }
        }
    }
}
