/*
 * Builds one search helper suggestion query from the values captured at construction and runs it
 * only when get is called, so the caller decides which thread does the work. The kind affects
 * nothing but the last flag.
 */
package fetchers;

import app.content.SearchHelper;

import java.util.function.Supplier;

/**
 * Recommendations (kind 1) or similar titles (kind 0) of a title, matched against the user's
 * playlist by the search helper.
 */
public final class PlaylistMatchSupplier implements Supplier<Object> {
    private final SearchHelper repository;
    private final int contentType;
    private final String tmdbId;
    private final long userId;
    private final long playlistId;
    private final String language;
    private final int kind;

    public PlaylistMatchSupplier(SearchHelper repository, int contentType, String tmdbId, long userId,
                                 long playlistId, String language, int kind) {
        this.repository = repository;
        this.contentType = contentType;
        this.tmdbId = tmdbId;
        this.userId = userId;
        this.playlistId = playlistId;
        this.language = language;
        this.kind = kind;
    }

    @Override
    public Object get() {
        // The flag is kind == 0: kind 0 passes true, and kind 1 or any other value passes false.
        return repository.fetchSuggestions(contentType, tmdbId, userId, playlistId, language, kind == 0);
    }
}
