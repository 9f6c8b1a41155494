/*
 * Immutable outcome of saving a playlist: a success flag, the user and playlist ids, and an error
 * message, each set once in the constructor and read through getters.
 */
package com.albevo.wave_iptv.util;

public class PlaylistSaveResult {
    private final boolean success;
    private final long userId;
    private final long playlistId;
    private final String errorMessage;

    public PlaylistSaveResult(boolean success, long userId, long playlistId, String errorMessage) {
        this.success = success;
        this.userId = userId;
        this.playlistId = playlistId;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() { return success; }
    public long getUserId() { return userId; }
    public long getPlaylistId() { return playlistId; }
    public String getErrorMessage() { return errorMessage; }
}
