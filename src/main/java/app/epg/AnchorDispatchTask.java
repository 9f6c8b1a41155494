package app.epg;

import android.view.View;

import app.history.FilmsHistoryAdapter;

/**
 * Options popup action of a history card (OptionsPopupTask, kind 11): closes the popup and opens
 * the films screen's group picker for the item at the card, as DispatchTask's kind 10 does for
 * the grid.
 */
public final class AnchorDispatchTask implements Runnable {
    public final FilmsHistoryAdapter adapter;
    public final Object item;
    public final View anchor;
    public final int kind;

    public AnchorDispatchTask(FilmsHistoryAdapter adapter, Object item, View anchor, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.anchor = anchor;
        this.kind = kind;
    }

    @Override
    public final void run() {
        adapter.dismissPopup();
        FilmsCallback listener = adapter.itemClickListener;
        if (listener != null) {
            listener.activity.showGroupPicker(anchor, item);
        }
    }
}
