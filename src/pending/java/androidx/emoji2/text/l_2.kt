package androidx.emoji2.text

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

/**
 * Posted actions chosen by [kind] on [target] with [arg] and [extra].
 * 27: the guide moves focus onto the programme at the index of the row (an Ref.IntRef), or onto
 * the channel's row view when that programme is not laid out.
 * Kinds 17 (ChannelFavTask), 18 (VisibleRangeTask) and 21 (EpgLoadTask3) are not written yet.
 */
class l_2(
    @JvmField val target: Any?,
    @JvmField val arg: Any?,
    @JvmField val extra: Any?,
    @JvmField val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            27 -> {
                val row = target as RecyclerView
                val index = (arg as Ref.IntRef).element
                val programView = row.findViewHolderForAdapterPosition(index)?.itemView
                if (programView != null && programView.requestFocus()) return
                (extra as View?)?.requestFocus()
            }
            else -> throw IllegalStateException("l_2 kind $kind is not written yet")
        }
    }
}
