/*
 * Backs the guide's channel column: it keeps a list of channels and a map from channel id to that
 * channel's current program, and binds each card with its name, its Glide-loaded logo, its
 * program, a background and its listeners. updateData replaces both collections and dispatches a
 * DiffUtil result computed against copies of the old ones. Around the update it records the
 * focused item's stable id and posts it back afterwards. updateProgram changes a single channel
 * and sends a ChannelUpdatePayload, so onBindViewHolder with payloads rebinds only the program and
 * background. Whenever the attached RecyclerView is computing layout, notifications are posted
 * instead of being sent directly. Stable ids come from channel-id hash codes.
 */
package app.epg

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.theme.BaseThemeMode
import androidx.collection.LruCache
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import ui.UiModeHelper
import android.view.KeyEvent
import app.util.AppUtils
import android.view.LayoutInflater

class GridChannelAdapter(
    val context: Context,
    val fragment: EpgFragment,
    val onChannelClickListener: (ProgramGuideSchedule) -> Unit,
    val onChannelLongClickListener: ItemClickListener2
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every lookup casts entries to SimpleChannel, so any other ListItem type here throws
     * ClassCastException at bind or search time.
     */
    val channels = ArrayList<ListItem>()
    /**
     * Keyed by channel id; a channel with no entry binds with a null schedule, and that null is
     * also handed to its click and focus listeners.
     */
    val currentPrograms = LinkedHashMap<String, ProgramGuideSchedule>()
    val iconCache = LruCache<String, Any>(100)
    /**
     * Keyed by the program id as a string and filled only by cacheProgram; it holds at most 500
     * entries and is emptied on detach.
     */
    val epgEntityCache = LruCache<String, EPGEntity>(500)
    /**
     * Shared by every logo load: all variants are disk-cached, and the same placeholder shows
     * while loading and on error.
     */
    val logoRequestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.drawable.programguide_icon_placeholder)
        .error(R.drawable.programguide_icon_placeholder)
    /**
     * The preferences are read once, at construction; later changes only take effect if
     * twoLineNames or showChannelNumbers is reassigned.
     */
    val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
    var twoLineNames = prefs.getBoolean("epg_channel_name_two_lines", false)
    var showChannelNumbers = prefs.getBoolean("epg_show_channel_numbers", true)
    /**
     * Fixed at construction; it picks the inflated layout and forces the gradient background
     * whatever the playing state.
     */
    val classicLayout = UiModeHelper.getThemeMode(context) == BaseThemeMode.CLASSIC
    /**
     * Set in onAttachedToRecyclerView and cleared on detach; used for isComputingLayout checks,
     * for posting deferred work and for finding the focused view.
     */
    var recyclerView: RecyclerView? = null

    /**
     * A channel whose id equals this value is drawn with the playing background, as is any channel
     * fragment.matchesChannel accepts.
     */
    var focusedChannelId: String? = null

    init {
        // getItemId derives ids from channel ids, so a channel keeps its id when the list reorders
        // and RecyclerView can match views across updates.
        setHasStableIds(true)
        Log.d("GridChannelAdapter", "Adapter initialized with Stable IDs enabled.")
    }

    /**
     * Builds an EPGEntity only once per program id; a repeated id returns early, so changes to
     * that program are not reflected until the entry is evicted.
     */
    fun cacheProgram(program: ProgramGuideSchedule) {
        val progId = program.programId.toString()
        if (epgEntityCache[progId] != null) return
        val epgEntity = EPGEntity()
        epgEntity.rowId = program.programId
        epgEntity.title = program.displayTitle
        val millis = program.startsAtMillis
        val n2 = org.threeten.bp.Instant.ofEpochMilli(millis)
        val endMillis = program.endsAtMillis
        val n3 = org.threeten.bp.Instant.ofEpochMilli(endMillis)
        // Both times are written in UTC; for example, epoch millis 0 formats as "19700101000000
        // +0000".
        val g2 = org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(org.threeten.bp.ZoneOffset.UTC)
        epgEntity.startTime = g2.format(n2)
        epgEntity.stopTime = g2.format(n3)
        epgEntity.reminderSet = program.isGap
        val logoUrl = program.channelLogoUrl
        if (logoUrl != null) {
            // For a URL ending in ".../logos/abc.png" the key becomes "abc"; replace removes every
            // ".png" or ".jpg" anywhere in the last segment, and a URL ending in "/" gives an
            // empty key.
            val parts = logoUrl.split("/")
            if (parts.isNotEmpty()) {
                epgEntity.channelKey = parts.last().replace(".png", "").replace(".jpg", "")
            }
        }
        // Whole minutes, truncated: a program lasting 45m30s gives 2,730,000 / 60,000 = 45.
        val durationMinutes = ((endMillis - millis) / 60000L).toInt()
        epgEntity.channelNumber = durationMinutes
        epgEntityCache.put(progId, epgEntity)
    }

    /**
     * Returns null for any out-of-range position, including -1.
     */
    fun getChannelIdAt(position: Int): String? {
        if (position in 0..<channels.size) return (channels[position] as SimpleChannel).channelId
        return null
    }

    /**
     * Linear scan in which the first match wins; -1 means the id is absent.
     */
    fun indexOfChannel(channelId: String): Int {
        for (i in channels.indices) {
            if ((channels[i] as SimpleChannel).channelId == channelId) return i
        }
        return -1
    }

    override fun getItemCount() = channels.size

    /**
     * -1 matches RecyclerView.NO_ID and is returned for out-of-range positions.
     */
    override fun getItemId(position: Int): Long {
        if (position in 0..<channels.size) return (channels[position] as SimpleChannel).channelId.hashCode().toLong()
        return -1L
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Cancels any pending logo load so that a late result cannot land in a reused holder.
     * Glide.with on a destroyed activity throws, so the clear is skipped in that case.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val channelHolder = holder as GridChannelViewHolder
        super.onViewRecycled(channelHolder)
        Log.v("GridChannelAdapter", "View recycled for position: ${channelHolder.adapterPosition}")
        val c = context
        if (c is FragmentActivity && !c.isDestroyed) {
            try {
                Glide.with(c).clear(channelHolder.channelLogo)
            } catch (e: Exception) {
                Log.w(
                    "GridChannelAdapter",
                    "Error clearing Glide request in onViewRecycled",
                    e
                )
            }
        }
        // Resets scale, alpha and focus styling so that a reused view starts unscaled, opaque and
        // unfocused.
        val view = channelHolder.itemView
        view.scaleX = 1f
        view.setScaleY(1f)
        view.setAlpha(1f)
        channelHolder.applyFocusState(false)
    }

    /**
     * Both caches are emptied here, so a reattached adapter rebuilds its EPGEntity entries only as
     * programs arrive again.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
        Log.d("GridChannelAdapter", "Destroying adapter resources (caches)")
        iconCache.evictAll()
        epgEntityCache.evictAll()
    }

    /**
     * viewType is ignored; the single layout is chosen by classicLayout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        Log.v("GridChannelAdapter", "Creating new ViewHolder via inflation")
        if (classicLayout) {
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.grid_channel_item_classic,
                parent,
                false
            )
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.grid_channel_item, parent, false)
        }
        return GridChannelViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindChannelHolder(holder as GridChannelViewHolder, position)
    }

    /**
     * An empty payload list means a full bind. Otherwise each ChannelUpdatePayload rebinds the
     * program only when updateProgram is set, and always recomputes the background. The name and
     * logo are left untouched, and payloads of any other type are ignored.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        val channelHolder = holder as GridChannelViewHolder
        if (payloads.isEmpty()) {
            bindChannelHolder(channelHolder, position)
        } else {
            Log.v("GridChannelAdapter", "Binding ViewHolder with payload for position $position")
            for (payload in payloads) {
                if (payload is ChannelUpdatePayload) {
                    val item = channels[position]
                    val simpleChannel = item as SimpleChannel
                    val schedule = currentPrograms[simpleChannel.channelId]
                    if (payload.updateProgram) {
                        Log.v(
                            "GridChannelAdapter",
                            "Partial update: Updating program info for position $position"
                        )
                        channelHolder.bind(item, schedule)
                        // The click and focus listeners are replaced so that they capture the new
                        // schedule; the long-click and key listeners from the full bind stay.
                        channelHolder.itemView.setOnClickListener(ClickDispatcher(schedule, this, 22))
                        channelHolder.itemView.setOnFocusChangeListener(FocusChangeListener2(channelHolder, position, schedule, this, 2))
                    }
                    // For example, if focusedChannelId is "c5", the card for "c5" shows as playing
                    // even when the fragment does not match it.
                    val isPlaying = (focusedChannelId != null && focusedChannelId == simpleChannel.channelId) || fragment.matchesChannel(
                        simpleChannel.channelId
                    )
                    val bgRes: Int
                    if (channelHolder.adapter.classicLayout) {
                        bgRes = R.drawable.card_background_gradient
                    } else if (isPlaying) {
                        bgRes = R.drawable.grid_channel_playing_background
                    } else {
                        bgRes = R.drawable.grid_channel_card_background
                    }
                    channelHolder.channelCardRoot.setBackgroundResource(bgRes)
                }
            }
        }
    }

    fun bindChannelHolder(holder: GridChannelViewHolder, position: Int) {
        val item = channels[position]
        val channel = item as SimpleChannel
        val schedule = currentPrograms[channel.channelId]
        Log.v("GridChannelAdapter", "Binding ViewHolder for position $position, channel: ${channel.name}")
        val adapter = holder.adapter
        holder.setNameWrapped(adapter.twoLineNames)
        holder.bindChannelName(item, position, R.string.text_chaine_sans_nom)
        val ctxt = adapter.context
        val imageView = holder.channelLogo
        val logoUrl = channel.logoUrl
        // Logos load only through a live FragmentActivity; any other Context, or a null URL, shows
        // the placeholder.
        val isValidContext = ctxt is FragmentActivity && !ctxt.isDestroyed
        if (isValidContext && logoUrl != null) {
            try {
                Glide.with(ctxt).load(logoUrl).apply(adapter.logoRequestOptions).into(imageView)
            } catch (e: Exception) {
                Log.e(
                    "GridChannelAdapter",
                    "Glide error loading logo for ${channel.name}",
                    e
                )
                // Any exception while starting the load falls back to the placeholder.
                imageView.setImageResource(R.drawable.programguide_icon_placeholder)
            }
        } else {
            imageView.setImageResource(R.drawable.programguide_icon_placeholder)
        }
        holder.bind(item, schedule)
        val isPlaying = (focusedChannelId != null && focusedChannelId == channel.channelId) || fragment.matchesChannel(
            channel.channelId
        )
        val bgRes: Int = if (adapter.classicLayout) {
            R.drawable.card_background_gradient
        } else if (isPlaying) {
            R.drawable.grid_channel_playing_background
        } else {
            R.drawable.grid_channel_card_background
        }
        holder.channelCardRoot.setBackgroundResource(bgRes)
        // The user's text size setting scales the card's texts, its height and the logo.
        val styleConfig = AppUtils.getOption(context)
        AppUtils.applyTextScaling(holder.itemView, styleConfig)
        AppUtils.scaleHeight(holder.itemView, styleConfig.scale)
        AppUtils.scaleViewByConfig(holder.channelLogoContainer, styleConfig)
        AppUtils.scaleViewByConfig(imageView, styleConfig)
        // All listeners are rebuilt on every full bind, so each captures the position and schedule
        // from this bind.
        holder.itemView.setOnClickListener(ClickDispatcher(schedule, this, 22))
        holder.itemView.setOnLongClickListener(LongClickHandler(this, holder, 6))
        holder.itemView.setOnFocusChangeListener(
            FocusChangeListener2(
                holder,
                position,
                schedule,
                this,
                2
            )
        )
        // D-pad up/down is delegated to the fragment's sticky focus scrolling.
        holder.itemView.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            // If the card is not a direct child of a RecyclerView at that moment, the key is left
            // unconsumed.
            val rv = holder.itemView.parent as? RecyclerView ?: return@setOnKeyListener false
            when (keyCode) {
                // The fragment's return value decides whether the key is consumed; all other keys,
                // and key-up events, go to the default handling.
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP -> fragment.handleStickyFocusScroll(rv, keyCode)
                else -> false
            }
        }
    }

    /**
     * Tries fallbackIndex first and returns it when the ids match or channel is null; otherwise it
     * scans. Example: a channel that moved from index 3 to 5, with fallback 3, fails the check and
     * is found at 5. A null channel with an out-of-range fallback gives -1.
     */
    fun findChannelPosition(channel: ListItem?, fallbackIndex: Int): Int {
        if (fallbackIndex >= 0 && fallbackIndex < channels.size) {
            val item = channels[fallbackIndex]
            if (channel == null || (item as SimpleChannel).channelId == (channel as SimpleChannel).channelId) {
                return fallbackIndex
            }
        }
        if (channel == null) return -1
        for (i in channels.indices) {
            if ((channels[i] as SimpleChannel).channelId == (channel as SimpleChannel).channelId) return i
        }
        return -1
    }

    /**
     * Setting the same id again does nothing; any change redraws every card because the playing
     * background depends on this value.
     */
    fun setFocusedChannel(newId: String?) {
        if (focusedChannelId == newId) return
        focusedChannelId = newId
        val rv = recyclerView
        // Notifying during a layout pass throws IllegalStateException, so in that case
        // DispatchRunnable3 is posted instead.
        if (rv != null && rv.isComputingLayout) {
            rv.post(DispatchRunnable3(this, 7))
            return
        }
        notifyDataSetChanged()
    }

    fun updateData(newChannels: List<ListItem>, newCurrentPrograms: Map<String, ProgramGuideSchedule>) {
        var focusedItemId: Long? = null
        val rvForFocusCheck = recyclerView
        if (rvForFocusCheck != null) {
            // findFocus may return a view nested inside a card, so the loop climbs parents until
            // it reaches a direct child of the list. If focus lies outside the list, the climb
            // ends at null and no id is recorded.
            var focusedView: View? = rvForFocusCheck.findFocus()
            // Walk up from the focused view to the direct child of the RecyclerView
            while (true) {
                val view = focusedView
                if (view != null && view.parent != rvForFocusCheck) {
                    val parent: ViewParent? = view.parent
                    focusedView = if (parent is View) parent else null
                } else break
            }
            if (focusedView != null) {
                // getChildAdapterPosition gives -1 for a view with no adapter position, for
                // example one being removed, which leads to the warning branch.
                val position = if (recyclerView != null) recyclerView!!.getChildAdapterPosition(focusedView) else null
                if (position != null && position != -1) {
                    focusedItemId = getItemId(position)
                } else {
                    Log.w(
                        "GridChannelAdapter",
                        "updateData - Impossible d'obtenir la position de l'adapter pour l'item view focusé."
                    )
                }
            }
        }
        Log.d(
            "GridChannelAdapter",
            "updateData - Focused Item ID before update: $focusedItemId"
        )

        // Snapshots are needed because the diff compares old against new while channels and
        // currentPrograms are cleared just below.
        val oldChannels = channels.toList()
        val oldPrograms = HashMap(currentPrograms)

        val callback = ChannelDiffCallback(oldChannels, newChannels, oldPrograms, newCurrentPrograms)
        // Passing true lets DiffUtil report moves, so a reordered channel animates instead of
        // being removed and re-inserted.
        val diffResult = DiffUtil.calculateDiff(callback, true)

        // The collections are replaced before the updates are dispatched, so any bind triggered by
        // the dispatch reads the new data.
        channels.clear()
        channels.addAll(newChannels)
        currentPrograms.clear()
        currentPrograms.putAll(newCurrentPrograms)

        for (program in newCurrentPrograms.values) {
            cacheProgram(program)
        }

        val rvForUpdate = recyclerView
        // The same layout-pass restriction as in setFocusedChannel applies; the computed diff is
        // posted in a UiTask.
        if (rvForUpdate != null && rvForUpdate.isComputingLayout) {
            rvForUpdate.post(UiTask(diffResult, this, 15))
        } else {
            diffResult.dispatchUpdatesTo(this)
        }

        // The saved id was taken before the update; the UiTask is posted so it runs after the
        // dispatch above.
        if (focusedItemId != null) {
            val finalFocusedItemId = focusedItemId
            recyclerView?.post(UiTask(this, finalFocusedItemId!!, 16))
        }
    }

    /**
     * An unknown channelId is ignored. A null program removes that channel's entry, so it then
     * binds with a null schedule. Focus state and item id are read before the change.
     */
    fun updateProgram(channelId: String, program: ProgramGuideSchedule?) {
        val position = channels.indexOfFirst { (it as SimpleChannel).channelId == channelId }
        if (position != -1) {
            val holder = recyclerView?.findViewHolderForAdapterPosition(position)
            val wasFocused = holder?.itemView?.hasFocus() ?: false
            val itemId = getItemId(position)
            Log.d(
                "GridChannelAdapter",
                "updateProgram - Updating position: $position, Item ID: $itemId, Had Focus: $wasFocused"
            )
            if (program != null) {
                currentPrograms[channelId] = program
                cacheProgram(program)
            } else {
                currentPrograms.remove(channelId)
            }
            val rv = recyclerView
            // The payload routes the rebind through the partial path. With no RecyclerView
            // attached, the safe call in the else branch does nothing, so only the maps change.
            if (rv != null && !rv.isComputingLayout) {
                notifyItemChanged(position, ChannelUpdatePayload())
            } else {
                recyclerView?.post(androidx.media3.exoplayer.audio.b_2(this, position, 10))
            }
            // Only when the card held focus before the update is a task posted with its stable id.
            if (wasFocused) {
                recyclerView?.post(androidx.media3.exoplayer.audio.c_2(this, itemId, 6))
            }
        }
    }
}
