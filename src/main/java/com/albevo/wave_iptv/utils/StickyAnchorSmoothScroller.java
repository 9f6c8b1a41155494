package com.albevo.wave_iptv.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's smooth scroller. Kind 2 (the only one the code asks for) brings
 * the target item's centre to the sticky anchor of a StickyLinearLayoutManager (its
 * anchorFraction of the viewport; the middle for other managers).
 */
public class StickyAnchorSmoothScroller extends LinearSmoothScroller {
    private final RecyclerView.LayoutManager manager;
    private final int kind;

    public StickyAnchorSmoothScroller(RecyclerView.LayoutManager manager, Context context, int kind) {
        super(context);
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        if (kind != 2) {
            return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
        }
        float anchor = manager instanceof StickyLinearLayoutManager
                ? ((StickyLinearLayoutManager) manager).anchorFraction : 0.5f;
        int target = boxStart + Math.round((boxEnd - boxStart) * anchor);
        return target - (viewStart + (viewEnd - viewStart) / 2);
    }
}
