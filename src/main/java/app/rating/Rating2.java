package app.rating;

/**
 * One parsed rating (IMDb, Rotten Tomatoes, Metacritic or TMDB): the text shown to the user,
 * such as "7.5" or "85%", and the score on a 0-100 scale that gauges and colour bands use.
 */
public final class Rating2 {
    public final String label;
    public final int percent;

    public Rating2(String label, int percent) {
        this.label = label;
        this.percent = percent;
    }
}
