/*
 * Applies a freshly computed pair of per-group count maps to the films screen and refreshes only
 * the group rows whose numbers moved. It collects the group ids whose counts differ from the maps
 * captured before the recount. It adds marker ids when the totals, unassigned counts or custom
 * sums in MediaGroupCountCache differ from the values captured at construction, then notifies the
 * matching rows of both group adapters. Last, it marks counts as loaded, clears the loading flag
 * and starts any reload queued while loading ran.
 */
package app.epg;

import android.app.Activity;
import android.content.Context;

import com.albevo.wave_iptv.FilmsActivity;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Met à jour les adaptateurs de groupes après le recalcul des compteurs.
 */
public final class FavoritesRefreshConsumer implements Consumer {

    public final FilmsActivity activity;

    /**
     * Counts by group id as they stood before the recount; compared against the first map of the
     * pair.
     */
    public final java.util.HashMap previousWatched;

    public final java.util.HashMap previousFavorites;

    /**
     * Previous film total, compared with MediaGroupCountCache.filmTotal; prevCellHeight pairs with
     * serieTotal in the same way.
     */
    public final int prevCellWidth;

    public final int prevCellHeight;

    /**
     * Previous film and series unassigned counts, compared with filmUnassigned and
     * serieUnassigned.
     */
    public final int prevPosterWidth;

    public final int prevPosterHeight;

    /**
     * Previous film and series custom sums, compared with filmCustomSum and serieCustomSum.
     */
    public final int prevSmallWidth;

    public final int prevSmallHeight;

    public FavoritesRefreshConsumer(FilmsActivity activity, java.util.HashMap previousWatched, java.util.HashMap previousFavorites, int prevCellWidth, int prevCellHeight, int prevPosterWidth, int prevPosterHeight, int prevSmallWidth, int prevSmallHeight) {
        this.activity = activity;
        this.previousWatched = previousWatched;
        this.previousFavorites = previousFavorites;
        this.prevCellWidth = prevCellWidth;
        this.prevCellHeight = prevCellHeight;
        this.prevPosterWidth = prevPosterWidth;
        this.prevPosterHeight = prevPosterHeight;
        this.prevSmallWidth = prevSmallWidth;
        this.prevSmallHeight = prevSmallHeight;
    }

    @Override
    public final void accept(Object object) {
        // The value is expected to be a Pair of two ConcurrentHashMaps of item counts by group id:
        // the first for films, the second for series.
        android.util.Pair value = (android.util.Pair) object;
        FilmsActivity activity = this.activity;
        java.util.HashMap<Long, Integer> previousWatched = this.previousWatched;
        java.util.HashMap<Long, Integer> previousFavorites = this.previousFavorites;
        int prevCellWidth = this.prevCellWidth;
        int prevCellHeight = this.prevCellHeight;
        int prevPosterWidth = this.prevPosterWidth;
        int prevPosterHeight = this.prevPosterHeight;
        int prevSmallWidth = this.prevSmallWidth;
        int prevSmallHeight = this.prevSmallHeight;
        android.util.Pair p = (android.util.Pair) value;
        ConcurrentHashMap<Long,Integer> watched = (ConcurrentHashMap) p.first;
        ConcurrentHashMap<Long,Integer> favs = (ConcurrentHashMap) p.second;

        java.util.HashSet<Long> changedIds = new java.util.HashSet<>();
        changedIds.addAll(FilmsActivity.collectChangedIds(previousWatched, watched));
        changedIds.addAll(FilmsActivity.collectChangedIds(previousFavorites, favs));

        // Negative cache values are clamped to 0 first. For example, with prevCellWidth 10 and
        // filmTotal now 12 the totals differ, so row id -2 is marked changed.
        int newCellWidth = Math.max(0, MediaGroupCountCache.filmTotal);
        int newCellHeight = Math.max(0, MediaGroupCountCache.serieTotal);
        if (prevCellWidth != newCellWidth || prevCellHeight != newCellHeight) {
            changedIds.add(-2L);
        }

        int newPosterWidth = Math.max(0, MediaGroupCountCache.filmUnassigned);
        int newPosterHeight = Math.max(0, MediaGroupCountCache.serieUnassigned);
        if (prevPosterWidth != newPosterWidth || prevPosterHeight != newPosterHeight) {
            changedIds.add(-1L);
        }

        int newSmallFilm = Math.max(0, MediaGroupCountCache.filmCustomSum);
        int newSmallSerie = Math.max(0, MediaGroupCountCache.serieCustomSum);
        if (prevSmallWidth != newSmallFilm || prevSmallHeight != newSmallSerie) {
            changedIds.add(-1000L);
        }

        if (activity.groupsRecycler != null && activity.groupsRecycler.getAdapter() instanceof GroupAdapter2) {
            GroupAdapter2 adapter = (GroupAdapter2) activity.groupsRecycler.getAdapter();
            if (adapter != null) {
                // When no id changed, the whole adapter is refreshed instead of single rows.
                if (changedIds.isEmpty()) {
                    adapter.refresh();
                } else if (changedIds.isEmpty()) {
                    adapter.refresh();
                } else {
                    Runnable task = () -> {
                        // Every item is scanned once, and each item whose id is in the set gets
                        // its own change notification.
                        for (int i = 0; i < adapter.items.size(); i++) {
                            if (changedIds.contains(adapter.items.get(i).getId())) adapter.notifyItemChanged(i);
                        }
                    };
                    Context context = adapter.context;
                    // Posted to the UI thread when the adapter's context is an Activity; otherwise
                    // the task runs at once on the calling thread.
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(task);
                    } else {
                        task.run();
                    }
                }
            }
        }

        if (activity.groupAdapter != null) {
            if (changedIds.isEmpty()) {
                // With no changed id, the adapter receives the new maps in full.
                activity.groupAdapter.updateCounts(watched, favs);
            } else if (changedIds.isEmpty()) {
                activity.groupAdapter.updateCounts(null, null);
            } else {
                // Ids that indexOfGroupId cannot place, returning a negative value, are skipped.
                for (Long id : changedIds) {
                    if (id == null) continue;
                    int position = activity.groupAdapter.indexOfGroupId(id);
                    if (position >= 0) {
                        activity.groupAdapter.notifyItemChanged(position);
                    }
                }
            }
        }

        // The counts count as loaded once both caches were rebuilt (GroupCountTask), and loading is
        // cleared before a deferred reload starts.
        activity.countsLoaded = MediaGroupCountCache.filmsCached && MediaGroupCountCache.seriesCached;
        activity.isLoading = false;
        if (activity.pendingReload) {
            // The flag is cleared before loadMediaItems runs, so a reload requested again during
            // that call is not wiped out afterwards.
            activity.pendingReload = false;
            activity.loadMediaItems();
        }
    }
}
