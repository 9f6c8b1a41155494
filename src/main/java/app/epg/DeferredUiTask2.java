/*
 * Runnable with three modes, chosen by the constructor. Mode 0 scrolls the films screen's hero
 * list to a position and posts a mode 1 task. Mode 1 then gives focus to the item at that
 * position. Mode 2 shows a loaded favorites list and starts its detailed load. Modes 0 and 1 act
 * only while the activity is still focusOnMenu and its lastRenderId equals the saved token, so
 * tasks from an older render do nothing. The fields are shared by all modes, with token holding a
 * start time in mode 2.
 */
package app.epg;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.util.ArrayList;

public final class DeferredUiTask2 implements Runnable {
    public final int mode;
    public final Object target;
    public final long token;
    public final int position;
    public final Object payload;

    /**
     * Builds a mode 1 task. It differs from the mode 0 constructor only in the order of the int
     * and layout manager arguments.
     */
    public DeferredUiTask2(FilmsActivity activity, long token, int position, RecyclerView.LayoutManager layoutManager) {
        this.mode = 1;
        this.target = activity;
        this.token = token;
        this.position = position;
        this.payload = layoutManager;
    }

    public DeferredUiTask2(FilmsActivity activity, long token, RecyclerView.LayoutManager layoutManager, int scrollPosition) {
        this.mode = 0;
        this.target = activity;
        this.token = token;
        this.payload = layoutManager;
        this.position = scrollPosition;
    }

    public DeferredUiTask2(FavoritesPanelManager manager, ArrayList favorites, int scrollPosition, long startTime) {
        this.mode = 2;
        this.target = manager;
        this.payload = favorites;
        this.position = scrollPosition;
        this.token = startTime;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                FilmsActivity activity = (FilmsActivity) target;
                // A changed lastRenderId means a newer render happened after this task was posted,
                // so the stale scroll is skipped.
                if (activity.focusOnMenu && activity.lastRenderId == token) {
                    RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager) payload;
                    if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                        ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(activity.heroRecyclerView, position);
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
                    } else {
                        activity.heroRecyclerView.scrollToPosition(position);
                    }
                    // Focus is requested in a later post because the target row may have no view
                    // until the scroll has been laid out.
                    activity.heroRecyclerView.post(new DeferredUiTask2(activity, token, position, layoutManager));
                    return;
                }
                return;
            case 1:
                FilmsActivity activity2 = (FilmsActivity) target;
                if (activity2.focusOnMenu && activity2.lastRenderId == token) {
                    // findViewHolderForAdapterPosition can return null before layout. The layout
                    // manager lookup is the fallback, and if both find nothing, focus stays where
                    // it is.
                    RecyclerView.ViewHolder focusHolder = activity2.heroRecyclerView.findViewHolderForAdapterPosition(position);
                    if (focusHolder != null && focusHolder.itemView != null) {
                        focusHolder.itemView.requestFocus();
                        return;
                    }
                    View focusView = ((RecyclerView.LayoutManager) payload).findViewByPosition(position);
                    if (focusView != null) {
                        focusView.requestFocus();
                    }
                }
                return;
            default:
                FavoritesPanelManager manager = (FavoritesPanelManager) target;
                ArrayList favorites = (ArrayList) payload;
                int scrollPosition = position;
                long startTime = token;
                long t0_phase1 = System.currentTimeMillis();

                // The activity may have closed while the favorites were loading, so its views are
                // not touched then.
                if (manager.activity.isFinishing() || manager.activity.isDestroyed()) {
                    return;
                }

                // Masquer le loader
                if (manager.loadingBar != null) manager.loadingBar.setVisibility(View.GONE);

                // Afficher immédiatement la liste des favoris
                if (favorites.isEmpty()) {
                    if (manager.emptyView != null) manager.emptyView.setVisibility(View.VISIBLE);
                    manager.recyclerView.setVisibility(View.GONE);
                    // An empty list also closes the panel if it is open.
                    if (manager.panelVisible) {
                        manager.hide();
                    }
                } else {
                    if (manager.emptyView != null) manager.emptyView.setVisibility(View.GONE);
                    manager.recyclerView.setVisibility(View.VISIBLE);
                }

                // Mettre à jour l'adapter
                manager.adapter.setItems(favorites);
                manager.hasFavorites = true;
                long t1_phase1 = System.currentTimeMillis();
                Log.d("ChannelFavManager", "[PERF] Phase 1 UI: Affichage initial favoris (placeholders): " + (t1_phase1 - t0_phase1) + "ms");

                // Repositionner le focus
                if (manager.recyclerView.getVisibility() == View.VISIBLE && manager.adapter.getItemCount() > 0) {
                    // The 100 ms delay gives the adapter time to lay out the new items before
                    // FocusRunnable moves focus to scrollPosition.
                    manager.recyclerView.postDelayed(new FocusRunnable(manager, scrollPosition, 0), 100L);
                } else if (favorites.isEmpty()) {
                    if (manager.emptyView != null && manager.emptyView.getVisibility() == View.VISIBLE) {
                        manager.emptyView.requestFocus();
                    }
                }

                // PHASE 2 : Lancer le chargement EPG détaillé sur l'executor
                if (!favorites.isEmpty()) {
                    long t0_phase2 = System.currentTimeMillis();
                    // Copie de la liste pour le chargement détaillé
                    ArrayList detailedList = new ArrayList(favorites);
                    ListRefreshTask task = new ListRefreshTask(manager, detailedList, 1);
                    manager.scheduler.execute(task);
                    long t1_phase2 = System.currentTimeMillis();
                    Log.d("ChannelFavManager", "[PERF] Phase 2: Lancement chargement EPG détaillé (appel): " + (t1_phase2 - t0_phase2) + "ms");
                }


                // Log global
                long endOfMethod = System.currentTimeMillis();
                // startTime comes from the token field, so the total is measured from the caller's
                // start, not from when this task ran.
                Log.d("ChannelFavManager", "[PERF] TOTAL loadFavoritesData (jusqu'au lancement EPG): " + (endOfMethod - startTime) + "ms");
                return;
        }
    }
}
