package app.zalririx;

import java.util.Collections;
import java.util.List;

/**
 * One My Wave card: a TMDB title (or a playlist title) with its artwork, and the playlist films
 * or series it matched (items). type is 1 for films, 2 for series.
 */
public final class ChannelEntry {
    public final String tmdbId;
    public final String title;
    public final String overview;
    public final String releaseDate;
    public final double rating;
    public final String posterPath;
    public final String backdropPath;
    public final String cover;
    public final String titleImage;
    /** The playlist holds the title. */
    public final boolean available;
    /** The title was looked for in the playlist and not found. */
    public final boolean missing;
    /** The playlist match is by a close name only. */
    public final boolean approximate;
    public final int type;
    public final List items;

    public ChannelEntry(String tmdbId, String title, String overview, String releaseDate, double rating,
                        String posterPath, String backdropPath, String cover, String titleImage,
                        boolean available, boolean missing, boolean approximate, int type, List items) {
        this.tmdbId = tmdbId;
        this.title = title;
        this.overview = overview;
        this.releaseDate = releaseDate;
        this.rating = rating;
        this.posterPath = posterPath;
        this.backdropPath = backdropPath;
        this.cover = cover;
        this.titleImage = titleImage;
        this.available = available;
        this.missing = missing;
        this.approximate = approximate;
        this.type = type;
        this.items = items == null ? Collections.emptyList() : items;
    }

    public ChannelEntry(String tmdbId, String title, String overview, String releaseDate, double rating,
                        String posterPath, String backdropPath, String cover, String titleImage,
                        boolean available, int type, List items) {
        this(tmdbId, title, overview, releaseDate, rating, posterPath, backdropPath, cover, titleImage,
                available, !available, false, type, items);
    }
}
