/*
 * Captures one track of a media3 track group: the group, its underlying media track group, the
 * track index and the support level read at construction.
 */
package app.epg;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;

public final class TrackGroupInfo {
    public final Tracks.Group group;
    public final TrackGroup trackGroup;
    public final int index;
    public final int support;

    public TrackGroupInfo(Tracks.Group group, int index) {
        this.group = group;
        this.trackGroup = group.getMediaTrackGroup();
        this.index = index;
        this.support = group.getTrackSupport(index);
    }
}
