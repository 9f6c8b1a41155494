package com.albevo.wave_iptv;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.text.OffsetTextRenderer;

import com.google.common.collect.ImmutableList;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import app.analytics.DpadSeekController;

import app.epg.ChannelOptionsAdapter;
import app.epg.DialogShowListener3;
import app.epg.FrameRateListener;
import app.epg.PlaybackSession;
import app.epg.PlayerActionTask3;
import app.epg.PlayerTaskRunnable;
import app.epg.PlayerTickTask;
import app.epg.RowItem;
import app.epg.TrackCandidate;
import app.epg.TrackInfo;
import app.epg.TrackSelectionListener;
import app.epg.VideoPlayerAnalyticsListener;
import app.epg.VideoPlayerDismissListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import opensubtitles.OpenSubtitlesLanguage;

import org.json.JSONObject;

import app.remotesync.SyncManager;
import app.remotesync.SyncType;

import app.util.AppPreferences;
import app.util.OverlayHost;

public class VideoPlayerActivity extends BaseActivity
        implements OverlayHost {

    // ================================
    // State
    // ================================
    public TextView clockView;
    public AlertDialog dialog;
    public EpisodeEntity episode;
    public int streamId;
    public JSONObject streamInfo;
    public boolean forcedOnly;
    public boolean sdhOnly;
    public VideoPlayerAnalyticsListener analyticsListener;
    public PlayerActionTask3 idleStopTask;
    public String selectedSubtitleLabel;
    public PlaybackSession frameRateHelper;
    public PlayerTickTask delayedTask;
    public TextView statusTextView;
    public CardView advancedSettingsPanel;
    public ExoPlayer player;
    public float baseClockTextSize = -1.0F;

    public final Handler handler =
            new Handler();

    public final ExecutorService backgroundExecutor =
            Executors.newSingleThreadExecutor();

    // ================================
    // UI / edge cases
    // ================================
    public boolean autoplayTriggered = false;
    public boolean finishing = false;
    public boolean backgrounded = false;

    public final Handler mainHandler =
            new Handler(Looper.getMainLooper());

    // ================================
    // Player lifecycle
    // ================================
    public boolean startRequested = false;
    public boolean resumeRequested = false;
    public long pendingSeekMs = C.TIME_UNSET;
    public int retryCount = 0;

    // ================================
    // AFR recovery
    // ================================
    public boolean afrRecoveryActive = false;
    public boolean afrInterruptionObserved = false;
    public long afrRecoveryPositionMs = C.TIME_UNSET;
    public int afrRecoveryModeId = 0;
    public float afrRecoveryTargetFps = 0.0F;

    // Cancellation
    public volatile boolean cancelled;

    // ================================
    // Subtitles / playback state
    // ================================
    public String currentUri;
    public OffsetTextRenderer subtitleRenderer;
    public long lastProgressSaveMs;
    public float playbackSpeed;
    public boolean hdrSupported;
    public String lockedDisplayMode;
    public String lastErrorMessage;
    public boolean preferSoftwareAudioDecoders;
    public final DpadSeekController playbackState;
    public long userId;
    public long playlistId;
    public long startTimeMs;
    public boolean afrEnabled;
    public boolean autoSubtitlesEnabled;
    public float currentFps;
    public final float[] supportedFrameRates;
    public long bufferedPositionMs;
    public String lastSubtitleLanguage;
    public final HashMap trackLabelCache;
    public final HashSet failedTracks;
    public boolean idleTimeoutEnabled;
    public long delayedTaskScheduledAt;

    public final void showSubtitleSelectionDialog() {
        if (player == null) return;

        // Ferme une éventuelle ancienne boîte ouverte pour éviter les doublons
        AppCompatDialog previousDialog = dialog;
        if (previousDialog != null) {
            try {
                previousDialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }

        ArrayList<RowItem> items = new ArrayList<>();
        ArrayList<RowItem> openSubtitles = new ArrayList<>();
        ArrayList<RowItem> internalSubtitles = new ArrayList<>();

        Tracks tracks = player.getCurrentTracks();

        // 1) Pistes internes
        items.add(RowItem.header(getString(R.string.dialog_subtitles_section_tracks)));

        // Vérifier s'il y a des pistes de sous-titres sélectionnées
        boolean anyChecked = false;
        // This scan decides whether any text track is selected at all. Its result drives the
        // checked state of both the "no subtitles" row and every track row.
        if (tracks != null) {
            search:
            for (Tracks.Group group : tracks.getGroups()) {
                if (group.getType() != C.TRACK_TYPE_TEXT) continue;
                for (int i = 0; i < group.length; i++) {
                    if (group.isTrackSelected(i)) {
                        anyChecked = true;
                        break search;
                    }
                }
            }
        }

        // Ajouter l'option "Aucun sous-titre" avec l'état correct
        items.add(RowItem.action(
                getString(R.string.no_subtitles),
                new TrackInfo(1, null, null),
                !anyChecked // Coché si aucune piste de sous-titres n'est sélectionnée
        ));

        // An OpenSubtitles load is started each time the dialog opens while the feature is
        // enabled. Rows already present in the player's tracks are listed immediately.
        final boolean autoSubsEnabled = isOpenSubtitlesEnabled();
        if (autoSubsEnabled) {
            loadOpenSubtitles();
        }

        for (int gi = 0; gi < tracks.getGroups().size(); gi++) {
            Tracks.Group group = tracks.getGroups().get(gi);
            if (group.getType() != C.TRACK_TYPE_TEXT) continue;

            for (int ti = 0; ti < group.length; ti++) {
                Format f = group.getTrackFormat(ti);
                boolean supported = group.isTrackSupported(ti);
                boolean selected = group.isTrackSelected(ti);
                // Unsupported tracks are dropped unless they are the current selection, so the
                // active track always stays visible in the list.
                if (!supported && !selected) continue;

                // Vérifier si c'est un format de sous-titres valide
                if (!isSupportedSubtitleFormat(f)) {
                    continue;
                }

                // Filtrer les pistes invalides UNIQUEMENT (ne pas filtrer par MIME type global)
                if (!isForcedSubtitle(f)) {
                    String mime = f.sampleMimeType != null ? f.sampleMimeType.toLowerCase(Locale.ROOT) : "";

                    // Si format interne media3-cues ou cea sans contenu, ignorer
                    if ((mime.contains("media3-cues") || mime.contains("cea-608") || mime.contains("cea608") || mime.contains("cea-708") || mime.contains("cea708"))
                            && TextUtils.isEmpty(f.label)
                            && (TextUtils.isEmpty(f.language) || "und".equalsIgnoreCase(f.language))) {
                        continue; // Piste invalide
                    }
                }

                // Construire le label
                StringBuilder label = new StringBuilder();

                // Toujours afficher la langue
                if (f.language != null) {
                    label.append(f.language.toUpperCase(Locale.ROOT));
                } else {
                    label.append(getString(R.string.dialog_langue_inconnue));
                }

                // Ajouter le label s'il est renseigné
                if (f.label != null && !f.label.isEmpty()) {
                    label.append(" (").append(f.label).append(")");
                }

                if (f.sampleMimeType != null) {
                    // This lowercases with the default locale, unlike the Locale.ROOT used above.
                    String formatName = f.sampleMimeType.toLowerCase();
                    String mimeLabel = "";

                    // The order of these checks matters because each one is a substring test.
                    // "ass" is tested before "ssa", and the generic "text" test comes last. For
                    // example, "text/vtt" does not contain "webvtt", so it falls through to TXT.
                    if (formatName.contains("subrip") || formatName.contains("srt")) {
                        mimeLabel = "SRT";
                    } else if (formatName.contains("webvtt")) {
                        mimeLabel = "WebVTT";
                    } else if (formatName.contains("ttml")) {
                        mimeLabel = "TTML";
                    } else if (formatName.contains("ass")) {
                        mimeLabel = "ASS";
                    } else if (formatName.contains("ssa")) {
                        mimeLabel = "SSA";
                    } else if (formatName.contains("dvb")) {
                        mimeLabel = "DVB";
                    } else if (formatName.contains("pgs")) {
                        mimeLabel = "PGS";
                    } else if (formatName.contains("vobsub")) {
                        mimeLabel = "VobSub";
                    } else if (formatName.contains("cea-608") || formatName.contains("cea608")) {
                        mimeLabel = "CEA-608";
                    } else if (formatName.contains("cea-708") || formatName.contains("cea708")) {
                        mimeLabel = "CEA-708";
                    } else if (formatName.contains("tx3g")) {
                        mimeLabel = "TX3G";
                    } else if (formatName.contains("media3-cues")) {
                        mimeLabel = "CUES";
                    } else if (formatName.contains("text")) {
                        mimeLabel = "TXT";
                    }

                    if (!mimeLabel.isEmpty()) {
                        label.append(" [").append(mimeLabel).append("]");
                    }
                }

                boolean isForced = isForcedSubtitle(f);

                if (isForced) {
                    label.append(" \u2022 FORCED");
                }

                if (isSdhLabel(f.label)) {
                    label.append(" \u2022 SDH");
                }

                // Afficher DEFAULT seulement si ce n'est pas une piste FORCED
                if (!isForced && (f.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0) {
                    label.append(" \u2022 DEFAULT");
                }

                TrackInfo ti2 = new TrackInfo(2, f, group);
                // A track row is checked only when the player has it selected. The "no subtitles"
                // row is checked in the opposite case, so at most one of the two states shows as
                // checked.
                RowItem row = RowItem.action(label.toString(), ti2, selected && anyChecked);
                // Rows whose label mentions opensubtitles are collected separately so they can be
                // listed before the embedded tracks.
                if (!TextUtils.isEmpty(f.label) && f.label.toLowerCase(Locale.ROOT).contains("opensubtitles")) {
                    openSubtitles.add(row);
                } else {
                    internalSubtitles.add(row);
                }
            }
        }

        // OpenSubtitles results come first, then the embedded tracks, then the OpenSubtitles
        // section with its status footer.
        items.addAll(openSubtitles);
        items.addAll(internalSubtitles);
        items.add(RowItem.header(getString(R.string.dialog_subtitles_section_open_subtitles)));
        items.add(RowItem.footer(autoSubsEnabled
                ? getString(R.string.opensubtitles_dialog_status_enabled)
                : getString(R.string.opensubtitles_dialog_status_disabled)));

        String storedLanguage = null;
        try {
            storedLanguage = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getString("open_subtitles_pref_lang", null);
        } catch (Exception ignored) {
        }
        String normalized = normalizeLanguage(storedLanguage);
        // The language label falls back in order. It tries the stored preference normalized, then
        // the first requested subtitle language, and then "auto" when neither the stored nor the
        // normalized value exists.
        if (TextUtils.isEmpty(normalized)) {
            ArrayList<String> req = getRequestedSubtitleLanguages();
            if (!req.isEmpty()) normalized = req.get(0);
        }
        String languageLabel;
        if (TextUtils.isEmpty(normalized) && TextUtils.isEmpty(storedLanguage)) {
            languageLabel = getString(R.string.opensubtitles_language_auto);
        } else {
            // The lookup tries the raw stored value first, then the normalized one. When neither
            // matches a known language, the raw text is shown in upper case.
            OpenSubtitlesLanguage lang = findOpenSubtitlesLanguage(storedLanguage);
            if (lang == null) lang = findOpenSubtitlesLanguage(normalized);
            if (lang != null) {
                languageLabel = lang.name + " (" + lang.code + ")";
            } else if (!TextUtils.isEmpty(storedLanguage)) {
                languageLabel = storedLanguage.toUpperCase(Locale.ROOT);
            } else if (!TextUtils.isEmpty(normalized)) {
                languageLabel = normalized.toUpperCase(Locale.ROOT);
            } else {
                languageLabel = getString(R.string.opensubtitles_language_auto);
            }
        }
        if (autoSubsEnabled) {
            items.add(RowItem.action(getString(R.string.opensubtitles_language_option_label_format, languageLabel), new TrackInfo(6, null, null), false));
        }
        // The "nothing found" footer appears only when OpenSubtitles is enabled and no
        // OpenSubtitles row was collected.
        if (autoSubsEnabled && openSubtitles.isEmpty()) {
            items.add(RowItem.footer(getString(R.string.opensubtitles_no_subtitles_found_for_language, languageLabel)));
        }
        items.add(RowItem.action(getString(R.string.player_open_subtitles_settings), new TrackInfo(5, null, null), false));

        // 2) Actions
        items.add(RowItem.header(getString(R.string.dialog_subtitles_section_actions)));
        long currentSubtitleOffsetMs = getSubtitleOffsetMs(getSubtitleOffsetKey());
        items.add(RowItem.action(
                getString(R.string.subtitle_offset_option_label_format, formatSubtitleOffset(currentSubtitleOffsetMs)),
                new TrackInfo(7, null, null),
                false
        ));
        items.add(RowItem.action(
                getString(R.string.subtitle_appearance_option_label),
                new TrackInfo(3, null, null),
                false
        ));

        ChannelOptionsAdapter adapter = new ChannelOptionsAdapter(this, items, new FrameRateListener(this));

        AlertDialog.Builder b = new AlertDialog.Builder(this, R.style.SubtitlesDialogTheme);
        b.setTitle(getString(R.string.dialog_subtitles_selection))
                .setAdapter(adapter, new TrackSelectionListener(this, items, 1));

        AlertDialog subtitleDialog = b.create();

        // Personnaliser le fond de la dialog via le drawable dédié
        subtitleDialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
        subtitleDialog.setOnShowListener(new DialogShowListener3(subtitleDialog, 1));
        subtitleDialog.setOnDismissListener(new VideoPlayerDismissListener(this, 10));
        // The dialog is stored before the finishing check and cleared again if the activity is
        // going away, so show() is never called on a dead window.
        dialog = subtitleDialog;
        if (isFinishing() || isDestroyed()) {
            dialog = null;
            return;
        }
        subtitleDialog.show();

        // 64% de la largeur de l'écran
        Window win = subtitleDialog.getWindow();
        if (win != null) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // The dialog is sized to 64% of the screen width only after show(), because the window
            // is laid out by then. For example, a 1920 px wide screen gives a 1228 px wide dialog.
            win.setLayout((int) (screenWidth * 0.64f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    // =================================================================================
    // Player helpers
    // =================================================================================

    // Restaure la position et l'état de lecture mémorisés
    public final void applyPendingResume() {
        Player player = this.player;
        if (player == null) {
            return;
        }
        long pendingSeekMs = this.pendingSeekMs;
        // The player seeks only for a positive position. Zero and C.TIME_UNSET, which is negative,
        // leave the position unchanged, while play-when-ready is still restored.
        if (pendingSeekMs > 0L) {
            player.seekTo(pendingSeekMs);
        }
        this.player.setPlayWhenReady(resumeRequested);
        // Resetting these flags marks the pending start as consumed and clears the retry counter
        // for the next failure.
        startRequested = false;
        retryCount = 0;
    }

    public final String formatChannelCount(String channels) {
        try {
            // The channel count maps 1, 2, 6 and 8 to named layouts, and any other number shows as
            // "N channels". Non-numeric input, including null or an empty string, shows N/A.
            switch (Integer.parseInt(channels)) {
                case 1:
                    return getString(R.string.text_mono);
                case 2:
                    return getString(R.string.validation_stereo);
                case 6:
                    return getString(R.string.text_5_1);
                case 8:
                    return getString(R.string.text_7_1);
                default:
                    return channels + " " + getString(R.string.text_canaux);
            }
        } catch (NumberFormatException e) {
            return getString(R.string.text_na_uppercase);
        }
    }

    public final long getSubtitleOffsetMs(String id) {
        // An empty id means there is no stored offset, so zero is returned without reading
        // preferences.
        if (TextUtils.isEmpty(id)) {
            return 0L;
        }
        // Offsets are stored per id under "offset_" + id and are clamped on read, so an
        // out-of-range stored value never reaches the renderer.
        return clampSubtitleOffset(getSharedPreferences("SubtitleOffsetPrefs", MODE_PRIVATE).getLong("offset_" + id, 0L));
    }

    public final void cancelDelayedTask() {
        // The scheduled-at time is reset even when no task is pending. This lets callers treat
        // zero as "nothing scheduled".
        delayedTaskScheduledAt = 0L;
        PlayerTickTask task = delayedTask;
        if (task != null) {
            handler.removeCallbacks(task);
            delayedTask = null;
        }
    }

    public final void applyClockOverlaySettings() {
        if (clockView == null) {
            return;
        }
        AppPreferences prefs = AppPreferences.getInstance(this);
        int opacity = prefs.getClockOpacity();
        int position = prefs.getClockPosition();
        // Opacity is stored as a percentage and clamped into 0..1. For example, 75 gives alpha
        // 0.75, and 130 gives 1.0.
        float alpha = Math.max(0.0F, Math.min(1.0F, opacity / 100.0F));
        clockView.setAlpha(alpha);
        applyClockTextSize();
        ViewGroup.LayoutParams layoutParams = clockView.getLayoutParams();
        // Gravity can only be changed when the clock sits in a FrameLayout. Under any other
        // parent, only alpha and text size are applied.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
            // Position 0 is top-left, 2 is bottom-left and 3 is bottom-right. Every other value,
            // including 1, means top-right.
            if (position == 0) {
                params.gravity = Gravity.TOP | Gravity.START;
            } else if (position == 2) {
                params.gravity = Gravity.BOTTOM | Gravity.START;
            } else if (position == 3) {
                params.gravity = Gravity.BOTTOM | Gravity.END;
            } else {
                params.gravity = Gravity.TOP | Gravity.END;
            }
            clockView.setLayoutParams(params);
        }
        updateClockOverlay();
    }

    public final String formatClockOpacity(int percent) {
        // The percentage is clamped to 0..100 before formatting, so out-of-range settings display
        // as 0 or 100.
        return getString(R.string.player_clock_overlay_opacity_value, Integer.valueOf(Math.max(0, Math.min(100, percent))));
    }

    public final void onAfrRecoveryInterruption(String origin) {
        // Interruptions are recorded only while AFR recovery is active.
        if (!isAfrActive()) {
            return;
        }
        afrInterruptionObserved = true;
        Player player = this.player;
        if (player != null) {
            long currentPosition = player.getCurrentPosition();
            // An unset or negative position keeps the previously recorded recovery position
            // instead of overwriting it.
            if (currentPosition != C.TIME_UNSET && currentPosition >= 0L) {
                afrRecoveryPositionMs = currentPosition;
            }
        }
        Log.d("VideoPlayerActivity",
                String.format(Locale.US, "AFR recovery interruption observed origin=%s pos=%d modeId=%d target=%.2f", origin,
                        Long.valueOf(afrRecoveryPositionMs), Integer.valueOf(afrRecoveryModeId), Float.valueOf(afrRecoveryTargetFps)));
    }

    // Lit la cadence d'images mémorisée pour le flux courant ("num/den" ou valeur décimale)
    public final float getStoredFrameRate() {
        int id = streamId;
        if (id <= 0) {
            return 0.0F;
        }
        try {
            // The stored rate may be a fraction or a decimal. For example, "24000/1001" gives
            // about 23.976 and "25" gives 25.0.
            String rate = getStreamInfoPrefs(id).getString("r_frame_rate", "");
            float fps;
            if (!TextUtils.isEmpty(rate)) {
                try {
                    String trimmed = rate.trim();
                    if (trimmed.contains("/")) {
                        String[] parts = trimmed.split("/");
                        if (parts.length == 2) {
                            float numerator = Float.parseFloat(parts[0]);
                            float denominator = Float.parseFloat(parts[1]);
                            // A zero denominator falls back to parsing the whole string. That
                            // parse fails on the slash, so the result becomes 0.
                            if (denominator != 0.0F) {
                                fps = numerator / denominator;
                            } else {
                                fps = Float.parseFloat(trimmed);
                            }
                        } else {
                            fps = Float.parseFloat(trimmed);
                        }
                    } else {
                        fps = Float.parseFloat(trimmed);
                    }
                } catch (Exception e) {
                    fps = 0.0F;
                }
            } else {
                fps = 0.0F;
            }
            // Any rate rejected by isValidFrameRate, including the 0 produced by parse failures,
            // is returned as 0, meaning unknown.
            if (isValidFrameRate(fps)) {
                return fps;
            }
        } catch (Exception ignored) {
        }
        return 0.0F;
    }

    public final void applyClockTextSize() {
        TextView view = clockView;
        if (view == null) {
            return;
        }
        // The base size is captured once, on first use, so later calls scale from the original
        // size instead of compounding. For example, a 40 px base gives 34 px at small and 48 px at
        // large.
        if (baseClockTextSize <= 0.0F) {
            baseClockTextSize = view.getTextSize();
        }
        int size = AppPreferences.getInstance(this).getClockSize();
        float factor = size == 0 ? 0.85F : size == 2 ? 1.2F : 1.0F;
        // Unit 0 is pixels, which matches the pixel value returned by getTextSize().
        clockView.setTextSize(0, baseClockTextSize * factor);
    }

    public final void markEpisodeWatched() {
        if (episode == null) {
            return;
        }
        // Les accès base de données se font hors du thread principal
        if (Looper.myLooper() == Looper.getMainLooper()) {
            backgroundExecutor.execute(new PlayerTaskRunnable(this, 4));
            return;
        }
        try {
            // Nothing is written or broadcast unless a player exists, because the duration comes
            // from it.
            if (player != null) {
                AppDatabase database = AppDatabase.getInstance(getApplicationContext());
                database.episodeDao().markWatched(userId, playlistId, episode.id);
                String seriesId = episode.getSeriesId();
                Integer seriesIdValue = null;
                // A series id that is not numeric skips the series update silently, while the
                // episode itself is still marked watched.
                if (!TextUtils.isEmpty(seriesId)) {
                    try {
                        seriesIdValue = Integer.parseInt(seriesId);
                    } catch (NumberFormatException ignored) {
                    }
                }
                if (seriesIdValue != null) {
                    database.seriesDao().markWatched(seriesIdValue, userId, playlistId);
                }
                // -1 for user or playlist means there is no account context. Progress and sync are
                // skipped, but the watched broadcast is still sent.
                if (userId != -1L && playlistId != -1L) {
                    long now = System.currentTimeMillis();
                    long duration = player.getDuration();
                    // An unknown duration, which is negative, is stored as 0. Progress is clamped
                    // to the full duration, so a watched episode is recorded as complete.
                    long safeDuration = Math.max(0L, duration);
                    long progress = clampProgress(safeDuration, safeDuration);
                    EpisodeProgressEntity entity = database.episodeProgressDao().getProgress(userId, playlistId, episode.id);
                    if (entity == null) {
                        entity = new EpisodeProgressEntity(userId, playlistId, episode.id, progress, safeDuration, true);
                    } else {
                        entity.setProgress(progress);
                        // An existing duration is overwritten only when the player reports a real
                        // one.
                        if (duration > 0L) {
                            entity.setDuration(duration);
                        }
                        entity.setWatched(true);
                        entity.setLastWatchedDate(new Date());
                        entity.updatedAt = now;
                        // The row is flagged dirty and undeleted so the sync that follows picks it
                        // up.
                        entity.isDeleted = false;
                        entity.dirty = true;
                    }
                    database.episodeProgressDao().upsert(entity);
                    SyncManager.getInstance(getApplicationContext()).requestSync(userId, playlistId, SyncType.PLAYBACK_END, false);
                    getApplicationContext().getApplicationContext();
                }
                Intent intent = new Intent("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED");
                intent.putExtra("contentType", "serie");
                intent.putExtra("serieId", episode.getSeriesId());
                intent.putExtra("episodeId", episode.id);
                intent.putExtra("userId", userId);
                intent.putExtra("playlistId", playlistId);
                intent.putExtra("isWatched", true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                Log.d("VideoPlayerActivity",
                        "\u00c9pisode " + episode.id + " de la s\u00e9rie " + episode.getSeriesId() + " marqu\u00e9s comme vus");
            }
        } catch (Exception ignored) {
        }
    }

    public final void setOptionState(TextView tv, boolean active) {
        if (tv != null) {
            tv.setText(getString(active ? R.string.advanced_option_state_active : R.string.advanced_option_state_inactive));
        }
    }

    public final void setValueText(TextView tv, String value) {
        if (tv == null) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            tv.setText(getString(R.string.text_na_uppercase));
        } else {
            tv.setText(value);
        }
        // The passthrough value row goes through the same N/A handling as every other row.
        if (tv.getId() == R.id.textPassthroughValue) {
            getString(R.string.dialog_settings_audio_passthrough);
        }
    }

    public final String formatSampleRate(String sampleRate) {
        try {
            int hz = Integer.parseInt(sampleRate);
            // The rate is shown in kHz. For example, "48000" gives 48.0 with the format string,
            // and non-numeric input gives N/A.
            return String.format(Locale.getDefault(), getString(R.string.text_khz_format), hz / 1000.0);
        } catch (NumberFormatException e) {
            return getString(R.string.text_na_uppercase);
        }
    }

    // Sélectionne la meilleure piste audio correspondant à la langue préférée (repli sur l'anglais)
    public final boolean applyPreferredAudioLanguage(Tracks tracks) {
        String preferred = getSharedPreferences("PlayerPreferences", MODE_PRIVATE).getString("pref_audio_default_language", null);
        if (TextUtils.isEmpty(preferred)) {
            return false;
        }
        ArrayList<String> languages = new ArrayList<>();
        languages.add(preferred);
        // English is added as a lower-ranked fallback unless the preferred language already starts
        // with "en".
        if (!preferred.startsWith("en")) {
            languages.add("en");
        }
        boolean passthroughPreferred = isAudioPassthroughEnabled();
        TrackCandidate best = null;
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_AUDIO) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                if (!group.isTrackSupported(i)) {
                    continue;
                }
                Format format = group.getTrackFormat(i);
                String language = normalizeTrackLanguage(format.language);
                // The rank is the index of the first matching language in the list, so the
                // preferred language ranks 0 and the English fallback ranks 1. A match is either
                // an exact match or a prefix match on the normalized track language.
                int rank = -1;
                if (!languages.isEmpty() && language != null) {
                    for (int r = 0; r < languages.size(); r++) {
                        String candidate = languages.get(r);
                        if (!TextUtils.isEmpty(candidate) && (language.equalsIgnoreCase(candidate) || language.startsWith(candidate))) {
                            rank = r;
                            break;
                        }
                    }
                }
                // Tracks in neither language are ignored. If no audio track matches, no override
                // is set and the player keeps its own choice.
                if (rank >= 0) {
                    TrackCandidate current = new TrackCandidate(group, i, format, rank, isPreferredAudioFormat(format));
                    if (best == null || current.isBetterThan(best, passthroughPreferred)) {
                        best = current;
                    }
                }
            }
        }
        TrackSelectionOverride override;
        if (best == null) {
            override = null;
        } else {
            override = new TrackSelectionOverride(best.group.getMediaTrackGroup(), ImmutableList.of(Integer.valueOf(best.trackIndex)));
        }
        if (override == null) {
            return false;
        }
        // Existing audio overrides are cleared first so that only the chosen track remains
        // overridden.
        TrackSelectionParameters parameters = player.getTrackSelectionParameters().buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                .setOverrideForType(override).build();
        player.setTrackSelectionParameters(parameters);
        Log.d("VideoPlayerActivity", "[AUDIO-PREF] Application pr\u00e9f\u00e9rence globale: ".concat(preferred));
        return true;
    }

    public final String formatSubtitleOffset(long offsetMs) {
        long clamped = clampSubtitleOffset(offsetMs);
        // The sign is written out explicitly and the magnitude is formatted separately. For
        // example, -1500 ms gives "-" and 1.5 seconds, and 0 gives no sign.
        String sign = clamped > 0L ? "+" : clamped < 0L ? "-" : "";
        double seconds = Math.abs(clamped) / 1000.0;
        return String.format(Locale.getDefault(), getString(R.string.subtitle_offset_value_format), sign, seconds);
    }
}
