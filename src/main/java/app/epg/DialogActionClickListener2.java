/*
 * Click listener that closes a dialog and then runs the Runnable stored as the second element of
 * the Pair at a fixed index of an action list.
 */
package app.epg;

import android.app.Dialog;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;

/**
 * Ferme le dialogue puis exécute l'action associée à la position.
 */
public final class DialogActionClickListener2 implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;
    /**
     * Pairs whose second element is a Runnable or null; the first element is not read here.
     */
    public final ArrayList actions;
    public final int position;

    public DialogActionClickListener2(Dialog dialog, ArrayList arrayList, int position, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.actions = arrayList;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Whatever the mode, the dialog is dismissed before the action is looked up and run; a
        // null action only closes the dialog, and an out-of-range position throws after the
        // dismiss.
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                Runnable runnable = (Runnable) ((Pair) this.actions.get(this.position)).second;
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            default:
                this.dialog.dismiss();
                Runnable runnable2 = (Runnable) ((Pair) this.actions.get(this.position)).second;
                if (runnable2 != null) {
                    runnable2.run();
                    return;
                }
                return;
        }
    }
}
