/*
 * Resolves the channel entity for an EPG entry from its channel key, as a Callable whose result is
 * that channel or null. Each mode first asks the DAO for a match scoped to both the user and the
 * playlist. It then falls back to a lookup by key alone, reaching the database through the owning
 * SearchResultAdapter.
 */
package app.epg;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;

import java.util.concurrent.Callable;

/**
 * Looks up the channel of an EPG entry for SearchResultAdapter, falling back to any channel with that id.
 */
public final class ChannelEpgLookup2 implements Callable {
    public final int mode;
    public final SearchResultAdapter owner;
    public final long userId;
    public final long playlistId;
    public final EPGEntity epgEntry;

    public ChannelEpgLookup2(SearchResultAdapter owner, long userId, long playlistId, EPGEntity epgEntry, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.userId = userId;
        this.playlistId = playlistId;
        this.epgEntry = epgEntry;
    }

    @Override
    public final Object call() {
        switch (mode) {
            case 0:
                // The scoped lookup is skipped when either id is -1, which leaves null and forces
                // the key-only fallback.
                ChaineTVEntity swappedChannel = this.userId != -1L && this.playlistId != -1L ?
                        (ChaineTVEntity)this.owner.database.chaineTVDao().findByIdsAndKey(this.playlistId, this.userId, this.epgEntry.channel) : null;
                // findByKey ignores user and playlist, so a scoped miss can return a channel from
                // outside them.
                return swappedChannel != null ? swappedChannel : this.owner.database.chaineTVDao().findByKey(this.epgEntry.channel);
            default:
                // Same two-step lookup as mode 0, but the user id is passed first here where mode
                // 0 passes the playlist id first.
                ChaineTVEntity localChannel = this.userId != -1L && this.playlistId != -1L ?
                        (ChaineTVEntity)this.owner.database.chaineTVDao().findByIdsAndKey(this.userId, this.playlistId, this.epgEntry.channel) : null;
                return localChannel != null ? localChannel : this.owner.database.chaineTVDao().findByKey(this.epgEntry.channel);
        }
    }
}
