/*
 * Immutable pair of a selection kind and a BaseThemeMode, with conversion to and from JSON. Kind 1
 * means follow (isFollow) and kind 2 means custom, matching the two factories. The factories and
 * fromJson replace CUSTOM with DEFAULT_WAVE, so selections built through them never carry CUSTOM
 * as their mode; the public constructor does no such check.
 */
package app.theme;

import org.json.JSONObject;

import app.enums.EnumHelper;
import app.remotesync.HashUtils;

public final class ModeSelection {
    public final int kind;
    public final BaseThemeMode mode;

    public ModeSelection(int i, BaseThemeMode baseThemeMode) {
        this.kind = i;
        this.mode = baseThemeMode;
    }

    public static ModeSelection ofFollow(BaseThemeMode baseThemeMode) {
        return new ModeSelection(1, baseThemeMode == BaseThemeMode.CUSTOM ? BaseThemeMode.DEFAULT_WAVE : baseThemeMode);
    }

    public static ModeSelection ofCustom(BaseThemeMode baseThemeMode) {
        return new ModeSelection(2, baseThemeMode == BaseThemeMode.CUSTOM ? BaseThemeMode.DEFAULT_WAVE : baseThemeMode);
    }

    public final ModeSelection copy() {
        return new ModeSelection(this.kind, this.mode);
    }

    public final boolean isFollow() {
        return this.kind == 1;
    }

    /**
     * Writes the kind's name and the mode key; any exception from put is swallowed, so a partly
     * filled object can come back.
     */
    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("kind", HashUtils.modeKindName(this.kind));
            jsonObject.put("mode", this.mode.key);
        } catch (Exception ignored) {
        }
        return jsonObject;
    }

    /**
     * Missing keys fall back to the given selection's kind name and mode key, so that selection
     * and its mode must not be null. The kind string is compared, ignoring case, with the names of
     * the values from EnumHelper.kindValues(2).
     */
    public static ModeSelection fromJson(JSONObject jSONObject, ModeSelection modeSelection) {
        String optString = jSONObject.optString("kind", HashUtils.modeKindName(modeSelection.kind));
        // unknown or missing kind falls back to follow
        int kind = 1;
        if (optString != null) {
            for (int i3 : EnumHelper.kindValues(2)) {
                if (HashUtils.modeKindName(i3).equalsIgnoreCase(optString)) {
                    kind = i3;
                    break;
                }
            }
        }
        BaseThemeMode baseThemeModeFromKey = BaseThemeMode.fromKey(jSONObject.optString("mode", modeSelection.mode.key));
        if (baseThemeModeFromKey == BaseThemeMode.CUSTOM) {
            baseThemeModeFromKey = BaseThemeMode.DEFAULT_WAVE;
        }
        return new ModeSelection(kind, baseThemeModeFromKey);
    }
}
