/*
 * Runs text searches over films, series, TV channels and EPG programs held in an AppDatabase and
 * returns SearchResult lists, both through a CompletableFuture and, when a ResultCallback is set,
 * through callbacks posted to the main thread. search checks its input and a result cache keyed on
 * playlist, query, filter, page, page size and mode; on a miss it queues a SearchTask on a
 * four-thread pool. That task picks a single-type search or the mixed progressive search from the
 * filter name, caches the list, completes the future and notifies. The progressive search fills a
 * page with films first, then series, then channels, then programs, and rebuilds how many series
 * and channels earlier pages used so a later page continues where they stopped. A separate group
 * of public methods wraps per-type DAO queries in CallableSingle objects for the caller to run,
 * and dispose shuts the pool down, so searches that miss the cache cannot run after it.
 */
package com.albevo.wave_iptv.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SearchResult;
import com.albevo.wave_iptv.SerieEntity;

import bb.CountSource;
import db.DisposableGroup;
import nb.CallableSingle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchOptimizer {
    private static final int FIRST_LOAD_DELAY_MS = 50;
    private static final int SECONDARY_LOAD_DELAY_MS = 300;
    private static final String TAG = "SearchOptimizer";

    private final AppDatabase database;
    private final DisposableGroup disposables = new DisposableGroup();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keys of items already passed by the two filter helpers, built by y.ChannelNameBuilder from a
     * prefix and the item id. Nothing in this class removes keys, so once an item has gone through
     * with a given prefix it is dropped from every later pass with that prefix.
     */
    private final Set<String> loadedItemIds = new HashSet<>();

    /**
     * Both are overwritten at the start of every search call, before the query is validated, and
     * hold -1 until the first call.
     */
    private long currentUserId = -1;
    private long currentPlaylistId = -1;
    /**
     * Read both on pool threads, where SearchTask decides whether to post, and on the main thread,
     * where the posted runnables call into it.
     */
    private ResultCallback callback;

    /**
     * Maps a search key to the list returned for it. Entries are never removed, and the stored
     * list is the same object the future completes with. A ConcurrentHashMap is used because
     * SearchTask writes from pool threads while search reads on the calling thread.
     */
    private final Map<String, List<SearchResult>> searchCache = new ConcurrentHashMap<>();
    /**
     * Filled by loadSecondaryResults and keyed by the query text alone, so unlike searchCache a
     * later load for the same text under another playlist, limit or mode replaces the entry.
     */
    private final Map<String, List<SearchResult>> secondaryResultsCache = new ConcurrentHashMap<>();

    /**
     * Shared by SearchTask and loadSecondaryResults, so at most four tasks run at once and the
     * rest wait in its queue. After dispose calls shutdown, execute rejects new work with
     * RejectedExecutionException.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Calls from this class arrive on the main thread. results holds SearchResult items typed as
     * Object; hasMore is true when the list is at least a page long, and isFirstLoad when the page
     * index is 0.
     */
    public interface ResultCallback {
        void onResultsLoaded(List<Object> results, boolean hasMore, boolean isFirstLoad);
        void onError(Throwable error);
    }

    public SearchOptimizer(AppDatabase database) {
        this.database = database;
    }

    /**
     * The title prefers the display name and falls back to nom only when the display name is null,
     * so an empty display name is kept as the title. The id becomes a string and the entity is
     * attached for the caller.
     */
    private SearchResult convertChannelToSearchResult(ChaineTVEntity channel) {
        SearchResult result = new SearchResult();
        result.setId(String.valueOf(channel.getId()));
        result.setTitle(channel.getDisplayName() != null ? channel.getDisplayName() : channel.getNom());
        result.setImageUrl(channel.getLogoUrl());
        result.setContentType("channel");
        result.setEntity(channel);
        return result;
    }

    private SearchResult convertFilmToSearchResult(FilmEntity film) {
        SearchResult result = new SearchResult();
        result.setId(String.valueOf(film.getId()));
        result.setTitle(film.getNom());
        result.setDescription(film.getDescription());
        result.setImageUrl(film.getLogoUrl());
        result.setContentType("film");
        result.setEntity(film);
        return result;
    }

    /**
     * The EPG row gives title and description; no logo is read from it, and contentType "program"
     * lets the caller tell it from the other three kinds.
     */
    private SearchResult convertProgramToSearchResult(EPGEntity program) {
        SearchResult result = new SearchResult();
        result.setId(String.valueOf(program.getId()));
        result.setTitle(program.getTitle());
        result.setDescription(program.getDesc());
        result.setImageUrl("");
        result.setContentType("program");
        result.setEntity(program);
        return result;
    }

    /**
     * Series take their title from getNomSerie rather than getNom, unlike films and channels.
     */
    private SearchResult convertSerieToSearchResult(SerieEntity serie) {
        SearchResult result = new SearchResult();
        result.setId(String.valueOf(serie.getId()));
        result.setTitle(serie.getNomSerie());
        result.setDescription(serie.getDescription());
        result.setImageUrl(serie.getLogoUrl());
        result.setContentType("serie");
        result.setEntity(serie);
        return result;
    }

    /**
     * Rewrites results in place, keeping only films, series, channels and EPG rows whose
     * prefix-and-id key is not yet in loadedItemIds, and recording each kept key. Order is kept
     * and a repeated id in the same list survives once: a list holding film 7, film 7 and a
     * String, with film 7 unseen, ends as just film 7. An empty list returns at once without
     * touching the set.
     */
    private void filterAndAddResults(List<Object> results, String prefix) {
        if (results.isEmpty()) {
            return;
        }

        // Kept items go to a scratch list so results is not changed while it is iterated, which
        // would make the for-each throw ConcurrentModificationException.
        List<Object> filteredResults = new ArrayList<>();

        for (Object item : results) {
            String uniqueId;

            if (item instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) item;
                uniqueId = y.ChannelNameBuilder.builderFor(prefix).append(film.getId()).toString();
            } else if (item instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) item;
                uniqueId =  y.ChannelNameBuilder.builderFor(prefix).append(serie.getId()).toString();
            } else if (item instanceof ChaineTVEntity) {
                ChaineTVEntity channel = (ChaineTVEntity) item;
                uniqueId =  y.ChannelNameBuilder.builderFor(prefix).append(channel.getId()).toString();
            } else if (item instanceof EPGEntity) {
                EPGEntity epg = (EPGEntity) item;
                uniqueId = y.ChannelNameBuilder.builderFor(prefix).append(epg.getId()).toString();
            } else {
                // Items of any other type get no key and are left out, so they vanish from
                // results.
                continue;
            }

            // Check and add happen together, so the second copy of an id in the same pass is
            // dropped as well.
            if (!loadedItemIds.contains(uniqueId)) {
                filteredResults.add(item);
                loadedItemIds.add(uniqueId);
            }
        }

        // Clearing and refilling keeps the caller's list object, so results has to be a list that
        // supports clear and addAll.
        results.clear();
        results.addAll(filteredResults);
    }

    /**
     * Same key rule as filterAndAddResults, but new items are appended to destination and source
     * is left as it was; duplicates are judged only through loadedItemIds, not against what
     * destination already holds.
     */
    private <T> void filterAndAddToList(List<Object> destination, List<T> source, String prefix) {
        for (T item : source) {
            String uniqueId;

            if (item instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) item;
                uniqueId =  y.ChannelNameBuilder.builderFor(prefix).append(film.getId()).toString();
            } else if (item instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) item;
                uniqueId =  y.ChannelNameBuilder.builderFor(prefix).append(serie.getId()).toString();
            } else if (item instanceof ChaineTVEntity) {
                ChaineTVEntity channel = (ChaineTVEntity) item;
                uniqueId =  y.ChannelNameBuilder.builderFor(prefix).append(channel.getId()).toString();
            } else if (item instanceof EPGEntity) {
                EPGEntity epg = (EPGEntity) item;
                uniqueId =  y.ChannelNameBuilder.builderFor(prefix).append(epg.getId()).toString();
            } else {
                continue;
            }

            if (!loadedItemIds.contains(uniqueId)) {
                destination.add(item);
                loadedItemIds.add(uniqueId);
            }
        }
    }

    /**
     * Two series match when their ids are equal; names and playlists are not compared.
     * runSeriesSearch uses this to skip fallback rows the first query already returned.
     */
    private boolean isSameSerie(SerieEntity s1, SerieEntity s2) {
        return s2.getId() == s1.getId() ;
    }

    /**
     * Film counterpart of isSameSerie, used by runFilmSearch's fallback merge.
     */
    private boolean isSameFilm(FilmEntity f1, FilmEntity f2) {
        return f2.getId() == f1.getId() ;
    }

    /**
     * hasMore is judged from size alone: with pageSize 20, a list of 20 gives true even if no row
     * follows, and 19 gives false. It runs from ResultsNotifier on the main thread and reads
     * callback at that moment.
     */
    private void notifyResultsLoaded(List<Object> results, int pageSize, int page) {
        boolean hasMore = results.size() >= pageSize;
        boolean isFirstLoad = page == 0;
        List<Object> finalResults = new ArrayList<>(results);
        callback.onResultsLoaded(finalResults, hasMore, isFirstLoad);
    }

    /**
     * Same call shape with an empty list, hasMore false and isFirstLoad set for page 0.
     */
    private void notifyEmptyResults(int page) {
        callback.onResultsLoaded(new ArrayList<>(), false, page == 0);
    }

    /**
     * Passes the exception to onError unchanged; the posted runnable makes this happen on the main
     * thread.
     */
    private void notifyError(Exception e) {
        callback.onError(e);
    }

    /**
     * Runs on the pool and stores series, channel and program results for the query in
     * secondaryResultsCache without notifying the callback. Each type gets limit/3 rows, so limit
     * 10 gives at most 3+3+3 = 9 rows, and a limit below 3 asks each query for 0 rows. Series
     * start at page 1, skipping the first limit/3 series, while channels and programs start at
     * page 0. If the series or channel search throws, nothing is stored for that call.
     */
    private void loadSecondaryResults(long userId, long playlistId, String query, int limit, long epgId, String searchMode) {
        executor.execute(() -> {
            try {
                List<SearchResult> secondaryResults = new ArrayList<>();

                List<SearchResult> seriesResults = performSeriesSearch(userId,playlistId,query,1,limit/3,searchMode);
                List<SearchResult> channelResults = performChannelSearch(userId,playlistId,query,0,limit/3,searchMode);
                List<SearchResult> programResults = performProgramSearch(playlistId,query,0,limit/3,epgId,searchMode);

                secondaryResults.addAll(seriesResults);
                secondaryResults.addAll(channelResults);
                secondaryResults.addAll(programResults);

                if (secondaryResults.size() > limit) {
                    secondaryResults = secondaryResults.subList(0, limit);
                }

                // put replaces any earlier entry for the same query text.
                secondaryResultsCache.put(query, secondaryResults);

            } catch (Exception e) {
            }
        });
    }

    /**
     * Pages films by offset page*pageSize, wraps the trimmed query in % wildcards, then picks the
     * DAO query by mode. Unlike the series and channel searches it never throws: any exception is
     * logged and the rows converted so far are returned, an empty list if the query itself failed.
     */
    private List<SearchResult> performFilmSearch(long userId, long playlistId, String query, int page, int pageSize, String mode) {
        List<SearchResult> results = new ArrayList<>();
        try {
            Log.d(TAG, "D\u00e9but de la recherche de films avec mode=" + mode + " pour userId=" + userId + ", playlistId=" + playlistId);

            // For page 2 and pageSize 20 the offset is 40, so rows 40 to 59 in DAO order are asked
            // for.
            int offset = page * pageSize;
            // Trimming means "  news " and "news" search the same pattern; the wildcards are added
            // here, so callers pass plain text.
            String searchQuery = "%" + query.trim() + "%";
            List<FilmEntity> films;

            // Mode is matched case-insensitively, so "Title" and "TITLE" both take the title
            // query; a null mode throws NullPointerException here, which the catch turns into an
            // empty list.
            switch (mode.toLowerCase()) {
                case "title":
                    films = database.filmDao().searchFilmsByTitle(userId, playlistId, searchQuery, offset, pageSize);
                    break;
                case "description":
                    films = database.filmDao().searchFilmsByDescription(userId, playlistId, searchQuery, offset, pageSize);
                    break;
                // Every other mode, including "all" or an unknown word, uses searchFilmsLimit.
                default:
                    films = database.filmDao().searchFilmsLimit(userId, playlistId, searchQuery, offset, pageSize);
                    break;
            }

            for (FilmEntity film : films) {
                results.add(convertFilmToSearchResult(film));
            }
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la recherche de films", e);
        }
        return results;
    }

    /**
     * Same paging and matching rules as the film search. Errors are logged and rethrown, so a
     * failed query gives no result list.
     */
    private List<SearchResult> performSeriesSearch(long userId, long playlistId, String query, int page, int pageSize, String mode) {
        List<SearchResult> results = new ArrayList<>();
        try {
            Log.d(TAG, "D\u00e9but de la recherche de s\u00e9ries avec mode=" + mode + " pour userId=" + userId + ", playlistId=" + playlistId);

            int offset = page * pageSize;
            String searchQuery = "%" + query.trim() + "%";
            List<SerieEntity> series;

            switch (mode.toLowerCase()) {
                case "title":
                    series = database.serieDao().searchSeriesByTitle(userId, playlistId, searchQuery, offset, pageSize);
                    break;
                case "description":
                    series = database.serieDao().searchSeriesByDescription(userId, playlistId, searchQuery, offset, pageSize);
                    break;
                default:
                    series = database.serieDao().searchSeriesLimit(userId, playlistId, searchQuery, offset, pageSize);
                    break;
            }

            for (SerieEntity serie : series) {
                results.add(convertSerieToSearchResult(serie));
            }
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la recherche de s\u00e9ries", e);
            // Wrapping in RuntimeException lets the error leave a method with no throws clause: in
            // SearchTask it fails the future and reaches onError, and in the progressive search it
            // aborts the whole page, films included.
            throw new RuntimeException(e);
        }
        return results;
    }

    /**
     * Same paging and matching rules as the film search. Errors are logged and rethrown, so a
     * failed query gives no result list.
     */
    private List<SearchResult> performChannelSearch(long userId, long playlistId, String query, int page, int pageSize, String mode) {
        List<SearchResult> results = new ArrayList<>();
        try {
            Log.d(TAG, "D\u00e9but de la recherche de cha\u00eenes avec mode=" + mode + " pour userId=" + userId + ", playlistId=" + playlistId);

            int offset = page * pageSize;
            String searchQuery = "%" + query.trim() + "%";
            List<ChaineTVEntity> channels;

            switch (mode.toLowerCase()) {
                case "title":
                    channels = database.chaineTVDao().searchChannelsByTitle(userId, playlistId, searchQuery, offset, pageSize);
                    break;
                case "description":
                    channels = database.chaineTVDao().searchChannelsByDescription(userId, playlistId, searchQuery, offset, pageSize);
                    break;
                default:
                    channels = database.chaineTVDao().searchChannelsLimit(userId, playlistId, searchQuery, offset, pageSize);
                    break;
            }

            for (ChaineTVEntity channel : channels) {
                results.add(convertChannelToSearchResult(channel));
            }
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la recherche de cha\u00eenes", e);
            // Same rethrow as the series search, with the same effect on SearchTask and on the
            // progressive search.
            throw new RuntimeException(e);
        }
        return results;
    }

    /**
     * Programs are matched by playlist only, with no user id, and use the same offset, wildcard
     * and mode rules as the film search. Like the film search it logs errors and returns what it
     * has instead of throwing.
     */
    private List<SearchResult> performProgramSearch(long playlistId, String query, int page, int pageSize, long channelEpgId, String mode) {
        List<SearchResult> results = new ArrayList<>();
        try {
            Log.d(TAG, "D\u00e9but de la recherche de programmes avec mode=" + mode + " pour playlistId=" + playlistId);

            int offset = page * pageSize;
            String searchQuery = "%" + query.trim() + "%";
            List<EPGEntity> programs;

                switch (mode.toLowerCase()) {
                    case "title":
                        programs = database.epgDao().searchAllProgramsByTitle(playlistId, searchQuery, offset, pageSize);
                        break;
                    case "description":
                        programs = database.epgDao().searchAllProgramsByDescription(playlistId, searchQuery, offset, pageSize);
                        break;
                    default:
                        programs = database.epgDao().searchAllProgramsWithPagination(playlistId, searchQuery, offset, pageSize);
                        break;
                }

            for (EPGEntity program : programs) {
                results.add(convertProgramToSearchResult(program));
            }
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la recherche de programmes", e);
        }
        return results;
    }

    /**
     * Builds one page of mixed results in a fixed order: the page's films, then series, then
     * channels, then that page's programs, each later type only while the page is not full. Series
     * and channels are fetched from offset 0 and the rows earlier pages showed are skipped, since
     * where they start depends on how many films came before. With pageSize 20, 25 films, 30
     * series and 10 channels: page 0 is 20 films, page 1 is 5 films and 15 series, page 2 is 15
     * series and 2 channels; pages 1 and 2 then get their programs.
     */
    private List<SearchResult> performProgressiveSearch(long userId, long playlistId, String query, int page, int pageSize, long epgId, String mode) {
        Log.d(TAG, "D\u00e9but de la recherche progressive avec mode=" + mode + " pour userId=" + userId + ", playlistId=" + playlistId);
        List<SearchResult> results = new ArrayList<>();

        List<SearchResult> filmResults = performFilmSearch(userId, playlistId, query,page, pageSize,mode);
        if (filmResults != null && !filmResults.isEmpty()) {
            results.addAll(filmResults);
        }

        // Series and channels shown by earlier pages: films fill whole pages first, series take
        // the room left, channels half of what then remains.
        int seriesShown = 0;
        int channelsShown = 0;
        if (page > 0 && results.size() < pageSize) {
            // Each count asks for page*pageSize rows from offset 0, as many as all earlier pages
            // together can hold, so the capped count is enough to replay them.
            int films = performFilmSearch(userId, playlistId, query, 0, page * pageSize, mode).size();
            int series = performSeriesSearch(userId, playlistId, query, 0, page * pageSize, mode).size();
            int channels = performChannelSearch(userId, playlistId, query, 0, page * pageSize, mode).size();
            for (int p = 0; p < page; p++) {
                // room is what films left free on earlier page p: with pageSize 20 and 25 films,
                // page 0 has room 0 and page 1 has room 20 - 5 = 15.
                int room = pageSize - Math.min(pageSize, Math.max(0, films - p * pageSize));
                // Series take as much of that room as unseen series allow: room 15 with 30 series
                // gives 15.
                int s = Math.min(room, series - seriesShown);
                seriesShown += s;
                // Channels get half of what series leave, rounded down: room 15 with 10 series
                // gives (15 - 10) / 2 = 2 channels.
                channelsShown += Math.min((room - s) / 2, channels - channelsShown);
            }
        }

        // 2. Chercher l'équivalent dans les séries
        if (results.size() < pageSize) {
            // Asking for seriesShown plus the free slots from offset 0 and dropping the first
            // seriesShown rows yields the next unseen series: on page 2 of the example 35 rows are
            // asked, 30 return, rows 15 to 29 are kept. If no more than seriesShown rows come
            // back, nothing is added.
            List<SearchResult> serieResults = performSeriesSearch(userId, playlistId, query, 0, seriesShown + pageSize - results.size(), mode);
            if (serieResults != null && serieResults.size() > seriesShown) {
                results.addAll(serieResults.subList(seriesShown, serieResults.size()));
            }
        }

        // 3. Chercher l'équivalent dans les chaînes TV
        if (results.size() < pageSize) {
            // Channels fill only half of the room left, rounded down, after skipping channelsShown
            // rows: 5 free slots give 2 channels. The replay loop above uses the same half rule,
            // so the two must change together.
            List<SearchResult> chaineResults = performChannelSearch(userId, playlistId, query, 0, channelsShown + (pageSize - results.size()) / 2, mode);
            if (chaineResults != null && chaineResults.size() > channelsShown) {
                results.addAll(chaineResults.subList(channelsShown, chaineResults.size()));
            }
        }

        // 4. Chercher l'équivalent dans les programmes TV
        if (results.size() < pageSize) {
            int programsStart = results.size();

            // Programs are paged by page and pageSize directly and appended whole, not trimmed to
            // the free slots, so they play no part in the replay above and a page can end up
            // longer than pageSize.
            List<SearchResult> programResults = performProgramSearch(playlistId, query, page, pageSize, epgId,mode);
            if (programResults != null && !programResults.isEmpty()) {
                results.addAll(programResults);
            }
        }

        return results;
    }



    /**
     * The posted runnables read this field when they run on the main thread, not when they are
     * posted, so replacing the callback redirects notifications already queued.
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Cancels work queued through the shared handler and clears subscriptions. Posts made through
     * the separate Handler instances created in search and SearchTask are not removed. The
     * executor is shut down, so the instance cannot run new searches afterwards.
     */
    public void dispose() {
        disposables.clear();
        handler.removeCallbacksAndMessages(null);
        // shutdown stops new tasks but lets running and queued ones finish, so their futures still
        // complete and they may still post to the callback. A later search that misses the cache
        // fails at execute, while cache hits are still answered.
        executor.shutdown();
    }

    /**
     * Returns at once: a completed future for invalid input or a cache hit, otherwise a pending
     * one that SearchTask completes on the pool. page is not checked, and userId and epgId are not
     * part of the cache key, so two calls that differ only in those get the same cached list.
     */
    public CompletableFuture<List<SearchResult>> search(
            long userId,
            long playlistId,
            String query,
            String filterName,
            int page,
            int pageSize,
            long epgId,
            String searchMode) {

        this.currentUserId = userId;
        this.currentPlaylistId = playlistId;

        Log.d(TAG, "Entr\u00e9e dans la m\u00e9thode search avec userId=" + userId + ", playlistId=" + playlistId +
                ", query=" + query + ", filter=" + filterName + ", page=" + page + ", pageSize=" + pageSize +
                ", mode=" + searchMode);

        // Validation des paramètres
        if (query == null || query.trim().isEmpty() || pageSize <= 0) {
            Log.w(TAG, "Query vide ou pageSize invalide, retour d'une liste vide");
            // A rejected query gets an empty list, no callback call and no cache entry.
            return CompletableFuture.completedFuture(Collections.emptyList());
        }

        // Clé de cache INCLUANT le mode
        String cacheKey = playlistId + "_" + query + "_" + filterName + "_" + page + "_" + pageSize + "_" + searchMode;

        // Vérifier le cache
        if (searchCache.containsKey(cacheKey)) {
            // For playlist 3, query "news", filter "all", page 0, size 20 and mode "title" the key
            // is "3_news_all_0_20_title". The query is not trimmed in the key, so " news" and
            // "news" are cached apart although both search the same text.
            List<SearchResult> cachedResults = searchCache.get(cacheKey);
            if (callback != null && cachedResults != null) {
                // A hit still reports to the callback, posted to the main thread so it arrives
                // after this method returns.
                new Handler(Looper.getMainLooper()).post(new ResultsNotifier(this, cachedResults, pageSize, page));
            }
            return CompletableFuture.completedFuture(cachedResults != null ? cachedResults : Collections.emptyList());
        }

        // Créer la réponse asynchrone
        CompletableFuture<List<SearchResult>> future = new CompletableFuture<>();

        // SearchTask captures the arguments and the key, and only it completes this future,
        // normally or exceptionally.
        executor.execute(new SearchTask(filterName, userId, playlistId, query, page, pageSize, epgId, searchMode, cacheKey, future));

        return future;
    }


    /**
     * Méthodes de recherche par type de contenu optimisées
     */
    // Méthode pour chercher dans les chaînes TV
    public CountSource<? extends List<ChaineTVEntity>> searchChannelsOptimized(long userId, long playlistId, String query, int offset, int limit, String searchMode) {
        // The query is trimmed and wrapped here, outside the callable, so a null query throws when
        // this method is called; runChannelSearch turns any DAO error into an empty list.
        String cleanQuery = "%" + query.trim() + "%";

        Callable<List<ChaineTVEntity>> searchCallable = () -> runChannelSearch(searchMode, userId, playlistId, cleanQuery, offset, limit);
        return new CallableSingle<>(searchCallable, 1);
    }


    // Méthode pour chercher dans les films
    public CountSource<? extends List<FilmEntity>> searchFilmsOptimized(long userId, long playlistId, String query, int offset, int limit, String searchMode) {
        // Unlike the channel and program methods, the query reaches runFilmSearch as given,
        // untrimmed and without % wildcards, so the caller supplies any pattern the DAO needs.
        Callable<List<FilmEntity>> searchCallable = () -> runFilmSearch(searchMode, userId, playlistId, query, offset, limit);
        return new CallableSingle<>(searchCallable, 1);
    }

    // Méthode pour chercher dans les programmes
    public CountSource<? extends List<EPGEntity>> searchProgramsOptimized(long userId, String query, long playlistId, int offset, int limit, String searchMode) {
        String channelId = String.valueOf(playlistId);
        String cleanQuery = "%" + query.trim() + "%";

        // Note the parameter order query then playlistId, the reverse of the other three methods.
        // The callable picks the program query by mode, logs any error and returns an empty list
        // instead of throwing.
        Callable<List<EPGEntity>> searchCallable = () -> {
            try {
                Set<String> uniqueProgramIds = new HashSet<>();

                // Recherche globale dans tous les programmes de la playlist
                List<EPGEntity> globalPrograms;
                switch (searchMode.toLowerCase()) {
                    case "title":
                        globalPrograms = database.epgDao().searchAllProgramsByTitle(playlistId, cleanQuery, offset, limit);
                        break;
                    case "description":
                        globalPrograms = database.epgDao().searchAllProgramsByDescription(playlistId, cleanQuery, offset, limit);
                        break;
                    default:
                        globalPrograms = database.epgDao().searchAllProgramsWithPagination(playlistId, cleanQuery, offset, limit);
                        break;
                }

                for (EPGEntity program : globalPrograms) {
                    uniqueProgramIds.add(program.getTitle() + "_" + program.getChannel());
                }

                // The list comes back in DAO order with nothing removed.
                return globalPrograms;
            } catch (Exception e) {
                Log.e(TAG, "Erreur lors de la recherche de programmes", e);
                return new ArrayList<>();
            }
        };
        return new CallableSingle<>(searchCallable, 1);
    }



    // Méthode pour chercher dans les séries
    public CountSource<? extends List<SerieEntity>> searchSeriesOptimized(long userId, long playlistId, String query, int offset, int limit, String searchMode) {
        // As for films, the query goes to runSeriesSearch unchanged, and any exception from it
        // propagates out of the callable.
        Callable<List<SerieEntity>> searchCallable = () -> runSeriesSearch(searchMode, userId, playlistId, query, offset, limit);
        return new CallableSingle<>(searchCallable, 1);
    }


    // Méthode pour vérifier si la base contient des données
    public boolean checkDatabaseHasData(long playlistId) {
        try {
            // Films, series and channels are counted across whole tables, since their getCount
            // takes no playlist; only programs are counted for playlistId, so one film anywhere
            // gives true for a playlist with no content.
            int totalFilms = database.filmDao().getCount();
            int totalSeries = database.serieDao().getCount();
            int totalChannels = database.chaineTVDao().getCount();
            int totalPrograms = database.epgDao().countAllPrograms(playlistId);

            Log.d(TAG, "V\u00e9rification du contenu de la base de donn\u00e9es pour playlistId=" + playlistId);

            return totalFilms > 0 ||
                    totalSeries > 0 ||
                    totalChannels > 0 ||
                    totalPrograms > 0;
        } catch (Exception e) {
            // Any failure in the four counts reads as an empty database.
            return false;
        }
    }

    /**
     * The raw List return lets the callable in searchSeriesOptimized use it as List<SerieEntity>.
     * When the mode's query returns fewer than limit/2 rows, a second query from the same offset
     * asks for the missing count and only ids not yet present are appended. With limit 20 and 4
     * first rows the fallback asks for 16; if 3 are already present the result has at most 17.
     * limit 1 gives limit/2 = 0, so no fallback runs. DAO errors are not caught here.
     */
    private List runSeriesSearch(String searchMode, long userId, long playlistId, String query, int offset, int limit) throws Exception {
        List<SerieEntity> resultsF;

        // Recherche selon le mode avec playlistId
        switch (searchMode.toLowerCase()) {
            case "title":
                resultsF = database.serieDao().searchSeriesByTitle(userId, playlistId, query, offset, limit);
                break;
            case "description":
                resultsF = database.serieDao().searchSeriesByDescription(userId, playlistId, query, offset, limit);
                break;
            default:
                resultsF = database.serieDao().searchSeriesOptimized(userId, playlistId, query, offset, limit);
                break;
        }

        // FALLBACK AVEC PLAYLISTID
        if (resultsF.size() < (limit / 2)) {
            List<SerieEntity> fallbackResults;

            switch (searchMode.toLowerCase()) {
                case "title":
                    fallbackResults = database.serieDao().searchSeriesLimitByTitle(userId, playlistId, query, offset, limit - resultsF.size());
                    break;
                case "description":
                    fallbackResults = database.serieDao().searchSeriesLimitByDescription(userId, playlistId, query, offset, limit - resultsF.size());
                    break;
                default:
                    fallbackResults = database.serieDao().searchSeriesLimit(userId, playlistId, query, offset, limit - resultsF.size());
                    break;
            }

            for (SerieEntity item : fallbackResults) {
                // Each candidate is compared with every row kept so far, including rows added
                // earlier in this loop, so repeats inside the fallback list are dropped too.
                boolean exists = resultsF.stream().anyMatch(existing -> isSameSerie(existing, item));
                if (!exists) {
                    resultsF.add(item);
                }
            }
        }

        return resultsF;
    }

    /**
     * One query by mode, with no fallback, and any exception becomes an empty list.
     */
    private List runChannelSearch(String searchMode, long userId, long playlistId, String query, int offset, int limit) throws Exception {
        List<ChaineTVEntity> results;

        // Dans la section searchChannelsOptimized
        try {
            // Recherche selon le mode avec la bonne méthode
            switch (searchMode.toLowerCase()) {
                case "title":
                    results = database.chaineTVDao().searchChannelsByTitle(userId, playlistId, query, offset, limit);
                    break;
                case "description":
                    results = database.chaineTVDao().searchChannelsByDescription(userId, playlistId, query, offset, limit);
                    break;
                default:
                    results = database.chaineTVDao().searchChannelsOptimized(userId, playlistId, query, offset, limit);
                    break;
            }
        } catch (Exception e) {
            results = new ArrayList<>();
        }
        return results;
    }

    /**
     * Film version of runSeriesSearch with the same limit/2 fallback and id-based merge; errors
     * propagate to the caller.
     */
    private List runFilmSearch(String searchMode, long userId, long playlistId, String query, int offset, int limit) throws Exception {
        List<FilmEntity> resultsF;

        // Recherche selon le mode avec playlistId
        switch (searchMode.toLowerCase()) {
            case "title":
                resultsF = database.filmDao().searchFilmsByTitle(userId, playlistId, query, offset, limit);
                break;
            case "description":
                resultsF = database.filmDao().searchFilmsByDescription(userId, playlistId, query, offset, limit);
                break;
            default:
                resultsF = database.filmDao().searchFilmsOptimized(userId, playlistId, query, offset, limit);
                break;
        }

        // FALLBACK AVEC PLAYLISTID
        if (resultsF.size() < (limit / 2)) {
            List<FilmEntity> fallbackResults;

            switch (searchMode.toLowerCase()) {
                case "title":
                    fallbackResults = database.filmDao().searchFilmsLimitByTitle(userId, playlistId, query, offset, limit - resultsF.size());
                    break;
                case "description":
                    fallbackResults = database.filmDao().searchFilmsLimitByDescription(userId, playlistId, query, offset, limit - resultsF.size());
                    break;
                default:
                    fallbackResults = database.filmDao().searchFilmsLimit(userId, playlistId, query, offset, limit - resultsF.size());
                    break;
            }

            for (FilmEntity item : fallbackResults) {
                boolean exists = resultsF.stream().anyMatch(existing -> isSameFilm(existing, item));
                if (!exists) {
                    resultsF.add(item);
                }
            }
        }

        return resultsF;
    }

    /**
     * Runs one search on the pool for search. Its final fields copy the call's arguments, so later
     * calls, which overwrite currentUserId and currentPlaylistId, cannot change a task already
     * queued.
     */
    private class SearchTask implements Runnable {
        private final String filterName;
        private final long userId;
        private final long playlistId;
        private final String query;
        private final int page;
        private final int pageSize;
        private final long epgId;
        private final String searchMode;
        private final String cacheKey;
        private final CompletableFuture<List<SearchResult>> future;

        SearchTask(String filterName, long userId, long playlistId, String query, int page, int pageSize, long epgId, String searchMode, String cacheKey, CompletableFuture<List<SearchResult>> future) {
            this.filterName = filterName;
            this.userId = userId;
            this.playlistId = playlistId;
            this.query = query;
            this.page = page;
            this.pageSize = pageSize;
            this.epgId = epgId;
            this.searchMode = searchMode;
            this.cacheKey = cacheKey;
            this.future = future;
        }

        @Override
        public void run() {
            try {
                List<SearchResult> results = null;
                String dbFilterName = filterName;

                // Filter names match case-insensitively in French or English, so "Films" and
                // "MOVIES" both run the film search. A null filter throws NullPointerException
                // here, which the catch turns into a failed future and onError.
                switch (dbFilterName.toLowerCase()) {
                    case "tout":
                    case "all":
                        Log.d(TAG, "Recherche progressive (tous types)");
                        results = performProgressiveSearch(userId, playlistId, query, page, pageSize, epgId, searchMode);
                        break;

                    case "films":
                    case "movies":
                        Log.d(TAG, "Recherche de films uniquement");
                        results = performFilmSearch(userId, playlistId, query, page, pageSize, searchMode);
                        break;

                    case "s\u00e9ries":
                    case "series":
                        results = performSeriesSearch(userId, playlistId, query, page, pageSize, searchMode);
                        break;

                    case "cha\u00eenes tv":
                    case "channels":
                        results = performChannelSearch(userId, playlistId, query, page, pageSize, searchMode);
                        break;

                    case "programmes tv":
                    case "programs":
                        Log.d(TAG, "Recherche de programmes uniquement");
                        results = performProgramSearch(playlistId, query, page, pageSize, epgId, searchMode);
                        break;

                    // Any other name, including an empty one, runs the progressive search like
                    // "all".
                    default:
                        results = performProgressiveSearch(userId, playlistId, query, page, pageSize, epgId, searchMode);
                        break;
                }

                if (results != null) {
                    // The list is cached before the future completes, so code that reacts to
                    // completion by searching again with the same key hits the cache. Empty lists
                    // are cached too, so a key with no matches is not queried again.
                    searchCache.put(cacheKey, results);
                    future.complete(results);
                    if (callback != null) {
                        // The callback gets copies made in ResultsNotifier and
                        // notifyResultsLoaded, never the cached list itself.
                        new Handler(Looper.getMainLooper()).post(new ResultsNotifier(SearchOptimizer.this, results, pageSize, page));
                    }
                } else {
                    future.complete(new ArrayList<>());
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(new EmptyResultsRunnable(SearchOptimizer.this, page));
                    }
                }
            } catch (Exception e) {
                // Failures are not cached, so the same key queries the database again next time;
                // they include the RuntimeException rethrown by the series and channel searches.
                Log.e(TAG, "Erreur lors de la recherche", e);
                future.completeExceptionally(e);
                if (callback != null) {
                    // Delivers the exception to onError on the main thread.
                    new Handler(Looper.getMainLooper()).post(new ScrollAndFocusRunnable(SearchOptimizer.this, e));
                }
            }
        }
    }

    /**
     * Carries one result page to the main thread; the optimizer field is the enclosing instance in
     * both places that create it, which pass this or SearchOptimizer.this.
     */
    private class ResultsNotifier implements Runnable {
        private final SearchOptimizer optimizer;
        private final List<SearchResult> results;
        private final int pageSize;
        private final int page;

        ResultsNotifier(SearchOptimizer optimizer, List<SearchResult> results, int pageSize, int page) {
            this.optimizer = optimizer;
            this.results = results;
            this.pageSize = pageSize;
            this.page = page;
        }

        @Override
        public void run() {
            optimizer.notifyResultsLoaded(new ArrayList<>(results), pageSize, page);
        }
    }

    /**
     * Reports an empty page through notifyEmptyResults on the main thread, with hasMore false.
     */
    private class EmptyResultsRunnable implements Runnable {
        private final SearchOptimizer optimizer;
        private final int page;

        EmptyResultsRunnable(SearchOptimizer optimizer, int page) {
            this.optimizer = optimizer;
            this.page = page;
        }

        @Override
        public void run() {
            optimizer.notifyEmptyResults(page);
        }
    }

    /**
     * Carries a failed search's exception to notifyError on the main thread and does nothing else.
     */
    private class ScrollAndFocusRunnable implements Runnable {
        private final SearchOptimizer optimizer;
        private final Exception exception;

        ScrollAndFocusRunnable(SearchOptimizer optimizer, Exception e) {
            this.optimizer = optimizer;
            this.exception = e;
        }

        @Override
        public void run() {
            optimizer.notifyError(exception);
        }
    }
}
