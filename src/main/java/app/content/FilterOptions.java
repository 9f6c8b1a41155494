package app.content;

/**
 * One EPG source of a playlist as the EPG sources screen edits it: its saved id (null until
 * saved), XMLTV URL ({@link #filter}), label ({@link #query}), priority ({@link #sortOrder},
 * 1 first) and whether it is used.
 */
public final class FilterOptions {
    public Long profileId;
    public String filter;
    public String query;
    public int sortOrder;
    public boolean enabled = true;
}
