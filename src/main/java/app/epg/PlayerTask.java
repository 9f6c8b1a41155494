/*
 * Runs one of twelve player actions, chosen by kind, against a player activity and a URL; any
 * other kind updates the title as kind 6 does. Some kinds do blocking work on whatever thread runs
 * the task, such as frame-rate probing with MediaExtractor and database reads and writes, and hand
 * results back through the activity's handler. Others act on the player, track selector or UI
 * directly. State lives only in activity fields such as detection and fallback flags, so the task
 * keeps nothing between runs.
 */
package app.epg;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import app.framerate.FramerateApplyTask;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Runnable bound to a player activity and a stream URL; {@code kind} selects
 * which player action is run.
 */
public final class PlayerTask implements Runnable {
    public final int kind;
    public final VideoPlayerActivity activity;
    public final String url;
    @Override
    public final void run() {
        switch (kind) {
            case 0: { // detectFramerateWithMediaExtractor
                final String[] arr = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                final String urlStr = url;
                float fps = 0.0f;
                android.media.MediaExtractor extractor = null;
                // Network probing is refused on the main thread. The task only asks the activity
                // to reschedule detection, and only if the URL is still the activity's current
                // video. fps stays 0 on this path, so nothing is applied afterwards.
                if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
                    android.util.Log.w("VideoPlayerActivity", "detectFramerateWithMediaExtractor called on main thread; deferring");
                    if (android.text.TextUtils.equals(urlStr, activity.getVideoUrl())) {
                        activity.scheduleFramerateDetection();
                    }
                } else {
                    try {
                        // Empty URLs and HLS URLs are not probed, which leaves fps at 0.
                        if (!android.text.TextUtils.isEmpty(urlStr)
                            && !app.iptv.HlsUrlDetector.isHlsUrl(urlStr)) {
                            extractor = new android.media.MediaExtractor();
                            java.util.Map<String, String> headers = new java.util.HashMap<>();
                            headers.put("User-Agent", app.util.CallbackRouter.getInstance(activity).getUserAgent());
                            // The request sends the app's user agent and asks the server to close
                            // the connection after the probe.
                            headers.put("Connection", "close");
                            extractor.setDataSource(urlStr, headers);
                            int trackCount = extractor.getTrackCount();
                            // The first video track with a positive rate wins. Within a track,
                            // KEY_FRAME_RATE is checked before KEY_CAPTURE_RATE, and a zero or
                            // negative value falls through to the next key or track.
                            for (int i = 0; i < trackCount; i++) {
                                android.media.MediaFormat mediaFormat = extractor.getTrackFormat(i);
                                String mime = mediaFormat.getString(android.media.MediaFormat.KEY_MIME);
                                if (mime != null && mime.startsWith("video/")) {
                                    if (mediaFormat.containsKey(android.media.MediaFormat.KEY_FRAME_RATE)) {
                                        int fr = mediaFormat.getInteger(android.media.MediaFormat.KEY_FRAME_RATE);
                                        if (fr > 0) {
                                            fps = VideoPlayerActivity.snapFrameRate(fr);
                                            break;
                                        }
                                    }
                                    if (mediaFormat.containsKey(android.media.MediaFormat.KEY_CAPTURE_RATE)) {
                                        int cr = mediaFormat.getInteger(android.media.MediaFormat.KEY_CAPTURE_RATE);
                                        if (cr > 0) {
                                            fps = VideoPlayerActivity.snapFrameRate(cr);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    } finally {
                        // The extractor is released on every path, including when setDataSource or
                        // a format read throws and the exception is swallowed with fps still 0.
                        if (extractor != null) {
                            try {
                                extractor.release();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                // Cleared on every path, including the main-thread deferral, so a later detection
                // request is not blocked by a stale running flag.
                activity.framerateDetectionRunning = false;
                if (VideoPlayerActivity.isValidFrameRate(fps)) {
                    // The result goes to the main thread through the handler, together with the
                    // URL it was measured for.
                    activity.handler.post(new FramerateApplyTask(activity, urlStr, fps));
                }
                break;
            }
            case 1:
                // Identical to kind 7: a toast, then the activity's fallback-decoder switch for
                // this URL.
                android.widget.Toast.makeText(activity, activity.getString(com.albevo.wave_iptv.R.string.toast_video_codec_fallback), android.widget.Toast.LENGTH_LONG).show();
                activity.switchToFallbackDecoder(url);
                break;
            case 2: { // codec fallback: reload the stream
                final String[] arr = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                android.widget.Toast.makeText(activity, activity.getString(com.albevo.wave_iptv.R.string.toast_video_codec_fallback), android.widget.Toast.LENGTH_LONG).show();
                // The intent extra is updated before reloading, so the activity's intent names the
                // URL now being loaded.
                activity.getIntent().putExtra("videoUrl", url);
                activity.loadStream(url);
                break;
            }
            case 3: { // episode DAO update for this URL
                final String[] sync = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                String targetUrl = url;
                try {
                    com.albevo.wave_iptv.AppDatabase db = com.albevo.wave_iptv.AppDatabase.getInstance(activity.getApplicationContext());
                    // Progress is keyed by the activity's user, playlist and this URL, and any
                    // database failure is silently dropped.
                    db.episodeDao().updateProgress(activity.userId, activity.playlistId, targetUrl);
                } catch (Exception e) {
                }
                break;
            }
            case 4: { // audio passthrough format check, falls back to PCM
                ExoPlayer ep = activity.player;
                if (ep != null) {
                    androidx.media3.common.Format f = ep.getAudioFormat();
                    // Falls back only for an audio format of a recognised type (not -1) that is
                    // not supported while passthrough is on and has not yet been checked or
                    // already fallen back.
                    if (f != null
                        && activity.audioPassthrough
                        && !activity.audioFallbackPcm
                        && !activity.passthroughFormatChecked
                        && VideoPlayerActivity.getAudioFormatType(f.sampleMimeType) != -1
                        && !activity.isFormatEncodingSupported(f)) {
                        activity.audioFallbackPcm = true;
                        // Setting both flags and turning passthrough off makes this check a
                        // one-shot until the activity resets them.
                        activity.passthroughFormatChecked = true;
                        activity.audioPassthrough = false;
                        android.util.Log.w("VideoPlayerActivity",
                                "Audio passthrough unsupported for format=" + f.sampleMimeType
                              + " origin=" + url + ", fallback PCM");
                        activity.logPlaybackFallback("audio-passthrough-unsupported-format");
                    }
                }
                break;
            }
            case 5: { // restart with tunneling disabled if the player is still idle
                // Acts only if the player is still idle when this delayed task runs; any other
                // state means playback started and nothing is changed.
                if (activity.player != null && activity.player.getPlaybackState() == androidx.media3.common.Player.STATE_IDLE) {
                    android.util.Log.d("VideoPlayerActivity", "Player toujours en état IDLE après délai - tentative de relance");
                    if (activity.player != null) activity.player.release();
                    // The retry loosens track selection: it may exceed renderer capabilities,
                    // disables tunneling and highest-bitrate forcing, and limits audio channels to
                    // what the device supports.
                    DefaultTrackSelector.Parameters.Builder fallbackParams = activity.trackSelector.buildUponParameters()
                        .setExceedRendererCapabilitiesIfNecessary(true)
                        .setTunnelingEnabled(false)
                        .setForceHighestSupportedBitrate(false)
                        .setConstrainAudioChannelCountToDeviceCapabilities(true);
                    // The activity's own configuration is layered onto the builder before it is
                    // built and set, so its settings apply on top of the fallback values.
                    activity.configureTrackSelector(fallbackParams);
                    activity.trackSelector.setParameters(fallbackParams.build());
                    activity.loadStream(url);
                }
                break;
            }
            case 6:
                activity.updateTitle(url);
                break;
            case 7:
                android.widget.Toast.makeText(activity, activity.getString(com.albevo.wave_iptv.R.string.toast_video_codec_fallback), android.widget.Toast.LENGTH_LONG).show();
                activity.switchToFallbackDecoder(url);
                break;
            case 8: { // codec fallback: release the player and reload the stream
                final String[] arr = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                // Unlike kinds 1, 2 and 7, this toast goes through the shared helper rather than
                // Toast directly.
                AppHelpers.showPlayerToast(activity, com.albevo.wave_iptv.R.string.toast_video_codec_fallback, activity, android.widget.Toast.LENGTH_LONG);
                try {
                    // The old player is released and nulled before loadStream, so the reload does
                    // not reuse it; a failing release is ignored.
                    if (activity.player != null) {
                        activity.player.release();
                        activity.player = null;
                    }
                } catch (Exception ignored) {
                }
                activity.getIntent().putExtra("videoUrl", url);
                activity.loadStream(url);
                // Both fallback flags are set only after loadStream has been called.
                activity.codecFallbackDone = true;
                activity.codecFallbackRetry = true;
                break;
            }
            case 9:
                if (activity.player != null) {
                    // Subtitle search runs only while a player exists; the false argument is
                    // passed through unchanged.
                    activity.searchSubtitles(url, false);
                }
                break;
            case 10: { // reapply the saved audio track preference
                final String[] prefKeys = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                String episodeUrl = url;
                try {
                    androidx.media3.common.Tracks tracks = activity.player.getCurrentTracks();
                    // Nothing changes when the current tracks already carry an applied audio
                    // choice.
                    if (!activity.isAudioTrackApplied(tracks)) {
                        // With no URL there is no per-episode key, so the activity's best-track
                        // choice is used.
                        if (android.text.TextUtils.isEmpty(episodeUrl)) {
                            VideoPlayerActivity.selectBestAudioTrack(activity);
                        } else {
                            android.content.SharedPreferences prefs = activity.getSharedPreferences("PlayerPreferences", android.content.Context.MODE_PRIVATE);
                            String prefKey = activity.buildPrefKey(episodeUrl);
                            // Saved language, channel count and MIME type are read under keys
                            // suffixed with the per-URL key; missing entries come back as null or
                            // -1.
                            String savedLang = prefs.getString("audio_track_lang_" + prefKey, null);
                            int savedChannels = prefs.getInt("audio_track_channels_" + prefKey, -1);
                            String savedMime = prefs.getString("audio_track_mime_" + prefKey, null);
                            androidx.media3.common.TrackSelectionOverride override = activity.findAudioOverride(tracks, savedLang, savedChannels, savedMime);
                            if (override != null) {
                                // All existing audio overrides are cleared before the matched one
                                // is set, so only one audio override remains.
                                androidx.media3.common.TrackSelectionParameters params = activity.player.getTrackSelectionParameters()
                                    .buildUpon()
                                    .clearOverridesOfType(androidx.media3.common.C.TRACK_TYPE_AUDIO)
                                    .setOverrideForType(override)
                                    .build();
                                activity.player.setTrackSelectionParameters(params);
                                android.util.Log.d("VideoPlayerActivity", "Préférence audio réappliquée: " + savedLang);
                            } else {
                                // When no track matches the saved preference, the best-track
                                // choice is used instead.
                                VideoPlayerActivity.selectBestAudioTrack(activity);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 11: { // reset the episode's progress and watched state
                final String[] sync = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                String episodeUrl = url;
                try {
                    com.albevo.wave_iptv.AppDatabase db = com.albevo.wave_iptv.AppDatabase.getInstance(activity.getApplicationContext());
                    com.albevo.wave_iptv.entity.EpisodeProgressEntity progress = db.episodeProgressDao().findProgress(activity.userId, activity.playlistId, episodeUrl);
                    // A reset happens only when there is something to undo, meaning positive
                    // progress or a watched flag; a row with zero progress that is not watched is
                    // left alone.
                    if (progress != null && (progress.getProgress() > 0 || progress.isWatched())) {
                        progress.setProgress(0L);
                        progress.setWatched(false);
                        progress.setLastWatchedDate(new java.util.Date());
                        progress.updatedAt = System.currentTimeMillis();
                        progress.isDeleted = false;
                        // The row is marked dirty with a fresh update time and is not deleted, so
                        // the change is recorded as a new edit.
                        progress.dirty = true;
                        db.episodeProgressDao().upsertProgress(progress);
                        final com.albevo.wave_iptv.entity.EpisodeProgressEntity finalProgress = progress;
                        final String finalEpisodeUrl = episodeUrl;
                        // The updated entity and URL go to the main thread through the handler as
                        // kind 26 of DispatchTask.
                        activity.handler.post(new DispatchTask(activity, finalEpisodeUrl, finalProgress, 26));
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            default:
                // Any kind outside 0 to 11 behaves like kind 6 and updates the title from the URL.
                activity.updateTitle(url);
                break;
        }
    }

    public PlayerTask(VideoPlayerActivity activity, String url, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.url = url;
    }

}
