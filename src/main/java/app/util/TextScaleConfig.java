package app.util;

import com.albevo.wave_iptv.R;

/**
 * The UI text size steps, stored under "ui_text_size" in IPTVPrefs by prefValue; scale (and its
 * alias textSize) multiplies the base text sizes and heights.
 */
public enum TextScaleConfig {
    SMALL("small", 0.85f, R.string.app_core_text_size_small),
    NORMAL("normal", 1.0f, R.string.app_core_text_size_normal),
    LARGE("large", 1.15f, R.string.app_core_text_size_large),
    XLARGE("xlarge", 1.3f, R.string.app_core_text_size_xlarge);

    public final String prefValue;
    public final float scale;
    public final float textSize;
    public final int labelRes;

    TextScaleConfig(String prefValue, float scale, int labelRes) {
        this.prefValue = prefValue;
        this.scale = scale;
        this.textSize = scale;
        this.labelRes = labelRes;
    }

    public static TextScaleConfig fromPref(String value) {
        for (TextScaleConfig c : values()) {
            if (c.prefValue.equalsIgnoreCase(value)) return c;
        }
        return NORMAL;
    }
}
