package com.albevo.wave_iptv;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.i_2;
import androidx.media3.exoplayer.text.OffsetTextRenderer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import media.DisplayHelper;
import media.PlayerMonitor;

import app.epg.ControlsAnimationListener;
import playback.DispatchTask;
import app.framerate.DisplayModeController;
import playback.LogUtils;
import app.epg.PlaybackSession;
import playback.PlayerActionTask;
import app.epg.PlayerTaskRunnable;
import app.epg.PlayerTickTask;
import app.epg.RelatedContentAdapter;
import playback.ScheduledPlayerTask;
import app.epg.VideoPlayerAnalyticsListener;
import app.epg.ViewActionRunnable;

import app.api.IptvApi;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import sync.CloudSyncAutoPush;
import sync.SyncSource;

import org.json.JSONObject;

import task.DebouncedAction;

import app.util.AppPreferences;
import app.util.CallbackRouter;
import app.util.OverlayHost;

public class VideoPlayerActivity extends BaseActivity implements OverlayHost {
	private static final String TAG = "VideoPlayerActivity";

	// Marqueurs de pistes de sous-titres forcés (plusieurs langues)
	public static final String[] FORCED_SUBTITLE_MARKERS = {"forced", "forc\u00e9", "for\u00e7", "forz", "oblig", "obblig"};
	public static final HashMap STATE_CACHE = new HashMap<>();
	// Encodages audio pour le passthrough (AC3, E-AC3, E-AC3 JOC, DTS, DTS-HD, TrueHD, AC4)
	public static final int[] PASSTHROUGH_ENCODINGS = {5, 6, 18, 7, 8, 14, 17};

	public ScheduledPlayerTask progressTask;
	public TextView titleView;
	public TextView dateTimeView;
	public AppDatabase database;
	public PlaybackSession playbackSession;
	public EpisodeEntity episode;
	public int seriesId;
	// Données d'info récupérées depuis le JSON de l'API
	public JSONObject streamInfo;
	public boolean playerPrepared;
	public boolean tracksApplied;
	public VideoPlayerAnalyticsListener analyticsListener;
	public PlayerActionTask idleStopTask;
	public PlayerTaskRunnable resumeTask;
	public PlayerMonitor playerMonitor;
	public PlayerTickTask tickTask;
	public DisplayModeController displayModeController;
	public String afrReason;
	public PlayerTaskRunnable afrRecoveryTask;
	public View filmInfoPanel;                                   // Le panel d'infos à droite
	public SynopsisAutoScrollView synopsisView;                  // La vue du synopsis (texte défilant)
	public TextView channelNameView;
	public DisplayHelper displayHelper;
	public TextView epgView;
	public Animation filmInfoSlideInAnim;
	public Animation slideOutLeftAnim;                           // Animation slide_out_left
	public TextView epgNextView;
	public View relatedPanel;
	public RecyclerView relatedList;
	public CardView advancedSettingsPanel; // Panneau de paramètres avancés
	public RelatedContentAdapter relatedAdapter;
	public TextView episodeTitleView;
	public PowerManager.WakeLock wakeLock;              // WakeLock pour maintenir l'écran allumé
	public ExoPlayer player;
	public Animation relatedSlideOutAnim;
	public PlayerView playerView;
	public PlayerTaskRunnable pendingTask;
	public final Handler handler = new Handler();
	public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
	public boolean playbackStarted = false;
	public boolean firstFrameRendered = false;
	public boolean backgrounded = false;
	public final Handler mainHandler2 = new Handler(Looper.getMainLooper());
	public boolean startRequested = false;
	// Nombre de tentatives de démarrage
	public int retryCount = 0;
	public boolean resumed = false;
	public boolean afrActive = false;
	public boolean afrInterrupted = false;
	public boolean afrWasPlaying = false;
	public long afrPendingPosition = C.TIME_UNSET;
	public long afrResumePosition = 0L;
	public int afrRetries = 0;
	public int afrModeId = 0;
	public float afrTargetRate = 0.0F;
	public boolean controlsShown = false;
	public String tmdbId;
	public OffsetTextRenderer offsetTextRenderer;
	public boolean seekInProgress;
	public long lastSeekTime;
	public boolean frameRateLocked;
	public float lockedFrameRate;
	public String lockedDisplayMode;
	public String lockedModeKey;
	public float lockedRefreshRate;
	public boolean rebuildingPlayer;
	public boolean audioPassthrough;
	public int selectedSpeedIndex;
	public final DebouncedAction pendingAction;
	public long userId;
	public long playlistId;
	public long lastProgressSaveTime;
	public boolean episodeNavigationShown;
	public String currentUri;
	public final ScheduledPlayerTask autoHideTask;
	// Indique si on lit une série (pour l'historique de lecture)
	public boolean isSeries;
	public long lastTickTime;
	public boolean scrubbing;
	public long scrubTargetPosition;
	public boolean filmInfoVisible;
	public boolean relatedShown;

