package app.scroll;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

/**
 * Smooth scroller of TopSnappingLinearLayoutManager: brings the target item's top to the list's
 * top padding plus a pinned offset (for a sticky header above the list).
 */
public class SnapSmoothScroller extends LinearSmoothScroller {
    private final int pinnedTopOffset;

    public SnapSmoothScroller(TopSnappingLinearLayoutManager manager, Context context, int pinnedTopOffset) {
        super(context);
        this.pinnedTopOffset = Math.max(0, pinnedTopOffset);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        return boxStart + pinnedTopOffset - viewStart;
    }
}
