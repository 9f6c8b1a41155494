package com.albevo.wave_iptv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FavoritesManager;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.FilmsRecyclerViewAdapter;
import com.albevo.wave_iptv.HistoryManager;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieEntity;
import app.api.IptvApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import org.json.JSONObject;

public class FilmsHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FilmsHistoryAdapter";
    // Délai pour debounce les appels d'API
    private static final long DEBOUNCE_DELAY = 100; // ms
    private static final ExecutorService FAVORITE_EXECUTOR = Executors.newSingleThreadExecutor();
    private Handler debounceHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingRunnable;
    private Set<String> recentlyProcessedIds = new HashSet<>();
    private final Object lockRecentIds = new Object(); // Lock spécifique pour l'ensemble d'IDs récents
    // Constantes pour les types de vue
    private static final int TYPE_CLEAR_HISTORY = 0;
    private static final int TYPE_FILM = 1;
    private static final int TYPE_SERIE = 2;

    private final RequestOptions optimizedRequestOptions;
 {
        // The images are loaded at their original size with high priority and no animation.
        optimizedRequestOptions = new RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) // Taille d'origine
                .priority(Priority.HIGH) // Priorité plus élevée pour l'historique
                .dontAnimate(); // Désactiver l'animation
    }
    private Handler delayHandler = new Handler(Looper.getMainLooper()); // Handler pour les délais

    private List<Object> historyItems = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    private OnItemClickListener itemClickListener;
    private FilmsRecyclerViewAdapter.OnFocusChangeListener focusChangeListener;
    private OnClearHistoryClickListener clearHistoryClickListener;
    private FilmsRecyclerViewAdapter.TooltipOptionsListener tooltipOptionsListener;

    // Flag pour contrôler l'affichage du bouton "Effacer historique"
    public boolean showClearButton = true;

    // Interface pour gérer les clics sur les éléments
    public interface OnItemClickListener {
        void onItemClick(Object item); // Peut être FilmEntity ou SerieEntity
    }

    // Interface pour gérer le clic sur le bouton d'effacement de l'historique
    public interface OnClearHistoryClickListener {
        void onClearHistoryClick();
    }

    // Lock object pour synchroniser l'accès à historyItems
    private final Object lockHistoryItems = new Object();

    @SuppressLint("CheckResult")
    private void bindItemViewHolder(ItemViewHolder holder, Object item) {
        String title = "";
        String logoUrl = null;
        int itemId = -1;
        boolean isSerie = false;

        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            title = film.getNom();
            logoUrl = film.getLogoUrl();
            itemId = film.getId();
        } else if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            title = serie.getNomSerie();
            logoUrl = serie.getLogoUrl();
            itemId = serie.getId();
            isSerie = true;
        }

        holder.tvFilmName.setText(title);

        // Réinitialiser la visibilité de l'icône de favori
        holder.ivFavoriteIcon.setVisibility(View.GONE);

        // Configurer le TextView pour le défilement du titre
        configureMarqueeTextView(holder.tvFilmName);

        // Listener pour charger les détails au focus
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> handleItemFocusChange(holder, item, view, hasFocus));

        // Opération asynchrone pour vérifier si l'élément est un favori et mettre à jour l'UI
        final int currentItemId = itemId;
        CompletableFuture<Boolean> favoriteFuture;
        if (isSerie) {
            // Every bind runs its lookup on one shared single-thread executor.
            favoriteFuture = CompletableFuture.supplyAsync(
                () -> isSerieFavoriteFor(currentItemId),
                FAVORITE_EXECUTOR
            );
        } else {
            favoriteFuture = CompletableFuture.supplyAsync(
                () -> isFilmFavoriteFor(currentItemId),
                FAVORITE_EXECUTOR
            );
        }
        
        // This runs on the main thread through the context's executor. By the time the favourite
        // lookup finishes, the holder may have been recycled for another item, so the icon is only
        // touched if the item now at the holder's position has the id that was looked up.
        favoriteFuture.thenAcceptAsync(isFav -> {
                // Vérification supplémentaire pour éviter les problèmes de cycle de vie
                int position = holder.getAdapterPosition();
                Object itemAtPos = null;
                
                if (showClearButton) {
                    // This shifts by one whenever showClearButton is true, without checking
                    // whether the list is empty. While the list is non-empty that matches
                    // getItemCount, which counts the button only then.
                    position--; // Ajuster pour tenir compte du bouton d'effacement
                }
                
                if (position >= 0 && position < historyItems.size()) {
                    itemAtPos = historyItems.get(position);
                }

                // Identifiant de l'élément actuellement à cette position (-1 si aucun)
                int itemAtPosId = -1;
                if (itemAtPos instanceof FilmEntity) {
                    itemAtPosId = ((FilmEntity) itemAtPos).getId();
                } else if (itemAtPos instanceof SerieEntity) {
                    itemAtPosId = ((SerieEntity) itemAtPos).getId();
                }

                // Mettre à jour l'interface utilisateur uniquement si nous sommes toujours à la même position
                if (itemAtPosId == currentItemId) {
                    // Afficher/masquer l'icône de favori selon le résultat
                    holder.ivFavoriteIcon.setVisibility(isFav ? View.VISIBLE : View.GONE);
                }
            }, ContextCompat.getMainExecutor(context));

        // Charger l'image du logo
        if (logoUrl != null && !logoUrl.isEmpty()) {
            Glide.with(holder.itemView.getContext())
                .load(logoUrl)
                .apply(optimizedRequestOptions)
                .transition(DrawableTransitionOptions.withCrossFade(100)) // Ajout de la transition
                .into(holder.ivFilmThumbnail);
        } else {
            int placeholderRes = R.drawable.default_image;
            Glide.with(holder.itemView.getContext())
                .load(placeholderRes)
                .apply(optimizedRequestOptions)
                .into(holder.ivFilmThumbnail);
        }

        // Ajout de l'écouteur de clic et de focus
        holder.itemView.setOnClickListener(v -> handleItemClick(item, v)); // Gère le clic court
        holder.itemView.setOnLongClickListener(v -> handleItemLongClick(item, v)); // Gère le clic long pour le tooltip

        // Listener KeyEvent pour la navigation DPAD haut/bas
        holder.itemView.setOnKeyListener((v, keyCode, event) -> handleItemKeyEvent(v, keyCode, event));
    }

    /**
     * Configure le TextView pour permettre un défilement du titre
     */
    private void configureMarqueeTextView(TextView textView) {
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE); // Mode défilement
        textView.setMarqueeRepeatLimit(-1); // Répétition infinie
        textView.setSingleLine(true);
        textView.setHorizontalFadingEdgeEnabled(true); // Bord fondu
        textView.setFadingEdgeLength(10); // Longueur de la zone de fondu

        // Commencer en état non sélectionné
        textView.setSelected(false);
    }

    /**
     * Ferme le tooltip d'options actuellement affiché s'il existe
     */
    private void dismissCurrentOptionsTooltip() {
        if (optionsTooltip != null && optionsTooltip.isShowing()) {
            optionsTooltip.dismiss();
        }
    }

    /**
     * Convertit les dp en pixels pour une unité prise en compte par les écrans
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }



    /**
     * Trouve la position d'un élément par son identifiant
     */
    private int findPositionById(int id, boolean isSerie) {
        // The copy lets the scan run without holding the lock. Each match is checked again under
        // the lock against the live list, so a position is only returned if it still holds that
        // entity.
        List<Object> itemsSnapshot;
        
        // Prendre un snapshot thread-safe de la liste
        synchronized (lockHistoryItems) {
            if (historyItems.isEmpty()) {
                Log.d(TAG, "[findPositionById] Liste historyItems vide, impossible de chercher " + 
                      (isSerie ? "série" : "film") + " ID: " + id);
                // Both this and the not-found case return -1, which equals
                // RecyclerView.NO_POSITION. Callers compare against NO_POSITION.
                return -1;
            }
            
            // Créer une copie de la liste
            itemsSnapshot = new ArrayList<>(historyItems);
        }
        
        Log.d(TAG, "[findPositionById] Recherche " + (isSerie ? "série" : "film") + 
              " ID: " + id + " dans " + itemsSnapshot.size() + " items");
        for (int i = 0; i < itemsSnapshot.size(); i++) {
            Object item = itemsSnapshot.get(i);
            try {
                if (!isSerie && item instanceof FilmEntity) {
                    if (((FilmEntity) item).getId() == id) {
                        Log.d(TAG, "[findPositionById] Film ID " + id + " trouvé à pos " + i);
                        // Éviter l'erreur out of bounds en vérifiant la validité de l'index
                        synchronized (lockHistoryItems) {
                            // The list may have shrunk or been replaced since the copy was taken.
                            // Both the index and the id are checked again before the position is
                            // returned.
                            if (i < historyItems.size() && historyItems.get(i) instanceof FilmEntity) {
                                FilmEntity currentFilm = (FilmEntity) historyItems.get(i);
                                if (currentFilm.getId() == id) {
                                    return i;
                                }
                            }
                            Log.w(TAG, "[findPositionById] Film trouvé mais position " + i + " invalide/incohérente dans historyItems");
                        }
                    }
                } else if (isSerie && item instanceof SerieEntity) {
                    if (((SerieEntity) item).getId() == id) {
                        Log.d(TAG, "[findPositionById] Série ID " + id + " trouvée à pos " + i);
                        // Éviter l'erreur out of bounds en vérifiant la validité de l'index
                        synchronized (lockHistoryItems) {
                            if (i < historyItems.size() && historyItems.get(i) instanceof SerieEntity) {
                                SerieEntity currentSerie = (SerieEntity) historyItems.get(i);
                                if (currentSerie.getId() == id) {
                                    return i;
                                }
                            }
                            Log.w(TAG, "[findPositionById] Série trouvée mais position " + i + " invalide/incohérente dans historyItems");
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "[findPositionById] Erreur lors de l'accès à l'item à position " + i, e);
                // Continuer avec l'élément suivant
            }
        }
        Log.d(TAG, "[findPositionById] " + (isSerie ? "Série" : "Film") + " ID " + id + " non trouvé");
        return -1;
    }

    /**
     * Vérifie si les données d'un film sont complètes
     * Un film a des données complètes s'il a une description, un réalisateur, des acteurs, etc.
     */
    private boolean isFilmDataComplete(FilmEntity film) {
        // All of these fields must be non-empty, and the date added must be greater than 0. If any
        // one is missing, the focus handler calls the API to get the full details.
        return film != null &&
               film.getDescription() != null &&
               !film.getDescription().isEmpty() &&
               film.getRealisateur() != null &&
               !film.getRealisateur().isEmpty() &&
               film.getActeurs() != null &&
               !film.getActeurs().isEmpty() &&
               film.getGenres() != null &&
               !film.getGenres().isEmpty() &&
               film.getDuree() != null &&
               !film.getDuree().isEmpty() &&
               film.getDateSortie() != null &&
               !film.getDateSortie().isEmpty() &&
               film.getDateAjout() > 0 && // Vérifier que dateAjout est initialisé
               film.extension != null &&
               !film.extension.isEmpty() &&
               film.getLogoUrl() != null &&
               !film.getLogoUrl().isEmpty();
    }

    /**
     * Vérifie si les données d'une série sont complètes
     */
    private boolean isSerieDataComplete(SerieEntity serie) {
        // Only the description, the genres and the logo are needed for a series to count as
        // complete, so fewer series than films trigger an API call.
        return serie != null &&
               serie.getDescription() != null &&
               !serie.getDescription().isEmpty() &&
               serie.getGenres() != null &&
               !serie.getGenres().isEmpty() &&
               serie.getLogoUrl() != null &&
               !serie.getLogoUrl().isEmpty();
    }

    /**
     * Sauvegarde un film dans la base de données et met à jour l'interface
     */
    private void saveFilmAndShowDetails(FilmEntity film, ItemViewHolder holder, FilmsActivity activity) {
        try {
            // S'assurer que la base de données est initialisée avant de tenter l'accès
            if (AppDatabase.ensureDatabaseAvailable(context)) {
                final AppDatabase db = AppDatabase.getDatabase(context);
                // The database update runs on its own thread. The details are shown right away
                // after this block, whether or not the database was available.
                new Thread(() -> {
                    updateFilmInDatabase(db, film, holder, activity);
                }).start();
            }
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'accès à la base de données", e);
        }
        // This runs even if the database check threw an exception, so the details are always
        // shown.
        activity.bindFilmDetails(film);
    }

    /**
     * Applique les infos film issues du JSON, puis sauvegarde le film et affiche ses détails
     */
    private void applyFilmInfoFromJson(FilmEntity film, FilmsActivity activity, ItemViewHolder holder, JSONObject json) {
        try {
            if (json.has("info")) {
                JSONObject info = json.getJSONObject("info");
                // The current logo is kept when "movie_image" is absent. The other fields are
                // reset to empty strings.
                film.setLogoUrl(info.optString("movie_image", film.getLogoUrl()));
                film.setBackdropUrl(info.optString("cover_big", ""));
                film.setTrailerUrl(info.optString("youtube_trailer", ""));
                film.setRealisateur(info.optString("director", ""));
                // Limiter à 3 acteurs pour l'affichage
                String[] acteurs = info.optString("cast", "").split(", ");
                StringBuilder acteursLimite = new StringBuilder();
                for (int i = 0; i < Math.min(3, acteurs.length); i++) {
                    if (i > 0) acteursLimite.append(", ");
                    acteursLimite.append(acteurs[i]);
                }
                film.setActeurs(acteursLimite.toString());
                film.setGenres(info.optString("genre", ""));
                film.setDuree(info.optString("duration", ""));
                film.setDateSortie(info.optString("releasedate", ""));
                film.setDescription(info.optString("plot", ""));
                if (json.has("movie_data")) {
                    JSONObject movieData = json.getJSONObject("movie_data");
                    String added = movieData.optString("added", "");
                    if (!added.isEmpty()) {
                        try {
                            // If "added" is not a valid integer, it is stored as 0. That keeps
                            // isFilmDataComplete false, so the API will be asked again on the next
                            // focus.
                            film.setDateAjout(Integer.parseInt(added));
                        } catch (NumberFormatException e) {
                            film.setDateAjout(0);
                        }
                    } else {
                        film.setDateAjout(0);
                    }
                    film.setExtension(movieData.optString("container_extension", ""));
                }
                // Nothing is saved or shown when the JSON has no "info" object. The save starts
                // from the UI thread because saveFilmAndShowDetails calls
                // activity.updateFilmDetails.
                activity.runOnUiThread(() -> saveFilmAndShowDetails(film, holder, activity));
            }
        } catch (org.json.JSONException jsonExc) {
            Log.e(TAG, "Erreur lors du parsing JSON pour le film", jsonExc);
        }
    }

    /**
     * Journalise les erreurs lors de la récupération des détails du film
     */
    private static Void ignoreFilmDetailsError(Throwable ex) {
        Log.e(TAG, "Erreur lors de l'appel API pour le film", ex);
        return null;
    }

    /**
     * Rafraîchit l'affichage de l'élément à la position donnée
     */
    private void refreshItemAt(int position) {
        notifyItemChanged(position);
    }

    /**
     * Met à jour le film dans la base de données et rafraîchit l'affichage si nécessaire
     */
    private void updateFilmInDatabase(AppDatabase db, FilmEntity film, ItemViewHolder holder, FilmsActivity activity) {
        try {
            // Vérifier si la base de données est disponible avant de tenter de l'utiliser
            if (db != null && db.isOpen()) {
                db.filmDao().update(film);
                // The position is read on the background thread after the update and is then used
                // on the UI thread. The list may have changed in between.
                final int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    activity.runOnUiThread(() -> refreshItemAtPosition(position));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la mise à jour du film en base", e);
        }
    }

    /**
     * Rafraîchit l'affichage de l'élément à la position donnée (version de refreshItemAt)
     */
    private void refreshItemAtPosition(int position) {
        notifyItemChanged(position);
    }

    /**
     * Met à jour la série dans la base de données et rafraîchit l'affichage si nécessaire
     */
    private void updateSerieInDatabase(AppDatabase db, SerieEntity serie, ItemViewHolder holder, FilmsActivity activity) {
        try {
            // Vérifier si la base de données est disponible avant de tenter de l'utiliser
            if (db != null && db.isOpen()) {
                db.serieDao().updateSerie(serie);
                final int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    activity.runOnUiThread(() -> refreshItemAt(position));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la mise à jour de la série en base", e);
        }
    }

    /**
     * Sauvegarde une série dans la base de données et met à jour l'interface
     */
    private void saveSerieAndShowDetails(SerieEntity serie, ItemViewHolder holder, FilmsActivity activity) {
        try {
            // S'assurer que la base de données est initialisée avant de tenter l'accès
            if (AppDatabase.ensureDatabaseAvailable(context)) {
                final AppDatabase db = AppDatabase.getDatabase(context);
                new Thread(() -> {
                    updateSerieInDatabase(db, serie, holder, activity);
                }).start();
            }
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'accès à la base de données", e);
        }
        activity.bindSerieDetails(serie);
    }

    /**
     * Applique les infos série issues du JSON, puis sauvegarde la série et affiche ses détails
     */
    private void applySerieInfoFromJson(SerieEntity serie, FilmsActivity activity, ItemViewHolder holder, JSONObject json) {
        try {
            if (json.has("info")) {
                JSONObject info = json.getJSONObject("info");
                serie.setLogoUrl(info.optString("cover", serie.getLogoUrl()));
                serie.setBackdropUrl(info.optString("backdrop_path", ""));
                serie.setTrailerUrl(info.optString("youtube_trailer", ""));
                serie.setRealisateur(info.optString("director", ""));
                // Unlike films, the series cast is stored in full.
                serie.setActeurs(info.optString("cast", "")); // Pas de limitation ici
                serie.setGenres(info.optString("genre", ""));
                serie.setDateSortie(info.optString("releaseDate", ""));
                serie.setDescription(info.optString("plot", ""));
                serie.setNote(info.optString("rating", ""));
                activity.runOnUiThread(() -> saveSerieAndShowDetails(serie, holder, activity));
            }
        } catch (org.json.JSONException e) {
            Log.e(TAG, "Erreur lors du parsing JSON pour la série", e);
        }
    }

    /**
     * Journalise les erreurs lors de la récupération des détails de la série
     */
    private static Void ignoreSerieDetailsError(Throwable ex) {
        Log.e(TAG, "Erreur lors de l'appel API pour la série", ex);
        return null;
    }

    /**
     * Affiche les détails de l'élément, en récupérant d'abord les informations
     * complètes via l'API si elles manquent. Appelée après le debounce du focus.
     */
    private void loadDetailsIfFocused(Object item, ItemViewHolder holder) {
        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            if (context instanceof FilmsActivity) {
                FilmsActivity activity = (FilmsActivity) context;
                if (isFilmDataComplete(film)) {
                    activity.bindFilmDetails(film);
                } else {
                    IptvApi idAPI = activity.getIdAPI();
                    if (idAPI != null) {
                        idAPI.getVodInfo(film.getId())
                            .thenAccept(json -> applyFilmInfoFromJson(film, activity, holder, json))
                            .exceptionally(FilmsHistoryAdapter::ignoreFilmDetailsError);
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
                    IptvApi idAPI = activity.getIdAPI();
                    if (idAPI != null) {
                        idAPI.getSeriesInfo(serie.getId())
                            .thenAccept(json -> applySerieInfoFromJson(serie, activity, holder, json))
                            .exceptionally(FilmsHistoryAdapter::ignoreSerieDetailsError);
                    }
                }
            }
        }
    }

    /**
     * Gère le changement de focus sur un item de l'historique
     */
    private void handleItemFocusChange(ItemViewHolder holder, Object item, View v, boolean hasFocus) {
        // A holder that is no longer bound to any position is ignored, both for focus gain and
        // focus loss.
        final int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION)
            return; // Sécurité

        if (hasFocus) {
            // Animation de mise au point simple
            holder.ivFilmThumbnail.animate().scaleX(1.1f).scaleY(1.1f)
                    .setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();

            // Démarrer l'animation marquee
            holder.tvFilmName.setSelected(true);
            holder.tvFilmName.setTextColor(ContextCompat.getColor(context, R.color.accent_color));
            holder.tvFilmName.setVisibility(View.VISIBLE);

            // Appliquer une autre méthode si l'animation ne démarre pas
            if (!holder.tvFilmName.isSelected()) {
                holder.tvFilmName.setSelected(false); // Réinitialiser d'abord
                holder.tvFilmName.post(() -> holder.tvFilmName.setSelected(true));
            }

            // Notifier l'activité du focus via l'adaptateur
            if (focusChangeListener != null) {
                int adapterPosition = position;
                // The focus listener receives a list index, not an adapter position. The button
                // row is removed only when it is actually counted, which is when the list is
                // non-empty.
                if (showClearButton && !historyItems.isEmpty()) {
                    adapterPosition--; // Ajuster pour le bouton en position 0
                }
                if (adapterPosition >= 0 && adapterPosition < historyItems.size()) {
                    focusChangeListener.onFocusChange(adapterPosition, v, true);
                }
            }

            // Débuter le debounce pour la séléction du chargement des détails
            if (pendingRunnable != null)
                debounceHandler.removeCallbacks(pendingRunnable);
            // Only the last focused item loads its details. Moving focus within 100 ms cancels the
            // earlier pending load, so scrolling quickly does not fire one API call per item.
            pendingRunnable = () -> loadDetailsIfFocused(item, holder);
            debounceHandler.postDelayed(pendingRunnable, DEBOUNCE_DELAY);

        } else {
            // Animation de perte de focus simple
            holder.ivFilmThumbnail.animate().scaleX(1.0f).scaleY(1.0f)
                    .setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).start();

            // Arrêter l'animation marquee
            holder.tvFilmName.setSelected(false);
            holder.tvFilmName.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            holder.tvFilmName.setVisibility(View.VISIBLE);

            // Notifier l'activité de la perte de focus via l'adaptateur
            if (focusChangeListener != null) {
                int adapterPosition = position;
                if (showClearButton && !historyItems.isEmpty()) {
                    adapterPosition--; // Ajuster pour le bouton en position 0
                }
                if (adapterPosition >= 0 && adapterPosition < historyItems.size()) {
                    focusChangeListener.onFocusChange(adapterPosition, v, false);
                }
            }
        }
    }

    /**
     * Vérifient si une série ou un film est dans la liste des favoris (méthodes utilitaires)
     */
    private Boolean isSerieFavoriteFor(int serieId) { return FavoritesManager.getInstance(context).isSerieFavorite(serieId); }
    private Boolean isFilmFavoriteFor(int filmId) { return FavoritesManager.getInstance(context).isFilmFavorite(filmId); }

    /**
     * This removes the dedup key under the same lock that the update handler uses to add it.
     */
    private void removeRecentFilmId(String key) {
        synchronized (lockRecentIds) {
            recentlyProcessedIds.remove(key);
        }
    }

    private void handleFilmFavoriteUpdate(FavoritesManager.FavoriteUpdate update) {
        if (update == null) return;

        // Créer une clé unique pour cette mise à jour
        final String updateKey = "film_" + update.getItemId() + "_" + update.isFavorite();

        // Vérifier si cette mise à jour a déjà été traitée récemment
        boolean isDuplicate;
        synchronized (lockRecentIds) {
            isDuplicate = recentlyProcessedIds.contains(updateKey);
            if (isDuplicate) {
                Log.d(TAG, "[HISTORY ADAPTER OBSERVE FILM] IGNORÉ - Mise à jour déjà traitée récemment pour Film ID: " + update.getItemId());
                return;
            }

            // Ajouter à l'ensemble et programmer sa suppression
            recentlyProcessedIds.add(updateKey);
            // The key is removed about 150 ms later on the main looper. This limits how long
            // duplicate updates are suppressed, not how many updates can be handled.
            delayHandler.postDelayed(() -> removeRecentFilmId(updateKey), 150); // Nettoyer après 150ms
        }

        // Utiliser le lock pour accéder à historyItems
        synchronized (lockHistoryItems) {
            if (historyItems.isEmpty()) {
                Log.d(TAG, "[HISTORY ADAPTER OBSERVE FILM] La liste historyItems est vide, impossible de traiter la mise à jour");
                return;
            }

            // Trouver la position de ce film dans l'historique
            int position = findPositionById(update.getItemId(), false);
            Log.d(TAG, "[HISTORY ADAPTER OBSERVE FILM] ID: " + update.getItemId() + ", Favorite: " + update.isFavorite() + ", Trouvé à pos: " + position);

            if (position != RecyclerView.NO_POSITION) {
                Bundle payload = new Bundle();
                payload.putBoolean("isFavorite", update.isFavorite());

                // Ajuster la position si le bouton d'effacement est visible
                int adapterPosition = position;
                // This turns a list index into an adapter position, the reverse of the bind path.
                // Example: list index 2 becomes adapter position 3 when the button row is shown.
                if (showClearButton && !historyItems.isEmpty()) {
                    adapterPosition++;
                }

                // The Bundle payload makes onBindViewHolder update only the favourite icon. The
                // title, the image and the listeners are left untouched.
                notifyItemChanged(adapterPosition, payload);
                Log.d(TAG, "[HISTORY ADAPTER OBSERVE FILM] Mise à jour icône favori à adapter pos: " + adapterPosition);
            }
        }
    }

    private void removeRecentSerieId(String key) {
        synchronized (lockRecentIds) {
            recentlyProcessedIds.remove(key);
        }
    }

    private void handleSerieFavoriteUpdate(FavoritesManager.FavoriteUpdate update) {
        if (update == null) return;

        // Créer une clé unique pour cette mise à jour
        final String updateKey = "serie_" + update.getItemId() + "_" + update.isFavorite();

        // Vérifier si cette mise à jour a déjà été traitée récemment
        boolean isDuplicate;
        synchronized (lockRecentIds) {
            isDuplicate = recentlyProcessedIds.contains(updateKey);
            if (isDuplicate) {
                Log.d(TAG, "[HISTORY ADAPTER OBSERVE SERIE] IGNORÉ - Mise à jour déjà traitée récemment pour Serie ID: " + update.getItemId());
                return;
            }

            // Ajouter à l'ensemble et programmer sa suppression
            recentlyProcessedIds.add(updateKey);
            // This works the same way as the film case, but with a "serie_" prefix. A film and a
            // series with the same id therefore never suppress each other.
            delayHandler.postDelayed(() -> removeRecentSerieId(updateKey), 150); // Nettoyer après 150ms
        }

        // Utiliser le lock pour accéder à historyItems
        synchronized (lockHistoryItems) {
            if (historyItems.isEmpty()) {
                Log.d(TAG, "[HISTORY ADAPTER OBSERVE SERIE] La liste historyItems est vide, impossible de traiter la mise à jour");
                return;
            }

            // Trouver la position de cette série dans l'historique
            int position = findPositionById(update.getItemId(), true);
            Log.d(TAG, "[HISTORY ADAPTER OBSERVE SERIE] ID: " + update.getItemId() + ", Favorite: " + update.isFavorite() + ", Trouvé à pos: " + position);

            if (position != RecyclerView.NO_POSITION) {
                Bundle payload = new Bundle();
                payload.putBoolean("isFavorite", update.isFavorite());

                // Ajuster la position si le bouton d'effacement est visible
                int adapterPosition = position;
                if (showClearButton && !historyItems.isEmpty()) {
                    adapterPosition++;
                }

                notifyItemChanged(adapterPosition, payload);
                Log.d(TAG, "[HISTORY ADAPTER OBSERVE SERIE] Mise à jour icône favori à adapter pos: " + adapterPosition);
            }
        }
    }

    /**
     * Gère le clic court sur un item de l'historique
     */
    private void handleItemClick(Object item, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item);
        }
    }

    /**
     * Gère le clic long sur un item de l'historique pour afficher le tooltip des options.
     */
    private boolean handleItemLongClick(Object item, View v) {
        // Fermer tout tooltip d'options existant avant d'en afficher un nouveau
        dismissCurrentOptionsTooltip();
        // Utilise showOptionsTooltip pour les options
        showOptionsTooltip(v, item);
        return true; // Consommer l'événement de clic long
    }

    /**
     * Gère les événements clavier sur l'item (navigation haut/bas).
     */
    private boolean handleItemKeyEvent(View v, int keyCode, android.view.KeyEvent event) {
        if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
            // Récupérer la RecyclerView parente
            RecyclerView recyclerView = (v.getParent() instanceof RecyclerView)
                    ? (RecyclerView) v.getParent()
                    : null;
            FilmsActivity activity = (context instanceof FilmsActivity) ? (FilmsActivity) context : null;
            if (recyclerView == null || activity == null) return false;
            switch (keyCode) {
                case android.view.KeyEvent.KEYCODE_DPAD_UP:
                case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
                    // Utiliser la navigation verticale personnalisée
                    return activity.handleGridNavigation(recyclerView, keyCode);
            }
        }
        return false;
    }

    /**
     * Gère les touches clavier sur le tooltip d'options (BACK ou ESCAPE).
     */
    private boolean handleTooltipKeyEvent(View v, int keyCode, android.view.KeyEvent event) {
        if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK || keyCode == android.view.KeyEvent.KEYCODE_ESCAPE) {
                // Fermer le tooltip des options avec la touche BACK/ESCAPE
                dismissCurrentOptionsTooltip();
                return true; // Indique qu'on a géré cette touche
            }
        }
        return false; // Indique qu'on n'a pas géré cette touche
    }
    /**
     * Donne le focus à l'option favori si elle est active, sinon à l'autre option.
     */
    private static void requestFocusOnLayout(LinearLayout llFavoriteOption, LinearLayout llWatchedOption) {
        if (llFavoriteOption.isEnabled()) {
            llFavoriteOption.requestFocus();
        } else {
            llWatchedOption.requestFocus();
        }
    }

    /**
     * Ajoute ou retire un film des favoris via le TooltipOptionsListener
     * et ferme le tooltip.
     */
    private void toggleFilmFavoriteFromTooltip(Boolean isFav, FilmEntity film, Object item, View v) {
        if (tooltipOptionsListener != null) {
            if (isFav) {
                FavoritesManager.getInstance(context).removeFilmFavorite(film.getId());
            } else {
                FavoritesManager.getInstance(context).addFilmFavorite(film.getId());
            }
            tooltipOptionsListener.onToggleFavorite(item, !isFav);
        }
        dismissCurrentOptionsTooltip();
    }

    /**
     * Configure le binding pour l'option favori d'un film (icône, texte, clic)
     */
    private void bindFilmFavoriteOption(ImageView ivFavoriteIcon, TextView tvFavoriteOption, LinearLayout llFavoriteOption,
                                FilmEntity film, Object item, Boolean isFav) {
        ivFavoriteIcon.setImageResource(isFav ? R.drawable.ic_star_filled : R.drawable.ic_star_empty);
        tvFavoriteOption.setText(isFav ? context.getString(R.string.text_retirer_des_favoris) : context.getString(R.string.text_ajouter_aux_favoris));
        llFavoriteOption.setEnabled(true);
        llFavoriteOption.setOnClickListener(v -> toggleFilmFavoriteFromTooltip(isFav, film, item, v));
    }

    /**
     * Ajoute ou retire une série des favoris via le TooltipOptionsListener
     * et ferme le tooltip.
     */
    private void toggleSerieFavoriteFromTooltip(Boolean isFav, SerieEntity serie, Object item, View v) {
        if (tooltipOptionsListener != null) {
            if (isFav) {
                FavoritesManager.getInstance(context).removeSerieFavorite(serie.getId());
            } else {
                FavoritesManager.getInstance(context).addSerieFavorite(serie.getId());
            }
            tooltipOptionsListener.onToggleFavorite(item, !isFav);
        }
        dismissCurrentOptionsTooltip();
    }

    /**
     * Configure le binding pour l'option favori d'une série (icône, texte, clic)
     */
    private void bindSerieFavoriteOption(ImageView ivFavoriteIcon, TextView tvFavoriteOption, LinearLayout llFavoriteOption,
                                SerieEntity serie, Object item, Boolean isFav) {
        ivFavoriteIcon.setImageResource(isFav ? R.drawable.ic_star_filled : R.drawable.ic_star_empty);
        tvFavoriteOption.setText(isFav ? context.getString(R.string.text_retirer_des_favoris) : context.getString(R.string.text_ajouter_aux_favoris));
        llFavoriteOption.setEnabled(true);
        llFavoriteOption.setOnClickListener(v -> toggleSerieFavoriteFromTooltip(isFav, serie, item, v));
    }

    /**
     * Supprime un élément de l'historique via le TooltipOptionsListener
     * et ferme le tooltip.
     */
    private void removeFromHistoryFromTooltip(Object item, View v) {
        if (tooltipOptionsListener != null) {
            tooltipOptionsListener.onRemoveFromHistory(item);
        }
        dismissCurrentOptionsTooltip();
    }

    /**
     * Affiche les détails de l'élément via le TooltipOptionsListener
     * et ferme le tooltip.
     */
    private void showDetailsFromTooltip(Object item, View v) {
        if (tooltipOptionsListener != null) {
            tooltipOptionsListener.onShowDetails(item);
        }
        dismissCurrentOptionsTooltip();
    }

    /**
     * observeForever keeps this adapter registered with the FavoritesManager LiveData. When the
     * context has a lifecycle, the observers are removed when it is destroyed.
     */
    private void observeFavorites(Context context) {
        Observer<Object> filmObserver = update -> handleFilmFavoriteUpdate((FavoritesManager.FavoriteUpdate) update);
        Observer<Object> serieObserver = update -> handleSerieFavoriteUpdate((FavoritesManager.FavoriteUpdate) update);
        FavoritesManager.getInstance(context)
                .getFilmFavoriteUpdates()
                .observeForever(filmObserver);

        FavoritesManager.getInstance(context)
                .getSerieFavoriteUpdates()
                .observeForever(serieObserver);

        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    FavoritesManager.getInstance(context).getFilmFavoriteUpdates().removeObserver(filmObserver);
                    FavoritesManager.getInstance(context).getSerieFavoriteUpdates().removeObserver(serieObserver);
                }
            });
        }
    }

    // Tooltip options
    private PopupWindow optionsTooltip;
    private View lastFocusedView;

    /**
     * Affiche un tooltip avec les options pour un film (Favori, Historique, Détails)
     */
    private void showOptionsTooltip(View anchorView, final Object item) {
        // Enregistrer la vue ancrée pour la déselection
        this.lastFocusedView = anchorView;

        View tooltipView = inflater.inflate(R.layout.film_options_tooltip, null);

        // Initialisation des composants depuis le layout inflate
        TextView tvTooltipTitle = tooltipView.findViewById(R.id.tvTooltipTitle);
        LinearLayout llFavoriteOption = tooltipView.findViewById(R.id.llFavoriteOption);
        ImageView ivFavoriteIcon = tooltipView.findViewById(R.id.ivFavoriteIcon);
        TextView tvFavoriteOption = tooltipView.findViewById(R.id.tvFavoriteOption);
        LinearLayout llWatchedOption = tooltipView.findViewById(R.id.llWatchedOption);
        LinearLayout llPlayOption = tooltipView.findViewById(R.id.llPlayOption);
        LinearLayout llDetailsOption = tooltipView.findViewById(R.id.llDetailsOption);

        // Configuration du titre selon le type d'élément
        String title = "";
        int id = -1;
        if (item instanceof FilmEntity) {
            title = ((FilmEntity) item).getNom();
            id = ((FilmEntity) item).getId();
        } else if (item instanceof SerieEntity) {
            title = ((SerieEntity) item).getNomSerie();
            id = ((SerieEntity) item).getId();
        }
        tvTooltipTitle.setText(title);

        // Section des options favoris - chargement asynchrone de l'état de favori
        if (item instanceof FilmEntity) {
            final FilmEntity filmRef = (FilmEntity) item;
            llFavoriteOption.setEnabled(false);
            // The favourite option stays disabled until the async state arrives. While it is
            // disabled, requestFocusOnLayout moves focus to the other option.
            FavoritesManager.getInstance(context).isFilmFavoriteAsync(filmRef.getId(), isFav -> {
                bindFilmFavoriteOption(ivFavoriteIcon, tvFavoriteOption, llFavoriteOption, filmRef, item, isFav);
            });
        } else if (item instanceof SerieEntity) {
            final SerieEntity serieRef = (SerieEntity) item;
            llFavoriteOption.setEnabled(false);
            FavoritesManager.getInstance(context).isSerieFavoriteAsync(serieRef.getId(), isFav -> {
                bindSerieFavoriteOption(ivFavoriteIcon, tvFavoriteOption, llFavoriteOption, serieRef, item, isFav);
            });
        }

        // Section des options historique - masquée jusqu'à la vérification asynchrone
        llWatchedOption.setVisibility(View.GONE);
        // The remove-from-history option is hidden first and shown only if the item is confirmed
        // to be in the history.
        HistoryManager.getInstance().isInHistoryAsync(context, item, isInHistory -> {
            llWatchedOption.setVisibility(isInHistory ? View.VISIBLE : View.GONE);
            llWatchedOption.setOnClickListener(v -> removeFromHistoryFromTooltip(item, v));
        });

        // Section lecture masquée
        llPlayOption.setVisibility(View.GONE);

        // Configuration de l'option détails
        llDetailsOption.setOnClickListener(v -> showDetailsFromTooltip(item, v));

        // Calcul de la taille du tooltip en fonction de la résolution de l'écran
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels / 2);
        tooltipView.setLayoutParams(new ViewGroup.LayoutParams(
                Math.min(width, dpToPx(500)),
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // Utiliser le layout inflaté directement
        optionsTooltip = new PopupWindow(
                tooltipView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true // Focusable
        );

        // Configuration du PopupWindow
        optionsTooltip.setFocusable(true);
        optionsTooltip.setOutsideTouchable(true);
        optionsTooltip.setAnimationStyle(android.R.style.Animation_Dialog);

        // Configuration du focus et des gestionnaires d'événements
        tooltipView.setElevation(24f);
        tooltipView.setOnKeyListener((v, keyCode, event) -> handleTooltipKeyEvent(v, keyCode, event));

        // Assurer que lorsque le tooltip se ferme, le focus revient à l'élément qui a généré le tooltip
        optionsTooltip.setOnDismissListener(() -> {
            if (lastFocusedView != null) {
                lastFocusedView.requestFocus();
            }
        });

        // Positionnement et affichage du tooltip au-dessus de la vue ancrée
        int xOffset = 0;
        // The popup is meant to open above the anchor. The tooltip is measured first so its
        // height is known before it is shown.
        tooltipView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int yOffset = -anchorView.getHeight() - tooltipView.getMeasuredHeight();
        optionsTooltip.showAsDropDown(anchorView, xOffset, yOffset, Gravity.TOP);

        // S'assurer que le focus initial est sur un élément valide
        tooltipView.post(() -> requestFocusOnLayout(llFavoriteOption, llDetailsOption));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_CLEAR_HISTORY) {
            View view = inflater.inflate(R.layout.item_clear_history_button, parent, false);
            return new ClearHistoryViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.film_item, parent, false);
            return new ItemViewHolder(view);
        }
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This delegates with an empty payload list, which always takes the full bind path.
        onBindViewHolder(holder, position, new ArrayList<Object>());
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {

        // Gestion des mises à jour partielles avec payloads (par exemple, suppression d'un favori)
        if (!payloads.isEmpty()) {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                Bundle bundle = (Bundle) payloads.get(0); // Le premier payload contient les infos de mise à jour

                if (bundle.containsKey("isFavorite")) {
                    boolean isFav = bundle.getBoolean("isFavorite");
                    // Mettre à jour la visibilité de l'icône favori selon le payload
                    itemHolder.ivFavoriteIcon.setVisibility(isFav ? View.VISIBLE : View.GONE);
                    Log.d(TAG, "Mise à jour payload: icône favori " + (isFav ? "visible" : "cachée") + " à position " + position);
                }
            }
            return; // Sortir car le payload a été géré
        }

        if (holder.getItemViewType() == TYPE_CLEAR_HISTORY) {
            ((ClearHistoryViewHolder) holder).bindClearHistoryButton();
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            int actualPosition = position;

            // Ajuster la position si le bouton "Effacer" est affiché
            if (showClearButton) {
                actualPosition--;
            }

            // historyItems is read here without lockHistoryItems. With the clear button on and the
            // list non-empty, adapter position 0 is the button, so item positions shift down by
            // one. Example: adapter position 3 reads historyItems[2].
            Object item = historyItems.get(actualPosition);
            bindItemViewHolder(itemHolder, item);
        }
    }

    /**
     * The button row is counted only when it is enabled and the list is non-empty, so an empty
     * history shows nothing.
     */
    @Override
    public int getItemCount() {
        // Si pas d'éléments d'historique, ne pas afficher le bouton d'effacement
        int count = historyItems.size();

        // Ajoute 1 si le bouton d'effacement est visible ET qu'il y a des éléments dans l'historique
        if (showClearButton && !historyItems.isEmpty()) {
            count++;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Si position 0 et showClearButton est activé ET si la liste n'est pas vide, renvoie TYPE_CLEAR_HISTORY
        if (position == 0 && showClearButton && !historyItems.isEmpty()) {
            return TYPE_CLEAR_HISTORY;
        } else {
            // Ajuste la position si le bouton Effacer est activé
            int actualPosition = showClearButton ? position - 1 : position;
            if (actualPosition >= 0 && actualPosition < historyItems.size()) {
                Object item = historyItems.get(actualPosition);
                if (item instanceof FilmEntity) {
                    return TYPE_FILM;
                } else if (item instanceof SerieEntity) {
                    return TYPE_SERIE;
                }
            }
            return TYPE_FILM; // Default fallback
        }
    }

    /**
     * Classe pour le bouton "Effacer l'historique"
     */
    public class ClearHistoryViewHolder extends RecyclerView.ViewHolder {
        public ClearHistoryViewHolder(@NonNull View itemView) {
            super(itemView);

            // Configuration du listener de focus pour le bouton effacer
            itemView.setOnFocusChangeListener((v, hasFocus) -> onClearButtonFocusChange(v, hasFocus));

            // Configuration du listener KeyEvent pour le bouton effacer
            itemView.setOnKeyListener((v, keyCode, event) -> handleClearButtonKeyEvent(v, keyCode, event));
        }

        public void bindClearHistoryButton() {
            itemView.setOnClickListener(v -> onClearButtonClicked(v));
        }

    }

    /**
     * This returns null for the button row and for any position out of range. The shift by one
     * applies only when the button is actually counted.
     */
    public Object getItem(int position) {
        synchronized (lockHistoryItems) {
            // Bouton effacer (position 0)
            if (showClearButton && position == 0 && !historyItems.isEmpty()) {
                return null;
            }
            
            // Ajuster la position si le bouton effacer est visible
            int actualPosition = (showClearButton && !historyItems.isEmpty()) ? position - 1 : position;
            
            // Vérifier que l'index est valide
            if (actualPosition >= 0 && actualPosition < historyItems.size()) {
                return historyItems.get(actualPosition);
            }
            
            return null;
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView ivFilmThumbnail;
        TextView tvFilmName;
        ImageView ivFavoriteIcon;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ivFilmThumbnail = itemView.findViewById(R.id.ivFilmThumbnail);
            tvFilmName = itemView.findViewById(R.id.tvFilmName);
            ivFavoriteIcon = itemView.findViewById(R.id.ivFavoriteIcon);
        }
    }


    // Constructeur
    public FilmsHistoryAdapter(Context context) {
        // The context is also used as the FilmsActivity for details, API calls and key navigation.
        // Those features are skipped when it is not one.
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        
        // Observer les mises à jour des favoris via le singleton FavoritesManager
        observeFavorites(context);
    }

    // Gérer le focus sur le bouton "Effacer l'historique"
    private static void onClearButtonFocusChange(View v, boolean hasFocus) {
        // Effet de zoom pour le focus
        v.animate().scaleX(hasFocus ? 1.1f : 1.0f).scaleY(hasFocus ? 1.1f : 1.0f)
                .setDuration(200).start();

        // Ajouter un effet de surbrillance quand le focus est actif
        if (hasFocus) {
            // Ajouter un fond de surbrillance via une image drawable
            v.setBackgroundResource(R.drawable.focus_border);
            v.setElevation(8f);
        } else {
            // Supprimer l'effet de surbrillance
            v.setBackgroundResource(0);
            v.setElevation(4f);
        }
    }

    /**
     * Gère les événements clavier sur le bouton 'Effacer l'historique'.
     */
    private boolean handleClearButtonKeyEvent(View v, int keyCode, android.view.KeyEvent event) {
        if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
            // Récupérer la RecyclerView parente
            RecyclerView recyclerView = (v.getParent() instanceof RecyclerView)
                    ? (RecyclerView) v.getParent()
                    : null;
            FilmsActivity activity = (context instanceof FilmsActivity) ? (FilmsActivity) context : null;
            if (recyclerView == null || activity == null) return false;
            switch (keyCode) {
                case android.view.KeyEvent.KEYCODE_DPAD_UP:
                case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
                    // Utiliser la navigation verticale personnalisée
                    return activity.handleGridNavigation(recyclerView, keyCode);
            }
        }
        return false;
    }

    // Gérer le clic sur le bouton "Effacer l'historique"
    private void onClearButtonClicked(View v) {
        // Notifier la classe parent via notre écouteur
        if (clearHistoryClickListener != null) {
            clearHistoryClickListener.onClearHistoryClick();
        }
    }


    // --- Setters ---
    public void setHistoryItems(List<Object> historyItems) {
        synchronized (lockHistoryItems) {
            // The caller's list is copied, so later changes to it do not affect the adapter.
            this.historyItems = new ArrayList<>(historyItems); // Copie défensive
        }
        notifyDataSetChanged(); // Notifier que les données ont changé
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnFocusChangeListener(FilmsRecyclerViewAdapter.OnFocusChangeListener listener) {
        this.focusChangeListener = listener;
    }

    public void setOnClearHistoryClickListener(OnClearHistoryClickListener listener) {
        this.clearHistoryClickListener = listener;
    }

    // Activer ou désactiver la visibilité du bouton "Effacer"
    public void setShowClearButton(boolean show) {
        // The adapter is only notified when the flag actually changes, because every item position
        // shifts when the button row appears or disappears.
        if (this.showClearButton != show) {
            this.showClearButton = show;
            // Notifier l'adapter que la donnée a changé pour rafraîchir l'affichage
            notifyDataSetChanged();
        }
    }

    public void setTooltipOptionsListener(FilmsRecyclerViewAdapter.TooltipOptionsListener listener) {
        this.tooltipOptionsListener = listener;
    }

    public void removeItem(Object itemToRemove) {
        if (itemToRemove == null) {
            return;
        }

        synchronized (lockHistoryItems) {
            if (historyItems.isEmpty()) {
                return;
            }

            int foundPositionInList = -1;

            // Trouver la position de l'élément dans la liste
            for (int i = 0; i < historyItems.size(); i++) {
                Object currentItem = historyItems.get(i);

                // Films and series are matched by id within their own type. Any other object is
                // matched with equals. Only the first match is removed.
                if (currentItem instanceof FilmEntity && itemToRemove instanceof FilmEntity) {
                    if (((FilmEntity) currentItem).getId() == ((FilmEntity) itemToRemove).getId()) {
                        foundPositionInList = i;
                        break;
                    }
                } else if (currentItem instanceof SerieEntity && itemToRemove instanceof SerieEntity) {
                    if (((SerieEntity) currentItem).getId() == ((SerieEntity) itemToRemove).getId()) {
                        foundPositionInList = i;
                        break;
                    }
                } else if (currentItem.equals(itemToRemove)) {
                    foundPositionInList = i;
                    break;
                }
            }

            if (foundPositionInList != -1) {
                // This records whether the button row was counted before the removal, so the
                // correct adapter position can be computed.
                boolean hadDataBeforeRemove = showClearButton && !historyItems.isEmpty();

                // Supprimer l'élément de la liste
                historyItems.remove(foundPositionInList);

                // Removing the last item also removes the button row. Two rows disappear at once,
                // so a full refresh is used instead of notifyItemRemoved.
                if (hadDataBeforeRemove && historyItems.isEmpty()) {
                    // La liste est devenue vide, le bouton Effacer va disparaître aussi.
                    Log.d(TAG, "removeItem: Liste devenue vide, le bouton Effacer disparaît aussi. notifyDataSetChanged().");
                    notifyDataSetChanged();
                } else {
                    // Calculer la position dans le RecyclerView
                    int positionInRecyclerView = hadDataBeforeRemove ? foundPositionInList + 1 : foundPositionInList;
                    notifyItemRemoved(positionInRecyclerView);
                }
            } else {
                Log.d(TAG, "removeItem: Item à supprimer non trouvé dans la liste");
            }
        }
    }
}
