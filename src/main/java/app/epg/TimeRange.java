/*
 * Immutable span from start to end with a label and an int type. The constructor takes label,
 * start, type and end in that order, and of() fixes type to 1.
 */
package app.epg;

public final class TimeRange {
    public final long start;
    public final long end;
    public final String label;
    public final int type;

    public TimeRange(String label, long start, int type, long end) {
        this.start = start;
        this.end = end;
        this.label = label;
        this.type = type;
    }

    public static TimeRange of(long start, long end, String label) {
        return new TimeRange(label, start, 1, end);
    }
}
