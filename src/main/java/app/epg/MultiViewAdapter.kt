/*
 * Drives five unrelated RecyclerView lists through one adapter class: each constructor fixes
 * viewType, and viewType decides how the four untyped fields are cast, which layout is inflated
 * and how a row is bound. viewType 0 shows one EPG guide row per channel, with a nested horizontal
 * program list placed against EPGGuideActivity.currentDate. viewType 1 binds channel selection
 * rows and looks up group labels off the main thread. viewType 2 binds more-info cards with
 * playlist, rating and poster fallbacks, 3 binds custom group rows with one selected id, and 4
 * binds name rule preview rows with stable ids. The public mutators cast the shared fields, so
 * each may be called only on the viewType whose contents it expects.
 */
package app.epg

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EPGGuideActivity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieEntity
import app.epg.ClickDispatcher2
import app.customgroups.ContentItem
import app.customgroups.ContentItemHolder
import app.customgroups.NameRulePreviewHolder
import app.zalririx.ChannelEntry
import app.namerules.NamePreviewRow
import app.navigation.EdgeKeyListener
import namerules.ui.PreviewFocusAction
import namerules.ui.PreviewRowCallback
import app.api.RatingsApi
import com.albevo.wave_iptv.ProgramsAdapter
import com.albevo.wave_iptv.ProgramsAdapter.OnProgramHoverListener as ChannelSelection
import app.theme.ThemeColors
import app.ui.adapter.ZalriRixCardViewHolder
import app.helpers.LayoutInflaterHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * A single instance never changes viewType, so every list it serves uses one row layout, and
 * getItemCount, onCreateViewHolder and onBindViewHolder all branch on the same field.
 */
class MultiViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Each constructor selects one of five layouts; what the fields below hold depends on viewType.
    @JvmField val viewType: Int
    /**
     * Holds the Context in viewType 0, the BaseActivity in 1, the list of ChannelEntry rows in 2,
     * the group click callback in 3 and the preview action callback in 4.
     */
    @JvmField val context_: Any
    /**
     * Holds the channel list in viewTypes 0 and 1, the playlist id to name map in 2, the
     * long-press callback in 3 and the left-navigation callback in 4.
     */
    @JvmField val items: Any
    /**
     * Holds the tvgId to program list map in viewType 0, the fourth constructor argument in 1, the
     * MoreInfoHolder used for card clicks in 2, the ContentItem list in 3 and the right-navigation
     * callback in 4.
     */
    @JvmField val epgData: Any
    /**
     * Holds the program hover listener in viewType 0, the BindableHolder in 1, the MoreInfoHolder
     * used for card key events in 2, the selected id as Long? in 3 and the preview row list in 4;
     * it is a var because viewType 3 reassigns the selection.
     */
    @JvmField var fm: Any?

    // viewType 1: the group-label lookup currently running for each row holder.
    private val pendingGroupLookups = HashMap<RecyclerView.ViewHolder, Disposable>()

    /**
     * viewType 0: the map is keyed by channel tvgId, and fm is handed to every nested
     * ProgramsAdapter.
     */
    constructor(context: Context, channels: List<ChaineTVEntity>, epgData: HashMap<String, List<EPGEntity>>, fm: ChannelSelection) : super() {
        this.viewType = 0
        this.context_ = context
        this.items = channels
        this.epgData = epgData
        this.fm = fm
    }

    /**
     * viewType 1: the BindableHolder in fm also collects each group lookup Disposable created
     * during binding.
     */
    constructor(selectedId: BindableHolder, activity: BaseActivity, channels: List<ChaineTVEntity>, context: androidx.media3.exoplayer.analytics.a_2) : super() {
        this.viewType = 1
        this.fm = selectedId
        this.context_ = activity
        this.items = channels
        this.epgData = context
    }

    /**
     * viewType 2 starts with an empty card list and an empty playlist name map; the first holder
     * receives card clicks and the second receives edge key events.
     */
    constructor(adapter: MoreInfoHolder, layoutManager: MoreInfoHolder) : super() {
        this.viewType = 2
        this.context_ = ArrayList<ChannelEntry>()
        this.items = LinkedHashMap<Long, String>()
        this.epgData = adapter
        this.fm = layoutManager
    }

    /**
     * viewType 3 starts with no rows and no selection, so the first replaceItems leaves the
     * selection null.
     */
    constructor(onGroupClicked: Function1<*, *>, onGroupLongPressed: Function2<*, *, *>) : super() {
        this.viewType = 3
        this.context_ = onGroupClicked
        this.items = onGroupLongPressed
        this.epgData = ArrayList<ContentItem>()
        this.fm = null
    }

    /**
     * viewType 4 keeps its rows in fm, which the selection property exposes so the list can be
     * edited in place.
     */
    constructor(onPreviewActionClicked: Function1<NamePreviewRow, Unit>, onNavigateLeft: Function0<Any>, onNavigateRight: Function0<Any>) : super() {
        this.viewType = 4
        this.context_ = onPreviewActionClicked
        this.items = onNavigateLeft
        this.epgData = onNavigateRight
        this.fm = ArrayList<NamePreviewRow>()
        // RecyclerView accepts this only before any observer is registered, which is why it runs
        // here and not after the adapter is attached.
        setHasStableIds(true)
    }

    /**
     * Refills the viewType 3 row list in place and repairs the selection. Example: with selection
     * 5 and new ids [2, 9], the selection moves to 2; with an empty list it becomes null.
     */
    fun replaceItems(models: List<ContentItem>) {
        val previousSelection = fm as Long?
        @Suppress("UNCHECKED_CAST")
        val contentItemsList = epgData as ArrayList<ContentItem>
        contentItemsList.clear()
        contentItemsList.addAll(models)
        if (previousSelection != null) {
            val stillExists = models.any { it.id == previousSelection }
            if (stillExists) {
                // A full rebind is needed even when the selection survives, because the whole row
                // list was swapped.
                notifyDataSetChanged()
            } else {
                fm = models.firstOrNull()?.id
                notifyDataSetChanged()
            }
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * Replaces the viewType 2 playlist name map; null just empties it. Cards are rebound so their
     * playlist labels pick up the new names.
     */
    fun replaceEpgMap(mappings: Map<Long, String>?) {
        @Suppress("UNCHECKED_CAST")
        val epgItems = items as LinkedHashMap<Long, String>
        epgItems.clear()
        if (mappings != null) {
            epgItems.putAll(mappings)
        }
        notifyDataSetChanged()
    }

    /**
     * Repeating the current id does nothing; otherwise only the rows of the old and new ids are
     * rebound, so their check marks update without a full refresh.
     */
    fun setSelectedId(newId: Long?) {
        if ((fm as Long?) == newId) return
        val oldId = fm as Long?
        fm = newId
        if (oldId != null) {
            // An id that is no longer in the list gives no position and is skipped.
            findPositionById(oldId)?.let { notifyItemChanged(it) }
        }
        if (newId != null) {
            findPositionById(newId)?.let { notifyItemChanged(it) }
        }
    }

    /**
     * Scans the viewType 3 rows in order and returns the first index whose id matches, or null
     * when none does.
     */
    fun findPositionById(id: Long): Int? {
        @Suppress("UNCHECKED_CAST")
        val index = (epgData as ArrayList<ContentItem>).indexOfFirst { it.id == id }
        return if (index != -1) index else null
    }

    /**
     * Each viewType counts the collection that holds its rows; the else branch is viewType 4.
     */
    override fun getItemCount(): Int {
        return when (viewType) {
            0 -> (items as List<*>).size
            1 -> (items as List<*>).size
            2 -> (context_ as ArrayList<*>).size
            3 -> (epgData as ArrayList<*>).size
            else -> (fm as ArrayList<*>).size
        }
    }

    /**
     * Only viewType 4 enabled stable ids, so only it derives one, from the hash of the row's
     * stableKey; the other types return the RecyclerView default.
     */
    override fun getItemId(position: Int): Long {
        return when (viewType) {
            4 -> ((fm as ArrayList<*>)[position] as NamePreviewRow).stableKey.hashCode().toLong()
            else -> super.getItemId(position)
        }
    }

    /**
     * The viewType parameter is shadowed: the branch uses this.viewType, so getItemViewType is
     * never consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (this.viewType) {
            0 -> {
                val view = LayoutInflater.from(context_ as Context).inflate(R.layout.item_channel_program, parent, false)
                // The guide holder's views are wired here rather than inside GuideRowHolder.
                val holder = GuideRowHolder(view)
                holder.title = view.findViewById(R.id.tvChannelName)
                holder.logo = view.findViewById(R.id.ivChannelLogo)
                holder.programsList = view.findViewById(R.id.rvPrograms)
                holder
            }
            1 -> {
                val view = LayoutInflater.from(context_ as BaseActivity).inflate(R.layout.item_channel_selection, parent, false)
                val holder = ResultViewHolder(view)
                holder.icon = view.findViewById(R.id.channelLogo)
                holder.title = view.findViewById(R.id.channelName)
                holder.subtitle = view.findViewById(R.id.channelGroup)
                holder.thumbnail = view.findViewById(R.id.timeshiftIcon)
                holder
            }
            2 -> {
                val view = LayoutInflaterHelper.inflate(parent, R.layout.item_more_info_content_card, parent, false)
                ZalriRixCardViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_custom_group_preview, parent, false)
                ContentItemHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_name_rule_preview, parent, false)
                NameRulePreviewHolder(this, view)
            }
        }
    }

    /**
     * Each branch casts the holder and the fields to its own viewType, so a holder from another
     * adapter instance would fail the cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                holder as GuideRowHolder
                val channel = (items as List<ChaineTVEntity>)[position]
                holder.title.text = channel.displayName
                val ctx = context_ as Context
                Glide.with(ctx).load(channel.logoUrl).into(holder.logo)
                holder.itemView.setOnClickListener(ClickDispatcher(this, channel, 7))

                // A channel whose tvgId has no entry in the map gets an empty list, which falls
                // into the placeholder case below.
                var programs = (epgData as HashMap<String, List<EPGEntity>>).getOrDefault(channel.tvgId, ArrayList<EPGEntity>())
                if (programs.isEmpty()) {
                    // The placeholder is a one-hour block starting now, in the same text format
                    // that the position loop parses, and it is flagged isEmpty.
                    val placeholder = EPGEntity().apply {
                        setTitle(ctx.getString(R.string.epg_info_unavailable))
                        start = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault()).format(Date())
                        val endDate = Calendar.getInstance().apply {
                            add(Calendar.MINUTE, 60)
                        }
                        stop = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault()).format(endDate.time)
                        this.isEmpty = true
                    }
                    programs = Arrays.asList(placeholder)
                }

                // Positions are only computed once the guide has a current date; without one the
                // programs go to ProgramsAdapter with their fields as they were.
                val scheduleStart = EPGGuideActivity.currentDate
                if (scheduleStart != null) {
                    for (program in programs) {
                        try {
                            val fmt = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
                            val start = fmt.parse(program.start)
                            val end = fmt.parse(program.stop).time
                            // Clips a program's start to the guide start. Example: currentDate
                            // 10:00 and a program from 09:30 to 10:45 give duration 45 and
                            // startPosition 0, while 10:30 to 11:00 gives duration 30 and
                            // startPosition 30.
                            val effectiveStart = max(EPGGuideActivity.currentDate.time, start.time)
                            program.durationMinutes = TimeUnit.MILLISECONDS.toMinutes(end - effectiveStart).toInt()
                            if (start.before(EPGGuideActivity.currentDate)) {
                                program.startPosition = 0
                            } else {
                                program.startPosition = TimeUnit.MILLISECONDS.toMinutes(start.time - EPGGuideActivity.currentDate.time).toInt()
                            }
                        } catch (e: ParseException) {
                            // A program whose start or stop fails to parse keeps whatever duration
                            // and position it had, and the loop continues.
                            e.printStackTrace()
                        }
                    }
                }

                // Every bind builds a fresh ProgramsAdapter and layout manager, and all rows share
                // the one hover listener from fm.
                val programAdapter = ProgramsAdapter(ctx, programs, this@MultiViewAdapter.fm as ChannelSelection)
                holder.programsList.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
                holder.programsList.adapter = programAdapter
            }

            1 -> {
                holder as ResultViewHolder
                val channel = (items as List<ChaineTVEntity>)[position]
                holder.title.text = channel.displayName
                val bindableHolder = fm as BindableHolder

                val groupId = channel.groupId
                // A lookup left from this row's previous bind must not write onto the new channel.
                pendingGroupLookups.remove(holder)?.dispose()
                // A missing or non-positive group id hides the subtitle without starting a lookup.
                if (groupId != null && groupId > 0L) {
                    // The callable runs on the io scheduler and its result is delivered on the
                    // main thread; success and error both go to GroupLabelConsumer for this
                    // holder, with different codes.
                    val disposable = Single.fromCallable(androidx.media3.datasource.d_2(this, channel, 10))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(GroupLabelConsumer(holder, 0), GroupLabelConsumer(holder, 1))
                    // The Disposable is tracked both by the BindableHolder and per holder, so it
                    // can be cancelled either as a group or on rebind.
                    bindableHolder.disposables.add(disposable)
                    pendingGroupLookups[holder] = disposable
                } else {
                    holder.subtitle.visibility = View.GONE
                }

                val logoUrl = channel.logoUrl
                if (logoUrl != null && logoUrl.isNotEmpty()) {
                    // Glide is used only when BindableHolder.canLoadImage allows it for this view;
                    // otherwise, as with a null or empty URL, the generic TV icon is shown.
                    if (BindableHolder.canLoadImage(holder.icon)) {
                        Glide.with(holder.icon).load(channel.logoUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerCrop().into(holder.icon)
                    } else {
                        holder.icon.setImageResource(R.drawable.ic_tv)
                    }
                } else {
                    holder.icon.setImageResource(R.drawable.ic_tv)
                }

                val isTimeshiftSupported = channel.isTvArchiveEnabled()
                // The timeshift icon is shown only for channels with TV archive enabled.
                holder.thumbnail.visibility = if (isTimeshiftSupported) View.VISIBLE else View.GONE
                holder.itemView.setOnClickListener(ClickDispatcher(this, channel, 20))
            }

            2 -> {
                holder as ZalriRixCardViewHolder
                val path = (context_ as ArrayList<ChannelEntry>)[position]
                val displayName = items as LinkedHashMap<Long, String>
                // isLast tells the key listener that this card is the final one in the list.
                val isLast = position == (context_ as ArrayList<ChannelEntry>).size - 1
                holder.title.text = path.title
                holder.itemView.contentDescription = path.title

                var playlistText: String? = null
                if (path.items.isNotEmpty()) {
                    // The LinkedHashSet drops duplicate playlist ids and keeps them in first-seen
                    // order; items other than films and series, and non-positive ids, are ignored.
                    val ids = LinkedHashSet<Long>()
                    for (item in path.items) {
                        val id = when (item) {
                            is FilmEntity -> item.playlistId.toLong()
                            is SerieEntity -> item.playlistId.toLong()
                            else -> 0L
                        }
                        if (id > 0) ids.add(id)
                    }

                    if (ids.isNotEmpty()) {
                        val firstId = ids.iterator().next()
                        // Only the first id's name is shown. Example: playlist ids 3, 3, 7 give
                        // {3, 7}; id 3 is looked up, or replaced by the default playlist string
                        // with 3 if it has no name, and with two ids the label becomes that name
                        // plus 1 more.
                        var firstName = displayName[firstId]
                        if (TextUtils.isEmpty(firstName)) {
                            firstName = if (firstId > 0) {
                                holder.itemView.context.getString(R.string.text_playlist_default, firstId)
                            } else {
                                ""
                            }
                        }
                        playlistText = if (ids.size == 1) {
                            firstName
                        } else if (!TextUtils.isEmpty(firstName)) {
                            val extra = ids.size - 1
                            holder.itemView.context.getString(R.string.ui_more_info_playlist_plus_more, firstName, extra)
                        } else {
                            holder.itemView.context.resources.getQuantityString(
                                R.plurals.ui_more_info_playlists_count,
                                ids.size,
                                ids.size
                            )
                        }
                    }
                }

                if (TextUtils.isEmpty(playlistText)) {
                    // The text is cleared as well as hidden, so a recycled card cannot show a
                    // stale label.
                    holder.playlist.visibility = View.GONE
                    holder.playlist.text = ""
                } else {
                    holder.playlist.visibility = View.VISIBLE
                    holder.playlist.text = playlistText
                }

                var ratingText: String? = null
                val rating = path.rating
                if (rating > 0) {
                    // The card's own rating takes priority and is formatted to one decimal in the
                    // default locale, so 8.0 shows as "8.0", or as "8,0" in a locale that uses a
                    // decimal comma.
                    ratingText = String.format(Locale.getDefault(), "%.1f", rating)
                } else {
                    // Otherwise the first film or series whose rating parses to a non-empty label
                    // is used, and the search stops there.
                    for (item in path.items) {
                        val fallbackRating = when (item) {
                            is FilmEntity -> item.rating
                            is SerieEntity -> item.rating
                            else -> null
                        }
                        val parsed = RatingsApi.parseRating(fallbackRating?.toString())
                        val trimmedRating = parsed?.label as String?
                        if (!TextUtils.isEmpty(trimmedRating)) {
                            ratingText = trimmedRating
                            break
                        }
                    }
                }

                if (TextUtils.isEmpty(ratingText)) {
                    holder.ratingRow.visibility = View.GONE
                    holder.rating.text = ""
                } else {
                    holder.ratingRow.visibility = View.VISIBLE
                    holder.rating.text = ratingText
                }

                holder.unavailable.visibility = if (path.available) View.GONE else View.VISIBLE
                // An unavailable card never loads its main poster and uses only the backup URL or
                // the default image.
                val posterUrl = if (path.available) path.posterUrl else null
                val requestOptions = com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .centerCrop()

                if (!TextUtils.isEmpty(posterUrl)) {
                    // When both URLs exist, the backup load is chained as the error fallback, so
                    // it runs only if the main poster fails.
                    var request = Glide.with(holder.itemView).load(posterUrl).apply(requestOptions)
                    if (!TextUtils.isEmpty(path.backupPosterUrl)) {
                        request = request.error(Glide.with(holder.itemView).load(path.backupPosterUrl).apply(requestOptions))
                    }
                    request.into(holder.poster)
                } else if (!TextUtils.isEmpty(path.backupPosterUrl)) {
                    Glide.with(holder.itemView).load(path.backupPosterUrl).apply(requestOptions).into(holder.poster)
                } else {
                    Glide.with(holder.itemView).load(R.drawable.default_image).apply(requestOptions).into(holder.poster)
                }

                holder.itemView.setOnClickListener(ClickDispatcher2(epgData as MoreInfoHolder, path, 24))
                holder.itemView.setOnFocusChangeListener(FocusHandler(holder, 20))
                holder.itemView.setOnKeyListener(EdgeKeyListener(1, fm as MoreInfoHolder, isLast))
                // Resets the poster scale so a recycled holder starts unscaled, whatever scale an
                // earlier bind or focus change left on it.
                holder.poster.scaleX = 1.0f
                holder.poster.scaleY = 1.0f
            }

            3 -> {
                holder as ContentItemHolder
                val contentItem = (epgData as ArrayList<ContentItem>)[position]
                val selected = fm as Long?
                val isSelected = selected != null && contentItem.id == selected
                val bgColor = contentItem.accentColor

                // An accent color of 0 hides the bar with INVISIBLE, so the bar still takes up
                // space and rows stay aligned.
                if (bgColor == 0) {
                    holder.colorBar.visibility = View.INVISIBLE
                } else {
                    holder.colorBar.visibility = View.VISIBLE
                    holder.colorBar.setBackgroundColor(bgColor)
                }

                holder.title.text = contentItem.title
                holder.subtitle.text = contentItem.subtitle
                holder.detailIcon.visibility = View.VISIBLE
                holder.itemView.isSelected = isSelected
                holder.checkMark.visibility = if (isSelected) View.VISIBLE else View.GONE

                // A row that already has focus at bind time gets its title and subtitle set as
                // selected.
                if (holder.itemView.hasFocus()) {
                    holder.title.isSelected = true
                    holder.subtitle.isSelected = true
                }

                holder.itemView.setOnClickListener(ClickDispatcher2(this, contentItem, 1))
                holder.itemView.setOnLongClickListener(EpgLongClickListener(this, contentItem, 15))
            }

            else -> {
                holder as NameRulePreviewHolder
                val row = (fm as ArrayList<NamePreviewRow>)[position]
                val ctx = holder.itemView.context

                holder.title.text = row.sourceName
                holder.subtitle.text = row.groupTitle
                holder.subtitle.visibility = if (row.groupTitle.isBlank()) View.GONE else View.VISIBLE
                holder.current.text = ctx.getString(R.string.name_rules_preview_current_format, row.sourceName)
                holder.result.text = ctx.getString(R.string.name_rules_preview_result_format, row.resultName)

                // The badge follows a fixed priority: excluded, then empty result, then duplicate,
                // then unchanged; a changed row with none of these flags shows no badge.
                val badgeRes = when {
                    row.excluded -> R.string.name_rules_status_excluded
                    row.invalidEmpty -> R.string.name_rules_status_empty
                    row.duplicate -> R.string.name_rules_status_duplicate
                    !row.changed -> R.string.name_rules_status_unchanged
                    else -> 0
                }

                holder.status.visibility = if (badgeRes != 0) View.VISIBLE else View.GONE
                if (badgeRes != 0) holder.status.setText(badgeRes)

                // The color priority differs from the badge's. Example: a row that is both
                // excluded and duplicate shows the excluded text in the accent color.
                val badgeColorRes = when {
                    row.invalidEmpty -> R.color.Settings_button_danger
                    row.duplicate -> R.color.Settings_accent_color
                    row.excluded -> R.color.text_secondary
                    else -> R.color.custom_group_success_green
                }
                holder.status.setTextColor(ThemeColors.resolveColor(badgeColorRes, ctx))

                holder.action.visibility = if (row.changed) View.VISIBLE else View.GONE
                if (row.changed) {
                    // Only changed rows get an action, and the action is the reverse of the row's
                    // current excluded state.
                    val actionRes = if (row.excluded) R.string.name_rules_action_restore else R.string.name_rules_action_exclude
                    holder.action.setText(actionRes)
                }

                // Excluded rows are dimmed most, unchanged rows slightly, and changed rows are
                // fully opaque.
                holder.itemView.alpha = when {
                    row.excluded -> 0.58f
                    !row.changed -> 0.8f
                    else -> 1.0f
                }
                // Passing null clears any click listener left from a previous bind, so unchanged
                // rows cannot be clicked.
                holder.itemView.setOnClickListener(if (row.changed) ClickDispatcher2(holder.owner, row, 2) else null)
                holder.itemView.setOnKeyListener(KeyHandler(holder.owner, 27))
                holder.itemView.setOnFocusChangeListener(FocusHandler(holder, 28))
            }
        }
    }

    // ---- app-settings: the name rules preview rows (viewType 4), replaced in place by the fragment
    @Suppress("UNCHECKED_CAST")
    val selection: ArrayList<NamePreviewRow>
        get() = fm as ArrayList<NamePreviewRow>

    /** viewType 3: a click on a custom group row goes to the onGroupClicked callback. */
    fun onEntryClicked(entry: ContentItem) {
        // Only viewType 3 stores a function in context_; any other viewType makes this cast fail.
        @Suppress("UNCHECKED_CAST")
        (context_ as (ContentItem) -> Unit).invoke(entry)
    }
}
