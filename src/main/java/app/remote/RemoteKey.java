/*
 * Remote keys that the player binds to actions, split into short-press and long-press entries that
 * share the same key codes and differ only in the longPress flag. Each entry carries its
 * preference key suffix, the key codes that trigger it and a label resource. RemoteMappings keys
 * the player map by these constants, and findByKeyCode picks the entry for a code and press type.
 */
package app.remote;

import android.view.KeyEvent;

import com.albevo.wave_iptv.R;

public enum RemoteKey {
    DPAD_LEFT("dpad_left", new int[]{KeyEvent.KEYCODE_DPAD_LEFT}, R.string.remote_mapping_key_left_label, false),
    DPAD_RIGHT("dpad_right", new int[]{KeyEvent.KEYCODE_DPAD_RIGHT}, R.string.remote_mapping_key_right_label, false),
    DPAD_DOWN("dpad_down", new int[]{KeyEvent.KEYCODE_DPAD_DOWN, 167}, R.string.remote_mapping_key_down_label, false),
    DPAD_UP("dpad_up", new int[]{KeyEvent.KEYCODE_DPAD_UP, 166}, R.string.remote_mapping_key_up_label, false),
    ENTER_PRIMARY("enter_primary", new int[]{KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER}, R.string.remote_mapping_key_enter_label, false),
    /**
     * With an empty code array this entry is never returned by findByKeyCode; it can be bound to
     * an action but not matched from a key code.
     */
    ENTER_SECONDARY("enter_secondary", new int[]{}, R.string.remote_mapping_key_enter_secondary_label, false),

    DPAD_LEFT_LONG("dpad_left_long", new int[]{KeyEvent.KEYCODE_DPAD_LEFT}, R.string.remote_mapping_key_left_long_label, true),
    DPAD_RIGHT_LONG("dpad_right_long", new int[]{KeyEvent.KEYCODE_DPAD_RIGHT}, R.string.remote_mapping_key_right_long_label, true),
    DPAD_DOWN_LONG("dpad_down_long", new int[]{KeyEvent.KEYCODE_DPAD_DOWN, 167}, R.string.remote_mapping_key_down_long_label, true),
    DPAD_UP_LONG("dpad_up_long", new int[]{KeyEvent.KEYCODE_DPAD_UP, 166}, R.string.remote_mapping_key_up_long_label, true);

    public final String prefKey;
    public final int[] keyCodes;
    public final int labelRes;
    public final boolean longPress;

    RemoteKey(String prefKey, int[] keyCodes, int labelRes, boolean longPress) {
        this.prefKey = prefKey;
        this.keyCodes = keyCodes;
        this.labelRes = labelRes;
        this.longPress = longPress;
    }

    /**
     * Filters by press type before comparing codes, so KEYCODE_DPAD_LEFT gives DPAD_LEFT for a
     * short press and DPAD_LEFT_LONG for a long one; returns null when nothing matches.
     */
    public static RemoteKey findByKeyCode(int keyCode, boolean longPress) {
        for (RemoteKey key : values()) {
            if (key.longPress == longPress) {
                for (int code : key.keyCodes) {
                    if (code == keyCode) return key;
                }
            }
        }
        return null;
    }
}
