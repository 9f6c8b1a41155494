package app.util;

import app.epg.SearchHit;

/**
 * Holds one ranked search hit with its sort keys (score, date, title, identity key, type); the
 * text keys are never null, since a null argument is stored as an empty string.
 */
public final class SearchQuery {

    public final int position;
    public final long createdAt;
    public final SearchHit hit;
    public final String title;
    public final String subtitle;
    public final String imageUrl;
    public SearchQuery(SearchHit hit, int position, long createdAt, String title, String subtitle, String imageUrl) {
        this.hit = hit;
        this.position = position;
        this.createdAt = createdAt;
        this.title = title == null ? "" : title;
        this.subtitle = subtitle == null ? "" : subtitle;
        this.imageUrl = imageUrl == null ? "" : imageUrl;
    }
}
