/*
 * Runs the action picked in a dialog list: kind 0 reads Pair entries and calls their second value,
 * and any other kind runs Runnable entries.
 */
package app.epg

import android.content.DialogInterface

class DialogActionClickListener(private val kind: Int, private val items: ArrayList<out Any?>) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) = when (kind) {
        0 -> {
            // getOrNull makes an out-of-range index yield null, so nothing runs.
            val action = items.getOrNull(i) as Pair<*, *>?
            if (action != null) {
                val run = action.second as (() -> Unit)?
                run?.invoke()
            }
            Unit
        }
        else -> {
            // Out-of-range indexes are ignored rather than throwing.
            if (i in 0 until items.size) (items[i] as Runnable).run()
            Unit
        }
    }
}
