package com.albevo.wave_iptv;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.leanback.app.h_2;
import androidx.media3.common.util.g_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import ui.ActivityUiTask;
import ui.AdapterRefreshTask;
import ui.ContentAdapter;
import ui.ContentLoader;
import ui.ContentTypeTask;
import ui.EntityTask;
import ui.FilmPlaybackTask;
import ui.FocusHelper;
import ui.GroupContentLoadTask;
import ui.GroupPredicate;
import ui.GroupSelectedCallback;
import ui.GroupedAdapter;
import ui.GroupedContentCallable;
import ui.GroupedResultConsumer;
import ui.GroupedRow;
import ui.ItemActionListener;
import ui.ItemClickListener;
import ui.ItemSelectionListener;
import ui.ListAdapterRefreshTask;
import ui.MessageHelper;
import ui.PickerDismissCallback;

import grid.GroupListAdapter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.session.SessionManager;
import session.SessionStore;

import data.ContentHelper;

import menu.MenuPreferences;

import obrafen.ui.GroupPickerPopup;

import app.theme.ThemeColors;

import util.CredentialsStore;
import util.MenuPreferencesProvider;
import util.ToastHelper;

import vc.a_2;

/**
 * FilmsActivity : écran unifié pour Films, Séries et listes spéciales (Favoris, Historique).
 */
