/*
 * Scrolls a RecyclerView to a stored index and moves focus to that row. If the row is not laid out
 * yet, focus goes to the list itself. Both mode branches perform the same steps.
 */
package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class ScrollFocusRunnable implements Runnable {
    public final int mode;
    public final int[] positions;
    public final RecyclerView recyclerView;

    public ScrollFocusRunnable(int mode, RecyclerView rv, int[] positions) {
        this.mode = mode;
        this.positions = positions;
        this.recyclerView = rv;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RecyclerView recycler = this.recyclerView;
        int[] positions = this.positions;
        switch (this.mode) {
            case 0:
                String[] forcedSubtitleKeywords = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                // The index is read from the shared array at run time; a negative value such as -1
                // is clamped to 0, the first row.
                int first = positions[0];
                if (first < 0) {
                    first = 0;
                }
                recycler.scrollToPosition(first);
                RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
                // With no layout manager attached, the method ends without moving focus.
                if (layoutManager == null) break;
                // Right after scrollToPosition the row may not be laid out yet, so
                // findViewByPosition can return null; focus then falls back to the RecyclerView.
                View view = layoutManager.findViewByPosition(first);
                if (view != null) {
                    view.requestFocus();
                    return;
                } else {
                    recycler.requestFocus();
                    return;
                }
            default:
            int[] focusIndices = VideoPlayerActivity_TV.focusIndices;
            int first2 = positions[0];
            if (first2 < 0) {
                first2 = 0;
            }
            recycler.scrollToPosition(first2);
            RecyclerView.LayoutManager layoutManager2 = recycler.getLayoutManager();
            if (layoutManager2 == null) break;
            View view2 = layoutManager2.findViewByPosition(first2);
            if (view2 != null) {
                view2.requestFocus();
                return;
            } else {
                recycler.requestFocus();
                return;
            }
        }
    }
}
