package com.albevo.wave_iptv;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.g_2;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.session.MediaSession;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import app.framerate.FrameRateEstimator;

import app.epg.PlaybackSession;
import app.epg.PlayerTaskRunnable;
import app.epg.NetworkTimeouts;
import app.epg.VideoPlayerDismissListener;
import app.epg.PlayerOverlayState;
import app.epg.SubtitleSaveListener;
import app.epg.SeekClickListener;
import app.epg.SubtitleColorOption;
import app.epg.RowItem;
import app.epg.TrackInfo;
import app.epg.IntPair;
import app.epg.TrackSelectionListener;
import app.epg.ChannelHistoryManager;
import app.epg.AppHelpers;
import app.epg.SelectionListAdapter;
import app.epg.EpgActionClickListener;
import app.epg.DialogShowListener4;
import app.analytics.DpadSeekController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.dialog.AlertBuilder;
import collect.ImmutableLists;

import common.GroupTrackRef;

import opensubtitles.OpenSubtitlesLanguage;

import app.util.AppPreferences;
import app.util.OverlayHost;
import app.util.AppUtils;

import strings.StringFormatter;

public class VideoPlayerActivity extends BaseActivity implements OverlayHost {
    public DefaultTrackSelector trackSelector;
    public ArrayList subtitleColors;
    public EpisodeEntity episode;
    public int currentIndex;
    public boolean preferSoftwareAudioDecoders;
    public boolean preferSoftwareVideoDecoders;
    public String episodeId;
    public Map episodesBySeason;
    public FrameRateEstimator frameRateEstimator;
    public PlaybackSession playbackSession;
    public PlayerTaskRunnable playerTask;
    public TextView titleText;
    public View filmInfoPanel;
    public TextView subtitleText;
    public SynopsisAutoScrollView synopsisView;
    public Animation fadeAnimation;
    public TextView videoInfoText;
    public TextView infoBarDetail;
    public ExoPlayer player;
    public MediaSession mediaSession;
    public boolean backgrounded = false;
    public boolean dialogShowing;
    public String currentSubSourceId;
    public MediaItem.SubtitleConfiguration subtitleConfig;
    public String selectedSubtitleId;
    public String selectedSubtitleLabel;
    public long lastSeekPosition;
    public volatile List subtitleLanguages;
    public String videoSizeInfo;
    public float fontSizeFactor;
    public boolean autoEnableSubtitles;
    public String lockedDisplayMode;
    public float lockedRefreshRate;
    public boolean frameRateLocked;
    public final DpadSeekController seekController;
    public float currentFps;
    public final HashSet failedTracks;
    public long pendingAutoplayMs;
    public boolean autoplayPending;
    public long lastActionTime;

    public final String keyForIndex(int idx) {
        return buildPrefKey(String.valueOf(idx));
    }

