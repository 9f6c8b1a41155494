/*
 * Confirms a saved reminder with a toast and calls notifyZalvoLinIfVisible, but does nothing when
 * the fragment is not added.
 */
package app.epg

import android.content.Context
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import app.util.AppUtils

class ReminderSetNotifier(private val context: Context, private val fragment: EpgFragment) {
   fun run() {
      if (this.fragment.isAdded()) {
         AppUtils.makeToast(this.context, R.string.reminder_set_success, 0).show()
         EpgFragment.notifyZalvoLinIfVisible(this.fragment)
      }
   }
}
