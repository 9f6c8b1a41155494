/*
 * Reposts itself every 30 ms until the row at position is bound as a SectionViewHolder, optionally
 * aligned under the sticky header, and then selects the item at offset inside that section. The
 * one-cell attempts array carries the retry count across reposts. Each check increments it and
 * retries only while the old value is below 60, which gives at most 60 retries, about 1.8 s.
 */
package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Fait défiler jusqu'à une section puis y sélectionne un élément, en réessayant tant que la vue n'est pas prête.
 */
public final class ScrollFocusTask implements Runnable{
    public final GlobalSearchAdapter owner;
    public final RecyclerView recyclerView;
    public final int position;
    public final boolean alignToTop;
    public final int[] attempts;
    public final int offset;

    public ScrollFocusTask(GlobalSearchAdapter globalSearchAdapter, RecyclerView rv, int pos, boolean alignTop, int[] attemptsArr, int offs) {
        this.owner = globalSearchAdapter;
        this.recyclerView = rv;
        this.position = pos;
        this.alignToTop = alignTop;
        this.attempts = attemptsArr;
        this.offset = offs;
    }

    @Override
    public final void run() {
        if (this.recyclerView.findViewHolderForAdapterPosition(this.position) instanceof SectionViewHolder) {
            if (this.alignToTop) {
                View child = this.recyclerView.findViewHolderForAdapterPosition(this.position).itemView;
                // Aligned means the row's top is within 2 px of the list's top padding plus the
                // adapter's stickyOffset. Once retries run out, one unanimated scroll is issued
                // and the selection still happens.
                if (Math.abs(child.getTop() - (this.recyclerView.getPaddingTop() + this.owner.stickyOffset)) > 2) {
                    boolean postRetry = false;
                    if (this.attempts[0]++ < 60) {
                        postRetry = true;
                    }
                    if (postRetry) {
                        this.recyclerView.postDelayed(this, 30);
                        return;
                    } else {
                        this.owner.scrollToPosition(this.recyclerView, this.position, false);
                    }
                }
            }
            ((SectionViewHolder) this.recyclerView.findViewHolderForAdapterPosition(this.position)).selectPosition(this.offset);
            return;
        }
        // With alignment requested, passes made while attempts is below 3 skip this scroll. From 3
        // on, or on every pass without alignment, the adapter is asked to scroll again.
        if (!this.alignToTop || this.attempts[0] >= 3) {
            this.owner.scrollToPosition(this.recyclerView, this.position, false);
        }
        if (this.recyclerView.findFocus() == null && this.recyclerView.isFocusable()) {
            this.recyclerView.requestFocus();
        }
        boolean postRetryElse = false;
        if (this.attempts[0]++ < 60) {
            postRetryElse = true;
        }
        // A retry is posted while attempts stays below 60. After that the adapter tries
        // scrollToFirstNonEmpty, and focus is restored through dataSource only when that returns
        // false.
        if (postRetryElse) {
            this.recyclerView.postDelayed(this, 30);
        } else if (this.owner.scrollToFirstNonEmpty(this.recyclerView)) {
        } else {
            this.owner.dataSource.restoreFocus();
        }
    }
}
