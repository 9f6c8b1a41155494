package app.namerules

import androidx.annotation.StringRes
import com.albevo.wave_iptv.R

/**
 * Which rows the name rules load (ChannelNameRules.loadRules / loadGroupRules). [key] is the value
 * of the "extra_initial_scope_kind" extra; [labelRes] names the scope on the screen.
 */
enum class PlaylistScope(val key: String, @StringRes val labelRes: Int) {
    CHANNEL_CURRENT_GROUP("CHANNEL_CURRENT_GROUP", R.string.name_rules_scope_channel_current_group),
    CHANNEL_CURRENT_PLAYLIST("CHANNEL_CURRENT_PLAYLIST", R.string.name_rules_scope_channel_current_playlist),
    CHANNEL_ALL_PLAYLISTS("CHANNEL_ALL_PLAYLISTS", R.string.name_rules_scope_channel_all_playlists),
    GROUP_CURRENT_PLAYLIST("GROUP_CURRENT_PLAYLIST", R.string.name_rules_scope_group_current_playlist),
    GROUP_ALL_PLAYLISTS("GROUP_ALL_PLAYLISTS", R.string.name_rules_scope_group_all_playlists),
}
