/*
 * Loads the guide for a time window and set of groups, then hands the result to a completion step
 * on the main thread. A loading flag is published to EpgCache before any work and cleared in the
 * finally block, so it drops back to false whether the load succeeds, finds nothing or throws.
 */
package app.epg

import android.util.Log
import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EpgLoadTask2(private val startTime: Long, private val endTime: Long, private val offset: Long, private val fragment: EpgFragment, private val filter: LocalDate, private val groups: ArrayList<*>, private val forceReload: Boolean) {
    suspend fun run() {
        try {
            EpgCache.publishStateFor(this.startTime, this.endTime, this.filter, this.fragment.cacheModeCode(), true)
            val loadEpgForChannels = this.fragment.loadEpgForChannels(this.startTime, this.groups, this.filter, this.endTime, this.fragment.guideModeCode())
            // The schedule path runs only when at least one channel got entries; if every list is
            // empty, or the map has no channels, programs are loaded directly instead.
            if (loadEpgForChannels.values.any { it.isNotEmpty() }) {
                EpgFragment.fetchScheduleSuspend(this.fragment, this.startTime, this.endTime, this.filter, loadEpgForChannels)
                withContext(Dispatchers.Main) {
                    EpgLoadCompleteCoroutine(fragment, endTime, groups, loadEpgForChannels, filter, forceReload, offset).run()
                }
            } else {
                this.fragment.loadPrograms(this.startTime, this.endTime, this.filter, this.fragment.cacheModeCode(), this.fragment.guideModeCode())
                withContext(Dispatchers.Main) {
                    EpgLoadingStateLambda(fragment, forceReload).run()
                }
            }
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Unable to load EPG data from database!", e)
            withContext(Dispatchers.Main) {
                // The error handler runs on the main thread with the same forceReload flag and end
                // time.
                EpgErrorHandler(forceReload, fragment, e, endTime).invoke(this)
            }
        } finally {
            EpgCache.publishStateFor(this.startTime, this.endTime, this.filter, this.fragment.cacheModeCode(), false)
        }
    }
}
