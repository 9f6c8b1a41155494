package app.epg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.ViewPreloadSizeProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cards of films and series: the main grid of FilmsActivity (mode 1, film_item) and the row of one
 * section of the grouped list (mode 2, film_item_grouped). Clicks go to clickHandler, focus to
 * focusListener, a long press opens the options popup (LongClickHandler kind 4).
 */
public class FilmsAdapter extends RecyclerView.Adapter<MediaViewHolder> {
    public static final int MODE_GRID = 1;
    public static final int MODE_GROUPED = 2;

    public final Context context;
    public final LayoutInflater inflater;
    public final int mode;
    public final List<Object> items = new ArrayList<>();
    /** The screen that owns the adapter (FilmsActivity); read by the options popup. */
    public Object extraListener;
    public IndexSelectionListener clickHandler;
    public MarkerInterface2 filmActionHandler;
    public FocusCallback focusListener;
    public IndexSelectionListener itemKeyListener;
    /** Section label of the row (grouped mode). */
    public String mediaType;
    /** Until this uptime, favourite sync notifications are not applied to the list. */
    public long syncSuppressedUntil;
    /** Whether the options popup offers "Mark as watched" (OptionsPopupTask; FilmsListAdapter.actionsVisible for a section). */
    public boolean showWatched = true;
    public final ViewPreloadSizeProvider<Object> posterSize = new ViewPreloadSizeProvider<>();

    /** Guards pendingIds: keys of favourite changes being applied, to drop repeats. */
    public final Object stateLock = new Object();
    /** Guards items while a favourite change is applied off the bind path. */
    public final Object itemsLock = new Object();
    public final Set<String> pendingIds = new HashSet<>();
    public final Map<String, Object> cache = new HashMap<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler loadHandler = new Handler(Looper.getMainLooper());
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Options popup and the card it was opened from; generation drops stale popup requests. */
    public PopupWindow popup;
    public View anchorView;
    public long generation;

    public FilmsAdapter(Context context, Object extraListener, List<?> items, int mode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.extraListener = extraListener;
        this.mode = mode;
        if (items != null) this.items.addAll(items);
        // The grid follows favourite changes (FavoritesObserver): the favourites list drops a removed card at once. A section's
        // row, shown outside the favourites list, redraws a toggled card's star and leaves the favourites list's removals to the grid.
        if (context instanceof androidx.lifecycle.LifecycleOwner) {
            FavoritesManager favorites = FavoritesManager.getInstance(context);
            FavoritesObserver films = new FavoritesObserver(this, 0), series = new FavoritesObserver(this, 1);
            favorites.filmFavorites.observe((androidx.lifecycle.LifecycleOwner) context, mode == MODE_GRID ? films : change -> { if (!((com.albevo.wave_iptv.FilmsActivity) context).favoritesMode) films.onChanged(change); });
            favorites.serieFavorites.observe((androidx.lifecycle.LifecycleOwner) context, mode == MODE_GRID ? series : change -> { if (!((com.albevo.wave_iptv.FilmsActivity) context).favoritesMode) series.onChanged(change); });
        }
    }

    /** Key of a favourite change: the type prefix and the media id. */
    public static String buildEntityKey(String prefix, Object change) {
        return prefix + ":" + change;
    }

    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnFocusChangeListener(FocusCallback listener) {
        this.focusListener = listener;
    }

    public void setOnItemKeyListener(IndexSelectionListener listener) {
        this.itemKeyListener = listener;
    }

