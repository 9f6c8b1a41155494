package com.albevo.wave_iptv;

import app.callbacks.ProgressCallback;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.app.h_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o1_2;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;
import app.epg.FilmActionFavoriteListener;
import app.epg.FilmActionRunnable;
import app.epg.FilmsAdapter;
import app.epg.FilmsBroadcastReceiver;
import app.epg.FilmsDelayedTask;
import app.epg.FilmsGroupsAdapter;
import app.epg.FilmsListAdapter;
import app.epg.FilmsLoadTask5;
import app.epg.FocusCallback;
import app.epg.GroupScrollState;
import app.epg.IndexSelectionListener;
import app.epg.ScopeActionTask;
import app.epg.SideKeyHandler;
import app.epg.StickyHeaderDecoration;
import app.epg.UiTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.session.SessionManager;

import app.imaging.PosterImageLoader;
import app.util.AppUtils;
import app.util.TextScaleConfig;
import app.api.IptvApi;

public class FilmsActivity extends BaseActivity
        implements View.OnFocusChangeListener,
        FilmActionFavoriteListener,
        IndexSelectionListener,
        FocusCallback {

    public static final DecelerateInterpolator decelerateInterpolator =
            new DecelerateInterpolator();
    public int menuState;
    public int lastCheckedPosition;
    public ImageView posterView;
    public int pageCounter;
    public TextView detailTitleView;
    public boolean savedClipToPadding;
    public TextView titleView;
    public TextView countView;
    public TextView filmReleaseDate;
    public TextView directorView;
    public TextView durationView;
    public TextView directorView2;
    public TextView castView;
    public TextView categoryPosition;
    public TextView descriptionView;
    public ProgressCallback cardAdapter;
    public h_2 gridScrollListener;
    public View historyIndicator;
    public String activeGroupFilter;
    public SessionManager playlistProvider;
    public SearchView searchView;
    public View sortButtonView;
    public h_2 headersFragment;
    public TextView message;
    public GridLayoutManager gridLayoutManager;
    public DrawerLayout drawerLayout;
    public RecyclerView groupsRecycler;
    public int expandedMenuWidth;
    public float menuExpandOffset;
    public String contentType;
    public String cacheKey;
    public ImageButton viewModeButton;
    public FilmsListAdapter filmsListAdapter;
    public View favorisIndicator;
    public View emptyView;
    public TextView footerTextView;
    public GroupScrollState currentSection;
    public TextView activePlaylistLabel;
    public TextView customGroupsLabel;
    public IptvApi imageLoader2;
    public View emptyStateView;
    public FilmsAdapter adapter;
    public FilmsGroupsAdapter groupAdapter;
    public RecyclerView recyclerView;
    public ExecutorService executor;
    public String groupName;
    public int lastSelectedIndex;
    public Handler mainHandler3;
    public final HashMap cachedListsByType;
    public long currentGroupId;
    public boolean groupedMode;
    public boolean groupHeadersEnabled;
    public final ArrayList groupedItems;
    public boolean groupDataReady;
    public final AtomicLong requestCounter;
    public final SideKeyHandler itemFactory;
    public int groupedFocusIndex;
    public boolean integratedMenuOpen;
    public final Handler delayHandler2;
    public final ArrayList allEntities;
    public boolean pendingLoad;
    public int pageOffset;
    public int defaultIndex;
    public boolean isGroupsReady;
    public boolean favoritesOnly;
    public int columnCount2;
    public boolean favoritesMode;
    public final ConcurrentHashMap mediaCountCache;
    public final PosterImageLoader imageLoader;
    public boolean fromFavorites;
    public final o1_2 adapterObserver;
    public boolean focusOnMenu;
    public boolean allowLoad;
    public final AtomicLong lastPostTime;
    public volatile boolean isCancelled;
    public boolean hasFocusedMenu;
    public final FilmsBroadcastReceiver groupsUpdatedReceiver;

    public final void exitGroupedMode() {
        if (!groupedMode) return;
        groupedMode = false;
        if (viewModeButton != null) {
            viewModeButton.setImageResource(R.drawable.ic_view_group_mode);
        }
        groupedItems.clear();
        groupDataReady = false;
        currentSection = null;
        groupedFocusIndex = 0;

        if (gridLayoutManager != null) {
            recyclerView.setLayoutManager(gridLayoutManager);
        }

        // Restore the padding saved when the grouped view was entered
        if (integratedMenuOpen && recyclerView != null) {
            // The four saved paddings live in lastSelectedIndex, menuState, lastCheckedPosition
            // and pageCounter (left, top, right, bottom), filled by showGroupedView; they are only
            // valid while integratedMenuOpen is true.
            recyclerView.setPadding(lastSelectedIndex, menuState, lastCheckedPosition, pageCounter);
            recyclerView.setClipToPadding(savedClipToPadding);
            integratedMenuOpen = false;
        }

        // Iterates from the last decoration down so removing one does not shift the indices still
        // to be visited; every StickyHeaderDecoration is dropped, not just the first.
        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            if (recyclerView.getItemDecorationAt(i) instanceof StickyHeaderDecoration) {
                recyclerView.removeItemDecorationAt(i);
            }
        }

        recyclerView.setAdapter(adapter);
        adapter.setOnFocusChangeListener(this);
        adapter.filmActionHandler = this;
        adapter.clickHandler = this;

        if (gridScrollListener != null) {
            recyclerView.addOnScrollListener(gridScrollListener);
        }
        if (headersFragment != null) {
            recyclerView.addOnScrollListener(headersFragment);
        }

        // When the list is empty, the count view shows the no-content message instead of being
        // hidden.
        ArrayList list = allEntities;
        if (!list.isEmpty()) {
            adapter.setItems(list);
            updateCountIndicator(0);
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
            countView.setText(getString(R.string.text_aucun_contenu_disponible));
        }

        // The category position is hidden in grouped mode and shown again here.
        if (categoryPosition != null) {
            categoryPosition.setVisibility(View.VISIBLE);
        }

        refreshViewModeControls();
        refreshSelectionState();
    }

    public final void resetAndReload(Runnable callback) {
        if (adapter != null) adapter.setItems(new ArrayList<>());
        groupName = null;
        contentType = null;
        cacheKey = null;
        pageOffset = 0;

        // Both caches are cleared before reloading so stale lists and counts from the previous
        // group are not reused.
        cachedListsByType.clear();
        mediaCountCache.clear();

        // When no callback is given, a UiTask is run as the completion step instead.
        Runnable done = callback != null ? callback : new UiTask(this, 4);

        executor.execute(new ScopeActionTask(this, done, 9));
        loadMediaItems();
    }

    public final void selectFilm(FilmEntity item) {
        if (item == null) return;

        activeGroupFilter = buildItemKey(item);
        animateDetailsIn(new FilmActionRunnable(this, item, 3));
    }

    public final boolean isSpecialList(String value) {
        return isFavoritesName(value) || isHistoryGroup(value);
    }

    public final void loadPoster(FilmEntity item, boolean prefetch) {
        // An item with no description gets the default image; the description field is what is
        // passed as the image source below.
        if (item.description == null || item.description.isEmpty()) {
            posterView.setImageResource(R.drawable.default_image);
            return;
        }

        // In grouped mode a prefetch is debounced: each call cancels the pending poster task and
        // schedules a new one 600 ms later, so fast scrolling loads only the poster where focus
        // settles.
        if (prefetch && groupedMode) {
            FilmActionRunnable r =
                    new FilmActionRunnable(
                            this,
                            item,
                            2
                    );

            if (cardAdapter != null) {
                delayHandler2.removeCallbacks(cardAdapter);
            }
            cardAdapter = new ProgressCallback(r, 2);
            delayHandler2.postDelayed(cardAdapter, 600);
        } else {
            loadPosterImage(item.description, posterView);
        }

    }

    @Override
    public final void applyUiSettings() {
        TextScaleConfig config = AppUtils.getUiTextSize(this);

        AppUtils.applyScaledTextSizeFromConfig(detailTitleView, config, 1);
        AppUtils.applyScaledTextSizeFromConfig(titleView, config, 3);
        AppUtils.applyScaledTextSizeFromConfig(descriptionView, config, 4);

        AppUtils.applyScaledTextSizeFromConfig(filmReleaseDate, config, 3);
        AppUtils.applyScaledTextSizeFromConfig(directorView, config, 3);
        AppUtils.applyScaledTextSizeFromConfig(durationView, config, 3);
        AppUtils.applyScaledTextSizeFromConfig(directorView2, config, 3);
        AppUtils.applyScaledTextSizeFromConfig(castView, config, 3);

        AppUtils.applyScaledTextSizeFromConfig(countView, config, 2);
        AppUtils.applyScaledTextSizeFromConfig(categoryPosition, config, 4);

        TextView profileName = findViewById(R.id.tvMenuProfileName);
        TextView tvFilms = findViewById(R.id.tvMenuFilmsText);
        TextView tvSeries = findViewById(R.id.tvMenuSeriesText);
        TextView tvMyPlaylists = findViewById(R.id.tvMenuZalriRixText);
        TextView tvChannels = findViewById(R.id.tvMenuChainesText);
        TextView tvFavoris = findViewById(R.id.tvMenuFavorisText);
        TextView tvHistory = findViewById(R.id.tvMenuHistoryText);
        TextView tvSearch = findViewById(R.id.tvMenuSearchText);
        TextView tvSettings = findViewById(R.id.tvMenuSettingsText);

        TextView[] textViews = {
                profileName, tvFilms, tvSeries, tvMyPlaylists,
                tvChannels, tvFavoris, tvHistory, tvSearch, tvSettings
        };

        for (TextView tv : textViews) {
            AppUtils.applyScaledTextSizeFromConfig(tv, config, 3);
        }

        AppUtils.applyScaledTextSizeFromConfig(footerTextView, config, 2);
        AppUtils.applyScaledTextSizeFromConfig(activePlaylistLabel, config, 4);
        AppUtils.applyScaledTextSizeFromConfig(customGroupsLabel, config, 4);

        styleNoteContainer(findViewById(R.id.noteContainer));

        int[] rowIds = {
                R.id.menuProfileClickable,
                R.id.menuFilmsClickable,
                R.id.menuSeriesClickable,
                R.id.menuZalriRixClickable,
                R.id.menuChainesClickable,
                R.id.menuFavorisClickable,
                R.id.menuHistoryClickable,
                R.id.menuSearchClickable,
                R.id.menuSettingsClickable,
                R.id.filmsIndicator,
                R.id.seriesIndicator,
                R.id.zalriRixIndicator,
                R.id.chainesIndicator,
                R.id.favorisIndicator,
                R.id.historyIndicator,
                R.id.searchIndicator,
                R.id.settingsIndicator,
                R.id.tvMenuProfileName
        };

        // Scales row and indicator heights by config.scale; the profile name view is scaled both
        // as text above and by height here.
        for (int id : rowIds) {
            View row = findViewById(id);
            AppUtils.scaleHeight(row, config.scale);
        }

        int[] textIds = {
                R.id.tvMenuFilms,
                R.id.tvMenuSeries,
                R.id.tvMenuZalriRix,
                R.id.tvMenuChaines,
                R.id.tvMenuFavoris,
                R.id.tvMenuHistory,
                R.id.tvMenuSearch,
                R.id.tvMenuSettings
        };

        for (int id : textIds) {
            View v = findViewById(id);
            AppUtils.scaleViewByConfig(v, config);
        }

        View profileText = findViewById(R.id.ivMenuProfileAvatar);
        AppUtils.scaleViewByConfig(profileText, config);

        // Adapters are fully rebound so existing rows pick up the new text scale.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }

        if (groupsRecycler != null && groupsRecycler.getAdapter() != null) {
            groupsRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    public final void showGroupedView() {
        // Already grouped: only refresh the list and controls, without rebuilding adapters or
        // resaving padding.
        if (groupedMode) {
            refreshListState();
            refreshViewModeControls();
            return;
        }

        // The group must allow the grouped view; for films and series the "all" group setting is also consulted
        boolean canEnterGroupedMode =
                isGroupedViewAllowed(currentGroupId)
                        && ((("films".equalsIgnoreCase(contentType) || "series".equalsIgnoreCase(contentType))
                            && getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
                                    .getBoolean("vod_all_group_enabled", false))
                            || isGroupedViewAllowed(currentGroupId));

        if (!canEnterGroupedMode) {
            refreshViewModeControls();
            return;
        }

        groupedMode = true;
        if (viewModeButton != null) {
            viewModeButton.setImageResource(R.drawable.ic_view_grid_mode);
        }

        // The old adapter is detached before the layout manager is swapped, so the grid adapter is
        // never laid out by the linear manager.
        recyclerView.setAdapter(null);
        clearGroupedCache();

        // Padding is captured only on the first entry into grouped mode, so a second call cannot
        // overwrite the grid's original padding with the grouped padding.
        if (!integratedMenuOpen && recyclerView != null) {
            lastSelectedIndex = recyclerView.getPaddingLeft();
            menuState = recyclerView.getPaddingTop();
            lastCheckedPosition = recyclerView.getPaddingRight();
            pageCounter = recyclerView.getPaddingBottom();
            savedClipToPadding = recyclerView.getClipToPadding();
            integratedMenuOpen = true;
        }

        // Grid scroll listeners are removed in grouped mode and re-added by exitGroupedMode;
        // adding them without removing here would attach them twice.
        if (gridScrollListener != null) {
            recyclerView.removeOnScrollListener(gridScrollListener);
        }
        if (headersFragment != null) {
            recyclerView.removeOnScrollListener(headersFragment);
        }

        TopSnappingLinearLayoutManager lm = new TopSnappingLinearLayoutManager(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(lm);

        // Top padding reserves room for the sticky header; clipToPadding is turned off so rows
        // still draw under that band while scrolling.
        int padTop = getResources().getDimensionPixelSize(R.dimen.vod_grouped_sticky_header_height);
        recyclerView.setClipToPadding(false);
        // Only the top padding changes; left, right and bottom keep the grid values saved above.
        recyclerView.setPadding(lastSelectedIndex, padTop, lastCheckedPosition, pageCounter);

        // The grouped adapter is created once and reused; it holds groupedItems, which
        // exitGroupedMode clears rather than replaces, so the same list instance stays shared.
        if (filmsListAdapter == null) {
            filmsListAdapter = new FilmsListAdapter(this, groupedItems, itemFactory);
            filmsListAdapter.setHeadersEnabled(groupHeadersEnabled);
        }
        recyclerView.setAdapter(filmsListAdapter);

        // Any earlier sticky decoration is removed before adding a new one, so at most one is
        // attached.
        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            if (recyclerView.getItemDecorationAt(i) instanceof StickyHeaderDecoration) {
                recyclerView.removeItemDecorationAt(i);
            }
        }
        recyclerView.addItemDecoration(new StickyHeaderDecoration(filmsListAdapter));

        if (categoryPosition != null) {
            categoryPosition.setText("");
            categoryPosition.setVisibility(View.GONE);
        }

        refreshListState();
        refreshViewModeControls();
        refreshSelectionState();
    }

    public final void openGlobalSearch() {
        startActivity(new Intent(this, GlobalSearchActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public final String resolveSortKey(String requested) {
        String key = normalizeSortKey(requested);

        // Playlist order is replaced by date added when in favorites mode but not restricted to
        // favorites only.
        if ("ordre_playlist".equals(key)
                && !favoritesOnly
                && favoritesMode) {
            return "date_ajout";
        }
        return key;
    }

    public final void hideCategoryPositionIfGrouped() {
        if (groupedMode) {
            if (categoryPosition != null) {
                categoryPosition.setText("");
                categoryPosition.setVisibility(View.GONE);
            }
        }
    }

    public final void updateMenuWidth() {
        View menu =
                findViewById(R.id.static_menu);

        if (menu == null) return;

        ViewGroup.LayoutParams p =
                menu.getLayoutParams();

        // The menu is widened to expandedMenuWidth, and the drawer is shifted by the computed
        // offset plus menuExpandOffset so content moves with it.
        p.width = expandedMenuWidth;
        menu.setLayoutParams(p);

        showMenuTexts();

        if (drawerLayout != null) {
            float offset =
                    computeMenuOffset();

            drawerLayout.setTranslationX(
                    offset + menuExpandOffset
            );
        }

        // Marks the menu as expanded or focused after the resize.
        hasFocusedMenu = true;
    }

    public final void showFavorites() {
        favoritesMode = true;

        fromFavorites = false;
        groupName = "Favoris";
        contentType = "favoris";
        // -3 is the group id used in the cache key for the favorites list.
        cacheKey = buildCacheKey(-3L, "Favoris", "favoris");
        applyCurrentPlaylist();
        if (favorisIndicator != null) {
            favorisIndicator.setVisibility(View.VISIBLE);
        }
        if (historyIndicator != null) {
            historyIndicator.setVisibility(View.GONE);
        }

        updateGroupVisibility(true);

        // Favorites are always shown in the flat grid, so grouped mode is left first.
        if (groupedMode) {
            exitGroupedMode();
        }

        // Reattaches the grid adapter, emptied first, if another adapter is in place, and restores
        // its listeners.
        if (recyclerView.getAdapter() != adapter) {
            adapter.replaceItems(new ArrayList<>());
            recyclerView.setAdapter(adapter);
            adapter.setOnFocusChangeListener(this);
            adapter.filmActionHandler = this;
            adapter.clickHandler = this;
        }

        // A new single-thread executor is created on every call and passed to the task as well as
        // used to run it.
        ExecutorService exec = Executors.newSingleThreadExecutor();

        CompletableFuture.runAsync(
                new FilmsLoadTask5(this, exec, 1),
                exec
        );
    }

    /**
     * Falls back from columnCount2 to defaultIndex and then to 0; with size 0 the result is still
     * 0, which is not a valid index, so callers must handle an empty list.
     */
    public final int resolveSelectedIndex(int size) {
        int index = columnCount2;

        if (index < 0 || index >= size) {
            index = defaultIndex;
        }

        if (index < 0 || index >= size) {
            index = 0;
        }

        return index;
    }

    public final void updatePlaylistName() {
        if (activePlaylistLabel == null
                || playlistProvider == null) {
            return;
        }

        if (canDisplayGroup()) {
            activePlaylistLabel.setText(
                    getString(R.string.ui_toutes_les_playlists)
            );
        } else {
            long id =
                    playlistProvider.getActivePlaylistId();

            // -1 means no active playlist, shown as an empty label; otherwise the name is looked
            // up on the background executor.
            if (id == -1) {
                activePlaylistLabel.setText("");
            } else {
                executor.execute(new FilmsDelayedTask(this, id, 3));
            }
        }
    }
}
