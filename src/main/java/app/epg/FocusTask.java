/*
 * Runnable that moves focus to a position in a RecyclerView, in one of three ways chosen by mode.
 * Mode 0, built by the grid constructor, restores descendant focusability and focuses the grid
 * child. Mode 1 passes the work to a SerieDetailsActivity. Other modes handle the TV player's
 * lists: they bring the target into view, request focus, and post a follow-up 90 ms later when the
 * view is missing or refuses focus.
 */
package app.epg;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.util.regex.Pattern;

public final class FocusTask implements Runnable {
    public final int mode;
    public final RecyclerView recycler;
    /**
     * Mode 0 passes this to setDescendantFocusability; in the TV player mode, 3 picks
     * focusFirstVisible as the fallback.
     */
    public final int code;
    public final Object target;
    public final int position;

    public FocusTask(RecyclerView recyclerView, int code, GridLayoutManager layoutManager, int position) {
        this.mode = 0;
        this.recycler = recyclerView;
        this.code = code;
        this.target = layoutManager;
        this.position = position;
    }

    public FocusTask(BaseActivity baseActivity, RecyclerView recyclerView, int code, int position, int mode) {
        this.mode = mode;
        this.target = baseActivity;
        this.recycler = recyclerView;
        this.code = code;
        this.position = position;
    }

    @Override
    public final void run() {
        RecyclerView recyclerView = this.recycler;
        int position = this.position;
        int code = this.code;
        Object target = this.target;
        switch (this.mode) {
            case 0:
                DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Focusability is set before the child lookup, so it is already in place when
                // focus is requested below.
                recyclerView.setDescendantFocusability(code);
                View child = ((GridLayoutManager) target).findViewByPosition(position);
                // A child that is not laid out or not focusable leaves focus on the list itself.
                if (child != null && child.isFocusable()) {
                    child.requestFocus();
                    return;
                } else {
                    recyclerView.requestFocus();
                    return;
                }
            case 1:
                Pattern pattern = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                ((SerieDetailsActivity) target).requestFocusAtPosition(recyclerView, code, position + 1);
                return;
            default:
                int[] noFlags = VideoPlayerActivity_TV.NO_FLAGS;
                VideoPlayerActivity_TV activity = (VideoPlayerActivity_TV) target;
                activity.getClass();
                RecyclerView recyclerView2 = this.recycler;
                // The cast works for any LinearLayoutManager, GridLayoutManager included; any
                // other manager type fails here.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView2.getLayoutManager();
                if (linearLayoutManager != null && recyclerView2.getAdapter() != null) {
                    int targetPosition = this.position;
                    // An out-of-range position, like a missing manager or adapter, falls through
                    // to the same fallback: focusFirstVisible when code is 3, else the list
                    // itself.
                    if (targetPosition >= 0 && targetPosition < recyclerView2.getAdapter().getItemCount()) {
                        if (linearLayoutManager instanceof StickyFocusLinearLayoutManager) {
                            ((StickyFocusLinearLayoutManager) linearLayoutManager).scrollToPositionSticky(recyclerView2, targetPosition);
                        }
                        View targetView = linearLayoutManager.findViewByPosition(targetPosition);
                        if (targetView != null) {
                            // A refused focus request is retried by a task posted 90 ms later; a
                            // granted one ends here.
                            if (!targetView.requestFocus()) {
                                recyclerView2.postDelayed(new com.google.firebase.firestore.local.t_2(activity, recyclerView2, linearLayoutManager, targetPosition, 8), 90L);
                                return;
                            }
                            return;
                        }
                        // No view exists at the position yet, so the list is scrolled there first
                        // and a TvRecyclerScroller is posted 90 ms later.
                        VideoPlayerActivity_TV.scrollListTo(recyclerView2, linearLayoutManager, targetPosition);
                        recyclerView2.postDelayed(new TvRecyclerScroller(activity, recyclerView2, targetPosition, 1), 90L);
                        return;
                    }
                    if (code == 3) {
                        activity.focusFirstVisible(recyclerView2, linearLayoutManager);
                        return;
                    }
                    recyclerView2.requestFocus();
                    return;
                }
                if (code == 3) {
                    activity.focusFirstVisible(recyclerView2, linearLayoutManager);
                    return;
                } else {
                    recyclerView2.requestFocus();
                    return;
                }
        }
    }
}
