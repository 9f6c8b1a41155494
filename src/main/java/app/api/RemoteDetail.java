/*
 * All fields are final and set once by the constructor, so a built value never changes.
 */
package app.api;

/** TMDB details of a film; a field TMDB had no value for is null. */
public final class RemoteDetail {
    public final String posterUrl;
    public final String logoUrl;
    public final String summary;
    public final String releaseDate;
    /**
     * Boxed so that a missing rating or runtime is null rather than 0, which would look like a
     * real value of zero.
     */
    public final Double rating;
    public final Integer runtime;
    public final String genres;
    public final String director;
    public final String cast;
    public final String trailerKey;

    /**
     * Arguments bind by position and most of them are Strings, so swapping two of them still
     * compiles.
     */
    public RemoteDetail(String posterUrl, String logoUrl, String summary, String releaseDate, Double rating, Integer runtime, String genres, String director, String cast, String trailerKey) {
        this.posterUrl = posterUrl;
        this.logoUrl = logoUrl;
        this.summary = summary;
        this.releaseDate = releaseDate;
        this.rating = rating;
        this.runtime = runtime;
        this.genres = genres;
        this.director = director;
        this.cast = cast;
        this.trailerKey = trailerKey;
    }
}
