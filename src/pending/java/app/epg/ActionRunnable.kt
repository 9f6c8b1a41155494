package app.epg

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment

/**
 * Merged deferred action of the guide screens: [kind] selects what is done with [target] and
 * [payload]. Kinds not written here throw, so a caller paired with a missing kind fails loudly.
 */
class ActionRunnable(
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            // A result handed back to the UI thread: it runs only while the fragment is attached.
            13, 15 -> if ((target as Fragment).isAdded) (payload as Runnable).run()
            // The programme refreshed under the focused channel becomes the selected one again.
            22 -> {
                @Suppress("UNCHECKED_CAST")
                (target as EpgFragment).onScheduleSelected(
                    payload as com.albevo.wave_iptv.ProgramGuideSchedule<SimpleProgram>?
                )
            }
            // Puts back the item animator taken off while programmes were swapped in place.
            23 -> (target as RecyclerView).itemAnimator = payload as RecyclerView.ItemAnimator?
            else -> throw IllegalStateException("ActionRunnable kind $kind is not written")
        }
    }
}
