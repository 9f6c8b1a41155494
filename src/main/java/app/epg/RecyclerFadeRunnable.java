/*
 * Makes a RecyclerView fully opaque at most once, using the first element of a boolean array
 * passed in as the done flag; both kinds do the same thing.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerFadeRunnable implements Runnable {
    public final int kind;
    /**
     * Whichever runnable holding this array runs first sets the flag and restores alpha; later
     * runs see true and do nothing.
     */
    public final boolean[] itemData;
    public final RecyclerView fragment;

    public RecyclerFadeRunnable(boolean[] done, RecyclerView recyclerView, int kind) {
        this.kind = kind;
        this.itemData = done;
        this.fragment = recyclerView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                boolean[] done = this.itemData;
                if (!done[0]) {
                    done[0] = true;
                    this.fragment.setAlpha(1.0f);
                    return;
                }
                return;
            default:
                boolean[] done2 = this.itemData;
                if (!done2[0]) {
                    done2[0] = true;
                    this.fragment.setAlpha(1.0f);
                    return;
                }
                return;
        }
    }
}
