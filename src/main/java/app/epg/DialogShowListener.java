/*
 * When a dialog is shown, gives its list view DPAD focus and hands the list's item clicks to a
 * ContentItemClickListener. That listener is built from the stored activity, debounce time, items
 * and owner, plus the dialog itself.
 */
package app.epg;

import android.content.DialogInterface;


import com.albevo.wave_iptv.ContentMoreInfoActivity;

import java.util.List;

/**
 * Makes the dialog's list view focusable for DPAD navigation and routes its item clicks
 * to a {@link ContentItemClickListener}.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final ContentMoreInfoActivity activity;
    public final long debounceTime;
    public final List items;
    public final MoreInfoHolder owner;

    public DialogShowListener(ContentMoreInfoActivity activity, long debounceTime, List items, MoreInfoHolder owner) {
        this.activity = activity;
        this.debounceTime = debounceTime;
        this.items = items;
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        ContentMoreInfoActivity activity = this.activity;
        // Only an appcompat AlertDialog exposes getListView here. Any other dialog type, or an
        // AlertDialog without a list, is left untouched.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            androidx.appcompat.app.AlertDialog appDialog = (androidx.appcompat.app.AlertDialog) dialog;
            android.widget.ListView listView = appDialog.getListView();
            if (listView != null) {
                listView.setItemsCanFocus(true);
                listView.setFocusable(true);
                listView.setFocusableInTouchMode(true);

                // A fresh click listener is installed on every show, so it always holds the dialog
                // instance that was just shown.
                listView.setOnItemClickListener(new ContentItemClickListener(activity, this.debounceTime, this.items, this.owner, appDialog));
                // Taking focus moves DPAD input onto the list as soon as the dialog appears.
                listView.requestFocus();
            }
        }
    }
}
