package app.history;

import app.epg.FilmsCallback;

/**
 * Options popup action of a history card (OptionsPopupTask): kind 0 removes the item from the
 * history, kind 1 opens its details, through the films screen as ActivityCallbackTask does for
 * the grid; then the popup closes.
 */
public final class HistoryActionTask implements Runnable {
    public final FilmsHistoryAdapter adapter;
    public final Object item;
    public final int kind;

    public HistoryActionTask(FilmsHistoryAdapter adapter, Object item, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final void run() {
        FilmsCallback listener = adapter.itemClickListener;
        if (listener != null) {
            if (kind == 0) {
                listener.activity.runItemAction(item);
            } else {
                listener.activity.showDetails(item);
            }
        }
        // The popup is dismissed even when no listener is set.
        adapter.dismissPopup();
    }
}
