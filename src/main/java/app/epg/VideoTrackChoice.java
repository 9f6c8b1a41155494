package app.epg;

import androidx.media3.common.Tracks;

/** One video track of the current tracks: its group and its index inside the group. */
public class VideoTrackChoice {
    public final Tracks.Group group;
    public final int support;

    public VideoTrackChoice(Tracks.Group group, int support) {
        this.group = group;
        this.support = support;
    }
}
