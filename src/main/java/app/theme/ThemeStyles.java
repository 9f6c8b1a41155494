package app.theme;

import org.json.JSONObject;

/**
 * The theme overlays that one set of theme settings resolves to: the primary swatch, then the
 * menu, group list and action button overlays laid over it.
 */
public final class ThemeStyles {

    /** One theme overlay style, named by its role and swatch. */
    public static final class Overlay {
        public final String role;
        public final Swatch swatch;
        public final int styleRes;

        public Overlay(String role, Swatch swatch, int styleRes) {
            this.role = role;
            this.swatch = swatch;
            this.styleRes = styleRes;
        }
    }

    public final ThemeSettings settings;
    public final Swatch swatch;
    public final Overlay primaryOverlay;
    public final Overlay secondaryOverlay;
    public final Overlay tertiaryOverlay;

    public ThemeStyles(ThemeSettings settings) {
        this.settings = settings;
        this.swatch = settings.primarySwatchId;
        this.primaryOverlay = new Overlay("menu", settings.menuSwatchId, settings.menuSwatchId.menuStyleRes);
        this.secondaryOverlay = new Overlay("groupList", settings.groupListSwatchId, settings.groupListSwatchId.groupListStyleRes);
        this.tertiaryOverlay = new Overlay("actionButton", settings.actionButtonSwatchId, settings.actionButtonSwatchId.actionButtonStyleRes);
    }

    /** The swatch of each role plus the settings they came from. */
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("swatch", swatch.key);
            o.put(primaryOverlay.role, primaryOverlay.swatch.key);
            o.put(secondaryOverlay.role, secondaryOverlay.swatch.key);
            o.put(tertiaryOverlay.role, tertiaryOverlay.swatch.key);
            o.put("settings", settings.toJson());
        } catch (Exception ignored) {
        }
        return o;
    }
}
