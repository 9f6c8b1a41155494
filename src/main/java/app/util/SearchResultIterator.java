/*
 * Walks search results one hit at a time, fetching pages lazily from the SearchOptimizer it was
 * given. Each next() call serves the buffered page first. Only when that page runs out does it
 * check that the request is still current, pick a search method from the type, and fetch the page
 * numbered by pageIndex. Iteration ends on the first empty page, or returns null while the request
 * is superseded.
 */
package app.util;

import app.epg.SearchHit;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class SearchResultIterator {

    public final SearchOptimizer repository;
    public final String type;
    public final int pageSize;
    public final long categoryId;
    public final long providerId;
    public final long requestId;
    /**
     * Position of the next hit to return within currentPage; reset to 0 whenever a new page is
     * fetched.
     */
    public int itemIndex;
    public final String filter;
    public final String query;
    public final boolean strictMatch;
    public final boolean rapidSearch;
    public final HashSet visibleGroups;
    /**
     * Page argument for the next fetch, starting at 0 and rising by one per fetch, empty fetches
     * included.
     */
    public int pageIndex;
    /**
     * Once set, every later next() returns null without touching the optimizer.
     */
    public boolean exhausted;
    public List currentPage;
    public SearchResultIterator(SearchOptimizer searchOptimizer, long providerId, HashSet visibleGroups, long requestId, long categoryId, String query, String type, int pageSize, long startedAt, String filter, boolean rapidSearch, boolean strictMatch) {
        this.repository = searchOptimizer;
        this.requestId = requestId;
        this.categoryId = categoryId;
        this.query = query;
        this.type = type;
        this.pageSize = pageSize;
        this.filter = filter;
        this.rapidSearch = rapidSearch;
        this.strictMatch = strictMatch;
        this.pageIndex = 0;
        this.itemIndex = 0;
        // An empty starting page makes the first next() call fetch page 0 at once.
        this.currentPage = Collections.emptyList();
        this.exhausted = false;
        this.providerId = providerId;
        this.visibleGroups = visibleGroups;
    }

    /**
     * Returns the next hit, or null when results are used up or the request is no longer current;
     * after a non-empty page is stored the loop returns on its next pass.
     */
    public final SearchHit next() {
        List results;
        if (this.exhausted) {
            return null;
        }
        while (true) {
            int index = this.itemIndex;
            if (index < this.currentPage.size()) {
                List list = this.currentPage;
                this.itemIndex = index + 1;
                return (SearchHit) list.get(index);
            }
            SearchOptimizer searchOptimizer = this.repository;
            // A stale request returns null without setting exhausted, so each later call checks
            // isCurrent again.
            if (!searchOptimizer.isCurrent(this.requestId)) {
                return null;
            }
            int pageNumber = this.pageIndex;
            String type = this.type;
            // A null type becomes empty, which matches no case and falls to the progressive
            // search.
            if (type == null) {
                type = "";
            }
            long categoryId = this.categoryId;
            HashSet visibleGroups = this.visibleGroups;
            long providerId = this.providerId;
            searchOptimizer.requestRefresh(categoryId, providerId, type);
            String query = this.query;
            int pageSize = this.pageSize;
            String filter = this.filter;
            boolean strictMatch = this.strictMatch;
            boolean rapidSearch = this.rapidSearch;
            // English and French labels select the same search; channels take no filter or strict
            // flag, and series and programs take no strict flag.
            switch (type) {
                case "all":
                case "tout":
                    // Only the first page uses the rapid search
                    if (rapidSearch && pageNumber == 0) {
                        results = searchOptimizer.searchFastInternal(categoryId, providerId, query, pageNumber, pageSize, filter, visibleGroups, strictMatch);
                    } else {
                        results = searchOptimizer.searchProgressiveInternal(categoryId, providerId, query, pageNumber, pageSize, filter, visibleGroups, strictMatch);
                    }
                    break;
                case "movies":
                case "films":
                    results = searchOptimizer.searchFilms(categoryId, providerId, query, pageNumber, pageSize, filter, visibleGroups, strictMatch);
                    break;
                case "series":
                case "séries":
                    results = searchOptimizer.searchSeries(categoryId, providerId, query, pageNumber, pageSize, filter, visibleGroups);
                    break;
                case "channels":
                case "chaînes tv":
                    results = searchOptimizer.searchChannels(categoryId, providerId, query, pageNumber, pageSize, visibleGroups);
                    break;
                case "programs":
                case "programmes tv":
                    results = searchOptimizer.searchPrograms(categoryId, providerId, query, pageNumber, pageSize, filter, visibleGroups);
                    break;
                default:
                    results = searchOptimizer.searchProgressiveInternal(categoryId, providerId, query, pageNumber, pageSize, filter, visibleGroups, strictMatch);
                    break;
            }
            this.pageIndex++;
            this.itemIndex = 0;
            if (results == null) {
                results = Collections.emptyList();
            }
            this.currentPage = results;
            // Only an empty page ends iteration, so a short page still triggers another fetch: if
            // fetches return 20, 20, 5 and then 0 hits, all 45 are served and the fourth fetch
            // sets exhausted.
            if (results.isEmpty()) {
                this.exhausted = true;
                return null;
            }
        }
    }
}
