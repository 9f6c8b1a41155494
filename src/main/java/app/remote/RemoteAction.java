/*
 * Actions that colour buttons on panels and remote keys in the player can be bound to, each
 * carrying a label string resource and the prefKey text stored in shared preferences.
 * RemoteMappings turns a saved string back into a constant by comparing it with every prefKey, so
 * these strings must stay unique and unchanged for saved bindings to survive.
 */
package app.remote;

import com.albevo.wave_iptv.R;

public enum RemoteAction {
    SHOW_FAVORITES_PANEL(R.string.remote_mapping_action_show_favorites, "show_favorites_panel"),
    SHOW_HISTORY_PANEL(R.string.remote_mapping_action_show_history, "show_history_panel"),
    ADD_CURRENT_TO_FAVORITES(R.string.remote_mapping_action_add_favorite, "add_current_to_favorites"),
    SHOW_ADVANCED_CONTROLS(R.string.remote_mapping_action_show_advanced, "show_advanced_controls"),
    SHOW_CONTROLS_PANEL(R.string.remote_mapping_player_action_show_controls, "show_controls_panel"),
    SHOW_EPG_PANEL(R.string.remote_mapping_player_action_show_epg, "show_epg_panel"),
    SHOW_PROGRAM_LIST(R.string.remote_mapping_player_action_show_program_list, "show_program_list"),
    SHOW_CURRENT_PROGRAM_DETAILS(R.string.remote_mapping_player_action_show_program_details, "show_current_program_details"),
    CHANNEL_NEXT(R.string.remote_mapping_player_action_next_channel, "channel_next"),
    CHANNEL_PREVIOUS(R.string.remote_mapping_player_action_previous_channel, "channel_previous"),
    /**
     * The stored key does not follow the constant name: renaming the constant keeps saved
     * bindings, but changing the string makes the loaders fall back to the default for that key.
     */
    SHOW_QUALITY_CHOOSER(R.string.remote_mapping_player_action_quality_dialog, "show_quality_dialog"),
    RETURN_TO_LAST_CHANNEL(R.string.remote_mapping_player_action_return_previous_channel, "return_to_last_channel"),
    OPEN_GLOBAL_SEARCH(R.string.remote_mapping_player_action_open_search, "open_global_search");

    public final String prefKey;
    public final int labelRes;

    /**
     * Arguments come label first, then prefKey, the reverse of the field order used by the other
     * enums here.
     */
    RemoteAction(int labelRes, String prefKey) {
        this.prefKey = prefKey;
        this.labelRes = labelRes;
    }
}
