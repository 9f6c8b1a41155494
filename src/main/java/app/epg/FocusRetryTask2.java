/*
 * Retries an action on the view holder at one adapter position, reposting itself on the list until
 * that holder is available or a try limit is reached. The count lives in a one-element array, so
 * each repost reads and bumps the same counter. Code 0 focuses the row, falling back to the first
 * child, and any other code scrolls a section holder back to its start.
 */
package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.zalririx.ZalriRixSectionHolder;

/**
 * Retries an action on the view holder at a position until it has been laid out.
 */
public final class FocusRetryTask2 implements Runnable {

    public final int action;

    public final RecyclerView recyclerView;
    public final int position;
    /**
     * This array is shared across reposts and mutated in place; the caller sets its starting
     * value.
     */
    public final int[] attempts;

    public FocusRetryTask2(RecyclerView recyclerView, int i, int[] iArr, int i2) {
        this.action = i2;
        this.recyclerView = recyclerView;
        this.position = i;
        this.attempts = iArr;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                int i = this.position;
                RecyclerView recyclerView = this.recyclerView;
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null && holder.itemView != null && holder.itemView.isFocusable()) {
                    holder.itemView.requestFocus();
                    return;
                }
                int[] iArr = this.attempts;
                int attempt = iArr[0];
                // The read is taken before the increment, so with the counter starting at 0 the
                // task reposts 60 times, 25 ms apart (about 1.5 s), and on the 61st run falls back
                // to the first child.
                iArr[0] = attempt + 1;
                if (attempt < 60) {
                    recyclerView.postDelayed(this, 25L);
                    return;
                } else if (recyclerView.getChildCount() > 0) {
                    View childAt = recyclerView.getChildAt(0);
                    if (childAt != null && childAt.isFocusable()) {
                        childAt.requestFocus();
                        return;
                    }
                    return;
                } else {
                    return;
                }
            default:
                int i3 = this.position;
                RecyclerView recyclerView2 = this.recyclerView;
                RecyclerView.ViewHolder holder2 = recyclerView2.findViewHolderForAdapterPosition(i3);
                // Only a section holder can be scrolled to its start; any other holder type, or no
                // holder, counts as not ready and is retried.
                if (holder2 instanceof ZalriRixSectionHolder) {
                    ((ZalriRixSectionHolder) holder2).scrollToStart();
                    return;
                }
                int[] iArr2 = this.attempts;
                int attempt2 = iArr2[0];
                iArr2[0] = attempt2 + 1;
                // Starting at 0, this reposts up to 20 times, 40 ms apart, and then stops without
                // acting.
                if (attempt2 < 20) {
                    recyclerView2.postDelayed(this, 40L);
                    return;
                }
                return;
        }
    }
}
