/*
 * Supplies the rows of the program guide table to a RecyclerView, with one row per channel taken
 * from the fragment's ProgramScheduler. Each bound row gets a ProgramGuideAdapter2 that is created
 * lazily and kept in rowHolders at the channel's position. rowHolders must follow the channel
 * count: resetRows rebuilds it with null slots, getRowHolder pads it and fills slots on demand,
 * and updateRows calls onHide on the holders already made. The RecyclerView reference is set on
 * attach and cleared on detach, so the partial refresh methods can rebind on-screen rows only.
 * Without that reference they fall back to a full notify or do nothing.
 */
package app.epg

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideRowGridView
import com.albevo.wave_iptv.R

/**
 * Adapter object
 *
 * Finds the proper data and layout views for the table.
 */
class ProgramGuideAdapter3(
    private val context: Context,
    private val programGuideHolder: ProgramGuideFragment,
    private val secondaryFragment: ProgramGuideFragment?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemActionCallbacks {
    /**
     * Every count and channel lookup goes through this scheduler, so rowHolders indexes match
     * adapter positions only while the channel list is unchanged.
     */
    private val dataSource: ProgramScheduler = programGuideHolder.programScheduler
    /**
     * One slot per channel position; a null slot means no holder has been built yet, and
     * getRowHolder fills it on first use.
     */
    private val rowHolders: ArrayList<ProgramGuideAdapter2?> = ArrayList()
    /**
     * One pool is shared by every row grid (see onCreateViewHolder), so program cells can be
     * reused across rows.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    private var rowHeight = 0
    private val prefs: SharedPreferences
    private var twoLineNames: Boolean
    private var showChannelNumbers: Boolean
    private var textScale: Float
    private var recyclerView: RecyclerView? = null

    init {
        // Caps the pooled views kept under the programguide_item_row view type at the count from
        // resources.
        recycledViewPool.setMaxRecycledViews(R.layout.programguide_item_row, context.resources.getInteger(R.integer.programguide_max_recycled_view_pool_table_item))
        rowHeight = context.resources.getDimensionPixelSize(R.dimen.programguide_program_row_height_with_empty_space)
        prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        // These display options are read only here; nothing in this class rereads them afterwards.
        twoLineNames = prefs.getBoolean("epg_channel_name_two_lines", false)
        showChannelNumbers = prefs.getBoolean("epg_show_channel_numbers", true)
        textScale = AppUtils.getUiTextScale(context)
        // Stable ids depend on getItemId giving each channel the same id at every position.
        setHasStableIds(true)
        resetRows()
    }

    // MARK: - Adapter

    override fun getItemId(position: Int): Long {
        // A position with no channel gets the id -1.
        val channel = dataSource.getChannel(position) ?: return -1
        // Assumes every channel is a SimpleChannel. Two channel ids with equal hash codes get the
        // same stable id.
        return (channel as SimpleChannel).id.hashCode().toLong()
    }

    override fun getItemCount(): Int = dataSource.channels.size

    /**
     * There is only one view type, and it is the layout id itself, so onCreateViewHolder can
     * inflate viewType directly.
     */
    override fun getItemViewType(position: Int): Int = R.layout.programguide_item_row

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The reference lets the refresh methods walk visible children; playing state is applied
        // at once to rows already shown.
        this.recyclerView = recyclerView
        attachFragmentData()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // The reference is cleared only when it is the same view, so a detach from another
        // RecyclerView keeps the current one.
        if (this.recyclerView === recyclerView) {
            this.recyclerView = null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflate your view.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)

        // Set up the programmatically controlled views.
        val row: ProgramGuideRowGridView = view.findViewById(R.id.row)
        // The inner grid takes cells from the adapter-wide pool instead of keeping its own.
        row.setRecycledViewPool(recycledViewPool)

        // Put it in the view holder.
        return ProgramGuideRowViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val rowViewHolder = holder as ProgramGuideRowViewHolder
        val channel = dataSource.getChannel(position)
        // A missing channel clears the row, but the height is still set so row spacing stays
        // uniform.
        if (channel === null) {
            rowViewHolder.unbind(textScale, twoLineNames)
            rowViewHolder.setRowHeight(rowHeight)
            return
        }
        // getRowHolder returns null for positions outside the current channel count.
        val rowHolder = getRowHolder(position)
        if (rowHolder == null) {
            rowViewHolder.unbind(textScale, twoLineNames)
            rowViewHolder.setRowHeight(rowHeight)
            return
        }
        // With numbers on, position 4 is shown as channel 5.
        val channelName = getChannelName(channel, position, showChannelNumbers)
        rowViewHolder.bind(channel, rowHolder, programGuideHolder, twoLineNames, channelName, textScale)
        rowViewHolder.setRowHeight(rowHeight)
    }

    /**
     * Rebinds only the visible holders in place: it pushes channel data and refreshes each row's
     * inner adapter. When no RecyclerView is attached, it falls back to notifyDataSetChanged.
     */
    fun refreshVisibleRows() {
        val rv = recyclerView
        if (rv === null) {
            notifyDataSetChanged()
            return
        }
        var updated = 0
        for (i in 0 until rv.childCount) {
            val child = rv.getChildAt(i) ?: continue
            val holder = rv.getChildViewHolder(child) as? ProgramGuideRowViewHolder ?: continue
            // NO_POSITION marks holders that are being removed or are not yet laid out; they are
            // skipped.
            val position = holder.getBindingAdapterPosition()
            if (position == RecyclerView.NO_POSITION) continue
            val channel = dataSource.getChannel(position)
            if (channel === null) {
                holder.unbind(textScale, twoLineNames)
                holder.setRowHeight(rowHeight)
                updated++
                continue
            }
            // Rows with no holder are skipped and are not counted as updated.
            val rowHolder = getRowHolder(position) ?: continue
            val channelName = getChannelName(channel, position, showChannelNumbers)
            // Unlike bind, applyChannelData keeps the row's existing holder, which is then told
            // its data changed.
            holder.applyChannelData(channel, twoLineNames, channelName, textScale)
            rowHolder.notifyDataSetChanged()
            holder.setRowHeight(rowHeight)
            updated++
        }
        // If no child was updated (no children, or all were skipped), a full refresh runs instead.
        if (updated == 0) {
            notifyDataSetChanged()
        }
    }

    // MARK: - Rows

    fun updateRows() {
        val channelCount = dataSource.channels.size
        // When the slot count no longer matches the channel count, every slot is rebuilt.
        if (rowHolders.size != channelCount) {
            resetRows()
            return
        }

        // Update any non-null rows.
        var updatedRows = 0
        for (row in rowHolders) {
            if (row == null) {
                continue
            }
            // Each existing holder gets onHide, and updatedRows counts them.
            row.onHide()
            updatedRows += 1
        }
        // A range notify happens only when channels exist but no holder has been built; for
        // example, 10 channels with all slots null gives notifyItemRangeChanged(0, 10).
        if (updatedRows != 0 || channelCount <= 0) {
            return
        }

        notifyItemRangeChanged(0, channelCount)
    }

    /**
     * Rebinds visible rows whose position lies in the inclusive range; for example, 3..5 covers
     * positions 3, 4 and 5. It does nothing when no view is attached or when the range is negative
     * or reversed.
     */
    fun refreshRowRange(startIndex: Int, endIndex: Int) {
        val rv = recyclerView ?: return
        if (startIndex < 0 || endIndex < startIndex) {
            return
        }
        for (i in 0 until rv.childCount) {
            val child = rv.getChildAt(i) ?: continue
            val holder = rv.getChildViewHolder(child) as? ProgramGuideRowViewHolder ?: continue
            val position = holder.getBindingAdapterPosition()
            if (position == RecyclerView.NO_POSITION) continue
            if (position in startIndex..endIndex) {
                val channel = dataSource.getChannel(position)
                if (channel === null) {
                    holder.unbind(textScale, twoLineNames)
                    holder.setRowHeight(rowHeight)
                } else {
                    // A position with no holder is left as it is.
                    val rowHolder = getRowHolder(position) ?: continue
                    val channelName = getChannelName(channel, position, showChannelNumbers)
                    holder.bind(channel, rowHolder, programGuideHolder, twoLineNames, channelName, textScale)
                    holder.setRowHeight(rowHeight)
                }
            }
        }
    }

    /**
     * Drops every existing holder and refills with null slots, so each row is rebuilt for its
     * current channel; e.g. 5 slots and 3 channels leaves 3 empty slots.
     */
    fun resetRows() {
        // Match the number of row holder slots to the channel count.
        val channelCount = dataSource.channels.size
        // The list is empty after clear, so the padding branch always runs and every slot starts
        // as null.
        rowHolders.clear()
        if (rowHolders.size < channelCount) {
            for (i in 0 until (channelCount - rowHolders.size)) {
                rowHolders.add(null)
            }
        } else if (rowHolders.size > channelCount) {
            rowHolders.subList(channelCount, rowHolders.size).clear()
        }

        // Refresh.
        notifyDataSetChanged()
        Log.i(TAG, "Updating program guide with " + channelCount + " channels.")
    }

    fun attachFragmentData() {
        val rv = recyclerView ?: return
        // Runs only when the fragment is a PlayingChannelSource; matchesChannel is then called on
        // it as an EpgFragment.
        val playingSource = programGuideHolder as? PlayingChannelSource ?: return
        for (i in 0 until rv.childCount) {
            val child = rv.getChildAt(i) ?: continue
            val holder = rv.getChildViewHolder(child) as? ProgramGuideRowViewHolder ?: continue
            val channelId = holder.currentChannelId
            // Each visible row's playing flag comes from its current channel id, and its
            // background is redrawn to match.
            holder.isPlaying = (playingSource as EpgFragment).matchesChannel(channelId)
            holder.updateBackground()
        }
    }

    /**
     * Returns null for a negative index or one at or past the channel count. Otherwise it pads
     * rowHolders to the count so the index is valid, then builds and stores a holder if the slot
     * is empty.
     */
    fun getRowHolder(index: Int): ProgramGuideAdapter2? {
        if (index < 0) {
            return null
        }

        // Pad the row holder list up to the channel count.
        val channelCount = dataSource.channels.size
        if (index >= channelCount) {
            return null
        }
        if (rowHolders.size < channelCount) {
            for (i in 0 until (channelCount - rowHolders.size)) {
                rowHolders.add(null)
            }
        }

        // Create a new one if null.
        var rowHolder = rowHolders.getOrNull(index)
        if (rowHolder == null) {
            // The holder gets its row index; secondaryFragment is passed only if it is a
            // ViewActionListener, otherwise null.
            rowHolder = ProgramGuideAdapter2(context.resources, programGuideHolder, index, secondaryFragment as? ViewActionListener)
            rowHolders[index] = rowHolder
        }
        return rowHolder
    }

    override fun onShow() {
    }

    /**
     * onHide from ItemActionCallbacks triggers updateRows; onShow and onReset do nothing.
     */
    override fun onHide() {
        updateRows()
    }

    override fun onReset() {
    }

    // MARK: - Names

    fun getChannelName(channel: com.albevo.wave_iptv.ProgramGuideChannel?, position: Int, showNumbers: Boolean): String? {
        // A null channel gives null. A null or empty name is returned unchanged, with no number
        // added.
        if (channel === null) {
            return null
        }
        val name = (channel as SimpleChannel).name?.toString()
        if (name.isNullOrEmpty()) {
            return name
        }
        if (showNumbers && position >= 0) {
            // The number is the 1-based position, formatted through the numbered-name string
            // resource.
            return context.getString(R.string.epg_channel_numbered_name, position + 1, name)
        }
        return name
    }

    companion object {
        private val TAG: String = ProgramGuideAdapter3::class.java.name
    }
}
