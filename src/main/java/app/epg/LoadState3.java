/*
 * Mutable load state: a completion flag, a page number starting at 0, and start and end times.
 */
package app.epg;

/**
 * État de chargement
 */
public final class LoadState3 {
    public boolean complete = false;
    public int page = 0;
    public long startTime;
    public long endTime;
}
