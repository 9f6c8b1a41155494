/*
 * Runs one EPG preload for a playlist group and date while holding a permit of the fragment's
 * refreshJob semaphore. Other failures are logged and dropped. In every case the preloadKey entry
 * is removed from jobsByKey, so that key can be scheduled again.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.withPermit

internal class EpgPreloadScheduler(
    private val fragment: EpgFragment,
    private val playlistId: Long,
    private val groupId: Long,
    private val preloadKey: PreloadRequestKey,
    private val group: LocalDate
) {
    suspend fun run() {
        try {
            fragment.refreshJob.withPermit {
                fragment.preloadEpgForGroup(playlistId, groupId, group)
            }
        } catch (cancelled: CancellationException) {
            // Rethrown so that coroutine cancellation still propagates instead of being logged as
            // a failed preload.
            throw cancelled
        } catch (e: Throwable) {
            android.util.Log.w("com.albevo.wave_iptv.EpgFragment", "scheduleEpgPreload: échec preload (playlist=$playlistId, group=$groupId)", e)
        } finally {
            fragment.jobsByKey.remove(preloadKey)
        }
    }
}
