package com.albevo.wave_iptv;

import android.content.Context;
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
import app.customgroups.CustomGroupRepository;
import androidx.media3.exoplayer.audio.i_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.imageview.ShapeableImageView;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import app.epg.RowDeleteTask;
import app.epg.FilmProgressSaver2;
import app.epg.FilmsAdapter;
import app.epg.FilmsGroupsAdapter;
import app.epg.SortKeyExtractor;
import common.SerieTask;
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
import app.dao.AnimationCallback;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Property;
import android.view.ViewParent;
import androidx.recyclerview.widget.y_2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import app.epg.PlaylistEntitySupplier;
import app.epg.DispatchTask;
import app.epg.DispatchRunnable;
import app.epg.IndexSelectionListener;
import app.epg.FocusCallback;
import app.epg.FilmsUiAction;
import app.epg.GroupLoadTask2;
import app.epg.FocusTask;
import app.epg.FilmsLoadTask4;
import app.epg.AppHelpers;
import app.epg.FilmsActionTask;
import app.epg.ContentLoadTask;
import app.epg.FilmsLoadTask6;
import app.epg.FilmsPollTask;
import app.history.FilmsHistoryAdapter;
import java.util.concurrent.CompletableFuture;
import app.epg.PlaylistInfo;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import androidx.media3.exoplayer.video.k_2;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import app.epg.FilmsFocusTask;
import app.epg.FilmsActivityTask;
import app.epg.MarkerInterface2;
import app.epg.FilmsListAdapter;
import app.epg.ChannelHistoryManager;
import app.epg.FilmsBroadcastReceiver;
import app.epg.DeferredUiTask2;
import app.epg.FilmsActionRunnable;
import java.util.concurrent.Executor;
import app.session.SessionManager;
import app.data.EpisodeProgressWriter;
import app.util.MenuFocusHelper;
import android.view.animation.Animation;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.epg.UpdateTask;
import app.epg.FilmsCallback;
import app.epg.FilmsScrollRunnable;
import app.epg.SectionViewHolder2;
import app.epg.GroupAdapter2;
import app.epg.FilmsDelayedTask;
import app.epg.GroupCountTask;
import app.epg.FilmsLoadTask5;
import app.epg.DeferredViewAction;
import app.epg.FilmPositionTask;
import app.util.AppPreferences;
import app.epg.ClearListTask;

import app.epg.DeferredRunnable;
import app.epg.FilmsLoadTask;
import app.epg.EntityFilter;
import ui.GroupSelectedCallback;
import app.epg.GroupLoadTask3;
import app.epg.GroupLoadCallback;
import io.reactivex.rxjava3.disposables.Disposable;
import ui.ListAdapterRefreshTask;
import ui.PickerDismissCallback;
import java.util.Iterator;
import java.util.LinkedHashMap;
import obrafen.ui.GroupPickerPopup;
import app.theme.ThemeColors;
import com.albevo.wave_iptv.utils.PreferencesManager;
import android.widget.Toast;
import android.view.KeyEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import app.api.IptvApi;
import app.epg.FilmsGroupTask;
import app.epg.FilmsWidthAnimator;
import app.epg.FocusChildRunnable;
import app.epg.SerieOpenRunnable;
import app.epg.ToastUtils;
import app.epg.Toggleable;
import app.epg.WatchedToggleTask;
import preload.FavoriteCallback;
import java.lang.ref.Reference;
import app.dao.AnimationEndHandler;
import android.animation.Animator;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import app.startup.AnimationUpdateListener;
import app.epg.AnimatorEndListener;
import app.epg.ClearFilmsListener;
import app.epg.DismissListener;
import app.epg.FilmsClickListener;
import app.epg.MediaGroupCountCache;
import app.epg.WidthAnimationListener;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.session.ContentRepository;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.media3.exoplayer.audio.g_2;
import app.async.callbacks.EpgApplyTask;
import app.epg.ValueSupplier;
import app.epg.FilmComparator;
import app.epg.ClickDispatcher;
import app.epg.FavoritesRefreshConsumer;
import app.epg.MediaSortComparator;
import app.epg.PlaylistOrderComparator;
import app.epg.FilmsUpdateTask;
import app.epg.FilmsFocusTask2;
import app.epg.FocusChangeListener3;
import app.epg.ResultConsumer;
import app.analytics.ChannelKeyListener;
import app.util.AppUtils;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import androidx.lifecycle.MutableLiveData;
import app.epg.AppPrefs;
import app.epg.EpgDrawerListener;
import app.epg.FavoritesManager;
import app.epg.FilmsFocusChangeListener;
import app.epg.FilmsKeyHandler;
import app.epg.FilmsObserver;
import app.epg.MenuFocusListener;
import app.epg.FilmsFocusListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.epg.FilterFocusCallback;
import androidx.lifecycle.ViewModelProvider;
import kotlinx.coroutines.flow.StateFlow;
import com.albevo.wave_iptv.update.model.UpdateStep;
import sync.state.UpdateState;
import android.app.Dialog;
import app.epg.ProfileUnlockCallback;
import com.albevo.wave_iptv.entity.UserEntity;
import app.epg.EntityLoadFunction;
import app.epg.FilmsRemoveCallback;
import app.epg.FilmActionTask;
import app.epg.PendingIdQueue;
import app.epg.FilmActionRunnable;
import android.util.LruCache;
import app.epg.GroupScrollState;
import app.epg.GroupUnlockCallback;
import app.epg.SerieCheckTask;
import app.session.EpgStore;
import app.util.DateUtils;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;
import app.epg.ScopeActionTask;
import app.epg.StickyHeaderDecoration;
import app.epg.UiTask;
import app.util.TextScaleConfig;

