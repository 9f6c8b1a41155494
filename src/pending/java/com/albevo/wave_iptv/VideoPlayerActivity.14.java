package com.albevo.wave_iptv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;

import app.analytics.DpadSeekController;
import app.analytics.PlayerDiagnostics;
import app.epg.AudioOffsetProcessor;
import app.epg.DefaultHeaders;
import app.epg.PlayerActionTask3;
import app.epg.PlayerErrorListener;
import app.epg.PlayerEventListener2;
import app.epg.PlayerRenderersFactory;
import app.epg.PlayerSupport;
import app.epg.PlayerTaskRunnable;
import app.epg.PlayerTickTask;
import app.epg.PlayerVisibilityListener;
import app.epg.FirstFrameListener;
import app.epg.ToastUtils;
import app.epg.VideoPlayerListener2;
import app.epg.VideoRenderersFactory;
import app.framerate.FrameRateEstimator;
import app.dialog.AppDialog;
import app.util.AppPreferences;
import app.util.CallbackRouter;
import app.util.OverlayHost;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class VideoPlayerActivity extends BaseActivity implements OverlayHost {
    // Marqueurs de sous-titres forcés selon la langue
    public static final String[] FORCED_SUBTITLE_MARKERS = {"forced", "forc\u00e9", "for\u00e7", "forz", "oblig", "obblig"};
    private static final String TAG = "VideoPlayerActivity";

    public AppDialog dialog;
    public DefaultTrackSelector trackSelector;
    public AudioOffsetProcessor audioProcessor;
    public FilmEntity film;
    public EpisodeEntity episode;
    public AudioCapabilities audioCapabilities;
    public int currentIndex;
    public boolean audioPassthroughEnabled;
    public JSONObject streamInfo;
    public boolean audioPassthroughAvailable;
    public boolean audioPassthrough;
    public LinearLayout infoLayout;
    public boolean audioFallbackPcm;
    public boolean preferSoftwareAudioDecoders;
    public String episodeId;
    public FrameRateEstimator channelAdapter;
    public PlayerSupport playerSupport;
    public PlayerTickTask tickTask;
    public TextView infoText;
    public View overlayView;
    public PowerManager.WakeLock wakeLock;

    // Video
    public ExoPlayer player;
    public PlayerView playerView;
    public PlayerTaskRunnable autoHideTask;
    public final Handler handler = new Handler();

    public boolean finishing = false;
    public boolean startRequested = false;
    public boolean resumeRequested = false;
    public int retryCount = 0;
    public boolean infoVisible = false;
    public boolean relatedShown = false;
    public int focusIndex = 0;
    public boolean keepTrackSettings;
    public String currentMimeType;
    public MediaItem.SubtitleConfiguration subtitleConfiguration;
    public String subtitleUrl;
    public volatile boolean cancelled;
    public String selectedSubtitleLabel;
    public long lastSeekPosition;
    public String audioCodec;
    public String videoSizeInfo;
    public float currentFps;
    public int errorCount;
    public boolean flagE1;
    public long lastPositionMs;
    public long lastPositionMs2;
    public boolean flagJ1;
    public float playbackSpeed;
    public String lastErrorMessage;
    public int settingsMode;
    public final DpadSeekController seekController;
    public long defaultPosition;
    public boolean paused;
    public long bufferedPositionMs;
    public long bufferedDurationMs;
    public boolean currentSubtitleEnabled;
    public long startTimeMs;
    public final PlayerDiagnostics progressTracker;
    public final PlayerTickTask progressTask;
    public boolean isSeries;
    public ExecutorService executor;
    public boolean overlayShown;
    public long lastKeyEventMs;
    public boolean autoNextTriggered;
    public boolean exitRequested;

    public final void initializePlayer(String url, JSONObject streamInfo) {
        this.streamInfo = streamInfo;
        JSONObject movieData = null;
        TextUtils.isEmpty(url);

        subtitleConfiguration = null;
        subtitleUrl = null;
        selectedSubtitleLabel = null;
        cancelled = false;
        // The saved position is read before any stream parsing, so it reflects the key of the
        // stream being replaced only if currentStreamKey() still points at it; the resume start
        // used by the player is computed separately further down.
        lastSeekPosition = getSavedPosition(currentStreamKey());
        settingsMode = AppPreferences.getInstance(this).getSettingsMode();
        // Subtitle enablement survives a reload only when keepTrackSettings is set; otherwise
        // every new video starts with subtitles off.
        if (!keepTrackSettings) currentSubtitleEnabled = false;

        // ===== Reset de tous les états pour une nouvelle vidéo =====
        finishing = false;
        currentFps = 0f;
        videoSizeInfo = "";
        audioCodec = "";

        // Reset total des métriques & anti-spam
        if (channelAdapter != null) channelAdapter.reset();
        // -1 marks "no position observed yet", distinct from a real position of 0 at the start of
        // the stream.
        lastPositionMs = -1L;
        lastPositionMs2 = 0L;
        errorCount = 0;
        flagE1 = false;
        paused = false;
        bufferedPositionMs = 0L;
        bufferedDurationMs = 0L;

        // Annuler un éventuel auto-hide précédent
        if (autoHideTask != null) {
            // The previous auto-hide runnable must be removed from the handler before the
            // reference is dropped, or it would still fire against the new video's overlay.
            handler.removeCallbacks(autoHideTask);
            autoHideTask = null;
        }


        try {

            // Validation de la présence des données nécessaires
            if (streamInfo != null) {
                movieData = streamInfo.optJSONObject("movie_data");
            }
            JSONObject infoJsonObject = null;
            // optJSONObject returns null both when the key is absent and when it holds another
            // type, so has() separates the two cases and only the second is logged.
            if (streamInfo != null && movieData == null && streamInfo.has("movie_data")) {
                Object md = streamInfo.opt("movie_data");
                if (md != null) Log.w(TAG, "[PLAYER-INIT] movie_data type inattendu: " + md.getClass().getSimpleName());
            }

            // === ID du film basé sur stream_id du streamInfo ===
            int newFilmId = -1;
            if (movieData != null && movieData.has("stream_id")) {
                newFilmId = movieData.optInt("stream_id", -1);
                // Only a positive stream_id replaces currentIndex; a missing or non-positive one
                // keeps the previous index, which is still passed to applyFilmId.
                if (newFilmId > 0) {
                    currentIndex = newFilmId;
                    Log.d(TAG, "Film ID = " + currentIndex);
                }
                applyFilmId(String.valueOf(currentIndex));

            } else if (episodeId != null) {
                applyFilmId(episodeId);
            }

            // === Métadonnées vidéo / audio ===
            if (streamInfo != null) {
                infoJsonObject = streamInfo.optJSONObject("info");
            }
            if (streamInfo != null && infoJsonObject == null && streamInfo.has("info")) {
                Object ii = streamInfo.opt("info");
                if (ii != null) Log.w(TAG, "[PLAYER-INIT] info type inattendu: " + ii.getClass().getSimpleName());
            }
            if (infoJsonObject != null) {
                if (infoJsonObject.has("video") && infoJsonObject.optJSONObject("video") == null) {
                    Object vv = infoJsonObject.opt("video");
                    if (vv != null) Log.w(TAG, "[PLAYER-INIT] video type inattendu: " + vv.getClass().getSimpleName());
                }
                JSONObject videoObj = infoJsonObject.optJSONObject("video");
                if (videoObj != null) {
                    // Video and audio metadata are stored per currentIndex, so they must be
                    // written after the film ID above has been resolved.
                    SharedPreferences.Editor editor = getVideoPrefs(currentIndex).edit();
                    editor.putString("width", String.valueOf(videoObj.optInt("width", 0)));
                    editor.putString("height", String.valueOf(videoObj.optInt("height", 0)));
                    editor.putString("codec_name", videoObj.optString("codec_name", ""));
                    JSONObject tags = videoObj.optJSONObject("tags");
                    if (tags != null) editor.putString("BPS", tags.optString("BPS", ""));
                    editor.apply();
                }
                if (infoJsonObject.has("audio") && infoJsonObject.optJSONObject("audio") == null) {
                    Object aa = infoJsonObject.opt("audio");
                    if (aa != null) Log.w(TAG, "[PLAYER-INIT] audio type inattendu: " + aa.getClass().getSimpleName());
                }
                JSONObject audioObj = infoJsonObject.optJSONObject("audio");
                if (audioObj != null) {
                    SharedPreferences.Editor editor = getAudioPrefs(currentIndex).edit();
                    // A missing channel count is stored as 2 (stereo); missing width and height
                    // are stored as 0.
                    editor.putString("channels", String.valueOf(audioObj.optInt("channels", 2)));
                    editor.putString("sample_rate", audioObj.optString("sample_rate", ""));
                    editor.putString("codec_name", audioObj.optString("codec_name", ""));
                    JSONObject tags = audioObj.optJSONObject("tags");
                    if (tags != null) {
                        editor.putString("language", tags.optString("language", ""));
                        editor.putString("title", tags.optString("title", ""));
                    }
                    editor.apply();
                }
            }

            // === Vérification stricte de l'URL ===
            if (url == null || url.isEmpty()) {
                Toast.makeText(this, getString(R.string.toast_erreur_url_de_la), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // The old player is released before the network check, so a failed check finishes the
            // activity without a player still running.
            releasePlayer();
            progressTracker.reset(false);
            prepareState();
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                Toast.makeText(this,  getString(R.string.toast_vrifiez_votre_connexion_internet), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // === VALIDATION STRICTE DE L'URL ===
            if (url.trim().isEmpty()) {
                Log.e(TAG, "[URL-VALIDATION] ERREUR CRITIQUE: URL vidéo vide ou null");
                Log.e(TAG, "[URL-VALIDATION] VideoUrl reçu: '" + url + "'");
                Toast.makeText(this, getString(R.string.toast_missing_video_url), Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Validation du format d'URL
            if (!isValidUrl(url)) {
                Log.e(TAG, "[URL-VALIDATION] ERREUR: Format d'URL invalide");
                // Logged URLs are cut to their first 100, 90 or 50 characters to keep log lines
                // short.
                Log.e(TAG, "[URL-VALIDATION] URL reçue: " + url.substring(0, Math.min(100, url.length())));
                Toast.makeText(this, getString(R.string.toast_invalid_video_url), Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            Log.i(TAG, "[URL-VALIDATION] URL validée avec succès");
            Log.i(TAG, "[URL-VALIDATION] URL finale: " + url.substring(0, Math.min(90, url.length())) + "...");
            Log.i(TAG, "[URL-VALIDATION] Longueur: " + url.length() + " caractères");

            // Configuration des options de transport HTTP
            DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setAllowCrossProtocolRedirects(true)
                    .setConnectTimeoutMs(15000)
                    .setReadTimeoutMs(30000)
                    .setKeepPostFor302Redirects(true) // Conserver POST pour 302
                    .setUserAgent(CallbackRouter.getInstance(this).getUserAgent());

            if (url.startsWith("https://")) {
                // Extra default headers are attached only to HTTPS URLs; plain HTTP requests go
                // out with the user agent alone.
                httpDataSourceFactory.setDefaultRequestProperties(new DefaultHeaders());
                Log.i(TAG, "[NETWORK-CONFIG] Configuration HTTPS avec fallback HTTP automatique");
                Log.i(TAG, "[NETWORK-CONFIG] URL HTTPS détectée: " + url.substring(0, Math.min(50, url.length())) + "...");
                Log.d(TAG, "Configuration HTTPS avec fallback HTTP automatique pour: " +
                        url.substring(0, Math.min(50, url.length())) + "...");
            }

            // DataSource factory par défaut
            DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this, httpDataSourceFactory);

            DefaultMediaSourceFactory mediaSourceFactory =
                    new DefaultMediaSourceFactory(dataSourceFactory);

            Log.d(TAG, "DataSource configuré avec gestion des redirections HTTP 302");

            loadSoftwareDecoderPrefs();
            // Sélecteur de pistes
            trackSelector = new DefaultTrackSelector(this);
            // Track selection allows tracks beyond renderer capabilities and removes any
            // channel-count cap, so multichannel audio is offered even when the device reports
            // fewer channels.
            DefaultTrackSelector.Parameters.Builder trackSelectorParametersBuilder =
                    trackSelector.buildUponParameters()
                            .setExceedRendererCapabilitiesIfNecessary(true)
                            .setTunnelingEnabled(false)
                            .setAllowVideoNonSeamlessAdaptiveness(
                                    false) // Garantit seamless adaptative
                            .setAllowVideoMixedMimeTypeAdaptiveness(false)
                            .setForceHighestSupportedBitrate(false)
                            .setMaxVideoBitrate(Integer.MAX_VALUE)
                            .setConstrainAudioChannelCountToDeviceCapabilities(false)
                            .setMaxAudioChannelCount(Integer.MAX_VALUE)

                    ;

            if (trackSelectorParametersBuilder != null) {
                // The shared holder may change any of the parameters set above.
                getAccentHolder().apply(trackSelectorParametersBuilder);
            }

            // The channel-count settings are set again after the holder has applied its changes,
            // so it cannot bring back a channel limit.
            trackSelectorParametersBuilder
                    .setMaxAudioChannelCount(Integer.MAX_VALUE)
                    .setConstrainAudioChannelCountToDeviceCapabilities(false);

            // Application des overrides (sous-titres / piste audio)
            applyTrackOverrides(trackSelectorParametersBuilder);

            // Build et activation des paramètres
            trackSelector.setParameters(trackSelectorParametersBuilder.build());


            // Calculer le temps de départ pour la reprise
            String resumeKey = isSeries ? episodeId : String.valueOf(currentIndex);
            // For series the resume key is the episode ID, otherwise the film index;
            // resolveStartTimeMs reads it after currentIndex has been updated above.
            startTimeMs = resolveStartTimeMs(resumeKey);

            // Créer le processeur audio avec le décalage de reprise
            audioProcessor = new AudioOffsetProcessor(this);
            // The audio processor gets the same start offset the player resumes from.
            audioProcessor.setOffset(startTimeMs);

            // Configuration du renderer avec gestion des erreurs
            DefaultRenderersFactory renderersFactory = new VideoRenderersFactory(this, this);
            renderersFactory
                    .setEnableDecoderFallback(true)                // Fallback automatique si un décodeur échoue
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON) // Activer les extensions
                    .setAllowedVideoJoiningTimeMs(5000);            // Temps autorisé pour joindre l'affichage vidéo

            DefaultLoadControl customLoadControl = createLoadControl();

            // Créer le player avec gestion d'erreurs complète
            try {

                // Both builders must get the same track selector, media source factory and load
                // control; only the renderers factory differs between the two attempts.
                player = new ExoPlayer.Builder(this, renderersFactory)
                        .setTrackSelector(trackSelector)
                        .setMediaSourceFactory(mediaSourceFactory)
                        .setLoadControl(customLoadControl)
                        .setVideoScalingMode(androidx.media3.common.C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                        .setAudioAttributes(createAudioAttributes(), true)
                        .setHandleAudioBecomingNoisy(true)
                        .setWakeMode(androidx.media3.common.C.WAKE_MODE_NETWORK)
                        .setVideoChangeFrameRateStrategy(
                                AppPreferences.getInstance(this).getFrameRateMode() == 1
                                        ? androidx.media3.common.C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_ONLY_IF_SEAMLESS
                                        : androidx.media3.common.C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_OFF
                        )
                        .build();

                progressTracker.attachPlayer(player);
                bindPlayer(player);
                seekController.setPlayer(player);

                // Appliquer les paramètres après la création du player
                audioPassthrough = audioPassthroughEnabled && audioPassthroughAvailable && !audioFallbackPcm;
                applyPlayerSettings();
                createMediaSession();

                Log.d(TAG, "Player créé avec succès avec configuration audio");


            } catch (Exception e) {
                Log.e(TAG, "Échec création player avec audio, fallback sans audio: " + e.getMessage());

                // Fallback sans audio si nécessaire
                renderersFactory = new PlayerRenderersFactory(this, this);
                renderersFactory
                        .setEnableDecoderFallback(true)
                        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                        .setAllowedVideoJoiningTimeMs(5000);

                try {

                    player = new ExoPlayer.Builder(this, renderersFactory)
                            .setTrackSelector(trackSelector)
                            .setMediaSourceFactory(mediaSourceFactory)
                            .setLoadControl(customLoadControl)
                            .setVideoScalingMode(androidx.media3.common.C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                            .setAudioAttributes(createAudioAttributes(), true)
                            .setHandleAudioBecomingNoisy(true)
                            .setWakeMode(androidx.media3.common.C.WAKE_MODE_NETWORK)
                            .setVideoChangeFrameRateStrategy(
                                    AppPreferences.getInstance(this).getFrameRateMode() == 1
                                            ? androidx.media3.common.C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_ONLY_IF_SEAMLESS
                                            : androidx.media3.common.C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_OFF
                            )
                            .build();

                    progressTracker.attachPlayer(player);
                    bindPlayer(player);
                    seekController.setPlayer(player);

                    // Appliquer les paramètres après la création du player
                    audioPassthrough = audioPassthroughEnabled && audioPassthroughAvailable && !audioFallbackPcm;
                    applyPlayerSettings();
                    createMediaSession();
                    Log.w(TAG, "Player créé en mode vidéo seulement (fallback)");
                    Log.w(TAG, "Player créé en mode fallback");

                } catch (Exception finalError) {
                    Log.e(TAG, "Impossible de créer le player même sans audio", finalError);
                    Toast.makeText(this, getString(R.string.toast_erreur_fatale_lecteur), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }



            // Configuration supplémentaire du player
            player.addListener(new PlayerErrorListener(this));
            // === CONFIGURATION ROBUSTE DU PLAYER VIEW ===
            playerView.setPlayer(player);
            playerView.setUseController(true); // Activer les contrôles
            playerView.setControllerHideOnTouch(true); // Cacher les contrôles au toucher
            // A timeout of 0 keeps the controller from hiding by itself; hiding is left to touch
            // and the visibility listener.
            playerView.setControllerShowTimeoutMs(0);
            playerView.setControllerVisibilityListener(new PlayerVisibilityListener(this, 0));

            // === FORCE L'ÉCRAN NOIR POUR SUPPRIMER TOUT BACKGROUND ===
            playerView.setDefaultArtwork(null); // Aucune image de fond
            playerView.setBackgroundColor(Color.BLACK);
            // The player view, its artwork and the window are all set to black, so nothing else
            // shows through behind or around the video.
            getWindow().setBackgroundDrawableResource(android.R.color.black);

            // Assurer que le container des contrôles reste visible
            View controlsContainer = this.playerView.findViewById(R.id.controls_container);
            if (controlsContainer != null) {
                controlsContainer.setVisibility(View.VISIBLE);
            }
            // Détection du type de fichier vidéo basé sur l'extension
            String extension = getIntent().getStringExtra("extension");
            // The intent extra takes priority; otherwise the text after the last dot of the URL is
            // used. For example ".../film.mkv" gives "mkv". A URL with no dot falls back to "mp4".
            if (extension == null) {
                // Extraire l'extension depuis l'URL si pas fournie
                int lastDot = url.lastIndexOf(".");
                if (lastDot != -1) {
                    extension = url.substring(lastDot + 1).toLowerCase();
                } else {
                    extension = "mp4"; // Fallback par défaut
                }
            }

            // Configuration spécifique selon le type de fichier

            String mimeType = "video/mp4";

            // Any extension not listed here, including query-string leftovers after the last dot,
            // keeps the video/mp4 MIME type.
            switch (extension.toLowerCase()) {
                case "mkv":
                    mimeType = "video/x-matroska";
                    break;
                case "avi":
                    mimeType = "video/x-msvideo";
                    break;
                case "ts":
                    mimeType = "video/MP2T";
                    break;
                case "m3u8":
                    mimeType = "application/x-mpegURL";
                    break;
            }
            currentMimeType = mimeType;

            // Créer le MediaItem sans sous-titres
            MediaItem mediaItem = buildMediaItem(url, mimeType, null);

            player.setMediaItem(mediaItem);

            // Préparer le player
            player.prepare();

            applySubtitle(selectedSubtitleLabel, false);
            player.addListener(new PlayerEventListener2(this));
            // === REPRISE AUTOMATIQUE SI DEMANDÉE ===
            Intent intent = getIntent();
            boolean shouldResume = intent.getBooleanExtra("should_resume", false);
            long startPosition = intent.getLongExtra("start_position", 0L);
            long duration = intent.getLongExtra("episode_duration", 0L);

            if (shouldResume && startPosition > 0) {
                // A resume point at 99% or more of the duration restarts from 0. For example
                // 5,950,000 out of 6,000,000 ms is about 99.2%, so playback starts from the
                // beginning. With no duration known, the stored position is used as is.
                if (duration > 0 && (startPosition / (float) duration) >= 0.99) {
                    Log.d(TAG, "Progression à 99% ou plus détectée (" + startPosition + "/" + duration + "), lecture depuis le début");
                    player.seekTo(0L);
                } else {
                    String percentage = duration > 0 ? " (" + String.format("%.1f%%", (startPosition / (float) duration) * 100) + ")" : "";
                    Log.d(TAG, "Lecture démarrée à " + startPosition + "ms" + percentage);
                    player.seekTo(startPosition);
                }
            }


            // Régler le volume après l'init du player
            try {
                player.setVolume(1.0f);
            } catch (Exception e) {
            }


            // Playback starts at once unless a start was requested that has not been turned into a
            // resume.
            boolean wantPlay = (!startRequested || resumeRequested);
            player.setPlayWhenReady(wantPlay);
            player.addListener(new VideoPlayerListener2(this, url));
            player.addAnalyticsListener(new FirstFrameListener(this));
            restoreFilmState(currentIndex);
            // Message 11 is posted to run after the current initialisation has finished, not
            // inline.
            handler.post(new PlayerActionTask3(this, 11));
            player.getMediaItemCount();
            PlayerView playerView = this.playerView;
            if (playerView != null) {
                playerView.getPlayer(); // Vérification défensive
            }

        } catch (RuntimeException e) {
            Log.e(TAG, "[PLAYER-INIT] Erreur lors de l'initialisation du lecteur", e);
            ToastUtils.show(this, R.string.toast_erreur_lors_de_linitialisation_du_lecteur, this, 1);
        } catch (Exception e) {
            Log.e(TAG, "[PLAYER-INIT] Erreur inattendue lors de l'initialisation du lecteur", e);
            ToastUtils.show(this, R.string.toast_erreur_inattendue_lors_de_linitialisation, this, 1);
        }

    }

    public final long resolveStartPosition(Long fallback) {
        // The values are tried in this order: the argument, unless it is null or -1; then the
        // film's endTime; then the episode's id; then defaultPosition. A value of -1 at each step
        // means "not set".
        if (fallback != null && fallback != -1) return fallback;
        if (film != null && film.endTime != -1) return film.endTime;
        if (episode != null && episode.id != null && episode.id != -1) return episode.id;
        return defaultPosition;
    }

}
