package app.async.callbacks;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

/**
 * One card of the playlist management list: the playlist, its user, whether it is the active
 * playlist and whether it is synced to the cloud; the account expiration text is loaded after the
 * card is shown (loadingText while it loads, fallbackUrl, the "not available" text, when the
 * server can't tell).
 */
public final class PlaylistCacheEntry {
    public final PlaylistEntity playlist;
    public final UserEntity user;
    public final boolean active;
    public final boolean synced;
    public final String loadingText;
    public final String fallbackUrl;
    public boolean isLoadingExpiration = true;
    public String expirationDate;
    public boolean hasErrorLoadingExpiration;

    public PlaylistCacheEntry(PlaylistEntity playlist, UserEntity user, boolean active, boolean synced,
                              String loadingText, String fallbackUrl) {
        this.playlist = playlist;
        this.user = user;
        this.active = active;
        this.synced = synced;
        this.loadingText = loadingText;
        this.fallbackUrl = fallbackUrl;
    }
}
