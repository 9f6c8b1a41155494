/*
 * Runs the player's history save off the main thread. It inserts the prepared row through the
 * activity's database DAO, then asks the SyncManager singleton for a HISTORY sync of the given
 * user and playlist. Content type and id are kept only for the log line.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import app.remotesync.SyncManager;
import app.remotesync.SyncType;

/**
 * Background save of a watch-history row built by the player (kind 1: the early save made
 * during playback), followed by a HISTORY sync request of the user's playlist.
 */
public final class WatchHistoryTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final WatchHistoryEntity entry;
    public final long userId;
    public final long playlistId;
    public final String contentType;
    public final String contentId;
    public final int kind;

    public WatchHistoryTask(VideoPlayerActivity activity, WatchHistoryEntity entry, long userId, long playlistId,
                            String contentType, String contentId, int kind) {
        this.activity = activity;
        this.entry = entry;
        this.userId = userId;
        this.playlistId = playlistId;
        this.contentType = contentType;
        this.contentId = contentId;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The sync request follows the insert, so an exception from the insert skips it. Failures
        // of either step are only logged here and never propagate to the caller.
        try {
            activity.database.watchHistoryDao().insert(entry);
            SyncManager.getInstance(activity.getApplicationContext())
                    .requestSync(userId, playlistId, SyncType.HISTORY, false);
            Log.d("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Historique enregistré: " + contentType + " " + contentId);
        } catch (Exception e) {
            Log.e("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Erreur sauvegarde historique", e);
        }
    }
}
