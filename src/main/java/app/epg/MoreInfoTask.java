/*
 * Runs one of two deferred UI jobs on a ContentMoreInfoActivity: kind 0 rebuilds the current
 * section, and any other kind scrolls the section list back to the top.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

public final class MoreInfoTask implements Runnable {
    public final int kind;
    public final ContentMoreInfoActivity activity;

    public MoreInfoTask(ContentMoreInfoActivity act, int i) {
        this.kind = i;
        this.activity = act;
    }

    @Override
    public final void run() {
        ContentMoreInfoActivity contentMoreInfoActivity = this.activity;
        switch (this.kind) {
            case 0:
                // The flag is cleared before the liveness check, so it is reset even when the
                // activity is closing and no refresh runs.
                contentMoreInfoActivity.refreshPending = false;
                if (contentMoreInfoActivity.isFinishing() || contentMoreInfoActivity.isDestroyed()) {
                    return;
                }
                contentMoreInfoActivity.refreshSection();
                return;
            default:
                int i = ContentMoreInfoActivity.NO_TAB;
                RecyclerView recyclerView = contentMoreInfoActivity.sectionContent;
                if (recyclerView == null) {
                    return;
                }
                StickyLinearLayoutManager stickyLinearLayoutManager = contentMoreInfoActivity.layoutManager;
                // Uses the sticky scroll when a StickyLinearLayoutManager is set, and falls back
                // to the plain RecyclerView scroll to row 0.
                if (stickyLinearLayoutManager != null) {
                    stickyLinearLayoutManager.scrollToPositionSticky(recyclerView, 0);
                    return;
                } else {
                    recyclerView.scrollToPosition(0);
                    return;
                }
        }
    }
}
