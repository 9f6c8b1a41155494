/*
 * Tells Glide's ListPreloader which image URL each grid row will load, and how to load it, so
 * posters are fetched ahead of the scroll; target is the FilmsAdapter that supplies the rows.
 */
package preload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;

import java.util.Collections;
import java.util.List;

import app.epg.FilmsAdapter;

/**
 * Poster preloading for a grid while it scrolls ([kind] 16: the films/series grid of FilmsActivity):
 * the model of a row is the poster its card loads (a film's poster or image, a serie's cover).
 */
public final class FavoriteCallback implements ListPreloader.PreloadModelProvider<String> {
    private final Object target;
    private final int kind;

    public FavoriteCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @NonNull
    @Override
    public List<String> getPreloadItems(int position) {
        // Only kind 16 has a row model; any other kind throws.
        if (kind != 16) throw new IllegalStateException("FavoriteCallback kind " + kind + " is not written");
        FilmsAdapter adapter = (FilmsAdapter) target;
        // Positions outside the adapter give no preload.
        if (position < 0 || position >= adapter.getItemCount()) return Collections.emptyList();
        Object item = adapter.getItem(position);
        String poster = null;
        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            // posterUrl wins whenever it is non-null: a film with posterUrl "" and an imageUrl set
            // yields "" and so no preload.
            poster = film.posterUrl != null ? film.posterUrl : film.imageUrl;
        } else if (item instanceof SerieEntity) {
            poster = ((SerieEntity) item).cover;
        }
        // Missing or empty URLs give an empty list, so the row is skipped.
        return poster == null || poster.isEmpty() ? Collections.<String>emptyList() : Collections.singletonList(poster);
    }

    @Nullable
    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(@NonNull String url) {
        FilmsAdapter adapter = (FilmsAdapter) target;
        // Each request uses the adapter's context and the movie placeholder.
        return Glide.with(adapter.context).load(url).placeholder(R.drawable.placeholder_movie);
    }
}
