/*
 * Runs a RecordingCheckCoroutine on the IO dispatcher and returns its result. The coroutine is
 * built from the fragment's customGroupRepository, the group id, the fromTime to toTime window,
 * "LIVE" and offset. Repository and id are read before switching dispatchers, and the passed scope
 * is unused.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import app.content.RecordingCheckCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GroupLoadCoroutine(
    @JvmField val fragment: EpgFragment,
    @JvmField val group: GroupEntity,
    @JvmField val fromTime: Long,
    @JvmField val toTime: Long,
    @JvmField val offset: Long
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val repository = fragment.customGroupRepository
        val groupId = group.id
        return withContext(Dispatchers.IO) {
            RecordingCheckCoroutine(repository, groupId, fromTime, toTime, "LIVE", offset)()
        }
    }
}
