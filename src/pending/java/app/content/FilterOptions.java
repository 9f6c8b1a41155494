package app.content;

/**
 * One guide (XMLTV) source of a playlist as the EPG sources screens edit it and the cloud sync
 * carries it: its stored source id, URL, position in the list, whether it is used, and its label.
 */
public final class FilterOptions {
    /** The stored source id (null for a source not saved yet). */
    public Long profileId;
    /** The guide URL. */
    public String filter;
    /** Position in the list, from 1. */
    public int sortOrder;
    public boolean enabled = true;
    /** The label shown for the source, or null. */
    public String query;
}
