package app.zalririx;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * After focus moved to another My Wave section, the row that was left goes back to its first
 * card once it is laid out, so every row shows its start when focus comes back. Up to 21 tries,
 * 40 ms apart, as for the section that takes focus; a row that has left the screen is skipped.
 */
public final class SectionScrollRunnable implements Runnable {
    public final ZalriRixCardHolder cardHolder;
    public final RecyclerView sectionsRecycler;
    public final int[] retries;
    public final LinearLayoutManager sectionsLayoutManager;
    public final int sectionPosition;
    public final RecyclerView cardsRecycler;

    public SectionScrollRunnable(ZalriRixCardHolder cardHolder, RecyclerView sectionsRecycler, int[] retries,
                                 LinearLayoutManager sectionsLayoutManager, int sectionPosition,
                                 RecyclerView cardsRecycler) {
        this.cardHolder = cardHolder;
        this.sectionsRecycler = sectionsRecycler;
        this.retries = retries;
        this.sectionsLayoutManager = sectionsLayoutManager;
        this.sectionPosition = sectionPosition;
        this.cardsRecycler = cardsRecycler;
    }

    @Override
    public void run() {
        View row = sectionsLayoutManager.findViewByPosition(sectionPosition);
        if (row == null || sectionsRecycler.isComputingLayout()) {
            if (retries[0]++ < 20) {
                sectionsRecycler.postDelayed(this, 40L);
            }
            return;
        }
        RecyclerView.Adapter<?> adapter = cardsRecycler.getAdapter();
        if (adapter != null && adapter.getItemCount() > 0 && !cardsRecycler.hasFocus()) {
            cardsRecycler.scrollToPosition(0);
        }
    }
}
