/*
 * Produces ranked search results for one playlist when get is called: films when mode is 1, series
 * otherwise. It normalizes the query, takes a year from yearText or else from the raw title,
 * tokenizes the title and keeps up to three longer tokens for substring lookups. Candidates come
 * from an exact query lookup, per-token LIKE lookups and, when needed, a whole-playlist scan,
 * merged without duplicates. They are filtered by visibility, scored with SearchHelper.scoreMatch,
 * sorted by EntityComparator and returned as a plain entity list. Every path returns a List, empty
 * when nothing qualifies.
 */
package app.content;

import android.text.TextUtils;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import app.epg.AppHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class SearchResultsSupplier implements Supplier
{
    public final SearchHelper owner;
    public final int mode;
    public final String query;
    public final String rawTitle;
    public final String yearText;
    public final long playlistId;
    /**
     * Fixed at construction and handed to the comparator, so ranking uses this moment rather than
     * the time get runs.
     */
    public final long nowMillis;

    public SearchResultsSupplier(
            SearchHelper owner,
            int mode,
            String query,
            String rawTitle,
            String yearText,
            long playlistId,
            long nowMillis)
    {
        this.owner = owner;
        this.mode = mode;
        this.query = query;
        this.rawTitle = rawTitle;
        this.yearText = yearText;
        this.playlistId = playlistId;
        this.nowMillis = nowMillis;
    }

    @Override
    public final Object get()
    {
        SearchHelper owner = this.owner;
        int mode = this.mode;
        String query = this.query;
        String rawTitle = this.rawTitle;
        String yearText = this.yearText;
        long playlistId = this.playlistId;
        long nowMillis = this.nowMillis;
        Object output;

        // Non-positive playlist ids return an immutable empty list with no database access.
        if (playlistId <= 0L) {
            output = Collections.emptyList();
        } else {
            String normalizedQuery = SearchHelper.normalizeKey(query);
            // yearText wins; the raw title is searched for a year only when yearText yields none.
            Integer year = SearchHelper.extractYear(yearText);
            if (year == null) {
                year = SearchHelper.extractYear(rawTitle);
            }
            List<String> tokens = SearchHelper.tokenize(rawTitle);
            String joinedTokens = SearchHelper.joinTokens(tokens);
            List<String> prefixCandidates;

            if (!tokens.isEmpty()) {
                // The LinkedHashSet drops repeated tokens before sorting, so one word cannot take
                // two of the three slots.
                LinkedHashSet<String> uniqueTokens = new LinkedHashSet<>(tokens);
                ArrayList<String> sortedTokens = new ArrayList<>(uniqueTokens);
                sortedTokens.sort(new androidx.media3.datasource.cache.a_2(29));

                // At most three distinct tokens of three or more characters drive the LIKE queries.
                ArrayList<String> topTokens = new ArrayList<>();
                for (String token : sortedTokens) {
                    // Tokens under three characters are skipped; e.g. sorted tokens [ab, cat, dog,
                    // eagle, fox] yield cat, dog and eagle, and the loop stops before fox.
                    if (token.length() < 3) {
                        continue;
                    }
                    topTokens.add(token);
                    if (topTokens.size() >= 3) {
                        break;
                    }
                }
                prefixCandidates = topTokens;
            } else {
                prefixCandidates = Collections.emptyList();
            }

            // The criteria are always built with mode 0, independent of this.mode; isTextSearch
            // gives the same answer for any mode.
            SearchCriteria criteria = new SearchCriteria(
                    normalizedQuery,
                    tokens,
                    joinedTokens,
                    prefixCandidates,
                    year, 0);

            // Search runs when the normalized query is non-empty or the title has tokens;
            // otherwise the result is empty.
            if (!TextUtils.isEmpty(normalizedQuery) || criteria.isTextSearch()) {
                int resultLimit;
                int index;

                // Mode 1 ranks films; every other mode ranks series.
                if (mode != 1) {
                    // Insertion order is kept, so exact-query hits come first, then per-token
                    // hits, then the full scan. Entries that share a key occupy one slot, so
                    // repeated lookups add no duplicates.
                    LinkedHashMap<String, SerieEntity> allSeries = new LinkedHashMap<>();

                    if (!TextUtils.isEmpty(normalizedQuery)) {
                        // The normalized query is passed as-is, without the % wildcards used for
                        // tokens below.
                        List<SerieEntity> exactTitleSeries = owner.database.serieDao()
                                .findSeriesByName(playlistId, normalizedQuery);
                        SearchHelper.putSeries(allSeries, exactTitleSeries);
                    }

                    if (criteria.isTextSearch()) {
                        for (String prefixer : prefixCandidates) {
                            List<SerieEntity> prefixMatches = owner.database.serieDao()
                                    .findSeriesByName(playlistId, AppHelpers.concat3("%", prefixer, "%"));
                            SearchHelper.putSeries(allSeries, prefixMatches);
                        }

                        // Falls back to every series in the playlist when the lookups found
                        // nothing or no token was long enough, leaving scoring to filter. E.g. a
                        // title made only of short words such as "up" scans the whole playlist.
                        if (allSeries.isEmpty() || prefixCandidates.isEmpty()) {
                            List<SerieEntity> playlistSeries = owner.database.serieDao()
                                    .findAllSeries(playlistId);
                            SearchHelper.putSeries(allSeries, playlistSeries);
                        }
                    }

                    if (allSeries.isEmpty()) {
                        output = Collections.emptyList();
                    } else {
                        // Caches visibility answers for this call only; all candidates share the
                        // cache.
                        HashMap<Long, Map<Long, Boolean>> visibilityCache = new HashMap<>();
                        ArrayList<ScoredSerie> remaining = new ArrayList<>();

                        for (SerieEntity candidate : allSeries.values()) {
                            if (candidate != null
                                    && owner.isSerieVisible(playlistId, candidate, visibilityCache)) {
                                // Null or hidden entries are skipped before scoring; series are
                                // scored from imdbId, titleOf and country.
                                int score = SearchHelper.scoreMatch(
                                        criteria,
                                        candidate.imdbId,
                                        SearchHelper.titleOf(candidate),
                                        candidate.country);
                                // A score of zero or less drops the candidate.
                                if (score > 0) {
                                    remaining.add(new ScoredSerie(candidate, score));
                                }
                            }
                        }

                        if (remaining.isEmpty()) {
                            output = Collections.emptyList();
                        } else {
                            // Series are sorted with kind 1 and films with kind 2, both relative
                            // to nowMillis.
                            Comparator<ScoredSerie> entityComparator =
                                    new EntityComparator(nowMillis, 1);
                            remaining.sort(entityComparator);

                            // The limit equals the list size, so every scored candidate is
                            // returned and nothing is truncated.
                            resultLimit = remaining.size();

                            ArrayList<SerieEntity> ranked = new ArrayList<>(resultLimit);
                            index = 0;
                            // Copies the entities out in sorted order, discarding the scores.
                            do {
                                if (index >= resultLimit) {
                                    output = ranked;
                                    break;
                                }
                                SerieEntity selected = remaining.get(index).serie;
                                ranked.add(selected);
                                index++;
                            } while (true);
                        }
                    }
                } else {
                    LinkedHashMap<String, FilmEntity> allFilms = new LinkedHashMap<>();

                    if (!TextUtils.isEmpty(normalizedQuery)) {
                        List<FilmEntity> exactTitleFilms = owner.database.filmDao()
                                .findByTitlePrefix(playlistId, normalizedQuery);
                        SearchHelper.putFilms(allFilms, exactTitleFilms);
                    }

                    if (criteria.isTextSearch()) {
                        for (String prefixer : prefixCandidates) {
                            List<FilmEntity> prefixMatches = owner.database.filmDao()
                                    .findByTitlePrefix(playlistId, AppHelpers.concat3("%", prefixer, "%"));
                            SearchHelper.putFilms(allFilms, prefixMatches);
                        }

                        // Same fallback as for series: the whole playlist's films when nothing
                        // matched or no token qualified.
                        if (allFilms.isEmpty() || prefixCandidates.isEmpty()) {
                            List<FilmEntity> playlistFilms = owner.database.filmDao()
                                    .findAllForPlaylist(playlistId);
                            SearchHelper.putFilms(allFilms, playlistFilms);
                        }
                    }

                    if (allFilms.isEmpty()) {
                        output = Collections.emptyList();
                    } else {
                        HashMap<Long, Map<Long, Boolean>> visibilityCache = new HashMap<>();
                        ArrayList<ScoredFilm> remaining = new ArrayList<>();

                        for (FilmEntity candidate : allFilms.values()) {
                            if (candidate != null
                                    && owner.isFilmVisible(playlistId, candidate, visibilityCache)) {
                                // Films are scored from tmdbId, name and dateSortie, in the same
                                // argument slots that series use.
                                int score = SearchHelper.scoreMatch(
                                        criteria,
                                        candidate.tmdbId,
                                        candidate.name,
                                        candidate.dateSortie);
                                if (score > 0) {
                                    remaining.add(new ScoredFilm(candidate, score));
                                }
                            }
                        }

                        if (remaining.isEmpty()) {
                            output = Collections.emptyList();
                        } else {
                            Comparator<ScoredFilm> entityComparator =
                                    new EntityComparator(nowMillis, 2);
                            remaining.sort(entityComparator);

                            resultLimit = remaining.size();

                            ArrayList<FilmEntity> ranked = new ArrayList<>(resultLimit);
                            index = 0;
                            do {
                                if (index >= resultLimit) {
                                    output = ranked;
                                    break;
                                }
                                FilmEntity selected = remaining.get(index).film;
                                ranked.add(selected);
                                index++;
                            } while (true);
                        }
                    }
                }
            } else {
                output = Collections.emptyList();
            }
        }

        // Collections.emptyList results are immutable, while ranked lists are fresh ArrayLists.
        return output;
    }
}
