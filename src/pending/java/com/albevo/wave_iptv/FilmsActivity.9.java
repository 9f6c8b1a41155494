package com.albevo.wave_iptv;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.leanback.app.h_2;
import androidx.leanback.widget.i2_2;
import androidx.lifecycle.e0_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o1_2;
import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.epg.AppPrefs;
import app.epg.EpgDrawerListener;
import ui.FavoritesManager;
import app.epg.FilmsBroadcastReceiver;
import app.epg.FilmsClickListener;
import app.epg.FilmsFocusChangeListener;
import app.epg.FilmsKeyHandler;
import app.epg.FilmsObserver;
import ui.FilmsScreenCallback;
import app.epg.FilmsUiAction;
import app.epg.FocusCallback;
import app.epg.IndexSelectionListener;
import app.epg.MenuFocusListener;
import ui.SearchFocusListener;

import app.session.ContentRepository;
import app.session.SessionManager;
import theme.ThemeColors;
import app.util.AppUtils;

import broadcast.BroadcastHelper;
import network.NetworkStatus;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import paywall.PaywallCallback;
import viewmodel.FilmInfo;
import flow.ObservableFlow;
import sync.state.SyncStep;
import sync.state.UpdateState;

/**
 * Films and series browsing screen. It wires the static side menu, the integrated groups menu, the
 * search button and the details panel, and it reopens the last films or series page unless the My
 * Wave section was requested.
 */
