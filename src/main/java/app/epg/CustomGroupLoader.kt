/*
 * Loads the "LIVE" custom groups for the fromTime..toTime window from the fragment's repository
 * and sorts them with SortKeyComparator(6). Any failure is logged and turned into a null result
 * instead of being thrown.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment

class CustomGroupLoader(private val fragment: EpgFragment, private val fromTime: Long, private val toTime: Long) {
    suspend fun run(): Any? {
        return runCatching {
            fragment.customGroupRepository.getCustomGroups(fromTime, toTime, "LIVE")
                .sortedWith(SortKeyComparator(6))
        }.onFailure { throwable ->
            Log.e(
                "com.albevo.wave_iptv.EpgFragment",
                "performEpgAddToCustomGroup: unable to load custom groups",
                throwable
            )
        }.getOrNull()
    }
}
