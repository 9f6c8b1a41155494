/*
 * Shows a slide-up panel of favourite TV channels over the player. It reads the active user's
 * favourites for the active playlist from the Room database and first displays them with
 * placeholder programme info. It then fills in each channel's current EPG programme. Database and
 * EPG work runs on a single scheduled worker thread, with a second single thread for the
 * visible-row refresh, and results are posted to the main thread. There the adapter's current list
 * is re-read and its items are changed in place before rows are notified. While the panel is
 * visible, a fixed-rate tick refreshes the programme and progress of on-screen rows through a
 * small LRU cache of current programmes keyed by tvg id. Clicks switch the player to the channel,
 * long clicks open a delete popup, and static accessors expose private members to helper classes.
 */
package com.albevo.wave_iptv;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.ChannelCache;
import com.albevo.wave_iptv.managers.SessionManager;
import com.albevo.wave_iptv.utils.PremiumManager;
import com.albevo.wave_iptv.utils.ProgramTimeResolver;
import com.albevo.wave_iptv.utils.UserTimeZoneManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Receives item clicks, long clicks and the clear-all request from FavoritesAdapter, and owns the
 * panel view, its animations, the two worker threads and the EPG cache for its whole lifetime,
 * until destroy is called.
 */
public class ChannelFavoritesManager implements FavoritesAdapter.OnFavoriteInteractionListener {

    private static final String TAG = "ChannelFavManager";
    // Verrou pour empêcher les chargements initiaux multiples (utilisé au tout début)
    private volatile boolean initialFavoritesDataSubmitted = false;
    /**
     * Set on the calling thread before the preload task is queued and cleared in
     * submitInitialFavorites, so a second preload request made while one is pending returns at
     * once. The flag above, set after any first submit, blocks later preloads and tells
     * loadFavoritesData whether to hide the list while it loads.
     */
    private volatile boolean initialLoadInProgress = false;


    // Constantes de configuration
    private static final String PREFS = "IPTVPrefs";
    /**
     * SharedPreferences key, in the "IPTVPrefs" file, holding the maximum number of favourites to
     * list.
     */
    private static final String KEY_MAX_FAVORITES = "favorites_max_count";
    /**
     * Used when the preference is unset or cannot be read; fetchFavoriteChannelEntities still
     * clamps any value to the range 1 to 100.
     */
    private static final int MAX_FAVORITES_FALLBACK = 50;
    // Raffraîchissement EPG périodique pour les éléments visibles
    private static final long EPG_REFRESH_INTERVAL_SECONDS = 60;

    // Cache EPG courant pour éviter des requêtes répétées en base (clé: tvg_id)
    private final androidx.collection.LruCache<String, EPGEntity> currentEpgCache = new androidx.collection.LruCache<>(30);

    // Interface pour communiquer avec le PlayerManager
    public interface PlayerManagerCallback {
        void switchToChannel(ChaineTVEntity channel); // Reçoit l'entité Channel
        PlayerView getPlayerView();
        void hideAllSidePanelsExceptFavorites(); // Cacher les autres panneaux
        /**
         * Invoked from the end of the slide-in animation, after isFavoritesPanelVisible has become
         * true and focus has been placed.
         */
        void onFavoritesPanelShown(); // Callback quand le panel favoris est affiché
        /**
         * Invoked from the end of the slide-out animation, after the panel is GONE and the
         * visibility flag is false.
         */
        void onFavoritesPanelHidden(); // Callback quand le panel favoris est masqué
        /**
         * Called by onFavoriteClicked before switchToChannel, so the flag is already set when the
         * switch happens.
         */
        void markNextSwitchFromFavorites(); // Marquer le prochain switch comme venant des favoris
    }

    private final Activity activity;
    private final AppDatabase appDatabase;
    private final PlayerManagerCallback playerManagerCallback;
    /**
     * One worker thread for favourite loads, EPG lookups, single removals, clear-all and the 60
     * second tick, so these tasks run one at a time in submission order; destroy shuts it down.
     */
    private final ScheduledExecutorService backgroundExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Separate thread used only for the EPG fetch of visible rows, queued from the main thread by
     * the periodic refresh.
     */
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

    private ViewGroup parentView;
    private View favoritesPanelLayout;
    private RecyclerView favoritesRecyclerView;
    private TextView favoritesEmptyMessage;
    private ProgressBar favoritesLoadingIndicator;
    private FavoritesAdapter favoritesAdapter;

    private Animation slideInBottomFavorites;
    private Animation slideOutBottomFavorites;
    /**
     * Becomes true only when the slide-in animation ends and false only when the slide-out ends,
     * so show and hide requests made during an animation see the old value.
     */
    private boolean isFavoritesPanelVisible = false;

    /**
     * Popup of the item currently long-pressed; dismissOptionsTooltip closes it and clears the
     * reference only if it is still showing.
     */
    private PopupWindow currentOptionsTooltip;

    public ChannelFavoritesManager(Activity activity, ViewGroup parentView,
                                   PlayerManagerCallback playerManagerCallback) {
        this.activity = activity;
        this.parentView = parentView;
        this.playerManagerCallback = playerManagerCallback;
        this.appDatabase = AppDatabase.getDatabase(activity.getApplicationContext());

        // Inflater le panneau
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated against the parent so its layout params are resolved, but not attached; it is
        // added explicitly just below.
        this.favoritesPanelLayout = inflater.inflate(R.layout.favorites_panel_layout, parentView, false);

        // S'assurer que le panneau n'est pas déjà ajouté (sécurité)
        if (favoritesPanelLayout.getParent() == null) {
            parentView.addView(favoritesPanelLayout);
        }

        // Views must be looked up first, because the animation listeners and the RecyclerView
        // setup both use these fields.
        initializeViews();
        setupAnimations();
        setupFavoritesRecyclerView();

        // Démarrer la mise à jour EPG/Progression périodique
        startEpgAndProgressUpdates();
    }

    /**
     * Calcule la position de focus selon la logique :
     * - Si position = -1 → focus sur le premier élément (index 0)
     * - Si position != -1 → focus sur l'élément suivant, sinon l'élément précédent
     */
    private int calculateFocusPosition(int positionToFocus, int currentListSize) {
        // An empty list has nothing to focus; callers treat -1 as "do nothing".
        if (currentListSize == 0) {
            return -1; // Aucun élément à focuser
        }

        if (positionToFocus == -1) {
            // Focus sur le premier élément
            return 0;
        } else {
            // Focus sur l'élément suivant, sinon l'élément précédent
            int nextPosition = positionToFocus + 1;
            int finalPosition;
            // Worked example with 4 rows: input -1 gives 0, input 1 gives 2, and input 3 gives
            // next 4, which is out of range, so the last row, 3, is used.
            if (nextPosition >= currentListSize) {
                // Si l'élément suivant n'existe pas, prendre le précédent
                finalPosition = currentListSize - 1;
            } else {
                // L'élément suivant existe
                finalPosition = nextPosition;
            }
            // The clamp matters only for negative inputs other than -1: input -5 gives next -4,
            // which is below the size, and would be returned as -4 without it.
            return Math.max(0, finalPosition); // S'assurer qu'on ne va jamais en dessous de 0
        }
    }

