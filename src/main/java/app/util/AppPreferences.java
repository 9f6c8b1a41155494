package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's settings in IPTVPrefs (player, clock overlay, auto-skip, recent search keywords),
 * reached through {@link #getInstance(Context)} and its aliases. The same class also carries
 * small results: a pair or triple of values ({@link #first}, {@link #second}), a storage
 * document from {@link #fromUri(Context, Uri)}, and the DAOs that a sync batch reads.
 */
public class AppPreferences {
    public static final String PREFS = "IPTVPrefs";
    static final String KEY_CLOCK_ENABLED = "player_clock_overlay_enabled";
    static final String KEY_CLOCK_POSITION = "player_clock_overlay_position";
    static final String KEY_CLOCK_OPACITY = "player_clock_overlay_opacity";
    static final String KEY_CLOCK_SIZE = "player_clock_overlay_size";
    static final String KEY_AUTOPLAY = "autoplay_enabled";
    static final String KEY_AUTOSKIP_THRESHOLD = "autoplay_episode_threshold_percent";
    static final String KEY_FRAMERATE_MODE = "auto_framerate_mode_tv";
    static final String KEY_PASSTHROUGH = "audio_passthrough_enabled";
    static final String KEY_KEYWORDS = "search_keywords";
    static final String KEY_KEYWORDS_ORDERED = "search_keywords_ordered";

    private static volatile AppPreferences instance;

    // Settings: the SharedPreferences, under each name the callers read it by.
    public final SharedPreferences prefs;
    public final SharedPreferences preferences;
    public final SharedPreferences sharedPreferences;
    /** The recent search keywords (a List of String), newest first. */
    public final Object settingsLiveData;
    public final Object keywordsLive;

    // Result values: first/second under the names the callers read them by; value is the
    // SharedPreferences for settings.
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object value;
    public final Object data;
    public final Object extra;
    public final Object matches;
    public final Object excluded;

    // A storage document.
    public final Context context;
    public final Uri uri;
    private final DocumentFile document;

    /** The application context of a settings instance (null for pairs). */
    public final Context appContext;
    /** The DAO held for a screen, see the (Context, int) constructor. */
    public Object dao;

    // The DAOs a sync batch reads.
    public Object playlistDaos;
    public Object episodeDao;

    private AppPreferences(Context context, SharedPreferences sp, Object a, Object b, Object c,
                           DocumentFile document) {
        this.prefs = sp;
        this.preferences = sp;
        this.sharedPreferences = sp;
        MutableLiveData<List<String>> keywords = sp == null ? null : new MutableLiveData<>(readKeywords(sp));
        this.settingsLiveData = keywords;
        this.keywordsLive = keywords;
        this.first = a;
        this.second = b;
        this.third = c;
        this.value = sp != null ? sp : a;
        this.data = a;
        this.extra = b;
        this.matches = a;
        this.excluded = b;
        this.context = context;
        this.appContext = context;
        this.document = document;
        this.uri = document != null ? document.getUri() : null;
    }

    /** Settings of the given context's application. */
    public AppPreferences(Context context) {
        this(context.getApplicationContext(),
                context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE),
                null, null, null, null);
    }

    /**
     * Settings; kind tells which screen asked for them. Kind 17 (the favourite channels screen)
     * also holds the favourites DAO that its reordering writes through.
     */
    public AppPreferences(Context context, int kind) {
        this(context);
        if (kind == 17) {
            com.albevo.wave_iptv.AppDatabase db = com.albevo.wave_iptv.AppDatabase.getInstance(context);
            dao = db != null ? db.chaineFavoriteDao() : null;
        }
    }

    /** A pair, or a triple when third is set. */
    public AppPreferences(Object first, Object second, Object third) {
        this(null, null, first, second, third, null);
    }

    /** A pair; the flag and kind are those of the caller's result type. */
    public AppPreferences(Object first, Object second, boolean flag, int kind) {
        this(null, null, first, second, null, null);
    }

    public static AppPreferences getInstance(Context context) {
        AppPreferences local = instance;
        if (local == null) {
            synchronized (AppPreferences.class) {
                local = instance;
                if (local == null) {
                    local = new AppPreferences(context);
                    instance = local;
                }
            }
        }
        return local;
    }

    public static AppPreferences get(Context context) {
        return getInstance(context);
    }

    public static AppPreferences of(Context context) {
        return getInstance(context);
    }

    public static AppPreferences from(Context context) {
        return getInstance(context);
    }

    public static AppPreferences forContext(Context context) {
        return getInstance(context);
    }

    private SharedPreferences sp() {
        return prefs;
    }

    // ---------------------------------------------------------------- player

    public boolean isAutoplayEnabled() {
        return sp().getBoolean(KEY_AUTOPLAY, false);
    }

    /** Auto-skip of episodes follows the autoplay switch. */
    public boolean isAutoSkipEnabled() {
        return isAutoplayEnabled();
    }

    public int getAutoSkipThresholdPercent() {
        return Math.max(1, Math.min(100, sp().getInt(KEY_AUTOSKIP_THRESHOLD, 98)));
    }

    public int getAutoSkipPercent() {
        return getAutoSkipThresholdPercent();
    }

    public int getAutoskipThreshold() {
        return getAutoSkipThresholdPercent();
    }

    public int getWatchedThreshold() {
        return AppUtils.clampWatchedThreshold(sp().getInt("watched_movies_threshold_percent", 95));
    }

    public static int frameRateModeOf(boolean enabled) {
        return enabled ? 1 : 0;
    }

    public int getAutoFramerateMode() {
        return sp().getInt(KEY_FRAMERATE_MODE, 0);
    }

    public int getAutoFrameRateMode() {
        return getAutoFramerateMode();
    }

    public int getFrameRateMode() {
        return getAutoFramerateMode();
    }

    public void setAutoFrameRateMode(int mode) {
        sp().edit().putInt(KEY_FRAMERATE_MODE, mode).apply();
    }

    /** The film player's auto resolution, under the key its toggle (PlayerOptionListener) writes. */
    public boolean isAutoResolutionEnabled() {
        return sp().getBoolean("auto_resolution_enabled_vod", false);
    }

    public void setAudioPassthroughEnabled(boolean enabled) {
        sp().edit().putBoolean(KEY_PASSTHROUGH, enabled).apply();
    }

    public void setAudioPassthrough(boolean enabled) {
        setAudioPassthroughEnabled(enabled);
    }

    public void setPassthroughEnabled(boolean enabled) {
        setAudioPassthroughEnabled(enabled);
    }

    /** The player's advanced decoding options (applied by the TV player). */
    public void setAdvancedOptionEnabled(boolean enabled) {
        sp().edit().putBoolean("advanced_options_enabled", enabled).apply();
    }

    public boolean preferSoftwareAudioDecoders() {
        return sp().getBoolean("prefer_software_audio_decoders", false);
    }

    public boolean preferSoftwareVideoDecoders() {
        return sp().getBoolean("prefer_software_video_decoders", false);
    }

    public boolean isPreferSoftwareVideo() {
        return preferSoftwareVideoDecoders();
    }

    public boolean isAsyncQueueingDisabled() {
        return sp().getBoolean("async_queueing_disabled", false);
    }

    public boolean isMbaffWorkaroundEnabled() {
        return sp().getBoolean("mbaff_workaround_enabled", false);
    }

    public boolean isDeinterlaceEnabled() {
        return sp().getBoolean("deinterlace_enabled", false);
    }

    /** The resize mode chosen for all videos (an AspectRatioFrameLayout mode), in PlayerPreferences. */
    public int getResizeMode() {
        Context app = context;
        if (app == null) return 0;
        return app.getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE).getInt("global_resize_mode", 0);
    }

    /** How the player shows its settings: 0 the side panel, 1 the dialog. */
    public int getSettingsMode() {
        return sp().getInt("player_settings_mode", 0);
    }

    // ---------------------------------------------------------------- clock overlay

    public boolean isClockOverlayEnabled() {
        return sp().getBoolean(KEY_CLOCK_ENABLED, false);
    }

    public boolean isClockEnabled() {
        return isClockOverlayEnabled();
    }

    public void setClockOverlayEnabled(boolean enabled) {
        sp().edit().putBoolean(KEY_CLOCK_ENABLED, enabled).apply();
    }

    public int getClockOverlayPosition() {
        return sp().getInt(KEY_CLOCK_POSITION, 0);
    }

    public int getClockPosition() {
        return getClockOverlayPosition();
    }

    /** Opacity in percent. */
    public int getClockOverlayOpacity() {
        return Math.max(0, Math.min(100, sp().getInt(KEY_CLOCK_OPACITY, 100)));
    }

    public int getClockOpacity() {
        return getClockOverlayOpacity();
    }

    public void setOpacity(int percent) {
        sp().edit().putInt(KEY_CLOCK_OPACITY, Math.max(0, Math.min(100, percent))).apply();
    }

    /** Size index: 0 small, 1 medium, 2 large. */
    public int getClockOverlaySize() {
        return Math.max(0, Math.min(2, sp().getInt(KEY_CLOCK_SIZE, 1)));
    }

    public int getClockSize() {
        return getClockOverlaySize();
    }

    public void setClockOverlaySize(int size) {
        sp().edit().putInt(KEY_CLOCK_SIZE, size).apply();
    }

    public void setClockSize(int size) {
        setClockOverlaySize(size);
    }

    // ---------------------------------------------------------------- recent search keywords

    private static List<String> readKeywords(SharedPreferences sp) {
        String ordered = sp.getString(KEY_KEYWORDS_ORDERED, null);
        List<String> out = new ArrayList<>();
        if (!TextUtils.isEmpty(ordered)) {
            for (String k : ordered.split("\n")) {
                if (!k.isEmpty()) out.add(k);
            }
        } else {
            out.addAll(sp.getStringSet(KEY_KEYWORDS, Collections.emptySet()));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public void removeRecentKeyword(String keyword) {
        List<String> keywords = readKeywords(sp());
        keywords.remove(keyword);
        Set<String> set = new HashSet<>(keywords);
        sp().edit().putStringSet(KEY_KEYWORDS, set).putString(KEY_KEYWORDS_ORDERED, TextUtils.join("\n", keywords)).apply();
        ((MutableLiveData<List<String>>) settingsLiveData).postValue(keywords);
    }

    /** Puts a searched text first in the recent keywords (once: an earlier copy moves up). */
    @SuppressWarnings("unchecked")
    public void saveSearchQuery(String query) {
        if (!isNotBlank(query)) return;
        String keyword = query.trim();
        List<String> keywords = readKeywords(sp());
        keywords.remove(keyword);
        keywords.add(0, keyword);
        sp().edit().putStringSet(KEY_KEYWORDS, new HashSet<>(keywords)).putString(KEY_KEYWORDS_ORDERED, TextUtils.join("\n", keywords)).apply();
        ((MutableLiveData<List<String>>) settingsLiveData).postValue(keywords);
    }

    // ---------------------------------------------------------------- text helpers

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }

    public static String orDefault(String s, String fallback) {
        return isNotBlank(s) ? s : fallback;
    }

    // ---------------------------------------------------------------- storage document

    /** The document at a tree (folder) or single-document content URI. */
    public static AppPreferences fromUri(Context context, Uri uri) {
        DocumentFile doc = DocumentsContract.isTreeUri(uri)
                ? DocumentFile.fromTreeUri(context, uri)
                : DocumentFile.fromSingleUri(context, uri);
        return new AppPreferences(context, null, null, null, null, doc);
    }

    public boolean exists() {
        return document != null && document.exists();
    }

    public boolean canWrite() {
        return document != null && document.canWrite();
    }

    public boolean isDirectory() {
        return document != null && document.isDirectory();
    }

    public AppPreferences createFile(String mimeType, String displayName) {
        DocumentFile created = document == null ? null : document.createFile(mimeType, displayName);
        return created == null ? null : new AppPreferences(context, null, null, null, null, created);
    }

    public AppPreferences[] listFiles() {
        if (document == null) return new AppPreferences[0];
        DocumentFile[] files = document.listFiles();
        AppPreferences[] out = new AppPreferences[files.length];
        for (int i = 0; i < files.length; i++) {
            out[i] = new AppPreferences(context, null, null, null, null, files[i]);
        }
        return out;
    }

    /** Corner of the clock overlay: 0 top left, 1 top right, 2 bottom left, 3 bottom right. */
    public void setClockOverlayPosition(int position) {
        sp().edit().putInt(KEY_CLOCK_POSITION, Math.max(0, Math.min(3, position))).apply();
    }
}
