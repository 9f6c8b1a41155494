/*
 * Tracks one playback session for the TV player activity. Attaching an ExoPlayer starts playback
 * and schedules a poll task on the main looper, and detaching drops the player and cancels that
 * task. For catch-up streams it keeps the current URL, a copied list of TimeshiftCandidate
 * alternatives, an index into that list and the selected candidate's pattern. updateCurrentUrl and
 * nextCandidate move that selection, and PlayerEventListener reads currentPattern to save it once
 * playback is ready. Static helpers classify failures by walking exception cause chains and
 * recognise catch-up URLs by substrings, and two recovery methods either seek a live stream back
 * to its default position or rebuild the media source for a timeshift URL.
 */
package playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.m_2;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.upstream.DefaultAllocator;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.channels.db.SampleCache;
import app.epg.NetworkTimeouts;
import app.util.TimeshiftCandidate;
import app.util.TimeshiftPattern;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Locale;

public final class PlaybackSessionController {
    public final Context appContext;
    public final SampleCache timeoutPolicy;
    public final Handler handler;
    public boolean attached;
    public ExoPlayer player;
    public VideoPlayerActivity_TV activity;
    public final Timeline.Window window;
    public boolean seekPending;
    public int resumeCount;
    public long lastSeekPositionMs;
    public boolean hasReconnected;
    public String currentUrl;
    public ArrayList candidates;
    public int candidateIndex;
    public TimeshiftPattern currentPattern;
    public final m_2 pollRunnable;
    public NetworkTimeouts bufferConfig;

    public PlaybackSessionController(VideoPlayerActivity_TV videoPlayerActivity_TV) {
        this(videoPlayerActivity_TV, new SampleCache(18, (byte) 0));
    }

    private PlaybackSessionController(VideoPlayerActivity_TV videoPlayerActivity_TV, SampleCache sampleCache) {
        this.window = new Timeline.Window();
        this.resumeCount = 0;
        this.lastSeekPositionMs = 0L;
        this.hasReconnected = false;
        this.currentUrl = null;
        this.candidates = null;
        // -1 means no candidate is selected; nextCandidate returns null when both this index and
        // the URL lookup are negative.
        this.candidateIndex = -1;
        this.currentPattern = null;
        this.pollRunnable = new m_2(this, 20);
        Context appContext = videoPlayerActivity_TV.getApplicationContext();
        // Prefers the application context and falls back to the activity itself when
        // getApplicationContext returns null.
        this.appContext = appContext != null ? appContext : videoPlayerActivity_TV;
        this.timeoutPolicy = sampleCache;
        // Bound to the main looper, so the poll task runs on the UI thread whichever thread calls
        // attach.
        this.handler = new Handler(Looper.getMainLooper());
    }

    // Walks the cause chain looking for an HTTP status code.
    public static int getHttpResponseCode(Throwable throwable) {
        // Each pass steps to the next cause, and the loop ends when getCause returns null, giving
        // -1 when no InvalidResponseCodeException appears anywhere in the chain.
        for (Throwable current = throwable; current != null; ) {
            if (current instanceof HttpDataSource.InvalidResponseCodeException) {
                return ((HttpDataSource.InvalidResponseCodeException) current).responseCode;
            }
            if ((current instanceof HttpDataSource.HttpDataSourceException) && ((HttpDataSource.HttpDataSourceException) current).getCause() != current) {
                current = ((HttpDataSource.HttpDataSourceException) current).getCause();
            } else {
                current = current.getCause();
            }
        }
        return -1;
    }

    /**
     * True when any link is a SocketException, or is an HttpDataSourceException whose cause is a
     * SocketException or absent; an HttpDataSourceException wrapping an IOException that wraps a
     * SocketException is caught on a later pass.
     */
    public static boolean isNetworkError(Throwable throwable) {
        Throwable current = throwable;
        while (current != null) {
            if (current instanceof HttpDataSource.HttpDataSourceException) {
                Throwable cause = current.getCause();
                if ((cause instanceof SocketException) || cause == null) {
                    return true;
                }
            }
            if (current instanceof SocketException) {
                return true;
            }
            current = current.getCause();
        }
        return false;
    }

