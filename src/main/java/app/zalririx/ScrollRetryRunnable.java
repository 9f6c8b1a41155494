/*
 * Waits until a row holder exists at the given adapter position, then scrolls that row's card list
 * to offset, or to its start when offset is null. Until the holder appears, it re-posts itself
 * every 40 ms, and the shared attempts counter limits the number of tries.
 */
package app.zalririx;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollRetryRunnable implements Runnable {
    public final RecyclerView recyclerView;
    public final int position;
    public final Integer offset;
    /**
     * One-element array so the count survives every re-post of this runnable and stays visible to
     * whoever created it.
     */
    public final int[] attempts;

    public ScrollRetryRunnable(RecyclerView recyclerView, int position, Integer offset, int[] attempts) {
        this.recyclerView = recyclerView;
        this.position = position;
        this.offset = offset;
        this.attempts = attempts;
    }

    @Override
    public void run() {

        RecyclerView.ViewHolder scrolled =
            recyclerView.findViewHolderForAdapterPosition(position);
        if (scrolled instanceof ZalriRixSectionHolder) {
            if (offset == null) {
                ((ZalriRixSectionHolder) scrolled)
                    .scrollToStart();
            } else {
                ((ZalriRixSectionHolder) scrolled)
                    .scrollToPosition(offset);
            }
        } else if (attempts[0]++ < 15) {
            // Starting from 0, the check passes for counts 0 through 14. After the first run, at
            // most 15 delayed retries follow, about 600 ms in all, and then the runnable stops
            // without scrolling.
            recyclerView.postDelayed(this, 40);
        }

    }
}
