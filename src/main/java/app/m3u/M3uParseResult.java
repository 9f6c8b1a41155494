package app.m3u;

import java.util.ArrayList;

/**
 * Result of parsing an M3U stream (the parser, the onboarding import and the playlist updater use
 * it): channels, films, series, episodes (each an app.m3u.M3uEntry holding the items), errors the
 * error messages and entryCount the number of entries read.
 */
public final class M3uParseResult {
    public final int entryCount;
    public final Object channels;
    public final Object films;
    public final Object series;
    public final Object episodes;
    public final Object errors;

    public M3uParseResult(Object channels, Object films, Object series, Object episodes, ArrayList<String> errors, int entryCount) {
        this.channels = channels;
        this.films = films;
        this.series = series;
        this.episodes = episodes;
        this.errors = errors;
        this.entryCount = entryCount;
    }
}
