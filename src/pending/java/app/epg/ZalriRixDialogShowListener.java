/*
 * When the dialog appears, makes its AlertDialog list focusable for key and remote navigation,
 * installs a DialogItemClickListener built from the stored choices, checked flags and callback,
 * and gives the list focus. A dialog that is not an android.app.AlertDialog, or that has no list,
 * is left as it is.
 */
package app.epg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.albevo.wave_iptv.ZalriRixFragment;

import java.util.List;

public final class ZalriRixDialogShowListener implements DialogInterface.OnShowListener {
    public final long dialogId;
    public final List choices;
    public final ZalriRixFragment fragment;
    public final boolean[] checked;
    public final ResultCallback3 selectionListener;

    public ZalriRixDialogShowListener(final ZalriRixFragment fragment, final long dialogId, final List choices, final boolean[] array, final ResultCallback3 selectionListener) {
        this.fragment = fragment;
        this.dialogId = dialogId;
        this.choices = choices;
        this.checked = array;
        this.selectionListener = selectionListener;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        if (dialogInterface instanceof AlertDialog) {
            ListView listView = ((AlertDialog) dialogInterface).getListView();
            if (listView != null) {
                // Rendre la liste navigable au clavier / à la télécommande
                listView.setItemsCanFocus(true);
                listView.setFocusable(true);
                listView.setFocusableInTouchMode(true);
                AlertDialog dialog = (AlertDialog) dialogInterface;
                // The checked array is passed on by reference, so the listener and this object
                // share the same flags. The dialog is passed too, so the listener can act on it.
                listView.setOnItemClickListener(new DialogItemClickListener(this.fragment, this.dialogId, this.choices, this.checked, this.selectionListener, dialog));
                listView.requestFocus();
            }
        }
    }
}
