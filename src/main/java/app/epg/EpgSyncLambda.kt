/*
 * Ignores both lists and reloads the group; the flag is false only when the id equals the default
 * channel id.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class EpgSyncLambda(val fragment: EpgFragment, val value: Long?) : Function2<List<*>, List<*>, Unit> {

    override fun invoke(p1: List<*>, p2: List<*>) {
        fragment.reloadGroup(value, value == null || value != fragment.defaultChannelId)
    }
}
