package com.albevo.wave_iptv;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.session.MediaSession;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.DpadSeekController;
import app.analytics.PlayerDiagnostics;
import app.epg.VideoPlayerListener;
import app.epg.PlayerTask;
import app.epg.SeriesCache;
import app.epg.AudioOffsetProcessor;
import app.epg.PlayerActionTask3;
import app.epg.RetryPolicy;
import app.epg.PlayerRenderersFactory2;

import app.dialog.AppDialog;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import app.util.AppUtils;
import app.util.OverlayHost;
import app.util.TextScaleConfig;
import app.api.IptvApi;

public class VideoPlayerActivity extends BaseActivity implements OverlayHost {

    private static final String TAG = "VideoPlayerActivity";

    public TextView titleView;
    public TextView currentTimeView;
    public TextView clockView;
    public AppDialog dialog;
    public DefaultTrackSelector trackSelector;
    public LinearLayout subtitleLayout;
    public AudioOffsetProcessor audioProcessor;
    public FilmEntity film;
    public EpisodeEntity episode;
    public AudioCapabilities audioCapabilities;
    public boolean paused;
    public int seriesId;
    public TextView dateTimeView;
    public RecyclerView relatedList;
    public CardView advancedSettingsCard;
    public TextView episodeTitleView;
    public Animation slideInRightAnim;
    public ExoPlayer player;
    public Animation slideOutRightAnim;
    public MediaSession mediaSession;
    public TextView hintText;
    public PlayerView playerView;
    public float baseTextSize = -1f;
    public final Handler handler = new Handler();
    public boolean controlsVisible = false;
    public boolean startRequested = false;
    public boolean resumeRequested = false;
    public int retryCount = 0;
    public boolean infoVisible = false;
    // Actif jusqu'à cooldownUntilMs (horloge elapsedRealtime)
    public boolean cooldownActive = false;
    public boolean advancedSettingsVisible = false;
    public long cooldownUntilMs = 0L;
    public int afrModeId = 0;
    public String currentMimeType;
    public long resumePositionMs;
    public float currentFps;
    public boolean backgrounded;
    public float lockedRate;
    public String lastErrorMessage;
    public final DpadSeekController playbackState;
    public long userId;
    public long playlistId;
    public boolean isPlayerPrepared;
    public long lastActionTime;
    public long audioOffsetMs;
    public String currentUri;
    public final PlayerDiagnostics progressTracker;
    public long lastAudioCheck;
    public long openedAtMs;
    public boolean retryScheduled;

    /**
     * Rebuilds the whole player around a fallback URL: it releases the old instance, then creates
     * a new track selector, renderers, load control, session and listener. An invalid URL goes to
     * PlayerActionTask3 on the UI thread, and a failed media setup closes the activity.
     */
    public final void startFallback(String fallbackUrl) {
        Log.i(TAG, "[FALLBACK] ===== INITIALISATION PLAYER FALLBACK =====");
        // Only the first 50 characters of the URL are logged, which keeps long query strings out
        // of the log.
        Log.i(TAG, "[FALLBACK] URL: " + (fallbackUrl != null ? fallbackUrl.substring(0, Math.min(50, fallbackUrl.length())) + "..." : "NULL"));

        // Mettre à jour currentUri seulement si le fallbackUrl n'est pas vide
        if (fallbackUrl != null && !fallbackUrl.isEmpty()) {
            currentUri = fallbackUrl;
            // Reset MimeType pour permettre la re-détection
            currentMimeType = null;
            // The intent extra is rewritten too, so anything that later reads "videoUrl" from the
            // intent gets the fallback URL and not the first one.
            getIntent().putExtra("videoUrl", fallbackUrl);
        }
        TextUtils.isEmpty(fallbackUrl);
        // Valider l'URL de fallback
        if (!isValidUrl(fallbackUrl)) {
            Log.e(TAG, "[FALLBACK] URL de fallback invalide");
            Log.e(TAG, "[CRITICAL-ERROR] URL de fallback invalide");
            runOnUiThread(new PlayerActionTask3(this, 0));
            return;
        }
        // Libérer l'ancien player proprement
        if (player != null) {
            Log.d(TAG, "[FALLBACK] Libération sécurisée de l'ancien player");
            // The previous instance is released before a new one is assigned to player, so two
            // players never hold decoders or the surface at the same time.
            releasePlayer();
        }
        // Reset progress tracking
        progressTracker.reset(false);

        scheduleAudioCheck();
        loadSoftwareDecoderPrefs();

        // Créer un nouveau TrackSelector
        trackSelector = new DefaultTrackSelector(this);
        DefaultTrackSelector.Parameters.Builder parametersBuilder =
                trackSelector
                        .buildUponParameters()
                        .setExceedRendererCapabilitiesIfNecessary(true)
                        .setTunnelingEnabled(false)
                        .setAllowVideoNonSeamlessAdaptiveness(false)
                        .setAllowVideoMixedMimeTypeAdaptiveness(false)
                        .setForceHighestSupportedBitrate(true)
                        .setMaxVideoBitrate(Integer.MAX_VALUE)
                        .setConstrainAudioChannelCountToDeviceCapabilities(false)
                        .setMaxAudioChannelCount(Integer.MAX_VALUE);

        if (parametersBuilder != null) {
            createAccentHolder().apply(parametersBuilder);
        }

        // Track overrides go on the same builder after createAccentHolder, so for any parameter
        // both of them set, the override wins.
        applyTrackOverrides(parametersBuilder);

        trackSelector.setParameters(parametersBuilder.build());


        // Reprendre à la position sauvegardée si disponible
        resumePositionMs = resolveStartPosition(currentMediaUrl());
        audioProcessor = new AudioOffsetProcessor(this);
        audioProcessor.setOffset(audioOffsetMs);
        // Configurer les options de décodage
        DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(this)
                .setEnableDecoderFallback(true)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                .setAllowedVideoJoiningTimeMs(5000);

        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this);
        mediaSourceFactory.setLoadErrorHandlingPolicy(new RetryPolicy());

