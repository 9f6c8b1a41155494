/*
 * Immutable row model. The factories set type 1 for a header, 2 for a message and 3 for a track.
 * Header and message rows carry only text and are always disabled, while track rows carry a
 * TrackInfo and a caller-chosen enabled flag.
 */
package app.epg;

public final class RowItem {
    public final int type;
    public final String text;
    public final TrackInfo detail;
    public final boolean enabled;

    public RowItem(int i, String str, TrackInfo trackInfo, boolean z) {
        this.type = i;
        this.text = str;
        this.detail = trackInfo;
        this.enabled = z;
    }

    public static RowItem header(String str) {
        return new RowItem(1, str, null, false);
    }

    public static RowItem message(String str) {
        return new RowItem(2, str, null, false);
    }

    public static RowItem track(String str, TrackInfo trackInfo, boolean z) {
        return new RowItem(3, str, trackInfo, z);
    }
}
