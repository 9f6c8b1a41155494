/*
 * Forwards a stored item id and index to the films list adapter's selectSection.
 */
package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Passes an item id and index to the films list adapter of FilmsActivity.
 */
public final class FilmPositionTask implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final long itemId;
    public final int index;

    public FilmPositionTask(FilmsActivity activity, long itemId, int index, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.itemId = itemId;
        this.index = index;
    }


    @Override
    public final void run() {
        // Both branches make the same call, so the mode does not change the outcome.
        switch (mode) {
            case 0:
                FilmsActivity f = this.activity;
                FilmsListAdapter adapter = f.filmsListAdapter;
                long id = this.itemId;
                int idx = this.index;
                // selectSection takes the index first and the id second, the reverse of the
                // constructor's order.
                adapter.selectSection(idx, id);
                return;

            default:
                FilmsActivity fx = this.activity;
                FilmsListAdapter ad = fx.filmsListAdapter;
                long idValue = this.itemId;
                int i = this.index;
                ad.selectSection(i, idValue);
        }

    }
}
