/*
 * Four colour keys of a remote, each tying a preference key suffix, the raw key codes that trigger
 * it, a label string and a display colour. RemoteMappings keys its panel and EPG maps by these
 * constants and builds stored preference names from prefKey.
 */
package app.remote;

import com.albevo.wave_iptv.R;

public enum ColorButton {
    RED("red", new int[]{183}, R.string.remote_mapping_color_red, R.color.remote_button_red),
    GREEN("green", new int[]{184}, R.string.remote_mapping_color_green, R.color.remote_button_green),
    YELLOW("yellow", new int[]{185}, R.string.remote_mapping_color_yellow, R.color.remote_button_yellow),
    BLUE("blue", new int[]{186}, R.string.remote_mapping_color_blue, R.color.remote_button_blue);

    public final String prefKey;
    public final int[] keyCodes;
    public final int labelRes;
    public final int colorRes;

    ColorButton(String prefKey, int[] keyCodes, int labelRes, int colorRes) {
        this.prefKey = prefKey;
        this.keyCodes = keyCodes;
        this.labelRes = labelRes;
        this.colorRes = colorRes;
    }

    /**
     * Scans in declaration order and returns the first button listing the code, or null when none
     * does, so callers must handle keys that are not colour buttons.
     */
    public static ColorButton findByKeyCode(int keyCode) {
        for (ColorButton button : values()) {
            for (int code : button.keyCodes) {
                if (code == keyCode) return button;
            }
        }
        return null;
    }
}
