package app.api;

/** TMDB data for one episode of a season (runtime 0 when TMDB has none). */
public final class EpisodeMetadataPatch {
    public final int runtime;
    public final String title;
    public final String thumbUrl;
    public final String description;

    public EpisodeMetadataPatch(int runtime, String title, String thumbUrl, String description) {
        this.runtime = runtime;
        this.title = title;
        this.thumbUrl = thumbUrl;
        this.description = description;
    }
}
