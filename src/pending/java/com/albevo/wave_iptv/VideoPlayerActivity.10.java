package com.albevo.wave_iptv;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.text.OffsetTextRenderer;

import app.framerate.DisplayModeController;

import app.framerate.FrameRateEstimator;

import app.epg.PlaybackSession;
import epg.PlaybackController;
import app.epg.PlayerTaskRunnable;
import app.epg.PlayerTask;
import app.epg.VideoPlayerHost;
import app.epg.EpisodeNavigationTask;
import app.epg.AppHelpers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.AppPreferences;
import app.util.OverlayHost;

public class VideoPlayerActivity extends BaseActivity implements OverlayHost {
    // Encodages audio testés pour déterminer si le passthrough est disponible
    public static final int[] trackTypes = {C.ENCODING_AC3, C.ENCODING_E_AC3, C.ENCODING_E_AC3_JOC, C.ENCODING_DTS, C.ENCODING_DTS_HD, C.ENCODING_DOLBY_TRUEHD, C.ENCODING_AC4};

    public TextView videoInfoView;
    public EpisodeEntity currentEpisode;
    public TextView audioInfoView;
    public AudioCapabilities audioCapabilities;
    public int currentIndex;
    public boolean audioPassthroughAvailable;
    public ExecutorService secondaryExecutor;
    public PlaybackSession frameRateHelper;
    public PlaybackController playbackController;
    public PlayerTaskRunnable delayedTask;
    public TextView titleText;
    public TextView subtitleText;
    public TextView channelNameView;
    public DisplayModeController episodeAdapter;
    public TextView audioCodecView;
    public TextView audioChannelsView;
    public TextView audioSampleRateView;
    public View infoOverlay;
    public TextView audioBitrateView;
    public TextView infoBarDetail;
    public ExoPlayer player;
    public PlayerTaskRunnable recoveryTask;
    public final Handler handler = new Handler();
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    public boolean startRequested = false;
    public boolean resumeRequested = false;
    public long savedPosition = C.TIME_UNSET;

    public boolean afrInterrupted = false;
    public boolean afrWasPlaying = false;
    public long afrPendingPosition = C.TIME_UNSET;
    public long afrResumePosition = 0;
    public float afrTargetRate = 0.0F;

    public String currentMimeType; // Type MIME d'origine, conservé pour reconstruire le MediaItem
    public String currentLanguage;
    public volatile boolean cancelled;
    public OffsetTextRenderer subtitleRenderer;
    public volatile List subtitleTracks;
    public boolean seriesMode;
    public long lastUpdateTime;
    public boolean playlistMode;
    public float currentSpeed;
    public String subtitleLanguage;
    public boolean isChangingEpisode;
    public final FrameRateEstimator frameRateEstimator;
    public boolean infoVisible;
    public long lastKeyTime;
    public String currentUri;
    public final HashMap trackCache;
    public long pendingAutoplayMs;
    public boolean autoSubtitlesEnabled;
    public long endedPosition;
    public long endedDuration;
    public boolean resumePending;

    // Caches séparées vidéo / audio
    private static final String VIDEO_CACHE_PREF_PREFIX = "video_cache_";
    private static final String AUDIO_CACHE_PREF_PREFIX = "audio_cache_";

    private static final String TAG = "VideoPlayerActivity";

