/*
 * Bundles the TV player's deferred actions into one Runnable that is posted or run with a mode,
 * each case reading and writing fields of the shared VideoPlayerActivity_TV. Cases restore focus,
 * hide the overlay and controls, load history and recent channels and hand them to the UI thread
 * through TvChannelListUpdateTask, build the aspect-ratio and audio passthrough dialogs, add a
 * multi-screen slot, and re-post a resume check until the player is ready. Several cases call back
 * into the activity's scheduling helpers so work runs again later or in the background.
 */
package app.epg;

import android.app.ActivityManager;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AlertBuilder;
import app.dialog.AppDialog;
import app.analytics.DialogCancelListener;
import app.analytics.FocusChangeListener;
import app.session.SessionManager;
import app.ui.ViewPostTask;
import app.util.AppUtils;
import app.util.TextScaleConfig;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;

/**
 * One Runnable class for many player actions, chosen by mode; unknown modes fall to the
 * reminder check of the active user in default.
 */
public final class PlayerActionTask2 implements Runnable {
	public final VideoPlayerActivity_TV activity;
	public final int mode;

	public PlayerActionTask2(VideoPlayerActivity_TV activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void run() {
		// tracks stays null unless mode 27 finds a player, so updateTrackInfo can receive null.
		Tracks tracks = null;
		View controls = null;
		switch (mode) {
		case 0 -> {
			activity.mainFocusView.requestFocus();
			activity.onMainFocusRestored();
		}
		case 1 -> {
			activity.fallbackFocusView.requestFocus();
		}
		case 2 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			activity.updateLayout();
		}
		case 3 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			activity.refreshOverlay();
		}
		case 4 -> {
			View overlay = activity.infoOverlay;
			// A visibility of 0 is View.VISIBLE; only a visible overlay is faded out, and
			// clearAnimation first stops any animation already running on it.
			if (overlay != null && overlay.getVisibility() == 0) {
				activity.infoOverlay.clearAnimation();
				activity.infoOverlay.startAnimation(activity.infoFadeOut);
			}
			View playerContainer = activity.playerView;
			if (playerContainer != null) {
				// controls is set only when the player view exists, and is hidden only if it is
				// currently visible.
				controls = playerContainer.findViewById(R.id.controls_container);
			}
			if (controls != null && controls.getVisibility() == 0) {
				controls.setVisibility(View.GONE);
			}
			PlayerView playerView = activity.playerView;
			// The controller is hidden and then disabled, so it stays off until
			// setUseController(true) is called again; onControlsHidden runs whether or not
			// anything was hidden.
			if (playerView != null && playerView.isControllerFullyVisible()) {
				activity.playerView.hideController();
				activity.playerView.setUseController(false);
			}
			activity.onControlsHidden();
		}
		case 5 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			try {
				// At most 10 valid history channels are kept; entries that are null or have no
				// tvgId are logged and skipped, and once 10 are collected later entries are
				// ignored without logging. For example 12 valid entries give 10 items, while 3
				// valid and 2 invalid give 3 items and two warnings.
				ArrayList history = activity.channelHistory.getHistoryChannels();
				ArrayList<ChannelProgress> items = new ArrayList<>();
				for (ChaineTVEntity entity : (ArrayList<ChaineTVEntity>) history) {
					if (items.size() < 10) {
						if (entity != null) {
							String tvgId = entity.tvgId;
							if (tvgId != null && !tvgId.isEmpty()) {
								items.add(new ChannelProgress(entity));
								continue;
							}
						}
						Log.w("VideoPlayerActivity_TV",
								"preloadInitialHistoryData: Ignoring invalid history item - entity null or missing tvgId: "
										+ (entity != null ? entity.name : "null"));
					}
				}
				// The UI update is posted only while the activity is alive; any exception while
				// reading history is logged and no update is sent.
				if (!activity.isFinishing() && !activity.isDestroyed()) {
					activity.runOnUiThread(new TvChannelListUpdateTask(activity, items, 1));
				}
			} catch (Exception e) {
				Log.e("VideoPlayerActivity_TV", "preloadInitialHistoryData: failed to load history channels", e);
			}
		}
		case 6 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			activity.refreshOverlay();
		}
		case 7 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			activity.refreshOverlay();
		}
		case 8 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			activity.refreshChannelList();
		}
		case 9 -> {
			if (!activity.hintLocked) {
				View hint = activity.hintView;
				if (hint != null) {
					hint.animate().cancel();
					activity.hintView.setAlpha(1.0f);
					activity.hintView.setVisibility(View.GONE);
				}
				if (activity.multiScreenMode) {
					PreviewDotsHolder slot = activity.getScreen(activity.focusedScreenIndex);
					if (slot != null) {
						View container = slot.container;
						if (container != null) {
							container.requestFocus();
						}
					}
				} else {
					View playerView = activity.playerView;
					if (playerView != null) {
						playerView.requestFocus();
					}
				}
				activity.hintLocked = false;
			}
		}
		case 10 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			System.currentTimeMillis();
			try {
				ArrayList recent = activity.channelHistory.getRecentChannels(activity);
				// Keeps the first 10 recent channels in a new list, while a list of 10 or fewer
				// passes through as is; 14 entries give entries 0 to 9.
				ArrayList limited = recent.size() > 10 ? new ArrayList<>(recent.subList(0, 10)) : recent;
				System.currentTimeMillis();
				activity.runOnUiThread(new TvChannelListUpdateTask(activity, limited, 2));
			} catch (Exception e) {
				// On failure the UI is still told, via VideoPlayerTaskRunnable mode 4.
				activity.runOnUiThread(new VideoPlayerTaskRunnable(activity, 4));
			}
		}
		case 11 -> {
			// longPressRunnable is cleared even when there is no target, and longPressTriggered is
			// set before performLongClick, so it is already true while the long-click handlers
			// run.
			View target = activity.longPressTarget;
			activity.longPressRunnable = null;
			if (target != null) {
				activity.longPressTriggered = true;
				target.performLongClick();
			}
		}
		case 12 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			// PlayerActionTask mode 3 is started in the background only when a channel is pending.
			if (activity.pendingChannel != null) {
				activity.runInBackground(new PlayerActionTask(activity, 3));
			}
		}
		case 13 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			try {
				// Builds the aspect-ratio picker: a titled dialog with an empty subtitle, four
				// option strings in a single-choice list, and an OK button.
				Dialog dialog = new Dialog(activity);
				dialog.setContentView(R.layout.dialog_single_choice_list);
				TextView title = (TextView) dialog.findViewById(R.id.tvDialogTitle);
				TextView subtitle = (TextView) dialog.findViewById(R.id.tvDialogSubtitle);
				RecyclerView choices = (RecyclerView) dialog.findViewById(R.id.rvChoices);
				View okButton = (Button) dialog.findViewById(R.id.btnOk);
				title.setText(activity.getString(R.string.dialog_settings_aspect_ratio));
				subtitle.setText("");
				TextScaleConfig scaleConfig = AppUtils.getTextScaleConfig(activity);
				AppUtils.applyTextStyle(title, scaleConfig, 2);
				AppUtils.applyTextStyle(subtitle, scaleConfig, 3);
				ArrayList<String> options = new ArrayList<>();
				options.add(activity.getString(R.string.dialog_adapter_conserver_ratio));
				options.add(activity.getString(R.string.dialog_remplir_ecran));
				options.add(activity.getString(R.string.dialog_hauteur_fixe));
				options.add(activity.getString(R.string.dialog_largeur_fixe));
				choices.setLayoutManager(new LinearLayoutManager(activity));
				RecyclerView.Adapter adapter = new TrackAdapter(activity, options, choices, 0);
				// setHasStableIds must come before setAdapter, because RecyclerView rejects the
				// change once the adapter has registered observers.
				adapter.setHasStableIds(true);
				choices.setAdapter(adapter);
				// The one-element array is shared by the OK click listener and the dismiss
				// listener, so a value written by one is seen by the other after the dialog
				// closes.
				boolean[] confirmed = {false};
				okButton.setOnClickListener(new DismissClickListener(confirmed, dialog, 0));
				dialog.setOnDismissListener(new TvDismissListener(activity, confirmed, 0));
				activity.applyDialogStyle(dialog, dialog.findViewById(android.R.id.content));
				dialog.show();
				// The ViewPostTask is posted after show, so it runs on a later pass of the UI
				// thread with the dialog already on screen.
				choices.post(new ViewPostTask(choices, 15));
			} catch (Exception e) {
				// Any failure while building or showing the dialog is only logged.
				Log.e("VideoPlayerActivity_TV", "Failed to open aspect ratio dialog", e);
			}
		}
		case 14 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			activity.showSettingsMenu(3);
		}
		case 15 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			try {
				AlertBuilder builder = new AlertBuilder(activity, R.style.CustomDialogTheme);
				View content = activity.getLayoutInflater().inflate(R.layout.dialog_audio_passthrough, null);
				Switch passthroughSwitch = (Switch) content.findViewById(R.id.switch_audio_passthrough);
				TextView statusText = (TextView) content.findViewById(R.id.text_passthrough_status);
				TextView warningText = (TextView) content.findViewById(R.id.text_passthrough_warning);
				View toggleContainer = content.findViewById(R.id.container_passthrough_toggle);
				View statusContainer = content.findViewById(R.id.container_passthrough_status);
				View warningContainer = content.findViewById(R.id.container_passthrough_warning);
				activity.setupFocusable(toggleContainer);
				activity.setupFocusable(statusContainer);
				activity.setupFocusable(warningContainer);
				// The switch starts from passthroughEnabled; when passthroughSupported is false it
				// is disabled with a warning text and gets no change listener, otherwise
				// CheckedChangeHandler mode 4 reacts to toggles using statusText.
				passthroughSwitch.setChecked(activity.passthroughEnabled);
				if (!activity.passthroughSupported) {
					statusText.setText(activity.getString(R.string.audio_passthrough_status_not_supported));
					passthroughSwitch.setEnabled(false);
					warningText.setText(activity.getString(R.string.audio_passthrough_toggle_error));
				} else {
					statusText.setText(activity.passthroughEnabled
							? activity.getString(R.string.audio_passthrough_status_enabled)
							: activity.getString(R.string.audio_passthrough_status_disabled));
					passthroughSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(activity, statusText, 4));
				}
				builder.setView(content);
				AppDialog alertDialog = builder.create();
				View cancelButton = (Button) content.findViewById(R.id.btn_cancel);
				View okButton = (Button) content.findViewById(R.id.btn_ok);
				// Cancel and OK are wired only if the layout contains them; OK receives the switch
				// itself so ConfirmClickListener can read its state on confirm.
				if (cancelButton != null) {
					cancelButton.setOnClickListener(new DialogCancelListener(alertDialog, 13));
					cancelButton.setOnFocusChangeListener(new FocusChangeListener(29));
				}
				if (okButton != null) {
					okButton.setOnClickListener(new ConfirmClickListener(activity, passthroughSwitch, alertDialog, 12));
					okButton.setOnFocusChangeListener(new FocusChangeListener(0));
				}
				activity.applyDialogStyle(alertDialog, content);
				alertDialog.show();
			} catch (Exception e) {
				Log.e("VideoPlayerActivity_TV", "Erreur lors de l'ouverture du dialogue passthrough", e);
			}
		}
		case 16 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			activity.showTrackMenu(3);
		}
		case 17 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			activity.restartPlayback();
		}
		case 18 -> {
			VideoPlayerActivity_TV.openGuide(activity);
		}
		case 19 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			activity.refreshOverlay();
		}
		case 20 -> {
			activity.playChannel(activity.currentChannel, false, 1);
		}
		case 21 -> {
			// Adds one screen in multi-screen mode, up to 4. Going from 2 to 3 or 3 to 4 screens
			// shows a low-device warning toast on a low-RAM device or one whose memory class is
			// 256 MB or less, and the screen is still added.
			if (activity.multiScreenMode) {
				int count = activity.screenCount;
				if (count < 4) {
					if (count == 2) {
						ActivityManager activityManager = (ActivityManager) activity.getSystemService("activity");
						if (activityManager != null
								&& (activityManager.isLowRamDevice() || activityManager.getMemoryClass() <= 256)) {
							Toast.makeText(activity, activity.getString(R.string.player_multi_screen_warning_low_device), Toast.LENGTH_SHORT).show();
						}
					}
					if (activity.screenCount == 3) {
						ActivityManager activityManager = (ActivityManager) activity.getSystemService("activity");
						if (activityManager != null
								&& (activityManager.isLowRamDevice() || activityManager.getMemoryClass() <= 256)) {
							Toast.makeText(activity, activity.getString(R.string.player_multi_screen_warning_low_device), Toast.LENGTH_SHORT).show();
						}
					}
					activity.screenCount++;
					// selectedScreenIndex is reset to -1 before the layout is rebuilt and the
					// screens refreshed.
					activity.selectedScreenIndex = -1;
					activity.updateScreenLayout(true);
					activity.refreshScreens();
					// The new slot is the last index, screenCount - 1; going from 2 to 3 screens
					// targets index 2. Its start position is lastKnownPosition, or the current
					// playback position when that is -1.
					PreviewDotsHolder slot = activity.getScreen(activity.screenCount - 1);
					if (slot != null) {
						long lastPosition = activity.lastKnownPosition;
						slot.startPosition = lastPosition == -1L ? activity.getPlaybackPosition() : lastPosition;
					}
					if (slot != null) {
						View container = slot.container;
						if (container != null) {
							container.requestFocus();
							activity.onScreenSelected(slot);
						}
					}
				}
			}
		}
		case 22 -> {
			// Until the player reaches state 3 (Player.STATE_READY), each pass re-posts
			// resumeCheck after 200 ms. The counter is compared before the increment, so old
			// values 0 to 24 give 25 retries, about 5 s, and the 26th non-ready pass stops
			// posting.
			if (activity.resumePending && activity.player != null) {
				if (activity.player.getPlaybackState() != 3) {
					int attempts = activity.resumeAttempts;
					activity.resumeAttempts = attempts + 1;
					if (attempts < 25) {
						activity.resumeHandler.postDelayed(activity.resumeCheck, 200);
					}
				} else {
					long j = activity.resumePosition;
					// Seeks 500 ms before resumePosition, floored at 0, when a position is saved
					// and either it was not already set or playback stays paused; 1200 ms resumes
					// at 700 ms, 300 ms at 0.
					if (j > 0 && (!activity.positionAlreadySet || !activity.resumePlaying)) {
						activity.player.seekTo(Math.max(j - 500, 0));
					}
					activity.player.setPlayWhenReady(activity.resumePlaying);
					if (activity.resumePlaying) {
						activity.startProgressUpdates();
						activity.scheduleControlsHide();
					}
					// Clearing resumePending stops further passes from acting, and the counter is
					// reset for the next resume.
					activity.resumePending = false;
					activity.resumeAttempts = 0;
				}
			}
		}
		case 23 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			Toast.makeText(activity, activity.getString(R.string.btn_non_disponible), Toast.LENGTH_SHORT).show();
		}
		case 24 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			Toast.makeText(activity, activity.getString(R.string.btn_non_disponible), Toast.LENGTH_SHORT).show();
		}
		case 25 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			// The refreshing flag is cleared whether or not the activity is still alive;
			// refreshContent runs only when it is.
			activity.refreshing.set(false);
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				activity.refreshContent();
			}
		}
		case 26 -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			activity.setLoadingVisible(false);
		}
		case 27 -> {
			Player player = activity.player;
			if (player != null) {
				tracks = player.getCurrentTracks();
			}
			activity.updateTrackInfo(tracks);
		}
		case 28 -> {
            // Resets session reporting: the arrival flag, NewSessionListener, report state to -1
            // and the phantom seek fields, then applies a null report.
            activity.channelArrivalAwardsGranted = false;
            NewSessionListener.clear();
            activity.reportSessionState = -1L;
            activity.phantomSeekMillis = null;
            activity.phantomSeekTarget = -1;
            activity.applySessionReport(null);
		}
		default -> {
			int[] lock = VideoPlayerActivity_TV.CODES;
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				Dialog closeDialog = activity.closeDialog;
				// While the close dialog is open the reminder check is delayed 30 s; with no active
				// user (-1) it is retried after 60 s.
				if (closeDialog != null && closeDialog.isShowing()) {
					activity.scheduleSessionCheck(30000);
				} else {
					// A valid active user id is handed to ChannelActionTask mode 8 to run in the
					// background.
					long expiry = SessionManager.getInstance(activity).getActiveUserId();
					if (expiry == -1) {
						activity.scheduleSessionCheck(60000L);
					} else {
						activity.runInBackground(new ChannelActionTask(activity, expiry, 8));
					}
				}
			}
		}
		}
	}
}
