/*
 * Actions a colour button can run in the EPG; prefKey is the value RemoteMappings stores and
 * matches when loading the EPG map.
 */
package app.remote;

public enum EpgAction {
    ADD_CHANNEL_TO_FAVORITES("epg_add_channel_to_favorites"),
    SHOW_PROGRAM_DETAILS("epg_show_program_details"),
    EXIT_APPLICATION("epg_exit_application"),
    ADD_TO_CUSTOM_GROUP("epg_add_to_custom_group");

    public final String prefKey;

    EpgAction(String prefKey) { this.prefKey = prefKey; }
}
