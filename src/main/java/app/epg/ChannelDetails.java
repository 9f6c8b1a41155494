/*
 * Mutable holder of a program's text, time span, icon URL and play statistics; lastPlayed may be
 * null.
 */
package app.epg;

public final class ChannelDetails {
    public String title;
    public String subtitle;
    public String description;
    public String category;
    public long startTime;
    public long endTime;
    public String iconUrl;
    public Long lastPlayed; // nullable
    public int count;
}
