/*
 * Plain mutable holder of start and end times, a track index and an enabled flag.
 */
package app.epg;

public final class ResumeInfo {
    public long startTime;
    public long endTime;
    public int trackIndex;
    public boolean enabled;
}
