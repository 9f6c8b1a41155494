/*
 * Drives the details screen for one series. It reads the series and the user and playlist ids from
 * the launching intent and shows the text and backdrop it already has. It then fills in seasons,
 * episodes, watch progress, ratings and artwork from SeriesCache, the database, the playlist
 * provider's series-info call and TMDB. Background work runs on several executors and returns to
 * the main thread through mainHandler posts or the main executor; the shared state includes
 * episodesBySeason, episodeProgressMap, tmdbId and credentials. Playback starts
 * VideoPlayerActivity for result with request code 1001, and onActivityResult folds the returned
 * progress back into the map, the season list and the start/resume button. Static helpers
 * normalize the loosely typed provider JSON: TMDB ids, URL lists, season and episode containers,
 * and HTML-laden descriptions.
 */
package com.albevo.wave_iptv;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.transition.Fade;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.o_2;
import androidx.media3.exoplayer.audio.i_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;
import com.albevo.wave_iptv.utils.StickyAnchorSmoothScroller;
import androidx.recyclerview.widget.y_2;

import app.analytics.DialogCancelListener;
import app.api.EpisodeMetadataUpdate;
import app.api.IptvApi;
import app.epg.LabelledValues;
import app.api.RatingsApi;
import app.api.TmdbApi;
import app.epg.ActivityResultConsumer;
import app.epg.ClickDispatcher2;
import app.epg.ContentInfoSupplier;
import app.epg.DialogShowListener4;
import app.epg.DispatchTask2;
import app.epg.EpisodeAdapter;
import app.epg.EpisodeClickListener;
import app.epg.EpisodeFocusListener;
import app.epg.FavoritesManager;
import app.epg.FocusChangeListener4;
import app.epg.FocusTask;
import app.epg.LongClickHandler;
import app.epg.ProgressUpdateReceiver;
import app.epg.ResponseConsumer;
import app.epg.ResultConsumer;
import app.epg.SeasonAdapter;
import app.epg.SeasonErrorHandler;
import app.epg.SeasonSelectedHandler;
import app.epg.SerieDetailsCallback;
import app.epg.SerieDetailsClickListener;
import app.epg.SerieDetailsKeyListener;
import app.epg.SerieDetailsSupplier;
import app.epg.SerieDetailsTask;
import app.epg.SerieDetailsTask2;
import app.epg.SerieDetailsTask3;
import app.epg.SerieDismissListener;
import app.epg.SerieErrorHandler;
import app.epg.SerieImageCallback;
import app.epg.SerieInfoConsumer;
import app.epg.SeriesCache;
import app.epg.SeriesDetailsCallback;
import app.epg.SeriesLoadTask;
import app.epg.StateObserver;
import app.epg.TmdbDetailsConsumer;
import app.epg.TmdbErrorHandler;
import app.epg.ViewActionRunnable;
import app.session.SessionManager;
import app.startup.AnimationUpdateListener;
import app.theme.ThemeColors;
import app.util.AppUtils;
import tasks.StickyCenterTask;
import app.util.TextScaleConfig;
import app.util.VignetteTransformation;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.dao.AppDaoImpl;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.firestore.local.t_2;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;


import app.dialog.AppDialog;
import app.dialog.AlertBuilder;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import app.model.RatingsBundle;

import functions.ListFactory;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import app.rating.Rating2;

import com.bumptech.glide.load.MultiTransformation;


import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements EpisodeClickListener so that setupSeasonAdapter can register the activity itself as
 * the adapter's episode click target. Every click then goes through onEpisodeClick, which starts
 * the player with request code 1001.
 */
public class SerieDetailsActivity extends BaseActivity implements EpisodeClickListener {
    private static final String TAG = "SerieDetailsActivity";
    /**
     * Matches a whole number written with a zero fraction, such as "3267.0" or "3267.000", and
     * captures "3267". normalizeTmdbId uses it for ids that arrived as floating-point text.
     */
    public static final Pattern NUMERIC_SUFFIX_PATTERN = Pattern.compile("^(\\d+)\\.0+$");
    /**
     * Case-insensitive. It captures the digits that follow themoviedb.org/tv/ or
     * themoviedb.org/movie/ anywhere in the text, so a pasted page address whose path ends in
     * tv/1399 yields 1399.
     */
    public static final Pattern TMDB_URL_PATTERN = Pattern.compile("(?i)themoviedb\\.org/(?:tv|movie)/(\\d+)");
    /**
     * Catches a label followed by a number. For example, "TMDB-ID: 1399" matches tmdb[_-]?id, then
     * ": ", and yields 1399. At most six non-digit characters may sit between the label and the
     * digits.
     */
    public static final Pattern TMDB_ID_PATTERN = Pattern.compile("(?i)(?:tmdb[_-]?id|id_tmdb|tmdb|tv|movie)[^0-9]{0,6}(\\d+)");
    /**
     * Used only as the last resort in normalizeTmdbId, where a bare number counts only if it is
     * the only run of digits in the value.
     */
    public static final Pattern DIGITS_PATTERN = Pattern.compile("\\d+");
    /**
     * Matches <br>, <BR/> and <br /> in any case, so cleanDescription can turn each into a line
     * break before all other tags are removed.
     */
    public static final Pattern BR_TAG_PATTERN = Pattern.compile("(?i)<br\\s*/?>");
    /**
     * The (?s) flag lets a tag that spans a line break still match as one tag.
     */
    public static final Pattern HTML_TAG_PATTERN = Pattern.compile("(?s)<[^>]+>");
    /**
     * Horizontal whitespace only. Newline is not in the class, so line breaks made from <br> tags
     * survive when cleanDescription collapses runs of spaces.
     */
    public static final Pattern WHITESPACE_PATTERN = Pattern.compile("[ \\t\\x0B\\f\\r]+");
    /**
     * Created on first use by setupSeasonAdapter and reused afterwards. It carries its own season
     * map plus selected, loaded and expanded season state, which applySeasonSelectionIfReady reads
     * and updates.
     */
    public SeasonAdapter seasonAdapter;
    /**
     * Server URL, username and password, held as label, value and extra. It is volatile because
     * loadPlaylistCredentialsFromDb can write it on a background thread while getCredentials reads
     * it on the main thread.
     */
    public volatile LabelledValues credentials;
    public ImageView backdropImage;
    public AppDatabase database;
    public ImageView titleLogoImage;
    public TextView nameText;
    public AutoScrollTextView summaryText;
    public TextView releaseDateText;
    public TextView ratingValueText;
    public TextView genreText;
    public TextView castText;
    /**
     * Season hint returned by the player. It is kept while applySeasonSelectionIfReady cannot run
     * yet; setupSeasonAdapter retries it and clears it, together with pendingSeasonSelection, once
     * it succeeds.
     */
    public Integer pendingSeasonFromPlayer;
    public View ratingsRow;
    public View tmdbRatingItem;
    public View imdbRatingItem;
    /**
     * Normalized TMDB id once known. It is filled from the intent, the serie's imdbId field,
     * SeriesCache or the provider response, and hasTmdbId re-normalizes it on every check.
     */
    public String tmdbId;
    public View rottenRatingItem;
    /**
     * Title logo URL. While it is empty and the logo view exists, loadTmdbDetailsIfNeeded counts
     * the logo as missing and may ask TMDB for details.
     */
    public String logoUrl;
    public View metacriticRatingItem;
    /**
     * TMDB backdrop URL accepted for this series. loadTmdbDetailsIfNeeded seeds it from the serie
     * when that backdrop is a TMDB image distinct from the logo; while it is empty the backdrop
     * counts as missing.
     */
    public String backdropCandidate;
    public TextView imdbRatingValueText;
    /**
     * Rating source for RatingsApi.parseRating, used in place of the serie's note when non-empty.
     * It is also one of the six values whose absence makes a TMDB details request worth starting.
     */
    public String ratingsUrl;
    public TextView rottenRatingValueText;
    /**
     * Overrides for the summary, release date, genre, director and cast. displaySerieInfo uses
     * each one when it is non-empty and otherwise falls back to the matching serie field.
     */
    public String summaryOverride;
    public TextView metacriticRatingValueText;
    public String releaseOverride;
    public CircularProgressIndicator tmdbRatingGauge;
    public String genreOverride;
    public CircularProgressIndicator imdbRatingGauge;
    public String directorOverride;
    public CircularProgressIndicator rottenRatingGauge;
    public String castOverride;
    public CircularProgressIndicator metacriticRatingGauge;
    /**
     * Bundle of external ratings. Its imdb, rottenTomatoes and metacritic entries feed the three
     * non-TMDB gauges, which bindRatingView keeps hidden while this is null.
     */
    public RatingsBundle filmInfo;
    public MaterialButton favoriteButton;
    public IptvApi iptvApi;
    public MaterialButton trailerButton;
    public MaterialButton moreInfoButton;
    public RecyclerView seasonRecycler;
    /**
     * Pending or finished provider series-info request, guarded by futureLock together with
     * futureSerieId. This lets fetchSeriesInfo hand one request to several callers.
     */
    public CompletableFuture detailsFuture;
    public RecyclerView episodesRecycler;
    public ScrollView detailsScroll;
    /**
     * Registered on the decor view's tree observer only when both the episode list and the details
     * scroll exist, and removed in onDestroy.
     */
    public FocusChangeListener4 globalFocusListener;
    /**
     * Animates the Y position of detailsScroll. At most one runs at a time, because
     * smoothScrollDetailsTo cancels the previous one before starting another.
     */
    public ValueAnimator scrollAnimator;
    /**
     * First URL extracted from the serie's logo value in onCreate. loadPendingRemoteDetails
     * compares the backdrop against it so that a poster is never reused as the backdrop.
     */
    public String posterUrl;
    public String backdropUrl;
    /**
     * View to focus once the running details scroll ends. It is cleared whenever the scroll is
     * skipped or reset, and in onDestroy.
     */
    public View pendingFocusView;
    /**
     * Id for which a TMDB details request was started. A later call to loadTmdbDetailsIfNeeded for
     * the same id returns before the trailer and details steps.
     */
    public String lastDetailsTmdbId;
    public String lastCheckedTmdbId;
    /**
     * Set just before the first TMDB details request. While it is true, loadTmdbDetailsIfNeeded
     * starts no further details request.
     */
    public boolean detailsRequested;
    public View spotlightPanel;
    /**
     * Id whose trailer load was last started, so the same id does not start a second background
     * trailer load.
     */
    public String lastTrailerTmdbId;
    public TextView spotlightEpisodeNumberText;
    public TextView spotlightDurationText;
    public TextView spotlightTitleText;
    public TextView spotlightDescriptionText;
    public ScrollView spotlightDescriptionScroll;
    public TextView spotlightReadMoreText;
    public TextView spotlightWatchedChip;
    public TextView spotlightResumeChip;
    public EpisodeEntity spotlightEpisode;
    public int serieId;
    public SerieEntity serie;
    /**
     * Season number mapped to its episodes. The season adapter mirrors it, and the start/resume
     * logic, the spotlight description lookup and TMDB season loading read it. An empty map means
     * episodes are not loaded yet.
     */
    public Map<Integer, List<EpisodeEntity>> episodesBySeason = new HashMap<>();
    /**
     * Episode id mapped to saved playback progress. It is a concurrent map because background
     * tasks and the main thread both read it, and onActivityResult writes the player's result into
     * it.
     */
    public ConcurrentHashMap<String, EpisodeProgressEntity> episodeProgressMap = new ConcurrentHashMap<>();
    /**
     * Gate so that maybeStartCredentialsLoad queues at most one background credentials load;
     * compareAndSet lets only the first caller through.
     */
    public final AtomicBoolean credentialsLoading = new AtomicBoolean(false);
    public boolean summaryExpanded = false;
    /**
     * A factor of 1.7 makes the details scroll slow down more sharply towards its end than the
     * default factor of 1.
     */
    public final DecelerateInterpolator scrollInterpolator = new DecelerateInterpolator(1.7F);
    /**
     * True while a details scroll animation runs. During that time dispatchKeyEvent swallows up
     * and down D-pad presses.
     */
    public boolean detailsScrolling = false;
    /**
     * Set to 1 by scrollDetailsToBottom, with the attempt counter set to 0, before it may defer
     * the scroll to a posted task. Every finished, skipped or reset scroll sets both back to 0.
     */
    public int pendingScrollState = 0;
    public int pendingScrollAttempts = 0;
    /**
     * Adapter position of the spotlighted episode, or -1 while the spotlight is hidden.
     * moveSpotlightEpisode adds its direction to this to reach a neighbouring episode.
     */
    public int spotlightEpisodeIndex = -1;
    public boolean spotlightVisible = false;
    /**
     * Cleared each time a new episode is spotlighted. Together with the ellipsis check, it decides
     * whether showEpisodeSpotlightDialog opens the full-description dialog.
     */
    public boolean descriptionFullyShown = false;
    /**
     * Registered in onCreate for the local "episode_progress_updated" broadcast and unregistered
     * in onDestroy.
     */
    public final ProgressUpdateReceiver progressReceiver = new ProgressUpdateReceiver(this, 2);
    /**
     * loadExecutor and episodesExecutor are single-thread executors. The episode load and the
     * progress load in loadEpisodesAsync therefore run side by side, each in order on its own
     * thread. loadExecutor also carries the start/resume lookups and the credentials load.
     */
    public final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService episodesExecutor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean episodeSyncRunning = new AtomicBoolean(false);
    /**
     * Main-thread handler for results posted from background threads. finishEnterTransition clears
     * only uiHandler, so posts made here survive that clear.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 means unknown. onCreate finishes the activity if either id is still -1 after the intent,
     * the session and the serie have been tried.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    public boolean startResumeRefreshing = false;
    /**
     * Focus hints read by updateStartResumeButtonUi. When the button becomes enabled and either
     * hint is set, the button takes focus and both hints are cleared.
     */
    public boolean restoreFocusPending = false;
    public boolean focusWanted = true;
    /**
     * True until a start/resume result first selects a season. onActivityResult clears it so the
     * season of the episode just played wins instead.
     */
    public boolean seasonSelectionPending = true;
    public boolean pendingSeasonSelection = false;
    /**
     * Kept separate from mainHandler because finishEnterTransition removes every callback queued
     * here, including the zero-delay task onCreate posts.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Makes finishEnterTransition one-shot, so the postponed window enter transition is started
     * exactly once.
     */
    public boolean enterTransitionFinished = false;
    /**
     * Set while a provider metadata request runs. loadMetadataAsync refuses to start a second one,
     * resolveIdApiAndLoadMetadata returns early, and the TMDB flow skips its fallback while it is
     * set.
     */
    public final AtomicBoolean detailsLoading = new AtomicBoolean(false);
    /**
     * Lock shared by detailsFuture and futureSerieId, so that checking and replacing the pending
     * request is one atomic step.
     */
    public final Object futureLock = new Object();
    public int futureSerieId = -1;
    /**
     * Set in onCreate when TMDB is enabled and an id is known; the header texts then start hidden.
     * loadPendingRemoteDetails consumes the flag, setting it false, when it falls back to showing
     * the local data.
     */
    public boolean remoteLoadAllowed = false;
    /**
     * Once true, loadBackdrop shows the default image rather than an empty view when no usable URL
     * is given.
     */
    public boolean fallbackApplied = false;
    /**
     * 1 after an empty or freshly started backdrop load, 2 after the default image is shown. When
     * it is 3 on entry, loadBackdrop crossfades the new image in.
     */
    public int backdropState = 1;
    /**
     * Lets the TMDB flow try resolving a missing id through the provider only once; later calls
     * fall through to the local fallback.
     */
    public boolean tmdbResolveAttempted = false;
    /**
     * Prevents a second background trailer load from starting. It is volatile so that a write from
     * another thread is seen on the main thread.
     */
    public volatile boolean trailerLoading = false;
    // Per-season details cache
    public final HashMap<Integer, EpisodeMetadataUpdate> seasonDetailsCache = new HashMap<>();
    /**
     * Seasons already requested from TMDB. loadSeasonDetails skips any season in this set, so
     * prefetching and manual selection never request the same season twice.
     */
    public final HashSet<Integer> seasonLoadRequested = new HashSet<>();
    /**
     * One-shot flag. prefetchSeasons queues all seasons at most once per activity.
     */
    public boolean seasonsPrefetched = false;
    /**
     * Four threads for TMDB details and trailer work, six for per-season requests, so prefetched
     * seasons can load in parallel. Both pools are shut down in onDestroy.
     */
    public final ExecutorService tmdbExecutor = Executors.newFixedThreadPool(4);
    public final ExecutorService seasonExecutor = Executors.newFixedThreadPool(6);
    /**
     * -1 until selectSeason runs. prefetchSeasons moves this season to the front of its request
     * order.
     */
    public int selectedSeason = -1;
    public final EpisodeFocusListener episodeFocusListener = new EpisodeFocusListener(this, 18);

