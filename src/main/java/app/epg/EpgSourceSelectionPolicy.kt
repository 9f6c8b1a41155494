/*
 * Pairs enabled-source order by id with per-local-channel overrides; EMPTY is the instance holding
 * neither.
 */
package app.epg

internal data class EpgSourceSelectionPolicy(
    val enabledSourceOrderById: Map<Long, Int>,
    val overrideByLocalChannelId: Map<Long, com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity>,
) {
    companion object {
        internal val EMPTY = app.epg.EpgSourceSelectionPolicy(emptyMap(), emptyMap())
    }
}
