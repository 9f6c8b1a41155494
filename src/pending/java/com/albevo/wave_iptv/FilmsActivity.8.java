package com.albevo.wave_iptv;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.widget.i2_2;
import androidx.media3.exoplayer.audio.g_2;
import androidx.media3.exoplayer.source.preload.i_2;
import androidx.media3.exoplayer.video.k_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o1_2;

import app.async.callbacks.EpgApplyTask;

import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.entity.GroupEntity;
import app.epg.MediaGroupCountCache;
import app.epg.ValueSupplier;
import app.epg.FilmComparator;
import app.epg.ClickDispatcher;
import app.epg.FilmsCallback;
import app.epg.FilmsActivityTask;
import app.epg.IndexSelectionListener;
import app.epg.FocusCallback;
import app.epg.FavoritesRefreshConsumer;
import app.epg.MarkerInterface2;
import app.epg.FilmsListAdapter;
import app.epg.GroupCountTask;
import app.epg.Toggleable;
import app.epg.AppHelpers;
import app.epg.MediaSortComparator;
import app.epg.PlaylistOrderComparator;
import app.epg.FilmsLoadTask5;
import app.epg.FilmsUpdateTask;
import app.epg.FilmsFocusTask2;
import app.epg.FocusChangeListener3;
import app.epg.FilmsPollTask;
import app.epg.FilmsActionRunnable;
import app.epg.FilmsGroupsAdapter;
import app.epg.ResultConsumer;

import app.history.FilmsHistoryAdapter;
import app.analytics.ChannelKeyListener;
import app.progress.ProgressCallback;
import app.rx.DeferredSingle;
import app.rxandroid.UiScheduler;
import app.rxandroid.UiSchedulers;
import app.rxbase.BaseSingle;
import app.rxops.ScheduledSingle;
import app.rxschedulers.BackgroundSchedulers;
import app.api.IptvApi;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.session.SessionManager;

import app.util.AppUtils;

