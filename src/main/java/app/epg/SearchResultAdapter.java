/*
 * Backs a RecyclerView of mixed search results: films, series, TV channels, EPG programs and
 * SearchHit entries that may link to one of them. Each row is identified by a string key from
 * keyOf, which also feeds the stable ids, the fetch queue and the metadata cache. Binding picks
 * one of four layouts by view type, fills the views, and starts RxJava lookups on the io scheduler
 * that report back on the main thread. Incomplete films also fetch VOD info through IptvApi.
 * Binding near the end of the list requests the next page, and clicks open detail screens or the
 * player.
 */
package app.epg;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.api.IptvApi;
import app.session.SessionManager;
import app.theme.ThemeColors;
import app.util.AppUtils;
import androidx.core.content.ContextCompat;
import app.util.DateUtils;
import com.albevo.wave_iptv.utils.UserTimeZoneManager;
import android.view.LayoutInflater;
import app.util.TextScaleConfig;

import com.bumptech.glide.request.RequestOptions;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic types are raw throughout, so the item list, caches and key sets hold plain Object
 * values, and every consumer dispatches on the runtime class with instanceof checks.
 */
public final class SearchResultAdapter extends RecyclerView.Adapter {

    private static final String TAG = "GlobalSearchAdapter";

    /**
     * View type codes produced by getItemViewType. onCreateViewHolder inflates a dedicated layout
     * for 4, 5 and 6 and the generic result layout for any other code, so 0 is simply the
     * fallback.
     */
    private static final int TYPE_ITEM_DEFAULT = 0;

    private static final int TYPE_ITEM_PROGRAM = 4;

    private static final int TYPE_ITEM_CHANNEL = 5;

    private static final int TYPE_ITEM_ACTOR = 6;

    /**
     * Host activity used for string resources, theme colours and toasts, and for starting detail
     * and player screens. It is also the context for the database and preferences obtained in the
     * constructor.
     */
    public final BaseActivity activity;

    /**
     * The adapter's backing list, read by position during binding and scanned by key in
     * indexOfKey. Entries may be FilmEntity, SerieEntity, ChaineTVEntity, EPGEntity or SearchHit.
     * Any other object still gets a key from its hashCode and binds as a default row that no type
     * branch fills.
     */
    public final ArrayList items;

    /**
     * Preferences file that supplies the server URL and credentials to createApi, and the base URL
     * to loadImage while no API exists.
     */
    public final SharedPreferences prefs;

    public final AppDatabase database;

    /**
     * Maps a row key to the entity whose metadata has arrived; applyFilmInfo and
     * applyChannelDescription put entries. enqueueMetadata refuses keys found here, so a row is
     * fetched once until resetSearch, clearAll or detachment empties the map.
     */
    public final HashMap metadataCache = new HashMap<>();

    /**
     * FIFO of row keys waiting for a background metadata fetch. enqueueMetadata appends keys
     * without duplicates, and processQueue polls one key per dispatch.
     */
    public final LinkedList pendingQueue = new LinkedList<>();

    /**
     * Keys of rows with a fetch already started. bindItem adds a film's key before calling
     * loadVodInfo, so rebinding the same row while the fetch runs does not start a second one. The
     * failure paths in loadVodInfo, loadSerieInfo and loadEpg remove the key so a later bind can
     * try again.
     */
    public HashSet pendingKeys = new HashSet<>();

    /**
     * Keys whose metadata is done. prefetchAround skips keys present here or in pendingKeys.
     * Within this class, applyChannelDescription is the method that adds to it.
     */
    public HashSet loadedKeys = new HashSet<>();

    /**
     * True while processQueue has a dispatch under way, which blocks re-entrant dispatch from
     * enqueueMetadata. processQueue clears it on its early-exit paths, and resetSearch and
     * detachment force it to false.
     */
    public boolean fetching = false;

    /**
     * Count of metadata requests in flight. processQueue dispatches only while it is below one.
     * bindItem raises it before a direct loadVodInfo call, so a film fetched on bind also holds
     * back queued work. resetSearch and detachment reset it to zero.
     */
    public int activeRequests = 0;

    /**
     * Main-thread handler for deferred work such as the 300 ms retry.
     * removeCallbacksAndMessages(null) on detachment drops anything still pending.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily by loadVodInfo and loadSerieInfo through createApi and kept once built. While
     * it stays null, loadImage takes the base URL from preferences instead.
     */
    public IptvApi api;

    /**
     * Master switch for metadata fetching. When false, needsMetadata reports nothing, the
     * prefetch, enqueue and load calls return at once, and processQueue drains the queue.
     */
    public boolean enabled = true;

    /**
     * Result page counter. resetSearch sets it to 0, and bindItem increments it before each
     * load-more attempt, including attempts that are then ignored.
     */
    public int page = 0;

    /**
     * Query of the current result set. bindItem trims it and compares it with the activity's
     * current query text before asking for another page.
     */
    public String query = "";

    /**
     * Set true by bindItem when it starts a load-more attempt, and changed through setLoading.
     * While it is true, no further load-more is triggered and prefetchAround does nothing.
     */
    public boolean loading = false;

    /**
     * While false, bindItem stops asking for more pages and prefetchAround does nothing.
     * resetSearch sets it back to true.
     */
    public boolean hasMore = true;

    /**
     * bindItem casts this listener to SearchFilterPredicate and reads its activity field, so any
     * other implementation makes the cast throw ClassCastException on the first paging attempt.
     */
    public EmptyHookInterface loadMoreListener;

    public Marker3 onItemClickListener;

    public Matcher2 onItemLongClickListener;

    /**
     * Holds every Rx lookup started by the bind and load methods. onDetachedFromRecyclerView
     * clears it, which disposes pending lookups so their consumers no longer run against holders.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Null until onAttachedToRecyclerView runs. applyChannelDescription dereferences it inside a
     * try block, so a call made before attachment only ends up in its catch.
     */
    public RecyclerView recyclerView;

    public void setOnItemClickListener(Marker3 listener) { this.onItemClickListener = listener; }

    public void setOnItemLongClickListener(Matcher2 listener) { this.onItemLongClickListener = listener; }

    public void setOnItemFocusListener(StubMarker listener) { }

    public void setOnLoadMoreListener(EmptyHookInterface listener) { this.loadMoreListener = listener; }

    /**
     * Enables the playlist label drawn by bindEpgTitle. When false, that label is hidden on every
     * row.
     */
    public boolean epgEnabled = false;

    /**
     * When false, favorite icons are hidden on bind and the update*Favorite methods return without
     * notifying.
     */
    public boolean favoritesEnabled = true;

    /**
     * Maps a playlist id to its display title for bindEpgTitle. Lookups box the long id to Long,
     * so entries stored with Integer keys would never match.
     */
    public HashMap epgTitles = new HashMap<>();

    public SearchResultAdapter(BaseActivity activity) {
        super();
        this.activity = activity;
        this.items = new ArrayList<>();
        this.pendingKeys = new HashSet<>();
        this.loadedKeys = new HashSet<>();
        // The database handle is taken once here and reused by the click-time lookups in
        // handleItemClick. startVideoPlayer and the channel click branch fetch the instance again
        // through getInstance.
        this.database = AppDatabase.getInstance(activity);
        this.prefs = activity.getSharedPreferences("IdPrefs", Context.MODE_PRIVATE);
        android.util.Log.d(TAG, "GlobalSearchAdapter initialisÃ© avec la base de donnÃ©es");
        // setHasStableIds must be called before the adapter has observers, that is before it is
        // set on a RecyclerView; otherwise RecyclerView throws IllegalStateException. getItemId
        // supplies the ids by hashing keyOf.
        setHasStableIds(true);
    }

    /**
     * notifyDataSetChanged rebinds every visible row, which re-runs bindItem's paging check.
     * Setting loading back to false therefore lets the next bind near the end request another
     * page.
     */
    public final void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    /**
     * Starts a fresh query. It clears the rows and every piece of fetch bookkeeping, so keys from
     * the previous result set cannot block or satisfy fetches for the new one. It also rewinds
     * paging to page 0 with hasMore set to true.
     */
    public final void resetSearch(String query) {
        this.query = query;
        this.page = 0;
        this.hasMore = true;
        items.clear();
        pendingKeys.clear();
        loadedKeys.clear();
        metadataCache.clear();
        pendingQueue.clear();
        fetching = false;
        activeRequests = 0;
        notifyDataSetChanged();
    }

    /**
     * Empties the rows and caches but keeps query, page, pendingQueue and the fetch flags. A key
     * still queued no longer resolves to a row, so processQueue skips it when its turn comes.
     */
    public final void clearAll() {
        items.clear();
        pendingKeys.clear();
        loadedKeys.clear();
        metadataCache.clear();
        notifyDataSetChanged();
    }

    /**
     * A film or series needs metadata when any field checked by isFilmIncomplete or
     * isSerieIncomplete is empty. A SearchHit defers to its linked entity. Channels, programs and
     * unlinked hits never need it.
     */
    public final boolean needsMetadata(Object o) {
        if (!enabled) return false;
        if (o instanceof FilmEntity) return isFilmIncomplete((FilmEntity) o);
        if (o instanceof SerieEntity) return isSerieIncomplete((SerieEntity) o);
        if (o instanceof SearchHit) {
            Object l = ((SearchHit) o).linked;
            if (l instanceof FilmEntity) return isFilmIncomplete((FilmEntity) l);
            if (l instanceof SerieEntity) return isSerieIncomplete((SerieEntity) l);
        }
        return false;
    }

    /**
     * Looks ahead from the given row rather than around it: it covers rows position to position+4,
     * clipped at the end of the list. For example, position 8 in a 10-item list checks rows 8 and
     * 9. Nothing happens while a page is loading or when hasMore is false.
     */
    public final void prefetchAround(int position) {
        if (!enabled || loading || !hasMore) return;
        int start = position;
        int end = Math.min(start + 5, items.size());
        for (int i = start; i < end; i++) {
            Object o = items.get(i);
            String key = keyOf(o);
            // Keys already being fetched or already loaded are skipped, so scrolling back and
            // forth does not enqueue the same row twice.
            if (pendingKeys.contains(key) || loadedKeys.contains(key)) continue;
            if (needsMetadata(o)) enqueueMetadata(key);
        }
    }

    /**
     * Builds an IptvApi from the stored server URL, username and password. Returns null when any
     * of the three is empty or the constructor throws, and callers treat null as a reason to retry
     * later. The password is logged only as a mask.
     */
    public final IptvApi createApi() {
        String serverUrl = prefs.getString("serverUrl", "");
        String username = prefs.getString("username", "");
        String password = prefs.getString("password", "");
        android.util.Log.d(TAG, "Tentative de crÃ©ation de l'API Id avec:");
        android.util.Log.d(TAG, "Server URL: " + (serverUrl.isEmpty() ? "NON CONFIGURÃ‰" : serverUrl));
        android.util.Log.d(TAG, "Username: " + (username.isEmpty() ? "NON CONFIGURÃ‰" : username));
        android.util.Log.d(TAG, "Password: " + (password.isEmpty() ? "NON CONFIGURÃ‰" : "*******"));
        if (serverUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
            android.util.Log.w(TAG, "ParamÃ¨tres API manquants dans les prÃ©fÃ©rences");
            return null;
        }
        try {
            IptvApi api = new IptvApi(serverUrl, username, password);
            android.util.Log.d(TAG, "API Id initialisÃ©e avec succÃ¨s");
            return api;
        } catch (Exception e) {
            android.util.Log.e(TAG, "Erreur lors de l'initialisation de l'API", e);
            return null;
        }
    }

    /**
     * Bounds-checked read used by getItemId. It returns null instead of throwing for a position
     * outside the list.
     */
    public final Object getItemAt(int position) {
        if (position < 0 || position >= items.size()) return null;
        return items.get(position);
    }

