package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Main-thread part of the films screen's "film watched" broadcast: when it concerns the screen's
 * user and playlist (-1 means not given), the grid's watched marks are redrawn from the saved
 * progress.
 */
public final class FilmWatchedUpdateTask implements Runnable {
    public final FilmsBroadcastReceiver receiver;
    public final long userId;
    public final long playlistId;
    public final int filmId;
    public final boolean watched;

    public FilmWatchedUpdateTask(FilmsBroadcastReceiver receiver, long userId, long playlistId, int filmId, boolean watched) {
        this.receiver = receiver;
        this.userId = userId;
        this.playlistId = playlistId;
        this.filmId = filmId;
        this.watched = watched;
    }

    @Override
    public void run() {
        FilmsActivity activity = receiver.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if ((userId != -1L && userId != activity.userId) || (playlistId != -1L && playlistId != activity.playlistId)) {
            return;
        }
        activity.refreshWatchedBadge();
    }
}
