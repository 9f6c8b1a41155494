package app.epg;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;

/**
 * Groups a track group, its track info and the chosen Format into one value.
 */
public final class TrackCandidate2 {
    public final Tracks.Group group;
    public final q8.k1_2 trackInfo;
    public final Format format;

    public TrackCandidate2(Tracks.Group group, q8.k1_2 trackInfo, Format format) {
        this.group = group;
        this.trackInfo = trackInfo;
        this.format = format;
    }
}
