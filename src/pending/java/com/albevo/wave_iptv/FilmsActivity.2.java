package com.albevo.wave_iptv;

import app.dao.AnimationCallback;

import tasks.DelayedTask;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.media3.common.util.g_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.y_2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import app.epg.PlaylistEntitySupplier;
import app.epg.SideKeyHandler;
import app.epg.DispatchTask;
import app.epg.DispatchRunnable;
import app.epg.IndexSelectionListener;
import app.epg.FocusCallback;
import app.epg.FilmsUiAction;
import ui.ContentListener;
import ui.GroupLoadTask;
import app.epg.FilmsAdapter;
import app.epg.FocusTask;
import ui.FilmsLoadTask;
import app.epg.AppHelpers;
import app.epg.FilmsActionTask;
import app.epg.ContentLoadTask;
import ui.FilmsSortTask;
import app.epg.FilmsPollTask;
import app.epg.FilmsGroupsAdapter;

import app.history.FilmsHistoryAdapter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import playlist.PlaylistInfo;

import app.session.SessionManager;

import reactive.SubscriptionHolder;

public class FilmsActivity extends BaseActivity implements View.OnFocusChangeListener, FocusCallback, ContentListener, IndexSelectionListener {

    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    public String searchQuery;
    public int scrollState;
    public Handler uiHandler;
    public int lastFocusedPosition;
    public FilmsPollTask pollTask;
    public ImageView posterView;
    public int pendingScrollPosition;
    public TextView titleView;
    public TextView subtitleView;
    public TextView countView;
    public FilmsHistoryAdapter historyAdapter;
    public DelayedTask pendingPosterTask;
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
    public TextView[] menuLabels;
    public AlertDialog errorDialog;
    public UpdateViewModel updateViewModel;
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
    public FilmsAdapter adapter;
    public FilmsGroupsAdapter groupAdapter;
    public RecyclerView recyclerView;
    public ExecutorService executor;
    public String groupName;
    public Handler workerHandler;
    public final HashMap contentCache;
    public boolean isLoading;
    public long currentGroupId;
    public boolean deferPosterLoads;
    public final SideKeyHandler itemFactory;
    public final Handler mainHandler;
    public final ArrayList allEntities;
    public boolean detailsVisible;
    public int columnCount;
    public int currentIndex;
    public long lastClickTime;
    public boolean isSearching;
    public String currentLabel;
    public final ConcurrentHashMap playlistInfoCache;
    public final SubscriptionHolder subscriptions;
    public boolean historyMode;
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
            if (includesMovies(contentType)) {
                results.addAll(database.movieFavoriteDao().getFavoriteFilms(userId, playlistId));
            }
            if (includesSeries(contentType)) {
                results.addAll(database.serieFavoriteDao().getFavoriteSeries(userId, playlistId));
            }
            HashMap playlistUpdates = new HashMap<>();
            boolean withMovies = includesMovies(contentType);
            boolean withSeries = includesSeries(contentType);
            if (withMovies) {
                for (MovieFavoriteEntity favorite : (ArrayList<MovieFavoriteEntity>) database.movieFavoriteDao().getFavorites(userId, playlistId)) {
                    // Deleted favorites get no timestamp entry even though the DAO lists above may
                    // still contain them; such items sort as undated.
                    if (favorite != null && !favorite.isDeleted) {
                        String key = buildMovieKey(favorite.getPlaylistId(), favorite.getMovieId());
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
                for (SerieFavoriteEntity favorite : (ArrayList<SerieFavoriteEntity>) database.serieFavoriteDao().getFavorites(userId, playlistId)) {
                    if (favorite != null && !favorite.isDeleted) {
                        String key = buildSerieKey(favorite.getPlaylistId(), favorite.getSerieId());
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
            ArrayList history = database.watchHistoryDao().getHistory(userId, playlistId);
            if (history.isEmpty()) {
                continue;
            }
            ArrayList movieIds = new ArrayList<>();
            ArrayList serieIds = new ArrayList<>();
            for (WatchHistoryEntity entry : (ArrayList<WatchHistoryEntity>) history) {
                if (entry != null && entry.getContentType() != null) {
                    // An entry whose type matches MOVIE but whose movies are excluded falls
                    // through to the SERIE test, which cannot match, so it is ignored.
                    if ("MOVIE".equalsIgnoreCase(entry.getContentType()) && includesMovies(contentType)) {
                        movieIds.add(entry.getContentId());
                        continue;
                    }
                    if ("SERIE".equalsIgnoreCase(entry.getContentType()) && includesSeries(contentType)) {
                        serieIds.add(entry.getContentId());
                    }
                }
            }
            if (!movieIds.isEmpty()) {
                ArrayList ids = new ArrayList<>();
                for (String id : (ArrayList<String>) movieIds) {
                    Integer parsed = parseIntOrNull(id);
                    if (parsed != null) {
                        ids.add(parsed);
                    }
                }
                if (!ids.isEmpty()) {
                    results.addAll(database.filmDao().getByIds(userId, playlistId, ids));
                }
            }
            if (!serieIds.isEmpty()) {
                ArrayList ids = new ArrayList<>();
                for (String id : (ArrayList<String>) serieIds) {
                    Integer parsed = parseIntOrNull(id);
                    if (parsed != null) {
                        ids.add(parsed);
                    }
                }
                if (!ids.isEmpty()) {
                    results.addAll(database.serieDao().getByIds(userId, playlistId, ids));
                }
            }
            HashMap playlistUpdates = new HashMap<>();
            // Always true here, since empty history already continued above.
            if (!history.isEmpty()) {
                boolean withMovies = includesMovies(contentType);
                boolean withSeries = includesSeries(contentType);
                for (WatchHistoryEntity entry : (ArrayList<WatchHistoryEntity>) history) {
                    if (entry != null && !entry.isDeleted) {
                        String entryType = entry.getContentType();
                        if (entryType == null) {
                            continue;
                        }
                        Integer contentId = parseIntOrNull(entry.getContentId());
                        if (contentId == null) {
                            continue;
                        }
                        long updatedAt = entry.updatedAt;
                        if (updatedAt <= 0L) {
                            Date watchedAt = entry.getWatchedAt();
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
                            playlistUpdates.putIfAbsent(buildMovieKey(entry.getPlaylistId(), contentId.intValue()), updatedAt);
                        } else if ("SERIE".equalsIgnoreCase(entryType) && withSeries) {
                            playlistUpdates.putIfAbsent(buildSerieKey(entry.getPlaylistId(), contentId.intValue()), updatedAt);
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
        View child = lm.s(pos);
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
        lm.v1(pos, 0);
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
                g_2.q(attempt, "Database locked (attempt ", "/5)", "FilmsActivity");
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
            return ((SerieEntity) item).releaseYear;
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
            } else if (activity.historyMode) {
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
                        count = database.serieDao().countAll(userId, playlistId);
                    }
                } else {
                    GroupEntity group = database.groupDao().getById(activity.currentGroupId);
                    if (activity.contentType.equals("films")) {
                        // Custom groups are counted by user only, without the playlist id, while
                        // regular groups are limited to the active playlist. A group id unknown to
                        // the DAO is counted as a regular group.
                        count = group != null && group.isCustom() ? database.filmDao().countInCustomGroup(userId, activity.currentGroupId)
                                : database.filmDao().countInGroup(userId, playlistId, activity.currentGroupId);
                    } else if (activity.contentType.equals("series")) {
                        count = group != null && group.isCustom() ? database.serieDao().countInCustomGroup(userId, activity.currentGroupId)
                                : database.serieDao().countInGroup(userId, playlistId, activity.currentGroupId);
                    }
                }
            }
        }
        return count;
    }

    public final void hideGroupsPanel() {
        TextView title = this.groupsTitleView;
        if (title != null) {
            animateAlpha(title, 0.0F, 80L, true);
        }
        if (groupsRecyclerView != null) {
            for (int i = 0; i < groupsRecyclerView.getChildCount(); i++) {
                animateAlpha(groupsRecyclerView.getChildAt(i), 0.0F, 80L, true);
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
        String normalizedType = normalizeContentType(type);
        String cacheKey = !"series".equalsIgnoreCase(normalizedType) ? "films" : "series";
        List cached = (List) contentCache.get(cacheKey);
        if (cached != null && !cached.isEmpty()) {
            if (workerHandlerReady) {
                ArrayList copy = new ArrayList<>(cached);
                workerHandler.post(new FilmsSortTask(this, copy, normalizedType, keepPosition, targetId, onDone, 1));
            } else {
                executor.execute(new FilmsLoadTask(this, cached, normalizedType, keepPosition, targetId, onDone));
            }
            return;
        }
        executor.execute(new FilmsLoadTask(this, normalizedType, cacheKey, keepPosition, targetId, onDone));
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
        String coverUrl = entity.coverUrl;
        if (coverUrl != null && !coverUrl.isEmpty()) {
            if (deferred && deferPosterLoads) {
                // Chargement différé : seul le dernier poster demandé est chargé
                FilmsActionTask task = new FilmsActionTask(this, entity, 2);
                DelayedTask pending = pendingPosterTask;
                Handler handler = mainHandler;
                if (pending != null) {
                    handler.removeCallbacks(pending);
                }
                handler.postDelayed(pendingPosterTask = new DelayedTask(task, 2), 600L);
            } else {
                ImageView view = posterView;
                loadImage(entity.coverUrl, view);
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

        String targetTypeApp = (requestedType != null) ? normalizeContentType(requestedType) : null;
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
            targetTypeApp = normalizeContentType(targetTypeApp);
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

        AppHelpers.logAppended("loadInitialContent: startup targetTypeApp=" + targetTypeApp
                + ", targetGroupOriginalName=" + targetGroupOriginalName
                + ", hasIntentType=",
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

        activeGroupFilter = buildItemKey(s);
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

    public final void loadGroups(String type) {
        long playlistId = sessionManager.getActivePlaylistId();
        long userId = sessionManager.getActiveUserId();
        if (playlistId != -1L && userId != -1L) {
            executor.execute(new GroupLoadTask(this, playlistId, userId, type, 0));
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
            BaseRequestOptions options = (RequestOptions) ((RequestOptions) ((RequestOptions) getPosterRequestOptions().clone())
                    .diskCacheStrategy(DiskCacheStrategy.b)).priority(Priority.HIGH);
            // L'image actuelle reste affichée pendant le chargement
            BaseRequestOptions finalOptions = current != null
                    ? (RequestOptions) ((RequestOptions) ((RequestOptions) options.t(current)).j(current)).k(current)
                    : options;
            // 240 ms cross-fade; the true flag enables cross-fading from the previous drawable
            // kept as placeholder.
            DrawableCrossFadeFactory crossFade = new DrawableCrossFadeFactory(240, true);
            RequestBuilder request = Glide.c(this).e(this).load(url).apply(finalOptions);
            DrawableTransitionOptions transition = new DrawableTransitionOptions();
            transition.a = crossFade;
            request.transition(transition).into(view);
        }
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
}
