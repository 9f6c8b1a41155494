/*
 * Mutable record of a name, a timestamp, two flags and a count, with no behavior.
 */
package app.epg;

/**
 * Simple data holder.
 */
public final class RecordHolder {
    public String name;
    public long timestamp;
    public boolean active;
    public int count;
    public boolean flagged;
}
