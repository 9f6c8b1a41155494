package app.content;

/**
 * Details of a film or series fetched from TMDB for a card (TextCache.lookupMetadata): title,
 * overview, rating and artwork. The original title and release date are not part of the lookup
 * and stay null.
 */
public final class ExternalMetadata {
    public final String title;
    public final String overview;
    public final Double rating;
    public final String posterPath;
    public final String backdropPath;
    public String originalTitle;
    public String releaseDate;

    public ExternalMetadata(String title, String overview, Double rating, String posterPath, String backdropPath) {
        this.title = title;
        this.overview = overview;
        this.rating = rating;
        this.posterPath = posterPath;
        this.backdropPath = backdropPath;
    }

    /** True when the lookup found anything to show (an empty answer carries only nulls). */
    public boolean hasData() {
        return notBlank(title) || notBlank(overview) || rating != null || notBlank(posterPath) || notBlank(backdropPath);
    }

    private static boolean notBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
