/*
 * Dialog list click listener with two modes chosen by constructor. Mode 0 passes the picked item
 * to the more-info activity through the holder, ignoring clicks made before guardTime. Mode 1
 * launches RepositoryUpdateCoroutine on the activity's lifecycle scope, with guardTime and the
 * picked color's hex. It runs GroupEntryPredicate when that job ends.
 */
package app.epg

import android.content.DialogInterface
import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import app.content.GroupEntryPredicate
import app.customgroups.ColorOption
import app.customgroups.RepositoryUpdateCoroutine
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import coroutines.CoroutineBuilders
import scheduling.IoDispatcher

class DialogClickHandler : DialogInterface.OnClickListener {
    private val target: Any?
    private val guardTime: Long
    /**
     * 0 comes from the ContentMoreInfoActivity constructor and 1 from the
     * CustomGroupManagementActivity one.
     */
    private val kind: Int
    private val items: List<Any>?

    constructor(
        activity: ContentMoreInfoActivity,
        guardTime: Long,
        items: List<Any>,
        target: MoreInfoHolder
    ) {
        this.kind = 0
        this.guardTime = guardTime
        this.items = items
        this.target = target
    }

    constructor(items: List<Any>, target: CustomGroupManagementActivity, guardTime: Long) {
        this.kind = 1
        this.items = items
        this.target = target
        this.guardTime = guardTime
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                var allow = true
                // guardTime is compared against uptimeMillis, so it must be given in that time
                // base; a value of 0 or less turns the check off.
                val now = SystemClock.uptimeMillis()
                // Clicks before the guard time are ignored
                if (guardTime > 0 && now < guardTime) {
                    allow = false
                }
                // An index outside the list is dropped instead of throwing.
                if (allow && which in items!!.indices) {
                    val option = items[which]
                    val host = target as MoreInfoHolder
                    host.activity.onOptionPicked(option)
                }
            }
            else -> {
                val activity = target as CustomGroupManagementActivity
                // An index past the list gives null, and the update still runs with a null hex; an
                // item that is not a ColorOption throws ClassCastException.
                val selected = items!!.getOrNull(which) as ColorOption?
                val hex = selected?.hex
                // The completion handler runs whether the job completed, failed or was cancelled.
                CoroutineBuilders.launch(
                    activity.lifecycleScope,
                    IoDispatcher.instance,
                    RepositoryUpdateCoroutine(activity, guardTime, hex, null)
                ).invokeOnCompletion(
                    GroupEntryPredicate(activity, guardTime)
                )
            }
        }
        return
    }
}
