package app.util;

import model.ContentItem;

/**
 * Holds one displayed search entry; title, subtitle and imageUrl are never null, since a null
 * argument is stored as an empty string.
 */
public final class SearchQuery {

    public final int position;
    public final long createdAt;
    public final ContentItem item;
    public final String title;
    public final String subtitle;
    public final String imageUrl;
    public SearchQuery(ContentItem item, int position, long createdAt, String title, String subtitle, String imageUrl) {
        this.item = item;
        this.position = position;
        this.createdAt = createdAt;
        this.title = title == null ? "" : title;
        this.subtitle = subtitle == null ? "" : subtitle;
        this.imageUrl = imageUrl == null ? "" : imageUrl;
    }
}
