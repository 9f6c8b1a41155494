/*
 * Finds local films or series that match a title, year or id, ranks them, and turns remote
 * catalogue items into ChannelEntry rows. findMatches gathers candidates from three sources: a DAO
 * id lookup, the search index, and per-token LIKE queries. It then drops candidates in hidden
 * groups using the map from loadGroupVisibility and scores each one with scoreMatch, which works
 * on tokens from tokenize. buildResults joins remote items with caller-supplied local maps and
 * with cached lookups keyed by buildCacheKey. Cache entries carry a timestamp and are expired when
 * read. Lookups poll the thread's interrupt flag, so cancelling a worker ends its lookup with
 * CancellationException.
 */
package app.content;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.api.RemoteDetail;
import app.api.RemoteExtra;
import app.api.RemoteItem;
import app.api.TmdbApi;
import app.epg.AppHelpers;
import app.zalririx.ChannelEntry;
import app.zalririx.LookupOptions;
import app.remotesync.HashUtils;
import app.util.ContentType;
import app.util.SearchIndexManager;
import app.util.SearchOptimizer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds shared database and search-index handles and four LRU caches; the static helpers do the
 * normalising, scoring and de-duplication that the instance lookups depend on.
 */
public final class TextCache {

    /**
     * Runs one local lookup: contentType 1 searches films and any other value searches series. It
     * returns the empty result when there is neither a usable id nor text criteria, when nothing
     * is collected, or when no candidate scores above zero.
     */
    public final LookupResult findMatches(int contentType, long playlistId, long userId, String providedImdbId, String title, String year) {
        checkCancelled();
        // Blank, "0" and "null" ids count as absent, so the id branches below are skipped for
        // them.
        String normalizedId = nullIfBlankOrZero(providedImdbId);
        // An explicit year wins, and the title is searched only when there is none; parseYear
        // keeps the last year, so a title holding 1998 and then 2010 gives 2010.
        Integer criteriaYear = parseYear(year);
        if (criteriaYear == null) {
            criteriaYear = parseYear(title);
        }
        // Tokens exclude stop words, episode markers, resolutions and years, so the year reaches
        // the criteria separately from the tokens.
        List<String> tokens = tokenize(title);
        String normalizedKey = joinTokens(tokens);
        List<String> sortedTokens;
        if (tokens.isEmpty()) {
            sortedTokens = Collections.emptyList();
        } else {
            // Duplicates are removed first, then the comparator orders the distinct tokens and at
            // most three tokens of three or more characters are kept. These drive the per-token
            // LIKE queries, so a title made only of short tokens yields none.
            Set linkedHashSet = new LinkedHashSet<>(tokens);
            ArrayList list = new ArrayList(linkedHashSet);
            list.sort(new SortComparator(4));
            ArrayList list2 = new ArrayList();
            Iterator it2 = list.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                String str = (String) it2.next();
                if (str.length() >= 3) {
                    list2.add(str);
                    if (list2.size() >= 3) {
                        break;
                    }
                }
            }
            sortedTokens = list2;
        }
        // The id, the token list, the joined key, the short token list and the year feed
        // scoreMatch; isTextSearch gates both the title searches below and the title branch of
        // scoring.
        SearchCriteria criteria = new SearchCriteria(normalizedId, tokens, normalizedKey, sortedTokens, criteriaYear, 1);
        // Nothing to search by: no id and no text criteria.
        if (TextUtils.isEmpty(normalizedId) && !criteria.isTextSearch()) {
            return emptyResult();
        }

        SearchIndexManager lookupScheduler = this.lookupScheduler;
        AppDatabase database = this.database;

        // Film branch; the series branch further down repeats it with the serie DAO, the SERIES
        // index type and serieTitle.
        if (contentType == 1) {
            checkCancelled();
            // Visibility is loaded before collecting, so the index search can be limited to
            // visible groups and the scoring loop can drop hidden ones.
            LinkedHashMap<Long, Boolean> groupVisibility = loadGroupVisibility(1, playlistId, userId);
            LinkedHashSet<Long> visibleGroupIds = visibleGroupIds(groupVisibility);
            LinkedHashMap<String, FilmEntity> linkedHashMap = new LinkedHashMap<>();

            checkCancelled();
            // Candidates are gathered by id first, then by title, until the map is full
            collectFilms:
            {
                // An id hit goes in first, and because putFilms uses putIfAbsent it keeps its
                // place ahead of any title candidate for the same row.
                if (!TextUtils.isEmpty(normalizedId)) {
                    putFilms(linkedHashMap, database.filmDao().findByTmdbIds(Collections.singletonList(normalizedId), playlistId, userId));
                    if (isFull(linkedHashMap)) {
                        break collectFilms;
                    }
                }

                if (criteria.isTextSearch()) {
                    // When the playlist is not indexed yet, the index search is skipped and
                    // indexing is requested; for this call only the LIKE queries below supply
                    // title candidates.
                    if (lookupScheduler.isIndexed(playlistId, ContentType.FILMS)) {
                        // Index search from offset 0 for up to 80 rows, filtered by the visible
                        // group ids.
                        List localSearch = lookupScheduler.searchFilms(userId, playlistId, normalizedKey, 0, 80, "title", visibleGroupIds);
                        putFilms(linkedHashMap, localSearch);
                        if (isFull(linkedHashMap)) {
                            break collectFilms;
                        }
                    } else {
                        lookupScheduler.requestIndexing(userId, playlistId, EnumSet.of(ContentType.FILMS), "my_wave_lazy_lookup_film");
                    }
                    // Each token adds a substring LIKE query, and the loop stops once 180
                    // candidates are held, so later tokens may never run.
                    for (String token : sortedTokens) {
                        checkCancelled();
                        putFilms(linkedHashMap, database.filmDao().searchByName(playlistId, userId, AppHelpers.concat3("%", token, "%")));
                        if (isFull(linkedHashMap)) {
                            break;
                        }
                    }
                }
            }

            if (linkedHashMap.isEmpty()) {
                return emptyResult();
            }

            ArrayList<RankedFilm> rankedFilms = new ArrayList<>();
            Iterator<FilmEntity> entities = linkedHashMap.values().iterator();
            while (entities.hasNext()) {
                FilmEntity film = null;
                checkCancelled();
                film = entities.next();
                // Hidden groups are filtered here even for id hits, so an id match inside a hidden
                // group is never returned.
                if (film != null && isVisible(film.groupId, groupVisibility)) {
                    // Only positive scores are ranked; a score of 0 means the film does not match.
                    int matchScore = scoreMatch(criteria, film.tmdbId, film.name, film.getDateSortie());
                    if (matchScore > 0) {
                        rankedFilms.add(new RankedFilm(film, matchScore));
                    }
                }
            }

            if (rankedFilms.isEmpty()) {
                return emptyResult();
            }
            rankedFilms.sort(new SortComparator(3));

            ArrayList<FilmEntity> finalFilms = new ArrayList<>(rankedFilms.size());
            Iterator<RankedFilm> iterator = rankedFilms.iterator();
            while (iterator.hasNext()) {
                RankedFilm rankedFilm;
                checkCancelled();
                rankedFilm = iterator.next();
                finalFilms.add(rankedFilm.film);
            }

            boolean z = true;
            // The exact flag is set only when the top-ranked entry's stored value is at least
            // 4000, the score scoreMatch gives an id match.
            if (rankedFilms.isEmpty() || ((RankedFilm) rankedFilms.get(0)).position < 4000) {
                z = false;
            }
            // Items, cover and title image all follow the ranked order, so the cover is the first
            // ranked film's logoUrl that is not blank, "null" or "n/a".
            List mutableList = nonNullItems(finalFilms);
            String coverImage = firstFilmCover(finalFilms);
            String filmTitle = firstFilmTitle(finalFilms);
            return new LookupResult(mutableList, z, coverImage, filmTitle);
        }