public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, FocusCallback, MarkerInterface2, IndexSelectionListener {
    public FilmsPollTask filmsAdapter;
    public i2_2 contentLoader;
    public AnimatorSet detailsAnimator;
    public FilmsHistoryAdapter historyAdapter;
    public ProgressCallback cardAdapter;
    public AnimatorSet fadeAnimator2;
    public SessionManager playlistProvider;
    public SearchView searchView;
    public View sortButtonView;
    public GridLayoutManager gridLayoutManager;
    public ShapeableImageView menuProfileAvatar;
    public TextView menuProfileName;
    public TextView allFilterView;
    public LinearLayout menuProfileClickable;
    public TextView moviesFilterTab;
    public TextView seriesFilterTab;
    public DrawerLayout drawerLayout;
    public float menuExpandOffset;
    public String currentType;
    public ImageButton backButton;
    public ImageButton viewModeButton;
    public FilmsListAdapter filmsListAdapter;
    public View overlayView;
    public IptvApi iptvApi;
    public View placeholderView;
    public FilmsGroupsAdapter groupAdapter;
    public RecyclerView recyclerView;
    public ExecutorService executor;
    public String groupName;
    public final HashMap cachedListsByType;
    public boolean integratedMenuOpen;
    public final Handler mainHandler;
    public View menuFocusView;
    public long currentGroupId;
    public boolean loadingFlag;
    public boolean loadFailed;
    public boolean isFilterActive;
    public boolean sortAscending;
    public String sortKey;
    public final ArrayList allEntities;
    public boolean groupedMode;
    public boolean pendingRefresh;
    public int focusedPosition;
    public int pendingScrollPosition;
    public long lastLoadTime;
    public long lastFocusTime;
    public boolean favoritesMode;
    public String currentGroupName;
    public boolean selectionMode;
    public String searchQuery;
    public final ConcurrentHashMap pendingItems;
    public final ExecutorService backgroundExecutor;
    public boolean isLoading;
    public boolean pendingReload;
    public boolean fromFavorites;
    public boolean menuExpanded;
    public boolean backPressedOnce;
    public boolean exitPending;
    public volatile boolean countsLoaded;
    public volatile boolean countsLoading;
    public final o1_2 adapterObserver;
    public boolean focusOnMenu;
    public boolean isGroupsReady;
    public long selectedGroupId;
    public boolean isProcessingClick;
    public long clickLockUntil;
    public final Handler mainHandler2;
    public volatile boolean isCancelled;
    public long lastBackPressTime;

    public final void setupFocusHandlers(final TextView view, final String label) {
        if (view == null) {
            return;
        }

        view.setOnFocusChangeListener(new FocusChangeListener3(this, label, 5));

        view.setOnKeyListener(new ChannelKeyListener(this, label, 4));

        view.setOnClickListener(new ClickDispatcher(this, label, 15));
    }


    /**
     * Clearing the per-type lists and countsLoaded makes the next loadMediaItems recount instead
     * of reusing cached counts.
     */
    public final void reload() {
        // Clear only the in-memory data cache to force a fresh load
        cachedListsByType.clear();

        // allow fresh counts
        countsLoaded = false;

        loadMediaItems();
        // The fixed pool of one thread is recreated when needed; loadMediaItems above runs first
        // and does not depend on this task.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
        executor.execute(new FilmsLoadTask5(this, 6));
    }

    public final String getPreferenceValue(SharedPreferences sp, String key) {
        // The scoped key is read first and the plain key only as a fallback, so an older unscoped
        // value is still found when no scoped one exists.
        String value = sp.getString(scopedPreferenceKey(key), null);
        if (value == null) {
            value = sp.getString(key, null);
        }
        return value;
    }

    public final void runAfterDrawerClose(boolean needsRefresh) {
        // In selection mode nothing happens: the drawer stays open and the follow-up action never
        // runs.
        if (selectionMode) {
            return;
        }

        g_2 afterClose = new g_2(6, this, needsRefresh);

        if (drawerLayout != null && drawerLayout.o()) {
            drawerLayout.d();
        }

        // With focus on the menu the follow-up runs only after the menu closes; otherwise it runs
        // at once.
        if (focusOnMenu) {
            closeMenuThen(afterClose);
        } else {
            afterClose.run();
        }
    }

    public final void updateFocusNavigation(boolean isMultipleMode) {
        // 1. CALCUL VISIBILITY GLOBALE
        boolean isSortVisible = (sortButtonView != null &&
                sortButtonView.getVisibility() == View.VISIBLE &&
                sortButtonView.isFocusable());

        boolean useClickToSelect = isClickToSelectMode();

        int entrySearchId = isSortVisible ? R.id.toolbarPlaylistSwitcher : (isMultipleMode ? R.id.btnViewMode : R.id.btnSort);

        int gridTargetId = R.id.rvFilmThumbnails;
        // In click-to-select mode, down from the toolbar goes to the click grid only if it is
        // focusable and shown; otherwise it goes to the thumbnail grid.
        if (useClickToSelect) {
            View clickGrid = getClickGridView();
            if (isFocusableAndShown(clickGrid)) {
                gridTargetId = clickGrid.getId();
            }
        }

        // A. RECHERCHE
        if (searchView != null) {
            searchView.setNextFocusRightId(entrySearchId);
            searchView.setNextFocusForwardId(entrySearchId);

            View internalQuery = searchView.findViewById(R.id.search_src_text);
            if (internalQuery != null) {
                internalQuery.setNextFocusRightId(entrySearchId);
                internalQuery.setNextFocusForwardId(entrySearchId);
            }

            View plate = searchView.findViewById(R.id.search_plate);
            if (plate != null) {
                plate.setNextFocusRightId(entrySearchId);
            }
        }

        // B. MODE (Haut)
        if (viewModeButton != null) {
            // TANT QUE sortButtonView n'est PAS affiché : viewModeButton redirige LEFT vers searchView.
            // DÈS QUE sortButtonView est affiché : viewModeButton redirige LEFT vers le sélecteur de playlist.
            int nextForViewLeft = isSortVisible
                    ? R.id.toolbarPlaylistSwitcher
                    : R.id.searchView;

            viewModeButton.setNextFocusLeftId(nextForViewLeft);

            // Le bouton à DROITE du viewModeButton est toujours le Tri.
            viewModeButton.setNextFocusRightId(R.id.btnSort);
            viewModeButton.setNextFocusDownId(gridTargetId);
            viewModeButton.setNextFocusUpId(R.id.btnViewMode);
        }

        // C. TRI (Haut)
        if (sortButtonView != null) {
            // Redirection circulaire du bouton Tri :
            // Si Switch existe, il est à droite du tri. Si non, Tri est le dernier.
            int idNextRight = isMultipleMode ? R.id.btnViewMode : R.id.btnSort;

            sortButtonView.setNextFocusLeftId(R.id.searchView); // Entrée = Recherche
            sortButtonView.setNextFocusRightId(idNextRight);        // Sortie = Switch ou Tri (Bouclage)
            sortButtonView.setNextFocusDownId(gridTargetId);       // Descente = Grille
        }

        // D. BACK BUTTON (Haut)
        if (backButton != null) {
            // Sans Switch : vers le sélecteur de playlist s'il est affiché, sinon vers searchView.
            int entrySearch = isSortVisible
                    ? R.id.toolbarPlaylistSwitcher
                    : R.id.searchView;

            // Si on est en mode Switch (isMultipleMode=true), Left doit pointer sur viewModeButton.
            backButton.setNextFocusLeftId(isMultipleMode ? R.id.btnViewMode : entrySearch);
            backButton.setNextFocusDownId(gridTargetId);
        }

        // E. TOOLBAR BAS
        if (isClickToSelectMode()) {
            // 1. EST-IL VISIBLE ?
            View clearLayout = findViewById(R.id.clearButtonContainer);
            ImageButton clearBtn = (ImageButton) findViewById(R.id.btnClearAll);

            boolean isClearBtnVisible = (clearLayout != null && clearBtn != null &&
                    clearLayout.getVisibility() == View.VISIBLE &&
                    clearBtn.isFocusable());

            // Cible du focus vers le haut : le Tri tant que le bouton Back est accessible
            int firstTopId = R.id.btnSort;
            // Up from the filter tabs goes to sort while the back button is usable; otherwise it
            // goes to the playlist switcher when sort is shown, or else to search.
            if (backButton == null || backButton.getVisibility() != View.VISIBLE || !backButton.isFocusable()) {
                if (sortButtonView != null && sortButtonView.getVisibility() == View.VISIBLE && sortButtonView.isFocusable()) {
                    firstTopId = R.id.toolbarPlaylistSwitcher;
                } else {
                    // Sinon, on pointe vers la recherche
                    firstTopId = R.id.searchView;
                }
            }

            // 2. RÉAFFECTATION DU FOCUS

            // BTN A (allFilterView) [NEXT: BTN Movies/droite]
            if (allFilterView != null) {
                // Left: vers le bouton Clear (si visible), sinon vers la recherche
                allFilterView.setNextFocusLeftId(isClearBtnVisible ? R.id.btnClearAll : R.id.searchView);
                allFilterView.setNextFocusRightId(R.id.tabSpecialFilterMovies);

                allFilterView.setNextFocusUpId(firstTopId);
                allFilterView.setNextFocusDownId(R.id.tabSpecialFilterAll);
            }

            // BTN B (moviesFilterTab) [NEXT: BTN Series/droite]
            if (moviesFilterTab != null) {
                moviesFilterTab.setNextFocusLeftId(R.id.tabSpecialFilterAll);
                moviesFilterTab.setNextFocusRightId(R.id.tabSpecialFilterSeries);

                moviesFilterTab.setNextFocusUpId(firstTopId);
                moviesFilterTab.setNextFocusDownId(R.id.tabSpecialFilterMovies);
            }

            // BTN C (seriesFilterTab) [NEXT: Series/droite]
            if (seriesFilterTab != null) {
                seriesFilterTab.setNextFocusLeftId(R.id.tabSpecialFilterMovies);
                // Right from the series tab points to itself, so focus stops at the last tab
                // instead of leaving the row.
                seriesFilterTab.setNextFocusRightId(R.id.tabSpecialFilterSeries);

                seriesFilterTab.setNextFocusUpId(firstTopId);
                seriesFilterTab.setNextFocusDownId(R.id.tabSpecialFilterSeries);
            }
        }
    }


    public final boolean hasItems() {
        if (recyclerView == null) return false;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) return false;
        // A toggleable adapter reports its own state here, even when its item count would say
        // otherwise.
        if (adapter instanceof Toggleable) {
            return ((Toggleable) adapter).isToggled();
        }
        return adapter.getItemCount() > 0;
    }

    public final void loadGroupItems() {
        if (TextUtils.isEmpty(groupName)) {
            return;
        }
        // Favourites, history and supported types are each handled by their own runnable; only
        // other groups go on to the category lookup below.
        if ("Favoris".equals(groupName)) {
            runOnUiThread(new FilmsActionRunnable(this, 5));
            return;
        }
        String historyLabel = getString(R.string.text_historique_de_lecture);

        if (historyLabel.equals(groupName)) {
            runOnUiThread(new FilmsActionRunnable(this, 6));
            return;
        }

        if (isSupportedType(currentType)) {
            runOnUiThread(new FilmsActionRunnable(this, 7));
            return;
        }

        long categoryId = currentGroupId;
        String label = groupName;

        // A null type falls back to "films".
        String type = currentType != null ? currentType : "films";

        // A non-positive id that is not the all-groups id is resolved from the label off the main
        // thread before loading; any other id loads directly on the UI thread.
        if (categoryId <= 0 && !isAllGroupsId(categoryId)) {
            // resolve id async then load on UI
            CompletableFuture.supplyAsync(new ValueSupplier(this, label, 1)).thenAccept(new ResultConsumer(this, label, type, 2));
        } else {
            runOnUiThread(new EpgApplyTask(this, categoryId, label, type, 4));
        }
    }



    public final void showMenuTexts() {
        // Liste des ID des TextViews du menu latéral dans FilmsActivity
        int[] textIds = new int[]{
                R.id.tvMenuProfileName,
                R.id.tvMenuFilmsText,
                R.id.tvMenuSeriesText,
                R.id.tvMenuZalriRixText,
                R.id.tvMenuChainesText,
                R.id.tvMenuFavorisText,
                R.id.tvMenuHistoryText,
                R.id.tvMenuSearchText,
                R.id.tvMenuSettingsText
        };

        for (int id : textIds) {
            View v = findViewById(id);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
                v.setAlpha(1f); // Remet l'opacité à 1 au cas où
            }
        }
    }

    public final void refreshGroups() {
        if (!isGroupsReady) {
            return;
        }
        if (groupAdapter == null) {
            flushPendingSelection(false);
            return;
        }

        ArrayList<GroupEntity> safeGroups = new ArrayList<GroupEntity>();
        // Only non-null groups with a positive id are handed to the background task; groups with
        // id 0 or below are left out of the refresh.
        for (GroupEntity group : (ArrayList<GroupEntity>) groupAdapter.groups) {
            if (group != null && group.getId() > 0) safeGroups.add(group);
        }

        // Conserver le groupe actuellement sélectionné
        final long initialSelectId = selectedGroupId;

        // Bloquer les clics pendant 900 ms
        isProcessingClick = true;
        // Clicks stay locked for 900 ms from now; Math.max keeps a longer lock that is already
        // running, e.g. a lock ending at 5000 stays when now+900 is 4200.
        long nowPlus = android.os.SystemClock.uptimeMillis() + 900;
        clickLockUntil = Math.max(clickLockUntil, nowPlus);

        // prévenir l'adapter de ne pas resynchroniser juste après le clic
        FilmsGroupsAdapter adapter = groupAdapter;
        if (adapter != null) {
            // The adapter's resync is suppressed for the same 900 ms, and the deadline is only
            // ever pushed later, never shortened.
            long suppressUntil = Math.max(0L, 900L) + SystemClock.uptimeMillis();
            if (suppressUntil > adapter.syncSuppressedUntil) {
                adapter.syncSuppressedUntil = suppressUntil;
            }
        }

        // Réutiliser l'executor partagé
        ExecutorService executor = this.executor;
        // The shared executor is created again when missing or shut down, so refreshes keep
        // running on a single thread after a shutdown.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
            this.executor = executor;
        }

        executor.execute(new k_2(this, safeGroups, initialSelectId, 3));
    }

    public final boolean isFavoritesName(String label) {
        return TextUtils.equals(label, getString(R.string.ui_favoris))
                || TextUtils.equals(label, getString(R.string.ui_favorites))
                || TextUtils.equals(label, "Favoris");
    }

    public final void clearPreload() {
        // Items are only cleared in the background when a loader exists and both ids are known;
        // otherwise the pending map is cleared right here under its lock.
        long userId = playlistProvider != null ? playlistProvider.getActiveUserId() : -1L;
        long playlistId = playlistProvider != null ? playlistProvider.getActivePlaylistId() : -1L;
        if (contentLoader != null && userId != -1L && playlistId != -1L) {
            // Vider la liste sur l'executor d'arrière-plan
            backgroundExecutor.execute(new i_2(3, userId, playlistId, this));
        } else {
            synchronized (pendingItems) {
                pendingItems.clear();
            }
        }
    }

    public final void sortItems(ArrayList list, HashMap map) {
        String key = resolveSortKey(sortKey);
        // Despite its name, this flag reverses the date order: dates sort descending first, then
        // the list is reversed when the flag is set.
        boolean desc = sortAscending;
        // "Les plus récents" = date d'ajout descendante
        if ("date_ajout".equals(key)) {
            // Sort failures are logged and the list is left in whatever order the sort reached;
            // the caller is not told.
            try {
                Collections.sort(list, new FilmComparator(this, map, 0));
            } catch (Exception e) {
                Log.w("FilmsActivity", "sortItemsByDateAddedDescending: unable to sort list", e);
            }
            // Inverser si le switch demande l'ordre ascendant
            if (desc) {
                Collections.reverse(list);
            }
            return;
        }

        if ("ordre_playlist".equals(key)) {
            try {
                Collections.sort(list, new PlaylistOrderComparator(this, desc));
            } catch (Exception e) {
                Log.w("FilmsActivity", "sortItemsByCurrentPreference: unable to sort playlist order", e);
            }
            return;
        }

        try {
            Collections.sort(list, new MediaSortComparator(this, key, desc, 1));
        } catch (Exception e) {
            Log.w("FilmsActivity", "sortItemsByCurrentPreference: unable to sort list", e);
        }
    }

    public final void resetProfileView() {
        if (menuProfileName != null && menuProfileAvatar != null) {
            menuProfileName.setText(getString(R.string.text_profil));
            menuProfileName.setVisibility(View.GONE);
            menuProfileAvatar.setImageResource(R.drawable.ic_profile_placeholder);
        }
    }

    public final boolean isAdapterShowing() {
        return fromFavorites && historyAdapter != null && recyclerView != null && recyclerView.getAdapter() == historyAdapter;
    }

    public final void loadMediaItems() {
        // Empêcher le reload si déjà en cours
        if (isLoading) {
            pendingReload = true;
            return;
        }

        // Cached counts are reused only while the count cache is still valid; a stale cache drops
        // countsLoaded and falls through to a full recount.
        if (countsLoaded) {
            if (!isCountCacheValid()) {
                countsLoaded = false;
            } else {
                applyCachedCounts();
                return;
            }
        }

        // Marquer le chargement en cours
        isLoading = true;

        countsLoaded = false;


        SessionManager sessionManager = SessionManager.getInstance(getApplicationContext());
        long currentUserId = sessionManager.getActiveUserId();
        long currentPlaylistId = sessionManager.getActivePlaylistId();

        // Without an active user or playlist nothing is counted, and isLoading is cleared here so
        // later calls are not left stuck in pendingReload.
        if (currentUserId != -1 && currentPlaylistId != -1) {
            AppDatabase db = AppDatabase.getInstance(this);

            // 1. Lecture synchrone des compteurs en cache
            java.util.concurrent.ConcurrentHashMap filmCounts = MediaGroupCountCache.filmCounts;
            // The cache maps are copied before the background work starts, so the success consumer
            // compares against a snapshot even if the shared cache changes meanwhile.
            HashMap safeFilmGroups = new HashMap<>(MediaGroupCountCache.filmCounts);
            HashMap safeSerieGroups = new HashMap<>(MediaGroupCountCache.serieCounts);

            // Cached totals are clamped at zero, so a negative value in the cache (for example -1)
            // reaches the consumer as 0.
            int cachedFilmTotal = Math.max(0, MediaGroupCountCache.filmTotal);
            int cachedSerieTotal = Math.max(0, MediaGroupCountCache.serieTotal);
            int cachedFilmUnassigned = Math.max(0, MediaGroupCountCache.filmUnassigned);
            int cachedSerieUnassigned = Math.max(0, MediaGroupCountCache.serieUnassigned);
            int cachedFilmCustomSum = Math.max(0, MediaGroupCountCache.filmCustomSum);
            int cachedSerieCustomSum = Math.max(0, MediaGroupCountCache.serieCustomSum);

            // 2. On calcule les vrais chiffres en BACKGROUND (sans bloquer l'UI)
            GroupCountTask firstCountTask = new GroupCountTask(2, currentUserId, currentPlaylistId, db);
            DeferredSingle s1 = new DeferredSingle(firstCountTask, 1);
            GroupCountTask secondCountTask = new GroupCountTask(1, currentUserId, currentPlaylistId, db);
            DeferredSingle s2 = new DeferredSingle(secondCountTask, 1);

            // Both group counts run on the io scheduler and are zipped, so the success consumer
            // runs once on the main thread only after both have finished; a failure in either goes
            // to the failure callback.
            ScheduledSingle combined = BaseSingle.zip(s1, s2, new com.google.firebase.firestore.remote.g_2(8))
                    .subscribeOn(BackgroundSchedulers.io);
            UiScheduler uiScheduler = UiSchedulers.mainThread();
            new ScheduledSingle(combined, uiScheduler, 0)
                    .subscribe(
                            // --- SUCCÈS ---
                            new FavoritesRefreshConsumer(this, safeFilmGroups, safeSerieGroups, cachedFilmTotal, cachedSerieTotal, cachedFilmUnassigned, cachedSerieUnassigned, cachedFilmCustomSum, cachedSerieCustomSum),
                            // --- ÉCHEC ---
                            new FilmsCallback(this, 15)
                    );

        } else {
            isLoading = false;
            countsLoaded = false;
        }
    }

    public final void applySort(View dialog, String currentSelectedKey) {
        // Valeur par défaut : ordre mémorisé
        boolean ascending = sortAscending;
        // An empty key resets to date added in the default order, ignoring the switch; only an
        // explicit key keeps the switch value.
        boolean appliedAscending = false;

        if (dialog != null) {
            // A dialog without the order switch counts as unchecked, so the order is descending
            // rather than the remembered one.
            SwitchCompat switchOrder = dialog.findViewById(R.id.switchSortOrder);
            ascending = switchOrder != null && switchOrder.isChecked();
        }

        String type;
        if (currentSelectedKey.isEmpty()) {
            type = "date_ajout";
        } else {
            type = currentSelectedKey;
            appliedAscending = ascending;
        }
        type = normalizeSortKey(type);
        sortKey = type;
        sortAscending = appliedAscending;

        saveSortType(sortKey);
        saveSortOrder(appliedAscending);
        saveSortTypeExplicit(true);

        updateSortIndicators(dialog);

        Log.d("FilmsActivity", "D\u00c3\u00a9but du tri - allMediaItems contient: " +
                (allEntities != null ? allEntities.size() : "null") + " \u00c3\u00a9l\u00c3\u00a9ments");

        final ArrayList allItemsToSort = allEntities;

        // The new sort preference is saved before this check, so an empty list still keeps the
        // choice for the next load.
        if (allItemsToSort == null || allItemsToSort.isEmpty()) {
            return;
        }

        // A copy is sorted so that allEntities is unchanged until the UI task applies the result.
        final ArrayList itemsToSort = new ArrayList<>(allItemsToSort);

        final boolean isHistoryContext = !favoritesMode && groupName != null
                && groupName.equals(getString(R.string.text_historique_de_lecture));

        try {
            Collections.sort(itemsToSort, new MediaSortComparator(this, type, appliedAscending, 0));
            runOnUiThread(new FilmsUpdateTask(this, itemsToSort, 0));
        } catch (Exception e) {
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean anyDataUpdated = false;

        // Request 3 always counts as updated, even with no data, so focus is restored and a
        // refresh is marked on return.
        if (requestCode == 3) {
            if (data != null && data.hasExtra("filmId") && data.hasExtra("isWatched")) {
                int filmId = data.getIntExtra("filmId", -1);
                boolean isWatched = data.getBooleanExtra("isWatched", false);
                long userId = data.getLongExtra("userId", -1);
                long playlistId = data.getLongExtra("playlistId", -1);
                if (filmId != -1) {
                    updateWatchedState(userId, playlistId, filmId, isWatched, false);
                }
            }
            anyDataUpdated = true;
        } else if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {
                int serieId = data.getIntExtra("serieId", -1);
                boolean isFavorite = data.getBooleanExtra("isFavorite", false);

                if (serieId != -1) {
                    // Recharger si on modifie les favoris ET qu'on est dans le groupe Favoris
                    if (groupName != null && groupName.equals("Favoris") && !isFavorite) {
                        loadGroupItems();
                    }
                    anyDataUpdated = true;
                }
            } else if (requestCode == 2) {
                int filmId = data.getIntExtra("filmId", -1);
                boolean isFavorite = data.getBooleanExtra("isFavorite", false);
                long userId = data.getLongExtra("userId", -1);
                long playlistId = data.getLongExtra("playlistId", -1);

                if (filmId != -1) {
                    // 1. Mettre à jour la checkmark si isWatched présent
                    if (data.hasExtra("isWatched")) {
                        boolean isWatched = data.getBooleanExtra("isWatched", false);
                        updateWatchedState(userId, playlistId, filmId, isWatched, false);
                    }

                    // 2. Recharger si on modifie les favoris ET qu'on est dans le groupe Favoris
                    if (groupName != null && groupName.equals("Favoris") && !isFavorite) {
                        loadGroupItems();
                    }
                    anyDataUpdated = true;
                }
            }
        } else {
            // Retour sans données : forcer la reprise du focus
            if (requestCode == 1 || requestCode == 2) {
                anyDataUpdated = true;
            }
        }



        // ----- Gestion CONNEXION / MODIFICATION PROFIL -----
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                // This relies on playlistProvider being set; the user's items are reloaded whether
                // or not the profile screen returned OK.
                long uid = playlistProvider.getActiveUserId();
                if (uid != -1) {
                    loadItemsInBackground(uid);
                }

                resetAndReload(null);

                loadInitialContent(null);

                this.menuFocusView = menuProfileClickable;

            } else {
                long uid = playlistProvider.getActiveUserId();
                if (uid != -1) {
                    loadItemsInBackground(uid);
                }

                this.menuFocusView = menuProfileClickable;
            }
            anyDataUpdated = true;
        }

        // When no matching item gets focus, focus goes back to the remembered view or the list
        // after 200 ms, to give the list time to lay out.
        if (anyDataUpdated && !focusMatchingItem()) {
            // Aucun élément retrouvé : redonner le focus à la vue mémorisée ou à la liste
            View focusTarget = this.menuFocusView == null ? recyclerView : this.menuFocusView;
            recyclerView.postDelayed(new FilmsFocusTask2(this, focusTarget, 1), 200);
        }

        if (anyDataUpdated) {
            pendingRefresh = true;
        }
    }

    @Override
    public final void onBackPressed() {
        // Back presses are ignored while an animation runs; the menu, dialog and drawer checks
        // below only apply once it has finished.
        if (isAnimating()) return;

        // When focus is on the menu, back never exits: with groups ready it flushes the pending
        // selection, otherwise it clears the double-back state and closes the menu first.
        if (focusOnMenu) {
            if (isGroupsReady) {
                flushPendingSelection(true);
                return;
            } else {
                backPressedOnce = false;
                exitPending = false;
                closeMenuThen(new FilmsActivityTask(this, 18));
                return;
            }
        }
        if (AppUtils.isDialogShowing()) {
            AppUtils.dismissCurrentDialog();
            return;
        }
        // 0) Fermer le drawer si ouvert
        if (drawerLayout.o()) {
            requestDefaultFocus();
            drawerLayout.d(); // ferme le menu
            return;
        }

        // 1) Laisser la vue courante gérer le retour
        if (handleFocusBack()) return;

        // 2) Double back to exit
        long now = System.currentTimeMillis();
        // A second back press within 600 ms of the last one opens the exit dialog; otherwise the
        // time is stored and a toast asks for another press, so a slow second press restarts the
        // window.
        if (now - lastBackPressTime < 600) {
            showExitDialog();
        } else {
            lastBackPressTime = now;
            AppHelpers.showActivityToast(this, R.string.toast_press_again_to_exit, this, 0);
        }
    }

}
