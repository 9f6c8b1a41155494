package app.content;

/**
 * One live channel of the EPG assignment screens: its id and group (null when it has none), its
 * name and tvg-id, how many guide mappings it has, and its preferred EPG source (id, name, and
 * whether only that source is used).
 */
public final class UserPrefs {
    public int channelId;
    public Long groupId;
    public String channelName;
    public String tvgId;
    public int mappingCount;
    public Long sourceId;
    public boolean strict;
    public String preferredSourceName;
}
