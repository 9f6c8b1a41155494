/*
 * Immutable pair of a playlist id and a clearExisting flag, both fixed at construction.
 */
package app.playlist.update;

public final class UpdateParams {
    public final long playlistId;
    public final boolean clearExisting;
    
    public UpdateParams(long playlistId, boolean clearExisting) {
        this.playlistId = playlistId;
        this.clearExisting = clearExisting;
    }
}
