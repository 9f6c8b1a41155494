/*
 * Mutable holder for one content item's display fields, timing and session.
 */
package app.epg;

public final class ContentMeta {
    public String title;
    public String subtitle;
    public String imageUrl;
    public int rank;
    public long startMs;
    public long endMs;
    public Long sessionId;
}
