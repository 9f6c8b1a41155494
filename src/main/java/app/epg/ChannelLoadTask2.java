/*
 * Finds the channel for the TV player on a background thread and then passes it to the player's UI
 * thread. The database is opened first, and if that throws, nothing else runs but the error task.
 * The channel search is a cascade that stops at the first hit. It tries by number, then by name,
 * then by the numeric stream id taken from the intent's "videoUrl" extra, and each step uses
 * primaryId before fallbackId. The current EPG program is looked up on this same thread before the
 * ChannelLoadTask is posted, and that task receives the channel even when every lookup found
 * nothing.
 */
package app.epg;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Looks up a channel and, unless {@code skipEpg} is set, its current EPG entry,
 * then hands the result to {@link VideoPlayerActivity_TV} on the UI thread.
 * A failed lookup keeps the channel found so far; a failure outside the lookups
 * runs the error task instead.
 */
public final class ChannelLoadTask2 implements Runnable {

    public final VideoPlayerActivity_TV activity;
    /**
     * A value of -1 skips only the lookup by number; the name lookup and the stream-id lookup
     * still run.
     */
    public final int channelId;
    public final long scopeId;
    public final long primaryId;
    /**
     * A value of -1, or one equal to primaryId, turns off every second query, so each step of the
     * cascade then hits the DAO once.
     */
    public final long fallbackId;
    public final String channelName;
    public final boolean skipEpg;
    public final String label;
    public final String description;
    public final String subtitleUrl;
    public final String subtitleLabel;
    public final String url;

    public ChannelLoadTask2(VideoPlayerActivity_TV activity, int channelId, long scopeId, long primaryId,
            long fallbackId, String channelName, boolean skipEpg, String label, String description,
            String subtitleUrl, String subtitleLabel, String url) {
        this.activity = activity;
        this.channelId = channelId;
        this.scopeId = scopeId;
        this.primaryId = primaryId;
        this.fallbackId = fallbackId;
        this.channelName = channelName;
        this.skipEpg = skipEpg;
        this.label = label;
        this.description = description;
        this.subtitleUrl = subtitleUrl;
        this.subtitleLabel = subtitleLabel;
        this.url = url;
    }

    @Override
    public final void run() {
        String label = this.label;
        String description = this.description;
        String subtitleUrl = this.subtitleUrl;
        String subtitleLabel = this.subtitleLabel;
        String url = this.url;

        final VideoPlayerActivity_TV activity = this.activity;

        AppDatabase db;
        try {
            db = AppDatabase.getInstance(activity);
        } catch (Exception e) {
            // When the database cannot be opened, the run ends here with no lookup, passing 0 as
            // the last error-task argument.
            activity.runOnUiThread(new BackgroundTask(activity, label, subtitleUrl, 0));
            return;
        }

        ChaineTVEntity channel = null;
        try {
            // Try by channel id, then with the fallback id
            if (channelId != -1) {
                channel = db.chaineTVDao().findByNumberAndIds(channelId, scopeId, primaryId);
                // This query runs only when the primaryId query returned null. For example,
                // primaryId 5 with fallbackId 5 would repeat the same query, so it is skipped.
                if (channel == null && fallbackId != -1L && fallbackId != primaryId) {
                    channel = db.chaineTVDao().findByNumberAndIds(channelId, scopeId, fallbackId);
                }
            }

            // Fallback 1: try by channel name
            if (channel == null && channelName != null) {
                channel = db.chaineTVDao().findFilteredByIdsAndKey(scopeId, primaryId, channelName);
                if (channel == null && fallbackId != -1L && fallbackId != primaryId) {
                    channel = db.chaineTVDao().findFilteredByIdsAndKey(scopeId, fallbackId, channelName);
                }
            }

            // Fallback 2: try by the id taken from the intent's video URL
            if (channel == null) {
                // The stream id is parsed only when both earlier searches missed. A non-numeric id
                // such as "abc" throws NumberFormatException, which is swallowed, so channel stays
                // null.
                String videoUrl = VideoPlayerActivity_TV.extractStreamId(activity.getIntent().getStringExtra("videoUrl"));
                if (videoUrl != null) {
                    try {
                        int streamId = Integer.parseInt(videoUrl);
                        channel = db.chaineTVDao().findByNumberAndIds(streamId, scopeId, primaryId);
                        if (channel == null && fallbackId != -1L && fallbackId != primaryId) {
                            channel = db.chaineTVDao().findByNumberAndIds(streamId, scopeId, fallbackId);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
            // Lookup errors end the search with the channel found so far
        }

        try {
            // findCurrentProgram may receive a null channel here. With skipEpg set, it is never
            // called and the program handed on is null.
            EPGEntity program = skipEpg ? null : activity.findCurrentProgram(channel);
            activity.runOnUiThread(new ChannelLoadTask(
                activity, channel, skipEpg,
                label, description, subtitleUrl, program,
                subtitleLabel, url));
        } catch (Exception e) {
            // A failure while finding the program, or while posting, drops any channel found and
            // shows the error task instead.
            activity.runOnUiThread(new BackgroundTask(activity, label, subtitleUrl, 0));
        }
    }
}
