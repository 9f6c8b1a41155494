package app.async.callbacks;

import java.util.Set;
import java.util.function.Predicate;

/**
 * Picks the cache keys of playlists that are no longer owned: a key starts with its playlist id,
 * and it is removed when that id is not among the owned ids (held as Long or as String). Kinds
 * 0-3 are the channel, program, film and pending-key caches, which share the rule.
 */
public final class KeyRemovalPredicate implements Predicate<String> {
    private final Set<?> ownedPlaylistIds;
    private final int kind;

    public KeyRemovalPredicate(Set<?> ownedPlaylistIds, int kind) {
        this.ownedPlaylistIds = ownedPlaylistIds;
        this.kind = kind;
    }

    @Override
    public boolean test(String key) {
        int end = 0;
        while (end < key.length() && Character.isDigit(key.charAt(end))) {
            end++;
        }
        String playlistId = key.substring(0, end);
        for (Object owned : ownedPlaylistIds) {
            if (String.valueOf(owned).equals(playlistId)) {
                return false;
            }
        }
        return true;
    }
}
