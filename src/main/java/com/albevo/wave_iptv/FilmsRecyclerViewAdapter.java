/*
 * Adapts a list of film and series entities into poster tiles for a remote-driven screen, shown
 * either as a grid or as one horizontal row per category. Binding loads the poster with Glide,
 * asks FavoritesManager for the star asynchronously and wires focus, click, key and long-press
 * listeners. When a tile gains focus, a debounced task binds the entity's details in
 * FilmsActivity, first fetching missing fields from the IPTV API and copying them into the entity.
 * Two favorite observers, each skipping a repeat of the same update within 150 ms, either refresh
 * the star through a Bundle payload or remove the row in favorites mode. mediaList holds what is
 * shown and originalMedia the unfiltered source that the Filter reads; setMedia, updateData and
 * appendMedia change both under lockMediaList.
 */
package com.albevo.wave_iptv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.media3.common.util.UnstableApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import app.api.IptvApi;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter registers its favorite observers in the constructor and again on attach, and removes
 * them on detach. Content arrives through setMedia, updateData, setFilms or appendMedia and can
 * then be narrowed with getFilter.
 */
@UnstableApi
public class FilmsRecyclerViewAdapter extends RecyclerView.Adapter<FilmsRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "FilmsAdapter";
    /**
     * Used only in GRID mode; GROUPED_HORIZONTAL waits a fixed 300 ms before loading details, so
     * its delay does not come from this constant.
     */
    private static final long DEBOUNCE_DELAY = 100; // Délai avant le chargement des détails en mode grille
    
    // Handler pour les opérations légères (UI)
    private Handler handler;
    
    // Optimisation du RecyclerView
    private final ViewPreloadSizeProvider preloadSizeProvider;
    /**
     * One slot is shared by every tile, so only one detail load can be pending at a time. Each
     * focus gain cancels the queued task before posting its own, so fast D-pad moves across five
     * tiles run the load once, for the last tile.
     */
    private Runnable pendingRunnable;
    private Handler debounceHandler = new Handler(Looper.getMainLooper());
    /**
     * Integer.MIN_VALUE for both sizes is Glide's SIZE_ORIGINAL marker, so images decode at source
     * size, and DISABLE_ANIMATION makes a GIF decode as a still frame.
     */
    private final RequestOptions optimizedRequestOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
            .priority(Priority.HIGH)
            .set(GifOptions.DISABLE_ANIMATION, Boolean.TRUE);
    
    /**
     * Skeleton rows are placeholders shown while loading; isSkeletonMode switches every position
     * to this type at once.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_SKELETON = 1;

    private LayoutInflater inflater;
    /**
     * The list the RecyclerView shows. Filtering replaces its contents, and favorites-mode
     * removals delete from it without touching originalMedia.
     */
    private List<Object> mediaList; // Liste des médias (films et/ou séries)
    private ExecutorService executor; // Pool de threads
    
    /**
     * GRID binds film_item, links left-edge focus to the side menu and routes up and down keys to
     * FilmsActivity. GROUPED_HORIZONTAL binds film_item_grouped, leaves key handling to the layout
     * and checks focus again before showing details.
     */
    public enum DisplayMode {
        GRID, // Mode grille classique (défaut)
        GROUPED_HORIZONTAL // Ligne horizontale défilante pour une catégorie
    }
    
    /**
     * The unfiltered items that every filter pass starts from. Rows removed in favorites mode stay
     * here, so the next filter run shows them again.
     */
    private List<Object> originalMedia;
    private final DisplayMode displayMode;
    private ItemClickListener clickListener;
    private OnFocusChangeListener focusChangeListener;
    private Context context;
    private CompositeDisposable compositeDisposable;
    private FilmsActivity activity;
    private boolean isSkeletonMode = false;
    /**
     * configureItemFocus treats this as the column count. With 6, positions 0, 6 and 12 are
     * first-column tiles whose left key goes to the menu.
     */
    private int spanCount = 6; // Nombre de colonnes dans la grille
    private TooltipOptionsListener tooltipOptionsListener;
    /**
     * Set when the long-press tooltip or the options dialog opens, so dismissing or pressing back
     * returns focus to the tile that opened it.
     */
    private View lastFocusedView;
    private PopupWindow optionsTooltip;
    private Handler delayHandler = new Handler(Looper.getMainLooper());
    
    // Ensemble pour suivre les IDs de films/séries récemment traités
    private Set<String> recentlyProcessedIds = new HashSet<>();
    /**
     * Guards recentlyProcessedIds, whose keys look like "film_42_true". A key stays in the set for
     * 150 ms and marks that exact update as already handled.
     */
    private final Object lockRecentIds = new Object(); // Verrou spécifique pour l'accès aux IDs récents
    /**
     * Guards mediaList and originalMedia against reads from the Filter worker thread and the
     * favorite observers while they are being replaced.
     */
    private final Object lockMediaList = new Object(); // Verrou pour l'accès à mediaList
    
    private OnItemKeyListener itemKeyListener;

    private ClearFavoritesListener clearFavoritesListener;
    private boolean showClearFavoritesButton = false;
    private ClearHistoryListener clearHistoryListener;
    private boolean showClearHistoryButton = false;
    private Dialog currentDialog;
    /**
     * The favorite streams emit Object; each observer casts to FavoriteUpdate, so any other
     * emitted type would throw ClassCastException.
     */
    private final Observer<Object> filmFavoritesObserver = update -> handleFilmFavoriteUpdate((FavoritesManager.FavoriteUpdate) update);
    private final Observer<Object> serieFavoritesObserver = update -> handleSerieFavoriteUpdate((FavoritesManager.FavoriteUpdate) update);
    
    /**
     * position is the item's index in mediaList when it is found there, otherwise the holder's
     * adapter position at the time of the event.
     */
    public interface OnFocusChangeListener {
        void onFocusChange(int position, View view, boolean hasFocus);
    }
    
    // Constructeur avec contexte et activité
    public FilmsRecyclerViewAdapter(Context context, FilmsActivity activity, List<Object> mediaList) {
        this(context, activity, mediaList, DisplayMode.GRID);
    }

    /**
     * A null display mode falls back to GRID. The incoming list is copied into the adapter's own
     * lists, and only when it is non-empty. Favorite observation starts here, before any
     * RecyclerView is attached.
     */
    public FilmsRecyclerViewAdapter(Context context, FilmsActivity activity, List<Object> mediaList, DisplayMode displayMode) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = activity;
        this.displayMode = displayMode != null ? displayMode : DisplayMode.GRID;
        this.mediaList = new ArrayList<>();
        this.originalMedia = new ArrayList<>();
        this.compositeDisposable = new CompositeDisposable();
        this.executor = Executors.newFixedThreadPool(4);
        this.handler = new Handler(Looper.getMainLooper());
        this.preloadSizeProvider = new ViewPreloadSizeProvider();
        
        // Ids come from resolveStableId, so after notifyDataSetChanged the RecyclerView can keep
        // the view of each item whose id is unchanged.
        setHasStableIds(true); // Activer les ID stables
        
        if (mediaList != null && !mediaList.isEmpty()) {
            setMedia(mediaList);
        }
        
        // Configurer l'observation des changements de favoris
        observeFavorites(context);
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The view type picks the layout: skeleton placeholders first, then the grouped or grid
        // tile depending on the fixed displayMode.
        if (viewType == VIEW_TYPE_SKELETON) {
            view = inflater.inflate(R.layout.film_item_skeleton, parent, false);
        } else {
            int layoutId = displayMode == DisplayMode.GROUPED_HORIZONTAL
                ? R.layout.film_item_grouped
                : R.layout.film_item;
            view = inflater.inflate(layoutId, parent, false);
        }
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Skeleton rows carry no data, since getItemCount reports 18 of them whatever mediaList
        // holds, so binding stops before mediaList is read.
        if (isSkeletonMode) return;
        if (getItemViewType(position) != VIEW_TYPE_NORMAL) return;

        Object mediaItem = mediaList.get(position);

        // Configuration du focus pour la navigation TV
        configureItemFocus(holder.itemView, position);

        String title = "";
        String logoUrl = null;
        String transitionName = null;

        if (mediaItem instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) mediaItem;
            title = film.getNom();
            logoUrl = film.getLogoUrl();
            // The prefix keeps shared-element names unique when a film and a series share an id,
            // for example "poster_film_42" and "poster_serie_42". An item of any other type binds
            // an empty title and a null transition name.
            transitionName = "poster_film_" + film.getId();
        } else if (mediaItem instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) mediaItem;
            title = serie.getNomSerie();
            logoUrl = serie.getLogoUrl();
            transitionName = "poster_serie_" + serie.getId();
        }

        // Bind du texte
        if (holder.tvFilmName != null) {
            holder.tvFilmName.setText(title);
        }

        holder.itemView.setContentDescription(title);
        // The star is hidden before the asynchronous lookup, so a recycled holder does not keep
        // showing the previous item's star while the answer is pending.
        holder.ivFavoriteIcon.setVisibility(View.GONE);

        // Gestion de l'icône favoris selon le type
        if (mediaItem instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) mediaItem;
            FavoritesManager.getInstance(context)
                    .isFilmFavoriteAsync(film.getId(), isFavorite ->
                            bindFilmFavoriteIcon(holder, film, isFavorite));
        } else if (mediaItem instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) mediaItem;
            FavoritesManager.getInstance(context)
                    .isSerieFavoriteAsync(serie.getId(), isFavorite ->
                            bindSerieFavoriteIcon(holder, serie, isFavorite));
        }

        // Transition pour l'animation partagée
        holder.ivFilmThumbnail.setTransitionName(transitionName);

        // Activer le scroll horizontal si le texte est trop long
        configureMarqueeTextView(holder.tvFilmName);

        // Enregistrer la vue cible pour le calcul de la taille de préchargement
        preloadSizeProvider.setView(holder.ivFilmThumbnail);

        // Configuration de l'image
        if (logoUrl != null && !logoUrl.isEmpty()) {
            // overrideOf(100) asks Glide for a 100 by 100 pixel target, so grid thumbnails decode
            // small instead of at full poster size. Items without a URL load the bundled default
            // image.
            Glide.with(holder.context).load(logoUrl).apply(com.bumptech.glide.request.RequestOptions.overrideOf(100)).into(holder.ivFilmThumbnail);
        } else {
            Glide.with(holder.context).load(R.drawable.default_image).into(holder.ivFilmThumbnail);
        }

        if (holder.tvFilmName != null) {
            holder.tvFilmName.setVisibility(View.VISIBLE);
        }

        // Listeners are reassigned on every bind because holders are recycled; each lambda
        // captures the mediaItem of this bind, not the holder's later content.
        holder.itemView.setOnLongClickListener(v ->
                showOptionsTooltipOnLongPress(mediaItem, v)
        );

        // The position at bind time serves only as a fallback in handleItemFocusChange when the
        // live adapter position is NO_POSITION, for example while the item is being removed.
        final int currentPosition = holder.getAdapterPosition();

        // Listener de focus principal
        holder.itemView.setOnFocusChangeListener((view, hasFocus) ->
                handleItemFocusChange(holder, currentPosition, mediaItem, view, hasFocus)
        );

        // Listener d'événement clic
        holder.itemView.setOnClickListener(v ->
                handleItemClick(holder, v)
        );

        // Listener de touches clavier
        holder.itemView.setOnKeyListener((view, keyCode, event) ->
                handleItemKeyEvent(holder, view, keyCode, event)
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is examined and it must be a Bundle. One holding "isFavorite"
        // just toggles the star, which is what the favorite observers send; any other Bundle, or
        // no payload, leads to a full rebind through the base class.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            Bundle o = (Bundle) payloads.get(0);
            if (o.containsKey("isFavorite")) {
                boolean isFavorite = o.getBoolean("isFavorite");
                holder.ivFavoriteIcon.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }
    }

    /**
     * Callback for isFilmFavoriteAsync; the Boolean is unboxed, so a null answer would throw here.
     */
    private static void bindFilmFavoriteIcon(ViewHolder holder, FilmEntity film, Boolean isFavorite) {
        holder.ivFavoriteIcon.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
        Log.d(TAG, "[BIND] Film " + film.getId() + " favori=" + isFavorite);
    }

    private static void bindSerieFavoriteIcon(ViewHolder holder, SerieEntity serie, Boolean isFavorite) {
        holder.ivFavoriteIcon.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
        Log.d(TAG, "[BIND] Série " + serie.getId() + " favori=" + isFavorite);
    }
    
    /**
     * Grouped rows keep their default left focus. In the grid, any position divisible by spanCount
     * is a first-column tile and its left key moves focus to the side menu.
     */
    private void configureItemFocus(View itemView, int position) {
        // Ne pas configurer le focus spécial pour la navigation de gauche en mode groupé
        if (displayMode == DisplayMode.GROUPED_HORIZONTAL) {
            return;
        }
        
        // Configuration du focus pour la navigation horizontale (seulement pour la grille classique)
        if (position % spanCount == 0) {
            // Premier élément de la ligne - focus vers le menu
            itemView.setNextFocusLeftId(R.id.menuFilmsClickable);
        }
    }
    
    /**
     * A marquee only scrolls while the TextView is selected; the focus handler selects the title
     * on focus and deselects it on loss. A repeat limit of -1 repeats forever.
     */
    private void configureMarqueeTextView(TextView textView) {
        if (textView == null) return;
        
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setHorizontallyScrolling(true);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSingleLine(true);
    }
    
    /**
     * Called before a new tooltip opens and on detach, so at most one options popup is on screen.
     */
    private void dismissCurrentOptionsTooltip() {
        if (optionsTooltip != null && optionsTooltip.isShowing()) {
            optionsTooltip.dismiss();
        }
    }
    
    /**
     * The cast truncates: 16 dp at density 1.5 gives 24 px, while 15 dp gives 22.5 and becomes 22.
     */
    private int dpToPx(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    @Nullable
    private String getImageUrlFromItem(Object item) {
        if (item instanceof FilmEntity) {
            return ((FilmEntity) item).getLogoUrl();
        } else if (item instanceof SerieEntity) {
            return ((SerieEntity) item).getLogoUrl();
        }
        return null;
    }

    /**
     * When NetworkStatus reports no connection, onlyRetrieveFromCache makes Glide serve the disk
     * cache or fail to the error drawable instead of attempting a download. The custom target
     * writes the drawable itself, and onLoadCleared puts the default image back when Glide
     * releases the resource.
     */
    private void loadImage(ImageView imageView, String imageUrl, String defaultUrl) {
        boolean isConnected = NetworkStatus.isNetworkConnected();

        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Configuration des options de requête pour Glide
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .priority(Priority.HIGH); // Priorité haute

            if (!isConnected) {
                requestOptions = requestOptions.onlyRetrieveFromCache(true);
            }

            // Construction de la requête Glide
            RequestBuilder<Drawable> requestBuilder =
                Glide.with(context)
                    .load(imageUrl)
                    .apply(requestOptions);

            requestBuilder.into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    imageView.setImageDrawable(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    imageView.setImageResource(R.drawable.default_image);
                }
            });
        } else {
            imageView.setImageResource(R.drawable.default_image);
        }
    }

    /**
     * Does nothing unless the adapter's context is a FilmsActivity; otherwise it hands the film's
     * description field and the view to that activity's loadImage.
     */
    private void loadPoster(FilmEntity film, ImageView imageView) {
        if (context instanceof FilmsActivity) {
            ((FilmsActivity) context).loadImage(film.description, imageView);
        }
    }

    public void appendMedia(List<Object> newMedia) {
        if (newMedia == null || newMedia.isEmpty()) {
            return;
        }
        int startPos;
        synchronized (lockMediaList) {
            // The insertion range is taken under the lock. The notification uses newMedia.size(),
            // so appending 5 items to a list of 10 reports positions 10 to 14. originalMedia is
            // extended too, so a later filter sees these items.
            startPos = mediaList.size(); // Utiliser mediaList comme liste principale
            mediaList.addAll(newMedia);
            originalMedia.addAll(newMedia);
        }
        notifyItemRangeInserted(startPos, newMedia.size());
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread. The worker reads only a copy of originalMedia taken under lockMediaList, so list
     * replacements on the main thread cannot change what it iterates.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Object> filtered = new ArrayList<>();
                List<Object> source;
                synchronized (lockMediaList) {
                    source = new ArrayList<>(originalMedia);
                }
                if (constraint != null && constraint.length() != 0) {
                    String query = constraint.toString().toLowerCase().trim();
                    String group;
                    // Une seconde ligne dans la requête désigne le groupe recherché
                    if (query.contains("\n")) {
                        String[] parts = query.split("\n");
                        query = parts[0].toLowerCase().trim();
                        group = parts[1].toLowerCase().trim();
                    } else {
                        group = null;
                    }
                    for (Object item : source) {
                        boolean groupMatches;
                        boolean nameMatches;
                        if (item instanceof FilmEntity) {
                            FilmEntity film = (FilmEntity) item;
                            // Only a group that both sides define can reject an item: an item with
                            // no group, or a query without a group line, always passes, while
                            // "action" against "drama" rejects. The name check is a substring
                            // match, so "star" matches "Lone Star".
                            groupMatches = group != null && film.getGroupe() != null
                                    ? film.getGroupe().toLowerCase().equals(group) : true;
                            nameMatches = film.getNom().toLowerCase().contains(query);
                        } else if (item instanceof SerieEntity) {
                            SerieEntity serie = (SerieEntity) item;
                            groupMatches = group != null && serie.groupe != null
                                    ? serie.groupe.toLowerCase().equals(group) : true;
                            nameMatches = serie.getNomSerie().toLowerCase().contains(query);
                        } else {
                            groupMatches = true;
                            nameMatches = false;
                        }
                        if (groupMatches && nameMatches) {
                            filtered.add(item);
                        }
                    }
                } else {
                    // A null or empty constraint restores the full unfiltered list.
                    filtered.addAll(source);
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the visible contents with the filtered copy and leaves originalMedia
                // intact, so each later query filters the full set again.
                mediaList.clear();
                if (results.values != null) {
                    mediaList.addAll((List<?>) results.values);
                }
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Positions outside the list return null instead of throwing, so callers must handle null.
     */
    public Object getItem(int position) {
        if (position >= 0 && position < mediaList.size()) {
            return mediaList.get(position);
        }
        return null;
    }
    
    @Override
    public int getItemCount() {
        // Eighteen placeholders fill the screen while the real list is empty or still loading.
        if (isSkeletonMode) return 18; // 18 éléments squelettes
        return mediaList.size();
    }
    
    @Override
    public long getItemId(int position) {
        // Skeleton rows and out-of-range positions all report -1, which masked media ids never
        // produce.
        if (isSkeletonMode) return -1; // Pas d'ID pour le squelette
        
        Object item;
        synchronized (lockMediaList) {
            if (position < 0 || position >= mediaList.size()) return -1;
            
            item = mediaList.get(position);
        }
        return resolveStableId(item);
    }

    /**
     * Film, series and favorite ids are masked to their low 32 bits, so a negative int id maps to
     * a large positive long. For example, -1 becomes 4294967295. That keeps them clear of the -1
     * used for skeleton rows. Watch history ids are returned unmasked. Any other type falls back
     * to hashCode, so the item must not be null here. Series ids also set bit 32, so a series
     * never shares an id with a film.
     */
    private long resolveStableId(Object item) {
        // Utiliser directement l'ID du média comme ID stable
        if (item instanceof FilmEntity) {
            return ((FilmEntity) item).getId() & 0xFFFFFFFFL; // Conversion en long non signé
        } else if (item instanceof SerieEntity) {
            return (((SerieEntity) item).getId() & 0xFFFFFFFFL) | (1L << 32);
        } else if (item instanceof MovieFavoriteEntity) {
            // Favoris de films
            return ((MovieFavoriteEntity) item).getMovieId() & 0xFFFFFFFFL;
        } else if (item instanceof SerieFavoriteEntity) {
            // Favoris de séries
            return (((SerieFavoriteEntity) item).getSerieId() & 0xFFFFFFFFL) | (1L << 32);
        } else if (item instanceof WatchHistoryEntity) {
            // Entrées d'historique
            return ((WatchHistoryEntity) item).id;
        }
        
        // Si aucun ID n'est disponible, utiliser hashCode
        return item.hashCode() & 0xFFFFFFFFL;
    }
    
    @Override
    public int getItemViewType(int position) {
        // All rows switch to skeleton together; there is no mix of placeholder and real rows.
        if (isSkeletonMode) return VIEW_TYPE_SKELETON;
        return VIEW_TYPE_NORMAL;
    }

    // Getter pour récupérer la liste actuelle des médias
    public List<Object> getMediaList() {
        // Retourner une copie
        return new ArrayList<>(mediaList);
    }

    /**
     * A new provider is returned on each call; it reads mediaList live, so it always preloads from
     * the current visible content.
     */
    public ListPreloader.PreloadModelProvider<Object> getPreloadModelProvider() {
        return new FilmPreloadModelProvider();
    }

    /**
     * Every item reports the same 120 by 180 dp poster size; at density 1.5 that is 180 by 270
     * pixels.
     */
    public int[] getPreloadSize(Object item, int adapterPosition, int itemPosition) {
        // Dimensions du poster
        return new int[]{ dpToPx(120), dpToPx(180) };
    }
    
    // Remplace le contenu de la liste ; ignore une liste null
    public void setMedia(List<? extends Object> newMedia) {
        // A null list is ignored, while an empty list clears both lists. The focus listener is
        // read before notifyDataSetChanged and restored afterwards if a callback cleared it, so
        // focus events keep reaching the activity after a reload.
        if (newMedia == null) return;
        OnFocusChangeListener listener = this.focusChangeListener;
        synchronized (lockMediaList) {
            this.mediaList.clear();
            this.mediaList.addAll(newMedia);
            this.originalMedia.clear();
            this.originalMedia.addAll(newMedia);
        }
        notifyDataSetChanged();
        if (listener != null && this.focusChangeListener == null) {
            setOnFocusChangeListener(listener);
        }
    }
    
    /**
     * Runs on a thread started by saveFilmAndShowDetails. After the row update it re-binds the
     * tile on the main thread, which requires the context to be an Activity. Any failure,
     * including a closed database, is ignored, and the tile is simply not refreshed.
     */
    private void updateFilmInDatabase(AppDatabase db, FilmEntity film, ViewHolder holder) {
        try {
            if (db != null && db.isOpen()) {
                db.filmDao().update(film);
                
                // Rafraîchir l'UI si nécessaire
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    ((Activity) context).runOnUiThread(() -> refreshItemAt(pos));
                }
            }
        } catch (Exception e) {
            // Erreur silencieuse
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Disposing the CompositeDisposable makes it refuse later additions, so a reattached
        // adapter cannot reuse it for new subscriptions.
        super.onDetachedFromRecyclerView(recyclerView);
        // Subscriptions are disposed, favorite observers are removed and the tooltip is closed
        // when the list is detached.
        compositeDisposable.dispose();
        dismissCurrentOptionsTooltip();
        // The observers were added with observeForever, which is not tied to any lifecycle, so
        // they must be removed explicitly or they keep running and keep this adapter alive.
        FavoritesManager.getInstance(context).getFilmFavoriteUpdates().removeObserver(filmFavoritesObserver);
        FavoritesManager.getInstance(context).getSerieFavoriteUpdates().removeObserver(serieFavoritesObserver);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Attaching again re-registers the observers removed in onDetachedFromRecyclerView.
        observeFavorites(context);
    }
    
    // ========= VIEW HOLDER =========
    
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The holder resolves its child views once. findViewById returns null for an id the
         * inflated layout lacks, which is why the bind code checks tvFilmName for null.
         */
        Context context;
        ImageView ivFilmThumbnail;
        TextView tvFilmName;
        ImageView ivFavoriteIcon;
        
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            ivFilmThumbnail = itemView.findViewById(R.id.ivFilmThumbnail);
            tvFilmName = itemView.findViewById(R.id.tvFilmName);
            ivFavoriteIcon = itemView.findViewById(R.id.ivFavoriteIcon);
        }
    }
    
    /**
     * Both observers are registered without a lifecycle owner; onDetachedFromRecyclerView is the
     * only place that removes them.
     */
    private void observeFavorites(Context context) {
        FavoritesManager.getInstance(context).getFilmFavoriteUpdates().observeForever(filmFavoritesObserver);
        FavoritesManager.getInstance(context).getSerieFavoriteUpdates().observeForever(serieFavoritesObserver);
    }

    /**
     * Posted 150 ms after the key is added, so the same film and state can be handled again after
     * that window.
     */
    private void clearRecentFilmKey(String key) {
        synchronized (lockRecentIds) {
            recentlyProcessedIds.remove(key);
        }
    }

    /**
     * A repeat within 150 ms is dropped. Otherwise the film is located in mediaList. In favorites
     * mode an unfavorited film is removed from the visible list and the empty message is shown
     * once nothing is left; in every other case the star is refreshed through an "isFavorite"
     * payload. Unknown films change nothing except the empty-message check.
     */
    private void handleFilmFavoriteUpdate(FavoritesManager.FavoriteUpdate update) {
        if (update == null) return;
        // Clé unique pour la déduplication
        String key = "film_" + update.getItemId() + "_" + update.isFavorite();
        synchronized (lockRecentIds) {
            if (recentlyProcessedIds.contains(key)) {
                Log.d(TAG, "[ADAPTER OBSERVE FILM] IGNORÉ - Mise à jour déjà traitée récemment pour Film ID: " + update.getItemId());
                return;
            }
            recentlyProcessedIds.add(key);
            // Supprimer l'ID après un court délai pour permettre des mises à jour futures
            delayHandler.postDelayed(() -> clearRecentFilmKey(key), 150);
        }
        // findPositionById takes this same lock again, which is allowed because Java monitors are
        // reentrant.
        synchronized (lockMediaList) {
            if (mediaList.isEmpty()) {
                Log.d(TAG, "[ADAPTER OBSERVE FILM] La liste mediaList est vide, impossible de traiter la mise à jour");
                return;
            }
            int position = findPositionById(update.getItemId(), false);
            Log.d(TAG, "[ADAPTER OBSERVE FILM] ID: " + update.getItemId() + ", Favorite: " + update.isFavorite() + ", Trouvé à pos: " + position);
            if (position != RecyclerView.NO_POSITION) {
                // Removal needs a FilmsActivity context whose favoritesMode is on and an update
                // reporting the film as no longer favorite; adding a favorite in that mode only
                // refreshes the star.
                if (context instanceof FilmsActivity && ((FilmsActivity) context).favoritesMode && !update.isFavorite()) {
                    // The position is checked once more before removal, so only a FilmEntity with
                    // the same id is deleted; any other outcome falls back to refreshing the star
                    // at that position.
                    if (position < mediaList.size() && mediaList.get(position) instanceof FilmEntity && ((FilmEntity)mediaList.get(position)).getId() == update.getItemId()) {
                        Log.d(TAG, "[ADAPTER OBSERVE FILM] Suppression de mediaList (Favoris) à pos: " + position + ", taille avant: " + mediaList.size());
                        mediaList.get(position);
                        mediaList.remove(position);
                        Log.d(TAG, "[ADAPTER OBSERVE FILM] Taille après suppression: " + mediaList.size());
                        notifyItemRemoved(position);
                        Log.d(TAG, "[ADAPTER OBSERVE FILM] NotifyItemRemoved(" + position + ") appelé, nouvelle taille adaptateur: " + getItemCount());
                        if (mediaList.isEmpty()) {
                            Log.d(TAG, "[ADAPTER OBSERVE FILM] La liste est vide, affichage du message vide");
                            ((FilmsActivity) context).showNoFavoritesMessage();
                        }
                    } else {
                        Log.w(TAG, "[ADAPTER OBSERVE FILM] Incohérence lors de la suppression (Favoris) à pos: " + position);
                        Bundle payload = new Bundle(); payload.putBoolean("isFavorite", update.isFavorite()); notifyItemChanged(position, payload);
                    }
                } else {
                    Log.d(TAG, "[ADAPTER OBSERVE FILM] Mise à jour de l'icône favori à pos: " + position);
                    // The Bundle payload reaches the three-argument onBindViewHolder, which
                    // toggles only the star and avoids reloading the poster.
                    Bundle payload = new Bundle(); payload.putBoolean("isFavorite", update.isFavorite()); notifyItemChanged(position, payload);
                }
            } else {
                Log.w(TAG, "[ADAPTER OBSERVE FILM] ID " + update.getItemId() + " non trouvé dans mediaList.");
                // The film is not shown here; in favorites mode the list is checked so the empty
                // message can still be shown for an already empty view.
                if (context instanceof FilmsActivity && ((FilmsActivity) context).favoritesMode && !update.isFavorite()) {
                    Log.d(TAG, "[ADAPTER OBSERVE FILM] Item non trouvé et marqué non favori dans section Favoris. Vérification si mediaList est vide.");
                    if (mediaList.isEmpty()) {
                        ((FilmsActivity) context).showNoFavoritesMessage();
                    }
                }
            }
        }
    }

    private void clearRecentSerieKey(String key) {
        synchronized (lockRecentIds) {
            recentlyProcessedIds.remove(key);
        }
    }

    /**
     * Same flow as handleFilmFavoriteUpdate with "serie_" keys and series lookup, so a series and
     * a film sharing an id never suppress each other's updates.
     */
    private void handleSerieFavoriteUpdate(FavoritesManager.FavoriteUpdate update) {
        if (update == null) return;
        String key = "serie_" + update.getItemId() + "_" + update.isFavorite();
        synchronized (lockRecentIds) {
            if (recentlyProcessedIds.contains(key)) {
                Log.d(TAG, "[ADAPTER OBSERVE SERIE] IGNORÉ - Mise à jour déjà traitée récemment pour Serie ID: " + update.getItemId());
                return;
            }
            recentlyProcessedIds.add(key);
            delayHandler.postDelayed(() -> clearRecentSerieKey(key), 150);
        }
        synchronized (lockMediaList) {
            if (mediaList.isEmpty()) {
                Log.d(TAG, "[ADAPTER OBSERVE SERIE] La liste mediaList est vide, impossible de traiter la mise à jour");
                return;
            }
            int position = findPositionById(update.getItemId(), true);
            Log.d(TAG, "[ADAPTER OBSERVE SERIE] ID: " + update.getItemId() + ", Favorite: " + update.isFavorite() + ", Trouvé à pos: " + position);
            if (position != RecyclerView.NO_POSITION) {
                if (context instanceof FilmsActivity && ((FilmsActivity) context).favoritesMode && !update.isFavorite()) {
                    // As with films, only a SerieEntity at that position with the same id is
                    // removed; a mismatch just refreshes the star.
                    if (position < mediaList.size() && mediaList.get(position) instanceof SerieEntity && ((SerieEntity)mediaList.get(position)).getId() == update.getItemId()) {
                        Log.d(TAG, "[ADAPTER OBSERVE SERIE] Suppression de mediaList (Favoris) à pos: " + position + ", taille avant: " + mediaList.size());
                        mediaList.get(position);
                        mediaList.remove(position);
                        Log.d(TAG, "[ADAPTER OBSERVE SERIE] Taille après suppression: " + mediaList.size());
                        notifyItemRemoved(position);
                        Log.d(TAG, "[ADAPTER OBSERVE SERIE] NotifyItemRemoved(" + position + ") appelé, nouvelle taille adaptateur: " + getItemCount());
                        if (mediaList.isEmpty()) {
                            Log.d(TAG, "[ADAPTER OBSERVE SERIE] La liste est vide, affichage du message vide");
                            ((FilmsActivity) context).showNoFavoritesMessage();
                        }
                    } else {
                        Log.w(TAG, "[ADAPTER OBSERVE SERIE] Incohérence lors de la suppression (Favoris) à pos: " + position);
                        Bundle payload = new Bundle(); payload.putBoolean("isFavorite", update.isFavorite()); notifyItemChanged(position, payload);
                    }
                } else {
                    Log.d(TAG, "[ADAPTER OBSERVE SERIE] Mise à jour de l'icône favori à pos: " + position);
                    Bundle payload = new Bundle(); payload.putBoolean("isFavorite", update.isFavorite()); notifyItemChanged(position, payload);
                }
            } else {
                Log.w(TAG, "[ADAPTER OBSERVE SERIE] ID " + update.getItemId() + " non trouvé dans mediaList.");
                if (context instanceof FilmsActivity && ((FilmsActivity) context).favoritesMode && !update.isFavorite()) {
                    Log.d(TAG, "[ADAPTER OBSERVE SERIE] Item non trouvé et marqué non favori dans section Favoris. Vérification si mediaList est vide.");
                    if (mediaList.isEmpty()) {
                        ((FilmsActivity) context).showNoFavoritesMessage();
                    }
                }
            }
        }
    }

    /**
     * A linear scan that returns the first matching index, or NO_POSITION when the list is empty
     * or nothing matches. Only FilmEntity or SerieEntity rows can match, so favorite or history
     * entity rows are never found.
     */
    private int findPositionById(int id, boolean isSeries) {
        synchronized (lockMediaList) {
            if (mediaList.isEmpty()) {
                Log.d(TAG, "[findPositionById] Liste mediaList vide, impossible de chercher " + (isSeries ? "série" : "film") + " ID: " + id);
                return RecyclerView.NO_POSITION;
            }
            Log.d(TAG, "[findPositionById] Recherche " + (isSeries ? "série" : "film") + " ID: " + id + " dans " + mediaList.size() + " items");
            for (int i = 0; i < mediaList.size(); i++) {
                Object item = mediaList.get(i);
                try {
                    if (isSeries && item instanceof SerieEntity && ((SerieEntity) item).getId() == id) {
                        Log.d(TAG, "[findPositionById] Série ID " + id + " trouvée à pos " + i);
                        return i;
                    }
                    if (!isSeries && item instanceof FilmEntity && ((FilmEntity) item).getId() == id) {
                        Log.d(TAG, "[findPositionById] Film ID " + id + " trouvé à pos " + i);
                        return i;
                    }
                } catch(Exception e) {
                    Log.e(TAG, "[findPositionById] Erreur lors de l'accès à l'item à position " + i, e);
                }
            }
            Log.d(TAG, "[findPositionById] " + (isSeries ? "Série" : "Film") + " ID " + id + " non trouvé");
            return RecyclerView.NO_POSITION;
        }
    }

    /**
     * Behaves like setMedia: null is ignored, both lists are replaced under the lock and a
     * listener cleared during the notify is put back.
     */
    public void updateData(List<? extends Object> newData) {
        if (newData == null) return;
        
        OnFocusChangeListener listener = this.focusChangeListener;
        synchronized (lockMediaList) {
            mediaList.clear();
            mediaList.addAll(newData);
            
            originalMedia.clear();
            originalMedia.addAll(newData);
        }
        notifyDataSetChanged();
        
        if (listener != null && this.focusChangeListener == null) {
            setOnFocusChangeListener(listener);
        }
    }

    /**
     * Replaces both lists with films only; a null list makes addAll throw.
     */
    public void setFilms(List<FilmEntity> films) {
        mediaList.clear();
        mediaList.addAll(films);
        originalMedia.clear();
        originalMedia.addAll(films);
        notifyDataSetChanged();
    }

    // Enregistre le film en base puis affiche ses détails
    private void saveFilmAndShowDetails(FilmEntity film, ViewHolder holder, FilmsActivity activity) {
        // The database write runs on its own thread, and the details are bound right away without
        // waiting for it. A failure while checking the database is ignored, and the details are
        // still shown.
        try {
            if (AppDatabase.ensureDatabaseAvailable(context)) {
                AppDatabase db = AppDatabase.getDatabase(context);
                new Thread(() -> updateFilmInDatabase(db, film, holder)).start();
            }
        } catch (Exception e) {
            // Erreur silencieuse
        }
        activity.bindFilmDetails(film);
    }
    
    /**
     * Static so that the focus-checked callbacks can post it to the main thread with the activity
     * and entity they captured.
     */
    private static void showFilmDetailsOnActivity(FilmsActivity activity, FilmEntity film) {
        activity.bindFilmDetails(film);
    }
    
    /**
     * Used with exceptionally; returning null completes the stage normally, so an API failure
     * shows nothing and raises no error.
     */
    private static Void ignoreFilmDetailsError(Throwable t) {
        return null;
    }
    
    // Méthodes pour les séries
    private void saveSerieAndShowDetails(SerieEntity serie, ViewHolder holder, FilmsActivity activity) {
        // Mirrors saveFilmAndShowDetails: the series row is written on a new thread while the
        // details are bound immediately.
        try {
            if (AppDatabase.ensureDatabaseAvailable(context)) {
                AppDatabase db = AppDatabase.getDatabase(context);
                new Thread(() -> updateSerieInDatabase(db, serie, holder)).start();
            }
        } catch (Exception e) {
            // Erreur silencieuse
        }
        activity.bindSerieDetails(serie);
    }
    
    /**
     * Runs when the series request completes. The "cover" field falls back to the current logo URL
     * and every other field to an empty string. Without an "info" object nothing is changed and
     * nothing is shown; a parse error stops silently.
     */
    private void applySerieInfoAndShow(SerieEntity serie, ViewHolder holder, FilmsActivity activity, JSONObject json) {
        try {
            if (json.has("info")) {
                JSONObject info = json.getJSONObject("info");
                serie.setLogoUrl(info.optString("cover", serie.getLogoUrl()));
                serie.setBackdropUrl(info.optString("backdrop_path", ""));
                serie.setTrailerUrl(info.optString("youtube_trailer", ""));
                serie.setRealisateur(info.optString("director", ""));
                serie.setActeurs(info.optString("cast", ""));
                serie.setGenres(info.optString("genre", ""));
                serie.setDateSortie(info.optString("releaseDate", ""));
                serie.setDescription(info.optString("plot", ""));
                serie.setNote(info.optString("rating", ""));
                ((Activity) context).runOnUiThread(() -> saveSerieAndShowDetails(serie, holder, activity));
            }
        } catch (JSONException e) {
            // Erreur de parsing JSON, stop
        }
    }
    
    private static void showSerieDetailsOnActivity(FilmsActivity activity, SerieEntity serie) {
        activity.bindSerieDetails(serie);
    }
    
    private static Void ignoreSerieDetailsError(Throwable t) {
        return null;
    }
    
    /**
     * Feeds Glide's ListPreloader: each position maps to at most one model, the poster URL string,
     * which Glide then fetches ahead of scrolling.
     */
    public class FilmPreloadModelProvider implements ListPreloader.PreloadModelProvider<Object> {
        private FilmPreloadModelProvider() {
        }

        @NonNull
        @Override
        public List<Object> getPreloadItems(int position) {
            // No header row precedes the items, so preload positions map directly to mediaList
            // indexes. Positions that fall outside the list preload nothing.
            int offset = 0;
            if (position - offset < 0 || position - offset >= mediaList.size()) {
                return Collections.emptyList();
            }
            Object item = mediaList.get(position - offset);
            String imageUrl = getImageUrlFromItem(item);
            return (imageUrl != null && !imageUrl.isEmpty())
                    ? Collections.singletonList(imageUrl)
                    : Collections.emptyList();
        }

        @Nullable
        @Override
        public RequestBuilder<Drawable> getPreloadRequestBuilder(@NonNull Object item) {
            return Glide.with(context).load(item);
        }
    }

    // Charge les détails complets de l'élément, depuis l'API si nécessaire
    private void loadFullDetailsOnBind(Object item, ViewHolder holder) {
        // Used in GRID mode after the debounce delay, with no check that the tile still has focus.
        // Complete entities are shown immediately; incomplete ones are fetched, filled in, written
        // to the database and then shown. A missing API client leaves the details unchanged.
        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            if (context instanceof FilmsActivity) {
                FilmsActivity activity = (FilmsActivity) context;
                if (isFilmDataComplete(film)) {
                    activity.bindFilmDetails(film);
                } else {
                    IptvApi apiClient = activity.getIdAPI();
                    if (apiClient != null) {
                        apiClient.getVodInfo(film.getId())
                            .thenAccept(json -> applyFilmInfoAndShow(film, holder, activity, json))
                            .exceptionally(FilmsRecyclerViewAdapter::ignoreBindFilmError);
                    }
                }
            }
        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            if (context instanceof FilmsActivity) {
                FilmsActivity activity = (FilmsActivity) context;
                if (isSerieDataComplete(serie)) {
                    activity.bindSerieDetails(serie);
                } else {
                    IptvApi apiClient = activity.getIdAPI();
                    if (apiClient != null) {
                        apiClient.getSeriesInfo(serie.getId())
                            .thenAccept(json -> applySerieInfoAndShow(serie, holder, activity, json))
                            .exceptionally(FilmsRecyclerViewAdapter::ignoreBindSerieError);
                    }
                }
            }
        }
    }

    // Charge les détails uniquement si la vue a toujours le focus
    private void loadItemDetailsWithFocusCheck(Object item, View view) {
        // Used in GROUPED_HORIZONTAL mode. Focus is checked before the request and again when the
        // answer arrives, so a tile the user has already left neither shows its details nor is
        // saved.
        if (view.hasFocus() && item != null) {
            if (item instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) item;
                if (context instanceof FilmsActivity) {
                    FilmsActivity activity = (FilmsActivity) context;
                    if (isFilmDataComplete(film)) {
                        activity.bindFilmDetails(film);
                    } else if (view.hasFocus()) {
                        IptvApi apiClient = activity.getIdAPI();
                        if (apiClient != null) {
                            apiClient.getVodInfo(film.getId())
                                .thenAccept(json -> applyFilmInfoIfFocused(view, film, activity, json))
                                .exceptionally(FilmsRecyclerViewAdapter::ignoreFilmDetailsError);
                        }
                    }
                }
            } else if (item instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) item;
                if (context instanceof FilmsActivity) {
                    FilmsActivity activity = (FilmsActivity) context;
                    if (isSerieDataComplete(serie)) {
                        activity.bindSerieDetails(serie);
                    } else if (view.hasFocus()) {
                        IptvApi apiClient = activity.getIdAPI();
                        if (apiClient != null) {
                            apiClient.getSeriesInfo(serie.getId())
                                .thenAccept(json -> applySerieInfoIfFocused(view, serie, activity, json))
                                .exceptionally(FilmsRecyclerViewAdapter::ignoreSerieDetailsError);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Every text field must be non-null and non-empty and dateAjout positive. A film whose API
     * answer has no "added" value gets dateAjout 0, stays incomplete and is fetched again each
     * time it gains focus.
     */
    private boolean isFilmDataComplete(FilmEntity film) {
        return film != null &&
            film.getDescription() != null && !film.getDescription().isEmpty() &&
            film.getRealisateur() != null && !film.getRealisateur().isEmpty() &&
            film.getActeurs() != null && !film.getActeurs().isEmpty() &&
            film.getGenres() != null && !film.getGenres().isEmpty() &&
            film.getDuree() != null && !film.getDuree().isEmpty() &&
            film.getDateSortie() != null && !film.getDateSortie().isEmpty() &&
            film.getDateAjout() > 0 &&
            film.extension != null && !film.extension.isEmpty() &&
            film.getLogoUrl() != null && !film.getLogoUrl().isEmpty();
    }
    
    /**
     * A series needs only a description, genres and a logo URL to be treated as complete, which is
     * fewer fields than a film needs.
     */
    private boolean isSerieDataComplete(SerieEntity serie) {
        return serie != null &&
            serie.getDescription() != null && !serie.getDescription().isEmpty() &&
            serie.getGenres() != null && !serie.getGenres().isEmpty() &&
            serie.getLogoUrl() != null && !serie.getLogoUrl().isEmpty();
    }
    
    // Gestion du changement de focus d'un élément
    private void handleItemFocusChange(ViewHolder holder, int initialPos, Object item, View view, boolean hasFocus) {
        // Gaining focus preloads the full poster, enlarges the thumbnail, highlights and scrolls
        // the title, reports the position and schedules the debounced detail load. Losing focus
        // reverses the visual changes and only reports; the pending load is cancelled by the next
        // tile's focus gain.
        int currentPos = holder.getAdapterPosition();
        if (currentPos == RecyclerView.NO_POSITION) currentPos = initialPos; // Utiliser la position initiale si celle actuelle invalide

        Log.d(TAG, String.format(Locale.getDefault(), "FocusChange: Pos=%d, HasFocus=%b", currentPos, hasFocus));

        if (hasFocus) {
            // --- Comportement lorsque l'élément GAGNE le focus ---
            String highResImageUrl = getImageUrlFromItem(item);
            // preload() runs at IMMEDIATE priority with no target, so the image is already in
            // Glide's caches when the details screen asks for it.
            if (highResImageUrl != null && !highResImageUrl.isEmpty()) {
                // Préchargement en priorité immédiate, sans cible
                Glide.with(holder.context)
                        .load(highResImageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.IMMEDIATE)
                        .preload();
            }

            // Animation de scale sur l'image
            holder.ivFilmThumbnail.animate()
                    .scaleX(1.1f) // Légèrement plus grand
                    .scaleY(1.1f)
                    .setDuration(200)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();

            // Style du texte
            if (holder.tvFilmName != null) {
                // Selecting the title starts its marquee and the accent color marks the focused
                // tile; visibility is forced because the title is also set visible on bind.
                holder.tvFilmName.setSelected(true); // Active le défilement marquee
                holder.tvFilmName.setTextColor(ContextCompat.getColor(context, R.color.accent_color)); // Couleur d'accentuation
                holder.tvFilmName.setVisibility(View.VISIBLE); // Toujours visible au focus
            }

            // Défilement marquee pour le texte si n'est pas déjà sélectionné
            if (holder.tvFilmName != null && !holder.tvFilmName.isSelected()) {
                holder.tvFilmName.setSelected(false); // Reset d'abord pour garantir le démarrage
                holder.tvFilmName.post(() -> selectTitle(holder)); // Lance après le prochain layout
            }

             // Notifier l'écouteur externe (si défini)
            if (focusChangeListener != null) {
                 // Utiliser la position stable si possible
                 int stablePos = mediaList.indexOf(item);
                 // indexOf returns -1 when the item is absent, which equals NO_POSITION, so an
                 // item missing from mediaList is reported with the adapter position.
                 if (stablePos == RecyclerView.NO_POSITION) stablePos = currentPos; // Fallback
                focusChangeListener.onFocusChange(stablePos, view, true);
            }

            // Chargement différé des détails
            if (displayMode == DisplayMode.GROUPED_HORIZONTAL) {
                // Annuler le précédent runnable s'il existe et qu'il est toujours en attente
                if (pendingRunnable != null) {
                    debounceHandler.removeCallbacks(pendingRunnable);
                    pendingRunnable = null; // Réinitialiser la référence après suppression
                }
                // Créer et exécuter le nouveau runnable
                pendingRunnable = () -> loadDetailsIfFocused(view, item);

                // Grouped rows wait 300 ms, and loadDetailsIfFocused checks focus when the delay
                // ends, so a tile passed over quickly loads nothing.
                debounceHandler.postDelayed(pendingRunnable, 300);
            } else {
                // Mode grille : chargement des détails après un court délai
                // Annuler le précédent runnable s'il existe et qu'il est toujours en attente
                 if (pendingRunnable != null) {
                     debounceHandler.removeCallbacks(pendingRunnable);
                     // Ne pas mettre à null ici car on le réassigne juste après
                 }
                // Créer et exécuter le nouveau runnable
                pendingRunnable = () -> loadFullDetailsOnBind(item, holder);

                // Grid tiles wait DEBOUNCE_DELAY (100 ms) and then load without checking focus;
                // cancelling the previous task above is what limits the load to the latest tile.
                debounceHandler.postDelayed(pendingRunnable, DEBOUNCE_DELAY); // Utiliser la constante de debounce définie
            }

        } else {
            // --- Comportement lorsque l'élément PERD le focus ---
            // Réinitialiser l'animation de scale
            holder.ivFilmThumbnail.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(200)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();

            // Réinitialiser le style du texte
            if (holder.tvFilmName != null) {
                // Deselecting stops the marquee, and the title returns to white, the unfocused
                // color.
                holder.tvFilmName.setSelected(false); // Arrête le défilement marquee
                holder.tvFilmName.setTextColor(ContextCompat.getColor(context, android.R.color.white)); // Couleur blanche
                holder.tvFilmName.setVisibility(View.VISIBLE);
            }

             // Notifier l'écouteur externe (si défini)
            if (focusChangeListener != null) {
                 // Utiliser la position stable si possible
                 int stablePos = mediaList.indexOf(item);
                 if (stablePos == RecyclerView.NO_POSITION) stablePos = currentPos; // Fallback
                focusChangeListener.onFocusChange(stablePos, view, false);
            }
            // Pas d'annulation nécessaire ici, le bloc "hasFocus" s'en charge
        }
    }
    
    // Chargement des détails avec vérification du focus
    private void loadDetailsIfFocused(View view, Object item) {
        // Runs when the debounce delay ends; focus is tested here and again inside
        // loadItemDetailsWithFocusCheck before any request is sent.
        if (view.hasFocus() && item != null) {
            loadItemDetailsWithFocusCheck(item, view);
        }
    }
    
    /**
     * The click is forwarded only when the holder is still bound to a position inside mediaList;
     * clicks during a removal animation are dropped.
     */
    private void handleItemClick(ViewHolder holder, View v) {
        if (clickListener != null) {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                // Vérification supplémentaire de la validité de la position
                if (pos >= 0 && pos < mediaList.size()) {
                    clickListener.onItemClick(v, pos);
                }
            } else {
                Log.e(TAG, "Position invalide (NO_POSITION) dans onClick");
            }
        }
    }
    
    /**
     * The external key listener sees every event first, both down and up, and can consume it.
     * Afterwards only key-down events in GRID mode are handled, and only the up and down arrows.
     */
    private boolean handleItemKeyEvent(ViewHolder holder, View v, int keyCode, KeyEvent event) {
        if (event == null) return false;
        
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return false;
        
        // Déléguer d'abord au listener externe s'il existe
        if (itemKeyListener != null) {
            if (itemKeyListener.onItemKey(v, pos, keyCode, event)) {
                return true;
            }
        }
        
        // Key-up events that the external listener did not consume are left to the system.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        
        // N'appliquer la logique de navigation RecyclerView vers le haut/bas que pour le mode GRID
        if (displayMode == DisplayMode.GROUPED_HORIZONTAL) {
            return false;
        }
        
        // Obtenir le RecyclerView parent
        RecyclerView recyclerView = (v.getParent() instanceof RecyclerView) ? 
                (RecyclerView) v.getParent() : null;
        
        if (recyclerView != null && activity != null) {
            // The up key's result depends on the activity, which can let the system move focus
            // itself; the down key is always consumed even when the activity does nothing with it.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Déléguer la gestion de DPAD_UP à l'Activity
                return activity.handleGridNavigation(recyclerView, keyCode);
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Déléguer la gestion de DPAD_DOWN à l'Activity, l'événement est toujours consommé
                activity.handleGridNavigation(recyclerView, keyCode);
                return true;
            }
        } else {
            Log.w(TAG, "Erreur : RecyclerView parent ou Activity est null");
        }
        
        return false;
    }
    
    /**
     * Returning true consumes the long press, so no click follows it.
     */
    private boolean showOptionsTooltipOnLongPress(Object item, View view) {
        dismissCurrentOptionsTooltip(); // Fermer le tooltip précédent s'il existe
        showOptionsTooltip(view, item);
        return true;
    }
    
    /**
     * Runs when the film request completes. "movie_image" falls back to the current logo URL and
     * the other fields to empty strings. Without an "info" object nothing changes and nothing is
     * shown; a JSON error stops silently partway through.
     */
    private void applyFilmInfoAndShow(FilmEntity film, ViewHolder holder, FilmsActivity activity, JSONObject jsonObject) {
        try {
            if (jsonObject.has("info")) {
                JSONObject info = jsonObject.getJSONObject("info");
                film.setLogoUrl(info.optString("movie_image", film.getLogoUrl()));
                film.setBackdropUrl(info.optString("cover_big", ""));
                film.setTrailerUrl(info.optString("youtube_trailer", ""));
                film.setRealisateur(info.optString("director", ""));
                // Ne garder que les trois premiers acteurs
                String castStr = info.optString("cast", "");
                // Only the first three names are kept: "A, B, C, D" becomes "A, B, C". An empty
                // cast splits to one empty name and stays empty.
                String[] castNames = castStr.split(", ");
                StringBuilder formattedCast = new StringBuilder();
                for (int i = 0; i < Math.min(3, castNames.length); i++) {
                    if (i > 0) formattedCast.append(", ");
                    formattedCast.append(castNames[i]);
                }
                film.setActeurs(formattedCast.toString());
                film.setGenres(info.optString("genre", ""));
                film.setDuree(info.optString("duration", ""));
                film.setDateSortie(info.optString("releasedate", ""));
                film.setDescription(info.optString("plot", ""));
                if (jsonObject.has("movie_data")) {
                    JSONObject movieData = jsonObject.getJSONObject("movie_data");
                    // "added" must be an integer string; an empty or non-numeric value such as
                    // "abc" stores 0, which keeps isFilmDataComplete false.
                    String added = movieData.optString("added", "");
                    if (!added.isEmpty()) {
                        try { film.setDateAjout(Integer.parseInt(added)); } catch (NumberFormatException e) { film.setDateAjout(0); }
                    } else { film.setDateAjout(0); }
                    // The extension is set only when "movie_data" is present; otherwise the
                    // previous value stays.
                    film.setExtension(movieData.optString("container_extension", ""));
                }
                ((Activity) context).runOnUiThread(() -> saveFilmAndShowDetails(film, holder, activity));
            }
        } catch (JSONException e) {
            // Gestion silencieuse des erreurs de JSON
        }
    }
    
    /**
     * When the answer arrives, a tile that has lost focus shows nothing and its entity is left
     * unchanged. A JSON error keeps the fields set before it, and the details are still shown.
     * Unlike applySerieInfoAndShow, nothing is written to the database.
     */
    private void applySerieInfoIfFocused(View view, SerieEntity serie, FilmsActivity activity, JSONObject jsonObject) {
        if (view.hasFocus()) {
            try {
                if (jsonObject.has("info")) {
                    JSONObject info = jsonObject.getJSONObject("info");
                    serie.setLogoUrl(info.optString("cover", serie.getLogoUrl()));
                    serie.setBackdropUrl(info.optString("backdrop_path", ""));
                    serie.setTrailerUrl(info.optString("youtube_trailer", ""));
                    serie.setRealisateur(info.optString("director", ""));
                    serie.setActeurs(info.optString("cast", ""));
                    serie.setGenres(info.optString("genre", ""));
                    serie.setDateSortie(info.optString("releaseDate", ""));
                    serie.setDescription(info.optString("plot", ""));
                    serie.setNote(info.optString("rating", ""));
                }
            } catch (JSONException e) {
                // Erreur de parsing JSON, stop
            }
            ((Activity) context).runOnUiThread(() -> {
                FilmsRecyclerViewAdapter.showSerieDetailsOnActivity(activity, serie);
            });
        }
    }
    
    /**
     * Film counterpart of applySerieInfoIfFocused: the same field mapping as applyFilmInfoAndShow,
     * applied only if the tile still has focus, then shown without a database write.
     */
    private void applyFilmInfoIfFocused(View view, FilmEntity film, FilmsActivity activity, JSONObject jsonObject) {
        if (view.hasFocus()) {
            try {
                if (jsonObject.has("info")) {
                    JSONObject info = jsonObject.getJSONObject("info");
                    film.setLogoUrl(info.optString("movie_image", film.getLogoUrl()));
                    film.setBackdropUrl(info.optString("cover_big", ""));
                    film.setTrailerUrl(info.optString("youtube_trailer", ""));
                    film.setRealisateur(info.optString("director", ""));
                    String castStr = info.optString("cast", "");
                    String[] castNames = castStr.split(", ");
                    StringBuilder formattedCast = new StringBuilder();
                    for (int i = 0; i < Math.min(3, castNames.length); i++) {
                        if (i > 0) formattedCast.append(", ");
                        formattedCast.append(castNames[i]);
                    }
                    film.setActeurs(formattedCast.toString());
                    film.setGenres(info.optString("genre", ""));
                    film.setDuree(info.optString("duration", ""));
                    film.setDateSortie(info.optString("releasedate", ""));
                    film.setDescription(info.optString("plot", ""));
                    if (jsonObject.has("movie_data")) {
                        JSONObject movieData = jsonObject.getJSONObject("movie_data");
                        String added = movieData.optString("added", "");
                        if (!added.isEmpty()) {
                            try { film.setDateAjout(Integer.parseInt(added)); } catch (NumberFormatException e) { film.setDateAjout(0); }
                        } else { film.setDateAjout(0); }
                        film.setExtension(movieData.optString("container_extension", ""));
                    }
                }
            } catch (JSONException e) {
                // Erreur de parsing JSON, stop
            }
            ((Activity) context).runOnUiThread(() -> {
                FilmsRecyclerViewAdapter.showFilmDetailsOnActivity(activity, film);
            });
        }
    }
    
    /**
     * Posted to the title so that selection happens after the next layout, when the marquee can
     * measure the text.
     */
    private static void selectTitle(ViewHolder holder) {
        holder.tvFilmName.setSelected(true);
    }
    
    /**
     * Back closes the options dialog and returns focus to the tile saved in showFilmOptionsDialog;
     * other keys are left to the dialog.
     */
    private boolean handleFilmDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            if (lastFocusedView != null) {
                lastFocusedView.requestFocus(); // Restituer le focus à l'item précédent
            }
            return true;
        }
        return false;
    }
    
    /**
     * Starts the player with the film id and name as extras. It relies on currentDialog, which
     * showFilmOptionsDialog sets before this button can be pressed.
     */
    private void playFilmFromDialog(FilmEntity film, View view) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("filmId", film.getId());
        intent.putExtra("filmName", film.getNom());
        context.startActivity(intent);
        currentDialog.dismiss();
    }
    
    /**
     * The options dialog closes first, so only the details dialog remains on screen.
     */
    private void showFullDetailsFromDialog(FilmEntity film, View view) {
        currentDialog.dismiss();
        showFullMovieDetails(film);
    }
    
    private void playTrailerFromDialog(FilmEntity film, View view) {
        currentDialog.dismiss();
        showMovieTrailer(film);
    }
    
    /**
     * Same as handleFilmDialogKey, for the full details dialog.
     */
    private boolean handleFullDetailsDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            if (lastFocusedView != null) {
                lastFocusedView.requestFocus(); // Restituer le focus à l'item précédent
            }
            return true;
        }
        return false;
    }
    
    /**
     * Turning selection off then on restarts the marquee once the view has been laid out.
     */
    private static void restartMarquee(TextView tvContentTitle) {
        tvContentTitle.setSelected(false);
        tvContentTitle.setSelected(true);
    }
    
    /**
     * isFavorite is the state read when the tooltip opened, so the toggle writes the opposite
     * state and reports it. Without a listener nothing is changed, but the tooltip still closes.
     */
    private void toggleFilmFavoriteFromTooltip(Boolean isFavorite, FilmEntity film, Object item, View view) {
        if (tooltipOptionsListener != null) {
            if (isFavorite) {
                FavoritesManager.getInstance(context).removeFilmFavorite(film.getId());
            } else {
                FavoritesManager.getInstance(context).addFilmFavorite(film.getId());
            }
            tooltipOptionsListener.onToggleFavorite(item, !isFavorite);
        }
        dismissCurrentOptionsTooltip();
    }
    
    /**
     * Runs when the asynchronous favorite lookup answers: it sets the star and the label, then
     * re-enables the option that showOptionsTooltip disabled while waiting.
     */
    private void bindFilmFavoriteOption(ImageView ivFavoriteIcon, TextView tvFavoriteOption, LinearLayout llFavoriteOption, FilmEntity film, Object item, Boolean isFavorite) {
        ivFavoriteIcon.setImageResource(isFavorite ? R.drawable.ic_star_filled : R.drawable.ic_star_empty);
        tvFavoriteOption.setText(isFavorite ? context.getString(R.string.text_retirer_des_favoris) : context.getString(R.string.text_ajouter_aux_favoris));
        llFavoriteOption.setEnabled(true);
        llFavoriteOption.setOnClickListener(v -> {
            toggleFilmFavoriteFromTooltip(isFavorite, film, item, v);
        });
    }
    
    private void toggleSerieFavoriteFromTooltip(Boolean isFavorite, SerieEntity serie, Object item, View view) {
        if (tooltipOptionsListener != null) {
            if (isFavorite) {
                FavoritesManager.getInstance(context).removeSerieFavorite(serie.getId());
            } else {
                FavoritesManager.getInstance(context).addSerieFavorite(serie.getId());
            }
            tooltipOptionsListener.onToggleFavorite(item, !isFavorite);
        }
        dismissCurrentOptionsTooltip();
    }
    
    private void bindSerieFavoriteOption(ImageView ivFavoriteIcon, TextView tvFavoriteOption, LinearLayout llFavoriteOption, SerieEntity serie, Object item, Boolean isFavorite) {
        ivFavoriteIcon.setImageResource(isFavorite ? R.drawable.ic_star_filled : R.drawable.ic_star_empty);
        tvFavoriteOption.setText(isFavorite ? context.getString(R.string.text_retirer_des_favoris) : context.getString(R.string.text_ajouter_aux_favoris));
        llFavoriteOption.setEnabled(true);
        llFavoriteOption.setOnClickListener(v -> {
            toggleSerieFavoriteFromTooltip(isFavorite, serie, item, v);
        });
    }
    
    /**
     * Removal itself is left to the listener; the adapter only closes the tooltip.
     */
    private void removeFromHistoryClicked(Object item, View view) {
        if (tooltipOptionsListener != null) {
            tooltipOptionsListener.onRemoveFromHistory(item);
        }
        dismissCurrentOptionsTooltip();
    }
    
    /**
     * The option stays hidden unless the history lookup reports the item, so items never watched
     * offer no removal.
     */
    private void bindHistoryOption(LinearLayout llWatchedOption, Object item, Boolean isInHistory) {
        llWatchedOption.setVisibility(isInHistory ? View.VISIBLE : View.GONE);
        llWatchedOption.setOnClickListener(v -> {
            removeFromHistoryClicked(item, v);
        });
    }
    
    /**
     * Playback is left to the listener; the tooltip closes whether or not a listener is set.
     */
    private void playFromTooltip(Object item, View view) {
        if (tooltipOptionsListener != null) {
            tooltipOptionsListener.onPlayItem(item);
        }
        dismissCurrentOptionsTooltip();
    }
    
    private void showDetailsFromTooltip(Object item, View view) {
        if (tooltipOptionsListener != null) {
            tooltipOptionsListener.onShowDetails(item);
        }
        dismissCurrentOptionsTooltip();
    }
    
    /**
     * Runs when the tooltip is dismissed, however it was dismissed, so D-pad focus does not get
     * lost.
     */
    private void restoreLastFocus() {
        if (lastFocusedView != null) {
            lastFocusedView.requestFocus();
        }
    }
    
    /**
     * Called after layout so that the focusable popup's first option takes focus for remote
     * navigation.
     */
    private static void requestFocusOnLayout(LinearLayout llFavoriteOption) {
        if (llFavoriteOption != null) {
            llFavoriteOption.requestFocus();
        }
    }
    
    // Méthodes pour les détails complets
    private void showFullMovieDetails(FilmEntity film) {
        // The rating must parse as a float when present; a non-numeric note would make parseFloat
        // throw. The vote count field is never filled.
        Dialog fullDetailsDialog = new Dialog(context);
        fullDetailsDialog.setContentView(R.layout.film_details_dialog);
        fullDetailsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        fullDetailsDialog.setOnKeyListener(this::handleFullDetailsDialogKey);
        TextView tvMovieTitle = fullDetailsDialog.findViewById(R.id.tvMovieTitle);
        TextView tvDirector = fullDetailsDialog.findViewById(R.id.tvDirector);
        TextView tvCast = fullDetailsDialog.findViewById(R.id.tvCast);
        TextView tvFullSummary = fullDetailsDialog.findViewById(R.id.tvFullSummary);
        TextView tvRating = fullDetailsDialog.findViewById(R.id.tvRating);
        TextView tvVoteCount = fullDetailsDialog.findViewById(R.id.tvVoteCount);
        TextView tvReleaseDate = fullDetailsDialog.findViewById(R.id.tvReleaseDate);
        tvMovieTitle.setText(film.getNom());
        tvDirector.setText(context.getString(R.string.btn_realise_par) + " " + film.getRealisateur());
        tvCast.setText(context.getString(R.string.text_avec) + " " + film.getActeurs());
        tvFullSummary.setText(film.getDescription());
        if (film.getNote() != null && !film.getNote().isEmpty()) {
            tvRating.setText(context.getString(R.string.text_1f10, Float.parseFloat(film.getNote())));
        }
        tvReleaseDate.setText(film.getDateSortie());
        // Date d'ajout formatée, non affichée
        if (film.getDateAjout() > 0) {
            // getDateAjout holds seconds, and 1000L forces long multiplication: 3,000,000 seconds
            // times 1000 gives 3,000,000,000 ms, which would overflow an int.
            String dateAjout = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(film.getDateAjout() * 1000L));
        }
        
        fullDetailsDialog.show();
    }
    
    /**
     * The view focused before the dialog opens is saved so that back can return focus to it;
     * currentDialog keeps the dialog for the button handlers that dismiss it.
     */
    private void showFilmOptionsDialog(FilmEntity film) {
            // Garder une référence à la vue courante avant d'afficher
            lastFocusedView = ((Activity)context).getCurrentFocus();
            
            currentDialog = new Dialog(context);
            currentDialog.setContentView(R.layout.film_options_dialog);
            currentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            
            // Gestion des touches (pour la navigation télécommande)
            currentDialog.setOnKeyListener(this::handleFilmDialogKey);
            
            TextView tvDialogTitle = currentDialog.findViewById(R.id.tvDialogTitle);
            tvDialogTitle.setText(film.getNom());
            
            // Configurer les boutons
            View btnWatchMovie = currentDialog.findViewById(R.id.btnWatchMovie);
            btnWatchMovie.setOnClickListener(v -> playFilmFromDialog(film, v));
            
            View btnFullSummary = currentDialog.findViewById(R.id.btnFullSummary);
            btnFullSummary.setOnClickListener(v -> showFullDetailsFromDialog(film, v));
            
            View btnTrailer = currentDialog.findViewById(R.id.btnTrailer);
            btnTrailer.setOnClickListener(v -> playTrailerFromDialog(film, v));
            
            currentDialog.show();
        }
    
    /**
     * Plays the trailer URL in VideoPlayerActivity with a title built from the film name; a film
     * with no trailer URL gets a toast instead.
     */
    private void showMovieTrailer(FilmEntity film) {
            // Si une bande-annonce est disponible, la lire, sinon afficher un message
            if (film.getTrailerUrl() != null && !film.getTrailerUrl().isEmpty()) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("videoUrl", film.getTrailerUrl());
                intent.putExtra("filmName", context.getString(R.string.text_bande_annonce_format, film.getNom()));
                context.startActivity(intent);
            } else {
                Toast.makeText(context, context.getString(R.string.toast_bande_annonce_non_disponible), Toast.LENGTH_SHORT).show();
            }
        }
    
    /**
     * Builds a focusable popup from film_options_tooltip whose favorite and history options are
     * filled in by asynchronous lookups, and places it over the anchor tile with horizontal edge
     * correction. Play and details go to tooltipOptionsListener, and closing the popup returns
     * focus to the anchor.
     */
    private void showOptionsTooltip(View anchorView, Object item) {
                // Mémoriser la vue qui a le focus
                lastFocusedView = anchorView;
                
                // Inflated with no parent because the PopupWindow supplies its own container.
                View tooltipView = inflater.inflate(R.layout.film_options_tooltip, null);
                
                TextView tvTooltipTitle = tooltipView.findViewById(R.id.tvTooltipTitle);
                String itemName = "";
                boolean isFilm = item instanceof FilmEntity;
                
                if (isFilm) {
                    FilmEntity film = (FilmEntity) item;
                    itemName = film.getNom();
                    film.isWatched();
                } else if (item instanceof SerieEntity) {
                    SerieEntity serie = (SerieEntity) item;
                    itemName = serie.getNomSerie();
                    serie.isWatched();
                }
                tvTooltipTitle.setText(context.getString(R.string.ui_options));
                
                TextView tvContentTitle = tooltipView.findViewById(R.id.tvContentTitle);
                tvContentTitle.setText(itemName);
                tvContentTitle.setSelected(true); // Active le défilement
                tvContentTitle.post(() -> restartMarquee(tvContentTitle)); // Assurer que le marquee s'active
                
                LinearLayout llFavoriteOption = tooltipView.findViewById(R.id.llFavoriteOption);
                ImageView ivFavoriteIcon = tooltipView.findViewById(R.id.ivFavoriteIcon);
                TextView tvFavoriteOption = tooltipView.findViewById(R.id.tvFavoriteOption);
                
                if (isFilm) {
                    FilmEntity film = (FilmEntity) item;
                    // The favorite option stays disabled until the lookup answers, so it cannot be
                    // toggled with an unknown state.
                    llFavoriteOption.setEnabled(false); // Désactiver pendant le chargement
                    FavoritesManager.getInstance(context)
                            .isFilmFavoriteAsync(film.getId(), isFavorite ->
                                    bindFilmFavoriteOption(ivFavoriteIcon, tvFavoriteOption, llFavoriteOption, film, item, isFavorite));
                } else if (item instanceof SerieEntity) {
                    SerieEntity serie = (SerieEntity) item;
                    llFavoriteOption.setEnabled(false); // Désactiver pendant le chargement
                    FavoritesManager.getInstance(context)
                            .isSerieFavoriteAsync(serie.getId(), isFavorite ->
                                    bindSerieFavoriteOption(ivFavoriteIcon, tvFavoriteOption, llFavoriteOption, serie, item, isFavorite));
                }
                
                LinearLayout llWatchedOption = tooltipView.findViewById(R.id.llWatchedOption);
                // Hidden until the history lookup shows the item, so it does not flash for items
                // that are not in history.
                llWatchedOption.setVisibility(View.GONE); // Cacher l'option historique par défaut
                HistoryManager.getInstance().isInHistoryAsync(context, item, isInHistory ->
                        bindHistoryOption(llWatchedOption, item, isInHistory));
                
                LinearLayout llPlayOption = tooltipView.findViewById(R.id.llPlayOption);
                llPlayOption.setOnClickListener(v -> {
                    playFromTooltip(item, v);
                });
                
                LinearLayout llDetailsOption = tooltipView.findViewById(R.id.llDetailsOption);
                llDetailsOption.setOnClickListener(v -> {
                    showDetailsFromTooltip(item, v);
                });
                
                // Create popup window
                optionsTooltip = new PopupWindow(
                        tooltipView,
                        dpToPx(240),
                        ViewGroup.LayoutParams.WRAP_CONTENT, // Height adjusts to content
                        true // focusable
                );
                
                // Configure the popup window appearance
                optionsTooltip.setFocusable(true);
                // Outside touches dismiss the popup, and being focusable lets it take D-pad input
                // away from the grid.
                optionsTooltip.setOutsideTouchable(true);
                optionsTooltip.setAnimationStyle(android.R.style.Animation_Dialog); // Système animation
                tooltipView.setElevation(24f);
                
                // Restaurer le focus à la vue qui l'avait avant de fermer
                optionsTooltip.setOnDismissListener(() -> restoreLastFocus());
                
                // Compute position with boundary detection
                int[] location = new int[2];
                // Screen coordinates are needed because the clamp below compares them with the
                // display width.
                anchorView.getLocationOnScreen(location);
                
                // Récupérer la taille de l'écran
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                int tooltipWidth = dpToPx(240);
                
                // Calculer la position horizontale optimale
                int xOffset = 0;
                // With a 240 dp popup at density 2 (480 px) on a 1920 px screen, an anchor at x
                // 1600 gives an offset of 1920 minus 1600 minus 480 minus 32, which is -192, and
                // an anchor at x 10 gives 32 minus 10, which is 22. The vertical offset, minus the
                // anchor height and minus 80 dp, raises the popup above the tile.
                if (location[0] + tooltipWidth > screenWidth) {
                    // Espace insuffisant à droite, aligner à gauche
                    xOffset = screenWidth - location[0] - tooltipWidth - dpToPx(16);
                } else if (location[0] < dpToPx(16)) {
                    // Trop proche du bord gauche, décaler un peu à droite
                    xOffset = dpToPx(16) - location[0];
                }
                
                // Afficher le popup avec animation
                optionsTooltip.showAsDropDown(anchorView, xOffset, -anchorView.getHeight() - dpToPx(80), Gravity.TOP);
                
                // Demander le focus sur la première option pour la navigation TV
                tooltipView.post(() -> requestFocusOnLayout(llFavoriteOption));
            }
    
    /**
     * Returns null so that a failed series request ends quietly with nothing shown.
     */
    private static Void ignoreBindSerieError(Throwable t) {
        return null;
    }
    private static Void ignoreBindFilmError(Throwable t) {
        return null;
    }
    /**
     * A full rebind of one row, posted to the main thread after a database write.
     */
    private void refreshItemAt(int pos) { notifyItemChanged(pos); }

    /**
     * Series counterpart of updateFilmInDatabase: it writes on the background thread, refreshes
     * the tile on the main thread and ignores any failure.
     */
    private void updateSerieInDatabase(AppDatabase db, SerieEntity serie, ViewHolder holder) {
        try {
            if (db != null && db.isOpen()) {
                db.serieDao().updateSerie(serie);
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    ((Activity) context).runOnUiThread(() -> refreshItemAt(pos));
                }
            }
        } catch (Exception e) { }
    }

    /**
     * position is the adapter position, checked to lie inside mediaList before the call.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * setMedia and updateData put this listener back if it is cleared while the list reloads.
     */
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    public boolean isSkeletonMode() {
        return isSkeletonMode;
    }

    /**
     * Every row is rebound, because the item count changes between 18 placeholders and the list
     * size.
     */
    public void setSkeletonMode(boolean skeletonMode) {
        this.isSkeletonMode = skeletonMode;
        notifyDataSetChanged();
    }

    /**
     * Each method receives the long-pressed item as stored in mediaList; onToggleFavorite receives
     * the new state after the toggle.
     */
    public interface TooltipOptionsListener {
        void onToggleFavorite(Object item, boolean isFavorite);
        void onPlayItem(Object item);
        void onShowDetails(Object item);
        void onRemoveFromHistory(Object item);
    }

    public void setTooltipOptionsListener(TooltipOptionsListener listener) {
        this.tooltipOptionsListener = listener;
    }

    /**
     * Interface pour écouter les événements de touche sur les items.
     * */
    public interface OnItemKeyListener {
        /**
         * Return true to consume the event, which stops the adapter's own grid navigation for that
         * key.
         */
        boolean onItemKey(View view, int position, int keyCode, KeyEvent event);
    }
    
    public void setOnItemKeyListener(OnItemKeyListener listener) {
        this.itemKeyListener = listener;
    }
    
    /**
     * Receives the click of a clear-favorites button; the adapter stores the listener and, through
     * setShowClearFavoritesButton, whether the button should show.
     */
    public interface ClearFavoritesListener {
        void onClearFavoritesClick();
    }

    public void setClearFavoritesListener(ClearFavoritesListener listener) {
        this.clearFavoritesListener = listener;
    }

    /**
     * Rebinds only when the flag actually changes, so repeated calls with the same value cost
     * nothing.
     */
    public void setShowClearFavoritesButton(boolean show) {
        if (this.showClearFavoritesButton != show) {
            this.showClearFavoritesButton = show;
            notifyDataSetChanged();
        }
    }

    // Interface for history clear button
    public interface ClearHistoryListener {
        void onClearHistoryClick();
    }
    public void setClearHistoryListener(ClearHistoryListener listener) {
        this.clearHistoryListener = listener;
    }
    /**
     * Like setShowClearFavoritesButton, it notifies only when the history flag changes.
     */
    public void setShowClearHistoryButton(boolean show) {
        if (this.showClearHistoryButton != show) {
            this.showClearHistoryButton = show;
            notifyDataSetChanged();
        }
    }
}
