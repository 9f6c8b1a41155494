/*
 * A LinearSmoothScroller that uses the constructor value as the duration for both scrolling and
 * deceleration, whatever the distance, and snaps the target view to the start of the list.
 */
package app.epg;

import android.content.Context;

// Returns the same fixed value from both timing callbacks
public final class FixedSpanLayoutManager extends androidx.recyclerview.widget.LinearSmoothScroller {
    /**
     * Returned unchanged as the time in milliseconds for every scroll and deceleration step.
     */
    public final int spanCount;

    public FixedSpanLayoutManager(int spanCount, Context context) {
        super(context);
        this.spanCount = spanCount;
    }

    @Override
    public final int calculateTimeForScrolling(int position) {
        return this.spanCount;
    }

    @Override
    public final int calculateTimeForDeceleration(int position) {
        return this.spanCount;
    }

    @Override
    public final int getVerticalSnapPreference() {
        return -1;
    }
}
