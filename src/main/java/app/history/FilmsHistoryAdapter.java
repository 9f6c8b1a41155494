/*
 * Shows a watch history of film and series entities in a RecyclerView, with an optional clear row
 * at adapter position 0 that shifts every entity down by one. setItems replaces the backing list
 * under itemsLock. Binding fills each card's name, Glide poster and listeners, then asks the
 * shared FavoritesManager whether the entity is a favorite. The manager's film and series favorite
 * lists are observed from construction or attachment until detachment. Partial rebinds carrying an
 * "isFavorite" Bundle toggle only the favorite icon. updateWatchedState and findPositionById
 * locate entities by id plus optional playlist and user keys; updateWatchedState also writes the
 * flag into the entity and refreshes its row.
 */
package app.history;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieEntity;

import app.epg.BackgroundTask;
import app.epg.ClickDispatcher2;
import app.epg.FavoriteChange;
import app.epg.FavoritesObserver;
import app.epg.FilmsCallback;
import app.epg.FavoritesManager;
import app.epg.FocusCallback;
import app.core.FocusChangeDispatcher;
import app.epg.KeyHandler;
import app.epg.LongClickHandler;
import app.epg.MarkerInterface;
import app.epg.MultiActionConsumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class FilmsHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FilmsHistoryAdapter";
    /**
     * View type 0 is the clear row and 1 a film card; getItemViewType also returns 2 for a series,
     * which is built as the same kind of card holder.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_CLEAR_BUTTON = 0;

    public final Context context;
    public final LayoutInflater inflater;
    public final RequestOptions imageOptions;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Backing list of FilmEntity and SerieEntity objects, indexed without the clear row; setItems
     * replaces it as a whole, and the helper methods read it under itemsLock.
     */
    public ArrayList historyItems = new ArrayList<>();
    /**
     * When true and the list has entries, adapter position 0 is the clear row and every data index
     * equals the position minus one.
     */
    public boolean showClearButton = true;
    /**
     * When false, binding always hides the badge; when true, the badge mirrors the entity's own
     * favorite flag.
     */
    public boolean showWatchedBadge = false; // Par défaut, désactivé
    public FilmsCallback clearHistoryClickListener;
    public FilmsCallback itemClickListener;

    public PopupWindow popupWindow;
    public View anchorView;
    public FocusCallback focusChangeListener;

    public long dismissGeneration = 0L;
    public final HashSet selectedKeys = new HashSet<>();

    // === Synchronisation des favoris ===
    public final Object lock = new Object();
    /**
     * Guards replacement and reads of historyItems in setItems, updateWatchedState,
     * findPositionById, getItemAt and getHistorySize.
     */
    public final Object itemsLock = new Object();
    /**
     * Observers of FavoritesManager's film and series favorite lists; set by registerListeners and
     * reset to null by unregisterListeners.
     */
    public HistoryFavoritesObserver filmsChangeListener;
    public HistoryFavoritesObserver seriesChangeListener;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Makes registerListeners idempotent. The constructor and onAttachedToRecyclerView both call
     * it, and only the first call after an unregister adds observers.
     */
    public boolean listening = false;

    public MarkerInterface pendingUpdate;
    public BackgroundTask pendingLoad;

    public FilmsHistoryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        
        // Poster size in pixels from dimension resources, so Glide decodes every image at card
        // size.
        int cardWidth = context.getResources().getDimensionPixelSize(R.dimen.vod_grid_poster_inner_width);
        int cardHeight = context.getResources().getDimensionPixelSize(R.dimen.vod_grid_poster_height);

        // Shared by every card load: center-cropped to the card, disk-cached as both source and
        // resized data, loaded at high priority, and GIFs shown as a still frame.
        this.imageOptions = new RequestOptions()
                .override(cardWidth, cardHeight)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .set(com.bumptech.glide.load.resource.gif.GifOptions.DISABLE_ANIMATION, Boolean.TRUE);

        // Observation starts here, so favorite updates reach the adapter even before it is
        // attached; the later call from onAttachedToRecyclerView is then skipped by the listening
        // flag.
        registerListeners(context);
    }

    // --- onBindViewHolder SANS payloads ---
    // Appelée par RecyclerView lors de la création/rebinding complet d'une vue.
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Appel de la méthode avec payloads vide pour réutiliser la logique principale
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    // --- onBindViewHolder AVEC payloads ---
    // Appelée par RecyclerView lors de mises à jour partielles (ex: notifyItemChanged(pos, payload)).
    // Avec un payload, seule l'icône favori est mise à jour.
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Payload vide signifie une mise à jour complète de la vue (premier affichage, rebinding complet).
        // Payload non-vide signifie que seules certaines parties de la vue doivent être mises à jour.
        if (payloads.isEmpty()) {
            // Clear row: binding only installs a click listener built from the holder.
            if (holder.getItemViewType() == VIEW_TYPE_CLEAR_BUTTON) { // Vérifie si c'est le bouton "Clear"
                // Logique pour le bouton "Clear"
                final ClearHistoryViewHolder clearHolder = (ClearHistoryViewHolder) holder;
                clearHolder.itemView.setOnClickListener(new com.google.android.material.datepicker.l_2(clearHolder, 22));
            } else { // C'est un film ou une série normal
                // Logique pour un élément normal (Film/Série)
                final ChannelViewHolder itemHolder = (ChannelViewHolder) holder;
                // Calcul de la position réelle dans la liste de données (sans le bouton "Clear")
                int actualPosition = showClearButton ? position - 1 : position;
                // Example: with the clear row shown, adapter position 3 reads data index 2;
                // without it, position 3 reads index 3.
                Object item = historyItems.get(actualPosition);

                // --- Initialisation des données de base ---
                String name;
                String imageUrl;
                int itemId;
                int isSerie;

                // Extraction des données en fonction du type d'objet (FilmEntity ou SerieEntity)
                if (item instanceof FilmEntity) {
                    FilmEntity film = (FilmEntity) item;
                    name = film.name; // Nom du film
                    imageUrl = film.imageUrl; // URL de l'image du film
                    itemId = film.id; // ID du film
                    isSerie = 0; // 0 pour film
                } else if (item instanceof SerieEntity) {
                    SerieEntity serie = (SerieEntity) item;
                    name = serie.name; // Nom de la série
                    imageUrl = serie.logoUrl; // URL de l'image de la série
                    itemId = serie.id; // ID de la série
                    isSerie = 1; // 1 pour série
                } else {
                    // Any other object binds as an unnamed card with id -1 and no URL, so the
                    // default drawable is loaded below.
                    name = "";
                    imageUrl = null;
                    itemId = -1;
                    isSerie = 0;
                }

                itemHolder.nameView.setText(name); // Texte du nom
                // Hidden on each full bind so a recycled card does not keep a previous entity's
                // icon; a payload update with an isFavorite key sets it again.
                itemHolder.favoriteIcon.setVisibility(View.GONE);

                // --- Badge affiché selon le drapeau de l'entité, si showWatchedBadge est actif ---
                if (itemHolder.watchedBadge != null) {
                    if (!showWatchedBadge) {
                        // Toujours cacher par défaut
                        itemHolder.watchedBadge.setVisibility(View.GONE);
                    } else {
                        // Utilise le drapeau venant de l'entité
                        boolean isFavorite = false;
                        if (item instanceof FilmEntity) {
                            isFavorite = ((FilmEntity) item).favorite;
                            itemHolder.watchedBadge.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
                        } else if (item instanceof SerieEntity) {
                            isFavorite = ((SerieEntity) item).isFavorite;
                            itemHolder.watchedBadge.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
                        } else {
                            itemHolder.watchedBadge.setVisibility(View.GONE);
                        }
                    }
                }

                // --- Configuration du défilement de texte ---
                itemHolder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE); // Active le défilement
                itemHolder.nameView.setMarqueeRepeatLimit(-1); // Répétition infinie
                itemHolder.nameView.setSingleLine(true); // Force une seule ligne
                itemHolder.nameView.setHorizontalFadingEdgeEnabled(true); // Effet de fondu sur les bords
                itemHolder.nameView.setFadingEdgeLength(10); // Longueur du fondu
                // A marquee scrolls only while its TextView is selected, so the name stays still
                // right after binding.
                itemHolder.nameView.setSelected(false); // Pas encore focusé

                // --- Gestion du focus ---
                itemHolder.itemView.setOnFocusChangeListener(new FocusChangeDispatcher(
                    this, itemHolder, item, 3));

                // --- GESTION DES FAVORIS VIA FAVORITESMANAGER (Centralisée) ---

                // 1. Récupérer l'instance partagée du gestionnaire de favoris
                FavoritesManager favoriteManager = FavoritesManager.getInstance(context);

                // 2. Définir le callback pour recevoir le résultat de la vérification
                MultiActionConsumer callback = new MultiActionConsumer(
                    this, itemHolder, itemId, 2);

                // 3. Déterminer les deux clés de l'entité (-1 si non applicable)
                long sourceId;
                // Each key falls back to -1 when the entity's playlistId or userId is null, and
                // both are -1 for other objects. Example: a film with playlistId 5 and no userId
                // gives sourceId 5 and accountId -1.
                if (item instanceof FilmEntity) {
                    sourceId = idOrUnknown(((FilmEntity) item).playlistId);
                } else if (item instanceof SerieEntity) {
                    sourceId = idOrUnknown(((SerieEntity) item).playlistId);
                } else {
                    sourceId = -1L;
                }

                long accountId = -1L;
                if (item instanceof FilmEntity) {
                    accountId = idOrUnknown(((FilmEntity) item).userId);
                } else if (item instanceof SerieEntity) {
                    accountId = idOrUnknown(((SerieEntity) item).userId);
                }

                // 4. Lancer la vérification appropriée selon le type (isSerie)
                if (isSerie != 0) { 
                    // --- CAS SÉRIE ---
                    favoriteManager.fetchSerieFavorites(accountId, sourceId, itemId, callback);
                } else { 
                    // --- CAS FILM (Défaut) ---
                    favoriteManager.fetchFilmFavorites(accountId, sourceId, itemId, callback);
                }

                // --- Chargement de l'image ---
                ImageView thumbnail = itemHolder.thumbnail;
                // A null or empty URL loads the bundled default image with the same size options
                // but no cross-fade.
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    Glide.with(itemHolder.itemView.getContext())
                            .load(imageUrl)
                            .apply(imageOptions)
                            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(100))
                            .into(thumbnail);
                } else {
                    Glide.with(itemHolder.itemView.getContext())
                            .load(R.drawable.default_image)
                            .apply(imageOptions)
                            .into(thumbnail);
                }

                // --- Gestion des clics ---
                itemHolder.itemView.setOnClickListener(new ClickDispatcher2(this, item, 18));
                itemHolder.itemView.setOnLongClickListener(new LongClickHandler(this, item, 12));
                itemHolder.itemView.setOnKeyListener(new KeyHandler(this, 20));
            }
        } else {
            // --- MISE À JOUR PARTIELLE ---
            // Gère les mises à jour appelées par `notifyItemChanged(position, payload)`

            if (holder instanceof ChannelViewHolder) {
            // Only card holders take partial updates, so a clear-row holder ignores payloads. The
            // payload is read as a Bundle, and keys other than isFavorite change nothing.
            final ChannelViewHolder itemHolder = (ChannelViewHolder) holder;
            BaseBundle data = (Bundle) payloads.get(0); // Seul le premier payload est lu
            if (data.containsKey("isFavorite")) {
                final boolean isFavorite = data.getBoolean("isFavorite");
                itemHolder.favoriteIcon.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
                Log.d(TAG, "Mise \u00c3\u00a0 jour payload: ic\u00c3\u00b4ne favori " + (isFavorite ? "visible" : "cach\u00c3\u00a9e") + " \u00c3\u00a0 position " + position);
                }
            }
        }
    }

    /**
     * The clear row appears only when the flag is set and the list has entries, matching
     * getItemCount. Films return 1 and series 2. onCreateViewHolder builds the same card for both,
     * but the distinct types keep them in separate recycle pools. Out-of-range positions and other
     * objects fall back to 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && showClearButton && !historyItems.isEmpty()) {
            return VIEW_TYPE_CLEAR_BUTTON;
        }
        int actualPosition = showClearButton ? position - 1 : position;
        if (actualPosition >= 0 && actualPosition < historyItems.size()) {
            Object item = historyItems.get(actualPosition);
            if (item instanceof FilmEntity) {
                return VIEW_TYPE_ITEM;
            } else if (item instanceof SerieEntity) {
                return 2;
            }
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Every type other than 0 inflates film_item and looks up the four card views by id.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CLEAR_BUTTON) {
            View view = inflater.inflate(R.layout.item_clear_history_button, parent, false);
            return new ClearHistoryViewHolder(this, view);
        } else {
            View view = inflater.inflate(R.layout.film_item, parent, false);
            ChannelViewHolder holder = new ChannelViewHolder(view);
            holder.thumbnail = view.findViewById(R.id.ivFilmThumbnail);
            holder.nameView = view.findViewById(R.id.tvFilmName);
            holder.favoriteIcon = view.findViewById(R.id.ivFavoriteIcon);
            holder.watchedBadge = view.findViewById(R.id.tvWatchedBadge);
            return holder;
        }
    }

    /**
     * Example: 4 history items with the clear row shown give 5 rows; an empty list gives 0, with
     * no lone clear row.
     */
    @Override
    public int getItemCount() {
        int size = historyItems.size();
        return (showClearButton && !historyItems.isEmpty()) ? size + 1 : size;
    }

    public void setItems(ArrayList items) {
        synchronized (itemsLock) {
            // A shallow copy: later additions or removals in the caller's list are not seen, but
            // the entity objects stay shared, so flags written by updateWatchedState are visible
            // through the caller's list too.
            historyItems = new ArrayList<>(items);
        }
        // The full refresh runs after the lock is released.
        notifyDataSetChanged();
    }

   
    public void setOnFocusChangeListener(FocusCallback listener) {
        this.focusChangeListener = listener;
    }

    /**
     * Re-registers observers after a detach; when already listening, as right after construction,
     * the call does nothing.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        registerListeners(context);
    }

    /**
     * After detach, favorite observation is stopped, the popup is closed, every queued runnable
     * and message on both main-thread handlers is dropped, and the pending load is forgotten, so
     * no delayed work touches these views.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        unregisterListeners();
        dismissPopup();
        mainHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        pendingLoad = null;
    }

    // --- MÉTHODES UTILITAIRES ---

    public void setOnItemClickListener(FilmsCallback listener) {
        this.itemClickListener = listener;
    }

    public void setOnClearHistoryClickListener(FilmsCallback listener) {
        this.clearHistoryClickListener = listener;
    }

    // --- Clé texte "préfixe_clé1_clé2_id_état" d'un changement de favori ---
    public static String buildKey(String prefix, FavoriteChange change) {
        // Segments go secondaryId before primaryId, then kind, then 1 or 0 for flagged. Example:
        // prefix "film", secondaryId 3, primaryId 9, kind 120 and flagged true give
        // "film_3_9_120_1".
        return new StringBuilder().append(prefix).append("_").append(change.secondaryId).append("_")
                .append(change.primaryId).append("_").append(change.kind).append("_")
                .append(change.flagged ? 1 : 0).toString();
    }

    // --- Détermine si l'item correspond au film/série : même ID, et mêmes clés si les deux sont renseignées (-1 sinon) ---
    /** An entity's playlist or user id, -1 when it is not set. */
    public static long idOrUnknown(Long id) {
        // Example: a null playlistId yields -1 and 12 yields 12; -1 is the sentinel that
        // matchesFilm and matchesSerie treat as an unknown key.
        return id != null ? id : -1L;
    }

    /**
     * Non-films never match, and the ids must be equal. The playlist and user keys are compared
     * only when both given keys are known; if either is -1, the id alone decides. Example: filmId
     * 7, sourceId 5 and accountId 2 match film 7 only with playlistId 5 and userId 2, while
     * sourceId -1 matches any film 7.
     */
    public static boolean matchesFilm(int filmId, long sourceId, long accountId, Object item) {
        if (!(item instanceof FilmEntity)) return false;
        FilmEntity film = (FilmEntity) item;
        if (film.id != filmId) return false;
        if (sourceId != -1L && accountId != -1L) {
            return idOrUnknown(film.playlistId) == sourceId && idOrUnknown(film.userId) == accountId;
        }
        return true;
    }

    /**
     * Same rule as matchesFilm, applied to SerieEntity objects.
     */
    public static boolean matchesSerie(int serieId, long sourceId, long accountId, Object item) {
        if (!(item instanceof SerieEntity)) return false;
        SerieEntity serie = (SerieEntity) item;
        if (serie.id != serieId) return false;
        if (sourceId != -1L && accountId != -1L) {
            return idOrUnknown(serie.playlistId) == sourceId && idOrUnknown(serie.userId) == accountId;
        }
        return true;
    }

    // --- Vérification de complétude des entités ---
    public static boolean isFilmComplete(FilmEntity f) {
        // True only for a non-null film whose description, cast, director, genre, getDateSortie(),
        // duree, rating and imageUrl are all non-null and non-empty, and whose duration is above
        // zero; any single gap returns false.
        return f != null && f.getDescription() != null && !f.getDescription().isEmpty() && f.cast != null && !f.cast.isEmpty() && f.director != null && !f.director.isEmpty() && f.genre != null && !f.genre.isEmpty() && f.getDateSortie() != null && !f.getDateSortie().isEmpty() && f.duree != null && !f.duree.isEmpty() && f.duration > 0 && f.rating != null && !f.rating.isEmpty() && f.imageUrl != null && !f.imageUrl.isEmpty();
    }

    public static boolean isSerieComplete(SerieEntity s) {
        // A non-null series needs a non-empty plot, genre and logoUrl.
        return s != null && s.plot != null && !s.plot.isEmpty() && s.genre != null && !s.genre.isEmpty() && s.logoUrl != null && !s.logoUrl.isEmpty();
    }

   

    // --- Mise à jour d'un item existant dans la liste et notification RV ---
    public void updateWatchedState(long sourceId, long accountId, int itemId, boolean isSerie, boolean favorite) {
        // Writes the favorite flag into every matching entity, since the loop does not stop at the
        // first match. Positions are collected under itemsLock and notified after it is released.
        // Each notify is a full rebind, which reapplies the badge from the new flag.
        ArrayList<Integer> positionsToUpdate = new ArrayList<>();
        
        synchronized (itemsLock) {
            for (int k = 0; k < historyItems.size(); k++) {
                Object current = historyItems.get(k);
                if (!isSerie && matchesFilm(itemId, sourceId, accountId, current)) {
                    FilmEntity f = (FilmEntity) current;
                    f.favorite = favorite;
                    positionsToUpdate.add(k);
                } else if (isSerie && matchesSerie(itemId, sourceId, accountId, current)) {
                    SerieEntity s = (SerieEntity) current;
                    s.isFavorite = favorite;
                    positionsToUpdate.add(k);
                }
            }
        }
        
        for (Integer pos : positionsToUpdate) {
             // Décalage de 1 si le bouton Clear est affiché
             int adapterPosition = pos;
             // Example: a match at data index 2 with the clear row shown refreshes adapter
             // position 3.
             if (showClearButton && !historyItems.isEmpty()) {
                 adapterPosition++;
             }
             notifyItemChanged(adapterPosition);
        }
    }

    // --- Recherche la position d'un film/série dans la liste (revérifiée sous verrou avant renvoi) ---
    public int findPositionById(FavoriteChange data, boolean isSerie) {
        // Used only in log messages; matching goes through data.matches with the entity's id,
        // playlist key and user key.
        final int itemId = data.kind;
        
        ArrayList searchList;
        // The list is copied under the lock and scanned without it, so a concurrent setItems
        // cannot alter the list being scanned.
        synchronized (itemsLock) {
            if (historyItems.isEmpty()) {
                Log.d(TAG, "[findPositionById] Liste historyItems vide, impossible de chercher "
                        + (isSerie ? "s\u00c3\u00a9rie" : "film") + " ID: " + itemId);
                return -1;
            }
            searchList = new ArrayList<>(historyItems);
        }

        Log.d(TAG, "[findPositionById] Recherche " + (isSerie ? "s\u00c3\u00a9rie" : "film")
                + " ID: " + itemId + " dans " + searchList.size() + " items");
        // The result is an index into historyItems, not an adapter position, so one must be added
        // when the clear row is shown; -1 means an empty list or no match.
        for (int pos = 0; pos < searchList.size(); pos++) {
            Object item = searchList.get(pos);
            try {
                if (!isSerie) {
                    boolean found = false;
                    if (item instanceof FilmEntity) {
                        FilmEntity f = (FilmEntity) item;
                        found = data.matches(f.id, idOrUnknown(f.playlistId), idOrUnknown(f.userId));
                    }
                    if (found) {
                        Log.d(TAG, "[findPositionById] Film ID " + itemId + " trouv\u00c3\u00a9 \u00c3\u00a0 pos " + pos);
                        // A hit in the copy is rechecked against the live list at the same index,
                        // because setItems may have replaced it meanwhile. If it no longer
                        // matches, a warning is logged and the scan goes on with the next index.
                        synchronized (itemsLock) {
                            if (pos < historyItems.size()) {
                                Object current = historyItems.get(pos);
                                if (current instanceof FilmEntity) {
                                    FilmEntity f = (FilmEntity) current;
                                    if (data.matches(f.id, idOrUnknown(f.playlistId), idOrUnknown(f.userId))) {
                                        return pos;
                                    }
                                }
                            }
                            Log.w(TAG, "[findPositionById] Film trouv\u00c3\u00a9 mais position " + pos
                                    + " invalide/incoh\u00c3\u00a9rente dans historyItems");
                        }
                    }
                } else {
                    boolean found = false;
                    if (item instanceof SerieEntity) {
                        SerieEntity s = (SerieEntity) item;
                        found = data.matches(s.id, idOrUnknown(s.playlistId), idOrUnknown(s.userId));
                    }
                    if (found) {
                        Log.d(TAG, "[findPositionById] S\u00c3\u00a9rie ID " + itemId + " trouv\u00c3\u00a9e \u00c3\u00a0 pos " + pos);
                        synchronized (itemsLock) {
                            if (pos < historyItems.size()) {
                                Object current = historyItems.get(pos);
                                if (current instanceof SerieEntity) {
                                    SerieEntity s = (SerieEntity) current;
                                    if (data.matches(s.id, idOrUnknown(s.playlistId), idOrUnknown(s.userId))) {
                                        return pos;
                                    }
                                }
                            }
                            Log.w(TAG, "[findPositionById] S\u00c3\u00a9rie trouv\u00c3\u00a9e mais position " + pos
                                    + " invalide/incoh\u00c3\u00a9rente dans historyItems");
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "[findPositionById] Erreur lors de l'acc\u00c3\u00a8s \u00c3\u00a0 l'item \u00c3\u00a0 position " + pos, e);
            }
        }
        Log.d(TAG, "[findPositionById] " + (isSerie ? "S\u00c3\u00a9rie" : "Film") + " ID " + itemId + " non trouv\u00c3\u00a9");
        return -1;
    }

    // --- Cycle de vie: registration des listeners favoris ---
    public void registerListeners(@Nullable Context ctx) {
        // Skipped when already listening or when no context is given.
        if (listening || ctx == null) return;
        FavoritesManager useritem = FavoritesManager.getInstance(ctx);
        filmsChangeListener = new HistoryFavoritesObserver(this, 0);
        seriesChangeListener = new HistoryFavoritesObserver(this, 1);
        // A LifecycleOwner context ties both observers to its lifecycle. Any other context
        // observes forever, and only the removeObserver calls in unregisterListeners detach them.
        if (ctx instanceof LifecycleOwner) {
            LifecycleOwner owner = (LifecycleOwner) ctx;
            useritem.filmFavorites.observe(owner, filmsChangeListener);
            useritem.serieFavorites.observe(owner, seriesChangeListener);
        } else {
            useritem.filmFavorites.observeForever(filmsChangeListener);
            useritem.serieFavorites.observeForever(seriesChangeListener);
        }
        listening = true;
    }

    public void unregisterListeners() {
        if (!listening) return;
        // The manager lookup is null-checked. Either way the fields and flag are reset, so the
        // next registerListeners adds fresh observers.
        FavoritesManager useritem = FavoritesManager.getInstance();
        if (useritem != null) {
            if (filmsChangeListener != null) useritem.filmFavorites.removeObserver(filmsChangeListener);
            if (seriesChangeListener != null) useritem.serieFavorites.removeObserver(seriesChangeListener);
        }
        filmsChangeListener = null;
        seriesChangeListener = null;
        listening = false;
    }

   

    /**
     * Also works with no popup open: the generation still advances and the field ends up null.
     */
    public void dismissPopup() {
        dismissGeneration++; // Invalidate any pending runnables
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    // --- GETTERS/HELPERS ---

    /** Retourne l'item à une position donnée (sûr contre race conditions) */
    @Nullable
    public Object getItemAt(int position) {
        // Takes a data index, not an adapter position; any out-of-range index, including a
        // negative one, returns null instead of throwing.
        synchronized (itemsLock) {
            if (position < 0 || position >= historyItems.size()) return null;
            return historyItems.get(position);
        }
    }

    /** Retourne le nombre d'items d'historique */
    public int getHistorySize() {
        // Counts entities only; getItemCount adds one for the clear row.
        synchronized(itemsLock) {
            return historyItems.size();
        }
    }

    // --- FIN Helpers ---

    /** The film or series card of a history row. */
    public static final class ChannelViewHolder extends RecyclerView.ViewHolder {
        /**
         * onCreateViewHolder fills these fields after construction; watchedBadge stays null when
         * the layout has no badge view.
         */
        public ImageView thumbnail;
        public TextView nameView;
        public ImageView favoriteIcon;
        public TextView watchedBadge;

        public ChannelViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** The "clear history" row shown above the history cards. */
    public static final class ClearHistoryViewHolder extends RecyclerView.ViewHolder {
        /**
         * Owning adapter, kept for code that receives this holder, such as the click listener set
         * during binding.
         */
        public final FilmsHistoryAdapter adapter;

        public ClearHistoryViewHolder(FilmsHistoryAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }
    }
}
