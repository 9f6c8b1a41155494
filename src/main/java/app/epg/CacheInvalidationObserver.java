/*
 * Clears the favorites cache whenever the observed id changes, through an androidx lifecycle
 * Observer. The mode only chooses the log text: 0 logs a user change and any other value logs a
 * playlist change. Both branches then call the same clearCache.
 */
package app.epg;

import android.util.Log;

import androidx.lifecycle.Observer;

/**
 * Observer que invalida el cache cuando cambia el usuario o la playlist
 */
public final class CacheInvalidationObserver implements Observer {

    /**
     * 0 selects the user-change log message; any other value selects the playlist one.
     */
    public final int mode;
    public final FavoritesManager favoritesManager;

    public CacheInvalidationObserver(FavoritesManager fm, int m) {
        this.mode = m;
        this.favoritesManager = fm;
    }

    @Override
    public final void onChanged(Object o) {
        // This is an unchecked cast, so a value that is not a Long throws ClassCastException. A
        // null id passes and is logged as "null".
        Long id = (Long) o;
        switch (this.mode){
            case 0:
                Log.d("FavoritesManager",
                        "[CACHE] Changement d'utilisateur d\u00e9tect\u00e9: " + id + " -> invalidation du cache");
                favoritesManager.clearCache();
            break;
            
            default:
                Log.d("FavoritesManager",
                        "[CACHE] Changement de playlist d\u00e9tect\u00e9: " + id + " -> invalidation du cache");
                favoritesManager.clearCache();
            break;
        }
    }
}