        checkCancelled();
        // Series branch, reached for any contentType other than 1; group visibility uses the SERIE
        // type here.
        LinkedHashMap<Long, Boolean> groupVisibility2 = loadGroupVisibility(2, playlistId, userId);
        LinkedHashSet<Long> visibleGroupIds2 = visibleGroupIds(groupVisibility2);
        LinkedHashMap<String, SerieEntity> linkedHashMap2 = new LinkedHashMap<>();

        checkCancelled();
        collectSeries:
        {
            if (!TextUtils.isEmpty(normalizedId)) {
                putSeries(linkedHashMap2, database.serieDao().findByTmdbIds(Collections.singletonList(normalizedId), playlistId, userId));
                if (isFull(linkedHashMap2)) {
                    break collectSeries;
                }
            }

            if (criteria.isTextSearch()) {
                if (lookupScheduler.isIndexed(playlistId, ContentType.SERIES)) {
                    List localSeriesSearch = lookupScheduler.searchSeries(userId, playlistId, normalizedKey, 0, 80, "title", visibleGroupIds2);
                    putSeries(linkedHashMap2, localSeriesSearch);
                    if (isFull(linkedHashMap2)) {
                        break collectSeries;
                    }
                } else {
                    // As with films, indexing is only requested here, and this call falls back to
                    // the LIKE queries.
                    lookupScheduler.requestIndexing(userId, playlistId, EnumSet.of(ContentType.SERIES), "my_wave_lazy_lookup_series");
                }
                for (String token : sortedTokens) {
                    checkCancelled();
                    putSeries(linkedHashMap2, database.serieDao().searchByName(playlistId, userId, AppHelpers.concat3("%", token, "%")));
                    if (isFull(linkedHashMap2)) {
                        break;
                    }
                }
            }
        }

        if (linkedHashMap2.isEmpty()) {
            return emptyResult();
        }

        ArrayList<SerieMatch> rankedSeries = new ArrayList<>();
        Iterator<SerieEntity> seriesIterator = linkedHashMap2.values().iterator();

        while (true) {
            SerieEntity series = null;
            if (!seriesIterator.hasNext()) {
                break;
            }
            checkCancelled();
            series = seriesIterator.next();
            if (series != null && isVisible(series.groupId, groupVisibility2)) {
                String serieId = series.tmdbId;
                // Series are scored against nom when it is present, otherwise against name.
                String serieTitle = serieTitle(series);
                int scoreValue = scoreMatch(criteria, serieId, serieTitle, series.getDateSortie());
                if (scoreValue > 0) {
                    rankedSeries.add(new SerieMatch(series, scoreValue));
                }
            }
        }

        if (rankedSeries.isEmpty()) {
            return emptyResult();
        }
        rankedSeries.sort(new SortComparator(2));

        ArrayList<SerieEntity> finalSeries = new ArrayList<>(rankedSeries.size());
        Iterator<SerieMatch> iterator3 = rankedSeries.iterator();
        while (iterator3.hasNext()) {
            SerieMatch serieMatch;
            checkCancelled();
            serieMatch = iterator3.next();
            finalSeries.add(serieMatch.serie);
        }