    /**
     * Builds the row key from a type prefix, then the user id, the playlist id and the entity id,
     * read from the same fields that getUserId and getPlaylistId use. A film with startTime 3,
     * endTime 7 and id 42 gives film_3_7_42.
     */
    public final String keyOf(Object o) {
        if (o instanceof FilmEntity) {
            FilmEntity f = (FilmEntity) o;
            return "film_" + f.startTime + "_" + f.endTime + "_" + f.id;
        } else if (o instanceof SerieEntity) {
            SerieEntity s = (SerieEntity) o;
            return "serie_" + s.createdAt + "_" + s.updatedAt + "_" + s.localId;
        } else if (o instanceof ChaineTVEntity) {
            ChaineTVEntity c = (ChaineTVEntity) o;
            return "channel_" + c.playlistId + "_" + c.position + "_" + c.channelId;
        } else if (o instanceof EPGEntity) {
            EPGEntity e = (EPGEntity) o;
            // Programs are keyed by dbId (or -1 when absent) and rowId only. Two programs with the
            // same rowId and no dbId therefore share a key, and indexOfKey returns the first of
            // them.
            return "program_" + (e.dbId != null ? e.dbId : -1) + "_" + e.rowId;
        } else if (o instanceof SearchHit) {
            SearchHit h = (SearchHit) o;
            long playlistId = getPlaylistId(h);
            long userId = getUserId(h);
            // A hit keys on its own type string and id, with the user and playlist ids resolved
            // through getUserId and getPlaylistId. A hit of type film with user 3, playlist 7 and
            // id 42 yields film_3_7_42, the same key as a bare FilmEntity with those values.
            return h.type + "_" + userId + "_" + playlistId + "_" + h.id;
        }
        // A null item reaches this line and throws NullPointerException from hashCode.
        return "unknown_" + o.hashCode();
    }

    /**
     * Linear scan that rebuilds each row's key, so one call costs up to one keyOf per row. The
     * first matching row wins, and -1 means the key is no longer in the list.
     */
    public final int indexOfKey(String key) {
        for (int i = 0; i < items.size(); i++) {
            if (keyOf(items.get(i)).equals(key)) return i;
        }
        return -1;
    }

    /**
     * Applies a fetched channel description. It writes the text straight into the visible holder's
     * yearView, which on channel rows is the current-program summary when the layout has one. It
     * then records the key as cached and loaded, drops it from pendingKeys and requests a rebind
     * of the row. Any exception, including a null recyclerView before attachment, is swallowed and
     * leaves the key pending.
     */
    public final void applyChannelDescription(String key, ChaineTVEntity channel, String description) {
        try {
            MediaCardViewHolder holder = (MediaCardViewHolder) recyclerView.findViewHolderForAdapterPosition(indexOfKey(key));
            if (holder != null) {
                holder.yearView.setText(description);
            }
            metadataCache.put(key, channel);
            loadedKeys.add(key);
            pendingKeys.remove(key);
            notifyItemChanged(indexOfKey(key));
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Dedupes against the queue and the cache but not against pendingKeys, which prefetchAround
     * already checks. Dispatch starts at once only when no fetch is under way; otherwise the key
     * waits its turn.
     */
    public final void enqueueMetadata(String key) {
        if (!enabled) return;
        if (pendingQueue.contains(key) || metadataCache.containsKey(key)) return;
        pendingQueue.offer(key);
        if (!fetching) {
            processQueue();
        }
    }

    /**
     * Dispatches at most one queued fetch at a time. When the adapter is disabled, it discards the
     * queue and resets the counters instead. A raised fetching flag, an empty queue or a non-zero
     * activeRequests each stop it, so nothing is dispatched while a bind-triggered film fetch is
     * running.
     */
    public final void processQueue() {
        if (!enabled) {
            pendingQueue.clear();
            fetching = false;
            activeRequests = 0;
            return;
        }
        if (fetching) return;
        if (pendingQueue.isEmpty()) return;
        if (activeRequests >= 1) return;
        // fetching is raised before polling so that re-entrant calls return early. Both early
        // exits below lower it again; otherwise the queue would stay blocked.
        fetching = true;
        String key = (String) pendingQueue.poll();
        if (key == null || key.isEmpty()) {
            fetching = false;
            handler.post(new DeferredRefreshTask(this, 0));
            return;
        }
        // The key is resolved back to a row at the moment of dispatch. A key no longer present
        // in the items is skipped, and the queue moves on to the next key.
        int index = indexOfKey(key);
        if (index == -1) {
            fetching = false;
            processQueue();
            return;
        }
        Object item = items.get(index);
        // The counter is raised before the async start, so a processQueue call that arrives before
        // DispatchTask runs finds the slot taken.
        activeRequests++;
        // runAsync without an executor runs DispatchTask on the common fork-join pool. The entity
        // object is captured now, so later reordering of items does not change which entity is
        // fetched. Failures are routed to CallbackDispatcher.
        CompletableFuture.runAsync(new DispatchTask(this, item, key, 12))
                .exceptionally((java.util.function.Function) new CallbackDispatcher(this, 4));
    }

    /**
     * Posts a DeferredRefreshTask of kind 1 after 300 ms on the main thread; the load methods call
     * this when no API could be built. Detachment cancels it through removeCallbacksAndMessages.
     */
    public final void scheduleRetry() {
        handler.postDelayed(new DeferredRefreshTask(this, 1), 300);
    }

    /**
     * Checks the five fields that applyFilmInfo fills from the info object: rating (from plot),
     * cast (from rating), synopsis (from genre), posterUrl (from duration) and backdropUrl (from
     * releasedate). A film stays incomplete until all five are non-empty, so a key missing from
     * the server response keeps the film eligible for fetching.
     */
    public static boolean isFilmIncomplete(FilmEntity f) {
        boolean missingYear = f.rating == null || f.rating.isEmpty();
        boolean missingDuration = f.cast == null || f.cast.isEmpty();
        boolean missingGenre = f.synopsis == null || f.synopsis.isEmpty();
        boolean missingDirector = f.posterUrl == null || f.posterUrl.isEmpty();
        boolean missingCast = f.backdropUrl == null || f.backdropUrl.isEmpty();
        return missingYear || missingDuration || missingGenre || missingDirector || missingCast;
    }

    /**
     * Checks the four fields that applySerieInfo fills: providerId (from plot), url (from rating),
     * network (from genre) and country (from releaseDate).
     */
    public static boolean isSerieIncomplete(SerieEntity s) {
        boolean missingYear = s.providerId == null || s.providerId.isEmpty();
        boolean missingDirector = s.url == null || s.url.isEmpty();
        boolean missingCast = s.network == null || s.network.isEmpty();
        boolean missingGenre = s.country == null || s.country.isEmpty();
        return missingYear || missingDirector || missingCast || missingGenre;
    }

    /**
     * posterUrl holds the text of the info object's duration key, read as whole minutes. 125 gives
     * 2h05min, 120 gives 2h, 45 gives 45min and 0 gives 0min. A value that is not an integer, such
     * as 01:45:00, is returned unchanged, and a null or empty value gives an empty string.
     */
    public static String formatDuration(FilmEntity f) {
        StringBuilder sb = new StringBuilder();
        if (f.posterUrl != null && !f.posterUrl.isEmpty()) {
            try {
                int totalMinutes = Integer.parseInt(f.posterUrl);
                int hours = totalMinutes / 60;
                int minutes = totalMinutes % 60;
                if (hours > 0) {
                    sb.append(hours).append("h");
                }
                // Minutes are printed when non-zero or when there are no hours, and padded to two
                // digits after an hour part, which is what makes 125 read 2h05min rather than
                // 2h5min.
                if (minutes > 0 || hours == 0) {
                    if (hours > 0 && minutes < 10) sb.append("0");
                    sb.append(minutes).append("min");
                }
            } catch (NumberFormatException e) {
                return f.posterUrl;
            }
        }
        return sb.toString();
    }

    /**
     * Reformats a yyyy-MM-dd date as the default locale's medium date. Null or empty input gives
     * null, and text that does not parse is logged and returned as it came. SimpleDateFormat is
     * lenient by default and parses only a prefix, so a month of 13 rolls into the following year
     * and a trailing time part is ignored.
     */
    public static String formatDate(String dateStr) {
        if (dateStr == null || dateStr.isEmpty()) return null;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = inputFormat.parse(dateStr);
            if (date != null) {
                java.text.DateFormat outputFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, Locale.getDefault());
                return outputFormat.format(date);
            }
        } catch (ParseException e) {
            android.util.Log.e(TAG, "Erreur de parsing de la date " + dateStr, e);
        }
        return dateStr;
    }

    /**
     * Resolves the user id an item belongs to. Entities carry it in a reused field: startTime for
     * films, createdAt for series, playlistId for channels. A hit uses its own userId when
     * positive, then its linked entity, then the session's active user; programs go straight to
     * the session. A film whose startTime is -1 returns -1 here, which handleItemClick rejects.
     */
    public final long getUserId(Object o) {
        if (o instanceof FilmEntity) return (long) ((FilmEntity) o).startTime;
        if (o instanceof SerieEntity) return (long) ((SerieEntity) o).createdAt;
        if (o instanceof ChaineTVEntity) return (long) ((ChaineTVEntity) o).playlistId;
        if (o instanceof SearchHit) {
            SearchHit h = (SearchHit) o;
            if (h.userId > 0) return h.userId;
            // The linked != o guard stops a hit that links to itself from recursing forever.
            if (h.linked != null && h.linked != o) return getUserId(h.linked);
        }
        return SessionManager.getInstance(activity).getActiveUserId();
    }

    /**
     * Resolves the playlist id: endTime for films, updatedAt for series, position for channels and
     * dbId for programs. A program without a dbId gives -1 rather than the session playlist, and
     * callers such as handleItemClick and loadEpg treat -1 as unusable.
     */
    public final long getPlaylistId(Object o) {
        if (o instanceof FilmEntity) return (long) ((FilmEntity) o).endTime;
        if (o instanceof SerieEntity) return (long) ((SerieEntity) o).updatedAt;
        if (o instanceof ChaineTVEntity) return (long) ((ChaineTVEntity) o).position;
        if (o instanceof EPGEntity) {
            EPGEntity e = (EPGEntity) o;
            return e.dbId != null ? e.dbId : -1;
        }
        if (o instanceof SearchHit) {
            SearchHit h = (SearchHit) o;
            if (h.playlistId > 0) return h.playlistId;
            if (h.linked != null && h.linked != o) return getPlaylistId(h.linked);
        }
        return SessionManager.getInstance(activity).getActivePlaylistId();
    }

    /**
     * Walks the ContextWrapper chain to the hosting Activity and reports whether it is still
     * usable. Glide.with throws for a destroyed Activity, which is why the image paths check this
     * first and fall back to a plain placeholder.
     */
    public static boolean isActivityAlive(View v) {
        if (v == null) return false;
        Context context = v.getContext();
        if (context == null) return false;
        Activity activity = null;
        // Themed wrappers around the activity are unwrapped one level at a time until an Activity
        // is found or a context that is not a wrapper ends the chain.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (activity == null) activity = context instanceof Activity ? (Activity) context : null;
        // A view without a hosting activity is treated as alive.
        return activity == null || (!activity.isFinishing() && !activity.isDestroyed());
    }

