/*
 * Mutable holder that pairs a URL with a millisecond timestamp.
 */
package app.epg;

public final class PlaybackPosition {

    public PlaybackPosition() {
    }

    public String url;
    public long timestampMs;
}
