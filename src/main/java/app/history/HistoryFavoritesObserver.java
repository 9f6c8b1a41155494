package app.history;

import androidx.lifecycle.Observer;

import app.epg.FavoriteChange;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

/**
 * Applies a favourite change (FavoritesManager's film or series favourites) to the history list:
 * kind 0 films, any other kind series. The matching row takes the new flag and is bound again.
 */
public final class HistoryFavoritesObserver implements Observer {
    public final FilmsHistoryAdapter adapter;
    public final int kind;

    public HistoryFavoritesObserver(FilmsHistoryAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        if (!(value instanceof FavoriteChange)) return;
        FavoriteChange change = (FavoriteChange) value;
        boolean isSerie = kind != 0;
        int position = adapter.findPositionById(change, isSerie);
        if (position < 0) return;
        Object item = adapter.getItemAt(position);
        if (!isSerie && item instanceof FilmEntity) {
            ((FilmEntity) item).favorite = change.flagged;
        } else if (isSerie && item instanceof SerieEntity) {
            ((SerieEntity) item).isFavorite = change.flagged;
        } else {
            return;
        }
        // The same one-row offset the adapter gives its items below the clear button.
        adapter.notifyItemChanged(adapter.showClearButton ? position + 1 : position);
    }
}
