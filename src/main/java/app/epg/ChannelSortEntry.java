/*
 * Pairs a list position with an optional timestamp used when sorting.
 */
package app.epg;

public final class ChannelSortEntry {
    public int position;
    public Long timestamp;
}