public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, FocusCallback, MarkerInterface2, app.epg.MarkerInterface, IndexSelectionListener {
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
    public CustomGroupRepository contentLoader;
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
    public i_2 pendingTask;
    public RatingBar detailRating;
    public ProgressCallback progressCallback;
    public AnimatorSet detailsAnimatorSet;
    public BroadcastReceiver updateReceiver;
    public final LruCache<String, Object> imageLoader = new LruCache<>(64);
    public h_2 browseHelper;
    public WeakReference focusedViewRef;
    public View lastFocusedView;
    public String searchQuery;
    public i_2 audioHelper;
    public String lastSearchQuery;
    public SearchView titleSearchInput;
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
    public View filmsMenuItem;
    public View groupsPanel;
    public View seriesMenuItem;
    public RecyclerView customGroupsRecycler;
    public View historyMenuItem;
    public TextView groupsTitleText;
    public View favoritesMenuItem;
    public View groupToggleContainer;
    public FrameLayout playerContainer;
    public View groupActionManageCustomGroups;
    public TextView dialogTitleText;
    public TextView dialogMessageText;
    public View selectionView;
    public FilmsAdapter adapter;
    public RecyclerView recyclerView;
    public ExecutorService ioExecutor;
    public String selectedCategory;
    public int itemHeight;
    public Handler workerHandler;
    public final HashMap positionCache;
    public boolean menuVisible;
    public Handler mainHandler;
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
    public int contentIndex;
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
    public Handler uiHandler;
    public String pendingSearchText;
    public Handler refreshHandler;
    public final AtomicLong requestCounter;
    public volatile boolean countsLoading;
    public Handler scrollHandler;
    public boolean dialogShowing;
    public boolean welcomeShown;
    public boolean rootSectionOpened;
    public final Handler updateHandler;
    public boolean firstResume;
    public long lastBackTime;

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
        contentIndex = 0;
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
        contentCache = new HashMap();
        allEntities = new ArrayList();
        playlistInfoCache = new ConcurrentHashMap();
        delayHandler = new Handler(Looper.getMainLooper());
        pendingItems = new ConcurrentHashMap();
        mediaCountCache = new ConcurrentHashMap();
        backgroundExecutor = Executors.newSingleThreadExecutor();
        lastPostTime = new AtomicLong(0L);
        debounceHandler = new Handler(Looper.getMainLooper());
        // Group visibility changes and group updates both reload the groups (kind 0).
        groupsUpdatedReceiver = new FilmsBroadcastReceiver(this, 0);
        groupVisibilityReceiver = new FilmsBroadcastReceiver(this, 0);
        contentWatchedReceiver = new FilmsBroadcastReceiver(this, 1);
        pendingKeys = ConcurrentHashMap.newKeySet();
        itemsCache = new ConcurrentHashMap();
        groupList = new ArrayList();
        itemCache = new ConcurrentHashMap();
        cachedListsByType = new HashMap();
        mainHandler2 = new Handler(Looper.getMainLooper());
        mainHandler3 = new Handler(Looper.getMainLooper());
        delayedHandler = new Handler(Looper.getMainLooper());
        countCache = new HashMap();
        delayHandler3 = new Handler(Looper.getMainLooper());
        moviesList = new ArrayList();
        groupCache = new ConcurrentHashMap();
        pollHandler = new Handler(Looper.getMainLooper());
        retryHandler = new Handler(Looper.getMainLooper());
        filterHandler = new Handler(Looper.getMainLooper());
        cachedItems = new ArrayList();
        delayHandler2 = new Handler(Looper.getMainLooper());
        groupedItems = new ArrayList();
        handler = new Handler(Looper.getMainLooper());
    }

    // Resizes the static side menu and shifts the drawer to match its expanded or collapsed state.
    public static void updateStaticMenuWidth(FilmsActivity activity) {
        View view = activity.findViewById(R.id.static_menu);
        if (view != null) {
            boolean expanded = activity.menuExpanded;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (expanded) {
                layoutParams.width = activity.expandedMenuWidth;
                view.setLayoutParams(layoutParams);
                activity.showMenuTexts();
                View drawer = activity.drawerLayout;
                if (drawer != null) {
                    // When expanded, the drawer is shifted by the extra menu width on top of its
                    // base offset. When collapsed, it goes back to the base offset, so the two
                    // states stay symmetric.
                    drawer.setTranslationX(activity.getSidePanelWidth() + activity.expandedMenuOffset);
                }
            } else {
                layoutParams.width = activity.collapsedMenuWidth;
                view.setLayoutParams(layoutParams);
                activity.hideMenuLabels();
                View drawer = activity.drawerLayout;
                if (drawer != null) {
                    drawer.setTranslationX(activity.getSidePanelWidth());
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
            ArrayList episodes = database.episodeDao().findForSeason(seasonNumber, String.valueOf(serieId));
            Collections.sort(episodes, Comparator.comparingInt(new SortKeyExtractor(3)));
            for (EpisodeEntity entity : (ArrayList<EpisodeEntity>) episodes) {
                // Once the starting episode has been passed, every later episode is a candidate.
                // Watched ones are skipped, and the first one not marked watched is returned,
                // including an episode with no progress row at all.
                if (found != 0) {
                    EpisodeProgressEntity progress = database.episodeProgressDao().findProgress(playlistId, userId, entity.id);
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
            ArrayList episodes = dao.findForSeason((Integer) list.get(0), s);
            if (!episodes.isEmpty()) {
                Collections.sort(episodes, Comparator.comparingInt(new SortKeyExtractor(3)));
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
        view.setVisibility(!((HashSet) writer.hiddenSections).contains(key) ? 0 : 8);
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
        ArrayList list = database.customGroupEntryDao().listForGroup(groupId);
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
        return StringFormatter.buildMessage(playlistId, "movie:", ":").append(contentId).toString();
    }

    public static String buildKey(String s, long first, int index, long second) {
        return s + "_" + first + "_" + second + "_" + index;
    }

    public static String serieKey(long playlistId, long contentId) {
        return StringFormatter.buildMessage(playlistId, "serie:", ":").append(contentId).toString();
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
        ArrayList list = database.filmDao().findByPlaylist(userId, playlistId);
        if (list.isEmpty()) {
            return false;
        }
        for (FilmEntity entity : (ArrayList<FilmEntity>) list) {
            runInBackgroundStatic(new FilmProgressSaver2(database, userId, playlistId, entity, 1));
        }
        runInBackgroundStatic(new RowDeleteTask(database, userId, playlistId, 3));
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
        ArrayList list = database.serieDao().listSeries(userId, playlistId);
        if (list.isEmpty()) {
            return false;
        }
        // A single timestamp is taken once, so every series in this batch gets the same time.
        long currentTimeMillis = System.currentTimeMillis();
        for (SerieEntity entity : (ArrayList<SerieEntity>) list) {
            ArrayList episodes = database.episodeDao().findForPlaylist(userId, playlistId, String.valueOf(entity.id));
            runInBackgroundStatic(new SerieTask(episodes, database, userId, playlistId, currentTimeMillis, entity, 1));
        }
        runInBackgroundStatic(new RowDeleteTask(database, userId, playlistId, 4));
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
                    return database.filmDao().findCustomGroupFilms(userId, id).size() > 0 ? true : result;
                }
                return database.filmDao().countByGroup(userId, playlistId, id) > 0 ? true : result;
            }
            if ("SERIE".equalsIgnoreCase(s)) {
                if (entity.isCustom()) {
                    return database.serieDao().findCustomGroupSeries(userId, id).size() > 0 ? true : result;
                }
                return database.serieDao().countSeriesByCategory(userId, playlistId, id) > 0 ? true : result;
            }
        } catch (Exception e) {
            Log.w("FilmsActivity", "hasContentForGroup: unable to determine count for groupId=" + id, e);
        }
        return true;
    }
    public int scrollState;
    public FilmsPollTask pollTask;
    public ImageView posterView;
    public int pendingScrollPosition;
    public TextView titleView;
    public TextView subtitleView;
    public TextView countView;
    public FilmsHistoryAdapter historyAdapter;
    public ProgressCallback pendingPosterTask;
    public AnimatorSet detailsAnimator;
    public DispatchRunnable dataLoader;
    public WeakReference activityRef;
    public View menuLayout;
    public String activeGroupFilter;
    public SessionManager sessionManager;
    public SearchView searchView;
    public View emptyView;
    public View loadingView;
    public TextView headerTitleView;
    public AlertDialog errorDialog;
    public String contentType;
    public String lastContentType;
    public ImageButton backButton;
    public View favoriteButton;
    public View menuFilms;
    public RecyclerView groupsRecyclerView;
    public TextView groupsTitleView;
    public View menuSeries;
    public View menuFavorites;
    public FrameLayout overlayContainer;
    public View sortFilterButton;
    public PlaylistInfo currentPlaylistInfo;
    public ExecutorService executor;
    public String groupName;
    public final HashMap contentCache;
    public boolean isLoading;
    public long currentGroupId;
    public boolean deferPosterLoads;
    /** Handed to the grouped adapter as its section listener, which it keeps but never calls. */
    public Object itemFactory;
    public final ArrayList allEntities;
    public int columnCount;
    public int currentIndex;
    public boolean isSearching;
    public String currentLabel;
    public final ConcurrentHashMap playlistInfoCache;
    public boolean isEditMode;
    public volatile boolean workerHandlerReady;
    public ArrayList pendingGroupIds;
    public long lastRefreshMillis;
    public int currentApiCallId;
    public boolean needRefreshAll;
    public boolean filterPanelOpen;
    public boolean filtersChanged;
    public final Handler delayHandler;

    // --- Helpers de comptage groupes ---
    public static HashSet<Long> collectChangedIds(HashMap<Long, Integer> before,
                                                  ConcurrentHashMap<Long, Integer> after) {
        HashSet<Long> changed = new HashSet<Long>();
        HashSet<Long> allKeys = new HashSet<Long>();
        allKeys.addAll(before.keySet());
        if (after != null) {
            allKeys.addAll(after.keySet());
        }
        for (Long k : allKeys) {
            // Null keys are skipped because getOrDefault on a ConcurrentHashMap rejects a null
            // key.
            if (k == null) continue;
            int v1 = before.getOrDefault(k, 0);
            int v2 = (after != null) ? after.getOrDefault(k, 0) : 0;
            if (v1 != v2) changed.add(k);
        }
        return changed;
    }

    // Favoris (films/séries) de chaque playlist, avec leur date de mise à jour par clé
    public static void collectFavorites(AppDatabase database, long userId, List playlists, String contentType,
                                        ArrayList results, HashMap updatedAtByKey) {
        for (PlaylistEntity playlist : (List<PlaylistEntity>) playlists) {
            if (playlist == null) {
                continue;
            }
            long playlistId = playlist.getPlaylistId();
            if (playlistId == -1L) {
                continue;
            }
            if (includesFilms(contentType)) {
                results.addAll(database.filmDao().findFavorites(userId, playlistId));
            }
            if (includesSeries(contentType)) {
                results.addAll(database.serieDao().findFavoriteSeries(userId, playlistId));
            }
            HashMap playlistUpdates = new HashMap<>();
            boolean withMovies = includesFilms(contentType);
            boolean withSeries = includesSeries(contentType);
            if (withMovies) {
                for (MovieFavoriteEntity favorite : (ArrayList<MovieFavoriteEntity>) database.movieFavoriteDao().listByUser(userId, playlistId)) {
                    // Deleted favorites get no timestamp entry even though the DAO lists above may
                    // still contain them; such items sort as undated.
                    if (favorite != null && !favorite.isDeleted) {
                        String key = movieKey(favorite.getPlaylistId(), favorite.getMovieId());
                        long updatedAt = favorite.updatedAt;
                        // A non-positive updatedAt falls back to the added date; with neither, 0
                        // is stored, which compareByUpdatedAt treats as missing and sorts last.
                        if (updatedAt <= 0L) {
                            Date addedDate = favorite.addedDate;
                            if (addedDate != null) {
                                updatedAt = addedDate.getTime();
                            } else {
                                updatedAt = 0L;
                            }
                        }
                        playlistUpdates.put(key, updatedAt);
                    }
                }
            }
            if (withSeries) {
                for (SerieFavoriteEntity favorite : (ArrayList<SerieFavoriteEntity>) database.serieFavoriteDao().listByUser(userId, playlistId)) {
                    if (favorite != null && !favorite.isDeleted) {
                        String key = serieKey(favorite.getPlaylistId(), favorite.getSerieId());
                        long updatedAt = favorite.updatedAt;
                        if (updatedAt <= 0L) {
                            Date addedDate = favorite.addedDate;
                            if (addedDate != null) {
                                updatedAt = addedDate.getTime();
                            } else {
                                updatedAt = 0L;
                            }
                        }
                        playlistUpdates.put(key, updatedAt);
                    }
                }
            }
            updatedAtByKey.putAll(playlistUpdates);
        }
    }

    // Historique (films/séries) de chaque playlist, avec la date de visionnage par clé
    public static void collectHistory(AppDatabase database, long userId, List playlists, String contentType,
                                      ArrayList results, HashMap updatedAtByKey) {
        for (PlaylistEntity playlist : (List<PlaylistEntity>) playlists) {
            if (playlist == null) {
                continue;
            }
            long playlistId = playlist.getPlaylistId();
            if (playlistId == -1L) {
                continue;
            }
            // A playlist with empty history is skipped entirely, so it adds neither rows nor
            // timestamps.
            ArrayList history = database.watchHistoryDao().getAllForPlaylist(userId, playlistId);
            if (history.isEmpty()) {
                continue;
            }
            ArrayList movieIds = new ArrayList<>();
            ArrayList serieIds = new ArrayList<>();
            for (WatchHistoryEntity entry : (ArrayList<WatchHistoryEntity>) history) {
                if (entry != null && entry.contentType != null) {
                    // An entry whose type matches MOVIE but whose movies are excluded falls
                    // through to the SERIE test, which cannot match, so it is ignored.
                    if ("MOVIE".equalsIgnoreCase(entry.contentType) && includesFilms(contentType)) {
                        movieIds.add(entry.contentId);
                        continue;
                    }
                    if ("SERIE".equalsIgnoreCase(entry.contentType) && includesSeries(contentType)) {
                        serieIds.add(entry.contentId);
                    }
                }
            }
            if (!movieIds.isEmpty()) {
                ArrayList ids = new ArrayList<>();
                for (String id : (ArrayList<String>) movieIds) {
                    Integer parsed = parseNonNegativeInt(id);
                    if (parsed != null) {
                        ids.add(parsed);
                    }
                }
                if (!ids.isEmpty()) {
                    results.addAll(database.filmDao().findByIdsInPlaylist(ids, userId, playlistId));
                }
            }
            if (!serieIds.isEmpty()) {
                ArrayList ids = new ArrayList<>();
                for (String id : (ArrayList<String>) serieIds) {
                    Integer parsed = parseNonNegativeInt(id);
                    if (parsed != null) {
                        ids.add(parsed);
                    }
                }
                if (!ids.isEmpty()) {
                    results.addAll(database.serieDao().findSeriesInList(playlistId, userId, ids));
                }
            }
            HashMap playlistUpdates = new HashMap<>();
            // Always true here, since empty history already continued above.
            if (!history.isEmpty()) {
                boolean withMovies = includesFilms(contentType);
                boolean withSeries = includesSeries(contentType);
                for (WatchHistoryEntity entry : (ArrayList<WatchHistoryEntity>) history) {
                    if (entry != null && !entry.isDeleted) {
                        String entryType = entry.contentType;
                        if (entryType == null) {
                            continue;
                        }
                        Integer contentId = parseNonNegativeInt(entry.contentId);
                        if (contentId == null) {
                            continue;
                        }
                        long updatedAt = entry.updatedAt;
                        if (updatedAt <= 0L) {
                            Date watchedAt = entry.watchedAt;
                            if (watchedAt != null) {
                                updatedAt = watchedAt.getTime();
                            } else {
                                updatedAt = 0L;
                            }
                        }
                        if ("MOVIE".equalsIgnoreCase(entryType) && withMovies) {
                            // putIfAbsent keeps the first entry seen for a key, so if history
                            // holds repeated views of one item, the timestamp kept is that of the
                            // earliest entry in DAO order, not necessarily the most recent one.
                            playlistUpdates.putIfAbsent(movieKey(entry.playlistId, contentId.intValue()), updatedAt);
                        } else if ("SERIE".equalsIgnoreCase(entryType) && withSeries) {
                            playlistUpdates.putIfAbsent(serieKey(entry.playlistId, contentId.intValue()), updatedAt);
                        }
                    }
                }
            }
            updatedAtByKey.putAll(playlistUpdates);
        }
    }

    // Les éléments sans date sont toujours placés en fin de liste
    public static int compareByUpdatedAt(Object first, Object second, boolean ascending, Map updatedAtByKey) {
        long firstTime = getUpdatedAt(updatedAtByKey, first);
        long secondTime = getUpdatedAt(updatedAtByKey, second);
        // A time of 0 or below counts as missing, matching the 0 fallback used when collecting
        // dates.
        boolean firstMissing = firstTime <= 0L;
        boolean secondMissing = secondTime <= 0L;
        if (firstMissing && secondMissing) {
            return 0;
        }
        if (firstMissing) {
            return 1;
        }
        if (secondMissing) {
            return -1;
        }
        int compare = Long.compare(firstTime, secondTime);
        return !ascending ? -compare : compare;
    }

    // Les éléments sans année sont toujours placés en fin de liste
    public static int compareByReleaseYear(Object first, Object second, boolean ascending) {
        int firstYear = getReleaseYear(first);
        int secondYear = getReleaseYear(second);
        boolean firstMissing = firstYear <= 0;
        boolean secondMissing = secondYear <= 0;
        if (firstMissing && secondMissing) {
            return 0;
        }
        if (firstMissing) {
            return 1;
        }
        if (secondMissing) {
            return -1;
        }
        int compare = Integer.compare(firstYear, secondYear);
        return !ascending ? -compare : compare;
    }

    // Vérifie si la vue est visible et NON grisée
    public static boolean isFocusableVisible(View v) {
        // isShown also checks every ancestor, so a visible view inside a hidden parent is
        // rejected.
        return v != null && v.getVisibility() == View.VISIBLE && v.isShown() && v.isFocusable();
    }

    public static boolean isDescendantOf(View child, View possibleParent) {
        if (possibleParent == null) return false;
        // Walks up only while the parent is a View; stops at the view root, so a detached child
        // returns false. child must not be null.
        for (ViewParent parent = child.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent == possibleParent) return true;
        }
        return false;
    }

    /**
     * Focuses the grid cell at pos if it is already laid out. Otherwise the RecyclerView takes
     * focus itself while it scrolls, and FocusTask runs after layout with the saved focusability
     * so it can be restored once the target cell exists. Returns true whenever pos is valid, even
     * if focus is only pending.
     */
    public static boolean focusGridItem(GridLayoutManager lm, RecyclerView rv, int pos) {
        if (pos == RecyclerView.NO_POSITION) return false;
        View child = lm.findViewByPosition(pos);
        if (child != null && child.isFocusable()) {
            child.requestFocus();
            return true;
        }
        // fallback: scroll then focus when attached
        int prevDesc = rv.getDescendantFocusability();
        // Lets the RecyclerView hold focus during the scroll so focus does not jump to some other
        // view while the target cell is not yet attached.
        rv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        rv.requestFocus();
        lm.scrollToPositionWithOffset(pos, 0);
        rv.post(new FocusTask(rv, prevDesc, lm, pos));
        return true;
    }

    public static boolean isFocusableShown(View view) {
        return view != null && view.isFocusable() && view.isShown();
    }

    public static boolean isAllGroupsId(long id) {
        // -1000 is the sentinel id of the all-groups entry; counts for it use the whole playlist
        // instead of a group.
        return id == -1000L;
    }

    // Réessaie jusqu'à 5 fois si la base est verrouillée, avec un délai croissant
    public static void runWithDbRetry(Runnable task) {
        long delayMs = 50L;
        int attempt = 1;
        while (attempt <= 5) {
            try {
                task.run();
                return;
            } catch (SQLiteDatabaseLockedException e) {
                // The last failure is rethrown unchanged so the caller sees the original lock
                // exception rather than a silent skip.
                if (attempt == 5) {
                    throw e;
                }
                Log.w("FilmsActivity", "Database locked (attempt " + attempt + "/5)");
                SystemClock.sleep(delayMs);
                // Doubling with a 1000 ms cap; with only five attempts the cap is never reached,
                // but it bounds the delay if the attempt limit is raised.
                delayMs = Math.min(delayMs * 2L, 1000L);
                attempt++;
            }
        }
    }

    public static int getReleaseYear(Object item) {
        if (item instanceof FilmEntity) {
            return ((FilmEntity) item).releaseYear;
        }
        if (item instanceof SerieEntity) {
            return ((SerieEntity) item).firstAirYear;
        }
        return 0;
    }

    // Nombre d'éléments affichés selon le mode courant (recherche, historique ou groupe)
    public static int countCurrentItems(FilmsActivity activity) {
        AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
        long userId = SessionManager.getInstance(activity).getActiveUserId();
        long playlistId = SessionManager.getInstance(activity).getActivePlaylistId();
        int count = 0;
        if (userId != -1L && playlistId != -1L) {
            boolean searching = activity.isSearching;
            ArrayList entities = activity.allEntities;
            if (searching) {
                FilmsAdapter adapter = activity.adapter;
                // In search mode the adapter holds the filtered list, so its size is used;
                // allEntities is the fallback only when no adapter exists yet.
                count = adapter != null ? adapter.items.size() : entities.size();
            } else if (activity.fromFavorites) {
                FilmsHistoryAdapter historyAdapter = activity.historyAdapter;
                if (historyAdapter != null) {
                    count = historyAdapter.getItemCount();
                } else {
                    FilmsAdapter adapter = activity.adapter;
                    count = adapter != null ? adapter.items.size() : entities.size();
                }
            } else if (activity.contentType != null && activity.groupName != null) {
                if (isAllGroupsId(activity.currentGroupId)) {
                    if (activity.contentType.equals("films")) {
                        count = database.filmDao().countAll(userId, playlistId);
                    } else if (activity.contentType.equals("series")) {
                        count = database.serieDao().countForPlaylist(userId, playlistId);
                    }
                } else {
                    GroupEntity group = database.groupDao().findById(activity.currentGroupId);
                    if (activity.contentType.equals("films")) {
                        // Custom groups are counted by user only, without the playlist id, while
                        // regular groups are limited to the active playlist. A group id unknown to
                        // the DAO is counted as a regular group.
                        count = group != null && group.isCustom() ? database.filmDao().findCustomGroupFilms(userId, activity.currentGroupId).size()
                                : database.filmDao().countByGroup(userId, playlistId, activity.currentGroupId);
                    } else if (activity.contentType.equals("series")) {
                        count = group != null && group.isCustom() ? database.serieDao().findCustomGroupSeries(userId, activity.currentGroupId).size()
                                : database.serieDao().countSeriesByCategory(userId, playlistId, activity.currentGroupId);
                    }
                }
            }
        }
        return count;
    }

    public final void hideGroupsPanel() {
        TextView title = this.groupsTitleView;
        if (title != null) {
            setTextAlpha(title, 0.0F, 80L, true);
        }
        if (groupsRecyclerView != null) {
            for (int i = 0; i < groupsRecyclerView.getChildCount(); i++) {
                setTextAlpha(groupsRecyclerView.getChildAt(i), 0.0F, 80L, true);
            }
        }
    }

    /**
     * Uses the in-memory list for films or series when present; any type other than series shares
     * the films cache. On the worker handler a copy is sorted so the cached list is not reordered;
     * with no worker yet, the cached list itself is passed to the executor. On a cache miss the
     * executor loads from scratch under cacheKey.
     */
    public final void loadContentForType(String type, long targetId, boolean keepPosition, Runnable onDone) {
        String normalizedType = toSectionKey(type);
        String cacheKey = !"series".equalsIgnoreCase(normalizedType) ? "films" : "series";
        List cached = (List) contentCache.get(cacheKey);
        if (cached != null && !cached.isEmpty()) {
            if (workerHandlerReady) {
                ArrayList copy = new ArrayList<>(cached);
                workerHandler.post(new FilmsLoadTask6(this, copy, normalizedType, keepPosition, targetId, onDone, 1));
            } else {
                executor.execute(new FilmsLoadTask4(this, cached, normalizedType, keepPosition, targetId, onDone));
            }
            return;
        }
        executor.execute(new FilmsLoadTask4(this, normalizedType, cacheKey, keepPosition, targetId, onDone));
    }

    public final String getGroupDisplayName(GroupEntity group) {
        if (group == null) return getString(R.string.text_groupe_inconnu);

        // Priorité au nom personnalisé
        String customName = group.getCustomName();
        if (customName != null && !customName.isEmpty()) {
            return customName;
        }

        // Puis au nom original
        String originalName = group.getOriginalName();
        if (originalName != null && !originalName.isEmpty()) {
            return originalName;
        }

        // Fallback
        return getString(R.string.text_groupe_inconnu);
    }

    /**
     * When deferred loading is on, each call cancels the previous pending poster and waits 600 ms,
     * so fast scrolling through items loads only the poster where it stops. An empty cover URL
     * shows the default image at once.
     */
    public final void loadSeriePoster(SerieEntity entity, boolean deferred) {
        String coverUrl = entity.logoUrl;
        if (coverUrl != null && !coverUrl.isEmpty()) {
            if (deferred && deferPosterLoads) {
                // Chargement différé : seul le dernier poster demandé est chargé
                FilmsActionTask task = new FilmsActionTask(this, entity, 2);
                ProgressCallback pending = pendingPosterTask;
                Handler handler = mainHandler;
                if (pending != null) {
                    handler.removeCallbacks(pending);
                }
                handler.postDelayed(pendingPosterTask = new ProgressCallback(task, 2), 600L);
            } else {
                ImageView view = posterView;
                loadImage(entity.logoUrl, view);
            }
        } else {
            posterView.setImageResource(R.drawable.default_image);
        }
    }

    public final void postHeaderUpdate(View view) {
        View title = titleView;
        if (title == null) {
            return;
        }
        ViewParent parent = title.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        // The post runs after the next layout of the title's parent, so the header update sees
        // measured views; nothing happens if the title is missing or not in a ViewGroup.
        group.post(new DispatchTask(this, group, view, 8));
    }

    /**
     * Reloads only when filters changed; both flags are cleared after the reload is started.
     */
    public final void applyPendingFilterChanges() {
        if (!filtersChanged) {
            return;
        }
        refreshContent(true);
        filterPanelOpen = false;
        filtersChanged = false;
    }

    /**
     * Resolves the content type in order: argument, intent extra, saved preference, else films.
     * The group is looked up per type, then in the generic lastGroup key. With both known the
     * saved group is reopened in the background; otherwise the first visible group of the type is
     * chosen on the UI thread.
     */
    public final void loadInitialContent(final String requestedType) {
        long userId = sessionManager.getActiveUserId();
        long playlistId = sessionManager.getActivePlaylistId();

        // Without an active user and playlist no query can run, so the grid is hidden and an error
        // message shown.
        if (userId == -1L || playlistId == -1L) {
            if (countView != null) {
                countView.setText(getString(R.string.btn_session_invalide_veuillez_selectionner_un_profil));
                countView.setVisibility(View.VISIBLE);
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            return;
        }

        String targetTypeApp = (requestedType != null) ? toSectionKey(requestedType) : null;
        Intent intent = getIntent();
        // Only the intent extra is not normalized here; the check below normalizes whatever value
        // was found.
        if (targetTypeApp == null && intent != null && intent.hasExtra("initialContentType")) {
            targetTypeApp = intent.getStringExtra("initialContentType");
        }

        SharedPreferences prefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);

        if (targetTypeApp == null) {
            targetTypeApp = getPreferenceValue(prefs, "lastContentType");
        }
        if (targetTypeApp != null) {
            targetTypeApp = toSectionKey(targetTypeApp);
        }

        String targetGroupOriginalName = null;
        if (targetTypeApp != null) {
            if ("films".equalsIgnoreCase(targetTypeApp)) {
                targetGroupOriginalName = getPreferenceValue(prefs, "lastGroup_films");
            } else if ("series".equalsIgnoreCase(targetTypeApp)) {
                targetGroupOriginalName = getPreferenceValue(prefs, "lastGroup_series");
            }
            if (targetGroupOriginalName == null) {
                targetGroupOriginalName = getPreferenceValue(prefs, "lastGroup");
            }
        } else {
            targetGroupOriginalName = getPreferenceValue(prefs, "lastGroup");
        }

        AppHelpers.INSTANCE.logAppended(new StringBuilder("loadInitialContent: startup targetTypeApp=" + targetTypeApp
                + ", targetGroupOriginalName=" + targetGroupOriginalName
                + ", hasIntentType="),
                intent != null && intent.hasExtra("initialContentType"), "FilmsActivity");

        if (targetGroupOriginalName != null && targetTypeApp != null) {
            executor.execute(new ContentLoadTask(this, targetTypeApp, playlistId, targetGroupOriginalName, userId));
            return;
        }

        if (targetTypeApp == null) {
            targetTypeApp = "films";
        }
        Log.d("FilmsActivity", "loadInitialContent: aucun groupe connu, recherche premier groupe visible pour type=" + targetTypeApp);

        runOnUiThread(new FilmsUiAction(this, targetTypeApp, 5));
    }

    /**
     * Resolves playlist info without touching the database when possible: null for an unknown
     * playlist, the loaded info for the active playlist, then the per-playlist cache, and only
     * then a background query. Returns null rather than failing if the executor is missing.
     */
    public final CompletableFuture getPlaylistInfoAsync(Parcelable item) {
        long playlistId = getPlaylistIdOf(item);
        if (playlistId == -1L) {
            return CompletableFuture.completedFuture(null);
        }
        long activePlaylistId = SessionManager.getInstance(this).getActivePlaylistId();
        PlaylistInfo current = this.currentPlaylistInfo;
        if (current != null && playlistId == activePlaylistId) {
            return CompletableFuture.completedFuture(current);
        }
        PlaylistInfo cached = (PlaylistInfo) playlistInfoCache.get(playlistId);
        if (cached != null) {
            return CompletableFuture.completedFuture(cached);
        }
        ExecutorService executor = this.executor;
        if (executor == null) {
            return CompletableFuture.completedFuture(null);
        }
        return CompletableFuture.supplyAsync(new PlaylistEntitySupplier(this, playlistId, 0), executor);
    }

    public final void showSerieDetails(SerieEntity s) {
        if (s == null) return;

        activeGroupFilter = getItemKey(s);
        animateDetailsChange(new FilmsActionTask(this, s, 3));
    }

    // Fondu rapide du panneau de détails ; le contenu est remplacé au creux de l'animation
    public final void animateDetailsChange(Runnable runnable) {
        View view = findViewById(R.id.rlSelectedFilmDetails);
        if (view != null && view.isAttachedToWindow() && view.getWidth() != 0 && view.getHeight() != 0) {
            AnimatorSet running = detailsAnimator;
            if (running != null) {
                running.cancel();
                detailsAnimator = null;
            }
            view.animate().cancel();
            // A hardware layer keeps the alpha animation cheap; AnimationCallback receives the
            // view, so it is the place to revert the layer type after the set finishes.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            view.setAlpha(1.0F);
            Property<View, Float> property = View.ALPHA;
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, property, new float[]{1.0F, 0.65F});
            fadeOut.setDuration(120L);
            DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
            fadeOut.setInterpolator(interpolator);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, property, new float[]{0.65F, 1.0F});
            fadeIn.setDuration(180L);
            fadeIn.setInterpolator(interpolator);
            AnimatorSet set = new AnimatorSet();
            set.playSequentially(fadeOut, fadeIn);
            // The runnable fires when the fade-out ends, at alpha 0.65, so the new content appears
            // during the fade-in.
            fadeOut.addListener(new y_2(runnable, 1));
            set.addListener(new AnimationCallback(this, view, 5));
            detailsAnimator = set;
            set.start();
            return;
        }
        runnable.run();
        if (view != null) {
            view.setAlpha(1.0F);
        }
    }

    /** Loads the groups of the given section type again; GroupLoadTask2 opens the first visible one. */
    public final void reloadCurrentGroup(String type) {
        loadGroups(type);
    }

    public final void loadGroups(String type) {
        long playlistId = sessionManager.getActivePlaylistId();
        long userId = sessionManager.getActiveUserId();
        if (playlistId != -1L && userId != -1L) {
            executor.execute(new GroupLoadTask2(this, playlistId, userId, type, 0));
        }
    }

    /**
     * Skips loading once the activity is finishing or destroyed, since Glide rejects such an
     * activity. An empty URL shows the placeholder immediately.
     */
    public final void loadImage(String url, ImageView view) {
        if (!isFinishing() && !isDestroyed() && view != null) {
            if (TextUtils.isEmpty(url)) {
                view.setImageResource(R.drawable.placeholder);
                return;
            }
            Drawable current = view.getDrawable();
            BaseRequestOptions options = (RequestOptions) ((RequestOptions) ((RequestOptions) buildPosterOptions().clone())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)).priority(Priority.HIGH);
            // L'image actuelle reste affichée pendant le chargement
            BaseRequestOptions finalOptions = current != null
                    ? options.placeholder(current).error(current).fallback(current)
                    : options;
            // 240 ms cross-fade; the true flag enables cross-fading from the previous drawable
            // kept as placeholder.
            DrawableCrossFadeFactory crossFade = new DrawableCrossFadeFactory.Builder(240).setCrossFadeEnabled(true).build();
            RequestBuilder request = Glide.with(this).load(url).apply(finalOptions);
            DrawableTransitionOptions transition = DrawableTransitionOptions.with(crossFade);
            request.transition(transition).into(view);
        }
    }

    /**
     * An item's own user id wins; -1 or an item of another type falls back to the active user.
     */
    public final long getUserIdFor(Object item) {
        Long userId = null;
        if (item instanceof FilmEntity) {
            userId = ((FilmEntity) item).userId;
        } else if (item instanceof SerieEntity) {
            userId = ((SerieEntity) item).userId;
        }
        if (userId != null && userId != -1L) {
            return userId;
        }
        return SessionManager.getInstance(this).getActiveUserId();
    }

    /**
     * An item's own playlist id wins; -1 or an item of another type falls back to the active
     * playlist, which itself may be -1.
     */
    public final long getPlaylistIdOf(Object item) {
        if (item instanceof FilmEntity) {
            long playlistId = ((FilmEntity) item).playlistId;
            if (playlistId != -1L) {
                return playlistId;
            }
        } else if (item instanceof SerieEntity) {
            long playlistId = ((SerieEntity) item).playlistId;
            if (playlistId != -1L) {
                return playlistId;
            }
        }
        return SessionManager.getInstance(this).getActivePlaylistId();
    }

    public TextView detailTitleView;
    public AppDatabase db;
    public CustomGroupRepository groupRepository;
    public TextView directorView;
    public PopupWindow popupWindow;
    public View backView;
    public RatingBar ratingBar;
    public View historyIndicator;
    public SessionManager playlistProvider;
    public View sortButtonView;
    public TextView playlistNameText;
    public View filterPanelView;
    public TextView allFilterView;
    public TextView allFilterTab;
    public TextView categoryButton5;
    public float menuExpandOffset;
    public String groupKey;
    public ImageButton viewModeButton;
    public FilmsListAdapter filmsListAdapter;
    public View pendingFocusView;
    public RecyclerView heroRecyclerView;
    public TextView footerTextView;
    public Handler mainHandler3;
    public boolean allPlaylistsScope;
    public String currentFilter;
    public boolean groupedMode;
    public boolean sortAscending;
    public String sortKey;
    public int lastSearchLength;
    public boolean pendingLoad;
    public boolean focusOnMenu;
    public int layoutAnimationMode;
    public int scrollDirectionMode;
    public int focusIndex;
    public boolean sortExplicit;
    public int lastVerticalDirection;
    public long lastBackPressTime;
    public String categoryName;
    public String lastPersistedFilter;
    public final ConcurrentHashMap pendingItems;
    public final ConcurrentHashMap mediaCountCache;
    public final ExecutorService backgroundExecutor;
    public boolean isFilterChanged;
    public boolean restoreFocusPending;
    public boolean restoreScrollPending;
    public boolean isFilterActive;
    public boolean isGroupsReady;
    public long lastLoadTime;
    public long lastRenderId;
    public int lastKeyCode;
    public final AtomicLong lastPostTime;
    public volatile boolean isCancelled;
    public final Handler debounceHandler;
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
                String explicitKey = scopedKey("vod_sort_type_explicit");
                // The playlist-specific key takes precedence. The unsuffixed global key is read
                // only when the suffixed one has never been written.
                sortExplicit = prefs.contains(explicitKey)
                        ? prefs.getBoolean(explicitKey, false)
                        : prefs.getBoolean("vod_sort_type_explicit", false);
                if (savedScope != null && !savedScope.trim().isEmpty()) {
                    sortKey = normalizeSortOrder(savedScope);
                    String ascKey = scopedKey("vod_sort_ascending");
                    sortAscending = prefs.contains(ascKey)
                            ? prefs.getBoolean(ascKey, false)
                            : prefs.getBoolean("vod_sort_ascending", false);
                } else {
                    sortKey = "date_ajout";
                    sortAscending = false;
                    persistSortTypePreference("date_ajout");
                    persistSortOrderPreference(sortAscending);
                    persistSortTypeExplicitPreference(false);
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
        String normalized = normalizeContentFilter(currentFilter);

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
        String action = getRootSection(getIntent());
        if (action == null) {
            return false;
        }

        // Any non-null launch target other than "favorites" opens the history. The method returns
        // true whenever a target was present and handled.
        if ("favorites".equals(action)) {
            showFavorites();
        } else {
            showHistory();
            fromFavorites = true; // the history mode, as the menu's history entry marks it (FilterFocusCallback)
        }
        return true;
    }

    public final long resolveEntityId(Object o) {
        if (o instanceof FilmEntity) {
            Long createdAt = ((FilmEntity) o).userId;
            // The entity's own user id is used unless it is unset or holds the -1 sentinel. In
            // that case, and for any other object type, the active user id is returned instead.
            if (createdAt != null && createdAt != -1L) {
                return createdAt;
            }
        } else if (o instanceof SerieEntity) {
            Long createdAt = ((SerieEntity) o).userId;
            if (createdAt != null && createdAt != -1L) {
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
        String contentKind = type != null ? toSectionKey(type) : "films";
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
            preloadMediaGroupCountsIfNeeded();
            FilmsGroupsAdapter groups = this.groupAdapter;
            if (groups == null) {
                FilmsGroupsAdapter created = this.groupAdapter = new FilmsGroupsAdapter(this, this, items,
                        new ChannelHistoryManager((Object) this, 15));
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
            focusCurrentItem();
            return;
        }
        if (current == adapter) {
            focusCurrentItem();
            return;
        }
        // An unknown adapter, such as the history adapter, is handled with the list focus path.
        focusCurrentItem();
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
        EpisodeProgressWriter menuPreferences = MenuFocusHelper.getMenuPreferences(this);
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
            String scopeAllKey = userScopedKey("vod_special_section_scope_all_playlists");
            // The user-scoped key wins over the global one when present. A missing filter falls
            // back to the global value and then to "all".
            allPlaylistsScope = prefs.contains(scopeAllKey)
                    ? prefs.getBoolean(scopeAllKey, false)
                    : prefs.getBoolean("vod_special_section_scope_all_playlists", false);
            String savedFilter = prefs.getString(userScopedKey("vod_special_section_filter"), null);
            String normalized = normalizeContentFilter(savedFilter == null
                    ? prefs.getString("vod_special_section_filter", "all") : savedFilter);
            currentFilter = normalized;
            // currentFilter, categoryName and lastPersistedFilter start equal, so a later
            // comparison can detect an unsaved change.
            categoryName = normalized;
            lastPersistedFilter = normalized;
        } catch (Exception e) {
            Log.w("FilmsActivity", "loadVodSpecialSectionPreferencesForCurrentUser: unable to load preferences", e);
            allPlaylistsScope = false;
            String normalized = normalizeContentFilter("all");
            currentFilter = normalized;
            categoryName = normalized;
            lastPersistedFilter = normalized;
        }
        updateFilterSelection();
    }

    public final String resolveSortKey(View rootView) {
        String activeSort = resolveSortKey(sortKey);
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
        if (allPlaylistsForSpecialSections) {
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
                            ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(this.heroRecyclerView, position);
                        } else {
                            this.heroRecyclerView.scrollToPosition(position);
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
        cacheKey = buildCacheKey(-2L, "Historique de lecture", "historique");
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
        ArrayList playlists = database.playlistDao().listByUser(userId);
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
        if (allPlaylistsForSpecialSections && validPlaylists.size() > 1) {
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
        String contentKind = type != null ? toSectionKey(type) : "films";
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

    public static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    public TextView descriptionView;
    public BroadcastReceiver receiver;
    public UpdateTask updateTask;
    public DispatchRunnable dispatchRunnable;
    public h_2 leanbackHelper;
    public WeakReference hostRef;
    public i_2 backgroundTask;
    public View mainPanel;
    public TextView allTab;
    public TextView filmsTab;
    public TextView seriesTab;
    public TextView[] tabViews;
    public RecyclerView categoryRecycler;
    public int savedPosition;
    public String selectedFilter;
    public View sidePanel;
    public RecyclerView sideMenuRecycler;
    public TextView sideMenuHeader;
    public GroupSection currentSection;
    public String pendingTitle;
    public Handler delayedHandler;
    public final ArrayList groupedItems;
    public final Set pendingKeys;
    public int focusedIndex;
    public String lastSelectedGroup;
    public boolean groupCountsLoading;
    public boolean groupCountsPending;
    public int pageOffset;
    public int pendingFocusViewId;
    public final ConcurrentHashMap itemsCache;
    public boolean fromFavorites;
    public boolean isPaused;
    public boolean allowLoad;
    public boolean focusRestorePending;
    public RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {};
    public String lastFilterKey;
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Applique l'état favori à tous les films correspondants (listes locales, sections et adapters).
     */
    public final void applyFavoriteToMatches(long scopeId, long xtreamId, int itemId, boolean favorite, boolean force) {
        // Item ids of zero or below are treated as "no item": nothing is looked up, changed or
        // notified.
        if (itemId <= 0) {
            return;
        }
        ArrayList list = allEntities;
        ArrayList groupedItems = this.groupedItems;

        // État favori actuel du premier élément correspondant
        boolean currentFavorite = false;
        boolean found = false;
        for (Object item : list) {
            if (matchesFilm(itemId, scopeId, xtreamId, item)) {
                currentFavorite = ((FilmEntity) item).favorite;
                found = true;
                break;
            }
        }
        if (!found) {
            search:
            for (Object o : groupedItems) {
                GroupSection section = (GroupSection) o;
                if (section == null) {
                    continue;
                }
                for (Object item : Collections.unmodifiableList(section.getItems())) {
                    if (matchesFilm(itemId, scopeId, xtreamId, item)) {
                        currentFavorite = ((FilmEntity) item).favorite;
                        break search;
                    }
                }
            }
        }

        // Clearing a favourite that is currently set is ignored unless force is true, so a stale
        // "off" event cannot remove a favourite; setting one, or a no-op clear, always goes
        // through.
        if (!favorite && currentFavorite && !force) {
            return;
        }

        // Every copy of the film is updated, not just the first match, because the same entity can
        // appear in the flat list and in several sections.
        for (Object item : list) {
            if (matchesFilm(itemId, scopeId, xtreamId, item)) {
                FilmEntity film = (FilmEntity) item;
                if (film.favorite != favorite) {
                    film.favorite = favorite;
                }
            }
        }

        for (Object o : groupedItems) {
            GroupSection section = (GroupSection) o;
            if (section == null) {
                continue;
            }
            for (Object item : Collections.unmodifiableList(section.getItems())) {
                if (matchesFilm(itemId, scopeId, xtreamId, item)) {
                    FilmEntity film = (FilmEntity) item;
                    if (film.favorite != favorite) {
                        film.favorite = favorite;
                    }
                }
            }
        }

        // The main adapter is told with the full scope and xtream ids so it matches the same items
        // as matchesItem does above.
        FilmsAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setFilmWatched(scopeId, itemId, xtreamId, favorite);
        }

        // Sections of the list adapter are matched by item id alone, so a film sharing that id in
        // another scope or source is also updated here.
        FilmsListAdapter filmsListAdapter = this.filmsListAdapter;
        if (filmsListAdapter != null) {
            ArrayList sections = filmsListAdapter.sections;
            for (Object o : sections) {
                GroupSection section = (GroupSection) o;
                boolean changed = false;
                for (Object item : Collections.unmodifiableList(section.getItems())) {
                    if (item instanceof FilmEntity) {
                        FilmEntity film = (FilmEntity) item;
                        if (film.id == itemId) {
                            film.favorite = favorite;
                            changed = true;
                        }
                    }
                }

                if (changed) {
                    // A bound section refreshes through its own row adapter; only when no holder
                    // or row adapter exists is the whole section row rebound by position.
                    SectionViewHolder2 holder = (SectionViewHolder2) filmsListAdapter.holdersById.get(section.getGroupId());
                    if (holder != null) {
                        FilmsAdapter sectionAdapter = holder.group;
                        if (sectionAdapter != null) {
                            // Minus one is passed for scope and xtream id, since this row adapter
                            // is matched on the item id alone.
                            sectionAdapter.setFilmWatched(-1L, itemId, -1L, favorite);
                            continue;
                        }
                    }
                    int idx = sections.indexOf(section);
                    if (idx >= 0) {
                        filmsListAdapter.notifyItemChanged(idx);
                    }
                }
            }
        }

        FilmsHistoryAdapter historyAdapter = this.historyAdapter;
        if (historyAdapter != null) {
            // The history adapter receives false for its watched argument and the favourite state
            // as its last argument.
            historyAdapter.updateWatchedState(scopeId, xtreamId, itemId, false, favorite);
        }
    }

    /**
     * Donne le focus à la vue de la position demandée, sinon à la première visible, sinon à la grille.
     */
    public final void requestFocusAt(LinearLayoutManager manager, int position) {
        // The requested position may not have a view yet when it is off-screen; the fallbacks keep
        // focus inside the grid instead of losing it.
        View view = manager.findViewByPosition(position);
        if (view != null) {
            view.requestFocus();
            return;
        }
        int firstPosition = manager.findFirstVisibleItemPosition();
        // Minus one means the layout manager has no visible item, so the grid itself takes focus.
        if (firstPosition != -1) {
            View firstView = manager.findViewByPosition(firstPosition);
            if (firstView != null) {
                firstView.requestFocus();
                return;
            }
        }
        recyclerView.requestFocus();
    }

    /**
     * Remet à l'échelle normale l'en-tête et les éléments du menu latéral.
     */
    public final void resetMenuScale() {
        TextView header = this.sideMenuHeader;
        if (header != null) {
            // A zero duration applies the scale at once, so no half-finished zoom stays on screen
            // when the menu closes.
            animateScale(header, 1.0F, 0L, false);
        }
        if (sideMenuRecycler != null) {
            for (int i = 0; i < sideMenuRecycler.getChildCount(); i++) {
                animateScale(sideMenuRecycler.getChildAt(i), 1.0F, 0L, false);
            }
        }
    }

    /**
     * Onglet correspondant au type de contenu courant ("films", "series" ou tous).
     */
    public final TextView getDefaultTab() {
        // Any type other than "films" or "series", or a missing tab view, falls back to the "all"
        // tab.
        String type = toSectionKey(contentType);
        if ("films".equals(type)) {
            TextView filmsTab = this.filmsTab;
            if (filmsTab != null) {
                return filmsTab;
            }
        }
        if ("series".equals(type)) {
            TextView seriesTab = this.seriesTab;
            if (seriesTab != null) {
                return seriesTab;
            }
        }
        return allTab;
    }

    /**
     * Lance le calcul des compteurs de groupes pour l'utilisateur et la playlist de la session.
     */
    public final void loadGroupCounts() {
        try {
            // The count runs only when requested, not already running and not in grouped mode; the
            // pending flag stays set so a later call can retry.
            if (!groupCountsPending || groupCountsLoading || groupedMode) {
                return;
            }
            if (selectedFilter == null) {
                return;
            }
            // Search and favourites show their own lists, so their group counts would not match
            // the full catalogue.
            if (isSearching || favoritesMode) {
                return;
            }
            SessionManager session = SessionManager.getInstance(this);
            long userId = session.getCurrentUserId();
            long playlistId = session.getCurrentPlaylistId();
            // Without a known user or playlist there is nothing to count, so the request is
            // dropped rather than retried.
            if (userId != -1L && playlistId != -1L) {
                // The loading flag is set before subscribing, so a second call made while the task
                // runs returns early.
                groupCountsLoading = true;
                GroupCountTask countTask = new GroupCountTask(5, userId, playlistId, this);
                FilmsCallback onSuccess = new FilmsCallback(this, 0);
                FilmsCallback onError = new FilmsCallback(this, 1);
                // The page is loaded on the io scheduler and handed to the callbacks on the main
                // thread. The subscription is kept in the disposable container so it can be
                // disposed together with the others.
                Disposable observer = Single.fromCallable(countTask).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError);
                disposables.add(observer);
            } else {
                groupCountsPending = false;
            }
        } catch (Throwable thrown) {
            // Checked exceptions are rethrown unchanged without being declared on the method.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Redonne le focus à la vue mémorisée, ou à l'onglet par défaut.
     */
    public final boolean restorePendingFocus() {
        // A remembered view id is used only while the main panel is shown; otherwise it stays
        // stored for a later call.
        if (pendingFocusViewId != -1 && isMainPanelVisible()) {
            View view = findViewById(pendingFocusViewId);
            // The id is cleared before focus is tried, so each remembered view gets one attempt
            // even when it is gone or hidden.
            pendingFocusViewId = -1;
            if (!isFocusableShown(view)) {
                view = getDefaultTab();
            }
            if (isFocusableShown(view)) {
                view.requestFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * Copie de la liste en cache pour la clé donnée.
     */
    public final List getCachedList(String key) {
        ArrayList list;
        // Reading and copying under the map lock keeps a writer that also locks it from changing
        // the list during the copy.
        synchronized (itemsCache) {
            List cached = (List) itemsCache.get(key);
            // A missing key and an empty list both give an immutable empty list, so callers must
            // not add to the result.
            if (cached == null || cached.isEmpty()) {
                return Collections.emptyList();
            }
            // A copy is returned, so callers can change it without touching the cached list.
            list = new ArrayList<>(cached);
        }
        return list;
    }

    /**
     * Déplace le groupe sélectionné de {@code offset} positions, sans sortir des groupes d'id positif.
     */
    public final void moveSelectedGroup(int offset) {
        // Moves a group by offset positions, only between groups with a positive id, and then
        // selects it.
        FilmsGroupsAdapter groupAdapter = this.groupAdapter;
        if (groupAdapter == null) {
            return;
        }
        int currentIndex = groupAdapter.indexOfGroup(selectedGroupId);
        if (currentIndex < 0) {
            return;
        }
        ArrayList groups = this.groupAdapter.groups;
        if (groups != null && !groups.isEmpty()) {
            // First and last mark the range of groups with a positive id; entries outside it, such
            // as headers or entries of id zero or below, never change place.
            int first = -1;
            int last = -1;
            for (int i = 0; i < groups.size(); i++) {
                GroupEntity entity = (GroupEntity) groups.get(i);
                if (entity != null && entity.getId() > 0L) {
                    if (first == -1) {
                        first = i;
                    }
                    last = i;
                }
            }
            if (first != -1 && last != -1) {
                int target = offset + currentIndex;
                // A target outside that range is ignored, so the list is not changed and no group
                // is moved past the first or last real group.
                if (target >= first && target <= last) {
                    GroupEntity entity = (GroupEntity) groups.get(target);
                    if (entity != null && entity.getId() > 0L) {
                        FilmsGroupsAdapter movingAdapter = this.groupAdapter;
                        ArrayList movingGroups = movingAdapter.groups;
                        if (movingGroups != null && !movingGroups.isEmpty() && currentIndex >= 0 && target >= 0
                                && currentIndex < movingAdapter.groups.size() && target < movingAdapter.groups.size()) {
                            if (currentIndex != target) {
                                // Removing and then inserting at the target index gives the final
                                // position directly: moving index 2 by plus one puts the group at
                                // index 3.
                                GroupEntity moved = (GroupEntity) movingAdapter.groups.remove(currentIndex);
                                movingAdapter.groups.add(target, moved);
                                movingAdapter.notifyItemMoved(currentIndex, target);
                            }
                            // The group is read again at its new index, so the selection follows
                            // the group that moved.
                            FilmsGroupsAdapter currentAdapter = this.groupAdapter;
                            ArrayList currentGroups = currentAdapter.groups;
                            GroupEntity selected;
                            if (currentGroups != null && target >= 0 && target < currentGroups.size()) {
                                selected = (GroupEntity) currentAdapter.groups.get(target);
                            } else {
                                selected = null;
                            }
                            if (selected != null) {
                                selectedGroupId = selected.getId();
                                this.groupAdapter.setSelectedGroupById(selected.getId());
                                selectGroup(selected.getId());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the task on a pool of four threads, wrapped in a ProgressCallback.
     */
    public final void runInBackground(Runnable task) {
        ExecutorService ex = executor;
        // The pool is created on first use and again after a shutdown, so tasks still run after
        // the executor has been stopped.
        if (ex == null || ex.isShutdown()) {
            executor = ex = Executors.newFixedThreadPool(4);
        }
        ex.execute(new ProgressCallback(task, 3));
    }

    public final boolean isMainPanelVisible() {
        View view = mainPanel;
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Largeur du panneau latéral s'il est visible, sinon 0.
     */
    public final float getSidePanelWidth() {
        // Returns the side panel width only while it is visible; an explicit layout width takes
        // precedence over the measured one.
        View sidePanel = this.sidePanel;
        if (sidePanel == null) {
            return 0.0F;
        }
        if (sidePanel.getVisibility() != View.VISIBLE) {
            return 0.0F;
        }
        ViewGroup.LayoutParams layoutParams = this.sidePanel.getLayoutParams();
        if (layoutParams != null) {
            int width = layoutParams.width;
            // Zero and negative values, such as the MATCH_PARENT and WRAP_CONTENT constants, are
            // skipped in favour of the measured width.
            if (width > 0) {
                return width;
            }
        }
        int width = this.sidePanel.getWidth();
        if (width > 0) {
            return width;
        }
        // A panel that has not been measured yet reports zero.
        return 0.0F;
    }

    /**
     * Puts focus back on the remembered item: the current section in grouped mode, otherwise the
     * last focused position.
     */
    public final void focusCurrentItem() {
        // Focus goes to the list, so any view id remembered for focus is dropped.
        pendingFocusViewId = -1;

        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        int count = recyclerView.getAdapter().getItemCount();
        if (count == 0) return;

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm == null) return;

        // CAS 1 : mode "grouped" propre à l'Activity
        if (groupedMode && filmsListAdapter != null && !groupedItems.isEmpty()) {
            GroupSection target = currentSection;
            // A section that is no longer in the list falls back to the first one, and its item
            // index starts again at zero.
            if (target == null || !groupedItems.contains(target)) {
                target = (GroupSection) groupedItems.get(0);
                focusedIndex = 0; // reset propre à l’Activity
            }

            int size = target.getItems().size();
            long targetId = target.getGroupId();

            // An empty section has no item to focus, so a delayed task handles the section itself.
            if (size <= 0) {
                recyclerView.post(new FilmsDelayedTask(this, targetId, 2));
                return;
            }

            // The index is clamped to the section size: index 7 in a section of 5 becomes 4.
            final int pos = Math.max(0, Math.min(focusedIndex, size - 1));
            recyclerView.post(new FilmPositionTask(this, targetId, pos, 1));
            return;
        }

        // CAS 2 : mode standard (GRID/LINEAR)
        final int target = (lastFocusedPosition >= 0 && lastFocusedPosition < count) ? lastFocusedPosition : 0;

        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            // Scrolling happens first; focus is set in a posted task, once the scrolled views have
            // been laid out.
            glm.scrollToPosition(target);
            recyclerView.post(new androidx.activity.o_2(this, glm, target, 9));
        } else if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            llm.scrollToPosition(target);
            recyclerView.post(new FilmsScrollRunnable(this, llm, target, 0));
        } else {
            lm.scrollToPosition(target);
            recyclerView.requestFocus();
        }
    }

    /**
     * Annule et réinitialise l'animation de mise en page de la grille.
     */
    public final void clearGridAnimations() {
        // Cancels the grid's layout animation and clears any running animation; failures are only
        // logged.
        ViewGroup grid = this.recyclerView;
        if (grid == null) {
            return;
        }
        try {
            LayoutAnimationController layoutAnimation = grid.getLayoutAnimation();
            if (layoutAnimation != null) {
                Animation animation = layoutAnimation.getAnimation();
                if (animation != null) {
                    animation.cancel();
                    animation.reset();
                }
            }
            this.recyclerView.clearAnimation();
        } catch (Exception e) {
            Log.w("FilmsActivity", "Erreur lors du nettoyage des animations RecyclerView", e);
        }
    }

    /**
     * Ajoute à l'intent de lecture les identifiants de la playlist : base de données d'abord,
     * puis intent courant (si c'est la playlist de la session), puis préférences enregistrées.
     */
    public final void attachPlaylistCredentialsForPlayback(Intent intent, long playlistId) {
        // Old credentials are removed first, so credentials of another playlist never remain in
        // the intent.
        intent.removeExtra("serverUrl");
        intent.removeExtra("username");
        intent.removeExtra("password");
        try {
            AppDatabase database = this.database;
            if (database == null) {
                database = AppDatabase.getInstance(getApplicationContext());
            }
            if (database != null) {
                PlaylistEntity playlist = database.playlistDao().getById(playlistId);
                if (playlist != null) {
                    String serverUrl = playlist.getServerUrl();
                    String username = playlist.getUsername();
                    String password = playlist.getPassword();
                    // Database credentials are used only when all three values are present; a
                    // partial set falls through to the other sources.
                    if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                        intent.putExtra("serverUrl", serverUrl);
                        intent.putExtra("username", username);
                        intent.putExtra("password", password);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Log.w("FilmsActivity", "attachPlaylistCredentialsForPlayback: unable to resolve playlist credentials", e);
        }
        // The current intent and the saved preferences only hold the session playlist's
        // credentials, so another playlist gets no credentials at all.
        if (playlistId != SessionManager.getInstance(this).getCurrentPlaylistId()) {
            return;
        }
        Intent currentIntent = getIntent();
        if (currentIntent != null) {
            String serverUrl = currentIntent.getStringExtra("serverUrl");
            String username = currentIntent.getStringExtra("username");
            String password = currentIntent.getStringExtra("password");
            // Each value is copied on its own, so a complete set can be built from more than one
            // source.
            if (!TextUtils.isEmpty(serverUrl)) {
                intent.putExtra("serverUrl", serverUrl);
            }
            if (!TextUtils.isEmpty(username)) {
                intent.putExtra("username", username);
            }
            if (!TextUtils.isEmpty(password)) {
                intent.putExtra("password", password);
            }
        }
        // Preferences only fill values still missing after the steps above.
        if (intent.getStringExtra("serverUrl") == null || intent.getStringExtra("username") == null
                || intent.getStringExtra("password") == null) {
            AppPreferences preferences = AppPreferences.getInstance(this);
            String savedServerUrl = ((SharedPreferences) preferences.prefs).getString("serverUrl", "");
            SharedPreferences prefs = (SharedPreferences) preferences.prefs;
            String savedUsername = prefs.getString("username", "");
            String savedPassword = prefs.getString("password", "");
            if (!TextUtils.isEmpty(savedServerUrl)) {
                intent.putExtra("serverUrl", savedServerUrl);
            }
            if (!TextUtils.isEmpty(savedUsername)) {
                intent.putExtra("username", savedUsername);
            }
            if (!TextUtils.isEmpty(savedPassword)) {
                intent.putExtra("password", savedPassword);
            }
        }
    }

    /**
     * Nom affiché du groupe : nom personnalisé, sinon nom d'origine, sinon titre par défaut.
     */
    public final String getGroupTitle(GroupEntity entity) {
        if (entity == null) {
            return getString(com.albevo.wave_iptv.R.string.custom_groups_header_title);
        }
        String customName = entity.getCustomName();
        // A name that is only whitespace counts as missing, at both steps.
        if (customName == null || customName.trim().isEmpty()) {
            customName = entity.getOriginalName();
        }
        return customName == null || customName.trim().isEmpty()
                ? getString(com.albevo.wave_iptv.R.string.custom_groups_header_title) : customName;
    }

    /**
     * Gives focus back to the grid when it is shown and laid out; otherwise the fallback view
     * takes focus if it can.
     */
    public final void restoreFocus(View fallbackView) {
        // Préférez la RecyclerView si elle est connue et prête
        RecyclerView rv = recyclerView;
        if (rv != null && rv.getVisibility() == View.VISIBLE) {
            RecyclerView.Adapter adapter = rv.getAdapter();
            RecyclerView.LayoutManager lm = rv.getLayoutManager();

            // The grid is used only when it has items, a layout manager, and is laid out with no
            // pending layout; otherwise focus could land on views that are about to change.
            if (adapter != null && adapter.getItemCount() > 0 && lm != null
                    && !rv.isComputingLayout() && rv.isLaidOut()) {
                // Cible : dernière position focalisée, bornée aux items disponibles
                int targetPos = Math.max(0, Math.min(lastFocusedPosition, adapter.getItemCount() - 1));
                View target = lm.findViewByPosition(targetPos); // éventuellement null si pas encore créé

                // Any bound child is enough, since focusCurrentItem scrolls to the target itself.
                if (target != null && target.isFocusable() && target.getVisibility() == View.VISIBLE
                        || rv.getChildCount() > 0) {
                    focusCurrentItem();
                    return;
                }
            }
        }

        // Si pas de RecyclerView exploitable, utilise la vue fournie avec les mêmes précautions
        if (fallbackView != null && fallbackView.isFocusable() && fallbackView.getVisibility() == View.VISIBLE) {
            fallbackView.requestFocus();
        }
    }

    /**
     * Focuses the item at pos, scrolling first when its view does not exist yet; each retry raises
     * attempt by one.
     */
    public final void preloadFocusItem(int pos, int attempt) {
        RecyclerView rv = recyclerView;
        // Only the main grid adapter is handled; when another adapter is shown, nothing happens.
        if (rv != null && rv.getAdapter() == adapter) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm == null) {
                return;
            }

            // 1) Tenter le focus tout de suite
            View target = lm.findViewByPosition(pos);
            if (target != null) {
                target.requestFocus();
                // The bounds check comes before reading the item, because a view can still exist
                // for a position that was just removed.
                if (pos >= 0 && pos < adapter.items.size()) {
                    Object item = adapter.getItem(pos);
                    String imageUrl;
                    if (item instanceof FilmEntity) {
                        imageUrl = ((FilmEntity) item).posterUrl;
                    } else if (item instanceof SerieEntity) {
                        imageUrl = ((SerieEntity) item).logoUrl;
                    } else {
                        imageUrl = null;
                    }
                    if (imageUrl != null && !imageUrl.isEmpty()) {
                        // Précharge l'affiche de l'élément focalisé
                        Glide.with(this).load(imageUrl)
                                .apply(buildPosterOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).priority(com.bumptech.glide.Priority.NORMAL)).preload();
                    }
                    showDetails(item);
                }
                return;
            }

            // Limite de sécurité
            if (attempt >= 5) {
                focusRestorePending = true;
                resetFocusState();
                recyclerView.postDelayed(new FilmsLoadTask5(this, 3), 120L);
                return;
            }

            // 2) Pas encore créé → faire défiler puis retenter
            recyclerView.scrollToPosition(pos);
            // Each retry waits 100 ms after scrolling, so the layout has time to create the view.
            recyclerView.postDelayed(new DeferredViewAction(pos, attempt, 0, this), 100L);
        }
    }

    /**
     * Options Glide des affiches de la grille, à la taille de la vue affiche si elle est mesurée.
     */
    public final RequestOptions buildPosterOptions() {
        int width = getResources()
                .getDimensionPixelSize(com.albevo.wave_iptv.R.dimen.vod_grid_poster_inner_width);
        int height = getResources()
                .getDimensionPixelSize(com.albevo.wave_iptv.R.dimen.vod_grid_poster_height);
        // The sizes measured on the poster view replace the dimension resources, so the decoded
        // image matches the view and is not resized again.
        View poster = posterView;
        if (poster != null) {
            if (poster.getWidth() > 0) {
                width = posterView.getWidth();
            }
            if (posterView.getHeight() > 0) {
                height = posterView.getHeight();
            }
        }
        RequestOptions options = new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
        // RGB 565 uses half the memory of ARGB 8888, with no alpha channel.
        com.bumptech.glide.load.DecodeFormat decodeFormat = com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565;
        RequestOptions formatted = options.set(com.bumptech.glide.load.resource.bitmap.Downsampler.DECODE_FORMAT, decodeFormat).set(com.bumptech.glide.load.resource.gif.GifOptions.DECODE_FORMAT, decodeFormat).skipMemoryCache(false);
        // The option is given 30000, and the image is decoded at the chosen width and height.
        return formatted.set(com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.TIMEOUT, 30000).override(width, height).centerCrop();
    }

    /**
     * Affiche le texte sur une seule ligne, ou masque la vue s'il est vide.
     */
    public final void showDescription(String text) {
        if (descriptionView == null) {
            return;
        }
        String cleaned;
        if (text == null) {
            cleaned = "";
        } else {
            // Line breaks become spaces, so a multi-line synopsis fits on one line.
            cleaned = text.replace('\n', ' ').replace('\r', ' ').trim();
        }
        boolean empty = cleaned.isEmpty();
        // Selection is turned off before the text changes and the view is updated again in a
        // posted task.
        descriptionView.setSelected(false);
        descriptionView.setText(cleaned);
        descriptionView.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) {
            return;
        }
        descriptionView.post(new FilmsActionRunnable(this, 25));
    }

    /**
     * Suffixe la clé avec l'utilisateur et la playlist de la session, s'ils sont connus.
     */
    public final String scopedKey(String key) {
        SessionManager session = sessionManager;
        if (session == null) {
            session = SessionManager.getInstance(this);
            sessionManager = session;
        }
        long userId;
        if (session != null) {
            userId = session.getCurrentUserId();
        } else {
            userId = -1L;
        }
        long playlistId;
        if (session != null) {
            playlistId = session.getCurrentPlaylistId();
        } else {
            playlistId = -1L;
        }
        // Adding the ids keeps cache keys of different users and playlists apart: "films" becomes
        // "films_u3_p7" for user 3 and playlist 7; without a session the key stays as it is.
        return userId != -1L && playlistId != -1L ? key + "_u" + userId + "_p" + playlistId : key;
    }

    public final void clearGroupSelection() {
        RecyclerView categoryRecycler = this.categoryRecycler;
        if (categoryRecycler != null && categoryRecycler.getAdapter() instanceof GroupAdapter2) {
            ((GroupAdapter2) this.categoryRecycler.getAdapter()).refresh();
        }
        FilmsGroupsAdapter groupAdapter = this.groupAdapter;
        if (groupAdapter != null) {
            groupAdapter.setHighlightedGroup(null, null);
        }
    }

    public final void setGroupCounts(Map counts) {
        HashMap groupCounts = this.groupCounts;
        // The counts are replaced, not merged; null or an empty map clears them all.
        groupCounts.clear();
        if (counts != null && !counts.isEmpty()) {
            groupCounts.putAll(counts);
        }
    }
    public String lastGroupName;
    public TextView groupedStatusText;
    public PopupWindow groupPickerPopup;
    public View detailsPanel;
    public h_2 headersFragment;
    public TextView subtitleText;
    public View staticMenu;
    public AnimatorSet focusAnimator;
    public String cacheKey;
    public FilmsListAdapter groupedAdapter;
    public View filterPanel;
    public GroupSection selectedGroupedRow;
    public FrameLayout zalriRixContainer;
    public boolean groupedLoading;
    public int groupedFocusIndex;
    public final ArrayList groupList;
    public boolean loadingMore;
    public boolean endReached;
    public int focusedPosition;
    public int selectedItemId;
    public boolean selectionConfirmed;
    public long selectedUserId;
    public long selectedPlaylistId;
    public boolean isShowingFavorites;
    public boolean isZalriRixMode;
    public final ConcurrentHashMap itemCache;
    public boolean isShowingHistory;
    public boolean menuFocused;
    public volatile boolean isDestroyed;
    public boolean isDetailsOpen;
    public boolean initialFocusDone;
    public boolean returnPending;
    public final Handler handler;

    public final View getMenuViewForContentType() {
        String type = contentType;
        // With no content type set, the type is inferred from the first adapter item. An empty
        // adapter leaves it null, and the view then falls through to favorites, history or films.
        if (type == null) {
            FilmsAdapter contentAdapter = this.adapter;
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
        } else if (favoritesMode) {
            view = findViewById(R.id.menuFavorisClickable);
        } else if (fromFavorites) {
            view = findViewById(R.id.menuHistoryClickable);
        } else {
            view = findViewById(R.id.menuFilmsClickable);
        }
        if (view != null && view.getId() == R.id.menuProfileClickable) {
            Log.e("FilmsActivity",
                    new StringBuilder("\u00f0\u0178\u0161\u00a8 Param\u00c3\u00a8tres: contentType='").append(type)
                    .append("', isShowingFavorites=").append(favoritesMode).append(", isShowingHistory=").append(fromFavorites).toString());
        }
        // When the chosen menu entry is not available, the first available entry in the user's
        // configured menu order is used instead. If none is available, the original view is
        // returned even though it is unavailable.
        if (!isFocusableVisible(view)) {
            // Repli sur le premier menu disponible selon l'ordre configuré
            EpisodeProgressWriter menuPreferences = MenuFocusHelper.getMenuPreferences(this);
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
                if ("tv".equals(entry) && isFocusableVisible(tvView)) {
                    fallback = tvView;
                    break;
                }
                if ("films".equals(entry) && isFocusableVisible(filmsView)) {
                    fallback = filmsView;
                    break;
                }
                if ("series".equals(entry) && isFocusableVisible(seriesView)) {
                    fallback = seriesView;
                    break;
                }
                if ("zalririx".equals(entry) && isFocusableVisible(zalriRixView)) {
                    fallback = zalriRixView;
                    break;
                }
                if ("favorites".equals(entry) && isFocusableVisible(favoritesView)) {
                    fallback = favoritesView;
                    break;
                }
                if ("history".equals(entry) && isFocusableVisible(historyView)) {
                    fallback = historyView;
                    break;
                }
                if ("search".equals(entry) && isFocusableVisible(searchMenuView)) {
                    fallback = searchMenuView;
                    break;
                }
                if ("settings".equals(entry) && isFocusableVisible(settingsView)) {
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
                Toast.makeText(this, R.string.custom_groups_picker_empty, Toast.LENGTH_SHORT).show();
            } else {
                // Any picker already open is dismissed first, so at most one exists at a time.
                PopupWindow popup = groupPickerPopup;
                if (popup != null) {
                    popup.dismiss();
                    groupPickerPopup = null;
                }
                groupPickerPopup = GroupPickerPopup.INSTANCE.showGroupPicker(this, anchor,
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
            long playlistId = getPlaylistIdOf(film);
            return buildKey("film", userId, film.id, playlistId);
        }
        if (item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            long userId = getUserIdFor(serie);
            long playlistId = getPlaylistIdOf(serie);
            return buildKey("serie", userId, serie.id, playlistId);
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
            SessionManager.getInstance(this).saveLastVodGroupId(playlistId, groupId);
        }
        boolean grouped = isGroupedContentType(resolvedType);
        boolean favorites = isFavoritesName(name);
        boolean history = isHistoryGroup(name);
        if (!favorites && !history) {
            this.favoritesMode = false;
            fromFavorites = false;
            // The flat content adapter is attached only for non-grouped types, and only if the
            // grid does not already hold it, so its listeners are set once each time the adapter
            // is swapped in.
            if (!grouped) {
                RecyclerView.Adapter currentAdapter = recyclerView.getAdapter();
                FilmsAdapter contentAdapter = this.adapter;
                if (currentAdapter != contentAdapter) {
                    recyclerView.setAdapter(contentAdapter);
                    this.adapter.setOnFocusChangeListener(this);
                    FilmsAdapter listenerTarget = this.adapter;
                    listenerTarget.extraListener = this;
                    listenerTarget.clickHandler = this;
                }
            }
            setGroupedViewVisible(false);
        } else {
            this.favoritesMode = favorites;
            fromFavorites = history;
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
        contentIndex = 0;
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
        if (currentAdapter instanceof FilmsAdapter) {
            // Each refresh task is posted twice, first with mode 0 and then with mode 1, to
            // whichever adapter the grid holds at that moment.
            runOnUiThread(new ClearListTask((FilmsAdapter) currentAdapter, 0));
        } else if (currentAdapter instanceof FilmsListAdapter) {
            runOnUiThread(new ListAdapterRefreshTask((FilmsListAdapter) currentAdapter, 0));
        } else {
            // When the grid has neither kind of adapter, this re-applies the favorites and history
            // flags computed above.
            this.favoritesMode = favorites;
            fromFavorites = history;
        }
        RecyclerView.Adapter refreshedAdapter = recyclerView.getAdapter();
        if (refreshedAdapter instanceof FilmsAdapter) {
            runOnUiThread(new ClearListTask((FilmsAdapter) refreshedAdapter, 1));
        } else if (refreshedAdapter instanceof FilmsListAdapter) {
            runOnUiThread(new ListAdapterRefreshTask((FilmsListAdapter) refreshedAdapter, 1));
        }
        // A fresh single-thread executor is used for each load. shutdown() lets the submitted task
        // finish and then releases the thread.
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(new FilmsLoadTask(this, playlistId, service, favorites, resolvedType, history, groupId,
                requestId, groupId, key, name, 0));
        service.shutdown();
    }

    public final void setSelectedItem(Object item, boolean confirmed) {
        this.selectionConfirmed = confirmed;
        selectedUserId = getUserIdFor(item);
        selectedPlaylistId = getPlaylistIdOf(item);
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
        String normalizedType = toSectionKey(type);
        if (name != null) {
            // "Favoris" is matched ignoring case, while the history name comes from a string
            // resource. Either way, the group id plays no part in these special keys.
            if ("Favoris".equalsIgnoreCase(name)) {
                return "special:favoris";
            }
            if (getString(R.string.text_historique_de_lecture).equalsIgnoreCase(name)) {
                return "special:history:" + normalizedType;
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
                String normalizedType = toSectionKey(type);
                String groupType = toContentType(normalizedType);
                ArrayList playlistGroups = groupDao.listByType(playlistId, groupType);
                List groups = new ArrayList<>(playlistGroups);
                ArrayList userGroups = groupDao.listByPlaylistUserAndType(playlistId, userId, groupType);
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
                LinkedHashMap visibility = groupVisibilityDao.mapVisibility(userId);
                boolean allGroupEnabled;
                // The "All" option is read only for films and series; any other type always runs
                // with it off.
                if (!"films".equalsIgnoreCase(normalizedType) && !"series".equalsIgnoreCase(normalizedType)) {
                    allGroupEnabled = false;
                } else {
                    allGroupEnabled = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getBoolean("vod_all_group_enabled", false);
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
                if (allGroupEnabled && !visibleGroups.stream().anyMatch(new EntityFilter(3))) {
                    visibleGroups.add(0, createAllGroupEntity(playlistId, userId, groupType));
                }
                // Only VOD and SERIE groups are filtered by content. Any other group type is
                // returned after the visibility filter alone.
                if (!"VOD".equalsIgnoreCase(groupType) && !"SERIE".equalsIgnoreCase(groupType)) {
                    return visibleGroups;
                }
                // Ne garde que les groupes VOD/SERIE qui ont du contenu
                ArrayList groupsWithContent = new ArrayList<>();
                for (GroupEntity group : (ArrayList<GroupEntity>) visibleGroups) {
                    if (hasContentForGroup(database, group, userId, playlistId, groupType)) {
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
        long playlistId = getPlaylistIdOf(item);
        // Playback requires both a user and a playlist resolved from the item; otherwise a session
        // error message is shown. Items that are neither a film nor a series do nothing.
        if (userId != -1L && playlistId != -1L) {
            if (item instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) item;
                Intent intent = new Intent(this, VideoPlayerActivity.class);
                intent.putExtra("filmId", film.id);
                intent.putExtra("filmName", film.name);
                intent.putExtra("videoUrl", film.getUrlStream());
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
                    PreferencesManager credentialsStore = PreferencesManager.getInstance(this);
                    String savedServerUrl = credentialsStore.getServerUrl();
                    PreferencesManager preferences = credentialsStore;
                    String savedUsername = preferences.getUsername();
                    String savedPassword = preferences.getPassword();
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
                ExecutorService service = Executors.newSingleThreadExecutor();
                // The playlist's credentials are read from the database, which is not read on the UI thread.
                service.execute(() -> attachPlaylistCredentialsForPlayback(intent, playlistId));
                service.execute(new DeferredRunnable(this, userId, playlistId, film, intent, service));
            } else if (item instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) item;
                Executor executor = Executors.newSingleThreadExecutor();
                executor.execute(new SerieOpenRunnable(this, playlistId, serie, userId));
            }
            return;
        }
        ToastUtils.showMessage(this, R.string.text_erreur_session_utilisateur, this, 0);
    }

    /**
     * Opens a film or series on the executor after marking it selected. Any other type is ignored
     * once the ids resolve.
     */
    public final void openDetailsPage(Object entity) {
        final long entityId = resolveEntityId(entity);
        final long playlistId = getPlaylistIdOf(entity);

        if (entityId == -1 || playlistId == -1) {
            ToastUtils.showMessage(this, R.string.text_erreur_session_utilisateur, this, 0);
            return;
        }

        if (entity instanceof FilmEntity) {
            FilmEntity filmEntity = (FilmEntity) entity;
            int streamId = filmEntity.id;

            setSelectedItem(filmEntity, false);

            executor.execute(new androidx.media3.exoplayer.audio.h_2(this, playlistId, filmEntity, entityId, 6));
            return;
        }

        if (entity instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) entity;
            int sourceId = serie.localId;

            setSelectedItem(serie, true);

            executor.execute(new SerieOpenRunnable(this, playlistId, serie, entityId));
        }
    }

    public final void setCheckIcon(ImageView view, boolean checked) {
        if (view == null) {
            return;
        }
        view.setImageResource(checked ? R.drawable.ic_check
                : R.drawable.ic_chevron_right);
        view.setColorFilter(ThemeColors.resolveColor(checked ? R.color.colorAccent
                : R.color.text_secondary, this));
        // The alpha ranges from 0 to 255: a checked item is fully opaque, an unchecked one is
        // slightly dimmed.
        view.setImageAlpha(checked ? 255 : 190);
    }

    public final void loadGroupedView() {
        if (!isAllGroupsId(this.currentGroupId)) {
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
            FilmsListAdapter grouped = this.filmsListAdapter;
            if (grouped != null) {
                grouped.notifyDataSetChanged();
            }
            selectedGroupedRow = null;
            groupedFocusIndex = 0;
            countView.setVisibility(View.VISIBLE);
            countView.setText(getString(R.string.grouped_view_loading));
            // This uses get(), not incrementAndGet(): the grouped load reuses the id of the
            // loadGroup call that selected this group, so its results carry the same id as that
            // selection.
            long requestId = requestCounter.get();
            long groupId = this.currentGroupId;
            String key = this.cacheKey;
            // Chargement en arrière-plan, résultat traité sur le thread principal
            GroupLoadTask3 callable = new GroupLoadTask3(this, type, userId, playlistId, 1);
            // The groups are built on the io scheduler, and the two GroupLoadCallback instances
            // (kind 0 result, kind 1 error) are delivered on the main thread. Each gets the
            // request id, group id and cache key read just above.
            Disposable disposable = Single.fromCallable(callable).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new GroupLoadCallback(this, requestId, groupId, key, 0),
                    new GroupLoadCallback(this, requestId, groupId, key, 1));
            // The subscription is kept in the activity's disposables container so it has an owner
            // after this method returns.
            disposables.add(disposable);
            return;
        }
        countView.setVisibility(View.VISIBLE);
        countView.setText(getString(R.string.grouped_view_error));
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
        if (!favoritesMode && !fromFavorites) {
            String type = null;
            if (!zalriRix) {
                if (!"films".equals(contentType) && !"series".equals(contentType)) {
                    if (contentType == null) {
                        FilmsAdapter contentAdapter = this.adapter;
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
                runAfterTransition(new FilmsUiAction(this, type, 4));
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
        long playlistId = getPlaylistIdOf(item);
        // Runs the action in the background only when the item resolves to a user and a playlist;
        // otherwise a UI task is posted instead.
        if (userId != -1L && playlistId != -1L) {
            runInBackground(new androidx.media3.exoplayer.audio.h_2(this, item, userId, playlistId, 5));
            return;
        }
        runOnUiThread(new FilmsActivityTask(this, 12));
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

    public int menuState;
    public TextView filmReleaseDate;
    public TextView durationView;
    public TextView directorView2;
    public ValueAnimator fadeAnimator;
    public TextView castView;
    public AnimatorSet fadeAnimator2;
    public BroadcastReceiver groupNameReceiver;
    public UpdateTask pendingActionHelper;
    public h_2 gridScrollListener;
    public View backButton2;
    public String currentTitle;
    public View menuFocusView;
    public FilmsPollTask filterAdapter;
    public TextView groupTitleView;
    public RecyclerView integratedMenuRecycler;
    public View emptyView2;
    public TextView activePlaylistLabel;
    public TextView customGroupsLabel;
    public View emptyStateView;
    public final HashMap cachedListsByType;
    public final Handler mainHandler2;
    public View contentView;
    public long lastId;
    public long lastTag;
    public boolean suppressFocus;
    public boolean hasPending;
    public boolean hasFocusedMenu;
    public int defaultIndex;
    public boolean pendingRefresh;
    public final HashMap countCache;
    public int columnCount2;
    public long filterValueA;
    public String currentGroupName;
    public boolean integratedMenuOpen;
    public boolean focusLocked;
    public boolean hasInitialContent;
    public boolean exitPending;
    public int fetchCount;
    public boolean isProcessingClick;
    public long filterValueB;
    public long lastRenderId2;
    public long lastSelectId;
    public int fadeStartAlpha;
    public String pendingGroup;
    public boolean isFirstLoad;
    public final Handler delayHandler3;

    /**
     * Moves focus one row up or down in the groups list. Returns true when the key is consumed,
     * including at either end of the list, so focus cannot leave the list vertically. Returns
     * false when there is no adapter, the focused row has no adapter position, or the key is
     * neither up nor down.
     */
    public final boolean moveFocusVertical(int keyCode) {
        if (groupsRecycler == null || groupsRecycler.getAdapter() == null) return false;

        View focusedChild = groupsRecycler.getFocusedChild();
        // A null focused child can mean the list holds focus itself and not a row. Focusing the
        // first laid-out row gives the next key press a position to work from.
        if (focusedChild == null) {
            if (groupsRecycler.hasFocus()) {
                View firstItem = groupsRecycler.getLayoutManager().findViewByPosition(0);
                if (firstItem != null) firstItem.requestFocus();
            }
            return true;
        }

        int currentPosition = groupsRecycler.getChildAdapterPosition(focusedChild);
        if (currentPosition == RecyclerView.NO_POSITION) return false;

        int itemCount = groupsRecycler.getAdapter().getItemCount();
        LinearLayoutManager layoutManager = (LinearLayoutManager) groupsRecycler.getLayoutManager();
        if (layoutManager == null) return false;

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (currentPosition < itemCount - 1) {
                int nextPosition = currentPosition + 1;
                // The target row may not be laid out yet. It is scrolled into view first, so the
                // posted runnable finds a view to focus.
                if (layoutManager.findViewByPosition(nextPosition) == null) {
                    if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                        ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(groupsRecycler, nextPosition);
                    } else {
                        layoutManager.scrollToPosition(nextPosition);
                    }
                }
                // Focus is requested in a posted runnable, after the scroll has had a layout pass.
                // A direct requestFocus could find no view yet.
                groupsRecycler.post(new FocusChildRunnable(layoutManager, nextPosition, 5));
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (currentPosition > 0) {
                int prevPosition = currentPosition - 1;
                if (layoutManager.findViewByPosition(prevPosition) == null) {
                    if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                        ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(groupsRecycler, prevPosition);
                    } else {
                        layoutManager.scrollToPosition(prevPosition);
                    }
                }
                groupsRecycler.post(new FocusChildRunnable(layoutManager, prevPosition, 4));
            }
            return true;
        }
        return false;
    }

    /**
     * Resolves both ids up front. If either is -1, a UI-thread task runs instead and no background
     * work is queued.
     */
    public final void applyItemState(Object item, boolean isSelected){
        final long entityId = resolveEntityId(item);
        final long playlistId = getPlaylistIdOf(item);

        // -1 is the "not resolved" value for both ids, so one missing id is enough to stop.
        if (entityId == -1 || playlistId == -1) {
            runOnUiThread(new FilmsActivityTask(this, 9));
            return;
        }
        runInBackground(new WatchedToggleTask(this, item, isSelected, entityId, playlistId));
    }

    /**
     * Debounces grid scrolling. Each call replaces the pending task, so a burst of calls runs the
     * task once, 200 ms after the last call.
     */
    public final void scheduleDeferredScroll() {
        if (recyclerView == null) return;
        FilmsPollTask existing = filterAdapter;
        Handler handler = delayHandler3;
        if (existing != null) {
            handler.removeCallbacks(existing);
        }
        filterAdapter = new FilmsPollTask(this, 0);
        handler.postDelayed(filterAdapter, 200L);
    }

    /**
     * The running animation is cancelled and the scale reset before anything else, so a
     * half-finished scale never sticks when focus changes quickly.
     */
    public final void applyFocusStyle(View view, boolean hasFocus) {
        view.animate().cancel();
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);

        // Remembers the last menu button to gain focus. The up key in the integrated menu sends
        // focus back to it.
        if (hasFocus) {
            emptyStateView = view;
            if (view == emptyView2) {
                updatePlaylistName();
            }
        }

        if (view == emptyView2 && activePlaylistLabel != null) {
            activePlaylistLabel.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            activePlaylistLabel.setSelected(hasFocus);
        } else if (view == groupActionManageCustomGroups && customGroupsLabel != null) {
            customGroupsLabel.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            customGroupsLabel.setSelected(hasFocus);
        }

        // Passes the event on, so the shared focus handling still runs after the label changes.
        onFocusChange(view, hasFocus);
    }

    /**
     * Same guard as applyItemState, but with a different UI task id and another WatchedToggleTask
     * argument order. The two methods are not interchangeable.
     */
    public final void applyItemSelection(Object item, boolean isSelected) {
        final long entityId = resolveEntityId(item);
        final long playlistId = getPlaylistIdOf(item);

        if (entityId == -1 || playlistId == -1) {
            runOnUiThread(new FilmsActivityTask(this, 4));
            return;
        }
        runInBackground(new WatchedToggleTask(this, item, entityId, playlistId, isSelected));
    }

    /**
     * Builds the film grid. The adapter observer is registered before setAdapter, so the first
     * data change is already seen.
     */
    public final void initRecyclerView() {
        recyclerView = findViewById(R.id.rvFilmThumbnails);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 12 off-screen item views to cut rebinding while scrolling the grid.
        recyclerView.setItemViewCacheSize(12);

        // Garantir que le RecyclerView est focusable
        recyclerView.setFocusable(true);
        recyclerView.setFocusableInTouchMode(true);

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof androidx.recyclerview.widget.DefaultItemAnimator) {
            ((androidx.recyclerview.widget.DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        // The grid is fixed at 6 columns. Up/down navigation reads the span from the layout
        // manager, not from this constant.
        int spanCount = 6;
        gridLayoutManager = new GridLayoutManager(this, spanCount);

        getResources().getDimensionPixelSize(R.dimen.grid_spacing_vertical);
        getResources().getDimension(R.dimen.grid_item_height);
        int peekHeightPx = getResources().getDimensionPixelSize(R.dimen.grid_peek_height);

        // On ne garde que le peek en bas
        recyclerView.setPadding(
                recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                peekHeightPx
        );

        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new FilmsAdapter(this, this, new ArrayList<>(), 1);
        adapter.registerAdapterDataObserver(adapterObserver);
        recyclerView.setAdapter(adapter);

        // Initialiser le préchargement des images pendant le défilement
        FavoriteCallback favoriteCallback = new FavoriteCallback(adapter, 16);
        gridScrollListener = new h_2(
                Glide.with(this),
                favoriteCallback,
                adapter.posterSize
        );
        recyclerView.addOnScrollListener(gridScrollListener);

        adapter.setOnFocusChangeListener(this);

        refreshWatchedBadge();

        // adapter was assigned a few lines above, so this check always passes here.
        if (adapter != null) {
            adapter.extraListener = this;
        }

        adapter.clickHandler = this;
    }

    /**
     * Debounces group focus in the integrated menu. Only the last group that stays focused for 600
     * ms reloads content. Focusing the group already shown does nothing.
     */
    public final void onGroupFocused(GroupEntity group) {
        // While group management mode is active, focus changes must not reload content.
        if (isGroupsReady) return;

        String groupName = group.getCustomName() != null ? group.getCustomName() : group.getOriginalName();
        String type = group.getType().equals("VOD") ? "films" : "series";
        Log.d("FilmsActivity", "\u00f0\u0178\u201c\u2039 FOCUS Menu Int\u00c3\u00a9gr\u00c3\u00a9 - Groupe: " + groupName + " (Type: " + type + ") | Groupe actuel: " + this.groupName + " (Type actuel: " + this.contentType + ")");

        // Vérifier si c'est le même groupe que celui déjà affiché
        String newKey = buildCacheKey(group.getId(), groupName, type);
        if (newKey.equals(this.cacheKey)) {
            return;
        }

        UpdateTask existing = pendingActionHelper;
        Handler handler = delayedHandler;

        if (existing != null) {
            handler.removeCallbacks(existing);
        }

        long currentTime = SystemClock.uptimeMillis();

        // lastId and lastTag record the latest request, so an older UpdateTask can tell it is
        // stale when it runs.
        lastId = group.getId();
        lastTag = currentTime;

        // On attend un peu avant de rafraîchir
        pendingActionHelper = new UpdateTask(this, group, currentTime, groupName, type, 1);
        handler.postDelayed(pendingActionHelper, 600);
    }

    /**
     * Cancels both fade animations before starting a new one, so two name transitions never
     * overlap.
     */
    public final void fadeToGroup(String groupName) {
        if (emptyView == null) return;

        ValueAnimator existing = fadeAnimator;
        if (existing != null && existing.isRunning()) {
            existing.cancel();
        }

        AnimatorSet set = fadeAnimator2;
        if (set != null && set.isRunning()) {
            set.cancel();
        }

        pendingGroup = groupName;
        // Together with the timestamp in lastPostTime, this lets the name task tell whether a
        // newer fade has replaced it.
        isCancelled = true;

        long newTime = SystemClock.uptimeMillis();
        lastPostTime.set(newTime);

        FilmsGroupTask nameTask = new FilmsGroupTask(this, groupName, newTime);
        animateMenu(false, menuLabels, nameTask);
    }

    /**
     * A result is applied only if all three still match: request counter, group id and cache key.
     * Any newer request or group switch turns the older result into a no-op.
     */
    public final boolean isCurrentRequest(long reqId, long groupId, String cacheKey) {
        return requestCounter.get() == reqId &&
                currentGroupId == groupId &&
                Objects.equals(FilmsActivity.this.cacheKey, cacheKey);
    }

    /**
     * Builds the virtual "All" group. It uses id -1000 and order Integer.MIN_VALUE + 1, so it
     * sorts before any real group. The +1 avoids the extreme value itself.
     */
    public final GroupEntity createAllGroupEntity(long playlistId, long userId, String type) {
        GroupEntity allGroup = new GroupEntity();
        allGroup.setId(-1000);
        allGroup.setPlaylistId(playlistId);
        allGroup.userId = userId;
        allGroup.setType(type);
        allGroup.setOrder(Integer.MIN_VALUE + 1);
        allGroup.setVisible(true);
        // The category id is lowercased with Locale.US, so the key is the same whatever the device
        // locale, for example "virtual_all_vod".
        allGroup.setCategoryId("virtual_all_" + type.toLowerCase(Locale.US));

        String groupAll = getString(R.string.vod_group_all);
        allGroup.setOriginalName(groupAll);
        allGroup.setCustomName(groupAll);
        allGroup.setAddedOn(new java.util.Date());
        return allGroup;
    }


    /**
     * Handles keys while focus is in the integrated menu. Returns false only when the menu is not
     * focused, or the key is one it does not handle.
     */
    public final boolean handleIntegratedKey(int keyCode) {
        if (!focusOnMenu) return false;

        // Bloquer les touches si isGroupsReady est true
        if (isGroupsReady) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT: // Touche flèche DROITE
                    return true;
                case KeyEvent.KEYCODE_ENTER://Touche entrée
                case KeyEvent.KEYCODE_DPAD_CENTER://Touche "Okay"
                    refreshGroups();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP: // Touche flèche HAUT
                    moveSelectedGroup(-1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN: // Touche flèche BAS
                    moveSelectedGroup(1);
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    flushPendingSelection(true);
                    return true;
            }
            return true; // Intercepter toutes les autres touches aussi
        }

        // Keys are swallowed while an animation runs, so the menu state cannot change in the
        // middle of a transition.
        if (isAnimating()) {
            return true;
        }


        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Clears both flags, so a later focus restore does not act on a right-key request
                // that is now obsolete.
                backPressedOnce = false;
                exitPending = false;
                collapsePreview(new FilmsActionRunnable(this, 14));
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                RecyclerView menuRecycler = integratedMenuRecycler;
                if (menuRecycler != null && groupAdapter != null) {
                    View focusedChild = menuRecycler.getFocusedChild();
                    if (focusedChild == null) {
                        integratedMenuRecycler.post(new FilmsActionRunnable(this, 26));
                    } else {
                        int currentPosition = menuRecycler.getChildAdapterPosition(focusedChild);
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            int itemCount = groupAdapter.getItemCount();
                            LinearLayoutManager layoutManager = (LinearLayoutManager) integratedMenuRecycler.getLayoutManager();
                            if (layoutManager != null) {
                                Log.d("FilmsActivity", "handleIntegratedMenuVerticalNavigation: keyCode=" + keyCode
                                        + ", currentPosition=" + currentPosition + ", itemCount=" + itemCount);
                                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                    if (currentPosition > 0) {
                                        int prevPosition = currentPosition - 1;
                                        if (layoutManager.findViewByPosition(prevPosition) == null) {
                                            if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                                                ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(integratedMenuRecycler, prevPosition);
                                            } else {
                                                layoutManager.scrollToPosition(prevPosition);
                                            }
                                        }
                                        integratedMenuRecycler.post(new FocusChildRunnable(layoutManager, prevPosition, 2));
                                    } else {
                                        // En haut de la liste : aller sur le bouton du menu focusable
                                        View target;
                                        if (emptyStateView != null && emptyStateView.isShown() && emptyStateView.isFocusable()) {
                                            target = emptyStateView;
                                        } else if (emptyView2 != null && emptyView2.isShown() && emptyView2.isFocusable()) {
                                            target = emptyView2;
                                        } else if (groupActionManageCustomGroups != null && groupActionManageCustomGroups.isShown()
                                                && groupActionManageCustomGroups.isFocusable()) {
                                            target = groupActionManageCustomGroups;
                                        } else {
                                            target = null;
                                        }
                                        if (target != null) {
                                            target.requestFocus();
                                        } else {
                                            focusItemAt(itemCount - 1);
                                        }
                                    }
                                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                    if (currentPosition < itemCount - 1) {
                                        int nextPosition = currentPosition + 1;
                                        if (layoutManager.findViewByPosition(nextPosition) == null) {
                                            if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                                                ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(integratedMenuRecycler, nextPosition);
                                            } else {
                                                layoutManager.scrollToPosition(nextPosition);
                                            }
                                        }
                                        integratedMenuRecycler.post(new FocusChildRunnable(layoutManager, nextPosition, 3));
                                    } else {
                                        // At the bottom row, down wraps to the first row.
                                        focusItemAt(0);
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_LEFT:
                backPressedOnce = false;
                exitPending = false;
                collapsePreview(new FilmsActionRunnable(this, 10));
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (recyclerView == null) return true;
                // With no items there is nothing to focus yet. The flags ask checkFocusRestore to
                // move focus once the content arrives.
                if (!hasItems()) {
                    backPressedOnce = true;
                    exitPending = true;
                    return true;
                }
                notifyAdapterChanged();
                // The 50 ms delay lets the adapter change settle before focus moves into the grid.
                mainHandler3.postDelayed(new FilmsActionRunnable(this, 13), 50L);
                return true;
        }
        return false;
    }

    /**
     * A null key, or no active filter, matches everything. Otherwise the keys must be equal.
     */
    public final boolean matchesFilter(String cacheKey) {
        return cacheKey == null || activeGroupFilter == null || Objects.equals(activeGroupFilter, cacheKey);
    }

    public final void clearFilmDetails() {
        activeGroupFilter = null;
        loadBackdrop(null);
        titleView.setText("");
        directorView.setText("");
        filmReleaseDate.setText("");
        durationView.setText("");
        directorView2.setText("");
        castView.setText("");
        ratingBar.setVisibility(View.GONE);
        descriptionView.setVisibility(View.GONE);
        LinearLayout noteContainer = findViewById(R.id.noteContainer);
        if (noteContainer != null) noteContainer.setVisibility(View.GONE);
        attachToParentView(noteContainer);
        posterView.setImageResource(R.drawable.default_image);
    }

    /**
     * True only on the "All" group, for films or series, and never when the list comes from
     * favorites.
     */
    public final boolean isSupportedType(String type) {
        String normalized = toSectionKey(type);
        return isAllGroupsId(currentGroupId) && ("films".equalsIgnoreCase(normalized) || "series".equalsIgnoreCase(normalized)) && !favoritesMode && !fromFavorites;
    }

    /**
     * Runs after data changes to move focus that was deferred through backPressedOnce. Every early
     * return but the last ones leaves the flags as they are, so a later call can try again.
     */
    public final void checkFocusRestore() {
        if (!backPressedOnce) {
            return;
        }
        // Vérifier que la liste a du contenu avant de restaurer le focus
        RecyclerView rv = recyclerView;
        if (rv == null) {
            return;
        }
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null) {
            return;
        }
        if (adapter instanceof Toggleable) {
            if (!((Toggleable) adapter).isToggled()) {
                return;
            }
        } else if (adapter.getItemCount() == 0) {
            return;
        }

        // Focus is not restored while it is locked, or after initial content has already taken
        // focus.
        if (focusLocked || hasInitialContent) {
            return;
        }

        // En mode menu intégré, ne pas restaurer le focus via backPressedOnce
        if (isMenuFocused()) {
            return;
        }

        // Ne pas restaurer le focus si on attend d'aller au menu suite à un clic droit
        if (exitPending && !focusOnMenu) {
            backPressedOnce = false;
            exitPending = false;
            return;
        }

        // Vérifier que le focus est sur la liste de films (sauf si on a cliqué droite pour aller au menu)
        if (!exitPending) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                // Vérifier si le focus actuel est à l'intérieur du RecyclerView
                boolean focusInRecyclerView = false;
                ViewParent parent = currentFocus.getParent();
                RecyclerView rvParent = recyclerView;
                if (rvParent == null) {
                    backPressedOnce = false;
                    return;
                }
                // Walks up the parents to check that focus is inside the grid. Restoring focus
                // must not steal it from another part of the screen.
                while (parent instanceof View) {
                    if (parent == rvParent) {
                        focusInRecyclerView = true;
                        break;
                    }
                    parent = parent.getParent();
                }
                if (!focusInRecyclerView && currentFocus != rvParent) {
                    backPressedOnce = false;
                    return;
                }
            }
        }

        if (exitPending) {
            backPressedOnce = false;
            exitPending = false;
            if (focusOnMenu) {
                collapsePreview(new FilmsActivityTask(this, 27));
            } else {
                notifyAdapterChanged();
            }
        } else {
            backPressedOnce = false;
            FilmsAdapter currentAdapter = this.adapter;
            // adapter here is the local taken from the RecyclerView, so this checks whether the
            // grid shows the films adapter and not the history adapter.
            if (adapter == currentAdapter) {
                int visibleItemCount = currentAdapter.items.size();
                int targetIndex = resolveSelectedIndex(visibleItemCount);
                rv.post(new FilmsFocusTask(this, targetIndex, 8));
            } else {
                // Autre adapter (historique) : restaurer la position mémorisée
                restoreFocus(null);
            }
        }
    }

    /**
     * Handles up and down on the grid. Returns false to let default focus search act. In grouped
     * mode, horizontal rows are left to the default.
     */
    public final boolean handleGridNavigation(RecyclerView rv, int k) {
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (groupedMode && lm instanceof LinearLayoutManager) {
            LinearLayoutManager clm = (LinearLayoutManager) lm;
            if (clm.getOrientation() == RecyclerView.HORIZONTAL) return false;
        }

        if (!(lm instanceof GridLayoutManager)) return false;
        GridLayoutManager glm = (GridLayoutManager) lm;
        if (glm == null) return false;

        View fv = rv.getFocusedChild();
        if (fv == null) return false;
        int p = rv.getChildAdapterPosition(fv);
        if (p == RecyclerView.NO_POSITION) return false;

        int span = glm.getSpanCount();
        int count = rv.getAdapter() != null ? rv.getAdapter().getItemCount() : 0;

        if (k == KeyEvent.KEYCODE_DPAD_UP) {
            // Only the first row is handled. From it, up moves to the column's counterpart target
            // through moveFocus.
            if (p >= span) {
                return false;
            }
            columnCount = p;
            int targetColumn = p % span; // colonne correspondante
            if (moveFocus(targetColumn)) {
                return true; // consommer l'event
            }
            return false;
        } else if (k == KeyEvent.KEYCODE_DPAD_DOWN) {

            int target = positionBelow(p, span, count);
            // -1 means there is no row below. The key is still consumed, so focus does not leave
            // the grid.
            if (target == -1) return true; // consommer, ne rien faire

            return focusGridItem(glm, rv, target);
        }
        return false;
    }

    /**
     * Saves the last group both globally and per type. A type other than films or series only
     * updates the global keys.
     */
    public final void persistLastGroup(String newGroup, String contentType) {
        if (newGroup == null || contentType == null) {
            return;
        }

        String normalized = toSectionKey(contentType);

        // A failure to save is only logged. Losing the saved selection must not break navigation.
        try {
            android.content.SharedPreferences prefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Préférences globales
            migratePreference(editor, "lastGroup", newGroup);
            migratePreference(editor, "lastContentType", normalized);

            // Historique spécifique selon le type choisi
            if ("films".equalsIgnoreCase(normalized)) {
                migratePreference(editor, "lastGroup_films", newGroup);
            } else if ("series".equalsIgnoreCase(normalized)) {
                migratePreference(editor, "lastGroup_series", newGroup);
            }

            editor.apply();
            Log.d("FilmsActivity", "persistLastGroupSelection: saved group='" + newGroup + "' type=" + normalized);
        } catch (Exception e) {
            Log.w("FilmsActivity", "persistLastGroupSelection: unable to persist selection", e);
        }
    }


    @Override
    public final void onItemFocusChanged(int position, View view, boolean hasFocus) {
        boolean isHistory = isAdapterShowing();

        if (!isHistory && adapter == null) return;


        // Updates the index at once but delays the detail render by 400 ms. Fast scrolling only
        // renders the item that keeps focus.
        if (hasFocus) {
            // Mettre l'index à jour immédiatement
            this.columnCount2 = position;

            Object item = null;
            if (position >= 0) {
                if (isAdapterShowing()) {
                    item = historyAdapter.getItemAt(position);
                } else {
                    FilmsAdapter a = adapter;
                    // Bounds check, because the position can be past the list after the items
                    // shrink.
                    if (a != null && position < a.items.size()) {
                        item = adapter.getItem(position);
                    }
                }
            }

            // Annuler le rendu différé en attente
            Handler handler = mainHandler2;
            DispatchRunnable existing = dataLoader;
            if (existing != null) {
                handler.removeCallbacks(existing);
            }

            focusedViewRef = new WeakReference(view);
            currentTitle = getItemKey(item);

            // Lancer le rendu différé
            boolean finalIsHistory = isHistory;
            dataLoader = new DispatchRunnable(this, finalIsHistory, position);
            handler.postDelayed(dataLoader, 400L);
        } else if (view != null) {
            Reference ref = focusedViewRef;
            // Only the view that started the pending render may cancel it. A late focus-loss from
            // an older view leaves the new render alone.
            if (ref != null && ref.get() == view) {
                mainHandler2.removeCallbacks(dataLoader);
                dataLoader = null;
                focusedViewRef = null;
                currentTitle = null;
            }
        }
    }

    /**
     * Resets the click and render state. The rest runs only when the menu has focus: pending tasks
     * are cancelled and the width animates from fadeStartAlpha down to 0 over 200 ms.
     */
    public final void resetAndFadeOut() {
        isCancelled = false;
        fetchCount = 0;
        isProcessingClick = false;
        lastSelectId = 0;
        lastRenderId = 0;

        if (isGroupsReady) {
            flushPendingSelection(true);
        }

        // Ne rien faire si le menu n'est pas ouvert
        if (!focusOnMenu) {
            return;
        }
        // Annuler le défilement différé en attente
        FilmsPollTask existing = filterAdapter;
        if (existing != null) {
            delayHandler3.removeCallbacks(existing);
            filterAdapter = null;
        }
        // Annuler la mise à jour de groupe en attente
        UpdateTask pending = pendingActionHelper;
        if (pending != null) {
            delayedHandler.removeCallbacks(pending);
            pendingActionHelper = null;
        }

        ValueAnimator fadeInAnimator = fadeAnimator;
        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            fadeInAnimator.cancel();
        }
        AnimatorSet fadeInAnimator2 = fadeAnimator2;
        if (fadeInAnimator2 != null && fadeInAnimator2.isRunning()) {
            fadeInAnimator2.cancel();
        }

        fadeOutDetails();

        // Starts from the current value, so a cancelled animation continues without jumping.
        fadeAnimator = ValueAnimator.ofInt(fadeStartAlpha, 0);
        fadeAnimator.setDuration(200);
        fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());


        fadeAnimator.addUpdateListener(new FilmsWidthAnimator(this, 0));

        // A one-element array lets the callback set the flag, since a captured local cannot be
        // reassigned.
        final boolean[] needUpdate = {false};
        fadeAnimator.addListener(new AnimationCallback(this, needUpdate, 3));

        fadeAnimator.start();
    }
    public int selectedGroupIndex;
    public AnimatorSet fadeAnimatorSet;
    public UpdateTask pendingUpdateTask;
    public FilmsPollTask pendingPollTask;
    public AlertDialog exitDialog;
    public AnimatorSet menuAnimator;
    public View previewView;
    public boolean lockedPlaceholderShown;
    public boolean initialLoadDone;
    public final ArrayList moviesList;
    public boolean selectionMode;
    public boolean sortTypeExplicit;
    public int groupDepartureIndex;
    public int groupComebackIndex;
    public boolean overlayVisible;
    public final ConcurrentHashMap groupCache;
    public boolean isGeneralCategory;
    public boolean favToolsMode;
    public volatile boolean countsLoaded;
    public boolean previewExpanded;
    public boolean previewPlaying;
    public ArrayList allGroups;
    public int previewRetryCount;
    public boolean previewStarted;
    public long previewStartTime;
    public long previewPosition;
    public int previewHeight;
    public volatile boolean previewPending;
    public boolean previewCollapsing;
    public boolean menuExpanded;
    public final Handler pollHandler;
    public boolean networkAvailable;
    public final FilmsBroadcastReceiver contentWatchedReceiver;
    public final FilmsBroadcastReceiver groupVisibilityReceiver;

    /**
     * Only series and film entities are checked. For any other item this returns false without
     * showing a message; for a known type with no content it shows the empty-section message and
     * returns false.
     */
    public final boolean hasContentFor(Object item) {
        String type;
        if (item instanceof SerieEntity) {
            type = "SERIE";
        } else if (item instanceof FilmEntity) {
            type = "VOD";
        } else {
            type = null;
        }
        boolean hasContent = false;
        if (type != null) {
            if (!getContentForType(type).isEmpty()) {
                hasContent = true;
            } else {
                showEmptySectionMessage();
            }
        }
        return hasContent;
    }

    public final void saveLastScreen(String screenName) {
        try {
            getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("last_screen", screenName).apply();
        } catch (Exception ignored) {}
    }

    /**
     * Requires both the all-playlists scope and a special list as the current group.
     */
    public final boolean canDisplayGroup() {
        return allPlaylistsScope && isSpecialList(groupName);
    }

    @Override
    public final void onPageSelected(int position) {
        FilmsAdapter adapter = this.adapter;
        if (adapter != null) {
            Object item = adapter.getItem(position);
            if (item != null) {
                playItem(item);
            }
        }
    }

    /**
     * Resets all preview playback state and, if the preview is expanded, cancels pending tasks and
     * animations and shrinks it to zero height over 200 ms; onDone runs once the shrink ends, or
     * at once when there is nothing to animate.
     */
    public final void collapsePreview(Runnable onDone) {
        previewPending = false;
        previewRetryCount = 0;
        previewStarted = false;
        previewStartTime = 0L;
        previewPosition = 0L;
        if (previewPlaying) {
            stopPreviewPlayback(true);
        }
        // A preview that is not expanded has nothing to shrink, so the callback runs straight
        // away.
        if (!previewExpanded) {
            onDone.run();
            return;
        }
        // The pending update task is removed so it cannot expand the preview again while it is
        // collapsing.
        UpdateTask updateTask = pendingUpdateTask;
        if (updateTask != null) {
            delayedHandler.removeCallbacks(updateTask);
            pendingUpdateTask = null;
        }
        ValueAnimator animator = fadeAnimator;
        if (animator != null && animator.isRunning()) {
            fadeAnimator.cancel();
        }
        AnimatorSet set = detailsAnimator;
        if (set != null && set.isRunning()) {
            detailsAnimator.cancel();
        }
        // onDone must run on every path, including when the preview view does not exist.
        if (previewView == null) {
            onDone.run();
        } else {
            FilmsPollTask pollTask = pendingPollTask;
            if (pollTask != null) {
                pollHandler.removeCallbacks(pollTask);
                pendingPollTask = null;
            }
            AnimatorSet runningSet = detailsAnimator;
            if (runningSet != null && runningSet.isRunning()) {
                detailsAnimator.cancel();
            }
            resetPreviewState();
            // Raised before the animation starts and stays set while the height runs down to 0.
            previewCollapsing = true;
            // Shrink the preview to zero height, then run the callback
            fadeAnimator = ValueAnimator.ofInt(previewHeight, 0);
            fadeAnimator.setDuration(200L);
            fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeAnimator.addUpdateListener(new FilmsWidthAnimator(this, 2));
            fadeAnimator.addListener(new AnimationCallback(this, onDone, 4));
            fadeAnimator.start();
        }
    }

    /**
     * The value is written under a scoped key and the old unscoped key is removed in the same
     * edit, so earlier global values do not override the scoped one.
     */
    public final void persistSortOrderPreference(boolean ascending) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE).edit();
            editor.putBoolean(scopedKey("vod_sort_ascending"), ascending);
            editor.remove("vod_sort_ascending");
            editor.apply();
        } catch (Exception e) {
            Log.w("FilmsActivity", "persistSortOrderPreference: unable to persist sort order", e);
        }
    }

    public final void showClearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AudioOffsetDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.dialog_clear_history, null);
        builder.setView(view);
        Button cancelButton = view.findViewById(R.id.btnCancel);
        Button confirmButton = view.findViewById(R.id.btnConfirm);
        AlertDialog dialog = builder.create();
        cancelButton.setOnClickListener(new app.epg.DialogDismissListener5(dialog, 2));
        confirmButton.setOnClickListener(new ClearFilmsListener(this, dialog, 1));
        dialog.show();
    }

    /**
     * Checks whether the focused view is one of the side-menu entries; with nothing focused it
     * returns false.
     */
    public final boolean isMenuFocused() {
        int[] menuIds = {R.id.menuProfileClickable,
                R.id.menuFilmsClickable, R.id.menuSeriesClickable,
                R.id.menuZalriRixClickable, R.id.menuChainesClickable,
                R.id.menuFavorisClickable,
                R.id.menuHistoryClickable, R.id.menuSearchClickable,
                R.id.menuSettingsClickable};
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            return false;
        }
        for (int menuId : menuIds) {
            if (currentFocus.getId() == menuId) {
                return true;
            }
        }
        return false;
    }

    public final void persistSortTypeExplicitPreference(boolean explicit) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE).edit();
            editor.putBoolean(scopedKey("vod_sort_type_explicit"), explicit);
            editor.remove("vod_sort_type_explicit");
            editor.apply();
            // The field changes only after apply() succeeds; if writing throws, the field keeps
            // its previous value.
            this.sortTypeExplicit = explicit;
        } catch (Exception e) {
            Log.w("FilmsActivity", "persistSortTypeExplicitPreference: unable to persist flag", e);
        }
    }

    public final void refreshOnUiThread() {
        runOnUiThread(new FilmsActivityTask(this, 17));
    }

    /**
     * Does nothing unless the locked placeholder is shown, so calling it repeatedly is harmless.
     */
    public final void hideLockedPlaceholder() {
        if (!lockedPlaceholderShown) {
            return;
        }
        lockedPlaceholderShown = false;
        TextView emptyText = this.emptyText;
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public final void persistSortTypePreference(String sortType) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE).edit();
            migratePreference(editor, "vod_sort_type", normalizeSortOrder(sortType));
            editor.apply();
        } catch (Exception e) {
            Log.w("FilmsActivity", "persistSortTypePreference: unable to persist sort type", e);
        }
    }

    /**
     * For a filter value other than all, films or series, the text is left unchanged but the empty
     * view is still shown and the grid hidden.
     */
    public final void showNoFavoritesMessage() {
        if (favoritesFilter.equals("all")) {
            emptyText.setText(getString(R.string.btn_aucun_favori_trouve));
        } else if (favoritesFilter.equals("films")) {
            emptyText.setText(getString(R.string.btn_aucun_film_favori_trouve));
        } else if (favoritesFilter.equals("series")) {
            emptyText.setText(getString(R.string.btn_aucune_serie_favorite_trouvee));
        }
        emptyText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Hiding the overlay gives focus back to the grid and points the menu's right focus at the
     * thumbnail list again.
     */
    public final void hideOverlay() {
        if (!overlayVisible) {
            return;
        }
        overlayVisible = false;
        FrameLayout overlayContainer = this.overlayContainer;
        if (overlayContainer != null) {
            overlayContainer.setVisibility(View.GONE);
        }
        View contentView = this.contentView;
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        setGridFocusable(true);
        View menuFocusView = this.menuFocusView;
        if (menuFocusView != null) {
            menuFocusView.setNextFocusRightId(R.id.rvFilmThumbnails);
        }
    }

    /**
     * Same migration pattern: the key gets a per-user suffix and the global key is dropped.
     */
    public final void persistVodSpecialSectionScopePreference(boolean allPlaylists) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE).edit();
            editor.putBoolean(userScopedKey("vod_special_section_scope_all_playlists"), allPlaylists);
            editor.remove("vod_special_section_scope_all_playlists");
            editor.apply();
        } catch (Exception e) {
            Log.w("FilmsActivity", "persistVodSpecialSectionScopePreference: unable to persist scope", e);
        }
    }

    /**
     * Showing a general empty message replaces a locked placeholder, so that flag is cleared.
     */
    public final void showEmptyMessage(String group) {
        lockedPlaceholderShown = false;
        String message;
        if ("Favoris".equals(group)) {
            message = getString(R.string.btn_vous_navez_pas_de_favoris);
        } else if ("Historique de lecture".equals(group)) {
            if ("series".equals(historyFilter)) {
                message = getString(R.string.btn_vous_navez_pas_encore_regarde_de_serie);
            } else if ("films".equals(historyFilter)) {
                message = getString(R.string.btn_vous_navez_pas_encore_regarde_de_film);
            } else {
                message = getString(R.string.text_votre_historique_de_lecture);
            }
        } else if (group == null) {
            message = !networkConnected
                    ? getString(R.string.btn_vous_netes_pas_connecte_a_internet)
                    : getString(R.string.text_aucun_contenu_disponible);
        } else {
            message = !networkConnected
                    ? getString(R.string.btn_vous_netes_pas_connecte_a_internet)
                    : getString(R.string.btn_aucun_contenu_dans_le_groupe_format, group);
        }
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    public final void hideMenuLabels() {
        TextView[] views = {(TextView) findViewById(R.id.tvMenuProfileName),
                (TextView) findViewById(R.id.tvMenuFilmsText),
                (TextView) findViewById(R.id.tvMenuSeriesText),
                (TextView) findViewById(R.id.tvMenuZalriRixText),
                (TextView) findViewById(R.id.tvMenuChainesText),
                (TextView) findViewById(R.id.tvMenuFavorisText),
                (TextView) findViewById(R.id.tvMenuHistoryText),
                (TextView) findViewById(R.id.tvMenuSearchText),
                (TextView) findViewById(R.id.tvMenuSettingsText)};
        for (TextView view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public final void animateMenu(boolean expand, TextView[] labels, FilmsGroupTask onEnd) {
        float baseOffset = getSidePanelWidth();
        if (this.staticMenu == null) {
            this.staticMenu = findViewById(R.id.static_menu);
        }
        View staticMenu = this.staticMenu;
        if (staticMenu != null && drawerLayout != null) {
            TextView[] menuLabels;
            if (labels == null) {
                menuLabels = this.menuLabels;
            } else {
                menuLabels = labels;
            }
            // A running menu animation is cancelled first so two animators never drive the width
            // and translation at the same time.
            AnimatorSet menuAnimator = this.menuAnimator;
            if (menuAnimator != null) {
                menuAnimator.cancel();
                this.menuAnimator = null;
            }
            ViewGroup.LayoutParams layoutParams = staticMenu.getLayoutParams();
            int startWidth;
            // The width from the layout params is used when present, because a view that has not
            // been laid out yet reports a width of 0.
            if (layoutParams != null) {
                startWidth = layoutParams.width;
            } else {
                startWidth = staticMenu.getWidth();
            }
            int targetWidth;
            if (expand) {
                targetWidth = this.expandedMenuWidth;
            } else {
                targetWidth = collapsedMenuWidth;
            }
            float startTranslation = drawerLayout.getTranslationX();
            // Collapsed sits at the base offset; expanded adds menuExpandOffset on top of it.
            float targetTranslation = baseOffset + (expand ? menuExpandOffset : 0.0F);
            // Already at the target state: apply it without animating
            if (Math.abs(startWidth - targetWidth) < 1 && Math.abs(startTranslation - targetTranslation) < 0.5F) {
                if (expand) {
                    showMenuTexts();
                    if (menuLabels == null) {
                        menuLabels = new TextView[0];
                    }
                    for (TextView label : menuLabels) {
                        if (label != null) {
                            label.setAlpha(1.0F);
                            label.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    hideMenuLabels();
                }
                drawerLayout.setTranslationX(targetTranslation);
                menuExpanded = expand;
                if (onEnd != null) {
                    onEnd.run();
                }
                return;
            }
            // Set before the animation runs, so focus logic sees the new state straight away while
            // the width is still changing.
            menuExpanded = expand;
            ValueAnimator widthAnimator = ValueAnimator.ofInt(startWidth, targetWidth);
            widthAnimator.setDuration(150L);
            widthAnimator.setInterpolator(expand ? new DecelerateInterpolator(1.5F) : new AccelerateInterpolator(1.5F));
            // Holds the last width applied, which the update listener keeps between frames.
            int[] widthHolder = {startWidth};
            widthAnimator.addUpdateListener(new WidthAnimationListener(staticMenu, 0, widthHolder));
            // When collapsing, the width and slide wait 30 ms, which lets the 80 ms label fade
            // start first.
            if (!expand) {
                widthAnimator.setStartDelay(30L);
            }
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(drawerLayout, "translationX",
                    startTranslation, targetTranslation);
            translationAnimator.setDuration(150L);
            translationAnimator.setInterpolator(expand ? new DecelerateInterpolator(1.5F) : new AccelerateInterpolator(1.5F));
            if (!expand) {
                translationAnimator.setStartDelay(30L);
            }
            ArrayList<Animator> animators = new ArrayList<>();
            animators.add(widthAnimator);
            animators.add(translationAnimator);
            if (menuLabels != null) {
                if (expand) {
                    for (TextView label : menuLabels) {
                        if (label != null) {
                            label.setVisibility(View.VISIBLE);
                            // Labels already fully visible get no fade, which avoids a flicker
                            // when expanding a menu that is already partly open.
                            if (label.getAlpha() < 1.0F) {
                                ObjectAnimator alphaIn = ObjectAnimator.ofFloat(label, "alpha",
                                        label.getAlpha(), 1.0F);
                                alphaIn.setDuration(100L);
                                alphaIn.setStartDelay(50L);
                                alphaIn.setInterpolator(new LinearInterpolator());
                                animators.add(alphaIn);
                            } else {
                                label.setAlpha(1.0F);
                            }
                        }
                    }
                } else {
                    for (TextView label : menuLabels) {
                        if (label != null) {
                            ObjectAnimator alphaOut = ObjectAnimator.ofFloat(label, "alpha",
                                    label.getAlpha(), 0.0F);
                            alphaOut.setDuration(80L);
                            alphaOut.setInterpolator(new LinearInterpolator());
                            alphaOut.addListener(new AnimationEndHandler(label, 9));
                            animators.add(alphaOut);
                        }
                    }
                }
            }
            this.menuAnimator = new AnimatorSet();
            this.menuAnimator.playTogether(animators);
            this.menuAnimator.addListener(new AnimatorEndListener(this, expand, onEnd, 0));
            this.menuAnimator.start();
            return;
        }
        // Without the static menu or the drawer nothing can be animated, so the label visibility
        // and translation are set directly and onEnd runs at once.
        if (expand) {
            showMenuTexts();
        } else {
            hideMenuLabels();
        }
        DrawerLayout drawer = drawerLayout;
        if (drawer != null) {
            drawer.setTranslationX(baseOffset + (expand ? menuExpandOffset : 0.0F));
        }
        if (onEnd != null) {
            onEnd.run();
        }
        menuExpanded = expand;
    }

    /**
     * By default the app exits without confirmation, because the preference defaults to true; the
     * exit dialog is then only dismissed and the repository shut down before finishAffinity.
     */
    public final void showExitDialog() {
        boolean exitWithoutConfirmation = false;
        try {
            exitWithoutConfirmation = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getBoolean("exit_without_confirmation", true);
        } catch (Exception ignored) {}
        // Failures reading the preference or shutting down are ignored so that exiting always goes
        // ahead.
        if (exitWithoutConfirmation) {
            AlertDialog exitDialog = this.exitDialog;
            if (exitDialog != null && exitDialog.isShowing()) {
                this.exitDialog.dismiss();
            }
            try {
                ContentRepository.getInstance(getApplicationContext()).shutdown();
            } catch (Exception ignored) {}
            finishAffinity();
            return;
        }
        AlertDialog exitDialog = this.exitDialog;
        // Prevents stacking a second exit dialog on top of one that is already showing.
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit_app, null);
        TextView titleText = view.findViewById(R.id.tvExitTitle);
        ImageView iconView = view.findViewById(R.id.ivExitIcon);
        TextView messageText = view.findViewById(R.id.tvExitMessage);
        Button cancelButton = view.findViewById(R.id.btnCancel);
        Button confirmButton = view.findViewById(R.id.btnConfirm);
        if (titleText != null) {
            titleText.setText(R.string.ui_quitter_lapplication);
        }
        if (messageText != null) {
            messageText.setText(R.string.dialog_etes_vous_sur_de_vouloir_quitter);
        }
        if (iconView != null) {
            iconView.setImageResource(android.R.drawable.ic_lock_power_off);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setView(view);
        builder.setCancelable(true);
        this.exitDialog = builder.create();
        this.exitDialog.setOnDismissListener(new DismissListener(this, 1));
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new FilmsClickListener(this, 6));
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new FilmsClickListener(this, 7));
        }
        this.exitDialog.show();
        // Focus goes to the confirm button only after show(), once the dialog's views are
        // attached.
        if (confirmButton != null) {
            confirmButton.requestFocus();
        }
    }

    /**
     * Fades all menu labels out over 50 ms and then runs onDone; the views are looked up again on
     * each call.
     */
    public final void fadeOutMenuLabels(Runnable onDone) {
        TextView[] views = {(TextView) findViewById(R.id.tvMenuProfileName),
                (TextView) findViewById(R.id.tvMenuFilmsText),
                (TextView) findViewById(R.id.tvMenuSeriesText),
                (TextView) findViewById(R.id.tvMenuZalriRixText),
                (TextView) findViewById(R.id.tvMenuChainesText),
                (TextView) findViewById(R.id.tvMenuFavorisText),
                (TextView) findViewById(R.id.tvMenuHistoryText),
                (TextView) findViewById(R.id.tvMenuSearchText),
                (TextView) findViewById(R.id.tvMenuSettingsText)};
        ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
        animator.setDuration(50L);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new AnimationUpdateListener(views, 1));
        animator.addListener(new AnimationCallback(views, onDone, false, 2));
        animator.start();
    }

    public final void preloadMediaGroupCountsIfNeeded() {
        if (!countsLoaded && !countsLoading) {
            SessionManager session = SessionManager.getInstance(getApplicationContext());
            long profileId = session.getActiveUserId();
            long playlistId = session.getActivePlaylistId();
            // Counts are only fetched once both an active profile and an active playlist exist; -1
            // from the session means none is selected, and then nothing is loaded and
            // countsLoading stays false.
            if (profileId != -1L && playlistId != -1L) {
                AppDatabase database = AppDatabase.getInstance(this);
                // Set before any work starts so a second call made while the load is in flight
                // returns at the guard above instead of starting a duplicate load.
                countsLoading = true;
                // On the main thread the database queries must not block, so the movie and series
                // counts run on the IO scheduler and the result comes back on the main thread; off
                // the main thread they simply run inline.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // Load movie and series counts in the background, deliver the result on the main thread
                    CompositeDisposable disposables = this.disposables;
                    ConcurrentHashMap counts = MediaGroupCountCache.filmCounts;
                    GroupCountTask movieCounts = new GroupCountTask(3, profileId, playlistId, database);
                    GroupCountTask seriesCounts = new GroupCountTask(4, profileId, playlistId, database);
                    FilmsCallback onSuccess = new FilmsCallback(this, 3);
                    FilmsCallback onError = new FilmsCallback(this, 4);
                    // The subscription is tracked so the pending load can be disposed together with
                    // the activity's other subscriptions.
                    disposables.add(Single.zip(Single.fromCallable(movieCounts), Single.fromCallable(seriesCounts),
                                    (movies, series) -> Boolean.TRUE)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(onSuccess, onError));
                    return;
                }
                try {
                    ConcurrentHashMap counts = MediaGroupCountCache.filmCounts;
                    GroupCountTask movieCounts = new GroupCountTask(3, profileId, playlistId, database);
                    // The blocking path runs both count tasks one after the other on the calling
                    // thread, then records whether the counts are now complete.
                    movieCounts.call();
                    GroupCountTask seriesCounts = new GroupCountTask(4, profileId, playlistId, database);
                    seriesCounts.call();
                    countsLoaded = computeCountsLoaded();
                } catch (Exception e) {
                    Log.w("FadeMove", "preloadMediaGroupCountsIfNeeded: failed to warm counts", e);
                } finally {
                    countsLoading = false;
                }
            }
        }
    }

    /**
     * Marks the placeholder as shown, so that hideLockedPlaceholder can restore the grid later;
     * the loading indicator is hidden because no items will arrive.
     */
    public final void showLockedGroupPlaceholder(GroupEntity group) {
        String displayName = getGroupDisplayName(group);
        lockedPlaceholderShown = true;
        TextView emptyText = this.emptyText;
        if (emptyText != null) {
            emptyText.setText(getString(R.string.text_group_locked_placeholder, displayName));
            this.emptyText.setVisibility(View.VISIBLE);
        }
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        hideLoadingIndicator();
    }
    public FilmsPollTask filmsAdapter;
    public ProgressCallback cardAdapter;
    public TextView moviesFilterTab;
    public TextView seriesFilterTab;
    public String currentType;
    public IptvApi iptvApi;
    public View placeholderView;
    public boolean loadingFlag;
    public boolean loadFailed;
    public boolean pendingReload;
    public long clickLockUntil;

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
        String value = sp.getString(scopedKey(key), null);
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

        if (drawerLayout != null && drawerLayout.isOpen()) {
            drawerLayout.close();
        }

        // With focus on the menu the follow-up runs only after the menu closes; otherwise it runs
        // at once.
        if (focusOnMenu) {
            collapsePreview(afterClose);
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
            if (isFocusableShown(clickGrid)) {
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
        if (groupRepository != null && userId != -1L && playlistId != -1L) {
            // Vider la liste sur l'executor d'arrière-plan
            backgroundExecutor.execute(new androidx.media3.exoplayer.source.preload.i_2(3, userId, playlistId, this));
        } else {
            synchronized (pendingItems) {
                pendingItems.clear();
            }
        }
    }

    /**
     * Keeps the item-to-time map of the last load: the date orders (sortItems, MediaSortComparator)
     * read it from countCache.
     */
    public final void applyItemMap(HashMap map) {
        if (map == countCache) return;
        countCache.clear();
        if (map != null) countCache.putAll(map);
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
            GroupCountTask secondCountTask = new GroupCountTask(1, currentUserId, currentPlaylistId, db);

            // Both group counts run on the io scheduler and are zipped, so the success consumer
            // runs once on the main thread only after both have finished; a failure in either goes
            // to the failure callback.
            FavoritesRefreshConsumer onCounts = new FavoritesRefreshConsumer(this, safeFilmGroups, safeSerieGroups, cachedFilmTotal, cachedSerieTotal, cachedFilmUnassigned, cachedSerieUnassigned, cachedFilmCustomSum, cachedSerieCustomSum);
            disposables.add(Single.zip(Single.fromCallable(firstCountTask), Single.fromCallable(secondCountTask),
                            (first, second) -> new android.util.Pair<>(first, second))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onCounts::accept, new FilmsCallback(this, 15)));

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
        type = normalizeSortOrder(type);
        sortKey = type;
        sortAscending = appliedAscending;

        persistSortTypePreference(sortKey);
        persistSortOrderPreference(appliedAscending);
        persistSortTypeExplicitPreference(true);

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
                    applyFavoriteToMatches(userId, playlistId, filmId, isWatched, false);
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
                        applyFavoriteToMatches(userId, playlistId, filmId, isWatched, false);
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
                    nextLoadingInBackground(uid);
                }

                resetAndReload(null);

                loadInitialContent(null);

                this.menuFocusView = menuProfileClickable;

            } else {
                long uid = playlistProvider.getActiveUserId();
                if (uid != -1) {
                    nextLoadingInBackground(uid);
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
                collapsePreview(new FilmsActivityTask(this, 18));
                return;
            }
        }
        if (AppUtils.isDialogShowing()) {
            AppUtils.dismissCurrentDialog();
            return;
        }
        // 0) Fermer le drawer si ouvert
        if (drawerLayout.isOpen()) {
            requestDefaultFocus();
            drawerLayout.close(); // ferme le menu
            return;
        }

        // 1) Laisser la vue courante gérer le retour
        if (handleBackNavigation()) return;

        // 2) Double back to exit
        long now = System.currentTimeMillis();
        // A second back press within 600 ms of the last one opens the exit dialog; otherwise the
        // time is stored and a toast asks for another press, so a slow second press restarts the
        // window.
        if (now - lastBackPressTime < 600) {
            showExitDialog();
        } else {
            lastBackPressTime = now;
            AppHelpers.INSTANCE.showActivityToast(this, R.string.toast_press_again_to_exit, this, 0);
        }
    }
    public TextView categoryPosition;
    public ContentRepository contentRepository;
    public View detailsPanelView;
    public TextView[] menuTextViews;
    public float menuWidthDelta;
    public String currentContentType;
    public View favoritesIndicator;
    public int lastPosition;
    public boolean allPlaylistsForVodSpecialSections;
    public boolean toggleState;
    public int currentItemIndex;
    public int pendingFocusIndex;
    public boolean homeFocusItemIsSerie;
    public long homeFocusUserId;
    public long homeFocusPlaylistId;
    public boolean isReady;
    public boolean hasContentType;
    public boolean contentLoaded;
    public volatile boolean loadingInProgress;
    public boolean groupsMenuOpen;
    public String menuContentType;
    public volatile boolean animationPending;
    public boolean isInitialLoad;
    public boolean networkConnected;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.films_screen);

        Intent paramIntent = getIntent();

        // Item to focus when coming back from the TV home screen
        if (getRootSection(paramIntent) != null) {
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
                activeFilterId = focusItemId;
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
            NetworkStatus.setNetworkConnected(networkConnected);
        } else {
            networkConnected = NetworkStatus.isNetworkConnected();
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
        groupRepository = new CustomGroupRepository(database);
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

        String lastContentType = toSectionKey(initialContentType);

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
            String mappedContentType = toSectionKey(lastContentType);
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
                if (ig != null && (eti == null || toSectionKey(eti).equalsIgnoreCase(mappedContentType))) {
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
        emptyText = countView = findViewById(R.id.tvEmptyMessage);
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

            updateDetailsPanelVisibility();

            emptyView = findViewById(R.id.integrated_films_menu_container);
            if (emptyView != null) {
                heroRecyclerView = emptyView.findViewById(R.id.integrated_films_menu_recycler_view);
                integratedMenuRecycler = heroRecyclerView; // the menu's key handling reads it under this name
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
            searchButtonIcon.setOnFocusChangeListener(new FilmsFocusListener(this, searchButtonIcon, 0));
            searchButtonIcon.setOnKeyListener(new FilmsKeyHandler(this, 2));
        }
        searchView.setOnFocusChangeListener(new FilmsFocusListener(this, searchButtonIcon, 1));
        searchView.setOnClickListener(new FilmsClickListener(this, 14));

        ImageButton sortButton = findViewById(R.id.btnSort);
        sortButton.setOnKeyListener(new FilmsKeyHandler(this, 1));
        sortButton.setOnClickListener(new FilmsClickListener(this, 11));

        // hasInitialContent is never set true in this method. When it is true, expandStaticMenu
        // runs with isInitialLoad temporarily true.
        if (hasInitialContent) {
            isInitialLoad = true;
            updateMenuWidth();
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
                Animator animator = menuAnimator;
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
                loadContentForType(menuType, 0L, false, new FilmsUiAction(this, initialGroup, 3));
            }
        } else {
            // Handle "My Wave" button
            if (openZalriRix) {
                AppUtils.showPaywallDialog(this, getString(R.string.ui_my_wave_vod), new FilterFocusCallback(this, findViewById(R.id.menuZalriRixClickable), 0));
            }

            focusCurrentItem();
        }

        // Ensure category tabs are hidden
        updateGroupVisibility(false);

        // The extra is read and its result discarded.
        getIntent().getBundleExtra("preloadedData");

        // The favourites observers are tied to this activity's lifecycle, so they stop when it is
        // destroyed.
        FavoritesManager.getInstance(this).filmFavorites.observe(this, new FilmsObserver(this, 0));
        FavoritesManager.getInstance(this).serieFavorites.observe(this, new FilmsObserver(this, 1));

        AppPrefs.getState().loading.observe(this, new FilmsObserver(this, 4));
        ((MutableLiveData) AppPrefs.getState().error).observe(this, new FilmsObserver(this, 5));

        updateClearButton();

        // The active playlist id has two observers, registered here and again below with different
        // actions. Both fire on every change.
        playlistProvider.activePlaylistIdData.observe(this, new FilmsObserver(this, 7));

        // Register receiver for group visibility changes
        LocalBroadcastManager.getInstance(this).registerReceiver(groupVisibilityReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));

        LocalBroadcastManager.getInstance(this).registerReceiver(contentWatchedReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED"));

        // Register receiver for category name changes
        if (groupNameReceiver == null) {
            groupNameReceiver = new FilmsBroadcastReceiver(this, 3);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(groupNameReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"));

        registerOrderReceiver();

        // Register receiver for groups updated
        LocalBroadcastManager.getInstance(this).registerReceiver(groupsUpdatedReceiver,
                new IntentFilter("com.albevo.wave_iptv.ACTION_GROUPS_UPDATED"));

        // Mark as ready
        isReady = true;

        // Setup drawer listener for focus management
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(new EpgDrawerListener(this, 1));
        }

        // Observe active user changes
        if (playlistProvider != null) {
            playlistProvider.activeUserIdData.observe(this, new FilmsObserver(this, 6));
        }

        playlistProvider.activePlaylistIdData.observe(this, new FilmsObserver(this, 3));

        // Also observe transformed playlist
        playlistProvider.playlistIdTransformed.observe(this, new FilmsObserver(this, 2));

        // Initialize UpdateViewModel for automatic refresh after updates
        try {
            // If the view model cannot be created, updateViewModel stays null and both the
            // scheduled refresh and the reload check are skipped.
            this.updateViewModel = ((UpdateViewModel) new ViewModelProvider(this).get(UpdateViewModel.class));
            scheduleRefresh();
        } catch (Exception e) {
            this.updateViewModel = null;
        }

        // Reload content if an update completed since the last refresh
        UpdateViewModel viewModel = this.updateViewModel;
        if (viewModel != null) {
            UpdateState update_state = (UpdateState) ((StateFlow) viewModel.repositoryState).getValue();

            // Reload only after a finished, completed sync that is newer than the last refresh
            // time. That time is then moved forward, so the same update cannot trigger a second
            // reload.
            if (update_state != null && !update_state.isRunning() && update_state.getCurrentStep() == UpdateStep.COMPLETED) {
                long lastUpdateTime = update_state.getLastUpdateTime();
                if (lastUpdateTime > this.lastFocusTime) {
                    loadMediaItems();
                    lastFocusTime = lastUpdateTime;
                }
            }
        }
    }
    public FilmsBroadcastReceiver contentAdapter;
    public ContentRepository favoritesManager;
    public h_2 pagingScrollListener;
    public RecyclerView contentGroups;
    public View activityRootView;
    public View createGroupButton;
    public View manageGroupsButton;
    public TextView groupsLabel;
    public boolean allPlaylistsForSpecialSections;
    public String restoredGroup;
    public View drawerAnchorView;
    public volatile boolean listening;
    public int firstVisiblePosition;
    public boolean focusFromMenu;
    public int activeFilterId;
    public boolean orderReceiverRegistered;
    public boolean gridReady;
    public volatile boolean isLoadingMore;
    public volatile boolean isRefreshing;
    public boolean onMenuFocus;
    public long lastRequestId;
    public boolean scrollPending;
    public long lastSelectedTimestamp;
    public long focusLockUntil;
    public final Handler retryHandler;
    public final Handler filterHandler;
    public final LruCache<String, Object> thumbnailCache = new LruCache<>(64);

    @Override
    public final void onDestroy() {
        Dialog dialog = this.errorDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                this.errorDialog.dismiss();
            }
            this.errorDialog = null;
        }
        RecyclerView list = this.recyclerView;
        if (list != null) {
            h_2 pagingListener = pagingScrollListener;
            if (pagingListener != null) {
                this.recyclerView.removeOnScrollListener(pagingListener);
            }
            this.recyclerView.setAdapter(null);
        }
        // super.onDestroy() runs after the list adapter is detached, and the rest of the cleanup
        // follows it.
        super.onDestroy();
        Handler handler = mainHandler;
        if (handler != null) {
            FilmsPollTask pollTask = filmsAdapter;
            if (pollTask != null) {
                handler.removeCallbacks(pollTask);
            }
        }
        filmsAdapter = null;
        LruCache<String, Object> cache = imageLoader;
        if (cache != null) {
            cache.evictAll();
        }
        LruCache<String, Object> thumbnails = this.thumbnailCache;
        if (thumbnails != null) {
            thumbnails.evictAll();
        }
        ExecutorService executor = this.executor;
        if (executor != null) {
            executor.shutdownNow();
        }
        Handler delay = delayHandler;
        if (delay != null) {
            delay.removeCallbacksAndMessages(null);
        }
        Handler refresh = this.refreshHandler;
        if (refresh != null) {
            refresh.removeCallbacksAndMessages(null);
        }
        Handler main = mainHandler;
        if (main != null) {
            main.removeCallbacksAndMessages(null);
        }
        debounceHandler.removeCallbacksAndMessages(null);
        retryHandler.removeCallbacksAndMessages(null);
        scrollHandler.removeCallbacksAndMessages(null);
        filterHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        delayedHandler.removeCallbacksAndMessages(null);
        cardAdapter = null;
        backgroundTask = null;
        if (posterView != null) {
            // Drops any pending Glide request for the poster view so a late image load does not
            // target a view of a destroyed activity.
            Glide.with(getApplicationContext()).clear(posterView);
        }
        // Each unregister is wrapped because onPause may already have unregistered these
        // receivers; unregistering one that is not registered throws IllegalArgumentException, and
        // that case is ignored.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(groupVisibilityReceiver);
        } catch (IllegalArgumentException e) {}
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(contentWatchedReceiver);
        } catch (IllegalArgumentException e) {}
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(groupsUpdatedReceiver);
        } catch (IllegalArgumentException e) {}
        // The adapter owns its own handlers, cache and executor, so they are stopped here;
        // otherwise queued loads could post results after the activity is gone.
        FilmsAdapter currentAdapter = this.adapter;
        if (currentAdapter != null) {
            currentAdapter.cancelPending();
            currentAdapter.cache.clear();
            currentAdapter.release();
            currentAdapter.mainHandler.removeCallbacksAndMessages(null);
            currentAdapter.loadHandler.removeCallbacksAndMessages(null);
            ExecutorService adapterExecutor = currentAdapter.executor;
            if (adapterExecutor != null) {
                adapterExecutor.shutdownNow();
            }
            // The observer may never have been registered or may already be removed, in which case
            // IllegalStateException is thrown and ignored.
            try {
                this.adapter.unregisterAdapterDataObserver(adapterObserver);
            } catch (IllegalStateException e) {}
            this.adapter = null;
        }
        if (groupNameReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(groupNameReceiver);
            } catch (IllegalArgumentException e) {}
        }
        FilmsBroadcastReceiver orderReceiver = contentAdapter;
        if (orderReceiver != null) {
            try {
                unregisterReceiver(orderReceiver);
            } catch (IllegalArgumentException e) {}
        }
        FilmsHistoryAdapter history = historyAdapter;
        if (history != null) {
            history.unregisterListeners();
            history.dismissPopup();
            history.mainHandler.removeCallbacksAndMessages(null);
            history.uiHandler.removeCallbacksAndMessages(null);
            history.focusChangeListener = null;
            historyAdapter = null;
        }
        isReady = false;
        orderReceiverRegistered = false;
        // updateRunning has three states: null when there is no view model, false when the state
        // is idle or cannot be read, true while an update runs.
        UpdateViewModel viewModel = this.updateViewModel;
        Boolean updateRunning;
        if (viewModel != null) {
            try {
                UpdateState state = (UpdateState) ((StateFlow) viewModel.repositoryState).getValue();
                updateRunning = state != null ? state.isRunning() : false;
            } catch (Exception e) {
                updateRunning = Boolean.FALSE;
            }
        } else {
            updateRunning = null;
        }
        // The "db_in_use_by_ui" flag is cleared only when no update is known to be running; a
        // running update keeps the database marked as in use.
        if (database != null) {
            // While an update is running the database stays marked as in use
            if (updateRunning == null || !updateRunning) {
                SharedPreferences.Editor editor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit();
                editor.putBoolean("db_in_use_by_ui", false);
                editor.apply();
            }
            database = null;
        }
        PopupWindow window = popupWindow;
        if (window != null) {
            window.dismiss();
            popupWindow = null;
        }
        // backgroundExecutor is final and always present, so it is shut down without a null check;
        // shutdownNow interrupts tasks still running.
        backgroundExecutor.shutdownNow();
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            lastFocusedView = view;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK and ENTER skip the switch. ENTER and DPAD_CENTER share the handling below it, and
        // other keys go to the superclass.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode != KeyEvent.KEYCODE_ENTER) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Down moves to the same column in the next row. A result of -1 means
                        // there is no such row; the key is consumed so focus cannot leave the
                        // grid.
                        if (!navigationLocked && this.recyclerView.hasFocus() && this.recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                            View focusedChild = this.recyclerView.getFocusedChild();
                            if (focusedChild != null) {
                                int position = this.recyclerView.getChildAdapterPosition(focusedChild);
                                GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
                                FilmsAdapter currentAdapter = this.adapter;
                                // With no adapter the item count is 0, so the next-row search has
                                // no items to work with.
                                int itemCount = currentAdapter != null ? currentAdapter.items.size() : 0;
                                int target = positionBelow(position, ((GridLayoutManager) layoutManager).getSpanCount(), itemCount);
                                if (target == -1) {
                                    return true;
                                }
                                // If focusing the target fails, the key falls through to default
                                // handling.
                                if (focusGridItem(layoutManager, this.recyclerView, target)) {
                                    return true;
                                }
                            }
                        }
                        return super.onKeyDown(keyCode, event);
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        {
                            // An open drawer is closed first, and focus goes back to the view that
                            // opened it.
                            if (drawerLayout.isOpen()) {
                                drawerLayout.close();
                                View anchor = this.drawerAnchorView;
                                if (anchor != null) {
                                    anchor.requestFocus();
                                }
                                return true;
                            }
                            View list = this.recyclerView;
                            if (list != null && list.hasFocus()) {
                                View focusedChild = this.recyclerView.getFocusedChild();
                                if (focusedChild != null) {
                                    // The focused position is remembered before leaving the grid
                                    // so focus can come back to the same item.
                                    this.defaultIndex = this.recyclerView.getChildAdapterPosition(focusedChild);
                                    RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
                                    if (layoutManager instanceof GridLayoutManager) {
                                        int position = this.defaultIndex;
                                        if (position != -1) {
                                            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                                            // Left from the first column leaves the grid
                                            if (spanCount > 0 && position % spanCount == 0) {
                                                // Leaving is blocked while an animation runs, so a
                                                // second key press cannot start a new transition
                                                // mid-way.
                                                if (isAnimating()) {
                                                    return true;
                                                }
                                                if (handleBackNavigation()) {
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            return super.onKeyDown(keyCode, event);
                        }
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right from the open group list closes the drawer and returns to the
                        // saved list scroll position.
                        if (drawerLayout.isOpen() && contentGroups.hasFocus()) {
                            drawerLayout.close();
                            restoreScrollPosition();
                            return true;
                        }
                        if (!drawerLayout.isOpen()) {
                            View currentFocus = getCurrentFocus();
                            if (currentFocus != null) {
                                // Right from any side-menu entry goes into the content. In
                                // selection mode the layout is refreshed first; otherwise the
                                // previous focus position is restored.
                                int[] menuIds = {R.id.menuFilmsClickable,
                                        R.id.menuSeriesClickable,
                                        R.id.menuZalriRixClickable,
                                        R.id.menuChainesClickable,
                                        R.id.menuSearchClickable,
                                        R.id.menuSettingsClickable};
                                for (int menuId : menuIds) {
                                    if (currentFocus.getId() == menuId) {
                                        focusFromMenu = true;
                                        if (selectionMode) {
                                            scheduleLayoutUpdate();
                                        } else {
                                            restoreFocus(null);
                                        }
                                        return true;
                                    }
                                }
                            }
                        }
                        return super.onKeyDown(keyCode, event);
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        break;
                    default:
                        return super.onKeyDown(keyCode, event);
                }
            }
            // Confirming on the group list closes the drawer, and confirming on the search button
            // opens the global search.
            View currentFocus = getCurrentFocus();
            if (currentFocus != null && currentFocus.getId() == R.id.recyclerViewGroups) {
                drawerLayout.close();
                return true;
            }
            if (currentFocus == searchView.findViewById(R.id.search_button)) {
                openGlobalSearch();
                return true;
            }
        } else {
            // Back presses are consumed while an animation runs.
            if (isAnimating()) {
                return true;
            }
            // A held Back key, repeated at least once, asks whether to leave instead of going back
            // one step.
            if (event.getRepeatCount() >= 1) {
                showExitDialog();
                return true;
            }
            if (drawerLayout.isOpen()) {
                // Default focus is requested before the drawer closes, so focus does not remain on
                // drawer content.
                requestDefaultFocus();
                drawerLayout.close();
                return true;
            }
            if (handleBackNavigation()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // Glide's memory cache and the activity's own image cache are both cleared under memory
        // pressure.
        Glide.get(getApplicationContext()).clearMemory();
        imageLoader.evictAll();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(getApplicationContext()).trimMemory(level);
        // Only levels at or above TRIM_MEMORY_RUNNING_LOW also clear the activity's image cache;
        // milder levels go to Glide alone.
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            imageLoader.evictAll();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cleared first so background work that checks it, such as ensureFilmDetails, stops
        // starting new loads.
        listening = false;

        Dialog dialog = this.errorDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                this.errorDialog.dismiss();
            }
            this.errorDialog = null;
        }

        FilmsPollTask filterTask = filterAdapter;
        if (filterTask != null) {
            filterHandler.removeCallbacks(filterTask);
            filterAdapter = null;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (mainHandler != null && filmsAdapter != null) {
            mainHandler.removeCallbacks(filmsAdapter);
        }
        filmsAdapter = null;
        uiHandler.removeCallbacksAndMessages(null);
        dataLoader = null;
        activityRef = null;
        currentTitle = null;

        // The focused position is saved and pendingRefresh is set, so onResume restores focus
        // instead of running its launch-source handling.
        View focused = recyclerView.getFocusedChild();
        defaultIndex = (focused != null) ? recyclerView.getChildAdapterPosition(focused) : -1;
        pendingRefresh = true;

        // The local broadcast receivers are registered only when isReady is true, so they are
        // unregistered only in that case. isReady is then reset so onResume registers them again.
        if (isReady) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(groupVisibilityReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(contentWatchedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(groupsUpdatedReceiver);
            if (groupNameReceiver != null) {
                try {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(groupNameReceiver);
                } catch (IllegalArgumentException e) {
                }
            }
        }

        if (contentAdapter != null) {
            try {
                unregisterReceiver(contentAdapter);
            } catch (IllegalArgumentException e) {
            }
        }
        isReady = false;
        orderReceiverRegistered = false;
        // This file is "WaveIPTVPrefs", separate from the "IPTVPrefs" file used elsewhere in this
        // class.
        SharedPreferences prefs = getSharedPreferences("WaveIPTVPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (groupName != null && contentType != null) {
            migratePreference(editor, "lastGroup", groupName);
            migratePreference(editor, "lastContentType", contentType);
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // The scroll position is stored per content type and group. Example key:
        // "lastFirstVisiblePosition_movies_Action". A result of -1 means no item is visible, and
        // nothing is written.
        if (lm instanceof GridLayoutManager && (firstVisiblePosition = ((GridLayoutManager) lm).findFirstVisibleItemPosition()) != -1) {
            editor.putInt("lastFirstVisiblePosition_" + contentType + "_" + groupName, firstVisiblePosition);
        }
        editor.apply();
    }

    @Override
    public final void onResume() {
        super.onResume();
        listening = true;

        updateMenuFocusOrder();

        SharedPreferences iptvPrefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        boolean showDrawerButtons = iptvPrefs.getBoolean("show_drawer_buttons", true);

        View drawerButton1 = createGroupButton;
        View drawerButton2 = manageGroupsButton;
        View focusedView = getCurrentFocus();
        // hadDrawerFocus is true only when the drawer buttons are being hidden while one of them
        // holds focus, since that focus is about to be lost.
        boolean hadDrawerFocus = (!showDrawerButtons &&
                (focusedView == drawerButton1 || focusedView == drawerButton2));

        int visibility = showDrawerButtons ? View.VISIBLE : View.GONE;

        if (drawerButton1 != null) drawerButton1.setVisibility(visibility);
        if (drawerButton2 != null) drawerButton2.setVisibility(visibility);
        if (!showDrawerButtons) {
            if (groupsLabel != null) groupsLabel.setVisibility(View.GONE);
            if (customGroupsLabel != null) customGroupsLabel.setVisibility(View.GONE);
        }

        if (hadDrawerFocus) {
            if (onMenuFocus) {
                restoreScrollState();
            }
        }
        refreshWatchedBadge();
        clearPreload();

        // Items are reloaded only after a sync that completed later than the last one handled, so
        // each finished sync causes at most one reload.
        if (updateViewModel != null) {
            UpdateState state = (UpdateState) ((StateFlow) updateViewModel.repositoryState).getValue();
            if (state != null && !state.isRunning() && state.getCurrentStep() == UpdateStep.COMPLETED) {
                long syncTime = state.getLastUpdateTime();
                if (syncTime > lastFocusTime) {
                    loadMediaItems();
                    lastFocusTime = syncTime;
                }
            }
        }
        // Restarts polling, which onPause stopped.
        scheduleRefresh();

        if (!isReady) {
            LocalBroadcastManager.getInstance(this).registerReceiver(groupVisibilityReceiver,
                    new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"));
            LocalBroadcastManager.getInstance(this).registerReceiver(contentWatchedReceiver,
                    new IntentFilter("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED"));
            // The group-name receiver is created lazily and reused across resumes; the other
            // receivers are final.
            if (groupNameReceiver == null) {
                groupNameReceiver = new FilmsBroadcastReceiver(this, 2);
            }
            LocalBroadcastManager.getInstance(this).registerReceiver(groupNameReceiver,
                    new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"));
            LocalBroadcastManager.getInstance(this).registerReceiver(groupsUpdatedReceiver,
                    new IntentFilter("com.albevo.wave_iptv.ACTION_GROUPS_UPDATED"));
            isReady = true;
        }

        registerOrderReceiver();

        if (suppressFocus) {
            loadGroupItems();
            suppressFocus = false;
        }
        // pendingRefresh is set only by onPause, so launch-source focus handling runs only when
        // the activity was not resumed from a pause.
        if (pendingRefresh) {
            pendingRefresh = false;
            if (selectionMode) {
                scheduleLayoutUpdate();
            } else {
                requestInitialFocus();
            }
        } else {
            String action = getRootSection(getIntent());
            boolean fromFavoritesFragment = "favorites".equals(action) && favoritesMode;
            boolean fromHistory = "history".equals(action) && fromFavorites;

            // Focus is restored only for an entry from favorites or history when a filter id above
            // 0 is active.
            if ((fromFavoritesFragment || fromHistory) && activeFilterId > 0) {
                if (recyclerView != null) {
                    recyclerView.post(new FilmsActivityTask(this, 25));
                }
            }
        }

        updateClearButton();
        updateViewModeButton();
        updateDetailsPanelVisibility();

        // drainPendingIds empties the queue. reload runs on both branches; queued ids also reload
        // the pending group when the menu has focus.
        if (!PendingIdQueue.drainPendingIds().isEmpty()) {
            reload();
            if (onMenuFocus) {
                if (pendingGroup != null && !pendingGroup.isEmpty()) {
                    loadContentForType(pendingGroup, 0L, false, null);
                }
            }
        } else {
            reload();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only this flag is saved explicitly; the other state is rebuilt or read from preferences.
        bundle.putBoolean("state_all_playlists_for_vod_special_sections", allPlaylistsForSpecialSections);
    }

    public final void onGroupScrollFinished(long groupId) {
        scrollPending = false;
        long now = SystemClock.uptimeMillis();
        // Hold off focus changes for a short while after the scroll
        focusLockUntil = Math.max(focusLockUntil, now + 900L);
        if (onMenuFocus && groupId > 0L) {
            scrollToGroupPosition(groupId);
        }
    }

    public final boolean isHistoryGroup(String name) {
        // A group counts as history if it matches any of the localized names or the literal French
        // name.
        return TextUtils.equals(name, getString(R.string.text_historique_de_lecture))
                || TextUtils.equals(name, getString(R.string.ui_history))
                || TextUtils.equals(name, getString(R.string.ui_historique))
                || TextUtils.equals(name, "Historique de lecture");
    }

    public final void refreshPlaylistHeader() {
        SessionManager session = playlistProvider;
        updatePlaylistTitle(session != null ? (PlaylistEntity) session.activePlaylistData.getValue() : null);
        updatePlaylistName();
    }

    /**
     * Any earlier poll task is removed before a new one is posted, so only one poll runs at a
     * time. With no view model, polling stops.
     */
    public final void scheduleRefresh() {
        if (mainHandler != null && filmsAdapter != null) {
            mainHandler.removeCallbacks(filmsAdapter);
        }

        filmsAdapter = null;

        if (updateViewModel == null) return;

        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());

        filmsAdapter = new FilmsPollTask(this, 1);
        mainHandler.post(filmsAdapter);
    }

    /**
     * The action runs at once unless the active profile is locked and not yet unlocked in this
     * session. With no managers, or an active id of -1, nothing is checked.
     */
    public final void runIfProfileUnlocked(Runnable action) {
        if (favoritesManager == null || playlistProvider == null) {
            action.run();
            return;
        }

        long profileId = playlistProvider.getActiveUserId();
        if (profileId == -1L) {
            action.run();
            return;
        }

        boolean locked = favoritesManager.isProfileLocked(profileId);
        boolean alreadyUnlocked = ((Set) favoritesManager.unlockedUserIds).contains(profileId);

        if (!locked || alreadyUnlocked) {
            action.run();
            return;
        }

        // gridReady stops a second unlock prompt from starting while one is already pending.
        if (gridReady) return;
        gridReady = true;

        String profileName;
        if (playlistProvider == null) {
            profileName = getString(R.string.text_profil);
        } else {
            UserEntity user = (UserEntity) playlistProvider.activeUserData.getValue();
            profileName = user != null ? user.getName() : null;
            if (profileName == null || profileName.trim().isEmpty()) {
                profileName = getString(R.string.text_profil);
            }
        }

        favoritesManager.runInBackground(new ProfileUnlockCallback(this, profileName, profileId, action, 3));
    }

    public final void registerOrderReceiver() {
        if (contentAdapter == null) {
            contentAdapter = new FilmsBroadcastReceiver(this, 4);
        }

        IntentFilter filter = new IntentFilter("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED");
        // The registration flag prevents registering twice. onPause and onDestroy reset it after
        // unregistering.
        if (orderReceiverRegistered) return;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        registerReceiver(contentAdapter, filter, RECEIVER_NOT_EXPORTED);
        orderReceiverRegistered = true;
    }

    public final void restoreGroupScroll() {
        if (!favoritesMode || !isFavoritesName(groupName)) {
            return;
        }

        if (recyclerView == null) return;

        recyclerView.post(new FilmsActionRunnable(this, 9));
    }

    public final void ensureFilmDetails(FilmEntity film, int position) {
        String itemKey = getItemKey(film);

        // A film counts as complete only when every text detail is non-empty, duration is above 0,
        // and both image URLs are set. Such a film is shown directly with no fetch.
        boolean full = film != null
                && film.getDescription() != null && !film.getDescription().isEmpty()
                && film.director != null && !film.director.isEmpty()
                && film.cast != null && !film.cast.isEmpty()
                && film.genre != null && !film.genre.isEmpty()
                && film.getDateSortie() != null && !film.getDateSortie().isEmpty()
                && film.rating != null && !film.rating.isEmpty()
                && film.duration > 0
                && film.backdropUrl != null && !film.backdropUrl.isEmpty()
                && film.posterUrl != null && !film.posterUrl.isEmpty();

        if (full) {
            runOnUiThread(new FilmActionTask(this, itemKey, film, 0));
            return;
        }

        // Loads start only while the activity is resumed.
        if (!listening) return;

        if (matchesFilter(itemKey)) {
            runOnUiThread(new FilmActionRunnable(this, film, 1));
        }
        long entityId   = resolveEntityId(film);
        long playlistId = getPlaylistIdOf(film);

        // Skip films whose details are already being loaded
        final String dedupKey = buildDedupKey("film", entityId, film.id, playlistId);

        // Set.add returns false for a key already present, so the same film is fetched once at a
        // time. The completion callback is given this key.
        if (!pendingKeys.add(dedupKey)) return;

        loadPageAsync(film)
                .thenCompose(new EntityLoadFunction(position, 1, film, this, itemKey))
                .whenComplete(new FilmsRemoveCallback(this, dedupKey, 1));
    }

    public final boolean isAnimating() {
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            return true;
        }

        if (fadeAnimatorSet != null && fadeAnimatorSet.isRunning()) {
            return true;
        }

        if (focusAnimator != null && focusAnimator.isRunning()) {
            return true;
        }

        // isCancelled is treated the same as a running animation, so navigation stays blocked
        // while it is set.
        return isCancelled;
    }
    public TextView tvResultCount;
    public View filterBar;
    public TextView headerTextView;
    public final ArrayList cachedItems;
    public long triggerTimestamp;
    public boolean favoritesOnly;

    public final void bindFilmDetails(FilmEntity entity) {
        LinearLayout popupNote = findViewById(R.id.noteContainer);
        LinearLayout layoutGenres = findViewById(R.id.genresContainer);
        LinearLayout layoutReleaseDate = findViewById(R.id.releaseDateContainer);
        LinearLayout layoutDurationContainer = findViewById(R.id.durationContainer);
        LinearLayout layoutDirector = findViewById(R.id.directorContainer);
        LinearLayout layoutCast = findViewById(R.id.castContainer);
        currentTitle = entity.name;
// Titre
        if (entity.title != null && !entity.title.isEmpty()) {
            titleView.setText(entity.title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

// Note
        if (entity.rating != null && !entity.rating.isEmpty()) {
            try {
                float floatRating = Float.parseFloat(entity.rating);
                // A zero or negative rating is treated as no rating and hides the whole note
                // block, the same as an unparsable or empty value.
                if (floatRating > 0) {
                    // Source ratings are on a 0–10 scale; halving maps them onto the bar's 0–5
                    // range, so a rating of 7.4 shows as 3.7 stars while the text still shows the
                    // raw 7.4.
                    float rating = floatRating / 2f;
                    if (ratingBar != null) {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.setRating(rating);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.VISIBLE);
                        descriptionView.setText(getString(R.string.text_1f10, floatRating));
                    }
                    popupNote.setVisibility(View.VISIBLE);
                } else {
                    if (ratingBar != null) ratingBar.setVisibility(View.GONE);
                    if (descriptionView != null) descriptionView.setVisibility(View.GONE);
                    popupNote.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                if (ratingBar != null) ratingBar.setVisibility(View.GONE);
                if (descriptionView != null) descriptionView.setVisibility(View.GONE);
                popupNote.setVisibility(View.GONE);
            }
        } else {
            if (ratingBar != null) ratingBar.setVisibility(View.GONE);
            if (descriptionView != null) descriptionView.setVisibility(View.GONE);
            popupNote.setVisibility(View.GONE);
        }
        // Runs after every branch, so the note container is passed to attachToParentView whether
        // it ended up visible or hidden.
        attachToParentView(popupNote);

// Genre
        if (entity.genre != null && !entity.genre.isEmpty()) {
            directorView.setText(entity.genre);
            layoutGenres.setVisibility(View.VISIBLE);
        } else {
            layoutGenres.setVisibility(View.GONE);
        }

// Date de sortie
        if (entity.getDateSortie() != null && !entity.getDateSortie().isEmpty()) {
            String formattedDate = DateUtils.formatDate(entity.getDateSortie());
            filmReleaseDate.setText(formattedDate);
            layoutReleaseDate.setVisibility(View.VISIBLE);
        } else {
            layoutReleaseDate.setVisibility(View.GONE);
        }

// Durée ("h:mm" -> "XhYYmin" ou "YYmin")
        if (entity.duree != null && !entity.duree.isEmpty()) {
            String durationText = entity.duree;
            // Only "h:mm" or longer shapes are reformatted: "1:05" becomes "1h05min" and "0:45"
            // becomes "45min"; any extra ":ss" part is ignored, and a value without a colon such
            // as "95" is shown as is.
            String[] parts = durationText.split(":");
            if (parts.length >= 2) {
                try {
                    int hours = Integer.parseInt(parts[0]);
                    int minutes = Integer.parseInt(parts[1]);
                    if (hours == 0) {
                        durationText = String.format("%dmin", minutes);
                    } else {
                        durationText = String.format("%dh%02dmin", hours, minutes);
                    }
                } catch (NumberFormatException e) {
                    // valeur brute conservée
                }
            }
            durationView.setText(durationText);
            layoutDurationContainer.setVisibility(View.VISIBLE);
        } else {
            layoutDurationContainer.setVisibility(View.GONE);
        }

// Réalisateur
        if (entity.director != null && !entity.director.isEmpty()) {
            directorView2.setText(entity.director);
            layoutDirector.setVisibility(View.VISIBLE);
        } else {
            layoutDirector.setVisibility(View.GONE);
        }

// Casting
        if (entity.cast != null && !entity.cast.isEmpty()) {
            String[] castArray = entity.cast.split(",");
            String castToShow;
            // With more than three names only the first three are kept and trimmed; with three or
            // fewer the raw cast string is shown untouched, including its original spacing.
            if (castArray.length > 3) {
                castToShow = castArray[0].trim() + ", " + castArray[1].trim() + ", " + castArray[2].trim();
            } else {
                castToShow = entity.cast;
            }
            castView.setText(castToShow);
            layoutCast.setVisibility(View.VISIBLE);
        } else {
            layoutCast.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while groups are shown or before the indicator view exists, so callers may
     * invoke it in any mode.
     */
    public final void updateCountIndicator(int position) {
        if (categoryPosition == null) return;

        if (groupedMode) return;

        int totalCount;

        if (isAdapterShowing()) {
            totalCount = historyAdapter.getHistorySize();
        } else {
            totalCount = (adapter != null) ? adapter.items.size() : allEntities.size();
        }

        // Utiliser le nombre de r√©sultats de recherche si applicable
        int displayTotal = totalCount;
        // A positive search-result count replaces the list size as the displayed total, except in
        // favorites and history views, where the real list size is always used.
        if (!fromFavorites && !favoritesMode && lastSearchLength > 0) {
            displayTotal = lastSearchLength;
        }

        // Utiliser le nom de la cat√©gorie ou un label par d√©faut
        String categoryLabel = groupName != null ? groupName.toUpperCase(java.util.Locale.getDefault()) : getString(R.string.vod_group_all).toUpperCase(java.util.Locale.getDefault());
        if (favoritesMode) {
            categoryLabel = getString(R.string.category_indicator_favorites);
        }
        if (fromFavorites) {
            categoryLabel = getString(R.string.category_indicator_history);
        }

        // Calculer la position affich√©e (commencer √† 0)
        int displayPosition = position;
        // The incoming position is clamped into the list bounds first, e.g. position 12 with 10
        // items becomes 9, and a negative position becomes 0.
        if (totalCount > 0) {
            if (displayPosition < 0 || displayPosition >= totalCount) {
                displayPosition = Math.max(0, Math.min(displayPosition, totalCount - 1));
            }
        } else {
            displayPosition = 0;
        }

        if (displayTotal == 0) {
            displayPosition = 0;
        } else {
            // Afficher le nombre de r√©sultat
            displayPosition = Math.min(displayPosition + 1, displayTotal); // 1-based position, limit to total
        }

        String indicator = String.format(java.util.Locale.getDefault(),
                "%s (%d/%d)",
                categoryLabel,
                displayPosition,
                displayTotal);

        categoryPosition.setText(indicator);
        categoryPosition.setAlpha(1f); // Rendre toujours visible
        categoryPosition.invalidate();
    }


    public final void handleItemSelected(int position, Object entity) {
        if (entity instanceof FilmEntity) {
            ensureFilmDetails((FilmEntity) entity, position);
        } else if (entity instanceof SerieEntity) {
            loadSerieDetails((SerieEntity) entity, position);
        }
    }
    /**
     * A null tag never counts as a change; otherwise either a different id or a different tag
     * marks the request as stale.
     */
    public final boolean isStateChanged(long id, Long tag) {
        return tag != null && (id != lastId || !tag.equals(lastTag));
    }


    public final void bindSerieDetails(SerieEntity entity) {


        LinearLayout popupNote = findViewById(R.id.noteContainer);
        LinearLayout layoutDirectors = findViewById(R.id.genresContainer);
        LinearLayout layoutReleaseDate = findViewById(R.id.releaseDateContainer);
        LinearLayout layoutDurationContainer = findViewById(R.id.durationContainer);
        LinearLayout layoutDirector = findViewById(R.id.directorContainer);
        LinearLayout layoutCast = findViewById(R.id.castContainer);
        currentTitle = entity.name;
// Titre
        if (entity.nom != null && !entity.nom.isEmpty()) {
            titleView.setText(entity.nom);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

// Note

        if (entity.getNote() != null && !entity.getNote().isEmpty()) {
            try {
                float floatRating = Float.parseFloat(entity.getNote());
                if (floatRating > 0) {
                    // Same 0–10 to 0–5 halving as for films; a value of 0 or below hides the note
                    // block.
                    float rating = floatRating / 2f;
                    if (ratingBar != null) {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingBar.setRating(rating);
                    }
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.VISIBLE);
                        descriptionView.setText(getString(R.string.text_1f10, floatRating));
                    }
                    popupNote.setVisibility(View.VISIBLE);
                } else {
                    if (ratingBar != null) ratingBar.setVisibility(View.GONE);
                    if (descriptionView != null) descriptionView.setVisibility(View.GONE);
                    popupNote.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                if (ratingBar != null) ratingBar.setVisibility(View.GONE);
                if (descriptionView != null) descriptionView.setVisibility(View.GONE);
                popupNote.setVisibility(View.GONE);
            }
        } else {
            if (ratingBar != null) ratingBar.setVisibility(View.GONE);
            if (descriptionView != null) descriptionView.setVisibility(View.GONE);
            popupNote.setVisibility(View.GONE);
        }
        attachToParentView(popupNote);

// Genre
        if (entity.genre != null && !entity.genre.isEmpty()) {
            directorView.setText(entity.genre);
            layoutDirectors.setVisibility(View.VISIBLE);
        } else {
            layoutDirectors.setVisibility(View.GONE);
        }

// Date de sortie
        if (entity.getDateSortie() != null && !entity.getDateSortie().isEmpty()) {
            String formattedDate = DateUtils.formatDate(entity.getDateSortie());
            filmReleaseDate.setText(formattedDate);
            layoutReleaseDate.setVisibility(View.VISIBLE);
        } else {
            layoutReleaseDate.setVisibility(View.GONE);
        }


// Dur√©e

        if (entity.getDureeEpisode() > 0) {
            durationView.setText(getString(R.string.text_dure_par_pisode) + " " + entity.getDureeEpisode() + getString(R.string.text_min));
            layoutDurationContainer.setVisibility(View.VISIBLE);
        } else {
            layoutDurationContainer.setVisibility(View.GONE);
        }

// R√©alisateur
        if (entity.director != null && !entity.director.isEmpty()) {
            directorView2.setText(entity.director);
            layoutDirector.setVisibility(View.VISIBLE);
        } else {
            layoutDirector.setVisibility(View.GONE);
        }

// Casting
        if (entity.cast != null && !entity.cast.isEmpty()) {
            String[] castArray = entity.cast.split(",");
            String castToShow;
            if (castArray.length > 3) {
                castToShow = castArray[0].trim() + ", " + castArray[1].trim() + ", " + castArray[2].trim();
            } else {
                castToShow = entity.cast;
            }
            castView.setText(castToShow);
            layoutCast.setVisibility(View.VISIBLE);
        } else {
            layoutCast.setVisibility(View.GONE);
        }
    }
    /**
     * The click action depends on the mode: favorites clear needs a non-empty favorites adapter;
     * history clear uses the history adapter, or whatever adapter the list currently holds when
     * the history adapter is empty.
     */
    public final void updateClearButton() {
        ImageButton btnClearAll = findViewById(R.id.btnClearAll);
        View clearButtonContainer = findViewById(R.id.clearButtonContainer);

        if (btnClearAll == null || clearButtonContainer == null) return;

        boolean shouldShow = false;

        if (favoritesMode && adapter != null && adapter.items.size() > 0) {
            btnClearAll.setOnClickListener(new FilmsClickListener(this, 8));
            btnClearAll.setContentDescription(getString(R.string.text_effacer_tous_les_favoris));
            shouldShow = true;
        }
        else if (fromFavorites) {
            if (historyAdapter != null && historyAdapter.getItemCount() > 0) {
                btnClearAll.setOnClickListener(new FilmsClickListener(this, 9));
                btnClearAll.setContentDescription(getString(R.string.btn_effacer_tout_lhistorique));
                shouldShow = true;
            }
            else if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
                btnClearAll.setOnClickListener(new FilmsClickListener(this, 10));
                btnClearAll.setContentDescription(getString(R.string.btn_effacer_tout_lhistorique));
                shouldShow = true;
            }
        }

        // Focus and key listeners are attached even when the button ends up hidden, so they are
        // ready as soon as the container becomes visible.
        btnClearAll.setOnFocusChangeListener(new FocusChangeListener3(this, btnClearAll, 4));

        btnClearAll.setOnKeyListener(new FilmsKeyHandler(this, 0));
        clearButtonContainer.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }




    public final void ensureFavorite(GroupEntity group,
                                boolean hasUpdate,
                                Long finalTag,
                                Runnable onFavoriteLoaded,
                                Runnable onError) {

        long userId = SessionManager.getInstance(this).getActiveUserId();
        // An active user id of -1 means no usable user; the error callback runs and no favorite
        // lookup happens.
        if (userId == -1) {
            AppUtils.makeCustomToast(this, getString(R.string.toast_erreur_utilisateur_impossible_de), 0).show();
            onError.run();
            return;
        }

        long playlistId = group.getPlaylistId();
        EpgStore store = EpgStore.getInstance(this);


        long groupIdLong = group.getId();
        String key = EpgStore.buildKey(userId, playlistId);
        // The cache is keyed by user and playlist; a hit on the group id skips the fetch entirely.
        final Set cached = (Set) ((ConcurrentHashMap) store.entries).get(key);

        if (cached != null && cached.contains(groupIdLong)) {
            // If the request is stale by the time of the cache hit, neither the list nor the
            // loaded callback runs.
            if (isStateChanged(group.getId(), finalTag)) return;
            showContentList();
            onFavoriteLoaded.run();
            return;
        }


        // Cache miss: the callback receives the tag and ids so it can repeat the staleness check
        // once the fetch returns.
        store.fetchFavorite(userId, playlistId, group.getId(),
                new GroupUnlockCallback(this, finalTag, group, store, userId, playlistId, onFavoriteLoaded, hasUpdate, onError));

    }
    public final void showDetails(Object entity) {
        // The key is recorded before the animation starts so later selection checks can compare
        // against the entity now being shown.
        activeGroupFilter = getItemKey(entity);
        if (entity instanceof FilmEntity) {
            animateDetailsChange(new FilmActionRunnable(this, (FilmEntity) entity, 0));
        } else if (entity instanceof SerieEntity) {
            animateDetailsChange(new FilmsActionTask(this, (SerieEntity) entity, 0));
        }
    }
    public final void requestListFocus() {
        if (recyclerView == null) return;
        if (!recyclerView.isFocusable()) recyclerView.setFocusable(true);
        if (!recyclerView.isFocusableInTouchMode()) recyclerView.setFocusableInTouchMode(true);
        if (!recyclerView.hasFocus()) recyclerView.requestFocus();
    }
    /**
     * V√©rifie si la vue donn√©e appartient √† la liste des films.
     */
    public final boolean isInsideList(View view) {
        if (recyclerView == null) return false;
        // Walks up the parent chain until it reaches the list or runs out of ViewGroup parents; a
        // view with no ViewGroup parent is never inside the list.
        ViewGroup parent = (ViewGroup) view.getParent();
        while (parent != null) {
            if (parent == recyclerView) return true;
            if (!(parent.getParent() instanceof ViewGroup)) break;
            parent = (ViewGroup) parent.getParent();
        }
        return false;
    }

    public final boolean moveFocus(int direction) {
        View clearButtonContainer = findViewById(R.id.clearButtonContainer);
        View btnClearAll = findViewById(R.id.btnClearAll);

        // V√©rifier le bon conteneur : si clearButtonContainer est cach√©, ne pas chercher btnClearAll
        boolean isClearVisible = (clearButtonContainer != null && clearButtonContainer.getVisibility() == View.VISIBLE);

        View btnSort = findViewById(R.id.btnSort);

        boolean isSortVisible = (sortButtonView != null && sortButtonView.getVisibility() == View.VISIBLE && sortButtonView.isFocusable());
        boolean isSearch = isSearchVisible();
        View searchButton = null;
        if (searchView != null) searchButton = searchView.findViewById(R.id.search_button);

        View target = null;

        // Directions 2 and above target the filter/sort bar, lower values target the clear button
        // or the search button.
        if (direction >= 2) {

            if (isSearch) {

                if (direction == 2 && isSortVisible) {
                    target = sortButtonView;
                } else if (direction <= 3 && allFilterView != null) {
                    target = allFilterView;
                } else if (direction == 4 && allFilterTab != null) {
                    target = allFilterTab;
                } else {
                    target = categoryButton5 != null ? categoryButton5 : btnSort;
                }
            } else {

                if (direction < 4) {
                    target = isSortVisible ? sortButtonView : searchButton;
                } else {
                    target = btnSort;
                }
            }
        } else {

            if (isClearVisible && btnClearAll != null) {
                target = btnClearAll;
            } else {
                target = searchButton;
            }
        }

        // The chosen target is used only when it is both focusable and visible; otherwise the sort
        // button is tried as the last resort.
        if (target != null && target.isFocusable() && target.getVisibility() == View.VISIBLE) {
            View finalTarget = target;
            finalTarget.requestFocus();
            return true;
        }

        View fallback = null;
        if (btnSort != null && btnSort.isFocusable() && btnSort.getVisibility() == View.VISIBLE) {
            fallback = btnSort;
        }

        if (fallback != null) {
            View finalFallback = fallback;
            finalFallback.requestFocus();
            return true;
        }

        // False tells the caller no focus move happened, so it can handle the key itself.
        return false;
    }

    public final void refreshAdapterFromCache() {
        if (groupsRecycler == null || !(groupsRecycler.getAdapter() instanceof GroupAdapter2)) {
            return;
        }

        // Reuses the list cached for the pending group; without a cached list the adapter is left
        // untouched.
        String key = normalizeGroupKey(pendingGroup);
        List<?> list = (List<?>) cachedListsByType.get(key);

        if (list == null) {
            return;
        }

        GroupAdapter2 adapter = (GroupAdapter2) groupsRecycler.getAdapter();
        // A copy is handed to the adapter so later changes to the cached list do not alter the
        // displayed items.
        adapter.updateItems(new ArrayList<>((List) list));
        adapter.mediaType = resolveSectionLabel(key);
    }
    public final void loadSerieDetails(SerieEntity s, int position) {

        final String key = getItemKey(s);

        // A series with title, genre and plot already filled is bound straight away without
        // loading anything.
        boolean hasFullData =
                s != null &&
                        s.nom != null && !s.nom.isEmpty() &&
                        s.genre != null && !s.genre.isEmpty() &&
                        s.plot != null && !s.plot.isEmpty();

        if (hasFullData) {
            runOnUiThread(new SerieCheckTask(this, key, s, 0));
            return;
        }


        // Incomplete series are loaded only while the activity is listening; otherwise the request
        // is dropped.
        if (!listening) {
            return;
        }

        // Partial data is shown immediately when the series is still the one being displayed,
        // before the full load completes.
        if (matchesFilter(key)) {
            runOnUiThread(new FilmsActionTask(this, s, 1));
        }


        final long id = resolveEntityId(s);
        final long playlistId = getPlaylistIdOf(s);
        final Integer parsedCategoryId = parseNonNegativeInt(s.getCategoryId());
        final int categoryId = parsedCategoryId != null ? parsedCategoryId : 0;
        final String cacheKey = buildPendingKey("serie", id, categoryId, playlistId);

        // Évite de lancer deux chargements pour la même série
        if (!pendingKeys.add(cacheKey)) {
            return;
        }

        // The completion callback receives the pending key so the entry can be removed from the
        // pending set when the load finishes, whether it succeeds or fails.
        loadPageAsync(s).thenCompose(new EntityLoadFunction(position, 0, s, this, key)).whenComplete(new FilmsRemoveCallback(this, cacheKey, 0));
    }


    public final void scheduleLayoutUpdate() {
        if (overlayContainer != null && overlayContainer.getVisibility() == View.VISIBLE) {
            overlayContainer.post(new FilmsActivityTask(this, 24));
        }
    }

    public final void setItems(final ArrayList base, HashMap por) {
        if (groupsRecycler == null) {
            return;
        }

        final ArrayList listToDisplay = new ArrayList<>(base);
        // Any content type other than "series", case-insensitive, is treated as VOD.
        final String typeKey = "series".equalsIgnoreCase(contentType) ? "SERIE" : "VOD";
        final GroupAdapter2 existingAdapter = (groupsRecycler.getAdapter() instanceof GroupAdapter2)
                ? (GroupAdapter2) groupsRecycler.getAdapter()
                : null;
        // The cached copy is compared against the new list only when an adapter already exists;
        // the first call always counts as new content.
        final boolean sameContent = existingAdapter != null && isSameList(cachedItems, listToDisplay);

        if (!sameContent) {
            cachedItems.clear();
            cachedItems.addAll(listToDisplay);
        }

        if (existingAdapter == null) {
            GroupAdapter2 newAdapter = new GroupAdapter2(this, listToDisplay, new FilmsCallback(this, 5), typeKey);
            groupsRecycler.setAdapter(newAdapter);
            // The cache is filled again here so a freshly created adapter and the cache always
            // start from the same list.
            cachedItems.clear();
            cachedItems.addAll(listToDisplay);
        } else {
            existingAdapter.mediaType = typeKey;
            if (!sameContent) {
                existingAdapter.updateItems(listToDisplay);
            }
        }

        // For unchanged content only the favorites view is refreshed, and only when the second map
        // is non-empty; focus is not reset.
        if (sameContent) {
            boolean favCache = !por.isEmpty();
            if (favCache) {
                refreshFavoritesView();
            }
            return;
        }

        if (!listToDisplay.isEmpty()) {
            final int target = 0;
            // Focus moves to the first group only after the list changed, and is posted so it runs
            // after the recycler lays out the new items.
            groupsRecycler.post(new FilmsFocusTask(this, target, 6));
        }
    }
    public int lastCheckedPosition;
    public int pageCounter;
    public boolean savedClipToPadding;
    public TextView message;
    public View favorisIndicator;
    public IptvApi imageLoader2;
    public int lastSelectedIndex;
    public boolean groupHeadersEnabled;
    public boolean groupDataReady;
    public final Handler delayHandler2;

    public final void exitGroupedMode() {
        if (!groupedMode) return;
        groupedMode = false;
        if (viewModeButton != null) {
            viewModeButton.setImageResource(R.drawable.ic_view_group_mode);
        }
        groupedItems.clear();
        groupedLoading = false;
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

        updateViewModeButton();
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

        // When no callback is given, the initial content is reloaded as the completion step instead.
        Runnable done = callback != null ? callback : new FilmsActionRunnable(this, 21);

        ExecutorService executor = this.executor;
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
            this.executor = executor;
        }
        // The completion step is queued behind the background work already submitted, then run on
        // the UI thread.
        executor.execute(() -> runOnUiThread(done));
        loadMediaItems();
    }

    public final void selectFilm(FilmEntity item) {
        if (item == null) return;

        activeGroupFilter = getItemKey(item);
        animateDetailsChange(new FilmActionRunnable(this, item, 3));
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
            loadImage(item.description, posterView);
        }

    }

    @Override
    public final void onStartHook() {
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
            updateViewModeButton();
            return;
        }

        // The group must allow the grouped view; for films and series the "all" group setting is also consulted
        boolean canEnterGroupedMode =
                isAllGroupsId(currentGroupId)
                        && ((("films".equalsIgnoreCase(contentType) || "series".equalsIgnoreCase(contentType))
                            && getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
                                    .getBoolean("vod_all_group_enabled", false))
                            || isAllGroupsId(currentGroupId));

        if (!canEnterGroupedMode) {
            updateViewModeButton();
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
        updateViewModeButton();
        refreshSelectionState();
    }

    public final void openGlobalSearch() {
        startActivity(new Intent(this, GlobalSearchActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public final String resolveSortKey(String requested) {
        String key = normalizeSortOrder(requested);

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
                    getSidePanelWidth();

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
        refreshPlaylistHeader();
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

        // A new single-thread executor is created on every call; FilmsLoadTask's favourites
        // branch lists the favourites of the user's playlists as the current request (group -3).
        ExecutorService exec = Executors.newSingleThreadExecutor();
        currentGroupId = -3L;
        long requestId = requestCounter.incrementAndGet();
        exec.execute(new FilmsLoadTask(this, SessionManager.getInstance(this).getActivePlaylistId(), exec, true, null, false,
                -3L, requestId, -3L, cacheKey, groupName, 0));
        exec.shutdown();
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

    /**
     * The Xtream client for the session's credentials (launch intent first, then the saved
     * preferences), built once; null while any of the three values is missing.
     */
    public final IptvApi getIdAPI() {
        if (iptvApi != null) {
            return iptvApi;
        }
        Intent launch = getIntent();
        SharedPreferences prefs = (SharedPreferences) AppPreferences.getInstance(this).prefs;
        String serverUrl = launch != null ? launch.getStringExtra("serverUrl") : null;
        String username = launch != null ? launch.getStringExtra("username") : null;
        String password = launch != null ? launch.getStringExtra("password") : null;
        if (TextUtils.isEmpty(serverUrl)) serverUrl = prefs.getString("serverUrl", "");
        if (TextUtils.isEmpty(username)) username = prefs.getString("username", "");
        if (TextUtils.isEmpty(password)) password = prefs.getString("password", "");
        if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return null;
        }
        iptvApi = new IptvApi(serverUrl, username, password);
        return iptvApi;
    }

    /**
     * Writes a value under the session-scoped key that getPreferenceValue reads first, and drops
     * the older unscoped copy that it falls back to.
     */
    public final void migratePreference(SharedPreferences.Editor editor, String key, String value) {
        String scoped = scopedKey(key);
        editor.putString(scoped, value);
        if (!scoped.equals(key)) {
            editor.remove(key);
        }
    }

    /**
     * Leaves the My Wave screen, when it is up, so the films and series content shows again.
     */
    public final void showMainContent() {
        if (!isZalriRixMode) {
            return;
        }
        isZalriRixMode = false;
        if (zalriRixContainer != null) {
            zalriRixContainer.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The time recorded for a film or series under its movie/serie key (the keys that
     * collectFavorites and collectHistory fill), or 0 when there is none.
     */
    public static long getUpdatedAt(Map updatedAtByKey, Object item) {
        String key;
        if (item instanceof FilmEntity) {
            key = movieKey(((FilmEntity) item).playlistId, ((FilmEntity) item).id);
        } else if (item instanceof SerieEntity) {
            key = serieKey(((SerieEntity) item).playlistId, ((SerieEntity) item).id);
        } else {
            return 0L;
        }
        Object time = updatedAtByKey != null ? updatedAtByKey.get(key) : null;
        return time instanceof Long ? (Long) time : 0L;
    }

    /**
     * Drops the grid's layout animation as well as any running one, so the next layout is plain.
     */
    public final void resetLayoutState() {
        clearGridAnimations();
        if (recyclerView != null) {
            recyclerView.setLayoutAnimation(null);
        }
    }

    /**
     * Gives focus to the tab of the current content type (see getDefaultTab).
     */
    public final void requestDefaultFocus() {
        View tab = getDefaultTab();
        if (tab != null) {
            tab.requestFocus();
        }
    }

    /**
     * Rethrows any throwable, checked ones included, without declaring it; the return type lets
     * callers write "throw sneakyThrow(t)".
     */
    public static RuntimeException sneakyThrow(Throwable thrown) {
        return FilmsActivity.<RuntimeException>rethrow(thrown);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** Both group-count caches have been filled (after a warm-up or a full count). */
    public final boolean computeCountsLoaded() {
        return MediaGroupCountCache.filmsCached && MediaGroupCountCache.seriesCached;
    }

    /** The cached group counts can be reused: both are filled and neither was marked stale. */
    public final boolean isCountCacheValid() {
        return computeCountsLoaded() && !MediaGroupCountCache.filmsStale && !MediaGroupCountCache.seriesStale;
    }

    /** A remembered view is waiting to take focus (see restorePendingFocus). */
    public final boolean hasPendingFocus() {
        return pendingFocusViewId != -1;
    }

    /** Focus on entering the screen: the remembered view if there is one, else the content. */
    public final void requestInitialFocus() {
        if (!restorePendingFocus()) {
            focusCurrentItem();
        }
    }

    /**
     * Focuses the row of the item the launch asked for (activeFilterId) in the grid or the history
     * list; false when no row shown holds it.
     */
    public final boolean focusMatchingItem() {
        if (activeFilterId <= 0 || recyclerView == null) {
            return false;
        }
        RecyclerView.Adapter current = recyclerView.getAdapter();
        List rows;
        int offset = 0;
        if (current instanceof FilmsAdapter) {
            rows = new ArrayList(((FilmsAdapter) current).items);
        } else if (current instanceof FilmsHistoryAdapter) {
            FilmsHistoryAdapter history = (FilmsHistoryAdapter) current;
            synchronized (history.itemsLock) {
                rows = new ArrayList(history.historyItems);
            }
            // The clear-history row comes first when it is shown.
            offset = history.showClearButton && !rows.isEmpty() ? 1 : 0;
        } else {
            return false;
        }
        for (int i = 0; i < rows.size(); i++) {
            Object item = rows.get(i);
            int id = item instanceof FilmEntity ? ((FilmEntity) item).id
                    : item instanceof SerieEntity ? ((SerieEntity) item).id : -1;
            if (id == activeFilterId) {
                int position = i + offset;
                recyclerView.scrollToPosition(position);
                recyclerView.post(new FilmsFocusTask(this, position, 2));
                return true;
            }
        }
        return false;
    }

    /** Redraws the group rows, which read their counts from MediaGroupCountCache when bound. */
    public final void applyCachedCounts() {
        if (groupAdapter != null) {
            groupAdapter.updateCounts(MediaGroupCountCache.filmCounts, MediaGroupCountCache.serieCounts);
        }
    }

    // --- epgA (LongClickHandler kinds 4 and 12): the options menu offers "add to group" for a
    // film or a series, the items a custom group can hold.
    public final boolean isNonEmptyItem(Object item) {
        return item instanceof FilmEntity || item instanceof SerieEntity;
    }

    // --- app-live: group long-press menu (app.epg.ChannelHistoryManager.openGroupMenu) ---

    /** Dialogs of this screen that are open; the group menu does not open over them. */
    public int openDialogCount;
    /** True while the group menu is shown. */
    public boolean isMenuShowing;
    /** Group and uptime of the last menu opening, to drop a repeated long press. */
    public long lastMenuGroupId = -1L;
    public long lastMenuTime;

    /**
     * Reloads the group list after a group changed (hidden or shown), keeping groupId as the
     * group to select once the refreshed groups are applied (flushPendingSelection reads it).
     */
    public final void scheduleGroupRefresh(long groupId) {
        lastRefreshMillis = groupId;
        refreshGroups();
    }

    // Used by app.epg.ClickDispatcher kind 15 and FocusChangeListener3 (special-section filter
    // tabs): the picked filter is shown, saved per user like the scope, and the content reloaded.
    public final void applySpecialSectionFilter(String filter) {
        String normalized = normalizeContentFilter(filter);
        currentFilter = normalized;
        categoryName = normalized;
        updateFilterSelection();
        if (!TextUtils.equals(normalized, lastPersistedFilter)) {
            try {
                SharedPreferences.Editor editor = getSharedPreferences("WaveIPTVPrefs", Context.MODE_PRIVATE).edit();
                editor.putString(userScopedKey("vod_special_section_filter"), normalized);
                editor.remove("vod_special_section_filter");
                editor.apply();
                lastPersistedFilter = normalized;
            } catch (Exception e) {
                Log.w("FilmsActivity", "applySpecialSectionFilter: unable to persist filter", e);
            }
        }
        reload();
    }

    /**
     * Cache key of cachedListsByType for a content type: series types share "series", every
     * other type the films list (the same rule as loadContentForType).
     */
    public static String normalizeGroupKey(String type) {
        return "series".equalsIgnoreCase(toSectionKey(type)) ? "series" : "films";
    }

    /** Key of one load request; equal keys mean the same item of the same playlist. */
    public static String buildDedupKey(String kind, long entityId, long itemId, long playlistId) {
        return kind + ":" + entityId + ":" + itemId + ":" + playlistId;
    }

    /** Key under which a pending page load is cached. */
    public static String buildPendingKey(String kind, long id, long categoryId, long playlistId) {
        return kind + ":" + id + ":" + categoryId + ":" + playlistId;
    }

    /** True when both lists hold equal items in the same order. */
    public static boolean isSameList(List<?> cached, List<?> fresh) {
        if (cached == null || fresh == null) {
            return cached == fresh;
        }
        return cached.equals(fresh);
    }

    /** True when both group lists hold the same group ids in the same order. */
    public static boolean isSameGroupList(List<?> current, List<?> fresh) {
        if (current == null || fresh == null || current.size() != fresh.size()) {
            return false;
        }
        for (int i = 0; i < current.size(); i++) {
            Object a = current.get(i);
            Object b = fresh.get(i);
            if (a instanceof GroupEntity && b instanceof GroupEntity) {
                if (((GroupEntity) a).getId() != ((GroupEntity) b).getId()) {
                    return false;
                }
            } else if (!Objects.equals(a, b)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves focus to one row of the integrated menu: an off-screen row is scrolled in first, and
     * the focus request is posted so it runs after that layout.
     */
    public final void focusItemAt(int position) {
        RecyclerView menu = integratedMenuRecycler;
        if (menu == null || !(menu.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) menu.getLayoutManager();
        if (layoutManager.findViewByPosition(position) == null) {
            if (layoutManager instanceof StickyFocusLinearLayoutManager) {
                ((StickyFocusLinearLayoutManager) layoutManager).scrollToPositionSticky(menu, position);
            } else {
                layoutManager.scrollToPosition(position);
            }
        }
        menu.post(new FocusChildRunnable(layoutManager, position, 3));
    }

    /** Redraws every row of the grid's current adapter and moves the focus into it (RIGHT from the menu). */
    public final void notifyAdapterChanged() {
        RecyclerView grid = recyclerView;
        if (grid != null && grid.getAdapter() != null) {
            grid.getAdapter().notifyDataSetChanged();
            focusCurrentItem();
        }
    }

    public final void hideLoadingIndicator() {
        View view = loadingView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    // --- app-settings: grouped preview and paging (GroupLoadTask3, GroupCountTask) ---

    /** At most size items of list from offset (empty past its end). */
    public static ArrayList pageOf(int size, int offset, List list) {
        ArrayList page = new ArrayList();
        if (list == null || offset < 0 || offset >= list.size()) {
            return page;
        }
        page.addAll(list.subList(offset, Math.min(list.size(), offset + size)));
        return page;
    }

    /**
     * When each item entered the custom group groupId of userId, keyed like getUpdatedAt reads
     * (movieKey or serieKey), so the date sort orders a custom group by when items were added.
     */
    public static HashMap categoryFilter(long groupId, long userId, AppDatabase database) {
        HashMap<String, Long> addedAt = new HashMap<>();
        for (CustomGroupEntryEntity entry : database.customGroupEntryDao().listForGroup(groupId)) {
            if (entry == null || entry.userId != userId || entry.addedAt == null) {
                continue;
            }
            String key = "SERIE".equalsIgnoreCase(entry.contentType)
                    ? serieKey(entry.playlistId, entry.contentId) : movieKey(entry.playlistId, entry.contentId);
            addedAt.put(key, entry.addedAt.getTime());
        }
        return addedAt;
    }

    /** The custom groups, then the playlist's groups, of the active user for category. */
    public final List<GroupEntity> loadGroups(AppDatabase database, String category) {
        long playlistId = sessionManager.getActivePlaylistId();
        long userId = sessionManager.getActiveUserId();
        String type = toContentType(category);
        ArrayList<GroupEntity> groups = new ArrayList<>(database.groupDao().listByPlaylistUserAndType(playlistId, userId, type));
        for (GroupEntity group : database.groupDao().listByType(playlistId, type)) {
            if (group != null && !group.isCustom()) {
                groups.add(group);
            }
        }
        return groups;
    }

    // --- k-lib (audio.h_2 kind 5) ---

    /** Runs a database task on the calling thread (a worker), so its failures reach the caller. */
    public static void runDatabaseTask(Runnable task) {
        task.run();
    }

    // --- k-lib (androidx.activity.o_2 kind 9) ---

    /** After the grid scrolled to position: its card takes the focus, or the grid when the card is not laid out. */
    public final void focusGridPosition(GridLayoutManager layoutManager, int position) {
        View card = layoutManager.findViewByPosition(position);
        if (card != null && card.requestFocus()) {
            lastFocusedPosition = position;
            return;
        }
        if (recyclerView != null) {
            recyclerView.requestFocus();
        }
    }

    /**
     * Playlist order ("ordre_playlist"): compares the items' positions in their playlist. Items
     * without a position (a film whose sortOrder is null, or any other type) always sort last,
     * like the other sort keys' missing values.
     */
    public static int compareByIndex(Object first, Object second, boolean ascending) {
        Integer firstIndex = getPlaylistIndex(first);
        Integer secondIndex = getPlaylistIndex(second);
        if (firstIndex == null && secondIndex == null) {
            return 0;
        }
        if (firstIndex == null) {
            return 1;
        }
        if (secondIndex == null) {
            return -1;
        }
        int compare = Integer.compare(firstIndex, secondIndex);
        return ascending ? compare : -compare;
    }

    public static Integer getPlaylistIndex(Object item) {
        if (item instanceof FilmEntity) {
            return ((FilmEntity) item).sortOrder;
        }
        if (item instanceof SerieEntity) {
            return ((SerieEntity) item).sortOrder;
        }
        return null;
    }

    // --- Members the screen's own code calls (written from their callers) ---

    /** The entity's own added time in seconds: films keep it in addedTime, series in dateAjout. */
    public static int addedSeconds(Object o) {
        if (o instanceof FilmEntity) return (int) ((FilmEntity) o).addedTime;
        if (o instanceof SerieEntity) return ((SerieEntity) o).getDateAjout();
        return 0;
    }

    /** Scales a view to factor, animated over duration when asked, else at once. */
    public final void animateScale(View view, float factor, long duration, boolean animate) {
        if (view == null) return;
        view.animate().cancel();
        if (animate && duration > 0L) {
            view.animate().scaleX(factor).scaleY(factor).setDuration(duration).setInterpolator(decelerateInterpolator).start();
        } else {
            view.setScaleX(factor);
            view.setScaleY(factor);
        }
    }

    /** Sizes the static menu and the drawer for the current expanded/collapsed flag. */
    public final void applyMenuState() {
        updateStaticMenuWidth(this);
    }

    /** The note row's parent is shown only while one of its children is visible. */
    public final void attachToParentView(LinearLayout noteContainer) {
        if (noteContainer == null || !(noteContainer.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) noteContainer.getParent();
        if (parent == findViewById(R.id.rlSelectedFilmDetails)) return;
        boolean anyVisible = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getVisibility() == View.VISIBLE) {
                anyVisible = true;
                break;
            }
        }
        parent.setVisibility(anyVisible ? View.VISIBLE : View.GONE);
    }

    /** Drops the poster and page loads still queued for the previous group. */
    public final void cancelPendingLoads() {
        ProgressCallback posterTask = pendingPosterTask;
        if (posterTask != null) {
            mainHandler.removeCallbacks(posterTask);
            pendingPosterTask = null;
        }
        if (cardAdapter != null) {
            delayHandler2.removeCallbacks(cardAdapter);
            cardAdapter = null;
        }
        pendingKeys.clear();
        isLoadingMore = false;
        isLoading = false;
    }

    public final void clearGroupedCache() {
        groupCache.clear();
    }

    /** Empties the grouped rows and hides the grouped status line. */
    public final void clearGroupedView() {
        groupedItems.clear();
        selectedGroupedRow = null;
        if (filmsListAdapter != null) filmsListAdapter.notifyDataSetChanged();
        if (countView != null) countView.setVisibility(View.GONE);
    }

    public final void clearSearch() {
        searchActive = false;
        isSearching = false;
        searchQuery = null;
        lastSearchLength = 0;
        if (searchView != null) searchView.setQuery("", false);
    }

    /** Hides the details panel and gives focus back to the list. */
    public final void closeDetails() {
        isDetailsOpen = false;
        View panel = detailsPanel != null ? detailsPanel : detailsPanelView;
        if (panel != null) panel.setVisibility(View.GONE);
        requestListFocus();
    }

    public final void closeItemMenu() {
        PopupWindow popup = popupWindow;
        if (popup != null && popup.isShowing()) popup.dismiss();
        popupWindow = null;
    }

    /** Dismisses the group picker or item menu that is open; true when one was. */
    public final boolean closeOpenPopup() {
        boolean closed = false;
        PopupWindow picker = groupPickerPopup;
        if (picker != null && picker.isShowing()) {
            picker.dismiss();
            closed = true;
        }
        groupPickerPopup = null;
        PopupWindow menu = popupWindow;
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
            closed = true;
        }
        popupWindow = null;
        return closed;
    }

    public final void fadeOutDetails() {
        View panel = findViewById(R.id.rlSelectedFilmDetails);
        if (panel != null) panel.animate().alpha(0f).setDuration(150L).start();
    }

    /** The grid that click-to-select mode moves into: the thumbnail grid. */
    public final View getClickGridView() {
        return recyclerView;
    }

    /** The cached list of one content type ("films"/"series"), empty when none is loaded. */
    public final List getContentForType(String type) {
        List list = (List) contentCache.get(!"series".equalsIgnoreCase(toSectionKey(type)) ? "films" : "series");
        return list != null ? list : new ArrayList<>();
    }

    /** The active user's custom groups of one type (VOD/SERIE), as clearPreload last read them off the main thread. */
    public final List getCustomGroups(String type) {
        List groups = (List) pendingItems.get(type);
        return groups != null ? groups : new ArrayList<>();
    }

    /** Reads the active user and playlist the screen shows. */
    public final void initPlaylistSelection() {
        SessionManager session = SessionManager.getInstance(this);
        userId = session.getActiveUserId();
        playlistId = session.getActivePlaylistId();
        selectedUserId = userId;
        selectedPlaylistId = playlistId;
        allPlaylistsScope = allPlaylistsForVodSpecialSections;
    }

    /** The grid's content and history adapters. */
    public final void initAdapters() {
        if (adapter == null) {
            adapter = new FilmsAdapter(this, this, new ArrayList<>(), 1);
        }
    }

    /** First-launch state of the screen, before the content is chosen. */
    public final void initScreenState() {
        isFirstLoad = true;
        firstLoad = true;
        initialLoadDone = false;
        initialFocusDone = false;
        groupedMode = false;
        menuExpanded = false;
        loadSortPreferences();
    }

    /** Click-to-select mode: favourites or history, where the bottom toolbar clears the list. */
    public final boolean isClickToSelectMode() {
        return favoritesMode || fromFavorites;
    }

    /**
     * Whether the group being picked is shown as grouped rows instead of the grid: as isSupportedType tests the group on show,
     * but on the picked group's id (loadGroup saves it as the last group before currentGroupId is set), the "All" group of films
     * or series, listed when Settings' "All group" is on; the favourites/history flags are still the previous group's here.
     */
    public final boolean isGroupedContentType(String type) {
        SessionManager session = SessionManager.getInstance(this);
        return isAllGroupsId(session.getLastVodGroupId(session.getPlaylistId())) && getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getBoolean("vod_all_group_enabled", false)
                && ("films".equalsIgnoreCase(toSectionKey(type)) || "series".equalsIgnoreCase(toSectionKey(type)));
    }

    public final boolean isInContentArea(View view) {
        return isDescendantOf(view, recyclerView) || isDescendantOf(view, findViewById(R.id.default_content_container));
    }

    public final boolean isSearchVisible() {
        return searchView != null && searchView.getVisibility() == View.VISIBLE && searchView.isFocusable();
    }

    public final void loadBackdrop(String url) {
        if (backdropImage == null) return;
        if (url == null || url.isEmpty()) {
            backdropImage.setImageDrawable(null);
        } else {
            loadImage(url, backdropImage);
        }
    }

    /** The API of the item's playlist (its own server and account when known, else this screen's). */
    public final CompletableFuture loadPageAsync(Parcelable item) {
        return getPlaylistInfoAsync(item).thenApply(info -> {
            PlaylistInfo playlist = (PlaylistInfo) info;
            if (playlist != null && !TextUtils.isEmpty(playlist.serverUrl) && !TextUtils.isEmpty(playlist.username)) {
                return new IptvApi(playlist.serverUrl, playlist.username, playlist.password);
            }
            return getIdAPI();
        });
    }

    public final void onMenuCollapsed() {
        hideMenuLabels();
        View menu = findViewById(R.id.static_menu);
        if (menu != null) {
            ViewGroup.LayoutParams params = menu.getLayoutParams();
            params.width = collapsedMenuWidth;
            menu.setLayoutParams(params);
        }
    }

    /** Shows the integrated groups menu for the current content type. */
    public final void prepareGroupsMenu() {
        View container = findViewById(R.id.integrated_films_menu_container);
        if (container != null) container.setVisibility(View.VISIBLE);
        integratedMenuOpen = true;
        TextView title = findViewById(R.id.integrated_films_menu_title);
        if (title != null) title.setText(sectionDisplayName(menuContentType));
    }

    /** Reloads the shown group, keeping the position when asked. */
    public final void refreshContent(boolean keepPosition) {
        if (groupName == null) {
            reload();
            return;
        }
        int position = lastFocusedPosition;
        loadGroup(currentGroupId, groupName, contentType);
        if (keepPosition && position >= 0) pendingFocusPosition = position;
    }

    /** Title, counter and clear button of the group now shown. */
    public final void refreshCurrentGroupUi() {
        updateTitles(groupName, contentType);
        updateClearButton();
        updateCountIndicator(Math.max(lastFocusedPosition, 0));
    }

    public final void refreshFavoritesView() {
        notifyAdapterChanged();
        updateClearButton();
    }

    /**
     * The grouped rows, shown in place of an empty-list message (an empty history's, say), and their status line; with no
     * load running, the grouped view's load starts (the sections of the group and type picked).
     */
    public final void refreshListState() {
        showContentList();
        if (filmsListAdapter != null) filmsListAdapter.notifyDataSetChanged();
        if (countView != null) {
            countView.setVisibility(groupedItems.isEmpty() && !groupedLoading ? View.VISIBLE : View.GONE);
        }
        if (!groupedLoading) loadGroupedView();
    }

    /** Marks the selected group in the groups list. */
    public final void refreshSelectionState() {
        if (groupAdapter != null && currentGroupId != 0L) groupAdapter.setSelectedGroupById(currentGroupId);
    }

    /** Redraws the grid so the watched marks follow the progress saved meanwhile. */
    public final void refreshWatchedBadge() {
        progressCache.clear();
        notifyAdapterChanged();
    }

    public final void resetFocusState() {
        pendingFocusPosition = -1;
        pendingFocusView = null;
        restoreFocusPending = false;
        focusLocked = false;
    }

    public final void resetPagination() {
        pageCounter = 0;
        currentPage = 0;
        pageIndex = 0;
        fetchCount = 0;
    }

    public final void resetPreviewState() {
        previewHeight = 0;
        previewExpanded = false;
    }

    /** The group list's media type (VOD/SERIE) of a content type key. */
    public final String resolveSectionLabel(String key) {
        return toContentType(toSectionKey(key));
    }

    /** The shown name of a content type key. */
    public final String sectionDisplayName(String key) {
        return "series".equalsIgnoreCase(toSectionKey(key)) ? getString(R.string.custom_groups_type_series) : getString(R.string.custom_groups_type_movies);
    }

    /** Scrolls the grid back to the row it showed before, and focuses the list. */
    public final void restoreScrollState() {
        restoreScrollPosition();
    }

    public final void restoreScrollPosition() {
        if (recyclerView == null) return;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (firstVisiblePosition >= 0 && lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(firstVisiblePosition, 0);
        }
        requestListFocus();
    }

    /** Runs the action once the drawer has closed, or at once when it is closed. */
    public final void runAfterTransition(Runnable action) {
        if (drawerLayout != null && drawerLayout.isOpen()) {
            drawerLayout.close();
            drawerLayout.postDelayed(action, 250L);
        } else {
            mainHandler.post(action);
        }
    }

    /** Selects a group of the groups list by id and loads it. */
    public final void selectGroup(long groupId) {
        for (Object o : groups) {
            GroupEntity group = (GroupEntity) o;
            if (group.getId() == groupId) {
                loadGroup(groupId, getGroupDisplayName(group), contentType);
                scrollToGroupPosition(groupId);
                return;
            }
        }
    }

    /** The section ("films", "series", "zalririx") the screen opens on. */
    public final void setCurrentSection(String section) {
        sectionName = section;
        isZalriRixMode = "zalririx".equals(section);
        if (zalriRixContainer != null) zalriRixContainer.setVisibility(isZalriRixMode ? View.VISIBLE : View.GONE);
    }

    /** false (loadGroup, a group shown as a grid): leaves the grouped view, hiding its status line. */
    public final void setGroupedViewVisible(boolean visible) {
        if (!visible && groupedMode) exitGroupedMode();
        if (countView != null && !visible) countView.setVisibility(View.GONE);
        if (categoryPosition != null) categoryPosition.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /** Turns the focus highlight of the side menu entries on or off. */
    public final void setMenuHighlight(boolean highlighted) {
        hasFocusedMenu = highlighted;
        View menu = findViewById(R.id.static_menu);
        if (menu != null) menu.setActivated(highlighted);
    }

    /** Collects the side menu's text labels. */
    public final void setupMenuLabels() {
        int[] ids = {R.id.tvMenuFilmsText, R.id.tvMenuSeriesText, R.id.tvMenuZalriRixText, R.id.tvMenuChainesText,
                R.id.tvMenuFavorisText, R.id.tvMenuHistoryText, R.id.tvMenuSearchText, R.id.tvMenuSettingsText};
        ArrayList<TextView> labels = new ArrayList<>();
        for (int id : ids) {
            TextView label = findViewById(id);
            if (label != null) labels.add(label);
        }
        menuLabels = labels.toArray(new TextView[0]);
        menuTextViews = menuLabels;
    }

    public final void showContentList() {
        if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
        if (emptyText != null) emptyText.setVisibility(View.GONE);
    }

    /** With no last page to restore, the films section opens. */
    public final void showDefaultContent() {
        loadInitialContent("films");
    }

    public final void showEmptySectionMessage() {
        TextView empty = findViewById(R.id.tvEmptyMessage);
        if (empty != null) {
            empty.setText(R.string.vod_section_empty);
            empty.setVisibility(View.VISIBLE);
        }
    }

    public final void stopPreviewPlayback(boolean release) {
        previewPlaying = false;
        if (release && playerContainer != null) playerContainer.removeAllViews();
    }

    /** Rounded, tinted background of the rating row. */
    public final void styleNoteContainer(View view) {
        if (view == null) return;
        android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable();
        background.setCornerRadius(8f * getResources().getDisplayMetrics().density);
        background.setColor(0x33000000);
        view.setBackground(background);
    }

    /** Marks the side menu entry of the content type shown. */
    public final void updateMenuSelection() {
        String section = toSectionKey(contentType);
        View films = findViewById(R.id.filmsIndicator);
        View series = findViewById(R.id.seriesIndicator);
        View favoris = findViewById(R.id.favorisIndicator);
        View history = findViewById(R.id.historyIndicator);
        if (films != null) films.setVisibility(!favoritesMode && !fromFavorites && "films".equalsIgnoreCase(section) ? View.VISIBLE : View.INVISIBLE);
        if (series != null) series.setVisibility(!favoritesMode && !fromFavorites && "series".equalsIgnoreCase(section) ? View.VISIBLE : View.INVISIBLE);
        if (favoris != null) favoris.setVisibility(favoritesMode ? View.VISIBLE : View.INVISIBLE);
        if (history != null) history.setVisibility(fromFavorites ? View.VISIBLE : View.INVISIBLE);
    }

    /** Header title of the group shown. */
    public final void updateTitles(String name, String type) {
        currentTitle = name;
        currentGroupName = name;
        if (groupTitleView != null) groupTitleView.setText(name != null ? name : "");
        if (headerTitleView != null) headerTitleView.setText(sectionDisplayName(type));
    }

    /** Focuses one card of the groups row (hero list), scrolling to it first. */
    public final void focusHeroItem(int position) {
        RecyclerView hero = heroRecyclerView;
        if (hero == null || !(hero.getLayoutManager() instanceof LinearLayoutManager)) return;
        LinearLayoutManager manager = (LinearLayoutManager) hero.getLayoutManager();
        if (manager.findViewByPosition(position) == null) manager.scrollToPosition(position);
        hero.post(() -> requestFocusAt(manager, position));
    }

    /** The delayed groups-panel slide now runs: its request is consumed. */
    public final void resetPendingGroup() {
        isCancelled = false;
        pendingGroup = null;
    }

    private static final ExecutorService STATIC_BACKGROUND = Executors.newSingleThreadExecutor();

    /** Background work of the static bulk helpers, run one after another in the order queued. */
    public static void runInBackgroundStatic(Runnable task) {
        STATIC_BACKGROUND.execute(task);
    }

    // --- leaf-epg (app.epg.ActivityActionTask kind 0: group order saved) ---

    /** Scrolls the group list to groupId once the refreshed list is laid out (no group: nothing). */
    public final void deferAutoScroll(long groupId) {
        if (groupId <= 0L || groupsRecycler == null) return;
        groupsRecycler.post(() -> scrollToGroupPosition(groupId));
    }

    // Added by app-core (CallbackRouter: opening the custom-group management from the films screen).
    /** The group management screen was opened from here. */
    public boolean openedGroupManagement;
    /** The view that had the focus when this screen was left, to give it back on return. */
    public android.view.View lastFocusTarget;
    public android.view.View restoreFocusTarget;
    /** The groups are loaded again on the next resume (they may have been edited meanwhile). */
    public boolean reloadGroupsOnResume;

    // --- app-services (app.epg.ResultConsumer2, app.epg.GroupLoadCallback) ---

    /** The grouped list's data changed: the sticky header is drawn again from the rows now on top. */
    public void clearStickyHeader() {
        if (recyclerView != null) {
            recyclerView.invalidateItemDecorations();
        }
    }

    // --- app-services (app.epg.WatchStateTask kind 3, app.epg.HistoryRemoveTask) ---

    /**
     * The series form of applyFavoriteToMatches: sets the flag on every copy of the series with
     * local id serieId (scoped to userId and playlistId unless either is -1) in the flat list, the
     * grouped sections and the history, and rebinds the lists that show it.
     */
    public final void updateWatchedState(long userId, int serieId, long playlistId, boolean watched) {
        SerieEntity match = null;
        boolean changed = false;
        ArrayList<Object> copies = new ArrayList<>(allEntities);
        for (Object o : groupedItems) {
            if (o instanceof GroupSection) copies.addAll(((GroupSection) o).getItems());
        }
        if (adapter != null) copies.addAll(adapter.items); // the shown tiles (films: adapter.setFilmWatched)
        if (filmsListAdapter != null) {
            for (GroupScrollState section : filmsListAdapter.sections) copies.addAll(section.items);
        }
        for (Object item : copies) {
            if (!(item instanceof SerieEntity)) continue;
            SerieEntity serie = (SerieEntity) item;
            if (serie.localId != serieId) continue;
            if (userId != -1L && playlistId != -1L && (!Long.valueOf(userId).equals(serie.userId) || !Long.valueOf(playlistId).equals(serie.playlistId))) continue;
            match = serie;
            if (serie.isFavorite != watched) {
                serie.isFavorite = watched;
                changed = true;
            }
        }
        if (changed) {
            if (adapter != null) adapter.notifyDataSetChanged();
            if (filmsListAdapter != null) filmsListAdapter.notifyDataSetChanged();
        }
        if (historyAdapter != null && match != null) {
            historyAdapter.updateWatchedState(userId, playlistId, match.id, true, watched);
        }
    }
}
