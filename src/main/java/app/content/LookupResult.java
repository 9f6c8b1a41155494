package app.content;

import java.util.Collections;
import java.util.List;

/**
 * Result of a local match lookup (TextCache.findMatches): the matched films or series best first,
 * whether the best one matched by id, and the first usable cover and title image among them.
 */
public final class LookupResult {
    public final List items;
    public final boolean exactMatch;
    public final String cover;
    public final String titleImage;

    public LookupResult(List items, boolean exactMatch, String cover, String titleImage) {
        this.items = items == null ? Collections.emptyList() : items;
        this.exactMatch = exactMatch;
        this.cover = cover;
        this.titleImage = titleImage;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public boolean hasImages() {
        return cover != null || titleImage != null;
    }
}
