/*
 * Plain mutable holder of a URL, name, login pair, timestamp, sort order and a nullable row id.
 */
package app.epg;

public final class CachedItem {
    public String url;
    public String name;
    public String username;
    public String password;
    public long timestamp;
    public int sortOrder;
    public Long rowId;
}
