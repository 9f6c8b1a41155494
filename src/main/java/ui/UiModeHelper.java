package ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

import app.theme.BaseThemeMode;
import app.theme.ModeSelection;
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
}
