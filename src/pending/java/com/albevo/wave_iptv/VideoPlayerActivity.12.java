package com.albevo.wave_iptv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.g_2;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.DpadSeekController;
import callbacks.FavoriteCallback;
import dialogs.LoadingDialog;
import app.framerate.DisplayModeController;
import framerate.FrameRateEstimator;
import app.epg.AudioOffsetProcessor;
import app.epg.ControlsAnimationListener;
import app.epg.PlaybackPosition;
import app.epg.PlaybackSession;
import app.epg.PlayerActionListener;
import app.epg.PlayerKeyListener;
import app.epg.PlayerTaskRunnable;
import app.epg.PlayerTickTask;
import app.epg.RelatedContentAdapter;
import app.epg.SideKeyHandler;
import app.epg.VideoPlayerFocusListener;
import strings.StringFormatter;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.OverlayHost;

import com.albevo.wave_iptv.ui.views.PreviewDotsLoadingView;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoPlayerActivity extends BaseActivity implements OverlayHost {

    // UI + media core
    public PlayerView playerView;
    public ExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public PreviewDotsLoadingView loadingView;
    public PowerManager.WakeLock wakeLock;            // WakeLock pour garder l'écran allumé
    public SubtitleView subtitleView;
    public LoadingDialog dialog;

    // SeekBar Média3
    public DefaultTimeBar timeBar;

    // Boutons Média3 et panneau avancé
    public LinearLayout aspectRatioButton;
    public LinearLayout audioButton;
    public LinearLayout infoLayout;
    public CardView advancedSettingsPanel;
    public LinearLayout audioSettingsButton;
    public LinearLayout autoplayButtonContainer;

    public ImageView autoplayIcon;
    public TextView dateTimeView;
    public TextView clockView;
    public TextView episodeTitleView;
    public TextView audioInfoView;
    public TextView videoInfoView;
    public TextView titleView;

    // Playlist + session
    public long playlistId;
    public long userId;

    // Services IO + handlers
    public final Handler handler = new Handler();                 // principal
    public final ExecutorService backgroundExecutor =
            Executors.newSingleThreadExecutor();                        // général
    public ExecutorService backgroundExecutor2;
    public ExecutorService backgroundExecutor3;

    public FrameRateEstimator frameRateEstimator;

    public FilmEntity film;
    public EpisodeEntity episode;
    public boolean isSeries;

    // Panneau latéral avec suggestions
    public View controlsView;
    public RecyclerView relatedList;
    public RelatedContentAdapter relatedAdapter;
    public DisplayModeController displayModeController;

    public TextView channelNameView;
    public TextView hintText;

    // Boutons / autoplay
    public PlaybackSession playbackSession;
    public boolean autoplayEnabled = true;

    // Panneau détails film
    public TextView titleText;
    public TextView subtitleText;
    public View filmInfoPanel;
    public TextView infoBarDetail;

    // Infos audio
    public TextView audioCodecView;
    public TextView audioChannelsView;
    public TextView audioSampleRateView;
    public TextView audioBitrateView;

    public Animation fadeAnimation;     // entrée depuis la gauche
    public Animation slideOutLeftAnim;  // sortie vers la gauche
    public Animation slideInRightAnim;  // entrée depuis la droite
    public Animation fadeAnimation2;    // sortie vers la droite
    public SynopsisAutoScrollView synopsisView; // défilement automatique synopsis

    // État navigation
    public boolean infoVisible = false;
    public boolean relatedShown = false;
    public boolean controlsShown = false;
    public boolean finishing;
    public long lastActionTime;

    public int audioTrackIndex2;

    public String currentVideoUrl;
    public String lastErrorMessage;
    public long lastAudioCheck;
    public boolean audioPassthrough;
    public AudioOffsetProcessor audioProcessor;

    public PlayerTaskRunnable resumeTask;

    public final Handler mainHandler2 = new Handler(Looper.getMainLooper()); // main thread accès UI
    public PlayerTaskRunnable afrRecoveryTask;

    public final ExecutorService shutdownExecutor;
    public final DpadSeekController playbackState;

    public int currentIndex;

    public boolean afrActive = false;

    public AppDatabase database;
    public boolean isOverlayVisible = false;

    public AudioCapabilities audioCapabilities;
    public boolean audioPassthroughEnabled;   // préférence "passthrough activé"
    public boolean audioFallbackTried;
    public boolean audioPassthroughAvailable;
    public boolean audioFallbackPcm;

    public boolean hdrSupported;

    public boolean playbackStarted;
    public boolean relatedLoaded;

    @Override
    public final void onBackPressed() {
        Log.d("VideoPlayerActivity", "[BackPress] onBackPressed appelé. États : isRelatedVisible=" + relatedShown + ", isInfoVisible=" + infoVisible + ", isControlsVisible=" + controlsShown);

        // 1. L'overlay premium est-il affiché ?
        if (AppUtils.isViewReady()) {
            Log.d("VideoPlayerActivity", "[BackPress] Overlay premium affiché, fermeture de l'overlay");
            AppUtils.closePremiumOverlay();
            return;
        }
        
        // Le dialogue premium est-il affiché ?
        if (AppUtils.isDialogShowing()) {
            Log.d("VideoPlayerActivity", "[BackPress] Dialogue premium affiché, fermeture du dialogue");
            AppUtils.dismissCurrentDialog();
            return; // Interrompre l'action
        }

        // 2. Le panneau d'informations est-il visible ?
        if (infoVisible) {
            // Séries et films ont chacun leur propre fermeture du synopsis
            if (isSeries) hideSynopsis(); else hideSynopsisIfShown();
            return;
        }
        
        // 3. Le panneau latéral est-il visible ?
        if (relatedShown) {
            Log.d("VideoPlayerActivity", "[BackPress] Panneau droit visible, tentative de fermeture.");
            hideRelatedPanel();
            return;
        }
        
        // 4. Les contrôles du lecteur sont-ils visibles ?
        if (controlsShown) {
            hideControls();
            return;
        }
        
        // 5. Aucun menu n'est ouvert, on quitte l'activité.
        savePlaybackProgressAndFinish(); 
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawableResource(android.R.color.black);

        // Initialisation du WakeLock pour garder l'écran allumé pendant la lecture
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // If getSystemService returns null or throws, wakeLock stays null and every later use
            // must check for null.
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK | 
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, 
                    "VideoPlayer:KeepScreenOn"
                );
                // With reference counting off, a single release() frees the lock however many
                // times it was acquired.
                wakeLock.setReferenceCounted(false); // Pas de comptage de références
            }
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "Impossible d'initialiser le WakeLock", e);
        }

        setContentView(R.layout.activity_video_player);
        applyFrameRateMatching();

        // --- Détection HDR via Display.HdrCapabilities ---
        boolean hdrCapable = false;
        // Any failure while querying display HDR support is swallowed, leaving hdrSupported false.
        try {
            Display disp = getWindowManager().getDefaultDisplay();
            if (disp != null) {
                Display.HdrCapabilities caps = disp.getHdrCapabilities();
                if (caps != null) {
                    // Considère HDR si l'appareil supporte au moins un type HDR (HDR10, HDR10+, DolbyVision, HLG)
                    int[] types = caps.getSupportedHdrTypes();
                    // The device counts as HDR-capable when it reports at least one HDR type. A
                    // null or empty array means no HDR.
                    hdrCapable = (types != null && types.length > 0);
                }
            }
        } catch (Throwable ignored) { }
        hdrSupported = hdrCapable;

        audioTrackIndex2 = 0;

        // Préférences audio
        initAudioPreferences();
        // Préférences de décodeur logiciel
        loadSoftwareDecoderPrefs();
        // Passthrough désactivé s'il n'est pas disponible sur l'appareil
        audioPassthroughEnabled = ((SharedPreferences) AppPreferences.getInstance(this).prefs).getBoolean("audio_passthrough_enabled", false);
        // A saved passthrough preference is cleared, both in storage and in memory, when audio
        // capabilities are known and passthrough is unavailable. If the capabilities are null, the
        // preference is kept.
        if (audioPassthroughEnabled && audioCapabilities != null && !audioPassthroughAvailable) {
            AppPreferences.getInstance(this).setAudioPassthroughEnabled(false);
            audioPassthroughEnabled = false;
        }
        audioPassthrough = false;
        audioFallbackPcm = false;
        audioFallbackTried = false;
        refreshAudioState();

        // Views
        playerView = findViewById(R.id.player_view);
        if (playerView != null) {
            subtitleView = playerView.getSubtitleView();
            setupSubtitleView();

            // mode de redimensionnement persistant (Média3)
            if (playerView != null) {
                SharedPreferences ar = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
                int mode = ar.getInt("global_resize_mode", 0); // AspectRatioFrameLayout.*
                // A stored resize mode outside the five AspectRatioFrameLayout constants falls
                // back to FIT, so a corrupt or outdated preference cannot reach setResizeMode.
                if (!(mode == AspectRatioFrameLayout.RESIZE_MODE_FIT ||
                        mode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM || mode == AspectRatioFrameLayout.RESIZE_MODE_FILL ||
                        mode == AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH ||
                        mode == AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT)) {
                    mode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
                }
                playerView.setResizeMode(mode);
            }
        }

        titleView = findViewById(R.id.tvFilmName);
        dateTimeView = findViewById(R.id.tvDateTime);
        clockView = findViewById(R.id.tvClockOverlay);

        episodeTitleView = findViewById(R.id.tvQualityIndicator);
        loadingView = findViewById(R.id.loading_progress_bar);
        advancedSettingsPanel = findViewById(R.id.advanced_settings_panel);

        videoInfoView = findViewById(R.id.tvVideoInfo);
        audioInfoView = findViewById(R.id.tvAudioInfo);

        // UI détails compact
        titleText = findViewById(R.id.tvVideoCodec);
        subtitleText = findViewById(R.id.tvVideoResolution);
        channelNameView = findViewById(R.id.tvVideoBitrate);

        audioCodecView = findViewById(R.id.tvAudioCodec);
        audioChannelsView = findViewById(R.id.tvAudioChannels);
        audioSampleRateView = findViewById(R.id.tvAudioSampleRate);
        audioBitrateView = findViewById(R.id.tvAudioBitrate);

        // === Boutons Média3 dans la control bar ===
        View controllerRoot = playerView.findViewById(androidx.media3.ui.R.id.exo_controller);
        if (controllerRoot != null) {
            aspectRatioButton = controllerRoot.findViewById(R.id.btnAspectRatio);
            audioButton = controllerRoot.findViewById(R.id.btnAudio);
            infoLayout = controllerRoot.findViewById(R.id.btnSpeed);
            audioSettingsButton = controllerRoot.findViewById(R.id.btnAudioSettings);
            LinearLayout infoVideoLayout = controllerRoot.findViewById(R.id.infoVideoLayout);
            LinearLayout infoAudioLayout = controllerRoot.findViewById(R.id.infoAudioLayout);
            infoBarDetail = controllerRoot.findViewById(R.id.tvPlaybackInfoPill);

            if (infoLayout != null) infoLayout.setVisibility(View.GONE);
        }
        refreshAudioState();

        initControls();

        setupControlsLayout();

       // === SeekBar Média3 ===
                View exoProgress = playerView.findViewById(androidx.media3.ui.R.id.exo_progress);
                if (exoProgress instanceof DefaultTimeBar) {
                    timeBar = (DefaultTimeBar) exoProgress;
                    // Each D-pad step on the time bar seeks by 10,000 ms.
                    timeBar.setKeyTimeIncrement(10_000);
                    timeBar.setOnKeyListener(new PlayerKeyListener(this, 0));
                } else {
                    timeBar = null;
                }
        // Redirige le focus bas de la timebar vers le bouton aspect_ratio
        if (exoProgress != null) {
            exoProgress.setNextFocusDownId(R.id.btnAspectRatio);
        }
        if (aspectRatioButton != null) {
            aspectRatioButton.setNextFocusUpId(androidx.media3.ui.R.id.exo_progress);
        }

        // Restart
        LinearLayout restartBtn = findViewById(R.id.restart_button_container);
        if (restartBtn != null) {
            restartBtn.setOnClickListener(new PlayerActionListener(this, 0));
            restartBtn.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 0));
        }

        // Autoplay
        autoplayButtonContainer = findViewById(R.id.autoplay_button_container);
        autoplayIcon = findViewById(R.id.imgAutoplayIcon);
        if (autoplayButtonContainer != null && autoplayIcon != null) {
            autoplayEnabled = AppPreferences.getInstance(this).isAutoplayEnabled();
            updateAutoplayState();
            autoplayButtonContainer.setOnClickListener(new PlayerActionListener(this, 1));
            autoplayButtonContainer.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 1));
        }

        // Panneau latéral à droite
        controlsView = findViewById(R.id.relatedContentPanel);
        relatedList = findViewById(R.id.relatedRecyclerView);
        hintText = findViewById(R.id.relatedPanelTitle);

        if (relatedList != null) {
            relatedList.setLayoutManager(new StickyFocusLinearLayoutManager());
            relatedAdapter = new RelatedContentAdapter();
            relatedAdapter.items = new ArrayList<>();
            relatedAdapter.focusedPosition = -1;
            relatedAdapter.focusedItem = null;
            relatedAdapter.context = this;
            relatedAdapter.host = this;
            relatedList.setAdapter(relatedAdapter);
            relatedList.setOnKeyListener(new PlayerKeyListener(this, 1));
        }

        // Clé globale
        playerView.setOnKeyListener(new PlayerKeyListener(this, 2));
        // Clic sur le conteneur des contrôles
        View controlsContainerTap = playerView.findViewById(R.id.controls_container);
        if (controlsContainerTap != null) {
            controlsContainerTap.setOnClickListener(new PlayerActionListener(this, 6));
        }

        // === Boutons Précédent / Suivant ===
        View nextButton = playerView.findViewById(R.id.btnNextEpisode);
        if (nextButton != null) {
            nextButton.setOnClickListener(new PlayerActionListener(this, 7));
            nextButton.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 8));
            nextButton.setOnKeyListener(new PlayerKeyListener(this, 3));
        }

        View prevButton = playerView.findViewById(R.id.btnPreviousEpisode);
        if (prevButton != null) {
            prevButton.setOnClickListener(new PlayerActionListener(this, 8));
            prevButton.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 9));
            prevButton.setOnKeyListener(new PlayerKeyListener(this, 4));
        }
        View ffwdButton = playerView.findViewById(androidx.media3.ui.R.id.exo_ffwd);
        if (ffwdButton != null) {
            ffwdButton.setOnKeyListener(new PlayerKeyListener(this, 5));
        }

        // aspect_ratio
        View aspectRatioView = playerView.findViewById(R.id.btnAspectRatio);
        if (aspectRatioView != null) {
            aspectRatioView.setOnClickListener(new PlayerActionListener(this, 9));
            aspectRatioView.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 2));
        }

        // audio
        View audioView = playerView.findViewById(R.id.btnAudio);
        if (audioView != null) {
            audioView.setOnClickListener(new PlayerActionListener(this, 2));
            audioView.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 3));
        }

        // sous-titres
        View subButton = playerView.findViewById(R.id.btnSubtitles);
        if (subButton != null) {
            subButton.setOnClickListener(new PlayerActionListener(this, 3));
            subButton.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 4));
        }

        // Restart focus
        View restartBtn2 = playerView.findViewById(R.id.restart_button_container);
        if (restartBtn2 != null) {
            restartBtn2.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 5));
        }

        View autoplayBtn2 = playerView.findViewById(R.id.autoplay_button_container);
        if (autoplayBtn2 != null) {
            autoplayBtn2.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 6));
        }

        // Infos (bouton compact)
        if (infoLayout != null) {
            View infoBtn = infoLayout;
            infoBtn.setOnClickListener(new PlayerActionListener(this, 4));
        }

        // réglages audio
        if (audioSettingsButton != null) {
            audioSettingsButton.setOnClickListener(new PlayerActionListener(this, 5));
            audioSettingsButton.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 7));
        }

        disableOpenSubtitles();

        // Date/heure en haut
        if (dateTimeView != null || clockView != null) {
            if (dateTimeView != null) {
                dateTimeView.setText(buildDateTimeText());
            }
            if (clockView != null) {
                String pattern = AppUtils.getTimeFormatPattern(this);
                SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.getDefault());
                clockView.setText(fmt.format(new java.util.Date()));
            }
            // The clock refresh is scheduled only when at least one date or clock view exists. The
            // first update comes after 60,000 ms, and until then the text set here is shown.
            handler.postDelayed(new PlayerTickTask(this, 0), 60_000);
        }

        //Récup des données locales (playlist sélectionnée)
        Intent intent = getIntent();
        userId = intent.getLongExtra("userId", -1L);
        playlistId = intent.getLongExtra("playlistId", -1L);
        String serverUrl = intent.getStringExtra("serverUrl");
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");

        // A missing userId or playlistId extra defaults to -1. The activity then shows an error
        // and finishes before any later setup runs.
        if (userId == -1L || playlistId == -1L) {
            Toast.makeText(this, getString(R.string.toast_erreur_de_session_utilisateur), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        g_2.w(new StringBuilder("onCreate: Session IDs - User: ").append(userId).append(", Playlist: "), playlistId,
                "VideoPlayerActivity");

        String streamUrl = intent.getStringExtra("videoUrl");
        TextUtils.isEmpty(streamUrl);

        prepareResumeState();

        // Animations entre panneaux
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideOutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        fadeAnimation.setAnimationListener(new ControlsAnimationListener(this, 0));
        slideOutLeftAnim.setAnimationListener(new ControlsAnimationListener(this, 1));

        slideInRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        fadeAnimation2 = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        slideInRightAnim.setAnimationListener(new ControlsAnimationListener(this, 3));
        fadeAnimation2.setAnimationListener(new ControlsAnimationListener(this, 4));

        // Panneau infos
        ViewGroup root = findViewById(android.R.id.content);
        // The info panel is inflated with attachToRoot false and then added by hand, so it sits on
        // top of the content view and starts hidden.
        filmInfoPanel = LayoutInflater.from(this).inflate(R.layout.film_info_panel, root, false);
        root.addView(filmInfoPanel);
        // Récupération de la vue scrollable du synopsis
        synopsisView = filmInfoPanel.findViewById(R.id.synopsisScrollView);
        filmInfoPanel.setVisibility(View.GONE);

        // Push détails
        if (film != null) {
            bindFilmDetails();
        } else if (isSeries && episode != null) {
            bindEpisodeDetails();
        }

        // Panneau latéral initial masqué
        if (controlsView != null) {
            controlsView.setVisibility(View.GONE);
            relatedShown = false;
        }

        // database locale
        database = AppDatabase.getInstance(getApplicationContext());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        isFinishing();
        // Nettoyage du dialogue si encore affiché
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }
        // Libération du WakeLock si encore détenu
        if (wakeLock != null) {
            // Releasing the lock only when it is held avoids an exception on release. It is set to
            // null afterwards so later code sees no lock.
            try {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                // Réinitialiser à null pour s'assurer qu'il n'est plus utilisé
                wakeLock = null;
                Log.d("VideoPlayerActivity", "WakeLock libéré définitivement en onDestroy");
            } catch (Exception e) {
                Log.w("VideoPlayerActivity", "Erreur lors de la libération finale du WakeLock", e);
            }
        }

        // --- Persistance des positions de lecture (par vidéo) ---
        if (player != null && currentIndex != -1) {
            SharedPreferences prefs = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            String keyP = "position_" + keyForIndex(currentIndex);
            String keyS = "timestamp_" + keyForIndex(currentIndex);

            long rawPosition = player.getCurrentPosition();
            // A negative player position is clamped to 0 so no negative resume point is stored.
            long currentPositionMs = Math.max(0L, rawPosition);
            long now = System.currentTimeMillis();

            editor.putLong(keyP, currentPositionMs);
            editor.putLong(keyS, now);
            // The position is written under two prefixes. Only "position_"/"timestamp_" pairs take
            // part in the age and count cleanup below, so "playback_position_" and "audio_track_"
            // keys are never pruned here.
            editor.putLong("playback_position_" + keyForIndex(currentIndex), currentPositionMs);
            // Langue de la piste audio sélectionnée (premier groupe audio sélectionné)
            if (trackSelector != null) {
                for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
                    // Only the first audio group that is selected is looked at. The outer break
                    // ends the search even when that group gives no language.
                    if (group.getType() != 1 || !group.isSelected()) continue; // 1 = TRACK_TYPE_AUDIO
                    for (int t = 0; t < group.length; t++) {
                        if (group.isTrackSelected(t)) {
                            Format fmt = group.getTrackFormat(t);
                            if (fmt != null && fmt.language != null) {
                                editor.putString("audio_track_" + keyForIndex(currentIndex), fmt.language);
                                break;
                            }
                        }
                    }
                    break;
                }
            }

            // --- Nettoyage : on conserve 150 jours et au plus 100 positions ---
            Map<String, ?> allPrefs = prefs.getAll();
            List<PlaybackPosition> lastViews = new ArrayList<>();
            long cleanupNow = System.currentTimeMillis();
            // Entries older than 150 days are dropped: 150 × 24 × 60 × 60 × 1000 = 12,960,000,000
            // ms. The long suffix on 150L keeps the product from overflowing int arithmetic.
            long MAX_AGE_MS = 150L * 24 * 60 * 60 * 1000;
            for (String key : allPrefs.keySet()) {
                if (key.startsWith("position_")) {
                    String videoUrl = key.substring("position_".length());
                    String tsKey = g_2.j("timestamp_", videoUrl);
                    long savedPos = prefs.getLong(key, 0L);
                    long savedTime = prefs.getLong(tsKey, 0L);
                    // Garder si non trop ancien
                    if (cleanupNow - savedTime <= MAX_AGE_MS) {
                        PlaybackPosition lv = new PlaybackPosition();
                        lv.url = videoUrl;
                        lv.timestampMs = savedTime;
                        lastViews.add(lv);
                    } else {
                        // Supprimer si périmé
                        editor.remove(key).remove(tsKey);
                    }
                }
            }
            // Only when more than 100 recent entries survive is the list sorted and every entry
            // from index 100 on removed. For example, 130 entries lose the 30 that sort last.
            if (lastViews.size() > 100) {
                Collections.sort(lastViews, new androidx.media3.datasource.cache.a_2(26));
                // Removals go to the same editor as the writes above, so this save and the cleanup
                // land together in the single apply() below.
                for (int i = 100; i < lastViews.size(); i++) {
                    PlaybackPosition toRemove = lastViews.get(i);
                    editor.remove("position_" + toRemove.url);
                    editor.remove("timestamp_" + toRemove.url);
                }
            }
            editor.apply();
        }
        // --- Fin persistance ---

        handler.removeCallbacksAndMessages(null);
        mainHandler2.removeCallbacksAndMessages(null);
        cancelPendingAndRelease();

        // The general executor is only shut down, which lets queued work finish. The secondary
        // executors are interrupted with shutdownNow and set to null.
        if (backgroundExecutor != null) backgroundExecutor.shutdown();
        if (backgroundExecutor2 != null) {
            backgroundExecutor2.shutdownNow();
            backgroundExecutor2 = null;
        }
        if (backgroundExecutor3 != null) {
            backgroundExecutor3.shutdownNow();
            backgroundExecutor3 = null;
        }
        // shutdownExecutor is final and never null-checked, so any exception from it is swallowed
        // to let onDestroy complete.
        try { shutdownExecutor.shutdownNow(); } catch (Exception ignored) {}
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // PRIORITÉ : Vérifier si l'overlay premium ou le dialogue sont visibles
        
        if (AppUtils.isViewReady()) {
            StringFormatter.logWithValue(keyCode, "onKeyDown: Overlay premium affiché, délégation au système (keyCode: ",
                    ")", "VideoPlayerActivity");
            return super.onKeyDown(keyCode, event);
        }
        
        if (AppUtils.isDialogShowing()) {
            StringFormatter.logWithValue(keyCode, "onKeyDown: Dialogue premium affiché, délégation au système (keyCode: ",
                    ")", "VideoPlayerActivity");
            return super.onKeyDown(keyCode, event);
        }

        // While input is locked, every key goes to the default handling.
        if (isInputLocked()) return super.onKeyDown(keyCode, event);

        // Contrôles masqués : GAUCHE ouvre le panneau d'informations, DROITE le referme
        if (this.player != null && !controlsShown) {
            // Gestion de la touche GAUCHE (21) pour ouvrir le panneau latéral des détails
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (isSeries) {
                    AppUtils.showPremiumOverlay(this, getString(R.string.premium_side_panel_information), new SideKeyHandler(this, 19));
                } else {
                    AppUtils.showPremiumOverlay(this, getString(R.string.premium_side_panel_information), new FavoriteCallback(this, 20));
                }
                return true;
            }

            // Gestion de la touche DROITE (22) pour fermer le panneau d'informations
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (infoVisible) {
                    hideSynopsisIfShown();
                    return true;
                }
                if (isSeries && filmInfoPanel.getVisibility() == View.VISIBLE) {
                    hideSynopsis();
                    return true;
                }
            }
        }

        // Any D-pad move while the controls are shown calls showControlsTemporarily.
        if (controlsShown && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            showControlsTemporarily();
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (controlsShown) {
                    CardView ap = advancedSettingsPanel;
                    if (ap != null && ap.getVisibility() != View.VISIBLE) {
                        View progress = playerView.findViewById(androidx.media3.ui.R.id.exo_progress);
                        if (progress != null && progress.hasFocus()) {
                            // aspectRatioButton is not null-checked here. It is null when the
                            // controller layout lacks it.
                            aspectRatioButton.requestFocus(); // focus sur boutons
                            return true; // consomme
                        }
                        // si progress n'a pas le focus -> laisser par défaut
                    }
                } else {
                    showControls();
                    return true; // consomme
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (controlsShown) {
                    View progress = playerView.findViewById(androidx.media3.ui.R.id.exo_progress);
                    if (progress != null && !progress.hasFocus()
                            && (aspectRatioButton.hasFocus() || audioButton.hasFocus())) {
                        progress.requestFocus(); // remonter focus
                        return true; // consomme
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (!controlsShown) {
                    showControls();
                    return true;
                } else {
                    if (player != null && player.isPlaying()) showControlsTemporarily();
                    // When the controls are shown, center and enter are passed on so the focused
                    // Media3 control receives the click.
                    return super.onKeyDown(keyCode, event); // laisse Média3 piloter le bouton
                }
        }
        if (controlsShown && player != null && player.isPlaying()) showControlsTemporarily();
        return super.onKeyDown(keyCode, event);
    }
}
