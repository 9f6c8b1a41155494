package com.albevo.wave_iptv;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.leanback.widget.i2_2;
import androidx.media3.exoplayer.video.k_2;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import app.epg.FilmsFocusTask;
import app.epg.FilmsActivityTask;
import app.epg.IndexSelectionListener;
import app.epg.FocusCallback;
import app.epg.MarkerInterface2;
import app.epg.FilmsListAdapter;
import app.epg.FilmsAdapter;
import app.epg.FilmsActivityRef;
import app.epg.FilmsBroadcastReceiver;
import app.epg.DeferredUiTask2;
import app.epg.FilmsActionRunnable;
import app.epg.FilmsGroupsAdapter;

import app.catalog.CatalogManager;
import app.history.FilmsHistoryAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.session.SessionManager;

import app.menu.MenuPreferences;

import app.util.MenuFocusHelper;

public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, FocusCallback, MarkerInterface2, IndexSelectionListener {

    public TextView detailTitleView;
    public AppDatabase db;
    public i2_2 groupRepository;
    public TextView directorView;
    public PopupWindow popupWindow;
    public TextView countText;
    public View emptyView;
    public View backView;
    public FilmsHistoryAdapter historyAdapter;
    public RatingBar ratingBar;
    public View historyIndicator;
    public SessionManager playlistProvider;
    public View sortButtonView;
    public TextView playlistNameText;
    public View filterPanelView;
    public TextView allFilterView;
    public TextView allFilterTab;
    public TextView categoryButton5;
    public int expandedMenuWidth;
    public float menuExpandOffset;
    public String contentType;
    public String groupKey;
    public View groupToggleContainer;
    public ImageButton viewModeButton;
    public FilmsListAdapter filmsListAdapter;
    public View pendingFocusView;
    public View loadingView;
    public RecyclerView heroRecyclerView;
    public TextView footerTextView;
    public View menuContainer;
    public View headerView;
    public CatalogManager catalogManager;
    public FilmsAdapter adapter;
    public FilmsGroupsAdapter groupAdapter;
    public RecyclerView recyclerView;
    public ExecutorService executor;
    public String groupName;
    public Handler mainHandler3;
    public boolean allPlaylistsScope;
    public String currentFilter;
    public long currentGroupId;
    public boolean groupedMode;
    public int columnCount;
    public boolean isLoading;
    public boolean sortAscending;
    public String sortKey;
    public int lastSearchLength;
    public boolean pendingLoad;
    public boolean focusOnMenu;
    public int layoutAnimationMode;
    public long lastFocusTime;
    public int scrollDirectionMode;
    public int focusIndex;
    public boolean sortExplicit;
    public int lastVerticalDirection;
    public long lastBackPressTime;
    public boolean favoritesMode;
    public String categoryName;
    public String lastPersistedFilter;
    public final ConcurrentHashMap pendingItems;
    public final ConcurrentHashMap mediaCountCache;
    public final ExecutorService backgroundExecutor;
    public boolean historyMode;
    public boolean isFilterChanged;
    public boolean restoreFocusPending;
    public boolean restoreScrollPending;
    public boolean isFilterActive;
    public boolean isGroupsReady;
    public ArrayList pendingGroupIds;
    public long lastRefreshMillis;
    public long lastLoadTime;
    public long lastScrollTime;
    public long lastRenderId;
    public int lastKeyCode;
    public final AtomicLong lastPostTime;
    public volatile boolean isCancelled;
    public final Handler debounceHandler;
    public boolean backPressedOnce;
    public final FilmsBroadcastReceiver groupsUpdatedReceiver;

    public final void updateSortIndicators(View rootView) {
        if (rootView == null) {
            return;
        }
        String activeSort = resolveSortKey(rootView);
        ImageView indicatorName = (ImageView) rootView.findViewById(R.id.sortByNameIndicator);
        ImageView indicatorDate = (ImageView) rootView.findViewById(R.id.sortByDateIndicator);
        ImageView indicatorAdded = (ImageView) rootView.findViewById(R.id.sortByAddDateIndicator);
        ImageView indicatorPlaylist = (ImageView) rootView.findViewById(R.id.sortByPlaylistOrderIndicator);
        ImageView indicatorRating = (ImageView) rootView.findViewById(R.id.sortByRatingIndicator);
        // Exactly one indicator is checked, chosen by the key from resolveSortKey rather than
        // sortKey, so a hidden "date_ajout" column shows the "ordre_playlist" check instead. If no
        // key matches, every indicator is cleared.
        setCheckIcon(indicatorName, "nom".equals(activeSort));
        setCheckIcon(indicatorDate, "date_sortie".equals(activeSort));
        setCheckIcon(indicatorAdded, "date_ajout".equals(activeSort));
        setCheckIcon(indicatorPlaylist, "ordre_playlist".equals(activeSort));
        setCheckIcon(indicatorRating, "note".equals(activeSort));
    }

    public final void applyItems(List items, boolean restoreFocus) {
        // Skip the update once the activity is finishing or destroyed, since the list views may
        // already be detached and posting focus work would touch dead views.
        if (recyclerView != null && adapter != null && !isDestroyed() && !isFinishing()) {
            if (recyclerView != null) {
                // Layout state is reset before the new items arrive, so an earlier animation does
                // not replay on a grouped or reloaded list.
                resetLayoutState();
                // The fall-down animation plays only on a pending load in the flat (non-grouped)
                // grid. A failure while loading it falls back to a plain layout rather than
                // aborting the update.
                if (pendingLoad && !groupedMode) {
                    try {
                        // Charger l'animation de layout depuis les ressources
                        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this,
                                R.anim.layout_animation_fall_down);
                        if (controller != null) {
                            this.recyclerView.setLayoutAnimation(controller);
                        }
                    } catch (Exception e) {
                        Log.w("FilmsActivity", "Erreur lors du chargement de l'animation layout", e);
                        resetLayoutState();
                    }
                }
            }
            FilmsAdapter filmsAdapter = this.adapter;
            if (filmsAdapter != null) {
                filmsAdapter.setItems(items);
            }
            RecyclerView rv = this.recyclerView;
            // The animation is scheduled after setItems so it runs over the new children. It only
            // runs when a controller was actually attached above.
            if (rv != null && pendingLoad && !groupedMode) {
                try {
                    if (rv.getLayoutAnimation() != null) {
                        this.recyclerView.scheduleLayoutAnimation();
                    }
                } catch (Exception e) {
                    Log.w("FilmsActivity", "Erreur lors du d\u00c3\u00a9clenchement de l'animation layout", e);
                    resetLayoutState();
                }
            }
            if (restoreFocus) {
                // Focus is restored after a 100 ms delay on the main looper, giving the
                // RecyclerView one layout pass to bind the new items first.
                new Handler(Looper.getMainLooper()).postDelayed(new FilmsActivityTask(this, 15), 100L);
            }
        }
    }

    // Préférences de tri propres à la playlist, avec repli sur la clé globale
    public final void loadSortPreferences() {
        SessionManager provider = playlistProvider;
        // Sort preferences are scoped to a user and playlist pair. When either id is -1 (no active
        // session), the defaults apply: added date, descending, not explicit.
        long userId = provider != null ? provider.getActiveUserId() : -1L;
        SessionManager provider1 = playlistProvider;
        long playlistId = provider1 != null ? provider1.getActivePlaylistId() : -1L;
        if (userId != -1L && playlistId != -1L) {
            try {
                SharedPreferences prefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
                String savedScope = getPreferenceValue(prefs, "vod_sort_type");
                String explicitKey = appendPlaylistSuffix("vod_sort_type_explicit");
                // The playlist-specific key takes precedence. The unsuffixed global key is read
                // only when the suffixed one has never been written.
                sortExplicit = prefs.contains(explicitKey)
                        ? prefs.getBoolean(explicitKey, false)
                        : prefs.getBoolean("vod_sort_type_explicit", false);
                if (savedScope != null && !savedScope.trim().isEmpty()) {
                    sortKey = normalizeSortKey(savedScope);
                    String ascKey = appendPlaylistSuffix("vod_sort_ascending");
                    sortAscending = prefs.contains(ascKey)
                            ? prefs.getBoolean(ascKey, false)
                            : prefs.getBoolean("vod_sort_ascending", false);
                } else {
                    sortKey = "date_ajout";
                    sortAscending = false;
                    saveSortType("date_ajout");
                    saveSortOrder(sortAscending);
                    saveSortTypeExplicit(false);
                }
            } catch (Exception e) {
                Log.w("FilmsActivity", "loadSortPreferencesForCurrentPlaylist: unable to load sort preferences", e);
                sortKey = "date_ajout";
                sortAscending = false;
                sortExplicit = false;
            }
            return;
        }
        sortKey = "date_ajout";
        sortAscending = false;
        sortExplicit = false;
    }

    public final void updateFilterSelection() {
        String normalized = normalizeFilter(currentFilter);

        TextView allView = this.allFilterView;
        if (allView != null) {
            // The filter is normalized first so that each of the three tabs is compared against
            // the same canonical spelling. At most one tab is selected.
            allView.setSelected("all".equals(normalized));
        }
        TextView filmsView = this.allFilterTab;
        if (filmsView != null) {
            filmsView.setSelected("films".equals(normalized));
        }
        TextView seriesView = this.categoryButton5;
        if (seriesView != null) {
            seriesView.setSelected("series".equals(normalized));
        }
    }

    /**
     * Applies buffered group updates and a buffered selection in a single step. The buffers are
     * always cleared, even when applyPending is false, so stale groups are never applied later.
     */
    public final void flushPendingSelection(boolean applyPending) {
        // The target id is captured before lastRefreshMillis is reset to -1 below. Reading it
        // afterwards would always skip the selection.
        long toSelect = lastRefreshMillis;

        if (applyPending && this.groupAdapter != null) {
            ArrayList pending = pendingGroupIds;
            if (pending != null && !pending.isEmpty()) {
                // A copy is passed so the adapter does not share the list that gets replaced just
                // below.
                this.groupAdapter.updateGroups(new ArrayList<>(pendingGroupIds));
            }
        }

        isGroupsReady = false;
        pendingGroupIds = new ArrayList<>();
        lastRefreshMillis = -1L;

        // Only positive ids are reselected. Both -1 (nothing pending) and 0 are ignored.
        if (toSelect > 0L) {
            FilmsGroupsAdapter groups = this.groupAdapter;
            if (groups != null) {
                groups.setSelectedGroupById(toSelect);
                scrollToGroupPosition(toSelect);
            }
        }
    }

    public final boolean handleLaunchIntent() {
        String action = extractLaunchTarget(getIntent());
        if (action == null) {
            return false;
        }

        // Any non-null launch target other than "favorites" opens the history. The method returns
        // true whenever a target was present and handled.
        if ("favorites".equals(action)) {
            showFavorites();
        } else {
            showHistory();
        }
        return true;
    }

    public final long resolveEntityId(Object o) {
        if (o instanceof FilmEntity) {
            long createdAt = ((FilmEntity) o).createdAt;
            // The entity's createdAt is used as its id unless it holds the -1 sentinel. In that
            // case, and for any other object type, the active user id is returned instead.
            if (createdAt != -1L) {
                return createdAt;
            }
        } else if (o instanceof SerieEntity) {
            long createdAt = ((SerieEntity) o).createdAt;
            if (createdAt != -1L) {
                return createdAt;
            }
        }
        return SessionManager.getInstance(this).getActiveUserId();
    }

    public final void updateGroupVisibility(boolean hasData) {
        // The filter panel appears only for special lists that have data. When it is hidden,
        // focusIndex is reset to -1 so that no stale tab keeps focus.
        boolean showFilters = hasData && isSpecialList(this.groupName);
        View panel = filterPanelView;
        if (panel != null) {
            panel.setVisibility(showFilters ? View.VISIBLE : View.GONE);
        }
        if (!showFilters) {
            focusIndex = -1;
        }

        updateFilterSelection();

        String type = contentType;
        String contentKind = type != null ? normalizeContentType(type) : "films";
        boolean allGroupsToggleEnabled = false;
        if (isAllGroupsId(currentGroupId)) {
            boolean hiddenKey = false;
            if ("films".equalsIgnoreCase(contentKind) || "series".equalsIgnoreCase(contentKind)) {
                hiddenKey = getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
                        .getBoolean("vod_all_group_enabled", false);
            }
            // Inside this branch isAllGroupsId is already true, so the toggle is always enabled
            // here. The preference does not change the outcome.
            allGroupsToggleEnabled = hiddenKey || isAllGroupsId(currentGroupId);
        }

        updateFocusNavigation(allGroupsToggleEnabled);
    }

    public final void applyAdapterItems(ArrayList items, String assetTypeCode, boolean checkToken, long token, Runnable onDone) {
        // A mismatched token means a newer load was posted after this one, so this stale result is
        // dropped entirely, including onDone.
        if (checkToken && lastPostTime.get() != token) {
            return;
        }
        if (heroRecyclerView != null && !isFinishing() && !isDestroyed()) {
            preloadMediaGroupCounts();
            FilmsGroupsAdapter groups = this.groupAdapter;
            if (groups == null) {
                FilmsGroupsAdapter created = this.groupAdapter = new FilmsGroupsAdapter(this, this, items,
                        new FilmsActivityRef((Object) this, 15));
                heroRecyclerView.setAdapter(created);
            } else if (!isSameGroupList(groups.groups, items)) {
                this.groupAdapter.updateGroups(new ArrayList<>(items));
            }
            this.groupAdapter.notifyDataSetChanged();

            // Auto-sélection seulement si les données correspondent au contenu affiché
            if (this.groupName != null) {
                String type = contentType;
                // Automatic group selection runs only when this result's asset type matches the
                // content currently shown. This keeps a late films result from selecting groups
                // while series are displayed.
                if (type != null && type.equals(assetTypeCode)) {
                    ExecutorService executor = this.executor;
                    if (executor != null && !executor.isShutdown()) {
                        executor.execute(new FilmsActionRunnable(this, 12));
                    } else {
                        Log.w("FadeMove", "setupIntegratedMenuAdapter: executor unavailable, skip selection");
                    }
                }
            }
        }
        int groupsCount = items.size();
        if (footerTextView != null) {
            // Any type code other than "films" gets the series label. For example, 12 film groups
            // produce "<groupes_films label> (12)".
            String suffixKey = assetTypeCode.equals("films") ? "groupes_films" : "groupes_series";
            String suffixLabel = getString(getResources().getIdentifier(suffixKey, "string", getPackageName()));
            footerTextView.setText(suffixLabel + " (" + groupsCount + ")");
        }
        // onDone runs even when the views are gone, because only the adapter work above is
        // guarded.
        if (onDone != null) {
            onDone.run();
        }
    }

    public final void restoreFocusForCurrentAdapter() {
        restoreFocusPending = false;
        restoreScrollPending = false;
        RecyclerView rv = this.recyclerView;
        if (rv == null) {
            return;
        }
        RecyclerView.Adapter current = rv.getAdapter();
        if (current == null) {
            return;
        }
        if (current == filmsListAdapter) {
            restoreListFocus();
            return;
        }
        if (current == adapter) {
            restoreGridFocus();
            return;
        }
        // An unknown adapter, such as the history adapter, is handled with the list focus path.
        restoreListFocus();
    }

    public final void nextLoadingInBackground(long userId) {
        Executor currentExecutor = this.executor;
        // When no executor exists, a throwaway single-thread executor is created. It is never
        // stored or shut down.
        Executor localExecutor = currentExecutor == null ? Executors.newSingleThreadExecutor() : currentExecutor;
        Handler currentHandler = this.mainHandler3;
        Handler mainHandler = currentHandler == null ? new Handler(Looper.getMainLooper()) : currentHandler;

        localExecutor.execute(new k_2(this, userId, mainHandler, 2));
    }

    public final void updateMenuFocusOrder() {
        MenuPreferences menuPreferences = MenuFocusHelper.getMenuPreferences(this);
        ArrayList orderedViews = new ArrayList<>();

        View profileClickable = findViewById(R.id.menuProfileClickable);
        // The profile entry always comes first when visible. The remaining entries follow the
        // order of the visible menu keys.
        if (profileClickable != null && profileClickable.getVisibility() == View.VISIBLE) {
            orderedViews.add(profileClickable);
        }

        View chainesClickable = findViewById(R.id.menuChainesClickable);
        View filmsClickable = findViewById(R.id.menuFilmsClickable);
        View seriesClickable = findViewById(R.id.menuSeriesClickable);
        View zalriRixClickable = findViewById(R.id.menuZalriRixClickable);
        View favorisClickable = findViewById(R.id.menuFavorisClickable);
        View historyClickable = findViewById(R.id.menuHistoryClickable);
        View searchClickable = findViewById(R.id.menuSearchClickable);
        View settingsClickable = findViewById(R.id.menuSettingsClickable);

        for (String key : (ArrayList<String>) menuPreferences.getVisibleMenuKeys()) {
            if ("tv".equals(key) && isFocusableVisible(chainesClickable)) {
                orderedViews.add(chainesClickable);
            } else if ("films".equals(key) && isFocusableVisible(filmsClickable)) {
                orderedViews.add(filmsClickable);
            } else if ("series".equals(key) && isFocusableVisible(seriesClickable)) {
                orderedViews.add(seriesClickable);
            } else if ("zalririx".equals(key) && isFocusableVisible(zalriRixClickable)) {
                orderedViews.add(zalriRixClickable);
            } else if ("favorites".equals(key) && isFocusableVisible(favorisClickable)) {
                orderedViews.add(favorisClickable);
            } else if ("history".equals(key) && isFocusableVisible(historyClickable)) {
                orderedViews.add(historyClickable);
            } else if ("search".equals(key) && isFocusableVisible(searchClickable)) {
                orderedViews.add(searchClickable);
            } else if ("settings".equals(key) && isFocusableVisible(settingsClickable)) {
                orderedViews.add(settingsClickable);
            }
        }

        if (orderedViews.isEmpty()) {
            return;
        }

        // Reconfigurer les focus dans le nouvel ordre
        for (View view : (ArrayList<View>) orderedViews) {
            if (view == null) {
                continue;
            }
            // Old up/down links are cleared first so that hidden items do not keep stale targets.
            // The first item then gets no up link and the last gets no down link.
            view.setNextFocusUpId(View.NO_ID);
            view.setNextFocusDownId(View.NO_ID);
        }

        for (int i = 0; i < orderedViews.size(); i++) {
            View current = (View) orderedViews.get(i);
            if (current == null) {
                continue;
            }
            // The list is chained vertically. For example, with [profile, films, search], films
            // has profile above it and search below it.
            if (i > 0) {
                View prev = (View) orderedViews.get(i - 1);
                if (prev != null) {
                    current.setNextFocusUpId(prev.getId());
                }
            }
            if (i < orderedViews.size() - 1) {
                View next = (View) orderedViews.get(i + 1);
                if (next != null) {
                    current.setNextFocusDownId(next.getId());
                }
            }
        }
    }

    public final void scrollToGroupPosition(long groupId) {
        if (heroRecyclerView == null || groupAdapter == null) return;

        int position = groupAdapter.indexOfGroupId(groupId);
        if (position < 0) return;
        RecyclerView.LayoutManager layoutManager = heroRecyclerView.getLayoutManager();
        if (layoutManager == null) return;

        // Stamping lastRenderId lets the posted task notice that a newer scroll request has
        // superseded it.
        long renderId = lastRenderId = SystemClock.uptimeMillis();

        heroRecyclerView.post(new DeferredUiTask2(this, renderId, layoutManager, position));
    }

    // Préférences propres à l'utilisateur, avec repli sur la clé globale
    public final void loadVodSpecialSectionPreferences() {
        try {
            SharedPreferences prefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
            String scopeAllKey = appendUserSuffix("vod_special_section_scope_all_playlists");
            // The user-scoped key wins over the global one when present. A missing filter falls
            // back to the global value and then to "all".
            allPlaylistsScope = prefs.contains(scopeAllKey)
                    ? prefs.getBoolean(scopeAllKey, false)
                    : prefs.getBoolean("vod_special_section_scope_all_playlists", false);
            String savedFilter = prefs.getString(appendUserSuffix("vod_special_section_filter"), null);
            String normalized = normalizeFilter(savedFilter == null
                    ? prefs.getString("vod_special_section_filter", "all") : savedFilter);
            currentFilter = normalized;
            // currentFilter, categoryName and lastPersistedFilter start equal, so a later
            // comparison can detect an unsaved change.
            categoryName = normalized;
            lastPersistedFilter = normalized;
        } catch (Exception e) {
            Log.w("FilmsActivity", "loadVodSpecialSectionPreferencesForCurrentUser: unable to load preferences", e);
            allPlaylistsScope = false;
            String normalized = normalizeFilter("all");
            currentFilter = normalized;
            categoryName = normalized;
            lastPersistedFilter = normalized;
        }
        updateFilterSelection();
    }

    public final String resolveSortKey(View rootView) {
        String activeSort = toEffectiveSortKey(sortKey);
        View sortAddDateCol = rootView.findViewById(R.id.sortByAddDate);
        // Tri par date d'ajout indisponible : repli sur l'ordre de la playlist
        if ("date_ajout".equals(activeSort) && (sortAddDateCol == null || sortAddDateCol.getVisibility() != View.VISIBLE)) {
            return "ordre_playlist";
        }
        return activeSort;
    }

    public final void updatePlaylistTitle(PlaylistEntity entity) {
        if (playlistNameText == null) {
            return;
        }
        if (showsAllPlaylists()) {
            playlistNameText.setText(getString(R.string.ui_toutes_les_playlists));
            return;
        }
        String name;
        if (entity != null) {
            name = entity.getName();
            // A blank name is replaced by a default label that includes the playlist id, but only
            // for ids above -1.
            if ((name == null || name.trim().isEmpty()) && entity.getPlaylistId() > -1L) {
                name = getString(R.string.text_playlist_default, Long.valueOf(entity.getPlaylistId()));
            }
        } else {
            name = null;
        }
        playlistNameText.setText(name == null ? "" : name);
    }

    public final void updateDetailsPanelVisibility() {
        View detailsView = findViewById(R.id.rlSelectedFilmDetails);
        if (detailsView == null) {
            return;
        }
        int visibility = View.VISIBLE;
        // The details panel is hidden only in grouped mode on the all-groups entry, and only when
        // the preference asks for it.
        if (groupedMode && isAllGroupsId(currentGroupId)
                && getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getBoolean("vod_hide_metadata_panel", false)) {
            visibility = View.GONE;
        }
        if (detailsView.getVisibility() != visibility) {
            detailsView.setVisibility(visibility);
        }
    }

    public final void scrollToSelectedGroup() {
        RecyclerView groupsView = this.heroRecyclerView;
        if (groupsView != null) {
            FilmsGroupsAdapter groups = this.groupAdapter;
            if (groups != null) {
                Long selectedId = groups.selectedGroupId;
                if (selectedId != null) {
                    int position = groups.indexOfGroupId(selectedId);
                    if (position >= 0) {
                        RecyclerView.LayoutManager layoutManager = this.heroRecyclerView.getLayoutManager();
                        if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                            ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionKeepingFocus(this.heroRecyclerView, position);
                        } else {
                            this.heroRecyclerView.q0(position);
                        }
                        this.heroRecyclerView.post(new FilmsFocusTask(this, position, 11));
                    }
                } else {
                    groupsView.post(new FilmsActivityTask(this, 29));
                }
            }
        }
    }

    public final void showHistory() {
        historyMode = true;
        favoritesMode = false;
        groupName = "Historique de lecture";
        contentType = "historique";
        // History uses the group id -2L together with its own name and type, so its key cannot
        // match any real group.
        groupKey = buildGroupKey(-2L, "Historique de lecture", "historique");
        refreshCurrentGroupUi();
        updateGroupVisibility(true);
        if (groupedMode) {
            exitGroupedMode();
        }
        RecyclerView.Adapter current = recyclerView.getAdapter();
        if (current != historyAdapter && current != adapter) {
            Log.d("FadeMove",
                    "Adaptateur actuel dans RecyclerView: "
                    .concat(current != null ? current.getClass().getSimpleName() : "null"));
        }
        if (current instanceof FilmsAdapter && current == adapter) {
            runOnUiThread(new FilmsActionRunnable(this, 18));
        } else if (current instanceof FilmsHistoryAdapter && current == historyAdapter) {
            runOnUiThread(new FilmsActionRunnable(this, 19));
        }
        // The history data load runs on the executor after the adapter-specific UI step has been
        // queued. The executor must be non-null here.
        executor.execute(new FilmsActionRunnable(this, 20));
    }

    // Toutes les playlists en mode global, sinon la playlist active (ou la première)
    public final List getPlaylistsToDisplay(AppDatabase database, long userId) {
        ArrayList playlists = database.playlistDao().getPlaylistsByUser(userId);
        ArrayList validPlaylists = new ArrayList<>();
        SessionManager provider = playlistProvider;
        long activePlaylistId = provider != null ? provider.getActivePlaylistId() : -1L;
        PlaylistEntity activePlaylist = null;
        for (PlaylistEntity playlist : (ArrayList<PlaylistEntity>) playlists) {
            if (playlist != null && playlist.getPlaylistId() > -1L) {
                validPlaylists.add(playlist);
                if (playlist.getPlaylistId() == activePlaylistId) {
                    activePlaylist = playlist;
                }
            }
        }
        // The whole list is returned only in all-playlists scope with more than one valid
        // playlist. Otherwise the active playlist is used, then the first playlist, then an empty
        // list.
        if (showsAllPlaylists() && validPlaylists.size() > 1) {
            return validPlaylists;
        }
        if (activePlaylist != null) {
            return Collections.singletonList(activePlaylist);
        }
        if (!validPlaylists.isEmpty()) {
            return Collections.singletonList((PlaylistEntity) validPlaylists.get(0));
        }
        return Collections.emptyList();
    }

    public final void updateViewModeButton() {
        String type = contentType;
        String contentKind = type != null ? normalizeContentType(type) : "films";
        boolean allGroupsSelected = isAllGroupsId(currentGroupId);
        boolean hiddenKey = false;
        if ("films".equalsIgnoreCase(contentKind) || "series".equalsIgnoreCase(contentKind)) {
            hiddenKey = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getBoolean("vod_all_group_enabled", false);
        }
        boolean allGroupsEnabled = hiddenKey || isAllGroupsId(currentGroupId);
        boolean toggleEnabled = allGroupsSelected && allGroupsEnabled;
        View toggle = this.groupToggleContainer;
        if (toggle != null) {
            // The toggle container is visible only on the all-groups entry. Leaving that entry
            // while in grouped mode forces a return to the flat grid.
            toggle.setVisibility(!allGroupsSelected ? View.GONE : View.VISIBLE);
        }
        if (!allGroupsSelected && groupedMode) {
            exitGroupedMode();
        }
        ImageView modeButton = this.viewModeButton;
        if (modeButton != null) {
            modeButton.setImageResource(groupedMode ? R.drawable.ic_view_grid_mode
                    : R.drawable.ic_view_group_mode);
            this.viewModeButton.setEnabled(toggleEnabled);
            this.viewModeButton.setFocusable(toggleEnabled);
            this.viewModeButton.setFocusableInTouchMode(toggleEnabled);
            // A disabled toggle stays visible but is dimmed to 35% opacity and cannot take focus.
            this.viewModeButton.setAlpha(toggleEnabled ? 1.0F : 0.35F);
        }
        updateFocusNavigation(toggleEnabled);
    }
}
