package app.epg;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;

/**
 * Index d'une piste avec son format et son groupe.
 */
public final class TrackInfo {
    public final int trackIndex;
    public final Format format;
    public final Tracks.Group group;

    public TrackInfo(int trackIndex, Format format, Tracks.Group group) {
        this.trackIndex = trackIndex;
        this.format = format;
        this.group = group;
    }
}
