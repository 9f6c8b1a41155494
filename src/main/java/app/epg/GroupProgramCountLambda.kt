package app.epg

import com.albevo.wave_iptv.EpgFragment
import androidx.lifecycle.asFlow
import kotlinx.coroutines.flow.first

/**
 * Waits for the first program count reported for a group within the given bounds.
 */
class GroupProgramCountLambda(
    private val fragment: EpgFragment,
    private val startTime: Long,
    private val endTime: Long,
    private val groupKey: String,
    private val categoryKey: String,
) {

    suspend operator fun invoke(): Any? {
        val dao = fragment.database.epgDao()
        // Suspends until the flow emits a value other than null; if it never does, this call never
        // returns.
        return dao.findSummary(
            groupKey, categoryKey,
            startTime, endTime
        ).asFlow().first { it != null }
    }


}
