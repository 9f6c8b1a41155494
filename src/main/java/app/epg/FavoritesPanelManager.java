package app.epg;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;

import app.async.callbacks.ResultMapper;
import app.session.SessionManager;
import app.util.AppUtils;
import app.util.FadingEdges;
import com.albevo.wave_iptv.utils.UserTimeZoneManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Panel manager for the {@link VideoPlayerActivity_TV} bottom favorites bar.
 * Displays user favorites in a RecyclerView with EPG and progress updates.
 *
 * <p>Responsibilities:
 * <ul>
 *   <li>Inflating, animating and displaying the favorites panel.</li>
 *   <li>Loading favorites and EPG programs from the Room database.</li>
 *   <li>Periodic updates (every 60 seconds) of EPG and progress.</li>
 * </ul>
 */
public final class FavoritesPanelManager implements PanelContract, Marker7 {

    /** RecyclerView displaying favorites. */
    public final RecyclerView recyclerView;

    /** Main container generated from the layout. */
    public final View panelView;

    /** Panel title. */
    public final TextView titleView;

    /** Message displayed when there are no favorites. */
    public final TextView emptyView;

    /** Loading indicator displayed while loading. */
    public final ProgressBar loadingBar;

    /** Animation when opening the panel. */
    public final Animation slideInAnimation;

    /** Animation when closing the panel. */
    public final Animation slideOutAnimation;

    /** Callback supplied by the player activity. */
    public final SidePanelCallback callback;

    /** Single-thread executor. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Executes loading and periodic update tasks. */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /** Player activity providing lifecycle and context. */
    public final VideoPlayerActivity_TV activity;

    /** Room database enabling access to channels and favorites. */
    public final AppDatabase database;

    /** Adapter managing favorite list rendering. */
    public final FavoritesAdapter adapter;

    /** Parent layout containing the panel. */
    public final ViewGroup container;

    /** Popup window shown over the panel. */
    public PopupWindow popup;

    /** Indicates if the panel is currently visible. */
    public boolean panelVisible = false;

    /** Indicates whether at least one favorite is available. */
    public volatile boolean hasFavorites = false;

    /** Indicates if favorites loading is in progress. */
    public volatile boolean refreshing = false;

    /** Local EPG cache to limit database queries. */
    public final android.util.LruCache<String, EPGEntity> epgCache = new android.util.LruCache<>(30);

