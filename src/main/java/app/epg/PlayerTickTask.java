/*
 * Runs one of several timed jobs on the player activity, chosen by the integer mode given at
 * construction. Mode 0 refreshes the date and clock text every 60 s. Mode 1 looks for the video
 * frame rate through four sources in order and retries every 900 ms until it gives up. Mode 2
 * watches for a film stuck at full position. Mode 3 writes an early watch-history entry once
 * playback passes 60 s. Any other mode hides the controls once. The repeating modes post this same
 * instance again through b.handler and keep their progress in activity fields such as errorCount,
 * lastActionTime, lastRenderedFrameCount and earlyHistorySaved.
 */
package app.epg;

import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;

import app.media.DialogHelper;
import app.util.AppUtils;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PlayerTickTask implements Runnable
{
    /**
     * Selects the branch of run(); 0 to 3 are repeating jobs and any other value only hides the
     * controls.
     */
    public final int mode;

    public final VideoPlayerActivity activity;

    public PlayerTickTask(VideoPlayerActivity activity,int mode) {
        this.mode=mode;
        this.activity=activity;
    }

    @Override
    public void run()
    {
        VideoPlayerActivity b=activity;

        switch (mode)
        {
            case 0->
            {
                // logique du ticker EPG
                if (b.dateTimeView != null) {
                    b.dateTimeView.setText(b.buildDateTimeText());
                }
                if (b.clockView != null) {

                    // A new formatter is built on each tick, so a change to the time-format
                    // setting shows up within a minute.
                    SimpleDateFormat sdf =
                            new SimpleDateFormat(
                                    AppUtils.getTimeFormatPattern(b), Locale.getDefault());

                    String dateTime = sdf.format(new Date());
                    b.clockView.setText(dateTime);
                }
                // Reposting itself keeps this ticker alive; nothing here stops it, so removing the
                // callback is left to the activity.
                b.handler.postDelayed(this, 60000);
            }
            case 1->
            {
                // Stays 0 until a source gives a valid rate; each later step runs only while it is
                // still invalid.
                float measuredFps = 0f;

                try
                {
                /* ---------------------------------------------------------
                 * 1️⃣ Format ExoPlayer
                 * --------------------------------------------------------- */

                    if (b.player != null)
                    {
                        Format format = b.player.getVideoFormat();

                        if (format != null)
                        {
                            // Priorité 1 : frameRate direct
                            if (VideoPlayerActivity.isValidFrameRate(format.frameRate))
                            {
                                // Snapping rounds the container's value to the nearest standard
                                // rate, so near-equal values compare equal in applyFrameRate.
                                measuredFps = VideoPlayerActivity.snapFrameRate(format.frameRate);
                            }

                            // Priorité 2 : analyse bitstream
                            else {

                                // Falls back to reading the frame rate from the codec
                                // initialization data when the format declares none.
                                float bitFps = DialogHelper.parseSpsFrameRate(
                                        format.sampleMimeType,
                                        format.initializationData
                                );

                                if (VideoPlayerActivity.isValidFrameRate(bitFps))
                                {
                                    measuredFps = VideoPlayerActivity.snapFrameRate(bitFps);
                                }
                            }
                        }
                    }

                /* ---------------------------------------------------------
                 * 2️⃣ Tracks ExoPlayer
                 * --------------------------------------------------------- */

                    if (!VideoPlayerActivity.isValidFrameRate(measuredFps) && b.player != null)
                    {
                        // Skipped while b.player is null, so the later steps still run.
                        float fps = VideoPlayerActivity.maxFrameRate(
                                b.player.getCurrentTracks()
                        );

                        // Unlike the other sources, this value is not snapped here; the final snap
                        // at the result handles it.
                        if (VideoPlayerActivity.isValidFrameRate(fps))
                        {
                            measuredFps = fps;
                        }
                    }

                /* ---------------------------------------------------------
                 * 3️⃣ Décodeur vidéo (mesure rendue)
                 * --------------------------------------------------------- */

                    if (!VideoPlayerActivity.isValidFrameRate(measuredFps))
                    {
                        float decoderFps = 0f;
                        ExoPlayer player = b.player;

                        if (player != null)
                        {
                            // Measures the rate actually rendered by comparing the decoder's
                            // output count between two ticks of this task.
                            DecoderCounters counters = player.getVideoDecoderCounters();

                            if (counters != null)
                            {
                                counters.ensureUpdated();
                                long renderedFrames = counters.renderedOutputBufferCount;
                                long now = SystemClock.elapsedRealtime();
                                long lastFrames = b.lastRenderedFrameCount;

                                // A negative lastRenderedFrameCount means there is no earlier
                                // sample yet, so this tick only records one.
                                if (lastFrames >= 0 && now > b.lastFrameSampleTime)
                                {
                                    long frames = renderedFrames - lastFrames;
                                    long elapsed = now - b.lastFrameSampleTime;

                                    // au moins 12 images rendues sur 400 ms pour une mesure exploitable
                                    if (frames >= 12 && elapsed >= 400)
                                    {
                                        // For example, 22 frames over 900 ms gives 22 * 1000 / 900
                                        // ≈ 24.4 fps, which is in the 15 to 120 range and is then
                                        // snapped. At the usual 900 ms retry, 12 frames means at
                                        // least about 13.3 fps before the range check.
                                        float fps = frames * 1000f / Math.max(elapsed, 1L);
                                        if (fps >= 15f && fps <= 120f)
                                        {
                                            decoderFps = VideoPlayerActivity.snapFrameRate(fps);
                                        }
                                    }
                                }

                                // mémorise l'échantillon pour la prochaine mesure
                                b.lastRenderedFrameCount = renderedFrames;
                                // The sample is stored even when the measurement was rejected, so
                                // the next tick always compares against the latest counts.
                                b.lastFrameSampleTime = now;
                            }
                        }

                        if (VideoPlayerActivity.isValidFrameRate(decoderFps))
                        {
                            measuredFps = decoderFps;
                        }
                    }

                /* ---------------------------------------------------------
                 * 4️⃣ Estimateur adaptatif (détecteur)
                 * --------------------------------------------------------- */

                    if (!VideoPlayerActivity.isValidFrameRate(measuredFps)
                            && b.channelAdapter != null)
                    {
                        // Last resort: the estimate already held by the channel adapter.
                        float estimated = b.channelAdapter.frameRate;
                        if (VideoPlayerActivity.isValidFrameRate(estimated))
                        {
                            measuredFps = VideoPlayerActivity.snapFrameRate(estimated);
                        }
                    }
                }

                catch (Exception e)
                {
                    // ignore volontairement
                }

            /* ---------------------------------------------------------
             * RÉSULTAT
             * --------------------------------------------------------- */

                if (VideoPlayerActivity.isValidFrameRate(measuredFps))
                {
                    // Any exception above ends the search, but a rate found before it is kept and
                    // still used here.
                    b.currentFps =
                            VideoPlayerActivity.snapFrameRate(measuredFps);

                    b.updateVideoInfo();

                    b.applyFrameRate("detector", b.currentFps);

                    // Success ends the loop without reposting, and errorCount is left as it is.
                    return;
                }

            /* ---------------------------------------------------------
             * Nouvelle tentative ou abandon
             * --------------------------------------------------------- */

                b.errorCount++;

                // If errorCount starts at 0, the task runs once plus three retries about 900 ms
                // apart; the fourth failure reports the detection as failed.
                if (b.errorCount < 4)
                {
                    b.handler.postDelayed(this, 900);
                }
                else
                {
                    b.onFrameRateDetectionFailed();
                }
            }
            case 2 ->
            {
                // logique du ticker fin de lecture film
                if (b.player == null || b.isSeries || b.finishing || b.isFinishing()) {
                    // Stops the ticker for series, a missing player or a closing activity, since
                    // this fallback only applies to films.
                    b.cancelDelayedTask();
                    return;
                }
                int playbackState = b.player.getPlaybackState();
                // Counts buffering with play-when-ready as playing, so a stall at the very end
                // still starts the timer.
                boolean isPlaying = b.player.getPlayWhenReady() && (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING);
                long duration = b.player.getDuration();
                long position = b.player.getCurrentPosition();
                // repli seulement quand la lecture est à 100 %
                if (isPlaying && duration > 0 && (float) position / duration >= 1.0f) {
                    long now = System.currentTimeMillis();
                    // A lastActionTime of 0 means no timer is running; the first tick at full
                    // position starts it.
                    if (b.lastActionTime == 0) {
                        b.lastActionTime = now;
                    } else {
                        // Attendre au moins 4 secondes de 100% stable
                        if (now - b.lastActionTime >= 4000) {
                            Log.w("VideoPlayerActivity", "FILM FALLBACK: fin non signalée à 100%, fermeture player et retour détails");
                            b.savePlaybackProgressAndFinish();
                            return;
                        }
                    }
                } else {
                    // Any tick below full position resets the timer, so the 4 s must be
                    // continuous.
                    b.lastActionTime = 0;
                }
                // Only reached while no fallback fired, so the check repeats every second.
                b.handler.postDelayed(this, 1000);
            }
            case 3 ->
            {
                if (b.player != null
                        && b.player.isPlaying()
                        && !b.earlyHistorySaved) {
                    if (b.player.getCurrentPosition() >= 60000) {
                        if (!b.earlyHistorySaved) {
                            Player player = b.player;
                            if (player != null && b.database != null) {
                                // Films only set the flag, so no early entry is written for them
                                // and the polling stops.
                                if (!b.isSeries) {
                                    b.earlyHistorySaved = true;
                                } else {
                                    b.earlyHistorySaved = true;
                                    try {
                                        long position = player.getCurrentPosition();
                                        long duration = b.player.getDuration();
                                        // clamped is the stored watched duration; finished comes
                                        // from isWatchedProgress for series and from the threshold
                                        // check otherwise.
                                        long clamped = VideoPlayerActivity.clampPosition(position, duration);
                                        boolean finished = b.isSeries
                                                ? b.isWatchedProgress(position, duration)
                                                : VideoPlayerActivity.isThresholdReached(position, duration);

                                        long uid = b.userId;
                                        long pid = b.playlistId;
                                        if (uid == -1 || pid == -1) {
                                            Log.e(
                                                    "VideoPlayerActivity",
                                                    "[HISTOIRE ANTICIPEE] UserID ou PlaylistID invalide! Abandon sauvegarde.");
                                            // Returning with the flag still true means no repost
                                            // at the end, so polling stops without a save.
                                            return;
                                        }

                                        // Type et identifiant du contenu à enregistrer
                                        String contentType;
                                        String contentIdStr;

                                        if (b.isSeries && b.episode != null) {
                                            contentType = "SERIE";
                                            String epId = b.episode.remoteId;
                                            // A missing remote id leaves contentIdStr null, which
                                            // cancels the save below.
                                            contentIdStr = (epId != null) ? epId : null;
                                        } else if (!b.isSeries && b.film != null) {
                                            contentType = "MOVIE";
                                            contentIdStr = String.valueOf(b.film.id);
                                        } else {
                                            contentType = null;
                                            contentIdStr = null;
                                        }

                                        if (contentType == null || contentIdStr == null) {
                                            Log.w("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Informations manquantes (contentType/contentId), sauvegarde annulée.");
                                            // Clearing the flag makes the check at the end of this
                                            // branch retry in 5 s.
                                            b.earlyHistorySaved = false; // On s'assure que ce n'est pas bloqué
                                        } else {
                                            WatchHistoryEntity m = new WatchHistoryEntity();
                                            m.setUserId(uid);
                                            m.setPlaylistId(pid);
                                            m.setContentType(contentType);
                                            m.setContentId(contentIdStr);
                                            m.setWatchedAt(new Date());
                                            m.setDurationWatched(clamped);
                                            m.setTotalDuration(duration);
                                            m.setFinished(finished);
                                            m.updatedAt = System.currentTimeMillis();
                                            m.isDeleted = false;
                                            m.dirty = true;

                                            // The entity and its keys go to WatchHistoryTask in
                                            // mode 1 on backgroundExecutor, so the write does not
                                            // run inside this tick.
                                            b.backgroundExecutor.execute(
                                                    new WatchHistoryTask(b, m, uid, pid, contentType, contentIdStr, 1));
                                        }

                                    } catch (Exception e) {
                                        Log.e(
                                                "VideoPlayerActivity",
                                                "[HISTOIRE ANTICIPEE] Erreur générale lors de la préparation de la sauvegarde",
                                                e
                                        );
                                        // Clearing the flag after a failure makes the save be
                                        // tried again on the next 5 s poll.
                                        b.earlyHistorySaved = false;
                                    }
                                }
                            }
                        }
                    }
                }
                // Polls every 5 s while nothing was marked saved, which also covers a paused
                // player, playback under 60 s or a null database.
                if (!b.earlyHistorySaved) {
                    b.handler.postDelayed(this, 5000);
                }
            }
            default ->
            {
                // One-shot: this branch does not repost itself.
                b.hideControls();
            }
        }
    }
}
