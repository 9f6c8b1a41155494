/*
 * Builds the three binding maps the remote uses: colour buttons to panel actions, colour buttons
 * to EPG actions, and player keys to actions. The static default maps are filled once in the
 * static block; each loader copies its default map and overlays strings read from the
 * "remote_control_mapping" preferences, swapping bindings so an action stays on one key.
 * saveMappings writes the default maps to those preferences, and the inverse player lookup is
 * rebuilt from loadPlayerMap on every call. All public methods are static synchronized, so they
 * share the class lock.
 */
package app.remote;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;
import java.util.Map;

public abstract class RemoteMappings {

    /**
     * Public and mutable; the loaders copy it, so changes to a loaded map never reach it, but
     * writes to this field change what later loads and saveMappings start from.
     */
    public static final EnumMap<ColorButton, RemoteAction> defaultPanelMap = new EnumMap<>(ColorButton.class);
    public static final EnumMap<ColorButton, EpgAction> defaultEpgMap = new EnumMap<>(ColorButton.class);
    public static final EnumMap<RemoteKey, RemoteAction> defaultPlayerMap =
            new EnumMap<>(RemoteKey.class);

    static {
        defaultPanelMap.put(ColorButton.RED, RemoteAction.SHOW_FAVORITES_PANEL);
        defaultPanelMap.put(ColorButton.GREEN, RemoteAction.SHOW_HISTORY_PANEL);
        defaultPanelMap.put(ColorButton.YELLOW, RemoteAction.ADD_CURRENT_TO_FAVORITES);
        defaultPanelMap.put(ColorButton.BLUE, RemoteAction.SHOW_ADVANCED_CONTROLS);

        defaultEpgMap.put(ColorButton.RED, EpgAction.EXIT_APPLICATION);
        defaultEpgMap.put(ColorButton.GREEN, EpgAction.SHOW_PROGRAM_DETAILS);
        defaultEpgMap.put(ColorButton.YELLOW, EpgAction.ADD_CHANNEL_TO_FAVORITES);
        defaultEpgMap.put(ColorButton.BLUE, EpgAction.ADD_TO_CUSTOM_GROUP);

        defaultPlayerMap.put(RemoteKey.DPAD_LEFT, RemoteAction.SHOW_CURRENT_PROGRAM_DETAILS);
        defaultPlayerMap.put(RemoteKey.DPAD_RIGHT, RemoteAction.SHOW_PROGRAM_LIST);
        defaultPlayerMap.put(RemoteKey.DPAD_DOWN, RemoteAction.CHANNEL_PREVIOUS);
        defaultPlayerMap.put(RemoteKey.DPAD_UP, RemoteAction.CHANNEL_NEXT);
        defaultPlayerMap.put(RemoteKey.ENTER_PRIMARY, RemoteAction.SHOW_CONTROLS_PANEL);
        defaultPlayerMap.put(RemoteKey.ENTER_SECONDARY, RemoteAction.SHOW_EPG_PANEL);

        // Long-press defaults
        defaultPlayerMap.put(RemoteKey.DPAD_LEFT_LONG, RemoteAction.RETURN_TO_LAST_CHANNEL);
        defaultPlayerMap.put(RemoteKey.DPAD_RIGHT_LONG, RemoteAction.SHOW_QUALITY_CHOOSER);
        defaultPlayerMap.put(RemoteKey.DPAD_DOWN_LONG, RemoteAction.SHOW_FAVORITES_PANEL);
        defaultPlayerMap.put(RemoteKey.DPAD_UP_LONG, RemoteAction.OPEN_GLOBAL_SEARCH);
    }

    public static synchronized EnumMap<ColorButton, RemoteAction> loadPanelMap(Context context) {
        // Copying the defaults means a button with no stored value, or with a value no action
        // matches, keeps its default binding.
        EnumMap<ColorButton, RemoteAction> map = new EnumMap<>(defaultPanelMap);
        SharedPreferences prefs = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE);

