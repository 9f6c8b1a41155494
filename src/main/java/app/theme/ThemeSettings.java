/*
 * Holds the tunable values of a theme: base mode, four swatch choices, several 0–4 levels, a focus
 * style, optional colour override strings and an export version. fromJson merges JSON onto a copy
 * of a fallback. It accepts either a nested "theme" object or flat keys, along with older key
 * names, and turns colour inputs into canonical hex strings through parseColor and normalizeColor.
 * toJson writes the flat form, which fromJson reads back, and copy gives a field-by-field
 * duplicate.
 */
package app.theme;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONObject;

import app.util.FocusStyle;

public final class ThemeSettings {

    public String name;
    public BaseThemeMode baseThemeMode;
    public Swatch primarySwatchId;
    public Swatch menuSwatchId;
    public Swatch groupListSwatchId;
    public Swatch actionButtonSwatchId;
    /**
     * themeDepth through selectionStyle are levels that fromJson clamps to 0..4; the constructor
     * sets 2 for each except gradientStyle, which starts at 0.
     */
    public int themeDepth;
    public int surfaceContrast;
    public int glassIntensity;
    public int gradientStyle;
    public FocusStyle focusStyle;
    public int accentIntensity;
    public int glowIntensity;
    public int selectionStyle;
    /**
     * An empty string in an override field means no override; fromJson stores either empty or a
     * normalized #RRGGBB or #AARRGGBB string.
     */
    public String themeBackgroundOverride;
    public String themeSurfaceOverride;
    public String themeTextOverride;
    public String themeGlassOverride;
    public String selectorAccentOverride;
    public String selectorAccentSecondaryOverride;
    public String selectorGlowOverride;
    public int exportVersion;

    public ThemeSettings() {
        name = "";
        baseThemeMode = BaseThemeMode.DEFAULT_WAVE;
        primarySwatchId = Swatch.SLATE_CYAN;
        menuSwatchId = Swatch.SLATE_CYAN;
        groupListSwatchId = Swatch.SLATE_CYAN;
        actionButtonSwatchId = Swatch.SLATE_CYAN;
        themeDepth = 2;
        surfaceContrast = 2;
        glassIntensity = 2;
        gradientStyle = 0;
        focusStyle = FocusStyle.FROST;
        accentIntensity = 2;
        glowIntensity = 2;
        selectionStyle = 2;
        themeBackgroundOverride = "";
        themeSurfaceOverride = "";
        themeTextOverride = "";
        themeGlassOverride = "";
        selectorAccentOverride = "";
        selectorAccentSecondaryOverride = "";
        selectorGlowOverride = "";
        exportVersion = 2;
    }

    /**
     * Clamps to the level range 0..4, e.g. 7 gives 4 and -1 gives 0.
     */
    public static int clampLevel(int v) {
        return Math.max(0, Math.min(4, v));
    }

