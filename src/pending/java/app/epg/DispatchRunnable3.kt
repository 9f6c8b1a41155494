package app.epg

/**
 * Merged deferred UI action: [kind] selects what is done with [target]. Kinds not written here
 * throw, so a caller paired with a missing kind fails loudly.
 */
class DispatchRunnable3(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // The grid was busy laying out when the focused channel changed: redraw it now.
            7 -> (target as GridChannelAdapter).notifyDataSetChanged()
            else -> throw IllegalStateException("DispatchRunnable3 kind $kind is not written")
        }
    }
}
