package app.api;

import java.util.Map;

/** TMDB data for one season: its name, poster and the episodes keyed by episode number. */
public final class EpisodeMetadataUpdate {
    public final int seasonNumber;
    public final String name;
    public final String posterUrl;
    public final Map<Integer, EpisodeMetadataPatch> episodes;

    public EpisodeMetadataUpdate(int seasonNumber, String name, String posterUrl, Map<Integer, EpisodeMetadataPatch> episodes) {
        this.seasonNumber = seasonNumber;
        this.name = name;
        this.posterUrl = posterUrl;
        this.episodes = episodes;
    }
}
