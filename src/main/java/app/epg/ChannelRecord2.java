/*
 * Mutable holder of program text, start and end times, and play statistics.
 */
package app.epg;

public final class ChannelRecord2 {
    public String title;
    public String subtitle;
    public String description;
    public long startTime;
    public long endTime;
    public Long lastPlayed; // nullable
    public int count;
}
