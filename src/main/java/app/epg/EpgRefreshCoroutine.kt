/*
 * Suspending extension that forwards its arguments to loadEpgData and always passes false as the
 * last flag.
 */
package app.epg

import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment

suspend fun EpgFragment.refreshEpgCoroutine(requestId: Long, channel: LocalDate, group: Long, firstVisible: Long, lastVisible: Long?) {
    loadEpgData(requestId, channel, group, firstVisible, lastVisible, false)
}
