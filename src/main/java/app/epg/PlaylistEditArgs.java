/*
 * Immutable pair of an EditPlaylistActivity and a row position, passed together.
 */
package app.epg;

import com.albevo.wave_iptv.EditPlaylistActivity;

public final class PlaylistEditArgs {
    public final int position;
    public final EditPlaylistActivity activity;

    public PlaylistEditArgs(EditPlaylistActivity ac, int pos) {
        this.position = pos;
        this.activity = ac;
    }
}
