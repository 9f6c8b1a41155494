package app.epg;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.util.CallbackRouter;
import com.albevo.wave_iptv.M3ULoadingActivity;

import java.util.concurrent.ExecutorService;

/**
 * Runs at the end of an M3U load to hide progress, set the activity result and either chain
 * further work or finish.
 */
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
        // The progress view stays visible only on a successful, unstopped load with a real id that
        // will go on to films and is not a load for the active playlist.
        boolean hideProgress = (success && !stopped && this.playlistId != -1 && !m3ULoadingActivity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false) && this.navigateToFilms) ? false : true;
        View view = this.progressView;
        if (view != null && hideProgress) {
            view.setVisibility(8);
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
        // The result is CANCELED when there is no playlist id, or when the load failed, unless it
        // was stopped after content was already processed.
        if (playlistId == -1 || (!success && (!stopped || !contentProcessed))) {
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
            // On success the caller receives the new playlist id and name as extras.
            Intent intent = new Intent();
            intent.putExtra("new_playlist_id", playlistId);
            intent.putExtra("new_playlist_name", this.playlistName);
            m3ULoadingActivity.setResult(-1, intent);
            androidx.media3.common.util.g_2.w(new StringBuilder("finishLoadingSequence: setResult OK avec playlistId="), this.playlistId, tag);
        }
        boolean isNewProfileFlow = m3ULoadingActivity.getIntent().getBooleanExtra("IS_NEW_PROFILE_FLOW", false);
        boolean loadForActive = m3ULoadingActivity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);
        // A follow-up callback runs when this task created a user and got a playlist id, or when
        // loading content for the active playlist; the activity is finished only on the other
        // paths.
        if ((loadTask.userCreated && this.playlistId != -1) || loadForActive) {
            M3uLoadingCallback callback = new M3uLoadingCallback(m3ULoadingActivity, 1);
            CallbackRouter source = new CallbackRouter(callback, 6);
            // Subscribe on a background scheduler, observe on the main thread
            tc.e_2 scheduler = hd.f_2.a;
            zc.a_2.a(scheduler, "scheduler is null");
            uc.e_2 mainThread = uc.b_2.a();
            ad.d_2 observer = new ad.d_2();
            try {
                bd.a_2 mainObserver = new bd.a_2(observer, mainThread);
                try {
                    bd.b_2 sourceObserver = new bd.b_2(mainObserver, source);
                    mainObserver.c(sourceObserver);
                    vc.b_2 scheduled = scheduler.b(sourceObserver);
                    yc.c_2 pending = sourceObserver.b;
                    yc.a_2.c(pending, scheduled);
                } catch (NullPointerException e) {
                    // NullPointerException passes through unchanged; other throwables are wrapped
                    // in one with the original as cause so they can leave this block.
                    throw e;
                } catch (Throwable e) {
                    android.support.v4.media.session.h_2.r(e);
                    com.bumptech.glide.e_2.H(e);
                    NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                    npe.initCause(e);
                    throw npe;
                }
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                android.support.v4.media.session.h_2.r(e);
                com.bumptech.glide.e_2.H(e);
                NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
                npe.initCause(e);
                throw npe;
            }
        } else if (isNewProfileFlow) {
            m3ULoadingActivity.finish();
        } else {
            m3ULoadingActivity.finish();
        }
        // The IO executor is shut down once, after the result is set, whichever path was taken.
        ExecutorService executorService = m3ULoadingActivity.ioExecutor;
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }
}
