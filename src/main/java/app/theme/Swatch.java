package app.theme;

import com.albevo.wave_iptv.R;

import app.util.FocusStyle;

/**
 * Accent colour choices of the theme. id (also key) is the stored form; color is the opaque RGB
 * value, colorRes the same colour as a resource; focusStyle is the focus look that suits it.
 * styleRes is the theme overlay that makes it the accent; the role overlays colour only the
 * menu, the group lists or the action buttons with it.
 */
public enum Swatch {
    SLATE_CYAN("slate_cyan", 0xFF26C6DA, R.color.swatch_slate_cyan, R.string.swatch_slate_cyan, FocusStyle.FROST,
            R.style.ThemeOverlay_Wave_Swatch_SlateCyan, R.style.ThemeOverlay_Wave_Menu_Swatch_SlateCyan,
            R.style.ThemeOverlay_Wave_GroupList_Swatch_SlateCyan, R.style.ThemeOverlay_Wave_ActionButton_Swatch_SlateCyan),
    OCEAN_BLUE("ocean_blue", 0xFF1E88E5, R.color.swatch_ocean_blue, R.string.swatch_ocean_blue, FocusStyle.BLUE,
            R.style.ThemeOverlay_Wave_Swatch_OceanBlue, R.style.ThemeOverlay_Wave_Menu_Swatch_OceanBlue,
            R.style.ThemeOverlay_Wave_GroupList_Swatch_OceanBlue, R.style.ThemeOverlay_Wave_ActionButton_Swatch_OceanBlue),
    EMERALD("emerald", 0xFF43A047, R.color.swatch_emerald, R.string.swatch_emerald, FocusStyle.GREEN,
            R.style.ThemeOverlay_Wave_Swatch_Emerald, R.style.ThemeOverlay_Wave_Menu_Swatch_Emerald,
            R.style.ThemeOverlay_Wave_GroupList_Swatch_Emerald, R.style.ThemeOverlay_Wave_ActionButton_Swatch_Emerald),
    AMBER("amber", 0xFFFFB300, R.color.swatch_amber, R.string.swatch_amber, FocusStyle.GOLD,
            R.style.ThemeOverlay_Wave_Swatch_Amber, R.style.ThemeOverlay_Wave_Menu_Swatch_Amber,
            R.style.ThemeOverlay_Wave_GroupList_Swatch_Amber, R.style.ThemeOverlay_Wave_ActionButton_Swatch_Amber),
    CRIMSON("crimson", 0xFFE53935, R.color.swatch_crimson, R.string.swatch_crimson, FocusStyle.RED,
            R.style.ThemeOverlay_Wave_Swatch_Crimson, R.style.ThemeOverlay_Wave_Menu_Swatch_Crimson,
            R.style.ThemeOverlay_Wave_GroupList_Swatch_Crimson, R.style.ThemeOverlay_Wave_ActionButton_Swatch_Crimson),
    VIOLET("violet", 0xFF8E24AA, R.color.swatch_violet, R.string.swatch_violet, FocusStyle.RED,
            R.style.ThemeOverlay_Wave_Swatch_Violet, R.style.ThemeOverlay_Wave_Menu_Swatch_Violet,
            R.style.ThemeOverlay_Wave_GroupList_Swatch_Violet, R.style.ThemeOverlay_Wave_ActionButton_Swatch_Violet);

    public final String id;
    public final String key;
    public final int color;
    public final Integer colorValue;
    public final int colorRes;
    public final int labelRes;
    public final FocusStyle focusStyle;
    public final int styleRes;
    public final int menuStyleRes;
    public final int groupListStyleRes;
    public final int actionButtonStyleRes;

    Swatch(String id, int color, int colorRes, int labelRes, FocusStyle focusStyle,
           int styleRes, int menuStyleRes, int groupListStyleRes, int actionButtonStyleRes) {
        this.id = id;
        this.key = id;
        this.color = color;
        this.colorValue = color;
        this.colorRes = colorRes;
        this.labelRes = labelRes;
        this.focusStyle = focusStyle;
        this.styleRes = styleRes;
        this.menuStyleRes = menuStyleRes;
        this.groupListStyleRes = groupListStyleRes;
        this.actionButtonStyleRes = actionButtonStyleRes;
    }

    /** Null or unknown ids give SLATE_CYAN; case is ignored. */
    public static Swatch fromId(String id) {
        if (id != null) {
            for (Swatch swatch : values()) {
                if (swatch.id.equalsIgnoreCase(id) || swatch.name().equalsIgnoreCase(id)) {
                    return swatch;
                }
            }
        }
        return SLATE_CYAN;
    }

    public static Swatch fromKey(String key) {
        return fromId(key);
    }

    /** The value of a selector choice item (its id). */
    public static Swatch fromValue(String value) {
        return fromId(value);
    }
}
