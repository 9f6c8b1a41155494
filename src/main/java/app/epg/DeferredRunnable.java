/*
 * Background task with two branches chosen by kind. Kind 0 looks up saved playback progress for a
 * film between two longs and adds resume extras to the launch intent when the film is partly
 * watched. It then posts the launch to the UI thread and shuts down the executor it was handed.
 * Kind 1 inserts a watch-history row, requests a history sync and logs the outcome. The DAO calls
 * in both branches run on whichever thread calls run(), which is why kind 0 hops to the UI thread
 * before launching.
 */
package app.epg;

import android.content.Intent;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import app.remotesync.SyncManager;
import app.remotesync.SyncType;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.concurrent.ExecutorService;

/**
 * One Runnable class serves two unrelated jobs (film launch, watch history; the app creates
 * only kind 0); kind picks the branch and fixes how target,
 * entry, payload and extra must be cast, so the constructor argument types have to match the kind.
 */
public final class DeferredRunnable implements Runnable
{
    public final int kind;
    public final Object target;
    public final Object entry;
    public final Object payload;
    public final Object extra;

    /**
     * In kind 0, the first bound passed to findProgress. In kind 1, the first long passed to
     * requestSync.
     */
    public final long startMs;

    /**
     * In kind 0, the second bound passed to findProgress, which the constructor receives as
     * position. In kind 1, the second long passed to requestSync.
     */
    public final long endMs;

    /**
     * Fixes kind to 0. The stored Objects are then a FilmsActivity, a FilmEntity, an Intent and an
     * ExecutorService, which is exactly what run() casts them to.
     */
    public DeferredRunnable(FilmsActivity activity, long posterArg, long position, FilmEntity filmEntryArg, Intent intentArg, ExecutorService executor)
    {
        kind = 0;
        this.target = activity;
        this.startMs = posterArg;
        this.endMs = position;
        this.entry = filmEntryArg;
        this.payload = intentArg;
        this.extra = executor;
    }

    /**
     * General form. The caller must pass objects whose types match the casts of the chosen kind,
     * or run() throws ClassCastException.
     */
    public DeferredRunnable(Object target, Object entry, long startMs, long endMs,
                     Object payload, Object extra, int kind)
    {
        this.kind = kind;
        this.target = target;
        this.entry = entry;
        this.startMs = startMs;
        this.endMs = endMs;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run()
    {
        final Object owner = target;
        final Object extraArg = extra;
        final Object payloadArg = payload;
        final Object entryArg = entry;

        switch (kind)
        {
            case 0:
                { final long startArg = startMs; final long endArg = endMs;
            FilmEntity filmEntry = (FilmEntity) entryArg;
            Intent intent = (Intent) payloadArg;
            DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
            FilmsActivity activity = (FilmsActivity) owner;
            // Any failure in the lookup is swallowed, so the film still launches, just without
            // resume extras.
            try {
                FilmProgressEntity progress = activity.database.filmProgressDao().findProgress(filmEntry.id, startArg, endArg);
                // Resume extras are added only for positive, unfinished progress. A missing row, a
                // zero position or a watched film leaves the intent unchanged.
                if (progress != null && progress.getProgress() > 0 && !progress.isWatched()) {
                    intent.putExtra("start_position", progress.getProgress());
                    intent.putExtra("should_resume", true);
                }
            } catch (Exception e) {
                // ignore
            }
            // The launch goes through runOnUiThread because this code runs on the executor's
            // thread. Shutting the executor down afterwards makes it reject new tasks, while this
            // task still finishes.
            activity.runOnUiThread(new ActivityLaunchTask(activity, intent, 1)); ExecutorService executor = (ExecutorService) extraArg; executor.shutdown();
                } break;
            case 1:
                { long startArg = startMs; long posterArg = endMs;
            WatchHistoryEntity historyEntry = (WatchHistoryEntity) entryArg;
            String posterPath = (String) payloadArg;
            String className = (String) extraArg;
            String[] realExecutor = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
            VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) owner;
            try {
                // If the insert throws, the catch below skips both the sync request and the
                // success log.
                videoPlayerActivity.database.watchHistoryDao().insert(historyEntry);

                // The sync is requested only after the insert has returned normally.
                SyncManager.getInstance(videoPlayerActivity.getApplicationContext()).requestSync(startArg, posterArg, SyncType.HISTORY, false);

                videoPlayerActivity.getApplicationContext().getApplicationContext();
                Log.i("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Entr\u00e9e historique sauvegard\u00e9e pour " + posterPath + " ID: " + className);
            } catch (Exception e) {
                Log.e("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Erreur lors de l'insertion BDD", e);
            }
                } break;
        }
    }
}
