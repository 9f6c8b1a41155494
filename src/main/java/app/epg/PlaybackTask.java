/*
 * Runnable for the video player, whose job is fixed by which constructor built it. Kind 0 resets
 * the player's per-stream flags and loads the stream for the given id. When resuming with positive
 * progress it also schedules an i_2 task carrying progress and duration 500 ms later, and in every
 * case it then binds the film details. Kind 1 sends a local broadcast of an episode's progress,
 * duration and watched state.
 */
package app.epg;

import android.content.Intent;
import android.util.Log;

import androidx.media3.exoplayer.source.preload.i_2;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlaybackTask implements Runnable {
    public final int kind;
    public final VideoPlayerActivity activity;
    /**
     * Kind 0 passes this string to loadStream, and kind 1 sends it as the episodeId extra.
     */
    public final String episodeId;
    public final long progress;
    public final long duration;
    /**
     * Kind 0 reads this as the resume request, and kind 1 sends it as the isWatched extra.
     */
    public final boolean watched;

    /**
     * The two constructors differ only in parameter order: boolean first picks kind 0, and boolean
     * last picks kind 1.
     */
    public PlaybackTask(VideoPlayerActivity videoPlayerActivity, boolean z, long j, String str, long j2) {
        this.kind = 0;
        this.activity = videoPlayerActivity;
        this.watched = z;
        this.progress = j;
        this.episodeId = str;
        this.duration = j2;
    }

    public PlaybackTask(VideoPlayerActivity videoPlayerActivity, String str, long j, long j2, boolean z) {
        this.kind = 1;
        this.activity = videoPlayerActivity;
        this.episodeId = str;
        this.progress = j;
        this.duration = j2;
        this.watched = z;
    }

    public final void run() {
        boolean z = this.watched;
        String str = this.episodeId;
        switch (this.kind) {
            case 0:
                long j;
                String[] strArr = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                VideoPlayerActivity videoPlayerActivity = this.activity;
                // These flags are cleared before loadStream, so state from a previous stream does
                // not carry into the new one.
                videoPlayerActivity.autoPlay = false;
                videoPlayerActivity.playerPrepared = false;
                videoPlayerActivity.playbackCompleted = false;
                videoPlayerActivity.watchedFlag = false;
                videoPlayerActivity.subtitlesConnected = false;
                videoPlayerActivity.dialogShowing = false;
                videoPlayerActivity.dialogPending = false;
                videoPlayerActivity.currentVideoUrl = null;
                videoPlayerActivity.audioFallbackPcm = false;
                videoPlayerActivity.audioFallbackRetried = false;
                // Resuming needs both the flag and progress above 0. A true flag with progress 0
                // starts from the beginning.
                if (!z || (j = this.progress) <= 0) {
                    Log.d("VideoPlayerActivity", "D\u00e9marrage de la lecture du film depuis le d\u00e9but (ou pas de reprise demand\u00e9e via Intent)");
                    videoPlayerActivity.loadStream(str);
                } else {
                    videoPlayerActivity.loadStream(str);
                    // The i_2 task runs on the activity's handler 500 ms after loadStream was
                    // called, with the saved progress and duration.
                    videoPlayerActivity.handler.postDelayed(new i_2(6, j, duration, videoPlayerActivity), 500);
                }
                videoPlayerActivity.bindFilmDetails();
                return;
            default:
                String[] strArr2 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                VideoPlayerActivity videoPlayerActivity2 = this.activity;
                videoPlayerActivity2.getClass();
                // LocalBroadcastManager delivers only inside this app, to receivers registered for
                // this action string with it.
                Intent intent = new Intent("episode_progress_updated");
                intent.putExtra("episodeId", str);
                intent.putExtra("progress", this.progress);
                intent.putExtra("duration", duration);
                intent.putExtra("isWatched", z);
                LocalBroadcastManager.getInstance(videoPlayerActivity2).sendBroadcast(intent);
                Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast (Executor Ep.) - Broadcast envoy\u00e9 pour EpID: " + str);
                return;
        }
    }
}
