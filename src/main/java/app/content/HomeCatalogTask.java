/*
 * Runs as a Supplier whose mode picks the work: modes 0 and 1 forward to
 * SearchHelper.fetchSuggestions with its last flag false or true, and any other mode builds a home
 * catalog page for films (category 1) or series. The page build reads the user's VOD and SERIE
 * groups and derives effective LookupOptions. It may fetch four remote lists through TextCache's
 * cache and matches their ids against local films or series, honouring group visibility. Cards are
 * grouped into built-in and custom sections keyed by SectionSource, emitted in the configured
 * order, and a shuffled hero selection is drawn from them. The result is a ChannelPage, empty when
 * the user or profile id is not positive.
 */
package app.content;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.api.RemoteItem;
import app.api.TmdbApi;
import app.epg.GroupOrderComparator;
import app.zalririx.ChannelEntry;
import app.zalririx.ChannelPage;
import app.zalririx.LookupOptions;
import app.zalririx.ZalriRixSection;
import app.zalririx.SectionSource;
import app.zalririx.WaveCategory;
import app.store.ChannelListStore;
import app.util.MappingFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public final class HomeCatalogTask implements Supplier {
    /**
     * 0 and 1 call fetchSuggestions with false and true respectively; every other value, including
     * the 2 set by the TextCache constructor, builds the catalog page.
     */
    public final int mode;
    /**
     * A SearchHelper in modes 0 and 1, a TextCache otherwise; get() casts according to mode, so
     * mode and source must be paired accordingly.
     */
    public final Object source;
    public final long userId;
    public final long profileId;
    /**
     * 1 selects films; any other value takes the series paths, except the recent-releases section,
     * which needs exactly 2.
     */
    public final int category;
    /**
     * A String handed to fetchSuggestions in modes 0 and 1, the base LookupOptions in the page
     * build.
     */
    public final Object options;
    /**
     * Language tag used for remote list keys and fetches; in the page build an empty value falls
     * back to the device locale.
     */
    public final String language;

    /**
     * The tmdbLanguage argument is stored as language and the language argument as options, which
     * get() then passes to fetchSuggestions as its fifth argument.
     */
    public HomeCatalogTask(SearchHelper helper, int category, String tmdbLanguage, long userId, long profileId, String language, int mode) {
        this.mode     = mode;
        this.source   = helper;
        this.category = category;
        this.language = tmdbLanguage;
        this.userId   = userId;
        this.profileId = profileId;
        this.options  = language;
    }

    /**
     * Fixes mode at 2, so get() builds a catalog page from textCache and lookupOptions.
     */
    public HomeCatalogTask(TextCache textCache, long userId, long profileId, LookupOptions lookupOptions, int category, String language) {
        this.mode      = 2;
        this.source    = textCache;
        this.userId    = userId;
        this.profileId = profileId;
        this.options   = lookupOptions;
        this.category  = category;
        this.language  = language;
    }

    /**
     * Dispatches on mode and does all work on the calling thread, including database queries and
     * cached remote reads.
     */
    @Override
    public final Object get() {
        switch (this.mode) {
            case 0:
                String userLanguage = (String) this.options;
                return ((SearchHelper) this.source)
                        .fetchSuggestions(this.category, this.language, this.userId, this.profileId, userLanguage, false);
            case 1:
                String query = (String) this.options;
                return ((SearchHelper) this.source)
                        .fetchSuggestions(this.category, this.language, this.userId, this.profileId, query, true);
            default:
                TextCache textCache = (TextCache) this.source;
                long userId = this.userId;
                // Both ids must be positive; otherwise control skips to the final empty
                // ChannelPage.
                if (userId > 0L) {
                    long profileId = this.profileId;
                    if (profileId > 0L) {
                        AppDatabase database = textCache.database;
                        // Groups of both media types are loaded whatever the category, because
                        // applyOptions takes both lists.
                        ArrayList vodEntries = database.groupDao().listByUserType(userId, "VOD");
                        ArrayList serieEntries = database.groupDao().listByUserType(userId, "SERIE");
                        Context context = textCache.context;
                        // These effective options drive every later branch; this.options itself is
                        // not read again.
                        LookupOptions lookupOptions = ChannelListStore.applyOptions(
                                context, (LookupOptions) this.options, vodEntries, serieEntries);
                        // Both filtered lists are built, but only the one matching category feeds
                        // the custom sections.
                        List filmGroups = TextCache.filterGroups(profileId, vodEntries);
                        List serieGroups = TextCache.filterGroups(profileId, serieEntries);
                        List selectedGroups = this.category == 1 ? filmGroups : serieGroups;
                        String language = this.language;
                        // For example, a null or "" language with a device locale of French in
                        // Canada gives "fr-CA".
                        String tmdbLanguage = android.text.TextUtils.isEmpty(language)
                                ? Locale.getDefault().toLanguageTag()
                                : language;
                        // When this is false all four raw lists stay empty, so only local sections
                        // (last added, recent releases, custom groups) can have cards.
                        boolean remoteEnabled = TmdbApi.isProxyMode();
                        // Maps group ids to visibility; every later isVisible check in this method
                        // reads this map.
                        LinkedHashMap groupVisibility = textCache.loadGroupVisibility(this.category, userId, profileId);
                        List trendingRaw = Collections.emptyList();
                        List popularRaw = Collections.emptyList();
                        List topRatedRaw = Collections.emptyList();
                        List upcomingRaw = Collections.emptyList();
                        if (remoteEnabled) {
                            // Each list is fetched only when its show flag is on; a disabled list
                            // stays empty and yields an empty section later.
                            boolean upcoming = lookupOptions.showUpcoming;
                            boolean topRated = lookupOptions.showTopRated;
                            boolean popular = lookupOptions.showPopular;
                            boolean trending = lookupOptions.showTrending;
                            if (this.category == 1) {
                                if (trending) {
                                    // Cache keys combine media type, list name and language, so a
                                    // language change reads different entries; the integer tells
                                    // RemoteFetchTask which remote list to load.
                                    trendingRaw = textCache.cachedList(TextCache.buildKey("movie", "trending", tmdbLanguage), new RemoteFetchTask(tmdbLanguage, 1));
                                }
                                if (popular) {
                                    popularRaw = textCache.cachedList(TextCache.buildKey("movie", "popular", tmdbLanguage), new RemoteFetchTask(tmdbLanguage, 2));
                                }
                                if (topRated) {
                                    topRatedRaw = textCache.cachedList(TextCache.buildKey("movie", "top_rated", tmdbLanguage), new RemoteFetchTask(tmdbLanguage, 3));
                                }
                                if (upcoming) {
                                    upcomingRaw = textCache.cachedList(TextCache.buildKey("movie", "upcoming", tmdbLanguage), new RemoteFetchTask(tmdbLanguage, 4));
                                }
                            } else {
                                if (trending) {
                                    trendingRaw = textCache.cachedList(TextCache.buildKey("tv", "trending", tmdbLanguage), new RemoteFetchTask(tmdbLanguage, 5));
                                }
                                if (popular) {
                                    popularRaw = textCache.cachedList(TextCache.buildKey("tv", "popular", tmdbLanguage), new RemoteFetchTask(tmdbLanguage, 6));
                                }
                                if (topRated) {
                                    topRatedRaw = textCache.cachedList(TextCache.buildKey("tv", "top_rated", tmdbLanguage), new RemoteFetchTask(tmdbLanguage, 7));
                                }
                                if (upcoming) {
                                    // The series upcoming slot comes from either on_the_air or
                                    // airing_today, each cached under its own key.
                                    if (lookupOptions.useOnTheAirTv) {
                                        upcomingRaw = textCache.cachedList(TextCache.buildKey("tv", "on_the_air", tmdbLanguage), new RemoteFetchTask(tmdbLanguage, 8));
                                    } else {
                                        upcomingRaw = textCache.cachedList(TextCache.buildKey("tv", "airing_today", tmdbLanguage), new RemoteFetchTask(tmdbLanguage, 0));
                                    }
                                }
                            }
                        }
                        // Duplicates are removed before the cap, so with a cap of 10 the section
                        // keeps 10 distinct items when at least that many exist.
                        List trendingItems = TextCache.limit(lookupOptions.maxTrending, TextCache.distinctRemoteItems(trendingRaw));
                        List popularItems = TextCache.limit(lookupOptions.maxPopular, TextCache.distinctRemoteItems(popularRaw));
                        List topRatedItems = TextCache.limit(lookupOptions.maxTopRated, TextCache.distinctRemoteItems(topRatedRaw));
                        List upcomingItems = TextCache.limit(lookupOptions.maxUpcoming, TextCache.distinctRemoteItems(upcomingRaw));
                        // Collects the four capped lists into one map keyed by remote id, in
                        // trending, popular, top-rated, upcoming order. Its keys feed the local id
                        // lookup, and its values supply remote poster and backdrop paths for
                        // last-added films.
                        LinkedHashMap remoteItemUrls = new LinkedHashMap();
                        TextCache.putRemoteItems(remoteItemUrls, trendingItems);
                        TextCache.putRemoteItems(remoteItemUrls, popularItems);
                        TextCache.putRemoteItems(remoteItemUrls, topRatedItems);
                        TextCache.putRemoteItems(remoteItemUrls, upcomingItems);
                        // With no remote items the indexes and the hidden-id set stay empty and no
                        // id lookup is made.
                        boolean remoteItemsEmpty = remoteItemUrls.isEmpty();
                        Map filmIndex = Collections.emptyMap();
                        Map serieIndex = Collections.emptyMap();
                        Set visibleTitles = Collections.emptySet();
                        if (!remoteItemsEmpty) {
                            List allItemUrls = new ArrayList(remoteItemUrls.keySet());
                            if (this.category == 1) {
                                // A single query for all ids, scoped to the profile and user.
                                List matchedFilms = database.filmDao().findByTmdbIds(allItemUrls, profileId, userId);
                                if (matchedFilms.isEmpty()) {
                                    filmIndex = Collections.emptyMap();
                                } else {
                                    // Films in hidden groups are left out of the index. Several
                                    // visible films can share an id, so each id maps to a list in
                                    // query order.
                                    LinkedHashMap filmsByUrl = new LinkedHashMap();
                                    Iterator filmIterator = matchedFilms.iterator();
                                    while (filmIterator.hasNext()) {
                                        FilmEntity film = (FilmEntity) filmIterator.next();
                                        if (film != null && TextCache.isVisible(film.groupId, groupVisibility)) {
                                            String remoteUrl = TextCache.nullIfBlankOrZero(film.tmdbId);
                                            // Films whose id comes back null or empty from
                                            // nullIfBlankOrZero are never indexed.
                                            if (!android.text.TextUtils.isEmpty(remoteUrl)) {
                                                ((List) filmsByUrl.computeIfAbsent(remoteUrl, new MappingFunction(25))).add(film);
                                            }
                                        }
                                    }
                                    filmIndex = filmsByUrl;
                                }
                                if (matchedFilms.isEmpty()) {
                                    visibleTitles = Collections.emptySet();
                                } else {
                                    // Ids whose matches all sit in hidden groups
                                    HashSet seenVisibleUrls = new HashSet();
                                    HashSet hiddenUrls = new HashSet();
                                    Iterator filmIterator = matchedFilms.iterator();
                                    while (filmIterator.hasNext()) {
                                        FilmEntity film = (FilmEntity) filmIterator.next();
                                        if (film != null) {
                                            String remoteUrl = TextCache.nullIfBlankOrZero(film.tmdbId);
                                            if (!android.text.TextUtils.isEmpty(remoteUrl)) {
                                                if (TextCache.isVisible(film.groupId, groupVisibility)) {
                                                    seenVisibleUrls.add(remoteUrl);
                                                } else {
                                                    hiddenUrls.add(remoteUrl);
                                                }
                                            }
                                        }
                                    }
                                    // Example: id 42 matched in a hidden group and in a visible
                                    // one, id 7 only in a hidden one; after removeAll only 7
                                    // remains. When nothing is hidden, the empty set is used
                                    // directly.
                                    if (hiddenUrls.isEmpty()) {
                                        visibleTitles = Collections.emptySet();
                                    } else {
                                        hiddenUrls.removeAll(seenVisibleUrls);
                                        visibleTitles = hiddenUrls;
                                    }
                                }
                            } else {
                                // Same lookup as the film branch, against series.
                                List matchedSeries = database.serieDao().findByTmdbIds(allItemUrls, profileId, userId);
                                if (matchedSeries.isEmpty()) {
                                    serieIndex = Collections.emptyMap();
                                } else {
                                    LinkedHashMap seriesByUrl = new LinkedHashMap();
                                    Iterator serieIterator = matchedSeries.iterator();
                                    while (serieIterator.hasNext()) {
                                        SerieEntity serie = (SerieEntity) serieIterator.next();
                                        // Series are checked against their group's visibility,
                                        // as films are.
                                        if (serie != null && TextCache.isVisible(serie.groupId, groupVisibility)) {
                                            String remoteUrl = TextCache.nullIfBlankOrZero(serie.tmdbId);
                                            if (!android.text.TextUtils.isEmpty(remoteUrl)) {
                                                ((List) seriesByUrl.computeIfAbsent(remoteUrl, new MappingFunction(24))).add(serie);
                                            }
                                        }
                                    }
                                    serieIndex = seriesByUrl;
                                }
                                // Same hidden-only computation as for films: ids seen in any
                                // visible group are removed from the hidden set.
                                if (matchedSeries.isEmpty()) {
                                    visibleTitles = Collections.emptySet();
                                } else {
                                    HashSet seenVisibleUrls = new HashSet();
                                    HashSet hiddenUrls = new HashSet();
                                    Iterator serieIterator = matchedSeries.iterator();
                                    while (serieIterator.hasNext()) {
                                        SerieEntity serie = (SerieEntity) serieIterator.next();
                                        if (serie != null) {
                                            String remoteUrl = TextCache.nullIfBlankOrZero(serie.tmdbId);
                                            if (!android.text.TextUtils.isEmpty(remoteUrl)) {
                                                if (TextCache.isVisible(serie.groupId, groupVisibility)) {
                                                    seenVisibleUrls.add(remoteUrl);
                                                } else {
                                                    hiddenUrls.add(remoteUrl);
                                                }
                                            }
                                        }
                                    }
                                    if (hiddenUrls.isEmpty()) {
                                        visibleTitles = Collections.emptySet();
                                    } else {
                                        hiddenUrls.removeAll(seenVisibleUrls);
                                        visibleTitles = hiddenUrls;
                                    }
                                }
                            }
                        }
                        // Each remote list becomes cards through buildResults with the same
                        // indexes, hidden set and options, so the four sections differ only by
                        // their input items.
                        List trendingCards = textCache.buildResults(this.category, trendingItems, filmIndex, serieIndex, visibleTitles, lookupOptions, userId, profileId);
                        List popularCards = textCache.buildResults(this.category, popularItems, filmIndex, serieIndex, visibleTitles, lookupOptions, userId, profileId);
                        List topRatedCards = textCache.buildResults(this.category, topRatedItems, filmIndex, serieIndex, visibleTitles, lookupOptions, userId, profileId);
                        List upcomingCards = textCache.buildResults(this.category, upcomingItems, filmIndex, serieIndex, visibleTitles, lookupOptions, userId, profileId);
                        List lastAdded = Collections.emptyList();
                        if (lookupOptions.showLastAdded) {
                            if (this.category == 1) {
                                // The cap is applied by the query before the visibility filter, so
                                // fewer than maxLastAdded cards result when some recent films sit
                                // in hidden groups.
                                List recentFilms = database.filmDao().getRecentlyAdded(lookupOptions.maxLastAdded, userId, profileId);
                                List visibleRecentFilms;
                                if (recentFilms.isEmpty()) {
                                    visibleRecentFilms = Collections.emptyList();
                                } else {
                                    ArrayList collectedFilms;
                                    // An empty visibility map copies the list without any per-film
                                    // check.
                                    if (groupVisibility.isEmpty()) {
                                        collectedFilms = new ArrayList(recentFilms);
                                    } else {
                                        collectedFilms = new ArrayList();
                                        Iterator recentFilmIterator = recentFilms.iterator();
                                        while (recentFilmIterator.hasNext()) {
                                            FilmEntity recentFilm = (FilmEntity) recentFilmIterator.next();
                                            if (recentFilm != null && TextCache.isVisible(recentFilm.groupId, groupVisibility)) {
                                                collectedFilms.add(recentFilm);
                                            }
                                        }
                                    }
                                    visibleRecentFilms = collectedFilms;
                                }
                                if (visibleRecentFilms != null && !visibleRecentFilms.isEmpty()) {
                                    ArrayList recentCards = new ArrayList();
                                    Iterator recentFilmIterator = visibleRecentFilms.iterator();
                                    while (recentFilmIterator.hasNext()) {
                                        FilmEntity recentFilm = (FilmEntity) recentFilmIterator.next();
                                        if (recentFilm == null) {
                                            continue;
                                        } else {
                                            String recentUrl = TextCache.nullIfBlankOrZero(recentFilm.tmdbId);
                                            // Remote art is attached only when the film's id was
                                            // among this call's remote items; otherwise both paths
                                            // are null.
                                            RemoteItem remoteItem = recentUrl == null ? null : (RemoteItem) remoteItemUrls.get(recentUrl);
                                            // Each card wraps just this film and passes 1 where
                                            // series cards pass 2, matching the film cards in
                                            // custom sections.
                                            recentCards.add(new ChannelEntry(
                                                recentUrl,
                                                TextCache.trimOrEmpty(recentFilm.name),
                                                recentFilm.rating,
                                                recentFilm.backdropUrl,
                                                TextCache.parseDoubleOrZero(recentFilm.cast),
                                                remoteItem != null ? remoteItem.posterPath : null,
                                                remoteItem != null ? remoteItem.backdropPath : null,
                                                TextCache.cleanValue(recentFilm.description),
                                                TextCache.cleanValue(recentFilm.tvgId),
                                                true,
                                                1,
                                                Collections.singletonList(recentFilm)
                                            ));
                                        }
                                    }
                                    lastAdded = recentCards;
                                } else {
                                    lastAdded = Collections.emptyList();
                                }
                            } else {
                                // Series come from the first-series query, are filtered by
                                // visibility and deduplicated, then toCandidates turns them into
                                // cards using the same remote map.
                                List recentSeries = TextCache.distinctSeries(
                                        TextCache.filterVisibleSeries(groupVisibility, database.serieDao().getFirstSeriesForPlaylist(userId, profileId, lookupOptions.maxLastAdded)));
                                lastAdded = TextCache.toCandidates(remoteItemUrls, recentSeries);
                            }
                        }
                        List recentRelease = Collections.emptyList();
                        // Only category exactly 2 gets this section; a category other than 1 or 2
                        // is built as series elsewhere but leaves this section empty.
                        if (this.category == 2 && lookupOptions.showRecentReleases) {
                            List recentSeries = TextCache.distinctSeries(
                                    TextCache.filterVisibleSeries(groupVisibility, database.serieDao().getRecentReleases(userId, profileId)));
                            HashMap titleScores = new HashMap();
                            // Sorting happens before the cap, so the limit keeps the leading
                            // entries of this order; the comparator is given a fresh, empty score
                            // map.
                            recentSeries.sort(new GroupOrderComparator(titleScores, 2));
                            // A limit of zero or below means no cap. For example, 30 series with
                            // limit 12 keep the first 12 through a subList view.
                            int limit = lookupOptions.maxRecentReleases;
                            List limitedSeries = limit > 0 && recentSeries.size() > limit
                                    ? recentSeries.subList(0, limit)
                                    : recentSeries;
                            recentRelease = TextCache.toCandidates(remoteItemUrls, limitedSeries);
                        }
                        // Every built-in section gets an entry even when its list is empty. Titles
                        // are stored only for custom sections, so built-in sections receive a null
                        // title when emitted.
                        LinkedHashMap sectionCards = new LinkedHashMap();
                        LinkedHashMap sectionTitles = new LinkedHashMap();
                        sectionCards.put(SectionSource.ofSection(WaveCategory.LAST_ADDED), lastAdded);
                        sectionCards.put(SectionSource.ofSection(WaveCategory.RECENT_RELEASES), recentRelease);
                        sectionCards.put(SectionSource.ofSection(WaveCategory.TRENDING), trendingCards);
                        sectionCards.put(SectionSource.ofSection(WaveCategory.POPULAR), popularCards);
                        sectionCards.put(SectionSource.ofSection(WaveCategory.TOP_RATED), topRatedCards);
                        sectionCards.put(SectionSource.ofSection(WaveCategory.UPCOMING), upcomingCards);
                        // Custom sections come from the category's filtered groups; each group
                        // needs a positive id, visibility and its own enabled flag.
                        boolean includeCustomSections = this.category == 1 ? lookupOptions.showMovieCustomGroups : lookupOptions.showTvCustomGroups;
                        if (includeCustomSections) {
                            Iterator groupIterator = selectedGroups.iterator();
                            while (groupIterator.hasNext()) {
                                GroupEntity group = (GroupEntity) groupIterator.next();
                                if (group != null && group.getId() > 0L) {
                                    long groupId = group.getId();
                                    if (TextCache.isVisible(groupId, groupVisibility)) {
                                        if (lookupOptions.isCustomEnabled(groupId)) {
                                            List groupCards;
                                            if (this.category == 1) {
                                                // The film query is scoped by user and group only,
                                                // while the series query below also takes profileId.
                                                List groupFilms = database.filmDao().getByGroup(userId, groupId);
                                                if (groupFilms.isEmpty()) {
                                                    groupCards = Collections.emptyList();
                                                } else {
                                                    ArrayList groupFilmCards = new ArrayList();
                                                    Iterator groupFilmIterator = groupFilms.iterator();
                                                    while (groupFilmIterator.hasNext()) {
                                                        FilmEntity groupFilm = (FilmEntity) groupFilmIterator.next();
                                                        if (groupFilm != null) {
                                                            groupFilmCards.add(new ChannelEntry(
                                                                TextCache.nullIfBlankOrZero(groupFilm.tmdbId),
                                                                TextCache.trimOrEmpty(groupFilm.name),
                                                                groupFilm.rating,
                                                                groupFilm.backdropUrl,
                                                                TextCache.parseDoubleOrZero(groupFilm.cast),
                                                                null,
                                                                null,
                                                                TextCache.cleanValue(groupFilm.description),
                                                                TextCache.cleanValue(groupFilm.tvgId),
                                                                null,
                                                                true,
                                                                false,
                                                                false,
                                                                1,
                                                                Collections.singletonList(groupFilm),
                                                                true,
                                                                groupFilm.endTime,
                                                                groupFilm.id
                                                            ));
                                                        }
                                                    }
                                                    groupCards = groupFilmCards;
                                                }
                                            } else {
                                                List groupSeries = database.serieDao().getSeriesByGroupId(userId, profileId, groupId);
                                                if (groupSeries.isEmpty()) {
                                                    groupCards = Collections.emptyList();
                                                } else {
                                                    ArrayList groupSerieCards = new ArrayList();
                                                    Iterator groupSerieIterator = groupSeries.iterator();
                                                    while (groupSerieIterator.hasNext()) {
                                                        SerieEntity groupSerie = (SerieEntity) groupSerieIterator.next();
                                                        if (groupSerie != null) {
                                                            // The series card title uses backdrop when
                                                            // non-empty, else name; the series fields fill the
                                                            // same argument slots that the film cards fill.
                                                            String title = !android.text.TextUtils.isEmpty(groupSerie.backdrop)
                                                                    ? groupSerie.backdrop
                                                                    : groupSerie.name;
                                                            groupSerieCards.add(new ChannelEntry(
                                                                TextCache.nullIfBlankOrZero(groupSerie.tmdbId),
                                                                TextCache.trimOrEmpty(title),
                                                                groupSerie.providerId,
                                                                groupSerie.country,
                                                                TextCache.parseDoubleOrZero(groupSerie.url),
                                                                null,
                                                                null,
                                                                TextCache.cleanValue(groupSerie.group),
                                                                TextCache.cleanValue(groupSerie.originalTitle),
                                                                null,
                                                                true,
                                                                false,
                                                                false,
                                                                2,
                                                                Collections.singletonList(groupSerie),
                                                                true,
                                                                groupSerie.updatedAt,
                                                                groupSerie.localId
                                                            ));
                                                        }
                                                    }
                                                    groupCards = groupSerieCards;
                                                }
                                            }
                                            // A group that yields no cards gets neither a section
                                            // nor a title.
                                            if (!groupCards.isEmpty()) {
                                                SectionSource customSource = SectionSource.ofCustom(groupId);
                                                sectionCards.put(customSource, groupCards);
                                                String customName = group.getCustomName();
                                                String customHeader;
                                                // The header falls back from customName to
                                                // originalName to categoryId, then to the string
                                                // resource. Emptiness is checked before trimming, so
                                                // a value made only of spaces gives an empty header.
                                                if (!android.text.TextUtils.isEmpty(customName)) {
                                                    customHeader = customName.trim();
                                                } else {
                                                    String originalName = group.getOriginalName();
                                                    if (!android.text.TextUtils.isEmpty(originalName)) {
                                                        customHeader = originalName.trim();
                                                    } else {
                                                        String categoryId = group.getCategoryId();
                                                        if (!android.text.TextUtils.isEmpty(categoryId)) {
                                                            customHeader = categoryId.trim();
                                                        } else {
                                                            customHeader = context.getString(R.string.custom_groups_header_title);
                                                        }
                                                    }
                                                }
                                                sectionTitles.put(customSource, customHeader);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The outer loop runs once: the inner walk emits the sections, and the
                        // method returns at the end of that same pass.
                        ArrayList includedSections = new ArrayList();
                        // Sections follow the category's configured order; sections absent from
                        // that list, disabled, or without cards are not shown.
                        List sectionOrder = this.category == 1 ? lookupOptions.movieOrder : lookupOptions.tvOrder;
                        Iterator sectionIterator = sectionOrder.iterator();
                        while (true) {
                            while (sectionIterator.hasNext()) {
                                SectionSource sectionSource = (SectionSource) sectionIterator.next();
                                if (lookupOptions.isSectionEnabled(this.category, sectionSource)) {
                                    // Lookup relies on SectionSource equality, so entries in the
                                    // order list must equal the keys built with ofSection and
                                    // ofCustom.
                                    List cards = (List) sectionCards.get(sectionSource);
                                    if (cards == null || cards.isEmpty()) {
                                        continue;
                                    }
                                    includedSections.add(new ZalriRixSection(sectionSource, (String) sectionTitles.get(sectionSource), cards));
                                }
                            }
                            List featuredCards;
                            // Hero cards are built only when enabled with a positive count;
                            // otherwise the page has no featured cards.
                            if (lookupOptions.showHero && lookupOptions.heroCount > 0) {
                                // Keyed by card.key(), so a card present in several hero sources
                                // is kept once, taken from the first source in heroSources order.
                                LinkedHashMap cardOrder = new LinkedHashMap();
                                Iterator sectionIterator2 = lookupOptions.heroSources.iterator();
                                while (true) {
                                    while (sectionIterator2.hasNext()) {
                                        SectionSource sectionSource = (SectionSource) sectionIterator2.next();
                                        if (lookupOptions.isSectionEnabled(this.category, sectionSource)) {
                                            List cards = (List) sectionCards.get(sectionSource);
                                            // A missing section is skipped; hero sources are
                                            // filtered by isSectionEnabled but not by the section
                                            // order list.
                                            if (cards == null) {
                                                continue;
                                            }
                                            Iterator cardIterator = cards.iterator();
                                            while (cardIterator.hasNext()) {
                                                ChannelEntry card = (ChannelEntry) cardIterator.next();
                                                if (card != null && card.featurable) {
                                                    String cardName = card.key();
                                                    if (!cardOrder.containsKey(cardName)) {
                                                        cardOrder.put(cardName, card);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    ArrayList orderedCards = new ArrayList(cardOrder.values());
                                    // When no featurable card was found, last added is used, and
                                    // recent releases only if last added is also empty.
                                    if (orderedCards.isEmpty()) {
                                        orderedCards.addAll(lastAdded);
                                        if (orderedCards.isEmpty()) {
                                            orderedCards.addAll(recentRelease);
                                        }
                                    }
                                    // The shuffle makes the hero selection vary between calls.
                                    Collections.shuffle(orderedCards);
                                    featuredCards = new ArrayList();
                                    Iterator cardIterator = orderedCards.iterator();
                                    while (cardIterator.hasNext()) {
                                        ChannelEntry card = (ChannelEntry) cardIterator.next();
                                        // Takes at most heroCount featurable cards; fallback
                                        // entries copied in above may be non-featurable and are
                                        // skipped here.
                                        if (featuredCards.size() >= lookupOptions.heroCount) {
                                            break;
                                        }
                                        if (card.featurable) {
                                            featuredCards.add(card);
                                        }
                                    }
                                    if (featuredCards.size() < lookupOptions.heroCount) {
                                        // Top up from the local lists, skipping keys already picked
                                        ArrayList fallbackCards = new ArrayList();
                                        fallbackCards.addAll(lastAdded);
                                        fallbackCards.addAll(recentRelease);
                                        // Example: heroCount 5 with 3 picked. Fallback cards are
                                        // scanned in last-added then recent-release order,
                                        // skipping non-featurable ones and keys already held,
                                        // until 5 are held or the list ends.
                                        Iterator cardIterator2 = fallbackCards.iterator();
                                        while (true) {
                                            while (cardIterator2.hasNext()) {
                                                ChannelEntry card = (ChannelEntry) cardIterator2.next();
                                                if (featuredCards.size() >= lookupOptions.heroCount) {
                                                    break;
                                                }
                                                if (card.featurable) {
                                                    String cardName = card.key();
                                                    boolean duplicate = false;
                                                    Iterator existingCardIterator = featuredCards.iterator();
                                                    while (existingCardIterator.hasNext()) {
                                                        ChannelEntry existingCard = (ChannelEntry) existingCardIterator.next();
                                                        if (existingCard.key().equals(cardName)) {
                                                            duplicate = true;
                                                            break;
                                                        }
                                                    }
                                                    if (!duplicate) {
                                                        featuredCards.add(card);
                                                    }
                                                }
                                            }
                                            // Ends the top-up after the count is reached or the
                                            // fallback list is exhausted.
                                            break;
                                        }
                                    }
                                    // Leaves the hero loop after its single pass.
                                    break;
                                }
                            } else {
                                featuredCards = Collections.emptyList();
                            }
                            // The featured cards and the ordered sections form the page.
                            return new ChannelPage(featuredCards, includedSections);
                        }
                    }
                }
                // Reached only when the user or profile id is not positive.
                return new ChannelPage(Collections.emptyList(), Collections.emptyList());
        }
    }
}
