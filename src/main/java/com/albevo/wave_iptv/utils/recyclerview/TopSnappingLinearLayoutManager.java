/*
 * Keeps a focused child inside the vertical band that runs from the top padding plus a pinned
 * offset down to the bottom padding edge. Both rectangle-request overrides first try
 * snapChildToTop with an offset of zero, and they fall back to the default handling only when it
 * declines. Immediate requests scroll at once. Other requests start a SnapSmoothScroller aimed at
 * the child's adapter position, and smoothScrollToPosition uses the same scroller.
 * scrollToPositionTopSnapped jumps with an offset, then posts a SnapScrollTask to run later.
 */
package com.albevo.wave_iptv.utils.recyclerview;

import app.scroll.SnapScrollTask;
import app.scroll.SnapSmoothScroller;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that keeps a focused child between an optional pinned top offset and
 * the bottom edge of the viewport, using a snapping smooth scroller for animated moves.
 */
public class TopSnappingLinearLayoutManager extends LinearLayoutManager {

    /**
     * The orientation is passed through unreversed, but snapChildToTop still measures tops and
     * bottoms and scrolls on the vertical axis whatever orientation is chosen.
     */
    public TopSnappingLinearLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    @Override
    public final boolean requestChildRectangleOnScreen(
            RecyclerView rv,
            View child,
            Rect rect,
            boolean immediate
    ) {
        // When the snap declines, the five-argument overload runs it a second time before reaching
        // the default handling.
        return snapChildToTop(rv, child, immediate, 0) || requestChildRectangleOnScreen(rv, child, rect, immediate, false);
    }

    @Override
    public final boolean requestChildRectangleOnScreen(
            RecyclerView rv,
            View child,
            Rect rect,
            boolean immediate,
            boolean focusedChildVisible
    ) {
        return snapChildToTop(rv, child, immediate, 0)
                || super.requestChildRectangleOnScreen(rv, child, rect, immediate, focusedChildVisible);
    }

    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        SnapSmoothScroller scroller = new SnapSmoothScroller(this, recyclerView.getContext(),
                0);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    public final boolean snapChildToTop(
            RecyclerView rv,
            View child,
            boolean immediate,
            int pinnedTopOffset
    ) {
        if (getPosition(child) == RecyclerView.NO_POSITION) return false;
        // Example: a top padding of 16 and a pinned offset of 40 give minTop 56. A negative offset
        // counts as 0.
        int minTop = rv.getPaddingTop() + Math.max(0, pinnedTopOffset);
        int maxBottom = rv.getHeight() - rv.getPaddingBottom();
        int top = child.getTop();
        int dy = 0;
        // The top check comes first, so a child that is taller than the band is aligned by its top
        // edge.
        if (top < minTop) { // Child starts above the top edge
            dy = top - minTop; // negative -> scroll up
        } else {
            int bottom = child.getBottom();
            if (bottom > maxBottom) { // Child extends past the bottom edge
                dy = bottom - maxBottom; // positive -> scroll down
            }
        }
        // A dy of -1, 0 or 1 is ignored, so sub-pixel drift does not start a scroll.
        if (Math.abs(dy) <= 1) return false; // nothing to adjust
        if (immediate) {
            rv.scrollBy(0, dy);
        } else {
            // Animate non-immediate moves
            int pos = getPosition(child);
            if (pos != RecyclerView.NO_POSITION) {
                // The animated path ends where SnapSmoothScroller places the position. Here dy
                // only decides whether any move happens at all.
                SnapSmoothScroller scroller = new SnapSmoothScroller(this, rv.getContext(),
                        pinnedTopOffset);
                scroller.setTargetPosition(pos);
                startSmoothScroll(scroller);
            } else {
                // Fallback
                rv.smoothScrollBy(0, dy, null);
            }
        }
        return true;
    }

    public final void scrollToPositionTopSnapped(RecyclerView recyclerView, int position, int pinnedTopOffset) {
        // Only the jump uses the clamped offset. The task receives the raw pinnedTopOffset.
        int clampedOffset = Math.max(0, pinnedTopOffset);
        scrollToPositionWithOffset(position, clampedOffset);
        // Posting queues the task on the UI thread, so it runs after this method returns rather
        // than during it.
        recyclerView.post(new SnapScrollTask(this, recyclerView, position, pinnedTopOffset, 0));
    }
}
