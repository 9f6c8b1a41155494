package epg;

import com.albevo.wave_iptv.AppDatabase;

import java.util.HashSet;
import java.util.Locale;

/**
 * Matches the channel attribute of an XMLTV programme to a channel of one playlist by its tvg id
 * (ids are kept trimmed and lowercased, as ChaineTVEntity.setTvgId stores them).
 */
public final class SmbClient {
    private final HashSet<String> tvgIds;

    private SmbClient(HashSet<String> tvgIds) {
        this.tvgIds = tvgIds;
    }

    /** An empty resolver when the database is null, the id is not positive or the query fails. */
    public static SmbClient forPlaylist(AppDatabase database, long playlistId) {
        HashSet<String> ids = new HashSet<>();
        if (database != null && playlistId > 0L) {
            try {
                for (String id : database.chaineTVDao().listFilteredById(playlistId)) {
                    if (id != null && !id.trim().isEmpty()) {
                        ids.add(id.trim().toLowerCase(Locale.ROOT));
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return new SmbClient(ids);
    }

    /** The channel key for rawId, or null when no channel of the playlist has that tvg id. */
    public String resolveChannel(String rawId) {
        if (rawId == null) {
            return null;
        }
        String key = rawId.trim().toLowerCase(Locale.ROOT);
        return !key.isEmpty() && tvgIds.contains(key) ? key : null;
    }
}
