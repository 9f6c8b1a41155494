package com.albevo.wave_iptv.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

import tasks.StickyCenterTask;

/**
 * LinearLayoutManager with sticky horizontal focus centering.
 * <p>
 * Places the focused item at an anchor position in the viewport, leaving items near the
 * start and end of the list to the default behavior. Small moves inside a threshold keep
 * the viewport steady.
 */
public class StickyLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = "StickyLinearLayoutMgr";

    /**
     * Anchor fraction for where to place the focused child inside the preferred zone (0.5 = center).
     */
    public float anchorFraction = 0.33f;
    /**
     * Whether the sticky-edge behavior is enabled. When false, behaves like a standard LinearLayoutManager.
     */
    public boolean stickyEnabled = true;
    /**
     * Number of edge items at the start and end where sticky centering is disabled.
     */
    public int edgeCount = 3;

    /**
     * Passes 0 to the superclass, the horizontal orientation that the centring methods require.
     */
    public StickyLinearLayoutManager() {
        super(null, HORIZONTAL, false);
    }

    /**
     * Always horizontal; the argument is ignored.
     */
    public StickyLinearLayoutManager(int orientation) {
        // The orientation argument is not forwarded, so asking for a vertical list still gives a
        // horizontal one.
        super(null, HORIZONTAL, false);
    }

    public StickyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Moves the child to the anchor position, either with a smooth scroller or instantly.
     */
    public final void centerChild(RecyclerView parent, View child, boolean smooth) {
        // Does nothing when the child is one of the first or last edgeCount items, lies outside
        // the viewport size, or is already within 2px of the anchor.
        if (!stickyEnabled) return;
        if (getOrientation() != HORIZONTAL) return; // Only center horizontally

        int pos = getPosition(child);
        if (pos == RecyclerView.NO_POSITION) return;
        int count = getItemCount();
        if (count == 0) return;

        // Skip centering for edge indices
        boolean nearStart = pos < edgeCount;
        // The max keeps the bound at zero or above, so with edgeCount 3 and only 2 items every
        // position counts as an edge and nothing is centred.
        boolean nearEnd = pos >= Math.max(count - edgeCount, 0);
        if (nearStart || nearEnd) return;

        final int paddingLeft = parent.getPaddingLeft();
        final int viewportWidth = parent.getWidth() - paddingLeft - parent.getPaddingRight();
        if (viewportWidth <= 0) return;

        int childWidth = child.getWidth();
        // Unlike tryScrollChildIntoView, a child that has not been measured is skipped here
        // instead of measured.
        if (childWidth <= 0 || childWidth >= viewportWidth) return;

        // With a width of 900, left padding of 0, a fraction of 0.33 and a 100px child, the target
        // left is 297 - 50 = 247.
        final int viewStart = paddingLeft + Math.round(viewportWidth * anchorFraction) - (childWidth / 2);
        int dx = child.getLeft() - viewStart;
        // Deadband to avoid jitter
        if (Math.abs(dx) <= 2) return;

        if (smooth) {
            // The smooth path targets the adapter position, so where the item ends up depends on
            // StickyAnchorSmoothScroller and not on the dx worked out above.
            LinearSmoothScroller scroller = new StickyAnchorSmoothScroller(this, parent.getContext(), 2);
            scroller.setTargetPosition(pos);
            startSmoothScroll(scroller);
        } else {
            parent.scrollBy(dx, 0);
        }
    }

    /**
     * Anchor-based centering for nearest view scrolls.
     */
    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
        // Tries anchor centring first; when it declines, the request goes to the five-argument
        // overload, which tries centring again before the default.
        return tryScrollChildIntoView(parent, child, immediate) ||
                requestChildRectangleOnScreen(parent, child, rect, immediate, false);
    }

    /**
     * Called when a child requests a screen rectangle change;
     * we recentre to keep the item at the anchor position.
     */
    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child,
                      Rect rect, boolean immediate, boolean focusedChildVisible) {
        // First try an anchor-based centering of the child.
        return tryScrollChildIntoView(parent, child, immediate) ||
                super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }

    /**
     * Anchor-based centering on the horizontal axis with edge skip. Returns true if it requested a scroll.
     */
    public final boolean tryScrollChildIntoView(RecyclerView parent, View child, boolean immediate) {
        if (!stickyEnabled) return false;
        if (getOrientation() != HORIZONTAL) return false; // Only center horizontally

        int pos = getPosition(child);
        if (pos == RecyclerView.NO_POSITION) return false;
        int count = getItemCount();
        if (count == 0) return false;

        // Skip centering for edge indices
        boolean nearStart = pos < edgeCount;
        boolean nearEnd = pos >= Math.max(count - edgeCount, 0);
        if (nearStart || nearEnd) return false;

        final int paddingLeft = parent.getPaddingLeft();
        final int paddingRight = parent.getPaddingRight();
        final int viewportWidth = parent.getWidth() - paddingLeft - paddingRight;
        if (viewportWidth <= 0) return false;

        // Ensure child width measured
        int childWidth = child.getWidth();
        // A view that has not been laid out reports a width of 0, so it is measured with at most
        // the viewport width to get a usable size.
        if (childWidth <= 0) {
            child.measure(View.MeasureSpec.makeMeasureSpec(viewportWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST));
            childWidth = child.getMeasuredWidth();
        }
        if (childWidth <= 0 || childWidth >= viewportWidth) return false; // avoid centering wider-than-viewport items

        final int preferredCenterX = paddingLeft + Math.round(viewportWidth * anchorFraction);
        final int viewStart = preferredCenterX - (childWidth / 2);

        // A positive dx scrolls content to the left, bringing the child back toward the anchor.
        int dx = child.getLeft() - viewStart; // positive -> child is right of the target
        // Deadband to avoid jitter
        if (Math.abs(dx) <= 2) return false;

        // Logs only when the DEBUG level is enabled for this tag, which avoids building the string
        // otherwise.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Sticky scroll: position=" + pos + ", dx=" + dx + ", immediate=" + immediate);
        }
        if (immediate) {
            parent.scrollBy(dx, 0);
        } else {
            parent.smoothScrollBy(dx, 0, null);
        }
        return true;
    }

    /**
     * Scrolls to the position and, when sticky behavior is on, centers it after layout.
     */
    public final void scrollToPositionSticky(RecyclerView parent, int position) {
        if (!stickyEnabled) {
            scrollToPosition(position);
            return;
        }
        // The jump happens first; the posted task then centres the item once layout has placed it,
        // because before that the child view may not exist.
        scrollToPosition(position);
        parent.post(new StickyCenterTask(this, parent, position, 1));
    }

    /** Sets the anchor fraction along the viewport (0..1). 0.5 means exact center. */
    public final void setAnchorFraction(float anchorFraction) {
        // Same clamp as the field contract: 0 is the left padding edge and 1 is the right.
        this.anchorFraction = Math.max(0f, Math.min(1f, anchorFraction));
    }

    /**
     * Number of items at the beginning and end where sticky centering is disabled.
     */
    public final void setEdgeCount(int count) {
        // Negative counts become 0, which allows centring at every position.
        this.edgeCount = Math.max(0, count);
    }

    /** Scroll requests run a smooth scroller (then centre after layout); false jumps at once. */
    public boolean smoothScrollEnabled = true;
}
