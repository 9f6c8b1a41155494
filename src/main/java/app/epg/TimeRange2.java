/*
 * Immutable start and end pair, and the constructor does not check that start comes before end.
 */
package app.epg;

public final class TimeRange2 {

    public final long start;
    public final long end;

    public TimeRange2(long start, long end) {

        this.start = start;
        this.end = end;
    }
}
