package app.playlist;

import android.os.SystemClock;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Playlists that the playlist screen is deleting: a delete in progress (pendingDeletions, hidden
 * from the list and from expiration lookups) and the time of the last delete asked for each id
 * (lastDeletedAt, elapsedRealtime), so that a repeated delete of the same card is ignored.
 */
public final class ActivePlaylistRegistry {
    /** A second delete of the same playlist within this many milliseconds is ignored. */
    public static final long RECENT_DELETE_MS = 3000L;

    public static final Set<Long> pendingDeletions = ConcurrentHashMap.newKeySet();
    public static final Map<Long, Long> lastDeletedAt = new ConcurrentHashMap<>();

    private ActivePlaylistRegistry() {}

    public static boolean isPendingDeletion(long playlistId) {
        return pendingDeletions.contains(playlistId);
    }

    public static boolean isRecentlyDeleted(long playlistId) {
        Long at = lastDeletedAt.get(playlistId);
        return at != null && SystemClock.elapsedRealtime() - at < RECENT_DELETE_MS;
    }

    /** True while the playlist is being deleted: nothing more is loaded for it. */
    public static boolean isRegistered(long playlistId) {
        return isPendingDeletion(playlistId);
    }
}
