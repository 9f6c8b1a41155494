package ui;

import app.epg.FilmsListAdapter;

/**
 * Empties the grouped list before a new group loads (the FilmsListAdapter counterpart of
 * ClearListTask); both modes do the same.
 */
public final class ListAdapterRefreshTask implements Runnable {
    public final FilmsListAdapter target;
    public final int mode;

    public ListAdapterRefreshTask(FilmsListAdapter target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void run() {
        target.sections.clear();
        target.notifyDataSetChanged();
    }
}