    /**
     * Holders are recycled between items of the same view type, so every optional view is cleared
     * or hidden before a new item is bound. The null checks exist because the four layouts do not
     * share every id, and findViewById returns null for ids a layout lacks.
     */
    public final void resetHolder(MediaCardViewHolder h) {
        if (h.titleView != null) h.titleView.setText("");
        if (h.yearView != null) h.yearView.setText("");
        if (h.ratingView != null) h.ratingView.setText("");
        if (h.durationView != null) h.durationView.setText("");
        if (h.infoText != null) h.infoText.setText("");
        if (h.subtitleView != null) h.subtitleView.setText("");
        if (h.actionText != null) h.actionText.setText("");
        if (h.extraText != null) h.extraText.setText("");
        if (h.castView != null) h.castView.setText("");
        if (h.castLabel != null) h.castLabel.setText("");
        if (h.infoRow != null) h.infoRow.setVisibility(View.GONE);
        if (h.badgeView != null) h.badgeView.setVisibility(View.GONE);
        if (h.checkView != null) h.checkView.setVisibility(View.GONE);
        if (h.actionRow != null) h.actionRow.setVisibility(View.GONE);
        if (h.actionIcon != null) h.actionIcon.setVisibility(View.GONE);
        if (h.extraRow != null) h.extraRow.setVisibility(View.GONE);
        if (h.extraIcon != null) h.extraIcon.setVisibility(View.GONE);
        if (h.durationView != null) h.durationView.setVisibility(View.GONE);
        if (h.progressLabel != null) {
            h.progressLabel.setText("");
            h.progressLabel.setVisibility(View.GONE);
        }
        // The favorite icon starts as the empty star and is shown only when favorites are enabled.
        // bindItem later calls loadMetadata or hideFavorite on the holder.
        if (h.favoriteView != null) {
            h.favoriteView.setImageResource(R.drawable.ic_star_empty);
            h.favoriteView.setVisibility(favoritesEnabled ? View.VISIBLE : View.GONE);
        }
        if (h.genreContainer != null) {
            h.genreContainer.removeAllViews();
            h.genreContainer.setVisibility(View.GONE);
        }
        if (h.genreScroll != null) h.genreScroll.setVisibility(View.GONE);
        if (h.overlayView != null) h.overlayView.setVisibility(View.GONE);
        // The Glide request is cleared only when a drawable is present and the activity is alive.
        // The drawable is then dropped whether or not the activity is alive, so an old poster
        // cannot flash on the new item.
        if (h.posterView != null && h.posterView.getDrawable() != null) {
            if (isActivityAlive(h.posterView)) {
                com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(h.posterView);
                requestManager.clear(h.posterView);
            }
            h.posterView.setImageDrawable(null);
        }
    }

    /**
     * mutate() gives this view its own drawable state; tinting the shared instance returned by
     * ContextCompat would recolor every pill built from the same shape. If the shape cannot be
     * loaded, the view gets a flat background colour instead.
     */
    public final void setPillColor(TextView view, int colorResId) {
        Drawable baseDrawable = ContextCompat.getDrawable(activity, R.drawable.pill_background_shape);
        if (baseDrawable != null) {
            Drawable mutableDrawable = baseDrawable.mutate();
            int color = ThemeColors.resolveColor(colorResId, activity);
            mutableDrawable.setTint(color);
            view.setBackground(mutableDrawable);
        } else {
            view.setBackgroundColor(ThemeColors.resolveColor(colorResId, activity));
        }
    }

    /**
     * Binds one row. Common setup runs first, then actor and program rows are finished by branches
     * that return early. Every other row gets type-specific binding, the paging check, prefetch
     * and favorite state. Text scaling is applied last on each path, so it covers all text set
     * before it.
     */
    public final void bindItem(MediaCardViewHolder holder, int position) {

        // A position past the end is logged, and the holder is left showing whatever it had.
        if (position >= items.size()) {
            android.util.Log.e(TAG, "Position " + position + " hors des limites pour " + items.size() + " Ã©lÃ©ments");
            return;
        }
        Object item = items.get(position);
        String key = keyOf(item);
        // Clearing first means each branch below only has to set what its item has.
        resetHolder(holder);
        holder.itemView.setFocusable(true);
        if (holder.overlayView != null) {
            holder.overlayView.setVisibility(View.GONE);
        }
        // These listeners stay in place for actor and program rows, which return before the
        // listeners are set a second time further down. All other rows have them replaced there.
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener2(this, item, holder, position));
        holder.itemView.setOnClickListener(new ClickDispatcher(this, item, 19));
        holder.itemView.setOnLongClickListener(new LongClickForwarder(this, item, 0));

        // Actor rows show only a name and a round photo, with rating, duration and favorite
        // hidden. Returning here skips the paging check and prefetchAround, so binding an actor
        // row never requests another page.
        if (getItemViewType(position) == TYPE_ITEM_ACTOR) {
            if (item instanceof SearchHit) {
                SearchHit hit = (SearchHit) item;
                resetHolder(holder);
                if (holder.titleView != null) {
                    holder.titleView.setText(hit.title != null ? hit.title : "");
                }
                if (holder.ratingView != null) holder.ratingView.setVisibility(View.GONE);
                if (holder.durationView != null) holder.durationView.setVisibility(View.GONE);
                if (holder.favoriteView != null) holder.hideFavorite();
                if (holder.posterView != null) {
                    RequestOptions imageOptions = new RequestOptions()
                            .circleCrop()
                            .placeholder(R.drawable.ic_person_outline)
                            .error(R.drawable.ic_person_outline)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                            .priority(com.bumptech.glide.Priority.NORMAL);
                    // When the activity is gone, the placeholder is set directly instead of
                    // starting a Glide load.
                    if (isActivityAlive(holder.posterView)) {
                        com.bumptech.glide.Glide.with(holder.posterView)
                                .load(hit.imageUrl)
                                .apply(imageOptions)
                                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                                .into(holder.posterView);
                    } else {
                        holder.posterView.setImageResource(R.drawable.ic_person_outline);
                    }
                }
            }
            TextScaleConfig textSizes = AppUtils.getUiTextSize(activity);
            AppUtils.applyTextScaling(holder.itemView, textSizes);
            return;
        }

        // Program rows accept a bare EPGEntity or a hit of type program that links to one; any
        // other hit gets only text scaling. This branch also returns before paging and prefetch.
        if (getItemViewType(position) == TYPE_ITEM_PROGRAM) {
            EPGEntity epg = null;
            if (item instanceof EPGEntity) {
                epg = (EPGEntity) item;
            } else if (item instanceof SearchHit) {
                SearchHit hit = (SearchHit) item;
                if ("program".equals(hit.type)) {
                    if (hit.linked instanceof EPGEntity) {
                        epg = (EPGEntity) hit.linked;
                    }
                }
            }
            if (epg != null) bindEpg(holder, epg);
            TextScaleConfig textSizes = AppUtils.getUiTextSize(activity);
            AppUtils.applyTextScaling(holder.itemView, textSizes);
            return;
        }

        holder.itemView.setFocusable(true);
        if (holder.overlayView != null) {
            holder.overlayView.setVisibility(View.GONE);
        }
        holder.itemView.setOnFocusChangeListener(new FocusChangeListener5(this, item, holder, 1));
        holder.itemView.setOnClickListener(new ClickDispatcher(this, item, 19));
        holder.itemView.setOnLongClickListener(new LongClickForwarder(this, item, 1));

        // Default and channel rows: a hit is bound through its linked entity when it has one, and
        // from its own fields otherwise.
        if (item instanceof SearchHit) {
            SearchHit hit = (SearchHit) item;
            Object linked = hit.linked;
            if (linked instanceof FilmEntity) {
                FilmEntity f = (FilmEntity) linked;
                bindFilm(holder, f);
                // A film with gaps is fetched directly when bound, without waiting for the queue.
                // The key goes into pendingKeys first and activeRequests is raised, so a rebind of
                // the same row does not start a second fetch and processQueue holds off while this
                // one runs.
                if (enabled && isFilmIncomplete(f) && !pendingKeys.contains(key)) {
                    pendingKeys.add(key);
                    activeRequests++;
                    loadVodInfo(f, key);
                }
            } else if (linked instanceof SerieEntity) {
                bindSerie(holder, (SerieEntity) linked);
            } else if (linked instanceof ChaineTVEntity) {
                bindChannel(holder, (ChaineTVEntity) linked);
            } else if (linked instanceof EPGEntity) {
                bindEpg(holder, (EPGEntity) linked);
            } else {
                // Unlinked hit, built from the hit's own title, subtitle, image, type and extra.
                // These views are used without null checks, so any layout that reaches this path
                // must contain them.
                resetHolder(holder);
                holder.titleView.setText(hit.title);
                if (holder.subtitleView.getVisibility() == View.GONE) holder.infoRow.setVisibility(View.GONE);
                if (hit.subtitle != null && !hit.subtitle.isEmpty()) {
                    holder.yearView.setText(hit.subtitle);
                    holder.yearView.setVisibility(View.VISIBLE);
                } else {
                    holder.yearView.setVisibility(View.GONE);
                }
                if (hit.imageUrl != null && !hit.imageUrl.isEmpty()) {
                    loadImage(holder.posterView, hit.imageUrl, R.drawable.placeholder);
                } else {
                    int placeholder;
                    if (hit.type != null) {
                        // Without an image URL, a placeholder icon is chosen by the lower-cased
                        // type. film and serie have their own icons; any other type, or a missing
                        // type, gets the channels icon.
                        switch (hit.type.toLowerCase()) {
                            case "film":
                                placeholder = R.drawable.ic_movie;
                                break;
                            case "serie":
                                placeholder = R.drawable.ic_tv;
                                break;
                            default:
                                placeholder = R.drawable.ic_channels;
                                break;
                        }
                    } else {
                        placeholder = R.drawable.ic_channels;
                    }
                    holder.posterView.setImageResource(placeholder);
                }
                // The type pill gets its text and colour here but stays hidden, as in bindFilm and
                // bindSerie. An unknown type shows its raw type string with the default colour.
                if (hit.type != null) {
                    String typeText;
                    int pillColorRes;
                    switch (hit.type.toLowerCase()) {
                        case "film":
                            typeText = activity.getString(R.string.text_film);
                            pillColorRes = R.color.pill_color_film;
                            break;
                        case "serie":
                            typeText = activity.getString(R.string.text_serie);
                            pillColorRes = R.color.pill_color_serie;
                            break;
                        case "program":
                            typeText = activity.getString(R.string.text_programme);
                            pillColorRes = R.color.pill_color_program;
                            break;
                        case "channel":
                            typeText = activity.getString(R.string.text_tv);
                            pillColorRes = R.color.pill_color_tv;
                            break;
                        default:
                            typeText = hit.type;
                            pillColorRes = R.color.pill_color_default;
                            break;
                    }
                    holder.ratingView.setText(typeText);
                    holder.ratingView.setVisibility(View.GONE);
                    setPillColor(holder.ratingView, pillColorRes);
                } else {
                    holder.ratingView.setVisibility(View.GONE);
                }
                if (hit.extra != null && !hit.extra.isEmpty()) {
                    holder.actionText.setText(hit.extra);
                    holder.actionRow.setVisibility(View.VISIBLE);
                    holder.actionIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.actionRow.setVisibility(View.GONE);
                }
                // The playlist label uses the hit's resolved playlist id, which comes from the
                // session when neither the hit nor a linked entity supplies one.
                bindEpgTitle(holder, getPlaylistId(hit));
            }
        } else if (item instanceof FilmEntity) {
            FilmEntity f = (FilmEntity) item;
            bindFilm(holder, f);
            if (enabled && isFilmIncomplete(f) && !pendingKeys.contains(key)) {
                pendingKeys.add(key);
                activeRequests++;
                loadVodInfo(f, key);
            }
        } else if (item instanceof SerieEntity) {
            bindSerie(holder, (SerieEntity) item);
        } else if (item instanceof ChaineTVEntity) {
            bindChannel(holder, (ChaineTVEntity) item);
        } else if (item instanceof EPGEntity) {
            bindEpg(holder, (EPGEntity) item);
        }