    /**
     * Initializes the favorites panel and schedules the periodic update task.
     *
     * @param activity  {@link VideoPlayerActivity_TV} instance
     * @param container container receiving the favorites panel
     * @param callback  callback supplied by the player
     */
    public FavoritesPanelManager(VideoPlayerActivity_TV activity, ViewGroup container, SidePanelCallback callback) {
        this.activity = activity;
        this.container = container;
        this.callback = callback;
        this.database = AppDatabase.getInstance(activity.getApplicationContext());
        this.panelView = LayoutInflater.from(activity).inflate(R.layout.favorites_panel_layout, container, false);
        // Inflated with attachToRoot false, so it is added here only when it has no parent yet.
        if (panelView.getParent() == null) {
            container.addView(panelView);
        }
        
        this.recyclerView = panelView.findViewById(R.id.favoritesRecyclerView);
        this.titleView = panelView.findViewById(R.id.favoritesPanelTitle);
        this.emptyView = panelView.findViewById(R.id.favoritesEmptyMessage);
        this.loadingBar = panelView.findViewById(R.id.favoritesLoadingIndicator);
        
        this.slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
        this.slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
        
        this.slideInAnimation.setAnimationListener(new AnimationCallback(this, 0));
        this.slideOutAnimation.setAnimationListener(new AnimationCallback(this, 1));
        
        this.adapter = new FavoritesAdapter(activity, this);
        // Stable ids require the adapter to return a consistent id per item for this to be valid.
        this.adapter.setHasStableIds(true);
        
        StickyLinearLayoutManager layoutManager = new StickyLinearLayoutManager();
        layoutManager.stickyEnabled = true;
        layoutManager.setEdgeCount(1);
        // Anchors the focused row one third down the list.
        layoutManager.setAnchorFraction(0.33f);
        
        recyclerView.setLayoutManager(layoutManager);
        if (recyclerView != null) {
            FadingEdges.attach(recyclerView, 40f, AppUtils.getNavigatorPanelStyle(activity).getBackgroundColor());
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        if (recyclerView.getItemAnimator() != null) {
            // The change duration is set to zero, so item changes are not animated.
            recyclerView.getItemAnimator().setChangeDuration(0);
        }
        recyclerView.setOnKeyListener(new KeyHandler(this, 2));
        // Theme is applied once here, before the periodic timer is started.
        refreshPanel();
        Log.d("ChannelFavManager", "Démarrage du timer de mise à jour EPG/Progression pour les favoris.");
        // First run after 60 seconds, then every 60 seconds, on the single scheduler thread that
        // also runs panel loads.
        scheduler.scheduleAtFixedRate(new ChannelFavTask(this, 1), 60L, 60L, TimeUnit.SECONDS);
    }

    /**
     * Wraps each {@link ChaineTVEntity} in an {@link EpgProgressState}
     * with no program and empty progress.
     */
    public static ArrayList toFavoriteEntries(List channels) {
        ArrayList result = new ArrayList();
        for (ChaineTVEntity entity : (List<ChaineTVEntity>) channels) {
            EpgProgressState channelItem = new EpgProgressState();
            channelItem.title = null;
            channelItem.startMillis = 0;
            channelItem.endMillis = 0;
            channelItem.progress = 0;
            channelItem.channel = entity;
            result.add(channelItem);
        }
        return result;
    }

    /**
     * Extracts the values held by the {@link ChannelItem} entries of a list.
     */
    public static ArrayList extractChannels(List items) {
        ArrayList result = new ArrayList();
        if (items != null) {
            // Items other than ChannelItem, such as headers, are skipped; a null list yields an
            // empty result.
            for (ItemSizer item : (List<ItemSizer>) items) {
                if (item instanceof ChannelItem) {
                    result.add(((ChannelItem) item).holder);
                }
            }
        }
        return result;
    }

    /**
     * Reapplies the panel theme: background, fonts, loading tint and fading edges.
     */
    public void refreshPanel() {
        VideoPlayerActivity_TV activity = this.activity;
        if (activity == null || this.panelView == null) {
            return;
        }
        View container = this.panelView;
        android.graphics.drawable.Drawable drawable = AppUtils.createPanelBackground(0.0f, 4, activity);
        container.setBackground(drawable);
        AppUtils.applyFontFamily(titleView);
        AppUtils.applyFontFamily(emptyView);
        
        if (loadingBar != null) {
            int accent = AppUtils.getNavigatorFocusStyle(activity).getAccentColor();
            // Forces full opacity on the accent color, keeping only its red, green and blue parts.
            ColorStateList tint = ColorStateList.valueOf(Color.argb(255, Color.red(accent), Color.green(accent), Color.blue(accent)));
            loadingBar.setIndeterminateTintList(tint);
        }
        // Full rebind so rows pick up the new theme.
        androidx.recyclerview.widget.RecyclerView.Adapter adapter2 = this.adapter;
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
        if (this.recyclerView != null) {
            if (recyclerView != null && activity != null) {
                FadingEdges.attach(recyclerView, 40f, AppUtils.getNavigatorPanelStyle(activity).getBackgroundColor());
            }
            // Clears the recycled view pool so recycled rows with the old theme are not reused.
            this.recyclerView.getRecycledViewPool().clear();
            this.recyclerView.invalidateItemDecorations();
            this.recyclerView.invalidate();
        }
        container.invalidate();
    }

    /**
     * Closes and frees the displayed popup window.
     */
    public void dismissPopup() {
        PopupWindow popupWindow = this.popup;
        // Does nothing when no popup exists or it is already hidden; a hidden popup is kept
        // referenced.
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }
        this.popup.dismiss();
        this.popup = null;
    }

