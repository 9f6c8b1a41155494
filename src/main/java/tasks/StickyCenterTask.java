package tasks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

/**
 * Posted after StickyLinearLayoutManager.scrollToPositionSticky's jump: centres the item at the
 * anchor once it is laid out (kind 1: at once; other kinds: with the smooth scroller).
 */
public class StickyCenterTask implements Runnable {
    private final StickyLinearLayoutManager manager;
    private final RecyclerView parent;
    private final int position;
    private final int kind;

    public StickyCenterTask(StickyLinearLayoutManager manager, RecyclerView parent, int position, int kind) {
        this.manager = manager;
        this.parent = parent;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        View child = manager.findViewByPosition(position);
        if (child != null) {
            manager.centerChild(parent, child, kind != 1);
        }
    }
}
