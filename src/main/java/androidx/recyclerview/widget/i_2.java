package androidx.recyclerview.widget;

/**
 * Pending focus request of the playlist management screen: the playlist row to focus (b) and
 * the button ids to try on it, in order (c, an int[]).
 */
public final class i_2 {
    public final long b;
    public final Object c;

    public i_2(int[] orderedIds, long playlistId) {
        this.c = orderedIds;
        this.b = playlistId;
    }
}