	// === LIFECYCLE ===
	@Override
	public final void onPause() {
		super.onPause();
		isFinishing();
		resumed = false;
		// Playback state is saved only during auto-framerate recovery and only when the activity
		// was not already backgrounded.
		if (isAfrRecovering() && !backgrounded) {
			savePlaybackState("onPause");
		}

		// Sauvegarder la progression et l'historique dans TOUS les cas (fini ou non)
		Log.d(TAG, "onPause appelé - Sauvegarde de la progression et de l'historique");
		// Progress is saved before the history entry so both paths run even when the history
		// conditions below fail.
		savePlaybackProgressWithBroadcast();

		// Sauvegarder dans l'historique de lecture
		if (player != null && database != null && isSeries) { // Seulement pour les séries et si la DB est prête
			try {
				long currentPos = 0;
				long duration = 0;
				// Minimum watch time of one minute (60000 ms); shorter viewings leave no history
				// entry.
				long minWatchDuration = 1 * 60 * 1000;
				currentPos = player.getCurrentPosition();
				duration = player.getDuration();
				Log.d(TAG, "[HISTOIRE onPause] Pos: " + currentPos + ", Dur: " + duration + ", MinWatch: " + minWatchDuration);


				if (currentPos >= minWatchDuration) {
					String contentType = null;
					String contentId = null;
					// Watched duration is the position clamped against the duration, since the
					// position can exceed an unknown or short duration.
					long watchedDuration = clampPosition(currentPos, duration);
					boolean isFinished = isWatchedProgress(currentPos, duration);

					if (episode != null) {
						contentType = "SERIE";
						contentId = episode.getName();
					}

					Log.d(TAG, "[HISTOIRE onPause] Infos pour save: Type=" + contentType + ", ID=" + contentId + ", UserID=" + userId + ", PlaylistID=" + playlistId + ", Fini=" + isFinished);


					// userId and playlistId use -1 as "unknown"; with either unknown or no
					// episode, nothing is written.
					if (contentType != null && contentId != null && userId != -1 && playlistId != -1) {
						WatchHistoryEntity historyEntity = new WatchHistoryEntity();
						historyEntity.setUserId(userId);
						historyEntity.setPlaylistId(playlistId);
						historyEntity.setContentType(contentType);
						historyEntity.setContentId(contentId);
						historyEntity.setWatchedAt(new Date());
						historyEntity.setDurationWatched(watchedDuration);
						historyEntity.setTotalDuration(duration);
						historyEntity.setFinished(isFinished);
						historyEntity.updatedAt = System.currentTimeMillis();
						historyEntity.isDeleted = false;
						// Marked dirty so the entry is picked up by cloud sync; updatedAt orders
						// it against other copies.
						historyEntity.dirty = true;

						final String finalContentType = contentType;
						final String finalContentId = contentId;

						// The database write runs on the single background thread, keeping disk
						// work off the UI thread and history writes in order.
						backgroundExecutor.execute(new i_2(23, this, historyEntity, finalContentType, finalContentId));

					} else {
						Log.w(TAG, "[HISTOIRE onPause] Impossible d'enregistrer l'historique: informations manquantes (contentType, contentId, userId, playlistId).");
					}
				} else {
					Log.d(TAG, "[HISTOIRE onPause] Temps de visionnage insuffisant pour l'historique (< " + 60000 + "ms)");
				}
			} catch (Exception e) {
				Log.e(TAG, "[HISTOIRE onPause] Erreur générale lors de la récupération des données pour l'historique", e);
			}
		}

		// Libérer le WakeLock
		if (wakeLock != null && wakeLock.isHeld()) {
			try {
				wakeLock.release();
				Log.d(TAG, "WakeLock libéré en onPause");
			} catch (Exception e) {
				Log.w(TAG, "Erreur lors de la libération du WakeLock", e);
			}
		}

		// Backgrounded but not finishing: record the watched time and pause without releasing the
		// player.
		if (backgrounded && !isFinishing() && player != null) {
			recordPlaybackTime();
			player.setPlayWhenReady(false);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		resumed = true;
		backgrounded = false;
		// Returning cancels the five-minute idle stop scheduled in onStop.
		if (idleStopTask != null) mainHandler2.removeCallbacks(idleStopTask);

		if (startRequested) {
			if (player == null) {
				// Si on a déjà une URI, on charge directement
                if (!TextUtils.isEmpty(currentUri)) {
                    loadStream(currentUri);
                    if (resumeTask == null) resumeTask = new PlayerTaskRunnable(this, 5);
                    // The retry counter restarts because this is a fresh load, not a retry of the
                    // previous one.
                    retryCount = 0;
                    // Removing before posting keeps at most one resume task queued.
                    mainHandler2.removeCallbacks(resumeTask);
                    mainHandler2.post(resumeTask);
                } else {
                    // Sinon on relance la recherche
                    startPlayback();
                }
			} else {
				resumeActivePlayer();
			}
		}

		restorePlayback();

		// Annuler le push cloud en attente pour la progression de lecture
		CloudSyncAutoPush autoPush = CloudSyncAutoPush.getInstance(getApplicationContext());
		SyncSource source = SyncSource.PLAYBACK_PROGRESS;
		synchronized (autoPush.lock) {
			// Only the playback-progress source is removed; the pending push is cancelled only
			// when no other source still waits for it, so other pending syncs keep running.
			if (autoPush.pendingSources.remove(source)) {
				Future pending = autoPush.pendingPush;
				if (autoPush.pendingSources.isEmpty() && pending != null && !pending.isDone()) {
					// cancel(false) does not interrupt a push already running.
					autoPush.pendingPush.cancel(false);
					autoPush.pendingPush = null;
					Log.d("CloudSyncAutoPush", "cancelPush() cancelled pending push");
				} else {
					Log.d("CloudSyncAutoPush", "cancelPush() removed source, remaining=" + autoPush.pendingSources);
				}
			}
		}

		// Réacquérir le WakeLock si nécessaire
		if (wakeLock != null && !wakeLock.isHeld()) {
			try {
				wakeLock.acquire();
				Log.d(TAG, "WakeLock acquis pour maintenir l'écran allumé");
			} catch (Exception e) {
				Log.w(TAG, "Erreur lors de l'acquisition du WakeLock", e);
			}
		}

		if (player != null) {
			player.getPlayWhenReady();
		}

		refreshPlaybackUi();
	}

	@Override
	public final void onStop() {
		super.onStop();
		boolean realFinishing = isFinishing();
		// When the activity was marked backgrounded and is not finishing, onPause has already
		// paused the player, so the stop path is skipped to keep the player alive.
		if (backgrounded && !isFinishing()) return;
		try {
			// App fully left while not finishing: pause instead of releasing, and schedule an idle
			// stop five minutes later (300000 ms) so a quick return resumes the same player.
			if (!realFinishing && !isAppInForeground()) {
				if (player != null) {
					recordPlaybackTime();
					player.setPlayWhenReady(false);
					// The task is created once and reused so that removeCallbacks can cancel the
					// earlier post before a new delay starts.
					if (idleStopTask == null) idleStopTask = new PlayerActionTask(this, 8);
					mainHandler2.removeCallbacks(idleStopTask);
					mainHandler2.postDelayed(idleStopTask, 300000L);
				}
				return;
			}
			// While auto-framerate recovery is in progress the display mode switch can stop the
			// activity; the state is saved and the player only paused so recovery can resume it.
			if (!realFinishing && isAfrRecovering()) {
				savePlaybackState("onStop");
				if (player != null) {
					try {
						player.setPlayWhenReady(false);
					} catch (Exception e) {
						Log.w(TAG, "Impossible de suspendre le player pendant la récupération AFR", e);
					}
				}
				// The stored position is zeroed after the recovery state is saved, so the saved
				// AFR state is the one used on return.
				setStoredPosition(0L);
				return;
			}
			// Finishing or no other case applied: pause first, then cancel every scheduled task
			// and release the player.
			if (player != null) {
				player.setPlayWhenReady(false);
				cancelPendingAndRelease();
			}
		} catch (Exception ignore) {}
	}

	/** Met en cache les infos techniques (résolution, codec, débit, canaux) fournies par ExoPlayer. */
	public final void cacheTechnicalInfo(int infoId, Format videoFormat, Format audioFormat) {
		if (player != null && infoId > 0) {
			try {
				if (videoFormat != null) {
					SharedPreferences prefs = getVideoInfoPrefs(infoId);
					SharedPreferences.Editor editor = prefs.edit();
					boolean changed = false;
					// Each field is written only when the cached value is missing or not positive,
					// so values already cached are never overwritten; -1 from ExoPlayer means
					// unknown and is skipped.
					if (parseIntSafe(prefs.getString("width", "")) <= 0 && videoFormat.width != -1) {
						editor.putString("width", String.valueOf(videoFormat.width));
						changed = true;
					}
					if (parseIntSafe(prefs.getString("height", "")) <= 0 && videoFormat.height != -1) {
						editor.putString("height", String.valueOf(videoFormat.height));
						changed = true;
					}
					if (TextUtils.isEmpty(prefs.getString("codec_name", ""))) {
						// Codec string preferred; the sample MIME type is the fallback when no
						// codec string is given.
						String codec = !TextUtils.isEmpty(videoFormat.codecs) ? videoFormat.codecs : videoFormat.sampleMimeType;
						if (!TextUtils.isEmpty(codec)) {
							editor.putString("codec_name", codec);
							changed = true;
						}
					}
					long cachedBps = parseLongSafe(prefs.getString("BPS", ""));
					// Peak bitrate first, average bitrate when the peak is unknown (-1).
					long bps = videoFormat.bitrate != -1 ? videoFormat.bitrate : videoFormat.averageBitrate;
					if (cachedBps <= 0L && bps > 0L) {
						editor.putString("BPS", String.valueOf(bps));
						changed = true;
					}
					// apply() runs only when something changed, avoiding needless preference
					// writes.
					if (changed) {
						editor.apply();
					}
				}
				if (audioFormat != null) {
					SharedPreferences prefs = getAudioInfoPrefs(infoId);
					SharedPreferences.Editor editor = prefs.edit();
					boolean changed = false;
					if (parseIntSafe(prefs.getString("channels", "")) <= 0 && audioFormat.channelCount != -1) {
						editor.putString("channels", String.valueOf(audioFormat.channelCount));
						changed = true;
					}
					if (parseIntSafe(prefs.getString("sample_rate", "")) <= 0 && audioFormat.sampleRate != -1) {
						editor.putString("sample_rate", String.valueOf(audioFormat.sampleRate));
						changed = true;
					}
					if (TextUtils.isEmpty(prefs.getString("codec_name", ""))) {
						String codec = !TextUtils.isEmpty(audioFormat.codecs) ? audioFormat.codecs : audioFormat.sampleMimeType;
						if (!TextUtils.isEmpty(codec)) {
							editor.putString("codec_name", codec);
							changed = true;
						}
					}
					long cachedBps = parseLongSafe(prefs.getString("BPS", ""));
					long bps = audioFormat.bitrate == -1 ? audioFormat.averageBitrate : audioFormat.bitrate;
					if (cachedBps <= 0L && bps > 0L) {
						editor.putString("BPS", String.valueOf(bps));
						changed = true;
					}
					if (changed) {
						editor.apply();
					}
				}
			} catch (Exception e) {
				Log.w(TAG, "Impossible de mettre en cache les infos techniques via ExoPlayer", e);
			}
		}
	}

	public final void hideFilmInfoPanel() {
		if (filmInfoPanel != null && filmInfoPanel.getVisibility() == View.VISIBLE) {
			filmInfoPanel.startAnimation(slideOutLeftAnim);
			if (synopsisView != null) {
				synopsisView.stopAutoScroll();
			}
			// The listener is attached after the animation starts; it handles the end of the
			// slide-out.
			slideOutLeftAnim.setAnimationListener(new ControlsAnimationListener(this, 2));
		}
	}

	public final void releasePlayer() {
		pendingAction.setCallback(null);
		clearAfrRecovery("release");
		releaseAuxiliaryResources();
		ExoPlayer currentPlayer = player;
		if (playerView != null) {
			playerView.getPlayer();
		}
		if (currentPlayer == null) {
			return;
		}
		System.identityHashCode(currentPlayer);
		// During a player rebuild the display mode is kept, so the new player does not trigger
		// another mode switch.
		if (!rebuildingPlayer) {
			resetAutoFrameRate();
		} else {
			Log.d(TAG, "Auto-framerate reset skipped for rebuild");
		}
		playerPrepared = false;
		try {
			if (playerMonitor != null) {
				playerMonitor.detach(currentPlayer);
			}
			if (analyticsListener != null) {
				currentPlayer.removeAnalyticsListener(analyticsListener);
				analyticsListener = null;
			}
			if (playerView != null) {
				playerView.setPlayer(null);
			}
			offsetTextRenderer = null;
			// The player itself is released in a task posted to the UI thread; listeners and the
			// view binding are detached first so no callback reaches a half-released player.
			runOnUiThread(new DispatchTask(this, currentPlayer, 27));
		} catch (Exception e) {
			System.identityHashCode(currentPlayer);
			Log.w(TAG, "Erreur inattendue releasePlayer", e);
			// On failure the field is cleared only if it still points to this player, so a newer
			// player set meanwhile is kept.
			if (player == currentPlayer) {
				player = null;
			}
		}
		playerPrepared = false;
		onPlayerReleased();
	}

	public final void clearAfrRecovery(String reason) {
		if (afrRecoveryTask != null) {
			mainHandler2.removeCallbacks(afrRecoveryTask);
		}
		if (afrActive) {
			Log.d(TAG, String.format(Locale.US,
					"AFR recovery cleared reason=%s modeId=%d target=%.2f interrupted=%b wasPlaying=%b", reason,
					Integer.valueOf(afrModeId), Float.valueOf(afrTargetRate), Boolean.valueOf(afrInterrupted), Boolean.valueOf(afrWasPlaying)));
		}
		afrActive = false;
		afrInterrupted = false;
		afrWasPlaying = false;
		// TIME_UNSET means no position is waiting to be restored.
		afrPendingPosition = C.TIME_UNSET;
		afrResumePosition = 0L;
		afrRetries = 0;
		afrModeId = 0;
		afrTargetRate = 0.0F;
		afrReason = null;
	}

	public final void dismissFilmInfoPanel() {
		if (filmInfoPanel != null && filmInfoVisible) {
			filmInfoPanel.startAnimation(slideOutLeftAnim);
			if (synopsisView != null) {
				synopsisView.stopAutoScroll();
			}
		}
	}

	public final void postDeferredRefresh() {
		handler.postDelayed(new PlayerTaskRunnable(this, 28), 120L);
	}

	public final void hideControls() {
		if (!controlsShown) {
			return;
		}
		controlsShown = false;
		// Controls fade out over 300 ms; end actions finish hiding each view once the fade
		// completes.
		View controls = playerView.findViewById(R.id.controls_container);
		if (controls != null) {
			controls.animate().alpha(0.0F).setDuration(300L).withEndAction(new ViewActionRunnable(controls, 14)).start();
		}
		View infoBar = findViewById(R.id.infoBarTop);
		if (infoBar != null) {
			infoBar.animate().alpha(0.0F).setDuration(300L).withEndAction(new ViewActionRunnable(infoBar, 15)).start();
		}
		View title = titleView;
		if (title != null) {
			title.animate().alpha(0.0F).setDuration(300L).withEndAction(new PlayerTaskRunnable(this, 16)).start();
		}
		View dateTime = dateTimeView;
		if (dateTime != null) {
			dateTime.animate().alpha(0.0F).setDuration(300L).withEndAction(new PlayerTaskRunnable(this, 21)).start();
		}
		View episodeNavigation = playerView.findViewById(R.id.episodeNavigationContainer);
		if (episodeNavigation != null) {
			episodeNavigation.animate().alpha(0.0F).setDuration(300L).withEndAction(new ViewActionRunnable(episodeNavigation, 16)).start();
		}
		onControlsHidden();
		// The pending auto-hide is removed because the controls are already hidden.
		handler.removeCallbacks(autoHideTask);
	}

	public final void resetAutoFrameRate() {
		if (displayModeController == null) {
			return;
		}
		try {
			clearAfrRecovery("afr-reset");
			Surface surface = com.bumptech.glide.d_2.s(getDisplayHelper().activity.getVideoView());
			if (surface != null) {
				displayModeController.clearFrameRate(surface);
			}
			DisplayHelper helper = getDisplayHelper();
			try {
				Window window = helper.activity.getWindow();
				if (window != null) {
					WindowManager.LayoutParams attributes = window.getAttributes();
					// preferredDisplayModeId 0 means no preference, handing the mode choice back
					// to the system.
					attributes.preferredDisplayModeId = 0;
					window.setAttributes(attributes);
				}
			} catch (Exception ignore) {}
			resetFrameRateLock("reset");
		} catch (Exception e) {
			Log.w(TAG, "Erreur lors de la réinitialisation de l'auto-framerate", e);
		}
	}

	public final void hideRelatedContentPanel() {
		LogUtils.logAppended(new StringBuilder("[HidePanel] hideRelatedContentPanel appelé. isVisible était: "), relatedShown, TAG);
		if (relatedPanel != null && relatedShown) {
			relatedShown = false;
			relatedPanel.startAnimation(relatedSlideOutAnim);
			playerView.requestFocus();
		} else {
			Log.w(TAG, "[HidePanel] Impossible de cacher: panel null=" + (relatedPanel == null) + ", visible=" + relatedShown);
		}
	}

	public final void resetFrameRateLock(String reason) {
		frameRateLocked = false;
		lockedFrameRate = 0.0F;
		lockedDisplayMode = "";
		lockedModeKey = null;
		lockedRefreshRate = 0.0F;
		Log.d(TAG, "Auto-framerate lock reset (" + reason + ")");
	}

	public final void initAutoFrameRate() {
		int sdk = Build.VERSION.SDK_INT;
		// Below API 30 auto-framerate is forced off and the stored mode reset to 0.
		if (sdk < 30) {
			AppPreferences.getInstance(this).setAutoFrameRateMode(0);
			return;
		}
		if (displayModeController == null) {
			displayModeController = new DisplayModeController(getApplicationContext());
			displayModeController.callback = new CallbackRouter(this, 20);
		}
		AppPreferences prefs = AppPreferences.getInstance(this);
		int mode = prefs.getAutoFrameRateMode();
		// Désactiver l'AFR si l'affichage ne le supporte pas
		if ((sdk < 30 || !displayModeController.isSupported()) && mode != 0) {
			prefs.setAutoFrameRateMode(0);
			mode = 0;
		}
		boolean enabled = mode != 0;
		displayModeController.enabled = enabled;
		displayModeController.setEnabled(enabled);
	}

	public final void scheduleControlsAutoHide() {
		handler.removeCallbacks(autoHideTask);
		// Controls hide after 5 seconds only when no settings panel or other panel is open.
		if ((advancedSettingsPanel == null || advancedSettingsPanel.getVisibility() != View.VISIBLE) && !isAnyPanelOpen()) {
			handler.postDelayed(autoHideTask, 5000L);
		}
	}

	public final void loadStream(String uri) {
		// An empty or null URI does not replace the last known one, but the load still runs with
		// it.
		if (uri != null && !uri.isEmpty()) {
			currentUri = uri;
		}
		loadStreamWithInfo(uri, streamInfo);
	}

	/** Retrouve l'ID TMDB depuis les infos déjà chargées, sinon depuis l'API. */
	public final String resolveTmdbId() {
		try {
			// Lookup order: cached id, then "tmdb_id" or "tmdb" in the loaded info, then an API
			// fetch for the series.
			if (!TextUtils.isEmpty(tmdbId)) {
				return tmdbId;
			}
			if (streamInfo != null) {
				JSONObject info = streamInfo.optJSONObject("info");
				if (info != null) {
					String id = info.optString("tmdb_id", "");
					if (TextUtils.isEmpty(id)) {
						id = info.optString("tmdb", "");
					}
					if (!TextUtils.isEmpty(id)) {
						tmdbId = id;
						return id;
					}
				}
			}
			if (seriesId > 0) {
				String serverUrl = getIntent().getStringExtra("serverUrl");
				String username = getIntent().getStringExtra("username");
				String password = getIntent().getStringExtra("password");
				if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(username)
						&& !TextUtils.isEmpty(password)) {
					// Blocking call with a 30 second limit; it must not run on the UI thread. Any
					// failure or timeout returns null.
					JSONObject fetched = (JSONObject) new IptvApi(serverUrl, username, password).fetchInfo(seriesId)
							.get(30L, TimeUnit.SECONDS);
					if (fetched != null) {
						// The fetched info replaces streamInfo so later lookups use it without
						// another request.
						streamInfo = fetched;
						JSONObject info = fetched.optJSONObject("info");
						if (info != null) {
							String id = info.optString("tmdb_id", "");
							if (TextUtils.isEmpty(id)) {
								id = info.optString("tmdb", "");
							}
							if (!TextUtils.isEmpty(id)) {
								tmdbId = id;
								return id;
							}
						}
					}
				}
			}
		} catch (Exception ignore) {}
		return null;
	}

	public final void cancelPendingAndRelease() {
		if (progressTask != null) {
			handler.removeCallbacks(progressTask);
			progressTask = null;
		}
		// All callbacks and messages on this handler are removed, not only the progress and tick
		// tasks.
		handler.removeCallbacksAndMessages(null);
		if (tickTask != null) {
			handler.removeCallbacks(tickTask);
			tickTask = null;
		}
		lastTickTime = 0L;
		stopPeriodicUpdates();
		releasePlayer();
	}
}
