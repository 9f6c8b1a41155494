/*
 * Declares search history queries per user: store, delete, prune by age, and read recent queries
 * or suggestions up to a limit.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.SearchQueryEntity;

import java.util.List;

/**
 * Search history of a user: recent queries and suggestions.
 */
public interface SearchQueryDao {

    void insertOrUpdateQuery(SearchQueryEntity query);

    void clearSearchHistory(long userId);

    void deleteQuery(long userId, String query);

    /**
     * Takes an age in days and returns a count of rows; it has no user argument.
     */
    int cleanupOldQueries(int daysOld);

    List<SearchQueryEntity> getRecentQueries(long userId, int limit);

    List<String> getQuerySuggestions(long userId, int limit);
}
