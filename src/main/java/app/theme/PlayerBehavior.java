/*
 * Player appearance choice with a stable string key for storage; fromKey matches keys ignoring
 * case and returns FOLLOW_APP_THEME for null or unknown input.
 */
package app.theme;

public enum PlayerBehavior {
    FOLLOW_APP_THEME("follow_app_theme"),
    CUSTOM_OVERRIDE("custom_override");

    public final String key;

    PlayerBehavior(String str) {
        this.key = str;
    }

    public static PlayerBehavior fromKey(String str) {
        if (str != null) {
            for (PlayerBehavior pv : values()) {
                if (pv.key.equalsIgnoreCase(str)) {
                    return pv;
                }
            }
        }
        return FOLLOW_APP_THEME;
    }
}