public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, FocusCallback, FilmsScreenCallback, IndexSelectionListener {
    public Handler scrollHandler;
    public int savedPosition;
    public ImageView posterView;
    public TextView detailTitleView;
    public AppDatabase database;
    public TextView titleView;
    public i2_2 groupRepository;
    public TextView countView;
    public TextView filmReleaseDate;
    public PopupWindow popupWindow;
    public TextView directorView;
    public TextView durationView;
    public TextView directorView2;
    public ValueAnimator menuAnimator;
    public TextView castView;
    public TextView categoryPosition;
    public TextView descriptionView;
    public RatingBar ratingBar;
    public BroadcastReceiver groupNameReceiver;
    public View historyIndicator;
    public SessionManager playlistProvider;
    public SearchView searchView;
    public ContentRepository contentRepository;
    public View sortButtonView;
    public h_2 headersFragment;
    public UserDao userDao;
    public TextView countText;
    public ShapeableImageView menuProfileAvatar;
    public GroupDao groupDao;
    public View detailsPanelView;
    public TextView menuProfileName;
    public GroupVisibilityDao groupVisibilityDao;
    public TextView allFilterView;
    public LinearLayout menuProfileClickable;
    public TextView allFilterTab;
    public View staticMenu;
    public TextView categoryButton5;
    public TextView[] menuTextViews;
    public DrawerLayout drawerLayout;
    public UpdateViewModel updateViewModel;
    public RecyclerView groupsRecycler;
    public int expandedMenuWidth;
    public int collapsedMenuWidth;
    public float menuWidthDelta;
    public String currentContentType;
    public ImageButton backButton;
    public View groupToggleContainer;
    public ImageButton viewModeButton;
    public View favoritesIndicator;
    public View emptyView;
    public View backView;
    public RecyclerView heroRecyclerView;
    public View backButton2;
    public TextView footerTextView;
    public View contentView;
    public View emptyView2;
    public FrameLayout overlayContainer;
    public View groupActionManageCustomGroups;
    public TextView activePlaylistLabel;
    public TextView customGroupsLabel;
    public RecyclerView recyclerView;
    public ExecutorService executor;
    public int lastPosition;
    public Handler mainHandler;
    public boolean allPlaylistsForVodSpecialSections;
    public boolean toggleState;
    public final Handler focusHandler;
    public int currentItemIndex;
    public long lastFocusTime;
    public int pendingFocusIndex;
    public int homeFocusItemId;
    public boolean homeFocusItemIsSerie;
    public long homeFocusUserId;
    public long homeFocusPlaylistId;
    public boolean isReady;
    public boolean hasInitialContent;
    public boolean hasContentType;
    public boolean contentLoaded;
    public volatile boolean loadingInProgress;
    public final o1_2 dataObserver;
    public boolean groupsMenuOpen;
    public int fadeStartAlpha;
    public String menuContentType;
    public volatile boolean animationPending;
    public boolean isInitialLoad;
    public boolean menuExpanded;
    public boolean hasFocusedMenu;
    public final Handler refreshHandler;
    public boolean networkConnected;
    public final FilmsBroadcastReceiver groupsUpdatedReceiver;
    public final FilmsBroadcastReceiver groupVisibilityReceiver;
    public final FilmsBroadcastReceiver contentWatchedReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.films_screen);

        Intent paramIntent = getIntent();

        // Item to focus when coming back from the TV home screen
        if (getLaunchOrigin(paramIntent) != null) {
            // The extras are read only when a launch origin is present. An id of 0 or below, or a
            // missing intent, leaves the home-focus fields unchanged.
            int focusItemId;
            if (paramIntent != null) {
                focusItemId = paramIntent.getIntExtra("tv_home_focus_item_id", -1);
            } else {
                focusItemId = -1;
            }
            // The user and playlist ids default to -1 when the extras are absent, so a caller must
            // check them before matching an item.
            if (focusItemId > 0) {
                homeFocusItemId = focusItemId;
                homeFocusItemIsSerie = paramIntent.getBooleanExtra("tv_home_focus_item_is_serie", false);
                homeFocusUserId = paramIntent.getLongExtra("userId", -1L);
                homeFocusPlaylistId = paramIntent.getLongExtra("playlistId", -1L);
            }
        }

        // A null intent counts as not opening My Wave. The section then becomes "films".
        boolean openZalriRix = false;
        if (paramIntent != null) {
            openZalriRix = paramIntent.getBooleanExtra("openZalriRix", false);
        }
        setCurrentSection(openZalriRix ? "zalririx" : "films");

        // An explicit extra takes priority over the shared NetworkStatus flag and also overwrites
        // it, so later readers of NetworkStatus see the launcher's value. The extra defaults to
        // true if it is present but unreadable as a boolean.
        if (paramIntent != null && paramIntent.hasExtra("networkConnected")) {
            networkConnected = paramIntent.getBooleanExtra("networkConnected", true);
            NetworkStatus.connected = networkConnected;
        } else {
            networkConnected = NetworkStatus.connected;
        }

        database = AppDatabase.getInstance(this);
        groupDao = database.groupDao();
        groupVisibilityDao = database.groupVisibilityDao();
        // These four worker threads belong to this activity.
        executor = Executors.newFixedThreadPool(4);
        mainHandler = new Handler(Looper.getMainLooper());
        playlistProvider = SessionManager.getInstance(this);
        // The all-playlists choice survives recreation only through the saved state. On a fresh
        // launch it stays false. It is restored before initPlaylistSelection runs.
        if (savedInstanceState != null) {
            allPlaylistsForVodSpecialSections = savedInstanceState.getBoolean("state_all_playlists_for_vod_special_sections", false);
        }
        initPlaylistSelection();
        contentRepository = ContentRepository.getInstance(this);
        userDao = database.userDao();
        groupRepository = new i2_2(database);
        initAdapters();
        initScreenState();

        // Get initial content from the intent or the last opened content type
        String initialContentType = null;
        if (paramIntent != null && paramIntent.hasExtra("initialContentType")) {
            initialContentType = paramIntent.getStringExtra("initialContentType");
        }
        // Fallback order: the intent extra, then the stored "lastContentType". A null result
        // leaves shouldOpenLastPage false.
        if (initialContentType == null) {
            initialContentType = getPreferenceValue(getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE), "lastContentType");
        }

        String lastContentType = normalizeContentType(initialContentType);

        // Determine if we should open last page
        boolean shouldOpenLastPage = false;
        // Only films or series pages are restored, and never when My Wave was asked for. Any other
        // content type falls through to the default content.
        if (!openZalriRix && ("films".equalsIgnoreCase(lastContentType) || "series".equalsIgnoreCase(lastContentType))) {
            shouldOpenLastPage = true;
        }

        // Get last group based on current content type
        String initialGroup = null;

        if (shouldOpenLastPage) {
            SharedPreferences prefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
            // The group lookup tries three sources. First the per-type key ("lastGroup_films" or
            // "lastGroup_series"), then the shared "lastGroup", then the intent's "initialGroup".
            String mappedContentType = normalizeContentType(lastContentType);
            if ("films".equalsIgnoreCase(mappedContentType)) {
                initialGroup = getPreferenceValue(prefs, "lastGroup_films");
            } else if ("series".equalsIgnoreCase(mappedContentType)) {
                initialGroup = getPreferenceValue(prefs, "lastGroup_series");
            }
            if (initialGroup == null) {
                initialGroup = getPreferenceValue(prefs, "lastGroup");
            }
            if (initialGroup == null && paramIntent != null && paramIntent.hasExtra("initialGroup")) {
                String eti = paramIntent.getStringExtra("initialContentType");
                String ig = paramIntent.getStringExtra("initialGroup");
                // The intent group is used only when the intent gives no content type or its
                // normalized type matches the page being opened. This keeps a series group from
                // being applied to the films page.
                if (ig != null && (eti == null || normalizeContentType(eti).equalsIgnoreCase(mappedContentType))) {
                    initialGroup = ig;
                }
            }
        }

        // Restoring the last page sets hasFocusedMenu. The menu highlight is then turned off
        // further down, and the restored groups menu keeps focus instead.
        if (shouldOpenLastPage) {
            hasInitialContent = false;
            isInitialLoad = true;
            hasFocusedMenu = true;
        }

        recyclerView = findViewById(R.id.rvFilmThumbnails);
        drawerLayout = findViewById(R.id.drawer_layout);

        // Setup RecyclerView for groups
        groupsRecycler = findViewById(R.id.recyclerViewGroups);
        if (groupsRecycler != null) {
            StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
            // The sticky-focus manager is configured the same way for both the groups list and the
            // integrated menu list. Edge count is 4 and the anchor is at half height.
            layoutManager.setEdgeCount(4);
            layoutManager.setAnchorFraction(0.5f);
            groupsRecycler.setLayoutManager(layoutManager);
        }

        searchView = findViewById(R.id.searchView);
        sortButtonView = findViewById(R.id.toolbarPlaylistSwitcher);
        countText = findViewById(R.id.tvToolbarPlaylistName);
        detailsPanelView = findViewById(R.id.specialSectionFilterTabsContainer);
        allFilterView = findViewById(R.id.tabSpecialFilterAll);
        allFilterTab = findViewById(R.id.tabSpecialFilterMovies);
        categoryButton5 = findViewById(R.id.tabSpecialFilterSeries);
        backButton = findViewById(R.id.btnSort);
        groupToggleContainer = findViewById(R.id.viewModeContainer);
        viewModeButton = findViewById(R.id.btnViewMode);

        // The filter tabs map to the tokens "all", "films" and "series". Selection is refreshed
        // before the focus handlers are attached.
        updateFilterSelection();
        setupFocusHandlers(allFilterView, "all");
        setupFocusHandlers(allFilterTab, "films");
        setupFocusHandlers(categoryButton5, "series");

        // Hide category tabs
        updateGroupVisibility(false);

        // View mode button is disabled and hidden
        if (viewModeButton != null) {
            // The view mode button is made non-focusable as well as hidden, so D-pad navigation
            // can never land on it.
            viewModeButton.setVisibility(View.GONE);
            viewModeButton.setFocusable(false);
            viewModeButton.setFocusableInTouchMode(false);
            viewModeButton.setEnabled(false);
        }

        if (groupToggleContainer != null) {
            groupToggleContainer.setVisibility(View.GONE);
        }

        // Fix focus navigation between rows
        updateFocusNavigation(false);

        if (sortButtonView != null) {
            sortButtonView.setOnClickListener(new FilmsClickListener(this, 5));
        }

        posterView = findViewById(R.id.ivMainFilm);
        detailTitleView = findViewById(R.id.tvFilmTitle);
        titleView = findViewById(R.id.tvFilmSummary);
        countView = findViewById(R.id.tvEmptyMessage);
        filmReleaseDate = findViewById(R.id.tvFilmReleaseDate);
        directorView = findViewById(R.id.tvFilmGenres);
        durationView = findViewById(R.id.tvFilmDuration);
        directorView2 = findViewById(R.id.tvFilmDirector);
        castView = findViewById(R.id.tvFilmCast);
        ratingBar = findViewById(R.id.tvFilmNote);
        descriptionView = findViewById(R.id.tvFilmNoteValue);

        if (this.categoryPosition == null) {
            this.categoryPosition = findViewById(R.id.tvCategoryPosition);
        }
        if (categoryPosition != null) {
            categoryPosition.setVisibility(View.VISIBLE); // S'assurer que c'est visible
            AppUtils.applyScaledTextSizeFromConfig(categoryPosition, AppUtils.getUiTextSize(this), 4);
            categoryPosition.setTextColor(ThemeColors.resolveColor(R.color.text_primary, this));
            categoryPosition.setShadowLayer(2f, 1f, 1f, android.graphics.Color.BLACK); // Effet ombre pour incrustation
            categoryPosition.setText(this.getString(R.string.btn_initialisation));
        }

        // The details panel is wired only when every metadata view exists in this layout.
        // Otherwise the panel-specific setup is skipped, and the menu and search setup below still
        // run.
        if (detailTitleView != null && titleView != null && descriptionView != null && filmReleaseDate != null && directorView != null && durationView != null && directorView2 != null && castView != null && posterView != null && ratingBar != null) {
            initRecyclerView();
            // Focus listener on the search button
            View searchButton = searchView.findViewById(R.id.search_button);
            if (searchButton != null) {
                searchButton.setOnFocusChangeListener(new FilmsFocusChangeListener(this, 0));
            }

            headersFragment = new h_2(this, 4);
            recyclerView.addOnScrollListener(headersFragment);

            // Initialize profile and modal container views
            menuProfileAvatar = findViewById(R.id.ivMenuProfileAvatar);
            menuProfileName = findViewById(R.id.tvMenuProfileName);
            menuProfileClickable = findViewById(R.id.menuProfileClickable);
            FrameLayout modalContainer = findViewById(R.id.modal_fragment_container);

            backView = findViewById(R.id.menuZalriRixClickable);
            backButton2 = findViewById(R.id.zalriRixIndicator);

            TextView tvMenuZalriRixText = findViewById(R.id.tvMenuZalriRixText);

            // Get content view and overlay container
            contentView = findViewById(R.id.default_content_container);
            overlayContainer = findViewById(R.id.my_wave_container);

            updateMetadataPanelVisibility();

            emptyView = findViewById(R.id.integrated_films_menu_container);
            if (emptyView != null) {
                heroRecyclerView = emptyView.findViewById(R.id.integrated_films_menu_recycler_view);
                footerTextView = emptyView.findViewById(R.id.integrated_films_menu_title);
                emptyView2 = emptyView.findViewById(R.id.group_action_switch_playlist);
                groupActionManageCustomGroups = emptyView.findViewById(R.id.group_action_manage_custom_groups);

                // Get the middle overlay TextViews
                activePlaylistLabel = emptyView.findViewById(R.id.active_playlist_label);
                customGroupsLabel = emptyView.findViewById(R.id.custom_groups_label);
                if (emptyView2 != null) {
                    emptyView2.setOnClickListener(new FilmsClickListener(this, 18));
                    emptyView2.setOnFocusChangeListener(new FilmsFocusChangeListener(this, 1));
                    // Set focus navigation: RIGHT goes to manage custom groups, LEFT goes to content (menu)
                    emptyView2.setNextFocusRightId(R.id.group_action_manage_custom_groups);
                    View menuView = getMenuViewForContentType();
                    // With no menu view for the current content type, LEFT gets no explicit
                    // target.
                    emptyView2.setNextFocusLeftId(menuView != null ? menuView.getId() : View.NO_ID);
                    emptyView2.setNextFocusDownId(R.id.integrated_films_menu_recycler_view);
                    emptyView2.setOnKeyListener(new FilmsKeyHandler(this, 3));
                }
                if (groupActionManageCustomGroups != null) {
                    groupActionManageCustomGroups.setOnClickListener(new FilmsClickListener(this, 19));
                    groupActionManageCustomGroups.setOnFocusChangeListener(new FilmsFocusChangeListener(this, 2));
                    // Set focus navigation: LEFT goes to switch playlist
                    groupActionManageCustomGroups.setNextFocusLeftId(R.id.group_action_switch_playlist);
                    groupActionManageCustomGroups.setNextFocusDownId(R.id.integrated_films_menu_recycler_view);
                    groupActionManageCustomGroups.setOnKeyListener(new FilmsKeyHandler(this, 4));
                }
                // Update playlist name label
                updatePlaylistName();
                if (heroRecyclerView != null) {
                    StickyFocusLinearLayoutManager layoutManager = new StickyFocusLinearLayoutManager();
                    layoutManager.setEdgeCount(4);
                    layoutManager.setAnchorFraction(0.5f);
                    heroRecyclerView.setLayoutManager(layoutManager);
                    heroRecyclerView.setHasFixedSize(true);
                    heroRecyclerView.setFocusable(true);
                    // The item animator is turned off so that rebinding menu rows does not animate
                    // or disturb a held D-pad focus.
                    heroRecyclerView.setItemAnimator(null);
                }
            } else {
                // Without the integrated menu container, these fields are cleared explicitly so
                // that later code sees null rather than stale views.
                emptyView2 = null;
                groupActionManageCustomGroups = null;
                activePlaylistLabel = null;
                customGroupsLabel = null;
            }

            // Convert 250dp to pixels
            fadeStartAlpha = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    250f,
                    getResources().getDisplayMetrics()
            );

            // Apply visibility of action buttons based on settings
            boolean showActionButtons = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getBoolean("show_drawer_buttons", true);
            int actionButtonsVisibility = showActionButtons ? View.VISIBLE : View.GONE;
            if (emptyView2 != null) {
                emptyView2.setVisibility(actionButtonsVisibility);
            }
            if (groupActionManageCustomGroups != null) {
                groupActionManageCustomGroups.setVisibility(actionButtonsVisibility);
            }
        }

        // initRecyclerView runs again here even if it already ran inside the details block, so it
        // must tolerate being called twice.
        initRecyclerView();

        // Static side menu
        View staticMenuView = this.staticMenu = findViewById(R.id.static_menu);
        findViewById(R.id.drawer_layout);
        View[] menuItems = new View[9];
        View profileItem = findViewById(R.id.menuProfileClickable);
        TextView profileText = findViewById(R.id.tvMenuProfileName);
        View filmsItem = findViewById(R.id.menuFilmsClickable);
        View seriesItem = findViewById(R.id.menuSeriesClickable);
        View zalriRixItem = findViewById(R.id.menuZalriRixClickable);
        View chainesItem = findViewById(R.id.menuChainesClickable);
        View favorisItem = findViewById(R.id.menuFavorisClickable);
        View historyItem = findViewById(R.id.menuHistoryClickable);
        View searchItem = findViewById(R.id.menuSearchClickable);
        View settingsItem = findViewById(R.id.menuSettingsClickable);
        setupMenuLabels();
        TextView filmsText = findViewById(R.id.tvMenuFilmsText);
        TextView seriesText = findViewById(R.id.tvMenuSeriesText);
        TextView zalriRixText = findViewById(R.id.tvMenuZalriRixText);
        TextView chainesText = findViewById(R.id.tvMenuChainesText);
        TextView favorisText = findViewById(R.id.tvMenuFavorisText);
        TextView historyText = findViewById(R.id.tvMenuHistoryText);
        TextView searchText = findViewById(R.id.tvMenuSearchText);
        TextView settingsText = findViewById(R.id.tvMenuSettingsText);
        favoritesIndicator = findViewById(R.id.favorisIndicator);
        historyIndicator = findViewById(R.id.historyIndicator);
        View filmsIndicator = findViewById(R.id.filmsIndicator);
        View seriesIndicator = findViewById(R.id.seriesIndicator);
        backButton2 = findViewById(R.id.zalriRixIndicator);
        View chainesIndicator = findViewById(R.id.chainesIndicator);
        View searchIndicator = findViewById(R.id.searchIndicator);
        View settingsIndicator = findViewById(R.id.settingsIndicator);
        menuItems[0] = profileItem;
        menuItems[1] = filmsItem;
        menuItems[2] = seriesItem;
        menuItems[3] = zalriRixItem;
        menuItems[4] = chainesItem;
        menuItems[5] = favorisItem;
        menuItems[6] = historyItem;
        menuItems[7] = searchItem;
        menuItems[8] = settingsItem;
        // Menu arrays are index-aligned: 0 profile, 1 films, 2 series, 3 My Wave, 4 chaînes, 5
        // favoris, 6 history, 7 search, 8 settings. The profile entry has no indicator, so index 0
        // there is null.
        TextView[] menuTexts = menuTextViews = new TextView[]{profileText, filmsText, seriesText, zalriRixText, chainesText, favorisText, historyText, searchText, settingsText};
        View[] menuIndicators = {null, filmsIndicator, seriesIndicator, backButton2, chainesIndicator, favoritesIndicator, historyIndicator, searchIndicator, settingsIndicator};

        // Expanded (160dp) and collapsed (56dp) menu widths
        expandedMenuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160f, getResources().getDisplayMetrics());
        collapsedMenuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, getResources().getDisplayMetrics());
        menuWidthDelta = expandedMenuWidth - collapsedMenuWidth;
        for (int i = 0; i < 9; i++) {
            View item = menuItems[i];
            if (item != null) {
                item.setFocusable(true);
                item.setFocusableInTouchMode(true);
            }
        }
        applyMenuState();
        // The expanded flag is passed in a one-element array so the shared focus listener can
        // change it in place. It is a copy, not the menuExpanded field.
        boolean[] menuExpandedHolder = {menuExpanded};
        MenuFocusListener menuFocusListener = new MenuFocusListener(this, menuExpandedHolder, menuTexts, staticMenuView, menuItems, menuIndicators);
        for (int i = 0; i < 9; i++) {
            View item = menuItems[i];
            if (item != null) {
                item.setOnFocusChangeListener(menuFocusListener);
            }
        }
        // These items are not null-checked, unlike My Wave. The layout must contain them.
        profileItem.setOnClickListener(new FilmsClickListener(this, 15));
        filmsItem.setOnClickListener(new FilmsClickListener(this, 16));
        seriesItem.setOnClickListener(new FilmsClickListener(this, 17));
        if (zalriRixItem != null) {
            zalriRixItem.setOnClickListener(new FilmsClickListener(this, 20));
        }
        chainesItem.setOnClickListener(new FilmsClickListener(this, 0));
        favorisItem.setOnClickListener(new FilmsClickListener(this, 1));
        historyItem.setOnClickListener(new FilmsClickListener(this, 2));
        searchItem.setOnClickListener(new FilmsClickListener(this, 3));
        settingsItem.setOnClickListener(new FilmsClickListener(this, 4));
        if (hasFocusedMenu) {
            setMenuHighlight(false);
        }

        // Search view acts as a button only: text field and plate are not focusable
        searchView = findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(true);
        searchView.setIconified(true);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(null);
        searchView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        searchView.setOnQueryTextListener(null);
        searchView.setOnSuggestionListener(null);
        searchView.setOnSearchClickListener(new FilmsClickListener(this, 12));
        View searchText2 = searchView.findViewById(R.id.search_src_text);
        if (searchText2 != null) {
            searchText2.setFocusable(false);
            searchText2.setFocusableInTouchMode(false);
        }
        View searchPlate = searchView.findViewById(R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setFocusable(false);
            searchPlate.setFocusableInTouchMode(false);
        }
        ImageView searchButtonIcon = searchView.findViewById(R.id.search_button);
        if (searchButtonIcon != null) {
            searchButtonIcon.setFocusable(true);
            searchButtonIcon.setFocusableInTouchMode(true);
            searchButtonIcon.setImageTintList(ThemeColors.resolveColorStateList(R.color.icon_selector, this));
            searchButtonIcon.setOnClickListener(new FilmsClickListener(this, 13));
            searchButtonIcon.setOnFocusChangeListener(new SearchFocusListener(this, searchButtonIcon, 0));
            searchButtonIcon.setOnKeyListener(new FilmsKeyHandler(this, 2));
        }
        searchView.setOnFocusChangeListener(new SearchFocusListener(this, searchButtonIcon, 1));
        searchView.setOnClickListener(new FilmsClickListener(this, 14));

        ImageButton sortButton = findViewById(R.id.btnSort);
        sortButton.setOnKeyListener(new FilmsKeyHandler(this, 1));
        sortButton.setOnClickListener(new FilmsClickListener(this, 11));

        // hasInitialContent is never set true in this method. When it is true, expandStaticMenu
        // runs with isInitialLoad temporarily true.
        if (hasInitialContent) {
            isInitialLoad = true;
            expandStaticMenu();
            isInitialLoad = false;
            menuExpanded = true;
        }
        if (initialContentType != null) {
            currentContentType = initialContentType;
            hasContentType = true;
        }

        // Redirection vers la dernière page ouverte (s'il y en a une)
        if (shouldOpenLastPage) {
            hasContentType = true;
            if (emptyView == null) {
                showDefaultContent();
            } else {
                // Open the integrated groups menu for the last content type
                ValueAnimator animator = menuAnimator;
                // A running menu animation is cancelled first. Otherwise it could overwrite the
                // collapsed width and overlay width set directly below.
                if (animator != null && animator.isRunning()) {
                    menuAnimator.cancel();
                }
                animationPending = false;
                // menuContentType is set before loading so that the groups callbacks can tell
                // which type the open menu shows.
                String menuType = menuContentType = lastContentType;
                View menuContainer = this.staticMenu;
                if (menuContainer == null) {
                    menuContainer = findViewById(R.id.static_menu);
                }
                if (menuContainer != null) {
                    ViewGroup.LayoutParams menuParams = menuContainer.getLayoutParams();
                    menuParams.width = collapsedMenuWidth;
                    menuContainer.setLayoutParams(menuParams);
                }
                // The static menu is collapsed synchronously while the groups overlay opens at
                // full width with full alpha. The drawer is shifted right by the same width, so
                // the content sits beside the overlay.
                onMenuCollapsed();
                menuExpanded = false;
                prepareGroupsMenu();
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setAlpha(1f);
                ViewGroup.LayoutParams overlayParams = emptyView.getLayoutParams();
                overlayParams.width = fadeStartAlpha;
                emptyView.setLayoutParams(overlayParams);
                View drawer = drawerLayout;
                if (drawer != null) {
                    drawer.setTranslationX(fadeStartAlpha);
                }
                groupsMenuOpen = true;
                // The start offset is 0. The FilmsUiAction receives the restored group so it can
                // select that group once the load finishes.
                loadGroupsForContentType(menuType, 0L, false, new FilmsUiAction(this, initialGroup, 3));
            }
        } else {
            // Handle "My Wave" button
            if (openZalriRix) {
                AppUtils.showPaywallDialog(this, getString(R.string.ui_my_wave_vod), new PaywallCallback(this, 14));
            }

            requestFocusOnContent();
        }

        // Ensure category tabs are hidden
        updateGroupVisibility(false);

        // The extra is read and its result discarded.
        getIntent().getBundleExtra("preloadedData");

        // The favourites observers are tied to this activity's lifecycle, so they stop when it is
        // destroyed.
        FavoritesManager.getOrCreateInstance(this).filmFavorites.e(this, new FilmsObserver(this, 0));
        FavoritesManager.getOrCreateInstance(this).serieFavorites.e(this, new FilmsObserver(this, 1));

        ((e0_2) AppPrefs.getState().loading).e(this, new FilmsObserver(this, 4));
        ((e0_2) AppPrefs.getState().error).e(this, new FilmsObserver(this, 5));

        updateClearButton();

        // The active playlist id has two observers, registered here and again below with different
        // actions. Both fire on every change.
        playlistProvider.activePlaylistIdData.e(this, new FilmsObserver(this, 7));

        // Register receiver for group visibility changes
        BroadcastHelper.getInstance(this).registerReceiver(groupVisibilityReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));

        BroadcastHelper.getInstance(this).registerReceiver(contentWatchedReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED"));

        // Register receiver for category name changes
        if (groupNameReceiver == null) {
            groupNameReceiver = new FilmsBroadcastReceiver(this, 3);
        }
        BroadcastHelper.getInstance(this).registerReceiver(groupNameReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"));

        registerOrderReceiver();

        // Register receiver for groups updated
        BroadcastHelper.getInstance(this).registerReceiver(groupsUpdatedReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUPS_UPDATED"));

        // Mark as ready
        isReady = true;

        // Setup drawer listener for focus management
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(new EpgDrawerListener(this, 1));
        }

        // Observe active user changes
        if (playlistProvider != null) {
            playlistProvider.activeUserIdData.e(this, new FilmsObserver(this, 6));
        }

        playlistProvider.activePlaylistIdData.e(this, new FilmsObserver(this, 3));

        // Also observe transformed playlist
        playlistProvider.playlistIdTransformed.e(this, new FilmsObserver(this, 2));

        // Initialize UpdateViewModel for automatic refresh after updates
        try {
            // If the view model cannot be created, updateViewModel stays null and both the
            // scheduled refresh and the reload check are skipped.
            this.updateViewModel = ((UpdateViewModel) new FilmInfo(this).get(UpdateViewModel.class));
            scheduleRefresh();
        } catch (Exception e) {
            this.updateViewModel = null;
        }

        // Reload content if an update completed since the last refresh
        UpdateViewModel viewModel = this.updateViewModel;
        if (viewModel != null) {
            UpdateState update_state = (UpdateState) ((ObservableFlow) viewModel.repositoryState.flow).getValue();

            // Reload only after a finished, completed sync that is newer than the last refresh
            // time. That time is then moved forward, so the same update cannot trigger a second
            // reload.
            if (update_state != null && !update_state.isRunning && update_state.currentStep == SyncStep.COMPLETED) {
                long lastUpdateTime = update_state.lastUpdateTime;
                if (lastUpdateTime > this.lastFocusTime) {
                    loadMediaItems();
                    lastFocusTime = lastUpdateTime;
                }
            }
        }
    }
}
