/*
 * Matches titles and builds TMDB-based suggestions for the film and series library. Static helpers
 * normalize and tokenize titles, then score a candidate against SearchCriteria in tiers, with an
 * id match ranked highest. The instance methods use the database to work out group visibility.
 * They also turn a remote recommendations or similar list into ChannelEntry rows joined with local
 * FilmEntity or SerieEntity copies. fetchSuggestions takes the remote list, removes duplicate ids,
 * keeps at most 20, and loads local copies by those ids. It then splits the copies into visible
 * and hidden through per-call visibility caches and builds entries in the remote order.
 */
package app.content;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.RemoteItem;
import app.api.TmdbApi;
import app.epg.AppPrefs;
import app.zalririx.ChannelEntry;
import app.util.AppPreferences;
import app.util.SearchOptimizer;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SearchHelper {

    /**
     * Matches four-digit years from 1900 to 2099 as whole words.
     */
    public static final Pattern YEAR_PATTERN = Pattern.compile("\\b(19|20)\\d{2}\\b");
    public static final Pattern NON_ALNUM_PATTERN = Pattern.compile("[^\\p{L}\\p{Nd}]+");
    /**
     * Whole-token season and episode markers such as s01e02 or s1e100.
     */
    public static final Pattern SEASON_EPISODE_PATTERN = Pattern.compile("^s\\d{1,2}e\\d{1,3}$");
    /**
     * A short lowercase tag of two to four letters followed by a pipe, at the start or after
     * whitespace, such as "fr | ".
     */
    public static final Pattern TAG_PREFIX_PATTERN = Pattern.compile("(^|\\s)[a-z]{2,4}\\s*\\|\\s*");
    /**
     * Quality, release and language words that tokenize drops so that they never count as title
     * matches.
     */
    public static final HashSet<String> IGNORED_TOKENS = new HashSet<>();

    static {
        Collections.addAll(
                IGNORED_TOKENS,
                "hd",
                "fhd",
                "uhd",
                "sd",
                "4k",
                "8k",
                "hdr",
                "dv",
                "x264",
                "x265",
                "h264",
                "h265",
                "hevc",
                "hdrip",
                "brrip",
                "bluray",
                "webrip",
                "webdl",
                "web",
                "rip",
                "proper",
                "extended",
                "remastered",
                "uncut",
                "repack",
                "multi",
                "vf",
                "vostfr",
                "vo",
                "saison",
                "season",
                "episode",
                "ep"
        );
    }

    public final AppDatabase database;

    public final ExecutorService executor = Executors.newFixedThreadPool(4);

    public SearchHelper(@NonNull Application application) {
        database = AppDatabase.getInstance(application.getApplicationContext());
    }

    public static void putFilms(
            @NonNull LinkedHashMap<String, FilmEntity> target,
            @Nullable List<FilmEntity> source
    ) {
        if (source == null || source.isEmpty()) return;
        for (FilmEntity film : source) {
            if (film == null) continue;
            // The key joins userId, endTime and id; putIfAbsent keeps the first film seen for a
            // key and ignores later duplicates.
            String key = film.userId + ":" + film.endTime + ":" + film.id;
            target.putIfAbsent(key, film);
        }
    }

    public static void putSeries(
            @NonNull LinkedHashMap<String, SerieEntity> target,
            @Nullable List<SerieEntity> source
    ) {
        if (source == null || source.isEmpty()) return;
        for (SerieEntity serie : source) {
            if (serie == null) continue;
            // Same rule as putFilms, with the key built from userId, updatedAt and id.
            String key = serie.userId + ":" + serie.updatedAt + ":" + serie.id;
            target.putIfAbsent(key, serie);
        }
    }

    /**
     * Returns 0 for no match and a positive score otherwise. In descending order the tiers are
     * 4000 for an id match, 1800 for equal joined tokens, 1500 for a single equal token, about
     * 1000 and up for strong overlap, about 800 and up for wide query overlap, and about 720 and
     * up for containment.
     */
    public static int scoreMatch(
            @NonNull SearchCriteria criteria,
            @Nullable String candidate,
            @Nullable String literal,
            @Nullable String inferredTitle
    ) {
        // An identical id outranks any title-based score.
        String normalizedCandidate = normalizeKey(candidate);
        String normalizedQuery = criteria.query;
        if (!TextUtils.isEmpty(normalizedQuery)
                && !TextUtils.isEmpty(normalizedCandidate)
                && normalizedQuery.equals(normalizedCandidate)) {
            return 4000;
        }
        // Searches that are not text searches can only match by id.
        if (!criteria.isTextSearch()) return 0;
        if (TextUtils.isEmpty(literal)) return 0;
        // A year in inferredTitle takes priority over one in the literal title; a year that
        // differs from the requested one rejects the candidate outright.
        Integer yearHint = extractYear(inferredTitle);
        if (yearHint == null) {
            yearHint = extractYear(literal);
        }
        Integer requestedYear = criteria.year;
        if (requestedYear != null && yearHint != null && !requestedYear.equals(yearHint)) {
            return 0;
        }

        List<String> candidateTokens = tokenize(literal);
        if (candidateTokens.isEmpty()) return 0;
        String candidateJoined = joinTokens(candidateTokens);
        if (candidateJoined.isEmpty()) return 0;

        int bonus = 0;
        // A matching year adds 80 to whichever tier succeeds below.
        if (requestedYear != null && yearHint != null && requestedYear.equals(yearHint)) {
            bonus += 80;
        }

        String queryJoined = criteria.joinedTerms;
        // Example: equal joined tokens with a matching year score 1800 + 80 = 1880.
        if (queryJoined.equals(candidateJoined)) {
            bonus += 1800;
            return Math.max(bonus, 1);
        }

        // Duplicate candidate tokens collapse in the set, but candidateCoverage still divides by
        // the full token count.
        Set<String> candidateSet = new LinkedHashSet<>(candidateTokens);
        List<String> queryTerms = criteria.terms;
        int matches = 0;
        for (String term : queryTerms) {
            if (candidateSet.contains(term)) matches++;
        }
        if (matches == 0) return 0;
        if (queryTerms.size() == 1 && candidateTokens.size() == 1 && queryTerms.get(0).equals(candidateTokens.get(0))) {
            bonus += 1500;
            return Math.max(bonus, 1);
        }

        float queryCoverage = matches / (float) queryTerms.size();
        float candidateCoverage = matches / (float) candidateTokens.size();
        float coverage = Math.min(queryCoverage, candidateCoverage);

        // Example: terms [dark, knight, rises] and candidate tokens [the, dark, knight, rises]
        // give 3 matches, with coverages 1.0 and 0.75. The score is 1000 + 360 + round(150) =
        // 1510, plus 80 because "the dark knight rises" contains "dark knight rises", for 1590.
        if (matches >= 2 && queryCoverage >= 0.6f && candidateCoverage >= 0.6f) {
            int score = 1000 + (matches * 120) + Math.round(coverage * 200);
            if (queryJoined.contains(candidateJoined) || candidateJoined.contains(queryJoined)) {
                score += 80;
            }
            return Math.max(score + bonus, 1);
        }
        // Catches long candidates. For example, 3 of 4 terms matched against 8 tokens gives a
        // query coverage of 0.75 and a candidate coverage of 0.375, so the score is 800 + 270 +
        // round(45) = 1115.
        if (matches >= 3 && queryCoverage >= 0.5f) {
            int score = 800 + (matches * 90) + Math.round(coverage * 120);
            return Math.max(score + bonus, 1);
        }
        // Last tier: two shared terms plus one joined string containing the other; otherwise the
        // candidate scores 0.
        if (matches >= 2 && (queryJoined.contains(candidateJoined) || candidateJoined.contains(queryJoined))) {
            int score = 720 + (matches * 80);
            return Math.max(score + bonus, 1);
        }
        return 0;
    }

    @Nullable
    public static Integer extractYear(@Nullable String source) {
        if (TextUtils.isEmpty(source)) return null;
        Matcher matcher = YEAR_PATTERN.matcher(source);
        Integer result = null;
        // Every match overwrites the result, so the last year wins: "Blade Runner 2049 (2017)"
        // gives 2017.
        while (matcher.find()) {
            String value = matcher.group();
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return result;
    }

    public static boolean isVisible(@Nullable Long groupId, @NonNull Map<Long, Boolean> visibility) {
        // A null or non-positive group id, or a group absent from the map, counts as visible; only
        // an explicit false hides an item.
        if (groupId == null || groupId <= 0L) return true;
        Boolean value = visibility.get(groupId);
        return value == null || Boolean.TRUE.equals(value);
    }

    @NonNull
    public static String joinTokens(@NonNull List<String> tokens) {
        if (tokens.isEmpty()) return "";
        StringBuilder builder = new StringBuilder();
        for (String token : tokens) {
            if (TextUtils.isEmpty(token)) continue;
            if (builder.length() > 0) builder.append(' ');
            builder.append(token);
        }
        return builder.toString();
    }

    @Nullable
    public static String nullIfBlank(@Nullable String value) {
        if (TextUtils.isEmpty(value)) return null;
        String trimmed = value.trim();
        if (trimmed.isEmpty()) return null;
        // The literal words "null" and "n/a", in any case, are treated as missing values.
        if ("null".equalsIgnoreCase(trimmed) || "n/a".equalsIgnoreCase(trimmed)) return null;
        return trimmed;
    }

    @Nullable
    public static String normalizeKey(@Nullable String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        // Unlike nullIfBlank, "0" counts as no key here, while "n/a" is kept.
        if (trimmed.isEmpty() || "0".equals(trimmed) || "null".equalsIgnoreCase(trimmed)) return null;
        return trimmed;
    }

    @NonNull
    public static String languageOrDefault(@Nullable String language) {
        if (!TextUtils.isEmpty(language)) return language;
        // Falls back to the device locale as a language tag, such as "en-US".
        return Locale.getDefault().toLanguageTag();
    }

    @NonNull
    public static String titleOf(@NonNull SerieEntity serie) {
        // A non-empty backdrop field is returned in place of name, trimmed.
        if (!TextUtils.isEmpty(serie.backdrop)) return trimOrEmpty(serie.backdrop);
        return trimOrEmpty(serie.name);
    }

    @NonNull
    public static String trimOrEmpty(@Nullable String value) {
        return TextUtils.isEmpty(value) ? "" : value.trim();
    }

    @NonNull
    public static <T> List<T> nonNullItems(@Nullable List<T> source) {
        // Returns an immutable empty list for null or empty input, and a new list otherwise.
        if (source == null || source.isEmpty()) return Collections.emptyList();
        List<T> result = new ArrayList<>();
        for (T item : source) {
            if (item != null) result.add(item);
        }
        return result;
    }

    @NonNull
    public static List<String> tokenize(@Nullable String value) {
        String normalized = SearchOptimizer.normalize(value);
        if (normalized.isEmpty()) return Collections.emptyList();
        // Example: if normalize gives "fr | the matrix 1999 1080p hd", the tag is stripped and the
        // cleaned text splits into the, matrix, 1999, 1080p and hd. Only [the, matrix] survive the
        // filters below.
        String cleaned = TAG_PREFIX_PATTERN.matcher(normalized).replaceAll(" ");
        cleaned = cleaned.replace('|', ' ');
        cleaned = NON_ALNUM_PATTERN.matcher(cleaned).replaceAll(" ");
        cleaned = cleaned.trim().replaceAll("\\s+", " ");
        if (cleaned.isEmpty()) return Collections.emptyList();
        String[] parts = cleaned.split(" ");
        List<String> tokens = new ArrayList<>();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) continue;
            // Single-character parts are dropped, as are ignored words, season or episode markers,
            // resolutions such as 720p, and years.
            if (part.length() <= 1) continue;
            if (IGNORED_TOKENS.contains(part)) continue;
            if (SEASON_EPISODE_PATTERN.matcher(part).matches()) continue;
            if (part.matches("\\d{3,4}p")) continue;
            if (part.matches("(19|20)\\d{2}")) continue;
            tokens.add(part);
        }
        return tokens;
    }

    public final boolean isFilmVisible(
            long userId,
            @NonNull FilmEntity film,
            @NonNull HashMap<Long, Map<Long, Boolean>> cache
    ) {
        // endTime is both the cache key and the playlistId argument passed to loadGroupVisibility,
        // and fileSize is the group id checked in the resulting map. A non-positive endTime counts
        // as visible without any query.
        long groupId = film.endTime;
        if (groupId <= 0L) return true;
        Map<Long, Boolean> visibility = cache.get(groupId);
        if (visibility == null) {
            // The cache is filled once per key, so films sharing an endTime cost only one set of
            // visibility queries.
            visibility = loadGroupVisibility(1, userId, groupId);
            cache.put(groupId, visibility);
        }
        return isVisible(film.fileSize, visibility);
    }

    public final boolean isSerieVisible(
            long userId,
            @NonNull SerieEntity serie,
            @NonNull HashMap<Long, Map<Long, Boolean>> cache
    ) {
        // The series version of isFilmVisible loads SERIE groups, keyed by updatedAt and checked
        // by lastWatched.
        long groupId = serie.updatedAt;
        if (groupId <= 0L) return true;
        Map<Long, Boolean> visibility = cache.get(groupId);
        if (visibility == null) {
            visibility = loadGroupVisibility(2, userId, groupId);
            cache.put(groupId, visibility);
        }
        return isVisible(serie.lastWatched, visibility);
    }

    @NonNull
    public final List<ChannelEntry> fetchSuggestions(
            int mediaType,
            @Nullable String tmdbId,
            long userId,
            long playlistId,
            @Nullable String language,
            boolean groupedBySimilar
    ) {
        boolean proxyEnabled = TmdbApi.isProxyMode();
        // An empty list is returned unless proxy mode is on, tmdbId is non-empty, and both the
        // user id and the playlist id are positive.
        if (!proxyEnabled || TextUtils.isEmpty(tmdbId) || userId <= 0L || playlistId <= 0L) {
            return Collections.emptyList();
        }
        String effectiveLanguage = languageOrDefault(language);
        List<RemoteItem> remote;
        // mediaType 1 queries movies and any other value queries tv; groupedBySimilar true asks
        // for "recommendations", false for "similar".
        if (mediaType == 1) {
            remote = groupedBySimilar
                    ? TmdbApi.fetchMediaListForId("movie", tmdbId, "recommendations", effectiveLanguage)
                    : TmdbApi.fetchMediaListForId("movie", tmdbId, "similar", effectiveLanguage);
        } else {
            remote = groupedBySimilar
                    ? TmdbApi.fetchMediaListForId("tv", tmdbId, "recommendations", effectiveLanguage)
                    : TmdbApi.fetchMediaListForId("tv", tmdbId, "similar", effectiveLanguage);
        }
        // Null items and ids of zero or less are dropped and duplicate ids removed before the
        // 20-item cap, so up to 20 distinct items remain.
        List<RemoteItem> limited = nonNullRemote(remote);
        if (limited.isEmpty()) return Collections.emptyList();
        if (limited.size() > 20) {
            limited = new ArrayList<>(limited.subList(0, 20));
        }
        List<String> ids = new ArrayList<>();
        for (RemoteItem item : limited) {
            ids.add(String.valueOf(item.id));
        }
        Map<String, List<FilmEntity>> filmMap = Collections.emptyMap();
        Map<String, List<SerieEntity>> serieMap = Collections.emptyMap();
        Set<String> excluded = Collections.emptySet();
        if (mediaType == 1) {
            // Only local films whose TMDB id is among the remote ids are loaded for this playlist
            // and user.
            List<FilmEntity> summaries = database.filmDao().findByTmdbIds(ids, playlistId, userId);
            AppPreferences grouped = groupFilmSummaries(summaries, userId, playlistId);
            filmMap = (Map<String, List<FilmEntity>>) grouped.matches;
            excluded = (Set<String>) grouped.excluded;
        } else {
            List<SerieEntity> summaries = database.serieDao().findByTmdbIds(ids, playlistId, userId);
            AppPrefs grouped = groupSerieSummaries(summaries, userId, playlistId);
            serieMap = (Map<String, List<SerieEntity>>) grouped.matches;
            excluded = (Set<String>) grouped.excluded;
        }
        if (limited.isEmpty()) {
            return Collections.emptyList();
        }
        List<ChannelEntry> finalResults = new ArrayList<>();
        for (RemoteItem item : limited) {
            if (item == null) continue;
            String remoteKey = String.valueOf(item.id);
            // Ids whose local copies are all hidden are skipped. Ids with no local copy are still
            // returned, with hasDetail false and an empty detail list.
            if (excluded.contains(remoteKey)) continue;
            String title = item.title;
            if (mediaType == 1) {
                List<FilmEntity> matches = filmMap.get(remoteKey);
                boolean hasDetail = matches != null && !matches.isEmpty();
                String description = null;
                String absolutePath = null;
                // The description and the tvgId each come from the first match that has a
                // non-blank value, following the EntityComparator order set during grouping.
                if (matches != null) {
                    for (FilmEntity match : matches) {
                        if (match == null) continue;
                        String candidateDescription = nullIfBlank(match.description);
                        if (!TextUtils.isEmpty(candidateDescription)) {
                            description = candidateDescription;
                            break;
                        }
                    }
                    for (FilmEntity match : matches) {
                        if (match == null) continue;
                        String candidateLink = nullIfBlank(match.tvgId);
                        if (!TextUtils.isEmpty(candidateLink)) {
                            absolutePath = candidateLink;
                            break;
                        }
                    }
                }
                String cleanTitle = trimOrEmpty(title);
                List<FilmEntity> detailItems = nonNullItems(matches);
                finalResults.add(new ChannelEntry(
                        remoteKey,
                        cleanTitle,
                        item.posterPath,
                        item.releaseDate,
                        item.voteAverage,
                        item.overview,
                        item.backdropPath,
                        description,
                        absolutePath,
                        hasDetail,
                        mediaType,
                        detailItems
                ));
            } else {
                List<SerieEntity> matches = serieMap.get(remoteKey);
                boolean hasDetail = matches != null && !matches.isEmpty();
                String group = null;
                String backdrop = null;
                if (matches != null) {
                    for (SerieEntity match : matches) {
                        if (match == null) continue;
                        // For series, the entry's two detail fields are filled from the first
                        // non-blank group and the first non-blank originalTitle among the matches.
                        String candidateGroup = nullIfBlank(match.group);
                        if (!TextUtils.isEmpty(candidateGroup)) {
                            group = candidateGroup;
                            break;
                        }
                    }
                    for (SerieEntity match : matches) {
                        if (match == null) continue;
                        String candidateBackdrop = nullIfBlank(match.originalTitle);
                        if (!TextUtils.isEmpty(candidateBackdrop)) {
                            backdrop = candidateBackdrop;
                            break;
                        }
                    }
                }
                String cleanTitle = trimOrEmpty(title);
                List<SerieEntity> detailItems = nonNullItems(matches);
                finalResults.add(new ChannelEntry(
                        remoteKey,
                        cleanTitle,
                        item.posterPath,
                        item.releaseDate,
                        item.voteAverage,
                        item.overview,
                        item.backdropPath,
                        group,
                        backdrop,
                        hasDetail,
                        mediaType,
                        detailItems
                ));
            }
        }
        // Results keep the remote order, minus the hidden ids.
        return finalResults;
    }

    @NonNull
    public final LinkedHashMap<Long, Boolean> loadGroupVisibility(int mediaType, long userId, long playlistId) {
        GroupDao groupDao = database.groupDao();
        GroupVisibilityDao visibilityDao = database.groupVisibilityDao();
        String type = mediaType == 1 ? "VOD" : "SERIE";
        List<GroupEntity> groups = groupDao.listByOriginalName(playlistId, type);
        List<GroupEntity> tree = groupDao.listForUserByType(userId, playlistId, type);
        Map<Long, Boolean> visibility = visibilityDao.mapVisibility(userId);
        LinkedHashMap<Long, Boolean> result = new LinkedHashMap<>();
        for (GroupEntity group : groups) {
            if (group == null) continue;
            Long id = group.getId();
            Boolean override = visibility.get(id);
            result.put(id, override != null ? override : group.isVisible());
        }
        for (GroupEntity group : tree) {
            if (group == null) continue;
            Long id = group.getId();
            Boolean override = visibility.get(id);
            result.put(id, override != null ? override : group.isVisible());
        }
        if (!visibility.isEmpty()) {
            for (Map.Entry<Long, Boolean> entry : visibility.entrySet()) {
                // Overrides for ids that neither list returned are still added, without replacing
                // entries set above.
                result.putIfAbsent(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    @NonNull
    private AppPreferences groupFilmSummaries(
            @NonNull List<FilmEntity> summaries,
            long userId,
            long playlistId
    ) {
        if (summaries.isEmpty()) {
            // An empty result is returned when there are no summaries.
            return new AppPreferences(Collections.emptyMap(), Collections.emptySet(), false, 16);
        }
        // The visibility cache lives only for this call.
        HashMap<Long, Map<Long, Boolean>> visibilityCache = new HashMap<>();
        LinkedHashMap<String, List<FilmEntity>> grouped = new LinkedHashMap<>();
        HashSet<String> visibleKeys = new HashSet<>();
        Set<String> hiddenKeys = new HashSet<>();
        for (FilmEntity film : summaries) {
            if (film == null) continue;
            // Films are grouped by TMDB id, with normalizeKey applied, and entries without a
            // usable key are dropped.
            String key = normalizeKey(film.tmdbId);
            if (TextUtils.isEmpty(key)) continue;
            // One TMDB id can end up in both sets when some of its copies are visible and others
            // hidden; the subtraction below resolves that in favour of visible.
            if (isFilmVisible(userId, film, visibilityCache)) {
                grouped.computeIfAbsent(key, k -> new ArrayList<>()).add(film);
                visibleKeys.add(key);
            } else {
                hiddenKeys.add(key);
            }
        }
        if (grouped.isEmpty()) {
            // When every copy is hidden, the hidden keys are still returned so that
            // fetchSuggestions can skip those remote ids.
            return new AppPreferences(Collections.emptyMap(), hiddenKeys, false, 16);
        }
        for (List<FilmEntity> items : grouped.values()) {
            // The sort decides which copy's description and tvgId fetchSuggestions picks first.
            items.sort(new EntityComparator(playlistId, 3));
        }
        // Keys found only in hidden groups are left out of the results.
        hiddenKeys.removeAll(visibleKeys);
        if (hiddenKeys.isEmpty()) {
            hiddenKeys = Collections.emptySet();
        }
        return new AppPreferences(grouped, hiddenKeys, false, 16);
    }

    @NonNull
    private AppPrefs groupSerieSummaries(
            @NonNull List<SerieEntity> summaries,
            long userId,
            long playlistId
    ) {
        if (summaries.isEmpty()) {
            return new AppPrefs(Collections.emptyMap(), Collections.emptySet(), 16);
        }
        HashMap<Long, Map<Long, Boolean>> visibilityCache = new HashMap<>();
        LinkedHashMap<String, List<SerieEntity>> grouped = new LinkedHashMap<>();
        HashSet<String> visibleKeys = new HashSet<>();
        Set<String> hiddenKeys = new HashSet<>();
        for (SerieEntity serie : summaries) {
            if (serie == null) continue;
            // Series are grouped by TMDB id, with normalizeKey applied.
            String key = normalizeKey(serie.tmdbId);
            if (TextUtils.isEmpty(key)) continue;
            // Mirrors the film grouping, with visibility decided by isSerieVisible and no extra
            // flag passed to the result.
            if (isSerieVisible(userId, serie, visibilityCache)) {
                grouped.computeIfAbsent(key, k -> new ArrayList<>()).add(serie);
                visibleKeys.add(key);
            } else {
                hiddenKeys.add(key);
            }
        }
        if (grouped.isEmpty()) {
            return new AppPrefs(Collections.emptyMap(), hiddenKeys, 16);
        }
        for (List<SerieEntity> items : grouped.values()) {
            // The series sort uses mode 0 where the film sort uses mode 3.
            items.sort(new EntityComparator(playlistId, 0));
        }
        // Keys left only in hidden groups stay excluded from the suggestions.
        hiddenKeys.removeAll(visibleKeys);
        if (hiddenKeys.isEmpty()) {
            hiddenKeys = Collections.emptySet();
        }
        return new AppPrefs(grouped, hiddenKeys, 16);
    }

    @NonNull
    private List<RemoteItem> nonNullRemote(@Nullable List<RemoteItem> remote) {
        if (remote == null || remote.isEmpty()) return Collections.emptyList();
        // The first item seen for each id is kept, and the LinkedHashMap preserves the remote
        // order.
        LinkedHashMap<Integer, RemoteItem> map = new LinkedHashMap<>();
        for (RemoteItem item : remote) {
            if (item == null) continue;
            if (item.id <= 0) continue;
            map.putIfAbsent(item.id, item);
        }
        return new ArrayList<>(map.values());
    }
}
