package com.albevo.wave_iptv;

import app.dialog.DispatchingClickListener;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.media3.common.ColorInfo;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.session.MediaSession;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AlertBuilder;
import app.alert.AppAlertDialog;
import app.dialog.AppDialog;
import app.core.PlaybackState;
import app.epg.EpisodeProgressSaver;
import app.epg.FilmProgressSaver;
import app.epg.PlaybackSession;
import app.epg.PlayerActionTask3;
import app.epg.PlayerHelper;
import app.epg.SaveProgressTask;
import app.epg.VideoPlayerDismissListener;
import app.framerate.FrameRateEstimator;
import app.tracks.GroupTrackRef;
import app.util.AppUtils;
import app.util.OverlayHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoPlayerActivity extends BaseActivity implements OverlayHost {

    private static final String TAG = "VideoPlayerActivity";
    private static final String AUDIO_TRACK_LANG_PREFIX = "audio_track_lang_";
    private static final String AUDIO_TRACK_CHANNELS_PREFIX = "audio_track_channels_";
    private static final String AUDIO_TRACK_MIME_PREFIX = "audio_track_mime_";
    private static final String AUDIO_DEFAULT_LANGUAGE_PREF = "pref_audio_default_language";
    private static final String SUBTITLE_TRACK_LANG_PREFIX = "subtitle_track_lang_";
    private static final String SUBTITLE_TRACK_LABEL_PREFIX = "subtitle_track_label_";
    private static final String SUBTITLE_TRACK_MIME_PREFIX = "subtitle_track_mime_";
    private static final String SUBTITLE_TRACK_ID_PREFIX = "subtitle_track_id_";
    private static final String SUBTITLE_TRACK_ROLE_FLAGS_PREFIX = "subtitle_track_role_flags_";
    private static final String SUBTITLE_TRACK_SELECTION_FLAGS_PREFIX = "subtitle_track_selection_flags_";
    private static final String SUBTITLE_TRACK_DISABLED_PREFIX = "subtitle_track_disabled_";

    public static final String[] DEFAULT_NOT_SUB_KEYWORDS = {"forced", "forcé", "forç", "forz", "oblig", "obblig"};

    // Cache pour la résolution des codes ISO3 -> ISO2
    public static final HashMap<String, String> languageCodeCache = new HashMap<>();

    public PlayerActionTask3 pendingHideRunnable;
    public TextView titleText;
    public AppAlertDialog alertDialog;
    public LinearLayout aspectRatioButton;
    public FilmEntity film;
    public EpisodeEntity episode;
    public AudioCapabilities audioCapabilities;
    public int currentIndex;
    public String episodeId;
    public PlayerHelper playerHelper;
    public TextView episodeTitleView;
    public SynopsisAutoScrollView synopsisView;
    public TextView hintText;
    public TextView audioCodecView;
    public View controlsView;
    public RecyclerView relatedList;
    public TextView audioSampleRateView;
    public ExoPlayer player;
    public Animation fadeAnimation;
    public MediaSession mediaSession;
    public TextView playerInfoView;
    public PlayerView playerView;
    public PlaybackSession frameRateHelper;
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public boolean finishing = false;
    public boolean resumePending = false;
    public boolean closing = false;
    public boolean backPressHandled = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean dialogShowing;
    public String currentVideoUrl;
    public volatile List<Format> availableSubtitles;
    public boolean autoSubtitlesEnabled;
    public String currentUri;
    public final PlaybackState playbackState;
    public long userId;
    public long playlistId;
    public long bufferedPositionMs;
    public long lastAudioCheck;
    public boolean autoPlay;
    public boolean afrActive;
    public boolean watchedFlag;
    public float fontSizeFactor;
    public int audioTrackIndex;
    public String lastErrorMessage;
    public boolean isSeries;
    public final HashSet<Long> failedTracks;
    public ExecutorService backgroundExecutor2;
    public boolean subtitlesConnected;
    public long lastPosition;

    /**
     * Convertit un code de langue ISO 639-2 (3 lettres) en code ISO 639-1 (2 lettres), avec cache.
     */
    public static String toIso2Language(String code) {
        // Only three-letter codes are looked up; null, empty, two-letter or longer codes are
        // returned unchanged and never cached.
        if (!TextUtils.isEmpty(code) && code.length() == 3) {
            String key = code.toLowerCase(Locale.ROOT);
            HashMap<String, String> cache = languageCodeCache;
            // The cache is read and written under its own lock, but the locale scan runs outside
            // it, so two threads can resolve the same key at once; both store the same result, so
            // the race only costs time.
            synchronized (cache) {
                if (cache.containsKey(key)) {
                    return cache.get(key);
                }
            }
            Locale[] availableLocales = Locale.getAvailableLocales();
            int length = availableLocales.length;
            int index = 0;
            String resolved;
            while (true) {
                if (index >= length) {
                    // When no locale matches, the lowercased three-letter key is cached and
                    // returned, so unknown codes are not rescanned on later calls.
                    resolved = key;
                    break;
                }
                Locale locale = availableLocales[index];
                try {
                    String iso3Language = locale.getISO3Language();
                    if (!TextUtils.isEmpty(iso3Language) && iso3Language.equalsIgnoreCase(code)) {
                        String language = locale.getLanguage();
                        if (!TextUtils.isEmpty(language)) {
                            resolved = language.toLowerCase(Locale.ROOT);
                            break;
                        }
                    }
                } catch (MissingResourceException e) {}
                index++;
            }
            synchronized (languageCodeCache) {
                languageCodeCache.put(key, resolved);
            }
            return resolved;
        }
        return code;
    }

    public static boolean isBetterQuality(Format f, Format best) {
        if (f == null) return false;
        // Packs resolution into one int so height dominates and width breaks ties: 1080x1920 gives
        // 1080*10000+1920 = 10801920, which beats any 720-line format. A width of 10000 or more
        // would spill into the height part. best must be non-null; only f is null-checked.
        int fPix = f.height * 10000 + f.width;
        int bPix = best.height * 10000 + best.width;
        // Bitrate is compared only when height and width are both identical.
        if (fPix != bPix) return fPix > bPix;
        return f.bitrate > best.bitrate;
    }

    public static int getSubtitleColor(int index) {
        switch (index) {
            case 1: return Color.WHITE;
            case 2: return Color.parseColor("#FFF59D");
            case 3: return Color.parseColor("#FFCC80");
            case 4: return Color.parseColor("#C5E1A5");
            case 5: return Color.parseColor("#80DEEA");
            default: return CaptionStyleCompat.DEFAULT.foregroundColor;
        }
    }

    public static void showAudioTrackDialog(VideoPlayerActivity activity) {
        activity.prepareTrackDialog();
        if (activity.player != null) {
            ArrayList<String> labels = new ArrayList<>();
            ArrayList<GroupTrackRef> trackRefs = new ArrayList<>();
            Tracks currentTracks = activity.player.getCurrentTracks();
            HashMap<String, Boolean> seenTracks = new HashMap<>();
            for (int groupIndex = 0; groupIndex < currentTracks.getGroups().size(); groupIndex++) {
                Tracks.Group group = currentTracks.getGroups().get(groupIndex);
                // Type 1 : pistes audio
                if (group.getType() == 1) {
                    for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                        Format trackFormat = group.getTrackFormat(trackIndex);
                        boolean trackSupported = group.isTrackSupported(trackIndex);
                        boolean trackSelected = group.isTrackSelected(trackIndex);
                        StringBuilder builder = new StringBuilder();
                        String language = trackFormat.language;
                        if (language != null) {
                            // Uses the default-locale toUpperCase, unlike the Locale.ROOT
                            // lowercasing in toIso2Language.
                            builder.append(language.toUpperCase());
                        } else {
                            builder.append(activity.getString(R.string.dialog_langue_inconnue));
                        }
                        int channelCount = trackFormat.channelCount;
                        if (channelCount > 0) {
                            String channels;
                            if (channelCount == 1) {
                                channels = activity.getString(R.string.text_mono);
                            } else if (channelCount == 2) {
                                channels = activity.getString(R.string.text_stereo);
                            } else if (channelCount == 6) {
                                channels = activity.getString(R.string.text_surround_5_1);
                            } else if (channelCount == 8) {
                                channels = activity.getString(R.string.text_surround_7_1);
                            } else {
                                channels = String.format(activity.getString(R.string.text_canaux_format),
                                        Integer.valueOf(channelCount));
                            }
                            builder.append(" [").append(channels).append("]");
                        }
                        String label = trackFormat.label;
                        if (label != null && !label.isEmpty()) {
                            builder.append(" (");
                            builder.append(trackFormat.label);
                            builder.append(")");
                        }
                        String sampleMimeType = trackFormat.sampleMimeType;
                        if (sampleMimeType != null) {
                            String codecName = activity.getCodecDisplayName(sampleMimeType);
                            if (!codecName.isEmpty()) {
                                builder.append(activity.getString(R.string.text_));
                                builder.append(codecName);
                            }
                        }
                        if (trackFormat.sampleRate > 0) {
                            builder.append(" ");
                            // Integer division truncates: 44100 Hz shows as 44 kHz and 48000 Hz as
                            // 48 kHz.
                            builder.append(trackFormat.sampleRate / 1000);
                            builder.append(activity.getString(R.string.text_khz));
                        }
                        if (trackSelected) {
                            builder.append(" \u2713");
                        }
                        if (!trackSupported) {
                            builder.append(activity.getString(R.string.text_non_support));
                        }
                        // Dédoublonnage des pistes identiques (langue, canaux, codec, fréquence)
                        String trackKey = trackFormat.language + "_" + trackFormat.channelCount + "_"
                                + trackFormat.sampleMimeType + "_" + trackFormat.sampleRate;
                        // A selected track is always re-added even if its key was already seen, so
                        // the current choice stays in the list and its check mark stays visible.
                        // Unsupported tracks are listed only when they are selected.
                        if (!seenTracks.containsKey(trackKey) || trackSelected) {
                            seenTracks.put(trackKey, trackSupported);
                            if (trackSupported || trackSelected) {
                                labels.add(builder.toString());
                                trackRefs.add(new GroupTrackRef(trackFormat, group));
                            }
                        }
                    }
                }
            }
            // labels and trackRefs are appended together, so index i in one matches index i in the
            // other; the click listener depends on that pairing.
            if (labels.isEmpty()) {
                Toast.makeText(activity, activity.getString(R.string.toast_no_alternative_audio), 0).show();
            } else {
                AlertBuilder alertBuilder = new AlertBuilder(activity, R.style.TransparentDialogTheme);
                alertBuilder.setTitle(activity.getString(R.string.dialog_pistes_audio))
                        .setItems(labels.toArray(new String[0]),
                                new DispatchingClickListener(activity, trackRefs, labels, 7));
                Dialog dialog = alertBuilder.create();
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
                dialog.setOnDismissListener(new VideoPlayerDismissListener(activity, 0));
                // The dialog is built but not shown when the activity is finishing or already
                // destroyed, which avoids showing a window on a dead activity.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dialog.show();
                }
            }
        }
    }

    public static String getHdrLabel(Format format) {
        if (format == null) {
            return "";
        }
        if ("video/dolby-vision".equalsIgnoreCase(format.sampleMimeType)) {
            return "Dolby Vision";
        }
        ColorInfo colorInfo = format.colorInfo;
        if (colorInfo != null) {
            int colorTransfer = colorInfo.colorTransfer;
            // Color transfer 6 is ST 2084 (PQ) and 7 is HLG in Media3's C.COLOR_TRANSFER
            // constants. A Dolby Vision MIME type is checked first and wins over both.
            if (colorTransfer == 6) {
                return "HDR10/HDR10+";
            }
            if (colorTransfer == 7) {
                return "HLG";
            }
        }
        return "SDR";
    }

    public static boolean isApproximatelyEqual(float a, float b, float tolerance) {
        return Math.abs(a - b) <= tolerance;
    }

    public static Typeface getSubtitleTypeface(int index) {
        switch (index) {
            case 1:
                return Typeface.SANS_SERIF;
            case 2:
                return Typeface.SERIF;
            case 3:
                return Typeface.MONOSPACE;
            case 4:
                return Typeface.create("sans-serif-medium", 0);
            case 5:
                return Typeface.create("sans-serif-condensed", 0);
            case 6:
                return Typeface.create("sans-serif-light", 0);
            default:
                return Typeface.DEFAULT;
        }
    }

    public final float getFrameRate(Format format) {
        float frameRate;
        // -1 is Format.NO_VALUE; it is mapped to 0 so the validity checks below treat it as
        // missing.
        if (format == null || (frameRate = format.frameRate) == -1.0F) {
            frameRate = 0.0F;
        }
        // Repli : estimation depuis les données d'initialisation du codec
        if (!isValidFrameRate(frameRate) && format != null) {
            List<byte[]> initializationData = format.initializationData;
            frameRate = FrameRateEstimator.estimateFrameRate(format.sampleMimeType, initializationData);
        }
        if (!isValidFrameRate(frameRate)) {
            frameRate = getFallbackFrameRate();
        }
        // Returns 0 rather than an invalid rate when the format value, the codec-data estimate and
        // the fallback all fail.
        return isValidFrameRate(frameRate) ? frameRate : 0.0F;
    }

    public final void resumeIfPending() {
        if (!resumePending) {
            return;
        }
        // A pending resume that is no longer valid is cleared, not applied, so stale positions are
        // never restored.
        if (!isResumeStateValid()) {
            clearResumeState("resume-expired");
            return;
        }
        restoreResumeState(0L);
    }

    public final boolean isWatchedProgress(long position, long duration) {
        // Needs duration > 0, which rules out division by zero and unknown durations. Example: a
        // threshold of 90 with position 54 min of 60 min gives 0.9 >= 0.9, so the content counts
        // as watched.
        return duration > 0L && (float) position / duration >= AppUtils.getWatchedThresholdPercent(this) / 100.0F;
    }

    public final void dismissAlertDialog() {
        AppDialog dialog = alertDialog;
        if (dialog == null) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {}
    }

    // Persistance de la préférence de pistes audio
    public final void saveAudioTrackPreference(Format format, String m) {
        // Nothing is saved unless both the content key and the format are present.
        if (m != null && !m.isEmpty() && format != null) {
            SharedPreferences.Editor editor = getSharedPreferences("PlayerPreferences", MODE_PRIVATE).edit();
            String key = getContentKey(m);
            editor.putString(AUDIO_TRACK_LANG_PREFIX + key, format.language);
            editor.putInt(AUDIO_TRACK_CHANNELS_PREFIX + key, format.channelCount);
            if (format.sampleMimeType != null) {
                editor.putString(AUDIO_TRACK_MIME_PREFIX + key, format.sampleMimeType);
            }
            editor.apply();
            // The normalized language is written as a global default in its own second apply,
            // separate from the per-content keys.
            String defaultLanguage = normalizeLanguageCode(format.language);
            if (!TextUtils.isEmpty(defaultLanguage)) {
                getSharedPreferences("PlayerPreferences", MODE_PRIVATE).edit()
                        .putString(AUDIO_DEFAULT_LANGUAGE_PREF, defaultLanguage).apply();
            }
        }
    }

    public final void disableOpenSubtitles() {
        try {
            if (AppUtils.isFeatureEnabled(this)) {
                // L'utilisateur reste autorisé : ne rien modifier.
                return;
            }

            SharedPreferences prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE);
            // Writes only when the flag is currently true, so repeated calls do not trigger
            // needless preference writes.
            if (prefs.getBoolean("open_subtitles_enabled", false)) {
                prefs.edit().putBoolean("open_subtitles_enabled", false).apply();
                Log.d(TAG, "OpenSubtitles désactivé automatiquement (utilisateur non-premium)");
            }
        } catch (Exception e) {}
    }

    /**
     * Stoppe la lecture, sauvegarde la progression et termine l'activité.
     */
    public final void savePlaybackProgressAndFinish() {
        // Marquer que l'activité se ferme
        finishing = true;

        // Sauvegarder l'état de resume (position lecture)
        saveResumeState();

        // Position trop basse : pas de sauvegarde, fermer immédiatement
        Player p = player;
        if (p != null) {
            long positionRapide = p.getCurrentPosition();
            // Playback under 5 seconds returns RESULT_CANCELED and records no progress; this
            // matches the 5-second cutoff in savePlaybackProgressWithBroadcast.
            if (positionRapide < 5000L) {
                Log.d(TAG, "savePlaybackProgressAndFinish - Ignoré (<5s): " + positionRapide + "ms");
                setResult(RESULT_CANCELED);
                cancelPendingAndRelease();
                finish();
                return;
            }
        }

        savePlaybackProgressWithBroadcast();

        Intent resultData = new Intent();

        // Episodes are identified by episodeId, films by currentIndex, which must be positive;
        // anything else falls through to RESULT_CANCELED.
        if (isSeries && episodeId != null && player != null) {
            long position = player.getCurrentPosition();
            long duration = player.getDuration();
            // The clamped position is what gets reported, while the watched test uses the raw
            // position.
            long safePosition = clampPosition(position, duration);

            // Vu si la progression atteint le seuil configuré
            boolean isWatched = isWatchedProgress(position, duration);

            resultData.putExtra("episodeId", episodeId);
            resultData.putExtra("userId", userId);
            resultData.putExtra("playlistId", playlistId);
            resultData.putExtra("progress", safePosition);
            resultData.putExtra("duration", duration);
            resultData.putExtra("isWatched", isWatched);

            if (episode != null) {
                int seasonNum = episode.seasonNumber;
                int episodeNum = episode.episodeNumber;
                resultData.putExtra("lastWatchedSeason", seasonNum);
                resultData.putExtra("lastWatchedEpisodeNum", episodeNum);

                Log.d(TAG, "Sauvegarde et envoi des infos d'épisode - ID: " + episodeId +
                        ", Saison: " + seasonNum + ", Episode: " + episodeNum +
                        ", Position: " + safePosition + "/" + duration + ", Vu: " + isWatched);
            }
            setResult(RESULT_OK, resultData);
        } else if (!isSeries && currentIndex > 0 && player != null) {
            long position = player.getCurrentPosition();
            long duration = player.getDuration();
            long safePos = clampPosition(position, duration);
            boolean isWatched = isThresholdReached(position, duration);

            // Mise à jour asynchrone du modèle de film
            if (film != null) {
                // A film model update is queued only when film is set; the result extras below are
                // sent either way.
                backgroundExecutor.execute(new SaveProgressTask(this, safePos, duration, isWatched, position));
            }

            resultData.putExtra("filmId", currentIndex);
            resultData.putExtra("userId", userId);
            resultData.putExtra("playlistId", playlistId);
            resultData.putExtra("progress", safePos);
            resultData.putExtra("duration", duration);
            resultData.putExtra("isWatched", isWatched);
            setResult(RESULT_OK, resultData);
            Log.d(TAG, "Sauvegarde progression: FilmID=" + currentIndex + ", Progress=" + safePos + "/" + duration);
        } else {
            setResult(RESULT_CANCELED);
        }

        // Release happens after every read of player position and duration above, since those
        // values are taken from the live player.
        cancelPendingAndRelease();

        finish();
    }

    public final void createMediaSession() {
        if (player == null) return;
        // Any earlier session is released first, so at most one session wraps the player.
        releaseMediaSession();
        ExoPlayer p = player;
        try {
            mediaSession = new MediaSession.Builder(this, p).build();
        } catch (Exception e) {
            Log.w(TAG, "Unable to create VOD MediaSession", e);
        }
    }

    public final boolean isOpenSubtitlesConnected() {
        try {
            return getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getBoolean("open_subtitles_connected", false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sauvegarde la progression de lecture en arrière-plan.
     */
    public final void savePlaybackProgressWithBroadcast() {
        if (player == null) return;

        long position = 0;
        long duration = 0;

        try {
            position = player.getCurrentPosition();
            duration = player.getDuration();

            // Ne pas sauvegarder si position trop proche du début (<5s)
            if (position < 5000L) {
                Log.d(TAG, "savePlaybackProgressWithBroadcast - Ignoré (<5s): " + position + "ms");
                return;
            }

            long finalPosition = clampPosition(position, duration);
            boolean isWatched = isSeries ?
                (isWatchedProgress(position, duration)) :
                (isThresholdReached(position, duration));

            Log.d(TAG, String.format("savePlaybackProgressWithBroadcast - Tentative sauvegarde: isSeries=%b, EpID=%s, FilmID=%d, UserID=%d, PlaylistID=%d",
                    isSeries, episodeId, currentIndex, userId, playlistId));
            Log.d(TAG, String.format("savePlaybackProgressWithBroadcast - Valeurs: Pos=%d (cap=%d), Dur=%d, Watched=%b",
                    position, finalPosition, duration, isWatched));

            // -1 for the user or playlist id means no save; this check comes after the log lines,
            // so skipped saves still appear in the log.
            if (userId == -1L || playlistId == -1L) {
                return;
            }
            Executor executor = backgroundExecutor;
            if (isSeries && episodeId != null) {
                String title = (episode != null) ? episode.getName() : null;
                int season = (episode != null) ? episode.seasonNumber : -1;
                int episodeNum = (episode != null) ? episode.episodeNumber : -1;
                Log.d(TAG, "savePlaybackProgressWithBroadcast - Sauvegarde pour ÉPISODE: " + episodeId);

                // All saves go through the single-thread executor, so they run one at a time in
                // submission order.
                executor.execute(new EpisodeProgressSaver(this, episodeId, finalPosition, duration, isWatched, title, season, episodeNum, 1));
            } else if (!isSeries && currentIndex > 0) {
                Log.d(TAG, "savePlaybackProgressWithBroadcast - Sauvegarde pour FILM: " + currentIndex);

                // Stamps the wall-clock time of the save only once playback has passed one minute.
                if (position >= 60000L) { // Plus d'1 min
                    bufferedPositionMs = System.currentTimeMillis();
                }
                executor.execute(new FilmProgressSaver(this, currentIndex, finalPosition, duration, isWatched, position));
            } else {
                Log.w(TAG, "savePlaybackProgressWithBroadcast: Conditions non remplies pour sauvegarde (isSeries=" + isSeries + ", EpID=" + episodeId + ", FilmID=" + currentIndex + ")");
            }
        } catch (Exception e) {
            Log.e(TAG, "savePlaybackProgressWithBroadcast: Erreur générale", e);
        }
    }

    // Ferme complètement l'application (appui long sur Back sans panneau visible)
    public final void closeAppOnLongPress() {
        // Guards against repeated long presses running the shutdown sequence more than once.
        if (backPressHandled) return;
        backPressHandled = true;

        closing = true;
        PlayerActionTask3 hideRunnable = pendingHideRunnable;
        if (hideRunnable != null) {
            // The pending hide callback is cancelled so it cannot touch views after shutdown
            // begins.
            mainHandler.removeCallbacks(hideRunnable);
        }

        Log.i(TAG, "[BackPress] Appui long détecté sans panneau visible, fermeture de l'application.");
        savePlaybackProgressAndFinish();

        try {
            // If closing the whole task fails, the fallback sends the task to the background and
            // finishes only this activity.
            finishAffinity();
            finishAndRemoveTask();
        } catch (IllegalStateException e) {
            Log.w(TAG, "finishAffinity/finishAndRemoveTask a échoué pendant la fermeture par appui long (handled)", e);
            moveTaskToBack(true);
            finish();
        } catch (Exception e) {
            Log.w(TAG, "finishAffinity/finishAndRemoveTask a échoué pendant la fermeture par appui long (generic)", e);
            moveTaskToBack(true);
            finish();
        }
    }

    public final boolean isOpenSubtitlesEnabled() {
        try {
            return getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getBoolean("open_subtitles_enabled", false);
        } catch (Exception e) {
            return false;
        }
    }

    public final void saveSubtitleTrackPreference(Format selectedFormat, String m) {
        if (m == null || m.isEmpty()) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A null format records that subtitles were turned off on purpose and removes every stored
        // track detail, so a disabled flag is never paired with an old track.
        if (selectedFormat == null) {
            // Mémoriser une désactivation explicite des sous-titres
            editor.putBoolean(SUBTITLE_TRACK_DISABLED_PREFIX + m, true)
                    .remove(SUBTITLE_TRACK_LANG_PREFIX + m)
                    .remove(SUBTITLE_TRACK_LABEL_PREFIX + m)
                    .remove(SUBTITLE_TRACK_MIME_PREFIX + m)
                    .remove(SUBTITLE_TRACK_ID_PREFIX + m)
                    .remove(SUBTITLE_TRACK_ROLE_FLAGS_PREFIX + m)
                    .remove(SUBTITLE_TRACK_SELECTION_FLAGS_PREFIX + m);
        } else {
            editor.putBoolean(SUBTITLE_TRACK_DISABLED_PREFIX + m, false)
                    .putString(SUBTITLE_TRACK_LANG_PREFIX + m, selectedFormat.language)
                    .putString(SUBTITLE_TRACK_LABEL_PREFIX + m, selectedFormat.label)
                    .putString(SUBTITLE_TRACK_MIME_PREFIX + m, selectedFormat.sampleMimeType);
            // An empty id is removed rather than stored, so a stale id from an earlier track
            // cannot remain.
            if (!TextUtils.isEmpty(selectedFormat.id)) {
                editor.putString(SUBTITLE_TRACK_ID_PREFIX + m, selectedFormat.id);
            } else {
                editor.remove(SUBTITLE_TRACK_ID_PREFIX + m);
            }
            editor.putInt(SUBTITLE_TRACK_ROLE_FLAGS_PREFIX + m, selectedFormat.roleFlags)
                    .putInt(SUBTITLE_TRACK_SELECTION_FLAGS_PREFIX + m, selectedFormat.selectionFlags);
        }
        editor.apply();
    }

    /**
     * Vérifie le support réel de l'encodage en utilisant les capacités mises en cache.
     */
    public final boolean isFormatEncodingSupported(Format format) {
        if (format == null) return false;
        int encoding = getAudioFormatType(format.sampleMimeType);
        // MIME types with no known encoding are reported as unsupported without querying
        // capabilities.
        if (encoding == Format.NO_VALUE) return false;
        if (audioCapabilities == null) {
            // Capabilities are loaded on first use; if loading leaves them null, the format is
            // reported as unsupported.
            initAudioCapabilities();
        }
        AudioCapabilities capabilities = audioCapabilities;
        if (capabilities == null) return false;
        try {
            return capabilities.supportsEncoding(encoding);
        } catch (Exception e) {
            return false;
        }
    }
}
