package com.albevo.wave_iptv.utils.recyclerview;

import scroll.StickyScrollTask;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager with sticky vertical focus centering.
 * <p>
 * Places the focused item at an anchor position in the viewport, leaving items near the
 * start and end of the list to the default behavior. Small moves inside a threshold keep
 * the viewport steady.
 */
public class StickyFocusLinearLayoutManager extends LinearLayoutManager {

    /**
     * Anchor fraction for where to place the focused child inside the preferred zone (0.5 = center).
     */
    public float anchorFraction = 0.5f;
    /**
     * Whether the sticky-edge behavior is enabled. When false, behaves like a standard LinearLayoutManager.
     */
    public boolean stickyEnabled = true;
    /**
    * Enable smooth scroll when moving focus. When false, changes viewport instantly.
    */
    public boolean smoothScrollEnabled = true;
    /**
    * If true, immediate scrolling uses an instant jump even when smoothScrollEnabled is true.
    */
    public boolean preferInstantScroll = true;
    /**
     * Number of edge items at the start and end where sticky centering is disabled.
     */
    public int edgeCount = 4;

    public StickyFocusLinearLayoutManager() {
        // Vertical is required; the centring methods check p and do nothing for any other
        // orientation.
        super(null, RecyclerView.VERTICAL, false);
    }

    /**
     * Instantly moves the child to the anchor position.
     */
    public final void centerChild(View child, RecyclerView parent) {
        if (!stickyEnabled) return;
        // Scrolls instantly whatever smoothScrollEnabled says; only tryScrollChildIntoView honours
        // that flag.
        if (getOrientation() != RecyclerView.VERTICAL) return; // Only center vertically

        final int pos = getPosition(child);
        if (pos == RecyclerView.NO_POSITION) return;
        final int count = getItemCount();
        if (count == 0) return;

        // Skip centering for the first and last edgeCount items.
        final boolean inStart = pos < edgeCount;
        // With edgeCount 4 and 6 items, positions 0 to 3 and 2 to 5 are all edges, so no item is
        // centred.
        final boolean inEnd = pos >= Math.max(count - edgeCount, 0);
        if (inStart || inEnd) return;

        final int paddingTop = parent.getPaddingTop();
        final int viewportHeight = parent.getHeight() - paddingTop - parent.getPaddingBottom();
        if (viewportHeight <= 0) return;

        final int childHeight = child.getHeight();
        if (childHeight <= 0 || childHeight >= viewportHeight) return;

        // With a height of 1000, top padding of 0, a fraction of 0.5 and a 100px child, the target
        // top is 450.
        final int targetTop = paddingTop + Math.round(viewportHeight * anchorFraction) - (childHeight / 2);
        final int dy = child.getTop() - targetTop;
        // Use a small deadband to avoid jitter
        if (Math.abs(dy) <= 2) return;

        parent.scrollBy(0, dy);
    }

    /**
     * Always false, whatever the centring flags are set to.
     */
    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return false;
    }

    /**
     * Called when a child requests a screen rectangle change; we recentre.
     */
    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
        // First try an anchor-based centering of the child.
        if (tryScrollChildIntoView(parent, child, immediate)) {
            return true;
        }
        // Otherwise fall back to the five-argument variant.
        return requestChildRectangleOnScreen(parent, child, rect, immediate, false);
    }

    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent,
                      View child,
                      Rect rect,
                      boolean immediate,
                      boolean focusedChildVisible) {
        return tryScrollChildIntoView(parent, child, immediate) || super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
    }

    /**
     * Anchor-based centering: if the child is not within the edge region, scroll to place
     * the child near anchorFraction within the viewport.
     *
     * @return true if scrolling was requested.
     */
    public final boolean tryScrollChildIntoView(RecyclerView parent, View child, boolean immediate) {
        if (!stickyEnabled) return false;
        if (getOrientation() != RecyclerView.VERTICAL) return false; // Only center vertically

        final int pos = getPosition(child);
        if (pos == RecyclerView.NO_POSITION) return false;
        final int count = getItemCount();
        if (count == 0) return false;

        // Skip centering for the first and last edgeCount items.
        final boolean inStart = pos < edgeCount;
        final boolean inEnd = pos >= Math.max(count - edgeCount, 0);
        if (inStart || inEnd) return false;

        final int paddingTop = parent.getPaddingTop();
        final int paddingBottom = parent.getPaddingBottom();
        final int viewportHeight = parent.getHeight() - paddingTop - paddingBottom;
        if (viewportHeight <= 0) return false;

        // Ensure child measured
        int childHeight = child.getHeight();
        // A child not yet laid out has a height of 0; it is measured with at most the viewport
        // height so it can still be positioned.
        if (childHeight <= 0) {
            // Measure the child if it has no height yet
            child.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(viewportHeight, View.MeasureSpec.AT_MOST));
            childHeight = child.getMeasuredHeight();
        }
        // A child as tall as the viewport or taller cannot fit around the anchor, so it is left to
        // the default scroll.
        if (childHeight <= 0 || childHeight >= viewportHeight) return false; // avoid centering items taller than viewport

        // Target center inside viewport coordinates of the parent
        final int targetCenterY = paddingTop + Math.round(viewportHeight * anchorFraction);
        final int targetTop = targetCenterY - (childHeight / 2);

        // Current distance
        final int dy = child.getTop() - targetTop; // positive means child is below target

        // Use a small deadband to avoid jitter
        if (Math.abs(dy) <= 2) return false;

        // Prefer programmatic scrollBy for immediate adjustments; use smooth only when requested.
        if (!smoothScrollEnabled || (immediate && preferInstantScroll)) {
            // An instant jump when smoothing is off, or when the request is immediate and instant
            // jumps are preferred.
            parent.scrollBy(0, dy);
        } else {
            // Smooth: animate the scroller
            parent.smoothScrollBy(0, dy, null);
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
        scrollToPosition(position);
        // Centring is posted because the child at the position only exists after the scroll's
        // layout pass.
        parent.post(new StickyScrollTask(this, parent, position));
    }

    public final void setAnchorFraction(float anchorFraction) {
        this.anchorFraction = Math.max(0f, Math.min(1f, anchorFraction));
    }

    public final void setEdgeCount(int edgeCount) {
        this.edgeCount = Math.max(0, edgeCount);
    }
}
