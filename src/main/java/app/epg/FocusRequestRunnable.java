package app.epg;

import android.view.View;

import app.theme.ChoiceItem;
import app.theme.SelectionCallback;

/**
 * Delayed focus request: focuses the view, then hands the pending
 * {@link app.theme.ChoiceItem} held in a single-slot array to the callback
 * and clears the slot. Both modes behave the same.
 */
public final class FocusRequestRunnable implements Runnable {

    public final int mode;
    public final View view;
    public final ChoiceItem[] slots;
    public final SelectionCallback dispatcher;

    public FocusRequestRunnable(View view, ChoiceItem[] slots, SelectionCallback dispatcher, int mode) {
        this.mode = mode;
        this.view = view;
        this.slots = slots;
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:  {
                // Focus is requested first so the view is focused before the callback sees the
                // item.
                view.requestFocus();
                ChoiceItem[] slots = this.slots;
                ChoiceItem item = slots[0];
                if (item != null) {
                    dispatcher.onSelected(item);
                    // Cleared after dispatch, so a repeated run does not deliver the same item
                    // twice; an empty slot only moves focus.
                    slots[0] = null;
                }
                return;
            }
            default: {
                view.requestFocus();
                ChoiceItem[] slots = this.slots;
                ChoiceItem item = slots[0];
                if (item != null) {
                    dispatcher.onSelected(item);
                    slots[0] = null;
                }
                return;
            }
        }
    }
}