        // Paging trigger: binding any of the last 10 rows starts a load-more attempt, so with 40
        // items that means positions 30 to 39. loading is raised before the listener is examined,
        // so with no listener set nothing more is attempted until setLoading(false) is called.
        if (!loading && hasMore && position >= items.size() - 10) {
            loading = true;
            if (loadMoreListener != null) {
                // page is advanced before the checks below, so an attempt that is then ignored
                // still uses up a page number.
                page++;
                String currentQuery = query;
                SearchFilterPredicate searchActivity = (SearchFilterPredicate) loadMoreListener;
                // An attempt is reported through ignoreLoadMore and dropped for any of these,
                // checked in this order: sectioned all-mode, an empty query, a query that no
                // longer matches the activity's query text, a search already in progress, and
                // hasPendingResults being set.
                if (searchActivity.activity.allMode) {
                    searchActivity.activity.ignoreLoadMore(page, "sectioned_all_mode");
                } else {
                    String finalQuery = currentQuery == null ? "" : currentQuery.trim();
                    if (finalQuery.isEmpty()) {
                        searchActivity.activity.ignoreLoadMore(page, "query_vide");
                    } else if (!finalQuery.equals(searchActivity.activity.getQueryText())) {
                        searchActivity.activity.ignoreLoadMore(page, "query_obsolete");
                    } else if (searchActivity.activity.searchInProgress) {
                        searchActivity.activity.ignoreLoadMore(page, "search_en_cours");
                    } else if (searchActivity.activity.hasPendingResults) {
                        searchActivity.activity.ignoreLoadMore(page, "last_page");
                    } else {
                        // Actor mode needs a session user and at least one playlist. Without them,
                        // the user is told, loading is cleared and hasPendingResults is set, which
                        // makes later attempts stop at the hasPendingResults check above.
                        long userId = SessionManager.getInstance(searchActivity.activity).getActiveUserId();
                        List playlistIds = searchActivity.activity.getSearchPlaylistIds();
                        if (searchActivity.activity.isActorMode()) {
                            if (userId == -1 || playlistIds.isEmpty()) {
                                searchActivity.activity.showToast(searchActivity.activity.getString(R.string.text_erreur_session_utilisateur));
                                searchActivity.activity.searchInProgress = false;
                                searchActivity.activity.resultAdapter.setLoading(false);
                                searchActivity.activity.hasPendingResults = true;
                            } else {
                                long requestId = searchActivity.activity.latestRequestId;
                                if (!searchActivity.activity.searchInProgress && !searchActivity.activity.hasPendingResults) {
                                    searchActivity.activity.searchInProgress = true;
                                    searchActivity.activity.resultAdapter.setLoading(true);
                                    searchActivity.activity.runActorSearchBatch(requestId, userId, playlistIds, finalQuery, false);
                                }
                            }
                        } else {
                            // Regular mode raises searchInProgress here on the main thread before
                            // the background search starts, so a bind that happens before the
                            // search finishes is turned away by the in-progress check. The
                            // playlist list is copied so the background task does not see later
                            // changes to the activity's list. The search runs on the activity's io
                            // executor with the current page.
                            long requestId = searchActivity.activity.latestRequestId;
                            searchActivity.activity.searchInProgress = true;
                            String mode = searchActivity.activity.searchMode;
                            String sort = searchActivity.activity.sortMode;
                            boolean allPlaylists = searchActivity.activity.searchAllPlaylists;
                            ArrayList idsCopy = new ArrayList(playlistIds);
                            CompletableFuture.runAsync(new GlobalSearchRunnable(searchActivity.activity, userId, idsCopy, allPlaylists, requestId, finalQuery, mode, page, sort), searchActivity.activity.ioExecutor);
                        }
                    }
                }
            }
        }
        // Runs after the paging block. If that block just raised loading, prefetchAround returns
        // at once, so the bind that requests a page does no prefetch.
        prefetchAround(position);