    public static ThemeSettings fromJson(JSONObject o, ThemeSettings fallback) {
        JSONObject theme = o.optJSONObject("theme");
        // Settings may arrive wrapped in a "theme" object or at the top level; both are read the
        // same way.
        if (theme == null) theme = o;
        ThemeSettings c = fallback.copy();
        String n = theme.optString("name", c.name);
        if (!TextUtils.isEmpty(n)) c.name = n.trim();
        // An absent key keeps the current mode, and the value goes through setBaseThemeMode before
        // it is stored.
        c.setBaseThemeMode(BaseThemeMode.fromKey(theme.optString("baseThemeMode", c.baseThemeMode.key)));
        // primarySwatchId wins, then the older swatchId key; an accent colour is consulted only
        // when neither gives a non-empty id.
        String swatchId = theme.optString("primarySwatchId", theme.optString("swatchId", null));
        if (!TextUtils.isEmpty(swatchId)) {
            c.primarySwatchId = Swatch.fromId(swatchId);
        } else if (theme.has("accentColor") || (theme.optJSONObject("colors") != null && theme.optJSONObject("colors").has("accentColor"))) {
            Object accentRaw = theme.has("accentColor") ? theme.opt("accentColor") : theme.optJSONObject("colors").opt("accentColor");
            Integer accent = parseColor(accentRaw);
            // If the accent can't be parsed, or no swatch or accent key exists at all,
            // primarySwatchId keeps the fallback's value.
            if (accent != null) {
                // Pick the swatch whose colour is nearest to the accent colour (RGB distance)
                Swatch best = null;
                long bestDist = Long.MAX_VALUE;
                for (Swatch sw : Swatch.values()) {
                    // Channels are masked to 0..255, so alpha is ignored, and squared distances
                    // are compared. For example, accent 0xFF102030 against colour 0x103040 gives 0
                    // + 256 + 256 = 512. The strict < keeps the earliest swatch on ties.
                    int r = (accent >> 16) & 255, g = (accent >> 8) & 255, b = accent & 255;
                    int sr = (sw.color >> 16) & 255, sg = (sw.color >> 8) & 255, sb = sw.color & 255;
                    long d = (long) (r - sr) * (r - sr) + (long) (g - sg) * (g - sg) + (long) (b - sb) * (b - sb);
                    if (d < bestDist) {
                        bestDist = d;
                        best = sw;
                    }
                }
                c.primarySwatchId = best != null ? best : Swatch.SLATE_CYAN;
            }
        }
        // Each of the other three swatches falls back to the primary just resolved, not to the
        // fallback's own value for that slot.
        Swatch fb = c.primarySwatchId;
        String menu = theme.optString("menuSwatchId", null);
        c.menuSwatchId = TextUtils.isEmpty(menu) ? fb : Swatch.fromId(menu);
        Swatch fb2 = c.primarySwatchId;
        String group = theme.optString("groupListSwatchId", null);
        c.groupListSwatchId = TextUtils.isEmpty(group) ? fb2 : Swatch.fromId(group);
        Swatch fb3 = c.primarySwatchId;
        String action = theme.optString("actionButtonSwatchId", null);
        c.actionButtonSwatchId = TextUtils.isEmpty(action) ? fb3 : Swatch.fromId(action);
        // Missing level keys reset to fixed defaults (2, or 0 for gradientStyle) rather than to
        // the fallback's levels.
        c.themeDepth = clampLevel(theme.optInt("themeDepth", 2));
        c.surfaceContrast = clampLevel(theme.optInt("surfaceContrast", 2));
        c.glassIntensity = clampLevel(theme.optInt("glassIntensity", 2));
        c.gradientStyle = clampLevel(theme.optInt("gradientStyle", 0));
        // Without a focusStyle key, the primary swatch's own focus style is used; the match is
        // case-insensitive and an unmatched string falls to FROST.
        String fs = theme.optString("focusStyle", c.primarySwatchId.focusStyle.key);
        FocusStyle focus = FocusStyle.FROST;
        if (fs != null) {
            for (FocusStyle style : FocusStyle.values()) {
                if (style.key.equalsIgnoreCase(fs)) {
                    focus = style;
                    break;
                }
            }
        }
        c.focusStyle = focus;
        c.accentIntensity = clampLevel(theme.optInt("accentIntensity", 2));
        c.glowIntensity = clampLevel(theme.optInt("glowIntensity", 2));
        c.selectionStyle = clampLevel(theme.optInt("selectionStyle", 2));
        // Each override is normalized, so unparseable text becomes empty and valid colours get one
        // canonical form.
        c.themeBackgroundOverride = normalizeColor(theme.optString("themeBackgroundOverride", c.themeBackgroundOverride));
        c.themeSurfaceOverride = normalizeColor(theme.optString("themeSurfaceOverride", c.themeSurfaceOverride));
        c.themeTextOverride = normalizeColor(theme.optString("themeTextOverride", c.themeTextOverride));
        c.themeGlassOverride = normalizeColor(theme.optString("themeGlassOverride", c.themeGlassOverride));
        c.selectorAccentOverride = normalizeColor(theme.optString("selectorAccentOverride", c.selectorAccentOverride));
        c.selectorAccentSecondaryOverride = normalizeColor(theme.optString("selectorAccentSecondaryOverride", c.selectorAccentSecondaryOverride));
        c.selectorGlowOverride = normalizeColor(theme.optString("selectorGlowOverride", c.selectorGlowOverride));
        // exportVersion is preferred, then schemaVersion, then 2.
        c.exportVersion = theme.optInt("exportVersion", theme.optInt("schemaVersion", 2));
        return c;
    }

