package app.api;

/** One title of a TMDB list (trending, popular, search): ids and texts as TMDB gives them. */
public final class RemoteItem {
    public final int id;
    public final String title;
    public final String overview;
    public final String releaseDate;
    public final double voteAverage;
    public final String posterPath;
    public final String backdropPath;

    public RemoteItem(int id, String title, String overview, String releaseDate, double voteAverage, String posterPath, String backdropPath) {
        this.id = id;
        this.title = title;
        this.overview = overview;
        this.releaseDate = releaseDate;
        this.voteAverage = voteAverage;
        this.posterPath = posterPath;
        this.backdropPath = backdropPath;
    }
}
