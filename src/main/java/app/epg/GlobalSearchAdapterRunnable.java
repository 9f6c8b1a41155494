/*
 * Runs one of two steps for a single search result, chosen by which constructor built it. The
 * (adapter, film, key) form starts an async VOD-info request, and the (adapter, key, film) form
 * writes a loaded film back into the adapter. Both keep the adapter's pendingKeys and loadedKeys
 * in step and call scheduleRetry.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.FilmEntity;

/**
 * Fetches film details for a search result and applies them to the adapter.
 */
public final class GlobalSearchAdapterRunnable implements Runnable{

    /**
     * 0 from the first constructor (fetch), 1 from the second (apply). The two differ only in
     * argument order.
     */
    public final int type;
    public final SearchResultAdapter adapter;
    public final FilmEntity film;
    public final String key;

    public GlobalSearchAdapterRunnable(SearchResultAdapter adapter, FilmEntity film, String key) {
        this.type = 0;
        this.adapter = adapter;
        this.film = film;
        this.key = key;
    }

    public GlobalSearchAdapterRunnable(SearchResultAdapter adapter, String key, FilmEntity film) {
        this.type = 1;
        this.adapter = adapter;
        this.key = key;
        this.film = film;
    }

    @Override
    public final void run() {
        if (type == 0) {
            try {
                // The callbacks get the same adapter, film and key, and errors in the future go to
                // FilmErrorHandler rather than the catch below.
                adapter.api.getVodInfo(film.id)
                        .thenAccept(new ResultConsumer(adapter,film,key))
                        .exceptionally(new FilmErrorHandler(adapter,film,key));
            } catch (Exception e) {
                // Only a synchronous failure while starting the request ends up here. The key
                // leaves pendingKeys, so it is not left marked as in flight.
                Log.e("GlobalSearchAdapter", "Erreur lors de l'appel API", e);
                adapter.pendingKeys.remove(key);
                adapter.scheduleRetry();
            }
            return;
        }
        // Replace the item with its loaded details
        int pos = adapter.indexOfKey(key);
        if (pos != -1) {
            adapter.items.set(pos, film);
            // The "metadata_update" payload lets the adapter rebind the row partially rather than
            // fully.
            adapter.notifyItemChanged(pos, "metadata_update");
        }
        adapter.loadedKeys.add(key);
        adapter.pendingKeys.remove(key);
        adapter.scheduleRetry();
    }
}
