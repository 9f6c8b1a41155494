/*
 * Feeds a RecyclerView grid of TV channels, where each cell shows the channel name and logo, the
 * program airing now with its time range and progress, and the next program looked up through the
 * EpgFragment's programGuideManager. The channels list and the currentPrograms map are the shared
 * state. updateData replaces both and dispatches a DiffUtil result, while updateProgram changes
 * one map entry and sends a ChannelUpdatePayload so only the program views are rebound. Bound
 * cells pass clicks, long clicks, focus and D-pad up/down back to the fragment and listeners,
 * reading the channel again by adapter position at event time. Both update paths note which item
 * holds focus before notifying, then post a request to refocus it by stable ID.
 */
package com.albevo.wave_iptv

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.r_2
import com.albevo.wave_iptv.utils.TimeFormatHelper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the displayed data for a single attached RecyclerView, whose reference lives from
 * onAttachedToRecyclerView to onDetachedFromRecyclerView. Callers push data in only through
 * updateData and updateProgram, which keep the lists and the notifications in step.
 */
class GridChannelAdapter(
    internal val context: Context,
    private val fragment: EpgFragment,
    private val onChannelClickListener: (ProgramGuideSchedule<EpgFragment.SimpleProgram>?) -> Unit, // Callback pour le clic sur un programme
    private val onChannelLongClickListener: OnGridItemLongClickListener
) : RecyclerView.Adapter<GridChannelAdapter.GridChannelViewHolder>() {

    /**
     * Display order of cells: adapter position N is channels[N], so this list must change only
     * together with a notify call or a diff dispatch.
     */
    private val channels: MutableList<ProgramGuideChannel> = mutableListOf()
    /**
     * Current program per channel ID. A missing key and a stored null are both shown as no program
     * when binding.
     */
    private val currentPrograms: MutableMap<String, ProgramGuideSchedule<EpgFragment.SimpleProgram>?> = mutableMapOf()
    /**
     * Set while attached and null afterwards, which makes updateData skip both its focus capture
     * and its focus restore.
     */
    private var recyclerViewRef: RecyclerView? = null

    // --- Optimization: Caches & Glide Options ---
    private val logoUrlCache = w.j<String,String?>(100) // Cache for logo URLs
    /**
     * Keyed by the program ID's string form and filled only by createLightEntity; destroy empties
     * it together with logoUrlCache.
     */
    private val epgLightCache = w.j<String, EPGEntity>(500) // Cache: ProgramID -> EPGEntity light

    /**
     * Built once and shared by every logo load. The placeholder drawable passed to two of these
     * calls is the same one the adapter sets itself when a load can't start or throws.
     */
    private val glideOptions = j5.g_2()
        .d(u4.l_2.b)
        .m(R.drawable.programguide_icon_placeholder)
        .f(R.drawable.programguide_icon_placeholder) as j5.g_2

    /**
     * Lets the host decide what a long click does. The Boolean it returns is passed straight back
     * as the view's long-click result, so true consumes the event. The adapter only calls it with
     * a channel it has found.
     */
    interface OnGridItemLongClickListener {
        fun onGridItemLongClicked(anchorView: View, channel: ProgramGuideChannel?, program: ProgramGuideSchedule<EpgFragment.SimpleProgram>?): Boolean
    }
    
    init {
        // Stable IDs let updateProgram find the cell again with findViewHolderForItemId after a
        // rebind. getItemId derives them from the channel ID.
        setHasStableIds(true) // Enable RecyclerView optimizations for IDs
        Log.d("GridChannelAdapter", "Adapter initialized with Stable IDs enabled.")
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so the update methods can check isComputingLayout, post deferred work, and find the
        // focused and the rebound cells.
        recyclerViewRef = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerViewRef = null
        // Calls destroy, so both caches are empty if the adapter is attached again.
        destroy() // Cleanup caches
    }

    /**
     * An inner class, so it reads the adapter's channels, currentPrograms and context directly. It
     * looks up every child view once at creation, and later binds only change text, visibility and
     * animation on those views.
     */
    inner class GridChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Views de la section "Chaîne"
        val channelLogo: ImageView = itemView.findViewById(R.id.channel_logo)
        val channelName: TextView = itemView.findViewById(R.id.channel_name)

        // Views de la section "Programme actuel"
        val currentProgramSection: View = itemView.findViewById(R.id.current_program_section)
        val currentProgramBadge: TextView = itemView.findViewById(R.id.current_program_badge)
        val programTitle: TextView = itemView.findViewById(R.id.program_title)
        val programTimeContainer: View = itemView.findViewById(R.id.program_time_container)
        val programTime: TextView = itemView.findViewById(R.id.program_time)
        val programProgress: ProgressBar = itemView.findViewById(R.id.program_progress)
        val liveIndicator: TextView = itemView.findViewById(R.id.live_indicator)

        // Views de la section "Programme suivant"
        val nextProgramDivider: View = itemView.findViewById(R.id.next_program_divider)
        val nextProgramSection: View = itemView.findViewById(R.id.next_program_section)
        val nextProgramTitle: TextView = itemView.findViewById(R.id.next_program_title)
        val nextProgramTimeContainer: View = itemView.findViewById(R.id.next_program_time_container)
        val nextProgramTime: TextView = itemView.findViewById(R.id.next_program_time)

        // Marquee settings
        init {
             // Marquee is set up on both texts but left off. The text scrolls only while
             // isSelected is true, which updateMarquee ties to focus, and a repeat limit of -1
             // makes it loop without end.
             channelName.isSelected = false
             channelName.ellipsize = android.text.TextUtils.TruncateAt.MARQUEE
             channelName.marqueeRepeatLimit = -1
             channelName.isSingleLine = true

             programTitle.isSelected = false
             programTitle.ellipsize = android.text.TextUtils.TruncateAt.MARQUEE
             programTitle.marqueeRepeatLimit = -1
             programTitle.isSingleLine = true
        }

        /**
         * Loaded on first use, then reused for every fade of this holder's next-program section.
         */
        private val fadeInAnimation by lazy { 
            AnimationUtils.loadAnimation(context, R.anim.livetv_next_program_fade_in) 
        }

        /**
         * Called from the focus listener, at the end of updateProgramInfo, and with false on
         * recycle, so only the focused cell scrolls its texts.
         */
        fun updateMarquee(hasFocus: Boolean) {
            channelName.isSelected = hasFocus
            programTitle.isSelected = hasFocus
        }

        /**
         * Full bind: name, logo, then program info. updateProgramInfo writes the name again with a
         * different fallback string, so its text is the one that stays.
         */
        fun bind(channel: ProgramGuideChannel, program: ProgramGuideSchedule<EpgFragment.SimpleProgram>?) {
            channelName.text = channel.name?.toString() ?: context.getString(R.string.text_chaine_sans_nom)
            loadChannelLogo(channel)
            updateProgramInfo(channel, program)
        }

        // --- Helper: Load Logo with Glide ---
        private fun loadChannelLogo(channel: ProgramGuideChannel) {
             // The placeholder is shown when the URL is null, when the context is not a
             // FragmentActivity, when the activity is destroyed, or when building the request
             // throws.
             val logoUrl = channel.logoUrl
             
             // Safety Checks for FragmentActivity
             if (context is FragmentActivity && !context.isDestroyed && logoUrl != null) {
                  try {
                      val activity = context as FragmentActivity
                      // The activity, the logo URL, glideOptions and channelLogo go through the
                      // chain in that order. Only an exception thrown during this call reaches the
                      // catch below.
                      com.bumptech.glide.c_2.b(activity)
                          .e(activity)
                          .c(logoUrl)
                          .a(glideOptions)
                          .G(channelLogo)
                  } catch (e: Exception) {
                      Log.e("GridChannelAdapter", "Glide error loading logo for ${channel.name}", e)
                      channelLogo.setImageResource(R.drawable.programguide_icon_placeholder)
                  }
              } else {
                  channelLogo.setImageResource(R.drawable.programguide_icon_placeholder)
             }
        }
        
        // --- Helper: Update Progress ---
        private fun updateProgramProgress(program: ProgramGuideSchedule<EpgFragment.SimpleProgram>) {
             // The range check is half-open: the bar shows from the start millisecond up to, but
             // not including, the end, so at the exact end time the bar is hidden.
             val now = System.currentTimeMillis()
             if (now in program.startsAtMillis until program.endsAtMillis) {
                 // En direct
                 val totalDuration = program.endsAtMillis - program.startsAtMillis
                 if (totalDuration > 0) {
                     val elapsedDuration = now - program.startsAtMillis
                     // Elapsed share in whole percent. For a program from 20:00 to 21:00 checked
                     // at 20:15, that is 15 of 60 minutes, 0.25 × 100 = 25. toInt truncates, so
                     // 59.9 shows as 59.
                     val progress = ((elapsedDuration.toFloat() / totalDuration) * 100).toInt()
                     programProgress.progress = progress.coerceAtMost(100)
                     programProgress.visibility = View.VISIBLE // Afficher seulement si live
                 } else {
                      programProgress.progress = 0
                      programProgress.visibility = View.VISIBLE
                 }
             } else {
                 programProgress.visibility = View.GONE // Pas en direct ou terminé
             }
        }

        // --- Helper: Find Next Program ---
        private fun findNextProgram(channelId: String?, currentProgramEndMillis: Long): ProgramGuideSchedule<EpgFragment.SimpleProgram>? {
             // Returns the first schedule in index order whose start is at or after the current
             // program's end. With schedules at 21:00 and 22:00 and a current end of 21:00, it
             // picks 21:00 because the test is >=. That first match is the true next program only
             // if the manager keeps schedules ordered by start. It returns null for a null ID, a
             // channel not in channels, no EpgFragment among the activity's fragments, nothing
             // starting late enough, or an exception from the manager.
             if (channelId == null) return null
             
             // Retrieve the fragment from the activity's FragmentManager
             val programGuideFragment = (context as? FragmentActivity)
                                            ?.supportFragmentManager
                                            ?.fragments
                                            ?.find { it is EpgFragment }
                                            as? EpgFragment

             // Used only as a membership check; the index itself is not passed on.
             val channelIndex = channels.indexOfFirst { it.id == channelId }
             
             if (programGuideFragment != null && channelIndex != -1) {
                 return try {
                     // The scan restarts from index 0 on every bind, so its cost grows with the
                     // channel's schedule count.
                     val schedulesCount = programGuideFragment.programGuideManager.getSchedulesCount(channelId)
                     var nextProgramIndex = -1
                     // Find the first program starting at or after the current end time
                     for (i in 0 until schedulesCount) {
                         val schedule = programGuideFragment.programGuideManager.getScheduleForChannelIdAndIndex(channelId, i)
                         if (schedule.startsAtMillis >= currentProgramEndMillis) {
                             nextProgramIndex = i
                             break
                         }
                     }
                     if (nextProgramIndex != -1 && nextProgramIndex < schedulesCount) {
                         programGuideFragment.programGuideManager.getScheduleForChannelIdAndIndex(channelId, nextProgramIndex)
                     } else null
                 } catch (e: Exception) {
                     Log.e("GridChannelAdapter", "Erreur dans findNextProgram pour channelId $channelId", e)
                     null
                 }
             }
             return null
        }


        /**
         * Shared by full binds and payload rebinds, so each branch sets the visibility of every
         * view it owns, because a reused holder keeps the previous channel's state. A gap program
         * and a null program both take the no-info branch.
         */
        fun updateProgramInfo(channel: ProgramGuideChannel?, program: ProgramGuideSchedule<EpgFragment.SimpleProgram>?) {
            channelName.text = channel?.name?.toString() ?: context.getString(R.string.text_chaine_inconnue) // Chaîne de secours

            if (program != null && !program.isGap) {
                // Programme actuel existe et n'est pas un trou
                programTitle.text = program.displayTitle?.takeIf { it.isNotEmpty() }
                    ?: context.getString(R.string.programguide_no_info)

                // A new formatter is built on each call from TimeFormatHelper's pattern and the
                // device zone, so a changed time setting shows at the next rebind. It is reused
                // below for the next program's range.
                val timeFormat = SimpleDateFormat(TimeFormatHelper.getTimeFormat(context), Locale.getDefault()).apply{
                    timeZone = java.util.TimeZone.getDefault()
                }
                val timeStr = "${timeFormat.format(Date(program.startsAtMillis))} - ${timeFormat.format(Date(program.endsAtMillis))}"
                programTime.text = timeStr

                // Assurer la visibilité pour "en programme"
                currentProgramSection.visibility = View.VISIBLE
                programTimeContainer.visibility = View.VISIBLE

                // La ProgressBar et le badge "Live" dépendent si l'heure actuelle est dans la plage du programme
                val now = System.currentTimeMillis()
                // The same half-open test as updateProgramProgress. A program that hasn't started
                // or has ended keeps its time range but shows no badge and no bar.
                if (now in program.startsAtMillis until program.endsAtMillis) {
                    currentProgramBadge.visibility = View.VISIBLE // Supposer qu'il s'agit d'un programme en direct si c'est l'actuel
                    updateProgramProgress(program) // Calculer la progression maintenant
                } else {
                    // Hors de la plage du programme
                    currentProgramBadge.visibility = View.GONE
                    programProgress.visibility = View.GONE
                }

                // ---- Programme suivant ----
                 val nextProgram = findNextProgram(channel?.id, program.endsAtMillis)

                 if (nextProgram != null) {
                     // Unlike the current title, an empty next title is shown as is; only null
                     // falls back to the no-info text.
                     nextProgramTitle.text = nextProgram.displayTitle ?: context.getString(R.string.programguide_no_info)
                     val nextTimeStr = "${timeFormat.format(Date(nextProgram.startsAtMillis))} - ${timeFormat.format(Date(nextProgram.endsAtMillis))}"
                     nextProgramTime.text = nextTimeStr

                     // Animation de fondu pour l'apparition/mise à jour
                     if (nextProgramSection.visibility != View.VISIBLE) {
                          nextProgramDivider.visibility = View.VISIBLE // Afficher le diviseur
                          nextProgramSection.visibility = View.VISIBLE
                          nextProgramTimeContainer.visibility = View.VISIBLE
                          nextProgramSection.startAnimation(fadeInAnimation)
                     } else {
                          // Si déjà visible, juste mettre à jour les données (pas d'animation répétée)
                          nextProgramDivider.visibility = View.VISIBLE
                          nextProgramSection.visibility = View.VISIBLE
                          nextProgramTimeContainer.visibility = View.VISIBLE
                     }
                 } else {
                     // Pas de programme suivant, cacher la section complète
                     nextProgramDivider.visibility = View.GONE
                     nextProgramSection.visibility = View.GONE
                 }

            } else {
                // Pas de programme actuel ou c'est un trou
                programTitle.text = context.getString(R.string.programguide_no_info) // Utiliser "Pas d'informations"
                // The section stays visible so the no-info text still appears while the time,
                // badge, bar and next program are hidden.
                currentProgramSection.visibility = View.VISIBLE // Garder la section visible pour le texte
                currentProgramBadge.visibility = View.GONE
                programTimeContainer.visibility = View.GONE // Cacher l'heure
                programProgress.visibility = View.GONE
                // Cacher la section du programme suivant
                nextProgramDivider.visibility = View.GONE
                nextProgramSection.visibility = View.GONE
                 liveIndicator.visibility = View.GONE // Assurer que l'indicateur live est caché
            }
            
            // Ensure marquee is correct for current focus state
            updateMarquee(itemView.hasFocus())
        }

        // --- Partial update of the progress bar ---
        fun updateProgressOnly() {
             // Redraws only the bar, using the program stored for the holder's current position.
             // It skips holders with NO_POSITION or a position past the list end, and hides the
             // bar when no program is stored.
             val currentPosition = bindingAdapterPosition
             if (currentPosition != RecyclerView.NO_POSITION && currentPosition < channels.size) {
                 val channelId = channels[currentPosition].id
                 val program = currentPrograms[channelId]
                 if (program != null) {
                     updateProgramProgress(program)
                 } else {
                     programProgress.visibility = View.GONE
                 }
             }
        }
    }

    /**
     * Every viewType uses the same layout. The view is not attached on inflate because
     * RecyclerView adds it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridChannelViewHolder {
        Log.v("GridChannelAdapter", "Creating new ViewHolder via inflation")
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.grid_channel_item, parent, false)
        return GridChannelViewHolder(view)
    }
    
    override fun onViewRecycled(holder: GridChannelViewHolder) {
        super.onViewRecycled(holder)
        Log.v("GridChannelAdapter", "View recycled for position: ${holder.adapterPosition}")
        
        // Clear the Glide request for the recycled logo
        if (context is FragmentActivity && !context.isDestroyed) {
             try {
                 com.bumptech.glide.c_2.b(context).e(context)
                     .a(r_2(holder.channelLogo, 0))
             } catch (e: Exception) {
                 Log.w("GridChannelAdapter", "Error clearing Glide request in onViewRecycled", e)
             }
        }

        // Reset view state
        holder.itemView.scaleX = 1.0f
        // Scale and alpha go back to 1 and the marquee stops, so a holder reused for another
        // channel doesn't keep the look of a previously focused or animated cell.
        holder.itemView.scaleY = 1.0f
        holder.itemView.alpha = 1.0f
        holder.updateMarquee(false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: GridChannelViewHolder, position: Int) {
        // Binds once, then installs four listeners. Each listener looks the channel up again
        // through holder.adapterPosition, because the captured position goes stale when items move
        // without a full rebind.
        val channel = channels[position]
        val program = currentPrograms[channel.id]
        Log.v("GridChannelAdapter", "Binding ViewHolder for position $position, channel: ${channel.name}")
        holder.bind(channel, program)

        // This listener reads the program again at click time by adapter position, so it sees
        // updates made after the bind.
        holder.itemView.setOnClickListener {
            // A click on a cell with no current program does nothing.
            val program = channels.getOrNull(holder.adapterPosition)?.let { currentPrograms[it.id] }
            if (program != null) {
                Log.d("GridChannelAdapter", "Clicked on program: ${program.displayTitle}, passing to listener")
                // Déléguer TOUJOURS le clic au listener du Fragment pour afficher le détail
                onChannelClickListener(program)
            }
        }

        // Returns the host's Boolean as the long-click result. When the holder no longer has a
        // valid position it returns false, so the event is not consumed.
        holder.itemView.setOnLongClickListener { view ->
            val currentChannel = channels.getOrNull(holder.adapterPosition)
            val currentProgram = currentChannel?.let { currentPrograms[it.id] }
            currentChannel?.let {
                Log.d("GridChannelAdapter", "Long clicked on channel: ${it.name}, program: ${currentProgram?.displayTitle}")
                onChannelLongClickListener.onGridItemLongClicked(view, it, currentProgram)
            } ?: run {
                Log.w("GridChannelAdapter", "Long click on invalid position: ${holder.adapterPosition}")
                false
            }
        }

        // Indiquer le focus
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            holder.updateMarquee(hasFocus)
            Log.v("GridChannelAdapter", "Focus changed for position $position, hasFocus: $hasFocus")
            // When a cell with a program gains focus, every EpgFragment among the activity's
            // fragments gets onScheduleSelected, so moving focus updates the selection without a
            // click. Losing focus, or having no program, only changes the marquee.
            val program = channels.getOrNull(holder.adapterPosition)?.let { currentPrograms[it.id] }
            if (hasFocus && program != null) {
                // Trouver le fragment qu'on parcourt
                ((context as? FragmentActivity)?.supportFragmentManager // Vérifier si context est un FragmentActivity
                    ?.fragments  // Obtenir la liste des fragments
                    ?.forEach { fragment ->
                        if (fragment is EpgFragment) {
                            fragment.onScheduleSelected(program) // Appeler directement la méthode
                        }
                    })
            }
        }

        // D-pad up/down is delegated to the fragment's sticky focus scrolling
        holder.itemView.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            // Ensure we have access to the parent RecyclerView
            val rv = holder.itemView.parent as? RecyclerView ?: return@setOnKeyListener false
            // Only key-down events reach here. Other keys return false so the default focus
            // handling runs, and if the item's parent is not a RecyclerView the key is left alone
            // as well.
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // Returning true stops RecyclerView's own focus search from also moving after
                    // the fragment has scrolled.
                    fragment.handleStickyFocusScroll(rv, KeyEvent.KEYCODE_DPAD_DOWN)
                    true
                }
                KeyEvent.KEYCODE_DPAD_UP -> {
                    fragment.handleStickyFocusScroll(rv, KeyEvent.KEYCODE_DPAD_UP)
                }
                else -> false
            }
        }
    }

    /**
     * An empty payload list falls back to the full bind, listeners included. Otherwise each
     * ChannelUpdatePayload with updateProgram set rebinds only the program info, leaving the logo
     * and listeners as they were. updateChannel is not read, and payloads of other types are
     * ignored.
     */
    override fun onBindViewHolder(holder: GridChannelViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            Log.v("GridChannelAdapter", "Binding ViewHolder with payload for position $position")
            for (payload in payloads) {
                 if (payload is ChannelUpdatePayload) {
                     val channel = channels[position]
                     val program = currentPrograms[channel.id]
                     if (payload.updateProgram) {
                         Log.v("GridChannelAdapter", "Partial update: Updating program info for position $position")
                         holder.updateProgramInfo(channel, program)
                     }
                 }
            }
        }
    }

    override fun getItemCount(): Int = channels.size

    override fun getItemId(position: Int): Long {
        return if (position >= 0 && position < channels.size) {
            // The ID is the hashCode of the channel ID string, so the same channel keeps its ID
            // across updateData calls. Positions out of range get NO_ID.
            channels[position].id.hashCode().toLong()
        } else {
            RecyclerView.NO_ID
        }
    }

    /**
     * Returns -1 for an unknown channel ID.
     */
    fun getPositionForChannelId(channelId: String): Int {
        return channels.indexOfFirst { it.id == channelId }
    }

    /**
     * Returns null both for an unknown channel and for one stored without a program.
     */
    fun getProgramForChannel(channelId: String): ProgramGuideSchedule<EpgFragment.SimpleProgram>? {
        return currentPrograms[channelId]
    }

    fun getChannelIdAtPosition(position: Int): String? {
        return if (position >= 0 && position < channels.size) channels[position].id else null
    }

    /**
     * The order of steps matters. Focus is read against the old list, the diff is computed from
     * snapshots, the live collections are replaced, the updates are dispatched, and focus is
     * restored in a later post after RecyclerView has applied them.
     */
    fun updateData(newChannels: List<ProgramGuideChannel>, newCurrentPrograms: Map<String, ProgramGuideSchedule<EpgFragment.SimpleProgram>?>) {
        var focusedItemId: Long? = null

        recyclerViewRef?.let { rv ->
            var currentFocus = rv.findFocus()

            // Climbs from the focused view, which may be a child inside a cell, up to the direct
            // child of the RecyclerView, since only that item view has an adapter position. It
            // ends at null when focus is outside the list.
            while (currentFocus != null && currentFocus.parent != rv) {
                val parent = currentFocus.parent
                currentFocus = if (parent is View) {
                    parent
                } else {
                    null
                }
            }

            if (currentFocus != null) {
                val itemViewToInspect: View = currentFocus

                val focusedPos = rv.getChildAdapterPosition(itemViewToInspect)
                
                if (focusedPos != RecyclerView.NO_POSITION) {
                    focusedItemId = getItemId(focusedPos)
                } else {
                    Log.w("GridChannelAdapter", "updateData - Impossible d'obtenir la position de l'adapter pour l'item view focusé.")
                }
            }
        }

        Log.d("GridChannelAdapter", "updateData - Focused Item ID before update: $focusedItemId")

        // Snapshots are needed because dispatchUpdatesTo calls the callback again for change
        // payloads after channels and currentPrograms have been cleared and refilled, possibly in
        // a later post.
        val oldChannels = channels.toList()
        val oldPrograms = currentPrograms.toMap()

        val diffCallback = ChannelDiffCallback(
            oldChannels,
            newChannels,
            oldPrograms,
            newCurrentPrograms
        )
        // Runs on the calling thread before any adapter state changes.
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        channels.clear()
        channels.addAll(newChannels)
        currentPrograms.clear()
        currentPrograms.putAll(newCurrentPrograms)
        
        // Update the caches with the new data
        newCurrentPrograms.values.filterNotNull().forEach { program ->
             createLightEntity(program)
        }

        // Handle Layout Computation Crash risk: dispatch after layout if needed
        if (recyclerViewRef != null && recyclerViewRef!!.isComputingLayout) {
            // Dispatching while RecyclerView is computing layout throws, so in that case the
            // dispatch is moved to a later message on the view's queue.
            recyclerViewRef!!.post {
                diffResult.dispatchUpdatesTo(this@GridChannelAdapter)
            }
        } else {
            diffResult.dispatchUpdatesTo(this)
        }

        // Restauration du focus après la mise à jour
        focusedItemId?.let { currentTargetItemId ->
            recyclerViewRef?.post {
                 // Searches the new list for the stored stable ID; the result is -1 when that
                 // channel is gone.
                 val newPosition = channels.indexOfFirst {
                     ch -> getItemId(channels.indexOf(ch)) == currentTargetItemId
                 }
                 
                 if (newPosition >= 0) {
                     // Finds only a holder that is currently laid out. If the cell is off screen,
                     // focus is not moved.
                     val vh = recyclerViewRef?.findViewHolderForAdapterPosition(newPosition)
                     if (vh != null) {
                         Log.d("GridChannelAdapter", "updateData - Restauration du focus sur la position: $newPosition, Item ID: $currentTargetItemId")
                         vh.itemView.requestFocus() // currentTargetItemId est garanti non-null ici
                     } else {
                         Log.w("GridChannelAdapter", "updateData - ViewHolder non trouvé pour la position $newPosition après mise à jour.")
                     }
                 } else {
                     Log.d("GridChannelAdapter", "updateData - Impossible de trouver la nouvelle position pour l'Item ID: $currentTargetItemId")
                 }
            }
        }
    }

    // Updates one channel's program and restores focus if the item had it
    fun updateProgram(channelId: String, program: ProgramGuideSchedule<EpgFragment.SimpleProgram>?, animate: Boolean = true) {
        // Does nothing for an unknown channel ID. A null program removes the entry, which the
        // payload rebind then shows as no info.
        val position = channels.indexOfFirst { it.id == channelId }
        if (position != -1) {
            // Find viewholder if it exists currently to check focus
            val currentViewHolder = recyclerViewRef?.findViewHolderForAdapterPosition(position)
            // Focus and the ID are read before notifying, since the rebind can move focus and the
            // posted lookup needs an ID that doesn't depend on the holder.
            val hadFocus = currentViewHolder?.itemView?.hasFocus() == true
            val capturedItemId = getItemId(position)
            
            Log.d("GridChannelAdapter", "updateProgram - Updating position: $position, Item ID: $capturedItemId, Had Focus: $hadFocus")
            
            if (program != null) {
                currentPrograms[channelId] = program
                createLightEntity(program) // Update cache
            } else {
                currentPrograms.remove(channelId)
            }
            
            // Driven by DiffUtil/Payloads usually, but here we force notification with payload
            // Safe dispatch if computing layout
            if (recyclerViewRef?.isComputingLayout == false) {
                // The payload sends the bind through the partial path, so only program views are
                // rebound and the logo and listeners stay as they are.
                notifyItemChanged(position, ChannelUpdatePayload(updateProgram = true))
            } else {
                recyclerViewRef?.post { 
                     notifyItemChanged(position, ChannelUpdatePayload(updateProgram = true))
                }
            }

            if (hadFocus) {
                recyclerViewRef?.post {
                     // The lookup goes by stable ID rather than position, so the right cell is
                     // refocused even if positions shift before the post runs.
                     val newViewHolder = recyclerViewRef?.findViewHolderForItemId(capturedItemId)
                     if (newViewHolder != null) {
                         Log.d("GridChannelAdapter", "updateProgram - Restoring focus to Item ID: $capturedItemId")
                         newViewHolder.itemView.requestFocus()
                     } else {
                         Log.d("GridChannelAdapter", "updateProgram - Could not find ViewHolder for Item ID: $capturedItemId after update")
                     }
                }
            }
        }
    }

    // --- DiffUtil Optimization ---
    inner class ChannelDiffCallback(
        private val oldChannels: List<ProgramGuideChannel>,
        private val newChannels: List<ProgramGuideChannel>,
        private val oldPrograms: Map<String, ProgramGuideSchedule<EpgFragment.SimpleProgram>?>,
        private val newPrograms: Map<String, ProgramGuideSchedule<EpgFragment.SimpleProgram>?>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldChannels.size
        override fun getNewListSize() = newChannels.size

        /**
         * Identity is the channel ID alone, so a channel whose name or logo changes is updated in
         * place rather than removed and inserted.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Comparaison basée sur l'ID unique de la chaîne
            return oldChannels[oldItemPosition].id == newChannels[newItemPosition].id
        }

        /**
         * Contents match when the channels are equal and the programs agree on ID, title, start
         * and end. Both programs absent counts as the same; only one absent counts as different.
         * Fields outside those four, such as isGap, don't cause a rebind.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldChannel = oldChannels[oldItemPosition]
            val newChannel = newChannels[newItemPosition]

            val channelDataSame = oldChannel == newChannel

            val oldProgram = oldPrograms[oldChannel.id]
            val newProgram = newPrograms[newChannel.id]

            var programDataSame = (oldProgram == null && newProgram == null)
            if (oldProgram != null && newProgram != null) {
                 programDataSame = oldProgram.id == newProgram.id &&
                                   oldProgram.displayTitle == newProgram.displayTitle &&
                                   oldProgram.startsAtMillis == newProgram.startsAtMillis &&
                                   oldProgram.endsAtMillis == newProgram.endsAtMillis
            }

            return channelDataSame && programDataSame
        }

        /**
         * Called for items that are the same but whose contents differ. A program change returns
         * the partial-update payload, while a change to the channel alone returns null, which
         * makes RecyclerView do a full bind.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
             if (oldItemPosition !in oldChannels.indices || newItemPosition !in newChannels.indices) {
                 return null // Should not happen
             }
             val oldChannel = oldChannels[oldItemPosition]
             val newChannel = newChannels[newItemPosition]

             val oldProgram = oldPrograms[oldChannel.id]
             val newProgram = newPrograms[newChannel.id]

             return if (oldChannel.id == newChannel.id && oldProgram != newProgram) {
                 Log.v("DiffUtil", "getChangePayload: Program changed for pos $oldItemPosition")
                 ChannelUpdatePayload(updateProgram = true)
             } else {
                  null
             }
        }
    }
    
    // --- Helper: Create Light Entity for Cache ---
    private fun createLightEntity(program: ProgramGuideSchedule<EpgFragment.SimpleProgram>): EPGEntity {
        // A cache hit is returned as is, checked by program ID alone without comparing title or
        // times; only a miss builds a new entity.
        val key = program.id.toString()
        // Return the cached entity if present
        epgLightCache.get(key)?.let { return it }
        
        val light = EPGEntity().apply {
             id = program.id
             title = program.displayTitle
             val startTime = ad.f_2.q(program.startsAtMillis)
             val endTime = ad.f_2.q(program.endsAtMillis)
             // start and stop are formatted from the program's millis with the pattern
             // "yyyyMMddHHmmss Z" in the UTC zone.
             val formatter = cd.b_2.b("yyyyMMddHHmmss Z").g(ad.r_2.o("UTC"))
             start = formatter.a(startTime)
             stop = formatter.a(endTime)
             isEmpty = program.isGap
             // channel becomes the last path segment of the logo URL with ".png" and ".jpg"
             // removed. For ".../logos/news24.png" that gives "news24".
             program.channelLogoUrl?.split("/")?.takeIf { it.isNotEmpty() }?.let {
                  channel = it.last().replace(".png", "").replace(".jpg", "")
             }
             // Whole minutes by integer division: a program of 90 minutes and 30 seconds gives
             // 5430000 / 60000 = 90.
             durationMinutes = ((program.endsAtMillis - program.startsAtMillis) / 60000).toInt()
        }
        epgLightCache.put(key, light)
        return light
    }
    
    /**
     * A data class, so payloads compare by value. Only updateProgram is checked in the payload
     * bind.
     */
    data class ChannelUpdatePayload(val updateProgram: Boolean = false, val updateChannel: Boolean = false)

    // --- Lifecycle Management ---
    fun destroy() {
        /**
         * Also called from onDetachedFromRecyclerView. Running it again leaves both caches empty,
         * as before.
         */
        Log.d("GridChannelAdapter", "Destroying adapter resources (caches)")
        logoUrlCache.evictAll()
        epgLightCache.evictAll()
    }
}
