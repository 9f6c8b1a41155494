package app.epg;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import java.util.List;

/**
 * Groups a video track group, the indices of its matching tracks and the best of their Formats
 * into one value.
 */
public final class TrackCandidate2 {
    public final Tracks.Group group;
    public final List<Integer> trackIndex;
    public final Format format;

    public TrackCandidate2(Tracks.Group group, List<Integer> trackIndex, Format format) {
        this.group = group;
        this.trackIndex = trackIndex;
        this.format = format;
    }
}
