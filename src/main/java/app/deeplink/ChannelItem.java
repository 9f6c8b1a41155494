package app.deeplink;

import android.content.Intent;

/**
 * A TV-home deep link as SplashActivity receives it: the tv_home_* extras that
 * TvHomeVodLauncherActivity puts on the splash intent.
 */
public final class ChannelItem {
    /** tv_home_destination, e.g. "open_live", "live_channel" or a VOD destination. */
    public final String action;
    public final long userId;
    public final long playlistId;
    /** tv_home_content_id: a channel, film or series id, as text. */
    public final String channelId;
    /** tv_home_preferred_group_id, -1 when none. */
    public final long groupId;
    /** tv_home_prefer_favorites_group. */
    public final boolean favoritesOnly;
    public final long resumePositionMs;
    public final boolean shouldResume;

    public ChannelItem(String action, long userId, long playlistId, String channelId, long groupId,
                       boolean favoritesOnly, long resumePositionMs, boolean shouldResume) {
        this.action = action;
        this.userId = userId;
        this.playlistId = playlistId;
        this.channelId = channelId;
        this.groupId = groupId;
        this.favoritesOnly = favoritesOnly;
        this.resumePositionMs = resumePositionMs;
        this.shouldResume = shouldResume;
    }

    /** The deep link carried by intent, or null when it has no tv_home_destination. */
    public static ChannelItem fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        String destination = intent.getStringExtra("tv_home_destination");
        if (destination == null || destination.isEmpty()) {
            return null;
        }
        return new ChannelItem(destination,
                intent.getLongExtra("tv_home_user_id", -1L),
                intent.getLongExtra("tv_home_playlist_id", -1L),
                intent.getStringExtra("tv_home_content_id"),
                intent.getLongExtra("tv_home_preferred_group_id", -1L),
                intent.getBooleanExtra("tv_home_prefer_favorites_group", false),
                intent.getLongExtra("tv_home_resume_position_ms", 0L),
                intent.getBooleanExtra("tv_home_should_resume", false));
    }

    /** Both the user and the playlist of the link are known. */
    public boolean isComplete() {
        return userId != -1L && playlistId != -1L;
    }
}