        rendererFactory = new PlayerRenderersFactory2(this, this)
                .setEnableDecoderFallback(true)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                .setAllowedVideoJoiningTimeMs(5000);

        // Créer un nouveau LoadControl
        DefaultLoadControl loadControl = createLoadControl();


        // Créer le nouveau player
        player = new ExoPlayer.Builder(this)
                .setRenderersFactory(rendererFactory)
                .setMediaSourceFactory(mediaSourceFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setAudioAttributes(createAudioAttributes(), true)
                .setHandleAudioBecomingNoisy(true)
                .setWakeMode(C.WAKE_MODE_NETWORK)
                .build();
        // Connecter le tracker de progression
        progressTracker.attachPlayer(player);
        configurePlayer(player);

        playbackState.setPlayer(player);
        initAnalytics();
        // Recréer la session média
        createMediaSession();

        // Attacher l'UI
        playerView.setPlayer(player);
        try {
            Uri fallbackUri = Uri.parse(fallbackUrl);
            if (fallbackUri != null && fallbackUri.getScheme() != null) {
                Log.i(TAG, "[MEDIA-INIT] ===== DÉBUT INITIALISATION MEDIA =====");
                Log.i(TAG, "[MEDIA-INIT] Préparation du MediaItem pour URL: " + fallbackUrl.substring(0, Math.min(50, fallbackUrl.length())) + "...");
                Log.i(TAG, "[MEDIA-INIT] URI parsé: scheme=" + fallbackUri.getScheme() + ", host=" + fallbackUri.getHost());

                Log.i(TAG, "[MEDIA-INIT] Création MediaItem depuis URI");
                MediaItem mediaItem = buildMediaItem(fallbackUrl, currentMimeType, null);

                Log.i(TAG, "[MEDIA-INIT] Configuration du player avec MediaItem");
                player.setMediaItem(mediaItem);

                Log.i(TAG, "[MEDIA-INIT] Activation lecture automatique");
                // Playback starts at once unless a start was requested without a resume. For
                // example, startRequested=true and resumeRequested=false prepares the player
                // paused.
                player.setPlayWhenReady(!startRequested || resumeRequested);

                Log.i(TAG, "[MEDIA-INIT] Début préparation du player");
                player.prepare();

                Log.i(TAG, "[MEDIA-INIT] Player préparé avec succès");
                Log.i(TAG, "[MEDIA-INIT] ===== FIN INITIALISATION MEDIA =====");
            } else {
                throw new IllegalArgumentException("URL invalide: " + fallbackUrl);
            }
        } catch (Exception mediaError) {
            Log.e(TAG, "[MEDIA-INIT] ERREUR CRITIQUE lors de la création du MediaItem: " + mediaError.getMessage(), mediaError);
            Log.e(TAG, "[MEDIA-INIT] URL problématique: " + fallbackUrl.substring(0, Math.min(100, fallbackUrl.length())));
            Log.e(TAG, "[MEDIA-INIT] Type d'exception: " + mediaError.getClass().getSimpleName());
            Toast.makeText(this, getString(R.string.toast_invalid_video_url), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // A PlayerTask for this URL runs 8000 ms after preparation. It is posted only when the
        // media setup succeeded, because the catch block returns first.
        handler.postDelayed(new PlayerTask(this,fallbackUrl, 5), 8000);

        // The listener is attached after prepare(), so it is bound to this URL and to the new
        // player only.
        player.addListener(new VideoPlayerListener(this,fallbackUrl));
    }

    /**
     * Résout l'identifiant utilisateur : valeur fournie, puis film, puis épisode,
     * sinon celui de l'activité.
     */
    public final long resolveUserId(Long candidate) {
        // -1 means "unknown" at every level. Resolution order is the candidate, then the film,
        // then the episode, and finally the activity's own userId.
        if (candidate != null && candidate.longValue() != -1L) {
            return candidate;
        }
        FilmEntity currentFilm = film;
        if (currentFilm != null) {
            long filmUserId = currentFilm.userId;
            if (filmUserId != -1L) {
                return filmUserId;
            }
        }
        EpisodeEntity currentEpisode = episode;
        if (currentEpisode != null) {
            Long episodeUserId = currentEpisode.userId;
            if (episodeUserId != null && episodeUserId.longValue() != -1L) {
                return episode.userId;
            }
        }
        return userId;
    }

    /**
     * The cooldown counts only while the flag is set. The end is inclusive: at exactly
     * cooldownUntilMs it is still active. elapsedRealtime does not follow wall-clock changes, so
     * changing the device time cannot shorten the cooldown or stretch it out.
     */
    public final boolean isInCooldown() {
        return cooldownActive && SystemClock.elapsedRealtime() <= cooldownUntilMs;
    }

    /**
     * Récupère le tmdb_id de la série depuis SeriesCache, sinon via l'API
     * (le résultat est alors mis en cache).
     */
    public final String fetchSeriesTmdbId() {
        try {
            // Non-positive ids skip both the cache and the network, and return null.
            if (seriesId <= 0) return null;

            // Lire d'abord depuis le cache
            SeriesCache cache = SeriesCache.getInstance(this);
            JSONObject seriesInfo = cache.getSeriesInfo(seriesId, userId, playlistId);
            String fromCache = extractTmdbId(seriesInfo);
            if (!TextUtils.isEmpty(fromCache)) {
                return fromCache;
            }

            // Fallback API : si le cache est vide, appeler l'API ici (appel bloquant)
            String serverUrl = getIntent().getStringExtra("serverUrl");
            String username = getIntent().getStringExtra("username");
            String password = getIntent().getStringExtra("password");
            // The API fallback needs all three intent credentials. If any one is missing or empty,
            // the method returns null without a network call.
            if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                return null;
            }
            IptvApi api = new IptvApi(serverUrl, username, password);
            java.util.concurrent.Future<?> future =
                    api.getSeriesInfo(seriesId);
            // This blocks the calling thread for up to 30 seconds. A timeout, an interruption or a
            // failed request lands in the catch below and yields null.
            JSONObject fresh = (JSONObject) future.get(30, TimeUnit.SECONDS);
            // Only a non-null response is cached, so a failed lookup is tried again on the next
            // call.
            if (fresh != null) {
                // Mettre en cache pour les prochains appels
                SeriesCache.getInstance(this).putSeries(userId, playlistId, seriesId, fresh);
            }
            // If the response has no tmdb_id, the method can still return null even though the
            // series info was cached.
            return extractTmdbId(fresh);
        } catch (Exception e) {
            Log.w(TAG, "Impossible de récupérer tmdb_id pour la série (seriesId=" + seriesId + ")", e);
            return null;
        }
    }

    @Override
    public final void onStartHook()  {
        // Appliquer la configuration actuelle du texte
        TextScaleConfig config = AppUtils.getUiTextSize(this);
        AppUtils.applyScaledTextSizeFromConfig(titleView, config, 2);
        AppUtils.applyScaledTextSizeFromConfig(currentTimeView, config, 3);
        AppUtils.applyScaledTextSizeFromConfig(clockView, config, 3);
        AppUtils.applyScaledTextSizeFromConfig(episodeTitleView, config, 4);
        AppUtils.applyScaledTextSizeFromConfig(hintText, config, 2);
        if (clockView != null) {
            // The clock size is read after scaling, so baseTextSize holds the scaled size that
            // updateLayoutMetrics works from. It stays -1 while clockView is null.
            baseTextSize = clockView.getTextSize();
            updateLayoutMetrics();
        }
        AppUtils.applyTextScaling(playerView, config);
        AppUtils.applyTextScaling(advancedSettingsCard, config);
        if (relatedList != null && relatedList.getAdapter() != null) {
            // Rows that are already bound keep their old text size until the adapter rebinds them.
            relatedList.getAdapter().notifyDataSetChanged();
        }
    }
}
