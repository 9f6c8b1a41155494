package ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.theme.BaseThemeMode;
import app.theme.ModeSelection;
import app.theme.PlayerBehavior;
import app.theme.ThemeProfile;
import app.theme.Swatch;
import app.theme.SwatchSelection;
import app.theme.ThemeSettings;
import app.theme.ThemeStyles;

/**
 * Reads the stored theme choice from the "IPTVPrefs" preferences (the keys the activities watch
 * to recreate themselves) and resolves it to theme overlay styles.
 */
public final class UiModeHelper {
    public static final String PREFS_NAME = "IPTVPrefs";
    public static final String KEY_MODE_SELECTION = "wave_theme_selection_json";
    public static final String KEY_SELECTOR_SELECTION = "wave_selector_selection_json";
    public static final String KEY_ACTIVE_CONFIG = "wave_theme_active_config_json";
    public static final String KEY_CUSTOM_THEME = "wave_theme_custom_json";
    public static final String KEY_PLAYER_MODE = "wave_theme_player_mode";
    public static final String KEY_ACTIVE_PRESET_ID = "wave_theme_active_preset_id";
    public static final String KEY_PRESETS = "wave_theme_presets_json";
    public static final String KEY_LEGACY_MODE = "wave_theme_mode";
    public static final String KEY_MIGRATION_DONE = "wave_theme_migration_done";

    private UiModeHelper() {
    }

    private static JSONObject readJson(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String raw = prefs.getString(key, null);
        if (TextUtils.isEmpty(raw)) return null;
        try {
            return new JSONObject(raw);
        } catch (Exception e) {
            return null;
        }
    }

    /** The base mode choice; without a stored one the app follows the default Wave mode. */
    public static ModeSelection getModeSelection(Context context) {
        ModeSelection fallback = ModeSelection.ofFollow(BaseThemeMode.DEFAULT_WAVE);
        JSONObject o = readJson(context, KEY_MODE_SELECTION);
        return o == null ? fallback : ModeSelection.fromJson(o, fallback);
    }

    /** The selector (accent) choice; without a stored one it follows the slate cyan swatch. */
    public static SwatchSelection getSwatchSelection(Context context) {
        SwatchSelection fallback = SwatchSelection.ofFollow(Swatch.SLATE_CYAN);
        JSONObject o = readJson(context, KEY_SELECTOR_SELECTION);
        return o == null ? fallback : SwatchSelection.fromJson(o, fallback);
    }

    /** The active theme studio settings, or the defaults. */
    public static ThemeSettings getThemeSettings(Context context) {
        JSONObject o = readJson(context, KEY_ACTIVE_CONFIG);
        return o == null ? new ThemeSettings() : ThemeSettings.fromJson(o, new ThemeSettings());
    }

    /** The mode carries its own overlay style (styleRes). */
    public static BaseThemeMode getModeTheme(BaseThemeMode mode) {
        return mode;
    }

    public static ThemeStyles getThemeStyles(ThemeSettings settings) {
        return new ThemeStyles(settings);
    }
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Moves the older single "wave_theme_mode" key into the mode selection once; later calls do
     * nothing.
     */
    public static void initialize(Context context) {
        SharedPreferences p = prefs(context);
        if (p.getBoolean(KEY_MIGRATION_DONE, false)) return;
        SharedPreferences.Editor e = p.edit();
        String legacy = p.getString(KEY_LEGACY_MODE, null);
        if (!TextUtils.isEmpty(legacy) && !p.contains(KEY_MODE_SELECTION)) {
            e.putString(KEY_MODE_SELECTION, ModeSelection.ofFollow(BaseThemeMode.fromKey(legacy)).toJson().toString());
        }
        e.putBoolean(KEY_MIGRATION_DONE, true).apply();
    }

    /** How the player screens follow the theme. */
    public static PlayerBehavior loadPlayerBehavior(Context context) {
        return PlayerBehavior.fromKey(prefs(context).getString(KEY_PLAYER_MODE, null));
    }

    /** The theme studio's custom settings; without any, the active settings. */
    public static ThemeSettings loadCustomTheme(Context context) {
        JSONObject o = readJson(context, KEY_CUSTOM_THEME);
        return o == null ? getThemeSettings(context) : ThemeSettings.fromJson(o, getThemeSettings(context));
    }

    /** A copy of the given settings, or of the active ones when none is given. */
    public static ThemeSettings snapshotSettings(Context context, ThemeSettings settings) {
        return settings == null ? getThemeSettings(context) : settings.copy();
    }

    /** The id of the saved theme studio preset in use, or null. */
    public static String loadPresetId(Context context) {
        String id = prefs(context).getString(KEY_ACTIVE_PRESET_ID, null);
        return TextUtils.isEmpty(id) ? null : id;
    }

    /** The saved theme studio presets, in the order they were stored; unreadable entries are skipped. */
    public static ArrayList<ThemeProfile> loadThemeProfiles(Context context) {
        ArrayList<ThemeProfile> out = new ArrayList<>();
        String raw = prefs(context).getString(KEY_PRESETS, null);
        if (TextUtils.isEmpty(raw)) return out;
        try {
            JSONArray a = new JSONArray(raw);
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) out.add(ThemeProfile.fromJson(o, new ThemeProfile()));
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    /** The preset with this id, or null. */
    public static ThemeProfile loadThemeProfile(Context context, String id) {
        if (TextUtils.isEmpty(id)) return null;
        for (ThemeProfile p : loadThemeProfiles(context)) {
            if (id.equals(p.uuid)) return p;
        }
        return null;
    }

    public static String serializeThemeProfiles(ArrayList<ThemeProfile> profiles) {
        JSONArray a = new JSONArray();
        for (ThemeProfile p : profiles) a.put(p.toJson());
        return a.toString();
    }

    /**
     * Stores the whole theme choice at once: mode, selector, player behaviour, the settings (both
     * as the active and the custom theme) and the preset id (removed when null).
     */
    public static void saveTheme(Context context, ModeSelection mode, SwatchSelection selector,
                                 PlayerBehavior playerBehavior, ThemeSettings settings, String presetId) {
        SharedPreferences.Editor e = prefs(context).edit()
                .putString(KEY_MODE_SELECTION, mode.toJson().toString())
                .putString(KEY_SELECTOR_SELECTION, selector.toJson().toString())
                .putString(KEY_PLAYER_MODE, (playerBehavior == null ? PlayerBehavior.FOLLOW_APP_THEME : playerBehavior).key);
        if (settings != null) {
            String json = settings.toJson().toString();
            e.putString(KEY_ACTIVE_CONFIG, json).putString(KEY_CUSTOM_THEME, json);
        }
        if (TextUtils.isEmpty(presetId)) e.remove(KEY_ACTIVE_PRESET_ID);
        else e.putString(KEY_ACTIVE_PRESET_ID, presetId);
        e.apply();
    }

    /** The base mode in force: the stored choice, or the default Wave mode. */
    public static BaseThemeMode getThemeMode(Context context) {
        return getModeSelection(context).mode;
    }
}
