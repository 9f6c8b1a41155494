package app.tracks;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;

import java.util.Set;

/**
 * A reference to a track choice, held as a pair. It names either one track of a group (the group
 * and the track index), a track format within its group (audio track menu), or a subtitle
 * language wish (the language tokens and the locale they came from).
 */
public final class GroupTrackRef {
    public final Object first;
    public final Object second;
    public final Tracks.Group group;
    public final int index;
    public final Format format;

    /** One track of a group: first is the group, second the track index. */
    public GroupTrackRef(Tracks.Group group, int index) {
        this.first = group;
        this.second = index;
        this.group = group;
        this.index = index;
        this.format = null;
    }

    /** A track format of a group: first is the format, second the group. */
    public GroupTrackRef(Format format, Tracks.Group group) {
        this.first = format;
        this.second = group;
        this.group = group;
        this.index = -1;
        this.format = format;
    }

    /** A subtitle language wish: first is the set of language tokens, second the locale. */
    public GroupTrackRef(Set<String> languages, String locale) {
        this.first = languages;
        this.second = locale;
        this.group = null;
        this.index = -1;
        this.format = null;
    }
}
