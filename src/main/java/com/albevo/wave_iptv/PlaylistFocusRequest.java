package com.albevo.wave_iptv;

/**
 * Pending focus request of the playlist management screen: the playlist row to focus (playlistId)
 * and the button ids to try on it, in order (buttonIds, an int[]).
 */
public final class PlaylistFocusRequest {
    public final long playlistId;
    public final Object buttonIds;

    public PlaylistFocusRequest(int[] orderedIds, long playlistId) {
        this.buttonIds = orderedIds;
        this.playlistId = playlistId;
    }
}
