package app.util;

/**
 * How a focused card or button is drawn; key is the stored form in theme settings and exports.
 */
public enum FocusStyle {
    FROST("frost"),
    GLOW("glow"),
    OUTLINE("outline");

    public final String key;

    FocusStyle(String key) {
        this.key = key;
    }
}
