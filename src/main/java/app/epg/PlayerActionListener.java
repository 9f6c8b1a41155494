/*
 * Handles clicks on the video player's buttons and on the rows of its advanced-options dialog,
 * with one branch per integer action code chosen when the listener is built. Each instance keeps
 * only the activity and its code, and every branch reads or changes that activity's fields and
 * helpers directly. Code 5 builds the advanced-options dialog and attaches new instances of this
 * class with codes 10, 11 and 12 to three of its rows, so a later click returns here to open the
 * passthrough, audio-delay or technical-info dialog. The other rows get sibling listener classes,
 * each with its own code. Most branches end with showControlsTemporarily so the on-screen controls
 * stay up while the user acts.
 */
package app.epg;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import app.dialog.AlertBuilder;
import app.dialog.AppDialog;

import app.analytics.DialogCancelListener;
import app.analytics.FocusChangeListener;
import app.dialog.DialogClickHandler;
import app.util.AppPreferences;
import app.util.AppUtils;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One instance exists per clickable view, and the same class is reused for many unrelated buttons,
 * so the behaviour depends only on the code passed in.
 */
public final class PlayerActionListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Codes 0 to 13 have their own cases, and any other value,
     * negative ones included, falls to the default branch, which plays the next episode.
     */
    public final int actionId;
    /**
     * The activity whose player, flags and views every branch reads or changes. The listener keeps
     * a strong reference to it for as long as the view holds the listener.
     */
    public final VideoPlayerActivity activity;

    /**
     * No check is made on the code here, so an unknown value only shows up at click time as a jump
     * to the next episode.
     */
    public PlayerActionListener(VideoPlayerActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Local alias for the activity, used by every branch below.
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (this.actionId) {
            case 0:
                // Restart action: seek to the very start, then set play-when-ready so playback
                // resumes even if it was paused, then hide the controls. With no player, the click
                // does nothing.
                ExoPlayer exoPlayer = videoPlayerActivity.player;
                if (exoPlayer != null) {
                    exoPlayer.seekTo(0L);
                    videoPlayerActivity.player.setPlayWhenReady(true);
                    videoPlayerActivity.hideControls();
                    break;
                }
                break;
            case 1:
                // Autoplay is flipped before it is written, so the stored "autoplay_enabled"
                // value, the icon and the toast all show the new state. apply() writes
                // asynchronously, so the in-memory field is what the rest of this click uses.
                videoPlayerActivity.autoplayEnabled = !videoPlayerActivity.autoplayEnabled;
                ((SharedPreferences) AppPreferences.getInstance(videoPlayerActivity).prefs).edit().putBoolean("autoplay_enabled", videoPlayerActivity.autoplayEnabled).apply();
                videoPlayerActivity.updateAutoplayIcon();
                Toast.makeText(videoPlayerActivity, videoPlayerActivity.autoplayEnabled ? videoPlayerActivity.getString(R.string.toast_lecture_automatique_activee) : videoPlayerActivity.getString(R.string.toast_lecture_automatique_desactivee), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // The audio track picker is a static helper that takes the activity as its
                // argument.
                VideoPlayerActivity.showAudioTrackDialog(videoPlayerActivity);
                break;
            case 3:
                // The controls are refreshed before the subtitle dialog opens, so they are still
                // on screen when the dialog closes.
                videoPlayerActivity.showControlsTemporarily();
                videoPlayerActivity.showSubtitleSelectionDialog();
                break;
            case 4:
                // Steps through playbackSpeeds, wrapping with modulo. For example, with five
                // speeds and index 4, the next index is (4 + 1) % 5 = 0, back to the first speed.
                // The field named audioTrackIndex holds this speed position, and the array must
                // not be empty, because a modulo by zero throws ArithmeticException.
                videoPlayerActivity.audioTrackIndex = (videoPlayerActivity.audioTrackIndex + 1) % videoPlayerActivity.playbackSpeeds.length;
                // The chosen speed is kept in the field named fontSizeFactor, which both the
                // player call and the label below read.
                videoPlayerActivity.fontSizeFactor = videoPlayerActivity.playbackSpeeds[videoPlayerActivity.audioTrackIndex];
                if (videoPlayerActivity.player != null) {
                    // The one-argument PlaybackParameters constructor sets the speed and leaves
                    // pitch at 1. Without a player, only the stored value and the label change.
                    videoPlayerActivity.player.setPlaybackParameters(new PlaybackParameters(videoPlayerActivity.fontSizeFactor));
                }
                TextView textView = (TextView) videoPlayerActivity.infoLayout.findViewById(R.id.tvSpeedLabel);
                if (textView != null) {
                    // String.format without a locale uses the default locale, so 1.5 shows as
                    // "V1.50x", or as "V1,50x" where the comma is the decimal separator.
                    textView.setText(String.format("V%.2fx", Float.valueOf(videoPlayerActivity.fontSizeFactor)));
                }
                videoPlayerActivity.showControlsTemporarily();
                break;
            case 5:
                // The dialog is only built while the activity is not finishing, so no window is
                // attached to an activity that is closing. The controls are still refreshed below
                // in both cases.
                if (!videoPlayerActivity.isFinishing()) {
                    // The layout is inflated without a parent. Each option is a container row plus
                    // a state label, and any of these lookups may return null, which is why every
                    // use below is guarded.
                    View viewInflate = LayoutInflater.from(videoPlayerActivity).inflate(R.layout.dialog_playback_advanced_options, null);
                    AppPreferences appPreferences = AppPreferences.getInstance(videoPlayerActivity);
                    View viewFindViewById = viewInflate.findViewById(R.id.container_audio_passthrough);
                    TextView textView2 = (TextView) viewInflate.findViewById(R.id.text_audio_passthrough_state);
                    View viewFindViewById2 = viewInflate.findViewById(R.id.container_audio_delay);
                    TextView textView3 = (TextView) viewInflate.findViewById(R.id.text_audio_delay_state);
                    View viewFindViewById3 = viewInflate.findViewById(R.id.container_technical_info);
                    TextView textView4 = (TextView) viewInflate.findViewById(R.id.text_technical_info_state);
                    View viewFindViewById4 = viewInflate.findViewById(R.id.container_auto_resolution);
                    TextView textView5 = (TextView) viewInflate.findViewById(R.id.text_auto_resolution_state);
                    View viewFindViewById5 = viewInflate.findViewById(R.id.container_auto_framerate);
                    TextView textView6 = (TextView) viewInflate.findViewById(R.id.text_auto_framerate_state);
                    View viewFindViewById6 = viewInflate.findViewById(R.id.container_buffer_profile_vod);
                    TextView textView7 = (TextView) viewInflate.findViewById(R.id.text_buffer_profile_vod_state);
                    View viewFindViewById7 = viewInflate.findViewById(R.id.container_autoplay);
                    TextView textView8 = (TextView) viewInflate.findViewById(R.id.text_autoplay_state);
                    View viewFindViewById8 = viewInflate.findViewById(R.id.container_audio_software);
                    TextView textView9 = (TextView) viewInflate.findViewById(R.id.text_audio_software_state);
                    View viewFindViewById9 = viewInflate.findViewById(R.id.container_video_software);
                    TextView textView10 = (TextView) viewInflate.findViewById(R.id.text_video_software_state);
                    View viewFindViewById10 = viewInflate.findViewById(R.id.container_clock_overlay);
                    TextView textView11 = (TextView) viewInflate.findViewById(R.id.text_clock_overlay_state);
                    View viewFindViewById11 = viewInflate.findViewById(R.id.container_clock_position);
                    TextView textView12 = (TextView) viewInflate.findViewById(R.id.text_clock_position_state);
                    View viewFindViewById12 = viewInflate.findViewById(R.id.container_clock_opacity);
                    TextView textView13 = (TextView) viewInflate.findViewById(R.id.text_clock_opacity_state);
                    View viewFindViewById13 = viewInflate.findViewById(R.id.container_clock_size);
                    TextView textView14 = (TextView) viewInflate.findViewById(R.id.text_clock_size_state);
                    // Passthrough is shown as on only when all three conditions hold: it is
                    // enabled, the device supports it, and playback has not fallen back to PCM.
                    videoPlayerActivity.setOptionState(textView2, videoPlayerActivity.audioPassthroughEnabled && videoPlayerActivity.audioPassthroughAvailable && !videoPlayerActivity.audioFallbackPcm);
                    if (textView3 != null) {
                        // The delay and technical-info rows open their own dialogs, so they show a
                        // fixed "view" label instead of an on/off state.
                        textView3.setText(videoPlayerActivity.getString(R.string.advanced_option_state_view));
                    }
                    if (textView4 != null) {
                        textView4.setText(videoPlayerActivity.getString(R.string.advanced_option_state_view));
                    }
                    videoPlayerActivity.setOptionState(textView5, appPreferences.isAutoResolutionEnabled());
                    // The auto-framerate setting is an int mode, and any nonzero mode counts as
                    // on.
                    videoPlayerActivity.setOptionState(textView6, appPreferences.getAutoFramerateMode() != 0);
                    // Single-element holder so the click listener can update the current profile
                    String[] bufferProfile = {AppUtils.normalizeCacheMode(AppUtils.getBufferPreset(videoPlayerActivity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE), "vod"))};
                    // The label is bound from the same array element the buffer listener later
                    // changes, so both start from the normalized VOD preset.
                    videoPlayerActivity.bindBufferLabel(textView7, bufferProfile[0]);
                    videoPlayerActivity.setOptionState(textView8, appPreferences.isAutoplayEnabled());
                    // The two software-decoder flags are read straight from the preferences under
                    // VOD-specific keys, and both default to false.
                    videoPlayerActivity.setOptionState(textView9, ((SharedPreferences) appPreferences.prefs).getBoolean("prefer_software_audio_decoders_vod", false));
                    videoPlayerActivity.setOptionState(textView10, ((SharedPreferences) appPreferences.prefs).getBoolean("prefer_software_video_decoders_vod", false));
                    // The overlay flag is read once and used both for its own label and for
                    // showing the three clock detail rows.
                    boolean clockOverlayEnabled = appPreferences.isClockOverlayEnabled();
                    videoPlayerActivity.setOptionState(textView11, clockOverlayEnabled);
                    if (textView12 != null) {
                        textView12.setText(videoPlayerActivity.clockPositionLabel(appPreferences.getClockPosition()));
                    }
                    if (textView13 != null) {
                        textView13.setText(videoPlayerActivity.formatClockOpacity(appPreferences.getClockOpacity()));
                    }
                    if (textView14 != null) {
                        int clockSize = appPreferences.getClockSize();
                        // Maps the clock size to a label. A size of 0 gives small, 2 gives large,
                        // and anything else, 1 or an unexpected value, gives medium.
                        textView14.setText(clockSize != 0 ? clockSize != 2 ? videoPlayerActivity.getString(R.string.player_clock_overlay_size_medium) : videoPlayerActivity.getString(R.string.player_clock_overlay_size_large) : videoPlayerActivity.getString(R.string.player_clock_overlay_size_small));
                    }
                    // The position, opacity and size rows follow the overlay state, so they are
                    // hidden while the clock overlay is off.
                    videoPlayerActivity.animateViewsVisibility(clockOverlayEnabled, false, viewFindViewById11, viewFindViewById12, viewFindViewById13);
                    if (viewFindViewById != null) {
                        // Codes 10, 11 and 12 send these three rows back into this same onClick,
                        // handled in the cases further down.
                        viewFindViewById.setOnClickListener(new PlayerActionListener(videoPlayerActivity, 10));
                    }
                    if (viewFindViewById2 != null) {
                        viewFindViewById2.setOnClickListener(new PlayerActionListener(videoPlayerActivity, 11));
                    }
                    if (viewFindViewById3 != null) {
                        viewFindViewById3.setOnClickListener(new PlayerActionListener(videoPlayerActivity, 12));
                    }
                    if (viewFindViewById4 != null) {
                        // PlayerOptionListener has two constructor forms. Codes 0 and 1 take the
                        // label before the preferences, and codes 2 to 4 take the preferences
                        // first.
                        viewFindViewById4.setOnClickListener(new PlayerOptionListener(videoPlayerActivity, textView5, appPreferences, 0));
                    }
                    if (viewFindViewById5 != null) {
                        // Below API level 30, the auto-framerate row is hidden and gets no
                        // listener, so it cannot be toggled there.
                        if (Build.VERSION.SDK_INT < 30) {
                            viewFindViewById5.setVisibility(View.GONE);
                        } else {
                            viewFindViewById5.setOnClickListener(new PlayerOptionListener(videoPlayerActivity, textView6, appPreferences, 1));
                        }
                    }
                    if (viewFindViewById6 != null) {
                        // The listener receives the same one-element array, so its changes to the
                        // profile are seen by later clicks on this row.
                        viewFindViewById6.setOnClickListener(new ClickDispatcher3(videoPlayerActivity, textView7, bufferProfile, 10));
                    }
                    if (viewFindViewById7 != null) {
                        viewFindViewById7.setOnClickListener(new PlayerOptionListener(videoPlayerActivity, appPreferences, textView8, 2));
                    }
                    if (viewFindViewById8 != null) {
                        viewFindViewById8.setOnClickListener(new PlayerOptionListener(videoPlayerActivity, appPreferences, textView9, 3));
                    }
                    if (viewFindViewById9 != null) {
                        viewFindViewById9.setOnClickListener(new PlayerOptionListener(videoPlayerActivity, appPreferences, textView10, 4));
                    }
                    if (viewFindViewById10 != null) {
                        // The overlay toggle is given the three clock rows so it can show or hide
                        // them when the overlay is switched.
                        viewFindViewById10.setOnClickListener(new ToggleClickListener(videoPlayerActivity, appPreferences, textView11, viewFindViewById11, viewFindViewById12, viewFindViewById13, 1));
                    }
                    if (viewFindViewById11 != null) {
                        // ClockOverlayClickListener codes 3, 4 and 5 cycle the clock position,
                        // opacity and size. The same class with codes 0 to 2 drives the
                        // audio-delay buttons further down.
                        viewFindViewById11.setOnClickListener(new ClockOverlayClickListener(videoPlayerActivity, textView12, 3));
                    }
                    if (viewFindViewById12 != null) {
                        viewFindViewById12.setOnClickListener(new ClockOverlayClickListener(videoPlayerActivity, textView13, 4));
                    }
                    if (viewFindViewById13 != null) {
                        viewFindViewById13.setOnClickListener(new ClockOverlayClickListener(videoPlayerActivity, textView14, 5));
                    }
                    AlertBuilder builder = new AlertBuilder(videoPlayerActivity, R.style.TransparentDialogTheme).setTitle(videoPlayerActivity.getString(R.string.dialog_playback_advanced_title)).setView(viewInflate);
                    AppDialog appDialogCreate = builder.create();
                    // The window may be null before the dialog is shown, so the rounded background
                    // is applied only when one exists.
                    if (appDialogCreate.getWindow() != null) {
                        appDialogCreate.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
                    }
                    // Dismiss listener code 9 runs when this dialog closes, however it is closed.
                    appDialogCreate.setOnDismissListener(new VideoPlayerDismissListener(videoPlayerActivity, 9));
                    appDialogCreate.show();
                }
                videoPlayerActivity.showControlsTemporarily();
                break;
            case 6:
                // Code 6 only keeps the controls visible.
                videoPlayerActivity.showControlsTemporarily();
                break;
            case 7:
                videoPlayerActivity.showControlsTemporarily();
                // Codes 7 and 8 move between episodes and keep the controls up. Codes 13 and
                // default make the same moves without refreshing the controls.
                videoPlayerActivity.playNextEpisode();
                break;
            case 8:
                videoPlayerActivity.showControlsTemporarily();
                videoPlayerActivity.playPreviousEpisode();
                break;
            case 9:
                videoPlayerActivity.showControlsTemporarily();
                // Five display-mode labels for the aspect-ratio picker. The handler created below
                // also receives this array.
                String[] strArr = {videoPlayerActivity.getString(R.string.dialog_adapter_conserver_ratio), videoPlayerActivity.getString(R.string.dialog_zoom_intelligent), videoPlayerActivity.getString(R.string.dialog_remplir_ecran), videoPlayerActivity.getString(R.string.dialog_largeur_fixe), videoPlayerActivity.getString(R.string.dialog_hauteur_fixe)};
                AlertBuilder alertBuilder = new AlertBuilder(videoPlayerActivity, R.style.TransparentDialogTheme);
                alertBuilder.setTitle(videoPlayerActivity.getString(R.string.dialog_format_daffichage)).setItems(strArr, new DialogClickHandler(videoPlayerActivity, strArr, 16));
                Dialog dialogCreate = alertBuilder.create();
                // The dialog's window is used here without a null check, unlike the
                // advanced-options dialog above.
                dialogCreate.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
                dialogCreate.show();
                break;
            case 10:
                // Without device support, only a toast is shown and no dialog is built.
                if (!videoPlayerActivity.audioPassthroughAvailable) {
                    AppHelpers.showPlayerToast(videoPlayerActivity, R.string.audio_passthrough_status_not_supported, videoPlayerActivity, 0);
                } else {
                    try {
                        AlertBuilder alertBuilder2 = new AlertBuilder(videoPlayerActivity, R.style.CustomDialogTheme);
                        View viewInflate2 = videoPlayerActivity.getLayoutInflater().inflate(R.layout.dialog_audio_passthrough, null);
                        Switch passthroughSwitch = (Switch) viewInflate2.findViewById(R.id.switch_audio_passthrough);
                        TextView textView15 = (TextView) viewInflate2.findViewById(R.id.text_passthrough_status);
                        TextView textView16 = (TextView) viewInflate2.findViewById(R.id.text_passthrough_warning);
                        // The switch starts on only when passthrough is enabled and playback has
                        // not fallen back to PCM.
                        boolean z = videoPlayerActivity.audioPassthroughEnabled && !videoPlayerActivity.audioFallbackPcm;
                        passthroughSwitch.setChecked(z);
                        if (!videoPlayerActivity.audioPassthroughAvailable) {
                            textView15.setText(videoPlayerActivity.getString(R.string.audio_passthrough_status_not_supported));
                            passthroughSwitch.setEnabled(false);
                            textView16.setText(videoPlayerActivity.getString(R.string.audio_passthrough_toggle_error));
                        } else {
                            textView15.setText(z ? videoPlayerActivity.getString(R.string.audio_passthrough_status_enabled) : videoPlayerActivity.getString(R.string.audio_passthrough_status_disabled));
                            // Toggling the switch only updates the status text through the
                            // checked-change handler. The change is applied by the OK button,
                            // which receives the switch.
                            passthroughSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(videoPlayerActivity, textView15, 3));
                        }
                        alertBuilder2.setView(viewInflate2);
                        AppDialog appDialogCreate2 = alertBuilder2.create();
                        Button button = (Button) viewInflate2.findViewById(R.id.btn_cancel);
                        Button button2 = (Button) viewInflate2.findViewById(R.id.btn_ok);
                        if (button != null) {
                            // Cancel closes the dialog through DialogCancelListener, and both
                            // buttons get focus listeners with their own codes.
                            button.setOnClickListener(new DialogCancelListener(appDialogCreate2, 11));
                            button.setOnFocusChangeListener(new FocusChangeListener(13));
                        }
                        if (button2 != null) {
                            // OK reads the switch's final state and closes the dialog, handled by
                            // ClickDispatcher3 code 9.
                            button2.setOnClickListener(new ClickDispatcher3(videoPlayerActivity, passthroughSwitch, appDialogCreate2, 9));
                            button2.setOnFocusChangeListener(new FocusChangeListener(14));
                        }
                        appDialogCreate2.show();
                        // The audio state is refreshed after the dialog is shown, so it reflects
                        // the current output before the user makes a choice.
                        videoPlayerActivity.refreshAudioState();
                    } catch (Exception e) {
                        Log.e("VideoPlayerActivity", "Erreur lors de l'ouverture du dialogue passthrough", e);
                    }
                }
                videoPlayerActivity.showControlsTemporarily();
                break;
            case 11:
                // This test uses audioPassthrough, not audioPassthroughEnabled. While it is true,
                // the offset cannot be adjusted and only a toast appears.
                if (videoPlayerActivity.audioPassthrough) {
                    AppHelpers.showPlayerToast(videoPlayerActivity, R.string.audio_passthrough_offset_unavailable, videoPlayerActivity, 0);
                } else {
                    AlertBuilder alertBuilder3 = new AlertBuilder(videoPlayerActivity, R.style.TransparentDialogTheme);
                    View viewInflate3 = LayoutInflater.from(videoPlayerActivity).inflate(R.layout.dialog_audio_offset, null);
                    alertBuilder3.setView(viewInflate3);
                    TextView textView17 = (TextView) viewInflate3.findViewById(R.id.textAudioOffsetValue);
                    Button button3 = (Button) viewInflate3.findViewById(R.id.btnDecrease);
                    Button button4 = (Button) viewInflate3.findViewById(R.id.btnReset);
                    Button button5 = (Button) viewInflate3.findViewById(R.id.btnIncrease);
                    Button button6 = (Button) viewInflate3.findViewById(R.id.btnApply);
                    AppDialog dialogCreate2 = alertBuilder3.create();
                    // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own
                    // background is visible.
                    dialogCreate2.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialogCreate2.show();
                    // The stored offset is rounded before it is shown and written back, so the
                    // step buttons start from a rounded value.
                    videoPlayerActivity.startTimeMs = VideoPlayerActivity.roundDelayMs(videoPlayerActivity.startTimeMs);
                    VideoPlayerActivity.bindDelayText(textView17, videoPlayerActivity.startTimeMs);
                    // ClockOverlayClickListener code 0 decreases the offset, 1 increases it and 2
                    // resets it, and each updates the value label. Apply closes the dialog through
                    // ClickDispatcher2 code 14.
                    button3.setOnClickListener(new ClockOverlayClickListener(videoPlayerActivity, textView17, 0));
                    button5.setOnClickListener(new ClockOverlayClickListener(videoPlayerActivity, textView17, 1));
                    button4.setOnClickListener(new ClockOverlayClickListener(videoPlayerActivity, textView17, 2));
                    button6.setOnClickListener(new ClickDispatcher2(videoPlayerActivity, dialogCreate2, 14));
                    // Sets an explicit left-right D-pad focus chain across the buttons: Decrease,
                    // Reset, Increase, Apply.
                    button3.setNextFocusRightId(R.id.btnReset);
                    button4.setNextFocusLeftId(R.id.btnDecrease);
                    button4.setNextFocusRightId(R.id.btnIncrease);
                    button5.setNextFocusLeftId(R.id.btnReset);
                    button5.setNextFocusRightId(R.id.btnApply);
                    button6.setNextFocusLeftId(R.id.btnIncrease);
                    // Dialog key events go to DialogKeyListener with code 1, which is given the
                    // dialog itself.
                    dialogCreate2.setOnKeyListener(new DialogKeyListener(dialogCreate2, 1));
                }
                videoPlayerActivity.showControlsTemporarily();
                break;
            case 12:
                if (!videoPlayerActivity.isFinishing()) {
                    SharedPreferences audioPrefs = null;
                    // The title falls back from the film's name to the title view's text, then to
                    // an empty string, which is replaced by the dialog title below.
                    String string = (videoPlayerActivity.film != null ? videoPlayerActivity.film.name : videoPlayerActivity.titleView != null ? videoPlayerActivity.titleView.getText().toString() : "");
                    View viewInflate4 = LayoutInflater.from(videoPlayerActivity).inflate(R.layout.dialog_film_technical_info, null);
                    TextView textView18 = (TextView) viewInflate4.findViewById(R.id.textFilmTitle);
                    TextView textView19 = (TextView) viewInflate4.findViewById(R.id.textVideoCodecValue);
                    TextView textView20 = (TextView) viewInflate4.findViewById(R.id.textVideoResolutionValue);
                    TextView textView21 = (TextView) viewInflate4.findViewById(R.id.textVideoBitrateValue);
                    TextView textView22 = (TextView) viewInflate4.findViewById(R.id.textAudioCodecValue);
                    TextView textView23 = (TextView) viewInflate4.findViewById(R.id.textAudioChannelsValue);
                    TextView textView24 = (TextView) viewInflate4.findViewById(R.id.textAudioSampleRateValue);
                    TextView textView25 = (TextView) viewInflate4.findViewById(R.id.textAudioBitrateValue);
                    TextView textView26 = (TextView) viewInflate4.findViewById(R.id.textAudioOffsetValue);
                    TextView textView27 = (TextView) viewInflate4.findViewById(R.id.textPassthroughValue);
                    TextView textView28 = (TextView) viewInflate4.findViewById(R.id.textStreamFormatValue);
                    TextView textView29 = (TextView) viewInflate4.findViewById(R.id.textVideoUrlValue);
                    if (TextUtils.isEmpty(string)) {
                        string = videoPlayerActivity.getString(R.string.dialog_film_technical_info_title);
                    }
                    if (textView18 != null) {
                        textView18.setText(string);
                    }
                    // Both formats are null when there is no player. In that case, every row below
                    // relies on stored stream preferences or shows N/A.
                    Format videoFormat = videoPlayerActivity.player != null ? videoPlayerActivity.player.getVideoFormat() : null;
                    Format audioFormat = videoPlayerActivity.player != null ? videoPlayerActivity.player.getAudioFormat() : null;
                    // Stored per-stream preferences are only looked up when currentIndex is
                    // positive, so index 0 gets no stored fallback.
                    SharedPreferences videoPrefs = videoPlayerActivity.currentIndex > 0 ? videoPlayerActivity.getVideoPrefs(videoPlayerActivity.currentIndex) : null;
                    if (videoPlayerActivity.currentIndex > 0) {
                        audioPrefs = videoPlayerActivity.getStreamPrefs(videoPlayerActivity.currentIndex);
                    }
                    // Video codec is resolved from the format's codecs string, then its sample
                    // MIME type, then the stored "codec_name", and finally the N/A label.
                    String str = videoFormat != null ? !TextUtils.isEmpty(videoFormat.codecs) ? videoFormat.codecs : !TextUtils.isEmpty(videoFormat.sampleMimeType) ? videoFormat.sampleMimeType : null : null;
                    if (TextUtils.isEmpty(str) && videoPrefs != null) {
                        str = videoPrefs.getString("codec_name", "");
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(TextUtils.isEmpty(str) ? videoPlayerActivity.getString(R.string.text_na_uppercase) : str);
                    if (videoFormat != null) {
                        String hdrType = VideoPlayerActivity.getHdrType(videoFormat);
                        if (!TextUtils.isEmpty(hdrType)) {
                            sb.append("\n");
                            sb.append(videoPlayerActivity.getString(R.string.tech_hdr_label, new Object[]{hdrType}));
                        }
                        // A frame rate of -1 is Media3's no-value marker, and only positive rates
                        // are shown.
                        if (videoFormat.frameRate != -1.0f && videoFormat.frameRate > 0.0f) {
                            sb.append("\n");
                            sb.append(videoPlayerActivity.getString(R.string.tech_frame_rate_label, new Object[]{Float.valueOf(videoFormat.frameRate)}));
                        }
                        if (videoFormat.colorInfo != null) {
                            sb.append("\n");
                            sb.append(videoPlayerActivity.getString(R.string.tech_color_info_label, new Object[]{videoFormat.colorInfo.toString()}));
                        }
                    }
                    String str2 = "";
                    try {
                        // The display's current refresh rate is formatted with Locale.US, so 59.94
                        // is always written as "59.94". Any failure here is swallowed and this
                        // line is left out.
                        Display defaultDisplay = videoPlayerActivity.getWindowManager().getDefaultDisplay();
                        if (defaultDisplay != null) {
                            float refreshRate = defaultDisplay.getMode() != null ? defaultDisplay.getMode().getRefreshRate() : 0.0f;
                            if (refreshRate > 0.0f) {
                                str2 = String.format(Locale.US, "%.2f", new Object[]{Float.valueOf(refreshRate)});
                            }
                        }
                    } catch (Exception unused) {
                    }
                    if (!TextUtils.isEmpty(str2)) {
                        sb.append("\n");
                        sb.append(videoPlayerActivity.getString(R.string.tech_applied_frame_rate_label, new Object[]{str2}));
                    }
                    sb.append("\n");
                    // "unknown" remains if the display lookup fails or returns null. "none" means
                    // the display reports no HDR types.
                    String str3 = "unknown";
                    try {
                        Display defaultDisplay2 = videoPlayerActivity.getWindowManager().getDefaultDisplay();
                        if (defaultDisplay2 != null) {
                            Display.HdrCapabilities hdrCapabilities = defaultDisplay2.getHdrCapabilities();
                            if (hdrCapabilities == null || hdrCapabilities.getSupportedHdrTypes() == null || hdrCapabilities.getSupportedHdrTypes().length == 0) {
                                str3 = "none";
                            } else {
                                int[] supportedHdrTypes = hdrCapabilities.getSupportedHdrTypes();
                                ArrayList arrayList2 = new ArrayList();
                                // Maps the platform's Display.HdrCapabilities type constants: 1 is
                                // Dolby Vision, 2 is HDR10, 3 is HLG and 4 is HDR10+. Any other
                                // value is shown raw, for example "HDR(5)".
                                for (int i : supportedHdrTypes) {
                                    if (i == 1) {
                                        arrayList2.add("Dolby Vision");
                                    } else if (i != 2) {
                                        if (i != 3) {
                                            if (i != 4) {
                                                arrayList2.add("HDR(" + i + ")");
                                            } else {
                                                arrayList2.add("HDR10+");
                                            }
                                        } else {
                                            arrayList2.add("HLG");
                                        }
                                    } else {
                                        arrayList2.add("HDR10");
                                    }
                                }
                                str3 = TextUtils.join(", ", arrayList2);
                            }
                        }
                    } catch (Exception unused2) {
                    }
                    sb.append(videoPlayerActivity.getString(R.string.tech_device_hdr_label, new Object[]{str3}));
                    videoPlayerActivity.setRowText(textView19, sb.toString());
                    // Width and height use the stored "width" and "height" strings when the format
                    // has no value. A resolution is shown only when both are positive, for example
                    // "1920x1080". Otherwise the row shows N/A.
                    int i2 = videoFormat != null ? videoFormat.width : -1;
                    if (i2 == -1) {
                        i2 = VideoPlayerActivity.parseIntOrMinusOne(videoPrefs != null ? videoPrefs.getString("width", "") : null);
                    }
                    int i3 = videoFormat != null ? videoFormat.height : -1;
                    if (i3 == -1) {
                        i3 = VideoPlayerActivity.parseIntOrMinusOne(videoPrefs != null ? videoPrefs.getString("height", "") : null);
                    }
                    String str4 = i2 > 0 && i3 > 0 ? i2 + "x" + i3 : null;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(videoPlayerActivity.getString(R.string.tech_applied_resolution_label, new Object[]{str4 != null ? str4 : videoPlayerActivity.getString(R.string.text_na_uppercase)}));
                    try {
                        // The player's video size is added as a second line only when both sides
                        // are positive. Errors are ignored so that the applied resolution still
                        // shows.
                        VideoSize videoSize = videoPlayerActivity.player != null ? videoPlayerActivity.player.getVideoSize() : null;
                        if (videoSize != null && videoSize.width > 0 && videoSize.height > 0) {
                            sb2.append("\n");
                            sb2.append(videoPlayerActivity.getString(R.string.tech_surface_resolution_label, new Object[]{Integer.valueOf(videoSize.width), Integer.valueOf(videoSize.height)}));
                        }
                    } catch (Exception unused3) {
                    }
                    videoPlayerActivity.setRowText(textView20, sb2.toString());
                    // Bitrate tries the format's bitrate, then averageBitrate when that is -1,
                    // then the stored "BPS" value while the result is still zero or below. Only a
                    // positive result is formatted.
                    long j = videoFormat != null ? videoFormat.bitrate : -1;
                    if (j == -1 && videoFormat != null) {
                        j = videoFormat.averageBitrate;
                    }
                    if (j <= 0 && videoPrefs != null) {
                        j = VideoPlayerActivity.parseLongOrMinusOne(videoPrefs.getString("BPS", ""));
                    }
                    videoPlayerActivity.setRowText(textView21, j > 0 ? videoPlayerActivity.formatMbps(String.valueOf(j)) : null);
                    // Audio codec follows the same chain as video: codecs string, sample MIME
                    // type, stored "codec_name", then N/A.
                    String str5 = audioFormat != null ? !TextUtils.isEmpty(audioFormat.codecs) ? audioFormat.codecs : !TextUtils.isEmpty(audioFormat.sampleMimeType) ? audioFormat.sampleMimeType : null : null;
                    if (TextUtils.isEmpty(str5) && audioPrefs != null) {
                        str5 = audioPrefs.getString("codec_name", "");
                    }
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(TextUtils.isEmpty(str5) ? videoPlayerActivity.getString(R.string.text_na_uppercase) : str5);
                    sb3.append("\n");
                    // The output line shows the current audioPassthrough flag, not the user's
                    // setting.
                    sb3.append(videoPlayerActivity.audioPassthrough ? videoPlayerActivity.getString(R.string.tech_audio_output_passthrough) : videoPlayerActivity.getString(R.string.tech_audio_output_pcm));
                    sb3.append("\n");
                    ArrayList arrayList3 = new ArrayList();
                    if (videoPlayerActivity.audioCapabilities != null) {
                        // Each passthrough encoding the audio capabilities report as supported
                        // adds a label. The values are Media3's C.ENCODING constants, from 5 (AC3)
                        // to 18 (E-AC3 JOC). A supported value not listed here adds nothing, and a
                        // capability check that throws counts as unsupported.
                        for (int i4 : VideoPlayerActivity.PASSTHROUGH_ENCODINGS) {
                            boolean zSupportsEncoding = false;
                            try {
                                zSupportsEncoding = videoPlayerActivity.audioCapabilities.supportsEncoding(i4);
                            } catch (Exception unused4) {
                            }
                            if (zSupportsEncoding) {
                                if (i4 != 5) {
                                    if (i4 != 6) {
                                        if (i4 != 7) {
                                            if (i4 != 8) {
                                                if (i4 != 14) {
                                                    if (i4 != 17) {
                                                        if (i4 == 18) {
                                                            arrayList3.add(videoPlayerActivity.getString(R.string.audio_passthrough_format_eac3_joc));
                                                        }
                                                    } else {
                                                        arrayList3.add(videoPlayerActivity.getString(R.string.audio_passthrough_format_ac4));
                                                    }
                                                } else {
                                                    arrayList3.add(videoPlayerActivity.getString(R.string.validation_dolby_truehd));
                                                }
                                            } else {
                                                arrayList3.add(videoPlayerActivity.getString(R.string.audio_passthrough_format_dts_hd));
                                            }
                                        } else {
                                            arrayList3.add(videoPlayerActivity.getString(R.string.audio_passthrough_format_dts));
                                        }
                                    } else {
                                        arrayList3.add(videoPlayerActivity.getString(R.string.audio_passthrough_format_eac3));
                                    }
                                } else {
                                    arrayList3.add(videoPlayerActivity.getString(R.string.audio_passthrough_format_ac3));
                                }
                            }
                        }
                    }
                    // Supported formats are joined as bullets, so AC3 and E-AC3 become "• AC3",
                    // then a newline, then "• E-AC3". An empty list shows the "none" string.
                    sb3.append(videoPlayerActivity.getString(R.string.tech_audio_passthrough_formats, new Object[]{arrayList3.isEmpty() ? videoPlayerActivity.getString(R.string.audio_passthrough_formats_none) : "• " + TextUtils.join("\n• ", arrayList3)}));
                    videoPlayerActivity.setRowText(textView22, sb3.toString());
                    // Channel count and sample rate come from the player unless they are -1. They
                    // then fall back to the stored "channels" and "sample_rate" values, or to null
                    // when no stored preferences exist.
                    int i5 = audioFormat != null ? audioFormat.channelCount : -1;
                    videoPlayerActivity.setRowText(textView23, i5 != -1 ? videoPlayerActivity.formatChannelCount(String.valueOf(i5)) : audioPrefs == null ? null : videoPlayerActivity.formatChannelCount(audioPrefs.getString("channels", "")));
                    int i6 = audioFormat != null ? audioFormat.sampleRate : -1;
                    videoPlayerActivity.setRowText(textView24, i6 != -1 ? videoPlayerActivity.formatSampleRate(String.valueOf(i6)) : audioPrefs == null ? null : videoPlayerActivity.formatSampleRate(audioPrefs.getString("sample_rate", "")));
                    // Audio bitrate uses the same bitrate, average bitrate and "BPS" fallback
                    // chain as video.
                    long j2 = audioFormat != null ? audioFormat.bitrate : -1;
                    if (j2 == -1 && audioFormat != null) {
                        j2 = audioFormat.averageBitrate;
                    }
                    if (j2 <= 0 && audioPrefs != null) {
                        j2 = VideoPlayerActivity.parseLongOrMinusOne(audioPrefs.getString("BPS", ""));
                    }
                    videoPlayerActivity.setRowText(textView25, j2 > 0 ? videoPlayerActivity.formatMbps(String.valueOf(j2)) : null);
                    // An offset of exactly 0 is shown as N/A rather than formatted.
                    videoPlayerActivity.setRowText(textView26, videoPlayerActivity.startTimeMs == 0 ? videoPlayerActivity.getString(R.string.text_na_uppercase) : String.format(Locale.getDefault(), videoPlayerActivity.getString(R.string.film_info_audio_offset_format), Long.valueOf(videoPlayerActivity.startTimeMs)));
                    videoPlayerActivity.setRowText(textView27, videoPlayerActivity.getString(videoPlayerActivity.audioPassthrough ? R.string.audio_passthrough_status_enabled : R.string.audio_passthrough_status_disabled));
                    // Only the delivery format "hls" selects the HLS label. Any other value, null
                    // included, shows TS.
                    videoPlayerActivity.setRowText(textView28, videoPlayerActivity.getString("hls".equals(AppUtils.getStreamDeliveryFormat(videoPlayerActivity)) ? R.string.advanced_option_state_hls : R.string.advanced_option_state_ts));
                    // The URL is the current URI, or else the intent's "videoUrl" extra, and it is
                    // trimmed whenever it is not null.
                    String str6 = videoPlayerActivity.currentUri;
                    if (TextUtils.isEmpty(str6) && videoPlayerActivity.getIntent() != null) {
                        str6 = videoPlayerActivity.getIntent().getStringExtra("videoUrl");
                    }
                    videoPlayerActivity.setRowText(textView29, str6 != null ? str6.trim() : str6);
                    TextView textView30 = (TextView) viewInflate4.findViewById(R.id.textAutoResolutionValue);
                    videoPlayerActivity.setRowText(textView30, AppPreferences.getInstance(videoPlayerActivity).isAutoResolutionEnabled() ? videoPlayerActivity.getString(R.string.advanced_option_state_active) : videoPlayerActivity.getString(R.string.advanced_option_state_inactive));
                    TextView textView31 = (TextView) viewInflate4.findViewById(R.id.textContentFpsValue);
                    // onVideoFormatChanged runs before currentFps is read, so any update it makes
                    // to that field is included here.
                    videoPlayerActivity.onVideoFormatChanged(videoFormat);
                    float f = videoPlayerActivity.currentFps;
                    // Frame rate falls back from currentFps to the format's rate, then to the
                    // stored frame rate, and finally to N/A if formatting gives an empty string.
                    if (!VideoPlayerActivity.isValidFrameRate(f) && videoFormat != null && videoFormat.frameRate != -1.0f) {
                        f = videoFormat.frameRate;
                    }
                    if (!VideoPlayerActivity.isValidFrameRate(f)) {
                        f = videoPlayerActivity.getStoredFrameRate();
                    }
                    String fpsString = VideoPlayerActivity.formatFrameRate(f);
                    if (TextUtils.isEmpty(fpsString)) {
                        fpsString = videoPlayerActivity.getString(R.string.text_na_uppercase);
                    }
                    videoPlayerActivity.setRowText(textView31, fpsString);
                    TextView textView32 = (TextView) viewInflate4.findViewById(R.id.textAutoFramerateValue);
                    // As in the advanced-options dialog, any nonzero auto-framerate mode is
                    // reported as active.
                    videoPlayerActivity.setRowText(textView32, AppPreferences.getInstance(videoPlayerActivity).getAutoFramerateMode() != 0 ? videoPlayerActivity.getString(R.string.advanced_option_state_active) : videoPlayerActivity.getString(R.string.advanced_option_state_inactive));
                    // The OK button has no listener of its own. Dismiss listener code 3 runs when
                    // the dialog closes.
                    Dialog dialogCreate3 = new AlertBuilder(videoPlayerActivity, R.style.TransparentDialogTheme).setTitle(videoPlayerActivity.getString(R.string.dialog_film_technical_info_title)).setView(viewInflate4).setPositiveButton(android.R.string.ok, null).create();
                    dialogCreate3.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
                    dialogCreate3.setOnDismissListener(new VideoPlayerDismissListener(videoPlayerActivity, 3));
                    dialogCreate3.show();
                }
                // The controls are refreshed whether or not the dialog was built.
                videoPlayerActivity.showControlsTemporarily();
                break;
            case 13:
                // Code 13 moves to the previous episode without refreshing the controls, unlike
                // code 8.
                videoPlayerActivity.playPreviousEpisode();
                break;
            default:
                // Covers every code not matched above, including codes above 13, and plays the
                // next episode.
                videoPlayerActivity.playNextEpisode();
                break;
        }
    }
}
