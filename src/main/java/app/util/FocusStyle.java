/*
 * Lists the focus highlight styles, each tying a stored key and a label string to a main and an
 * accent ARGB colour, and maps a saved key back to its style.
 */
package app.util;

import com.albevo.wave_iptv.R;

/**
 * Focus highlight styles, stored under "navigator_focus_style" (and in themes by key).
 */
public enum FocusStyle {
    FROST("frost", R.string.app_core_focus_frost, 0xFFFFFFFF, 0xFF90CAF9),
    BLUE("blue", R.string.app_core_focus_blue, 0xFF1E88E5, 0xFF64B5F6),
    GOLD("gold", R.string.app_core_focus_gold, 0xFFFFB300, 0xFFFFD54F),
    GREEN("green", R.string.app_core_focus_green, 0xFF43A047, 0xFF81C784),
    RED("red", R.string.app_core_focus_red, 0xFFE53935, 0xFFEF9A9A);

    public final String key;
    public final int labelRes;
    private final int color;
    private final int accentColor;

    FocusStyle(String key, int labelRes, int color, int accentColor) {
        this.key = key;
        this.labelRes = labelRes;
        this.color = color;
        this.accentColor = accentColor;
    }

    public int color() {
        return color;
    }

    /**
     * Returns the same value as color().
     */
    public int getColor() {
        return color;
    }

    public int getAccentColor() {
        return accentColor;
    }

    /**
     * Matches ignoring case, so "Gold" gives GOLD; a null or unknown key matches nothing and falls
     * back to FROST.
     */
    public static FocusStyle fromKey(String key) {
        for (FocusStyle s : values()) {
            if (s.key.equalsIgnoreCase(key)) return s;
        }
        return FROST;
    }
}
