package app.epg

/**
 * Merged deferred UI action: [kind] selects what is done with [target]. Kinds other than 7 run
 * through [DispatchRunnable], which holds their branches.
 */
class DispatchRunnable3(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // The grid was busy laying out when the focused channel changed: redraw it now.
            7 -> (target as GridChannelAdapter).notifyDataSetChanged()
            // The series rating of the player's info panel could not be read: its row is hidden.
            19 -> (target as android.view.View).visibility = android.view.View.GONE
            // The other kinds are the first commit's DispatchRunnable branches.
            else -> DispatchRunnable(target!!, kind).run()
        }
    }
}
