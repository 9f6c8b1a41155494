package app.async.callbacks

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * Deferred work handed to a view, an executor or the UI thread; [kind] tells which, and the four
 * captured values ([a]..[d]) are what that kind was given.
 * 2: the guide's group list settled on a group (after its debounce): the group of playlist [b]
 *    ([c]) is shown, for the day [d] when one is set.
 * Other kinds (0 profile delete, 4 films category, 5 films group, 8 reminder snooze, 11 cloud
 * sync) belong to their screens and are not written here yet.
 */
class EpgApplyTask(
    private val a: Any?,
    private val b: Any?,
    private val c: Any?,
    private val d: Any?,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                val fragment = a as EpgFragment
                val playlistId = b as Long
                val group = c as GroupEntity
                if (!fragment.isAdded) return
                fragment.currentGroupName = group.customName ?: group.originalName ?: ""
                fragment.setSelectedGroupId(group.id)
                fragment.loadChannelsForGroup(group.id, playlistId, d as? org.threeten.bp.LocalDate ?: fragment.selectedDate)
            }
            else -> throw IllegalStateException("EpgApplyTask kind $kind is not written yet")
        }
    }
}
