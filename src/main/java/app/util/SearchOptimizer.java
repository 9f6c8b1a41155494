/*
 * Runs the global content search over films, series, live channels and EPG programmes, scoring and
 * paging the results and leaving out items from groups the user has hidden. searchAsync and
 * searchAcrossPlaylists build a cache key, cancel the previous search under lock, set generation
 * to the new search id and submit a task to a four-thread pool. Each returns a CompletableFuture
 * that cancelPending completes exceptionally if a newer search or clearCache replaces it. The
 * per-type methods query the index repository, with a LIKE-based SQL fallback for programmes, and
 * re-check group visibility in memory. Above 900 visible groups they switch to batched
 * over-fetching with in-memory filtering. The search methods check isRequestCurrent, which
 * compares the thread's request id with generation, so stale work returns empty lists, and
 * postResults hands fresh pages to the main thread.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.epg.BackgroundTask2;
import app.epg.FilmComparator;
import app.epg.NameIdPair;
import app.epg.SearchHit;
import app.content.SortComparator;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public final class SearchOptimizer {
    /**
     * Matches Unicode combining marks; normalize removes them after NFD decomposition, so an
     * accented "Été" ends up as "ete" once lowercased.
     */
    public static final Pattern diacriticsPattern = Pattern.compile("\\p{M}");

    /**
     * Four worker threads run the SearchTask and SearchTask2 jobs; a newer search cancels the
     * running one with interruption.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Carries the callbacks built by postResults onto the Android main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Id of the one search allowed to keep working and publish. It is set to each new searchId
     * under lock and to -1 by clearCache, so any older task then fails isCurrent.
     */
    public final AtomicLong generation = new AtomicLong(0);
    /**
     * Search id of the task running on the current worker thread; when none is set,
     * isRequestCurrent treats the call as current, so direct calls outside a task are not cut
     * short.
     */
    public final ThreadLocal<Long> requestId = new ThreadLocal<>();
    /**
     * Worker future of the latest search, kept so cancelPending can interrupt it; pendingResult
     * below is the future handed back to that search's caller.
     */
    public volatile Future searchFuture;
    public volatile CompletableFuture pendingResult;
    /**
     * Guards the swap of generation, pendingResult and searchFuture so cancelling the old search
     * and installing the new one happen as one step.
     */
    public final Object lock = new Object();

    /**
     * Receiver of published pages; while it is null postResults posts nothing.
     */
    public CallbackRouter listener;
    public final CompositeDisposable lockCounter = new CompositeDisposable();
    public final HashMap lookupMap = new HashMap();
    /**
     * Ranked film lists from first-page searches, keyed by generation, user, playlist, query and
     * mode; searchFilms slices later pages from it. Every access synchronizes on the map itself.
     */
    public final HashMap filmCache = new HashMap();

    public final AppDatabase database;
    public final SearchIndexManager repository;

    /**
     * Filled by the search entry points and read by programToHit; both are -1 before any search,
     * and currentPlaylistId goes back to -1 for multi-playlist searches.
     */
    public long currentUserId = -1;
    public long currentPlaylistId = -1;

    /**
     * Takes the shared index manager singleton for the activity's context and keeps the database
     * for the DAO fallbacks and visibility lookups.
     */
    public SearchOptimizer(GlobalSearchActivity activity, AppDatabase database) {
        new HashSet<>();
        new HashMap<>();
        this.database = database;
        this.repository = SearchIndexManager.getInstance(activity);
    }

    /**
     * Scores one text against a query: text is normalized here but query is compared as given, so
     * callers pass an already-normalized query. Returns exactScore on equality and startsScore on
     * a prefix. It returns containsScore when the match has a non-alphanumeric character or string
     * edge on both sides, boundaryScore for any other inner match, and 0 otherwise. Example with
     * 100/90/80/70: "The Matrix" vs "matrix" gives 80 (index 4, space before, end after); vs "mat"
     * gives 70 since 'r' follows.
     */
    public static int matchScore(String text, String query, int exactScore, int startsScore, int containsScore, int boundaryScore) {
        if (text == null || query == null || query.isEmpty()) {
            return 0;
        }
        String normalized = normalize(text);
        if (normalized.isEmpty()) {
            return 0;
        }
        if (normalized.equals(query)) {
            return exactScore;
        }
        if (normalized.startsWith(query)) {
            return startsScore;
        }
        int indexOf = normalized.indexOf(query);
        if (indexOf < 0) {
            return 0;
        }
        // Here indexOf is above 0, because a match at the start already returned startsScore.
        boolean boundaryBefore = indexOf == 0 || !Character.isLetterOrDigit(normalized.charAt(indexOf - 1));
        int end = indexOf + query.length();
        return (boundaryBefore && (end >= normalized.length() || !Character.isLetterOrDigit(normalized.charAt(end)))) ? containsScore : boundaryScore;
    }

    /**
     * Reorders hits by relevance to normalizedQuery. Each hit is wrapped in a SearchQuery holding
     * a score, a secondary key, its normalized title, a type:id:playlistId identity key and its
     * type, then sorted and unwrapped. Lists of zero or one hit, or a null or empty query, come
     * back as the same list object unsorted.
     */
    public static List rankResults(ArrayList hits, String normalizedQuery, String mode) {
        if (hits.size() <= 1 || normalizedQuery == null || normalizedQuery.isEmpty()) {
            return hits;
        }
        ArrayList entries = new ArrayList(hits.size());
        for (SearchHit hit : (ArrayList<SearchHit>) hits) {
            int score = 0;
            if (hit != null && !normalizedQuery.isEmpty()) {
                String effectiveMode = mode != null ? mode : "all";
                // Title matches weigh 100/90/80/70; detail fields (synopsis, genre, cast, plot or
                // description) use 60/50/40/30, and only the best detail match counts.
                int titleScore = matchScore(hit.title, normalizedQuery, 100, 90, 80, 70);
                String type = hit.type;
                Object item = hit.linked;
                if ("film".equals(type) && item instanceof FilmEntity) {
                    FilmEntity filmEntity = (FilmEntity) item;
                    score = Math.max(Math.max(Math.max(0, matchScore(filmEntity.synopsis, normalizedQuery, 60, 50, 40, 30)),
                            matchScore(filmEntity.genre, normalizedQuery, 60, 50, 40, 30)), matchScore(filmEntity.cast, normalizedQuery, 60, 50, 40, 30));
                } else if ("serie".equals(type) && item instanceof SerieEntity) {
                    SerieEntity serieEntity = (SerieEntity) item;
                    score = Math.max(Math.max(Math.max(0, matchScore(serieEntity.plot, normalizedQuery, 60, 50, 40, 30)),
                            matchScore(serieEntity.genre, normalizedQuery, 60, 50, 40, 30)), matchScore(serieEntity.cast, normalizedQuery, 60, 50, 40, 30));
                } else if ("program".equals(type) && item instanceof EPGEntity) {
                    score = Math.max(0, matchScore(((EPGEntity) item).description, normalizedQuery, 60, 50, 40, 30));
                } else if ("actor".equals(type)) {
                    score = Math.max(0, 0);
                } else {
                    score = Math.max(0, matchScore(hit.description, normalizedQuery, 60, 50, 40, 30));
                }
                // Mode "title" keeps only the title score and "description" only the detail score.
                // Any other mode, null meaning "all", scores title×3 + detail, plus 5 when both
                // matched. Example: title 80 and synopsis 40 give 240 + 40 + 5 = 285.
                if ("title".equalsIgnoreCase(effectiveMode)) {
                    score = titleScore;
                } else if (!"description".equalsIgnoreCase(effectiveMode)) {
                    int combined = titleScore * 3 + score;
                    if (titleScore > 0 && score > 0) {
                        combined += 5;
                    }
                    score = combined;
                }
            }
            // Secondary sort key: film value, serie date (or its number fallback), or programme start.
            long secondary = 0L;
            if (hit != null) {
                String type = hit.type;
                Object item = hit.linked;
                if ("film".equals(type) && item instanceof FilmEntity) {
                    secondary = ((FilmEntity) item).releaseYear;
                } else if ("serie".equals(type) && item instanceof SerieEntity) {
                    SerieEntity serieEntity = (SerieEntity) item;
                    secondary = DateUtils.parseDateFlexible(serieEntity.year);
                    if (secondary <= 0L) {
                        secondary = serieEntity.firstAirYear;
                    }
                } else if ("program".equals(type) && item instanceof EPGEntity) {
                    secondary = DateUtils.parseTimestamp(((EPGEntity) item).start);
                }
            }
            // Null hits get score 0, an empty title and an empty identity key, so they stay in the
            // list and are sorted like any other entry.
            String sortTitle = normalize(hit != null ? hit.title : "");
            String identityKey;
            if (hit == null) {
                identityKey = "";
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(hit.type != null ? hit.type : "");
                sb.append(":");
                sb.append(hit.id != null ? hit.id : "");
                sb.append(":");
                sb.append(hit.playlistId);
                identityKey = sb.toString();
            }
            String hitType = hit != null && hit.type != null ? hit.type : "";
            entries.add(new SearchQuery(hit, score, secondary, sortTitle, identityKey, hitType));
        }
        // The final order is whatever SortComparator(11) defines over the fields stored in each
        // SearchQuery entry.
        Collections.sort(entries, new SortComparator(11));
        ArrayList ranked = new ArrayList(hits.size());
        for (SearchQuery entry : (ArrayList<SearchQuery>) entries) {
            ranked.add(entry.hit);
        }
        return ranked;
    }

    /**
     * Scores one film with the same weights as rankResults, but the detail part covers only
     * synopsis and genre, and a null mode falls to the combined formula. Example: title 90 and
     * genre 30 give 270 + 30 + 5 = 305. normalizedQuery must not be null, since isEmpty is called
     * on it first.
     */
    public static int filmScore(FilmEntity film, String normalizedQuery, String mode) {
        if (film == null || normalizedQuery.isEmpty()) {
            return 0;
        }
        int titleScore = matchScore(film.title, normalizedQuery, 100, 90, 80, 70);
        int detailScore = Math.max(Math.max(0, matchScore(film.synopsis, normalizedQuery, 60, 50, 40, 30)), matchScore(film.genre, normalizedQuery, 60, 50, 40, 30));
        if ("title".equalsIgnoreCase(mode)) {
            return titleScore;
        }
        if ("description".equalsIgnoreCase(mode)) {
            return detailScore;
        }
        int combined = titleScore * 3 + detailScore;
        return titleScore > 0 && detailScore > 0 ? combined + 5 : combined;
    }

    // Batch size for over-fetching when groups are filtered in memory.
    public static int fetchLimit(int pageSize) {
        // Example: pageSize 20 gives max(60, 30) = 60; pageSize 2 gives 12; pageSize 100 gives
        // 300, capped to 200.
        int max = Math.max(pageSize * 3, pageSize + 10);
        return Math.min(max, 200);
    }

    /**
     * Rounds needed to reach the end of the requested page at batchSize rows per round, at least
     * 2, plus one spare, capped at 30; a batchSize below 1 counts as 1. Example: page 2, pageSize
     * 20, batch 60 gives ceil(60/60) = 1, raised to 2, then 3 rounds.
     */
    public static int maxRounds(int page, int pageSize, int batchSize) {
        return Math.min(Math.max((int) Math.ceil(((double) ((page + 1) * pageSize)) / ((double) Math.max(1, batchSize))), 2) + 1, 30);
    }

    /**
     * Builds a "channel" hit, preferring the display name over the raw name as title; no
     * description is set.
     */
    public static SearchHit channelToHit(ChaineTVEntity entity) {
        SearchHit searchHit = new SearchHit();
        searchHit.id = String.valueOf(entity.channelId);
        String displayName = entity.getDisplayName();
        searchHit.title = displayName == null ? entity.name : displayName;
        searchHit.imageUrl = entity.logoUrl;
        searchHit.type = "channel";
        searchHit.linked = entity;
        searchHit.userId = entity.userId;
        searchHit.playlistId = entity.playlistId;
        return searchHit;
    }

    /**
     * Builds a "film" hit and keeps the entity in linked, which rankResults reads for detail
     * scoring and the release year.
     */
    public static SearchHit filmToHit(FilmEntity entity) {
        SearchHit searchHit = new SearchHit();
        searchHit.id = String.valueOf(entity.id);
        // The film's stored name, description and poster (FilmDaoImpl reads them into these).
        searchHit.title = entity.name;
        searchHit.description = entity.description;
        searchHit.imageUrl = entity.imageUrl;
        searchHit.type = "film";
        searchHit.linked = entity;
        searchHit.userId = entity.userId;
        searchHit.playlistId = entity.playlistId;
        return searchHit;
    }

    /**
     * Builds a "serie" hit with the plot as description and the cover as image.
     */
    public static SearchHit serieToHit(SerieEntity serieEntity) {
        SearchHit searchHit = new SearchHit();
        searchHit.id = String.valueOf(serieEntity.id);
        searchHit.title = serieEntity.name;
        searchHit.description = serieEntity.plot;
        searchHit.imageUrl = serieEntity.cover;
        searchHit.type = "serie";
        searchHit.linked = serieEntity;
        searchHit.userId = serieEntity.userId;
        searchHit.playlistId = serieEntity.playlistId;
        return searchHit;
    }

    /**
     * A null set means no filtering, and items without a group id are kept; otherwise the group id
     * must be in the visible set.
     */
    public static boolean isGroupVisible(Long groupId, HashSet hashSet) {
        if (hashSet == null) {
            return true;
        }
        if (groupId == null) {
            return true;
        }
        return hashSet.contains(groupId);
    }

    /**
     * Writes a debug line where groupFilter is "none" without a visible set, "in-memory" when the
     * batched large-filter path runs, else "sql-join". Example: "FTS films use=true
     * groupFilter=sql-join visibleGroups=12 page=0 pageSize=20".
     */
    public static void logSearch(String kind, boolean useFts, HashSet visibleGroups, boolean inMemoryFilter, int page, int pageSize) {
        String groupCount;
        if (visibleGroups == null) {
            groupCount = "all";
        } else {
            groupCount = String.valueOf(visibleGroups.size());
        }
        StringBuilder builder = new StringBuilder("FTS ");
        builder.append(kind);
        builder.append(" use=");
        builder.append(useFts);
        builder.append(" groupFilter=");
        builder.append(visibleGroups == null ? "none" : inMemoryFilter ? "in-memory" : "sql-join");
        builder.append(" visibleGroups=");
        builder.append(groupCount);
        builder.append(" page=");
        builder.append(page);
        builder.append(" pageSize=");
        builder.append(pageSize);
        Log.d("SearchOptimizer", builder.toString());
    }

    /**
     * Comparison form for queries and titles: trimmed, lowercased with the root locale, then
     * accents stripped through NFD and diacriticsPattern, so "  Éclair " becomes "eclair". Null or
     * blank gives "", and if normalization throws, the lowercased text is returned.
     */
    public static String normalize(String value) {
        if (value == null) {
            return "";
        }
        String lowered = value.trim().toLowerCase(Locale.ROOT);
        if (lowered.isEmpty()) {
            return "";
        }
        try {
            return diacriticsPattern.matcher(Normalizer.normalize(lowered, Normalizer.Form.NFD)).replaceAll("");
        } catch (Exception ignored) {
            return lowered;
        }
    }

    /**
     * Matching key for channel names: trimmed and lowercased but with accents kept, so "  News HD"
     * becomes "news hd"; null or blank gives "".
     */
    public static String toLowerKey(String value) {
        if (value == null) {
            return "";
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? "" : trimmed.toLowerCase(Locale.ROOT);
    }

    /**
     * Returns one page of series hits. An empty visible set means every group is hidden, and a
     * stale request also yields an immutable empty list without any query. A missing repository or
     * non-positive playlist gives an empty mutable list. Errors are logged and return the list as
     * built so far.
     */
    public final List searchSeries(long userId, long playlistId, String query, int page, int pageSize, String mode, HashSet availableGroups) {
        ArrayList results = new ArrayList();
        if (query.isEmpty()) {
            return results;
        }
        if (availableGroups != null && availableGroups.isEmpty()) {
            return Collections.emptyList();
        }
        if (!isRequestCurrent()) {
            return Collections.emptyList();
        }
        if (this.repository == null || playlistId <= 0) {
            return results;
        }
        // With more than 900 groups the set is not sent to the repository; searchSeriesLarge
        // fetches unfiltered batches and filters them in memory instead.
        boolean largeFilter = availableGroups != null && availableGroups.size() > 900;
        logSearch("series", true, availableGroups, largeFilter, page, pageSize);
        try {
            List series = largeFilter ? searchSeriesLarge(userId, playlistId, query, page, pageSize, mode, availableGroups) : this.repository.searchSeries(userId, playlistId, query, page, pageSize, mode, availableGroups);
            if (series == null) {
                return results;
            }
            if (series.isEmpty()) {
                return results;
            }
            // At or under 900 groups the repository already received the set; this pass still
            // drops rows whose group is not in it.
            if (!largeFilter && availableGroups != null) {
                ArrayList visible = new ArrayList(series.size());
                Iterator it = series.iterator();
                while (it.hasNext()) {
                    SerieEntity serie = (SerieEntity) it.next();
                    if (serie != null && isGroupVisible(serie.groupId, availableGroups)) {
                        visible.add(serie);
                    }
                }
                series = visible;
            }
            Iterator it2 = series.iterator();
            while (it2.hasNext()) {
                results.add(serieToHit((SerieEntity) it2.next()));
            }
            return results;
        } catch (Exception e) {
            Log.e("SearchOptimizer", "Erreur lors de la recherche de séries", e);
            return results;
        }
    }

    /**
     * Publishes a page on the main thread only while searchId still equals generation and the
     * thread is not interrupted; a null list is sent as an empty one.
     */
    public final void postResults(long searchId, List results, int page, int pageSize, boolean finished) {
        if (this.listener != null && isCurrent(searchId)) {
            List safeResults = results == null ? Collections.emptyList() : results;
            this.mainHandler.post(new BackgroundTask2(this, searchId, finished, safeResults, pageSize, page));
        }
    }

    /**
     * Starts a single-playlist search and returns the future that the submitted SearchTask2 is
     * handed. An empty query or non-positive pageSize returns an already-completed empty list and
     * leaves the running search untouched.
     */
    public final CompletableFuture searchAsync(long searchId, long userId, long playlistId, String query, String filter, int page, int pageSize, long startedAt, String mode) {
        this.currentUserId = userId;
        this.currentPlaylistId = playlistId;
        String trimmedQuery = query != null ? query.trim() : "";
        if (trimmedQuery.isEmpty() || pageSize <= 0) {
            Log.w("SearchOptimizer", "Query vide ou pageSize invalide, retour d'une liste vide");
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        String normalizedQuery = normalize(trimmedQuery);
        String normalizedFilter;
        if (filter != null) {
            normalizedFilter = filter.toLowerCase(Locale.ROOT);
        } else {
            normalizedFilter = "";
        }
        String lowerMode = mode != null ? mode.toLowerCase(Locale.ROOT) : "all";
        // Only page 0 with filter "all" or "tout" is flagged for the task; includesFilms is set
        // for "movies", "all", "tout" and "films".
        boolean firstPageOfAll = page == 0 && ("all".equals(normalizedFilter) || "tout".equals(normalizedFilter));
        boolean includesFilms = false;
        if (normalizedFilter != null) {
            switch (normalizedFilter) {
                case "movies":
                case "all":
                case "tout":
                case "films":
                    includesFilms = true;
                    break;
                default:
                    break;
            }
        }
        Log.d("SearchOptimizer", "Entrée dans la méthode search avec userId=" + userId + ", playlistId=" + playlistId + ", query=" + trimmedQuery + ", filter=" + normalizedFilter + ", page=" + page + ", pageSize=" + pageSize + ", mode=" + lowerMode);
        StringBuilder sb = new StringBuilder();
        sb.append(userId);
        sb.append("_");
        sb.append(playlistId);
        // Example: user 5, playlist 3, query "Matrix", filter "ALL", page 0, size 20, null mode
        // gives "5_3_matrix_all_0_20_all".
        String cacheKey = sb.toString() + "_" + normalizedQuery + "_" + normalizedFilter + "_" + page + "_" + pageSize + "_" + lowerMode;
        CompletableFuture completableFuture = new CompletableFuture();
        // The old search is cancelled and generation moved to searchId before the new task is
        // submitted, so the old task sees itself stale and the new one passes its first check.
        synchronized (this.lock) {
            cancelPending();
            this.generation.set(searchId);
            this.pendingResult = completableFuture;
            this.searchFuture = null;
        }
        Future<?> submitted = this.executor.submit(new SearchTask2(this, searchId, completableFuture, userId, playlistId, normalizedFilter, cacheKey, page, pageSize, firstPageOfAll, trimmedQuery, startedAt, lowerMode, includesFilms));
        // searchFuture is stored right after submit, in a second locked block, so a later
        // cancelPending can interrupt this task.
        synchronized (this.lock) {
            this.searchFuture = submitted;
        }
        return completableFuture;
    }

    /**
     * Multi-playlist variant that submits a SearchTask over the valid playlist ids.
     * currentPlaylistId is set to -1, so programme hits without their own playlist id get -1. An
     * empty query, bad pageSize or no valid playlist returns an already-completed empty list.
     */
    public final CompletableFuture searchAcrossPlaylists(long searchId, long userId, ArrayList playlistIds, String query, String filter, int page, int pageSize, long startedAt, String mode) {
        this.currentUserId = userId;
        this.currentPlaylistId = -1L;
        String trimmedQuery = query != null ? query.trim() : "";
        if (!trimmedQuery.isEmpty() && pageSize > 0) {
            ArrayList validPlaylistIds = new ArrayList();
            Iterator it = playlistIds.iterator();
            while (it.hasNext()) {
                Long playlistId = (Long) it.next();
                // Keeps positive, non-null ids in first-seen order without duplicates; e.g. [3, 3,
                // null, 7, 0] becomes [3, 7].
                if (playlistId != null && playlistId.longValue() > 0 && !validPlaylistIds.contains(playlistId)) {
                    validPlaylistIds.add(playlistId);
                }
            }
            if (validPlaylistIds.isEmpty()) {
                Log.w("SearchOptimizer", "Aucune playlist valide pour la recherche multi-playlist");
                return CompletableFuture.completedFuture(Collections.emptyList());
            }
            String normalizedQuery = normalize(trimmedQuery);
            String normalizedFilter;
            if (filter != null) {
                normalizedFilter = filter.toLowerCase(Locale.ROOT);
            } else {
                normalizedFilter = "";
            }
            String lowerMode = mode != null ? mode.toLowerCase(Locale.ROOT) : "all";
            boolean firstPageOfAll = page == 0 && ("all".equals(normalizedFilter) || "tout".equals(normalizedFilter));
            boolean includesFilms = false;
            if (normalizedFilter != null) {
                switch (normalizedFilter) {
                    case "movies":
                    case "all":
                    case "tout":
                    case "films":
                        includesFilms = true;
                        break;
                    default:
                        break;
                }
            }
            // The ids are joined as e.g. "3,7" into the cache key, so the same query over another
            // set of playlists gets its own key.
            String joinedIds = "none";
            if (!validPlaylistIds.isEmpty()) {
                StringBuilder idsBuilder = new StringBuilder();
                for (int index = 0; index < validPlaylistIds.size(); index++) {
                    Long playlistId = (Long) validPlaylistIds.get(index);
                    if (playlistId != null) {
                        if (idsBuilder.length() > 0) {
                            idsBuilder.append(',');
                        }
                        idsBuilder.append(playlistId);
                    }
                }
                if (idsBuilder.length() > 0) {
                    joinedIds = idsBuilder.toString();
                }
            }
            StringBuilder sb = new StringBuilder();
            sb.append(userId);
            sb.append("_");
            sb.append(joinedIds);
            sb.append("_");
            sb.append(normalizedQuery);
            sb.append("_");
            sb.append(normalizedFilter);
            sb.append("_");
            sb.append(page);
            sb.append("_");
            sb.append(pageSize);
            sb.append("_");
            sb.append(lowerMode);
            String cacheKey = sb.toString();
            CompletableFuture completableFuture = new CompletableFuture();
            synchronized (this.lock) {
                cancelPending();
                this.generation.set(searchId);
                this.pendingResult = completableFuture;
                this.searchFuture = null;
            }
            Future<?> submitted = this.executor.submit(new SearchTask(this, searchId, completableFuture, page, pageSize, userId, trimmedQuery, normalizedFilter, startedAt, lowerMode, firstPageOfAll, includesFilms, validPlaylistIds, cacheKey, normalizedQuery));
            synchronized (this.lock) {
                this.searchFuture = submitted;
            }
            return completableFuture;
        }
        Log.w("SearchOptimizer", "Query vide ou pageSize invalide, retour d'une liste vide (multi-playlist)");
        return CompletableFuture.completedFuture(Collections.emptyList());
    }

    /**
     * LIKE search for programmes on the EPG DAO with pattern "%term%" and offset page×pageSize;
     * mode "title" or "description" picks that field, any other mode searches both. Without a
     * visible set the whole playlist is searched.
     */
    public final List searchProgramsSql(long userId, long playlistId, String query, int page, int pageSize, String mode, HashSet hashSet, boolean useInMemoryFilter) {
        String pattern = "%" + query.trim() + "%";
        int offset = Math.max(0, page * pageSize);
        String lowerMode = mode != null ? mode.toLowerCase(Locale.ROOT) : "all";
        AppDatabase appDatabase = this.database;
        if (hashSet == null) {
            switch (lowerMode) {
                case "title":
                    return appDatabase.epgDao().searchAllProgramsByTitle(playlistId, pattern, offset, pageSize);
                case "description":
                    return appDatabase.epgDao().searchAllProgramsByDescription(playlistId, pattern, offset, pageSize);
                default:
                    return appDatabase.epgDao().searchAllProgramsWithPagination(playlistId, pattern, offset, pageSize);
            }
        }
        List groupIds;
        // An empty set is sent to the DAO as the single group id -1; above 900 groups no list is
        // built and the in-memory branch below is used.
        if (hashSet.isEmpty()) {
            groupIds = Collections.singletonList(-1L);
        } else if (hashSet.size() > 900) {
            groupIds = null;
        } else {
            groupIds = new ArrayList(hashSet);
        }
        if (!useInMemoryFilter && groupIds != null) {
            switch (lowerMode) {
                case "title":
                    return appDatabase.epgDao().searchProgramsFiltered(userId, playlistId, groupIds, pattern, offset, pageSize);
                case "description":
                    return appDatabase.epgDao().searchByDescriptionInGroups(userId, playlistId, groupIds, pattern, offset, pageSize);
                default:
                    return appDatabase.epgDao().searchProgramsAll(userId, playlistId, groupIds, pattern, offset, pageSize);
            }
        }
        // In-memory branch: one unfiltered page is fetched and then filtered by channel group, so
        // the page can hold fewer than pageSize programmes.
        List programmes;
        switch (lowerMode) {
            case "title":
                programmes = appDatabase.epgDao().searchAllProgramsByTitle(playlistId, pattern, offset, pageSize);
                break;
            case "description":
                programmes = appDatabase.epgDao().searchAllProgramsByDescription(playlistId, pattern, offset, pageSize);
                break;
            default:
                programmes = appDatabase.epgDao().searchAllProgramsWithPagination(playlistId, pattern, offset, pageSize);
                break;
        }
        if (programmes.isEmpty()) {
            return Collections.emptyList();
        }
        return filterByEpgVisibility(programmes, userId, playlistId, hashSet);
    }

    // Returns null when every group of the playlist is visible (no filtering needed).
    public final HashSet loadVisibleGroups(long userId, long playlistId) {
        try {
            ArrayList groups = this.database.groupDao().listAllForPlaylist(playlistId);
            if (groups.isEmpty()) {
                return null;
            }
            // Per-user overrides win over each group's own visible flag; e.g. groups 1, 2, 3 with
            // override 2 → false give {1, 3}.
            LinkedHashMap overrides = this.database.groupVisibilityDao().mapVisibility(userId);
            HashSet hashSet = new HashSet(Math.max(16, groups.size() * 2));
            Iterator it = groups.iterator();
            boolean allowAll = true;
            while (it.hasNext()) {
                GroupEntity entity = (GroupEntity) it.next();
                if (entity != null) {
                    Boolean bool = (Boolean) overrides.get(entity.getId());
                    boolean isVisible = bool != null ? bool.booleanValue() : entity.isVisible();
                    if (isVisible) {
                        hashSet.add(entity.getId());
                    } else {
                        allowAll = false;
                    }
                }
            }
            // A set comes back only when at least one group is hidden; if every group is hidden it
            // is empty, which makes the search methods return nothing.
            if (!allowAll) {
                return hashSet;
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Setting generation to -1 marks every running task stale before it is cancelled; the film
     * cache is then cleared under its own monitor.
     */
    public final void clearCache() {
        synchronized (this.lock) {
            this.generation.set(-1L);
            cancelPending();
        }
        synchronized (this.filmCache) {
            this.filmCache.clear();
        }
    }

    /**
     * Both search entry points and clearCache call this while holding lock. Cancelling with
     * interruption makes isCurrent false inside the worker, and an open caller future is completed
     * with CancellationException so anyone waiting on it stops.
     */
    public final void cancelPending() {
        if (this.searchFuture != null) {
            this.searchFuture.cancel(true);
            this.searchFuture = null;
        }
        if (this.pendingResult != null && !this.pendingResult.isDone()) {
            this.pendingResult.completeExceptionally(new CancellationException("Recherche annulée"));
        }
        this.pendingResult = null;
    }

    /**
     * Programme hits have an empty image and take the user id from the last search. The playlist
     * id comes from the programme row, else from currentPlaylistId.
     */
    public final SearchHit programToHit(EPGEntity entity) {
        SearchHit searchHit = new SearchHit();
        searchHit.id = String.valueOf(entity.id);
        searchHit.title = entity.title;
        searchHit.description = entity.description;
        searchHit.imageUrl = "";
        searchHit.type = "program";
        searchHit.linked = entity;
        searchHit.userId = this.currentUserId;
        Long playlistId = entity.playlistId;
        searchHit.playlistId = playlistId != null ? playlistId.longValue() : this.currentPlaylistId;
        return searchHit;
    }

    /**
     * Asks the index manager to index the content types behind a category, tagged
     * "search_runtime". A null or unrecognized category indexes films, series and channels, while
     * the programme categories return without indexing. The category is matched exactly as given,
     * and non-positive ids or no manager do nothing.
     */
    public final void requestRefresh(long userId, long playlistId, String category) {
        if (this.repository == null || userId <= 0 || playlistId <= 0) {
            return;
        }
        EnumSet<ContentType> types;
        if (category == null) {
            types = EnumSet.of(ContentType.FILMS, ContentType.SERIES, ContentType.CHANNELS);
        } else {
            switch (category) {
                case "movies":
                case "films":
                    types = EnumSet.of(ContentType.FILMS);
                    break;
                case "programs":
                case "programmes tv":
                    return;
                case "series":
                case "séries":
                    types = EnumSet.of(ContentType.SERIES);
                    break;
                case "chaînes tv":
                case "channels":
                    types = EnumSet.of(ContentType.CHANNELS);
                    break;
                default:
                    types = EnumSet.of(ContentType.FILMS, ContentType.SERIES, ContentType.CHANNELS);
                    break;
            }
        }
        this.repository.ensureIndexed(userId, playlistId, types, "search_runtime");
    }

    /**
     * Batched path for more than 900 visible groups. Round r asks the repository for page r of
     * fetchLimit(pageSize) unfiltered rows and keeps the visible channels. It stops once skip +
     * pageSize matches exist or a batch comes back short. Example: pageSize 20, page 1 uses
     * batches of 60, at most 3 rounds, and returns matches 20..39. It returns null for no
     * repository or a null batch, and an immutable empty list when stale.
     */
    public final List searchChannelsLarge(long userId, long playlistId, String query, int page, int pageSize, HashSet hashSet) {
        if (this.repository == null) {
            return null;
        }
        int skip = page * pageSize;
        int fetchLimit = fetchLimit(pageSize);
        int maxRounds = maxRounds(page, pageSize, fetchLimit);
        Log.d("SearchOptimizer", "FTS channels large group filter: batchSize=" + fetchLimit + ", maxRounds=" + maxRounds + ", skip=" + skip);
        ArrayList matches = new ArrayList();
        int round = 0;
        while (round < maxRounds) {
            if (!isRequestCurrent()) {
                return Collections.emptyList();
            }
            List batch = this.repository.searchChannels(userId, playlistId, query, round, fetchLimit, null);
            if (batch == null) {
                return null;
            }
            if (batch.isEmpty()) {
                break;
            }
            Iterator it = batch.iterator();
            while (it.hasNext()) {
                ChaineTVEntity chaine = (ChaineTVEntity) it.next();
                if (chaine != null && isGroupVisible(chaine.groupId, hashSet)) {
                    matches.add(chaine);
                }
            }
            if (matches.size() >= skip + pageSize || batch.size() < fetchLimit) {
                break;
            }
            round++;
        }
        // Reaching the round cap with too few matches is only logged; the page returned may then
        // be short or empty.
        if (round >= maxRounds && matches.size() < skip + pageSize) {
            Log.w("SearchOptimizer", "FTS channels overfetch limit reached; results may be incomplete");
        }
        if (skip >= matches.size()) {
            return new ArrayList();
        }
        // A copy of the slice is returned, not a view onto matches.
        return new ArrayList(matches.subList(skip, Math.min(matches.size(), pageSize + skip)));
    }

    /**
     * Same batched scheme as searchChannelsLarge for films, passing mode through. ftsPageSize may
     * already be enlarged by searchFilms, and it sets both skip and the batch size; e.g. 60 gives
     * batches of min(180, 200) = 180.
     */
    public final List searchFilmsLarge(long userId, long playlistId, String query, int page, int ftsPageSize, String mode, HashSet availableGroups) {
        if (this.repository == null) {
            return null;
        }
        int skip = page * ftsPageSize;
        int fetchLimit = fetchLimit(ftsPageSize);
        int maxRounds = maxRounds(page, ftsPageSize, fetchLimit);
        Log.d("SearchOptimizer", "FTS films large group filter: batchSize=" + fetchLimit + ", maxRounds=" + maxRounds + ", skip=" + skip);
        ArrayList matches = new ArrayList();
        int round = 0;
        while (round < maxRounds) {
            if (!isRequestCurrent()) {
                return Collections.emptyList();
            }
            List batch = this.repository.searchFilms(userId, playlistId, query, round, fetchLimit, mode, null);
            if (batch == null) {
                return null;
            }
            if (batch.isEmpty()) {
                break;
            }
            Iterator it = batch.iterator();
            while (it.hasNext()) {
                FilmEntity film = (FilmEntity) it.next();
                if (film != null && isGroupVisible(film.groupId, availableGroups)) {
                    matches.add(film);
                }
            }
            if (matches.size() >= skip + ftsPageSize || batch.size() < fetchLimit) {
                break;
            }
            round++;
        }
        if (round >= maxRounds && matches.size() < skip + ftsPageSize) {
            Log.w("SearchOptimizer", "FTS films overfetch limit reached; results may be incomplete");
        }
        if (skip >= matches.size()) {
            return new ArrayList();
        }
        return new ArrayList(matches.subList(skip, Math.min(matches.size(), ftsPageSize + skip)));
    }

    /**
     * Same batched scheme for programmes. Each batch goes through filterByEpgVisibility, which
     * finds a programme's group through its channel name.
     */
    public final List searchProgramsLarge(long userId, long playlistId, String query, int page, int pageSize, String mode, HashSet hashSet) {
        if (this.repository == null) {
            return null;
        }
        int skip = page * pageSize;
        int fetchLimit = fetchLimit(pageSize);
        int maxRounds = maxRounds(page, pageSize, fetchLimit);
        Log.d("SearchOptimizer", "FTS programs large group filter: batchSize=" + fetchLimit + ", maxRounds=" + maxRounds + ", skip=" + skip);
        ArrayList matches = new ArrayList();
        int round = 0;
        while (round < maxRounds) {
            if (!isRequestCurrent()) {
                return Collections.emptyList();
            }
            List batch = this.repository.searchPrograms(userId, playlistId, query, round, fetchLimit, mode, null);
            if (batch == null) {
                return null;
            }
            if (batch.isEmpty()) {
                break;
            }
            matches.addAll(filterByEpgVisibility(batch, userId, playlistId, hashSet));
            if (matches.size() >= skip + pageSize || batch.size() < fetchLimit) {
                break;
            }
            round++;
        }
        if (round >= maxRounds && matches.size() < skip + pageSize) {
            Log.w("SearchOptimizer", "FTS programs overfetch limit reached; results may be incomplete");
        }
        if (skip >= matches.size()) {
            return new ArrayList();
        }
        return new ArrayList(matches.subList(skip, Math.min(matches.size(), skip + pageSize)));
    }

    /**
     * Same batched scheme for series, filtered on each series' own groupId.
     */
    public final List searchSeriesLarge(long userId, long playlistId, String query, int page, int pageSize, String mode, HashSet hashSet) {
        if (this.repository == null) {
            return null;
        }
        int skip = page * pageSize;
        int fetchLimit = fetchLimit(pageSize);
        int maxRounds = maxRounds(page, pageSize, fetchLimit);
        Log.d("SearchOptimizer", "FTS series large group filter: batchSize=" + fetchLimit + ", maxRounds=" + maxRounds + ", skip=" + skip);
        ArrayList matches = new ArrayList();
        int round = 0;
        while (round < maxRounds) {
            if (!isRequestCurrent()) {
                return Collections.emptyList();
            }
            List batch = this.repository.searchSeries(userId, playlistId, query, round, fetchLimit, mode, null);
            if (batch == null) {
                return null;
            }
            if (batch.isEmpty()) {
                break;
            }
            Iterator it = batch.iterator();
            while (it.hasNext()) {
                SerieEntity serie = (SerieEntity) it.next();
                if (serie != null && isGroupVisible(serie.groupId, hashSet)) {
                    matches.add(serie);
                }
            }
            if (matches.size() >= skip + pageSize || batch.size() < fetchLimit) {
                break;
            }
            round++;
        }
        if (round >= maxRounds && matches.size() < skip + pageSize) {
            Log.w("SearchOptimizer", "FTS series overfetch limit reached; results may be incomplete");
        }
        if (skip >= matches.size()) {
            return new ArrayList();
        }
        return new ArrayList(matches.subList(skip, Math.min(matches.size(), pageSize + skip)));
    }

    /**
     * Programmes carry only a channel name, so each lowercased name is mapped to the id
     * chaineTVDao returns for it, and that id is checked against availableGroups. With no set or
     * an empty list the input comes back as it is. If no programme names a channel found in the
     * database, the result is empty.
     */
    public final List filterByEpgVisibility(List list, long userId, long playlistId, HashSet availableGroups) {
        if (availableGroups == null || list.isEmpty()) {
            return list;
        }
        HashSet<String> channelKeys = new HashSet<>();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            EPGEntity programme = (EPGEntity) it.next();
            if (programme != null) {
                String key = toLowerKey(programme.channel);
                if (!key.isEmpty()) {
                    channelKeys.add(key);
                }
            }
        }
        if (channelKeys.isEmpty()) {
            return new ArrayList();
        }
        Map channelMap;
        if (channelKeys.isEmpty()) {
            channelMap = Collections.emptyMap();
        } else {
            ArrayList keys = new ArrayList(channelKeys.size());
            for (String channelKey : channelKeys) {
                String key = toLowerKey(channelKey);
                if (!key.isEmpty()) {
                    keys.add(key);
                }
            }
            if (keys.isEmpty()) {
                channelMap = Collections.emptyMap();
            } else {
                HashMap groupByKey = new HashMap(Math.max(16, keys.size() * 2));
                channelMap = groupByKey;
                int next;
                // Names go to the DAO in chunks of 900 so each call's list stays within 900
                // entries; 2000 names become calls of 900, 900 and 200.
                for (int start = 0; start < keys.size(); start = next) {
                    next = start + 900;
                    List chunk = keys.subList(start, Math.min(next, keys.size()));
                    ArrayList pairs = this.database.chaineTVDao().listByEntryList(chunk, userId, playlistId);
                    if (!pairs.isEmpty()) {
                        for (NameIdPair pair : (ArrayList<NameIdPair>) pairs) {
                            if (pair == null || pair.name == null) {
                                continue;
                            }
                            String key = toLowerKey(pair.name);
                            if (key.isEmpty()) {
                                continue;
                            }
                            // When several channel rows share a name, the first non-null id wins;
                            // a null id stays only if no row supplies one.
                            if (!groupByKey.containsKey(key)) {
                                groupByKey.put(key, pair.id);
                                continue;
                            }
                            if (groupByKey.get(key) == null && pair.id != null) {
                                groupByKey.put(key, pair.id);
                            }
                        }
                    }
                }
            }
        }
        if (channelMap.isEmpty()) {
            return new ArrayList();
        }
        ArrayList arrayList = new ArrayList();
        Iterator it2 = list.iterator();
        while (it2.hasNext()) {
            EPGEntity epg = (EPGEntity) it2.next();
            if (epg != null) {
                String key2 = toLowerKey(epg.channel);
                // A name mapped to a null id passes, because isGroupVisible keeps items without a
                // group; names absent from the map are dropped.
                if (!key2.isEmpty() && channelMap.containsKey(key2) && isGroupVisible((Long) channelMap.get(key2), availableGroups)) {
                    arrayList.add(epg);
                }
            }
        }
        return arrayList;
    }

    /**
     * Calls on a thread with no request id set count as current; otherwise the id must match
     * generation.
     */
    public final boolean isRequestCurrent() {
        Long current = this.requestId.get();
        if (current == null) {
            return true;
        }
        return isCurrent(current.longValue());
    }

    /**
     * An interrupted thread counts as stale, so cancelling the worker stops it at its next check
     * even before generation moves.
     */
    public final boolean isCurrent(long searchId) {
        return searchId == this.generation.get() && !Thread.currentThread().isInterrupted();
    }

    /**
     * Channel counterpart of searchSeries with the same early exits, 900-group switch and
     * in-memory re-check; mode is not passed on for channels.
     */
    public final List searchChannels(long userId, long playlistId, String query, int page, int pageSize, HashSet hashSet) {
        ArrayList results = new ArrayList();
        if (query.isEmpty()) {
            return results;
        }
        if (hashSet != null && hashSet.isEmpty()) {
            return Collections.emptyList();
        }
        if (!isRequestCurrent()) {
            return Collections.emptyList();
        }
        if (this.repository == null || playlistId <= 0) {
            return results;
        }
        boolean largeFilter = hashSet != null && hashSet.size() > 900;
        logSearch("channels", true, hashSet, largeFilter, page, pageSize);
        try {
            List channels = largeFilter ? searchChannelsLarge(userId, playlistId, query, page, pageSize, hashSet) : this.repository.searchChannels(userId, playlistId, query, page, pageSize, hashSet);
            if (channels == null) {
                return results;
            }
            if (channels.isEmpty()) {
                return results;
            }
            if (!largeFilter && hashSet != null) {
                ArrayList visible = new ArrayList(channels.size());
                Iterator it = channels.iterator();
                while (it.hasNext()) {
                    ChaineTVEntity chaine = (ChaineTVEntity) it.next();
                    if (chaine != null && isGroupVisible(chaine.groupId, hashSet)) {
                        visible.add(chaine);
                    }
                }
                channels = visible;
            }
            Iterator it2 = channels.iterator();
            while (it2.hasNext()) {
                results.add(channelToHit((ChaineTVEntity) it2.next()));
            }
            return results;
        } catch (Exception e) {
            Log.e("SearchOptimizer", "Erreur lors de la recherche de chaînes", e);
            return results;
        }
    }

    /**
     * Films fill the requested page first; series then take the space left, read from their first
     * page with size pageSize minus the film count.
     */
    public final List searchFastInternal(long userId, long playlistId, String query, int page, int pageSize, String mode, HashSet availableGroups, boolean isTVOnly) {
        if (!isRequestCurrent()) {
            return Collections.emptyList();
        }
        Log.d("SearchOptimizer", "Début de la recherche rapide (films + series) avec mode=" + mode + " pour userId=" + userId + ", playlistId=" + playlistId);
        ArrayList results = new ArrayList();
        List films = searchFilms(userId, playlistId, query, page, pageSize, mode, availableGroups, isTVOnly);
        if (films != null && !films.isEmpty()) {
            results.addAll(films);
        }
        if (!isRequestCurrent()) {
            return Collections.emptyList();
        }
        if (results.size() < pageSize) {
            List series = searchSeries(userId, playlistId, query, 0, pageSize - results.size(), mode, availableGroups);
            if (series != null && !series.isEmpty()) {
                results.addAll(series);
            }
        }
        return results;
    }

    /**
     * Returns film hits for a page. With isTVOnly set, page 0 over-fetches, ranks with
     * FilmComparator and caches the ranked list, and later pages are sliced from that cache.
     * Otherwise the repository's order and paging are used as they come.
     */
    public final List searchFilms(long userId, long playlistId, String query, int page, int pageSize, String mode, HashSet availableGroups, boolean isTVOnly) {
        ArrayList results = new ArrayList();
        if (query.isEmpty()) {
            return results;
        }
        if (availableGroups != null && availableGroups.isEmpty()) {
            return Collections.emptyList();
        }
        if (!isRequestCurrent()) {
            return Collections.emptyList();
        }
        if (this.repository == null || playlistId <= 0) {
            return results;
        }
        String normalized = normalize(query);
        Long targetId = this.requestId.get();
        long generationId = targetId != null ? targetId : this.generation.get();
        HashMap cache = this.filmCache;
        String cacheKey;
        // Caching needs a positive generation id, taken from the thread's request id or else from
        // generation. Putting it in the key keeps each search's ranked list apart.
        if (isTVOnly && generationId > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(generationId);
            sb.append("_");
            sb.append(userId);
            sb.append("_");
            sb.append(playlistId);
            sb.append("_");
            sb.append(normalized != null ? normalized : "");
            sb.append("_");
            sb.append(mode != null ? mode : "all");
            cacheKey = sb.toString();
            if (page > 0) {
                List cached;
                synchronized (cache) {
                    cached = (List) cache.get(cacheKey);
                }
                if (cached != null && !cached.isEmpty()) {
                    // Example: pageSize 20 with 60 cached films serves page 1 as indexes 20 to 39
                    // without a query.
                    int start = page * pageSize;
                    if (start < cached.size()) {
                        int end = Math.min(cached.size(), pageSize + start);
                        for (int index = start; index < end; index++) {
                            results.add(filmToHit((FilmEntity) cached.get(index)));
                        }
                        return results;
                    }
                    // When the page starts past the cached list (page 3 starts at 60 of 60) the
                    // entry is removed and the repository is asked for that page with the plain
                    // pageSize.
                    synchronized (cache) {
                        cache.remove(cacheKey);
                    }
                }
            }
        } else {
            cacheKey = null;
        }
        boolean largeFilter = availableGroups != null && availableGroups.size() > 900;
        logSearch("films", true, availableGroups, largeFilter, page, pageSize);
        try {
            int ftsPageSize;
            if (isTVOnly && page == 0) {
                // Example: pageSize 20 fetches 60 rows to rank; pageSize 300 would fetch 900 but
                // is capped to 800.
                ftsPageSize = Math.min(Math.max(pageSize * 3, pageSize + 10), 800);
                Log.d("SearchOptimizer", "FTS films relevance overfetch: pageSize=" + pageSize + ", ftsPageSize=" + ftsPageSize);
            } else {
                ftsPageSize = pageSize;
            }
            List films = largeFilter ? searchFilmsLarge(userId, playlistId, query, page, ftsPageSize, mode, availableGroups) : this.repository.searchFilms(userId, playlistId, query, page, ftsPageSize, mode, availableGroups);
            if (films == null || films.isEmpty()) {
                return results;
            }
            // At or under 900 groups the repository got the set already; this pass keeps only
            // films whose group is in it.
            if (!largeFilter && availableGroups != null) {
                ArrayList visible = new ArrayList(films.size());
                Iterator it = films.iterator();
                while (it.hasNext()) {
                    FilmEntity film = (FilmEntity) it.next();
                    if (film != null && isGroupVisible(film.groupId, availableGroups)) {
                        visible.add(film);
                    }
                }
                films = visible;
            }
            if (films.isEmpty()) {
                return results;
            }
            if (isTVOnly && page == 0) {
                ArrayList ranked = new ArrayList(films);
                if (ranked.size() > 1 && normalized != null && !normalized.isEmpty()) {
                    String sortMode = mode != null ? mode : "all";
                    Collections.sort(ranked, new FilmComparator(normalized, sortMode, 1));
                }
                // The whole ranked list is cached, not only page 0, so later pages follow the same
                // order.
                if (cacheKey != null) {
                    synchronized (cache) {
                        cache.put(cacheKey, ranked);
                    }
                }
                int count = Math.min(ranked.size(), pageSize);
                for (int index = 0; index < count; index++) {
                    results.add(filmToHit((FilmEntity) ranked.get(index)));
                }
                return results;
            }
            Iterator it2 = films.iterator();
            while (it2.hasNext()) {
                results.add(filmToHit((FilmEntity) it2.next()));
            }
            return results;
        } catch (Exception e) {
            Log.e("SearchOptimizer", "Erreur lors de la recherche de films", e);
        }
        return results;
    }

    /**
     * Tries the index repository first when one exists, filtering its programmes by channel group.
     * If that yields nothing it falls back to the SQL LIKE search, where the large-filter flag
     * makes searchProgramsSql filter in memory.
     */
    public final List searchPrograms(long userId, long playlistId, String query, int page, int pageSize, String mode, HashSet hashSet) {
        ArrayList results = new ArrayList();
        if (query.isEmpty()) {
            return results;
        }
        if (hashSet != null && hashSet.isEmpty()) {
            return Collections.emptyList();
        }
        if (!isRequestCurrent()) {
            return Collections.emptyList();
        }
        if (playlistId <= 0) {
            return results;
        }
        boolean largeFilter = hashSet != null && hashSet.size() > 900;
        boolean useFts = this.repository != null;
        logSearch("programs", useFts, hashSet, largeFilter, page, pageSize);
        try {
            List programmes = Collections.emptyList();
            if (useFts) {
                List raw = largeFilter ? searchProgramsLarge(userId, playlistId, query, page, pageSize, mode, hashSet) : this.repository.searchPrograms(userId, playlistId, query, page, pageSize, mode, hashSet);
                if (raw != null && !raw.isEmpty()) {
                    // At or under 900 groups the repository receives the set, and the programmes
                    // still pass through the channel-group filter here.
                    if (!largeFilter && hashSet != null) {
                        programmes = filterByEpgVisibility(raw, userId, playlistId, hashSet);
                    } else {
                        programmes = raw;
                    }
                    Log.d("SearchOptimizer", "FTS programmes count raw=" + raw.size() + " filtered=" + programmes.size() + " playlistId=" + playlistId + " page=" + page);
                }
            }
            if (programmes == null || programmes.isEmpty()) {
                Log.d("SearchOptimizer", "FTS programmes vide -> fallback SQL (playlistId=" + playlistId + ", page=" + page + ")");
                programmes = searchProgramsSql(userId, playlistId, query, page, pageSize, mode, hashSet, largeFilter);
                Log.d("SearchOptimizer", "Fallback SQL programmes count=" + (programmes != null ? programmes.size() : 0) + " playlistId=" + playlistId + " page=" + page);
            }
            Iterator it = programmes.iterator();
            while (it.hasNext()) {
                results.add(programToHit((EPGEntity) it.next()));
            }
            return results;
        } catch (Exception e) {
            Log.e("SearchOptimizer", "Erreur lors de la recherche de programmes", e);
            return results;
        }
    }

    /**
     * Fills a page with films, then series, then channels. Films use their own paging, while
     * series and channels are read from offset 0 and the counts earlier pages used are skipped.
     * Channels get only half of the room that series leave.
     */
    public final List searchProgressiveInternal(long userId, long playlistId, String query, int page, int pageSize, String mode, HashSet hashSet, boolean filmsOnly) {
        if (!isRequestCurrent()) {
            return Collections.emptyList();
        }
        Log.d("SearchOptimizer", "Début de la recherche progressive avec mode=" + mode + " pour userId=" + userId + ", playlistId=" + playlistId);
        ArrayList results = new ArrayList();
        List films = searchFilms(userId, playlistId, query, page, pageSize, mode, hashSet, filmsOnly);
        if (films != null && !films.isEmpty()) {
            results.addAll(films);
        }
        // Series and channels shown by earlier pages: films fill whole pages first, series take
        // the room left, channels half of what then remains.
        int seriesShown = 0;
        int channelsShown = 0;
        if (page > 0 && results.size() < pageSize) {
            // These counts are capped at page×pageSize, the most the earlier pages could have
            // held; films are counted without the ranking cache.
            int filmCount = searchFilms(userId, playlistId, query, 0, page * pageSize, mode, hashSet, false).size();
            int serieCount = searchSeries(userId, playlistId, query, 0, page * pageSize, mode, hashSet).size();
            int channelCount = searchChannels(userId, playlistId, query, 0, page * pageSize, hashSet).size();
            // Example: pageSize 10, page 2, with 13 films, 20 series and 20 channels. Page 0 is
            // all films; page 1 has 3 films and room 7, so 7 series and (7−7)/2 = 0 channels. Page
            // 2 gets no films, fetches 7 + 10 = 17 series and keeps the last 10.
            for (int p = 0; p < page; p++) {
                int room = pageSize - Math.min(pageSize, Math.max(0, filmCount - p * pageSize));
                int s = Math.min(room, serieCount - seriesShown);
                seriesShown += s;
                channelsShown += Math.min((room - s) / 2, channelCount - channelsShown);
            }
        }
        if (!isRequestCurrent()) {
            return Collections.emptyList();
        }
        if (results.size() < pageSize) {
            // The request covers the series already shown plus the free slots, and the skipped
            // front part is cut off with subList.
            List series = searchSeries(userId, playlistId, query, 0, seriesShown + pageSize - results.size(), mode, hashSet);
            if (series != null && series.size() > seriesShown) {
                results.addAll(series.subList(seriesShown, series.size()));
            }
        }
        if (!isRequestCurrent()) {
            return Collections.emptyList();
        }
        if (results.size() < pageSize) {
            // Example: 4 free slots with 2 channels already shown requests 2 + 4/2 = 4 channels
            // and adds items 2 and 3.
            List channels = searchChannels(userId, playlistId, query, 0, channelsShown + (pageSize - results.size()) / 2, hashSet);
            if (channels != null && channels.size() > channelsShown) {
                results.addAll(channels.subList(channelsShown, channels.size()));
            }
        }
        // A final check drops the whole page if a newer search started while it was being built.
        return isRequestCurrent() ? results : Collections.emptyList();
    }

}
