/*
 * Runnable holding splash-screen jobs for SplashActivity, where kind selects the job that run
 * performs. Kind 3 launches an async supplier chain and, on the activity executor, kind 7. Kind 7
 * waits one second, posts kind 8 to the UI thread to enqueue a unique WorkManager sync, then
 * queues the auto-update migration (any kind outside 0 to 8) and the search index check (kind 1).
 * Kind 4 preloads film posters through kind 5 or 6, kind 0 shuts down the activity's executors,
 * and kind 2 handles a stored valid session. Several kinds catch their own exceptions.
 */
package app.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.async.callbacks.ResultMapper;
import app.util.AppUtils;
import app.util.ContentType;
import app.util.ModeHolder;
import app.util.RefreshMode;
import app.util.SearchIndexManager;
import app.session.SessionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SplashTask implements Runnable {
    public final int kind;
    public final SplashActivity activity;

    public SplashTask(SplashActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Shared by the poster preloads in kinds 5 and 6: low priority keeps them behind other
        // image requests, and AUTOMATIC lets Glide choose what to store on disk.
        Priority priority = Priority.LOW;
        DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
        SplashActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // Both executors are stopped with shutdownNow, which interrupts running work. A
                // null or already shut-down executor is skipped, and any exception is swallowed.
                try {
                    ExecutorService executor = activity.executor;
                    if (executor != null && !executor.isShutdown()) {
                        activity.executor.shutdownNow();
                    }
                    ExecutorService secondary = activity.scheduledExecutor;
                    if (secondary != null && !secondary.isShutdown()) {
                        activity.scheduledExecutor.shutdownNow();
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 1: {
                try {
                    SharedPreferences prefs = activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                    boolean updating = prefs.getBoolean("is_updating", false);
                    boolean autoUpdating = prefs.getBoolean("is_auto_update_in_progress", false);
                    // Indexing is skipped while either update flag is set in IPTVPrefs or a
                    // refresh mode other than NONE is active, so it does not run alongside an
                    // update.
                    if (updating || autoUpdating || ModeHolder.getCurrent() != RefreshMode.NONE) {
                        Log.d("SplashActivity", "Indexation FTS au démarrage ignorée: mise à jour en cours.");
                        return;
                    }
                    ArrayList playlists = AppDatabase.getInstance(activity.getApplicationContext()).playlistDao().listAll();
                    if (playlists.isEmpty()) {
                        Log.d("SplashActivity", "Indexation FTS au démarrage ignorée: aucune playlist.");
                        return;
                    }
                    SearchIndexManager indexManager = SearchIndexManager.getInstance(activity.getApplicationContext());
                    Log.d("SplashActivity", "FTS startup check: playlists=" + playlists.size());
                    int queued = 0;
                    for (Object item : playlists) {
                        PlaylistEntity playlist = (PlaylistEntity) item;
                        if (playlist == null) {
                            Log.d("SplashActivity", "FTS startup: playlist null, skip.");
                            continue;
                        }
                        long playlistId = playlist.getPlaylistId();
                        long userOwnerId = playlist.getUserOwnerId();
                        // Entries with a non-positive id or owner are logged and skipped, and they
                        // are not counted.
                        if (playlistId <= 0L || userOwnerId <= 0L) {
                            Log.d("SplashActivity", "FTS startup: playlist invalid (playlistId=" + playlistId + ", userId=" + userOwnerId + "), skip.");
                            continue;
                        }
                        boolean filmsReady = indexManager.isIndexed(playlistId, ContentType.FILMS);
                        boolean seriesReady = indexManager.isIndexed(playlistId, ContentType.SERIES);
                        boolean channelsReady = indexManager.isIndexed(playlistId, ContentType.CHANNELS);
                        // Un état d'index existe si une clé "ready" est enregistrée pour au moins un type de contenu
                        boolean hasState = false;
                        if (playlistId > 0L) {
                            SharedPreferences indexPrefs = indexManager.appContext.getSharedPreferences("SearchIndexPrefs", Context.MODE_PRIVATE);
                            for (ContentType type : ContentType.values()) {
                                if (indexPrefs.contains(SearchIndexManager.readyKey(playlistId, type))) {
                                    hasState = true;
                                    break;
                                }
                            }
                        }
                        // Indexing is queued when any of films, series or channels is not ready,
                        // or when no ready key was ever stored. For example, films and series
                        // ready but channels not makes missingCore true and queues one playlist.
                        boolean missingCore = !(filmsReady && seriesReady && channelsReady);
                        Log.d("SplashActivity", "FTS startup: playlistId=" + playlistId + " userId=" + userOwnerId + " hasState=" + hasState + " ready[" + SplashActivity.buildCountsSummary(indexManager, playlistId) + "]");
                        if (missingCore || !hasState) {
                            indexManager.ensureIndexed(userOwnerId, playlistId,
                                    EnumSet.of(ContentType.FILMS, ContentType.SERIES, ContentType.CHANNELS),
                                    "startup_missing_core_index");
                            queued++;
                            Log.d("SplashActivity", "FTS startup: ensureIndexScheduled core queued (playlistId=" + playlistId + ").");
                        }
                    }
                    // queued counts the playlists handed to ensureIndexed; nothing is logged when
                    // every playlist was ready.
                    if (queued > 0) {
                        Log.d("SplashActivity", "Indexation FTS au démarrage programmée pour " + queued + " playlists.");
                    }
                } catch (Exception e) {
                    Log.w("SplashActivity", "Indexation FTS au démarrage: échec de la vérification", e);
                }
                return;
            }
            case 2: {
                // With a valid stored session, the session is released and playlist data refreshed
                // before launch mode 2 is set and routing runs.
                activity.releaseSession();
                activity.refreshPlaylistData();
                Log.d("SplashActivity", "\u26a1 Session valide détectée (prefs) - Navigation immédiate vers FilmsActivity");
                activity.setLaunchMode(2);
                activity.routeFromIntent(true);
                return;
            }
            case 3: {
                // The supplier runs on activity.executor, and its result is composed through
                // ResultMapper and then handled by SplashCompletionHandler. Kind 7 is started
                // separately on the same executor and does not wait for this chain.
                CompletableFuture.supplyAsync(new SplashSupplier(activity, 2), activity.executor)
                        .thenCompose(new ResultMapper(16))
                        .whenComplete(new SplashCompletionHandler(activity, 2));
                CompletableFuture.runAsync(new SplashTask(activity, 7), activity.executor);
                return;
            }
            case 4: {
                try {
                    ExecutorService executor = activity.executor;
                    // Posters are preloaded on the executor while it accepts work. If it is
                    // missing, shut down or terminated, a plain thread runs kind 6 with the same
                    // body instead.
                    if (executor != null && !executor.isShutdown() && !activity.executor.isTerminated()) {
                        activity.executor.submit(new SplashTask(activity, 5));
                    } else {
                        new Thread(new SplashTask(activity, 6)).start();
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 5: {
                try {
                    AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
                    long userId = SessionManager.getInstance(activity.getApplicationContext()).getUserId();
                    long playlistId = SessionManager.getInstance(activity.getApplicationContext()).getPlaylistId();
                    // A user or playlist id of -1 means no session, so nothing is preloaded.
                    // preload fetches each non-empty poster URL into Glide's cache without a
                    // target view.
                    if (userId != -1L && playlistId != -1L) {
                        for (FilmEntity film : (ArrayList<FilmEntity>) database.filmDao().findAllSorted(userId, playlistId)) {
                            String posterUrl = film.posterUrl;
                            if (posterUrl != null && !posterUrl.isEmpty()) {
                                ((RequestBuilder) ((RequestBuilder) Glide.with(activity.getApplicationContext())
                                        .load(film.posterUrl).diskCacheStrategy(diskCacheStrategy)).priority(priority)).preload();
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 6: {
                try {
                    AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
                    long userId = SessionManager.getInstance(activity.getApplicationContext()).getUserId();
                    long playlistId = SessionManager.getInstance(activity.getApplicationContext()).getPlaylistId();
                    // Same preload as kind 5, for the case where it runs on its own thread.
                    if (userId != -1L && playlistId != -1L) {
                        for (FilmEntity film : (ArrayList<FilmEntity>) database.filmDao().findAllSorted(userId, playlistId)) {
                            String posterUrl = film.posterUrl;
                            if (posterUrl != null && !posterUrl.isEmpty()) {
                                ((RequestBuilder) ((RequestBuilder) Glide.with(activity.getApplicationContext())
                                        .load(film.posterUrl).diskCacheStrategy(diskCacheStrategy)).priority(priority)).preload();
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            case 7: {
                try {
                    // An interrupt during the one-second wait skips everything below and restores
                    // the thread's interrupt flag.
                    Thread.sleep(1000L);
                    // The WorkManager enqueue is posted to the UI thread.
                    activity.runOnUiThread(new SplashTask(activity, 8));
                    ExecutorService executor = activity.executor;
                    // Before each submission, the executor is recreated if it is missing or shut
                    // down, for example by kind 0.
                    if (executor == null || executor.isShutdown()) {
                        activity.executor = Executors.newSingleThreadExecutor();
                    }
                    // The migration (default kind) is queued before the index check, so on a
                    // single-thread executor they run in that order.
                    activity.executor.execute(new SplashTask(activity, 9));
                    ExecutorService executorAgain = activity.executor;
                    if (executorAgain == null || executorAgain.isShutdown()) {
                        activity.executor = Executors.newSingleThreadExecutor();
                    }
                    activity.executor.execute(new SplashTask(activity, 1));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return;
            }
            case 8: {
                // TV home channels are refreshed once the splash has settled (nothing else
                // schedules TvHomeSyncWorker); KEEP leaves a sync that is already queued alone.
                androidx.work.WorkManager.getInstance(activity.getApplicationContext()).enqueueUniqueWork(
                        "tv_home_sync", androidx.work.ExistingWorkPolicy.KEEP,
                        new androidx.work.OneTimeWorkRequest.Builder(com.albevo.wave_iptv.tvhome.TvHomeSyncWorker.class)
                                .setInputData(new androidx.work.Data.Builder().putString("reason", "app_start").build())
                                .build());
                return;
            }
            // Kind 9, queued by kind 7, and any other kind outside 0 to 8 migrate the auto-update
            // defaults with the playlist list, which is null without a database. The finally block
            // then schedules auto updates even when the migration throws.
            default: {
                try {
                    AppDatabase database = AppDatabase.getInstance(activity.getApplicationContext());
                    ArrayList playlists = database != null ? database.playlistDao().listAll() : null;
                    AppUtils.migrateAutoUpdateDefaults(activity.getApplicationContext(), playlists);
                } catch (Exception e) {
                    Log.w("SplashActivity", "Auto-update defaults: migration skipped due to error", e);
                } finally {
                    UpdateService.scheduleAutoUpdate(activity.getApplicationContext());
                }
                return;
            }
        }
    }
}