    /**
     * Shows "width x height • codec" in the info bar, each part only when known.
     */
    public final void updateInfoBar() {
        if (infoBarDetail == null) return;

        // Récupération de la résolution vidéo
        int videoWidth = 0;
        int videoHeight = 0;

        if (player != null) {
            // Méthode principale : getVideoSize()
            VideoSize videoSize = player.getVideoSize();
            if (videoSize != null) {
                videoWidth = videoSize.width;
                videoHeight = videoSize.height;
            }

            // Validation de la valeur
            if (videoWidth <= 0 || videoHeight <= 0) {
                // Méthode alternative : videoFormat
                Format videoFormat = player.getVideoFormat();
                if (videoFormat != null) {
                    if (videoFormat.width > 0 && videoFormat.height > 0) {
                        videoWidth = videoFormat.width;
                        videoHeight = videoFormat.height;
                    }
                }
            }
        }

        // Récupération du codec audio
        String audioCodecLabel = "";
        Format audioFormat = null;

        if (player != null) {
            audioFormat = player.getAudioFormat();
            // The player's audio format is used only when it names a MIME type or codec; otherwise
            // the first selected track of the first audio group is taken, and the label stays
            // empty if none is selected.
            if (audioFormat == null || (TextUtils.isEmpty(audioFormat.sampleMimeType) && TextUtils.isEmpty(audioFormat.codecs))) {
                // Sinon, la piste audio sélectionnée
                Format selectedFormat = null;
                Tracks currentTracks = player.getCurrentTracks();
                if (currentTracks != null) {
                    for (Tracks.Group group : currentTracks.getGroups()) {
                        if (group.getType() != C.TRACK_TYPE_AUDIO) continue;
                        for (int i = 0; i < group.length; i++) {
                            if (group.isTrackSelected(i)) {
                                selectedFormat = group.getTrackFormat(i);
                                break;
                            }
                        }
                        if (selectedFormat != null) break;
                    }
                }
                audioFormat = selectedFormat;
            }

            if (audioFormat != null) {
                // Priorisation MIME type
                if (!TextUtils.isEmpty(audioFormat.sampleMimeType)) {
                    audioCodecLabel = mimeToLabel(audioFormat.sampleMimeType);
                }

                // Fallback sur codec si nécessaire
                if (TextUtils.isEmpty(audioCodecLabel) && !TextUtils.isEmpty(audioFormat.codecs)) {
                    String codecLower = audioFormat.codecs.toLowerCase(Locale.US);

                    if (codecLower.contains("ec-3") || codecLower.contains("eac3")) {
                        audioCodecLabel = "Dolby Digital+";
                    } else if (codecLower.contains("ac-3") || codecLower.contains("ac3")) {
                        audioCodecLabel = getString(R.string.validation_dolby_digital);
                    } else if (codecLower.contains("truehd")) {
                        audioCodecLabel = getString(R.string.validation_dolby_truehd);
                    } else if (codecLower.contains("dts-hd") || codecLower.contains("dtshd")) {
                        audioCodecLabel = "DTS-HD";
                    } else if (codecLower.contains("dts")) {
                        audioCodecLabel = "DTS";
                    } else if (codecLower.contains("mp4a") || codecLower.contains("aac")) {
                        audioCodecLabel = "AAC";
                    } else if (codecLower.contains("opus")) {
                        audioCodecLabel = "Opus";
                    } else if (codecLower.contains("flac")) {
                        audioCodecLabel = "FLAC";
                    } else if (codecLower.contains("vorbis")) {
                        audioCodecLabel = "Vorbis";
                    } else if (codecLower.contains("pcm") || codecLower.contains("lpcm")) {
                        audioCodecLabel = "PCM";
                    }
                }

                if (TextUtils.isEmpty(audioCodecLabel)) {
                    audioCodecLabel = "";
                }
            }
        }

        // Construction du texte (résolution • audio)
        StringBuilder sb = new StringBuilder();

        // Résolution
        if (videoWidth > 0 && videoHeight > 0) {
            sb.append(videoWidth).append(" x ").append(videoHeight);
        }

        // Audio codec
        if (!TextUtils.isEmpty(audioCodecLabel)) {
            if (sb.length() > 0) {
                // The bullet separator is added only when a resolution was already written, e.g.
                // "1920 x 1080 • AAC" or just "AAC".
                sb.append(" \u2022 ");
            }
            sb.append(audioCodecLabel);
        }

        // Mise à jour de l'UI
        if (sb.length() == 0) {
            infoBarDetail.setVisibility(View.GONE);
        } else {
            infoBarDetail.setText(sb.toString());
            infoBarDetail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty title strings are treated as absent. With both titles the full format is used; with
     * only one, the matching short format; with neither, just the season/episode sequence.
     */
    public final String formatEpisodeTitle(int season, int episode, String title, String fullTitle) {
        String safeTitle = TextUtils.isEmpty(title) ? null : title;
        String safeFullTitle = TextUtils.isEmpty(fullTitle) ? null : fullTitle;
        String seasonEpisodeSequence = String.format(Locale.getDefault(), getString(R.string.episode_number_format), season, episode);

        if (safeTitle != null && safeFullTitle != null) {
            return String.format(Locale.getDefault(), getString(R.string.episode_player_title_full_format), safeTitle, seasonEpisodeSequence, safeFullTitle);
        }
        if (safeTitle != null) {
            return String.format(Locale.getDefault(), getString(R.string.episode_player_title_short_format), safeTitle, seasonEpisodeSequence);
        }
        if (safeFullTitle != null) {
            return String.format(Locale.getDefault(), getString(R.string.episode_title_with_number_format), seasonEpisodeSequence, safeFullTitle);
        }
        return seasonEpisodeSequence;
    }

    public final SharedPreferences videoCachePrefs(int id) {
        return getSharedPreferences(VIDEO_CACHE_PREF_PREFIX + keyForIndex(id), MODE_PRIVATE);
    }

    public final SharedPreferences audioCachePrefs(int id) {
        return getSharedPreferences(AUDIO_CACHE_PREF_PREFIX + keyForIndex(id), MODE_PRIVATE);
    }

    /**
     * Returns null when the id is empty or not an integer, or when either key helper returns -1.
     */
    public final SerieEntity findSerie(AppDatabase db, String id, Long seasonNumber, Long episodeNumber) {
        Integer remoteId = null;
        if (!TextUtils.isEmpty(id)) {
            try {
                remoteId = Integer.parseInt(id);
            } catch (NumberFormatException ignored) {
            }
        }
        if (remoteId == null) return null;

        long s = toSecondKey(seasonNumber);
        long e = toFirstKey(episodeNumber);
        if (s == -1 || e == -1) return null;

        return db.serieDao().findByRemoteId(remoteId, s, e);
    }

    /**
     * Rebuilds the current item with a new subtitle configuration, keeping the original MIME type;
     * does nothing without a player or a current URI, and logs any failure instead of throwing.
     */
    public final void rebuildMediaItem(MediaItem.SubtitleConfiguration subtitleConfig) {
        if (player == null) return;
        
        // Ne reconstruire que si on a une URI actuelle
        if (TextUtils.isEmpty(currentUri)) return;
        
        try {
            // Sauvegarder la position actuelle
            long currentPosition = player.getCurrentPosition();
            boolean wasPlaying = player.getPlayWhenReady();
            
            // Construire un nouveau MediaItem avec les sous-titres
            MediaItem newMediaItem = buildMediaItem(currentUri, currentMimeType, subtitleConfig);

            // Remplacer le MediaItem actuel et relancer
            player.setMediaItem(newMediaItem, currentPosition);
            player.prepare();
            
            // Restaurer l'état de lecture
            player.setPlayWhenReady(wasPlaying);
        } catch (Exception e) {
            Log.w(TAG, "Erreur lors du rebuild MediaItem (OpenSubtitles)", e);
        }
    }

    /**
     * Fully releases and recreates the player on the same URL, resuming near the previous position
     * with the previous play state.
     */
    public final void reloadAfterChange(String reason) {
        String targetUrl = currentUri;
        // currentUri takes priority; the intent extra "videoUrl" is used only when it is null, and
        // an empty currentUri is not replaced by the extra.
        if (targetUrl == null && getIntent() != null) {
            targetUrl = getIntent().getStringExtra("videoUrl");
        }
        
        if (targetUrl == null || targetUrl.isEmpty()) {
            Log.e("VideoPlayerActivity", "Impossible de relancer le lecteur apr\u00e8s changement " + reason + ": URL inconnue");
            return;
        }
        
        // Mémoriser la position et l'état de lecture actuels
        long resumePos = 0;
        boolean autoPlay = true;
        if (player != null) {
            try {
                resumePos = player.getCurrentPosition();
                autoPlay = player.getPlayWhenReady();
            } catch (Exception ignored) {}
        }
        
        // Indiquer qu'on change d'épisode pour ne pas afficher l'erreur
        isChangingEpisode = true;
        
        // The finally resets isChangingEpisode even if releasePlayer throws, so later real errors
        // are not suppressed; the flag only has to cover the release itself.
        try {
            // Détruire l'instance actuelle
            releasePlayer();
        } finally {
            isChangingEpisode = false;
        }
        
        // Relancer depuis la même position
        loadUri(targetUrl);
        if (player != null) {
            if (resumePos > 0) {
                // Seeking 500 ms before the saved position makes playback resume just before where
                // it stopped; Math.max keeps it from going negative, e.g. 300 ms resumes at 0.
                player.seekTo(Math.max(resumePos - 500, 0)); // petit offset
            }
            player.setPlayWhenReady(autoPlay);
        }
        startPlayback();
    }

    /**
     * Fills the info panels for the current stream. Each value comes from the live format first,
     * then from the per-track cached preferences, and falls back to "N/A" when neither has it.
     */
    public final void updateStreamInfo(int trackType) {
        if (player == null) return;

        try {
            Format videoFormat = player.getVideoFormat();
            Format audioFormat = player.getAudioFormat();

            // The formats are cached before reading prefs so the fallback values come from the
            // latest known data for this track.
            cacheTrackFormats(trackType, videoFormat, audioFormat);

            SharedPreferences videoPrefs = videoCachePrefs(trackType);
            SharedPreferences audioPrefs = audioCachePrefs(trackType);

            // ---------------- VIDÉO ----------------
            String videoCodec = null;
            if (videoFormat != null) {
                if (!TextUtils.isEmpty(videoFormat.codecs)) videoCodec = videoFormat.codecs;
                else if (!TextUtils.isEmpty(videoFormat.sampleMimeType)) videoCodec = videoFormat.sampleMimeType;
            }
            if (TextUtils.isEmpty(videoCodec)) videoCodec = videoPrefs.getString("codec_name", "");

            int videoWidth = (videoFormat != null && videoFormat.width != Format.NO_VALUE) ? videoFormat.width
                    : parseIntOrZero(videoPrefs.getString("width", ""));

            int videoHeight = (videoFormat != null && videoFormat.height != Format.NO_VALUE) ? videoFormat.height
                    : parseIntOrZero(videoPrefs.getString("height", ""));

            // Peak bitrate is preferred, then average bitrate, then the cached "BPS" string;
            // Format.NO_VALUE marks an unknown field.
            long videoBps = (videoFormat != null && videoFormat.bitrate != Format.NO_VALUE) ? videoFormat.bitrate :
                    (videoFormat != null && videoFormat.averageBitrate != Format.NO_VALUE ? videoFormat.averageBitrate :
                            parseLongOrZero(videoPrefs.getString("BPS", "")));

            String videoWidthStr = videoWidth > 0 ? String.valueOf(videoWidth) : videoPrefs.getString("width", "");
            String videoHeightStr = videoHeight > 0 ? String.valueOf(videoHeight) : videoPrefs.getString("height", "");
            String videoBpsStr = videoBps > 0 ? String.valueOf(videoBps) : videoPrefs.getString("BPS", "");

            String videoInfoText = getString(R.string.text_na_uppercase);
            if (!TextUtils.isEmpty(videoWidthStr) && !TextUtils.isEmpty(videoHeightStr)) {
                videoInfoText = videoWidthStr + "x" + videoHeightStr;
            }
            if (!TextUtils.isEmpty(videoBpsStr)) {
                try {
                    long bps = Long.parseLong(videoBpsStr);
                    // Bits per second become megabits with one decimal, e.g. 5400000 gives "
                    // 5.4M".
                    videoInfoText += String.format(" %.1fM", bps / 1000000.0);
                } catch (NumberFormatException ignored) {}
            }

            if (videoInfoView != null) videoInfoView.setText(videoInfoText);
            if (titleText != null) titleText.setText(!TextUtils.isEmpty(videoCodec) ? videoCodec : getString(R.string.text_na_uppercase));
            if (subtitleText != null) {
                subtitleText.setText(!TextUtils.isEmpty(videoWidthStr) && !TextUtils.isEmpty(videoHeightStr) ?
                        (videoWidthStr + "x" + videoHeightStr) : getString(R.string.text_na_uppercase));
            }

            if (channelNameView != null) {
                if (videoBps > 0) channelNameView.setText(String.format(getString(R.string.text_mbps_format), videoBps / 1000000.0));
                else if (!TextUtils.isEmpty(videoBpsStr)) {
                    try {
                        long bps = Long.parseLong(videoBpsStr);
                        channelNameView.setText(String.format(getString(R.string.text_mbps_format), bps / 1000000.0));
                    } catch (NumberFormatException ignored) {
                        channelNameView.setText(getString(R.string.text_na));
                    }
                } else channelNameView.setText(getString(R.string.text_na));
            }

            // ---------------- AUDIO ----------------
            String audioCodec = null;
            if (audioFormat != null) {
                if (!TextUtils.isEmpty(audioFormat.codecs)) audioCodec = audioFormat.codecs;
                else if (!TextUtils.isEmpty(audioFormat.sampleMimeType)) audioCodec = audioFormat.sampleMimeType;
            }
            if (TextUtils.isEmpty(audioCodec)) audioCodec = audioPrefs.getString("codec_name", "");

            int audioChannels = (audioFormat != null && audioFormat.channelCount != Format.NO_VALUE) ? audioFormat.channelCount
                    : parseIntOrZero(audioPrefs.getString("channels", ""));

            int audioSampleRate = (audioFormat != null && audioFormat.sampleRate != Format.NO_VALUE) ? audioFormat.sampleRate
                    : parseIntOrZero(audioPrefs.getString("sample_rate", ""));

            long audioBps = (audioFormat != null && audioFormat.bitrate != Format.NO_VALUE) ? audioFormat.bitrate :
                    (audioFormat != null && audioFormat.averageBitrate != Format.NO_VALUE ? audioFormat.averageBitrate :
                            parseLongOrZero(audioPrefs.getString("BPS", "")));

            String audioChannelsStr = audioChannels > 0 ? String.valueOf(audioChannels) : audioPrefs.getString("channels", "");
            String audioSampleRateStr = audioSampleRate > 0 ? String.valueOf(audioSampleRate) : audioPrefs.getString("sample_rate", "");
            String audioBpsStr = audioBps > 0 ? String.valueOf(audioBps) : audioPrefs.getString("BPS", "");

            // Infos audio au depart
            String audioInfoText = formatChannelCount(audioChannelsStr);
            if (!audioSampleRateStr.isEmpty()) {
                try {
                    int rate = Integer.parseInt(audioSampleRateStr);
                    // The sample rate is shown in kHz, e.g. 48000 gives 48.0.
                    audioInfoText += String.format(getString(R.string.text_khz_format), rate / 1000.0);
                } catch (NumberFormatException ignored) {}
            }

            if (audioInfoView != null) audioInfoView.setText(audioInfoText);

            if (audioCodecView != null) audioCodecView.setText(!TextUtils.isEmpty(audioCodec) ? audioCodec : getString(R.string.text_na_uppercase));
            if (audioChannelsView != null) audioChannelsView.setText(formatChannelCount(audioChannelsStr));
            if (audioSampleRateView != null) audioSampleRateView.setText(formatSampleRate(audioSampleRateStr));
            if (audioBitrateView != null) {
                if (!TextUtils.isEmpty(audioBpsStr)) audioBitrateView.setText(formatBitrate(audioBpsStr));
                else audioBitrateView.setText(getString(R.string.text_na_uppercase));
            }

            updateInfoBar();

        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de la mise \u00e0 jour des informations vid\u00e9o/audio", e);
        }
    }

    @Override
    public final ViewGroup getContainer() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    /**
     * Records that a start was requested, whether playback should resume, and the position, which
     * is C.TIME_UNSET when there is no player.
     */
    public final void saveResumeState() {
        startRequested = true;
        resumeRequested = player != null && player.getPlayWhenReady();
        savedPosition = player != null ? player.getCurrentPosition() : C.TIME_UNSET;
    }

    /**
     * Candidate subtitle languages in priority order: the user preference, then the device locale,
     * then the JVM default. Each source fails independently, and duplicates are dropped while
     * keeping the first occurrence.
     */
    public final ArrayList<String> buildSubtitleLanguages() {
        ArrayList<String> langsSet = new ArrayList<>();

        // 1. Préférence utilisateur dans PlayerSettings
        try {
            SharedPreferences sp = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
            String pref = sp.getString("pref_subtitle_default_language", null);
            String code = normalizeLanguage(pref);
            if (!TextUtils.isEmpty(code)) {
                langsSet.add(code);
            }
        } catch (Exception ignored) {}

        // 2. Langue du système
        try {
            Locale deviceLocale = getDeviceLocale();
            if (deviceLocale != null) {
                String code = normalizeLanguage(deviceLocale.getLanguage());
                if (!TextUtils.isEmpty(code)) {
                    langsSet.add(code);
                }
            }
        } catch (Exception ignored) {}
        
        // 3. Locale par défaut du JVM
        try {
            Locale fallback = Locale.getDefault();
            if (fallback != null) {
                String code = normalizeLanguage(fallback.getLanguage());
                if (!TextUtils.isEmpty(code)) {
                    langsSet.add(code);
                }
            }
        } catch (Exception ignored) {}

        // Dedup en gardant l'ordre
        ArrayList<String> finalList = new ArrayList<>();
        for (String lang : langsSet) {
            if (!finalList.contains(lang)) finalList.add(lang);
        }
        return finalList;
    }

    /**
     * Created lazily once; the initial resize mode is read from the preferences only at creation.
     */
    public final DisplayModeController displayModeController() {
        if (episodeAdapter == null) {
            episodeAdapter = new DisplayModeController(new VideoPlayerHost(this, 4));
            episodeAdapter.initialResizeMode = AppPreferences.getInstance(this).getResizeMode();
        }
        return episodeAdapter;
    }

    /**
     * Passthrough counts as available if any listed encoded format is supported. If the
     * capabilities cannot be read, the previous audioCapabilities and audioPassthroughAvailable
     * values are kept.
     */
    public final void checkAudioCapabilities() {
        AudioCapabilities caps;
        try {
            caps = AudioCapabilities.getCapabilities(VideoPlayerActivity.this);
        } catch (Exception e) {
            Log.w(TAG, "Impossible de recuperer les capacites audio", e);
            caps = null;
        }
        if (caps == null) {
            return;
        }
        
        this.audioCapabilities = caps;

        // Logique locale
        boolean passthroughAvailable = false;

        for (int encoding : trackTypes) {
            try {
                if (caps.supportsEncoding(encoding)) {
                    passthroughAvailable = true;
                    break;
                }
            } catch (Exception ignored) {}
        }

        this.audioPassthroughAvailable = passthroughAvailable;
    }

    /**
     * Gère la fin de la lecture d'un épisode.
     * Si l'autoplay est activé dans les réglages et qu'un épisode suivant existe,
     * celui-ci est lancé automatiquement ; sinon rien n'est fait.
     */
    public final void handleEpisodeEnded() {
        // Réinitialiser la position si l'épisode est terminé
        pendingAutoplayMs = 0;

        // Toujours vérifier l'état actuel de l'autoplay
        boolean autoplayEnabled = AppPreferences.getInstance(VideoPlayerActivity.this).isAutoplayEnabled();
        boolean hasNext = hasNextEpisode();
        Log.d(TAG, "handleEpisodeEnded v\u00e9rifie: autoplay=" + autoplayEnabled + ", hasNext=" + hasNext);
        
        // Uniquement si l'autoplay est activé et qu'il y a un épisode suivant
        if (!autoplayEnabled || !hasNext) {
            return;
        }

        // Mémoriser la position et la durée à la fin de l'épisode
        if (player != null) {
            long currentPosition = player.getCurrentPosition();
            long duration = player.getDuration();
            // The end position and duration are kept only when both are positive; otherwise both
            // are set to C.TIME_UNSET.
            if (currentPosition > 0 && duration > 0) {
                endedPosition = currentPosition;
                endedDuration = duration;
            } else {
                endedPosition = C.TIME_UNSET;
                endedDuration = C.TIME_UNSET;
            }
        }

        // Indicateur pour l'autoplay
        autoSubtitlesEnabled = true;
        System.currentTimeMillis();
        Log.d(TAG, "Gestion de la fin d'\u00e9pisode - AUTOPLAY D\u00c9CLENCH\u00c9");
        
        runOnUiThread(new PlayerTaskRunnable(this, 6));

        try {
            if (currentEpisode != null) {
                // This line runs only when currentEpisode is set; the player is not null-checked
                // here, so a missing player sends control to the catch below.
                player.getDuration();
                String remoteId = currentEpisode.remoteId;
                backgroundExecutor.execute(new PlayerTask(this, remoteId, 3));
            }
            
            // Aller à l'épisode suivant
            EpisodeEntity nextEpisode = nextEpisode();

            if (nextEpisode != null) {
                // Clearing lastWatchedAt makes the next episode count as unwatched, so it starts
                // from the beginning.
                nextEpisode.lastWatchedAt = 0;

                // Arrêter proprement la vidéo actuelle avant de charger la nouvelle
                if (player != null) {
                    // Stopping and clearing items before the delayed navigation keeps the old
                    // stream from playing or ending again during the delay.
                    player.stop();
                    player.clearMediaItems();
                }

                handler.postDelayed(new EpisodeNavigationTask(this, nextEpisode, 0), 1000); // Petit délai de 1s pour stabilité
            } else {
                Log.e(TAG, "Autoplay: \u00e9pisode suivant introuvable malgr\u00e9 hasNextEpisode() = true");
                // autoSubtitlesEnabled doubles as the autoplay-in-progress flag, so it is cleared
                // on every failure path.
                autoSubtitlesEnabled = false;
                Toast.makeText(this, getString(R.string.toast_erreur_impossible_de_trouver_lpisode_suivant), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            autoSubtitlesEnabled = false;
            // Afficher une notification toast
            AppHelpers.showToast(
                    this,
                    R.string.toast_erreur_lors_du_passage_a_lepisode_suivant,
                    VideoPlayerActivity.this,
                    0
            );
        }
    }

    /**
     * Replaces the current item with a copy carrying fresh media id and metadata; the stream
     * itself is not reloaded. Does nothing when there is no current item.
     */
    public final void refreshMediaMetadata() {
        if (player == null) {
            return;
        }

        try {
            int currentIndex = player.getCurrentMediaItemIndex();
            MediaItem currentItem = player.getCurrentMediaItem();

            if (currentIndex < 0 || currentItem == null) {
                return;
            }

            MediaItem updatedItem = currentItem.buildUpon()
                    .setMediaId(buildMediaId())
                    .setMediaMetadata(buildMediaMetadata())
                    .build();

            player.replaceMediaItem(currentIndex, updatedItem);
        } catch (Exception e) {
            Log.w(TAG, "Unable to refresh VOD MediaSession metadata", e);
        }
    }

}
