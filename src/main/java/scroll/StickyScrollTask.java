/*
 * Keeps the layout manager, the RecyclerView and a target adapter position, so the centring can
 * run after a later layout pass.
 */
package scroll;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

/** Posted after scrollToPositionSticky's jump: centres the item once it is laid out. */
public class StickyScrollTask implements Runnable {
    private final StickyFocusLinearLayoutManager manager;
    private final RecyclerView parent;
    private final int position;

    public StickyScrollTask(StickyFocusLinearLayoutManager manager, RecyclerView parent, int position) {
        this.manager = manager;
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void run() {
        // findViewByPosition returns null while that position has no laid-out view, and then the
        // task does nothing.
        View child = manager.findViewByPosition(position);
        if (child != null) {
            manager.centerChild(child, parent);
        }
    }
}
