package com.albevo.wave_iptv.utils.recyclerview;

import scroll.SnapScrollTask;
import scroll.SnapSmoothScroller;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.e1_2;

/**
 * LinearLayoutManager that keeps a focused child between an optional pinned top offset and
 * the bottom edge of the viewport, using a snapping smooth scroller for animated moves.
 */
public class TopSnappingLinearLayoutManager extends LinearLayoutManager {

    public TopSnappingLinearLayoutManager(int orientation) {
        super(orientation);
    }

    @Override
    public final boolean C0(
            RecyclerView rv,
            View child,
            Rect rect,
            boolean immediate
    ) {
        // Passes no pinned offset, so focus requests only keep the child between the top and
        // bottom padding.
        return snapChildToTop(rv, child, immediate, 0) || D0(rv, child, rect, immediate, false);
    }

    @Override
    public final boolean D0(
            RecyclerView rv,
            View child,
            Rect rect,
            boolean immediate,
            boolean focusedChildVisible
    ) {
        return snapChildToTop(rv, child, immediate, 0)
                || super.D0(rv, child, rect, immediate, focusedChildVisible);
    }

    @Override
    public final void R0(RecyclerView recyclerView, int position) {
        SnapSmoothScroller scroller = new SnapSmoothScroller(this, recyclerView.getContext(),
                0);
        scroller.a = position;
        S0(scroller);
    }

    public final boolean snapChildToTop(
            RecyclerView rv,
            View child,
            boolean immediate,
            int pinnedTopOffset
    ) {
        if (e1_2.N(child) == RecyclerView.NO_POSITION) return false;
        int minTop = rv.getPaddingTop() + Math.max(0, pinnedTopOffset);
        int maxBottom = rv.getHeight() - rv.getPaddingBottom();
        int top = child.getTop();
        int dy = 0;
        // The top is checked first, so a child that overflows both edges is aligned to its top.
        if (top < minTop) { // Child starts above the top edge
            dy = top - minTop; // negative -> scroll up
        } else {
            int bottom = child.getBottom();
            if (bottom > maxBottom) { // Child extends past the bottom edge
                dy = bottom - maxBottom; // positive -> scroll down
            }
        }
        // Gaps of 1px or less are ignored, so a child already in bounds does not scroll.
        if (Math.abs(dy) <= 1) return false; // nothing to adjust
        if (immediate) {
            rv.scrollBy(0, dy);
        } else {
            // Animate non-immediate moves
            int pos = e1_2.N(child);
            if (pos != RecyclerView.NO_POSITION) {
                // The animated path snaps by adapter position with the pinned offset, so it may
                // not move by exactly dy.
                SnapSmoothScroller scroller = new SnapSmoothScroller(this, rv.getContext(),
                        pinnedTopOffset);
                scroller.a = pos;
                S0(scroller);
            } else {
                // Fallback
                rv.t0(0, dy, null);
            }
        }
        return true;
    }

    public final void scrollToPositionTopSnapped(RecyclerView recyclerView, int position, int pinnedTopOffset) {
        // The offset is clamped for the immediate jump, but the posted task gets the raw value.
        int clampedOffset = Math.max(0, pinnedTopOffset);
        v1(position, clampedOffset);
        recyclerView.post(new SnapScrollTask(this, recyclerView, position, pinnedTopOffset, 0));
    }
}
