package com.albevo.wave_iptv;

import text.StringFormatter;

import callback.ProgressCallback;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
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
import androidx.media3.exoplayer.audio.i_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.o1_2;
import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import common.AppFlags;
import common.ContentActionListener;
import common.ContentClickListener;
import common.ContentFocusListener;
import common.DatabaseTask;
import common.FilmTask;
import app.epg.FilmsAdapter;
import common.FilmsCallback;
import app.epg.FilmsGroupsAdapter;
import common.FilmsTask;
import common.GroupActionsAdapter;
import common.ImageLoader;
import common.IntKeyExtractor;
import common.MediaRepository;
import common.PlaybackController;
import common.SerieTask;
import common.SortMenu;

import layout.GridDecoration;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import player.PlayerController;
import player.PlayerListener;

import progress.EpisodeProgressWriter;

import session.SessionState;

import tasks.TaskQueue;

public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, ContentClickListener, ContentFocusListener, ContentActionListener {
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public String typeLabel;
    public int gridColumnCount;
    public Handler backgroundHandler;
    public int gridRowCount;
    public FilmsGroupsAdapter groupAdapter;
    public ImageView backdropImage;
    public int itemWidth;
    public TextView titleText;
    public boolean loading;
    public AppDatabase database;
    public TextView yearText;
    public i2_2 contentLoader;
    public TextView durationText;
    public TextView genreText;
    public PopupWindow loadingPopup;
    public TextView directorText;
    public View headerView;
    public TextView castText;
    public View footerView;
    public TextView descriptionText;
    public ValueAnimator progressAnimator;
    public TextView ratingText;
    public TextView emptyText;
    public AnimatorSet focusAnimatorSet;
    public TextView releaseDateText;
    public GridDecoration gridDecoration;
    public FilmsTask pendingTask;
    public RatingBar detailRating;
    public ProgressCallback progressCallback;
    public AnimatorSet detailsAnimatorSet;
    public BroadcastReceiver updateReceiver;
    public PlaybackController playbackController;
    public ImageLoader imageLoader;
    public h_2 browseHelper;
    public WeakReference focusedViewRef;
    public View lastFocusedView;
    public String searchQuery;
    public i_2 audioHelper;
    public String lastSearchQuery;
    public PlayerController playerController;
    public SearchView titleSearchInput;
    public PlayerListener playerListener;
    public View searchContainer;
    public h_2 gridHelper;
    public UserDao userDao;
    public TextView countText;
    public GridLayoutManager gridLayoutManager;
    public FilmsGroupsAdapter customGroupAdapter;
    public ShapeableImageView menuProfileAvatar;
    public GroupDao groupDao;
    public View overlayView;
    public TextView menuProfileName;
    public GroupVisibilityDao groupVisibilityDao;
    public TextView sectionTitleText;
    public LinearLayout menuProfileClickable;
    public TextView groupTitleText;
    public View menuContainer;
    public TextView sortLabelText;
    public TextView[] menuLabels;
    public AlertDialog activeDialog;
    public DrawerLayout drawerLayout;
    public AnimatorSet menuAnimatorSet;
    public UpdateViewModel updateViewModel;
    public RecyclerView groupsRecycler;
    public int expandedMenuWidth;
    public int collapsedMenuWidth;
    public float expandedMenuOffset;
    public String selectedGroupName;
    public String sectionName;
    public ImageButton searchButton;
    public View searchBar;
    public ImageButton clearSearchButton;
    public SortMenu sortMenu;
    public View filmsMenuItem;
    public View groupsPanel;
    public View seriesMenuItem;
    public RecyclerView customGroupsRecycler;
    public View historyMenuItem;
    public TextView groupsTitleText;
    public View favoritesMenuItem;
    public View groupToggleContainer;
    public MediaRepository mediaRepository;
    public FrameLayout playerContainer;
    public View groupActionManageCustomGroups;
    public TextView dialogTitleText;
    public TextView dialogMessageText;
    public SessionState sessionState;
    public View selectionView;
    public FilmsAdapter adapter;
    public GroupActionsAdapter groupActionsAdapter;
    public RecyclerView recyclerView;
    public ExecutorService ioExecutor;
    public String selectedCategory;
    public int itemHeight;
    public Handler workerHandler;
    public final HashMap positionCache;
    public boolean menuVisible;
    public final Handler mainHandler;
    public boolean searchActive;
    public String contentFilter;
    public View previousFocusView;
    public long selectedGroupId;
    public boolean scrolling;
    public boolean detailsVisible;
    public final ArrayList films;
    public boolean groupsVisible;
    public long lastContentId;
    public long lastClickTime;
    public final Set loadedIds;
    public volatile boolean loadCancelled;
    public final AtomicLong loadToken;
    public final FilmsCallback focusCallback;
    public int loadedCount;
    public boolean sortDialogShown;
    public boolean filterChanged;
    public String sortOrder;
    public int pendingFocusPosition;
    public final Handler searchHandler;
    public final Handler focusHandler;
    public final ArrayList groups;
    public boolean firstLoad;
    public int retryCount;
    public boolean restoring;
    public boolean reloadPending;
    public int scrollOffset;
    public int scrollPosition;
    public boolean editMode;
    public boolean moveMode;
    public boolean deleteMode;
    public int pageIndex;
    public boolean longPressHandled;
    public int lastFocusedPosition;
    public long lastKeyTime;
    public int totalCount;
    public int selectedGroupPosition;
    public final HashMap groupCounts;
    public boolean groupsLoaded;
    public int currentPage;
    public int selectedMenuIndex;
    public boolean itemsLoaded;
    public long playlistId;
    public long userId;
    public boolean historyMode;
    public String historyFilter;
    public boolean favoritesMode;
    public String favoritesFilter;
    public final ConcurrentHashMap progressCache;
    public final TaskQueue taskQueue;
    public final ConcurrentHashMap groupCountCache;
    public final ExecutorService serialExecutor;
    public final ArrayList customGroups;
    public boolean trailerPlaying;
    public boolean previewEnabled;
    public boolean receiverRegistered;
    public boolean destroyed;
    public boolean resumed;
    public boolean syncing;
    public boolean updateChecked;
    public boolean menuAnimating;
    public boolean autoFocusEnabled;
    public boolean animationsEnabled;
    public boolean keyRepeatActive;
    public boolean navigationLocked;
    public volatile boolean refreshRunning;
    public volatile boolean refreshQueued;
    public final o1_2 scrollListener;
    public boolean customGroupsVisible;
    public boolean customGroupsEditing;
    public ArrayList visibleGroups;
    public long pendingGroupId;
    public int visibleItemCount;
    public boolean backPressedOnce;
    public long lastScrollTime;
    public long lastSyncTime;
    public long lastFocusTime;
    public long lastRefreshTime;
    public int loadGeneration;
    public final Handler uiHandler;
    public String pendingSearchText;
    public final Handler refreshHandler;
    public final AtomicLong requestCounter;
    public volatile boolean countsLoading;
    public final Handler scrollHandler;
    public boolean dialogShowing;
    public boolean welcomeShown;
    public boolean rootSectionOpened;
    public final Handler updateHandler;
    public boolean firstResume;
    public long lastBackTime;
    public final FilmsTask hideDetailsTask;
    public final FilmsTask refreshTask;
    public final FilmsTask focusTask;
    public final TaskQueue countQueue;

    public FilmsActivity() {
        new ArrayList<>();
        positionCache = new HashMap<>();
        menuVisible = false;
        mainHandler = new Handler(Looper.getMainLooper());
        searchActive = false;
        contentFilter = "all";
        previousFocusView = null;
        selectedGroupId = -1L;
        scrolling = false;
        detailsVisible = false;
        films = new ArrayList<>();
        groupsVisible = false;
        lastContentId = -1L;
        lastClickTime = 0L;
        // This set is backed by a ConcurrentHashMap, so background loaders and the UI thread can
        // add ids without extra locking.
        loadedIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
        loadCancelled = false;
        loadToken = new AtomicLong();
        focusCallback = new FilmsCallback(this, 15);
        loadedCount = 0;
        sortDialogShown = false;
        filterChanged = false;
        sortOrder = "date_ajout";
        pendingFocusPosition = -1;
        searchHandler = new Handler();
        focusHandler = new Handler();
        groups = new ArrayList<>();
        firstLoad = true;
        retryCount = 0;
        restoring = false;
        reloadPending = false;
        scrollOffset = 0;
        scrollPosition = 0;
        editMode = false;
        moveMode = false;
        deleteMode = false;
        pageIndex = 0;
        longPressHandled = false;
        lastFocusedPosition = -1;
        lastKeyTime = 0L;
        totalCount = 0;
        selectedGroupPosition = -1;
        groupCounts = new HashMap<>();
        groupsLoaded = false;
        currentPage = 0;
        selectedMenuIndex = -1;
        itemsLoaded = false;
        playlistId = -1L;
        userId = -1L;
        historyMode = false;
        historyFilter = "all";
        favoritesMode = false;
        favoritesFilter = "all";
        progressCache = new ConcurrentHashMap<>();
        taskQueue = new TaskQueue(0);
        groupCountCache = new ConcurrentHashMap<>();
        serialExecutor = Executors.newSingleThreadExecutor();
        customGroups = new ArrayList<>();
        trailerPlaying = false;
        previewEnabled = false;
        receiverRegistered = false;
        destroyed = false;
        resumed = false;
        syncing = false;
        updateChecked = false;
        menuAnimating = false;
        autoFocusEnabled = true;
        animationsEnabled = true;
        keyRepeatActive = false;
        navigationLocked = false;
        refreshRunning = false;
        refreshQueued = false;
        scrollListener = new o1_2(this, 2);
        customGroupsVisible = false;
        customGroupsEditing = false;
        visibleGroups = new ArrayList<>();
        pendingGroupId = -1L;
        visibleItemCount = 0;
        backPressedOnce = false;
        lastScrollTime = 0L;
        // MIN_VALUE marks that no sync has happened yet, as distinct from a sync at time 0.
        lastSyncTime = Long.MIN_VALUE;
        lastFocusTime = 0L;
        lastRefreshTime = 0L;
        loadGeneration = 0;
        uiHandler = new Handler(Looper.getMainLooper());
        pendingSearchText = "";
        refreshHandler = new Handler(Looper.getMainLooper());
        requestCounter = new AtomicLong(0L);
        countsLoading = false;
        scrollHandler = new Handler(Looper.getMainLooper());
        dialogShowing = false;
        welcomeShown = false;
        rootSectionOpened = false;
        updateHandler = new Handler(Looper.getMainLooper());
        firstResume = true;
        lastBackTime = 0L;
        hideDetailsTask = new FilmsTask(this, 5);
        refreshTask = new FilmsTask(this, 0);
        focusTask = new FilmsTask(this, 1);
        countQueue = new TaskQueue(0);
    }

    // Resizes the static side menu and shifts the drawer to match its expanded or collapsed state.
    public static void updateStaticMenuWidth(FilmsActivity activity) {
        View view = activity.findViewById(R.id.static_menu);
        if (view != null) {
            boolean expanded = activity.isMenuExpanded();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (expanded) {
                layoutParams.width = activity.expandedMenuWidth;
                view.setLayoutParams(layoutParams);
                activity.expandMenuLabels();
                View drawer = activity.drawerLayout;
                if (drawer != null) {
                    // When expanded, the drawer is shifted by the extra menu width on top of its
                    // base offset. When collapsed, it goes back to the base offset, so the two
                    // states stay symmetric.
                    drawer.setTranslationX(activity.getBaseTranslationX() + activity.expandedMenuOffset);
                }
            } else {
                layoutParams.width = activity.collapsedMenuWidth;
                view.setLayoutParams(layoutParams);
                activity.collapseMenuLabels();
                View drawer = activity.drawerLayout;
                if (drawer != null) {
                    drawer.setTranslationX(activity.getBaseTranslationX());
                }
            }
        }
    }

    // Returns the first unwatched episode after the given season/episode, or the first episode of the
    // first season when none is found.
    public static EpisodeEntity findNextEpisode(AppDatabase database, long userId, long playlistId, int serieId, int season, int episode) {
        // The season numbers are sorted in place, so the walk goes in ascending season order
        // regardless of the order the DAO returns them in.
        ArrayList list = database.episodeDao().getSeasonNumbers(String.valueOf(serieId));
        Collections.sort(list);
        // Without a starting season and episode there is no position to search from, so the first
        // episode of the lowest season counts as the answer, subject to the watched check below.
        // Example: season 0, episode 0 returns the first unwatched episode of the sorted seasons.
        int found = season == 0 && episode == 0 ? 1 : 0;
        for (Integer integer : (ArrayList<Integer>) list) {
            int seasonNumber = integer;
            // Seasons below the starting one are skipped. The starting season is still walked, so
            // the matching episode can set the found flag.
            if (seasonNumber < season) {
                continue;
            }
            ArrayList episodes = database.episodeDao().getEpisodesBySeason(seasonNumber, String.valueOf(serieId));
            Collections.sort(episodes, Comparator.comparingInt(new IntKeyExtractor(3)));
            for (EpisodeEntity entity : (ArrayList<EpisodeEntity>) episodes) {
                // Once the starting episode has been passed, every later episode is a candidate.
                // Watched ones are skipped, and the first one not marked watched is returned,
                // including an episode with no progress row at all.
                if (found != 0) {
                    EpisodeProgressEntity progress = database.episodeProgressDao().getProgress(userId, playlistId, entity.id);
                    if (progress != null && progress.isWatched()) {
                        continue;
                    }
                    return entity;
                }
                // The flag is set after the candidate check, so the starting episode itself is
                // never returned, only episodes after it.
                if (seasonNumber == season && entity.episodeNumber == episode) {
                    found = 1;
                }
            }
        }
        // When every later episode is watched, or the starting episode is never found, the result
        // wraps around to the first episode of the first season. That episode is returned whether
        // or not it has been watched.
        if (!list.isEmpty()) {
            EpisodeDao dao = database.episodeDao();
            String s = String.valueOf(serieId);
            ArrayList episodes = dao.getEpisodesBySeason((Integer) list.get(0), s);
            if (!episodes.isEmpty()) {
                Collections.sort(episodes, Comparator.comparingInt(new IntKeyExtractor(3)));
                return (EpisodeEntity) episodes.get(0);
            }
        }
        // Null is returned only when the series has no seasons, or its first season has no
        // episodes.
        return null;
    }

    public static long addedTimeMillis(Map map, Object o) {
        String s;
        if (o instanceof FilmEntity) {
            FilmEntity entity = (FilmEntity) o;
            // The keys built here must match the format used by loadCustomGroupTimes, or map
            // lookups will always miss.
            s = movieKey(entity.playlistId, entity.id);
        } else if (o instanceof SerieEntity) {
            SerieEntity entity = (SerieEntity) o;
            s = serieKey(entity.playlistId, entity.id);
        } else {
            s = null;
        }
        long fallback = 0L;
        // A positive time from the map wins. A missing key, a null value, or a zero or negative
        // value falls back to the entity's own added seconds.
        if (s != null && map != null) {
            Long time = (Long) map.get(s);
            if (time != null && time > 0L) {
                return time;
            }
        }
        int seconds = addedSeconds(o);
        // Seconds are widened to long before multiplying, so large values do not overflow int.
        // Example: 1,700,000,000 seconds becomes 1,700,000,000,000 ms. A non-positive value gives
        // 0.
        return seconds > 0 ? seconds * 1000L : fallback;
    }

    // Sets the alpha of every TextView inside the given view tree.
    public static void setTextAlpha(View view, float alpha, long duration, boolean animate) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            // Any running animation is cancelled first, so a previous fade cannot overwrite the
            // alpha set now.
            view.animate().cancel();
            if (animate) {
                view.animate().alpha(alpha).setDuration(duration).setInterpolator(new LinearInterpolator()).start();
            } else {
                view.setAlpha(alpha);
            }
            return;
        }
        // The method recurses through nested groups. Views that are neither TextView nor
        // ViewGroup, such as images, are left unchanged.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextAlpha(group.getChildAt(i), alpha, duration, animate);
            }
        }
    }

    // Position of the same column in the next grid row, clamped to the last item of that row;
    // -1 when there is no next row.
    public static int positionBelow(int position, int spanCount, int itemCount) {
        // A negative or out-of-range position, or a span of zero or less, gives -1. The span check
        // also guards against division by zero.
        if (position >= 0 && position < itemCount && spanCount > 0) {
            // This is the index of the first item in the row after the current one. Example:
            // position 7 with span 3 is row 2, so the next row starts at 9.
            int nextRowStart = (position / spanCount + 1) * spanCount;
            // When the current row is the last one, there is no row below it.
            if (nextRowStart >= itemCount) {
                return -1;
            }
            // The next row may be partial, so this caps the target at the last existing item.
            // Example: with 10 items, span 3 and position 5, the next row starts at 6, min is 8,
            // and the target is 8.
            int min = Math.min(itemCount - 1, nextRowStart + spanCount - 1);
            int target = position % spanCount + nextRowStart;
            if (target <= min) {
                return target;
            }
            // This branch is reached when the next row is shorter than the current column index.
            // Example: with 8 items, span 3 and position 5, the target 8 is beyond the last item
            // 7, so 7 is returned.
            return min;
        }
        return -1;
    }

    public static void showUnlessHidden(View view, EpisodeProgressWriter writer, String key) {
        if (view == null) {
            return;
        }
        // The values 0 and 8 are VISIBLE and GONE, so a hidden key removes the view from the
        // layout instead of leaving a blank space.
        view.setVisibility(!((HashSet) writer.hiddenKeys).contains(key) ? 0 : 8);
    }

    public static String toContentType(String s) {
        if ("series".equalsIgnoreCase(s)) {
            return "SERIE";
        }
        if ("live".equalsIgnoreCase(s)) {
            return "LIVE";
        }
        return "VOD";
    }

    public static String getRootSection(Intent intent) {
        if (intent == null) {
            return null;
        }
        String stringExtra = intent.getStringExtra("tv_home_root_section");
        // Only history and favorites are accepted. Any other extra value yields null, which means
        // no root section.
        if (!"history".equals(stringExtra) && !"favorites".equals(stringExtra)) {
            return null;
        }
        return stringExtra;
    }

    public static String toSectionName(String s) {
        if (s == null) {
            return "films";
        }
        if ("VOD".equalsIgnoreCase(s)) {
            return "films";
        }
        if ("SERIE".equalsIgnoreCase(s)) {
            return "series";
        }
        if ("LIVE".equalsIgnoreCase(s)) {
            return "chaines";
        }
        // Unlike toSectionKey, LIVE maps to chaines here. Other values are lowercased with the
        // default locale.
        return s.toLowerCase();
    }

    public static boolean matchesFilm(int id, long userId, long playlistId, Object o) {
        boolean z = o instanceof FilmEntity;
        boolean result = false;
        if (!z) {
            return false;
        }
        FilmEntity entity = (FilmEntity) o;
        if (entity.id != id) {
            return false;
        }
        // An id of -1 for either the user or the playlist means unscoped, so the content id alone
        // decides the match.
        if (userId != -1L && playlistId != -1L) {
            return entity.userId == userId && entity.playlistId == playlistId ? true : result;
        }
        return true;
    }

    public static boolean matchesSerie(int id, long userId, long playlistId, Object o) {
        boolean z = o instanceof SerieEntity;
        boolean result = false;
        if (!z) {
            return false;
        }
        SerieEntity entity = (SerieEntity) o;
        if (entity.id != id) {
            return false;
        }
        if (userId != -1L && playlistId != -1L) {
            return entity.userId == userId && entity.playlistId == playlistId ? true : result;
        }
        return true;
    }

    // Compares two group lists by id, display name and order.
    public static boolean sameGroups(ArrayList list, ArrayList other) {
        if (list == other) {
            return true;
        }
        // Exactly one list being null makes them differ. Both being null is handled by the
        // reference check above.
        if (list != null && other != null) {
            if (list.size() != other.size()) {
                return false;
            }
            for (int i = 0; i < list.size(); i++) {
                GroupEntity entity = (GroupEntity) list.get(i);
                GroupEntity otherEntity = (GroupEntity) other.get(i);
                // Identical references, including two nulls at the same index, count as equal.
                // Only the case where exactly one side is null makes the lists differ.
                if (entity != otherEntity) {
                    if (entity == null || otherEntity == null) {
                        return false;
                    }
                    if (entity.getId() != otherEntity.getId()) {
                        return false;
                    }
                    // The displayed name is compared, meaning the custom name when set, otherwise
                    // the original. A rename therefore counts as a difference even when the ids
                    // match.
                    if (!Objects.equals(entity.getCustomName() != null ? entity.getCustomName()
                            : entity.getOriginalName(),
                            otherEntity.getCustomName() != null ? otherEntity.getCustomName() : otherEntity.getOriginalName())) {
                        return false;
                    }
                    if (entity.getOrder() != otherEntity.getOrder()) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static boolean isFeatureActive() {
        return AppFlags.enabled && AppFlags.ready;
    }

    public static String normalizeSortOrder(String s) {
        if (s == null) {
            return "date_ajout";
        }
        String s1 = s.trim().toLowerCase(Locale.ROOT);
        // Input is trimmed and lowercased with ROOT locale, so it gives the same result on every
        // device locale. Unknown values fall back to date_ajout, which is also the constructor
        // default.
        switch (s1) {
            case "nom":
            case "note":
            case "type":
            case "date_ajout":
            case "ordre_playlist":
            case "date_sortie":
                return s1;
            default:
                return "date_ajout";
        }
    }

    public static String toSectionKey(String s) {
        if ("VOD".equalsIgnoreCase(s)) {
            return "films";
        }
        // Both the SERIE and SERIES spellings map to series. The null check comes after the named
        // cases, because equalsIgnoreCase with a null argument returns false.
        if (!"SERIE".equalsIgnoreCase(s) && !"SERIES".equalsIgnoreCase(s)) {
            if ("LIVE".equalsIgnoreCase(s)) {
                return "live";
            }
            if (s == null) {
                return "films";
            }
            return s.toLowerCase(Locale.US);
        }
        return "series";
    }

    public static String normalizeContentFilter(String s) {
        if (s == null) {
            return "all";
        }
        String s1 = s.trim().toLowerCase(Locale.ROOT);
        // Only films and series pass through. Everything else, including unknown values, becomes
        // all.
        switch (s1) {
            case "films":
            case "series":
                return s1;
            default:
                return "all";
        }
    }

    // Maps content keys to the time the content was added to a custom group of the given user.
    public static HashMap loadCustomGroupTimes(long groupId, long userId, AppDatabase database) {
        HashMap map = new HashMap<>();
        ArrayList list = database.customGroupEntryDao().getEntries(groupId);
        if (list.isEmpty()) {
            return map;
        }
        for (CustomGroupEntryEntity entity : (ArrayList<CustomGroupEntryEntity>) list) {
            // Entries belonging to other users are ignored even though they share the group.
            if (entity != null && entity.userId == userId) {
                String contentType = entity.contentType;
                long playlistId = entity.playlistId;
                long contentId = entity.contentId;
                String s = null;
                // Entries with no type, an unset playlist of -1, or a non-positive content id
                // produce no key and are skipped.
                if (contentType != null && playlistId != -1L && contentId > 0L) {
                    // Both VOD and MOVIE map to the movie key, and both SERIE and SERIES map to
                    // the serie key. Any other type, such as LIVE, is dropped.
                    if (!"VOD".equalsIgnoreCase(contentType) && !"MOVIE".equalsIgnoreCase(contentType)) {
                        if ("SERIE".equalsIgnoreCase(contentType) || "SERIES".equalsIgnoreCase(contentType)) {
                            s = serieKey(playlistId, contentId);
                        }
                    } else {
                        s = movieKey(playlistId, contentId);
                    }
                }
                if (s == null) {
                    continue;
                }
                Date addedAt = entity.addedAt;
                long time;
                if (addedAt != null) {
                    time = addedAt.getTime();
                } else {
                    time = 0L;
                }
                // When there is no usable added date, the entry's row id is used as the ordering
                // value instead. Such values are far smaller than real epoch milliseconds, so
                // these entries sort as the oldest.
                if (time <= 0L) {
                    time = entity.id;
                }
                // A later entry with the same key overwrites an earlier one, so duplicates keep
                // the time of the last entry listed.
                map.put(s, time);
            }
        }
        return map;
    }

    public static String movieKey(long playlistId, long contentId) {
        return StringFormatter.startBuilder(playlistId, "movie:", ":").append(contentId).toString();
    }

    public static String buildKey(String s, long first, int index, long second) {
        return s + "_" + first + "_" + second + "_" + index;
    }

    public static String serieKey(long playlistId, long contentId) {
        return StringFormatter.startBuilder(playlistId, "serie:", ":").append(contentId).toString();
    }

    public static ArrayList page(int limit, int offset, List list) {
        // An offset at or past the end gives an empty list instead of an exception from subList. A
        // fresh copy is always returned, so callers can change it without affecting the source
        // list.
        if (!list.isEmpty() && offset < list.size()) {
            int size = list.size();
            // A limit of zero or less means no limit, so the rest of the list is returned.
            // Example: with limit 20, offset 40 and size 50, items 40 to 49 are returned.
            int end = limit > 0 ? Math.min(list.size(), limit + offset) : size;
            return new ArrayList<>(list.subList(offset, end));
        }
        return new ArrayList<>();
    }

    public static float parseFloatOrZero(String s) {
        if (s != null && !s.isEmpty()) {
            try {
                return Float.parseFloat(s);
            } catch (NumberFormatException e) {
                return 0.0F;
            }
        }
        return 0.0F;
    }

    public static boolean applyToAllFilms(long userId, long playlistId, AppDatabase database) {
        // One background task is queued per film, and a final DatabaseTask is queued after them.
        // An empty list queues nothing and returns false.
        ArrayList list = database.filmDao().getFilms(userId, playlistId);
        if (list.isEmpty()) {
            return false;
        }
        for (FilmEntity entity : (ArrayList<FilmEntity>) list) {
            runInBackground(new FilmTask(database, userId, playlistId, entity, 1));
        }
        runInBackground(new DatabaseTask(database, userId, playlistId, 3));
        return true;
    }

    public static Integer parseNonNegativeInt(String s) {
        Integer integer = null;
        if (s != null && !s.trim().isEmpty()) {
            try {
                int parseInt = Integer.parseInt(s.trim());
                // Negative numbers are treated like unparsable text, so the result is null in both
                // cases.
                if (parseInt >= 0) {
                    integer = parseInt;
                }
            } catch (NumberFormatException e) {}
        }
        return integer;
    }

    public static boolean includesFilms(String s) {
        // Null counts as no filter, so it includes films. includesSeries follows the same rule.
        return s == null || "all".equalsIgnoreCase(s) || "films".equalsIgnoreCase(s);
    }

    public static boolean applyToAllSeries(long userId, long playlistId, AppDatabase database) {
        ArrayList list = database.serieDao().getSeries(userId, playlistId);
        if (list.isEmpty()) {
            return false;
        }
        // A single timestamp is taken once, so every series in this batch gets the same time.
        long currentTimeMillis = System.currentTimeMillis();
        for (SerieEntity entity : (ArrayList<SerieEntity>) list) {
            ArrayList episodes = database.episodeDao().getEpisodesForSerie(userId, playlistId, String.valueOf(entity.id));
            runInBackground(new SerieTask(episodes, database, userId, playlistId, currentTimeMillis, entity, 1));
        }
        runInBackground(new DatabaseTask(database, userId, playlistId, 4));
        return true;
    }

    public static boolean includesSeries(String s) {
        return s == null || "all".equalsIgnoreCase(s) || "series".equalsIgnoreCase(s);
    }

    // Assumes content is present when the count cannot be determined.
    public static boolean hasContentForGroup(AppDatabase database, GroupEntity entity, long userId, long playlistId, String s) {
        boolean result = false;
        if (entity == null) {
            return false;
        }
        long id = entity.getId();
        // The id -1000 is always reported as having content, without querying.
        if (id == -1000L) {
            return true;
        }
        try {
            if ("VOD".equalsIgnoreCase(s)) {
                // Custom groups are counted per user only, with no playlist id. Regular groups are
                // scoped by both user and playlist.
                if (entity.isCustom()) {
                    return database.filmDao().countInCustomGroup(userId, id) > 0 ? true : result;
                }
                return database.filmDao().countInGroup(userId, playlistId, id) > 0 ? true : result;
            }
            if ("SERIE".equalsIgnoreCase(s)) {
                if (entity.isCustom()) {
                    return database.serieDao().countInCustomGroup(userId, id) > 0 ? true : result;
                }
                return database.serieDao().countInGroup(userId, playlistId, id) > 0 ? true : result;
            }
        } catch (Exception e) {
            Log.w("FilmsActivity", "hasContentForGroup: unable to determine count for groupId=" + id, e);
        }
        return true;
    }
}