        boolean z = true;
        // Same rule as for films: only a top entry carrying at least 4000 marks the result as
        // exact.
        if (rankedSeries.isEmpty() || ((SerieMatch) rankedSeries.get(0)).score < 4000) {
            z = false;
        }
        List mutableList = nonNullItems(finalSeries);
        String coverImage = firstSerieCover(finalSeries);
        String filmTitle = firstSerieTitle(finalSeries);
        return new LookupResult(mutableList, z, coverImage, filmTitle);
    }

    // Lifetime of list cache entries
    public static final long ENTRY_TTL = TimeUnit.HOURS.toMillis(12L);
    // Lifetime of a cached lookup that found items
    public static final long MATCH_TTL = TimeUnit.MINUTES.toMillis(300L);
    // Lifetime of a cached lookup that found nothing
    public static final long EMPTY_TTL = TimeUnit.HOURS.toMillis(12L);
    /**
     * Matches a whole-word four-digit number that starts with 19 or 20, so 1999 and 2010 match but
     * 1899 and 12005 do not.
     */
    public static final Pattern YEAR_PATTERN = Pattern.compile("\\b(19|20)\\d{2}\\b");
    /**
     * Any run of characters that is neither a letter nor a decimal digit; tokenize turns each run
     * into one space.
     */
    public static final Pattern NON_WORD_PATTERN = Pattern.compile("[^\\p{L}\\p{Nd}]+");
    /**
     * A whole token such as s1e5 or s02e113, with one or two season digits and one to three
     * episode digits.
     */
    public static final Pattern EPISODE_PATTERN = Pattern.compile("^s\\d{1,2}e\\d{1,3}$");
    /**
     * A two- to four-letter lowercase prefix, at the start or after whitespace, followed by a
     * pipe, such as the "fr | " in "fr | title"; tokenize replaces it with a space.
     */
    public static final Pattern LANGUAGE_PREFIX_PATTERN = Pattern.compile("(^|\\s)[a-z]{2,4}\\s*\\|\\s*");
    /**
     * Release, quality and season/episode words that tokenize drops; HashSet lookup is
     * case-sensitive, so only lowercase tokens match them.
     */
    public static final HashSet STOP_WORDS = new HashSet(Arrays.asList(
            "hd", "fhd", "uhd", "sd", "4k", "8k", "hdr", "dv", "x264", "x265", "h264", "h265", "hevc",
            "hdrip", "brrip", "bluray", "webrip", "webdl", "web", "rip", "proper", "extended", "remastered",
            "uncut", "repack", "multi", "vf", "vostfr", "vo", "saison", "season", "episode", "ep"));
    public final Context context;
    public final AppDatabase database;
    public final SearchIndexManager lookupScheduler;
    public final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * LruCache counts entries here because sizeOf is not overridden: 24 lists, 80 films, 96 series
     * and 180 lookups.
     */
    public final LruCache listCache = new LruCache(24);
    public final LruCache filmCache = new LruCache(80);
    public final LruCache serieCache = new LruCache(96);
    /**
     * Holds LookupResult values in CacheEntry wrappers; getCachedMatch expires them with MATCH_TTL
     * or EMPTY_TTL instead of ENTRY_TTL.
     */
    public final LruCache matchCache = new LruCache(180);

    /**
     * The database and the index manager are obtained through their getInstance factories from the
     * application context.
     */
    public TextCache(Application application) {
        this.context = application.getApplicationContext();
        this.database = AppDatabase.getInstance(this.context);
        this.lookupScheduler = SearchIndexManager.getInstance(this.context);
    }

    /**
     * Returns the cached value or null. An entry older than ENTRY_TTL is removed when read, so a
     * 13-hour-old entry misses, and a stored null value looks the same as a miss.
     */
    public static Object getCached(LruCache lruCache, String str) {
        CacheEntry cacheEntry = (CacheEntry) lruCache.get(str);
        Object obj = null;
        if (cacheEntry != null) {
            if (System.currentTimeMillis() - cacheEntry.timestamp > ENTRY_TTL) {
                lruCache.remove(str);
            } else {
                obj = cacheEntry.value;
            }
        }
        return obj;
    }

    /**
     * Read-through list cache: a hit returns the stored list, and a miss calls the loader and
     * stores its result. A null result is cached as an empty list, but an exception returns an
     * empty list without caching it, so the next call retries the loader.
     */
    public final List cachedList(String key, Callable loader) {
        List cached = (List) getCached(this.listCache, key);
        if (cached != null) {
            return cached;
        }
        try {
            List result = (List) loader.call();
            if (result == null) {
                result = Collections.emptyList();
            }
            this.listCache.put(key, new CacheEntry(result, System.currentTimeMillis()));
            return result;
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    /**
     * Entries with items live MATCH_TTL (300 minutes) and empty ones live EMPTY_TTL (12 hours), so
     * a lookup that found something is re-checked sooner than one that found nothing. Expired
     * entries are removed as they are read.
     */
    public final LookupResult getCachedMatch(String str) {
        CacheEntry cacheEntry = (CacheEntry) this.matchCache.get(str);
        if (cacheEntry == null || cacheEntry.value == null) {
            return null;
        }
        long ttl = ((LookupResult) cacheEntry.value).hasItems() ? MATCH_TTL : EMPTY_TTL;
        if (System.currentTimeMillis() - cacheEntry.timestamp <= ttl) {
            return (LookupResult) cacheEntry.value;
        }
        this.matchCache.remove(str);
        return null;
    }

    public static LookupResult emptyResult() {
        return new LookupResult(Collections.emptyList(), false, null, null);
    }

    /**
     * Fetches an overview, a rating and one image through TmdbApi. contentType 1 uses movie
     * details and fills the poster; any other value uses TV details and fills the backdrop. For
     * example, "fr-CA" gives language "fr" with fallback "fr,en,null", while "en-US" or an empty
     * language gives "en,null".
     */
    public static ExternalMetadata lookupMetadata(int contentType, String imdbId, String preferredLanguage) {
        // With no preferred language, the device's default locale tag is used.
        String langTag = TextUtils.isEmpty(preferredLanguage) ? Locale.getDefault().toLanguageTag() : preferredLanguage;
        Locale locale = Locale.forLanguageTag(langTag);
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        String lang = language != null ? language.trim() : "";
        String languageFallback = (lang.isEmpty() || "en".equalsIgnoreCase(lang)) ? "en,null" : lang.concat(",en,null");
        if (contentType == 1) {
            RemoteDetail movie = TmdbApi.fetchMovieDetails(imdbId, language, languageFallback, langTag);
            return new ExternalMetadata(null, movie.summary, movie.rating, movie.posterUrl, null);
        }
        RemoteExtra series = TmdbApi.fetchTvDetails(imdbId, language, languageFallback, langTag);
        return new ExternalMetadata(null, series.overview, series.rating, null, series.backdropUrl);
    }

    /**
     * Builds a group id to visibility map for VOD groups (contentType 1) or SERIE groups. A stored
     * visibility for the playlist overrides each group's own isVisible. An empty map means there
     * is no group data, which visibleGroupIds turns into null.
     */
    public final LinkedHashMap loadGroupVisibility(int contentType, long playlistId, long userId) {
        AppDatabase db = this.database;
        GroupDao dao = db.groupDao();
        GroupVisibilityDao visibilityDao = db.groupVisibilityDao();
        String type = contentType == 1 ? "VOD" : "SERIE";
        ArrayList<GroupEntity> groups = dao.listByUserType(userId, type);
        ArrayList<GroupEntity> groupsForPlaylist = dao.listByPlaylistUserAndType(playlistId, userId, type);
        LinkedHashMap<Long, Boolean> visibilityMap = visibilityDao.getVisibilityMap(playlistId);
        LinkedHashMap<Long, Boolean> visibleGroups = new LinkedHashMap<>();

        for (GroupEntity groupEntity : groups) {
            if (groupEntity != null) {
                Boolean storedValue = (Boolean) visibilityMap.get(groupEntity.getId());
                visibleGroups.put(groupEntity.getId(), storedValue != null ? storedValue : groupEntity.isVisible());
            }
        }

        // Playlist groups are applied after user-wide ones; an id that is in both keeps its first
        // insertion position, with the value worked out again.
        for (GroupEntity groupEntity : groupsForPlaylist) {
            if (groupEntity != null) {
                Boolean storedValue = (Boolean) visibilityMap.get(groupEntity.getId());
                visibleGroups.put(groupEntity.getId(), storedValue != null ? storedValue : groupEntity.isVisible());
            }
        }

        // putIfAbsent keeps the values resolved above and only adds stored ids that no listed
        // group covers.
        if (!visibilityMap.isEmpty()) {
            for (Map.Entry<Long, Boolean> entry : visibilityMap.entrySet()) {
                visibleGroups.putIfAbsent((Long) entry.getKey(), entry.getValue());
            }
        }

        return visibleGroups;
    }

    /**
     * Puts groups of this playlist first, then groups marked for all playlists whose id is not
     * already present. A null or empty input, or a playlistId of zero or below, gives an empty
     * list.
     */
    public static List filterGroups(long playlistId, List groups) {
        if (groups == null || groups.isEmpty() || playlistId <= 0) {
            return Collections.emptyList();
        }
        ArrayList<GroupEntity> filteredGroups = new ArrayList<>();
        HashSet<Long> groupIds = new HashSet<>();

        for (Object groupObj : groups) {
            GroupEntity group = (GroupEntity) groupObj;
            if (group != null && group.getPlaylistId() == playlistId) {
                filteredGroups.add(group);
                groupIds.add(group.getId());
            }
        }

        for (Object groupObj : groups) {
            GroupEntity group = (GroupEntity) groupObj;
            if (group != null && group.isAllPlaylists() && !groupIds.contains(group.getId())) {
                filteredGroups.add(group);
            }
        }

        return filteredGroups;
    }

    /**
     * An empty visibility map returns a copy of the whole input, nulls included. Otherwise nulls
     * and series in hidden groups are dropped, while series without a positive group id stay.
     */
    public static List filterVisibleSeries(LinkedHashMap visibilityMap, List seriesList) {
        if (seriesList == null || seriesList.isEmpty()) {
            return Collections.emptyList();
        }
        if (visibilityMap.isEmpty()) {
            return new ArrayList<>(seriesList);
        }
        ArrayList<SerieEntity> result = new ArrayList<>();
        for (Object seriesObj : seriesList) {
            SerieEntity series = (SerieEntity) seriesObj;
            if (series == null || !isVisible(series.groupId, visibilityMap)) continue;
            result.add(series);
        }
        return result;
    }

    /**
     * De-duplicates by id in first-seen order; nulls and ids of zero or below are dropped.
     */
    public static List distinctRemoteItems(List items) {
        if (items == null || items.isEmpty()) {
            return Collections.emptyList();
        }
        LinkedHashMap<Integer, RemoteItem> itemsById = new LinkedHashMap<>();
        for (Object itemObj : items) {
            RemoteItem item = (RemoteItem) itemObj;
            if (item != null) {
                int id = item.id;
                if (id <= 0) continue;
                itemsById.putIfAbsent(id, item);
            }
        }
        return new ArrayList<>(itemsById.values());
    }

    // Keeps the first series per id, or per lower-cased title when it has no id
    public static List distinctSeries(List seriesList) {
        if (seriesList == null || seriesList.isEmpty()) {
            return Collections.emptyList();
        }
        LinkedHashMap<String, SerieEntity> seriesByKey = new LinkedHashMap<>();
        for (Object seriesObj : seriesList) {
            SerieEntity series = (SerieEntity) seriesObj;
            if (series == null) continue;
            String key = nullIfBlankOrZero(series.tmdbId);
            if (TextUtils.isEmpty(key)) {
                // nom is preferred over name for the title key, and keys are trimmed and
                // lower-cased with Locale.US, so " Dune " and "dune" collapse into one.
                String displayTitle = series.nom;
                if (TextUtils.isEmpty(displayTitle)) {
                    displayTitle = series.name;
                }
                key = displayTitle != null ? displayTitle.trim().toLowerCase(Locale.US) : null;
            }
            // A series with neither a usable id nor a title is dropped rather than kept under an
            // empty key.
            if (TextUtils.isEmpty(key) || seriesByKey.containsKey(key)) continue;
            seriesByKey.put(key, series);
        }
        return new ArrayList<>(seriesByKey.values());
    }

    /**
     * A maxSize of zero or below means no limit and returns the same list. Otherwise it returns a
     * copy of the first maxSize items, for example limit(2, [a, b, c]) gives [a, b].
     */
    public static List limit(int maxSize, List list) {
        if (maxSize > 0 && list.size() > maxSize) {
            return new ArrayList<>(list.subList(0, maxSize));
        }
        return list;
    }

    /**
     * Maps each non-null local series to a ChannelEntry, taking poster and backdrop paths from
     * remoteItemMap when the series' id is a key there. The lookup uses the trimmed id string,
     * which matches maps built by putRemoteItems when the stored id is the decimal item id.
     */
    public static List toCandidates(LinkedHashMap remoteItemMap, List seriesList) {
        if (seriesList == null || seriesList.isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList<ChannelEntry> result = new ArrayList<>();

        for (Object seriesObj : seriesList) {
            SerieEntity series = (SerieEntity) seriesObj;
            if (series == null) continue;

            // Series without a usable id skip the remote lookup and get null poster and backdrop
            // paths.
            String imdbId = nullIfBlankOrZero(series.tmdbId);
            RemoteItem remoteItem = null;
            if (imdbId != null) {
                remoteItem = (RemoteItem) remoteItemMap.get(imdbId);
            }

            String displayTitle = TextUtils.isEmpty(series.nom) ? series.name : series.nom;
            ChannelEntry channel = new ChannelEntry(
                    imdbId,
                    trimOrEmpty(displayTitle),
                    series.plot,
                    series.getDateSortie(),
                    parseDoubleOrZero(series.getNote()),
                    remoteItem != null ? remoteItem.posterPath : null,
                    remoteItem != null ? remoteItem.backdropPath : null,
                    cleanValue(series.cover),
                    cleanValue(series.titleImage),
                    true,
                    2,
                    Collections.singletonList(series)
            );
            result.add(channel);
        }
        return result;
    }

    /**
     * Returns 0.0 for null, empty or unparsable text; for example "7.4" gives 7.4 and "N/A" gives
     * 0.0.
     */
    public static double parseDoubleOrZero(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0.0;
        }
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Returns the first cleaned cover in list order, skipping nulls and covers that are blank,
     * "null" or "n/a"; returns null when none qualifies.
     */
    public static String firstSerieCover(List series) {
        for (Object serieObj : series) {
            SerieEntity serie = (SerieEntity) serieObj;
            if (serie == null) continue;
            String cover = cleanValue(serie.cover);
            if (!TextUtils.isEmpty(cover)) {
                return cover;
            }
        }
        return null;
    }

    /**
     * Same scan as firstSerieCover, but it reads each film's logoUrl.
     */
    public static String firstFilmCover(List films) {
        for (Object filmObj : films) {
            FilmEntity film = (FilmEntity) filmObj;
            if (film == null) continue;
            String cover = cleanValue(film.logoUrl);
            if (!TextUtils.isEmpty(cover)) {
                return cover;
            }
        }
        return null;
    }

    /**
     * Same scan, reading each series' titleImage.
     */
    public static String firstSerieTitle(List series) {
        for (Object serieObj : series) {
            SerieEntity serie = (SerieEntity) serieObj;
            if (serie == null) continue;
            String title = cleanValue(serie.titleImage);
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }
        return null;
    }

    /**
     * Same scan, reading each film's titleImage.
     */
    public static String firstFilmTitle(List films) {
        for (Object filmObj : films) {
            FilmEntity film = (FilmEntity) filmObj;
            if (film == null) continue;
            String title = cleanValue(film.titleImage);
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }
        return null;
    }

    /**
     * Trims, and returns null for null, empty or whitespace-only text and for "null" or "n/a" in
     * any case; " N/A " gives null and " x " gives "x".
     */
    public static String cleanValue(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String trimmed = str.trim();
        if (trimmed.isEmpty()) {
            return null;
        } else {
            return !"null".equalsIgnoreCase(trimmed) && !"n/a".equalsIgnoreCase(trimmed) ? trimmed : null;
        }
    }

    /**
     * Normaliser used for ids: null, blank, "0" and "null" in any case give null, and other values
     * come back trimmed. Unlike cleanValue, it keeps "n/a".
     */
    public static String nullIfBlankOrZero(String str) {
        if (str == null) {
            return null;
        }
        String trimmed = str.trim();
        return !trimmed.isEmpty() && !"0".equals(trimmed) && !"null".equalsIgnoreCase(trimmed) ? trimmed : null;
    }

    /**
     * Converts a series' release date to epoch milliseconds and memoises the result per trimmed
     * string in the caller's map. Formats are tried in order in the default locale and time zone,
     * and the first that parses wins. So "03/04/2010" is read day-first by dd/MM/yyyy before
     * MM/dd/yyyy is reached.
     */
    public static long parseReleaseTime(SerieEntity series, HashMap cache) {
        if (series == null) {
            return 0L;
        } else {
            String releaseDate = series.getDateSortie();
            if (TextUtils.isEmpty(releaseDate)) {
                return 0L;
            }

            String trimmed = releaseDate.trim();
            if (trimmed.isEmpty()) {
                return 0L;
            }

            Long cached = (Long) cache.get(trimmed);
            if (cached != null) {
                return cached;
            }

            long timestamp = 0L;
            boolean parsed = false;
            String[] dateFormats = {
                    "yyyy-MM-dd",
                    "dd/MM/yyyy",
                    "dd-MM-yyyy",
                    "yyyy/MM/dd",
                    "MM/dd/yyyy",
                    "yyyyMMdd",
                    "yyyy-MM-dd HH:mm:ss"
            };

            for (String dateFormat : dateFormats) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
                    // Strict parsing rejects out-of-range fields such as month 13, which lets the
                    // next format try.
                    sdf.setLenient(false);
                    Date date = sdf.parse(trimmed);
                    if (date != null) {
                        timestamp = date.getTime();
                        parsed = true;
                        break;
                    }
                } catch (Exception e) {
                }
            }

            // A bare four-digit year parses as the start of that year, so it never reaches the
            // epoch fallback, which would read it as seconds.
            if (!parsed && trimmed.matches("\\d{4}")) {
                try {
                    SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy", Locale.getDefault());
                    Date date = yearSdf.parse(trimmed);
                    if (date != null) {
                        timestamp = date.getTime();
                        parsed = true;
                    }
                } catch (Exception e) {
                }
            }

            if (!parsed) {
                // Plain epoch value, seconds are scaled to milliseconds
                try {
                    timestamp = Long.parseLong(trimmed);
                    // Values below 10,000,000,000 are read as seconds, so 1500 becomes 1,500,000;
                    // larger values are kept as milliseconds.
                    if (timestamp < 10000000000L) {
                        timestamp *= 1000L;
                    }
                } catch (NumberFormatException e) {
                }
            }

            // The result is cached even when it is 0, so an unparsable string is parsed only once
            // per map.
            cache.put(trimmed, timestamp);
            return timestamp;
        }
    }

    /**
     * Prefers nom over name, trimmed, and gives "" when both are empty; the series must not be
     * null.
     */
    public static String serieTitle(SerieEntity series) {
        if (!TextUtils.isEmpty(series.nom)) {
            return trimOrEmpty(series.nom);
        }
        return trimOrEmpty(series.name);
    }

    public static String trimOrEmpty(String str) {
        return TextUtils.isEmpty(str) ? "" : str.trim();
    }

    /**
     * Adds items under the decimal string of their id and keeps the first item for a repeated id;
     * nulls are skipped, but the list itself must not be null.
     */
    public static void putRemoteItems(LinkedHashMap remoteMap, List items) {
        for (Object itemObj : items) {
            RemoteItem item = (RemoteItem) itemObj;
            if (item == null) continue;
            String key = String.valueOf(item.id);
            if (!remoteMap.containsKey(key)) {
                remoteMap.put(key, item);
            }
        }
    }

    // 4000 for an id match, otherwise a title score from token overlap, or 0
    public static int scoreMatch(SearchCriteria criteria, String str, String str2, String str3) {
        // The candidate's id is normalised the same way as the query id and compared exactly; a
        // match returns 4000 whatever the title or year.
        String imdbId = nullIfBlankOrZero(str);
        String queryImdbId = criteria.query;

        if (!TextUtils.isEmpty(queryImdbId) && !TextUtils.isEmpty(imdbId) && queryImdbId.equals(imdbId)) {
            return 4000;
        } else if (!criteria.isTextSearch()) {
            return 0;
        } else {
            CrossFadeFactory contentMatch;

            if (TextUtils.isEmpty(str2)) {
                contentMatch = CrossFadeFactory.instant();
            } else {
                Integer yearInput = parseYear(str3);
                if (yearInput == null) {
                    yearInput = parseYear(str2);
                }

                Integer yearQuery = criteria.year;
                // When both years are known and differ, the candidate is ruled out completely; a
                // missing year on either side is neutral.
                if (yearQuery != null && yearInput != null && !yearQuery.equals(yearInput)) {
                    contentMatch = CrossFadeFactory.instant();
                } else {
                    List<String> inputTokens = tokenize(str2);
                    if (inputTokens.isEmpty()) {
                        contentMatch = CrossFadeFactory.instant();
                    } else {
                        String inputKey = joinTokens(inputTokens);
                        if (inputKey.isEmpty()) {
                            contentMatch = CrossFadeFactory.instant();
                        } else {
                            // 80 extra only when both years are known and equal.
                            int yearBonus = (yearQuery == null || yearInput == null || !yearQuery.equals(yearInput)) ? 0 : 80;
                            String queryKey = criteria.joinedTerms;

                            // Identical joined token keys score 1800, or 1880 with a matching
                            // year.
                            if (queryKey.equals(inputKey)) {
                                contentMatch = new CrossFadeFactory(true, Math.max(yearBonus + 1800, 1));
                            } else {
                                Set<String> uniqueTokens = new LinkedHashSet<>(inputTokens);
                                int matchCount = 0;

                                // Counts how many query terms occur among the candidate's distinct
                                // tokens; a repeated query term counts each time it appears.
                                for (String token : (List<String>) criteria.terms) {
                                    if (uniqueTokens.contains(token)) {
                                        matchCount++;
                                    }
                                }

                                if (matchCount == 0) {
                                    contentMatch = CrossFadeFactory.instant();
                                } else if (criteria.terms.size() != 1 || inputTokens.size() != 1 || !criteria.terms.get(0).equals(inputTokens.get(0))) {
                                    float coverageRatio = (float) matchCount / (float) criteria.terms.size();
                                    float inputRatio = (float) matchCount / (float) inputTokens.size();
                                    float minCoverage = Math.min(coverageRatio, inputRatio);

                                    // Strong overlap needs at least two shared terms covering 60%
                                    // of both sides. For example, terms [dark, knight, rises] with
                                    // key "dark knight rises" against tokens [dark, knight] give
                                    // count 2, coverage 0.67, input 1.0, minimum 0.67, so
                                    // 1000+240+133 = 1373. Adding 80 because one key contains the
                                    // other gives 1453.
                                    if (matchCount >= 2 && coverageRatio >= 0.6F && inputRatio >= 0.6F) {
                                        int baseScore = 1000 + (matchCount * 120) + Math.round(minCoverage * 200) + yearBonus;
                                        String normalizedQuery = queryKey;
                                        if (normalizedQuery.contains(inputKey) || inputKey.contains(normalizedQuery)) {
                                            baseScore += 80;
                                        }
                                        contentMatch = new CrossFadeFactory(true, Math.max(baseScore, 1));
                                    } else if (matchCount >= 3 && coverageRatio >= 0.5F) {
                                        int baseScore = 800 + (matchCount * 90) + Math.round(minCoverage * 120) + yearBonus;
                                        contentMatch = new CrossFadeFactory(true, Math.max(baseScore, 1));
                                    } else if (matchCount >= 2 && (queryKey.contains(inputKey) || inputKey.contains(queryKey))) {
                                        int baseScore = 720 + (matchCount * 80) + yearBonus;
                                        contentMatch = new CrossFadeFactory(true, Math.max(baseScore, 1));
                                    } else {
                                        contentMatch = CrossFadeFactory.instant();
                                    }
                                } else {
                                    // A one-term query equal to a one-token candidate scores 1500,
                                    // or 1580 with a matching year.
                                    int baseScore = 1500 + yearBonus;
                                    contentMatch = new CrossFadeFactory(true, Math.max(baseScore, 1));
                                }
                            }
                        }
                    }
                }
            }

            return contentMatch.crossFade ? contentMatch.duration : 0;
        }
    }

    // Returns the last year found in the text
    public static Integer parseYear(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        Matcher matcher = YEAR_PATTERN.matcher(str);
        Integer yearResult = null;
        // Each later match overwrites the earlier one, and word boundaries stop matches inside
        // longer digit runs, so "12005" yields null.
        while (matcher.find()) {
            try {
                yearResult = Integer.parseInt(matcher.group());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return yearResult;
    }

    /**
     * Candidate collection stops at 180 entries per lookup.
     */
    public static boolean isFull(LinkedHashMap map) {
        return map.size() >= 180;
    }

    /**
     * An empty input returns the immutable empty list; otherwise a new list without nulls, in the
     * same order.
     */
    public static List nonNullItems(List list) {
        if (list.isEmpty()) {
            return Collections.emptyList();
        } else {
            ArrayList<Object> result = new ArrayList<>();

            for (Object item : list) {
                if (item != null) {
                    result.add(item);
                }
            }
            return result;
        }
    }

    /**
     * The key is playlistId|id, so a film found by several sources is kept once and the first
     * source wins; a null or empty list is ignored.
     */
    public static void putFilms(LinkedHashMap map, List filmsList) {
        if (filmsList != null && !filmsList.isEmpty()) {
            for (Object filmObj : filmsList) {
                FilmEntity film = (FilmEntity) filmObj;
                if (film == null) continue;
                String key = film.playlistId + "|" + film.id;
                map.putIfAbsent(key, film);
            }
        }
    }

    /**
     * Same keying and first-wins rule as putFilms, for series.
     */
    public static void putSeries(LinkedHashMap map, List seriesList) {
        if (seriesList != null && !seriesList.isEmpty()) {
            for (Object seriesObj : seriesList) {
                SerieEntity series = (SerieEntity) seriesObj;
                if (series == null) continue;
                String key = series.playlistId + "|" + series.id;
                map.putIfAbsent(key, series);
            }
        }
    }

    /**
     * Splits text into search tokens after SearchOptimizer.normalize. Language prefixes and pipes
     * become spaces, and non-letter, non-digit runs become spaces. Then one-character tokens, stop
     * words, episode markers like s01e02, resolutions like 720p or 2160p, and years from 1900 to
     * 2099 are dropped. Order and duplicates are kept.
     */
    public static List tokenize(String str) {
        String normalized = SearchOptimizer.normalize(str);
        if (normalized.isEmpty()) {
            return Collections.emptyList();
        } else {
            Matcher languageMatcher = LANGUAGE_PREFIX_PATTERN.matcher(normalized);
            normalized = languageMatcher.replaceAll(" ").replace('|', ' ');
            Matcher nonWordMatcher = NON_WORD_PATTERN.matcher(normalized);
            String cleaned = nonWordMatcher.replaceAll(" ");
            cleaned = cleaned.trim().replaceAll("\\s+", " ").trim();
            if (cleaned.isEmpty()) {
                return Collections.emptyList();
            } else {
                String[] split = cleaned.split(" ");
                ArrayList<String> result = new ArrayList<>();

                for (String token : split) {
                    if (!TextUtils.isEmpty(token) && token.length() > 1
                            && !STOP_WORDS.contains(token)
                            && !EPISODE_PATTERN.matcher(token).matches()
                            && !token.matches("\\d{3,4}p")
                            && !token.matches("(19|20)\\d{2}")) {
                        result.add(token);
                    }
                }
                return result;
            }
        }
    }

    /**
     * Joins the non-empty tokens with single spaces, so [dark, knight] gives "dark knight". Query
     * keys and candidate keys are both built this way, so equal token lists give equal keys.
     */
    public static String joinTokens(List tokens) {
        if (tokens.isEmpty()) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (Object tokenObj : tokens) {
                String token = (String) tokenObj;
                if (TextUtils.isEmpty(token)) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(token);
            }
            return builder.toString();
        }
    }

    /**
     * Joins three parts with pipes, so ("a", "b", "c") gives "a|b|c"; a null part becomes the text
     * "null".
     */
    public static String buildKey(String first, String second, String third) {
        return first + "|" + second + "|" + third;
    }

    /**
     * Keys a lookup by type, playlist and user, plus the normalised id when there is one. Without
     * an id it uses the joined title tokens and the year, with 0 for no year. Because years are
     * stripped from the tokens, a title "X 2010" with no year and a title "X" with year "2010"
     * share one key.
     */
    public static String buildCacheKey(int contentType, long playlistId, long userId, String queryString, String title, String year) {
        String normalizedQuery = nullIfBlankOrZero(queryString);
        if (!TextUtils.isEmpty(normalizedQuery)) {
            return HashUtils.typeKey(contentType) + "|" + playlistId + "|" + userId + "|" + normalizedQuery;
        } else {
            Integer yearValue = parseYear(year);
            if (yearValue == null) {
                yearValue = parseYear(title);
            }

            List<String> tokens = tokenize(title);
            String tokenString = joinTokens(tokens);
            int yearInt = yearValue != null ? yearValue : 0;
            return HashUtils.typeKey(contentType) + "|" + playlistId + "|" + userId + "|" + tokenString + "|" + yearInt;
        }
    }

    /**
     * Groups with a null or non-positive id, and ids missing from the map, count as visible; only
     * an explicit false hides a group.
     */
    public static boolean isVisible(Long groupId, LinkedHashMap visibilityMap) {
        if (groupId != null && groupId > 0) {
            Boolean visibility = (Boolean) visibilityMap.get(groupId);
            return visibility == null ? true : visibility;
        } else {
            return true;
        }
    }

    /**
     * Returns null rather than an empty set when there is no group data; a map where every group
     * is hidden gives an empty set instead.
     */
    public static LinkedHashSet visibleGroupIds(LinkedHashMap visibilityMap) {
        if (visibilityMap.isEmpty()) {
            return null;
        } else {
            LinkedHashSet<Long> visibleIds = new LinkedHashSet<>();

            for (Map.Entry<Long, Boolean> entry : (Set<Map.Entry<Long, Boolean>>) visibilityMap.entrySet()) {
                if (Boolean.TRUE.equals(entry.getValue())) {
                    visibleIds.add((Long) entry.getKey());
                }
            }
            return visibleIds;
        }
    }

    /**
     * Checks the interrupt flag without clearing it, so an interrupted lookup stops at its next
     * check with CancellationException and the flag stays set for the caller.
     */
    public static void checkCancelled() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("ZalriRix lookup cancelled");
        }
    }

    /**
     * Turns remote items into ChannelEntry rows. Each row draws on the local films or series that
     * filmMap or serieMap holds under the id string, and otherwise on a cached lookup from
     * matchCache. It never starts a new lookup; items with neither source become rows marked
     * missing. An empty remote list gives an empty result.
     */
    public final List buildResults(
            int contentType,
            List remoteItems,
            Map filmMap,
            Map serieMap,
            Set excludeSet,
            LookupOptions options,
            long playlistId,
            long userId) {
        if (remoteItems.isEmpty()) {
            return Collections.emptyList();
        } else {
            ArrayList<ChannelEntry> result = new ArrayList<>();

            for (Object itemObj : remoteItems) {
                RemoteItem item = (RemoteItem) itemObj;
                if (item == null) {
                    continue;
                }

                // Ids are compared and looked up as decimal strings, so excludeSet and both maps
                // must use that form.
                String imdbId = String.valueOf(item.id);

                if (excludeSet.contains(imdbId)) {
                    continue;
                }

                // With a usable id the key is built from the id. An id of 0 normalises to null, so
                // the key falls back to the title tokens and the release year.
                String cacheKey = buildCacheKey(contentType, playlistId, userId, imdbId,
                        item.title, item.releaseDate);
                LookupResult matchResult = getCachedMatch(cacheKey);

                // With this option set, items that have neither local rows nor a cached lookup
                // with items are left out.
                boolean requireLocal = options.hideUnavailableAndCheckItems;
                String displayTitle = item.title;
                String description;
                boolean hasLocal;
                boolean missing;
                ChannelEntry channelEntry;

                if (contentType == 1) {
                    List<?> localFilms = (List<?>) filmMap.get(imdbId);
                    hasLocal = localFilms != null && !localFilms.isEmpty();

                    // A cached lookup with items also counts as local availability when the map
                    // has none.
                    if (!hasLocal && matchResult != null) {
                        hasLocal = matchResult.hasItems();
                    }

                    // Missing means nothing is known yet: no local list and no cached lookup at
                    // all. A cached empty result is not missing.
                    missing = !hasLocal && matchResult == null;

                    if (requireLocal && !hasLocal) {
                        continue;
                    }
                    boolean hasRemoteCover = matchResult != null && matchResult.hasImages();
                    // Images come from the local list first; a cached result supplies them only
                    // when hasImages is true, and otherwise they are null.
                    String displayCover = hasLocal && localFilms != null && !localFilms.isEmpty()
                            ? firstFilmCover(localFilms)
                            : hasRemoteCover ? matchResult.cover : null;
                    String displaySerie;
                    displaySerie = hasLocal && localFilms != null && !localFilms.isEmpty()
                            ? firstFilmTitle(localFilms)
                            : hasRemoteCover ? matchResult.titleImage : null;

                    description = item.overview;
                    // The partial flag is set for a cached result with items that was not exact.
                    // Items are the local non-null films, else the cached items, else empty.
                    channelEntry = new ChannelEntry(
                            imdbId,
                            trimOrEmpty(displayTitle),
                            description,
                            item.releaseDate,
                            item.voteAverage,
                            item.posterPath,
                            item.backdropPath,
                            displayCover,
                            displaySerie,
                            hasLocal,
                            missing,
                            matchResult != null && matchResult.hasItems() && !matchResult.exactMatch,
                            contentType,
                            hasLocal && localFilms != null && !localFilms.isEmpty()
                                    ? nonNullItems(localFilms)
                                    : matchResult != null ? matchResult.items : Collections.emptyList()
                    );

                    result.add(channelEntry);
                } else {
                    // Series branch, with the same rules as films, reading serieMap and the series
                    // covers and title images.
                    List<?> localSeries = (List<?>) serieMap.get(imdbId);
                    hasLocal = localSeries != null && !localSeries.isEmpty();

                    if (!hasLocal && matchResult != null) {
                        hasLocal = matchResult.hasItems();
                    }

                    missing = !hasLocal && matchResult == null;

                    if (requireLocal && !hasLocal) {
                        continue;
                    }
                    boolean hasRemoteCover = matchResult != null && matchResult.hasImages();
                    String displayPoster = hasLocal && localSeries != null && !localSeries.isEmpty()
                            ? firstSerieCover(localSeries)
                            : hasRemoteCover ? matchResult.cover : null;
                    String displayTitle2 = hasLocal && localSeries != null && !localSeries.isEmpty()
                            ? firstSerieTitle(localSeries)
                            : hasRemoteCover ? matchResult.titleImage : null;

                    description = item.overview;
                    channelEntry = new ChannelEntry(
                            imdbId,
                            trimOrEmpty(displayTitle),
                            description,
                            item.releaseDate,
                            item.voteAverage,
                            item.posterPath,
                            item.backdropPath,
                            displayPoster,
                            displayTitle2,
                            hasLocal,
                            missing,
                            matchResult != null && matchResult.hasItems() && !matchResult.exactMatch,
                            contentType,
                            hasLocal && localSeries != null && !localSeries.isEmpty()
                                    ? nonNullItems(localSeries)
                                    : matchResult != null ? matchResult.items : Collections.emptyList()
                    );

                    result.add(channelEntry);
                }
            }
            return result;
        }
    }

    /**
     * Copies the channel, taking availability, the partial flag and the items from lookupResult.
     * When the result has images, its cover and titleImage fill the two image slots; otherwise the
     * channel's posterUrl and titleImage are carried over.
     */
    public static ChannelEntry mergeWithResult(ChannelEntry channel, LookupResult lookupResult) {
        String newTitle = lookupResult.hasImages() ? lookupResult.cover : channel.posterUrl;
        String newCover = lookupResult.hasImages() ? lookupResult.titleImage : channel.titleImage;

        return new ChannelEntry(
                channel.tmdbId,
                channel.title,
                channel.overview,
                channel.releaseDate,
                channel.rating,
                channel.backupPosterUrl,
                channel.backdropPath,
                newTitle,
                newCover,
                channel.extraUrl,
                lookupResult.hasItems(),
                false,
                lookupResult.hasItems() && !lookupResult.exactMatch,
                channel.type,
                lookupResult.items,
                channel.featurable,
                channel.addedAt,
                channel.localId
        );
    }
}
