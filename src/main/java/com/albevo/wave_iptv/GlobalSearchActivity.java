/*
 * Runs the global search screen. A query of at least three characters, typed or dictated, is
 * searched in one playlist or in all of the user's playlists. Results show either as stacked
 * sections or as a single filtered grid. With the "all" filter, startSearch starts one task per
 * section (movies, series, channels) on sectionExecutor, and each goes through loadSectionPage
 * with its own per-tab SearchOptimizer. Other filters run one GlobalSearchTask on ioExecutor, and
 * the actor filter pages through SearchHelper via loadSearchPage. Each search takes a fresh id
 * from requestCounter and snapshots cancelCounter, so section work can drop the results of a
 * replaced search, a left mode or a destroyed screen. onCreate binds the views, adapters, buttons
 * and playlist scope that the other methods read, and onDestroy cancels the tasks and shuts the
 * executors down.
 */
package com.albevo.wave_iptv;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.r1_2;
import androidx.lifecycle.MutableLiveData;
import androidx.media3.exoplayer.audio.h_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.ChannelKeyListener;
import app.epg.FocusChangeListener;

import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager;

import app.epg.SearchHit;
import app.epg.UiCompletionConsumer;
import app.epg.MediaTab;
import app.epg.FavoritesManager;
import app.epg.GlobalLayoutHandler;
import app.epg.SearchResultConsumer;
import app.epg.ResultConsumer;
import app.epg.GlobalSearchFunction;
import app.epg.SideKeyHandler;
import app.epg.ResultUpdateTask;
import app.epg.SearchSyncTask;
import app.epg.GlobalSearchAdapter;
import app.epg.DispatchRunnable2;
import app.epg.ActionConsumer;
import app.epg.SearchPageFunction;
import app.epg.NonScrollingGridLayoutManager;
import app.epg.ChannelHistoryManager;
import app.epg.SearchResultAdapter;
import app.epg.SearchActionTask;
import app.epg.ActionRunnable;
import app.epg.SearchKeyListener;
import app.epg.GlobalSearchTask;
import app.epg.ContainsCheckRunnable;
import app.epg.GlobalSearchClickListener;
import app.epg.SearchFilterPredicate;
import app.epg.GlobalSearchObserver;
import app.epg.SearchFilterClickListener;
import app.epg.UiTask;
import app.epg.GlobalSearchTask2;
import app.epg.ItemBuffer;
import app.epg.GlobalSearchSpanSizeLookup;

import app.history.SearchKeywordsAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.content.SearchHelper;
import app.content.ActorSearchTask;

import app.api.ActorResult;
import app.api.TmdbApi;

import app.theme.ThemeColors;

import app.session.SessionManager;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import app.util.SearchOptimizer;
import app.util.AppPreferences;
import app.util.TextScaleConfig;
import app.util.CallbackRouter;
import app.util.AppUtils;
import app.util.FadingEdges;
import app.util.ContentType;
import app.util.SearchIndexManager;

/**
 * Worker threads and the main thread share several collections here; pageResults and
 * loadingSections are always locked on themselves, and sessionTasks is locked whenever it is read
 * or changed.
 */
public class GlobalSearchActivity extends BaseActivity {

    public static final int STATE_IDLE = 0;

    // --- Vues ---
    public SearchView searchView;
    public RecyclerView resultsList;
    public RecyclerView recentKeywordsList;
    public LinearLayout loadingContainer;
    public LinearLayout emptyStateContainer;
    public TextView emptyMessageView;
    public View playlistSwitcherView;
    public TextView playlistNameView;
    public Button filterAllButton, filterMoviesButton, filterSeriesButton, filterEpgButton, filterProgramsButton, filterActorsButton, defaultFilterButton, searchModeButton, selectedButton;
    public ImageButton voiceSearchButton;

    public Animation slideInAnimation;
    public Animation slideOutAnimation;

    /**
     * Disposed once in onDestroy; nothing here adds to it.
     */
    public final CompositeDisposable searchDisposables = new CompositeDisposable();
    public SpeechRecognizer speechRecognizer;
    public AppDatabase database;
    public SearchIndexManager contentIndex;
    public SearchResultAdapter resultAdapter;
    public GridSpacingItemDecoration sectionItemDecoration;
    public GlobalSearchAdapter groupAdapter;
    /**
     * Reset to an empty list at the start of every non-section search and observed from onCreate,
     * so observers see the old results vanish before new ones arrive.
     */
    public final MutableLiveData searchViewModel = new MutableLiveData();
    public NonScrollingGridLayoutManager gridLayoutManager;

    /**
     * Optimizer owned by the screen itself, separate from the per-section ones in sessionTasks;
     * its cache is cleared on every reset and its executor is shut down in onDestroy.
     */
    public SearchOptimizer activeSearchTask;
    public TopSnappingLinearLayoutManager topSnapLayoutManager;
    public UiTask pendingSearchTask; // Tâche de recherche planifiée, annulée à la destruction
    public SearchHelper searchEngine;
    public SearchKeywordsAdapter keywordAdapter;
    public AppPreferences settingsHelper;
    /**
     * Registered on the decor view's tree observer at the end of onCreate and removed in
     * onDestroy; both calls must use this same instance.
     */
    public final GlobalLayoutHandler layoutListener = new GlobalLayoutHandler(this, 1);

    // Variables d'état pour la recherche
    public String searchMode = "all";

    /**
     * Query of the running search after trimming; lastQuery is set to the same value at the same
     * moments.
     */
    public String currentQuery = "";

    /**
     * Text-matching mode: onCreate sets it to "title", and searchMode() turns it into the integer
     * code used elsewhere.
     */
    public String sortMode = "all";

    /**
     * Cleared at the start of every search.
     */
    public boolean hasPendingResults = false;
    /**
     * onBackPressed only takes its hide-keyboard branch while this is true.
     */
    public boolean hasLoadedSections = false;

    /**
     * When true, searches span every known playlist and selectedPlaylistId stays -1;
     * onPlaylistsLoaded decides the value from saved preferences.
     */
    public boolean searchAllPlaylists = true;
    /**
     * -1 means no single playlist is chosen, so getSearchPlaylistIds falls back to the full list
     * or to the session's active playlist.
     */
    public long selectedPlaylistId = -1L;
    /**
     * Playlists kept by onPlaylistsLoaded, which drops null entries and ids that are zero or
     * negative; its size decides whether the switcher is shown.
     */
    public final ArrayList<PlaylistEntity> playlists = new ArrayList<>();
    /**
     * Same ids as playlists but without duplicates, in load order; getSearchPlaylistIds returns a
     * copy of it in all-playlists mode.
     */
    public final ArrayList<Long> playlistIds = new ArrayList<>();
    /**
     * Display name per playlist id, with a generated default for a blank name; passed to both
     * adapters as labels.
     */
    public final HashMap<Long, String> playlistNames = new HashMap<>();
    /**
     * Group labels passed to the section adapter; clearResultState empties it between searches.
     */
    public final HashMap<Long, String> groupNames = new HashMap<>();
    /**
     * True from the start of a search until its tasks finish or are cancelled; resetSearchState
     * and updateAdapterMode set it back to false.
     */
    public boolean searchInProgress = false;
    public String lastQuery = "";

    /**
     * Created with the thread's looper while the activity is constructed; onDestroy removes
     * pendingSearchTask and every other callback from it.
     */
    public final Handler searchHandler = new Handler();
    /**
     * Source of request ids: every reset and every new search increments it, so ids only grow.
     */
    public final AtomicLong requestCounter = new AtomicLong(0L);
    /**
     * Bumped to invalidate all in-flight section work at once; section tasks keep the value they
     * started with and compare it in isCurrentRequest.
     */
    public final AtomicLong cancelCounter = new AtomicLong(0L);
    /**
     * Id of the newest search; volatile because worker threads read it through isLatestRequest
     * while the main thread replaces it.
     */
    public volatile long latestRequestId = 0L;
    /**
     * Set by the start intent or onNewIntent and consumed once by startPendingVoiceSearch.
     */
    public boolean voiceStartPending = false;
    /**
     * Tracks whether the SpeechRecognizer was started, so a new start first stops and cancels the
     * old session.
     */
    public boolean voiceListening = false;
    /**
     * Selects the device's system locale for speech over the app's configured one;
     * startVoiceSearch resets it to true each time.
     */
    public boolean usePreferredLocale = true;
    public boolean voiceFallbackUsed = false;

    /**
     * Next actor result page to request; reset to 1 for every search.
     */
    public int currentPage = 1;
    /**
     * Last actor page known; 0 means unknown, and loadSearchPage only stops on the page bound when
     * this is positive.
     */
    public int maxPages = 0;
    /**
     * Ids already shown in the actor search, cleared for each new query.
     */
    public final HashSet<String> seenItemIds = new HashSet<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Request code for the RECORD_AUDIO permission prompt.
     */
    public static final int VOICE_REQUEST_CODE = 1002;
    /**
     * Request code for the external speech recognizer activity whose result arrives in
     * onActivityResult.
     */
    public static final int VOICE_REQUEST_CODE_ALT = 1003;