    /**
     * Dispatches a subtitle menu row by trackIndex: 1 turns subtitles off, 2 selects an embedded
     * track, 3 opens the appearance dialog, 4 toggles OpenSubtitles, 5 opens its settings, 6 picks
     * its language and 7 adjusts the timing offset. Rows whose type is not 3 or that have no
     * detail are ignored.
     */
    public final void handleSubtitleAction(RowItem item) {
        TrackInfo detail;
        if (item != null && item.type == 3 && (detail = item.detail) != null) {
            int sid = detail.trackIndex;
            if (sid == 1) {
                dismissDialog();
                if (trackSelector != null) {
                    if (player != null) {
                        // Track type 3 is text in media3, so this removes any text override and
                        // turns text tracks off. When a player exists, its own parameters are
                        // changed rather than the selector's, so both paths end with subtitles
                        // off.
                        TrackSelectionParameters params = player.getTrackSelectionParameters().buildUpon().clearOverridesOfType(3).setTrackTypeDisabled(3, true).build();
                        player.setTrackSelectionParameters(params);
                    } else {
                        DefaultTrackSelector.Parameters.Builder builder = trackSelector.getParameters().buildUpon();
                        builder.setTrackTypeDisabled(3, true);
                        trackSelector.setParameters(builder.build());
                    }
                    AppHelpers.showPlayerToast(this, R.string.toast_subtitles_disabled, this, 0);
                    // A positive currentIndex takes priority as the per-item key. Otherwise
                    // episodeId is used, and nothing is saved when both are missing.
                    String prefKey = (currentIndex > 0 ? String.valueOf(currentIndex) : episodeId);
                    if (prefKey != null) {
                        saveSubtitleTrackPreference(null, prefKey);
                    }
                    // Turning subtitles off here also clears the global default, so later videos
                    // do not turn subtitles back on by themselves.
                    getSharedPreferences("IPTVPrefs", 0).edit().putBoolean("subtitles_enabled_default", false).apply();
                }
                return;
            }
            if (sid == 4) {
                dismissDialog();
                if (!isOpenSubtitlesEnabled()) {
                    // The string checked is a literal, so which branch runs is fixed by that
                    // constant and not by any stored setting.
                    if (TextUtils.isEmpty("YOUR_OPENSUBTITLES_API_KEY")) {
                        AppHelpers.showPlayerToast(this, R.string.opensubtitles_api_key_missing, this, 0);
                    } else {
                        AppUtils.showFeatureDialog(this, getString(R.string.opensubtitles_feature_name), new ChannelHistoryManager((Object) this, 19));
                    }
                } else {
                    // Turning the feature off also drops the selected external subtitle, so no
                    // stale id, label or configuration stays attached to playback.
                    setOpenSubtitlesEnabled(false);
                    selectedSubtitleLabel = null;
                    selectedSubtitleId = null;
                    subtitleConfig = null;
                    applyExternalSubtitle(null);
                    Toast.makeText(this, getString(R.string.opensubtitles_disabled), 0).show();
                }
                return;
            }
            if (sid == 5) {
                dismissDialog();
                try {
                    // The flag is set before startActivity so the pause caused by opening settings
                    // is seen as deliberate. It is reset if the launch throws, because then the
                    // activity never leaves the foreground.
                    backgrounded = true;
                    Intent si = new Intent(this, SettingsActivity.class);
                    si.putExtra("extra_open_subtitles_settings", true);
                    startActivity(si);
                    return;
                } catch (Exception e) {
                    backgrounded = false;
                    return;
                }
            }
            if (sid == 6) {
                dismissDialog();
                // Every branch below checks this before building a dialog, because showing a
                // window on a finishing or destroyed activity throws.
                if (isFinishing() || isDestroyed()) {
                } else if (!isOpenSubtitlesEnabled()) {
                    scheduleDelayedAction();
                } else {
                    List<OpenSubtitlesLanguage> subEntries;
                    if (this.subtitleLanguages != null) {
                        subEntries = this.subtitleLanguages;
                    } else {
                        subEntries = Collections.emptyList();
                    }
                    // An empty or missing language list starts a fetch and returns without a
                    // dialog. scheduleDelayedAction then handles the retry while the fetch runs.
                    if (subEntries.isEmpty()) {
                        fetchOpenSubtitlesLanguages();
                        Toast.makeText(this, getString(R.string.opensubtitles_loading_languages), 0).show();
                        scheduleDelayedAction();
                        return;
                    }
                    // Première entrée : détection automatique de la langue
                    ArrayList<String> labels = new ArrayList<>(subEntries.size() + 1);
                    labels.add(getString(R.string.opensubtitles_language_auto));
                    for (OpenSubtitlesLanguage subEntry : subEntries) {
                        // Format: "Language (code)"
                        labels.add(subEntry.name + " (" + subEntry.code + ")");
                    }
                    // Codes de langue alignés sur les libellés (null = auto)
                    ArrayList<String> values = new ArrayList<>(subEntries.size() + 1);
                    // Index 0 pairs the "auto" label with a null code, so labels and values must
                    // stay the same length and in the same order. With 3 languages both lists have
                    // 4 entries.
                    values.add(null);
                    for (OpenSubtitlesLanguage subEntry : subEntries) {
                        values.add(subEntry.code);
                    }
                    Dialog dialog = new AlertBuilder(this, R.style.AlertDialogTheme)
                            .setTitle(getString(R.string.opensubtitles_choose_language))
                            .setItems((CharSequence[]) labels.toArray(new String[0]), new TrackSelectionListener(this, values, 0))
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                    dialog.setOnDismissListener(new VideoPlayerDismissListener(this, 5));
                    // The check is repeated here because the activity may have started finishing
                    // while the dialog was being built.
                    if (!isFinishing() && !isDestroyed()) {
                        dialog.show();
                    }
                    return;
                }
                return;
            }
            if (sid == 7) {
                dismissDialog();
                if (isFinishing() || isDestroyed()) {
                } else {
                    // Ajuster le délai de sous-titres avec dialog
                    View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_subtitle_offset, null);
                    
                    TextView valueText = contentView.findViewById(R.id.textSubtitleOffsetValue);
                    Button decreaseButton = contentView.findViewById(R.id.btnSubtitleOffsetDecrease);
                    Button resetButton = contentView.findViewById(R.id.btnSubtitleOffsetReset);
                    Button increaseButton = contentView.findViewById(R.id.btnSubtitleOffsetIncrease);
                    Button okButton = contentView.findViewById(R.id.btnSubtitleOffsetOk);
                    
                    final String key = getSubtitleOffsetKey();
                    // Tableau à un élément : l'offset est modifié depuis les listeners
                    final long[] offsetHolder = {getSubtitleOffset(key)};
                    
                    valueText.setText(formatSubtitleOffset(offsetHolder[0]));
                    
                    decreaseButton.setOnClickListener(new SeekClickListener(this, offsetHolder, valueText, 0));
                    increaseButton.setOnClickListener(new SeekClickListener(this, offsetHolder, valueText, 1));
                    resetButton.setOnClickListener(new SeekClickListener(this, offsetHolder, valueText, 2));
                    
                    // Create the dialog
                    Dialog dialog = new AlertBuilder(this, R.style.TransparentDialogTheme).setView(contentView).create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setOnDismissListener(new VideoPlayerDismissListener(this, 2));
                    
                    // Button listeners
                    okButton.setOnClickListener(new EpgActionClickListener(5, this, key, offsetHolder, dialog));
                    
                    // These explicit focus links keep D-pad left and right moving through
                    // decrease, reset, increase and OK in that order.
                    decreaseButton.setNextFocusRightId(R.id.btnSubtitleOffsetReset);
                    resetButton.setNextFocusLeftId(R.id.btnSubtitleOffsetDecrease);
                    resetButton.setNextFocusRightId(R.id.btnSubtitleOffsetIncrease);
                    increaseButton.setNextFocusLeftId(R.id.btnSubtitleOffsetReset);
                    increaseButton.setNextFocusRightId(R.id.btnSubtitleOffsetOk);
                    okButton.setNextFocusLeftId(R.id.btnSubtitleOffsetIncrease);
                    
                    if (!isFinishing() && !isDestroyed()) {
                        dialog.show();
                    }
                    return;
                }
                return;
            }
            if (sid == 3) {
                dismissDialog();
                if (isFinishing() || isDestroyed()) {
                } else {
                    View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_subtitle_appearance, null);
                    TextView previewText = contentView.findViewById(R.id.subtitleAppearancePreview);
                    RecyclerView sizeRecycler = contentView.findViewById(R.id.subtitleSizeRecycler);
                    RecyclerView fontRecycler = contentView.findViewById(R.id.subtitleFontRecycler);
                    RecyclerView backgroundRecycler = contentView.findViewById(R.id.subtitleBackgroundRecycler);
                    RecyclerView textColorRecycler = contentView.findViewById(R.id.subtitleColorRecycler);
                    
                    // Each one-element array is shared by all four PlayerOverlayState listeners. A
                    // change in one list can then restyle the preview using the current value of
                    // every setting.
                    int[] fontSizeRef = new int[1];
                    int[] fontFamilyRef = new int[1];
                    int[] textColorRef = new int[1];
                    int[] backgroundRef = new int[1];
                    
                    SharedPreferences prefs = getSharedPreferences("PlayerPreferences", 0);
                    // A missing preference reads as 0, which is the "system" choice in each option
                    // list below.
                    fontSizeRef[0] = prefs.getInt("pref_subtitle_size", 0);
                    backgroundRef[0] = prefs.getInt("pref_subtitle_background", 0);
                    textColorRef[0] = prefs.getInt("pref_subtitle_text_color", 0);
                    fontFamilyRef[0] = prefs.getInt("pref_subtitle_font", 0);
                    
                    applySubtitleStyle(previewText, fontSizeRef[0], backgroundRef[0], textColorRef[0], fontFamilyRef[0]);
                    
                    // Setup Size Options
                    ArrayList<IntPair> sizeOptions = new ArrayList<>();
                    // The first number in each IntPair is the value stored in preferences, so
                    // these numbers must not be renumbered without migrating saved values.
                    sizeOptions.add(new IntPair(0, R.string.subtitle_size_system));
                    sizeOptions.add(new IntPair(1, R.string.subtitle_size_small));
                    sizeOptions.add(new IntPair(2, R.string.subtitle_size_medium));
                    sizeOptions.add(new IntPair(3, R.string.subtitle_size_large));
                    setupRecyclerView(sizeRecycler, sizeOptions, fontSizeRef[0], new PlayerOverlayState(this, fontSizeRef, previewText, backgroundRef, textColorRef, fontFamilyRef, 0));
                    
                    ArrayList<IntPair> fontOptions = new ArrayList<>();
                    fontOptions.add(new IntPair(0, R.string.subtitle_font_system));
                    fontOptions.add(new IntPair(1, R.string.subtitle_font_sans));
                    fontOptions.add(new IntPair(2, R.string.subtitle_font_serif));
                    fontOptions.add(new IntPair(3, R.string.subtitle_font_mono));
                    fontOptions.add(new IntPair(4, R.string.subtitle_font_sans_medium));
                    fontOptions.add(new IntPair(5, R.string.subtitle_font_sans_condensed));
                    fontOptions.add(new IntPair(6, R.string.subtitle_font_sans_light));
                    setupRecyclerView(fontRecycler, fontOptions, fontFamilyRef[0], new PlayerOverlayState(this, fontFamilyRef, previewText, fontSizeRef, backgroundRef, textColorRef, 1));
                    
                    ArrayList<IntPair> bgOptions = new ArrayList<>();
                    bgOptions.add(new IntPair(0, R.string.subtitle_background_system));
                    bgOptions.add(new IntPair(1, R.string.subtitle_background_transparent));
                    bgOptions.add(new IntPair(2, R.string.subtitle_background_translucent));
                    bgOptions.add(new IntPair(3, R.string.subtitle_background_opaque));
                    setupRecyclerView(backgroundRecycler, bgOptions, backgroundRef[0], new PlayerOverlayState(this, backgroundRef, previewText, fontSizeRef, textColorRef, fontFamilyRef, 2));
                    
                    // Setup Color Options with actual values
                    StickyFocusLinearLayoutManager colorLayoutManager = new StickyFocusLinearLayoutManager();
                    // Sticky focus is turned off for the colour row only. The other three lists
                    // get their layout from setupRecyclerView.
                    colorLayoutManager.stickyEnabled = false;
                    colorLayoutManager.setEdgeCount(0);
                    colorLayoutManager.setAnchorFraction(0.0f);
                    textColorRecycler.setLayoutManager(colorLayoutManager);
                    textColorRecycler.setHasFixedSize(true);
                    textColorRecycler.setNestedScrollingEnabled(false);
                    
                    // The colour list is built once and reused across dialogs. Its first number is
                    // the stored preference value and the last is the colour applied, with 0
                    // taking CaptionStyleCompat's default foreground.
                    if (this.subtitleColors == null || this.subtitleColors.isEmpty()) {
                        this.subtitleColors = new ArrayList<>();
                        int defaultColor = CaptionStyleCompat.DEFAULT.foregroundColor;
                        this.subtitleColors.add(new SubtitleColorOption(0, R.string.subtitle_color_system, defaultColor));
                        this.subtitleColors.add(new SubtitleColorOption(1, R.string.subtitle_color_white, Color.WHITE));
                        this.subtitleColors.add(new SubtitleColorOption(2, R.string.subtitle_color_yellow, Color.parseColor("#FFF59D")));
                        this.subtitleColors.add(new SubtitleColorOption(3, R.string.subtitle_color_orange, Color.parseColor("#FFCC80")));
                        this.subtitleColors.add(new SubtitleColorOption(4, R.string.subtitle_color_green, Color.parseColor("#C5E1A5")));
                        this.subtitleColors.add(new SubtitleColorOption(5, R.string.subtitle_color_cyan, Color.parseColor("#80DEEA")));
                    }

                    ArrayList colorOptionsRow = this.subtitleColors;
                    PlayerOverlayState colorListener = new PlayerOverlayState(this, textColorRef, previewText, fontSizeRef, backgroundRef, fontFamilyRef, 3);
                    SelectionListAdapter colorOptionsAdapter = new SelectionListAdapter(colorOptionsRow, textColorRef[0], colorListener);
                    textColorRecycler.setAdapter(colorOptionsAdapter);
                    
                    Dialog dialog = new AlertBuilder(this, R.style.TransparentDialogTheme)
                            .setTitle(this.getString(R.string.subtitle_appearance_dialog_title))
                            .setView(contentView)
                            .setPositiveButton(android.R.string.ok, new SubtitleSaveListener(this, fontSizeRef, backgroundRef, textColorRef, fontFamilyRef))
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                    
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
                    
                    // On show, focus setup is tied to sizeRecycler, the first list in the dialog.
                    dialog.setOnShowListener(new DialogShowListener4(this, sizeRecycler, 6));
                    dialog.setOnDismissListener(new VideoPlayerDismissListener(this, 1));
                    
                    if (!isFinishing() && !isDestroyed()) {
                        dialog.show();
                    }
                    return;
                }
                return;
            }
            // This path needs the format and group captured when the menu was built. Tracks can
            // change after that, so the track is looked up again in the current tracks instead of
            // reusing the stored group.
            if (sid == 2 && detail.format != null && detail.group != null) {
                dismissDialog();
                Format targetFormat = detail.format;
                if (targetFormat != null && trackSelector != null && player != null) {
                    try {
                        Tracks currentTracks = player.getCurrentTracks();
                        GroupTrackRef bestMatch = findBestTrack(currentTracks, targetFormat.id, targetFormat.language, targetFormat.label, targetFormat.sampleMimeType, targetFormat.roleFlags, targetFormat.selectionFlags);
                        if (bestMatch == null) {
                            // The second lookup drops id, role flags and selection flags and
                            // matches only on language, label and MIME type. This still finds the
                            // track when ids have changed.
                            bestMatch = findBestTrack(currentTracks, null, targetFormat.language, targetFormat.label, targetFormat.sampleMimeType, null, null);
                        }
                        if (bestMatch != null) {
                            Tracks.Group group = (Tracks.Group) bestMatch.group;
                            int trackIndex = ((Integer) bestMatch.index).intValue();
                            Format fmt = group.getTrackFormat(trackIndex);
                            
                            Log.d("VideoPlayerActivity", "Activation sous-titres: " + fmt.language + " / " + fmt.label);
                            
                            // Activer les sous-titres ET sauvegarder la préférence
                            TrackSelectionOverride override = new TrackSelectionOverride(group.getMediaTrackGroup(), ImmutableLists.of(Integer.valueOf(trackIndex)));
                            // Existing text overrides are cleared before one single-track override
                            // is set, so only one text track is forced at a time.
                            TrackSelectionParameters.Builder parametersBuilder = player.getTrackSelectionParameters().buildUpon().clearOverridesOfType(3).setTrackTypeDisabled(3, false).setOverrideForType(override);
                            
                            if (fmt.language != null) {
                                parametersBuilder.setPreferredTextLanguage(fmt.language);
                            } else {
                                // A null language is replaced by an empty preferred language, so a
                                // language from an earlier choice does not carry over.
                                parametersBuilder.setPreferredTextLanguage("");
                            }
                            
                            TrackSelectionParameters newParams = parametersBuilder.build();
                            player.setTrackSelectionParameters(newParams);
                            
                            // Sauvegarder la préférence globale pour les vidéos suivantes
                            getSharedPreferences("IPTVPrefs", 0).edit()
                                    .putBoolean("subtitles_enabled_default", true)
                                    .apply();
                            
                            // Sauvegarder la préférence de langue normalisée
                            String normalizedLang = normalizeLocale(fmt.language);
                            // The saved language is normalized, and the label hint is trimmed and
                            // lower-cased with Locale.ROOT. For example, " English SDH " is saved
                            // as "english sdh".
                            if (!TextUtils.isEmpty(normalizedLang)) {
                                getSharedPreferences("PlayerPreferences", 0).edit()
                                        .putString("pref_subtitle_default_language", normalizedLang)
                                        .apply();
                            }
                            
                            // Sauvegarder aussi le hint de label pour une meilleure correspondance
                            String labelHint = fmt.label;
                            if (!TextUtils.isEmpty(labelHint)) {
                                getSharedPreferences("PlayerPreferences", 0).edit()
                                        .putString("pref_subtitle_default_label_hint", labelHint.trim().toLowerCase(Locale.ROOT))
                                        .apply();
                            }
                            
                            // Toast
                            String langCode = fmt.language != null ? fmt.language.toUpperCase() : getString(R.string.dialog_langue_inconnue);
                            Toast.makeText(this, getString(R.string.toast_subtitles_enabled, langCode), 0).show();
                            
                            Log.d("VideoPlayerActivity", "Sous-titres activés avec succès: " + langCode);
                        } else {
                            Log.w("VideoPlayerActivity", "Piste de sous-titres non trouvée dans les pistes actuelles");
                            Toast.makeText(this, getString(R.string.toast_subtitles_error), 0).show();
                        }
                    } catch (Exception ex) {
                        Log.e("VideoPlayerActivity", "Erreur lors de l'activation des sous-titres", ex);
                        AppHelpers.showPlayerToast(this, R.string.toast_subtitles_error, this, 0);
                    }
                }
                // This save runs whether or not the track was actually applied above, including
                // after an exception.
                String prefKey = (currentIndex > 0 ? String.valueOf(currentIndex) : episodeId);
                if (prefKey != null) {
                    saveSubtitleTrackPreference(detail.format, prefKey);
                }
            }
        }
    }

    // Charge les préférences de fallback vers les décodeurs logiciels (VOD)
    public final void loadSoftwareDecoderPrefs() {
        AppPreferences prefs = AppPreferences.getInstance(this);
        preferSoftwareAudioDecoders = ((SharedPreferences) prefs.preferences).getBoolean("prefer_software_audio_decoders_vod", false);
        preferSoftwareVideoDecoders = ((SharedPreferences) prefs.preferences).getBoolean("prefer_software_video_decoders_vod", false);
    }

    /**
     * Construit la clé préfixée par série+saison.
     * Ex: serieId=42, season=2, suffix="A-7" → "42_2_A-7"
     */
    public final String buildPrefKey(String suffix) {
        // A result of -1 from either resolver means it is unknown. The key is then just the
        // suffix, with no series or season prefix.
        long seriesId = resolveSeriesId(null);
        long season   = resolveSeasonNumber(null);
        return seriesId != -1L && season != -1L
                ? StringFormatter.concat(new StringBuilder().append(seriesId).append("_").append(season), "_", suffix)
                : suffix;
    }

    /**
     * True if the current season has an episode with a higher number, or if any later season has
     * at least one episode. The season keys are sorted, but any later non-empty season is enough.
     */
    public final boolean hasNextEpisode2() {
        if (episode != null) {
            Map map = this.episodesBySeason;
            if (map != null && !map.isEmpty()) {
                int currentSeason = episode.seasonNumber;
                int episodeNumber = episode.episodeNumber;

                // Find current season and next episodes
                List seriesEpisodes = (List) this.episodesBySeason.get(currentSeason);
                if (seriesEpisodes != null && !seriesEpisodes.isEmpty()) {
                    for (EpisodeEntity candidate : (List<EpisodeEntity>) seriesEpisodes) {
                        if (candidate.episodeNumber > episodeNumber) {
                            return true;
                        }
                    }
                }

                // Check next seasons
                ArrayList<Integer> seasonNumbers = new ArrayList<Integer>(this.episodesBySeason.keySet());
                Collections.sort(seasonNumbers);
                for (Integer nextSeason : seasonNumbers) {
                    if (nextSeason.intValue() > currentSeason) {
                        List nextSeasonEpisodes = (List) this.episodesBySeason.get(nextSeason);
                        if (nextSeasonEpisodes != null && !nextSeasonEpisodes.isEmpty()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public final void updateVideoInfo() {
        if (this.videoInfoText == null) {
            return;
        }
        // The resolution label is cached after the first lookup, and the player's video size is
        // read only while no label is stored.
        if (TextUtils.isEmpty(this.videoSizeInfo)) {
            if (this.player != null) {
                this.videoSizeInfo = getResolutionLabel(this.player.getVideoSize());
            }
        }

        String displaySize = formatQualityLabel(this.videoSizeInfo);
        if (TextUtils.isEmpty(displaySize)) {
            // Cache si pas d'infos
            this.videoInfoText.setVisibility(8);
            return;
        }
        this.videoInfoText.setText(displaySize);
        this.videoInfoText.setVisibility(0);
        // Ensure Top Info Bar is visible
        View infoBarTop = findViewById(R.id.infoBarTop);
        if (infoBarTop != null) {
            infoBarTop.setVisibility(0);
        }
    }

    public final DefaultLoadControl createLoadControl() {
        // VOD buffer settings are read from the "vod" entry of IPTVPrefs. The log shows min and
        // max in whole seconds, so for example 15500 ms is logged as 15s.
        NetworkTimeouts config = AppUtils.loadBufferConfig(getSharedPreferences("IPTVPrefs", 0), "vod");
        int minBufferMs = config.minBufferMs;
        int minBufferSec = minBufferMs / 1000;
        int maxBufferMs = config.maxBufferMs;
        int maxBufferSec = maxBufferMs / 1000;
        StringBuilder builder = new StringBuilder("LoadControl VOD: playback=");
        int playbackBufferMs = config.playbackBufferMs;
        g_2.v(builder, playbackBufferMs, "ms, min=", minBufferSec, "s, max=");
        StringBuilder builder1 = builder.append(maxBufferSec).append("s, rebuffer=");
        int rebufferMs = config.rebufferMs;
        Log.d("VideoPlayerActivity", builder1.append(rebufferMs).append("ms").toString());
        return new DefaultLoadControl.Builder()
                .setBufferDurationsMs(minBufferMs, maxBufferMs, playbackBufferMs, rebufferMs)
                .setAllocator(new DefaultAllocator(true, 65536, 96))
                .setBackBuffer(0, false)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();
    }

    public final boolean hasPreviousEpisode() {
        if (episode == null) return false;
        Map map = this.episodesBySeason;
        if (map == null) return false;
        int currentSeason = episode.seasonNumber;
        int episodeNumber = episode.episodeNumber;
        
        // Find current season and previous episodes
        List seriesEpisodes = (List) map.get(currentSeason);
        if (seriesEpisodes != null) {
            for (EpisodeEntity candidate : (List<EpisodeEntity>) seriesEpisodes) {
                if (candidate.episodeNumber < episodeNumber) return true;
            }
        }
        
        // Check previous seasons
        for (Integer season : (Set<Integer>) this.episodesBySeason.keySet()) {
            if (season.intValue() < currentSeason) return true;
        }
        return false;
    }

    public final void releaseMediaSession() {
        MediaSession current = this.mediaSession;
        if (current == null) {
            return;
        }
        try {
            current.release();
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "Unable to release VOD MediaSession", e);
        } finally {
            // The field is cleared even if release throws, so a later call never releases the same
            // session twice.
            this.mediaSession = null;
        }
    }

}
