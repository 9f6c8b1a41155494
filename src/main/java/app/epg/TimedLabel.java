/*
 * Immutable value that pairs a label with an enabled flag and a long timestamp.
 */
package app.epg;

public final class TimedLabel {
    public final long timestamp;
    public final String label;
    public final boolean enabled;

    public TimedLabel(String label, boolean enabled, long timestamp) {
        this.timestamp = timestamp;
        this.label = label;
        this.enabled = enabled;
    }
}
