package androidx.emoji2.text

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.epg.ChannelHistoryAdapter
import app.epg.ChannelKey
import app.epg.EpgProgressState
import app.epg.FavoritesPanelManager
import app.util.AppUtils
import java.util.Calendar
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
 * 17: the favourites panel's periodic refresh reads the current programme of the visible rows' tvg ids
 * and updates those rows (progress only when the programme is the same).
 * 18: the live player's history panel does the same for its visible channels, then frees its busy flag.
 * 20: the EPG guide's timeline scrolls to the slot of the current half hour.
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
            17 -> refreshFavourites(target as FavoritesPanelManager, arg as List<String>, extra as List<Int>)
            18 -> refreshHistory(target as ChannelHistoryAdapter, arg as List<ChaineTVEntity>, extra as List<Int>)
            20 -> {
                val format = SimpleDateFormat(AppUtils.getTimeFormatPattern(target as Context), Locale.getDefault())
                val now = Calendar.getInstance()
                now.set(Calendar.MINUTE, if (now.get(Calendar.MINUTE) < 30) 0 else 30)
                val slot = format.format(now.time)
                val index = (arg as List<String>).indexOfFirst { it == slot || it.endsWith(" $slot") }
                if (index >= 0) ((extra as RecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
            }
            else -> throw IllegalStateException("l_2 kind $kind is not written yet")
        }
    }

    private fun refreshFavourites(manager: FavoritesPanelManager, tvgIds: List<String>, positions: List<Int>) {
        val programs = manager.getCurrentPrograms(tvgIds)
        Handler(Looper.getMainLooper()).post {
            val activity = manager.activity
            if (activity.isFinishing || activity.isDestroyed) return@post
            val adapter = manager.adapter
            val rows = FavoritesPanelManager.extractChannels(adapter.currentList)
            val offset = if (adapter.getItemViewType(0) == 0) 1 else 0
            for (i in tvgIds.indices) {
                val row = rows.getOrNull(positions[i] - offset) as EpgProgressState? ?: continue
                if (row.channel.tvgId != tvgIds[i]) continue
                val title = row.title
                val start = row.startMillis
                row.update(programs[tvgIds[i]] as EPGEntity?)
                if (title == row.title && start == row.startMillis) {
                    adapter.notifyItemChanged(positions[i], "PAYLOAD_PROGRESS_UPDATE")
                } else {
                    adapter.notifyItemChanged(positions[i])
                }
            }
        }
    }

    private fun refreshHistory(adapter: ChannelHistoryAdapter, channels: List<ChaineTVEntity>, positions: List<Int>) {
        try {
            val activity = adapter.activity ?: return
            val programs = channels.map { activity.getCurrentProgram(it) }
            activity.runOnUiThread {
                for (i in channels.indices) {
                    val row = adapter.currentList.getOrNull(positions[i]) as? ChannelKey ?: continue
                    val progress = row.channelRef ?: continue
                    if (progress.channel !== channels[i]) continue
                    val start = progress.startTime
                    programs[i]?.let { ChannelHistoryAdapter.updateProgramme(progress, it) }
                    if (start == progress.startTime) {
                        adapter.notifyItemChanged(positions[i], ChannelHistoryAdapter.PAYLOAD_PROGRESS_UPDATE)
                    } else {
                        adapter.notifyItemChanged(positions[i])
                    }
                }
            }
        } finally {
            adapter.busy.set(false)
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