    /**
     * Returns the currently airing program for each channel id, using the local cache
     * first and querying the database for the missing or outdated entries.
     */
    public final HashMap getCurrentPrograms(List channelIds) {
        HashMap programs = new HashMap<>();
        if (channelIds == null || channelIds.isEmpty()) {
            return programs;
        }
        long currentTimeMillis = System.currentTimeMillis();
        Context context = this.activity;
        // Current time is corrected by the server offset, so airing checks match the EPG clock.
        long now = UserTimeZoneManager.adjustToProgramTimeline(currentTimeMillis, context.getApplicationContext());
        ArrayList missing = new ArrayList<>();
        android.util.LruCache<String, EPGEntity> cache = this.epgCache;
        for (Object value : channelIds) {
            String channelId = (String) value;
            EPGEntity cached = (EPGEntity) cache.get(channelId);
            if (cached == null) {
                missing.add(channelId);
                continue;
            }
            boolean airing;
            try {
                // EPG times use the XMLTV form, for example 20240101120000 +0000. A new formatter
                // each time, as SimpleDateFormat is not thread-safe.
                DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                long start = format.parse(cached.startTime).getTime();
                long stop = format.parse(cached.stopTime).getTime();
                // Start is inclusive and stop exclusive, so a program ending exactly now is not
                // airing.
                airing = start <= now && stop > now;
            } catch (Exception e) {
                // Unparsable cached times count as not airing, so the entry is refetched.
                airing = false;
            }
            if (airing) {
                programs.put(channelId, cached);
            } else {
                missing.add(channelId);
                // A cached program that has ended is evicted before the lookup.
                cache.remove(channelId);
            }
        }
        if (!missing.isEmpty()) {
            try {
                DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                String nowText = format.format(new Date(now));
                long playlistId = SessionManager.getInstance(context.getApplicationContext()).getPlaylistId();
                // Without a playlist id nothing is queried, and missing channels are simply absent
                // from the result.
                if (playlistId != -1L) {
                    // Programmes without a channel are left out; for a channel met twice the first one stays.
                    Map fetched = (Map) database.epgDao().getCurrentProgramsForChannelIdsFast(playlistId, missing, nowText).stream()
                            .filter(entity -> entity != null && ((EPGEntity) entity).getChannel() != null)
                            .collect(Collectors.toMap(new ResultMapper(6), Function.identity(), (first, second) -> first));
                    for (Object value : missing) {
                        String channelId = (String) value;
                        EPGEntity entity = (EPGEntity) fetched.get(channelId);
                        if (entity != null) {
                            programs.put(channelId, entity);
                            cache.put(channelId, entity);
                        } else {
                            // Channels with no current program are evicted so no stale entry
                            // lingers.
                            cache.remove(channelId);
                        }
                    }
                }
            } catch (Exception e) {
                // A query failure is logged, and the programs already found from the cache are
                // still returned.
                Log.e("ChannelFavManager", "Erreur fetch EPG depuis DB pour favoris", e);
            }
        }
        return programs;
    }

    /**
     * Loads the favorite channels of the current session, limited by the
     * "favorites_max_count" preference (clamped to 1..100, default 50).
     */
    public final List loadFavorites() {
        Context context = this.activity;
        long profileId = SessionManager.getInstance(context.getApplicationContext()).getActiveUserId();
        long playlistId = SessionManager.getInstance(context.getApplicationContext()).getPlaylistId();
        // With no active profile or playlist, the result is an empty list.
        if (profileId == -1L || playlistId == -1L) {
            return new ArrayList<>();
        }
        try {
            Context applicationContext = context.getApplicationContext();
            int maxCount = 50;
            try {
                maxCount = applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getInt("favorites_max_count", 50);
            } catch (Exception e) {
                // keep the default
            }
            if (maxCount < 1) {
                maxCount = 1;
            }
            // Clamped to 1..100: 0 becomes 1, 250 becomes 100.
            int limit = maxCount > 100 ? 100 : maxCount;
            List<ChaineTVEntity> favorites = this.database.chaineFavoriteDao().listByType(limit, profileId, playlistId);
            for (ChaineTVEntity channel : favorites) VideoPlayerActivity_TV.asPlayable(channel);
            return favorites;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Shows the panel with a sliding animation and loads its favourites.
     */
    public void show() {
        if (panelVisible) {
            return;
        }
        panelVisible = true;
        panelView.setVisibility(View.VISIBLE);
        panelView.startAnimation(slideInAnimation);
        loadPanelAsync(-1);
    }

    /**
     * Hides the panel with a sliding animation (without loading).
     */
    public void hide() {
        // The popup closes first; the slide-out listener finishes hiding the panel.
        if (panelVisible) {
            dismissPopup();
            panelView.startAnimation(slideOutAnimation);
        }
    }

    /**
     * Loads favorites and EPG asynchronously without blocking the UI thread.
     */
    public void loadPanelAsync(final int trigger) {
        // The start time goes to the task, which can use it to measure the elapsed load time.
        final long startTime = System.currentTimeMillis();
        
        // Show loading indicator
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        // The list stays visible while reloading only if the last load found favorites, avoiding a
        // flash of an empty list.
        if (hasFavorites) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
        
        // Load on the background scheduler
        scheduler.execute(new DelayedTask(this, trigger, 0, startTime));
    }

    /**
     * Posts a refresh of the visible list to the main thread.
     */
    public void updateProgress() {
        if (panelVisible && recyclerView != null && adapter != null) {
            // Skipped while the activity is finishing or destroyed, so no stale views are touched.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new ChannelFavTask(this, 5));
        }
    }

    /** Set once the favorites list has been shown at least once (ListRefreshTask). */
    public volatile boolean loaded = false;
}
