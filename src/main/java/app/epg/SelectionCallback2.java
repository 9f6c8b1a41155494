/*
 * The one-element array acts as an out-parameter shared with whoever built the callback, who reads
 * the choice after the dialog closes; both branches of onSelected behave the same, so mode changes
 * nothing.
 */
package app.epg;

import app.theme.ChoiceItem;
import app.theme.SelectionCallback;
import app.dialog.AppDialog;

/**
 * Stores the picked item in results[0] and closes the dialog.
 */
public final class SelectionCallback2 implements SelectionCallback {

    public final int mode;
    /**
     * Must have at least one slot; a later pick overwrites an earlier one.
     */
    public final ChoiceItem[] results;
    public final AppDialog dialog;

    public SelectionCallback2(ChoiceItem[] choiceItemArr, AppDialog appDialog, int i) {
        this.mode = i;
        this.results = choiceItemArr;
        this.dialog = appDialog;
    }

    @Override
    public final void onSelected(ChoiceItem choiceItem) {
        switch (this.mode) {
            case 0:
                this.results[0] = choiceItem;
                this.dialog.dismiss();
                return;
            default:
                this.results[0] = choiceItem;
                this.dialog.dismiss();
                return;
        }
    }
}
