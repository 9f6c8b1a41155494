/*
 * Lists the navigator panel backgrounds, each tying a stored key and a label string to a gradient
 * direction, two ARGB gradient colours and a stroke colour.
 */
package app.util;

import android.graphics.drawable.GradientDrawable;

import com.albevo.wave_iptv.R;

/**
 * Background styles of the player's navigator panel, stored under "navigator_panel_style".
 */
public enum GradientStyle {
    /**
     * The top byte of each colour is alpha, so GLASS's B0 colours let more of the background
     * through than the F0 colours; DARK's all-zero stroke is fully transparent.
     */
    DARK("dark", R.string.app_core_gradient_dark, GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xF0101418, 0xF0181E24}, 0x00000000),
    BLUE("blue", R.string.app_core_gradient_blue, GradientDrawable.Orientation.TL_BR, new int[]{0xF00D1B2A, 0xF01B263B}, 0x331E88E5),
    PURPLE("purple", R.string.app_core_gradient_purple, GradientDrawable.Orientation.TL_BR, new int[]{0xF01A0F2E, 0xF02D1B4E}, 0x338E24AA),
    GLASS("glass", R.string.app_core_gradient_glass, GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xB0202830, 0xB0101418}, 0x40FFFFFF);

    public final String key;
    public final int labelRes;
    public final GradientDrawable.Orientation orientation;
    /**
     * The array is shared, not copied, so writing into it changes the style everywhere it is used.
     */
    public final int[] colors;
    public final int strokeColor;

    GradientStyle(String key, int labelRes, GradientDrawable.Orientation orientation, int[] colors, int strokeColor) {
        this.key = key;
        this.labelRes = labelRes;
        this.orientation = orientation;
        this.colors = colors;
        this.strokeColor = strokeColor;
    }

    /** The solid colour that stands for the style (its first gradient colour). */
    public int color() {
        // Every constant gives two colours, so index 0 always exists.
        return colors[0];
    }

    public int getColor() {
        return color();
    }

    public int getBackgroundColor() {
        return color();
    }

    /**
     * Matches ignoring case; a null or unknown key falls back to DARK.
     */
    public static GradientStyle fromKey(String key) {
        for (GradientStyle s : values()) {
            if (s.key.equalsIgnoreCase(key)) return s;
        }
        return DARK;
    }
}