    public static boolean isCatchupUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String u = url.toLowerCase(Locale.US);
        return u.contains("timeshift.php")
                || u.contains("/timeshift/")
                || u.contains("catchup")
                || u.contains("replay")
                || (u.contains("start=") && u.contains("duration="));
    }

    /**
     * A null player behaves like detach. Removing the poll task before posting keeps at most one
     * pending copy, so calling attach again restarts the 1200 ms delay.
     */
    public void attach(ExoPlayer player, VideoPlayerActivity_TV activity) {
        if (player == null) {
            detach();
            return;
        }
        this.player = player;
        this.activity = activity;
        this.attached = true;
        this.handler.removeCallbacks(this.pollRunnable);
        this.handler.postDelayed(this.pollRunnable, 1200);
        startPlayback(player);
    }

    /**
     * Clears the references and cancels the poll task; the player itself is not stopped here.
     */
    public void detach() {
        this.attached = false;
        this.player = null;
        this.activity = null;
        this.handler.removeCallbacks(this.pollRunnable);
    }

    /**
     * Null is ignored; if setPlayWhenReady or play throws, only setPlayWhenReady is attempted
     * again and any further exception is swallowed.
     */
    public static void startPlayback(ExoPlayer player) {
        if (player == null) {
            return;
        }
        try {
            player.setPlayWhenReady(true);
            player.play();
        } catch (Exception ignored) {
            try {
                player.setPlayWhenReady(true);
            } catch (Exception ignored2) {
            }
        }
    }

    /**
     * The list must not be null. It is copied, so later changes to the caller's list do not affect
     * the selection. An empty list clears the selection, and an out-of-range start falls back to
     * 0: startIndex 5 with 3 candidates selects index 0.
     */
    public void setCandidates(int startIndex, ArrayList candidates) {
        if (candidates.isEmpty()) {
            this.candidates = null;
            this.candidateIndex = -1;
            this.currentPattern = null;
            return;
        }
        this.candidates = new ArrayList(candidates);
        if (startIndex < 0 || startIndex >= this.candidates.size()) {
            startIndex = 0;
        }
        this.candidateIndex = startIndex;
        this.currentPattern = ((TimeshiftCandidate) this.candidates.get(startIndex)).pattern;
    }

    /**
     * isHls only changes the log label. Min and max are logged as whole seconds by integer
     * division, so 2500 ms shows as 2.
     */
    public DefaultLoadControl createLoadControl(boolean isHls, NetworkTimeouts bufferConfig) {
        int playbackBufferMs = bufferConfig.playbackBufferMs;
        int minBufferMs = bufferConfig.minBufferMs;
        int maxBufferMs = bufferConfig.maxBufferMs;
        int rebufferMs = bufferConfig.rebufferMs;
        Log.d(
                "PlaybackSessionCtrl",
                String.format(
                        "LoadControl (%s): playback=%dms, min=%ds, max=%ds, rebuffer=%dms",
                        isHls ? "HLS" : "TS",
                        playbackBufferMs,
                        minBufferMs / 1000,
                        maxBufferMs / 1000,
                        rebufferMs));
        // Arguments follow DefaultLoadControl's order of min buffer, max buffer, buffer for
        // playback and buffer for playback after rebuffer.
        return new DefaultLoadControl.Builder()
                .setBufferDurationsMs(minBufferMs, maxBufferMs, playbackBufferMs, rebufferMs)
                .setAllocator(new DefaultAllocator(true, 65536, 256))
                .setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();
    }

    /**
     * A non-catch-up URL clears all catch-up state, including the candidates. A new catch-up URL
     * resets hasReconnected, while the same URL keeps it. If the URL is in the candidate list the
     * selection follows it; otherwise candidateIndex and currentPattern are left as they were.
     */
    public void updateCurrentUrl(String url) {
        if (!isCatchupUrl(url)) {
            this.currentUrl = null;
            this.hasReconnected = false;
            this.candidates = null;
            this.candidateIndex = -1;
            this.currentPattern = null;
            return;
        }
        if (!TextUtils.equals(this.currentUrl, url)) {
            this.currentUrl = url;
            this.hasReconnected = false;
        }
        if (this.candidates != null && !this.candidates.isEmpty() && !TextUtils.isEmpty(url)) {
            int indexOfUrl = indexOfUrl(url);
            if (indexOfUrl >= 0) {
                this.candidateIndex = indexOfUrl;
                this.currentPattern = ((TimeshiftCandidate) this.candidates.get(indexOfUrl)).pattern;
            }
        }
    }

    /**
     * Exact string comparison where the first match wins and null entries are skipped; -1 means no
     * list, an empty URL or no match.
     */
    public int indexOfUrl(String url) {
        if (this.candidates == null || this.candidates.isEmpty() || TextUtils.isEmpty(url)) {
            return -1;
        }
        for (int i = 0; i < this.candidates.size(); i++) {
            TimeshiftCandidate candidate = (TimeshiftCandidate) this.candidates.get(i);
            if (candidate != null && url.equals(candidate.url)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Advances one past the failed URL's position, or past the current index when the URL is not
     * in the list, with no wrap-around. With 3 candidates, a failure at index 1 selects and
     * returns index 2, while a failure at index 2 returns null and leaves the selection unchanged.
     */
    public TimeshiftCandidate nextCandidate(String failedUrl) {
        if (this.candidates == null || this.candidates.isEmpty()) {
            return null;
        }
        int failedIndex = indexOfUrl(failedUrl);
        if (failedIndex < 0) {
            failedIndex = this.candidateIndex;
        }
        if (failedIndex < 0) {
            return null;
        }
        int nextIndex = failedIndex + 1;
        if (nextIndex >= this.candidates.size()) {
            return null;
        }
        this.candidateIndex = nextIndex;
        this.currentPattern = ((TimeshiftCandidate) this.candidates.get(nextIndex)).pattern;
        return (TimeshiftCandidate) this.candidates.get(nextIndex);
    }

    /**
     * Only acts on live stream playback; otherwise it returns false so the caller can choose
     * another recovery.
     */
    public boolean resumeLivePlayback(VideoPlayerActivity_TV activity, String reason) {
        Player currentPlayer = activity.player;
        if (currentPlayer == null || !activity.isStreamPlayback() || !activity.liveStream) {
            return false;
        }
        try {
            Timeline timeline = currentPlayer.getCurrentTimeline();
            if (timeline != null && !timeline.isEmpty()) {
                int currentIndex = currentPlayer.getCurrentMediaItemIndex();
                // -1 (no current item) falls back to the last window, so a timeline of 3 windows
                // uses index 2.
                if (currentIndex == -1) {
                    currentIndex = Math.max(0, timeline.getWindowCount() - 1);
                }
                timeline.getWindow(currentIndex, this.window);
                // Seeking to the window's default position moves a live stream back to its live
                // edge instead of the stalled position.
                currentPlayer.seekToDefaultPosition(currentIndex);
            } else {
                currentPlayer.seekToDefaultPosition();
            }
            currentPlayer.play();
            activity.onPlaybackResumed();
            // Counts successful resumes; PlayerEventListener resets it to 0 when the player
            // reaches the ready state.
            this.resumeCount++;
            Log.d("PlaybackSessionCtrl", "Resumed live playback (" + reason + ")");
            activity.updatePosition(currentPlayer.getCurrentPosition());
            activity.setErrorVisible(false);
            return true;
        } catch (Exception ex) {
            Log.w("PlaybackSessionCtrl", "Failed to resume live playback (" + reason + ")", ex);
            return false;
        }
    }

    /**
     * The buffer config and media source are built before the player is touched, so a null source
     * returns false with the current playback left intact.
     */
    public boolean retryTimeshiftPlayback(VideoPlayerActivity_TV activity, String url, boolean isLiveStream) {
        ExoPlayer currentPlayer = activity.player;
        if (currentPlayer == null) {
            return false;
        }
        NetworkTimeouts bufferConfig = activity.createBufferConfig();
        activity.setBufferConfig(bufferConfig);
        BaseMediaSource mediaSource = activity.buildMediaSource(url, false, isLiveStream, bufferConfig, null, null);
        if (mediaSource == null) {
            Log.w("PlaybackSessionCtrl", "retryTimeshiftPlayback: mediaSource null pour URL " + url);
            return false;
        }
        try {
            // Retry state is reset and pending retries are cancelled before stopping, so earlier
            // scheduled retries cannot act on the new source.
            activity.resetRetryState();
            activity.cancelPendingRetries();
            // Stops and clears existing items so the new source replaces them instead of being
            // queued after them.
            currentPlayer.stop();
            currentPlayer.clearMediaItems();
            currentPlayer.setMediaSource(mediaSource);
            activity.showBuffering();
            currentPlayer.prepare();
            currentPlayer.play();
            activity.onPlaybackResumed();
            activity.startProgressUpdates();
            activity.updatePosition(currentPlayer.getCurrentPosition());
            activity.setErrorVisible(false);
            activity.liveStream = isLiveStream;
            // PlayerEventListener reads activity.seeking as the catch-up URL when the player
            // becomes ready, and updateCurrentUrl then syncs the candidate selection to it. An
            // exception partway through returns false, but steps already taken are not undone.
            activity.seeking = url;
            updateCurrentUrl(url);
            return true;
        } catch (Exception e) {
            Log.e("PlaybackSessionCtrl", "Timeshift retry failed", e);
            return false;
        }
    }
}
