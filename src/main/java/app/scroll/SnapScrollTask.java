package app.scroll;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

/**
 * Posted after a jump (kind 0) or a smooth scroll (kind 1) of TopSnappingLinearLayoutManager:
 * once the item is laid out, snaps it under the pinned top offset (at once after a jump, animated
 * after a smooth scroll).
 */
public class SnapScrollTask implements Runnable {
    private final TopSnappingLinearLayoutManager manager;
    private final RecyclerView recyclerView;
    private final int position;
    private final int pinnedTopOffset;
    private final int kind;

    public SnapScrollTask(TopSnappingLinearLayoutManager manager, RecyclerView recyclerView, int position,
                          int pinnedTopOffset, int kind) {
        this.manager = manager;
        this.recyclerView = recyclerView;
        this.position = position;
        this.pinnedTopOffset = pinnedTopOffset;
        this.kind = kind;
    }

    @Override
    public void run() {
        View child = manager.findViewByPosition(position);
        if (child != null) {
            manager.snapChildToTop(recyclerView, child, kind == 0, pinnedTopOffset);
        } else if (kind == 0) {
            manager.scrollToPositionWithOffset(position, Math.max(0, pinnedTopOffset));
        }
    }
}
