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
    /** TMDB poster, the fallback of posterUrl. */
    public final String backupPosterUrl;
    public final String backdropPath;
    /** Poster of the matched playlist title. */
    public final String posterUrl;
    public final String titleImage;
    /** The playlist holds the title. */
    public final boolean available;
    /** The title was looked for in the playlist and not found. */
    public final boolean missing;
    /** The playlist match is by a close name only: the user should check it. */
    public final boolean pendingCheck;
    public final int type;
    public final List items;

    public ChannelEntry(String tmdbId, String title, String overview, String releaseDate, double rating,
                        String backupPosterUrl, String backdropPath, String posterUrl, String titleImage,
                        boolean available, boolean missing, boolean pendingCheck, int type, List items) {
        this.tmdbId = tmdbId;
        this.title = title;
        this.overview = overview;
        this.releaseDate = releaseDate;
        this.rating = rating;
        this.backupPosterUrl = backupPosterUrl;
        this.backdropPath = backdropPath;
        this.posterUrl = posterUrl;
        this.titleImage = titleImage;
        this.available = available;
        this.missing = missing;
        this.pendingCheck = pendingCheck;
        this.type = type;
        this.items = items == null ? Collections.emptyList() : items;
    }

    public ChannelEntry(String tmdbId, String title, String overview, String releaseDate, double rating,
                        String backupPosterUrl, String backdropPath, String posterUrl, String titleImage,
                        boolean available, int type, List items) {
        this(tmdbId, title, overview, releaseDate, rating, backupPosterUrl, backdropPath, posterUrl, titleImage,
                available, !available, false, type, items);
    }

    // --- j-corerest: catalogue cards (HomeCatalogTask) ---
    /** A second link of the card; the catalogue passes none. */
    public String extraUrl;
    /** Whether the card may be picked for the hero row. */
    public boolean featurable;
    /** Time stamp and local id of the playlist row a local card was built from. */
    public long addedAt;
    public int localId;

    public ChannelEntry(String tmdbId, String title, String overview, String releaseDate, double rating,
                        String backupPosterUrl, String backdropPath, String posterUrl, String titleImage, String extraUrl,
                        boolean available, boolean missing, boolean pendingCheck, int type, List items,
                        boolean featurable, long addedAt, int localId) {
        this(tmdbId, title, overview, releaseDate, rating, backupPosterUrl, backdropPath, posterUrl, titleImage,
                available, missing, pendingCheck, type, items);
        this.extraUrl = extraUrl;
        this.featurable = featurable;
        this.addedAt = addedAt;
        this.localId = localId;
    }

    /** Identity of the card's title across sections: type and TMDB id, else type and lower-case title. */
    public String key() {
        if (tmdbId != null && !tmdbId.trim().isEmpty()) {
            return type + ":" + tmdbId.trim();
        }
        return type + ":title:" + (title == null ? "" : title.trim().toLowerCase(java.util.Locale.ROOT));
    }

    // --- app-services (app.epg.ZalriRixClickListener kind 4, the hero's watch button) ---

    /** A live channel card: it plays with no parental check. No card builder sets it yet. */
    public boolean live;
    /** A card of a locked title: it opens only after the parental PIN. No card builder sets it yet. */
    public boolean locked;
}