    private void initializeViews() {
        favoritesRecyclerView = favoritesPanelLayout.findViewById(R.id.favoritesRecyclerView);
        favoritesEmptyMessage = favoritesPanelLayout.findViewById(R.id.favoritesEmptyMessage);
        favoritesLoadingIndicator = favoritesPanelLayout.findViewById(R.id.favoritesLoadingIndicator);
    }
    
    private void loadFavoritesData() {
        // With no remembered position, focus later goes to the first row.
        loadFavoritesData(-1); // Position par défaut (pas de focus spécifique)
    }

    /**
     * Must be called on the main thread, because it touches views before handing the query to the
     * worker; positionToFocus is passed on to calculateFocusPosition once the new list is shown.
     */
    private void loadFavoritesData(int positionToFocus) {
        long startTimeFull = System.currentTimeMillis();
        if (favoritesLoadingIndicator != null) favoritesLoadingIndicator.setVisibility(View.VISIBLE);
        if (favoritesEmptyMessage != null) favoritesEmptyMessage.setVisibility(View.GONE);

        // Masquer la liste seulement si c'est le tout premier chargement (initialFavoritesDataSubmitted est false)
        if (!initialFavoritesDataSubmitted) {
            // Only the very first load hides the list. Later reloads keep the old rows on screen
            // until the new list is submitted, so the panel does not blank out.
            favoritesRecyclerView.setVisibility(View.GONE);
        } else {
            // Sinon, gardez la liste visible pendant que les données se chargent en arrière-plan
            favoritesRecyclerView.setVisibility(View.VISIBLE);
        }

        // The database read runs on the worker, and the UI part is posted back to the main looper
        // below.
        backgroundExecutor.execute(() -> {
            // Étape 1: Charger items de base (placeholders EPG) immédiatement
            long step1Start = System.currentTimeMillis();
            List<ChaineTVEntity> favoriteChannelEntities = fetchFavoriteChannelEntities();
            List<FavoriteChannelItem> baseItems = createFavoriteItemsWithPlaceholders(favoriteChannelEntities);
            Log.d(TAG, "[PERF] Chargement initial favoris (base): " + (System.currentTimeMillis() - step1Start) + "ms, nb favoris: " + baseItems.size());

            new Handler(Looper.getMainLooper()).post(() -> {
                long step2Start = System.currentTimeMillis();
                // The activity may have finished while the query ran; in that case nothing is
                // touched and no EPG load starts.
                if (activity.isFinishing() || activity.isDestroyed()) return;

                if (favoritesLoadingIndicator != null) favoritesLoadingIndicator.setVisibility(View.GONE);

                if (baseItems.isEmpty()) {
                    if (favoritesEmptyMessage != null) favoritesEmptyMessage.setVisibility(View.VISIBLE);
                    favoritesRecyclerView.setVisibility(View.GONE);
                    // An empty result closes an open panel, for example after clear-all or after
                    // removing the last favourite.
                    if (isFavoritesPanelVisible) hidePanel();
                } else {
                    if (favoritesEmptyMessage != null) favoritesEmptyMessage.setVisibility(View.GONE);
                    favoritesRecyclerView.setVisibility(View.VISIBLE); // Assurer la visibilité
                }

                // Étape 2: Mettre à jour l'adaptateur (UI) avec les items placeholders IMMÉDIATEMENT
                favoritesAdapter.submitFavorites(baseItems);
                // Set only after the first submit, so from then on reloads keep the list visible
                // while loading.
                initialFavoritesDataSubmitted = true; // Drapeau pour indiquer que la première soumission a eu lieu

                Log.d(TAG, "[PERF] Phase 1 UI: Affichage initial favoris (placeholders): " + (System.currentTimeMillis() - step2Start) + "ms");

                // Étape 3: Gérer le focus
                if (favoritesRecyclerView.getVisibility() == View.VISIBLE && favoritesAdapter.getItemCount() > 0) {
                    // Delayed by 100 ms to give the adapter's new rows a chance to be laid out
                    // before findViewByPosition is used.
                    favoritesRecyclerView.postDelayed(() -> focusPositionWithScroll(positionToFocus), 100);
                } else if (baseItems.isEmpty()) { // Si la liste est vide, focuser le message (si visible)
                    if (favoritesEmptyMessage != null && favoritesEmptyMessage.getVisibility() == View.VISIBLE) {
                        favoritesEmptyMessage.requestFocus();
                    }
                }

                // Étape 4: Lancer le chargement EPG détaillé en arrière-plan pour les items de base
                if (!baseItems.isEmpty()) {
                    long step4Start = System.currentTimeMillis();
                    // Hands over a new list holding the same item objects; the EPG pass only uses
                    // them to read channel ids and re-reads the adapter's current list when it
                    // applies results.
                    loadEpgForFavoriteItems(new ArrayList<>(baseItems)); // Passe le résultat initial
                    Log.d(TAG, "[PERF] Phase 2: Lancement chargement EPG détaillé (appel): " + (System.currentTimeMillis() - step4Start) + "ms");
                }
                Log.d(TAG, "[PERF] TOTAL loadFavoritesData (jusqu'au lancement EPG): " + (System.currentTimeMillis() - startTimeFull) + "ms");
            });
        });
    }

    /**
     * Focuses the row at the computed position. If that row has no attached view yet, it scrolls
     * there and retries once after the next layout pass through post.
     */
    private void focusPositionWithScroll(int positionToFocus) {
        if (activity.isFinishing() || activity.isDestroyed() || favoritesRecyclerView.getLayoutManager() == null) return;

        int itemCount = favoritesAdapter.getItemCount();
        int targetPosition = calculateFocusPosition(positionToFocus, itemCount);

        if (targetPosition != -1) {
            View viewAtPosition = favoritesRecyclerView.getLayoutManager().findViewByPosition(targetPosition);
            if (viewAtPosition != null) {
                viewAtPosition.requestFocus();
            } else {
                favoritesRecyclerView.scrollToPosition(targetPosition);
                favoritesRecyclerView.post(() -> {
                    focusPositionInRecycler(targetPosition);
                });
            }
        }
    }

    // Méthode helper pour focuser une position dans le RecyclerView
    private void focusPositionInRecycler(int position) {
        // Still a no-op if the row is not laid out after scrolling; no further retry is made.
        View viewAtPosition = favoritesRecyclerView.getLayoutManager().findViewByPosition(position);
        if (viewAtPosition != null) {
            viewAtPosition.requestFocus();
        }
    }

    // Méthode pour charger les EPG en arrière-plan
    private void loadEpgForFavoriteItems(@NonNull List<FavoriteChannelItem> itemsToEnrich) {
        // Utilise loadEpgForFavoriteItemsAsync pour centraliser la logique EPG
        backgroundExecutor.execute(() -> loadEpgForFavoriteItemsAsync(itemsToEnrich));
    }

    /**
     * Same work as loadEpgForFavoriteItems, with the only difference that the apply step logs just
     * when some row actually changed.
     */
    private void loadEpgForFavoriteItemsSilent(@NonNull List<FavoriteChannelItem> itemsToEnrich) {
        // Variante "silencieuse": ne journalise que les mises à jour appliquées
        backgroundExecutor.execute(() -> loadEpgForFavoriteItemsSilentAsync(itemsToEnrich));
    }

    private List<FavoriteChannelItem> createFavoriteItemsWithPrograms() {
        return new ArrayList<>();
    }
    
