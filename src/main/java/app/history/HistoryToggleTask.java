package app.history;

import app.epg.FilmsCallback;

/**
 * Options popup action of a history card (OptionsPopupTask): flips the item's favorite (kind 0)
 * or watched (kind 1) state through the films screen, like FilmsToggleTask does for the grid,
 * then closes the popup. enabled is the state before the toggle.
 */
public final class HistoryToggleTask implements Runnable {
    public final FilmsHistoryAdapter adapter;
    public final Object item;
    public final boolean enabled;
    public final int kind;

    public HistoryToggleTask(FilmsHistoryAdapter adapter, Object item, boolean enabled, int kind) {
        this.adapter = adapter;
        this.item = item;
        this.enabled = enabled;
        this.kind = kind;
    }

    @Override
    public final void run() {
        FilmsCallback listener = adapter.itemClickListener;
        if (listener != null) {
            if (kind == 0) {
                listener.activity.applyItemState(item, !enabled);
            } else {
                listener.activity.applyItemSelection(item, !enabled);
            }
        }
        // The popup is dismissed even when no listener is set.
        adapter.dismissPopup();
    }
}