public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener,
        ItemClickListener, ItemActionListener, ItemSelectionListener {
    public String lastGroupName;
    public TextView groupedStatusText;
    public PopupWindow groupPickerPopup;
    public View headerView;
    public ContentLoader contentLoader;
    public FocusHelper focusHelper;
    public View detailsPanel;
    public SessionManager sessionManager;
    public SearchView searchView;
    public SessionStore sessionStore;
    public View loadingView;
    public h_2 headersFragment;
    public UserDao userDao;
    public TextView titleText;
    public GridLayoutManager gridLayoutManager;
    public GroupDao groupDao;
    public GroupVisibilityDao groupVisibilityDao;
    public TextView subtitleText;
    public View staticMenu;
    public AnimatorSet focusAnimator;
    public String contentType;
    public String cacheKey;
    public GroupedAdapter groupedAdapter;
    public View filterPanel;
    public View emptyView;
    public View menuContainer;
    public View overlayView;
    public GroupedRow selectedGroupedRow;
    public FrameLayout zalriRixContainer;
    public ContentHelper contentHelper;
    public ContentAdapter adapter;
    public RecyclerView recyclerView;
    public String groupName;
    public String searchQuery;
    public long currentGroupId;
    public boolean searchActive;
    public final ArrayList groupedItems;
    public boolean groupedLoading;
    public final AtomicLong requestCounter;
    public int groupedFocusIndex;
    public final ArrayList groupList;
    public boolean loadingMore;
    public boolean endReached;
    public int loadedCount;
    public int pageOffset;
    public boolean restoreFocusPending;
    public int focusedPosition;
    public int columnCount;
    public int selectedItemId;
    public boolean selectionConfirmed;
    public long selectedUserId;
    public long selectedPlaylistId;
    public boolean isShowingFavorites;
    public boolean isZalriRixMode;
    public final ConcurrentHashMap itemCache;
    public final ArrayList pendingItems;
    public boolean isShowingHistory;
    public boolean menuFocused;
    public boolean isPaused;
    public volatile boolean isDestroyed;
    public boolean isDetailsOpen;
    public int lastFocusedPosition;
    public long lastKeyTime;
    public boolean initialFocusDone;
    public boolean groupsLoaded;
    public boolean returnPending;
    public final Handler handler;
    public final a_2 disposables;

    public final View getMenuViewForContentType() {
        String type = contentType;
        // With no content type set, the type is inferred from the first adapter item. An empty
        // adapter leaves it null, and the view then falls through to favorites, history or films.
        if (type == null) {
            ContentAdapter contentAdapter = this.adapter;
            if (contentAdapter != null && contentAdapter.items.size() > 0) {
                Object first = this.adapter.getItem(0);
                if (first instanceof FilmEntity) {
                    type = "films";
                } else if (first instanceof SerieEntity) {
                    type = "series";
                }
            }
        }
        View view;
        // My Wave mode takes precedence over the content type, and the content type takes
        // precedence over the favorites and history flags.
        if (isZalriRixMode) {
            view = findViewById(R.id.menuZalriRixClickable);
        } else if ("series".equals(type)) {
            view = findViewById(R.id.menuSeriesClickable);
        } else if ("films".equals(type)) {
            view = findViewById(R.id.menuFilmsClickable);
        } else if (isShowingFavorites) {
            view = findViewById(R.id.menuFavorisClickable);
        } else if (isShowingHistory) {
            view = findViewById(R.id.menuHistoryClickable);
        } else {
            view = findViewById(R.id.menuFilmsClickable);
        }
        if (view != null && view.getId() == R.id.menuProfileClickable) {
            Log.e("FilmsActivity",
                    g_2.o("\u00f0\u0178\u0161\u00a8 Param\u00c3\u00a8tres: contentType='", type,
                    "', isShowingFavorites=").append(isShowingFavorites).append(", isShowingHistory=").append(isShowingHistory).toString());
        }
        // When the chosen menu entry is not available, the first available entry in the user's
        // configured menu order is used instead. If none is available, the original view is
        // returned even though it is unavailable.
        if (!isMenuViewAvailable(view)) {
            // Repli sur le premier menu disponible selon l'ordre configuré
            MenuPreferences menuPreferences = MenuPreferencesProvider.get(this);
            View tvView = findViewById(R.id.menuChainesClickable);
            View filmsView = findViewById(R.id.menuFilmsClickable);
            View seriesView = findViewById(R.id.menuSeriesClickable);
            View zalriRixView = findViewById(R.id.menuZalriRixClickable);
            View favoritesView = findViewById(R.id.menuFavorisClickable);
            View historyView = findViewById(R.id.menuHistoryClickable);
            View searchMenuView = findViewById(R.id.menuSearchClickable);
            View settingsView = findViewById(R.id.menuSettingsClickable);
            View fallback = null;
            Iterator iterator = menuPreferences.getMenuOrder().iterator();
            while (iterator.hasNext()) {
                String entry = (String) iterator.next();
                if ("tv".equals(entry) && isMenuViewAvailable(tvView)) {
                    fallback = tvView;
                    break;
                }
                if ("films".equals(entry) && isMenuViewAvailable(filmsView)) {
                    fallback = filmsView;
                    break;
                }
                if ("series".equals(entry) && isMenuViewAvailable(seriesView)) {
                    fallback = seriesView;
                    break;
                }
                if ("zalririx".equals(entry) && isMenuViewAvailable(zalriRixView)) {
                    fallback = zalriRixView;
                    break;
                }
                if ("favorites".equals(entry) && isMenuViewAvailable(favoritesView)) {
                    fallback = favoritesView;
                    break;
                }
                if ("history".equals(entry) && isMenuViewAvailable(historyView)) {
                    fallback = historyView;
                    break;
                }
                if ("search".equals(entry) && isMenuViewAvailable(searchMenuView)) {
                    fallback = searchMenuView;
                    break;
                }
                if ("settings".equals(entry) && isMenuViewAvailable(settingsView)) {
                    fallback = settingsView;
                    break;
                }
            }
            if (fallback != null) {
                return fallback;
            }
            return view;
        }
        return view;
    }

    public final void showGroupPicker(View anchor, Object item) {
        String groupType;
        if (item instanceof SerieEntity) {
            groupType = "SERIE";
        } else if (item instanceof FilmEntity) {
            groupType = "VOD";
        } else {
            groupType = null;
        }
        if (groupType != null) {
            List groups = getCustomGroups(groupType);
            // With no custom groups of this type, the item menu is closed and a toast is shown
            // instead of an empty picker.
            if (groups.isEmpty()) {
                closeItemMenu();
                ToastHelper.makeText(this, R.string.custom_groups_picker_empty, 0).show();
            } else {
                // Any picker already open is dismissed first, so at most one exists at a time.
                PopupWindow popup = groupPickerPopup;
                if (popup != null) {
                    popup.dismiss();
                    groupPickerPopup = null;
                }
                groupPickerPopup = GroupPickerPopup.show(this, anchor,
                        getString(R.string.custom_groups_select_group_title,
                        groupType.equals("SERIE") ? getString(R.string.custom_groups_type_series)
                        : getString(R.string.custom_groups_type_movies)), groups,
                        new GroupSelectedCallback(this, item, groupType), new PickerDismissCallback(this, anchor));
            }
        }
    }

    public final void setGridFocusable(boolean focusable) {
        RecyclerView grid = this.recyclerView;
        if (grid == null) {
            return;
        }
        grid.setFocusable(focusable);
        this.recyclerView.setFocusableInTouchMode(focusable);
        // Blocking descendants keeps the D-pad from reaching the grid's items while it is
        // disabled.
        this.recyclerView.setDescendantFocusability(focusable ? ViewGroup.FOCUS_AFTER_DESCENDANTS
                : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.recyclerView.setClickable(focusable);
        this.recyclerView.setEnabled(focusable);
    }

    public final String getItemKey(Object item) {
        if (item instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) item;
            long userId = getUserIdFor(film);
            long playlistId = getPlaylistIdFor(film);
            return buildItemKey("film", userId, film.id, playlistId);
        }
        if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            long userId = getUserIdFor(serie);
            long playlistId = getPlaylistIdFor(serie);
            return buildItemKey("serie", userId, serie.id, playlistId);
        }
        // Only films and series have keys; any other item returns null.
        return null;
    }

    public final String userScopedKey(String key) {
        SessionManager manager = sessionManager;
        if (manager == null) {
            manager = SessionManager.getInstance(this);
            sessionManager = manager;
        }
        long userId;
        if (manager != null) {
            userId = manager.getUserId();
        } else {
            userId = -1L;
        }
        // A user id of -1 means there is no user, so the key is left unscoped.
        if (userId == -1L) {
            return key;
        }
        // Suffixe la clé avec l'identifiant de l'utilisateur
        return key + "_u" + userId;
    }

    public final void loadGroup(long groupId, String name, String type) {
        String resolvedType;
        // A blank or null type falls back to the current content type, and then to "films".
        if (type != null && !type.trim().isEmpty()) {
            resolvedType = type;
        } else {
            String current = contentType;
            resolvedType = current == null ? "films" : current;
        }
        this.groupName = name;
        contentType = resolvedType;
        long playlistId = SessionManager.getInstance(this).getPlaylistId();
        // The last group is remembered per playlist, and only when a playlist is selected (not
        // -1).
        if (playlistId != -1L) {
            SessionManager.getInstance(this).saveLastGroupId(playlistId, groupId);
        }
        boolean grouped = isGroupedContentType(resolvedType);
        boolean favorites = isFavoritesGroup(name);
        boolean history = isHistoryGroup(name);
        if (!favorites && !history) {
            this.isShowingFavorites = false;
            isShowingHistory = false;
            // The flat content adapter is attached only for non-grouped types, and only if the
            // grid does not already hold it, so its listeners are set once each time the adapter
            // is swapped in.
            if (!grouped) {
                RecyclerView.Adapter currentAdapter = recyclerView.getAdapter();
                ContentAdapter contentAdapter = this.adapter;
                if (currentAdapter != contentAdapter) {
                    recyclerView.setAdapter(contentAdapter);
                    this.adapter.setOnFocusChangeListener(this);
                    ContentAdapter listenerTarget = this.adapter;
                    listenerTarget.actionListener = this;
                    listenerTarget.clickListener = this;
                }
            }
            setGroupedViewVisible(false);
        } else {
            this.isShowingFavorites = favorites;
            isShowingHistory = history;
        }
        this.groupName = name;
        contentType = resolvedType;
        this.currentGroupId = groupId;
        this.cacheKey = buildCacheKey(groupId, name, resolvedType);
        cancelPendingLoads();
        // The id is taken after cancelPendingLoads and before the load starts, so the background
        // task carries the id of this load alone; each later call to loadGroup takes a new, higher
        // value.
        long requestId = requestCounter.incrementAndGet();
        String key = this.cacheKey;
        // Pagination state is reset before any load starts, so the new group begins at offset 0
        // with no end reached.
        loadedCount = 0;
        loadingMore = false;
        endReached = false;
        pageOffset = 0;
        resetPagination();
        lastGroupName = this.groupName;
        updateTitles(name, resolvedType);
        // Grouped content types stop here: the grid's group list is cleared and the grouped view
        // is shown, and no page load is started.
        if (grouped) {
            groupList.clear();
            clearGroupedView();
            showGroupedView();
            updateMenuSelection();
            return;
        }
        if (searchActive) {
            clearSearch();
        }
        updateMenuSelection();
        RecyclerView.Adapter currentAdapter = recyclerView.getAdapter();
        if (currentAdapter instanceof ContentAdapter) {
            // Each refresh task is posted twice, first with mode 0 and then with mode 1, to
            // whichever adapter the grid holds at that moment.
            runOnUiThread(new AdapterRefreshTask((ContentAdapter) currentAdapter, 0));
        } else if (currentAdapter instanceof GroupListAdapter) {
            runOnUiThread(new ListAdapterRefreshTask((GroupListAdapter) currentAdapter, 0));
        } else {
            // When the grid has neither kind of adapter, this re-applies the favorites and history
            // flags computed above.
            this.isShowingFavorites = favorites;
            isShowingHistory = history;
        }
        RecyclerView.Adapter refreshedAdapter = recyclerView.getAdapter();
        if (refreshedAdapter instanceof ContentAdapter) {
            runOnUiThread(new AdapterRefreshTask((ContentAdapter) refreshedAdapter, 1));
        } else if (refreshedAdapter instanceof GroupListAdapter) {
            runOnUiThread(new ListAdapterRefreshTask((GroupListAdapter) refreshedAdapter, 1));
        }
        // A fresh single-thread executor is used for each load. shutdown() lets the submitted task
        // finish and then releases the thread.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(new GroupContentLoadTask(this, playlistId, service, favorites, resolvedType, history, groupId,
                requestId, groupId, key, name, 0));
        service.shutdown();
    }

    public final void setSelectedItem(Object item, boolean confirmed) {
        this.selectionConfirmed = confirmed;
        selectedUserId = getUserIdFor(item);
        selectedPlaylistId = getPlaylistIdFor(item);
        if (item instanceof FilmEntity) {
            selectedItemId = ((FilmEntity) item).id;
        } else if (item instanceof SerieEntity) {
            selectedItemId = ((SerieEntity) item).id;
        } else {
            // Any unrecognized item clears all three selection ids to -1.
            selectedItemId = -1;
            selectedUserId = -1L;
            selectedPlaylistId = -1L;
        }
    }

    public final String buildCacheKey(long groupId, String name, String type) {
        String normalizedType = normalizeContentType(type);
        if (name != null) {
            // "Favoris" is matched ignoring case, while the history name comes from a string
            // resource. Either way, the group id plays no part in these special keys.
            if ("Favoris".equalsIgnoreCase(name)) {
                return "special:favoris";
            }
            if (getString(R.string.text_historique_de_lecture).equalsIgnoreCase(name)) {
                return g_2.j("special:history:", normalizedType);
            }
        }
        // Ordinary groups are keyed by normalized type and group id. For example, a normalized
        // type of "films" with groupId 42 gives "films#42". Favorites share one key for every
        // type; history gets one key per type.
        return normalizedType + "#" + groupId;
    }

    public final ArrayList getVisibleGroups(AppDatabase database, String type) {
        try {
            long playlistId = SessionManager.getInstance(this).getPlaylistId();
            long userId = SessionManager.getInstance(this).getUserId();
            // Without both a playlist and a user there is nothing to list, so an empty list is
            // returned. Any exception during the lookup also yields an empty list rather than
            // propagating.
            if (playlistId != -1L && userId != -1L) {
                String normalizedType = normalizeContentType(type);
                String groupType = toGroupType(normalizedType);
                ArrayList playlistGroups = groupDao.getGroupsByPlaylist(playlistId, groupType);
                List groups = new ArrayList<>(playlistGroups);
                ArrayList userGroups = groupDao.getUserGroups(userId, playlistId, groupType);
                // Fusionne les groupes de la playlist et ceux de l'utilisateur, sans doublons
                HashSet ids = new HashSet<>();
                // The ids of the playlist groups are collected first, so the user groups added
                // below skip any id already present. Playlist groups keep their order and come
                // first; user groups are appended after them.
                for (GroupEntity group : (List<GroupEntity>) groups) {
                    if (group != null) {
                        ids.add(group.getId());
                    }
                }
                for (GroupEntity group : (ArrayList<GroupEntity>) userGroups) {
                    if (group == null || ids.contains(group.getId())) {
                        continue;
                    }
                    groups.add(group);
                    ids.add(group.getId());
                }
                if (groups.isEmpty()) {
                    return new ArrayList<>();
                }
                LinkedHashMap visibility = groupVisibilityDao.getVisibilityMap(userId);
                boolean allGroupEnabled;
                // The "All" option is read only for films and series; any other type always runs
                // with it off.
                if (!"films".equalsIgnoreCase(normalizedType) && !"series".equalsIgnoreCase(normalizedType)) {
                    allGroupEnabled = false;
                } else {
                    allGroupEnabled = getSharedPreferences("IPTVPrefs", 0).getBoolean("vod_all_group_enabled", false);
                }
                ArrayList visibleGroups = new ArrayList<>();
                for (GroupEntity group : (List<GroupEntity>) groups) {
                    // Le groupe « Tout » (-1000) n'est gardé que si l'option est activée
                    if (group == null || !allGroupEnabled && group.getId() == -1000L) {
                        continue;
                    }
                    Boolean visible = (Boolean) visibility.get(group.getId());
                    // A per-user visibility entry overrides the group's own isVisible flag. Groups
                    // with no entry fall back to that flag.
                    if (visible != null ? visible.booleanValue() : group.isVisible()) {
                        visibleGroups.add(group);
                    }
                }
                // The synthetic group is added at the top only when the predicate finds no match
                // in the visible list, which keeps the list to a single such entry.
                if (allGroupEnabled && !visibleGroups.stream().anyMatch(new GroupPredicate(3))) {
                    visibleGroups.add(0, createAllGroup(playlistId, userId, groupType));
                }
                // Only VOD and SERIE groups are filtered by content. Any other group type is
                // returned after the visibility filter alone.
                if (!"VOD".equalsIgnoreCase(groupType) && !"SERIE".equalsIgnoreCase(groupType)) {
                    return visibleGroups;
                }
                // Ne garde que les groupes VOD/SERIE qui ont du contenu
                ArrayList groupsWithContent = new ArrayList<>();
                for (GroupEntity group : (ArrayList<GroupEntity>) visibleGroups) {
                    if (groupHasContent(database, group, userId, playlistId, groupType)) {
                        groupsWithContent.add(group);
                    }
                }
                return groupsWithContent;
            }
            return new ArrayList<>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public final void playItem(Object item) {
        long userId = getUserIdFor(item);
        long playlistId = getPlaylistIdFor(item);
        // Playback requires both a user and a playlist resolved from the item; otherwise a session
        // error message is shown. Items that are neither a film nor a series do nothing.
        if (userId != -1L && playlistId != -1L) {
            if (item instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) item;
                Intent intent = new Intent(this, VideoPlayerActivity.class);
                intent.putExtra("filmId", film.id);
                intent.putExtra("filmName", film.name);
                intent.putExtra("videoUrl", film.videoUrl);
                intent.putExtra("posterUrl", film.posterUrl);
                intent.putExtra("backdropUrl", film.backdropUrl);
                intent.putExtra("userId", userId);
                intent.putExtra("playlistId", playlistId);
                // Identifiants de connexion : extras de lancement, sinon préférences enregistrées
                Intent launchIntent = getIntent();
                if (launchIntent != null) {
                    String serverUrl = launchIntent.getStringExtra("serverUrl");
                    String username = launchIntent.getStringExtra("username");
                    String password = launchIntent.getStringExtra("password");
                    if (serverUrl != null) {
                        intent.putExtra("serverUrl", serverUrl);
                    }
                    if (username != null) {
                        intent.putExtra("username", username);
                    }
                    if (password != null) {
                        intent.putExtra("password", password);
                    }
                }
                // If any of the three credentials is still missing, the saved preferences are
                // consulted. Only non-empty saved values are applied, and these replace whatever
                // extras are already set, including values taken from the launch intent.
                if (intent.getStringExtra("serverUrl") == null || intent.getStringExtra("username") == null
                        || intent.getStringExtra("password") == null) {
                    CredentialsStore credentialsStore = CredentialsStore.getInstance(this);
                    String savedServerUrl = ((SharedPreferences) credentialsStore.preferences).getString("serverUrl", "");
                    SharedPreferences preferences = (SharedPreferences) credentialsStore.preferences;
                    String savedUsername = preferences.getString("username", "");
                    String savedPassword = preferences.getString("password", "");
                    if (savedServerUrl != null && !savedServerUrl.isEmpty()) {
                        intent.putExtra("serverUrl", savedServerUrl);
                    }
                    if (savedUsername != null && !savedUsername.isEmpty()) {
                        intent.putExtra("username", savedUsername);
                    }
                    if (savedPassword != null && !savedPassword.isEmpty()) {
                        intent.putExtra("password", savedPassword);
                    }
                }
                addPlaylistExtras(intent, playlistId);
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.execute(new FilmPlaybackTask(this, userId, playlistId, film, intent, service));
            } else if (item instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) item;
                Executor executor = Executors.newSingleThreadExecutor();
                executor.execute(new EntityTask(this, userId, playlistId, serie, executor, 3));
            }
            return;
        }
        MessageHelper.showMessage(this, R.string.text_erreur_session_utilisateur, this, 0);
    }

    public final void setCheckIcon(ImageView view, boolean checked) {
        if (view == null) {
            return;
        }
        view.setImageResource(checked ? R.drawable.ic_check
                : R.drawable.ic_chevron_right);
        view.setColorFilter(ThemeColors.getColor(checked ? R.color.colorAccent
                : R.color.text_secondary, this));
        // The alpha ranges from 0 to 255: a checked item is fully opaque, an unchecked one is
        // slightly dimmed.
        view.setImageAlpha(checked ? 255 : 190);
    }

    public final void loadGroupedView() {
        if (!isGroupedViewGroup(this.currentGroupId)) {
            return;
        }
        // This flag is set just below, before the request starts, so a second call while a load is
        // running returns here and starts no duplicate request.
        if (groupedLoading) {
            return;
        }
        String type = contentType;
        if (type == null) {
            type = "films";
        }
        if (!"films".equalsIgnoreCase(type) && !"series".equalsIgnoreCase(type)) {
            return;
        }
        SessionManager manager = SessionManager.getInstance(this);
        long userId = manager.getUserId();
        long playlistId = manager.getPlaylistId();
        if (userId != -1L && playlistId != -1L) {
            groupedLoading = true;
            groupedItems.clear();
            GroupedAdapter grouped = this.groupedAdapter;
            if (grouped != null) {
                grouped.notifyDataSetChanged();
            }
            selectedGroupedRow = null;
            groupedFocusIndex = 0;
            groupedStatusText.setVisibility(View.VISIBLE);
            groupedStatusText.setText(getString(R.string.grouped_view_loading));
            // This uses get(), not incrementAndGet(): the grouped load reuses the id of the
            // loadGroup call that selected this group, so its results carry the same id as that
            // selection.
            long requestId = requestCounter.get();
            long groupId = this.currentGroupId;
            String key = this.cacheKey;
            // Chargement en arrière-plan, résultat traité sur le thread principal
            GroupedContentCallable callable = new GroupedContentCallable(this, type, userId, playlistId, 1);
            // The GroupedContentCallable work is scheduled on the hd.f_2.a scheduler, and the two
            // GroupedResultConsumer instances (mode 0 and 1) are delivered on the uc.b_2.a()
            // scheduler. Each gets the request id, group id and cache key read just above.
            dd.c_2 single = new cd.b_2(callable, 1).e(hd.f_2.a);
            uc.e_2 mainScheduler = uc.b_2.a();
            ad.c_2 disposable = new dd.c_2(single, mainScheduler, 0).b(
                    new GroupedResultConsumer(this, requestId, groupId, key, 0),
                    new GroupedResultConsumer(this, requestId, groupId, key, 1));
            // The subscription is kept in the activity's disposables container so it has an owner
            // after this method returns.
            disposables.b(disposable);
            return;
        }
        groupedStatusText.setVisibility(View.VISIBLE);
        groupedStatusText.setText(getString(R.string.grouped_view_error));
    }

    public final boolean handleBackNavigation() {
        boolean popupClosed = closeOpenPopup();
        boolean handled = true;
        // An open popup consumes the back press before anything else.
        if (popupClosed) {
            return true;
        }
        RecyclerView grid = this.recyclerView;
        // Back is handled only when focus is in the grid or content area, or inside the My Wave
        // container in that mode. Otherwise false is returned so the caller can apply its default
        // handling.
        if (grid == null || !grid.hasFocus()) {
            View currentFocus = getCurrentFocus();
            if (currentFocus == null || !isInContentArea(currentFocus)
                    && (!this.isZalriRixMode || !isDescendantOf(currentFocus, zalriRixContainer))) {
                return false;
            }
        }
        if (isDetailsOpen) {
            closeDetails();
            return true;
        }
        boolean zalriRix = this.isZalriRixMode;
        if (zalriRix) {
            View view = getMenuViewForContentType();
            if (view != null) {
                view.requestFocus();
            } else {
                handled = false;
            }
            return handled;
        }
        if (!isShowingFavorites && !isShowingHistory) {
            String type = null;
            if (!zalriRix) {
                if (!"films".equals(contentType) && !"series".equals(contentType)) {
                    if (contentType == null) {
                        ContentAdapter contentAdapter = this.adapter;
                        if (contentAdapter != null && contentAdapter.items.size() > 0) {
                            Object first = this.adapter.getItem(0);
                            if (first instanceof FilmEntity) {
                                type = "films";
                            } else if (first instanceof SerieEntity) {
                                type = "series";
                            }
                        }
                    }
                } else {
                    type = contentType;
                }
            }
            // When a films or series type is known, back switches to that type's screen after the
            // transition; otherwise focus moves to the matching menu entry.
            if (type != null) {
                runAfterTransition(new ContentTypeTask(this, type, 4));
                return true;
            }
            View view = getMenuViewForContentType();
            if (view != null) {
                view.requestFocus();
            } else {
                handled = false;
            }
            return handled;
        }
        View view = getMenuViewForContentType();
        if (view != null) {
            view.requestFocus();
        } else {
            handled = false;
        }
        return handled;
    }

    public final void runItemAction(Object item) {
        long userId = getUserIdFor(item);
        long playlistId = getPlaylistIdFor(item);
        // Runs the action in the background only when the item resolves to a user and a playlist;
        // otherwise a UI task is posted instead.
        if (userId != -1L && playlistId != -1L) {
            runInBackground(new androidx.media3.exoplayer.audio.h_2(this, item, userId, playlistId, 5));
            return;
        }
        runOnUiThread(new ActivityUiTask(this, 12));
    }

    public final void setMenuFocusable(boolean focusable) {
        View menu = this.staticMenu;
        if (menu == null) {
            menu = findViewById(R.id.static_menu);
        }
        if (menu != null) {
            menu.setFocusable(focusable);
            menu.setFocusableInTouchMode(focusable);
            if (menu instanceof ViewGroup) {
                ((ViewGroup) menu).setDescendantFocusability(focusable ? ViewGroup.FOCUS_AFTER_DESCENDANTS
                        : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }
        int[] menuIds = {R.id.menuProfileClickable,
                R.id.menuFilmsClickable, R.id.menuSeriesClickable,
                R.id.menuZalriRixClickable, R.id.menuChainesClickable,
                R.id.menuFavorisClickable,
                R.id.menuHistoryClickable, R.id.menuSearchClickable,
                R.id.menuSettingsClickable};
        // The bound of 9 must match the length of menuIds.
        for (int i = 0; i < 9; i++) {
            View view = findViewById(menuIds[i]);
            if (view != null) {
                view.setFocusable(focusable);
                view.setFocusableInTouchMode(focusable);
                view.setClickable(focusable);
                view.setEnabled(focusable);
            }
        }
        // Retire le focus du menu lorsqu'il devient inaccessible
        if (!focusable && menu != null) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null && isDescendantOf(currentFocus, menu)) {
                currentFocus.clearFocus();
            }
        }
    }
}
