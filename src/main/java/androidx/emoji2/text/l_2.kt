package androidx.emoji2.text

import android.view.View
import app.epg.EpgLoadTask3
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

/**
 * Posted actions chosen by [kind] on [target] with [arg] and [extra].
 * 27: the guide moves focus onto the programme at the index of the row (an Ref.IntRef), or onto
 * the channel's row view when that programme is not laid out.
 * 21: the EPG guide's loader reads one channel's programmes (keyed by its tvg id) into the
 * task's results and widens the task's earliest start and latest end to them.
 * Kinds 17 (ChannelFavTask) and 18 (VisibleRangeTask) are not written yet.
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
            21 -> loadChannelGuide(target as EpgLoadTask3, arg as AppDatabase, extra as ChaineTVEntity)
            else -> throw IllegalStateException("l_2 kind $kind is not written yet")
        }
    }

    private fun loadChannelGuide(task: EpgLoadTask3, db: AppDatabase, channel: ChaineTVEntity) {
        val key = channel.tvgId
        if (key.isNullOrEmpty()) return
        val programs = db.epgDao().findByChannel(channel.playlistId, key)
        val format = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
        synchronized(task) {
            @Suppress("UNCHECKED_CAST")
            (task.results as HashMap<String, List<EPGEntity>>)[key] = programs
            for (program in programs) {
                try {
                    val start = format.parse(program.start)?.time ?: continue
                    val end = format.parse(program.stop)?.time ?: continue
                    if (start < task.earliestStart) task.earliestStart = start
                    if (end > task.latestEnd) task.latestEnd = end
                } catch (e: ParseException) {
                    // An entry with unreadable times is kept but does not move the bounds.
                }
            }
        }
    }
}
