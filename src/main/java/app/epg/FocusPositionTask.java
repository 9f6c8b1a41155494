package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts focus on the row at position of a search section list once it is laid out (kind 0),
 * retrying on the next frames while the row is not attached yet; attempts is shared by the
 * retries and stops them after MAX_ATTEMPTS.
 */
public final class FocusPositionTask implements Runnable {
    private static final int MAX_ATTEMPTS = 10;

    public final RecyclerView recyclerView;
    public final int position;
    public final int[] attempts;
    public final int kind;

    public FocusPositionTask(RecyclerView recyclerView, int position, int[] attempts, int kind) {
        this.recyclerView = recyclerView;
        this.position = position;
        this.attempts = attempts;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        View child = lm != null ? lm.findViewByPosition(position) : null;
        if (child != null) {
            child.requestFocus();
            return;
        }
        if (attempts[0]++ < MAX_ATTEMPTS) {
            recyclerView.postDelayed(this, 16L);
        }
    }
}