    static {
        RequestOptions defaultOptions = (RequestOptions) ((RequestOptions) ((RequestOptions) new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)).override(Integer.MIN_VALUE, Integer.MIN_VALUE)).lock();
    }

    /**
     * Adds episode objects to target. A JSONObject is added as is; from a JSONArray only its
     * object elements are copied; a string is parsed when it starts with "{". Null, JSON null and
     * other types add nothing. A parse failure is logged and swallowed, so one malformed entry
     * does not stop the caller's loop.
     */
    public static void appendSeasonEpisodeEntry(JSONArray target, Object entry) {
        if (entry != null && entry != JSONObject.NULL) {
            try {
                if (entry instanceof JSONObject) {
                    target.put(entry);
                    return;
                }
                if (entry instanceof JSONArray) {
                    JSONArray entries = (JSONArray) entry;
                    for (int i = 0; i < entries.length(); i++) {
                        Object item = entries.opt(i);
                        if (item instanceof JSONObject) {
                            target.put(item);
                        }
                    }
                    return;
                }
                if (entry instanceof String) {
                    String text = ((String) entry).trim();
                    if (text.startsWith("{")) {
                        target.put(new JSONObject(text));
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "appendSeasonEpisodeEntry: entr\u00c3\u00a9e \u00c3\u00a9pisode ignor\u00c3\u00a9e", e);
            }
        }
    }

    /**
     * Null-tolerant alpha setter, because several header views are optional in the layout.
     */
    public static void setViewAlpha(View view, float alpha) {
        if (view == null) {
            return;
        }
        view.setAlpha(alpha);
    }

    /**
     * Returns the elapsedRealtime mark that logApiSuccess and logApiFailure subtract from.
     * elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so elapsed
     * times stay valid.
     */
    public static long logApiStart(String operation, String details) {
        long start = SystemClock.elapsedRealtime();
        if (TextUtils.isEmpty(details)) {
            Log.d(TAG, "[API PERF] START ".concat(operation));
        } else {
            Log.d(TAG, "[API PERF] START " + operation + " | " + details);
        }
        return start;
    }

    /**
     * Builds the credits line from at most two directors and then at most three cast members,
     * dropping case-insensitive repeats. Example: directors "A, B, C" and cast "b, D, E, F" give
     * "A, B, D, E, F". "C" is past the director limit, and "b" repeats "B" without using up a cast
     * slot. Returns "" when nothing is left.
     */
    public static String joinDistinctValues(String directors, String cast) {
        ArrayList<String> values = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        addDistinctValues(values, seen, directors, 2);
        addDistinctValues(values, seen, cast, 3);
        if (values.isEmpty()) {
            return "";
        }
        return TextUtils.join(", ", values);
    }

    /**
     * First URL found by extractUrls, or null when the value holds none.
     */
    public static String firstUrl(String value) {
        ArrayList<String> urls = extractUrls(value);
        return urls.isEmpty() ? null : urls.get(0);
    }

    /**
     * Returns null unless all three values are non-empty, and also when the IptvApi constructor
     * throws. Callers treat null as "no provider access yet".
     */
    public static IptvApi buildIdApi(String serverUrl, String username, String password) {
        if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            try {
                return new IptvApi(serverUrl, username, password);
            } catch (Exception e) {
                Log.w(TAG, "createIdApi: impossible d'instancier IdAPI", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Looks for a TMDB id in several places, in this order: string extras "tmdb_id", "tmdbId" and
     * "tmdb"; the same keys as strings and then ints inside the "data" bundle; int extras; long
     * extras. The first value found is passed through normalizeTmdbId. Returns null when no value
     * is found.
     */
    public static String tmdbIdFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        String value = intent.getStringExtra("tmdb_id");
        if (TextUtils.isEmpty(value)) {
            value = intent.getStringExtra("tmdbId");
        }
        if (TextUtils.isEmpty(value)) {
            value = intent.getStringExtra("tmdb");
        }
        if (TextUtils.isEmpty(value)) {
            Bundle data = intent.getBundleExtra("data");
            if (data != null) {
                value = data.getString("tmdb_id");
                if (TextUtils.isEmpty(value)) {
                    value = data.getString("tmdbId");
                }
                if (TextUtils.isEmpty(value)) {
                    value = data.getString("tmdb");
                }
                if (TextUtils.isEmpty(value)) {
                    // Bundle.getInt returns the default when a key holds another type, so ids
                    // stored as numbers are probed here only after the string reads gave nothing.
                    // Only positive numbers count.
                    int intValue = data.getInt("tmdb_id", 0);
                    if (intValue <= 0) {
                        intValue = data.getInt("tmdbId", 0);
                    }
                    if (intValue <= 0) {
                        intValue = data.getInt("tmdb", 0);
                    }
                    if (intValue > 0) {
                        value = String.valueOf(intValue);
                    }
                }
            }
        }
        // Intent.getIntExtra and getLongExtra each return the default for a value of the other
        // type, so an id stored as int is found here and one stored as long only in the next
        // block.
        if (TextUtils.isEmpty(value)) {
            int intExtra = intent.getIntExtra("tmdb_id", 0);
            if (intExtra <= 0) {
                intExtra = intent.getIntExtra("tmdbId", 0);
            }
            if (intExtra <= 0) {
                intExtra = intent.getIntExtra("tmdb", 0);
            }
            if (intExtra > 0) {
                value = String.valueOf(intExtra);
            }
        }
        if (TextUtils.isEmpty(value)) {
            long longExtra = intent.getLongExtra("tmdb_id", 0L);
            if (longExtra <= 0L) {
                longExtra = intent.getLongExtra("tmdbId", 0L);
            }
            if (longExtra <= 0L) {
                longExtra = intent.getLongExtra("tmdb", 0L);
            }
            if (longExtra > 0L) {
                value = String.valueOf(longExtra);
            }
        }
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return normalizeTmdbId(value);
    }

    /**
     * Checks five key spellings, first as strings through normalizeTmdbId (which also accepts
     * "1399.0" or a page address) and then as positive ints. Returns the first hit, or null.
     */
    public static String extractTmdbId(JSONObject object) {
        if (object == null) {
            return null;
        }
        String[] keys = {"tmdb_id", "tmdb", "tmdbId", "tmdbid", "id_tmdb"};
        for (int i = 0; i < 5; i++) {
            String value = normalizeTmdbId(object.optString(keys[i], null));
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        for (int i = 0; i < 5; i++) {
            int optInt = object.optInt(keys[i], 0);
            if (optInt > 0) {
                return String.valueOf(optInt);
            }
        }
        return null;
    }

    /**
     * Searches the places providers put a TMDB id, in this order: the "info" object, "info" given
     * as a JSON string, "serie_data", "series_data", "movie_data", "data", then the top level. The
     * first non-empty result wins.
     */
    public static String resolveTmdbId(JSONObject object) {
        if (object == null) {
            return null;
        }
        String fromInfo = extractTmdbId(object.optJSONObject("info"));
        if (!TextUtils.isEmpty(fromInfo)) {
            return fromInfo;
        }
        // Some responses carry "info" as a JSON string rather than an object. It is parsed here,
        // and a parse failure is ignored so the search moves on.
        Object info = object.opt("info");
        if (info instanceof String) {
            String infoText = ((String) info).trim();
            if (!TextUtils.isEmpty(infoText) && infoText.startsWith("{")) {
                try {
                    String fromInfoText = extractTmdbId(new JSONObject(infoText));
                    if (!TextUtils.isEmpty(fromInfoText)) {
                        return fromInfoText;
                    }
                } catch (Exception e) {}
            }
        }
        String fromSerieData = extractTmdbId(object.optJSONObject("serie_data"));
        if (!TextUtils.isEmpty(fromSerieData)) {
            return fromSerieData;
        }
        String fromSeriesData = extractTmdbId(object.optJSONObject("series_data"));
        if (!TextUtils.isEmpty(fromSeriesData)) {
            return fromSeriesData;
        }
        String fromMovieData = extractTmdbId(object.optJSONObject("movie_data"));
        if (!TextUtils.isEmpty(fromMovieData)) {
            return fromMovieData;
        }
        JSONObject data = object.optJSONObject("data");
        if (data != null) {
            String fromData = extractTmdbId(data);
            if (!TextUtils.isEmpty(fromData)) {
                return fromData;
            }
        }
        return extractTmdbId(object);
    }

    /**
     * Returns the distinct http(s) URLs in value, in order of appearance, or an empty list.
     * Example: a bracketed, quoted list of two URLs separated by a comma loses its brackets and
     * quotes, and each URL then ends at the comma, giving two entries.
     */
    public static ArrayList<String> extractUrls(String value) {
        ArrayList<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return urls;
        }
        // Turns escaped slashes back into plain slashes and strips JSON list punctuation. A URL
        // list stored as JSON text then reads as plain comma-separated text for the regex.
        String cleaned = value.replace("\\/", "/").replace("[", "").replace("]", "").replace("\"", "");
        Matcher matcher = Pattern.compile("(https?://[^\\s,\\]\"]+)").matcher(cleaned);
        while (matcher.find()) {
            String url = matcher.group(1);
            if (!TextUtils.isEmpty(url) && !urls.contains(url)) {
                urls.add(url);
            }
        }
        if (urls.isEmpty()) {
            String trimmed = cleaned.trim();
            if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
                urls.add(trimmed);
            }
        }
        return urls;
    }

    /**
     * Linear search across every season list. It returns the first episode whose id equals
     * episodeId, and null for a null id, a null or empty map, or no match.
     */
    public static EpisodeEntity findEpisodeById(String episodeId, Map<Integer, List<EpisodeEntity>> episodesMap) {
        if (episodeId != null && episodesMap != null && !episodesMap.isEmpty()) {
            for (List<EpisodeEntity> episodes : episodesMap.values()) {
                if (episodes == null) {
                    continue;
                }
                for (EpisodeEntity episode : episodes) {
                    if (episodeId.equals(episode.id)) {
                        return episode;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reports -1 as the elapsed time when no positive start mark is given, and "unknown" as the
     * reason when error is null.
     */
    public static void logApiFailure(String operation, Throwable error, long start) {
        long elapsed = start > 0L ? SystemClock.elapsedRealtime() - start : -1L;
        String reason = error != null ? error.getClass().getSimpleName() + ": " + error.getMessage() : "unknown";
        Log.w(TAG, "[API PERF] FAIL " + operation + " | elapsedMs=" + elapsed + " | " + reason, error);
    }

    public static void logApiSuccess(long start, String operation, String details) {
        long elapsed = SystemClock.elapsedRealtime() - start;
        if (TextUtils.isEmpty(details)) {
            Log.d(TAG, "[API PERF] OK " + operation + " | elapsedMs=" + elapsed);
        } else {
            Log.d(TAG, "[API PERF] OK " + operation + " | elapsedMs=" + elapsed + " | " + details);
        }
    }

    /**
     * Returns the first URL found in the earliest argument that yields one, trimmed, while
     * skipping "[]" and "null". Example: with an empty first argument and a second holding a URL,
     * the second's URL is returned. Returns null with no arguments or no URL.
     */
    public static String firstValidUrl(String... values) {
        if (values.length == 0) {
            return null;
        }
        for (String value : values) {
            String url = firstUrl(value);
            if (!TextUtils.isEmpty(url)) {
                String trimmed = url.trim();
                if (!trimmed.isEmpty() && !"[]".equals(trimmed) && !"null".equalsIgnoreCase(trimmed)) {
                    return trimmed;
                }
            }
        }
        return null;
    }

    /**
     * value must not be null. It is lower-cased and matched against known "no description" texts,
     * both as is and with "…", ".", "!", "?" and ":" removed. Example: "No description available."
     * becomes "no description available" and matches. "null", "n/a", "na" and "-" match only
     * without the stripping.
     */
    public static boolean isPlaceholderDescription(String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        String stripped = lower.replace("\u2026", "").replace(".", "").replace("!", "").replace("?", "").replace(":", "")
                .trim();
        return "null".equals(lower) || "n/a".equals(lower) || "na".equals(lower) || "-".equals(lower)
                || "description indisponible".equals(lower) || "aucune description disponible".equals(lower)
                || "no description available".equals(lower) || "description unavailable".equals(lower)
                || "description indisponible".equals(stripped) || "aucune description disponible".equals(stripped)
                || "no description available".equals(stripped) || "description unavailable".equals(stripped);
    }

    /**
     * True only when candidate holds a usable URL and other has none or a different first URL. Two
     * values carrying the same image give false, so a poster is not reused as a backdrop.
     */
    public static boolean isDistinctImageUrl(String candidate, String other) {
        String candidateUrl = firstUrl(candidate);
        boolean empty = TextUtils.isEmpty(candidateUrl);
        boolean distinct = false;
        if (!empty && !"[]".equals(candidateUrl) && !"null".equalsIgnoreCase(candidateUrl)) {
            String otherUrl = firstUrl(other);
            if (TextUtils.isEmpty(otherUrl) || !TextUtils.equals(candidateUrl, otherUrl)) {
                distinct = true;
            }
        }
        return distinct;
    }

    /**
     * Checks for the TMDB image path. loadBackdrop uses this to resize through TmdbApi and to skip
     * the vignette for such images.
     */
    public static boolean isTmdbImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains("image.tmdb.org/t/p/");
    }

    /**
     * Returns cleanDescription's text unless raw contains markup or entities, in which case
     * Html.fromHtml gets a first try. Its result is used when it is non-empty and not a
     * placeholder; otherwise the regex-cleaned text is kept. When cleanDescription gives null,
     * null is returned without trying HTML.
     */
    public static String normalizeEpisodeDescription(String raw) {
        String cleaned = cleanDescription(raw);
        if (cleaned == null) {
            return null;
        }
        // Without '<' or '&' there is nothing for the HTML parser to decode, so the cheaper regex
        // result is final.
        if (TextUtils.isEmpty(raw) || raw.indexOf('<') < 0 && raw.indexOf('&') < 0) {
            return cleaned;
        }
        try {
            // Escaped "\n" sequences become real newlines first. A flag of 0 selects the legacy
            // parsing mode, where block tags such as paragraphs become blank lines.
            String html = Html.fromHtml(raw.replace("\\n", "\n").replace("\\r", "").trim(), 0).toString().trim();
            if (!TextUtils.isEmpty(html) && !isPlaceholderDescription(html)) {
                return html;
            }
        } catch (Exception e) {
            Log.w(TAG, "normalizeEpisodeDescription: fallback HTML", e);
        }
        return cleaned;
    }

    /**
     * Normalizes provider text. Escaped line breaks become real ones, <br> tags become newlines,
     * other tags become spaces, and five common entities are decoded. Spaces around line breaks
     * are collapsed. Example: "Line one<br/>Line&amp;two" becomes "Line one\nLine&two". Returns
     * null for null, blank or placeholder text.
     */
    public static String cleanDescription(String raw) {
        if (raw == null) {
            return null;
        }
        // Providers send line breaks as the two characters backslash and n, and pad with
        // non-breaking spaces. Both are converted before trimming, so an all-padding value comes
        // out empty.
        String trimmed = raw.replace("\\n", "\n").replace("\\r", "").replace('\u00a0', ' ').trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        String withBreaks = BR_TAG_PATTERN.matcher(trimmed).replaceAll("\n");
        String withoutTags = HTML_TAG_PATTERN.matcher(withBreaks).replaceAll(" ").replace("&nbsp;", " ")
                .replace("&amp;", "&").replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'");
        String collapsed = WHITESPACE_PATTERN.matcher(withoutTags).replaceAll(" ").replace(" \n", "\n")
                .replace("\n ", "\n").trim();
        if (!collapsed.isEmpty() && !isPlaceholderDescription(collapsed)) {
            return collapsed;
        }
        return null;
    }

    /**
     * Reduces any id-like text to its digits, or returns null. It tries, in order: plain digits;
     * the ".0" suffix form ("3267.0" gives "3267"); a themoviedb.org page path; a label such as
     * "tmdb_id=1399"; a single bare number. "0", "null" and "n/a" are rejected.
     */
    public static String normalizeTmdbId(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String id = value.trim();
        // Strips one pair of surrounding quotes, so "\"1399\"" reads as 1399. The length check
        // keeps a lone quote character from becoming an empty substring.
        if (id.startsWith("\"") && id.endsWith("\"") && id.length() > 1) {
            id = id.substring(1, id.length() - 1).trim();
        }
        if (!id.isEmpty() && !"null".equalsIgnoreCase(id) && !"n/a".equalsIgnoreCase(id) && !"0".equals(id)) {
            if (id.matches("\\d+")) {
                return id;
            }
            Matcher suffixMatcher = NUMERIC_SUFFIX_PATTERN.matcher(id);
            if (suffixMatcher.matches()) {
                return suffixMatcher.group(1);
            }
            Matcher urlMatcher = TMDB_URL_PATTERN.matcher(id);
            if (urlMatcher.find()) {
                return urlMatcher.group(1);
            }
            Matcher idMatcher = TMDB_ID_PATTERN.matcher(id);
            if (idMatcher.find()) {
                return idMatcher.group(1);
            }
            // Accept a bare number only when it is the single one in the value
            Matcher digitsMatcher = DIGITS_PATTERN.matcher(id);
            int count = 0;
            String found = null;
            // Example: "S1" gives "1". "S1E2" holds two numbers, so the loop resets found and the
            // result is null.
            while (digitsMatcher.find()) {
                String digits = digitsMatcher.group();
                if (TextUtils.isEmpty(digits)) {
                    continue;
                }
                if (++count > 1) {
                    found = null;
                    break;
                }
                found = digits;
            }
            if (!TextUtils.isEmpty(found)) {
                return found;
            }
            return null;
        }
        return null;
    }

    /**
     * Turns one season's value into an array of episode objects. An array is returned as is; a
     * string is parsed as an array or an object; an object is read key by key. Numeric keys come
     * first in numeric order, then the other keys in alphabetical order. Returns null when nothing
     * usable is found.
     */
    public static JSONArray resolveSeasonEpisodesArray(Object value) {
        JSONArray result = null;
        if (value != null && value != JSONObject.NULL) {
            if (value instanceof JSONArray) {
                return (JSONArray) value;
            }
            if (value instanceof String) {
                String text = ((String) value).trim();
                if (TextUtils.isEmpty(text)) {
                    return null;
                }
                try {
                    if (text.startsWith("[")) {
                        return new JSONArray(text);
                    }
                    if (text.startsWith("{")) {
                        return resolveSeasonEpisodesArray(new JSONObject(text));
                    }
                } catch (Exception e) {
                    Log.w(TAG, "resolveSeasonEpisodesArray: impossible de parser la saison JSON string", e);
                }
                return null;
            }
            if (!(value instanceof JSONObject)) {
                return null;
            }
            JSONObject object = (JSONObject) value;
            JSONArray entries = new JSONArray();
            ArrayList<String> numericKeys = new ArrayList<>();
            ArrayList<String> otherKeys = new ArrayList<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Integer number = null;
                try {
                    number = Integer.parseInt(key);
                } catch (Exception e) {}
                if (number != null) {
                    numericKeys.add(key);
                    continue;
                }
                otherKeys.add(key);
            }
            // Numeric order rather than text order. Keys "10", "2" and "a" give episodes from "2",
            // then "10", then "a".
            Collections.sort(numericKeys, (a, b) -> Integer.compare(Integer.parseInt(a), Integer.parseInt(b)));
            Collections.sort(otherKeys);
            for (String numericKey : numericKeys) {
                // The original key is used for the lookup, so a key such as "01" is read back as
                // given.
                appendSeasonEpisodeEntry(entries, object.opt(numericKey));
            }
            for (String key : otherKeys) {
                appendSeasonEpisodeEntry(entries, object.opt(key));
            }
            if (entries.length() > 0) {
                result = entries;
            }
        }
        return result;
    }

    /**
     * Splits raw on commas and appends up to max new trimmed values to values. It records each one
     * in lower case in seen, so a repeat in any case is skipped without counting towards max.
     * Null, blank, "null" and "[]" add nothing.
     */
    public static void addDistinctValues(ArrayList<String> values, HashSet<String> seen, String raw, int max) {
        if (raw != null && !raw.trim().isEmpty() && max > 0) {
            String trimmed = raw.trim();
            if (!"null".equalsIgnoreCase(trimmed) && !"[]".equals(trimmed)) {
                String[] parts = trimmed.split(",");
                int added = 0;
                for (String part : parts) {
                    String value = part.trim();
                    if (!value.isEmpty()) {
                        String key = value.toLowerCase(Locale.US);
                        if (!seen.contains(key)) {
                            values.add(value);
                            seen.add(key);
                            if (++added >= max) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Undoes the hiding that onCreate applies while remote details are awaited. It shows the
     * header rows and makes the summary clickable and focusable again.
     */
    public final void resetHeaderAlpha() {
        setViewAlpha(summaryText, 1f);
        if (summaryText != null) {
            summaryText.setClickable(true);
            summaryText.setFocusable(true);
            summaryText.setFocusableInTouchMode(true);
        }
        View releaseRow = (releaseDateText != null) ? (View) releaseDateText.getParent() : null;
        setViewAlpha(releaseRow, 1f);
        setViewAlpha(ratingsRow, 1f);
        setViewAlpha(genreText, 1f);
        setViewAlpha(castText, 1f);
    }

    /**
     * Center-crops the backdrop and makes the header container transparent so the image shows
     * through.
     */
    public final void setupBackdropImage() {
        if (backdropImage != null) {
            backdropImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        View header = findViewById(R.id.headerContainer);
        if (header != null) {
            header.setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * Scrolls the horizontal season list to the row for season through a posted task. When the
     * adapter has no such season, it only logs and does nothing.
     */
    public final void scrollSeasonListToSeason(int season) {
        if (seasonRecycler != null) {
            SeasonAdapter adapter = seasonAdapter;
            if (adapter != null) {
                int pos = adapter.indexOfSeason(season);
                if (pos == -1) {
                    Log.w(TAG, "scrollSeasonListToSeason - Position not found for season " + season);
                    return;
                }
                seasonRecycler.post(new SerieDetailsTask3(this, pos, 0));
            }
        }
    }

    /**
     * Hides the whole rating item when the rating is null or its percent is 0 or less. Otherwise
     * the gauge is colored by band: 85 and above excellent, 70 to 84 good, 50 to 69 ok, below 50
     * bad. A percent of 72 therefore draws a 72 percent arc in the "good" color.
     */
    public final void bindRatingView(View container, CircularProgressIndicator gauge, TextView valueText,
                                     Rating2 rating) {
        if (container == null || gauge == null || valueText == null) return;
        if (rating == null || rating.percent <= 0) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        valueText.setText((String) rating.label);
        gauge.setTrackColor(ThemeColors.resolveColor(R.color.rating_track, this));
        int color;
        if (rating.percent >= 85) {
            color = ThemeColors.resolveColor(R.color.rating_excellent, this);
        } else if (rating.percent >= 70) {
            color = ThemeColors.resolveColor(R.color.rating_good, this);
        } else if (rating.percent >= 50) {
            color = ThemeColors.resolveColor(R.color.rating_ok, this);
        } else {
            color = ThemeColors.resolveColor(R.color.rating_bad, this);
        }
        gauge.setIndicatorColor(color);
        gauge.setProgress(rating.percent);
    }

    /**
     * Returns false and changes nothing until the adapter, the list and episode data all exist.
     * Callers keep their pending flags in that case and retry later. Once ready it always returns
     * true, selecting a season or just scrolling to a season that is already selected.
     */
    public final boolean applySeasonSelectionIfReady(String reason, Integer preferredSeason) {
        if (seasonAdapter == null || seasonRecycler == null || episodesBySeason == null || episodesBySeason.isEmpty()) {
            Log.d(TAG, "applySeasonSelectionIfReady - Not ready (reason=" + reason + ")");
            return false;
        }
        int season = -1;
        if (episodesBySeason != null && !episodesBySeason.isEmpty()) {
            // Season choice: the preferred season if it has episodes, else season 1, else the
            // lowest season number. Example: seasons {0, 2, 3} with no hint choose 0.
            if (preferredSeason != null && episodesBySeason.containsKey(preferredSeason)) {
                season = preferredSeason;
            } else if (episodesBySeason.containsKey(1)) {
                season = 1;
            } else {
                List<Integer> sorted = new ArrayList<>(episodesBySeason.keySet());
                Collections.sort(sorted);
                if (!sorted.isEmpty()) {
                    season = sorted.get(0);
                }
            }
        }
        if (season == -1) {
            Log.w(TAG, "applySeasonSelectionIfReady - No valid season (reason=" + reason + ")");
            return false;
        }

        if (seasonAdapter != null) {
            // The season counts as already applied only when the activity, the adapter's selection
            // and its loaded season all agree and episodes are bound. Then only the scroll is
            // repeated.
            boolean alreadySelected = (this.selectedSeason == season)
                    && (seasonAdapter.selectedSeason == season)
                    && (seasonAdapter.loadedSeason == season)
                    && seasonAdapter.episodeAdapter != null && seasonAdapter.episodeAdapter.episodes != null;
            if (!alreadySelected) {
                Log.d(TAG, "applySeasonSelection - Season=" + season + " reason=" + reason);

                // Update the adapter's selected season
                SeasonAdapter adapter = seasonAdapter;
                int previousSeason = adapter.selectedSeason;
                // Both the old and the new season rows are rebound, so the highlight moves from
                // one row to the other.
                if (season != previousSeason) {
                    int oldSelectedPos = adapter.indexOfSeason(previousSeason);
                    adapter.selectedSeason = season;
                    if (oldSelectedPos != -1) {
                        adapter.notifyItemChanged(oldSelectedPos);
                    }
                    int newSelectedPos = adapter.indexOfSeason(season);
                    if (newSelectedPos != -1) {
                        adapter.notifyItemChanged(newSelectedPos);
                    }
                }

                // Expand the season in the adapter
                seasonAdapter.expandedSeasons.put(season, Boolean.TRUE);

                if (seasonAdapter.recyclerView != null) {
                    int seasonPosition = seasonAdapter.indexOfSeason(season);
                    if (seasonPosition != RecyclerView.NO_POSITION) {
                        seasonAdapter.notifyItemChanged(seasonPosition);

                        List<EpisodeEntity> episodes = (List<EpisodeEntity>) seasonAdapter.episodesBySeason.get(season);
                        if (episodes != null && !episodes.isEmpty()) {
                            seasonAdapter.updateEpisodes(season, episodes);
                        }
                    }
                }

                // selectSeason also hides the spotlight and starts TMDB loading for this season,
                // so it runs before the scroll.
                selectSeason(season);
                scrollSeasonListToSeason(season);
            } else {
                scrollSeasonListToSeason(season);
            }
        }
        return true;
    }

    /**
     * Builds the season adapter on the first call and refreshes it on later calls. It attaches the
     * adapter to the list if needed, retries a season selection left pending from the player, and
     * starts season prefetching. With no episodes it only makes sure both maps exist and returns.
     */
    public final void setupSeasonAdapter() {
        if (episodesBySeason == null || episodesBySeason.isEmpty()) {
            Log.w(TAG, "setupSeasonAdapter - episodesMap is empty");
            if (episodesBySeason == null) {
                episodesBySeason = new HashMap<>();
            }
            if (episodeProgressMap == null) {
                episodeProgressMap = new ConcurrentHashMap<>();
            }
            return;
        }

        String seriePoster = serie != null ? serie.logoUrl : "";

        // The adapter gets a snapshot of the progress map taken at this moment, not the live
        // concurrent map.
        HashMap<String, EpisodeProgressEntity> progressMapCopy = new HashMap<>(episodeProgressMap);

        if (seasonAdapter == null) {
            seasonAdapter = new SeasonAdapter(this, episodesBySeason, seriePoster, progressMapCopy);
            seasonAdapter.setOnSeasonSelectedListener(new SeasonSelectedHandler(this, 5));
            seasonAdapter.setOnEpisodeClickListener(this);
            seasonAdapter.setOnEpisodeFocusListener(episodeFocusListener);
            seasonAdapter.recyclerView = seasonRecycler;
        } else {
            // Reuse the existing adapter and refresh its data
            HashMap<Integer, List<EpisodeEntity>> adapterEpisodes = seasonAdapter.episodesBySeason;
            // The adapter's own map and its sorted season list are rebuilt in place, so any
            // reference the adapter already holds sees the new data.
            adapterEpisodes.clear();
            if (episodesBySeason != null) {
                adapterEpisodes.putAll(episodesBySeason);
            }
            ArrayList<Integer> adapterSeasons = seasonAdapter.seasons;
            adapterSeasons.clear();
            adapterSeasons.addAll(adapterEpisodes.keySet());
            Collections.sort(adapterSeasons);
            seasonAdapter.fallbackCover = seriePoster;
            seasonAdapter.setExtraInfo(progressMapCopy);
            seasonAdapter.notifyDataSetChanged();

            // Reload the selected season if it still exists
            int adapterSelected = seasonAdapter.selectedSeason;
            // After a full refresh the open season's episode list is rebound, but only if that
            // season still exists.
            if (adapterSelected != -1 && adapterEpisodes.containsKey(adapterSelected)) {
                List<EpisodeEntity> selectedSeasonEpisodes = adapterEpisodes.get(seasonAdapter.selectedSeason);
                if (selectedSeasonEpisodes != null && !selectedSeasonEpisodes.isEmpty()) {
                    seasonAdapter.updateEpisodes(seasonAdapter.selectedSeason, selectedSeasonEpisodes);
                }
            }
        }

        // Attach the adapter to the RecyclerView if needed
        if (seasonRecycler != null) {
            RecyclerView.Adapter currentAdapter = seasonRecycler.getAdapter();
            if (currentAdapter != seasonAdapter) {
                seasonRecycler.setAdapter(seasonAdapter);
            }
        }

        // A season hint returned from the player may have arrived before the adapter existed. It
        // is applied here and cleared only if the selection succeeds.
        if (pendingSeasonSelection
                && applySeasonSelectionIfReady("player_return_pending", pendingSeasonFromPlayer)) {
            pendingSeasonSelection = false;
            pendingSeasonFromPlayer = null;
        }

        prefetchSeasons();
    }

    /**
     * With animate false, the views are swapped at once. Otherwise both views are briefly visible
     * while one fades out and the other fades in over 220 ms; pending fades are cancelled first so
     * a quick second call starts from known alpha values.
     */
    public final void crossfadeBackdropAndTitle(boolean showTitle, boolean animate) {
        if (titleLogoImage == null || nameText == null) return;
        if (!animate) {
            // Instant swap
            titleLogoImage.setAlpha(1f);
            nameText.setAlpha(1f);
            titleLogoImage.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            nameText.setVisibility(showTitle ? View.GONE : View.VISIBLE);
            return;
        }
        if (showTitle) {
            // Fade title in and hide name
            titleLogoImage.animate().cancel();
            nameText.animate().cancel();
            titleLogoImage.setAlpha(0f);
            titleLogoImage.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            nameText.setAlpha(1f);
            nameText.animate().alpha(0f).setDuration(220).withEndAction(new ViewActionRunnable(nameText, 11)).start();
            titleLogoImage.animate().alpha(1f).setDuration(220).start();
        } else {
            titleLogoImage.animate().cancel();
            nameText.animate().cancel();
            nameText.setAlpha(0f);
            nameText.setVisibility(View.VISIBLE);
            titleLogoImage.setVisibility(View.VISIBLE);
            titleLogoImage.setAlpha(1f);
            titleLogoImage.animate().alpha(0f).setDuration(220).withEndAction(new ViewActionRunnable(titleLogoImage, 12)).start();
            nameText.animate().alpha(1f).setDuration(220).start();
        }
    }

    /**
     * Needs the serie, a user id and a playlist id. With episodes loaded, the next-episode lookup
     * runs on loadExecutor using the current maps. Without episodes, it falls back to the database
     * path in setupStartResumeButtonFast. If a precondition fails, the button shows the loading
     * text and is disabled with its listeners removed.
     */
    public final void setupStartResumeButton() {
        Button button = (Button) findViewById(R.id.btnStartResume);
        if (button == null) {
            Log.e(TAG, "setupStartResumeButton - Erreur critique: Bouton R.id.btnStartResume non trouv\u00c3\u00a9!");
            return;
        }
        Log.d(TAG, "setupStartResumeButton - D\u00c3\u00a9marrage m\u00c3\u00a9thode. User=" + userId + ", Playlist="
                + playlistId);
        SerieEntity currentSerie = this.serie;
        if (currentSerie != null && userId != -1L && playlistId != -1L) {
            if (episodesBySeason != null && !episodesBySeason.isEmpty()) {
                Map<Integer, List<EpisodeEntity>> episodes = episodesBySeason;
                ConcurrentHashMap<String, EpisodeProgressEntity> progress = episodeProgressMap;
                Log.d(TAG, "setupStartResumeButton - Lancement recherche pour SerieID=" + this.serie.id);
                loadExecutor.execute(new i_2(22, this, progress, episodes, button));
                return;
            }
            Log.w(TAG, "setupStartResumeButton: EpisodesMap vide -> tentative rapide via DB.");
            setupStartResumeButtonFast();
            return;
        }
        boolean hasSerie = currentSerie != null;
        boolean userOk = userId != -1L;
        boolean playlistOk = playlistId != -1L;
        Log.w(TAG, "setupStartResumeButton: Abandon car pr\u00c3\u00a9conditions non remplies. SerieInfo? " + hasSerie
                + ", UserOK? " + userOk + ", PlaylistOK? " + playlistOk + ", EpisodesMap? "
                + (episodesBySeason != null && !episodesBySeason.isEmpty()));
        button.setText(getString(R.string.btn_chargement));
        button.setEnabled(false);
        button.setOnClickListener(null);
        button.setOnLongClickListener(null);
    }

    /**
     * Database-only variant, used while no episodes are in memory. It returns at once when
     * episodes exist or when the serie, the ids or the database are missing, and otherwise queues
     * its lookup on loadExecutor.
     */
    public final void setupStartResumeButtonFast() {
        Button button = (Button) findViewById(R.id.btnStartResume);
        if (button == null) {
            Log.e(TAG, "setupStartResumeButtonFast - Erreur critique: Bouton R.id.btnStartResume non trouv\u00c3\u00a9!");
            return;
        }
        if (serie != null && userId != -1L && playlistId != -1L && database != null) {
            if (episodesBySeason != null && !episodesBySeason.isEmpty()) {
                return;
            }
            int id = serie.id;
            loadExecutor.execute(new o_2(this, id, button, 18));
        }
    }

    /**
     * One-shot fallback when remote details will not arrive. It clears remoteLoadAllowed, shows
     * the local texts again, and loads a backdrop that differs from the poster. If none is left,
     * it shows the default image, sets state 2 and starts the postponed enter transition.
     */
    public final void loadPendingRemoteDetails() {
        if (remoteLoadAllowed && serie != null && !isFinishing() && !isDestroyed()) {
            remoteLoadAllowed = false;
            fallbackApplied = true;
            crossfadeBackdropAndTitle(false, false);
            displaySerieInfo();
            resetHeaderAlpha();
            String backdrop = firstValidUrl(backdropUrl, serie.getBackdropUrl());
            if (!isDistinctImageUrl(backdrop, firstValidUrl(posterUrl, serie.logoUrl))) {
                backdrop = null;
            }
            if (!TextUtils.isEmpty(backdrop)) {
                loadBackdrop(backdrop);
                return;
            }
            if (backdropImage != null) {
                setupBackdropImage();
                if (backdropImage != null) {
                    backdropImage.setVisibility(View.VISIBLE);
                    backdropImage.setImageResource(R.drawable.default_image);
                }
                backdropState = 2;
                finishEnterTransition();
            }
        }
    }

    /**
     * Packs everything the player needs. Resume is requested only when saved progress is positive
     * and the episode is not yet watched. The display name looks like "Name - S1E3", with unpadded
     * numbers. Provider credentials are added when getCredentials has them; on the main thread it
     * may return null and start a background load instead.
     */
    public final Intent buildPlayerIntent(EpisodeEntity episode, String ext) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        String episodeId = episode.id;
        intent.putExtra("episodeId", episodeId);
        intent.putExtra("serieId", serieId);
        intent.putExtra("episodeTitle", episode.getTitle());
        intent.putExtra("container_extension", ext);
        intent.putExtra("filmName", serie.name + " - S" + episode.season + "E" + episode.episodeNum);

        long startPosition = 0;
        boolean shouldResume = false;
        EpisodeProgressEntity progress = episodeProgressMap.get(episodeId);
        if (progress != null && progress.getProgress() > 0 && !progress.isWatched()) {
            startPosition = progress.getProgress();
            shouldResume = true;
        }
        intent.putExtra("start_position", startPosition);
        intent.putExtra("should_resume", shouldResume);
        intent.putExtra("direct_episode_click", true);

        intent.putExtra("userId", userId);
        intent.putExtra("playlistId", playlistId);

        LabelledValues idApi = getCredentials();
        if (idApi != null) {
            intent.putExtra("serverUrl", idApi.label);
            intent.putExtra("username", idApi.value);
            intent.putExtra("password", idApi.extra);
        }
        return intent;
    }

    /**
     * Gets a video id from a "v=" parameter (cut at the next "&") or from a short link path.
     * Example: a URL ending in watch?v=abc123&t=10 gives "abc123". A non-empty value with neither
     * marker is kept whole. With no id, a search for the series name plus the localized trailer
     * word is built. With no name either, a toast is shown.
     */
    public final void playTrailer(String trailerUrl) {
        String videoId = trailerUrl;
        Log.d(TAG, "Tentative de lecture de la bande-annonce pour la s\u00c3\u00a9rie. URL: " + trailerUrl);
        long start = System.currentTimeMillis();
        if (trailerUrl != null && !trailerUrl.isEmpty()) {
            try {
                if (trailerUrl.contains("v=")) {
                    videoId = trailerUrl.split("v=")[1];
                    int ampersand = videoId.indexOf('&');
                    if (ampersand != -1) {
                        videoId = videoId.substring(0, ampersand);
                    }
                } else if (trailerUrl.contains("youtu.be/")) {
                    videoId = trailerUrl.split("youtu.be/")[1];
                }
                Log.d(TAG, "[TIMER] extractYouTubeId SUCCESS: " + (System.currentTimeMillis() - start) + "ms");
            } catch (Exception e) {
                Log.d(TAG, "[TIMER] extractYouTubeId FAILED: " + (System.currentTimeMillis() - start) + "ms");
                videoId = null;
            }
        } else {
            videoId = null;
        }
        try {
            Uri webUri;
            Uri appUri;
            String searchQuery;
            if (!TextUtils.isEmpty(videoId)) {
                webUri = Uri.parse("https://www.youtube.com/watch?v=" + videoId);
                appUri = Uri.parse("vnd.youtube:" + videoId);
                searchQuery = null;
            } else {
                String title = "";
                SerieEntity currentSerie = this.serie;
                if (currentSerie != null) {
                    if (!TextUtils.isEmpty(currentSerie.nom)) {
                        title = this.serie.nom;
                    } else if (!TextUtils.isEmpty(this.serie.name)) {
                        title = this.serie.name;
                    }
                }
                if (!TextUtils.isEmpty(title)) {
                    Log.d(TAG, "Aucun ID de trailer, recherche de '" + title + " trailer' sur YouTube.");
                    searchQuery = title + " " + getString(R.string.search_trailer);
                    webUri = Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(searchQuery));
                    appUri = null;
                } else {
                    Log.w(TAG,
                            "Impossible de lancer la recherche de bande-annonce car le nom de la s\u00c3\u00a9rie est manquant.");
                    webUri = null;
                    appUri = null;
                    searchQuery = null;
                }
            }
            if (webUri == null) {
                AppUtils.makeToast(this, getString(R.string.toast_trailer_not_available), Toast.LENGTH_SHORT).show();
                return;
            }
            // A player the user chose earlier is tried first: the web URI, then the app URI, then
            // an in-app search.
            ComponentName preferred = AppUtils.getPreferredComponent(this, "pref_trailer_player_package",
                    "pref_trailer_player_activity");
            if (preferred != null) {
                boolean launched = AppUtils.launchComponent(this, preferred, webUri, null);
                if (!launched && appUri != null) {
                    launched = AppUtils.launchComponent(this, preferred, appUri, null);
                }
                // When neither URI opened and a search query exists, success rests on the in-app
                // search; otherwise it rests on whether a URI opened. On failure the saved choice
                // is cleared, a toast is shown, and the general player lookup below runs.
                if (!launched && searchQuery != null ? launchSearchInApp(preferred.getPackageName(), searchQuery)
                        : launched) {
                    return;
                }
                AppUtils.clearPreferredComponent(this, "pref_trailer_player_package", "pref_trailer_player_activity");
                AppUtils.makeToast(this, getString(R.string.toast_external_player_unavailable), Toast.LENGTH_SHORT)
                        .show();
            }
            // No video app found: the platform handles the web URI. One app: the URIs are tried
            // directly, then a search, and the method returns whatever the outcome. Several apps:
            // a chooser is shown, and the callback receives all three targets.
            ArrayList players = AppUtils.queryVideoApps(this);
            if (players.isEmpty()) {
                startActivity(new Intent(Intent.ACTION_VIEW, webUri));
                return;
            }
            if (players.size() == 1) {
                ResolveInfo player = (ResolveInfo) players.get(0);
                boolean launched = AppUtils.launchWithResolveInfo(this, player, webUri);
                if (!launched && appUri != null) {
                    launched = AppUtils.launchWithResolveInfo(this, player, appUri);
                }
                if (!launched && searchQuery != null && player.activityInfo != null) {
                    launchSearchInApp(player.activityInfo.packageName, searchQuery);
                }
                return;
            }
            AppUtils.showAppChooser(this, players, null, false,
                    new app.util.PlayerChoiceCallback(new AppDaoImpl(this, webUri, appUri, searchQuery, 16)), R.string.chooser_title_open_with);
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de l'ouverture de la bande-annonce.", e);
            AppUtils.makeToast(this, getString(R.string.toast_video_player_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Listeners are removed before cancel. ValueAnimator.cancel otherwise calls onAnimationCancel
     * and onAnimationEnd on them, which would run the end logic of a scroll that a new one is
     * replacing.
     */
    public final void cancelScrollAnimation() {
        ValueAnimator animator = this.scrollAnimator;
        if (animator != null) {
            animator.removeAllUpdateListeners();
            this.scrollAnimator.removeAllListeners();
            this.scrollAnimator.cancel();
            this.scrollAnimator = null;
        }
        detailsScrolling = false;
    }

    /**
     * Sets the pending-scroll markers first. If the scroll view has not been laid out (zero height
     * or no child), the maximum offset is still unknown, so the scroll is handed to a posted task
     * instead of running now.
     */
    public final void scrollDetailsToBottom() {
        ScrollView scroll = detailsScroll;
        if (scroll == null) {
            return;
        }
        pendingScrollState = 1;
        pendingScrollAttempts = 0;
        if (scroll.getHeight() > 0 && detailsScroll.getChildCount() != 0) {
            smoothScrollDetailsTo(getMaxDetailsScroll(), null);
            return;
        }
        detailsScroll.post(new SerieDetailsTask(this, 11));
    }

    /**
     * Clamps targetY to the range 0 to getMaxDetailsScroll. A target within 3 px of the current
     * position is treated as reached: state is cleared and focusAfter is focused through a post.
     * Otherwise the animation starts, and focusAfter is kept for its listeners.
     */
    public final void smoothScrollDetailsTo(int targetY, View focusAfter) {
        if (detailsScroll == null) {
            return;
        }
        int target = Math.max(0, Math.min(targetY, getMaxDetailsScroll()));
        if (Math.abs(target - detailsScroll.getScrollY()) <= 3) {
            detailsScrolling = false;
            pendingScrollState = 0;
            pendingScrollAttempts = 0;
            this.pendingFocusView = null;
            if (focusAfter != null) {
                focusAfter.post(new ViewActionRunnable(focusAfter, 6));
            }
            return;
        }
        this.pendingFocusView = focusAfter;
        ScrollView scroll = detailsScroll;
        if (scroll != null) {
            int scrollY = scroll.getScrollY();
            int distance = Math.abs(target - scrollY);
            if (distance > 3) {
                cancelScrollAnimation();
                detailsScrolling = true;
                // Duration grows with distance but stays between 220 and 520 ms. Example: 400 px
                // gives round(104) + 220 = 324 ms, and 2000 px gives 740, capped to 520.
                long duration = Math.max(220L, Math.min(520L, Math.round(distance * 0.26F) + 220L));
                scrollAnimator = ValueAnimator.ofInt(scrollY, target);
                scrollAnimator.setInterpolator(scrollInterpolator);
                scrollAnimator.setDuration(duration);
                scrollAnimator.addUpdateListener(new AnimationUpdateListener(this, 3));
                scrollAnimator.addListener(new y_2(this, 2));
                scrollAnimator.start();
            }
        }
    }

    /**
     * detailsLoading is claimed with compareAndSet, so only one provider request is in flight. The
     * request goes through fetchSeriesInfo, which may reuse a matching pending future. A success
     * handler, an error handler and a completion callback are chained on it.
     */
    public final void loadMetadataAsync(IptvApi api) {
        if (serie != null && !isFinishing() && !isDestroyed()) {
            if (!detailsLoading.compareAndSet(false, true)) {
                return;
            }
            fetchSeriesInfo(serie.id, "metadata", api).thenAccept(new SerieInfoConsumer(this, 1))
                    .exceptionally(new SerieErrorHandler(this, 1)).whenComplete(new SerieDetailsCallback(this, 1));
        }
    }

    /**
     * Loads the first URL in backdropUrlStr into the backdrop through Glide. The second URL, if
     * any, goes to the result listener together with the first. An empty input shows either the
     * default image (state 2, once fallbackApplied) or an empty view (state 1).
     */
    public final void loadBackdrop(String backdropUrlStr) {
        ArrayList<String> candidates = extractUrls(backdropUrlStr);

        String firstChecked = !candidates.isEmpty() ? candidates.get(0) : firstUrl(backdropUrlStr);
        final String secondChecked = candidates.size() > 1 ? candidates.get(1) : null;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Screen size clamped to at least 1 px per side, so the Glide override and TMDB resizing
        // never get a zero size.
        Pair<Integer, Integer> screenSize = new Pair<>(
                Math.max(1, displayMetrics.widthPixels),
                Math.max(1, displayMetrics.heightPixels)
        );
        // The enter transition starts now instead of waiting for the image, so the screen is not
        // held back by a slow download.
        finishEnterTransition();

        if (TextUtils.isEmpty(firstChecked)) {
            if (fallbackApplied) {
                setupBackdropImage();
                if (backdropImage != null) {
                    backdropImage.setVisibility(View.VISIBLE);
                    backdropImage.setImageResource(R.drawable.default_image);
                }
                backdropState = 2;
            } else {
                setupBackdropImage();
                if (backdropImage != null) {
                    backdropImage.setVisibility(View.VISIBLE);
                    backdropImage.setImageDrawable(null);
                }
                backdropState = 1;
            }
            return;
        }

        // Read before the state is reset to 1 below, because a previous state of 3 decides whether
        // this load crossfades.
        boolean hideTitleTransition = backdropState == 3;
        setupBackdropImage();
        backdropImage.setVisibility(View.VISIBLE);
        backdropState = 1;

        boolean isTmdb = isTmdbImageUrl(firstChecked);
        // TMDB images are requested at a width matched to the screen. If TmdbApi returns nothing,
        // the original URL is used.
        String baseTmdb = isTmdb ? TmdbApi.resizeImageUrl(1, screenSize.first, firstChecked) : firstChecked;
        if (TextUtils.isEmpty(baseTmdb)) baseTmdb = firstChecked;

        BaseRequestOptions baseOptions = new RequestOptions();
        DiskCacheStrategy diskCache = DiskCacheStrategy.ALL;
        BaseRequestOptions sizedOptions = (RequestOptions) ((RequestOptions) baseOptions.diskCacheStrategy(diskCache))
                .override(screenSize.first, screenSize.second);
        DownsampleStrategy downsample = DownsampleStrategy.CENTER_INSIDE;
        BaseRequestOptions downsampledOptions = (RequestOptions) sizedOptions.set(DownsampleStrategy.OPTION, downsample);
        com.bumptech.glide.Priority priority = com.bumptech.glide.Priority.IMMEDIATE;
        BaseRequestOptions prioritizedOptions = (RequestOptions) downsampledOptions.priority(priority);
        // Both paths center-crop. Only non-TMDB images also get VignetteTransformation layered on
        // top.
        RequestOptions mainOptions = isTmdb
                ? (RequestOptions) prioritizedOptions.transform(new CenterCrop())
                : (RequestOptions) prioritizedOptions.transform(new MultiTransformation<>(new CenterCrop(), new VignetteTransformation()));

        // The preview request skips transformation for non-TMDB images, so it decodes faster than
        // the main request. TMDB images are still center-cropped here to match the main image's
        // framing.
        BaseRequestOptions fallbackBase = (RequestOptions) ((RequestOptions) ((RequestOptions) new RequestOptions()
                .dontTransform()).diskCacheStrategy(diskCache)).override(screenSize.first, screenSize.second);
        BaseRequestOptions fallbackOptions = (RequestOptions) ((RequestOptions) fallbackBase
                .set(DownsampleStrategy.OPTION, downsample)).priority(priority);
        BaseRequestOptions fallbackTransforms = isTmdb
                ? (RequestOptions) fallbackOptions.transform(new CenterCrop())
                : fallbackOptions;

        RequestBuilder thumb = Glide.with(this)
                .load(baseTmdb)
                .apply(fallbackTransforms);

        // For TMDB, an alternate image URL from fallbackImageUrl becomes the preview when it
        // differs from the main URL, and keeps the plain preview as its own preview. This forms a
        // three-step chain ending in the full image.
        if (isTmdb) {
            String mdUrlForThumb = TmdbApi.fallbackImageUrl(1, screenSize.first, baseTmdb);
            if (!TextUtils.isEmpty(mdUrlForThumb) && !TextUtils.equals(mdUrlForThumb, baseTmdb)) {
                BaseRequestOptions mdBase = (RequestOptions) ((RequestOptions) new RequestOptions()
                        .diskCacheStrategy(diskCache)).override(screenSize.first, screenSize.second);
                RequestOptions mdTransforms = (RequestOptions) ((RequestOptions) ((RequestOptions) mdBase
                        .set(DownsampleStrategy.OPTION, downsample)).priority(priority))
                        .transform(new CenterCrop());
                thumb = Glide.with(this)
                        .load(mdUrlForThumb)
                        .apply(mdTransforms)
                        .thumbnail(thumb);
            }
        }

        // The full request shows the preview chain until it completes, and SerieImageCallback
        // receives the result together with both candidate URLs.
        RequestBuilder finalRequest = Glide.with(this)
                .load(baseTmdb)
                .apply(mainOptions)
                .thumbnail(thumb)
                .listener(new SerieImageCallback(this, secondChecked, firstChecked));

        (hideTitleTransition ? finalRequest.transition(DrawableTransitionOptions.withCrossFade(150)) : finalRequest).into(backdropImage);
    }

    /**
     * One-shot: it starts the postponed enter transition and then removes every callback queued on
     * uiHandler, including the zero-delay task onCreate posted there.
     */
    public final void finishEnterTransition() {
        if (!enterTransitionFinished) {
            enterTransitionFinished = true;
            startPostponedEnterTransition();
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Fills the header texts. Each field prefers its non-empty override and otherwise uses the
     * serie field, then the ratings row and the more-info button are refreshed. Both serie and the
     * text views are used without null checks, so it must run after onCreate has found them and
     * set serie.
     */
    public final void displaySerieInfo() {
        Log.d(TAG, "displaySerieInfo - Affichage infos textuelles pour: " + (serie != null ? serie.name : "null"));
        nameText.setText(this.serie.name);
        nameText.setSelected(true);

        String plotValue = !TextUtils.isEmpty(summaryOverride) ? summaryOverride : this.serie.plot;
        if (!TextUtils.isEmpty(plotValue)) {
            summaryText.setText(plotValue);
        } else {
            summaryText.setText(getString(R.string.btn_resume_indisponible));
        }
        updateRatingsRow();
        // Dates are tried as yyyy-MM-dd and then as dd/MM/yyyy. Example: "2011-04-17" is shown in
        // the device locale's long date format. Text that matches neither format is shown
        // unchanged. Empty or "null" hides the row.
        String releaseValue = !TextUtils.isEmpty(releaseOverride) ? releaseOverride : this.serie.getDateSortie();
        if (!TextUtils.isEmpty(releaseValue) && !"null".equalsIgnoreCase(releaseValue)) {
            if (releaseValue != null && !releaseValue.isEmpty()) {
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
                Log.v(TAG, "formatAndDisplayDate - Tentative formatage pour: '" + releaseValue + "'");
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(releaseValue);
                    if (date != null) {
                        releaseValue = dateFormat.format(date);
                    }
                } catch (ParseException e) {
                    try {
                        Date date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(releaseValue);
                        if (date != null) {
                            releaseValue = dateFormat.format(date);
                        }
                    } catch (ParseException e1) {}
                }
                releaseDateText.setText(releaseValue);
                Log.v(TAG, "formatAndDisplayDate - R\u00c3\u00a9sultat: '" + releaseValue + "'");
                releaseDateText.setVisibility(View.VISIBLE);
            } else {
                releaseDateText.setVisibility(View.GONE);
            }
        } else {
            releaseDateText.setVisibility(View.GONE);
        }

        String genreValue = !TextUtils.isEmpty(genreOverride) ? genreOverride : this.serie.genre;
        if (genreValue != null && !genreValue.isEmpty() && !"null".equalsIgnoreCase(genreValue) && !"[]".equals(genreValue)) {
            genreText.setText(String.format(getString(R.string.text_genres_format), genreValue));
            genreText.setVisibility(View.VISIBLE);
        } else {
            genreText.setVisibility(View.GONE);
        }

        String castSourceValue = !TextUtils.isEmpty(castOverride) ? castOverride : this.serie.cast;
        String directorSourceValue = !TextUtils.isEmpty(directorOverride) ? directorOverride : this.serie.director;
        String castLine = joinDistinctValues(directorSourceValue, castSourceValue);
        if (!TextUtils.isEmpty(castLine)) {
            castText.setText(castLine);
            castText.setVisibility(View.VISIBLE);
        } else {
            castText.setVisibility(View.GONE);
        }

        // The genre line ends up with an icon and only the first three comma-separated genres.
        // Example: "Drama, Crime, Thriller, Mystery" shows "Drama, Crime, Thriller". This text
        // replaces the formatted line set just above.
        String genres = !TextUtils.isEmpty(genreOverride) ? genreOverride : this.serie.genre;
        if (genres != null && !genres.isEmpty() && !genres.equalsIgnoreCase("null") && !genres.equals("[]")) {
            genreText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_genre, 0, 0, 0);
            genreText.setCompoundDrawablePadding(16);

            String displayedGenres = "";
            if (!genres.isEmpty()) {
                String[] parts = genres.split(",");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < Math.min(parts.length, 3); i++) {
                    if (i > 0) sb.append(", ");
                    sb.append(parts[i].trim());
                }
                displayedGenres = sb.toString();
            }
            genreText.setText(displayedGenres);
            genreText.setVisibility(View.VISIBLE);
        } else {
            genreText.setVisibility(View.GONE);
        }

        // The credits line is rebuilt here with an icon. Its text is the same joinDistinctValues
        // result computed above.
        String directorValue = !TextUtils.isEmpty(directorOverride) ? directorOverride : this.serie.director;
        String castValue = !TextUtils.isEmpty(castOverride) ? castOverride : this.serie.cast;
        String castCombined = joinDistinctValues(directorValue, castValue);

        if (!TextUtils.isEmpty(castCombined)) {
            castText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_people, 0, 0, 0);
            castText.setCompoundDrawablePadding(16);
            castText.setText(castCombined);
            castText.setVisibility(View.VISIBLE);
        } else {
            castText.setVisibility(View.GONE);
        }

        updateTrailerButton();
    }

    /**
     * Leaves a known id alone. Otherwise the serie's imdbId field is normalized and read as a TMDB
     * id, with the intent as the second source. A found id is stored and written back into imdbId
     * when that field held no usable id.
     */
    public final void resolveSerieTmdbId() {
        if (hasTmdbId()) {
            return;
        }
        SerieEntity currentSerie = this.serie;
        String id;
        if (currentSerie != null) {
            id = normalizeTmdbId(currentSerie.imdbId);
        } else {
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            id = normalizeTmdbId(tmdbIdFromIntent(getIntent()));
        }
        if (!TextUtils.isEmpty(id)) {
            tmdbId = id;
            SerieEntity target = this.serie;
            if (target != null && TextUtils.isEmpty(normalizeTmdbId(target.imdbId))) {
                this.serie.setImdbId(id);
            }
        }
    }

    /**
     * Focuses the row at position if it is laid out. If not, it retries through FocusTask after a
     * delay of (attempt + 1) × 100 ms. Calls with an attempt above 5 return at once.
     */
    public final void requestFocusAtPosition(RecyclerView recyclerView, int position, int attempt) {
        if (attempt > 5) {
            return;
        }
        View view = recyclerView.getLayoutManager().findViewByPosition(position);
        if (view != null) {
            view.requestFocus();
        } else {
            new Handler().postDelayed(new FocusTask(this, recyclerView, position, attempt, 1), (attempt + 1) * 100);
        }
    }

    /**
     * Updates or creates the progress entry for episodeId. Only the update path stamps the
     * last-watched date. The entry is put back into the map in both cases, so readers on other
     * threads see it.
     */
    public final void updateEpisodeProgress(boolean isWatched, String episodeId, long progress, long duration) {
        if (episodeProgressMap == null) return;

        EpisodeProgressEntity p = episodeProgressMap.get(episodeId);
        if (p == null) {
            p = new EpisodeProgressEntity(userId, playlistId, episodeId, progress, duration, isWatched);
            Log.d(TAG, "updateEpisodeProgressMap: Nouvelle entr\u00c3\u00a9e cr\u00c3\u00a9\u00c3\u00a9e pour episodeId="
                    .concat(episodeId));
        } else {
            p.setProgress(progress);
            p.setDuration(duration);
            p.setWatched(isWatched);
            p.setLastWatchedDate(new Date());
            Log.d(TAG, "updateEpisodeProgressMap: Entr\u00c3\u00a9e existante mise \u00c3\u00a0 jour pour episodeId="
                    .concat(episodeId));
        }
        episodeProgressMap.put(episodeId, p);
    }

    /**
     * Reads the series-info JSON cached for this user and playlist and extracts a TMDB id from it.
     * A missing entry or a read failure gives null.
     */
    public final String loadCachedTmdbId(int seriesIdValue) {
        try {
            JSONObject cached = SeriesCache.getInstance(this).getSeriesInfo(seriesIdValue, userId, playlistId);
            if (cached == null) return null;
            return resolveTmdbId(cached);
        } catch (Exception e) {
            Log.w(TAG, "[TMDB] Erreur lecture tmdbId depuis SeriesCache", e);
            return null;
        }
    }

    /**
     * animate delegates to AppUtils' favorite animation. Otherwise the label and star icon switch
     * at once.
     */
    public final void updateFavoriteButton(boolean isFav, boolean animate) {
        MaterialButton button = favoriteButton;
        if (button == null) {
            return;
        }

        if (animate) {
            AppUtils.animateFavoriteButton(button, isFav);
        } else {
            button.setText(getString(isFav ? R.string.btn_retirer_des_favoris : R.string.btn_ajouter_aux_favoris));
            favoriteButton.setIconResource(isFav ? R.drawable.ic_star_filled : R.drawable.ic_star_empty);
        }
    }

    /**
     * Shows the more-info button only when a TMDB id can be resolved. resolveSerieTmdbId runs
     * first, so the id is looked up before the check.
     */
    public final void updateTrailerButton() {
        if (moreInfoButton == null) return;
        resolveSerieTmdbId();
        boolean enabled = hasTmdbId();
        moreInfoButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The first gauge parses ratingsUrl, falling back to the serie's note. The other three come
     * from filmInfo. The row stays visible while at least one of its four items is visible and is
     * hidden when all are gone.
     */
    public final void updateRatingsRow() {
        String source = !TextUtils.isEmpty(ratingsUrl) ? ratingsUrl : (serie != null ? serie.getNote() : null);
        Rating2 tmdbRating = RatingsApi.parseRating(source);
        bindRatingView(tmdbRatingItem, tmdbRatingGauge, ratingValueText, tmdbRating);
        RatingsBundle info = filmInfo;
        bindRatingView(imdbRatingItem, imdbRatingGauge, imdbRatingValueText,
                info != null ? (Rating2) info.imdb : null);
        bindRatingView(rottenRatingItem, rottenRatingGauge, rottenRatingValueText,
                info != null ? (Rating2) info.rottenTomatoes : null);
        bindRatingView(metacriticRatingItem, metacriticRatingGauge, metacriticRatingValueText,
                info != null ? (Rating2) info.metacritic : null);

        if (ratingsRow != null) {
            boolean visible = (tmdbRatingItem != null && tmdbRatingItem.getVisibility() == View.VISIBLE)
                    || (imdbRatingItem != null && imdbRatingItem.getVisibility() == View.VISIBLE)
                    || (rottenRatingItem != null && rottenRatingItem.getVisibility() == View.VISIBLE)
                    || (metacriticRatingItem != null && metacriticRatingItem.getVisibility() == View.VISIBLE);
            ratingsRow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the spotlight panel for the focused episode and records it and its position. The first
     * call fades the panel in from 20 px below over 200 ms. Later calls only fade the title and
     * description in again over 140 ms.
     */
    public final void showSpotlightEpisode(EpisodeEntity episode, int position) {
        if (spotlightPanel == null) return;

        this.spotlightEpisode = episode;
        this.spotlightEpisodeIndex = position;

        Locale locale = Locale.US;
        // Zero-padded code. Example: season 1, episode 3 gives "S01E03", and season 12 gives
        // "S12". Locale.US keeps the digits Western in every device locale.
        String episodeCode = "S" + String.format(locale, "%02d", episode.season) + "E"
                + String.format(locale, "%02d", episode.episodeNum);

        spotlightEpisodeNumberText.setText(episodeCode);
        int seconds = episode.durationSecs;
        if (seconds > 0) {
            // Whole minutes, rounded down: 2700 s shows 45, and 59 s shows 0.
            int minutes = seconds / 60;
            spotlightDurationText.setText(getString(R.string.episode_duration_format, minutes));
            spotlightDurationText.setVisibility(View.VISIBLE);
        } else {
            spotlightDurationText.setVisibility(View.GONE);
        }

        String title = episode.getTitle();
        spotlightTitleText.setText(!TextUtils.isEmpty(title) ? title : episodeCode);

        String description = resolveEpisodeDescription(episode);
        if (!TextUtils.isEmpty(description)) {
            spotlightDescriptionText.setText(description);
        } else {
            spotlightDescriptionText.setText(getString(R.string.episode_no_description));
        }
        // The description scroll is reset and the read-more hint hidden. The posted task runs only
        // after the new text is laid out, so ellipsis can be measured.
        descriptionFullyShown = false;
        if (spotlightDescriptionScroll != null) {
            spotlightDescriptionScroll.scrollTo(0, 0);
        }
        if (spotlightReadMoreText != null) {
            spotlightReadMoreText.setVisibility(View.GONE);
        }
        if (spotlightDescriptionText != null) {
            spotlightDescriptionText.post(new SerieDetailsTask(this, 4));
        }

        EpisodeProgressEntity progress = episodeProgressMap != null ? episodeProgressMap.get(episode.id) : null;
        boolean isWatched = false;
        long progressMs = 0;
        long durationMs = 0;

        // Watched means the stored flag or a progress ratio at or above the global threshold.
        // Example: a threshold of 90 with 54 of 60 minutes played gives 0.9, so the episode counts
        // as watched.
        if (progress != null) {
            progressMs = progress.getProgress();
            durationMs = progress.getDuration();
            // Uses the global watched threshold
            isWatched = progress.isWatched()
                    || (durationMs > 0 && progressMs > 0
                    && (((float) progressMs / (float) durationMs) >= AppUtils.getWatchedThreshold(this) / 100f));
        }

        if (spotlightWatchedChip != null) {
            spotlightWatchedChip.setVisibility(isWatched ? View.VISIBLE : View.GONE);
        }

        if (spotlightResumeChip != null) {
            if (!isWatched && progressMs > 0 && durationMs > 0) {
                // Resume time as minutes and seconds: 125000 ms gives 125 s and "2:05".
                long ps = progressMs / 1000;
                spotlightResumeChip.setText(getString(R.string.episode_resume_chip,
                        String.format(locale, "%d:%02d", ps / 60, ps % 60)));
                spotlightResumeChip.setVisibility(View.VISIBLE);
            } else {
                spotlightResumeChip.setVisibility(View.GONE);
            }
        }

        if (!spotlightVisible) {
            spotlightVisible = true;
            spotlightPanel.setAlpha(0f);
            spotlightPanel.setTranslationY(20);
            spotlightPanel.setVisibility(View.VISIBLE);
            spotlightPanel.animate().alpha(1f).translationY(0).setDuration(200).start();
        } else {
            spotlightTitleText.setAlpha(0f);
            spotlightDescriptionText.setAlpha(0f);
            spotlightTitleText.animate().alpha(1f).setDuration(140).start();
            spotlightDescriptionText.animate().alpha(1f).setDuration(140).start();
        }
    }

    /**
     * Walks the seasons in ascending order and each season's episodes in the comparator's order,
     * and returns the first one not considered watched. Returns null when every episode is watched
     * or no episodes exist.
     */
    public final EpisodeEntity findNextUnwatchedEpisode(Map<Integer, List<EpisodeEntity>> episodesMap,
                                                        ConcurrentHashMap<String, EpisodeProgressEntity> progressMap) {
        if (episodesMap != null && !episodesMap.isEmpty()) {
            float threshold = AppUtils.getWatchedThreshold(this) / 100.0F;
            ArrayList<Integer> seasons = new ArrayList<>(episodesMap.keySet());
            Collections.sort(seasons);
            for (Integer season : seasons) {
                List<EpisodeEntity> episodes = episodesMap.get(season);
                if (episodes != null && !episodes.isEmpty()) {
                    ArrayList<EpisodeEntity> sorted = new ArrayList<>(episodes);
                    Collections.sort(sorted, new androidx.media3.datasource.cache.a_2(19));
                    for (EpisodeEntity episode : sorted) {
                        EpisodeProgressEntity progress;
                        if (progressMap != null) {
                            progress = progressMap.get(episode.id);
                        } else {
                            progress = null;
                        }
                        // With stored progress, watched means its flag or a ratio at or above the
                        // threshold; the duration check avoids dividing by zero. Without stored
                        // progress, the episode's own watched flag decides.
                        if (progress != null
                                ? progress.isWatched() || progress.getDuration() > 0L
                                && (float) progress.getProgress() / progress.getDuration() >= threshold
                                : episode.watched) {
                            continue;
                        }
                        Log.d(TAG, "findNextUnwatchedEpisodeInMemory: trouv\u00c3\u00a9 -> S" + episode.season + "E"
                                + episode.episodeNum);
                        return episode;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Points the button at episode, as resume or as start, and wires its click and long-click. A
     * null episode disables it. The first result also selects that episode's season.
     */
    public final void updateStartResumeButtonUi(Button button, EpisodeEntity episode, boolean resume) {
        Log.d(TAG, "updateStartResumeButtonUi - Mise \u00c3\u00a0 jour bouton.");
        boolean hadFocus = button.hasFocus();
        if (episode != null) {
            String code = String.format("S%02dE%02d", episode.season, episode.episodeNum);
            if (resume) {
                Log.d(TAG, "updateStartResumeButtonUi - Bouton mis \u00c3\u00a0 REPRENDRE - ".concat(code));
                button.setText(getString(R.string.btn_reprendre_format, code));
            } else {
                Log.d(TAG, "updateStartResumeButtonUi - Bouton mis \u00c3\u00a0 COMMENCER - ".concat(code));
                button.setText(getString(R.string.btn_commencer_format, code));
            }
            button.setEnabled(true);
            button.setOnClickListener(new ClickDispatcher2(this, episode, 11));
            button.setOnLongClickListener(new LongClickHandler(this, episode, 10));
        } else {
            Log.d(TAG,
                    "updateStartResumeButtonUi - Bouton mis \u00c3\u00a0 AUCUN \u00c3\u2030PISODE (d\u00c3\u00a9sactiv\u00c3\u00a9).");
            button.setText(getString(R.string.btn_aucun_episode));
            button.setEnabled(false);
            button.setOnClickListener(null);
            button.setOnLongClickListener(null);
        }
        if (seasonSelectionPending && applySeasonSelectionIfReady("start_resume_open",
                episode != null ? Integer.valueOf(episode.season) : null)) {
            seasonSelectionPending = false;
        }
        // An enabled button takes focus if it had focus, a restore or focus request is pending, or
        // nothing is focused, and the hints are cleared. A disabled button that had or wanted
        // focus keeps focusWanted set, so the next enabled update takes focus.
        if (button.isEnabled() && (hadFocus || restoreFocusPending || focusWanted || getCurrentFocus() == null)) {
            restoreFocusPending = false;
            focusWanted = false;
            button.requestFocus();
        } else if (!button.isEnabled() && (hadFocus || restoreFocusPending || focusWanted)) {
            focusWanted = true;
        }
    }

    /**
     * With StickyLinearLayoutManager, it jumps or smooth-scrolls to keep the target anchored, and
     * adds a posted centering task after a smooth scroll. Other managers use the plain smooth
     * scroll. A posted task follows in both cases. Negative positions and a missing list are
     * ignored.
     */
    public final void scrollEpisodeToPosition(int targetPosition) {
        RecyclerView recycler = this.episodesRecycler;
        if (recycler != null && targetPosition >= 0) {
            RecyclerView.LayoutManager lm = recycler.getLayoutManager();
            if (lm instanceof StickyLinearLayoutManager) {
                StickyLinearLayoutManager sticky = (StickyLinearLayoutManager) lm;
                RecyclerView rv = this.episodesRecycler;
                if (!sticky.smoothScrollEnabled) {
                    sticky.scrollToPositionSticky(rv, targetPosition);
                } else {
                    LinearSmoothScroller scroller = new StickyAnchorSmoothScroller(sticky, rv.getContext(), 2);
                    scroller.setTargetPosition(targetPosition);
                    sticky.startSmoothScroll(scroller);
                    rv.post(new StickyCenterTask(sticky, rv, targetPosition, 0));
                }
            } else {
                this.episodesRecycler.smoothScrollToPosition(targetPosition);
            }
            this.episodesRecycler.post(new SerieDetailsTask3(this, targetPosition, 1));
        }
    }

    /**
     * Largest Y the details scroll can reach: content height minus viewport height, never below 0.
     * Example: a 2400 px child in a 1080 px view gives 1320.
     */
    public final int getMaxDetailsScroll() {
        ScrollView scroll = detailsScroll;
        if (scroll != null && scroll.getChildCount() != 0) {
            return Math.max(0, detailsScroll.getChildAt(0).getHeight() - detailsScroll.getHeight());
        }
        return 0;
    }

    // Reuses the pending series info request for the same series when it is still valid
    public final CompletableFuture fetchSeriesInfo(int seriesId, String consumerTag, IptvApi api) {
        CompletableFuture existing;
        synchronized (futureLock) {
            CompletableFuture current = this.detailsFuture;
            // A new request starts only when none exists, the series differs, or the last one
            // failed or was cancelled. A future that completed successfully for the same id is
            // handed back as is, so later callers get its earlier response without a new network
            // call.
            if (current == null || this.futureSerieId != seriesId || current.isCompletedExceptionally()
                    || this.detailsFuture.isCancelled()) {
                iptvApi = api;
                long perfStart = logApiStart("provider.series_info",
                        "serieId=" + seriesId + ", playlistId=" + playlistId + ", userId=" + userId + ", consumer="
                        + consumerTag);
                CompletableFuture future = api.getSeriesInfo(seriesId);
                this.detailsFuture = future;
                this.futureSerieId = seriesId;
                future.whenComplete(new ResponseConsumer(this, perfStart, future));
                return future;
            }
            existing = this.detailsFuture;
        }
        return existing;
    }

    /**
     * Normalizes tmdbId in place as a side effect, so later readers see the cleaned value.
     */
    public final boolean hasTmdbId() {
        tmdbId = normalizeTmdbId(tmdbId);
        return !TextUtils.isEmpty(tmdbId);
    }

    /**
     * True when the line where the three-line limit falls, or the last line if there are fewer,
     * shows ellipsis, or when there are more than three lines. Example: five lines give true, and
     * two lines without ellipsis give false. False before layout.
     */
    public final boolean isSpotlightDescriptionEllipsized() {
        if (spotlightDescriptionText == null) return false;
        final Layout layout = spotlightDescriptionText.getLayout();
        if (layout == null) return false;
        final int lineCount = layout.getLineCount();
        if (lineCount <= 0) return false;
        final int maxLines = 3;
        final int checkLine = Math.min(lineCount, maxLines) - 1;
        if (checkLine < 0) return false;
        if (layout.getEllipsisCount(checkLine) > 0) return true;
        return lineCount > maxLines;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Swallow vertical D-pad presses while the details scroll animation runs
        if (event != null && detailsScrolling
                && event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sends a search intent to one package and reports whether an activity resolved it and was
     * started. Any exception counts as false.
     */
    public final boolean launchSearchInApp(String packageName, String query) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEARCH);
            intent.setPackage(packageName);
            intent.putExtra("query", query);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * Runs two suppliers at once on different single-thread executors. When both finish,
     * ResultConsumer gets both futures on the main thread. A failure in either supplier or in the
     * consumer reaches SerieErrorHandler.
     */
    public final void loadEpisodesAsync() {
        CompletableFuture[] futures = new CompletableFuture[2];
        CompletableFuture episodesFuture = futures[0] = CompletableFuture.supplyAsync(new SerieDetailsSupplier(this, 0),
                loadExecutor);
        CompletableFuture progressFuture = futures[1] = CompletableFuture.supplyAsync(new SerieDetailsSupplier(this, 1),
                episodesExecutor);
        CompletableFuture.allOf(futures)
                .thenAcceptAsync(new ResultConsumer(this, episodesFuture, progressFuture, 8),
                        androidx.core.content.ContextCompat.getMainExecutor(this))
                .exceptionally(new SerieErrorHandler(this, 0));
    }

    /**
     * Builds the season map for one series, from SeriesCache if it has episodes and otherwise from
     * the provider. Existing database rows fill in titles, durations, thumbnails and descriptions
     * the new data lacks. Returns an empty map on a bad id, missing ids or credentials, or
     * failure.
     */
    public final HashMap<Integer, List<EpisodeEntity>> loadEpisodesSync(int serieIdval, boolean refreshList) {
        HashMap<Integer, List<EpisodeEntity>> episodesBySeasonMap = new HashMap<>();
        if (serieIdval <= 0) {
            Log.e(TAG, "loadEpisodesFromCacheOrApiSync - ID s\u00c3\u00a9rie invalide: " + serieIdval);
            return episodesBySeasonMap;
        }
        if (userId == -1 || playlistId == -1) {
            Log.e(TAG, "loadEpisodesFromCacheOrApiSync - IDs utilisateur/playlist invalides: " + userId + "/" + playlistId);
            return episodesBySeasonMap;
        }

        try {
            Log.d(TAG, "loadEpisodesFromCacheOrApiSync - D\u00c3\u00a9marrage chargement pour SerieID=" + serieIdval
                    + ", User=" + userId + ", Playlist=" + playlistId);

            // Existing rows are indexed both by id and by "season:episode", so a stored episode is
            // still matched when the provider changes its id.
            HashMap<String, EpisodeEntity> existingEpisodesById = new HashMap<>();
            HashMap<String, EpisodeEntity> existingEpisodesByKey = new HashMap<>();

            List<EpisodeEntity> existingEpisodes = database.episodeDao().findForPlaylist(userId, playlistId,
                    String.valueOf(serieIdval));
            for (EpisodeEntity episode : existingEpisodes) {
                if (episode != null && !TextUtils.isEmpty(episode.id)) {
                    existingEpisodesById.put(episode.id, episode);
                    existingEpisodesByKey.put(episode.season + ":" + episode.episodeNum, episode);
                }
            }

            JSONObject seriesInfo = SeriesCache.getInstance(this).getSeriesInfo(serieIdval, userId, playlistId);
            if (seriesInfo != null) {
                String foundTmdbId = resolveTmdbId(seriesInfo);
                // A TMDB id found in the cache is adopted only if none is known. The main thread
                // is then told, because the TMDB flow may be waiting for it.
                if (TextUtils.isEmpty(this.tmdbId) && !TextUtils.isEmpty(foundTmdbId)) {
                    this.tmdbId = foundTmdbId;
                    if (serie != null && TextUtils.isEmpty(serie.imdbId)) {
                        serie.setImdbId(foundTmdbId);
                    }
                    mainHandler.post(new SerieDetailsTask(this, "episodes_cache"));
                }
                Object episodesObj = seriesInfo.opt("episodes");
                if (episodesObj != null && episodesObj != JSONObject.NULL) {
                    List<EpisodeEntity> parsedEpisodes = parseEpisodesJson(serieIdval, episodesObj, episodesBySeasonMap,
                            existingEpisodesById, existingEpisodesByKey);
                    Log.d(TAG, "loadEpisodesFromCacheOrApiSync - \u00c3\u2030pisodes charg\u00c3\u00a9s depuis le cache: "
                            + parsedEpisodes.size());
                    if (!parsedEpisodes.isEmpty()) {
                        for (EpisodeEntity episode : parsedEpisodes) {
                            episode.userId = userId;
                            episode.playlistId = playlistId;
                        }

                        // On the initial load, a copy of the map goes to the main thread at once.
                        // On a refresh, the copy is handed to the background task instead.
                        if (!refreshList) {
                            HashMap<Integer, List<EpisodeEntity>> copyMap = new HashMap<>(episodesBySeasonMap);
                            if (!copyMap.isEmpty()) {
                                mainHandler.post(new SeriesLoadTask(this, copyMap, 0));
                            }
                        }

                        HashMap<Integer, List<EpisodeEntity>> refreshMap = refreshList ? new HashMap<>(episodesBySeasonMap) : null;
                        if (!parsedEpisodes.isEmpty()) {
                            episodesExecutor.execute(new t_2(this, parsedEpisodes, serieIdval,
                                    refreshMap, 7));
                        }
                        return episodesBySeasonMap;
                    }
                } else {
                    Log.w(TAG,
                            "loadEpisodesFromCacheOrApiSync - Cache pr\u00c3\u00a9sent mais champ 'episodes' absent pour SerieID="
                            + serieIdval);
                }
            }

            LabelledValues idApi = getCredentials();
            if (idApi == null) {
                Log.e(TAG, "loadEpisodesFromCacheOrApiSync - Infos serveur id manquantes, impossible de charger depuis l'API");
                return episodesBySeasonMap;
            }

            try {
                String consumerTag = refreshList ? "episodes_refresh" : "episodes_initial";
                // get() blocks the calling thread until the provider answers. Through
                // fetchSeriesInfo, a request already pending for this series is joined rather than
                // repeated.
                JSONObject apiResponse = (JSONObject) fetchSeriesInfo(serieIdval, consumerTag,
                        new IptvApi(idApi.label, idApi.value, idApi.extra)).get();
                if (apiResponse != null) {
                    // The raw response is cached per user, playlist and series, so the next load
                    // and loadCachedTmdbId can read it without the network.
                    SeriesCache.getInstance(this).putSeries(userId, playlistId, serieIdval, apiResponse);

                    String foundTmdbId = resolveTmdbId(apiResponse);
                    if (TextUtils.isEmpty(this.tmdbId) && !TextUtils.isEmpty(foundTmdbId)) {
                        this.tmdbId = foundTmdbId;
                        if (serie != null && TextUtils.isEmpty(serie.imdbId)) {
                            serie.setImdbId(foundTmdbId);
                        }
                        mainHandler.post(new SerieDetailsTask(this, "episodes_api"));
                    }
                    Object episodesObj = apiResponse.opt("episodes");
                    if (episodesObj != null && episodesObj != JSONObject.NULL) {
                        List<EpisodeEntity> parsedEpisodes = parseEpisodesJson(serieIdval, episodesObj,
                                episodesBySeasonMap, existingEpisodesById, existingEpisodesByKey);
                        Log.d(TAG, "loadEpisodesFromCacheOrApiSync - \u00c3\u2030pisodes charg\u00c3\u00a9s depuis l'API: "
                                + parsedEpisodes.size());
                        if (!parsedEpisodes.isEmpty()) {
                            for (EpisodeEntity episode : parsedEpisodes) {
                                episode.userId = userId;
                                episode.playlistId = playlistId;
                            }

                            if (!refreshList) {
                                HashMap<Integer, List<EpisodeEntity>> copyMap = new HashMap<>(episodesBySeasonMap);
                                if (!copyMap.isEmpty()) {
                                    mainHandler.post(new SeriesLoadTask(this, copyMap, 0));
                                }
                            }

                            HashMap<Integer, List<EpisodeEntity>> refreshMap = refreshList ? new HashMap<>(episodesBySeasonMap) : null;
                            if (!parsedEpisodes.isEmpty()) {
                                episodesExecutor.execute(new t_2(this, parsedEpisodes, serieIdval,
                                        refreshMap, 7));
                            }
                        }
                        return episodesBySeasonMap;
                    }
                    Log.w(TAG, "loadEpisodesFromCacheOrApiSync - API sans champ 'episodes' pour SerieID=" + serieIdval);
                }
            } catch (Exception e) {
                Log.e(TAG, "loadEpisodesFromCacheOrApiSync - Erreur lors du chargement depuis l'API", e);
            }

        } catch (Exception e) {
            // Erreur globale
            Log.e(TAG, "loadEpisodesFromCacheOrApiSync - Erreur globale", e);
        }

        return episodesBySeasonMap;
    }

    /**
     * Reads the playlist's server URL, username and password from the database and keeps them only
     * if all three are non-empty. The stored credentials are announced to the main thread. It
     * touches the database, so getCredentials calls it only off the main thread.
     */
    public final LabelledValues loadPlaylistCredentialsFromDb() {
        if (playlistId == -1L) {
            return null;
        }
        try {
            AppDatabase db = database;
            PlaylistEntity playlist = (db == null ? AppDatabase.getInstance(getApplicationContext()) : db).playlistDao()
                    .getPlaylistById(playlistId);
            if (playlist != null && !TextUtils.isEmpty(playlist.getServerUrl()) && !TextUtils.isEmpty(playlist.getUsername())
                    && !TextUtils.isEmpty(playlist.getPassword())) {
                credentials = new LabelledValues(playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword());
                mainHandler.post(new SerieDetailsTask(this, 5));
                return credentials;
            }
        } catch (Exception e) {
            Log.w(TAG, "loadPlaylistCredentialsFromDb() failed", e);
        }
        return null;
    }

    /**
     * Tries to load provider metadata, in this order: an existing IptvApi; one built from the
     * credentials; a background credentials task when the database and a playlist exist; a
     * main-thread fallback task when remote loading was allowed. Nothing runs while a metadata
     * request is already in flight.
     */
    public final void resolveIdApiAndLoadMetadata() {
        if (serie != null && !isFinishing() && !isDestroyed()) {
            if (detailsLoading.get()) {
                return;
            }
            IptvApi api = iptvApi;
            if (api == null) {
                LabelledValues idApi = getCredentials();
                api = (idApi != null) ? buildIdApi(idApi.label, idApi.value, idApi.extra) : null;
                if (api != null) {
                    iptvApi = api;
                }
            }
            if (api != null) {
                loadMetadataAsync(api);
                return;
            }
            if (database != null && playlistId != -1L) {
                loadExecutor.execute(new SerieDetailsTask(this, 2));
                return;
            }
            if (remoteLoadAllowed) {
                mainHandler.post(new SerieDetailsTask(this, 1));
            }
        }
    }

    /**
     * Decides whether TMDB is needed at all. It resolves the id from the intent, the serie, the
     * cache or the provider, then may start a background trailer load and a details request.
     * Without any id, it asks the provider once and afterwards falls back to local data.
     */
    public final void loadTmdbDetailsIfNeeded() {
        // Only start TMDB flows when we have a serie and activity is active
        if (serie == null || isFinishing() || isDestroyed()) return;
        if (!TmdbApi.isEnabled()) return;

        // A TMDB backdrop already on the serie counts as found, but only when it differs from the
        // logo.
        if (TextUtils.isEmpty(backdropCandidate) && isTmdbImageUrl(serie.getBackdropUrl())
                && isDistinctImageUrl(serie.getBackdropUrl(), serie.logoUrl)) {
            backdropCandidate = serie.getBackdropUrl();
        }
        boolean logoMissing = (titleLogoImage != null && TextUtils.isEmpty(logoUrl));
        boolean backdropMissing = TextUtils.isEmpty(backdropCandidate);
        // Metadata counts as missing while any one of the six override values is empty.
        boolean metadataMissing = TextUtils.isEmpty(ratingsUrl) || TextUtils.isEmpty(summaryOverride)
                || TextUtils.isEmpty(releaseOverride) || TextUtils.isEmpty(genreOverride)
                || TextUtils.isEmpty(directorOverride) || TextUtils.isEmpty(castOverride);

        // Normalize the TMDB id (handles 3267.0, URLs, etc.)
        tmdbId = normalizeTmdbId(tmdbId);
        if (TextUtils.isEmpty(tmdbId) && serie != null && !TextUtils.isEmpty(serie.imdbId)) {
            tmdbId = normalizeTmdbId(serie.imdbId);
        }
        if (TextUtils.isEmpty(tmdbId)) {
            tmdbId = tmdbIdFromIntent(getIntent());
        }
        if (TextUtils.isEmpty(tmdbId)) {
            String cachedTmdbId = loadCachedTmdbId(serieId);
            if (TextUtils.isEmpty(cachedTmdbId)) {
                // The first time the id is missing and something is still needed, the provider is
                // asked, which may find the id. Later calls skip this and fall back.
                if (!tmdbResolveAttempted && (backdropMissing || logoMissing || metadataMissing)) {
                    tmdbResolveAttempted = true;
                    Log.d(TAG, "[TMDB] tmdbId manquant -> tentative r\u00c3\u00a9solution via IdAPI/provider");
                    resolveIdApiAndLoadMetadata();
                    return;
                }
                if (remoteLoadAllowed) {
                    // If provider already running, skip a duplicate DB fallback
                    if (detailsLoading.get()) return;
                    Log.w(TAG, "[TMDB] tmdbId introuvable apr\u00c3\u00a8s tentative provider -> fallback provider/DB");
                    loadPendingRemoteDetails();
                }
                return;
            }
            tmdbId = cachedTmdbId;
            Log.d(TAG, "[TMDB] tmdbId depuis SeriesCache = '" + tmdbId + "'");
        }

        updateTrailerButton();
        if (TextUtils.equals(lastCheckedTmdbId, tmdbId)) return;

        // Skip when a details fetch was already made for this id
        if (TextUtils.equals(lastDetailsTmdbId, tmdbId)) return;
        // The trailer load also needs the ratings proxy URL, runs only when none is in flight, and
        // runs at most once per id.
        if (serie != null && !isFinishing() && !isDestroyed() && TmdbApi.isEnabled()
                && !TextUtils.isEmpty(RatingsApi.getProxyUrl()) && !TextUtils.isEmpty(tmdbId)
                && !trailerLoading && !TextUtils.equals(lastTrailerTmdbId, tmdbId)) {
            // Launch best-effort trailer loading in background
            String trailerTmdbId = tmdbId;
            trailerLoading = true;
            lastTrailerTmdbId = tmdbId;
            tmdbExecutor.execute(new SerieDetailsTask2(this, trailerTmdbId, 0));
        }

        // If everything we need is present, no need to call details yet
        if (!(logoMissing || backdropMissing || metadataMissing)) return;

        final String tmdbIdFinal = tmdbId;
        // Only one details request per activity. The id is recorded before the call, so repeated
        // calls for it return early.
        if (detailsRequested) return;
        detailsRequested = true;
        lastDetailsTmdbId = tmdbIdFinal;
        String preferredLang = Locale.getDefault().getLanguage();
        String localeTag = Locale.getDefault().toLanguageTag();
        String startParams = "tmdbId=" + tmdbIdFinal
                + ", preferredLanguage=" + preferredLang
                + ", languageTag=" + localeTag;
        long perfStart = logApiStart("tmdb.tv.details", startParams);
        // Details are fetched on tmdbExecutor with the device language for the first two language
        // arguments and the full locale tag for the third. Success, failure and completion each go
        // to a callback that also receives the start mark.
        CompletableFuture.supplyAsync(() -> TmdbApi.fetchTvDetails(tmdbIdFinal, preferredLang, preferredLang, localeTag), tmdbExecutor)
                .thenAccept(new TmdbDetailsConsumer(this, perfStart, tmdbIdFinal))
                .exceptionally(new TmdbErrorHandler(this, perfStart, tmdbIdFinal))
                .whenComplete(new SerieDetailsCallback(this, 0));
    }

    /**
     * Requests TMDB data for one season when TMDB is enabled, the season has episodes and an id
     * can be found. It skips seasons already cached with episodes or already requested. The result
     * goes to ActivityResultConsumer on seasonExecutor.
     */
    public final void loadSeasonDetails(int seasonNumber) {
        if (serie == null || isFinishing() || isDestroyed()) return;
        if (!TmdbApi.isEnabled()) return;
        if (episodesBySeason == null || episodesBySeason.isEmpty()) return;
        if (!episodesBySeason.containsKey(seasonNumber)) return;
        if (TextUtils.isEmpty(tmdbId)) {
            tmdbId = tmdbIdFromIntent(getIntent());
        }
        if (TextUtils.isEmpty(tmdbId)) {
            tmdbId = loadCachedTmdbId(serieId);
        }
        if (TextUtils.isEmpty(tmdbId)) return;
        EpisodeMetadataUpdate cached = seasonDetailsCache.get(seasonNumber);
        if (cached != null && !cached.episodes.isEmpty()) return;
        if (seasonLoadRequested.contains(seasonNumber)) return;
        // Marked as requested before the call starts, so a second call during the request is
        // ignored.
        seasonLoadRequested.add(seasonNumber);
        String localeTag = Locale.getDefault().toLanguageTag();
        final String tmdbIdFinal = tmdbId;
        String startParams = "tmdbId=" + tmdbIdFinal + ", season=" + seasonNumber + ", language=" + localeTag;
        long perfStart = logApiStart("tmdb.tv.season", startParams);
        CompletableFuture.supplyAsync(new ContentInfoSupplier(tmdbIdFinal, seasonNumber, localeTag), seasonExecutor)
                .thenAccept(new ActivityResultConsumer(this, perfStart, 2))
                .exceptionally(new SeasonErrorHandler(this, seasonNumber, perfStart))
                .whenComplete(new SeriesDetailsCallback(this, seasonNumber));
    }

    /**
     * Requests TMDB data for all non-negative seasons at once, but only for series with 2 to 20
     * seasons and a known id, and only once. Example: seasons {1, 2, 3} with season 2 selected are
     * requested in the order 2, 1, 3.
     */
    public final void prefetchSeasons() {
        if (seasonsPrefetched) return;
        if (episodesBySeason == null || episodesBySeason.isEmpty()) return;
        if (TextUtils.isEmpty(normalizeTmdbId(tmdbId))) return;
        List<Integer> seasons = new ArrayList<>();
        for (Integer s : episodesBySeason.keySet()) {
            if (s != null && s >= 0) seasons.add(s);
        }
        if (seasons.size() <= 1 || seasons.size() > 20) return;
        Collections.sort(seasons);
        // Load the selected season first
        if (selectedSeason >= 0 && seasons.remove(Integer.valueOf(selectedSeason))) {
            seasons.add(0, selectedSeason);
        }
        seasonsPrefetched = true;
        for (Integer s : seasons) {
            loadSeasonDetails(s);
        }
    }

    /**
     * Moves the spotlight by direction positions, for example -1 or 1, within the bound episode
     * adapter. It scrolls the row into view and fills the panel. Returns false at either end or
     * when no episode adapter is attached.
     */
    public final boolean moveSpotlightEpisode(int direction) {
        if (episodesRecycler == null
                || !(episodesRecycler.getAdapter() instanceof EpisodeAdapter)) {
            return false;
        }
        final EpisodeAdapter adapter = (EpisodeAdapter) episodesRecycler.getAdapter();
        final int targetPosition = spotlightEpisodeIndex + direction;
        if (targetPosition < 0 || targetPosition >= adapter.getItemCount()) {
            return false;
        }
        final EpisodeEntity nextEpisode =
                (adapter.episodes != null && targetPosition >= 0 && targetPosition < adapter.episodes.size())
                        ? (EpisodeEntity) adapter.episodes.get(targetPosition)
                        : null;
        if (nextEpisode == null) return false;
        scrollEpisodeToPosition(targetPosition);
        showSpotlightEpisode(nextEpisode, targetPosition);
        return true;
    }

    /**
     * Request code 1001 is the player started by onEpisodeClick. Every return restarts or pauses
     * the summary scroll and resets scroll and focus state. An OK result with an episode id also
     * updates progress, the adapters, the season selection and the start/resume button.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            AutoScrollTextView summary = summaryText;
            if (summary != null) {
                if (summaryExpanded) {
                    summary.pauseScroll();
                } else {
                    // Reset to the start, then restart the auto-scroll
                    summary.scrollTo(0, 0);
                    summaryText.startScrolling();
                }
            }

            // Focus should land back on a sensible view, so the focus hints are raised and any
            // half-finished details scroll is dropped before the posted focus work runs.
            restoreFocusPending = true;
            focusWanted = true;
            cancelScrollAnimation();
            detailsScrolling = false;
            pendingScrollState = 0;
            pendingScrollAttempts = 0;
            pendingFocusView = null;

            ScrollView scroll = detailsScroll;
            if (scroll != null) {
                SerieDetailsTask task = new SerieDetailsTask(this, 6);
                scroll.post(new DispatchTask2(this, task, 8));
            }
        }
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            String episodeId = data.getStringExtra("episodeId");
            long progress = data.getLongExtra("progress", 0);
            long duration = data.getLongExtra("duration", 0);
            boolean isWatched = data.getBooleanExtra("isWatched", false);
            int lastWatchedSeason = data.getIntExtra("lastWatchedSeason", -1);
            int lastWatchedEpisode = data.getIntExtra("lastWatchedEpisodeNum", -1);

            Log.d(TAG, "onActivityResult - Re\u00c3\u00a7u de VideoPlayer: EpID=" + episodeId + ", Prog=" + progress
                    + ", Dur=" + duration + ", Vu=" + isWatched);
            Log.d(TAG, "onActivityResult - Rappel des IDs de session actifs: User=" + userId + ", Playlist=" + playlistId);

            Log.d(TAG, String.format(
                    "Retour du lecteur vid\u00c3\u00a9o : episodeId=%s, progress=%d, duration=%d, isWatched=%b, lastSeason=%d, lastEp=%d",
                    episodeId, progress, duration, isWatched, lastWatchedSeason, lastWatchedEpisode));

            if (episodeId != null) {
                updateEpisodeProgress(isWatched, episodeId, progress, duration);

                if (seasonAdapter != null) {
                    // The adapter receives the live progress map here, and the episode list is
                    // rebound so the new progress shows.
                    seasonAdapter.setExtraInfo(episodeProgressMap);
                    if (seasonAdapter.episodeAdapter != null) {
                        seasonAdapter.episodeAdapter.notifyDataSetChanged();
                    }
                }

                // Find the season of this episode
                int targetSeason = -1;
                // Finds which season holds the returned episode. The labelled break leaves both
                // loops on the first match.
                if (episodesBySeason != null) {
                    outerLoop:
                    for (Map.Entry<Integer, List<EpisodeEntity>> entry : episodesBySeason.entrySet()) {
                        for (EpisodeEntity ep : entry.getValue()) {
                            if (ep.id.equals(episodeId)) {
                                targetSeason = entry.getKey();
                                break outerLoop;
                            }
                        }
                    }
                }

                Log.d(TAG, "onActivityResult - Saison trouv\u00c3\u00a9e pour l'\u00c3\u00a9pisode: " + targetSeason);

                Integer seasonHint = (targetSeason != -1) ? Integer.valueOf(targetSeason) : null;
                if (seasonHint == null || seasonHint.intValue() < 0) {
                    seasonHint = null;
                }
                // The player's season takes priority over the start/resume default. It stays
                // pending until the season adapter can apply it.
                seasonSelectionPending = false;
                pendingSeasonSelection = true;
                pendingSeasonFromPlayer = seasonHint;
                if (applySeasonSelectionIfReady("player_return", seasonHint)) {
                    pendingSeasonSelection = false;
                    pendingSeasonFromPlayer = null;
                }

                // The delay gives the season switch time to bind the episode list before the
                // posted task acts on the returned episode.
                if (seasonAdapter != null && targetSeason != -1) {
                    mainHandler.postDelayed(new SerieDetailsTask2(this, episodeId, 1), 150L);
                }

                Log.d(TAG, "onActivityResult - Appel \u00c3\u00a0 setupStartResumeButton apr\u00c3\u00a8s mise \u00c3\u00a0 jour");
                setupStartResumeButton();
            }
        }
    }

    /**
     * Sets up the screen from the intent, then starts the work in this order: the start/resume
     * lookup, TMDB, episodes and progress, the progress broadcast receiver and favorites. It
     * finishes early when no serie arrives or the user or playlist id cannot be found.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The shared-element enter transition waits until finishEnterTransition calls
        // startPostponedEnterTransition. The zero-delay task posted next runs only if that has not
        // cleared uiHandler first.
        postponeEnterTransition();
        uiHandler.postDelayed(new SerieDetailsTask(this, 0), 0L);
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        getWindow().requestFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setEnterTransition(new Fade().setDuration(300));
        getWindow().setExitTransition(new Fade().setDuration(300));

        super.onCreate(savedInstanceState);
        System.currentTimeMillis();
        Log.d(TAG, "[PERF Serie] onCreate START");
        setContentView(R.layout.serie_details_screen);
        final SessionManager session = SessionManager.getInstance(this);

        Intent intent = getIntent();
        // Ids come from the intent, or from the session when the intent lacks them. The serie's
        // own ids can still replace both below.
        userId = intent.getLongExtra("userId", -1);
        playlistId = intent.getLongExtra("playlistId", -1);

        if (userId == -1) {
            userId = session.getUserId();
        }
        if (playlistId == -1) {
            playlistId = session.getPlaylistId();
        }
        Log.d(TAG, "onCreate - IDs finaux utilis\u00c3\u00a9s: User=" + userId + ", Playlist=" + playlistId);
        database = AppDatabase.getInstance(this.getApplicationContext());

        serie = getIntent().getParcelableExtra("selected_serie");
        if (serie == null) {
            AppUtils.makeToast(this, getString(R.string.toast_erreur_impossible_de_charger_les_details_de_la_ser),
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Log.d(TAG, "onCreate - Donn\u00c3\u00a9es SerieInfo re\u00c3\u00a7ues: R\u00c3\u00a9alisateur="
                + (serie.director != null ? "'" + serie.director + "'" : "null")
                + ", Acteurs=" + (serie.cast != null ? "'" + serie.cast + "'" : "null"));

        serieId = serie.id;

        long serieUserId = serie.userId;
        long seriePlaylistId = serie.playlistId;

        // When the serie carries both ids, they win. Example: the intent says user 1 and playlist
        // 3 while the serie says 7 and 5, so 7 and 5 are used. Otherwise the serie only fills ids
        // that are still -1.
        if (serieUserId > -1 && seriePlaylistId > -1) {
            if (userId != serieUserId || playlistId != seriePlaylistId) {
                Log.d(TAG, "onCreate - Alignement contexte depuis selected_serie: User=" + userId + "->" + serieUserId
                        + ", Playlist=" + playlistId + "->" + seriePlaylistId);
            }
            userId = serieUserId;
            playlistId = seriePlaylistId;
        } else {
            if (userId == -1 && serieUserId > -1) {
                userId = serieUserId;
            }
            if (playlistId == -1 && seriePlaylistId > -1) {
                playlistId = seriePlaylistId;
            }
        }

        if (userId == -1 || playlistId == -1) {
            AppUtils.makeToast(this, getString(R.string.toast_erreur_de_session), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Persist the same context so child activities keep playlist scope
        Intent safeIntent = getIntent();
        if (safeIntent != null) {
            safeIntent.putExtra("userId", userId);
            safeIntent.putExtra("playlistId", playlistId);
        }
        // Starts the background credentials read now, so credentials are likely ready before the
        // first provider call needs them.
        maybeStartCredentialsLoad();

        // Initialiser les vues
        backdropImage = findViewById(R.id.ivBackdrop);
        titleLogoImage = findViewById(R.id.ivSerieTitleLogo);
        nameText = findViewById(R.id.tvSerieName);
        summaryText = findViewById(R.id.tvSerieSummary);
        releaseDateText = findViewById(R.id.tvReleaseDate);
        ratingValueText = findViewById(R.id.tvRatingValue);
        genreText = findViewById(R.id.tvSerieGenre);
        castText = findViewById(R.id.tvCast);
        ratingsRow = findViewById(R.id.ratingsRow);
        tmdbRatingItem = findViewById(R.id.tmdbRatingItem);
        imdbRatingItem = findViewById(R.id.imdbRatingItem);
        rottenRatingItem = findViewById(R.id.rottenRatingItem);
        metacriticRatingItem = findViewById(R.id.metacriticRatingItem);
        imdbRatingValueText = findViewById(R.id.tvImdbRatingValue);
        rottenRatingValueText = findViewById(R.id.tvRottenRatingValue);
        metacriticRatingValueText = findViewById(R.id.tvMetacriticRatingValue);
        tmdbRatingGauge = findViewById(R.id.tmdbRatingGauge);
        imdbRatingGauge = findViewById(R.id.imdbRatingGauge);
        rottenRatingGauge = findViewById(R.id.rottenRatingGauge);
        metacriticRatingGauge = findViewById(R.id.metacriticRatingGauge);
        favoriteButton = findViewById(R.id.btnFavorite);
        trailerButton = findViewById(R.id.btnWatchTrailer);
        moreInfoButton = findViewById(R.id.btnMoreInfo);
        detailsScroll = findViewById(R.id.serieDetailsScrollView);

        seasonRecycler = findViewById(R.id.rvSeasonEpisodes);
        episodesRecycler = findViewById(R.id.rvEpisodes);
        // Season list is horizontal
        if (seasonRecycler != null) {
            seasonRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
        spotlightPanel = findViewById(R.id.episodeSpotlightPanel);
        spotlightEpisodeNumberText = findViewById(R.id.tvSpotlightEpisodeNumber);
        spotlightDurationText = findViewById(R.id.tvSpotlightDuration);
        spotlightTitleText = findViewById(R.id.tvSpotlightTitle);
        spotlightDescriptionText = findViewById(R.id.tvSpotlightDescription);
        spotlightDescriptionScroll = findViewById(R.id.scrollSpotlightDescription);
        spotlightReadMoreText = findViewById(R.id.tvSpotlightReadMore);
        spotlightWatchedChip = findViewById(R.id.chipSpotlightWatched);
        spotlightResumeChip = findViewById(R.id.chipSpotlightResume);
        if (spotlightPanel != null) {
            spotlightPanel.setOnKeyListener(new SerieDetailsKeyListener(this, 0));
            if (spotlightDescriptionText != null) {
                spotlightDescriptionText.setOnClickListener(new SerieDetailsClickListener(this, 1));
                spotlightDescriptionText.setOnKeyListener(new SerieDetailsKeyListener(this, 1));
            }
            if (spotlightDescriptionScroll != null) {
                spotlightDescriptionScroll.setOnClickListener(new SerieDetailsClickListener(this, 2));
            }
            if (spotlightReadMoreText != null) {
                spotlightReadMoreText.setOnClickListener(new SerieDetailsClickListener(this, 3));
                spotlightReadMoreText.setOnKeyListener(new SerieDetailsKeyListener(this, 2));
            }
        }

        // The global focus listener is added only when both views it coordinates exist.
        if (episodesRecycler != null && detailsScroll != null) {
            globalFocusListener = new FocusChangeListener4(this, 4);
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(globalFocusListener);
        }

        if (summaryText != null) {
            summaryText.setFocusable(true);
            summaryText.setFocusableInTouchMode(true);
            summaryText.setClickable(true);

            summaryText.setOnClickListener(new SerieDetailsClickListener(this, 4));

        }

        LinearLayout btnContainer = findViewById(R.id.btnContainer);
        if (favoriteButton != null) {
            favoriteButton.setOnClickListener(new SerieDetailsClickListener(this, 5));
        }

        if (trailerButton != null && serie != null) {
            trailerButton.setVisibility(View.VISIBLE);
            trailerButton.setOnClickListener(new SerieDetailsClickListener(this, 6));
            // Weight sums follow the buttons present: 3 with the trailer button, raised to 4 when
            // the more-info button exists.
            if (btnContainer != null) btnContainer.setWeightSum(3f);
        }
        if (moreInfoButton != null) {
            moreInfoButton.setOnClickListener(new SerieDetailsClickListener(this, 0));
            if (btnContainer != null) {
                btnContainer.setWeightSum(4f);
            }
        }
        // One shared key listener serves all four action buttons, and ids missing from the layout
        // are skipped.
        int[] buttonIds = {R.id.btnStartResume, R.id.btnWatchTrailer, R.id.btnFavorite, R.id.btnMoreInfo};
        View.OnKeyListener buttonKeyListener = new SerieDetailsKeyListener(this, 3);
        for (int id : buttonIds) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnKeyListener(buttonKeyListener);
            }
        }
        updateTrailerButton();

        Log.d(TAG, "[PERF Serie] Affichage initial UI START (avec donn\u00c3\u00a9es Intent)");
        if (serie.name != null) {
            nameText.setText(serie.name);
            nameText.setSelected(true);
        }
        // Resolve the TMDB id from the intent, the serie, then the local SeriesCache
        tmdbId = tmdbIdFromIntent(getIntent());
        if (!hasTmdbId() && serie != null && !TextUtils.isEmpty(serie.imdbId)) {
            tmdbId = normalizeTmdbId(serie.imdbId);
        }
        if (!hasTmdbId()) {
            tmdbId = loadCachedTmdbId(serieId);
        }
        // Remote details are expected only when TMDB is enabled and an id is known. In that case
        // the local texts are drawn and then hidden at alpha 0 until the remote data arrives or
        // loadPendingRemoteDetails shows them.
        remoteLoadAllowed = TmdbApi.isEnabled() && hasTmdbId();
        long displayStart = System.currentTimeMillis();
        displaySerieInfo();
        if (remoteLoadAllowed) {
            // Hide the texts until remote details arrive
            if (remoteLoadAllowed) {
                setViewAlpha(summaryText, 0f);
                if (summaryText != null) {
                    summaryText.setClickable(false);
                    summaryText.setFocusable(false);
                    summaryText.setFocusableInTouchMode(false);
                }
                View releaseRow = (releaseDateText != null) ? (View) releaseDateText.getParent() : null;
                setViewAlpha(releaseRow, 0f);
                setViewAlpha(ratingsRow, 0f);
                setViewAlpha(genreText, 0f);
                setViewAlpha(castText, 0f);
            }
        }
        long displayEnd = System.currentTimeMillis();
        Log.d(TAG, "[PERF Serie] displaySerieInfo (donn\u00c3\u00a9es Intent): " + (displayEnd - displayStart) + " ms");

        String initialPoster = serie.logoUrl;
        String backdropFromIntent = serie.getBackdropUrl();

        String cleanPosterUrl = firstUrl(initialPoster);
        String cleanBackdropUrl = firstUrl(backdropFromIntent);

        posterUrl = cleanPosterUrl;
        backdropUrl = cleanBackdropUrl;

        Log.d(TAG, "URLs apr\u00c3\u00a8s nettoyage - Backdrop: " + cleanBackdropUrl + ", Poster: " + cleanPosterUrl);

        // Backdrop choice: online with a distinct TMDB backdrop, load it; offline with any
        // distinct backdrop, load it; otherwise show an empty view at state 1 and start the
        // transition. An online non-TMDB backdrop is left for the remote or fallback flow.
        boolean hasDistinctBackdrop = isDistinctImageUrl(cleanBackdropUrl, cleanPosterUrl);
        boolean backdropIsTmdb = hasDistinctBackdrop && isTmdbImageUrl(cleanBackdropUrl);
        if (remoteLoadAllowed && backdropIsTmdb) {
            loadBackdrop(cleanBackdropUrl);
        } else if (!remoteLoadAllowed && hasDistinctBackdrop) {
            // Offline but a distinct local backdrop exists
            loadBackdrop(cleanBackdropUrl);
        } else if (backdropImage != null) {
            setupBackdropImage();
            if (backdropImage != null) {
                backdropImage.setVisibility(View.VISIBLE);
                backdropImage.setImageDrawable(null);
            }
            backdropState = 1;
            finishEnterTransition();
        }
        Log.d(TAG, "[PERF Serie] Affichage initial UI termin\u00c3\u00a9.");
        // The fast path fills the start/resume button from the database while episodes are still
        // loading.
        setupStartResumeButtonFast();

        loadTmdbDetailsIfNeeded();
        Log.d(TAG, "[PERF Serie] Lancement loadEpisodesAndProgressAsync avec UserID=" + userId + " PlaylistID=" + playlistId);
        loadEpisodesAsync();

        // Progress changes announced as local broadcasts from elsewhere in the app reach this
        // screen while it is alive; onDestroy unregisters the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver,
                new IntentFilter("episode_progress_updated"));

        // Favorite state is fetched once here, and onStart observes later changes.
        if (serie != null) {
            FavoritesManager.getInstance(this)
                    .fetchSerieFavorites(userId, playlistId, serie.id, new SerieInfoConsumer(this, 0));
        }
    }

    /**
     * Removes the receiver and focus listener, stops any details scroll, clears uiHandler and
     * shuts down episodesExecutor, tmdbExecutor and seasonExecutor. The tree observer is checked
     * with isAlive, because a dead observer throws on removal.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        if (globalFocusListener != null) {
            ViewTreeObserver obs = getWindow().getDecorView().getViewTreeObserver();
            if (obs.isAlive()) {
                obs.removeOnGlobalFocusChangeListener(globalFocusListener);
            }
            globalFocusListener = null;
        }
        cancelScrollAnimation();
        detailsScrolling = false;
        pendingScrollState = 0;
        pendingScrollAttempts = 0;
        pendingFocusView = null;
        uiHandler.removeCallbacksAndMessages(null);
        if (episodesExecutor != null) episodesExecutor.shutdownNow();
        if (tmdbExecutor != null) tmdbExecutor.shutdownNow();
        if (seasonExecutor != null) seasonExecutor.shutdownNow();
    }

    /**
     * Back handling is delegated to handleBackPress with a task to run. Other keys, or a back
     * press it does not consume, go to the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (handleBackPress(keyCode, event, new SerieDetailsTask(this, 15))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The summary's auto-scroll stops while the screen is not in front.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (summaryText != null) {
            summaryText.pauseScroll();
        }
    }

    /**
     * Restarts the summary scroll unless it was expanded, and refreshes the start/resume button.
     * It takes the fast database path while no episodes are loaded. Visible episode rows are
     * refreshed with the PROGRESS_ONLY payload, which RecyclerView passes to the adapter's bind
     * call.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (summaryText != null) {
            if (summaryExpanded) {
                summaryText.pauseScroll();
            } else {
                summaryText.scrollTo(0, 0);
                summaryText.startScrolling();
            }
        }
        Log.d(TAG, "onResume - Appel \u00c3\u00a0 refreshStartResumeButton");
        if (episodesBySeason == null || episodesBySeason.isEmpty()) {
            setupStartResumeButtonFast();
        } else {
            setupStartResumeButton();
        }

        if (episodesRecycler != null && episodesRecycler.getAdapter() instanceof EpisodeAdapter) {
            EpisodeAdapter adapter = (EpisodeAdapter) episodesRecycler.getAdapter();
            if (adapter.episodes != null && !adapter.episodes.isEmpty()) {
                adapter.notifyItemRangeChanged(0, adapter.episodes.size(), "PROGRESS_ONLY");
            }
        }
        if (episodesBySeason == null) {
            loadEpisodesAsync();
            LocalBroadcastManager.getInstance(this);
        }
    }

    /**
     * Old observers for this owner are removed before a new one is added, so repeated onStart
     * calls do not stack favorite observers.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (serie != null) {
            FavoritesManager.getInstance(this).serieFavorites.removeObservers(this);
            FavoritesManager.getInstance(this).serieFavorites.observe(this, new StateObserver(this, 5));
        }
    }

    /**
     * Image requests are cleared only when the activity is finishing. A stop caused by the player
     * or another app keeps the loaded backdrop and logo.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (isFinishing()) {
            if (backdropImage != null) {
                Glide.with(this).clear(backdropImage);
                backdropImage.setImageDrawable(null);
            }
            if (titleLogoImage != null) {
                Glide.with(this).clear(titleLogoImage);
                titleLogoImage.setImageDrawable(null);
            }
        }
    }

    /**
     * Refuses to play without valid user and playlist ids. It pauses the summary, defaults the
     * container extension to "mp4", and starts the player for result 1001 with restoreFocusPending
     * set, so focus is restored on return.
     */
    public final void onEpisodeClick(EpisodeEntity episode) {
        Log.d(TAG, "onEpisodeClick - IDs au moment du clic: User=" + userId + ", Playlist=" + playlistId);

        if (userId == -1 || playlistId == -1) {
            Log.e(TAG, "onEpisodeClick: User/Playlist ID invalide.");
            AppUtils.makeToast(this, getString(R.string.toast_erreur_de_session), Toast.LENGTH_SHORT).show();
            return;
        }

        if (summaryText != null) summaryText.pauseScroll();

        String ext = episode.getContainerExtension();

        // Fall back to "mp4" when no extension is known
        if (TextUtils.isEmpty(ext)) {
            ext = "mp4";
        }

        Intent playerIntent = buildPlayerIntent(episode, ext);

        restoreFocusPending = true;
        startActivityForResult(playerIntent, 1001);
    }

    /**
     * Records the season, hides any spotlight with a 150 ms fade and slide, and starts TMDB
     * loading for the season and then for the prefetch queue.
     */
    public final void selectSeason(int season) {
        this.selectedSeason = season;
        View panel = this.spotlightPanel;
        if (panel != null && spotlightVisible) {
            spotlightVisible = false;
            spotlightEpisode = null;
            spotlightEpisodeIndex = -1;
            panel.animate().alpha(0.0F).translationY(20.0F).setDuration(150L).withEndAction(new SerieDetailsTask(this, 3))
                    .start();
        }
        loadSeasonDetails(season);
        prefetchSeasons();
    }

    /**
     * Opens the full-description dialog for the spotlighted episode. Returns false without a
     * description, or when the text fits and has not been marked fully shown. Otherwise it returns
     * true after showing the dialog with the code, duration and watch chips.
     */
    public final boolean showEpisodeSpotlightDialog() {
        if (spotlightEpisode == null) return false;
        if (TextUtils.isEmpty(resolveEpisodeDescription(spotlightEpisode))) return false;
        if (!descriptionFullyShown && !isSpotlightDescriptionEllipsized()) return false;

        EpisodeEntity episode = spotlightEpisode;
        if (episode != null) {
            String description = resolveEpisodeDescription(episode);
            if (!TextUtils.isEmpty(description) && (descriptionFullyShown || isSpotlightDescriptionEllipsized())) {
                // The summary's auto-scroll is paused and marked expanded, so onResume and
                // onActivityResult keep it paused.
                if (summaryText != null) {
                    summaryText.pauseScroll();
                    summaryExpanded = true;
                }
                String dTitle = spotlightEpisode.getTitle();
                Locale locale = Locale.US;
                final String dMeta = "S" + String.format(locale, "%02d", spotlightEpisode.season) + "E"
                        + String.format(locale, "%02d", spotlightEpisode.episodeNum);
                if (TextUtils.isEmpty(dTitle)) {
                    dTitle = dMeta;
                }
                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_episode_spotlight_details, null);

                final View dialogSurface = dialogView.findViewById(R.id.dialogSpotlightSurface);
                final TextView dHeader = dialogView.findViewById(R.id.tvDialogSpotlightHeader);
                final TextView dTitleValue = dialogView.findViewById(R.id.tvDialogSpotlightTitle);
                final TextView dMetaValue = dialogView.findViewById(R.id.tvDialogSpotlightMeta);
                final TextView dDuration = dialogView.findViewById(R.id.tvDialogSpotlightDuration);
                final TextView dWatched = dialogView.findViewById(R.id.tvDialogSpotlightWatched);
                final TextView dResume = dialogView.findViewById(R.id.tvDialogSpotlightResume);
                final TextView dDescription = dialogView.findViewById(R.id.tvDialogSpotlightDescription);
                final ScrollView dDescriptionScroll = dialogView.findViewById(R.id.scrollDialogSpotlightDescription);
                final Button dClose = dialogView.findViewById(R.id.btnDialogSpotlightClose);

                if (dHeader != null) dHeader.setText(getString(R.string.episode_description_dialog_title));
                if (dTitleValue != null) dTitleValue.setText(dTitle);
                if (dMetaValue != null) dMetaValue.setText(dMeta);
                if (dDescription != null) dDescription.setText(description);
                int durationSeconds = spotlightEpisode.durationSecs;
                if (dDuration != null) {
                    if (durationSeconds > 0) {
                        dDuration.setText(getString(R.string.episode_duration_format, durationSeconds / 60));
                        dDuration.setVisibility(View.VISIBLE);
                    } else {
                        dDuration.setVisibility(View.GONE);
                    }
                }

                EpisodeProgressEntity progress = episodeProgressMap != null
                        ? episodeProgressMap.get(spotlightEpisode.id) : null;
                boolean isWatched = false;
                long progressMs = 0;
                long durationMs = 0;
                if (progress != null) {
                    progressMs = progress.getProgress();
                    durationMs = progress.getDuration();
                    isWatched = progress.isWatched()
                            || (durationMs > 0
                            && progressMs > 0
                            && (((float) progressMs / (float) durationMs) >= AppUtils.getWatchedThreshold(this) / 100f));
                }

                if (dWatched != null) {
                    dWatched.setVisibility(isWatched ? View.VISIBLE : View.GONE);
                }
                if (dResume != null) {
                    if (!isWatched && progressMs > 0 && durationMs > 0) {
                        long ps = progressMs / 1000L;
                        dResume.setText(getString(
                                R.string.episode_resume_chip,
                                String.format(locale, "%d:%02d", ps / 60L, ps % 60L)
                        ));
                        dResume.setVisibility(View.VISIBLE);
                    } else {
                        dResume.setVisibility(View.GONE);
                    }
                }

                // The window is made transparent so the dialog's own surface view draws the card,
                // and the background is dimmed to 0.78.
                final AppDialog dialog = new AlertBuilder(this, R.style.TransparentDialog).setView(dialogView).create();
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.getWindow().setWindowAnimations(R.style.SpotlightEpisodeDialogAnimation);
                    dialog.getWindow().setDimAmount(0.78f);
                }

                if (dClose != null) {
                    dClose.setOnClickListener(new DialogCancelListener(dialog, 9));
                }

                dialog.setOnDismissListener(new SerieDismissListener(this, 0));
                dialog.setOnShowListener(new DialogShowListener4(dialogSurface, dDescriptionScroll, 4));
                dialog.show();
                if (dialog.getWindow() != null) {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int maxWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 980f, dm);
                    // Width is 84 percent of the screen, capped at 980 dp. Example: a 1920 px wide
                    // screen at density 2 caps at 1960 px, so 1612 px is used. This is applied
                    // after show, once the dialog's window exists.
                    int widthPx = Math.min((int) (dm.widthPixels * 0.84f), maxWidthPx);
                    dialog.getWindow().setLayout(widthPx, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
        return true;
    }

    /**
     * Accepts the provider's episodes value as JSON null, a JSON string, an object keyed by
     * season, or an array of season buckets. It fills episodesBySeasonMap and returns every parsed
     * episode; unsupported shapes give an empty list. A failing season is logged and skipped
     * without stopping the others.
     */
    public final ArrayList<EpisodeEntity> parseEpisodesJson(int serieIdValue, Object episodesValue,
                                                            HashMap<Integer, List<EpisodeEntity>> episodesBySeasonMap,
                                                            HashMap<String, EpisodeEntity> existingById,
                                                            HashMap<String, EpisodeEntity> existingByKey) {
        Object parsed = episodesValue;
        ArrayList<EpisodeEntity> episodes = new ArrayList<>();
        if (episodesValue == JSONObject.NULL) {
            Log.w(TAG, "parseEpisodesFromJson: episodes est null pour SerieID=" + serieIdValue);
            return episodes;
        }
        if (episodesValue instanceof String) {
            String text = ((String) episodesValue).trim();
            if (TextUtils.isEmpty(text)) {
                return episodes;
            }
            try {
                if (text.startsWith("{")) {
                    parsed = new JSONObject(text);
                } else {
                    if (!text.startsWith("[")) {
                        Log.w(TAG, "parseEpisodesFromJson: format String inattendu pour SerieID=" + serieIdValue);
                        return episodes;
                    }
                    parsed = new JSONArray(text);
                }
            } catch (Exception e) {
                Log.w(TAG, "parseEpisodesFromJson: impossible de parser episodes String pour SerieID=" + serieIdValue, e);
                return episodes;
            }
        }
        if (parsed instanceof JSONObject) {
            JSONObject seasons = (JSONObject) parsed;
            Log.d(TAG, "parseEpisodesFromJson: format JSONObject pour SerieID=" + serieIdValue);
            Iterator<String> keys = seasons.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    int seasonNumber;
                    // Season key parsing: "3" gives 3, "2.5" gives 2, "Season 4" gives 4, and
                    // "Specials" or an empty key give 1. This value is only the default; an
                    // episode's own season field overrides it.
                    if (!TextUtils.isEmpty(key)) {
                        try {
                            seasonNumber = Integer.parseInt(key);
                        } catch (Exception e) {
                            try {
                                seasonNumber = (int) Math.floor(Double.parseDouble(key));
                            } catch (Exception e1) {
                                Matcher matcher = Pattern.compile("(\\d+)").matcher(key);
                                if (matcher.find()) {
                                    try {
                                        seasonNumber = Integer.parseInt(matcher.group(1));
                                    } catch (Exception e2) {
                                        seasonNumber = 1;
                                    }
                                } else {
                                    seasonNumber = 1;
                                }
                            }
                        }
                    } else {
                        seasonNumber = 1;
                    }
                    JSONArray seasonEpisodes = resolveSeasonEpisodesArray(seasons.opt(key));
                    if (seasonEpisodes == null) {
                        continue;
                    }
                    parseSeasonEpisodes(episodes, serieIdValue, seasonNumber, seasonEpisodes, episodesBySeasonMap,
                            existingById, existingByKey);
                } catch (Exception e) {
                    Log.e(TAG, "Erreur parsing saison/\u00c3\u00a9pisodes pour cl\u00c3\u00a9: " + key, e);
                }
            }
            return episodes;
        }
        // In the array form, the bucket index is the default season, counting from 0. Episodes
        // without their own season field in bucket 0 are therefore filed as season 0.
        if (parsed instanceof JSONArray) {
            JSONArray buckets = (JSONArray) parsed;
            Log.d(TAG, "parseEpisodesFromJson: format JSONArray pour SerieID=" + serieIdValue + ", buckets="
                    + buckets.length());
            for (int index = 0; index < buckets.length(); index++) {
                try {
                    JSONArray seasonEpisodes = resolveSeasonEpisodesArray(buckets.opt(index));
                    if (seasonEpisodes != null) {
                        parseSeasonEpisodes(episodes, serieIdValue, index, seasonEpisodes, episodesBySeasonMap,
                                existingById, existingByKey);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Erreur parsing saison/\u00c3\u00a9pisodes pour index: " + index, e);
                }
            }
            return episodes;
        }
        Log.w(TAG, "parseEpisodesFromJson: type d'episodes non support\u00c3\u00a9 (" + parsed.getClass().getSimpleName()
                + ") pour SerieID=" + serieIdValue);
        return episodes;
    }

    /**
     * Turns one season's JSON array into EpisodeEntity rows, skipping non-object elements. A
     * stored episode matched by id or by "season:episode" fills in any title, duration, thumbnail
     * or description that the new data lacks.
     */
    public final void parseSeasonEpisodes(ArrayList<EpisodeEntity> target, int serieIdValue, int defaultSeason,
                                          JSONArray seasonEpisodes,
                                          HashMap<Integer, List<EpisodeEntity>> episodesBySeasonMap,
                                          HashMap<String, EpisodeEntity> existingById,
                                          HashMap<String, EpisodeEntity> existingByKey) {
        for (int index = 0; index < seasonEpisodes.length(); index++) {
            JSONObject object = seasonEpisodes.optJSONObject(index);
            if (object != null) {
                EpisodeEntity entity = new EpisodeEntity();
                String id = object.optString("id", "").trim();
                if (TextUtils.isEmpty(id)) {
                    id = object.optString("custom_sid", "").trim();
                }
                // Without an id or custom_sid, a synthetic id is built from the season and
                // position. Example: the third entry of season 2 becomes "2_3_2".
                if (TextUtils.isEmpty(id)) {
                    id = defaultSeason + "_" + (index + 1) + "_" + index;
                }
                entity.id = id;
                entity.remoteId = id; // the episode rows, their diff and progress read remoteId
                entity.userId = userId;
                entity.playlistId = playlistId;
                String serieIdText = String.valueOf(serieIdValue);
                if (serieIdText == null) {
                    serieIdText = "";
                }
                entity.setSerieId(serieIdText);
                // A positive "season" or "season_number" overrides defaultSeason, and the map
                // below is keyed by this final season.
                int season = object.optInt("season", 0);
                if (season <= 0) {
                    season = object.optInt("season_number", 0);
                }
                if (season <= 0) {
                    season = defaultSeason;
                }
                entity.setSeason(season);
                // Episode number defaults to position + 1. "episode_num" replaces it when present
                // and positive. "episodeNum" is read only when episode_num is present but 0 or
                // below, and a non-positive result keeps the position.
                int episodeNum = index + 1;
                int parsedEpisodeNum = object.optInt("episode_num", episodeNum);
                if (parsedEpisodeNum <= 0) {
                    parsedEpisodeNum = object.optInt("episodeNum", episodeNum);
                }
                if (parsedEpisodeNum > 0) {
                    episodeNum = parsedEpisodeNum;
                }
                entity.setEpisodeNum(episodeNum);
                EpisodeEntity existing = existingById.get(entity.id);
                if (existing == null) {
                    existing = existingByKey.get(entity.season + ":" + entity.episodeNum);
                }
                String title = object.optString("title", "").trim();
                if (TextUtils.isEmpty(title) && existing != null) {
                    title = existing.getTitle();
                }
                // Last title fallback: "Episode 5" for episode number 5.
                if (TextUtils.isEmpty(title)) {
                    title = "Episode " + entity.episodeNum;
                }
                entity.setTitle(title);
                entity.setContainerExtension(object.optString("container_extension", ""));
                entity.setAdded(object.optString("added", ""));
                entity.setDirectSource(object.optString("direct_source", ""));
                // "info" may be an object or an object in string form. A malformed string is
                // logged and treated as absent.
                JSONObject info = object.optJSONObject("info");
                if (info == null) {
                    Object infoValue = object.opt("info");
                    if (infoValue instanceof String) {
                        String infoText = ((String) infoValue).trim();
                        if (!TextUtils.isEmpty(infoText) && infoText.startsWith("{")) {
                            try {
                                info = new JSONObject(infoText);
                            } catch (Exception e) {
                                Log.w(TAG, "resolveEpisodeInfoObject: info JSON string invalide", e);
                                info = null;
                            }
                        } else {
                            info = null;
                        }
                    } else {
                        info = null;
                    }
                }
                boolean hasDuration;
                if (info != null) {
                    int durationSecs = info.optInt("duration_secs", 0);
                    if (durationSecs > 0) {
                        entity.durationSecs = durationSecs;
                        hasDuration = true;
                    } else {
                        hasDuration = false;
                    }
                    String durationText = info.optString("duration", "");
                    if (!TextUtils.isEmpty(durationText)) {
                        entity.setDuration(durationText);
                    }
                    String image = info.optString("movie_image", "");
                    if (!TextUtils.isEmpty(image)) {
                        entity.setThumbnailUrl(image);
                    }
                } else {
                    hasDuration = false;
                }
                if (existing != null) {
                    if (!hasDuration) {
                        int existingDuration = existing.durationSecs;
                        if (existingDuration > 0) {
                            entity.durationSecs = existingDuration;
                            if (TextUtils.isEmpty(entity.getDuration())) {
                                entity.duration = existing.getDuration();
                            }
                        }
                    }
                    if (TextUtils.isEmpty(entity.getThumbnailUrl()) && !TextUtils.isEmpty(existing.getThumbnailUrl())) {
                        entity.setThumbnailUrl(existing.getThumbnailUrl());
                    }
                }
                // Description nested in info.info
                String nestedDescription = null;
                JSONObject nestedInfo;
                if (info != null && (nestedInfo = info.optJSONObject("info")) != null) {
                    String[] nestedCandidates = {nestedInfo.optString("description", null),
                            nestedInfo.optString("plot", null), nestedInfo.optString("overview", null),
                            nestedInfo.optString("synopsis", null), nestedInfo.optString("summary", null)};
                    for (int i = 0; i < 5; i++) {
                        String cleaned = cleanDescription(nestedCandidates[i]);
                        if (!TextUtils.isEmpty(cleaned)) {
                            nestedDescription = cleaned;
                            break;
                        }
                    }
                }
                // The first of 19 candidates that cleans to real text wins. The episode's own
                // fields come first, then the same names inside info, then info.info's
                // description. A stored summary is used only if all of them fail.
                String[] candidates = {object.optString("description", null), object.optString("plot", null),
                        object.optString("plot_en", null), object.optString("overview", null),
                        object.optString("movie_plot", null), object.optString("short_plot", null),
                        object.optString("synopsis", null), object.optString("summary", null),
                        object.optString("desc", null), info != null ? info.optString("description", null) : null,
                        info != null ? info.optString("plot", null) : null,
                        info != null ? info.optString("plot_en", null) : null,
                        info != null ? info.optString("overview", null) : null,
                        info != null ? info.optString("movie_plot", null) : null,
                        info != null ? info.optString("short_plot", null) : null,
                        info != null ? info.optString("synopsis", null) : null,
                        info != null ? info.optString("summary", null) : null,
                        info != null ? info.optString("desc", null) : null, nestedDescription};
                String description = null;
                for (int i = 0; i < 19; i++) {
                    description = cleanDescription(candidates[i]);
                    if (!TextUtils.isEmpty(description)) {
                        break;
                    }
                }
                if (TextUtils.isEmpty(description) && existing != null) {
                    description = normalizeEpisodeDescription(existing.summary);
                }
                if (!TextUtils.isEmpty(description)) {
                    entity.setSummary(description);
                }
                // Each episode goes both to the flat result and to its season's list, which is
                // created on first use.
                target.add(entity);
                ((List) episodesBySeasonMap.computeIfAbsent(season, new ListFactory(14))).add(entity);
            }
        }
    }

    /**
     * Queues a background credentials read only when none are known and a playlist id exists.
     * compareAndSet keeps concurrent callers from queuing a second read.
     */
    public final void maybeStartCredentialsLoad() {
        if (credentials == null && playlistId != -1L) {
            if (!credentialsLoading.compareAndSet(false, true)) {
                return;
            }
            loadExecutor.execute(new SerieDetailsTask(this, 10));
        }
    }

    /**
     * Checks the credentials field, then the intent's server URL, username and password, storing
     * the intent values if all three are present. Only off the main thread does it read the
     * database.
     */
    public final LabelledValues getCredentials() {
        if (credentials != null) {
            return credentials;
        }
        Intent intent = getIntent();
        String serverUrl;
        if (intent != null) {
            serverUrl = intent.getStringExtra("serverUrl");
        } else {
            serverUrl = null;
        }
        String username;
        if (intent != null) {
            username = intent.getStringExtra("username");
        } else {
            username = null;
        }
        String password;
        if (intent != null) {
            password = intent.getStringExtra("password");
        } else {
            password = null;
        }
        LabelledValues fromIntent;
        // All three intent values must be non-empty, and a partial set is ignored.
        if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            fromIntent = new LabelledValues(serverUrl, username, password);
        } else {
            fromIntent = null;
        }
        if (fromIntent != null) {
            credentials = fromIntent;
            return credentials;
        }
        // Never hit the database from the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            maybeStartCredentialsLoad();
            return null;
        }
        return loadPlaylistCredentialsFromDb();
    }

    /**
     * Re-applies the global text scale to the header texts with a level per role, then rebinds the
     * season rows and, with the CONTENT_ONLY payload, the visible episode rows so they pick up the
     * new size.
     */
    @Override
    public final void onStartHook() {
        // Apply the global text scale
        TextScaleConfig scale = AppUtils.getTextScaleConfig(this);
        AppUtils.applyTextScale(nameText, scale, 1);
        AppUtils.applyTextScale(releaseDateText, scale, 3);
        AppUtils.applyTextScale(genreText, scale, 3);
        AppUtils.applyTextScale(castText, scale, 3);
        AppUtils.applyTextScale(summaryText, scale, 3);
        AppUtils.applyTextScale(ratingValueText, scale, 4);
        AppUtils.applyTextScale(imdbRatingValueText, scale, 4);
        AppUtils.applyTextScale(rottenRatingValueText, scale, 4);
        AppUtils.applyTextScale(metacriticRatingValueText, scale, 4);
        // A full range rebind makes each season row re-measure with the new text size.
        if (seasonAdapter != null && seasonAdapter.seasons.size() > 0) {
            seasonAdapter.notifyItemRangeChanged(0, seasonAdapter.seasons.size());
        }
        if (episodesRecycler != null && episodesRecycler.getAdapter() instanceof EpisodeAdapter) {
            EpisodeAdapter adapter = (EpisodeAdapter) episodesRecycler.getAdapter();
            if (adapter.episodes != null && !adapter.episodes.isEmpty()) {
                adapter.notifyItemRangeChanged(0, adapter.episodes.size(), "CONTENT_ONLY");
            }
        }
    }

    /**
     * Uses the episode's own summary when it normalizes to text. Otherwise it looks up the fuller
     * copy with the same id in episodesBySeason, since the passed object may be a thinner copy
     * than the loaded one.
     */
    public final String resolveEpisodeDescription(EpisodeEntity episode) {
        String description = normalizeEpisodeDescription(episode.summary);
        if (TextUtils.isEmpty(description) && episodesBySeason != null && !episodesBySeason.isEmpty()) {
            EpisodeEntity fullEpisode = findEpisodeById(episode.id, episodesBySeason);
            if (fullEpisode != null && fullEpisode != episode) {
                description = normalizeEpisodeDescription(fullEpisode.summary);
            }
        }
        return description;
    }

    /**
     * Opens the search of the given player app for query; true only when an activity of that
     * package resolves the search intent and was started.
     */
    public final boolean launchSearchIntent(String packageName, String query) {
        try {
            android.content.Intent searchIntent = new android.content.Intent(android.content.Intent.ACTION_SEARCH);
            searchIntent.setPackage(packageName);
            searchIntent.putExtra("query", query);
            // NEW_TASK opens the search in its own task, CLEAR_TASK empties that task first (it
            // works only together with NEW_TASK), and NO_HISTORY drops the search from history
            // once the user leaves it.
            searchIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_HISTORY
                    | android.content.Intent.FLAG_ACTIVITY_NEW_TASK
                    | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (searchIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(searchIntent);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /** Scrolls the details back to the top, the counterpart of scrollDetailsToBottom. */
    public final void scrollDetailsToTop() {
        if (detailsScroll == null) {
            return;
        }
        // Goes through the same clamping and 3 px check as every other details scroll, so a call
        // at the top changes nothing but the scroll state.
        smoothScrollDetailsTo(0, null);
    }

    // --- details last taken from the remote metadata (app.epg.DispatchTask), so an unchanged
    // value is not applied twice ---
    public String lastPosterUrl;
    public String tmdbRatingValue;
    public String originalTitleValue;
    public String providerIdValue;
    public String countryValue;
    public String networkValue;
    public String languageValue;
    public String tagsValue;

    // Added by app-core (ResponseConsumer: the provider's series-info answer is logged).
    public static void logProviderError(String operation, Throwable error, long seriesId) {
        // Logs under the same tag as TAG and includes the throwable, so its stack trace appears in
        // the log.
        android.util.Log.w("SerieDetailsActivity", operation + " failed for series " + seriesId, error);
    }

    public static void logProviderInfo(long seriesId, String operation, String details) {
        // Debug-level counterpart of logProviderError, with the series id placed between the
        // operation and the details.
        android.util.Log.d("SerieDetailsActivity", operation + " series " + seriesId + ": " + details);
    }
}