    /**
     * One item per channel, in the order the database returned them; programme fields hold
     * placeholders until an EPG pass updates them.
     */
    private List<FavoriteChannelItem> createFavoriteItemsWithPlaceholders(List<ChaineTVEntity> channelEntities) {
        List<FavoriteChannelItem> items = new ArrayList<>();
        for (ChaineTVEntity channel : channelEntities) {
            items.add(new FavoriteChannelItem(channel)); // Le constructeur utilise les placeholders
        }
        return items;
    }

    // Charge l'EPG courant des items en arrière-plan puis l'applique sur le thread UI
    private void loadEpgForFavoriteItemsAsync(@NonNull List<FavoriteChannelItem> itemsToEnrich) {
        // Runs on the worker, so the activity may have finished since the task was queued.
        if (itemsToEnrich.isEmpty() || activity.isFinishing() || activity.isDestroyed()) return;

        // Channels without a tvg id are dropped and duplicate ids are merged, so several
        // favourites sharing one tvg id cost a single lookup.
        List<String> uniqueTvgIds = itemsToEnrich.stream()
                .map(item -> item.getChannel().getTvgId())
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());

        // Blocking cache and database lookup on the worker thread.
        Map<String, EPGEntity> epgMap = fetchCurrentEpgForChannelIds(uniqueTvgIds);

