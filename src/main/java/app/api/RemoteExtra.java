/*
 * All fields are final and set once by the constructor, so a built value never changes.
 */
package app.api;

/** TMDB details of a series; a field TMDB had no value for is null. */
public final class RemoteExtra {
    public final String backdropUrl;
    public final String logoUrl;
    public final String overview;
    public final String releaseDate;
    /**
     * Boxed so that a missing rating is null rather than 0.0, which would look like a real score.
     */
    public final Double rating;
    public final String genres;
    public final String creators;
    public final String cast;
    public final String trailerKey;

    /**
     * Arguments bind by position and most of them are Strings, so swapping two still compiles.
     */
    public RemoteExtra(String backdropUrl, String logoUrl, String overview, String releaseDate, Double rating, String genres, String creators, String cast, String trailerKey) {
        this.backdropUrl = backdropUrl;
        this.logoUrl = logoUrl;
        this.overview = overview;
        this.releaseDate = releaseDate;
        this.rating = rating;
        this.genres = genres;
        this.creators = creators;
        this.cast = cast;
        this.trailerKey = trailerKey;
    }
}