    // Executors dédiés aux recherches, aux sections et à l'indexation
    public final ExecutorService ioExecutor = Executors.newFixedThreadPool(5);
    /**
     * Section-search pool sized to the CPU count but held between 2 and 4 threads; for example 8
     * cores give 4 threads and 1 core gives 2.
     */
    public final ExecutorService sectionExecutor = Executors.newFixedThreadPool(
            Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()))
    );
    /**
     * Index-sync pool of 1 or 2 threads: a single-core device gets 1 and anything larger gets 2.
     */
    public final ExecutorService indexExecutor = Executors.newFixedThreadPool(
            Math.max(1, Math.min(2, Runtime.getRuntime().availableProcessors()))
    );

    // Mode "Tout" : résultats regroupés par sections
    public boolean allMode = false;
    /**
     * Sections in display order, handed to the section adapter; rebuilt by startSearch and emptied
     * by clearResultState.
     */
    public final ArrayList<ItemBuffer> sectionList = new ArrayList<>();
    /**
     * Same section buffers keyed by tab, in insertion order, for lookup when a tab's results
     * arrive.
     */
    public final LinkedHashMap<MediaTab, ItemBuffer> sectionResults = new LinkedHashMap<>();
    /**
     * Cached results keyed by a string and then by page index; only ever cleared here, under its
     * own lock.
     */
    public final LinkedHashMap<String, LinkedHashMap<Integer, List<Object>>> pageResults = new LinkedHashMap<>();
    /**
     * One SearchOptimizer per section tab, created on demand in loadSectionPage and torn down by
     * cancelSessionTasks.
     */
    public final LinkedHashMap<MediaTab, SearchOptimizer> sessionTasks = new LinkedHashMap<>();
    /**
     * Tabs still waiting for their first page; while it is non-empty, updateResultsVisibility
     * keeps the spinner up.
     */
    public final HashSet<MediaTab> loadingSections = new HashSet<>();

    /**
     * Depth-first walk that returns the first EditText in child order, looking inside each nested
     * ViewGroup before moving to the next sibling; returns null when the tree has none.
     */
    public static EditText findEditText(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup) {
                EditText editText = findEditText((ViewGroup) child);
                if (editText != null) {
                    return editText;
                }
            }
        }
        return null;
    }

    /**
     * Reads the locale from the system resources, not the app's configuration, so it reflects the
     * device language even when the app overrides its own; any failure or empty list falls back to
     * Locale.getDefault().
     */
    public static Locale getSystemLocale() {
        try {
            Resources systemResources = Resources.getSystem();
            if (systemResources != null) {
                LocaleList systemLocales = systemResources.getConfiguration().getLocales();
                if (systemLocales != null && !systemLocales.isEmpty()) {
                    return systemLocales.get(0);
                }
            }
        } catch (Exception ignored) {
        }
        return Locale.getDefault();
    }

    /**
     * Wraps a TMDB actor as a SearchHit with type "actor"; playlist and group ids are -1 because
     * actors belong to no playlist, and a null name becomes an empty title.
     */
    public static SearchHit toActorEntry(ActorResult actor) {
        String name = actor.name;
        String safeName = name == null ? "" : name;
        String actorId = String.valueOf(actor.id);
        SearchHit entry = new SearchHit(0);
        entry.playlistId = -1L;
        entry.groupId = -1L;
        entry.id = actorId;
        entry.title = safeName;
        entry.type = "actor";
        entry.imageUrl = actor.profilePath;
        entry.payload = actor;
        double score = actor.score;
        if (score > 0.0) {
            // Only a positive score yields a rating, formatted with a dot under Locale.US: a score
            // of 6.84 becomes "6.8", and 0 leaves the rating unset.
            entry.rating = String.format(Locale.US, "%.1f", Double.valueOf(score));
        }
        return entry;
    }

    /**
     * Null-safe trim: null gives "" and "  abc " gives "abc".
     */
    public static String trimText(CharSequence text) {
        return text == null ? "" : text.toString().trim();
    }

    /**
     * Score used to rank actors, never negative: an actor payload wins, then the hit's rating
     * text; a non-actor item with no usable rating gives 0.0.
     */
    public static double getActorScore(Object item) {
        if (item instanceof SearchHit) {
            SearchHit entry = (SearchHit) item;
            Object payload = entry.payload;
            if (payload instanceof ActorResult) {
                return Math.max(0.0, ((ActorResult) payload).score);
            }
            String rating = entry.rating;
            if (rating != null && !rating.trim().isEmpty()) {
                try {
                    // A comma decimal is accepted, so "7,5" parses as 7.5, while a negative value
                    // is clamped to 0.0 and unparsable text returns 0.0 below.
                    return Math.max(0.0, Double.parseDouble(rating.trim().replace(',', '.')));
                } catch (NumberFormatException e) {
                    return 0.0;
                }
            }
        } else if (item instanceof ActorResult) {
            return Math.max(0.0, ((ActorResult) item).score);
        }
        return 0.0;
    }

    /**
     * Re-applies the layout for the current mode: section mode only needs the vertical snapping
     * manager, while grid mode recomputes the column count from the screen width.
     */
    public final void refreshResultsLayout() {
        if (allMode) {
            if (topSnapLayoutManager == null) {
                topSnapLayoutManager = new TopSnappingLinearLayoutManager(RecyclerView.VERTICAL);
            }
            if (resultsList.getLayoutManager() != topSnapLayoutManager) {
                resultsList.setLayoutManager(topSnapLayoutManager);
            }
            if (groupAdapter != null) {
                groupAdapter.notifyDataSetChanged();
            }
            return;
        }

        // Calcul dynamique du nombre de colonnes pour le mode grille
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        View rootView = findViewById(R.id.globalSearchView).getRootView();
        int rootHeight = rootView.getHeight();
        int keywordsHeight = recentKeywordsList.getVisibility() == View.VISIBLE ? recentKeywordsList.getHeight() : 0;

        View filterContainer = findViewById(R.id.filterContainer);
        int filtersHeight = filterContainer != null ? filterContainer.getHeight() : 0;

        int cardWidth = getResources().getDimensionPixelSize(isActorMode() ? R.dimen.search_actor_card_width : R.dimen.search_card_width);
        // Columns are the screen width divided by the card width, never below 2: 1920 px with 300
        // px cards gives 6, and 500 px gives 1, raised to 2.
        int spanCount = Math.max(2, screenWidth / cardWidth);
        if (isActorMode()) {
            // Actor cards are capped at six columns, so 1920 px with 200 px cards gives 9, lowered
            // to 6.
            spanCount = Math.min(6, spanCount);
        }

        // Only a GridLayoutManager has spans; while the section layout is attached the count is
        // computed but not applied.
        if (resultsList.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) resultsList.getLayoutManager()).setSpanCount(spanCount);
        }
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the playlist lists from a fresh load and then picks the search scope; it must run
     * on the main thread because it ends by updating views and adapters.
     */
    public final void onPlaylistsLoaded(long userId, List<PlaylistEntity> loaded) {
        playlists.clear();
        playlistIds.clear();
        playlistNames.clear();
        for (PlaylistEntity playlist : loaded) {
            if (playlist == null) {
                continue;
            }
            long playlistId = playlist.getPlaylistId();
            // Ids that are zero or negative are skipped, so -1 can safely mean "no playlist" in
            // selectedPlaylistId.
            if (playlistId <= 0L) {
                continue;
            }
            playlists.add(playlist);
            // Duplicate ids are skipped here, but each entity is still added to playlists above,
            // so the two lists can differ in length.
            if (!playlistIds.contains(playlistId)) {
                playlistIds.add(Long.valueOf(playlistId));
            }
            String name = playlist.getName();
            if (name == null || name.trim().isEmpty()) {
                // A blank name is replaced with a default string formatted with the id.
                name = getString(R.string.text_playlist_default, Long.valueOf(playlistId));
            }
            playlistNames.put(playlistId, name);
        }
        SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        boolean scopeAllPlaylists = prefs.getBoolean("global_search_scope_all_playlists", true);
        long savedPlaylistId = prefs.getLong("global_search_scope_playlist_id", -1L);
        // Scope rules in order: with at most one playlist, search that one (or -1 if there is
        // none); otherwise a saved "all" wins; otherwise the saved id is used if it still exists.
        if (playlists.size() <= 1) {
            searchAllPlaylists = false;
            selectedPlaylistId = !playlists.isEmpty() ? playlists.get(0).getPlaylistId() : -1L;
        } else if (scopeAllPlaylists) {
            searchAllPlaylists = true;
            selectedPlaylistId = -1L;
        } else if (playlistNames.containsKey(savedPlaylistId)) {
            searchAllPlaylists = false;
            selectedPlaylistId = savedPlaylistId;
        } else {
            // La playlist enregistrée n'existe plus : retour à toutes les playlists
            searchAllPlaylists = true;
            selectedPlaylistId = -1L;
            // The saved playlist is gone, so the fallback is written back and the next load starts
            // from "all" without reaching this branch again.
            getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit()
                    .putBoolean("global_search_scope_all_playlists", searchAllPlaylists)
                    .putLong("global_search_scope_playlist_id", selectedPlaylistId).apply();
        }
        updatePlaylistSwitcher();
        updateAdapters();
        updateActorFilter(userId);
    }

    /**
     * Pushes the playlist scope into both adapters; favorites actions are offered only for a
     * single selected playlist that is also the session's active one, for example selected 5 with
     * active 5.
     */
    public final void updateAdapters() {
        long activePlaylistId = SessionManager.getInstance(this).getActivePlaylistId();
        boolean showFavorites = !searchAllPlaylists
                && selectedPlaylistId != -1
                && selectedPlaylistId == activePlaylistId;
        if (resultAdapter != null) {
            // The adapter gets its own copy of the names, so later clears of playlistNames do not
            // change rows that are already bound.
            resultAdapter.epgTitles = playlistNames != null ? new HashMap<>(playlistNames) : new HashMap<>();
            resultAdapter.notifyDataSetChanged();
            resultAdapter.epgEnabled = searchAllPlaylists;
            resultAdapter.notifyDataSetChanged();
            resultAdapter.favoritesEnabled = showFavorites;
            resultAdapter.notifyDataSetChanged();
            // The long-click listener is attached only while favorites are enabled, so a long
            // press does nothing in other scopes.
            if (resultAdapter.favoritesEnabled) {
                resultAdapter.setOnItemLongClickListener(new SearchFilterPredicate(this, 2));
            } else {
                resultAdapter.setOnItemLongClickListener(null);
            }
        }
        if (groupAdapter != null) {
            groupAdapter.setNavigationHints(playlistNames);
            groupAdapter.setFavoritesEnabled(showFavorites);
            groupAdapter.setMuted(searchAllPlaylists);
            groupAdapter.setPlaybackHints(groupNames);
        }
    }

    /**
     * Builds the free-form recognition intent that both speech paths share, asking for one final
     * result with no partial updates.
     */
    public final Intent buildSpeechIntent() {
        // When usePreferredLocale is false the app's configured locale is used instead; the
        // language tag, for example "fr-FR", is sent as both the language and the preference.
        Locale locale = usePreferredLocale ? getSystemLocale() : getConfigLocale();
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String languageTag = locale.toLanguageTag();
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, languageTag);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.ui_rechercher_des_films_series_chaines_tv));
        return intent;
    }

    /**
     * True when some activity can handle the recognize-speech intent; any exception from the
     * package manager counts as "none".
     */
    public final boolean hasSpeechActivity() {
        try {
            if (getPackageManager() == null) {
                return false;
            }
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            return !getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Invalidates everything from the previous search: a new latestRequestId makes isLatestRequest
     * fail for old work, and the cancel bump makes isCurrentRequest fail for old section tasks.
     */
    public final void resetSearchState() {
        latestRequestId = requestCounter.incrementAndGet();
        // Incrémenter le compteur d'annulation pour invalider toutes les tâches en cours
        cancelCounter.incrementAndGet();
        synchronized (pageResults) {
            pageResults.clear();
        }
        synchronized (loadingSections) {
            loadingSections.clear();
        }
        // Only the cache of the screen-level optimizer is cleared; the per-section optimizers are
        // torn down in full by cancelSessionTasks.
        if (activeSearchTask != null) {
            activeSearchTask.clearCache();
        }
        cancelSessionTasks();
        seenItemIds.clear();
        currentPage = 1;
        maxPages = 0;
        searchInProgress = false;
    }

    /**
     * Integer code for sortMode: "description" gives 1, "all" gives 2, and anything else,
     * including the "title" set in onCreate, gives 0.
     */
    public final int searchMode() {
        if ("description".equals(sortMode)) {
            return 1;
        }
        if ("all".equals(sortMode)) {
            return 2;
        }
        return 0;
    }

    /**
     * Stops every per-section optimizer and forgets them, so the next loadSectionPage call for a
     * tab builds a new one.
     */
    public final void cancelSessionTasks() {
        synchronized (sessionTasks) {
            for (SearchOptimizer task : sessionTasks.values()) {
                if (task != null) {
                    task.lockCounter.clear();
                    task.mainHandler.removeCallbacksAndMessages(null);
                    task.clearCache();
                    task.filmCache.clear();
                    // shutdown lets queued work finish but accepts no new tasks, which is why the
                    // optimizer is removed from the map right after.
                    task.executor.shutdown();
                }
            }
            sessionTasks.clear();
        }
    }

    /**
     * A session needs both an active user and an active playlist; when either is -1 a short toast
     * is shown and false is returned.
     */
    public final boolean hasUserSession() {
        SessionManager sessionManager = SessionManager.getInstance(this);
        long userId = sessionManager.getActiveUserId();
        long playlistId = sessionManager.getActivePlaylistId();
        if (userId != -1 && playlistId != -1) {
            return true;
        }
        AppUtils.makeCustomToast(this, getString(R.string.text_erreur_session_utilisateur), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Runs only when the adapter has items; the scroll is posted so it runs after work already
     * queued on the list, such as a pending layout.
     */
    public final void scrollToFirstResult() {
        if (resultsList != null && resultsList.getAdapter() != null && resultsList.getAdapter().getItemCount() > 0) {
            resultsList.post(new SearchActionTask(this, 2));
        }
    }

    /**
     * Returns true when there is something to scroll to; section mode lets the section adapter
     * pick the first section with items.
     */
    public final boolean tryScrollResults() {
        if (resultsList == null || resultsList.getVisibility() != View.VISIBLE) return false;
        if (resultsList.getAdapter() == null || resultsList.getAdapter().getItemCount() <= 0) return false;

        // En mode Tout, l'adaptateur de sections gère lui-même le focus
        if (allMode && groupAdapter != null) {
            return groupAdapter.scrollToFirstNonEmpty(resultsList);
        }

        scrollToFirstResult();
        return true;
    }

    /**
     * Locale from the app's own configuration, falling back to the default; loadSearchPage uses it
     * as the TMDB language.
     */
    public final Locale getConfigLocale() {
        LocaleList locales = getResources().getConfiguration().getLocales();
        if (locales != null && !locales.isEmpty()) {
            return locales.get(0);
        }
        return Locale.getDefault();
    }

    /**
     * Trimmed text of the search box, or "" before the view is bound.
     */
    public final String getQueryText() {
        if (searchView == null) {
            return "";
        }
        return trimText(searchView.getQuery());
    }

    /**
     * Chooses the empty-state text: if a playlist in scope is still being indexed for the content
     * types of the current mode, the user is asked to retry instead of being told that nothing
     * matched.
     */
    public final String getEmptyMessage() {
        if (contentIndex != null) {
            // Mode de recherche actuel, normalisé en minuscules
            String mode = (searchMode != null) ? searchMode.toLowerCase(Locale.ROOT) : "";

            // Types de contenu concernés par le mode
            final EnumSet<ContentType> relevantTypes;
            switch (mode) {
                case "movies":
                case "films":
                    relevantTypes = EnumSet.of(ContentType.FILMS);
                    break;

                case "programs":
                case "programmes tv":
                    relevantTypes = EnumSet.of(ContentType.EPG);
                    break;

                case "series":
                case "s\u00c3\u00a9ries":
                    relevantTypes = EnumSet.of(ContentType.SERIES);
                    break;

                case "cha\u00c3\u00aenes tv":
                case "channels":
                    relevantTypes = EnumSet.of(ContentType.CHANNELS);
                    break;

                case "all":
                case "tout":
                    relevantTypes = EnumSet.of(
                            ContentType.FILMS,
                            ContentType.SERIES,
                            ContentType.CHANNELS
                    );
                    break;

                default:
                    relevantTypes = EnumSet.noneOf(ContentType.class);
                    break;
            }

            // Modes not matched above, such as actors, get an empty type set and skip the index
            // check entirely.
            if (!relevantTypes.isEmpty()) {
                List<Long> scopeIds = getSearchPlaylistIds();
                // With nothing in scope the session's active playlist is checked instead; if there
                // is none either, the plain no-results text is returned.
                if (scopeIds.isEmpty()) {
                    long activePlaylistId = SessionManager.getInstance(this).getActivePlaylistId();
                    if (activePlaylistId == -1) {
                        return getString(R.string.no_results_found);
                    }
                    scopeIds = Collections.singletonList(activePlaylistId);
                }

                // Si une playlist est encore en cours d'indexation, on invite à réessayer
                for (Long pid : scopeIds) {
                    // Ids that are null, zero or negative are skipped; the first pending playlist
                    // found returns at once.
                    if (pid != null && pid > 0 && contentIndex.isPending(pid, relevantTypes)) {
                        return getString(R.string.search_indexing_in_progress_retry);
                    }
                }
            }
        }

        return getString(R.string.no_results_found);
    }

    /**
     * Actors open their own detail screen whether they arrive wrapped in a SearchHit or as a raw
     * ActorResult; every other item goes to the result adapter's click handling.
     */
    public final void openResult(Object item) {
        if (item instanceof SearchHit) {
            SearchHit entry = (SearchHit) item;
            if ("actor".equals(entry.type)) {
                openActorDetails(entry);
                return;
            }
        }
        if (item instanceof ActorResult) {
            openActorDetails(toActorEntry((ActorResult) item));
            return;
        }
        if (resultAdapter != null) {
            resultAdapter.handleItemClick(item);
        }
    }

    /**
     * Starts an asynchronous favorite check for a film, series or channel and returns true once it
     * is queued, not whether the item is a favorite; the callback carries the answer.
     */
    public final boolean loadFavoriteState(Object item) {
        if (item instanceof SearchHit) {
            SearchHit entry = (SearchHit) item;
            if (!"program".equals(entry.type)) {
                // A SearchHit is unwrapped to its payload, except programs, which end up as null
                // and return false; EPG entities are also rejected.
                item = entry.payload;
            } else {
                item = null;
            }
        }
        if (item == null) {
            return false;
        }
        if (item instanceof EPGEntity) {
            return false;
        }
        if (item instanceof FilmEntity) {
            FilmEntity movie = (FilmEntity) item;
            FavoritesManager manager = FavoritesManager.getInstance(this);
            int movieId = movie.id;
            ResultConsumer callback = new ResultConsumer(this, manager, movie, 4);
            ContainsCheckRunnable check = new ContainsCheckRunnable(manager, movieId, callback, 2);
            // Each check runs on the favorites manager's own executor, so the database is not read
            // on the calling thread.
            manager.executor.execute(new ActionRunnable(manager, check, 29));
            return true;
        }
        if (item instanceof SerieEntity) {
            SerieEntity series = (SerieEntity) item;
            FavoritesManager manager = FavoritesManager.getInstance(this);
            int seriesId = series.id;
            ResultConsumer callback = new ResultConsumer(this, manager, series, 5);
            ContainsCheckRunnable check = new ContainsCheckRunnable(manager, seriesId, callback, 1);
            manager.executor.execute(new UiTask(manager, check, 0));
            return true;
        }
        if (item instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) item;
            FavoritesManager manager = FavoritesManager.getInstance(this);
            int channelId = channel.channelId;
            ResultConsumer callback = new ResultConsumer(this, manager, channel, 3);
            ContainsCheckRunnable check = new ContainsCheckRunnable(manager, channelId, callback, 0);
            manager.executor.execute(new ActionRunnable(manager, check, 28));
            return true;
        }
        return false;
    }

    public final void hideKeyboard2() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Actor mode is the only mode that changes the hint, the card width and the paging path.
     */
    public final boolean isActorMode() {
        return "actors".equals(searchMode);
    }

    /**
     * Section work is still wanted only if no cancel happened since it started, it belongs to the
     * newest request, and the screen is still in section mode with the "all" filter; switching
     * filters bumps cancelCounter and fails the first test.
     */
    public final boolean isCurrentRequest(long cancelSnapshot, long requestId) {
        return cancelSnapshot == cancelCounter.get()
                && isLatestRequest(requestId)
                && allMode
                && "all".equals(searchMode);
    }

    /**
     * Compared against the volatile field, so worker threads see the newest id that the main
     * thread has set.
     */
    public final boolean isLatestRequest(long requestId) {
        return requestId == latestRequestId;
    }

    /**
     * Starts one batch of actor pages: the first batch scans up to 20 pages but stops at 8 results
     * so something shows quickly, and later batches scan up to 6 pages or until 20 results.
     */
    public final void runActorSearchBatch(long requestId, long userId, List scopeIds, String query, boolean initial) {
        int scanLimit = initial ? 20 : 6;
        int targetResults = initial ? 8 : 20;
        int startPage = currentPage;
        StringBuilder logBuilder = new StringBuilder("Actor search batch start requestId=");
        logBuilder.append(requestId)
                .append(" initial=").append(initial)
                .append(" startPage=").append(startPage)
                .append(" scanLimit=").append(scanLimit)
                .append(" targetResults=").append(targetResults)
                .append(" query=").append(query);
        Log.d("GlobalSearchActivity", logBuilder.toString());
        loadSearchPage(requestId, userId, scopeIds, query, new ArrayList<>(), 0, scanLimit, targetResults)
                .thenAccept(new SearchResultConsumer(this, requestId, initial))
                .exceptionally(new GlobalSearchFunction(this, requestId, 0));
    }

    /**
     * Loads one 25-item page for one section and posts it to the UI; it blocks on future.get(), so
     * it must run off the main thread, as it does from the section tasks.
     */
    public final void loadSectionPage(long cancelSnapshot,
                                      long requestId,
                                      long activeUserId,
                                      ArrayList<Long> playlistIdsSnapshot,
                                      String query,
                                      MediaTab tab,
                                      int page,
                                      boolean isInitialLoad) {

        // Si la requête ou la session a changé, on arrête immédiatement.
        if (!isCurrentRequest(cancelSnapshot, requestId)) return;

        runOnUiThread(new h_2(this, cancelSnapshot, requestId, tab, 7));

        List pageItems;
        // page 0 is the first page; an empty playlist snapshot yields an empty page with no query
        // made.
        if (isLatestRequest(requestId) && !playlistIdsSnapshot.isEmpty() && page >= 0) {
            try {
                // Un optimiseur par section, créé à la demande
                SearchOptimizer opt;
                // Locked because several section tasks run this at once and could otherwise create
                // two optimizers for the same tab.
                synchronized (sessionTasks) {
                    opt = sessionTasks.get(tab);
                    if (opt == null) {
                        opt = new SearchOptimizer(this, database);
                        sessionTasks.put(tab, opt);
                    }
                }

                long localStartMs = System.currentTimeMillis();

                CompletableFuture future = null;
                // All-playlists mode searches the whole snapshot; single-playlist mode uses only
                // its first id.
                if (searchAllPlaylists) {
                    future = opt.searchAcrossPlaylists(
                            requestId,
                            activeUserId,
                            playlistIdsSnapshot,
                            query,
                            tab.key,
                            page,
                            25,
                            localStartMs,
                            sortMode
                    );
                } else if (!playlistIdsSnapshot.isEmpty()) {
                    future = opt.searchAsync(
                            requestId,
                            activeUserId,
                            playlistIdsSnapshot.get(0),
                            query,
                            tab.key,
                            page,
                            25,
                            localStartMs,
                            sortMode
                    );
                }

                if (future == null) {
                    pageItems = Collections.emptyList();
                } else {
                    // Attente synchrone du résultat (appelé hors du thread UI)
                    List results = (List) future.get();
                    pageItems = results != null && !results.isEmpty() ? new ArrayList<>(results) : Collections.emptyList();
                }
            } catch (Exception e) {
                Log.e("GlobalSearchActivity",
                        "Erreur loadSectionPageBlocking section=" + tab + " page=" + page, e);
                pageItems = Collections.emptyList();
            }
        } else {
            pageItems = Collections.emptyList();
        }

        // Checked again after the blocking wait, since the search may have been replaced or the
        // mode left meanwhile; stale pages are dropped here.
        if (!isCurrentRequest(cancelSnapshot, requestId)) {
            return;
        }

        // Posted to the main thread even when the page is empty, so the section can still leave
        // its loading state.
        runOnUiThread(new ResultUpdateTask(this, requestId, tab, page, pageItems, isInitialLoad));
    }

    /**
     * Consumes the pending flag once before anything else, so a repeated call does not start voice
     * input twice.
     */
    public final void startPendingVoiceSearch() {
        if (!voiceStartPending) return;
        voiceStartPending = false;
        // Through the decor view the start waits for the window's queued work; without a decor
        // view it starts at once.
        View decor = getWindow().getDecorView();
        if (decor != null) {
            decor.post(new SearchActionTask(this, 4));
        } else {
            startVoiceSearch();
        }
    }

    /**
     * Applies the current filter to the whole screen: adapter and layout, the sort-mode button,
     * the hint and the column count.
     */
    public final void refreshSearchMode() {
        updateAdapterMode();
        if (searchModeButton != null) {
            boolean actorMode = isActorMode();
            // Actor search has no text-matching modes, so the sort-mode button is disabled, made
            // unfocusable and dimmed to half opacity.
            searchModeButton.setEnabled(!actorMode);
            searchModeButton.setFocusable(!actorMode);
            searchModeButton.setFocusableInTouchMode(!actorMode);
            searchModeButton.setAlpha(actorMode ? 0.5f : 1f);
        }
        updateSearchHint();
        refreshResultsLayout();
    }

    /**
     * An actor without an id is ignored; otherwise the search scope goes with the intent so the
     * detail screen can search the same playlists.
     */
    public final void openActorDetails(SearchHit entry) {
        String actorId = entry.id;
        if (actorId == null || actorId.trim().isEmpty()) {
            return;
        }
        Intent actorIntent = new Intent(this, ActorDetailsActivity.class);
        actorIntent.putExtra("extra_actor_id", actorId);
        actorIntent.putExtra("extra_actor_name", entry.title);
        actorIntent.putExtra("extra_actor_profile_url", entry.imageUrl);
        actorIntent.putExtra("extra_search_all_playlists", searchAllPlaylists);
        actorIntent.putExtra("extra_search_playlist_id", selectedPlaylistId);
        actorIntent.putExtra("extra_search_user_id", SessionManager.getInstance(this).getActiveUserId());
        List<Long> scopeIds = getSearchPlaylistIds();
        // Extras need a primitive array, so the boxed ids are copied into a long[].
        long[] ids = new long[scopeIds.size()];
        for (int i = 0; i < scopeIds.size(); i++) {
            ids[i] = scopeIds.get(i);
        }
        actorIntent.putExtra("extra_search_playlist_ids", ids);
        startActivity(actorIntent);
    }

    /**
     * Fades the input container in over 150 ms; it is a no-op if the container is missing or
     * already shown, which stops repeated calls from restarting the fade.
     */
    public final void showSearchInput() {
        View inputContainer = findViewById(R.id.searchInputContainer);
        if (inputContainer == null) return;
        if (inputContainer.getVisibility() == View.VISIBLE) return;
        inputContainer.setVisibility(View.VISIBLE);
        // Alpha starts at 0 so the fade begins from fully transparent instead of flashing the view
        // in first.
        inputContainer.setAlpha(0f);
        inputContainer.animate().alpha(1f).setDuration(150).withEndAction(new SearchActionTask(this, 1)).start();
    }

    /**
     * Entry point for every query. It validates the query and the session, resets the old state,
     * then takes either the section path for "all" or the single-list path for the other filters.
     */
    public final void startSearch(String query) {
        String trimmed = trimText(query);
        // Queries shorter than three characters after trimming are ignored: "ab" does nothing,
        // while " abc " searches for "abc".
        if (trimmed.isEmpty() || trimmed.length() < 3) {
            Log.d("GlobalSearchActivity", "Nouvelle recherche annul\u00c3\u00a9e (query: '" + trimmed + "', inProgress: " + searchInProgress + ")");
            return;
        }

        long activeUserId = SessionManager.getInstance(this).getActiveUserId();
        if (activeUserId == -1) {
            showToast(getString(R.string.text_erreur_session_utilisateur));
            return;
        }

        List<Long> scopeIds = getSearchPlaylistIds();
        if (scopeIds.isEmpty()) {
            showToast(getString(R.string.text_erreur_playlist_non_selectionnee));
            return;
        }

        // Section mode: every section is searched in parallel and tracked by a shared cancel
        // snapshot.
        if ("all".equals(searchMode)) {
            updateAdapterMode();
            // resetSearchState bumps the counters itself; the id taken right after it is therefore
            // newer than any id of older work.
            resetSearchState();   // On efface tout ce qui date d'avant

            long requestId = requestCounter.incrementAndGet();
            latestRequestId = requestId;
            // Read after the reset, so isCurrentRequest for this search passes until the next
            // reset, mode change or destroy.
            long cancelSnapshot = cancelCounter.get();
            String normalizedQuery = trimmed.trim();
            // Copied so section tasks keep the scope they started with even if the user changes
            // playlist meanwhile.
            ArrayList<Long> playlistIdsSnapshot = new ArrayList<>(scopeIds);

            // Mise à jour de l'état pour le nouveau cycle de recherche
            currentQuery = normalizedQuery;
            lastQuery = normalizedQuery;
            searchInProgress = true;
            hasPendingResults = false;

            // On nettoie l'affichage
            setLoadingVisible(true);
            resultsList.setVisibility(View.GONE);
            emptyStateContainer.setVisibility(View.GONE);
            clearResultState();

            // On prépare les nouvelles catégories à afficher
            ArrayList<ItemBuffer> sections = new ArrayList<>();
            // Section order here is the display order; the 0 is the first page index that each
            // task requests.
            sections.add(new ItemBuffer(MediaTab.MOVIES, 0));
            sections.add(new ItemBuffer(MediaTab.SERIES, 0));
            sections.add(new ItemBuffer(MediaTab.CHANNELS, 0));

            sectionList.clear();
            sectionList.addAll(sections);
            sectionResults.clear();
            for (ItemBuffer section : sections) sectionResults.put(section.source, section);
            // Every section starts as loading, so updateResultsVisibility keeps the spinner until
            // all of them report back.
            synchronized (loadingSections) {
                loadingSections.clear();
                for (ItemBuffer section : sections) {
                    if (section != null) loadingSections.add(section.source);
                }
            }

            if (groupAdapter != null) {
                groupAdapter.setNavigationHints(playlistNames);
                groupAdapter.setMuted(searchAllPlaylists);
                groupAdapter.setPlaybackHints(groupNames);
                groupAdapter.setSections(sectionList);
            }

            updateAdapters();

            ArrayList<Long> indexPlaylistIds = new ArrayList<>(playlistIdsSnapshot);
            // Index sync for the scoped playlists runs on its own pool, apart from the searches,
            // with the same ids so it can be discarded as well.
            indexExecutor.execute(new SearchSyncTask(this, activeUserId, indexPlaylistIds, cancelSnapshot, requestId));

            List<CompletableFuture<Void>> tasks = new ArrayList<>();

            for (ItemBuffer section : sections) {
                MediaTab tab = section.source;
                int page = section.position;

                // done is set before the task starts, and updateResultsVisibility treats it as
                // pending, so the section never shows as empty before its first page.
                section.done = true;
                if (groupAdapter != null) groupAdapter.refreshSection(tab);

                // On lance la recherche pour cette catégorie
                tasks.add(CompletableFuture.runAsync(new GlobalSearchTask2(this, cancelSnapshot, requestId, activeUserId, playlistIdsSnapshot, normalizedQuery, tab, page, 0), sectionExecutor));
            }

            // Called now so the spinner state matches the fresh sections before any page arrives.
            updateResultsVisibility();

            // tasks is never empty with three sections; the completion handler gets the same
            // snapshot and id, so it can also ignore a finished search that was already replaced.
            if (tasks.isEmpty()) {
                searchInProgress = false;
            } else {
                CompletableFuture.allOf(tasks.toArray(new CompletableFuture[0])).whenComplete(new UiCompletionConsumer(this, cancelSnapshot, requestId));
            }
            return;
        }

        // Non-section path: the reset and new id serve the same purpose as in section mode, but no
        // cancel snapshot is kept.
        resetSearchState();

        long requestId = requestCounter.incrementAndGet();
        latestRequestId = requestId;

        currentQuery = trimmed;
        lastQuery = trimmed;

        searchInProgress = true;
        hasPendingResults = false;
        // The adapter is rewound to page 0 and emptied with loading on, so load-more starts over
        // for the new query.
        if (resultAdapter != null) {
            resultAdapter.page = 0;
            resultAdapter.resetSearch(trimmed);
            resultAdapter.setLoading(true);
            resultAdapter.clearAll();
        }

        setLoadingVisible(true);
        resultsList.setVisibility(View.GONE);
        emptyStateContainer.setVisibility(View.GONE);
        searchViewModel.setValue(Collections.emptyList());

        // Actor search pages through TMDB results, starting from page 1 with no known last page.
        if (isActorMode()) {
            currentPage = 1;
            maxPages = 0;
            seenItemIds.clear();
            runActorSearchBatch(requestId, activeUserId, scopeIds, trimmed, true);
            return;
        }

        // The mode, sort and scope are copied so the background task keeps the values it started
        // with if the user changes them.
        String mode = searchMode;
        String sortCopy = sortMode;
        boolean searchAllSnapshot = searchAllPlaylists;
        ArrayList<Long> playlistsSnapshot = new ArrayList<>(scopeIds);
        CompletableFuture.runAsync(new GlobalSearchTask(this, searchAllSnapshot, requestId, activeUserId, playlistsSnapshot, trimmed, mode, sortCopy), ioExecutor);
    }

    /**
     * Decides in section mode between spinner, list and empty state. Order: any section still
     * loading shows the spinner; otherwise any items show the list; otherwise a pending section
     * keeps the spinner; otherwise the empty message is shown.
     */
    public final void updateResultsVisibility() {
        if (!allMode) {
            return;
        }
        boolean hasItems = false;
        boolean anyPending = false;
        for (ItemBuffer section : sectionList) {
            if (section == null) {
                continue;
            }
            if (section.buffer.size() > 0) {
                hasItems = true;
            }
            // Section encore en chargement, ou vide avec d'autres pages attendues
            if (section.done || (section.buffer.size() == 0 && section.isActive)) {
                // A section that is done, or empty but still active, may yet bring items, so
                // "nothing found" is not shown.
                anyPending = true;
            }
        }
        boolean stillLoading;
        synchronized (loadingSections) {
            stillLoading = !loadingSections.isEmpty();
        }
        // Loading sections win even when other sections already have items, so the list appears
        // only once all of them have answered.
        if (stillLoading) {
            setLoadingVisible(true);
            resultsList.setVisibility(View.GONE);
            emptyStateContainer.setVisibility(View.GONE);
        } else if (hasItems) {
            setLoadingVisible(false);
            resultsList.setVisibility(View.VISIBLE);
            emptyStateContainer.setVisibility(View.GONE);
        } else if (anyPending) {
            setLoadingVisible(true);
            resultsList.setVisibility(View.GONE);
            emptyStateContainer.setVisibility(View.GONE);
        } else {
            setLoadingVisible(false);
            showEmptyState(getEmptyMessage());
        }
    }

    /**
     * Fade in and out instead of the default activity transition on close.
     */
    @Override
    public final void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Empties all section data and hands the adapter an empty section list, so no stale rows are
     * bound while a new search starts.
     */
    public final void clearResultState() {
        sectionList.clear();
        sectionResults.clear();
        synchronized (pageResults) {
            pageResults.clear();
        }
        synchronized (loadingSections) {
            loadingSections.clear();
        }
        groupNames.clear();
        if (groupAdapter != null) {
            groupAdapter.setPlaybackHints(groupNames);
            groupAdapter.setSections(Collections.emptyList());
        }
    }

    /**
     * Playlists to search, in priority order: the single selected playlist, then all known
     * playlists, then the session's active playlist; an empty list means nothing can be searched.
     */
    public final List<Long> getSearchPlaylistIds() {
        if (!searchAllPlaylists && selectedPlaylistId != -1) {
            return Collections.singletonList(selectedPlaylistId);
        }
        // A copy is returned so callers can keep it as a snapshot while playlistIds is rebuilt.
        if (!playlistIds.isEmpty()) {
            return new ArrayList<>(playlistIds);
        }
        long activePlaylistId = SessionManager.getInstance(this).getActivePlaylistId();
        return activePlaylistId != -1 ? Collections.singletonList(activePlaylistId) : Collections.emptyList();
    }

    /**
     * Fills out with a display label for each group of the playlist, preferring a non-blank custom
     * name over the original; database errors are logged and may leave out partly filled.
     */
    public final void resolveVisibleGroups(long userId, long playlistId, HashMap<Long, String> out) {
        try {
            ArrayList<GroupEntity> groups = database.groupDao().listAllForPlaylist(playlistId);
            if (groups.isEmpty()) {
                return;
            }
            LinkedHashMap<Long, Boolean> visibilityPrefs = database.groupVisibilityDao().mapVisibility(userId);
            // Sized at twice the group count, with at least 16 buckets.
            HashSet<Long> visible = new HashSet<>(Math.max(16, groups.size() * 2));
            for (GroupEntity group : groups) {
                if (group == null) {
                    continue;
                }
                String label = group.getCustomName();
                if (label == null || label.trim().isEmpty()) {
                    label = group.getOriginalName();
                }
                if (label != null && !label.trim().isEmpty()) {
                    out.put(group.getId(), label.trim());
                }
                // A per-user visibility entry overrides the group's own flag; with no entry the
                // group's flag is used.
                Boolean override = visibilityPrefs.get(group.getId());
                boolean isVisible = override != null ? override : group.isVisible();
                if (isVisible) {
                    visible.add(group.getId());
                }
            }
        } catch (Exception e) {
            Log.e("GlobalSearchActivity", "Erreur resolveVisibleGroupIdsForPlaylist playlistId=" + playlistId, e);
        }
    }

    /**
     * Gives up one load-more request and rewinds the adapter page so the same page can be asked
     * for again: page 3 leaves the adapter at 2, and page 0 stays at 0.
     */
    public final void ignoreLoadMore(int page, String reason) {
        if (resultAdapter != null) {
            resultAdapter.setLoading(false);
            resultAdapter.page = Math.max(0, page - 1);
        }
        Log.d("GlobalSearchActivity", "loadMoreResults ignore (" + reason + "), page=" + page);
    }

    /**
     * Hides the list and the spinner, so the message is the only thing visible in the results
     * area.
     */
    public final void showEmptyState(String message) {
        emptyStateContainer.setVisibility(View.VISIBLE);
        emptyMessageView.setText(message);
        resultsList.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
    }

    public final void showToast(String message) {
        AppUtils.makeCustomToast(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Focuses the inner EditText when there is one, otherwise the SearchView itself, then asks the
     * IME to show.
     */
    public final void showKeyboard() {
        EditText editText = findEditText(searchView);
        View focusTarget = editText != null ? editText : searchView;
        Log.d("GlobalSearchActivity", "showKeyboard appel\u00c3\u00a9, target=".concat(editText != null ? "EditText" : "SearchView"));
        focusTarget.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // showSoftInput returns false when the IME does not accept the request, and
            // toggleSoftInput is then the fallback.
            boolean shown = imm.showSoftInput(focusTarget, 0);
            if (!shown) {
                imm.toggleSoftInput(0, 0);
            }
        }
    }

    /**
     * Hiding the spinner does not reveal the list or the empty state; callers must set those
     * themselves afterwards.
     */
    public final void setLoadingVisible(boolean visible) {
        loadingContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            resultsList.setVisibility(View.GONE);
            emptyStateContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the external recognizer activity are handled here; the in-process
        // recognizer reports through its own listener.
        if (requestCode == VOICE_REQUEST_CODE_ALT && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                if (searchView != null) {
                    // The first, best-ranked phrase is submitted at once, because the true flag
                    // triggers the query listener's submit.
                    searchView.setQuery(results.get(0), true);
                }
            }
        }
    }

    // Gestion de la touche retour
    @Override
    public final void onBackPressed() {
        // Back moves focus outward one step at a time and only leaves the screen when no step
        // applies.
        View editText = findEditText(searchView);

        // 1. Si le champ de recherche a le focus et le clavier est visible
        if (((editText != null && editText.hasFocus()) || searchView.hasFocus()) && hasLoadedSections) {
            Log.d("GlobalSearchActivity", "onBackPressed: Clavier visible et recherche focus\u00c3\u00a9e -> hideKeyboard() uniquement.");
            hideKeyboard2();
            return;
        }

        // 2. Si le focus est dans la grille, on déplace le focus vers les filtres
        boolean focusInResults = resultsList.hasFocus() || resultsList.findFocus() != null;
        // hasFocus and findFocus can miss a focused row, so the parent chain of the focused view
        // is also walked up to the results list.
        if (!focusInResults) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                ViewParent parent = currentFocus.getParent();
                while (parent != null) {
                    if (parent == resultsList) {
                        focusInResults = true;
                        break;
                    }
                    parent = parent.getParent();
                }
            }
        }
        // Focus in the results goes back to the default filter button instead of closing the
        // screen.
        if (focusInResults && defaultFilterButton != null) {
            Log.d("GlobalSearchActivity", "onBackPressed: Focus sur RecyclerView -> d\u00c3\u00a9placement vers filtres");
            defaultFilterButton.requestFocus();
            return;
        }

        // 3. Si le focus est sur les mots-clés récents, retour vers le SearchView
        if (recentKeywordsList.hasFocus() || recentKeywordsList.findFocus() != null) {
            Log.d("GlobalSearchActivity", "onBackPressed: Focus sur Keywords -> d\u00c3\u00a9placement vers SearchView");
            searchView.requestFocus();
            return;
        }

        Log.d("GlobalSearchActivity", "onBackPressed: Aucune condition sp\u00c3\u00a9cifique -> super.onBackPressed()");
        // No focus rule applied, so the normal back behavior runs.
        super.onBackPressed();
    }

    /**
     * Sets the screen up in dependency order: data sources and optimizer first, then views and
     * listeners, then adapters and layout, then filter state from preferences, voice availability,
     * recent keywords and the observers. Other methods rely on these fields being bound.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search);
        settingsHelper = AppPreferences.getInstance(this);

        database = AppDatabase.getInstance(this);

        // Initialisation de l'index de contenu et du moteur de recherche
        contentIndex = SearchIndexManager.getInstance(this);
        searchEngine = new SearchHelper(getApplication());

        // Détection de l'intent pour la recherche vocale
        Intent startIntent = getIntent();
        // Voice start is only recorded here and run later by startPendingVoiceSearch, once the
        // input is shown.
        if (startIntent != null && startIntent.getBooleanExtra("extra_start_voice_search", false)) {
            voiceStartPending = true;
        }

        // Initialisation de l'optimiseur
        activeSearchTask = new SearchOptimizer(this, database);
        // The listener must be set before any search uses the optimizer.
        activeSearchTask.listener = new CallbackRouter(this, 17);
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top_keyword);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top_keyword);

        searchView = findViewById(R.id.globalSearchView);
        resultsList = findViewById(R.id.rvSearchResults);
        recentKeywordsList = findViewById(R.id.rvRecentKeywords);
        loadingContainer = findViewById(R.id.loadingContainer);
        emptyStateContainer = findViewById(R.id.emptyStateContainer);
        emptyMessageView = findViewById(R.id.tvEmptyMessage);
        playlistSwitcherView = findViewById(R.id.searchPlaylistSwitcher);
        playlistNameView = findViewById(R.id.tvSearchPlaylistName);
        ImageView playlistChevron = findViewById(R.id.ivSearchPlaylistChevron);

        // Récupération de la ligne de filtres
        filterAllButton = findViewById(R.id.filterAll);
        filterMoviesButton = findViewById(R.id.filterMovies);
        filterSeriesButton = findViewById(R.id.filterSeries);
        filterEpgButton = findViewById(R.id.filterEPG);
        filterProgramsButton = findViewById(R.id.filterPrograms);
        filterActorsButton = findViewById(R.id.filterActors);
        searchModeButton = findViewById(R.id.searchModeButton);
        voiceSearchButton = findViewById(R.id.voiceSearchButton);
        View searchInputDock = findViewById(R.id.searchInputContainer);
        View searchTrigger = findViewById(R.id.searchTrigger);
        // The input dock starts hidden and the trigger view opens it; without both views the
        // SearchView stays as laid out.
        if (searchInputDock != null && searchTrigger != null) {
            searchInputDock.setVisibility(View.GONE);
            searchTrigger.setOnClickListener(new GlobalSearchClickListener(this, 0));
        }

        // Not iconified, so the SearchView shows its text field at once instead of a collapsed
        // icon.
        searchView.setIconified(false);
        updateSearchHint();
        // --- Bouton d'effacement du champ de saisie ---
        int closeButtonId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        // The platform close button is found by its framework id name and restyled; if the lookup
        // finds nothing, it is left alone.
        ImageView closeButton = searchView.findViewById(closeButtonId);
        if (closeButton != null) {
            closeButton.setImageResource(R.drawable.ic_clear);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.search_icon_margin);
            closeButton.setLayoutParams(lp);
        }

        // Text colors, scaled size, IME locale and listeners go on the inner EditText; if none is
        // found, clicks are taken on the SearchView instead.
        EditText editText = findEditText(searchView);
        if (editText != null) {
            editText.setTextColor(ThemeColors.resolveColor(R.color.text_primary, this));
            editText.setHintTextColor(ThemeColors.resolveColor(R.color.search_hint_color, this));
            // Application de la taille de texte
            AppUtils.applyScaledTextSizeFromConfig(editText, AppUtils.getUiTextSize(this), 3);
            // Hints the keyboard to use the default locale for its layout.
            editText.setImeHintLocales(new LocaleList(Locale.getDefault()));
            editText.setOnClickListener(new GlobalSearchClickListener(this, 1));
            editText.setOnKeyListener(new SearchKeyListener(this, 1));
        } else {
            // Repli si aucun EditText n'a été trouvé
            searchView.setOnClickListener(new GlobalSearchClickListener(this, 2));
        }

        searchView.setOnQueryTextListener(new ChannelHistoryManager((Object) this, 16));
        searchView.setOnKeyListener(new ChannelKeyListener(this, editText, 7));
        if (playlistSwitcherView != null && playlistNameView != null) {
            playlistSwitcherView.setOnClickListener(new GlobalSearchClickListener(this, 3));
            // Without a user the scope is set at once from an empty list; otherwise playlists are
            // loaded in the background.
            long activeUserId = SessionManager.getInstance(this).getActiveUserId();
            if (activeUserId == -1) {
                onPlaylistsLoaded(activeUserId, Collections.emptyList());
            } else {
                // ioExecutor is normally used; if it is already shut down a one-off single thread
                // is created, and shouldShutdown, true only in that case, is passed along with it.
                ExecutorService executor = (ioExecutor != null && !ioExecutor.isShutdown())
                        ? ioExecutor
                        : Executors.newSingleThreadExecutor();
                final boolean shouldShutdown = executor != ioExecutor;
                executor.execute(new DispatchRunnable2(this, activeUserId, shouldShutdown, executor, 2));
            }
        }

        // Grille à 3 colonnes pour les résultats filtrés
        gridLayoutManager = new NonScrollingGridLayoutManager(3);
        resultsList.setLayoutManager(gridLayoutManager);
        // setHasFixedSize tells the list that adapter changes do not change its own size, which
        // lets it skip extra layout passes.
        resultsList.setHasFixedSize(true);

        gridLayoutManager.setSpanSizeLookup(new GlobalSearchSpanSizeLookup(this));

        // The spacing decoration belongs to the grid only; updateAdapterMode removes it in section
        // mode and adds it back without duplicates.
        sectionItemDecoration = new GridSpacingItemDecoration(3,
                getResources().getDimensionPixelSize(R.dimen.grid_spacing_horizontal),
                getResources().getDimensionPixelSize(R.dimen.grid_spacing_vertical), false);
        resultsList.addItemDecoration(sectionItemDecoration);

        resultAdapter = new SearchResultAdapter(this);
        // Adapter state is set explicitly to its starting values: no loading, no items or keys,
        // page 0, more pages expected.
        resultAdapter.loading = false;
        resultAdapter.items.clear();
        resultAdapter.loadedKeys.clear();
        resultAdapter.page = 0;
        resultAdapter.hasMore = true;
        resultAdapter.setOnItemClickListener(new SearchFilterPredicate(this, 3));
        resultAdapter.setOnItemLongClickListener(new SearchFilterPredicate(this, 4));
        groupAdapter = new GlobalSearchAdapter(this, new SideKeyHandler(this, 16));
        searchViewModel.observe(this, new GlobalSearchObserver(this, 4));
        resultAdapter.setOnLoadMoreListener(new SearchFilterPredicate(this, 5));
        // The grid adapter is attached first; updateAdapterMode below swaps in the section adapter
        // if the filter is "all".
        resultsList.setAdapter(resultAdapter);
        updateAdapters();
        updateAdapterMode();

        // Optimisations de performance RecyclerView
        resultsList.setItemViewCacheSize(20);
        resultsList.setDrawingCacheEnabled(true);
        resultsList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        resultsList.addOnScrollListener(new androidx.leanback.app.h_2(this, 5));
        resultsList.setOnKeyListener(new SearchKeyListener(this, 0));

        SharedPreferences appPrefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        // The saved default filter picks the starting button; note that "channels" maps to the EPG
        // button and unknown values fall back to "all".
        searchMode = appPrefs.getString("default_search_filter", "all");
        Button initialFilterButton;
        switch (searchMode) {
            case "movies": initialFilterButton = filterMoviesButton; break;
            case "series": initialFilterButton = filterSeriesButton; break;
            case "channels": initialFilterButton = filterEpgButton; break;
            case "programs": initialFilterButton = filterProgramsButton; break;
            case "actors": initialFilterButton = filterActorsButton; break;
            case "all":
            default: initialFilterButton = filterAllButton; break;
        }

        // Kept as the place that back moves focus to from the results.
        defaultFilterButton = initialFilterButton != null ? initialFilterButton : filterAllButton;
        List<Button> buttons = Arrays.asList(filterAllButton, filterMoviesButton, filterSeriesButton,
                filterEpgButton, filterProgramsButton, filterActorsButton);
        // Shared selection action; each filter listener gets it plus its index, 0 to 5 in the
        // order of the buttons list.
        ActionConsumer selectButton = new ActionConsumer(this, buttons, 2);

        filterAllButton.setOnClickListener(new SearchFilterClickListener(this, selectButton, 0));
        filterMoviesButton.setOnClickListener(new SearchFilterClickListener(this, selectButton, 1));
        filterSeriesButton.setOnClickListener(new SearchFilterClickListener(this, selectButton, 2));
        filterEpgButton.setOnClickListener(new SearchFilterClickListener(this, selectButton, 3));
        filterProgramsButton.setOnClickListener(new SearchFilterClickListener(this, selectButton, 4));
        if (filterActorsButton != null) filterActorsButton.setOnClickListener(new SearchFilterClickListener(this, selectButton, 5));

        // The null check covers the actors button, which the layout may lack, just like the
        // guarded listener above.
        for (Button btn : buttons) {
            if (btn == null) continue;
            btn.setOnFocusChangeListener(new FocusChangeListener(9));
            btn.setOnKeyListener(new SearchKeyListener(this, 2));
        }

        // Selecting the default button and then refreshing applies the saved filter before any
        // search runs.
        selectButton.accept(defaultFilterButton);
        refreshSearchMode();

        selectedButton = searchModeButton;
        // Search always starts in title mode; unlike the filter, this value is not read from
        // preferences.
        sortMode = "title";
        List<Button> searchModeButtons = Arrays.asList(searchModeButton);
        searchModeButton.setOnClickListener(new GlobalSearchClickListener(this, 5));

        for (Button btn : searchModeButtons) {
            btn.setOnFocusChangeListener(new FocusChangeListener(9));
            btn.setOnKeyListener(new SearchKeyListener(this, 4));
        }

        // Sélection initiale du bouton de mode de recherche
        Button initialModeButton = searchModeButton;
        // Only one mode button exists, so it is always both selected and activated.
        searchModeButtons.forEach(b -> {
            b.setSelected(b == initialModeButton);
            b.setActivated(b == initialModeButton);
        });
        selectedButton = initialModeButton;
        updateSearchModeLabel();

        // Focus initial
        View trigger = findViewById(R.id.searchTrigger);
        // The trigger takes the first focus, so the keyboard does not pop up on open.
        if (trigger != null) {
            trigger.requestFocus();
        }

        if (voiceSearchButton != null) {
            // A recognition service or a recognizer activity is enough; with neither, the button
            // is hidden and any pending voice start is dropped.
            boolean hasSpeech = false;
            try {
                hasSpeech = SpeechRecognizer.isRecognitionAvailable(this);
            } catch (Exception ignored) {
            }
            hasSpeech = hasSpeech || hasSpeechActivity();
            if (!hasSpeech) {
                voiceSearchButton.setVisibility(View.GONE);
                voiceStartPending = false;
            } else {
                voiceSearchButton.setOnClickListener(new GlobalSearchClickListener(this, 4));
                voiceSearchButton.setOnKeyListener(new SearchKeyListener(this, 3));
            }
        }

        // Liste horizontale des mots-clés récents
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recentKeywordsList.setLayoutManager(layoutManager);
        int fadeColor = ThemeColors.resolveColor(R.color.colorPrimary, this);
        // Fade edges in the primary color over 24 units show that the keyword row scrolls.
        FadingEdges.attach(recentKeywordsList, 24f, fadeColor);

        keywordAdapter = new SearchKeywordsAdapter();
        keywordAdapter.keywords = new ArrayList<>();
        keywordAdapter.showClearButton = true;
        keywordAdapter.activity = this;
        keywordAdapter.setOnKeywordClickListener(new SearchFilterPredicate(this, 0));
        keywordAdapter.setOnClearAllClickListener(new SearchFilterPredicate(this, 1));
        recentKeywordsList.setAdapter(keywordAdapter);

        ((MutableLiveData) settingsHelper.settingsLiveData).observe(this, new GlobalSearchObserver(this, 0));

        // Actor filter visibility depends on the user, so it is checked here as well as after
        // playlists load.
        long userId = SessionManager.getInstance(this).getActiveUserId();
        updateActorFilter(userId);

        View trigger2 = findViewById(R.id.searchTrigger);
        // Opening the input and any voice start go through the trigger's message queue when the
        // trigger exists; otherwise they run directly.
        if (trigger2 != null) {
            trigger2.post(new UiTask(this, trigger2, 11));
        } else {
            showSearchInput();
            startPendingVoiceSearch();
        }
        // Paired with the removal in onDestroy.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The three favorites lists are observed with this lifecycle, so the observers stop with
        // the activity.
        FavoritesManager manager = FavoritesManager.getInstance(this);
        manager.filmFavorites.observe(this, new GlobalSearchObserver(this, 1));
        manager.serieFavorites.observe(this, new GlobalSearchObserver(this, 2));
        manager.channelFavorites.observe(this, new GlobalSearchObserver(this, 3));
    }

    /**
     * Tears down in an order that keeps late async work harmless: adapters and the recognizer go
     * first, then optimizers and queued callbacks, then the counters are bumped and shared maps
     * emptied, and last the executors are interrupted.
     */
    @Override
    public final void onDestroy() {
        // Detaching the adapters lets the lists drop their view holders.
        if (resultsList != null) {
            // Retrait de l'adaptateur pour libérer les ViewHolders
            resultsList.setAdapter(null);
        }

        if (recentKeywordsList != null) {
            recentKeywordsList.setAdapter(null);
        }

        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        // Disposing releases every subscription added to this set.
        searchDisposables.dispose();

        // Nettoyer les ressources de l'optimiseur de recherche
        if (activeSearchTask != null) {
            // The screen optimizer is stopped the same way cancelSessionTasks stops the section
            // ones.
            activeSearchTask.lockCounter.dispose();
            activeSearchTask.mainHandler.removeCallbacksAndMessages(null);
            activeSearchTask.clearCache();
            activeSearchTask.filmCache.clear();
            activeSearchTask.executor.shutdown();
        }

        cancelSessionTasks();
        if (pendingSearchTask != null) {
            searchHandler.removeCallbacks(pendingSearchTask);
            pendingSearchTask = null;
        }

        // Clears any other delayed work still queued on the search handler after the pending task
        // itself.
        searchHandler.removeCallbacksAndMessages(null);

        // Bumped before the executors stop, so section tasks that still finish fail
        // isCurrentRequest and post nothing.
        cancelCounter.incrementAndGet();
        synchronized (pageResults) {
            pageResults.clear();
        }
        synchronized (loadingSections) {
            loadingSections.clear();
        }

        // The search, section and index executors are all shut down here.
        ioExecutor.shutdownNow();
        // shutdownNow interrupts running tasks, including any section task blocked on
        // future.get(), which then lands in its catch and returns an empty page.
        sectionExecutor.shutdownNow();
        indexExecutor.shutdownNow();

        SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
        // While an update is running, the flag that marks the database as used by the UI is left
        // unchanged.
        boolean isUpdating = prefs.getBoolean("is_updating", false);

        if (!isUpdating) {
            // Marquer que la DB n'est plus utilisée par l'UI
            prefs.edit().putBoolean("db_in_use_by_ui", false).apply();
        } else {
            Log.d("GlobalSearchActivity", "Mise \u00c3\u00a0 jour en cours - conservation de la base de donn\u00c3\u00a9es");
        }

        // Dropping the reference after the executors are stopped keeps queued tasks from reaching
        // the database through it.
        database = null;

        // Must be the same layoutListener instance that onCreate added.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The voice-assist and search keys always start voice search and are consumed.
        if (keyCode == KeyEvent.KEYCODE_VOICE_ASSIST || keyCode == KeyEvent.KEYCODE_SEARCH) {
            startVoiceSearch();
            return true;
        }
        // Keys that handleBackPress consumes are swallowed; all others go to the default handling.
        if (handleBackPress(keyCode, event, new SearchActionTask(this, 0))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An activity already running can be asked again to start voice search; setIntent keeps
     * getIntent in step with the newest request.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null && intent.getBooleanExtra("extra_start_voice_search", false)) {
            voiceStartPending = true;
            startPendingVoiceSearch();
        }
    }

    /**
     * Handles only the microphone permission prompt: a grant starts the best available path, and a
     * denial shows a toast.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == VOICE_REQUEST_CODE) {
            // A grant is not enough by itself, so availability is checked again, with the
            // recognizer activity as the second choice.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                boolean hasSpeech = false;
                try {
                    hasSpeech = SpeechRecognizer.isRecognitionAvailable(this);
                } catch (Exception ignored) {
                }
                if (hasSpeech) {
                    startVoiceRecognition();
                } else if (hasSpeechActivity()) {
                    launchVoiceIntent();
                } else {
                    AppUtils.makeCustomToast(this, getString(R.string.toast_voice_search_not_available), Toast.LENGTH_SHORT).show();
                }
            } else {
                AppUtils.makeCustomToast(this, getString(R.string.toast_voice_permission_required), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates the recognizer lazily with its listener attached once; later calls reuse it.
     */
    public final void startVoiceRecognition() {
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            speechRecognizer.setRecognitionListener(new r1_2(this, 1));
        }
        Intent intent = buildSpeechIntent();
        try {
            // A session that is still running is stopped and cancelled first, so startListening
            // does not fail on a busy recognizer.
            if (voiceListening) {
                speechRecognizer.stopListening();
                speechRecognizer.cancel();
            }
            speechRecognizer.startListening(intent);
            voiceListening = true;
        } catch (Exception e) {
            Log.e("GlobalSearchActivity", "Erreur d\u00c3\u00a9marrage reconnaissance vocale", e);
            voiceListening = false;
            AppUtils.makeCustomToast(this, getString(R.string.toast_voice_search_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the input if needed, then hides the keyboard and clears focus so the typed text does
     * not compete with dictation.
     */
    public final void startVoiceSearch() {
        View inputContainer = findViewById(R.id.searchInputContainer);
        if (inputContainer != null && inputContainer.getVisibility() != View.VISIBLE) {
            showSearchInput();
        }
        hideKeyboard2();
        if (searchView != null) {
            searchView.clearFocus();
            EditText editText = findEditText(searchView);
            if (editText != null) {
                editText.clearFocus();
            }
        }
        // Each voice start tries the system locale first, with fallback flags reset.
        usePreferredLocale = true;
        voiceFallbackUsed = false;
        boolean hasRecognizer = false;
        try {
            hasRecognizer = SpeechRecognizer.isRecognitionAvailable(this);
        } catch (Exception ignored) {
        }
        boolean hasIntent = hasSpeechActivity();
        if (!hasRecognizer && !hasIntent) {
            AppUtils.makeCustomToast(this, getString(R.string.toast_voice_search_not_available), Toast.LENGTH_SHORT).show();
            return;
        }
        // The in-process recognizer needs RECORD_AUDIO and asks for it when it is missing; the
        // recognizer activity records on its own and needs no permission here.
        if (hasRecognizer) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, VOICE_REQUEST_CODE);
            } else {
                startVoiceRecognition();
            }
        } else {
            launchVoiceIntent();
        }
    }

    public final void launchVoiceIntent() {
        Intent intent = buildSpeechIntent();
        try {
            // Failures such as no matching activity are caught and shown as a toast instead of
            // crashing.
            startActivityForResult(intent, VOICE_REQUEST_CODE_ALT);
        } catch (Exception e) {
            Log.e("GlobalSearchActivity", "Erreur demarrage reconnaissance vocale (intent)", e);
            AppUtils.makeCustomToast(this, getString(R.string.toast_voice_search_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The actor filter needs an active user and TMDB proxy mode; the three buttons must all exist
     * or nothing is changed.
     */
    public final void updateActorFilter(long activeUserId) {
        if (filterActorsButton == null || filterProgramsButton == null || searchModeButton == null) {
            return;
        }
        boolean enabled = activeUserId != -1 && TmdbApi.isProxyMode();
        if (filterActorsButton != null) {
            filterActorsButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        if (filterProgramsButton != null) {
            // D-pad focus is re-linked so right from Programs and left from the mode button skip
            // the hidden Actors button.
            filterProgramsButton.setNextFocusRightId(enabled ? R.id.filterActors : R.id.searchModeButton);
        }
        if (searchModeButton != null) {
            searchModeButton.setNextFocusLeftId(enabled ? R.id.filterActors : R.id.filterPrograms);
        }
        // If actors become unavailable while selected, the screen moves back to "all"; clicking
        // the button runs the normal filter path, and the fallback sets the mode directly.
        if (!enabled && isActorMode()) {
            if (filterAllButton != null) {
                filterAllButton.performClick();
            } else {
                searchMode = "all";
                refreshSearchMode();
            }
        }
    }

    /**
     * The switcher shows only with two or more playlists; the label falls back to "all playlists"
     * when the selected id has no name.
     */
    public final void updatePlaylistSwitcher() {
        if (playlistSwitcherView == null || playlistNameView == null) {
            return;
        }
        boolean hasMultiple = playlists.size() > 1;
        playlistSwitcherView.setVisibility(hasMultiple ? View.VISIBLE : View.GONE);
        if (searchAllPlaylists) {
            playlistNameView.setText(getString(R.string.ui_toutes_les_playlists));
        } else if (playlistNames.containsKey(selectedPlaylistId)) {
            playlistNameView.setText(playlistNames.get(selectedPlaylistId));
        } else {
            playlistNameView.setText(getString(R.string.ui_toutes_les_playlists));
        }
        View searchInput = searchView;
        if (searchInput != null) {
            // Right from the search box goes to the switcher when it is shown, otherwise to the
            // results.
            int nextFocusId = hasMultiple ? R.id.searchPlaylistSwitcher : R.id.rvSearchResults;
            searchInput.setNextFocusRightId(nextFocusId);
        }
    }

    /**
     * Swaps between the section list for "all" and the grid for other filters; it does nothing
     * when the mode is unchanged and an adapter is already attached.
     */
    public final void updateAdapterMode() {
        // Le mode "Tout" affiche les résultats par sections
        boolean shouldUseAllMode = "all".equals(searchMode);

        if (allMode == shouldUseAllMode && resultsList.getAdapter() != null) {
            return;
        }
        // En quittant le mode "Tout", on invalide les chargements de sections en cours
        if (allMode && !shouldUseAllMode) {
            // Leaving section mode bumps the cancel counter, so section tasks still running fail
            // isCurrentRequest and post nothing into the grid.
            cancelCounter.incrementAndGet();
            if (activeSearchTask != null) activeSearchTask.clearCache();
            searchInProgress = false;
        }

        allMode = shouldUseAllMode;

        if (allMode) {
            // ---- Liste verticale de sections ----
            if (sectionItemDecoration != null) {
                // The decoration list is searched because removing a decoration that is not
                // attached, or adding one twice, would upset the spacing.
                boolean hasDecoration = false;
                for (int i = 0; i < resultsList.getItemDecorationCount(); i++) {
                    if (resultsList.getItemDecorationAt(i) == sectionItemDecoration) {
                        hasDecoration = true;
                        break;
                    }
                }
                // Sections are spaced by their own rows, so the grid spacing is taken off.
                if (hasDecoration) resultsList.removeItemDecoration(sectionItemDecoration);
            }
            if (topSnapLayoutManager == null) {
                topSnapLayoutManager = new TopSnappingLinearLayoutManager(RecyclerView.VERTICAL);
            }
            if (resultsList.getLayoutManager() != topSnapLayoutManager) {
                resultsList.setLayoutManager(topSnapLayoutManager);
            }
            if (groupAdapter != null) {
                resultsList.setAdapter(groupAdapter);
                groupAdapter.setNavigationHints(playlistNames);
                groupAdapter.setMuted(searchAllPlaylists);
                groupAdapter.setPlaybackHints(groupNames);
            }
        } else {
            // ---- Grille (mode filtre unique) ----
            if (gridLayoutManager != null && resultsList.getLayoutManager() != gridLayoutManager) {
                resultsList.setLayoutManager(gridLayoutManager);
            }
            if (sectionItemDecoration != null) {
                boolean hasDecoration = false;
                for (int i = 0; i < resultsList.getItemDecorationCount(); i++) {
                    if (resultsList.getItemDecorationAt(i) == sectionItemDecoration) {
                        hasDecoration = true;
                        break;
                    }
                }
                // Added back only when missing, so repeated switches never stack the spacing.
                if (!hasDecoration) resultsList.addItemDecoration(sectionItemDecoration);
            }
            if (resultAdapter != null) {
                resultsList.setAdapter(resultAdapter);
            }
        }
        // Run after the adapter swap so whichever adapter is now attached gets the playlist scope.
        updateAdapters();
    }

    /**
     * Actor mode gets its own hint; every other mode shares the combined hint, which is also the
     * speech prompt.
     */
    public final void updateSearchHint() {
        if (searchView == null) {
            return;
        }
        if (isActorMode()) {
            searchView.setQueryHint(getString(R.string.ui_rechercher_un_acteur));
        } else {
            searchView.setQueryHint(getString(R.string.ui_rechercher_des_films_series_chaines_tv));
        }
    }

    /**
     * "all" is labeled as title plus description, and any unknown value falls back to the title
     * label; the content description adds the mode caption for accessibility.
     */
    public final void updateSearchModeLabel() {
        String label;
        switch (sortMode) {
            case "description":
                label = getString(R.string.ui_description);
                break;
            case "all":
                label = getString(R.string.ui_titre_desc);
                break;
            case "title":
            default:
                label = getString(R.string.ui_titre);
                break;
        }
        if (searchModeButton != null) {
            searchModeButton.setContentDescription(
                    getString(R.string.ui_mode_de_recherche) + ": " + label
            );
            searchModeButton.setText(label);
        }
    }

    /**
     * Re-applies the text size setting each time the screen starts, so a change made elsewhere
     * shows up, then redraws the lists.
     */
    @Override
    public final void onStartHook() {
        TextScaleConfig config = AppUtils.getUiTextSize(this);
        AppUtils.applyScaledTextSizeFromConfig(findEditText(searchView), config, 3);
        AppUtils.applyScaledTextSizeFromConfig(emptyMessageView, config, 2);
        if (loadingContainer != null) {
            AppUtils.applyTextScaling(loadingContainer, config);
        }
        if (emptyStateContainer != null) {
            AppUtils.applyTextScaling(emptyStateContainer, config);
        }
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
        if (keywordAdapter != null) {
            keywordAdapter.notifyDataSetChanged();
        }
    }

    // Charge les pages d'acteurs jusqu'à atteindre la limite de pages parcourues ou le nombre de résultats visé
    public final CompletableFuture loadSearchPage(long requestId, long userId, List scopeIds, String query,
                                                 ArrayList collected, int scannedPages, int scanLimit, int targetResults) {
        // Each stop returns what has been collected so far: a replaced request stops at once, as
        // does passing a known last page, reaching the target or scanning the page limit. With the
        // first-batch values, 8 results after 3 pages stop at the target, and 20 pages with 5
        // results stop at the limit.
        if (!isLatestRequest(requestId)) {
            return CompletableFuture.completedFuture(collected);
        }
        // maxPages of 0 means the last page is not known yet, so only the other limits apply.
        int lastPage = this.maxPages;
        if (lastPage > 0 && currentPage > lastPage) {
            return CompletableFuture.completedFuture(collected);
        }
        if (targetResults > 0 && collected.size() >= targetResults) {
            return CompletableFuture.completedFuture(collected);
        }
        if (scanLimit > 0 && scannedPages >= scanLimit) {
            return CompletableFuture.completedFuture(collected);
        }
        // TMDB names are asked for in the app's configured language, not the system one used for
        // speech.
        String languageTag = getConfigLocale().toLanguageTag();
        int page = currentPage;
        SearchHelper repository = searchEngine;
        // The page query runs on the repository's own executor, and the follow-up stage decides
        // whether to fetch another page, carrying the counters forward.
        return CompletableFuture.supplyAsync(new ActorSearchTask(repository, page, query, languageTag, scopeIds, userId), repository.executor)
                .thenCompose(new SearchPageFunction(this, requestId, collected, scannedPages, page, scanLimit, targetResults, userId, scopeIds, query));
    }

    /** False once the activity is finishing or destroyed: async results must not touch its views then. */
    public final boolean canUpdateUi() {
        return !isFinishing() && !isDestroyed();
    }
}
