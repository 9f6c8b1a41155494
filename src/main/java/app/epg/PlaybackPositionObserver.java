/*
 * Observer of Long ids that updates ChannelCache's active session and may reload the activity's
 * channels and categories. Mode 0 pairs the observed value with the session's active playlist id.
 * Any other mode pairs the active user id with the observed value and also honors a one-time skip
 * flag. A null or -1 value, or a -1 from the session manager, stops the update before anything
 * changes.
 */
package app.epg;

import androidx.lifecycle.Observer;

import app.session.SessionManager;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class PlaybackPositionObserver implements Observer {
    public final int mode;
    public final VideoPlayerActivity_TV activity;
    public final SessionManager sessionManager;

    public PlaybackPositionObserver(VideoPlayerActivity_TV videoPlayerActivity_TV, SessionManager sessionManager, int mode) {
        this.mode = mode;
        this.activity = videoPlayerActivity_TV;
        this.sessionManager = sessionManager;
    }

    @Override
    public final void onChanged(Object obj) {
        int mode = this.mode;
        SessionManager sessionManager = this.sessionManager;
        // The cast throws ClassCastException if the observed data is not a Long.
        Long l = (Long) obj;
        switch (mode) {
            case 0:
                VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
                if (l == null || l.longValue() == -1) {
                    return;
                }
                long activePlaylistId = sessionManager.getActivePlaylistId();
                if (activePlaylistId != -1) {
                    ChannelCache.setActiveSession(l.longValue(), Long.valueOf(activePlaylistId));
                    // This reload uses the activity's current playlist id, not the observed value.
                    if (videoPlayerActivity_TV.reloadOnSessionChange) {
                        long currentPlaylistId = videoPlayerActivity_TV.getCurrentPlaylistId();
                        videoPlayerActivity_TV.loadChannels(currentPlaylistId, false, true, true);
                        videoPlayerActivity_TV.loadCategories(currentPlaylistId, true, true, false);
                        return;
                    }
                    return;
                }
                return;
            default:
                VideoPlayerActivity_TV videoPlayerActivity_TV2 = this.activity;
                if (l == null || l.longValue() == -1) {
                    return;
                }
                long activeUserId = sessionManager.getActiveUserId();
                if (activeUserId != -1) {
                    ChannelCache.setActiveSession(activeUserId, l);
                    // One-shot flag: clearing it here means only the next change skips the reload.
                    // The active session has already been updated above.
                    if (videoPlayerActivity_TV2.skipNextPlaylistChange) {
                        videoPlayerActivity_TV2.skipNextPlaylistChange = false;
                        return;
                    }
                    if (videoPlayerActivity_TV2.reloadOnSessionChange) {
                        long longValue = l.longValue();
                        // useCurrentPlaylist makes the reload use the activity's current playlist
                        // id instead of the observed one.
                        if (videoPlayerActivity_TV2.useCurrentPlaylist) {
                            longValue = videoPlayerActivity_TV2.getCurrentPlaylistId();
                        }
                        videoPlayerActivity_TV2.loadChannels(longValue, false, true, true);
                        videoPlayerActivity_TV2.loadCategories(longValue, true, true, false);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
