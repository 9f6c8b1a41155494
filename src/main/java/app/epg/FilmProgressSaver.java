/*
 * Persists a film's playback state off the UI thread. It upserts a FilmProgressEntity in up to
 * three attempts, waiting 200 then 400 ms while the database reports it is locked, and requests a
 * PLAYBACK_PROGRESS sync on success. Whatever that outcome, a position of at least 60000 ms adds a
 * MOVIE row to the watch history and requests a HISTORY sync. When watched is true,
 * VideoPlayerTask mode 2 is posted on the activity handler.
 */
package app.epg;

import android.database.sqlite.SQLiteDatabaseLockedException;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.Date;

import app.remotesync.SyncManager;
import app.remotesync.SyncType;

/**
 * Sauvegarde en arrière-plan de la progression d'un film (MOVIE), puis de l'historique de
 * visionnage si la position atteint une minute.
 */
public final class FilmProgressSaver implements Runnable {

    public final VideoPlayerActivity activity;
    public final int filmId;
    /**
     * Stored as the progress value and as the history's durationWatched; position only decides
     * whether history is written.
     */
    public final long progress;
    public final long duration;
    public final boolean watched;
    public final long position;

    public FilmProgressSaver(VideoPlayerActivity activity, int filmId, long progress, long duration, boolean watched, long position) {
        this.activity = activity;
        this.filmId = filmId;
        this.progress = progress;
        this.duration = duration;
        this.watched = watched;
        this.position = position;
    }

    @Override
    public void run() {
        VideoPlayerActivity a = activity;
        int fId = filmId;
        long prog = progress;
        long dur = duration;
        boolean finished = watched;
        long capturedPosition = position;

        Log.d("VideoPlayerActivity", new StringBuilder("savePlaybackProgressWithBroadcast (Executor Film) - Début sauvegarde pour FilmID: ")
                .append(fId).append(" User: ").append(a.userId).append(" Playlist: ").append(a.playlistId).toString());

        try {
            AppDatabase db = AppDatabase.getInstance(a.getApplicationContext());

            FilmProgressEntity p = new FilmProgressEntity(a.userId, a.playlistId, fId, prog, dur, finished);

            Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Préparation upsert FilmProgress: " +
                  "FilmID=" + p.getFilmId() + " Prog=" + p.getProgress() + " Dur=" + p.getDuration() + " Vu=" + p.isWatched());

            // Trace: attempt 1 locked, sleep 200 ms; attempt 2 locked, sleep 400 ms; attempt 3
            // locked, final error logged with no sleep. At most 600 ms are spent waiting.
            int maxRetries = 3;
            long baseDelayMs = 200;
            boolean saved = false;

            // Nouvelle tentative avec délai doublé tant que la base est verrouillée
            for (int retry = 1; retry <= maxRetries; retry++) {
                try {
                    db.filmProgressDao().upsertProgress(p);
                } catch (SQLiteDatabaseLockedException e) {
                    Log.w("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Tentative " + retry + "/" + maxRetries +
                          " - BDD verrouillée, retry dans " + baseDelayMs + "ms");
                    if (retry < maxRetries) {
                        // An interrupt restores the thread's interrupt flag and stops retrying,
                        // leaving saved false.
                        try { Thread.sleep(baseDelayMs); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); break; }
                        baseDelayMs *= 2;
                    } else {
                        Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Échec final après " + maxRetries + " tentatives", e);
                    }
                    // Skips the success steps below and moves to the next attempt, or leaves the
                    // loop after the last one.
                    continue;

                } catch (Exception e) {
                    Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Erreur non-SQLite", e);
                    // Any other exception ends the loop at once with no retry.
                    break;
                }

                // Reached only when upsertProgress returned normally.
                Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Upsert FilmProgress réussi pour FilmID: " + fId);
                SyncManager.getInstance(a.getApplicationContext())
                    .requestSync(a.userId, a.playlistId, SyncType.PLAYBACK_PROGRESS, false);
                a.getApplicationContext().getApplicationContext();
                saved = true;
                break;
            }

            // The history step below still runs when the progress save failed.
            if (!saved) {
                Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Impossible de sauvegarder après " + maxRetries + " tentatives");
            }

            // SAUVEGARDE DANS L'HISTORIQUE
            boolean shouldSaveHistory = capturedPosition >= 60000L;

            if (shouldSaveHistory) {
                try {
                    WatchHistoryEntity h = new WatchHistoryEntity();
                    h.userId = a.userId;
                    h.playlistId = a.playlistId;
                    h.contentType = "MOVIE";
                    h.contentId = String.valueOf(fId);
                    h.watchedAt = new Date();
                    h.durationWatched = prog;
                    h.totalDuration = dur;
                    h.isFinished = finished;

                    h.updatedAt = System.currentTimeMillis();
                    h.isDeleted = false;
                    h.dirty = true;

                    db.watchHistoryDao().insert(h);
                    SyncManager.getInstance(a.getApplicationContext())
                        .requestSync(a.userId, a.playlistId, SyncType.HISTORY, false);
                    a.getApplicationContext().getApplicationContext();
                } catch (Exception e) {
                    // A history failure is only logged; the watched post below still runs.
                    Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Erreur sauvegarde historique", e);
                }
            }

            if (watched) {
                a.handler.post(new VideoPlayerTask(a, fId, 2));
            }

        } catch (Exception e) {
            // Catches failures outside the retry loop, such as AppDatabase.getInstance; the end
            // log still runs afterwards.
            Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Erreur sauvegarde BDD", e);
        }

        Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Film) - Fin sauvegarde pour FilmID: " + fId);
    }
}
