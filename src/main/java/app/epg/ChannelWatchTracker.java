/*
 * Records a live channel as watched by inserting one watch-history row, filled with this tracker's
 * user and playlist ids, the current time and a dirty flag, for each markWatched call. Inserts run
 * on a private single-thread executor, so they happen one at a time in call order. A failed insert
 * is only logged.
 */
package app.epg;

import android.content.Context;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes the live channels the user stayed on into the watch history (content type "LIVE", the
 * channel id as content id), off the UI thread.
 */
public final class ChannelWatchTracker {
    private final Context context;
    private final long userId;
    private final long playlistId;
    /**
     * A single thread keeps inserts in the order markWatched was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ChannelWatchTracker(Context context, long userId, long playlistId) {
        // Only the application context is kept, so a queued insert does not hold on to the calling
        // screen.
        this.context = context.getApplicationContext();
        this.userId = userId;
        this.playlistId = playlistId;
    }

    public void markWatched(ChaineTVEntity channel) {
        // A -1 user or playlist id means nothing is recorded.
        if (channel == null || userId == -1L || playlistId == -1L) {
            return;
        }
        // The id is read on the caller's thread, before the task runs.
        String contentId = String.valueOf(channel.channelId);
        executor.execute(() -> {
            try {
                WatchHistoryEntity entry = new WatchHistoryEntity();
                entry.userId = userId;
                entry.playlistId = playlistId;
                entry.contentType = "LIVE";
                entry.contentId = contentId;
                entry.watchedAt = new Date();
                entry.updatedAt = System.currentTimeMillis();
                entry.dirty = true;
                AppDatabase.getInstance(context).watchHistoryDao().insert(entry);
            } catch (Exception e) {
                Log.w("ChannelWatchTracker", "Watch history not saved for channel " + contentId, e);
            }
        });
    }
}
