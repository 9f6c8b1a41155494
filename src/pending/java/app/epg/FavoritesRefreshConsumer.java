package app.epg;

import android.app.Activity;
import android.content.Context;

import com.albevo.wave_iptv.FilmsActivity;

import functions.ValueConsumer;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Met à jour les adaptateurs de groupes après le recalcul des compteurs.
 */
public final class FavoritesRefreshConsumer implements ValueConsumer {

    public final FilmsActivity activity;

    public final java.util.HashMap previousWatched;

    public final java.util.HashMap previousFavorites;

    public final int prevCellWidth;

    public final int prevCellHeight;

    public final int prevPosterWidth;

    public final int prevPosterHeight;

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
        // The value is expected to be a Pair of two ConcurrentHashMaps: the first holds watched
        // state, the second holds favorites.
        android.util.Pair value = (android.util.Pair) object;
        FilmsActivity activity = this.activity;
        java.util.HashMap<Long, Boolean> previousWatched = this.previousWatched;
        java.util.HashMap<Long, Boolean> previousFavorites = this.previousFavorites;
        int prevCellWidth = this.prevCellWidth;
        int prevCellHeight = this.prevCellHeight;
        int prevPosterWidth = this.prevPosterWidth;
        int prevPosterHeight = this.prevPosterHeight;
        int prevSmallWidth = this.prevSmallWidth;
        int prevSmallHeight = this.prevSmallHeight;
        android.util.Pair p = (android.util.Pair) value;
        ConcurrentHashMap<Long,Boolean> watched = (ConcurrentHashMap) p.first;
        ConcurrentHashMap<Long,Boolean> favs = (ConcurrentHashMap) p.second;

        // The set holds every id whose state differs in either map. Each id appears once even if
        // it changed in both.
        java.util.HashSet<Long> changedIds = new java.util.HashSet<>();
        changedIds.addAll(FilmsActivity.collectChangedIds(previousWatched, watched));
        changedIds.addAll(FilmsActivity.collectChangedIds(previousFavorites, favs));

        // The counts are clamped at 0, so a negative cache value compares as 0.
        int newCellWidth = Math.max(0, MediaGroupCountCache.filmTotal);
        int newCellHeight = Math.max(0, MediaGroupCountCache.serieTotal);
        if (prevCellWidth != newCellWidth || prevCellHeight != newCellHeight) {
            // The ids -2, -1 and -1000 are used as markers for aggregate rows whose counts
            // changed. They are not real item ids.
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
                if (changedIds.isEmpty()) {
                    adapter.refresh();
                } else if (changedIds.isEmpty()) {
                    adapter.refresh();
                } else {
                    // Only the changed rows are updated. The update runs on the UI thread when the
                    // adapter's context is an Activity, and inline otherwise.
                    AdapterUpdateTask task = new AdapterUpdateTask(adapter, changedIds, 17);
                    Context context = adapter.context;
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
                activity.groupAdapter.updateCounts(watched, favs);
            } else if (changedIds.isEmpty()) {
                activity.groupAdapter.updateCounts(null, null);
            } else {
                // Ids that positionOf cannot place, returning a negative value, are skipped.
                for (Long id : changedIds) {
                    if (id == null) continue;
                    int position = activity.groupAdapter.positionOf(id);
                    if (position >= 0) {
                        activity.groupAdapter.notifyItemChanged(position);
                    }
                }
            }
        }

        // The new snapshot becomes the baseline for the next comparison, and loading is cleared
        // before a deferred reload starts.
        activity.countsLoaded = FilmsActivity.snapshotCounts();
        activity.isLoading = false;
        // A reload requested while loading was in progress runs now, exactly once.
        if (activity.pendingReload) {
            activity.pendingReload = false;
            activity.loadMediaItems();
        }
    }
}
