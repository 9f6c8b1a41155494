package app.namerules

import com.albevo.wave_iptv.R

/** Which rows the name rules look at; key is the value of the screen's scope extra. */
enum class PlaylistScope(val labelRes: Int) {
    CHANNEL_CURRENT_PLAYLIST(R.string.name_rules_scope_channel_current_playlist),
    CHANNEL_CURRENT_GROUP(R.string.name_rules_scope_channel_current_group),
    CHANNEL_ALL_PLAYLISTS(R.string.name_rules_scope_channel_all_playlists),
    GROUP_CURRENT_PLAYLIST(R.string.name_rules_scope_group_current_playlist),
    GROUP_ALL_PLAYLISTS(R.string.name_rules_scope_group_all_playlists);

    val key: String get() = name
}
