package app.epg;

/**
 * Cached value row. rowId is boxed, so it can be null.
 */
public final class CachedValueRecord {
    public long id;
    public String source;
    public String value;
    public Long rowId;
    public String key;
    /** Nullable second column of a guide index row (see EPGDao.findInRange). */
    public Long lastModified;
}
