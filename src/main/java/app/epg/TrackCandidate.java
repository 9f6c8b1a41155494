/*
 * Candidate media track that pairs its group, index and format with a priority and a selected
 * flag, plus a pairwise comparison.
 */
package app.epg;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;

public final class TrackCandidate {
    public final Tracks.Group group;
    public final int groupIndex;
    public final Format format;
    public final int priority;
    public final boolean selected;

    public TrackCandidate(Tracks.Group group, int groupIndex, Format format, int priority, boolean selected) {
        this.group = group;
        this.groupIndex = groupIndex;
        this.format = format;
        this.priority = priority;
        this.selected = selected;
    }

    /**
     * The first field that differs decides. It returns true if this has the lower priority.
     * Otherwise, when comparerSelection is set, it returns true if this one is selected. After
     * that it returns true for more channels, then a higher sample rate, then a higher bitrate;
     * the last two count only when both values are known. A full tie gives false.
     */
    public final boolean isLowerQualityThan(TrackCandidate other, boolean comparerSelection) {
        if (this.priority != other.priority) {
            return this.priority < other.priority;
        }
        if (comparerSelection && this.selected != other.selected) {
            return this.selected;
        }
        if (this.format.channelCount != other.format.channelCount) {
            return this.format.channelCount > other.format.channelCount;
        }
        if (this.format.sampleRate != Format.NO_VALUE && other.format.sampleRate != Format.NO_VALUE && this.format.sampleRate != other.format.sampleRate) {
            return this.format.sampleRate > other.format.sampleRate;
        }
        if (this.format.bitrate != Format.NO_VALUE && other.format.bitrate != Format.NO_VALUE && this.format.bitrate != other.format.bitrate) {
            return this.format.bitrate > other.format.bitrate;
        }
        return false;
    }
}
