/*
 * Restores focus in the EPG channel list as a Runnable. It reads the channel id and position
 * through shared Ref holders at run time, so values written after scheduling are still used.
 */
package app.epg

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import java.io.Serializable
import kotlin.jvm.internal.Ref

class DeferredUiUpdate private constructor(
    private val kind: Int,
    private val flag: Boolean,
    private val host: Any?,
    private val view: Any?,
    private val key: Serializable?,
    private val payload: Serializable?
) : Runnable {
    /**
     * Ref.ObjectRef and Ref.IntRef are stored as key and payload, and run() casts them back in
     * that order.
     */
    constructor(rect: Rect, recyclerView: RecyclerView, fragment: EpgFragment, focusedPosition: Ref.IntRef, focusedChannelId: Ref.ObjectRef<*>, flag: Boolean) : this(0, flag, fragment, recyclerView, focusedChannelId as Serializable, focusedPosition as Serializable)

    override fun run() {
        when (kind) {
            0 -> {
                val fragment = host as EpgFragment
                val recyclerView = view as RecyclerView
                val focusedChannelId = key as Ref.ObjectRef<*>
                val focusedPosition = payload as Ref.IntRef
                val currentFocusId = fragment.activity?.currentFocus?.id
                // A restore happens only when the focused view is not the ignored one, a restore
                // is pending and flag is false; the pending flag is cleared only after an actual
                // restore.
                if (currentFocusId != fragment.ignoredFocusViewId && fragment.pendingFocusRestore) {
                    if (!flag) {
                        EpgFragment.restoreFocus(fragment, recyclerView, focusedChannelId.element as String, focusedPosition.element)
                        fragment.pendingFocusRestore = false
                    }
                }
                // Cleared on every run, even when nothing was restored, so a new restore can be
                // scheduled.
                fragment.focusRestoreScheduled = false
            }
        }
    }
}