    public static Integer parseColor(Object value) {
        // Numbers are taken as packed ARGB ints unchanged.
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.isEmpty()) return null;
            try {
                // A leading # goes to Color.parseColor. The 0x form parses the hex digits as a
                // long and keeps the low 32 bits, so "0x336699" gives alpha 0 while "#336699" is
                // opaque. Bare text gets a # prefix, and any parse failure returns null.
                if (s.startsWith("#")) return Color.parseColor(s);
                if (s.startsWith("0x") || s.startsWith("0X")) return (int) Long.parseLong(s.substring(2), 16);
                return Color.parseColor("#" + s);
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    public static String normalizeColor(String hex) {
        if (hex == null) return "";
        Integer c = parseColor(hex.trim());
        if (c == null) return "";
        // Color.alpha is at most 255, so the short form is chosen only for fully opaque colours.
        // For example, "336699" becomes "#336699" but "0x336699" becomes "#00336699", with
        // upper-case hex digits.
        return Color.alpha(c) >= 255
                ? String.format("#%06X", 0xFFFFFF & c)
                : String.format("#%08X", c);
    }

    /**
     * Writes flat keys, with swatches by id and modes and styles by key; if a put throws, the keys
     * written before it are still returned.
     */
    public final JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("name", name); o.put("baseThemeMode", baseThemeMode.key);
            o.put("primarySwatchId", primarySwatchId.id); o.put("menuSwatchId", menuSwatchId.id);
            o.put("groupListSwatchId", groupListSwatchId.id); o.put("actionButtonSwatchId", actionButtonSwatchId.id);
            o.put("themeDepth", themeDepth); o.put("surfaceContrast", surfaceContrast);
            o.put("glassIntensity", glassIntensity); o.put("gradientStyle", gradientStyle);
            o.put("focusStyle", focusStyle.key); o.put("accentIntensity", accentIntensity);
            o.put("glowIntensity", glowIntensity); o.put("selectionStyle", selectionStyle);
            o.put("themeBackgroundOverride", themeBackgroundOverride);
            o.put("themeSurfaceOverride", themeSurfaceOverride);
            o.put("themeTextOverride", themeTextOverride);
            o.put("themeGlassOverride", themeGlassOverride);
            o.put("selectorAccentOverride", selectorAccentOverride);
            o.put("selectorAccentSecondaryOverride", selectorAccentSecondaryOverride);
            o.put("selectorGlowOverride", selectorGlowOverride);
            o.put("exportVersion", exportVersion);
        } catch (Exception ignored) {
        }
        return o;
    }

    /**
     * Only CUSTOM is remapped; any other value is stored as given.
     */
    public final void setBaseThemeMode(BaseThemeMode mode) {
        baseThemeMode = (mode == BaseThemeMode.CUSTOM) ? BaseThemeMode.DEFAULT_WAVE : mode;
    }

    public final ThemeSettings copy() {
        // Copies strings and ints and shares the swatch, mode and style references; baseThemeMode
        // is assigned directly, so a CUSTOM value is kept, unlike with setBaseThemeMode.
        ThemeSettings c = new ThemeSettings();
        c.name = name; c.baseThemeMode = baseThemeMode; c.primarySwatchId = primarySwatchId;
        c.menuSwatchId = menuSwatchId; c.groupListSwatchId = groupListSwatchId;
        c.actionButtonSwatchId = actionButtonSwatchId; c.themeDepth = themeDepth;
        c.surfaceContrast = surfaceContrast; c.glassIntensity = glassIntensity;
        c.gradientStyle = gradientStyle; c.focusStyle = focusStyle;
        c.accentIntensity = accentIntensity; c.glowIntensity = glowIntensity;
        c.selectionStyle = selectionStyle; c.themeBackgroundOverride = themeBackgroundOverride;
        c.themeSurfaceOverride = themeSurfaceOverride; c.themeTextOverride = themeTextOverride;
        c.themeGlassOverride = themeGlassOverride; c.selectorAccentOverride = selectorAccentOverride;
        c.selectorAccentSecondaryOverride = selectorAccentSecondaryOverride;
        c.selectorGlowOverride = selectorGlowOverride; c.exportVersion = exportVersion;
        return c;
    }
}
