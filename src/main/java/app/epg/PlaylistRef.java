/*
 * Immutable playlist entry holding a display name, the effective playlist id, a long sort key and
 * an int stable order.
 */
package app.epg;

public final class PlaylistRef {
    public final String displayName;
    public final long effectivePlaylistId;
    public final long sortKey;
    public final int stableOrder;

    /**
     * The argument order differs from the field order: stableOrder comes before sortKey.
     */
    public PlaylistRef(String displayName, long effectivePlaylistId, int stableOrder, long sortKey) {
        this.displayName = displayName;
        this.effectivePlaylistId = effectivePlaylistId;
        this.sortKey = sortKey;
        this.stableOrder = stableOrder;
    }
}
