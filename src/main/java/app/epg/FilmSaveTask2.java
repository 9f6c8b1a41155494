/*
 * Stores a film's playback values in the database and, when asked, marks the film once, then tells
 * the player activity through its handler.
 */
package app.epg;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class FilmSaveTask2 implements Runnable {
    public final long flags;
    public final long progress;
    public final boolean shouldMark;
    public final boolean alreadyMarked;
    public final VideoPlayerActivity activity;
    public final int filmId;

    public FilmSaveTask2(VideoPlayerActivity videoPlayerActivity, int i, long j, long j2, boolean z, boolean z2) {

        this.activity = videoPlayerActivity;
        this.filmId = i;
        this.flags = j;
        this.progress = j2;
        this.shouldMark = z;
        this.alreadyMarked = z2;
    }

    @Override
    public final void run() {
        int i = this.filmId;
        String[] keys = VideoPlayerActivity.subtitleKeywords;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        AppDatabase database = AppDatabase.getInstance(videoPlayerActivity.getApplicationContext());
        // The flags field is what updateProgress receives and the progress field is what
        // updateDuration receives, both keyed by the activity's user and playlist.
        database.filmDao().updateProgress(videoPlayerActivity.userId, videoPlayerActivity.playlistId, i, this.flags);
        database.filmDao().updateDuration(videoPlayerActivity.userId, videoPlayerActivity.playlistId, i, this.progress);
        // The mark is set only when requested and not already set, so repeated saves don't repeat
        // it; the follow-up is posted to the activity's handler rather than run here.
        if (this.shouldMark && !this.alreadyMarked) {
            database.filmDao().setFavorite(i, videoPlayerActivity.userId, videoPlayerActivity.playlistId);
            videoPlayerActivity.handler.post(new VideoPlayerTask(videoPlayerActivity, i, 5));
        }
    }
}
