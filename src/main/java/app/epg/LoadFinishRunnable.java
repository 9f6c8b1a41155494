/*
 * Ends an M3U loading sequence on the host activity, using the outcome captured at construction.
 * It hides the progress view unless the flow goes on to films, and logs the flags. It sets the
 * activity result to CANCELED when there is no playlist id or the load failed without a stop after
 * processed content. Otherwise the result is OK, carrying the new playlist id and name. It then
 * either runs the loading callback on the IO scheduler or finishes the activity, and shuts down
 * the activity's IO executor.
 */
package app.epg;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.M3ULoadingActivity;

import java.util.concurrent.ExecutorService;

public final class LoadFinishRunnable implements Runnable {
    public final M3uLoadTask task;
    public final boolean success;
    public final boolean stopped;
    public final long playlistId;
    public final boolean navigateToFilms;
    public final View progressView;
    public final boolean contentProcessed;
    public final String playlistName;

    public LoadFinishRunnable(M3uLoadTask m3uLoadTask, boolean success, boolean stopped, long playlistId, boolean navigateToFilms, View progressView, boolean contentProcessed, String playlistName) {
        this.task = m3uLoadTask;
        this.success = success;
        this.stopped = stopped;
        this.playlistId = playlistId;
        this.navigateToFilms = navigateToFilms;
        this.progressView = progressView;
        this.contentProcessed = contentProcessed;
        this.playlistName = playlistName;
    }

    @Override // java.lang.Runnable
    public final void run() {
        M3uLoadTask loadTask = this.task;
        M3ULoadingActivity m3ULoadingActivity = loadTask.hostActivity;
        boolean success = this.success;
        boolean stopped = this.stopped;
        // Progress stays visible in one case only: success, not stopped, a real playlist id, no
        // active-playlist load, and navigation to films. Any other combination hides it.
        boolean hideProgress = (success && !stopped && this.playlistId != -1 && !m3ULoadingActivity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false) && this.navigateToFilms) ? false : true;
        View view = this.progressView;
        if (view != null && hideProgress) {
            view.setVisibility(View.GONE);
        }
        StringBuilder sb = new StringBuilder("finishLoadingSequence: success=");
        sb.append(success);
        sb.append(", stopped=");
        sb.append(stopped);
        sb.append(", isNewProfileFlow=");
        sb.append(m3ULoadingActivity.getIntent().getBooleanExtra("IS_NEW_PROFILE_FLOW", false));
        sb.append(", loadForActive=");
        sb.append(m3ULoadingActivity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false));
        sb.append(", createdDefaultUserInThisTask=");
        sb.append(loadTask.userCreated);
        sb.append(", willNavigateToFilms=");
        sb.append(this.navigateToFilms);
        String tag = "LoadM3UTask";
        Log.d(tag, sb.toString());
        boolean contentProcessed = this.contentProcessed;
        long playlistId = this.playlistId;
        // A stopped load still reports OK when content had been processed, e.g. success false,
        // stopped true, contentProcessed true and id 12 returns id 12, while id -1 cancels in
        // every case.
        if (playlistId == -1 || (!success && (!stopped || !contentProcessed))) {
            // 0 is Activity.RESULT_CANCELED and the -1 used below is RESULT_OK.
            m3ULoadingActivity.setResult(0);
            StringBuilder sb2 = new StringBuilder("finishLoadingSequence: setResult CANCELED (success=");
            sb2.append(success);
            sb2.append(", stopped=");
            sb2.append(stopped);
            sb2.append(", wasContentProcessed=");
            sb2.append(contentProcessed);
            sb2.append(", finalPlaylistId=");
            sb2.append(playlistId);
            sb2.append(")");
            Log.d(tag, sb2.toString());
        } else {
            Intent intent = new Intent();
            intent.putExtra("new_playlist_id", playlistId);
            intent.putExtra("new_playlist_name", this.playlistName);
            m3ULoadingActivity.setResult(-1, intent);
            Log.d(tag, new StringBuilder("finishLoadingSequence: setResult OK avec playlistId=").append(this.playlistId).toString());
        }
        boolean isNewProfileFlow = m3ULoadingActivity.getIntent().getBooleanExtra("IS_NEW_PROFILE_FLOW", false);
        boolean loadForActive = m3ULoadingActivity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);
        // The callback path is taken when this task created the default user and a playlist id
        // exists, or when content is loaded for the active playlist; the activity is not finished
        // here on that path.
        if ((loadTask.userCreated && this.playlistId != -1) || loadForActive) {
            M3uLoadingCallback callback = new M3uLoadingCallback(m3ULoadingActivity, 1);
            // Runs the callback on a background scheduler; completion is observed on the main
            // thread.
            io.reactivex.rxjava3.core.Completable.fromAction(callback::run)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe();
        } else if (isNewProfileFlow) {
            m3ULoadingActivity.finish();
        } else {
            m3ULoadingActivity.finish();
        }
        // Shutdown comes last and is skipped if the executor is null or already shut down; tasks
        // already queued still run, but new submissions are rejected.
        ExecutorService executorService = m3ULoadingActivity.ioExecutor;
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }
}
