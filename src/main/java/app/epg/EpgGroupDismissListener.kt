/*
 * A dialog dismiss listener: when the dialog closes, it asks the EPG fragment to schedule a
 * channel switch to the bound group's id. Both kind branches make that same call.
 */
package app.epg

import android.content.DialogInterface
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

class EpgGroupDismissListener(
    private val fragment: EpgFragment,
    private val group: GroupEntity,
    private val kind: Int,
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> {
                fragment.scheduleChannelSwitch(group.id)
            }
            else -> {
                fragment.scheduleChannelSwitch(group.id)
            }
        }
    }
}
