/*
 * Adapts one channel's programmes from the ProgramScheduler into RecyclerView rows, holding only a
 * row count and the current channel id. onReset and onHide both read the channel at channelIndex,
 * fetch its programme count, swap in the new count under the adapter's lock, and then send the
 * narrowest change notification they can. Binding and id lookups fetch each programme by position
 * on demand. A programme without its own id gets a stable id derived from its content.
 */
package app.epg

import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.R

class ProgramGuideAdapter2(
    res: Resources,
    private val programGuideFragment: ProgramGuideFragment,
    private val channelIndex: Int,
    private val clickListener: ViewActionListener?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemActionCallbacks {
    private val logTag = "ProgramGuideListAdapter"
    private val programRepository: ProgramScheduler = programGuideFragment.programScheduler
    private val noProgramText = res.getString(R.string.programguide_title_no_program)
    /**
     * Guarded by synchronized(this) on every read and write, so a bind's bounds check and the
     * count update do not interleave.
     */
    private var programCount = 0
    private var currentChannelId = ""

    init {
        // Stable ids must be enabled before any observer is registered, so this happens in init.
        // onReset then loads the first count.
        setHasStableIds(true)
        onReset()
    }

    override fun onShow() {
    }

    private fun notifyChanges(oldCount: Int, newCount: Int, oldChannelId: String, newChannelId: String) {
        // Example for the same channel: going from 5 to 8 rows marks rows 0 to 4 changed and
        // inserts 3 rows at position 5. Going from 8 to 5 marks rows 0 to 4 changed and removes 3
        // rows at position 5. A channel change falls back to notifyDataSetChanged. An unchanged
        // count of 0 on the same channel sends nothing.
        if (oldChannelId != newChannelId || oldCount != newCount || newCount <= 0) {
            if (oldChannelId != newChannelId || oldCount != newCount) {
                if (oldChannelId == newChannelId && oldCount < newCount) {
                    if (oldCount > 0) {
                        notifyItemRangeChanged(0, oldCount)
                    }
                    notifyItemRangeInserted(oldCount, newCount - oldCount)
                } else if (oldChannelId == newChannelId && oldCount > newCount) {
                    if (newCount > 0) {
                        notifyItemRangeChanged(0, newCount)
                    }
                    notifyItemRangeRemoved(newCount, oldCount - newCount)
                } else {
                    notifyDataSetChanged()
                }
            }
        } else {
            notifyItemRangeChanged(0, newCount)
        }
    }

    /**
     * Does the same work as onReset. The difference is that a null channel is skipped silently and
     * errors are only printed.
     */
    override fun onHide() {
        try {
            val channel = programRepository.getChannel(channelIndex)
            if (channel != null) {
                val oldChannelId = currentChannelId
                // The old count is read under the lock. The repository query runs outside it, so
                // the lock is not held during that call.
                val oldCount = synchronized(this) { programCount }
                currentChannelId = (channel as com.albevo.wave_iptv.ProgramGuideChannel).id
                val newCount = programRepository.getProgramCount(currentChannelId)
                synchronized(this) { programCount = newCount }
                notifyChanges(oldCount, newCount, oldChannelId, currentChannelId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onReset() {
        try {
            val channel = programRepository.getChannel(channelIndex)
            if (channel != null) {
                val oldChannelId = currentChannelId
                val oldCount = synchronized(this) { programCount }
                currentChannelId = (channel as com.albevo.wave_iptv.ProgramGuideChannel).id
                val newCount = programRepository.getProgramCount(currentChannelId)
                synchronized(this) { programCount = newCount }
                notifyChanges(oldCount, newCount, oldChannelId, currentChannelId)
            } else {
                Log.e(logTag, "Canal null pour l'index: $channelIndex")
            }
        } catch (e: Exception) {
            Log.e(logTag, "Erreur lors de la mise à jour des programmes", e)
        }
    }

    override fun getItemCount(): Int = synchronized(this) { programCount }

    override fun getItemId(position: Int): Long {
        try {
            synchronized(this) {
                // Positions outside the current count get NO_ID rather than reaching the
                // repository.
                if (position < 0 || position >= programCount) {
                    return RecyclerView.NO_ID
                }
            }
            val program = programRepository.getProgramOrPlaceholder(position, currentChannelId)
            return if (program.programId >= 0) {
                program.programId
            } else {
                // Génère un ID unique basé sur le contenu et la position
                var result = currentChannelId.hashCode().toLong()
                // Long arithmetic wraps on overflow. Example: a channel hash of 1, start 2, end 3
                // and position 4 gives 33, then 1026, then 31810.
                result = 31 * result + program.startsAtMillis
                result = 31 * result + program.endsAtMillis
                result = 31 * result + position
                result
            }
        } catch (e: Exception) {
            Log.e(logTag, "Erreur lors de la recuperation de l'ID a la position $position", e)
            return RecyclerView.NO_ID
        }
    }

    /**
     * The layout id doubles as the only view type, so onCreateViewHolder can inflate viewType
     * directly.
     */
    override fun getItemViewType(position: Int): Int = R.layout.programguide_item_program_container

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ProgramItemViewHolder
        try {
            // The bounds check and the bind hold the same lock that onHide and onReset use to
            // write the count, so the count cannot change between the check and the bind.
            synchronized(this) {
                if (position >= 0 && position < programCount) {
                    val program = programRepository.getProgramOrPlaceholder(position, currentChannelId)
                    viewHolder.bindSchedule(program, programGuideFragment, noProgramText, clickListener, currentChannelId)
                } else {
                    Log.w(logTag, "Position invalide pour onBindViewHolder: $position")
                }
            }
        } catch (e: Exception) {
            Log.e(logTag, "Erreur lors du binding de la vue à la position $position", e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val viewHolder = ProgramItemViewHolder(itemView)
        // Clips the item and its children to the outline of its background.
        itemView.outlineProvider = ViewOutlineProvider.BACKGROUND
        itemView.clipToOutline = true
        return viewHolder
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as ProgramItemViewHolder
        // Clears the listeners, the tag and the bound schedule so a recycled view keeps no
        // reference to its previous programme and fires none of its old actions.
        viewHolder.guideItemView?.setOnClickListener(null)
        viewHolder.guideItemView?.setOnLongClickListener(null)
        viewHolder.guideItemView?.setTag(null)
        viewHolder.guideItemView?.boundSchedule = null
    }


}
