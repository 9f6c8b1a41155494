package fetchers;

import android.text.TextUtils;

import app.api.TmdbApi;

import java.util.function.Supplier;

import moreinfo.TrailerResult;

/**
 * Remote part of the more-info screen, run off the main thread: kind 1 fetches the credits
 * (TmdbCredits), kind 0 the trailer (TrailerResult). Content type 1 is a film, 2 a series.
 */
public final class RemoteDataSupplier implements Supplier<Object> {
    private final String tmdbId;
    private final String language;
    private final int contentType;
    private final int kind;

    public RemoteDataSupplier(String tmdbId, String language, int contentType, int kind) {
        this.tmdbId = tmdbId;
        this.language = language;
        this.contentType = contentType;
        this.kind = kind;
    }

    @Override
    public Object get() {
        String mediaType = contentType == 2 ? "tv" : "movie";
        if (kind == 1) {
            return TmdbApi.fetchCredits(mediaType, tmdbId, language);
        }
        String key = TmdbApi.fetchTrailerKey(tmdbId, mediaType, language);
        return new TrailerResult(key, TextUtils.isEmpty(key) ? null : "https://www.youtube.com/watch?v=" + key);
    }
}