        // Favorite state is looked up from a type string plus the user, playlist and content ids,
        // read from the bare entity or from the hit's linked entity. Rows with no film, series or
        // channel behind them hide the icon. contentId is narrowed to int for loadMetadata.
        if (!favoritesEnabled) {
            holder.hideFavorite();
        } else {
            Object currentItem = items.get(position);
            long userId = -1, contentId = -1, playlistId = -1;
            String type = null;
            if (currentItem instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) currentItem;
                userId = getUserId(film);
                playlistId = getPlaylistId(film);
                type = "film";
                contentId = film.id;
            } else if (currentItem instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) currentItem;
                userId = getUserId(serie);
                playlistId = getPlaylistId(serie);
                type = "serie";
                contentId = serie.localId;
            } else if (currentItem instanceof ChaineTVEntity) {
                ChaineTVEntity channel = (ChaineTVEntity) currentItem;
                userId = getUserId(channel);
                playlistId = getPlaylistId(channel);
                type = "channel";
                contentId = channel.channelId;
            } else if (currentItem instanceof SearchHit) {
                Object linked = ((SearchHit) currentItem).linked;
                if (linked instanceof FilmEntity) {
                    FilmEntity film = (FilmEntity) linked;
                    userId = getUserId(film);
                    playlistId = getPlaylistId(film);
                    type = "film";
                    contentId = film.id;
                } else if (linked instanceof SerieEntity) {
                    SerieEntity serie = (SerieEntity) linked;
                    userId = getUserId(serie);
                    playlistId = getPlaylistId(serie);
                    type = "serie";
                    contentId = serie.localId;
                } else if (linked instanceof ChaineTVEntity) {
                    ChaineTVEntity channel = (ChaineTVEntity) linked;
                    userId = getUserId(channel);
                    playlistId = getPlaylistId(channel);
                    type = "channel";
                    contentId = channel.channelId;
                } else {
                    holder.hideFavorite();
                }
            } else {
                holder.hideFavorite();
            }
            if (type != null) {
                holder.loadMetadata(type, userId, (int) contentId, playlistId);
            }
        }
        TextScaleConfig textSizes = AppUtils.getUiTextSize(activity);
        AppUtils.applyTextScaling(holder.itemView, textSizes);
    }

    /**
     * Fills a film row, using the fields as applyFilmInfo fills them. name is the title and
     * description the logo URL; endTime is the playlist id and backdropUrl the release date;
     * posterUrl is the duration and originalTitle the cast; rating is the plot text and synopsis
     * the genre list.
     */
    public final void bindFilm(MediaCardViewHolder holder, FilmEntity film) {

        holder.titleView.setText(film.name);
        String logoUrl = film.description;
        loadImage(holder.posterView, logoUrl, R.drawable.placeholder);
        String filmType = activity.getString(R.string.text_film);
        holder.ratingView.setText(filmType);
        holder.ratingView.setVisibility(View.GONE);
        setPillColor(holder.ratingView, R.color.pill_color_film);
        if (film.fileSize != null && film.fileSize > 0) {
            // Load on a background scheduler, deliver on the main thread.
            // Loaded on the io scheduler and delivered on the main thread; the adapter's composite
            // disposes it when the adapter is detached.
            Disposable durationObserver = Single.fromCallable(new androidx.media3.datasource.d_2(this, film, 9)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgramTextConsumer(holder, 2), new androidx.media3.exoplayer.analytics.a_2(film, holder, 20));
            disposables.add(durationObserver);
        } else {
            holder.durationView.setVisibility(View.GONE);
        }
        // endTime is the film's playlist id, the same value getPlaylistId returns for films.
        long epgKey = (long) film.endTime;
        bindEpgTitle(holder, epgKey);
        holder.infoRow.setVisibility(View.VISIBLE);
        // infoRow is shown unconditionally here while its children toggle. The metadata_update
        // payload path instead derives infoRow from whether either child is visible.
        String releaseDate = formatDate(film.backdropUrl);
        if (releaseDate != null && !releaseDate.isEmpty()) {
            holder.infoText.setText(releaseDate);
            holder.infoText.setVisibility(View.VISIBLE);
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.infoText.setVisibility(View.GONE);
            holder.badgeView.setVisibility(View.GONE);
        }
        String duration = formatDuration(film);
        if (duration != null && !duration.isEmpty()) {
            holder.subtitleView.setText(duration);
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.GONE);
        }
        android.util.Log.d(TAG, "[Film: " + film.name + "] Acteurs bruts: '" + film.originalTitle + "'");
        if (film.originalTitle != null && !film.originalTitle.isEmpty()) {
            holder.actionText.setText(film.originalTitle);
            holder.actionRow.setVisibility(View.VISIBLE);
            holder.actionIcon.setVisibility(View.VISIBLE);
        } else {
            holder.actionRow.setVisibility(View.GONE);
            holder.actionIcon.setVisibility(View.GONE);
        }
        // The plot text goes into yearView, the layout's description line.
        if (film.rating != null && !film.rating.isEmpty()) {
            holder.yearView.setText(film.rating);
            holder.yearView.setVisibility(View.VISIBLE);
        } else {
            holder.yearView.setVisibility(View.GONE);
        }
        // Only the first comma-separated genre is shown. "Action, Drama" shows Action, while a
        // list that starts with a comma, such as ", Drama", hides the row because its first entry
        // is blank.
        if (film.synopsis != null && !film.synopsis.isEmpty()) {
            String[] genres = film.synopsis.split(",");
            if (genres.length > 0 && !genres[0].trim().isEmpty()) {
                String firstGenre = genres[0].trim();
                holder.extraText.setText(firstGenre);
                holder.extraRow.setVisibility(View.VISIBLE);
                holder.extraIcon.setVisibility(View.VISIBLE);
            } else {
                holder.extraRow.setVisibility(View.GONE);
            }
        } else {
            holder.extraRow.setVisibility(View.GONE);
        }
        if (holder.genreContainer != null) {
            holder.genreContainer.setVisibility(View.GONE);
        }
        if (holder.genreScroll != null) {
            holder.genreScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a series row in the same layout slots as a film. backdrop holds the title and group
     * the logo URL; updatedAt is the playlist id and country the release date; sortOrder is a
     * minute count and tags fill the action row; providerId is the plot and network the genre
     * list.
     */
    public final void bindSerie(MediaCardViewHolder holder, SerieEntity serie) {

        holder.titleView.setText(serie.backdrop);
        String logoUrl = serie.group;
        loadImage(holder.posterView, logoUrl, R.drawable.placeholder);
        String serieType = activity.getString(R.string.text_serie);
        holder.ratingView.setText(serieType);
        holder.ratingView.setVisibility(View.GONE);
        setPillColor(holder.ratingView, R.color.pill_color_serie);
        if (serie.lastWatched != null && serie.lastWatched > 0) {
            // Loaded on the io scheduler and delivered on the main thread; the adapter's composite
            // disposes it when the adapter is detached.
            Disposable durationObserver = Single.fromCallable(new androidx.media3.datasource.d_2(this, serie, 8)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgramTextConsumer(holder, 1), new androidx.media3.exoplayer.analytics.a_2(serie, holder, 19));
            disposables.add(durationObserver);
        } else {
            holder.durationView.setVisibility(View.GONE);
        }
        // updatedAt is the series' playlist id, the value getPlaylistId returns for series.
        long epgKey = (long) serie.updatedAt;
        bindEpgTitle(holder, epgKey);
        holder.infoRow.setVisibility(View.VISIBLE);
        String releaseDate = formatDate(serie.country);
        if (releaseDate != null && !releaseDate.isEmpty()) {
            holder.infoText.setText(releaseDate);
            holder.infoText.setVisibility(View.VISIBLE);
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.infoText.setVisibility(View.GONE);
            holder.badgeView.setVisibility(View.GONE);
        }
        StringBuilder durationText = new StringBuilder();
        // sortOrder is shown as a number followed by the localized minutes suffix, so 45 shows 45
        // and that suffix. Zero or negative values hide the duration line.
        if (serie.sortOrder > 0) {
            durationText.append(serie.sortOrder).append(activity.getString(R.string.text_min));
        }
        if (durationText != null && !durationText.toString().isEmpty()) {
            holder.subtitleView.setText(durationText.toString());
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.GONE);
        }
        if (serie.tags != null && !serie.tags.isEmpty()) {
            holder.actionText.setText(serie.tags);
            holder.actionRow.setVisibility(View.VISIBLE);
            holder.actionIcon.setVisibility(View.VISIBLE);
        } else {
            holder.actionRow.setVisibility(View.GONE);
        }
        if (serie.providerId != null && !serie.providerId.isEmpty()) {
            holder.yearView.setText(serie.providerId);
            holder.yearView.setVisibility(View.VISIBLE);
        } else {
            holder.yearView.setVisibility(View.GONE);
        }
        if (serie.network != null && !serie.network.isEmpty()) {
            String[] genres = serie.network.split(",");
            if (genres.length > 0 && !genres[0].trim().isEmpty()) {
                String firstGenre = genres[0].trim();
                holder.extraText.setText(firstGenre);
                holder.extraRow.setVisibility(View.VISIBLE);
                holder.extraIcon.setVisibility(View.VISIBLE);
            } else {
                holder.extraRow.setVisibility(View.GONE);
            }
        } else {
            holder.extraRow.setVisibility(View.GONE);
        }
        if (holder.genreContainer != null) {
            holder.genreContainer.setVisibility(View.GONE);
        }
        if (holder.genreScroll != null) {
            holder.genreScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a channel row. The channel layout uses seasonView for the name and playIcon for the
     * logo, and its yearView is the current-program summary when present. A group lookup runs when
     * dbId is positive, and the day's programs are loaded in the background for the channel's
     * playlist.
     */
    public final void bindChannel(MediaCardViewHolder holder, ChaineTVEntity channel) {

        if (holder.seasonView != null) {
            holder.seasonView.setText(channel.getDisplayName());
        }
        if (holder.playIcon != null) {
            holder.playIcon.setBackgroundResource(R.drawable.channel_logo_placeholder);
            loadImage(holder.playIcon, channel.logoUrl, R.drawable.channel_logo_placeholder);
        }
        if (holder.durationView != null) {
            if (channel.dbId != null && channel.dbId > 0) {
                // Loaded on the io scheduler and delivered on the main thread; the adapter's composite
                // disposes it when the adapter is detached.
                Disposable groupObserver = Single.fromCallable(new ChannelLookupCallable(this, channel, 0)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new ProgramTextConsumer(holder, 0), new androidx.media3.exoplayer.analytics.a_2(channel, holder, 18));
                disposables.add(groupObserver);
            } else {
                holder.durationView.setVisibility(View.GONE);
            }
        }
        // position is the channel's playlist id, which matches getPlaylistId for channels and is
        // reused for the playlist label below.
        long playlistId = (long) channel.position;
        long currentTime = System.currentTimeMillis();
        ZoneId zone = ZoneId.systemDefault();
        ZonedDateTime now = ZonedDateTime.ofInstant(Instant.ofEpochMilli(currentTime), zone)
                .truncatedTo(ChronoUnit.DAYS);
        ZonedDateTime endOfDay = now.plusDays(1);
        int offsetMinutes = UserTimeZoneManager.getProgramOffsetMinutes(activity.getApplicationContext());
        // The day window runs from local midnight to the next midnight, widened on one side by the
        // user's program offset. An offset of 60 moves the start back to 23:00 of the previous
        // day; an offset of -60 moves the end forward to 01:00 of the next day. A zero offset
        // keeps the plain day.
        ZonedDateTime queryStart = (offsetMinutes > 0) ? now.minusMinutes((long) offsetMinutes) : now;
        ZonedDateTime queryEnd = (offsetMinutes < 0) ? endOfDay.minusMinutes((long) offsetMinutes) : endOfDay;
        java.time.format.DateTimeFormatter formatter = java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z")
                .withZone(java.time.ZoneOffset.UTC);
        String startKey = formatter.format(queryStart.withZoneSameInstant(java.time.ZoneOffset.UTC));
        // Both bounds are written in UTC with the pattern yyyyMMddHHmmss Z. The end is taken one
        // nanosecond before the next midnight, so it formats as the last second of the window
        // rather than the following midnight. In a zone two hours ahead of UTC, the local day
        // becomes 220000 to 215959 in UTC.
        String endKey = formatter.format(queryEnd.minusNanos(1).withZoneSameInstant(java.time.ZoneOffset.UTC));
        android.util.Log.d(TAG, "[EPG] Plage de recherche du jour: " + startKey + " \u00c3\u00a0 " + endKey);
        // Loaded on the io scheduler and delivered on the main thread; the adapter's composite
        // disposes it when the adapter is detached.
        Disposable epgObserver = Single.fromCallable(new DayRangeLoader(this, playlistId, channel, startKey, endKey)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe( new ResultConsumer2(this, currentTime, holder, channel, playlistId), new androidx.media3.transformer.t_2(this, channel, holder, playlistId, 4));
        disposables.add(epgObserver);
        bindEpgTitle(holder, playlistId);
        // The film and series rows (actors, genre, date) and the type pill are hidden for
        // channels.
        if (holder.actionRow != null) holder.actionRow.setVisibility(View.GONE);
        if (holder.extraRow != null) holder.extraRow.setVisibility(View.GONE);
        if (holder.infoRow != null) holder.infoRow.setVisibility(View.GONE);
        if (holder.genreContainer != null) holder.genreContainer.setVisibility(View.GONE);
        if (holder.genreScroll != null) holder.genreScroll.setVisibility(View.GONE);
        if (holder.ratingView != null) holder.ratingView.setVisibility(View.GONE);
    }

    /**
     * Fills a program row. Its playlist id is dbId (or -1) and its user id comes from the session.
     * The lookup receives the playlist id before the user id, and its success and error results go
     * to ChannelImageConsumer kinds 0 and 1.
     */
    public final void bindEpg(MediaCardViewHolder holder, EPGEntity epg) {

        holder.titleView.setText(epg.title);
        long playlistId = getPlaylistId(epg);
        long userId = getUserId(epg);
        // Loaded on the io scheduler and delivered on the main thread; the adapter's composite
        // disposes it when the adapter is detached.
        Disposable epgObserver = Single.fromCallable(new ChannelEpgLookup2(this, playlistId, userId, epg, 0)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ChannelImageConsumer(this, holder, 0), new ChannelImageConsumer(this, holder, 1));
        disposables.add(epgObserver);
        bindEpgTitle(holder, playlistId);
        if (holder.badgeView != null) holder.badgeView.setVisibility(View.VISIBLE);
        if (holder.checkView != null) holder.checkView.setVisibility(View.VISIBLE);
        // The time range is formatted from the raw start and stop strings. Any exception from
        // DateUtils.formatTime leaves the label empty rather than failing the bind.
        if (holder.castLabel != null) {
            try {
                String timeRange = DateUtils.formatTime(epg.startTime) + " - " +
                        DateUtils.formatTime(epg.stopTime);
                holder.castLabel.setText(timeRange);
            } catch (Exception e) {
                holder.castLabel.setText("");
            }
        }
        if (holder.yearView != null) {
            if (epg.description != null && !epg.description.isEmpty()) {
                holder.yearView.setText(epg.description);
                holder.yearView.setVisibility(View.VISIBLE);
            } else {
                holder.yearView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the playlist title under a row. It is hidden when the layout lacks the label, when the
     * feature is off, when the id is zero or negative, or when no non-blank title is stored for
     * that id.
     */
    public final void bindEpgTitle(MediaCardViewHolder holder, long playlistId) {
        if (holder.progressLabel == null) return;
        if (!epgEnabled || playlistId <= 0) {
            holder.progressLabel.setVisibility(View.GONE);
            return;
        }
        String title = (String) epgTitles.get(playlistId);
        if (title == null || title.trim().isEmpty()) {
            holder.progressLabel.setVisibility(View.GONE);
            return;
        }
        holder.progressLabel.setText(title);
        holder.progressLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Loads an image with Glide into any ImageView, using the same drawable as placeholder and
     * error image. A missing URL sets the placeholder directly.
     */
    public final void loadImage(ImageView imageView, String url, int placeholder) {
        if (imageView == null) return;
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(placeholder);
            return;
        }
        // A URL that does not start with http is treated as a server path. It is prefixed with the
        // API's server URL, or with the stored serverUrl when no API exists yet. The two are
        // joined without adding a separator, and with no base URL the path is loaded as it is.
        // https URLs also pass this check, because they start with http.
        if (!url.startsWith("http")) {
            String baseUrl = api != null ? api.serverUrl : prefs.getString("serverUrl", "");
            if (!baseUrl.isEmpty() && !url.isEmpty()) {
                url = baseUrl + url;
            }
        }
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(placeholder)
                .error(placeholder)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .priority(com.bumptech.glide.Priority.HIGH)
                .fitCenter()
                .dontAnimate();
        // Checked after the options are built but before Glide.with, which would throw for a
        // destroyed activity.
        if (!isActivityAlive(imageView)) {
            imageView.setImageResource(placeholder);
            return;
        }
        com.bumptech.glide.Glide.with(imageView)
                .load(url)
                .apply(requestOptions)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(150))
                .into(imageView);
    }

    /**
     * Starts an EpgLoader lookup from fromTimestamp whose result goes to ProgramTextConsumer kind
     * 3. With no next-program view or with playlist id -1, no lookup runs; if the view exists, it
     * shows the unavailable text instead.
     */
    public final void loadNextProgram(MediaCardViewHolder holder, long playlistId, String channelId, String fromTimestamp) {
        TextView nextProgramView = holder.airDateView;
        if (nextProgramView != null && playlistId != -1) {
            // A blank start time means now shifted by DateUtils.timeOffsetMinutes. An offset of 30
            // adds 30 × 60000 = 1,800,000 ms before the result is formatted with
            // DateUtils.TIMESTAMP_FORMAT.
            if (fromTimestamp == null || fromTimestamp.isEmpty()) {
                DateUtils.refreshTimeZone();
                fromTimestamp = DateUtils.TIMESTAMP_FORMAT.format(new Date(System.currentTimeMillis() + DateUtils.timeOffsetMinutes * 60000L));
            }
            Disposable nextObserver = Single.fromCallable(new EpgLoader(this, playlistId, channelId, fromTimestamp))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ProgramTextConsumer(holder, 3), new androidx.media3.exoplayer.analytics.a_2(channelId, holder, 22));
            disposables.add(nextObserver);
            return;
        }
        if (nextProgramView != null) {
            nextProgramView.setText(R.string.epg_info_unavailable);
        }
    }

    /**
     * Fetches VOD info for one film; bindItem has already put the key in pendingKeys and raised
     * activeRequests. If no API can be built, the key is removed from pendingKeys so a later bind
     * can retry, and a delayed retry is posted. Otherwise GlobalSearchAdapterRunnable runs on the
     * common fork-join pool.
     */
    public final void loadVodInfo(FilmEntity film, String key) {
        if (!enabled) return;
        android.util.Log.d(TAG, "Chargement prioritaire des mÃ©tadonnÃ©es pour le film " + film.id);
        if (api == null) {
            api = createApi();
            if (api == null) {
                android.util.Log.e(TAG, "Abandon du chargement - API non initialisÃ©e");
                pendingKeys.remove(key);
                scheduleRetry();
                return;
            }
        }
        android.util.Log.d(TAG, "Appel API getVodInfo pour le film " + film.name);
        CompletableFuture.runAsync(new GlobalSearchAdapterRunnable(this, film, key));
    }

    /**
     * Copies VOD info into the film and leaves any field whose key is absent unchanged. plot goes
     * to rating, rating to cast, genre to synopsis, duration to posterUrl, releasedate to
     * backdropUrl, cast to originalTitle and director to title. getJSONObject throws JSONException
     * if info is present but is not an object.
     */
    public final void applyFilmInfo(FilmEntity film, JSONObject info) throws JSONException {
        if (info.has("info")) {
            JSONObject vodInfo = info.getJSONObject("info");
            if (vodInfo.has("plot")) {
                film.rating = vodInfo.getString("plot");
            }
            if (vodInfo.has("rating")) {
                film.cast = vodInfo.getString("rating");
            }
            if (vodInfo.has("genre")) {
                film.synopsis = vodInfo.getString("genre");
            }
            if (vodInfo.has("duration")) {
                film.posterUrl = vodInfo.getString("duration");
            }
            if (vodInfo.has("releasedate")) {
                film.backdropUrl = vodInfo.getString("releasedate");
            }
            if (vodInfo.has("cast")) {
                film.originalTitle = vodInfo.getString("cast");
                android.util.Log.d(TAG, "API VOD Info - Film: " + film.name + ", Cast rÃ©cupÃ©rÃ©: " + film.originalTitle);
            }
            if (vodInfo.has("director")) {
                film.title = vodInfo.getString("director");
            }
        }
        // A non-empty id from AppUtils.resolveTmdbId is stored through setDirector; an empty
        // result leaves the film as it was.
        String imdbId = AppUtils.resolveTmdbId(info);
        if (!imdbId.isEmpty()) {
            film.setDirector(imdbId);
        }
        // indexOf compares with equals, so only a bare FilmEntity row can match here; a film held
        // inside a SearchHit's linked field is not found.
        int pos = items.indexOf(film);
        if (pos != -1) {
            items.set(pos, film);
        }
        // The cache entry uses keyOf(film), the bare-film key. For a film shown through a hit,
        // this equals the row key only when the hit's type, ids and id string produce the same
        // text.
        String cacheKey = keyOf(film);
        metadataCache.put(cacheKey, film);
    }

    /**
     * Series counterpart of applyFilmInfo. plot goes to providerId, rating to url, genre to
     * network, and releaseDate (camel case, unlike the film key releasedate) to country. Unlike
     * the film version, it is static and touches neither items nor metadataCache.
     */
    public static void applySerieInfo(SerieEntity s, JSONObject info) throws JSONException {
        if (info.has("info")) {
            JSONObject seriesInfo = info.getJSONObject("info");
            if (seriesInfo.has("plot")) {
                s.providerId = seriesInfo.getString("plot");
            }
            if (seriesInfo.has("rating")) {
                s.url = seriesInfo.getString("rating");
            }
            if (seriesInfo.has("genre")) {
                s.network = seriesInfo.getString("genre");
            }
            if (seriesInfo.has("releaseDate")) {
                s.country = seriesInfo.getString("releaseDate");
            }
        }
        String imdbId = AppUtils.resolveTmdbId(info);
        if (!imdbId.isEmpty()) {
            s.setImdbId(imdbId);
        }
    }

    /**
     * Fetches series info asynchronously. On success, ResultConsumer kind 6 handles the result,
     * and failures go to ErrorLogger. Without an API, the key is released from pendingKeys and a
     * retry is scheduled.
     */
    public final void loadSerieInfo(SerieEntity serie, String key) {
        if (!enabled) return;
        if (api == null) {
            api = createApi();
        }
        if (api != null) {
            api.getSeriesInfo(serie.localId)
                    .thenAccept(new ResultConsumer(this, serie, key, 6))
                    .exceptionally(new ErrorLogger(this, 1, key));
        } else {
            pendingKeys.remove(key);
            scheduleRetry();
        }
    }

    /**
     * Starts an EpgLoader lookup from now, shifted by DateUtils.timeOffsetMinutes, for the
     * channel's playlist (its position field); results and errors go to EpgResultCallback kinds 0
     * and 1. A playlist id of -1 releases the key and gives up without a retry.
     */
    public final void loadEpg(ChaineTVEntity channel, String key) {

        DateUtils.refreshTimeZone();
        String nowTs = DateUtils.TIMESTAMP_FORMAT.format(new Date(System.currentTimeMillis() + DateUtils.timeOffsetMinutes * 60000L));
        long playlistId = getPlaylistId(channel);
        if (playlistId == -1) {
            pendingKeys.remove(key);
            return;
        }
        // Loaded on the io scheduler and delivered on the main thread; the adapter's composite
        // disposes it when the adapter is detached.
        Disposable epgObserver = Single.fromCallable(new EpgLoader(this, playlistId, channel, nowTs)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new EpgResultCallback(this, key, channel, 0), new EpgResultCallback(this, key, channel, 1));
        disposables.add(epgObserver);
    }

    /**
     * Opens the clicked item, but only after both ids resolve to something other than -1. Actor
     * hits open the actor screen. Other hits become a full entity, from linked or from a database
     * lookup by type, and the entity type then picks film details, series details, the player, or
     * a program lookup.
     */
    public final void handleItemClick(Object item) {

        long userId = getUserId(item);
        long playlistId = getPlaylistId(item);
        if (userId == -1 || playlistId == -1) {
            android.util.Log.e(TAG, "handleItemClick : User ID ou Playlist ID invalide");
            AppUtils.makeCustomToast(activity, activity.getString(R.string.text_erreur_session_utilisateur), Toast.LENGTH_SHORT).show();
            return;
        }
        Object fullItem = item;

        if (item instanceof SearchHit) {
            SearchHit hit = (SearchHit) item;
            android.util.Log.d(TAG, "Clic sur SearchResult: type=" + hit.type + ", id=" + hit.id + ", titre=" + hit.title);
            // An actor with a blank id is ignored, but the method still returns, so actor hits
            // never fall through to the entity branches.
            if ("actor".equals(hit.type)) {
                String actorId = hit.id;
                if (actorId != null && !actorId.trim().isEmpty()) {
                    Intent intent = new Intent(activity, ActorDetailsActivity.class);
                    intent.putExtra("extra_actor_id", actorId);
                    intent.putExtra("extra_actor_name", hit.title);
                    intent.putExtra("extra_actor_profile_url", hit.imageUrl);
                    activity.startActivity(intent);
                }
                return;
            }
            if (hit.linked != null) {
                fullItem = hit.linked;
            } else if (hit.type != null) {
                // These lookups parse hit.id as an int. A non-numeric id throws
                // NumberFormatException, the catch swallows it, fullItem stays the hit, and the
                // final branch shows the cannot-open toast. A film, series or channel that is not
                // found leaves the hit in place with the same result.
                try {
                    switch (hit.type.toLowerCase()) {
                        case "film":
                            FilmEntity film = database.filmDao().findFilm(Integer.parseInt(hit.id), userId, playlistId);
                            fullItem = film != null ? film : item;
                            break;
                        case "serie":
                            SerieEntity serie = database.serieDao().findSerieById(Integer.parseInt(hit.id), userId, playlistId);
                            fullItem = serie != null ? serie : item;
                            break;
                        case "channel":
                            ChaineTVEntity channel = database.chaineTVDao().findByNumberAndIds(Integer.parseInt(hit.id), userId, playlistId);
                            fullItem = channel != null ? channel : item;
                            break;
                        case "program":
                            if (playlistId == -1) {
                                android.util.Log.e(TAG, "handleItemClick : Playlist ID invalide pour la recherche");
                                AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_playlist_non_selectionnee), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Programs are looked up by title pattern in the resolved playlist,
                            // with hit.id wrapped in % wildcards. When nothing matches, fullItem
                            // stays the hit and the cannot-open toast follows.
                            List<EPGEntity> programs = database.epgDao().searchAllProgramsByTitle(playlistId, "%" + hit.id + "%", 0, 1);
                            if (!programs.isEmpty()) {
                                fullItem = programs.get(0);
                            }
                            break;
                    }
                } catch (Exception e) {
                    // Silently fail
                }
            }
        }
        if (fullItem instanceof FilmEntity) {
            FilmEntity film = (FilmEntity) fullItem;
            // Positive ids stored on the film win over the click's ids. Fields at -1 or below are
            // overwritten in place with the launch ids. A field of 0 is left as 0, but the click's
            // id is still used for the launch: with startTime 0 and a click user of 5, the screen
            // receives 5 and the film keeps 0.
            long launchUserId = film.startTime > 0 ? film.startTime : userId;
            long launchPlaylistId = film.endTime > 0 ? film.endTime : playlistId;
            if (film.startTime <= -1) {
                film.startTime = launchUserId;
            }
            if (film.endTime <= -1) {
                film.endTime = launchPlaylistId;
            }
            android.util.Log.d(TAG, "[handleItemClick Film] Film: " + film.name + ", LogoURL: " + film.description + ", BackdropURL: " + film.tvgId);
            Intent intent = new Intent(activity, FilmDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "movie");
            bundle.putInt("filmId", film.id);
            bundle.putString("filmName", film.name);
            bundle.putString("videoUrl", film.imageUrl);
            bundle.putString("logoUrl", film.description);
            bundle.putString("backdropUrl", film.tvgId);
            bundle.putString("overview", film.rating);
            bundle.putString("rating", film.cast);
            bundle.putString("genres", film.synopsis);
            bundle.putString("releaseDate", film.backdropUrl);
            bundle.putString("director", film.title);
            bundle.putString("cast", film.originalTitle);
            bundle.putString("duration", film.posterUrl);
            bundle.putString("trailerUrl", film.streamUrl);
            bundle.putLong("userId", launchUserId);
            bundle.putLong("playlistId", launchPlaylistId);
            intent.putExtra("userId", launchUserId);
            intent.putExtra("playlistId", launchPlaylistId);
            intent.putExtra("selected_film", (Parcelable) film);
            intent.putExtra("filmId", film.id);
            intent.putExtra("logoUrl", film.getLogoUrl());
            intent.putExtra("backdropUrl", film.tvgId);
            // The film's TMDB id is sent under both extra names so either reader finds it.
            String tmdbId = film.getTmdbId();
            if (!android.text.TextUtils.isEmpty(tmdbId)) {
                intent.putExtra("tmdbId", tmdbId);
                intent.putExtra("tmdb_id", tmdbId);
            }
            android.util.Log.d(TAG, "[DEBUG Intent Film] filmId: " + film.id + ", userId: " + launchUserId + ", playlistId: " + launchPlaylistId + ", logo: " + film.description + ", backdrop: " + film.tvgId + ", selected_film IS NULL? false");
            activity.startActivity(intent);
        } else if (fullItem instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) fullItem;
            // Same rule as for films, with createdAt and updatedAt serving as the series' user and
            // playlist ids.
            long launchUserId = serie.createdAt > 0 ? serie.createdAt : userId;
            long launchPlaylistId = serie.updatedAt > 0 ? serie.updatedAt : playlistId;
            if (serie.createdAt <= -1) {
                serie.createdAt = launchUserId;
            }
            if (serie.updatedAt <= -1) {
                serie.updatedAt = launchPlaylistId;
            }
            android.util.Log.d(TAG, "[handleItemClick Serie] Serie: " + serie.backdrop + ", LogoURL: " + serie.group + ", BackdropURL: " + serie.originalTitle);
            Intent intent = new Intent(activity, SerieDetailsActivity.class);
            intent.putExtra("serieId", serie.localId);
            intent.putExtra("serieIdInt", serie.localId);
            intent.putExtra("userId", launchUserId);
            intent.putExtra("playlistId", launchPlaylistId);
            intent.putExtra("selected_serie", serie);
            intent.putExtra("serieId", serie.localId);
            intent.putExtra("logoUrl", serie.group);
            intent.putExtra("backdropUrl", serie.originalTitle);
            String tmdbId = serie.imdbId;
            if (!android.text.TextUtils.isEmpty(tmdbId)) {
                intent.putExtra("tmdbId", tmdbId);
                intent.putExtra("tmdb_id", tmdbId);
            }
            android.util.Log.d(TAG, "[DEBUG Intent Serie] serieId: " + serie.localId + ", userId: " + launchUserId + ", playlistId: " + launchPlaylistId + ", logo: " + serie.group + ", backdrop: " + serie.originalTitle + ", selected_serie IS NULL? false");
            activity.startActivity(intent);
        } else if (fullItem instanceof ChaineTVEntity) {
            ChaineTVEntity channel = (ChaineTVEntity) fullItem;
            // A stored channel keeps its group in groupId.
            if (channel.dbId == null) channel.dbId = channel.groupId != null ? channel.groupId : -1L;
            Intent intent = new Intent(activity, VideoPlayerActivity_TV.class);
            // Falls back to tvgLogo as the stream address when getStreamUrl is empty.
            intent.putExtra("videoUrl", !channel.getStreamUrl().isEmpty() ? channel.getStreamUrl() : channel.tvgLogo);
            intent.putExtra("filmName", channel.getDisplayName());
            intent.putExtra("channelId", channel.channelId);
            intent.putExtra("channelGroupId", channel.dbId);
            intent.putExtra("logoUrl", channel.logoUrl);
            intent.putExtra("userId", userId);
            intent.putExtra("playlistId", playlistId);
            android.util.Log.d(TAG, "[DEBUG Intent TV] channelId: " + channel.channelId + ", userId: " + userId + ", playlistId: " + playlistId);
            intent.putExtra("logoUrl", channel.logoUrl);
            intent.putExtra("launchedFromSearch", true);
            intent.putExtra("actualChannelId", channel.channelId);

            // Look up the equivalent group in the target playlist
            long actualGroupId = channel.dbId;
            try {
                android.content.Context context = activity;
                AppDatabase db = AppDatabase.getInstance(context);
                com.albevo.wave_iptv.entity.GroupEntity originalGroup = db.groupDao().findById(channel.dbId);
                // When the channel's group belongs to a different playlist than the one being
                // launched, the group with the same name in the target playlist is used instead,
                // taking the custom name first and then the original name. If no such group
                // exists, or the lookup throws, the original group id is sent.
                if (originalGroup != null && originalGroup.getPlaylistId() != playlistId) {
                    String groupCategoryName = originalGroup.getCustomName() != null ? originalGroup.getCustomName() : originalGroup.getOriginalName();
                    com.albevo.wave_iptv.entity.GroupEntity equivalentGroup = db.groupDao().findGroup(playlistId, groupCategoryName);
                    if (equivalentGroup != null) {
                        actualGroupId = equivalentGroup.getId();
                        android.util.Log.d(TAG, "handleItemClick: Groupe corrigÃ© de " + channel.dbId + " vers " + actualGroupId + " pour playlist " + playlistId);
                    } else {
                        android.util.Log.w(TAG, "handleItemClick: Aucun groupe Ã©quivalent trouvÃ© pour '" + groupCategoryName + "' dans playlist " + playlistId);
                    }
                }
            } catch (Exception e) {
                android.util.Log.e(TAG, "handleItemClick: Erreur lors de la recherche du groupe Ã©quivalent", e);
            }
            intent.putExtra("actualGroupId", actualGroupId);
            activity.startActivity(intent);
        } else if (fullItem instanceof EPGEntity) {
            EPGEntity epg = (EPGEntity) fullItem;
            if (epg != null) {
                // A program click needs the program's own playlist id. A missing dbId gives -1,
                // and the user is asked to pick a playlist.
                long epgPlaylistId = getPlaylistId(epg);
                long epgUserId = getUserId(epg);
                if (epgPlaylistId == -1) {
                    AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_playlist_non_selectionnee), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The channel behind the program is resolved in the background. Note that here the
                // user id is passed before the playlist id, the opposite of the order in bindEpg.
                // Loaded on the io scheduler and delivered on the main thread; the adapter's composite
                // disposes it when the adapter is detached.
                Disposable channelObserver = Single.fromCallable(new ChannelEpgLookup2(this, epgUserId, epgPlaylistId, epg, 1)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe( new androidx.media3.exoplayer.analytics.w_2(this, epg, epgPlaylistId, 4), new DaoBatchTarget(this, 2));
                disposables.add(channelObserver);
            }
        } else {
            AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_impossible_douvrir_cet_element), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decides how to open a program. Before it starts, a dialog offers the channel. After it has
     * ended on a channel whose isActive is false, a dialog offers the live channel. Otherwise the
     * player opens, with the program attached only when it has ended. At exactly the start or stop
     * instant, the program counts as live.
     */
    public final void showProgramDialog(ChaineTVEntity channel, EPGEntity epg) {
        long currentTime = System.currentTimeMillis();
        long startTime = DateUtils.parseTimestamp(epg.startTime);
        long endTime = DateUtils.parseTimestamp(epg.stopTime);
        // Example with start 20:00 and stop 21:00. At 19:30 the program is future. At 20:30 it is
        // neither future nor past, so the live channel plays. At 22:00 it is past, and it plays
        // with the program attached only if the channel is active.
        boolean isFuture = currentTime < startTime;
        boolean isPast = currentTime > endTime;
        boolean catchupEnabled = channel.isActive();

        if (isFuture) {
            new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.dialog_programme_a_venir))
                    .setMessage(activity.getString(R.string.dialog_ce_programme) + epg.title +
                            activity.getString(R.string.dialog_commencera) + DateUtils.formatTime(epg.startTime) +
                            activity.getString(R.string.dialog_voulez_vous_ouvrir_la_chaine))
                    .setPositiveButton(activity.getString(R.string.dialog_ouvrir_la_chaine), new ChannelDialogClickListener(this, channel, 0))
                    .setNegativeButton(activity.getString(R.string.text_annuler), null)
                    .show();
        } else if (isPast && !catchupEnabled) {
            new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.dialog_timeshift_non_disponible))
                    .setMessage(activity.getString(R.string.dialog_ce_programme_est_termine_et_cette_chaine_ne_prend)
                    )
                    .setPositiveButton(activity.getString(R.string.dialog_ouvrir_la_chaine_en_direct), new ChannelDialogClickListener(this, channel, 1))
                    .setNegativeButton(activity.getString(R.string.text_annuler), null)
                    .show();
        } else {
            startVideoPlayer(channel, isPast ? epg : null);
        }
    }

    /**
     * Builds the player intent for a channel, passing channel.tvgLogo as videoUrl. The ids come
     * from the channel's own fields through getUserId and getPlaylistId, never from the session.
     */
    public final void startVideoPlayer(ChaineTVEntity channel, EPGEntity epg) {
        android.content.Context context = activity;
        Intent intent = new Intent(context, VideoPlayerActivity_TV.class);
        intent.putExtra("videoUrl", channel.tvgLogo);
        intent.putExtra("filmName", channel.getDisplayName());
        intent.putExtra("channelId", channel.channelId);
        intent.putExtra("channelGroupId", channel.dbId);
        intent.putExtra("logoUrl", channel.logoUrl);
        long userId = getUserId(channel);
        long playlistId = getPlaylistId(channel);
        intent.putExtra("launchedFromSearch", true);
        intent.putExtra("actualChannelId", channel.channelId);

        // Look up the equivalent group in the target playlist
        long actualGroupId = channel.dbId != null ? channel.dbId : -1L;
        // A null dbId leaves the group id at -1. Any exception from the group lookups is logged
        // and leaves the current value in place.
        try {
            AppDatabase db = AppDatabase.getInstance(context);
            com.albevo.wave_iptv.entity.GroupEntity originalGroup = db.groupDao().findById(channel.dbId);
            if (originalGroup != null && originalGroup.getPlaylistId() != playlistId) {
                String groupCategoryName = originalGroup.getCustomName() != null ? originalGroup.getCustomName() : originalGroup.getOriginalName();
                com.albevo.wave_iptv.entity.GroupEntity equivalentGroup = db.groupDao().findGroup(playlistId, groupCategoryName);
                if (equivalentGroup != null) {
                    actualGroupId = equivalentGroup.getId();
                    android.util.Log.d(TAG, "startVideoPlayer: Groupe corrigÃ© de " + channel.dbId + " vers " + actualGroupId + " pour playlist " + playlistId);
                } else {
                    android.util.Log.w(TAG, "startVideoPlayer: Aucun groupe Ã©quivalent trouvÃ© pour '" + groupCategoryName + "' dans playlist " + playlistId);
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "startVideoPlayer: Erreur lors de la recherche du groupe Ã©quivalent", e);
        }
        intent.putExtra("actualGroupId", actualGroupId);
        intent.putExtra("userId", userId);
        intent.putExtra("playlistId", playlistId);
        // Program details are attached only when showProgramDialog passes a program that has
        // already ended.
        if (epg != null) {
            Bundle programExtra = new Bundle();
            programExtra.putString("programTitle", epg.title);
            programExtra.putString("programStart", epg.startTime);
            programExtra.putString("programStop", epg.stopTime);
            programExtra.putString("programDesc", epg.description);
            intent.putExtra("programData", programExtra);
        }
        context.startActivity(intent);
    }

    /**
     * Maps items to layouts. Type strings are compared exactly here, so a hit typed Program with a
     * capital letter gets the default layout, even though bindItem lower-cases the type for its
     * placeholder and pill choices. Bare films and series, hits of other types and unknown objects
     * also get the default layout.
     */
    @Override
    public final int getItemViewType(int position) {
        Object item = items.get(position);

        if (item instanceof EPGEntity) {
            return TYPE_ITEM_PROGRAM;
        }
        if (item instanceof SearchHit) {
            SearchHit hit = (SearchHit) item;
            if ("program".equals(hit.type)) {
                return TYPE_ITEM_PROGRAM;
            }
            if ("channel".equals(hit.type)) {
                return TYPE_ITEM_CHANNEL;
            }
            if ("actor".equals(hit.type)) {
                return TYPE_ITEM_ACTOR;
            }
            return TYPE_ITEM_DEFAULT;
        }
        if (item instanceof ChaineTVEntity) {
            return TYPE_ITEM_CHANNEL;
        }
        return TYPE_ITEM_DEFAULT;
    }

    /**
     * Updates the favorite icon of the first row showing this film id. When both ids are given
     * (not -1), rows whose film belongs to another user or playlist are skipped; when either id is
     * -1, the first id match is updated. The FlagHolder payload makes onBindViewHolder change only
     * the icon.
     */
    public final void updateFilmFavorite(long userId, int filmId, long playlistId, boolean isFavorite) {

        if (!favoritesEnabled) {
            return;
        }
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            FilmEntity film = null;
            if (item instanceof FilmEntity) {
                film = (FilmEntity) item;
            } else if (item instanceof SearchHit && ((SearchHit) item).linked instanceof FilmEntity) {
                film = (FilmEntity) ((SearchHit) item).linked;
            }
            if (film != null && film.id == filmId) {
                if (userId != -1 && playlistId != -1 &&
                        (film.startTime != userId || film.endTime != playlistId)) {
                    continue;
                }
                notifyItemChanged(i, new FlagHolder(isFavorite));
                break;
            }
        }
    }

    /**
     * Same matching as updateFilmFavorite, on channelId, comparing the channel's playlistId and
     * position fields as user and playlist ids, as getUserId and getPlaylistId do.
     */
    public final void updateChannelFavorite(long userId, int channelId, long playlistId, boolean isFavorite) {
        if (!favoritesEnabled) {
            return;
        }
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            ChaineTVEntity channel = null;
            if (item instanceof ChaineTVEntity) {
                channel = (ChaineTVEntity) item;
            } else if (item instanceof SearchHit && ((SearchHit) item).linked instanceof ChaineTVEntity) {
                channel = (ChaineTVEntity) ((SearchHit) item).linked;
            }
            if (channel != null && channel.channelId == channelId) {
                if (userId != -1 && playlistId != -1 &&
                        (channel.playlistId != userId || channel.position != playlistId)) {
                    continue;
                }
                notifyItemChanged(i, new FlagHolder(isFavorite));
                break;
            }
        }
    }

    /**
     * Same matching for series, using localId together with the createdAt and updatedAt fields.
     */
    public final void updateSerieFavorite(long userId, int serieId, long playlistId, boolean isFavorite) {

        if (!favoritesEnabled) {
            return;
        }
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            SerieEntity serie = null;
            if (item instanceof SerieEntity) {
                serie = (SerieEntity) item;
            } else if (item instanceof SearchHit && ((SearchHit) item).linked instanceof SerieEntity) {
                serie = (SerieEntity) ((SearchHit) item).linked;
            }
            if (serie != null && serie.localId == serieId) {
                if (userId != -1 && playlistId != -1 &&
                        (serie.createdAt != userId || serie.updatedAt != playlistId)) {
                    continue;
                }
                notifyItemChanged(i, new FlagHolder(isFavorite));
                break;
            }
        }
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for the holder lookup in applyChannelDescription.
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // clear() disposes every pending lookup but leaves the container usable, so binds after a
        // later re-attach can still add to it; dispose() would make later additions be disposed
        // immediately. pendingKeys and loadedKeys are not cleared here.
        this.disposables.clear();
        // Drops queued retries and deferred refreshes posted to the main handler.
        handler.removeCallbacksAndMessages(null);
        metadataCache.clear();
        pendingQueue.clear();
        activeRequests = 0;
        fetching = false;
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int adapterPosition = holder.getAdapterPosition();
        // getAdapterPosition returns -1 (NO_POSITION) while the row's position is unresolved, and
        // prefetching is skipped then.
        if (adapterPosition != -1) {
            prefetchAround(adapterPosition);
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The Glide load is cancelled and the poster dropped, so a recycled row does not show the
        // previous image or receive a late one. Every holder here comes from onCreateViewHolder as
        // a MediaCardViewHolder.
        MediaCardViewHolder viewHolder = (MediaCardViewHolder) holder;
        super.onViewRecycled(viewHolder);
        if (viewHolder.posterView != null) {
            if (isActivityAlive(viewHolder.posterView)) {
                com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(viewHolder.posterView);
                requestManager.clear(viewHolder.posterView);
            }
            viewHolder.posterView.setImageDrawable(null);
        }
    }

    /**
     * The four layouts share one set of view ids. findViewById returns null for each id a layout
     * lacks, which is why the bind methods null-check optional views.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ITEM_PROGRAM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_program, parent, false);
        } else if (viewType == TYPE_ITEM_CHANNEL) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_channel, parent, false);
        } else if (viewType == TYPE_ITEM_ACTOR) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_actor, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false);
        }

        MediaCardViewHolder holder = new MediaCardViewHolder(view);
        holder.posterView = view.findViewById(R.id.ivSearchResultThumbnail);
        holder.titleView = view.findViewById(R.id.tvSearchResultTitle);
        holder.yearView = view.findViewById(R.id.tvSearchResultDescription);
        holder.overlayView = view.findViewById(R.id.focusOverlay);
        holder.durationView = view.findViewById(R.id.tvSearchResultGroup);
        holder.progressLabel = view.findViewById(R.id.tvSearchResultPlaylist);
        holder.ratingView = view.findViewById(R.id.tvSearchResultType);
        holder.favoriteView = view.findViewById(R.id.ivFavoriteIcon);
        holder.genreContainer = view.findViewById(R.id.oldGenreContainer);
        holder.genreScroll = view.findViewById(R.id.oldGenreScrollView);
        holder.infoRow = view.findViewById(R.id.dateDurationContainer);
        holder.infoText = view.findViewById(R.id.tvSearchResultDate);
        holder.badgeView = view.findViewById(R.id.ivCalendarIcon);
        holder.subtitleView = view.findViewById(R.id.tvSearchResultDuration);
        holder.checkView = view.findViewById(R.id.ivTimeIcon);
        holder.actionRow = view.findViewById(R.id.actorsContainer);
        holder.actionText = view.findViewById(R.id.tvSearchResultActors);
        holder.actionIcon = view.findViewById(R.id.ivPeopleIcon);
        holder.extraRow = view.findViewById(R.id.firstGenreContainer);
        holder.extraText = view.findViewById(R.id.tvSearchResultFirstGenre);
        holder.extraIcon = view.findViewById(R.id.ivGenreIcon);
        holder.castLabel = view.findViewById(R.id.tvSearchResultTime);
        LinearLayout mainInfoContainer = view.findViewById(R.id.mainInfoContainer);
        LinearLayout bottomInfoContainer = view.findViewById(R.id.bottomInfoContainer);
        holder.playIcon = view.findViewById(R.id.ivChannelLogo);
        holder.seasonView = view.findViewById(R.id.tvChannelName);
        holder.episodeView = view.findViewById(R.id.tvCurrentProgramTitle);
        holder.airDateView = view.findViewById(R.id.tvNextProgramTitle);
        TextView currentProgramSummary = view.findViewById(R.id.tvCurrentProgramSummary);
        holder.runtimeView = view.findViewById(R.id.tvLiveIndicator);
        holder.loadingBar = view.findViewById(R.id.pbCurrentProgramProgress);
        LinearLayout channelTextInfoContainer = view.findViewById(R.id.channelTextInfoContainer);

        // Channel rows redirect yearView to the current-program summary, so text written to
        // yearView, as applyChannelDescription does, lands there.
        if (viewType == TYPE_ITEM_CHANNEL && currentProgramSummary != null) {
            holder.yearView = currentProgramSummary;
        }

        // castView exists only on program rows; other view types leave it null.
        if (viewType == TYPE_ITEM_PROGRAM) {
            holder.castView = view.findViewById(R.id.tvSearchResultChannelName);
        }

        return holder;
    }

    /**
     * The stable id is the hashCode of the row key, or -1 for a position outside the list. Two
     * different keys with the same String hash would share an id.
     */
    @Override
    public final long getItemId(int position) {
        Object item = getItemAt(position);
        return item != null ? (long) keyOf(item).hashCode() : -1L;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MediaCardViewHolder) holder, position);
    }

    /**
     * Partial rebind. An empty payload list means a full bind. A FlagHolder updates only the
     * favorite icon, and the metadata_update string refreshes the text fields of bare film and
     * series rows without touching images, listeners or paging. Other payloads, and
     * metadata_update for any other item type, change nothing.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        MediaCardViewHolder viewHolder = (MediaCardViewHolder) holder;
        if (payloads.isEmpty()) {
            bindItem(viewHolder, position);
        } else {
            for (Object payload : payloads) {
                if (payload instanceof FlagHolder) {
                    FlagHolder flag = (FlagHolder) payload;
                    viewHolder.setFavorite(flag.enabled);
                    AppHelpers.logAppended(new StringBuilder("Payload: Favorite status updated for position ").append(position).append(" to "), flag.enabled, "GlobalSearchAdapter");
                } else if ("metadata_update".equals(payload)) {
                    Object item = items.get(position);

                    if (item instanceof FilmEntity) {
                        FilmEntity film = (FilmEntity) item;

                        if (film.rating != null && !film.rating.isEmpty()) {
                            viewHolder.yearView.setText(film.rating);
                            viewHolder.yearView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.yearView.setVisibility(View.GONE);
                        }
                        String genres = film.synopsis;
                        if (genres != null && !genres.isEmpty()) {
                            String[] genreArray = genres.split(",");
                            if (genreArray.length > 0 && !genreArray[0].trim().isEmpty()) {
                                viewHolder.extraText.setText(genreArray[0].trim());
                                viewHolder.extraRow.setVisibility(View.VISIBLE);
                                viewHolder.extraIcon.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.extraRow.setVisibility(View.GONE);
                                viewHolder.extraIcon.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.extraRow.setVisibility(View.GONE);
                            viewHolder.extraIcon.setVisibility(View.GONE);
                        }
                        String duration = formatDuration(film);
                        if (duration != null && !duration.isEmpty()) {
                            viewHolder.subtitleView.setText(duration);
                            viewHolder.subtitleView.setVisibility(View.VISIBLE);
                            viewHolder.checkView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.subtitleView.setVisibility(View.GONE);
                            viewHolder.checkView.setVisibility(View.GONE);
                        }
                        String releaseDate = formatDate(film.backdropUrl);
                        if (releaseDate != null && !releaseDate.isEmpty()) {
                            viewHolder.infoText.setText(releaseDate);
                            viewHolder.infoText.setVisibility(View.VISIBLE);
                            viewHolder.badgeView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.infoText.setVisibility(View.GONE);
                            viewHolder.badgeView.setVisibility(View.GONE);
                        }
                        // infoRow is shown when either the date or the duration is visible, and
                        // hidden when both are hidden.
                        if (viewHolder.infoText.getVisibility() == View.VISIBLE || viewHolder.subtitleView.getVisibility() == View.VISIBLE) {
                            viewHolder.infoRow.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.infoRow.setVisibility(View.GONE);
                        }
                        if (film.originalTitle != null && !film.originalTitle.isEmpty()) {
                            viewHolder.actionText.setText(film.originalTitle);
                            viewHolder.actionRow.setVisibility(View.VISIBLE);
                            viewHolder.actionIcon.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.actionRow.setVisibility(View.GONE);
                            viewHolder.actionIcon.setVisibility(View.GONE);
                        }
                    } else if (item instanceof SerieEntity) {
                        SerieEntity serie = (SerieEntity) item;

                        if (serie.providerId != null && !serie.providerId.isEmpty()) {
                            viewHolder.yearView.setText(serie.providerId);
                            viewHolder.yearView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.yearView.setVisibility(View.GONE);
                        }
                        if (serie.network != null && !serie.network.isEmpty()) {
                            String[] genreArray = serie.network.split(",");
                            if (genreArray.length > 0 && !genreArray[0].trim().isEmpty()) {
                                viewHolder.extraText.setText(genreArray[0].trim());
                                viewHolder.extraRow.setVisibility(View.VISIBLE);
                                viewHolder.extraIcon.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.extraRow.setVisibility(View.GONE);
                                viewHolder.extraIcon.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.extraRow.setVisibility(View.GONE);
                            viewHolder.extraIcon.setVisibility(View.GONE);
                        }
                        // Same minutes suffix as bindSerie: a positive sortOrder such as 45 shows
                        // 45 followed by the localized minutes text.
                        StringBuilder durationText = new StringBuilder();
                        if (serie.sortOrder > 0) {
                            durationText.append(serie.sortOrder).append(activity.getString(R.string.text_min));
                        }
                        if (durationText != null && !durationText.toString().isEmpty()) {
                            viewHolder.subtitleView.setText(durationText.toString());
                            viewHolder.subtitleView.setVisibility(View.VISIBLE);
                            viewHolder.checkView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.subtitleView.setVisibility(View.GONE);
                            viewHolder.checkView.setVisibility(View.GONE);
                        }
                        String releaseDate = formatDate(serie.country);
                        if (releaseDate != null && !releaseDate.isEmpty()) {
                            viewHolder.infoText.setText(releaseDate);
                            viewHolder.infoText.setVisibility(View.VISIBLE);
                            viewHolder.badgeView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.infoText.setVisibility(View.GONE);
                            viewHolder.badgeView.setVisibility(View.GONE);
                        }
                        if (viewHolder.infoText.getVisibility() == View.VISIBLE || viewHolder.subtitleView.getVisibility() == View.VISIBLE) {
                            viewHolder.infoRow.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.infoRow.setVisibility(View.GONE);
                        }
                        if (serie.tags != null && !serie.tags.isEmpty()) {
                            viewHolder.actionText.setText(serie.tags);
                            viewHolder.actionRow.setVisibility(View.VISIBLE);
                            viewHolder.actionIcon.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.actionRow.setVisibility(View.GONE);
                            viewHolder.actionIcon.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    // --- epgA (FocusChangeListener2 kind 1): the position of the card that last gained focus.
    public int focusedPosition = -1;

    public final void setFocusedPosition(int position) {
        focusedPosition = position;
    }
}
