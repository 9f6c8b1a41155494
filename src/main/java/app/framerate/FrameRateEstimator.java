/*
 * Estimates a video's frame rate from the presentation timestamps of frames about to be rendered,
 * taking a format's declared rate whenever it changes. Durations between frames are averaged over
 * up to 120 samples, passed through the converter, then smoothed by a median over recent estimates
 * sized by config. Accepted rates are stored and posted to the main thread as a dispatch task.
 * reset, applyFrameRate and the frame callback are synchronized, so they never interleave on the
 * shared history.
 */
package app.framerate;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

import java.util.ArrayDeque;

public final class FrameRateEstimator implements VideoFrameMetadataListener {
    public ExoPlayer player;
    public final DimensionSource config;
    public final ArrayDeque<Long> frameDurations;
	public final ArrayDeque<Float> recentRates;
    public final String tag;
    public final FramerateSink listener;
    public final FramerateConverter adjuster;
    public float frameRate;
    /**
     * Previous frame timestamp in microseconds; the large negative sentinel means no frame seen
     * since creation or reset.
     */
    public long lastTimestamp;
    public long lastChangeMs;

    public final Handler handler;

    public FrameRateEstimator(FramerateSink listener, DimensionSource config, FramerateConverter adjuster, String tag) {
        this.frameDurations = new ArrayDeque<>();
        this.recentRates = new ArrayDeque<>();
		this.handler = new Handler(Looper.getMainLooper());
        this.lastTimestamp = -9223372036854775807L;
        this.frameRate = 0;
        this.lastChangeMs = 0;
        this.listener = listener;
        this.config = config;
        this.adjuster = adjuster;
        this.tag = tag;
    }

    public static boolean isValidRate(float rate) {
        return rate >= 15 && rate <= 120 && !Float.isNaN(rate) && !Float.isInfinite(rate);
    }

    /**
     * Always unregisters from the given player, but clears the stored reference only when it is
     * that same instance.
     */
    public final void detachFromPlayer(ExoPlayer player) {
        if (player == null) return;
        try {
            player.clearVideoFrameMetadataListener(this);
        } catch (Exception e) {
        }
        if (this.player == player) {
            Log.d(tag, "FrameRateEstimator detachFromPlayer");
            this.player = null;
        }
    }

    /**
     * Converts the rate first and drops it unless valid. An accepted rate restarts lastChangeMs,
     * which holds back timestamp estimates within 0.25 fps for 1.5 seconds.
     */
    public final synchronized void applyFrameRate(float rate) {
        if (adjuster != null) {
            rate = adjuster.convert(rate);
        }
        if (isValidRate(rate)) { 
            float effectiveRate = rate;
            this.frameRate = effectiveRate;
            this.lastChangeMs = SystemClock.elapsedRealtime();
            if (this.listener != null) {
                handler.post(new FramerateDispatchTask(this, effectiveRate, 1));
            }
        }
    }

    public final synchronized void reset() {
        frameDurations.clear();
		recentRates.clear();
        lastTimestamp = -9223372036854775807L;
        lastChangeMs = 0;
        frameRate = 0;
    }

    @Override
    public final synchronized void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {
        if (format != null) {
            float formatFrameRate = format.frameRate;
            // Only a declared rate more than 0.05 fps away from the current one triggers an
            // update, so a steady format does not re-post on every frame.
            if (formatFrameRate != -1 && formatFrameRate > 0 && Math.abs(formatFrameRate - this.frameRate) > 0.05f) {
                applyFrameRate(format.frameRate);
            }
        }

        // Zero or negative timestamps become the new baseline without being measured.
        if (presentationTimeUs <= 0L) {
            this.lastTimestamp = presentationTimeUs;
            return;
        }

        if (this.lastTimestamp != -9223372036854775807L) {
            long duration = presentationTimeUs - this.lastTimestamp;
            
            // Skip gaps of a second or more; clear the history when timestamps do not advance
            if (duration <= 0 || duration >= 1000000L) {
                // A timestamp that does not advance invalidates the history; a gap of a second or
                // more is only skipped.
                if (duration <= 0) frameDurations.clear();
            } else {
                frameDurations.addLast(duration);
                if (frameDurations.size() > 120) frameDurations.removeFirst();

                // At least 24 durations are needed. Example: an average of 41708 us gives 1000000
                // / 41708, about 23.98 fps.
                if (frameDurations.size() >= 24) {
                    long totalDuration = 0;
                    for (Long d : frameDurations) totalDuration += d;
                    float avgDuration = (float) totalDuration / (float) frameDurations.size();
                    if (avgDuration > 0) {
                        float newRate = 1000000f / avgDuration;
                        if (adjuster != null) newRate = adjuster.convert(newRate);
                        
						// Read on each frame. config.width() bounds how many recent estimates are
						// kept. config.height(), capped at that bound, is how many are needed
						// before the median replaces the raw estimate. Both are at least 1.
						int windowSize = Math.max(1, this.config.width());
						int minSize = Math.max(1, Math.min(this.config.height(), windowSize));

						recentRates.addLast(newRate);
						while (recentRates.size() > windowSize) {
							recentRates.removeFirst();
						}

						if (recentRates.size() >= minSize) {
							int count = recentRates.size();
							float[] values = new float[count];
							int i = 0;
							for (Float v : recentRates) {
								values[i++] = v;
							}
							java.util.Arrays.sort(values);
							// Median: sorted rates 23.90, 23.97, 23.98, 24.00, 50.00 give 23.98,
							// discarding the outlier; an even count averages the two middle
							// values.
							if ((count % 2) == 1) {
								newRate = values[count / 2];
							} else {
								newRate = (values[count / 2] + values[(count / 2) - 1]) / 2f;
							}
						}
                        
                        if (isValidRate(newRate)) {
                            long nowMs = SystemClock.elapsedRealtime();
                            boolean stable = Math.abs(newRate - this.frameRate) < 0.25f;
                            boolean recent = (nowMs - this.lastChangeMs) < 1500L;
                            // Publishes unless the rate is within 0.25 fps of the current one and
                            // the last change was under 1.5 seconds ago.
                            if (!stable || !recent) {
                                this.frameRate = newRate;
                                this.lastChangeMs = nowMs;
                                if (this.listener != null) {
                                    handler.post(new FramerateDispatchTask(this, newRate, 1));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Set after every frame that reaches this point, including skipped gaps, so the next
        // duration is measured from this frame.
        this.lastTimestamp = presentationTimeUs;
    }
}