        // Results are applied on the main thread, where the adapter list is safe to touch.
        new Handler(Looper.getMainLooper()).post(() -> applyEpgToFavoriteItems(itemsToEnrich, epgMap));
    }

    /**
     * Returns a map from tvg id to the programme airing now. Entries come from the LRU cache when
     * still current; otherwise one batched query fetches the missing ids. Ids with no current
     * programme are absent from the map, and an empty or null input gives an empty map.
     */
    private Map<String, EPGEntity> fetchCurrentEpgForChannelIds(List<String> uniqueTvgIds) {
        HashMap<String, EPGEntity> result = new HashMap<>();
        if (uniqueTvgIds == null || uniqueTvgIds.isEmpty()) {
            return result;
        }
        // The wall-clock time is shifted by UserTimeZoneManager onto the timeline that programme
        // start and stop times are compared against.
        long nowMs = UserTimeZoneManager.adjustToProgramTimeline(ProgramTimeResolver.systemNow(), activity.getApplicationContext());

        // 1) D'abord, servir depuis le cache si possible et encore valide
        List<String> missing = new ArrayList<>();
        for (String tvgId : uniqueTvgIds) {
            EPGEntity cached = (EPGEntity) currentEpgCache.get(tvgId);
            if (cached != null) {
                // A cached entry counts only while its programme is still airing; an ended one is
                // evicted and refetched.
                if (isProgramCurrent(cached, nowMs)) {
                    result.put(tvgId, cached);
                } else {
                    // Plus courant → supprimer du cache et recharger
                    currentEpgCache.remove(tvgId);
                    missing.add(tvgId);
                }
            } else {
                missing.add(tvgId);
            }
        }

        // Everything was served from the cache, so no database query is made.
        if (missing.isEmpty()) return result;

        // 2) Fallback requêtes rapides par lots pour les éléments manquants ou expirés
        try {
            // Same pattern as the stored start and stop strings, written in UTC with Locale.US so
            // the digits passed to the query are ASCII.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String nowString = sdf.format(new Date(nowMs));
            long playlistId = SessionManager.getInstance(activity.getApplicationContext()).getActivePlaylistId();
            // With no active playlist (-1), only the cache hits gathered above are returned.
            if (playlistId != -1) {
                List<EPGEntity> currentList = appDatabase.epgDao().getCurrentProgramsForChannelIdsFast(playlistId, missing, nowString);
                // The merge function keeps the first row when the query returns several rows for
                // one channel; without it, Collectors.toMap would throw IllegalStateException on
                // the duplicate key.
                Map<String, EPGEntity> queried = currentList.stream()
                        .filter(epg -> epg != null && epg.getChannel() != null)
                        .collect(Collectors.toMap(EPGEntity::getChannel, Function.identity(), (e1, e2) -> e1));
                for (String tvgId : missing) {
                    EPGEntity e = queried.get(tvgId);
                    if (e != null) {
                        result.put(tvgId, e);
                        // Only programmes found here enter the cache; an id with no current
                        // programme is evicted, so the next call asks the database again.
                        currentEpgCache.put(tvgId, e);
                    } else {
                        // S'il n'y a pas de programme courant, on nettoie le cache pour ce canal
                        currentEpgCache.remove(tvgId);
                    }
                }
            }
        } catch (Exception e) {
            // On any query or format error, the cache hits already collected are still returned
            // and the missing ids simply stay absent.
            Log.e(TAG, "Erreur fetch EPG depuis DB pour favoris", e);
        }
        return result;
    }

    /**
     * Airing means start <= now < stop. For example, a programme from 20:00 to 21:00 is current at
     * 20:59 but not at 21:00. A null programme, a null time string or a parse error all count as
     * not current, which makes the caller refetch it.
     */
    private boolean isProgramCurrent(EPGEntity program, long nowMs) {
        if (program == null) return false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            long start = sdf.parse(program.getStart()).getTime();
            long stop = sdf.parse(program.getStop()).getTime();
            return start <= nowMs && stop > nowMs;
        } catch (Exception e) {
            return false;
        }
    }

    // Variante silencieuse asynchrone
    private void loadEpgForFavoriteItemsSilentAsync(@NonNull List<FavoriteChannelItem> itemsToEnrich) {
        // Same flow as loadEpgForFavoriteItemsAsync, but the result goes to applyEpgSilentMapped.
        if (itemsToEnrich.isEmpty() || activity.isFinishing() || activity.isDestroyed()) return;

        List<String> uniqueTvgIds = itemsToEnrich.stream()
                .map(item -> item.getChannel().getTvgId())
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());

        Map<String, EPGEntity> epgMap = fetchCurrentEpgForChannelIds(uniqueTvgIds);

        new Handler(Looper.getMainLooper()).post(() -> applyEpgSilentMapped(itemsToEnrich, epgMap));
    }

    /**
     * Runs on the main thread after the clear-all database call; on success the reload finds no
     * favourites, shows the empty message and closes an open panel.
     */
    private void onClearAllResult(boolean success) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        if (success) {
            Toast.makeText(activity, activity.getString(R.string.toast_tous_les_favoris_ont), Toast.LENGTH_SHORT).show();
            loadFavoritesData(); // recharge à vide
        } else {
            Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_de_la_alt), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies fetched programmes to the rows the adapter currently shows. Each requested item is
     * matched by channel id against the current list, since that list may have been replaced while
     * the query ran. The matched object is updated in place and only rows whose programme changed,
     * or that were reset to the placeholder, are notified.
     */
    private void applyEpgToFavoriteItems(List<FavoriteChannelItem> itemsToEnrich, Map<String, EPGEntity> epgMap) {
        if (activity.isFinishing() || activity.isDestroyed() || favoritesAdapter == null) return;
        // The objects changed below are the adapter's own items, not necessarily the ones in
        // itemsToEnrich, which serve only as ids.
        List<FavoriteChannelItem> currentAdapterItems = extractFavoriteItems(favoritesAdapter.getCurrentList());
        boolean anyUpdateApplied = false;
        for (FavoriteChannelItem originalItem : itemsToEnrich) {
            int originalItemPos = -1;
            FavoriteChannelItem itemToUpdateInAdapter = null;
            // Linear search per item, so the cost is the number of requested items times the
            // number of shown rows; a channel no longer shown is skipped.
            for (int i = 0; i < currentAdapterItems.size(); i++) {
                if (currentAdapterItems.get(i).getChannel().getId() == originalItem.getChannel().getId()) {
                    itemToUpdateInAdapter = currentAdapterItems.get(i);
                    originalItemPos = i;
                    break;
                }
            }
            if (itemToUpdateInAdapter != null) {
                EPGEntity currentProgram = (itemToUpdateInAdapter.getChannel().getTvgId() != null) ? epgMap.get(itemToUpdateInAdapter.getChannel().getTvgId()) : null;
                String oldTitle = itemToUpdateInAdapter.getProgramTitle();
                long oldStartTime = itemToUpdateInAdapter.getProgramStartTime();

                if (currentProgram != null) {
                    itemToUpdateInAdapter.updateProgramInfo(currentProgram);
                } else {
                    // With no programme found, the item is reset only if it still shows real data;
                    // an item already showing the not-available text with start time 0 is skipped
                    // and not redrawn.
                    if (!activity.getString(R.string.text_information_non_disponible).equals(itemToUpdateInAdapter.getProgramTitle()) || itemToUpdateInAdapter.getProgramStartTime() != 0) {
                        itemToUpdateInAdapter.updateProgramInfo(null);
                    } else {
                        continue;
                    }
                }

                // A null programme reaches this point only after a reset, so it is always redrawn;
                // otherwise a redraw needs a new title or a new start time.
                if (currentProgram == null || !Objects.equals(oldTitle, itemToUpdateInAdapter.getProgramTitle()) || oldStartTime != itemToUpdateInAdapter.getProgramStartTime()) {
                    int adapterItemPosition = originalItemPos;
                    // Récupérer le ViewType du premier item pour savoir s'il y a un header.
                    int firstItemViewType = favoritesAdapter.getItemViewType(0);
                    // Row 0 having view type 0 is taken to mean a header, so every favourite sits
                    // one adapter position lower: list index 2 becomes adapter row 3.
                    if (firstItemViewType == 0) { // 0 = TYPE_HEADER
                        adapterItemPosition++;
                    }

                    // Guards against the list shrinking between the lookup and the notify; an
                    // out-of-range position is logged and skipped.
                    if (adapterItemPosition >= 0 && adapterItemPosition < favoritesAdapter.getItemCount()) {
                        favoritesAdapter.notifyItemChanged(adapterItemPosition);
                        anyUpdateApplied = true;
                    } else {
                        Log.e(TAG, "Phase 2: Position adaptateur invalide (" + adapterItemPosition + ") pour " + itemToUpdateInAdapter.getChannel().getDisplayName());
                    }
                }
            }
        }
        if (!anyUpdateApplied) {
            Log.d(TAG, "Phase 2: EPG détaillés chargés, aucun changement majeur détecté pour les items (ou déjà à jour avec placeholders).");
        }
    }

    /**
     * Same matching and update rules as applyEpgToFavoriteItems; out-of-range positions are
     * skipped without an error log.
     */
    private void applyEpgSilentMapped(List<FavoriteChannelItem> itemsToEnrich, Map<String, EPGEntity> epgMap) {
        if (activity.isFinishing() || activity.isDestroyed() || favoritesAdapter == null) return;
        List<FavoriteChannelItem> currentAdapterItems = extractFavoriteItems(favoritesAdapter.getCurrentList());
        boolean anyUpdateApplied = false;
        for (FavoriteChannelItem originalItem : itemsToEnrich) {
            int originalItemPos = -1;
            FavoriteChannelItem itemToUpdateInAdapter = null;
            for (int i = 0; i < currentAdapterItems.size(); i++) {
                if (currentAdapterItems.get(i).getChannel().getId() == originalItem.getChannel().getId()) {
                    itemToUpdateInAdapter = currentAdapterItems.get(i);
                    originalItemPos = i;
                    break;
                }
            }
            if (itemToUpdateInAdapter != null) {
                EPGEntity currentProgram = (itemToUpdateInAdapter.getChannel().getTvgId() != null) ? epgMap.get(itemToUpdateInAdapter.getChannel().getTvgId()) : null;
                String oldTitle = itemToUpdateInAdapter.getProgramTitle();
                long oldStartTime = itemToUpdateInAdapter.getProgramStartTime();
                if (currentProgram != null) {
                    itemToUpdateInAdapter.updateProgramInfo(currentProgram);
                } else {
                    if (!activity.getString(R.string.text_information_non_disponible).equals(itemToUpdateInAdapter.getProgramTitle()) || itemToUpdateInAdapter.getProgramStartTime() != 0) {
                        itemToUpdateInAdapter.updateProgramInfo(null);
                    } else {
                        continue;
                    }
                }
                if (currentProgram == null || !Objects.equals(oldTitle, itemToUpdateInAdapter.getProgramTitle()) || oldStartTime != itemToUpdateInAdapter.getProgramStartTime()) {
                    int adapterItemPosition = originalItemPos;
                    int firstItemViewType = favoritesAdapter.getItemViewType(0);
                    if (firstItemViewType == 0) { // 0 = TYPE_HEADER
                        adapterItemPosition++;
                    }
                    if (adapterItemPosition >= 0 && adapterItemPosition < favoritesAdapter.getItemCount()) {
                        favoritesAdapter.notifyItemChanged(adapterItemPosition);
                        anyUpdateApplied = true;
                    }
                }
            }
        }
        if (anyUpdateApplied) {
            Log.d(TAG, "[PERF] EPG silencieux: mises à jour appliquées");
        }
    }

    // Extrait les items de chaîne de la liste affichée (sans le header)
    private List<FavoriteChannelItem> extractFavoriteItems(List<FavoriteListItem> displayedList) {
        // Rows that are not favourite items, and favourite rows with a null item, are dropped, so
        // indexes here count favourites only.
        List<FavoriteChannelItem> items = new ArrayList<>();
        if (displayedList != null) {
            for (FavoriteListItem genericItem : displayedList) {
                if (genericItem instanceof FavoriteListItem.FavoriteItem) {
                    FavoriteChannelItem channelItem = ((FavoriteListItem.FavoriteItem) genericItem).getFavoriteChannelItem();
                    if (channelItem != null) {
                        items.add(channelItem);
                    }
                }
            }
        }
        return items;
    }

    // Méthode pour scheduler les mises à jour d'EPG et de progression
    private void startEpgAndProgressUpdates() {
        Log.d(TAG, "Démarrage du timer de mise à jour EPG/Progression pour les favoris.");
        // Fixed-rate ticks start 60 seconds after construction and repeat every 60 seconds. Each
        // tick catches its own exceptions because an exception escaping a periodic task cancels
        // all its later runs.
        backgroundExecutor.scheduleAtFixedRate(() -> {
            try {
                // Ne mettre à jour que si le panel est visible
                if (isFavoritesPanelVisible) {
                    updateVisibleItemsEpgAndProgress();
                }
            } catch (Exception e) {
                Log.e(TAG, "Erreur dans la tâche de mise à jour EPG/Progression favoris", e);
            }
        }, EPG_REFRESH_INTERVAL_SECONDS, EPG_REFRESH_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    private void stopEpgAndProgressUpdates() {
        Log.d(TAG, "Arrêt du timer de mise à jour EPG/Progression pour les favoris.");
        // Shuts down the whole shared worker, not just the tick. Under the executor's default
        // policy the periodic task is cancelled, and no new task is accepted after this.
        backgroundExecutor.shutdown();
    }

    // Méthode pour mettre à jour seulement les items visibles dans le RecyclerView
    private void updateVisibleItemsEpgAndProgress() {
        // Checked on the worker thread so that a hidden panel costs nothing; the view work itself
        // is posted to the main thread.
        if (!isFavoritesPanelVisible || favoritesRecyclerView == null || favoritesAdapter == null ||
                activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(() -> {
            // The cast holds because setupFavoritesRecyclerView installs a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) favoritesRecyclerView.getLayoutManager();
            if (layoutManager == null) return;

            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            if (firstVisibleItemPosition == RecyclerView.NO_POSITION || lastVisibleItemPosition == RecyclerView.NO_POSITION) return;

            List<String> visibleTvgIds = new ArrayList<>();
            List<Integer> visibleAdapterPositions = new ArrayList<>();

            List<FavoriteChannelItem> currentDisplayedFavoriteItems = extractFavoriteItems(favoritesAdapter.getCurrentList());

            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                int itemViewType = favoritesAdapter.getItemViewType(i);
                // View type 1 marks a favourite row; headers and other rows in the visible range
                // are skipped.
                if (itemViewType == 1) { // 1 = TYPE_FAVORITE_ITEM

                    int logicalListIndex = i;
                    // Vérifier si un header est présent et ajuster l'index logique
                    int headerViewType = favoritesAdapter.getItemViewType(0);
                    if (headerViewType == 0) { // 0 is TYPE_HEADER
                        // With a header at row 0, adapter row i maps to favourite index i - 1; for
                        // example, visible rows 1 to 3 map to favourites 0 to 2.
                        logicalListIndex = i - 1;
                    }

                    if (logicalListIndex >= 0 && logicalListIndex < currentDisplayedFavoriteItems.size()) {
                        FavoriteChannelItem item = currentDisplayedFavoriteItems.get(logicalListIndex);
                        if (item != null && item.getChannel().getTvgId() != null) {
                            visibleTvgIds.add(item.getChannel().getTvgId());
                            // The two lists are kept parallel: entry k of each describes the same
                            // visible row, and applyVisibleEpgUpdates relies on this.
                            visibleAdapterPositions.add(i);
                        }
                    }
                }
            }

            if (!visibleTvgIds.isEmpty()) {
                // The database lookup moves off the main thread to the io executor.
                ioExecutor.execute(() -> updateVisibleWithEpg(visibleTvgIds, visibleAdapterPositions));
            }
        });
    }

    // Charge l'EPG courant des items visibles puis applique les mises à jour sur le thread UI
    private void updateVisibleWithEpg(List<String> visibleTvgIds, List<Integer> visibleAdapterPositions) {
        // Runs on the io thread and shares the LRU cache with the worker's EPG passes.
        Map<String, EPGEntity> epgMap = fetchCurrentEpgForChannelIds(visibleTvgIds);
        new Handler(Looper.getMainLooper()).post(() -> applyVisibleEpgUpdates(visibleAdapterPositions, visibleTvgIds, epgMap));
    }

    // Rebind complet si le programme a changé, sinon simple mise à jour de la progression
    private void applyVisibleEpgUpdates(List<Integer> visibleAdapterPositions, List<String> visibleTvgIds, Map<String, EPGEntity> epgMap) {
        // Called on the main thread with positions captured earlier. Each row is re-resolved
        // against the current list, and rows whose programme changed are rebound fully while the
        // others get only a progress payload.
        if (activity.isFinishing() || activity.isDestroyed() || favoritesAdapter == null) return;
        List<FavoriteChannelItem> currentDisplayedFavoriteItems = extractFavoriteItems(favoritesAdapter.getCurrentList());
        for (int i = 0; i < visibleAdapterPositions.size(); i++) {
            int adapterPosition = visibleAdapterPositions.get(i);
            String tvgId = visibleTvgIds.get(i);
            int logicalListIndex;
            if (favoritesAdapter.getItemViewType(0) == 0) { // 0 = TYPE_HEADER
                logicalListIndex = adapterPosition - 1;
            } else {
                logicalListIndex = adapterPosition;
            }
            if (logicalListIndex < 0 || logicalListIndex >= currentDisplayedFavoriteItems.size()) continue;

            FavoriteChannelItem item = currentDisplayedFavoriteItems.get(logicalListIndex);
            // The list may have changed since the positions were captured; a row now showing a
            // different tvg id is left alone.
            if (!Objects.equals(item.getChannel().getTvgId(), tvgId)) continue;

            EPGEntity currentProgram = epgMap.get(tvgId);
            boolean sameTitle = Objects.equals(item.getProgramTitle(),
                    currentProgram != null ? currentProgram.getTitle()
                            : activity.getString(R.string.text_information_non_disponible));
            boolean needsFullRebind = true;
            // A progress-only update needs the same title and, when a programme exists, identical
            // parsed start and stop times. For example, the same title with a start moved by five
            // minutes forces a full rebind. A parse error leaves needsFullRebind true.
            if (sameTitle && currentProgram != null) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    long start = sdf.parse(currentProgram.getStart()).getTime();
                    long stop = sdf.parse(currentProgram.getStop()).getTime();
                    if (item.getProgramStartTime() == start && item.getProgramEndTime() == stop) {
                        needsFullRebind = false;
                    }
                } catch (Exception ignored) {}
            } else {
                // With no programme, a row already showing the placeholder gets only a progress
                // update; with a different title, it is rebound.
                needsFullRebind = !sameTitle;
            }

            if (needsFullRebind) {
                // A null programme resets the item to its placeholder text.
                item.updateProgramInfo(currentProgram);
                favoritesAdapter.notifyItemChanged(adapterPosition);
                Log.d(TAG, "[FAV] notifyItemChanged (rebind complet) pos=" + adapterPosition + ", titre=" + item.getProgramTitle());
            } else {
                item.updateProgress();
                // The payload lets the adapter redraw only the progress part of the row instead of
                // rebinding it.
                favoritesAdapter.notifyItemChangedWithPayload(adapterPosition, "PAYLOAD_PROGRESS_UPDATE");
                Log.d(TAG, "[FAV] notifyItemChangedWithPayload (progression seule) pos=" + adapterPosition + ", progress=" + item.getProgress());
            }
        }
    }

    private void setupAnimations() {
        slideInBottomFavorites = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
        slideOutBottomFavorites = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);

        slideInBottomFavorites.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                // Made visible at the start so the slide-in can be seen; it stays GONE until then.
                favoritesPanelLayout.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationEnd(Animation animation) {
                // Set only now, so hidePanel ignores requests made while the panel is still
                // sliding in.
                isFavoritesPanelVisible = true;
                // Définir le focus à l'ouverture du panel
                if (favoritesAdapter.getItemCount() > 0 && favoritesRecyclerView.getLayoutManager() != null) {
                    // Row 0 may not be laid out yet; in that case the RecyclerView itself takes
                    // focus.
                    View firstItem = favoritesRecyclerView.getLayoutManager().findViewByPosition(0);
                    if (firstItem != null) {
                        firstItem.requestFocus();
                    } else {
                        favoritesRecyclerView.requestFocus();
                    }
                } else {
                    favoritesRecyclerView.requestFocus();
                }

                playerManagerCallback.onFavoritesPanelShown();
            }
            @Override public void onAnimationRepeat(Animation animation) { /* No-op */ }
        });

        slideOutBottomFavorites.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { /* No-op */ }
            @Override public void onAnimationEnd(Animation animation) {
                // Hidden only after the slide-out, so the animation plays on a visible view.
                favoritesPanelLayout.setVisibility(View.GONE);
                isFavoritesPanelVisible = false;

                playerManagerCallback.onFavoritesPanelHidden();
            }
            @Override public void onAnimationRepeat(Animation animation) { /* No-op */ }
        });
    }

    private void setupFavoritesRecyclerView() {
        favoritesAdapter = new FavoritesAdapter(activity, this);
        // Must be set before setAdapter, because RecyclerView refuses to change stable-id mode
        // once the adapter has registered observers.
        favoritesAdapter.setHasStableIds(true);
        favoritesRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        favoritesRecyclerView.setAdapter(favoritesAdapter);
        favoritesRecyclerView.setHasFixedSize(true);

        // Amélioration des performances: limiter les animations de changement
        if (favoritesRecyclerView.getItemAnimator() != null) {

            // With zero change duration, the frequent notifyItemChanged calls from EPG refreshes
            // swap row content without a cross-fade.
            favoritesRecyclerView.getItemAnimator().setChangeDuration(0);
        }

        // Back pressed while the list holds key focus closes the panel, and the event is consumed.
        favoritesRecyclerView.setOnKeyListener((v, keyCode, event) -> {
            // Retour: fermer le panneau
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                hidePanel();
                return true;
            }
            return false; // Laisser les autres touches être traitées

        });
    }


    // FavoritesAdapter.OnFavoriteInteractionListener implementation
    @Override
    public void onFavoriteClicked(ChaineTVEntity channel) {
        // Marquer avant que le switch n'arrive
        try { playerManagerCallback.markNextSwitchFromFavorites(); android.util.Log.d(TAG, "[Fav-Click] markNextSwitchFromFavorites set, channelId=" + (channel != null ? channel.getId() : -1)); } catch (Exception ignored) {}

        // ✅ Préparer le cache EPG pour le groupe Favoris (lastSelectedGroupId = -999)
        try {
            // Failures in this cache setup and in the broadcast are swallowed, so the channel
            // switch below still happens.
            ChannelCache cache = ChannelCache.INSTANCE;
            // -999 is the group id this code uses for the Favourites group, both in the cache and
            // in the preload request.
            cache.assignLastSelectedGroupId(-999L);
            if (channel != null) {
                cache.assignLastSelectedChannelId(String.valueOf(channel.getId()));
            }
            // ✅ Demander aussi un preload EPG pour le groupe Favoris (même si l’UI est déjà “prête”)
            long playlistId = SessionManager.getInstance(activity.getApplicationContext()).getActivePlaylistId();
            // Sent through LocalBroadcastManager, so only receivers registered in this app process
            // get the preload request.
            Intent preload = new Intent("com.albevo.wave_iptv.ACTION_PRELOAD_EPG");
            preload.putExtra("extra_playlist_id", (long) playlistId);
            preload.putExtra("extra_group_id", -999L);
            if (channel != null) preload.putExtra("extra_channel_id", String.valueOf(channel.getId()));
            LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(preload);
            android.util.Log.d(TAG, "[Fav-Click] Broadcast preload sent for FAVORITES_GROUP_ID, playlist=" + playlistId);
        } catch (Exception ignored) {}

        // The switch is made before the panel starts sliding out.
        playerManagerCallback.switchToChannel(channel); // Appeler avec l'objet Channel
        hidePanel();
    }

    @Override
    public void onClearAllFavoritesClicked() {
        // Asks for confirmation in a custom-layout dialog before deleting every favourite of the
        // active playlist.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        View view = LayoutInflater.from(activity).inflate(R.layout.delete_favorites_dialog, null);
        builder.setView(view);

        Button cancelButton = view.findViewById(R.id.btnCancel);
        Button confirmButton = view.findViewById(R.id.btnConfirm);
        AlertDialog dialog = builder.create();

        cancelButton.setOnClickListener(v -> dialog.dismiss());
        confirmButton.setOnClickListener(v -> {
            // The deletion is queued on the worker, and the dialog closes without waiting for it.
            executeClearAllFavorites();
            dialog.dismiss();
        });

        dialog.setOnShowListener(dialogInterface -> {
            // Initial focus is on cancel, so pressing select at once dismisses the dialog without
            // deleting anything.
            cancelButton.requestFocus();
        });

        dialog.show();
    }

    @Override
    public void onFavoriteLongClicked(View itemView, ChaineTVEntity channel, int position) {
        // The position comes from the adapter and is kept only to pick the next focus if the
        // removal falls back to a reload.
        showFavoriteOptionsTooltip(itemView, channel, position);
    }

    /**
     * May be called from any thread; the redraw is moved to the UI thread.
     */
    public void onTimeZoneChanged() {
        if (favoritesAdapter != null && activity != null) {
            activity.runOnUiThread(this::notifyTimeZoneChanged);
        }
    }


    // Animation and state management
    public void showPanel() {
        // Also ignored while a slide-out is running, because the flag turns false only when it
        // ends.
        if (isFavoritesPanelVisible) return;
        
        // Vérifier si l'utilisateur a accès à la section Favoris
        PremiumManager.checkSectionAccess(
            activity,
            activity.getString(R.string.favoris),
            new ChannelFavoritesManagerClosure3(this)
        );
    }

    public void hidePanel() {
        // Ignored while the slide-in is still running, since the flag turns true only at its end.
        if (!isFavoritesPanelVisible) return;
        dismissOptionsTooltip();
        // The panel is hidden, and the player notified, in the slide-out listener when the
        // animation ends.
        favoritesPanelLayout.startAnimation(slideOutBottomFavorites);
    }

    public boolean isPanelVisible() {
        return isFavoritesPanelVisible;
    }

    // Nettoyage général (tâches, popup, vue du panneau)
    public void destroy() {
        // Stops the periodic tick and the shared worker, closes any popup, shuts the io thread and
        // detaches the panel view.
        stopEpgAndProgressUpdates(); // Arrêter les tâches périodiques
        dismissOptionsTooltip();
        if (ioExecutor != null && !ioExecutor.isShutdown()) {
            ioExecutor.shutdown();
        }
        if (parentView != null && favoritesPanelLayout != null && favoritesPanelLayout.getParent() != null) {
            parentView.removeView(favoritesPanelLayout);
        }
    }

    // Rafraîchit les favoris en arrière-plan
    private void refreshFavoritesInBackground() {
        // Reloads the favourite list on the worker and either keeps the shown rows and refreshes
        // only their EPG, or submits the new list.
        backgroundExecutor.execute(() -> {
            long startTime = System.currentTimeMillis();
            List<ChaineTVEntity> favoriteChannels = fetchFavoriteChannelEntities();
            List<FavoriteChannelItem> items = createFavoriteItemsWithPlaceholders(favoriteChannels);
            Log.d(TAG, "[PERF] Refresh background favoris: " + (System.currentTimeMillis() - startTime) + "ms");

            new Handler(Looper.getMainLooper()).post(() -> {
                if (activity.isFinishing() || activity.isDestroyed()) return;

                // Même liste (mêmes chaînes, même ordre): ne recharger que l'EPG
                List<FavoriteChannelItem> currentItems = extractFavoriteItems(favoritesAdapter.getCurrentList());
                // Same size and the same channel ids in the same order means the shown list is
                // still right; for example, [4, 9, 2] against [4, 2, 9] differs and is
                // resubmitted.
                if (currentItems.size() == items.size()) {
                    boolean sameChannels = true;
                    for (int i = 0; i < currentItems.size(); i++) {
                        if (currentItems.get(i).getChannel().getId() != items.get(i).getChannel().getId()) {
                            sameChannels = false;
                            break;
                        }
                    }
                    if (sameChannels) {
                        if (!currentItems.isEmpty()) {
                            // The adapter's current objects are passed so the EPG update lands on
                            // the rows already displayed.
                            loadEpgForFavoriteItemsSilent(new ArrayList<>(currentItems));
                        }
                        return;
                    }
                }

                favoritesAdapter.submitFavorites(items);

                // An emptied list closes an open panel; otherwise the new items get their EPG.
                if (items.isEmpty() && isFavoritesPanelVisible) {
                    hidePanel(); // Masquer si plus de favoris
                } else if (!items.isEmpty()) {
                    // Recharger les EPG pour la nouvelle liste
                    loadEpgForFavoriteItemsSilent(items); // Passe la nouvelle liste
                }
            });
        });
    }

    private List<ChaineTVEntity> fetchFavoriteChannelEntities() {
        // Favourites exist per user and per playlist, and -1 for either one means there is no
        // active session, which gives an empty list.
        long userId = SessionManager.getInstance(activity.getApplicationContext()).getActiveUserId();
        long playlistId = SessionManager.getInstance(activity.getApplicationContext()).getActivePlaylistId();
        if (userId == -1 || playlistId == -1) return new ArrayList<>();

        try {
            // Utilisation de la version limitée pour respecter le paramètre Max Favoris
            int limit = getMaxFavoritesDisplayed(activity.getApplicationContext());
            // The preference is clamped to 1..100: 0 becomes 1, 250 becomes 100, and an unset
            // value gives 50.
            if (limit < 1) limit = 1;
            if (limit > 100) limit = 100; // garde-fou
            return appDatabase.chaineFavoriteDao().listByType(limit, userId, playlistId);
        } catch (Exception e) {
            // Any database error yields an empty list, which callers treat as "no favourites".
            return new ArrayList<>();
        }
    }

    /**
     * Static so it depends only on the Context passed in; any read failure falls back to 50.
     */
    private static int getMaxFavoritesDisplayed(android.content.Context context) {
        try {
            android.content.SharedPreferences sp = context.getSharedPreferences(PREFS, android.content.Context.MODE_PRIVATE);
            return sp.getInt(KEY_MAX_FAVORITES, MAX_FAVORITES_FALLBACK);
        } catch (Exception e) {
            return MAX_FAVORITES_FALLBACK;
        }
    }

    /**
     * Précharge les favoris en arrière-plan.
     */
    public void loadInitialFavoritesInBackground() {
        // Skipped once any list has been submitted or while a preload is already queued.
        if (initialFavoritesDataSubmitted || initialLoadInProgress) {
            return;
        }
        initialLoadInProgress = true;
        backgroundExecutor.execute(() -> {
            long startTime = System.currentTimeMillis();
            List<ChaineTVEntity> favoriteChannels = fetchFavoriteChannelEntities();
            List<FavoriteChannelItem> items = createFavoriteItemsWithPlaceholders(favoriteChannels);
            Log.d(TAG, "[PERF-PRELOAD] Chargement initial favoris (base): " + (System.currentTimeMillis() - startTime) + "ms, nb favoris: " + items.size());
            // Soumettre à l'UI et préparer les drapeaux
            new Handler(Looper.getMainLooper()).post(() -> submitInitialFavorites(items));
        });
    }

    /**
     * Submits the preloaded list and sets the visibility of the list and the empty message. No EPG
     * pass starts here, so rows keep placeholders until a later load or refresh.
     */
    private void submitInitialFavorites(List<FavoriteChannelItem> items) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            // The flag is cleared even when the activity is gone, so a later preload request is
            // not blocked forever.
            initialLoadInProgress = false;
            return;
        }
        favoritesAdapter.submitFavorites(items);
        initialFavoritesDataSubmitted = true;
        initialLoadInProgress = false;
        if (items.isEmpty()) {
            if (favoritesEmptyMessage != null) favoritesEmptyMessage.setVisibility(View.VISIBLE);
            if (favoritesRecyclerView != null) favoritesRecyclerView.setVisibility(View.GONE);
        } else {
            if (favoritesEmptyMessage != null) favoritesEmptyMessage.setVisibility(View.GONE);
            if (favoritesRecyclerView != null) favoritesRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showFavoriteOptionsTooltip(View itemView, ChaineTVEntity channel, int position) {
        // Only one popup exists at a time; an open one is closed first.
        dismissOptionsTooltip();

        LayoutInflater inflater = LayoutInflater.from(activity);
        View tooltipView = inflater.inflate(R.layout.favorite_options_tooltip, null);

        LinearLayout deleteOptionLayout = tooltipView.findViewById(R.id.deleteFavoriteOption);

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean focusable = true;

        // A focusable popup takes key focus, so D-pad navigation reaches the delete option.
        currentOptionsTooltip = new PopupWindow(tooltipView, width, height, focusable);
        currentOptionsTooltip.setAnimationStyle(android.R.style.Animation_Dialog);

        deleteOptionLayout.setOnClickListener(v -> {
            dismissOptionsTooltip();
            // The popup is dismissed before the removal so it does not stay over a row that is
            // about to disappear.
            removeFavoriteInPlace(channel, position);
        });

        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        tooltipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int tooltipWidth = tooltipView.getMeasuredWidth();
        int tooltipHeight = tooltipView.getMeasuredHeight();
        // The popup is centred horizontally over the item and sits 10 px above it. For example, an
        // item at x=200 with width 100 and a popup 80 wide gives x = 200 + 50 - 40 = 210.
        int x = location[0] + itemView.getWidth() / 2 - tooltipWidth / 2;
        int y = location[1] - tooltipHeight - 10;
        currentOptionsTooltip.showAtLocation(itemView, Gravity.NO_GRAVITY, x, y);
        deleteOptionLayout.requestFocus();
    }

    private void dismissOptionsTooltip() {
        if (currentOptionsTooltip != null && currentOptionsTooltip.isShowing()) {
            currentOptionsTooltip.dismiss();
            currentOptionsTooltip = null;
        }
    }

    /**
     * Runs on the main thread after the database removal failed; the reload restores the row that
     * was removed optimistically and focuses near position.
     */
    private void removeFavoriteInPlaceFallback(int position) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_de_la), Toast.LENGTH_SHORT).show();
        loadFavoritesData(position);
    }

    /**
     * Deletes first and only then reloads the list with position, so the list is refreshed after
     * the database has changed.
     */
    private void removeFavorite(ChaineTVEntity channel, int position) {
        backgroundExecutor.execute(() -> {
            long userId = SessionManager.getInstance(activity.getApplicationContext()).getActiveUserId();
            long playlistId = SessionManager.getInstance(activity.getApplicationContext()).getActivePlaylistId();

            // Without an active user or playlist nothing is deleted and no message is shown.
            if (userId != -1 && playlistId != -1) {
                try {
                    appDatabase.chaineFavoriteDao().removeFavorite(channel.getId(), playlistId, userId);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            Toast.makeText(activity,
                                "'" + channel.getDisplayName() + "' supprimé des favoris",
                                Toast.LENGTH_SHORT).show();
                            loadFavoritesData(position);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "Erreur lors de la suppression du favori de la DB", e);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_de_la), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes the row from the shown list at once and deletes it from the database afterwards. A
     * failed deletion triggers a reload, and a row not found in the list falls back to
     * removeFavorite.
     */
    private void removeFavoriteInPlace(ChaineTVEntity channel, int position) {
        // Mettre à jour immédiatement la liste locale
        List<FavoriteChannelItem> currentDisplayedFavoriteItems = extractFavoriteItems(favoritesAdapter.getCurrentList());
        List<FavoriteChannelItem> updatedFavorites = new ArrayList<>();
        boolean itemRemoved = false;

        for (FavoriteChannelItem item : currentDisplayedFavoriteItems) {
            // Matching is by channel id, so every row with that id is dropped.
            if (item.getChannel().getId() != channel.getId()) {
                updatedFavorites.add(item);
            } else {
                itemRemoved = true;
            }
        }

        if (itemRemoved) {
            // The list is updated, and the toast shown, before the database call, so the UI does
            // not wait for the worker.
            favoritesAdapter.submitFavorites(updatedFavorites);
            Toast.makeText(activity, "'" + channel.getDisplayName() + "' supprimé des favoris", Toast.LENGTH_SHORT).show();

            backgroundExecutor.execute(() -> {
                long userId = SessionManager.getInstance(activity.getApplicationContext()).getActiveUserId();
                long playlistId = SessionManager.getInstance(activity.getApplicationContext()).getActivePlaylistId();

                // Without an active session the row stays removed on screen even though nothing is
                // deleted in the database.
                if (userId != -1 && playlistId != -1) {
                    try {
                        appDatabase.chaineFavoriteDao().removeFavorite(channel.getId(), playlistId, userId);
                        Log.d(TAG, "Favori supprimé de la DB: " + channel.getDisplayName());
                    } catch (Exception e) {
                        Log.e(TAG, "Erreur lors de la suppression du favori de la DB", e);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            removeFavoriteInPlaceFallback(position);
                        });
                    }
                }
            });
        } else {
            Log.w(TAG, "Item non trouvé pour suppression in-place, fallback sur reload complet");
            removeFavorite(channel, position); // Fallback si l'item n'a pas été trouvé pour une raison quelconque
        }
    }

    public boolean handleKeyEvent(KeyEvent event) {
        // Always returns false, so no key event is consumed by this manager.
        return false;
    }

    private void notifyTimeZoneChanged() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // Rebinds every row so that times shown under the new time zone are redrawn.
        favoritesAdapter.notifyDataSetChanged(); // Redessine tous les items
    }

    private void executeClearAllFavorites() {
        backgroundExecutor.execute(() -> {
            executeClearAllFavoritesDb();
        });
    }

    /**
     * Runs on the worker; success stays false when there is no active user or playlist, or when
     * the delete throws.
     */
    private void executeClearAllFavoritesDb() {
        long userId = SessionManager.getInstance(activity.getApplicationContext()).getActiveUserId();
        long playlistId = SessionManager.getInstance(activity.getApplicationContext()).getActivePlaylistId();

        boolean success = false;
        if (userId != -1 && playlistId != -1) {
            try {
                appDatabase.chaineFavoriteDao().deleteAllForPlaylist(userId, playlistId);
                success = true;
            } catch (Exception e) {
                Log.e(TAG, "Erreur lors de la suppression de tous les favoris", e);
            }
        }

        // A final copy is needed for capture by the posted lambda.
        final boolean finalSuccess = success;
        new Handler(Looper.getMainLooper()).post(() -> {
            onClearAllResult(finalSuccess);
        });
    }

    public void togglePanel() {
        // Relies on the same flag as showPanel and hidePanel, so toggling during an animation acts
        // on the pre-animation state.
        if (isFavoritesPanelVisible) {
            hidePanel();
        } else {
            showPanel();
        }
    }

    // Accès aux membres privés pour les classes écrites à part
    public static FavoritesAdapter accessFavoritesAdapter(ChannelFavoritesManager manager) {
        // The static accessors below give classes outside this one access to private fields and
        // methods; each simply returns or forwards to the member named.
        return manager.favoritesAdapter;
    }

    public static TextView accessFavoritesEmptyMessage(ChannelFavoritesManager manager) {
        return manager.favoritesEmptyMessage;
    }

    public static ProgressBar accessFavoritesLoadingIndicator(ChannelFavoritesManager manager) {
        return manager.favoritesLoadingIndicator;
    }

    public static View accessFavoritesPanelLayout(ChannelFavoritesManager manager) {
        return manager.favoritesPanelLayout;
    }

    public static RecyclerView accessFavoritesRecyclerView(ChannelFavoritesManager manager) {
        return manager.favoritesRecyclerView;
    }

    public static boolean accessInitialFavoritesDataSubmitted(ChannelFavoritesManager manager) {
        return manager.initialFavoritesDataSubmitted;
    }

    public static boolean accessIsFavoritesPanelVisible(ChannelFavoritesManager manager) {
        return manager.isFavoritesPanelVisible;
    }

    public static PlayerManagerCallback accessPlayerManagerCallback(ChannelFavoritesManager manager) {
        return manager.playerManagerCallback;
    }

    public static Animation accessSlideInBottomFavorites(ChannelFavoritesManager manager) {
        return manager.slideInBottomFavorites;
    }

    public static void accessSetFavoritesPanelVisible(ChannelFavoritesManager manager, boolean isFavoritesPanelVisible) {
        // Changes the visibility flag directly, without running either animation or notifying the
        // player callback.
        manager.isFavoritesPanelVisible = isFavoritesPanelVisible;
    }

    public static List<FavoriteChannelItem> accessExtractFavoriteItems(ChannelFavoritesManager manager, List<FavoriteListItem> displayedList) {
        return manager.extractFavoriteItems(displayedList);
    }

    public static void accessLoadEpgForFavoriteItemsSilent(ChannelFavoritesManager manager, List<FavoriteChannelItem> itemsToEnrich) {
        manager.loadEpgForFavoriteItemsSilent(itemsToEnrich);
    }

    public static void accessLoadFavoritesData(ChannelFavoritesManager manager) {
        manager.loadFavoritesData();
    }

    public static void accessRefreshFavoritesInBackground(ChannelFavoritesManager manager) {
        // Starts the same background refresh as the private method, so it must be called before
        // destroy shuts the worker down.
        manager.refreshFavoritesInBackground();
    }

    public static void accessUpdateVisibleItemsEpgAndProgress(ChannelFavoritesManager manager) {
        manager.updateVisibleItemsEpgAndProgress();
    }

}