    public void setItems(Collection<?> newItems) {
        items.clear();
        if (newItems != null) items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void replaceItems(Collection<?> newItems) {
        generation++;
        dismissPopup();
        setItems(newItems);
    }

    public void updateItems(Collection<?> newItems) {
        setItems(newItems);
    }

    public void addItems(Collection<?> more) {
        if (more == null || more.isEmpty()) return;
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    /**
     * Position of the card that a favourite change is about (its media id, user and playlist, as
     * FavoriteChange.matches compares them): a series when serie is true, else a film; -1 if none.
     */
    public int findPositionById(FavoriteChange change, boolean serie) {
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            if (serie && o instanceof SerieEntity) {
                SerieEntity s = (SerieEntity) o;
                if (change.matches(s.localId, s.createdAt, s.updatedAt)) return i;
            } else if (!serie && o instanceof FilmEntity) {
                FilmEntity f = (FilmEntity) o;
                if (change.matches(f.id, f.startTime, f.endTime)) return i;
            }
        }
        return -1;
    }

    /** Whether the row has cards: FilmsListAdapter.isToggled reads it as the grouped list having content for the remote. */
    public boolean hasToggledItem() {
        return !items.isEmpty();
    }

    /**
     * Sets the favourite flag of the film with itemId, in playlist scopeId (any with -1), and
     * rebinds its card. xtreamId narrows nothing here: the film cards carry no stream id.
     */
    public void setFilmWatched(long scopeId, long itemId, long xtreamId, boolean favorite) {
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            if (!(o instanceof FilmEntity)) continue;
            FilmEntity film = (FilmEntity) o;
            if (film.id != itemId) continue;
            if (scopeId != -1L && (film.playlistId == null || film.playlistId != scopeId)) continue;
            film.favorite = favorite;
            notifyItemChanged(i);
        }
    }

    public void dismissPopup() {
        PopupWindow popup = this.popup;
        this.popup = null;
        if (popup != null && popup.isShowing()) popup.dismiss();
    }

    /** Drops the pending poster loads and delayed work. */
    public void cancelPending() {
        mainHandler.removeCallbacksAndMessages(null);
        loadHandler.removeCallbacksAndMessages(null);
        synchronized (stateLock) {
            pendingIds.clear();
        }
    }

    public void release() {
        dismissPopup();
        anchorView = null;
        focusListener = null;
        clickHandler = null;
        itemKeyListener = null;
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(mode == MODE_GROUPED ? R.layout.film_item_grouped : R.layout.film_item, parent, false);
        MediaViewHolder holder = new MediaViewHolder(view);
        holder.context = parent.getContext();
        holder.thumbnailView = view.findViewById(R.id.ivFilmThumbnail);
        holder.titleView = view.findViewById(R.id.tvFilmName);
        holder.iconView = view.findViewById(R.id.ivFavoriteIcon);
        holder.subtitleView = view.findViewById(R.id.tvWatchedBadge);
        view.setFocusable(true);
        view.setOnClickListener(new ClickDispatcher(this, holder, 17));
        if (posterSize != null) posterSize.setView(holder.thumbnailView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        Object item = items.get(position);
        String title = "";
        String poster = null;
        boolean favorite = false;
        // The star shows the favourites, looked up as the options popup does (LongClickHandler kind 4); hidden first, so that a
        // recycled card never shows the previous item's star.
        if (holder.iconView != null) holder.iconView.setVisibility(View.GONE);
        java.util.function.Consumer<Boolean> star = isFavorite -> { if (holder.iconView != null) holder.iconView.setVisibility(isFavorite ? View.VISIBLE : View.GONE); };
        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            title = film.name;
            poster = film.posterUrl != null ? film.posterUrl : film.imageUrl;
            favorite = film.favorite;
            FavoritesManager.getInstance(context).fetchSerieFavorites(film.startTime, film.endTime, film.id, star);
        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            title = serie.getTitle();
            poster = serie.cover;
            favorite = serie.isFavorite;
            FavoritesManager.getInstance(context).fetchChannelFavorites(serie.createdAt, serie.updatedAt, serie.localId, star);
        }
        if (holder.titleView != null) holder.titleView.setText(title != null ? title : "");
        // The watched badge (favorite is the watched mark) shows only when Settings' "watched badge" is on, as for episodes.
        if (holder.subtitleView != null) holder.subtitleView.setVisibility(favorite && context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getBoolean("watched_movies_badge_enabled", false) ? View.VISIBLE : View.GONE);
        ImageView posterView = holder.thumbnailView;
        if (posterView != null) {
            Glide.with(posterView).load(poster).placeholder(R.drawable.placeholder_movie)
                    .error(R.drawable.placeholder_movie).into(posterView);
        }
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener2(this, holder, position, item));
        holder.itemView.setOnLongClickListener(new LongClickHandler(this, item, 4));
    }
}
