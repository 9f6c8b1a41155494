/*
 * Wraps fragment.fetchPrograms as a suspend block, returning its result unchanged for the key and
 * schedule given at construction.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

class EpgFetchLambda(
    private val fragment: EpgFragment,
    private val key: String,
    private val query: ProgramGuideSchedule
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return fragment.fetchPrograms(key, query)
    }
}
