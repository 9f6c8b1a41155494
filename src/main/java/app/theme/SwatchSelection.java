package app.theme;

import org.json.JSONObject;

import app.enums.EnumHelper;
import app.remotesync.HashUtils;

/**
 * Kind 1 means follow the app theme and kind 2 a custom choice; swatch is the swatch carried with
 * either.
 */
public final class SwatchSelection {
    public final int kind;
    public final Swatch swatch;

    public SwatchSelection(int i, Swatch swatch) {
        this.kind = i;
        this.swatch = swatch;
    }

    public static SwatchSelection ofFollow(Swatch swatch) {
        return new SwatchSelection(1, swatch);
    }

    public static SwatchSelection ofCustom(Swatch swatch) {
        return new SwatchSelection(2, swatch);
    }

    /**
     * Shallow copy: the swatch reference is shared, which the constructor also does.
     */
    public final SwatchSelection copy() {
        return new SwatchSelection(this.kind, this.swatch);
    }

    public final boolean isFollow() {
        return this.kind == 1;
    }

    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // A failed put is swallowed, so the result may be missing keys rather than throwing.
        try {
            jsonObject.put("kind", HashUtils.swatchKindName(this.kind));
            jsonObject.put("swatch", this.swatch.key);
        } catch (Exception ignored) {
        }
        return jsonObject;
    }

    /**
     * Missing keys fall back to the values in the given selection, so it must not be null and
     * neither may its swatch.
     */
    public static SwatchSelection fromJson(JSONObject jSONObject, SwatchSelection swatchSelection) {
        String optString = jSONObject.optString("kind", HashUtils.swatchKindName(swatchSelection.kind));
        // unknown or missing kind falls back to follow
        int i = 1;
        if (optString != null) {
            for (int kind : EnumHelper.kindValues(2)) {
                if (HashUtils.swatchKindName(kind).equalsIgnoreCase(optString)) {
                    i = kind;
                    break;
                }
            }
        }
        // Swatch.fromKey decides what an unknown swatch key becomes.
        Swatch pv = Swatch.fromKey(jSONObject.optString("swatch", swatchSelection.swatch.key));
        return new SwatchSelection(i, pv);
    }
}
