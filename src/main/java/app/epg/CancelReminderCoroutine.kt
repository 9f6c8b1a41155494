/*
 * Cancels one reminder through the fragment's reminder DAO in the caller's coroutine context, then
 * switches to the main thread to refresh the screen. An exception from the cancel or from that
 * refresh is logged, and the error UI update runs instead.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CancelReminderCoroutine internal constructor(
    private val fragment: EpgFragment,
    private val channelId: Long,
    private val reminderId: Long,
) {
    suspend fun run() {
        try {
            fragment.database.reminderDao().cancelReminder(channelId, reminderId)
            withContext(Dispatchers.Main) {
                CancelReminderUiUpdate(fragment).run()
            }
        } catch (e: Exception) {
            Log.e(
                "com.albevo.wave_iptv.EpgFragment",
                "cancelReminderFromZalvoLin: unable to cancel reminder $reminderId",
                e
            )
            withContext(Dispatchers.Main) {
                CancelReminderErrorUiUpdate(fragment).run()
            }
        }
    }
}
