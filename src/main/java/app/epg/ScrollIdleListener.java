/*
 * Whenever a RecyclerView's scrolling settles to idle, posts a RecyclerPostRunnable to that list's
 * message queue; other scroll states are ignored.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollIdleListener extends RecyclerView.OnScrollListener {
    @Override
    public final void onScrollStateChanged(RecyclerView rv, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            rv.post(new RecyclerPostRunnable(rv, 10));
        }
    }
}
