/*
 * Holds a user id and a playlist id together; isValid is true only when neither equals the -1
 * sentinel.
 */
package app.session;

public final class UserPlaylistPair {
    public final long userId;
    public final long playlistId;

    public UserPlaylistPair(long userId, long playlistId) {
        this.userId = userId;
        this.playlistId = playlistId;
    }

    public boolean isValid() {
        return userId != -1L && playlistId != -1L;
    }
}
