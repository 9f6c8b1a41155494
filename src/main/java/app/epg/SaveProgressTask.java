/*
 * Saves playback progress for the player's current film to the database on run. It writes the
 * position and the duration, then marks the film watched when finishing and not yet watched, then
 * logs. The numbers come from the constructor, while the user, playlist and film are read from the
 * activity when the task runs.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class SaveProgressTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final long currentPositionValue;
    public final long durationValue;
    public final boolean isFinishing;
    public final long safeDurationValue;

    @Override // java.lang.Runnable
    public final void run() {
        String[] stringTable = VideoPlayerActivity.subtitleKeywords;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        videoPlayerActivity.getClass();
        AppDatabase database;
        try {
            // If getting the database or either update throws, run returns, skipping the watched
            // mark and the log.
            database = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext());
            // Both updates key on user, playlist and film id; if either one throws, nothing else
            // is done.
            database.filmDao().updateProgress(videoPlayerActivity.userId, videoPlayerActivity.playlistId, videoPlayerActivity.film.id, this.currentPositionValue);
            // The stored duration is safeDurationValue, not durationValue.
            database.filmDao().updateDuration(videoPlayerActivity.userId, videoPlayerActivity.playlistId, videoPlayerActivity.film.id, this.safeDurationValue);
        } catch (Exception e) {
            return;
        }
        try {
            // This branch reads the in-memory watched flag, which the task itself never sets.
            if (this.isFinishing && !videoPlayerActivity.film.watched) {
                FilmDao filmDao = database.filmDao();
                filmDao.markWatched(videoPlayerActivity.film.id, videoPlayerActivity.userId, videoPlayerActivity.playlistId);
            }
            Log.d("VideoPlayerActivity", "Progression du film sauvegardée dans la base de données - FilmID=" + videoPlayerActivity.currentIndex + ", Progress=" + this.durationValue + "/" + this.safeDurationValue);
        } catch (Exception e) {
            // Saving progress is best effort
        }
    }

    /**
     * Argument order is position, safe duration, finishing flag, then duration, which differs from
     * the field order; the two long durations are easy to swap.
     */
    public SaveProgressTask(VideoPlayerActivity videoPlayerActivity, long currentPositionValue, long safeDurationValue, boolean isFinishing, long durationValue) {
        this.activity = videoPlayerActivity;
        this.currentPositionValue = currentPositionValue;
        this.safeDurationValue = safeDurationValue;
        this.isFinishing = isFinishing;
        this.durationValue = durationValue;
    }
}
