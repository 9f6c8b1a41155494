/*
 * Stores a snapshot of the list under key before applying it, so the cache is filled even if
 * applyAdapterItems throws.
 */
package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;

/**
 * Met en cache une copie de la liste chargée sous sa clé, puis l'applique à l'adaptateur de
 * {@code FilmsActivity}.
 */
public final class FilmsLoadTask2 implements Runnable {
    public final FilmsActivity activity;
    public final String key;
    public final ArrayList items;
    public final String query;
    public final boolean refresh;
    public final long timestamp;
    public final Runnable callback;

    public FilmsLoadTask2(FilmsActivity activity, String key, ArrayList items, String query, boolean refresh, long timestamp, Runnable callback) {
        this.activity = activity;
        this.key = key;
        this.items = items;
        this.query = query;
        this.refresh = refresh;
        this.timestamp = timestamp;
        this.callback = callback;
    }

    @Override
    public void run() {
        FilmsActivity a = activity;
        ArrayList raw = items;
        // The new ArrayList has its own structure, so later additions or removals on raw do not
        // change the cached entry; the elements themselves are shared.
        a.cachedListsByType.put(key, new ArrayList<>(raw));
        // The original list, not the cached copy, goes to the adapter with the query, refresh
        // flag, timestamp and callback.
        a.applyAdapterItems(raw, query, refresh, timestamp, callback);
    }
}
