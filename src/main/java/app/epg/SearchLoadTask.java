/*
 * Runs search results on the activity side. Mode 0 hands loaded playlists to the activity. Any
 * other mode appends one more page of global search results. When paging, it drops pages from
 * outdated requests and remembers which item held focus. It clears the loading flags, applies the
 * new rows with a DiffUtil diff and queues metadata fetches for incomplete films and series. Then,
 * 150 ms later, it posts a runnable carrying the saved focus.
 */
package app.epg;

import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieEntity;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class SearchLoadTask implements Runnable {
    public final int mode;
    public final GlobalSearchActivity activity;
    public final long requestId;
    public final List results;

    public SearchLoadTask(GlobalSearchActivity activity, long requestId, List results, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.requestId = requestId;
        this.results = results;
    }

    @Override
    public final void run() {
        List r = results;
        long id = requestId;
        GlobalSearchActivity a = activity;
        switch (mode) {
            case 0:
                a.onPlaylistsLoaded(id, r);
                break;
            default:
                // Only the newest request may change the list. A slower older search finishing
                // late is logged and ignored.
                if (!a.isLatestRequest(id)) {
                    Log.d("GlobalSearchActivity", "loadMoreResults: r\u00c3\u00a9sultats ignor\u00c3\u00a9s (requ\u00c3\u00aate p\u00c3\u00a9rim\u00c3\u00a9e id=" + id + ")");
                    return;
                }
                View focused = a.resultsList.findFocus();
                // Stays -1, with a null item, when nothing in the list has focus or the focus is
                // outside any row.
                int pos = -1;
                Object focusedItem = null;
                if (focused != null) {
                    RecyclerView.ViewHolder vh = a.resultsList.findContainingViewHolder(focused);
                    if (vh != null) {
                        pos = vh.getAdapterPosition();
                        // The bounds check keeps a position from a view that is being removed or
                        // re-laid out from reading past the list.
                        if (pos >= 0 && pos < a.resultAdapter.items.size()) {
                            focusedItem = a.resultAdapter.getItemAt(pos);
                        }
                        Log.d("GlobalSearchActivity", "loadMoreResults - Focus SAUVEGARD\u00c3\u2030 sur position: " + pos);
                    }
                }
                // Loading flags are cleared before the empty check, so an empty page also ends the
                // spinner.
                a.searchInProgress = false;
                a.resultAdapter.setLoading(false);
                // No results means there is nothing to append and paging stops.
                if (r == null || r.isEmpty()) {
                    a.hasPendingResults = true;
                    a.resultAdapter.hasMore = false;
                    return;
                }
                SearchResultAdapter adapter = a.resultAdapter;
                ArrayList<Object> incoming = new ArrayList<>(r);
                // Fewer than 20 results means the last page: paging stops after it is appended.
                boolean hasMore = r.size() >= 20;
                if (incoming.isEmpty()) {
                    adapter.hasMore = hasMore;
                    adapter.loading = false;
                } else {
                    // The old list is copied because adapter.items is rewritten below, and the
                    // diff needs the pre-change contents.
                    ArrayList<Object> oldCopy = new ArrayList<>(adapter.items);
                    ArrayList<Object> newCopy = new ArrayList<>(adapter.items);
                    newCopy.addAll(incoming);
                    // The new list is the old one plus the page. Only inserts at the end are
                    // expected, and detectMoves is still requested.
                    DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(oldCopy, newCopy, 0), true);
                    // The adapter must already hold the new list when updates are dispatched,
                    // because RecyclerView binds the inserted rows from it.
                    adapter.items.clear();
                    adapter.items.addAll(newCopy);
                    adapter.hasMore = hasMore;
                    adapter.loading = false;
                    result.dispatchUpdatesTo(adapter);
                    for (Object obj : incoming) {
                        if (adapter.needsMetadata(obj)) {
                            String key = adapter.keyOf(obj);
                            // A key already pending or loaded is skipped, so overlapping pages do
                            // not fetch twice. Nothing is queued while the adapter is disabled.
                            if (!adapter.pendingKeys.contains(key) && !adapter.loadedKeys.contains(key) && adapter.enabled && ((obj instanceof FilmEntity && SearchResultAdapter.isFilmIncomplete((FilmEntity) obj)) || (obj instanceof SerieEntity && SearchResultAdapter.isSerieIncomplete((SerieEntity) obj)))) {
                                // The key is marked pending before it is enqueued, so a duplicate
                                // later in this same page is skipped.
                                adapter.pendingKeys.add(key);
                                adapter.enqueueMetadata(key);
                            }
                        }
                    }
                }
                // The delay lets the dispatched inserts lay out before the saved position and item
                // are handed on.
                a.resultsList.postDelayed(new androidx.activity.o_2(a, pos, focusedItem, 11), 150L);
                break;
        }
    }
}
