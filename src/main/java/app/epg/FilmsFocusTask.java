/*
 * Deferred scroll and focus steps for FilmsActivity's lists. Several modes work in pairs: a
 * scrolling mode moves a list, then posts a new task for the same position with a focusing mode
 * after a short delay, because a row's view holder only exists once it has been laid out. Most
 * focusing modes fall back to focusing the whole list when the row is still missing. Modes 1 and 8
 * only forward the position to preloadFocusItem.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

/**
 * Tâches différées de scroll et de focus pour FilmsActivity, choisies selon le mode.
 */
public final class FilmsFocusTask implements Runnable{
    /**
     * Chooses the step. 0 then 2, and 9 then 4, scroll then focus the main list; 6 then 7, and 10
     * then 3, do the same for the group list; 5 and default focus an already laid-out row.
     */
    public final int mode;
    public final FilmsActivity activity;
    public final int position;

    public FilmsFocusTask(FilmsActivity activity, int position, int i) {
        this.mode = i;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        int i = this.position;
        switch (this.mode) {
            case 0:
                activity.recyclerView.scrollToPosition(i);
                // The 120 ms delay gives the layout pass time to bind the row before mode 2 looks
                // it up; a lookup right after scrollToPosition could find no holder.
                activity.recyclerView.postDelayed(new FilmsFocusTask(activity, i, 2), 120);
                break;
            case 1:
                {
                    DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                    activity.preloadFocusItem(i, 0);
                    break;
                }
            case 2:
                // findViewHolderForAdapterPosition returns null while the row is not laid out, so
                // the fallback focuses the RecyclerView itself.
                RecyclerView.ViewHolder vh = activity.recyclerView.findViewHolderForAdapterPosition(i);
                if (vh != null && vh.itemView != null) {
                    vh.itemView.requestFocus();
                    break;
                } else {
                    activity.recyclerView.requestFocus();
                    break;
                }
            case 3:
                {
                    // Without a layout manager nothing is laid out, so the task ends without
                    // requesting focus at all.
                    RecyclerView.LayoutManager lmFilms = activity.groupsRecycler.getLayoutManager();
                    if (lmFilms != null) {
                        RecyclerView.ViewHolder vhFilms = activity.groupsRecycler.findViewHolderForAdapterPosition(i);
                        if (vhFilms != null && vhFilms.itemView != null) {
                            vhFilms.itemView.requestFocus();
                            break;
                        } else {
                            activity.groupsRecycler.requestFocus();
                            break;
                        }
                    }
                    break;
                }
            case 4:
                RecyclerView.ViewHolder vhFilmsList = activity.recyclerView.findViewHolderForAdapterPosition(i);
                if (vhFilmsList != null && vhFilmsList.itemView != null) {
                    vhFilmsList.itemView.requestFocus();
                    break;
                } else {
                    activity.recyclerView.requestFocus();
                    break;
                }
            case 5:
                // findViewByPosition only returns views currently laid out, so an unbound row is
                // skipped, with no fallback focus unlike modes 2 and 4.
                View fvh = activity.recyclerView.getLayoutManager().findViewByPosition(i);
                if (fvh != null) {
                    fvh.requestFocus();
                }
                break;
            case 6:
                RecyclerView.LayoutManager lmScroll = activity.groupsRecycler.getLayoutManager();
                // The sticky layout manager is checked before the generic LinearLayoutManager
                // branch so its scrollToPositionSticky is used when present;
                // scrollToPositionWithOffset(i, 0) puts the row at the top edge.
                if (lmScroll instanceof StickyFocusLinearLayoutManager) {
                    ((StickyFocusLinearLayoutManager) lmScroll).scrollToPositionSticky(activity.groupsRecycler, i);
                } else if (lmScroll instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lmScroll).scrollToPositionWithOffset(i, 0);
                } else {
                    activity.groupsRecycler.scrollToPosition(i);
                }
                // The follow-up focus for the group list waits 150 ms, longer than the main list's
                // 120 ms.
                activity.groupsRecycler.postDelayed(new FilmsFocusTask(activity, i, 7), 150);
                break;
            case 7:
                RecyclerView.LayoutManager lmGroups = activity.groupsRecycler.getLayoutManager();
                if (lmGroups != null) {
                    RecyclerView.ViewHolder vhGroups = activity.groupsRecycler.findViewHolderForAdapterPosition(i);
                    if (vhGroups != null && vhGroups.itemView != null) {
                        vhGroups.itemView.requestFocus();
                        break;
                    } else {
                        activity.groupsRecycler.requestFocus();
                        break;
                    }
                }
                break;
            case 8:
                {
                    DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                    activity.preloadFocusItem(i, 0);
                    break;
                }
            case 9:
                // Mode 9 skips the scroll when there is no layout manager but still schedules mode
                // 4.
                RecyclerView.LayoutManager lm = activity.recyclerView.getLayoutManager();
                if (lm != null) {
                    lm.scrollToPosition(i);
                }
                activity.recyclerView.postDelayed(new FilmsFocusTask(activity, i, 4), 120);
                break;
            case 10:
                RecyclerView.LayoutManager lmf = activity.groupsRecycler.getLayoutManager();
                if (lmf != null) {
                    // A LinearLayoutManager gets an animated scroll and other managers jump
                    // directly. Either way mode 3 runs 100 ms later on the main looper, and if the
                    // row is not bound by then it focuses the group list instead.
                    if (lmf instanceof LinearLayoutManager) {
                        lmf.smoothScrollToPosition(activity.groupsRecycler, null, i);
                    } else {
                        lmf.scrollToPosition(i);
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new FilmsFocusTask(activity, i, 3), 100);
                    break;
                } else {
                    break;
                }
            default:
                // Default mode focuses the row at this position in the hero list, only if it is
                // laid out.
                View hvh = activity.heroRecyclerView.getLayoutManager().findViewByPosition(i);
                if (hvh != null) {
                    hvh.requestFocus();
                }
                break;
        }
    }
}
