/*
 * Holds one named theme profile: an id, a name, the mode and swatch selections, a ThemeSettings
 * block, a player appearance behaviour and two timestamps. fromJson starts from a copy of a
 * fallback profile and overwrites only what the JSON supplies. copy duplicates the nested objects
 * through their own copy methods, and toJson writes the keys fromJson reads, so a profile can
 * round-trip through JSON.
 */
package app.theme;

import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONObject;

public final class ThemeProfile {

    public String uuid;
    public String name;
    public ModeSelection themeSelection;
    public SwatchSelection selectorSelection;
    public ThemeSettings config;
    public PlayerBehavior playerAppearanceMode;
    public long createdAt;
    public long updatedAt;

    public ThemeProfile() {
        uuid = UUID.randomUUID().toString();
        name = "";
        themeSelection = ModeSelection.ofFollow(BaseThemeMode.DEFAULT_WAVE);
        selectorSelection = SwatchSelection.ofFollow(Swatch.SLATE_CYAN);
        config = new ThemeSettings();
        playerAppearanceMode = PlayerBehavior.FOLLOW_APP_THEME;
        // Both timestamps get the same instant, so a fresh profile starts with createdAt equal to
        // updatedAt.
        createdAt = updatedAt = System.currentTimeMillis();
    }

    public static ThemeProfile fromJson(JSONObject o, ThemeProfile fallback) {
        // Working on a copy leaves the fallback untouched, and every key missing from o keeps the
        // fallback's value.
        ThemeProfile p = fallback.copy();
        String id = o.optString("id", p.uuid);
        // A present but empty id yields a fresh random UUID instead of an empty one.
        p.uuid = TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
        String n = o.optString("name", p.name);
        // An empty name is ignored, so it can't blank out the fallback's name.
        if (!TextUtils.isEmpty(n)) p.name = n.trim();
        JSONObject theme = o.optJSONObject("themeSelection");
        if (theme != null) p.themeSelection = ModeSelection.fromJson(theme, p.themeSelection).copy();
        JSONObject selector = o.optJSONObject("selectorSelection");
        if (selector != null) p.selectorSelection = SwatchSelection.fromJson(selector, p.selectorSelection).copy();
        JSONObject cfg = o.optJSONObject("config");
        if (cfg != null) p.config = ThemeSettings.fromJson(cfg, p.config).copy();
        p.playerAppearanceMode = PlayerBehavior.fromKey(o.optString("playerAppearanceMode", p.playerAppearanceMode.key));
        p.createdAt = o.optLong("createdAt", p.createdAt);
        p.updatedAt = o.optLong("updatedAt", p.updatedAt);
        return p;
    }

    public final ThemeProfile copy() {
        // The constructor's random uuid and timestamps are overwritten just below, so the copy
        // keeps this profile's identity.
        ThemeProfile c = new ThemeProfile();
        c.uuid = uuid; c.name = name; c.themeSelection = themeSelection.copy();
        c.selectorSelection = selectorSelection.copy(); c.config = config.copy();
        c.playerAppearanceMode = playerAppearanceMode; c.createdAt = createdAt; c.updatedAt = updatedAt;
        return c;
    }
    /** The keys fromJson reads back. */
    public final JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("id", uuid); o.put("name", name);
            o.put("themeSelection", themeSelection.toJson());
            o.put("selectorSelection", selectorSelection.toJson());
            o.put("config", config.toJson());
            o.put("playerAppearanceMode", playerAppearanceMode.key);
            o.put("createdAt", createdAt); o.put("updatedAt", updatedAt);
        } catch (Exception ignored) {
        }
        return o;
    }
}
