package app.theme;

import com.albevo.wave_iptv.R;

/**
 * Base look of the app. key (also id) is the stored form; CUSTOM stands for the theme studio's own
 * settings and is never stored as a base mode.
 */
public enum BaseThemeMode {
    DEFAULT_WAVE("default_wave", R.string.theme_mode_default_wave, R.style.ThemeOverlay_Wave_Mode_DefaultWave),
    CLASSIC("classic", R.string.theme_mode_classic, R.style.ThemeOverlay_Wave_Mode_Classic),
    CUSTOM("custom", R.string.theme_mode_custom, R.style.ThemeOverlay_Wave_Mode_Custom);

    public final String key;
    public final String id;
    public final int labelRes;
    /** Theme overlay applied over AppTheme for this mode. */
    public final int styleRes;

    BaseThemeMode(String key, int labelRes, int styleRes) {
        this.key = key;
        this.id = key;
        this.labelRes = labelRes;
        this.styleRes = styleRes;
    }

    /** Null or unknown keys give DEFAULT_WAVE; case is ignored. */
    public static BaseThemeMode fromKey(String key) {
        if (key != null) {
            for (BaseThemeMode mode : values()) {
                if (mode.key.equalsIgnoreCase(key) || mode.name().equalsIgnoreCase(key)) {
                    return mode;
                }
            }
        }
        return DEFAULT_WAVE;
    }

    /** The value of a selector choice item (its id). */
    public static BaseThemeMode fromValue(String value) {
        return fromKey(value);
    }
}
