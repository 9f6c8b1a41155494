/*
 * Reads a list from the playlist DAO on the calling thread and posts it, with the active playlist
 * id, to the given handler. Optionally it then shuts down the executor it was passed.
 */
package app.epg;

import android.os.Handler;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public final class FilmsLoadRunnable implements Runnable {

    public final FilmsActivity activity;

    public final ExecutorService executor;
    public final long categoryId;
    /**
     * When true, run calls executor.shutdown after posting its result. Tasks already queued still
     * finish, and no new ones are accepted.
     */
    public final boolean shutdownAfter;
    public final Handler handler;

    public FilmsLoadRunnable(FilmsActivity activity, long categoryId, Handler handler, boolean shutdownAfter, ExecutorService executor) {
        this.activity = activity;
        this.categoryId = categoryId;
        this.handler = handler;
        this.shutdownAfter = shutdownAfter;
        this.executor = executor;
    }

    /**
     * Loads the category's items from the database and posts them, together
     * with the active playlist id, to the handler.
     */
    @Override
    public final void run() {
        ArrayList mm;

        // Any database exception becomes an empty list, so the handler is always posted to.
        try {
            mm = activity.database.playlistDao()
                    .listByUser(categoryId);
        } catch (Exception e) {
            // fall back to an empty list
            mm = new ArrayList<>();

        }
        // Read after the list, on the same thread as the load.
        final long playlistId = activity.playlistProvider.getActivePlaylistId();

        handler.post(new androidx.media3.exoplayer.video.k_2(activity, mm, playlistId, 4));
        if (shutdownAfter) {
            executor.shutdown();
        }
    }

}
