/*
 * Captures one track of a media3 Tracks.Group: the group, its media TrackGroup, the track index
 * and that track's support level, all read once at construction.
 */
package app.epg;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;

public final class SubtitleTrackItem {
        
        public final Tracks.Group group;
        public final TrackGroup trackGroup;
        public final int index;
        public final int support;
        
        public SubtitleTrackItem(
                final Tracks.Group group,
                final int index
        ) {
            this.group = group;
            this.trackGroup = group.getMediaTrackGroup();
            this.index = index;
            this.support = group.getTrackSupport(index);
        }
}
