package app.epg;

import java.util.LinkedHashSet;

/**
 * One EPG source URL of the advanced EPG sources screen (EpgSourcesLoadTask): the normalised URL
 * in query, the labels the playlists gave it in selectedIds, and the names of the playlists that
 * use it in pendingIds, each in insertion order without duplicates.
 */
public final class EpgSourceGroup {
    public String query = "";
    public final LinkedHashSet<String> selectedIds = new LinkedHashSet<>();
    public final LinkedHashSet<String> pendingIds = new LinkedHashSet<>();
}