        for (ColorButton button : ColorButton.values()) {
            // The preference name is "button_" plus the button's prefKey, e.g. "button_red"; the
            // EPG and player loaders use their own prefixes.
            String saved = prefs.getString("button_" + button.prefKey, null);

            // The "__none__" marker unbinds the button outright, unlike a missing value, which
            // leaves the default in place.
            if ("__none__".equals(saved)) {
                map.remove(button);
                continue;
            }

            RemoteAction action = null;
            if (saved != null) {
                for (RemoteAction a : RemoteAction.values()) {
                    if (a.prefKey.equals(saved)) { action = a; break; }
                }
            }
            if (action == null) continue;

            ColorButton duplicate = null;
            // EnumMap iterates in ordinal order, so this finds the first button now holding the
            // requested action, possibly this button itself.
            for (Map.Entry<ColorButton, RemoteAction> entry : map.entrySet()) {
                if (entry.getValue() == action) { duplicate = entry.getKey(); break; }
            }
            // Swap rather than duplicate: a stored "show_favorites_panel" for GREEN finds RED
            // holding it, so RED takes GREEN's old SHOW_HISTORY_PANEL and GREEN gets
            // SHOW_FAVORITES_PANEL; had GREEN no action, RED would be unbound instead. This keeps
            // each action on at most one button.
            if (duplicate != button) {
                RemoteAction buttonOldAction = map.get(button);
                if (duplicate != null) {
                    if (buttonOldAction != null) {
                        map.put(duplicate, buttonOldAction);
                    } else {
                        map.remove(duplicate);
                    }
                }
                map.put(button, action);
            }
        }
        return map;
    }

    /**
     * Same overlay and swap as loadPanelMap, over defaultEpgMap with "epg_button_" preference
     * names.
     */
    public static synchronized EnumMap<ColorButton, EpgAction> loadEpgMap(Context context) {
        EnumMap<ColorButton, EpgAction> map = new EnumMap<>(defaultEpgMap);
        SharedPreferences prefs = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE);

        for (ColorButton button : ColorButton.values()) {
            String saved = prefs.getString("epg_button_" + button.prefKey, null);

            if ("__none__".equals(saved)) {
                map.remove(button);
                continue;
            }

            EpgAction action = null;
            if (saved != null) {
                for (EpgAction a : EpgAction.values()) {
                    if (a.prefKey.equals(saved)) { action = a; break; }
                }
            }
            if (action == null) continue;

            ColorButton duplicate = null;
            for (Map.Entry<ColorButton, EpgAction> entry : map.entrySet()) {
                if (entry.getValue() == action) { duplicate = entry.getKey(); break; }
            }
            if (duplicate != button) {
                EpgAction buttonOldAction = map.get(button);
                if (duplicate != null) {
                    if (buttonOldAction != null) {
                        map.put(duplicate, buttonOldAction);
                    } else {
                        map.remove(duplicate);
                    }
                }
                map.put(button, action);
            }
        }
        return map;
    }

    /**
     * Same overlay and swap, keyed by RemoteKey with "player_" names; the short and long entries
     * for one physical key are separate map keys, so each can hold its own action.
     */
    public static synchronized EnumMap<RemoteKey, RemoteAction> loadPlayerMap(Context context) {
        EnumMap<RemoteKey, RemoteAction> map = new EnumMap<>(defaultPlayerMap);
        SharedPreferences prefs = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE);

        for (RemoteKey key : RemoteKey.values()) {
            String saved = prefs.getString("player_" + key.prefKey, null);

            if ("__none__".equals(saved)) {
                map.remove(key);
                continue;
            }

            RemoteAction action = null;
            if (saved != null) {
                for (RemoteAction a : RemoteAction.values()) {
                    if (a.prefKey.equals(saved)) { action = a; break; }
                }
            }
            if (action == null) continue;

            // Same swap logic as color buttons: if the action is used by another key, swap
            RemoteKey duplicate = null;
            for (Map.Entry<RemoteKey, RemoteAction> entry : map.entrySet()) {
                if (entry.getValue() == action) { duplicate = entry.getKey(); break; }
            }
            if (duplicate != key) {
                RemoteAction keyOldAction = map.get(key);
                if (duplicate != null) {
                    if (keyOldAction != null) {
                        map.put(duplicate, keyOldAction);
                    } else {
                        map.remove(duplicate);
                    }
                }
                map.put(key, action);
            }
        }
        return map;
    }

    /**
     * Writes the contents of the three static default maps under the same names the loaders read;
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    public static synchronized void saveMappings(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("remote_control_mapping", Context.MODE_PRIVATE).edit();
        for (Map.Entry<ColorButton, RemoteAction> entry : defaultPanelMap.entrySet()) {
            editor.putString("button_" + entry.getKey().prefKey, entry.getValue().prefKey);
        }
        for (Map.Entry<ColorButton, EpgAction> entry : defaultEpgMap.entrySet()) {
            editor.putString("epg_button_" + entry.getKey().prefKey, entry.getValue().prefKey);
        }
        // Iterates every RemoteKey rather than the map, so a key absent from defaultPlayerMap is
        // stored as "__none__", overwriting any earlier stored binding for it, and loads as
        // unbound.
        for (RemoteKey key : RemoteKey.values()) {
            RemoteAction action = defaultPlayerMap.get(key);
            if (action != null) {
                editor.putString("player_" + key.prefKey, action.prefKey);
            } else {
                // Marker for a key with no action
                editor.putString("player_" + key.prefKey, "__none__");
            }
        }
        editor.apply();
    }

    // --- leaf-epg: the player's OK key (app.epg.PlayerActionTask) ---

    /** The player's key to action mapping (the same as loadPlayerMap). */
    public static synchronized EnumMap<RemoteKey, RemoteAction> loadKeyActionMap(Context context) {
        // Takes the class lock again inside loadPlayerMap, which Java's reentrant monitors allow.
        return loadPlayerMap(context);
    }

    /** The inverse of loadKeyActionMap: the key each mapped action is on. */
    public static synchronized EnumMap<RemoteAction, RemoteKey> loadActionKeyMap(Context context) {
        // Rebuilt from the preferences on each call. While the defaults hold distinct actions the
        // loaders keep each action on one key, so no entry is overwritten here; otherwise the key
        // with the highest ordinal would win.
        EnumMap<RemoteAction, RemoteKey> map = new EnumMap<>(RemoteAction.class);
        for (Map.Entry<RemoteKey, RemoteAction> entry : loadPlayerMap(context).entrySet()) {
            map.put(entry.getValue(), entry.getKey());
        }
        return map;
    }
}
