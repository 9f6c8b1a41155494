/*
 * Detects the playing video's framerate in one of two modes chosen by kind. A POLL task runs on
 * the controller's main handler. It stops when auto-framerate is off and no seek is pending, and
 * it reposts itself after 900 ms while the player is not ready. Otherwise it tries, in order, a
 * high-priority cached rate, the player's video format, the current video tracks, a rate measured
 * from rendered decoder buffers, and the estimator. If none of them yields a rate, it reposts
 * until pollAttempts reaches 4, then submits an EXTRACT task to the controller's single-thread
 * executor; attachPending blocks a second submission until that task finishes. The EXTRACT task
 * opens the stream URL with MediaExtractor, reads a declared video rate, and posts any result back
 * to the main handler as a candidate.
 */
package app.framerate;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.epg.PlayerControls;
import app.iptv.HlsUrlDetector;
import app.util.CallbackRouter;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Framerate polling task and its background MediaExtractor fallback.
 */
public final class AutoFramerateTask implements Runnable {

    /**
     * Selects the branch of run(); POLL takes the polling path and any other value, EXTRACT
     * included, takes the MediaExtractor path.
     */
    public final @Kind int kind;
    /**
     * Shared state for both modes: poll counters, the cached rate and source, the executor, the
     * pending flag and the main handler are all read and written through it.
     */
    public final FramerateController controller;
    public AutoFramerateTask(FramerateController controller, @Kind int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void run() {
        switch (kind) {
            case Kind.POLL: {
            FramerateController controller = this.controller;
            PlayerControls host = controller.host;
    VideoPlayerActivity_TV v =host.player;
    ExoPlayer player = v.exoPlayer;
            if (player == null) {
                return;
            }

            // A pending seek keeps polling alive even when the session is missing or inactive.
            final boolean autoFramerateActive = (controller.autoFramerate != null && controller.autoFramerate.active)
                    || v.seekPending;
            final Runnable poll = controller.pollRunnable;
            if (!autoFramerateActive) {
                // Cancels any poll already posted, so the loop stops here instead of firing once
                // more.
                controller.getMainHandler().removeCallbacks(poll);
                return;
            }

            int playbackState = player.getPlaybackState();
            if (playbackState != Player.STATE_READY) {
                Handler handler = controller.getMainHandler();
                // This branch reposts while pollAttempts is under 4 but does not increment it, so
                // only ready polls that find no rate use up attempts.
                if (controller.pollAttempts < 4) {
                    handler.postDelayed(poll, 900L);
                }
                FramerateController.logPlaybackState(player);
                return;
            }

            float fps = 0f;
            try {
                Log.d("AutoFramerateCtrl", "=== Début détection framerate ===");

                // MÉTHODE 0 : Vérifier d'abord si on a déjà une source de haute priorité
                if (controller.cachedFps <= 0f) {
                    // Fallback via le cache
                    final CachedFramerate cachedEntry = controller.findRecentEntry();
                    // When nothing is cached yet, a recent cache entry is offered as a candidate,
                    // with UrlCache/ prefixed to its source, before the priority check below reads
                    // cachedFps.
                    if (cachedEntry != null) {
                        controller.onFrameRateCandidate("UrlCache/".concat(cachedEntry.source),
                                cachedEntry.fps);
                    }
                }

                // The cached rate is used and detection is skipped only when its source priority
                // is at least 2 and it is not an estimator source; otherwise detection runs again.
                if (controller.cachedFps > 0f
                        && FramerateController.sourcePriority(controller.cachedSource) >= 2
                        && !FramerateController.isEstimatorSource(controller.cachedSource)) {
                    fps = controller.cachedFps;
                    Log.d("AutoFramerateCtrl", String.format(Locale.US, "Framerate connu (%s): %.3f",
                            controller.cachedSource, fps));
                } else {
                    // Labeled block: each method that finds a rate leaves with break detection, so
                    // the later methods below it are skipped.
                    detection:
                    {
                        final ExoPlayer exo = v.exoPlayer;
                        if (exo != null) {
                            Format videoFormat = exo.getVideoFormat();
                            Log.d("AutoFramerateCtrl", "Player.getVideoFormat(): " +
                                    (videoFormat != null ? videoFormat.toString() : "null"));
                            // fps is re-read from controller.cachedFps after onFormatChanged, so
                            // the value kept is whatever the controller stored, not the raw format
                            // field.
                            controller.onFormatChanged(videoFormat, "VideoFormat");
                            fps = controller.cachedFps;
                            // Stops only when the format itself declares a rate; a positive
                            // cachedFps paired with a format lacking frameRate falls through to
                            // the track scan.
                            if (fps > 0f && videoFormat != null && videoFormat.frameRate > 0f) break detection;
                            Tracks currentTracks = exo.getCurrentTracks();
                            // Each video track format is offered in turn, and the first one that
                            // declares a rate while cachedFps is positive ends detection.
                            for (Tracks.Group group : currentTracks.getGroups()) {
                                if (group.getType() == C.TRACK_TYPE_VIDEO) {
                                    for (int t = 0; t < group.length; t++) {
                                        Format trackFormat = group.getTrackFormat(t);
                                        controller.onFormatChanged(trackFormat, "Track " + t);
                                        fps = controller.cachedFps;
                                        if (fps > 0f && trackFormat.frameRate > 0f) break detection;
                                    }
                                }
                            }
                            // MÉTHODE 3 : Calculer via DecoderCounters (rendered output buffers)
                            fps = 0f;
                            // fps was zeroed just above, so a cachedFps value left by the format
                            // steps cannot pass as a counter result.
                            ExoPlayer counterPlayer = v.exoPlayer;
                            DecoderCounters counters = counterPlayer != null
                                    ? counterPlayer.getVideoDecoderCounters() : null;
                            if (counters != null) {
                                // Forcer la mise à jour du compteur avant lecture
                                counters.ensureUpdated();
                                // lastEventTime holds the rendered-buffer count from the previous
                                // sample and lastSampleTime its elapsedRealtime, so each poll
                                // measures the frames rendered since the last one.
                                long totalRendered = counters.renderedOutputBufferCount;
                                long now = SystemClock.elapsedRealtime();

                                // Calculer le framerate à partir du delta de frames rendues
                                if (controller.lastEventTime >= 0 && now > controller.lastSampleTime) {
                                    long delta = totalRendered - controller.lastEventTime;
                                    long dt = now - controller.lastSampleTime;

                                    // Needs at least 12 frames over at least 400 ms. Example: 27
                                    // frames in 900 ms gives 27 * 1000 / 900 = 30 fps, which is in
                                    // range and is then snapped to a standard rate.
                                    if (delta >= 12L && dt >= 400L) {
                                        float computedFps = (delta * 1000f / dt);
                                        // The baseline moves forward on every branch, so each
                                        // computed rate covers only the interval since the
                                        // previous poll.
                                        controller.lastEventTime = totalRendered;
                                        controller.lastSampleTime = now;

                                        // Vérifier que le framerate est dans une plage valide (15-120 fps)
                                        if (computedFps >= 15f && computedFps <= 120f) {
                                            // Values outside 15 to 120 fps are dropped; for
                                            // example, 10 fps measured during a stall leaves fps
                                            // at 0.
                                            fps = FramerateController.snapToStandardRate(computedFps, true);
                                        } else {
                                            // Réinitialiser si la valeur est aberrante
                                            controller.lastEventTime = totalRendered;
                                            controller.lastSampleTime = now;
                                            fps = 0f;
                                        }
                                    } else {
                                        // Pas assez de données pour un calcul fiable
                                        controller.lastEventTime = totalRendered;
                                        controller.lastSampleTime = now;
                                        fps = 0f;
                                    }
                                } else {
                                    // Première lecture ou reset
                                    controller.lastEventTime = totalRendered;
                                    controller.lastSampleTime = now;
                                    fps = 0f;
                                }
                            }

                            if (fps > 0f) {
                                controller.onFrameRateCandidate("DecoderCounters", fps);
                                break detection;
                            }
                        }
                        // The estimator is used only when the controller enables it and its last
                        // estimate is positive.
                        if (controller.estimator != null && controller.isEstimatorEnabled()) {
                            // MÉTHODE 4 : Fallback sur l'estimateur
                            final float lastEstimate = controller.estimator.frameRate;
                            if (lastEstimate > 0f) {
                                fps = lastEstimate;
                                controller.onFrameRateCandidate("Estimator", lastEstimate);
                                break detection;
                            }
                        }
                        // Utiliser la valeur cachée comme fallback
                        fps = controller.cachedFps;
                    }
                }
            } catch (Exception e) {
                // An exception from any player query or controller call discards the partial
                // result, and the poll takes the retry or extractor path below.
                Log.w("AutoFramerateCtrl", "Erreur lors de la détection du framerate", e);
                fps = 0f;
            }

            if (fps > 0f) {
                // Every positive result is reported again under the AutoDetection source,
                // including one that a method above already offered under its own name.
                controller.onFrameRateCandidate("AutoDetection", fps);
            } else {
                // MÉTHODE 5 : Dernier recours - MediaExtractor (sur thread de fond)
                // Skipped for HLS and live URLs.
                Handler handler = controller.getMainHandler();
                // Each ready poll that finds no rate uses one attempt. Example: polls at counts 0
                // to 3 repost, and the next empty poll, with the count at 4, moves on to the
                // extractor branch.
                if (controller.pollAttempts < 4) {
                    controller.pollAttempts += 1;
                    handler.postDelayed(poll, 900L);
                } else if (!controller.attachPending) {
                    // streamUrl is read here on the main thread, and the EXTRACT task reads it
                    // again on the executor thread.
                    final String mediaUrl = v.streamUrl;
                    if (!TextUtils.isEmpty(mediaUrl) && !HlsUrlDetector.isHlsUrl(mediaUrl)
                            && !FramerateController.isLiveUrl(mediaUrl)) {
                        controller.attachPending = true;
                        // The executor is created on first use and then reused, so extractions run
                        // one at a time on one background thread.
                        if (controller.executor == null) {
                            controller.executor = Executors.newSingleThreadExecutor();
                        }
                        // attachPending is set before the submit and is cleared by the EXTRACT
                        // task at its end, whatever the outcome.
                        controller.executor.submit(new AutoFramerateTask(controller, Kind.EXTRACT));
                    } else if (!controller.attachPending) {
                        Log.d("AutoFramerateCtrl", "AutoFramerate: MediaExtractor fallback skipped for current stream type");
                    }
                }
            }
            return;
            }
            // EXTRACT path, run on the executor thread. It checks the URL type again using the URL
            // it reads at run time.
            default: {
            FramerateController controller = this.controller;
            PlayerControls host = controller.host;
    // Declared outside the try so the finally block can release it however extraction ends.
    MediaExtractor extractor = null;
            float detectedFps = 0f;
            try {
                String url = host.player.streamUrl;
                // An empty URL skips extraction but still reaches the attachPending reset below.
                if (!android.text.TextUtils.isEmpty(url)) {
                    if (HlsUrlDetector.isHlsUrl(url)) {
                        android.util.Log.d("AutoFramerateCtrl",
                                "MediaExtractor: URL HLS détectée, skipping MediaExtractor");
                    } else if (FramerateController.isLiveUrl(url)) {
                        android.util.Log.d("AutoFramerateCtrl",
                                "MediaExtractor: live stream detected, skipping secondary TS connection");
                    } else {
                        extractor = new MediaExtractor();
                        HashMap<String, String> headers = new HashMap<>();
                        // Sends the app's user agent and a Connection: close header, so the server
                        // closes this probe's connection after the response.
                        headers.put("User-Agent", CallbackRouter.getInstance(host.player).getUserAgent());
                        headers.put("Connection", "close");
                        // setDataSource does network I/O and blocks this thread; its
                        // SecurityException, IOException and IllegalArgumentException each go to
                        // their own catch block below.
                        extractor.setDataSource(url, headers);

                        // Scanner tous les tracks pour trouver les métadonnées vidéo
                        int trackCount = extractor.getTrackCount();
                        for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                            MediaFormat format = extractor.getTrackFormat(trackIndex);
                            String mimeType = format.getString(MediaFormat.KEY_MIME);

                            // Traiter uniquement les pistes vidéo
                            if (mimeType != null && mimeType.startsWith("video/")) {
                                // Méthode 1 : Vérifier KEY_FRAME_RATE (entier ou flottant)
                                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                                    // readRate accepts the key stored as either an integer or a
                                    // float; a zero or negative value falls through to the
                                    // capture-rate check.
                                    float frameRate = readRate(format, MediaFormat.KEY_FRAME_RATE);
                                    if (frameRate > 0) {
                                        android.util.Log.d("AutoFramerateCtrl",
                                                "MediaExtractor: KEY_FRAME_RATE = " + frameRate);
                                        detectedFps = frameRate;
                                        break;
                                    }
                                }

                                // Méthode 2 : Vérifier KEY_CAPTURE_RATE (entier ou flottant)
                                if (format.containsKey(MediaFormat.KEY_CAPTURE_RATE)) {
                                    float captureRate = readRate(format, MediaFormat.KEY_CAPTURE_RATE);
                                    if (captureRate > 0) {
                                        android.util.Log.d("AutoFramerateCtrl",
                                                "MediaExtractor: KEY_CAPTURE_RATE = " + captureRate);
                                        detectedFps = captureRate;
                                        break;
                                    }
                                }

                                // Méthode 3 : Journaliser la durée si disponible
                                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                                    long duration = format.getLong(MediaFormat.KEY_DURATION);
                                    android.util.Log.d("AutoFramerateCtrl",
                                            "MediaExtractor: Duration = " + duration + "µs (live stream ?)");
                                }

                                android.util.Log.d("AutoFramerateCtrl",
                                        "MediaExtractor: Format vidéo trouvé mais pas de framerate explicite");
                                android.util.Log.d("AutoFramerateCtrl",
                                        "MediaExtractor: " + format.toString());
                                // Ends the scan at the first video track even when no rate was
                                // declared, so later video tracks are never examined.
                                break;
                            }
                        }
                    }
                }
            } catch (java.lang.SecurityException e) {
                android.util.Log.w("AutoFramerateCtrl", "MediaExtractor: Accès refusé à l'URL", e);
            } catch (IOException e) {
                android.util.Log.d("AutoFramerateCtrl",
                        "MediaExtractor: IOException (flux probablement incompatible): " + e.getMessage());
            } catch (java.lang.IllegalArgumentException e) {
                android.util.Log.w("AutoFramerateCtrl", "MediaExtractor: URL invalide", e);
            } catch (Exception e) {
                android.util.Log.w("AutoFramerateCtrl",
                        "MediaExtractor: Erreur inattendue lors de l'extraction du framerate", e);
            } finally {
                if (extractor != null) {
                    try {
                        extractor.release();
                    } catch (Exception e) {
                        android.util.Log.w("AutoFramerateCtrl", "Erreur lors de la libération du MediaExtractor", e);
                    }
                }
            }
            // Cleared on every outcome, including skips and exceptions, so a later poll can submit
            // another extraction.
            controller.attachPending = false;

            // The result is posted to the main handler, so onFrameRateCandidate runs there with
            // MediaExtractor as the source.
            if (detectedFps > 0f) {
                final float finalFps = detectedFps;
                controller.getMainHandler().post(new FramerateDispatchTask(controller, finalFps,
                        FramerateDispatchTask.Target.FRAMERATE_CONTROLLER));
            }
            return;
            }
        }
    }

    /**
     * Tries getInteger first and falls back to getFloat, because MediaFormat keeps the type a
     * value was stored with. Example: a stored 23.976f makes getInteger throw ClassCastException,
     * and 23.976 is returned.
     */
    private static float readRate(MediaFormat format, String key) {
        try {
            return format.getInteger(key);
        } catch (ClassCastException e) {
            return format.getFloat(key);
        }
    }

    @IntDef({Kind.POLL, Kind.EXTRACT})
    @Retention(RetentionPolicy.SOURCE)
    @interface Kind {
        int POLL = 0;
        int EXTRACT = 1;
    }

}
