package com.albevo.wave_iptv

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.doOnNextLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.epg.addChannelToGroup
import kotlinx.coroutines.launch
import androidx.recyclerview.widget.RecyclerView
import app.epg.ViewMode
import com.albevo.wave_iptv.viewmodels.NavigationViewModel
import kotlinx.coroutines.Job
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * The live home hosted by [MainActivity2]: the EPG timeline or the channel grid of the selected
 * group, the side drawer of groups and the integrated menu. Its state is read and driven by the
 * many listeners and tasks of `app.epg` that hold a reference to it, so most of it is public.
 */
open class EpgFragment : ProgramGuideFragment(), app.epg.PlayingChannelSource, programdetails.WatchProgramListener, app.epg.ViewActionListener,
    app.zalvolin.ZalvoLinFragmentListener {

    /** A channel row of the guide. [channelId] is the playlist's stream id as text. */
    data class SimpleChannel(
        override val id: String,
        override val name: CharSequence,
        override val logoUrl: String?,
        override val videoUrl: String?,
        override val tvgId: String = "",
        override val hasTimeshift: Boolean = false,
        val channelId: String = id,
        val localChannelId: Int? = channelId.toIntOrNull()
    ) : ProgramGuideChannel, app.epg.ListItem

    /** The guide's program payload: [app.epg.SimpleProgram], the class its loader builds and its readers cast to. */
    typealias SimpleProgram = app.epg.SimpleProgram

    // --- views -----------------------------------------------------------------------------
    @JvmField var drawerLayout: DrawerLayout? = null
    @JvmField var drawer: View? = null
    lateinit var recyclerViewChannelGroups: RecyclerView
    lateinit var programRecycler: RecyclerView
    @JvmField var channelRecycler: RecyclerView? = null
    @JvmField var channelRecycler2: RecyclerView? = null
    @JvmField var integratedMenuContainer: View? = null
    @JvmField var integratedMenuView: View? = null
    @JvmField var titleView: TextView? = null
    @JvmField var toggleViewButton: TextView? = null
    @JvmField var prevButton: View? = null
    @JvmField var topRecycler: RecyclerView? = null
    @JvmField var anchorView: View? = null
    @JvmField var lastFocusedView: View? = null
    @JvmField var loadingOverlay: View? = null
    @JvmField var contentContainer: View? = null
    @JvmField var emptyMessageView: TextView? = null
    @JvmField var activePlaylistLabel: TextView? = null
    @JvmField var popupWindow: PopupWindow? = null
    @JvmField var programPopup: PopupWindow? = null
    @JvmField var overlayPopupWindow: PopupWindow? = null
    @JvmField var errorDialog: AlertDialog? = null

    // --- data ------------------------------------------------------------------------------
    val database: AppDatabase by lazy { AppDatabase.getInstance(requireContext())!! }
    val navigationViewModel: NavigationViewModel by activityViewModels()
    @JvmField var channelGroupAdapter: app.epg.ChannelGroupAdapter? = null
    @JvmField var gridAdapterOrNull: app.epg.GridChannelAdapter? = null
    val gridAdapter: app.epg.GridChannelAdapter get() = gridAdapterOrNull!!
    @JvmField var currentChannel: ProgramGuideSchedule<SimpleProgram>? = null
    @JvmField var channelAdapter: Any? = null
    @JvmField var activeTooltipController: Any? = null
    @JvmField var groupLoader: Any? = null
    @JvmField var lastGroupLoader: Any? = null
    @JvmField var loadJob: Job? = null
    @JvmField var channelLoadJob: Job? = null
    @JvmField val cacheLock = Any()
    @JvmField val requestLock = Any()
    @JvmField val cacheMap: MutableMap<String, MutableList<Any>> = LinkedHashMap()
    @JvmField val posterCache: MutableMap<String, String> = ConcurrentHashMap()
    @JvmField val pendingPosterKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()
    @JvmField internal val jobsByKey: MutableMap<app.epg.PreloadRequestKey, Job> = ConcurrentHashMap()
    @JvmField val lastUpdated = AtomicLong(0L)
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val mainHandler2 = handler
    @JvmField val mainHandler3 = handler
    @JvmField val uiHandler2 = handler
    @JvmField val animationHandler = handler
    @JvmField val focusHandler2 = handler
    @JvmField val backgroundHandler = handler
    @JvmField val delayedUiHandler = handler

    // --- selection state ---------------------------------------------------------------------
    @JvmField var viewMode: ViewMode = ViewMode.EPG
    @JvmField var selectedGroupId: Long = -1L
    @JvmField var currentGroupId: Long = -1L
    @JvmField var defaultChannelId: Long = -1L
    @JvmField var defaultGroupId: Long = -1L
    @JvmField var favoritesGroupId: Long = FAVORITES_GROUP_ID
    @JvmField var pendingGroupId: Long = -1L
    @JvmField var currentGroupName: String = ""
    @JvmField var currentChannelId: Long = -1L
    @JvmField var selectedChannelId: String? = null
    @JvmField var currentChannelId2: String? = null
    @JvmField var currentStreamUrl: String? = null
    @JvmField var currentChannelName: String? = null
    @JvmField var lastFocusedId: String? = null
    @JvmField var currentFilterLabel: String? = null
    @JvmField var lastQuery: String? = null
    @JvmField var activeIndex: Int = -1
    @JvmField var pageSize: Int = View.NO_ID
    @JvmField var scrollOffset: Int = 0
    @JvmField var focusedColumn2: Int = -1
    @JvmField var focusedPosition: Int = -1
    @JvmField var collapsedWidth: Int = -1
    @JvmField var currentMenuOffset: Int = 0
    @JvmField var pendingDrawerFocusPosition: Int = -1
    @JvmField var currentGroupIndex: Int = 0
    @JvmField var lastFocusedViewId: Int = -1
    @JvmField var lastFocusedListId: Int = -1
    @JvmField var headerCount: Int = 0
    @JvmField var channelCount: Int = 0
    @JvmField var lastScrollUptime: Long = 0L
    @JvmField var lastCacheTime: Long = 0L
    @JvmField var lastNetworkTime: Long = 0L
    @JvmField var hideAtUptime: Long = 0L
    @JvmField var lastEndTime: Long = 0L
    @JvmField var requestCounter: Long = 0L
    @JvmField var lastFocusTime: Long = 0L
    @JvmField var focusLockUntil: Long = 0L
    @JvmField var fetchStartTime: Long = 0L
    @JvmField var initialTimestamp: Long = 2 * 60_000L
    @JvmField var autoHideDelay: Long = 8_000L
    @JvmField var dayStartTime: Long = 150L
    @JvmField var clockTickMillis: Long = 60_000L
    @JvmField var drawerGravity: Int = 10
    @JvmField var gridSlotWidth: Int = 50

    // --- flags -------------------------------------------------------------------------------
    @JvmField var isLoading = false
    @JvmField var isLoading2 = false
    @JvmField var isMenuVisible = false
    @JvmField var menuVisible = false
    @JvmField var integratedMenuVisible = false
    @JvmField var integratedMenuOpen = false
    @JvmField var expandingMenu = false
    @JvmField var animationPending = false
    @JvmField var drawerWidthSet = false
    @JvmField var deferDataUpdate = false
    @JvmField var focusWrapEnabled = false
    @JvmField var epgRefreshPending = false
    @JvmField var guideRefreshPending = false
    @JvmField var favoritesRestorePending = false
    @JvmField var customGroup = false
    @JvmField var isCustomGroup = false
    @JvmField var isCustomGroupSelected = false
    @JvmField var hasFavorites = false
    @JvmField var hasRecordingSource = false
    @JvmField var autoFocusEnabled = true
    @JvmField var autoPlay = false
    @JvmField var pendingRetry = false
    @JvmField var channelsLoaded = false
    @JvmField var groupChanged = false
    @JvmField var groupPagingAdapter = false
    @JvmField var focusTransient = false
    @JvmField var focusLocked = false
    @JvmField var focusPending = false
    @JvmField var focusRestorePending = false
    @JvmField var groupsLoaded = false
    @JvmField var isChannelListDirty = false
    @JvmField var isNumericInputEnabled = false
    @JvmField var favoritesOnly = false
    @JvmField var isPaused = false
    @JvmField var customReturnContext = false
    @JvmField var cancelled = false
    @JvmField var pendingLayoutRunnable: Runnable? = null
    @JvmField var mediaControllerHelper: Runnable? = null
    @JvmField var focusListener2: Runnable? = null

    val isGridVisible: Boolean get() = viewMode == ViewMode.GRID && isAdded
    @JvmField var groupOrderChangedReceiver: GroupOrderChangedReceiver? = null
    @JvmField var updateStatusReceiver: UpdateStatusReceiver? = null
    /** An update's end (UpdateFinishCoroutine's ACTION_GROUPS_UPDATED, once GroupCountCache holds the new counts) redraws the drawer's counts:
     *  its ShowDone reaches one collector only, the films screen's when it lies under the guide. */
    private val groupsUpdatedReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: android.content.Context?, intent: android.content.Intent?) = refreshGroupCounts()
    }

    // --- lifecycle ---------------------------------------------------------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_epg, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        drawerLayout = view.findViewById(R.id.epg_drawer_layout)
        drawer = view.findViewById(R.id.epg_drawer)
        // The group drawer at rest (EpgDrawerListener kind 0): open, the selected group's row takes the focus; closed, the channels.
        drawerLayout?.addDrawerListener(app.epg.EpgDrawerListener(this, 0))
        recyclerViewChannelGroups = view.findViewById<RecyclerView>(R.id.recyclerViewChannelGroups)!!
        programRecycler = view.findViewById<RecyclerView>(R.id.programguide_grid)!!
        // The guide's rows: one per channel of programScheduler, programmes sized by the hour's width.
        app.epg.ProgramListUtils.widthPerHour = resources.getDimensionPixelSize(R.dimen.programguide_table_width_per_hour)
        programRecycler.adapter = app.epg.ProgramGuideAdapter3(requireContext(), this, this)
        // LEFT from the channel column or a row's first programme, where focus has nowhere to go, is the
        // guide's D-pad key as on the bar and the menu (handleDpadKey: the menu, then the group drawer).
        (programRecycler as? androidx.leanback.widget.BaseGridView)?.setOnUnhandledKeyListener { event ->
            val focused = programRecycler.findFocus()
            val cell = focused as? ProgramGuideItemView
            event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT && (focused?.id == R.id.programguide_channel_container ||
                cell != null && (cell.parent as? RecyclerView)?.getChildAdapterPosition(cell) == 0) && handleDpadKey(event.keyCode, event)
        }
        (programRecycler as? ProgramGuideGridView)?.setOnKeyInterceptListener { handleChannelReorderKey(it) }
        // The rows' focus listener (FocusChangeListener4 kind 2) tells the guide the programme focused: its detail panel.
        (programRecycler as? ProgramGuideGridView)?.callback = this
        // The row of times the programme rows follow (ProgramGuideRowViewHolder reads its offset).
        getTimelineRow()?.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        getTimelineRow()?.adapter = app.epg.ProgramTimeAdapter(resources, displayZone)
        channelRecycler = view.findViewById(R.id.epg_channel_grid)
        integratedMenuContainer = view.findViewById(R.id.integrated_menu_container)
        integratedMenuView = integratedMenuContainer
        titleView = view.findViewById(R.id.menuProfileName)
        toggleViewButton = view.findViewById(R.id.programguide_toggle_view_mode)
        emptyMessageView = view.findViewById(R.id.epg_empty_message)
        loadingOverlay = view.findViewById(R.id.epg_loading)
        profileLockManager = app.session.ContentRepository.getInstance(requireContext())
        // The guide's menu: EpgActionClickListener's guide branches open channels, films, series, the
        // hub, search and settings; favourites and profile go through EpgClickListener2, playlists
        // through EpgClickListener. On an entry LEFT opens the group drawer, RIGHT closes the menu.
        val menuEntries = listOf(R.id.menuChainesClickable, R.id.menuFilmsClickable, R.id.menuSeriesClickable,
            R.id.menuZalriRixClickable, R.id.menuSearchClickable, R.id.menuSettingsClickable).map { view.findViewById<TextView>(it) }
        for (entry in menuEntries) entry.setOnClickListener(app.epg.EpgActionClickListener(this, entry, menuEntries, integratedMenuContainer!!))
        view.findViewById<View>(R.id.menuFavorisClickableEpg).setOnClickListener(app.epg.EpgClickListener2(this, 2))
        view.findViewById<View>(R.id.menuProfileClickableEpg).setOnClickListener(app.epg.EpgClickListener2(this, 6))
        for (entry in menuEntries + view.findViewById<TextView>(R.id.menuFavorisClickableEpg) + view.findViewById<TextView>(R.id.menuProfileClickableEpg))
            entry.setOnKeyListener { _, keyCode, event -> handleDpadKey(keyCode, event) }
        val playlistsButton = view.findViewById<android.widget.Button>(R.id.programguide_switch_playlist_button)
        playlistsButton.setOnClickListener(app.epg.EpgClickListener(0, playlistsButton, this))
        toggleViewButton?.setOnClickListener(app.epg.EpgClickListener2(this, 0))
        // The bar's buttons: LEFT opens the menu (handleDpadKey), DOWN goes into the guide's rows.
        toggleViewButton?.setOnKeyListener(app.epg.EpgKeyListener2(this, playlistsButton, 2))
        playlistsButton.setOnKeyListener(app.epg.ButtonKeyListener(this, toggleViewButton as android.widget.Button, null, null, null, 0))
        // Keys no view took: colour keys mapped in the settings (and the held BACK) reach the guide.
        val remoteKeys = app.epg.EpgKeyListener3(this, app.epg.EpgKeyListener3.MODE_DISPATCH_KEY)
        val popupKeys = app.epg.EpgKeyListener(this)
        view.addOnUnhandledKeyEventListener { v, event -> popupKeys.onKeyEvent(v, event) || remoteKeys.onKey(v, event.keyCode, event) }
        // BACK in the guide: EpgBackPressCallback closes what is open, opens the menu from the rows, exits from the menu.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, app.epg.EpgBackPressCallback(this))
        // A finished playlist update (UpdateRepository's ShowDone) refreshes the drawer's counts and the guide.
        viewLifecycleOwner.lifecycleScope.launch { app.epg.EpgLifecycleCoroutine(this@EpgFragment).run() }
        navigationViewModel.epgTarget.observe(viewLifecycleOwner) { target ->
            if (target == null) return@observe
            if (target.groupId > 0L) setSelectedGroupId(target.groupId)
            if (target.channelId >= 0) selectedChannelId = target.channelId.toString()
            navigationViewModel.consumeEpgTarget()
            requestingProgramGuideFor(selectedDate)
        }
        contentContainer = view.findViewById(R.id.programguide_content)
        // Changes made elsewhere reach the guide while its view lives (GroupOrderChangedReceiver): the
        // senders use the local broadcasts, the guide's own channel changes (broadcastChannelMetadata) the app's.
        groupOrderChangedReceiver = GroupOrderChangedReceiver(this).also { receiver ->
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver,
                android.content.IntentFilter().apply { RECEIVER_ACTIONS.forEach(::addAction) })
            androidx.core.content.ContextCompat.registerReceiver(requireContext(), receiver,
                android.content.IntentFilter(Constants.ACTION_CHANNEL_METADATA_CHANGED), androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        // An update's progress (UpdateService, the onboarding's guide import: local broadcasts) shows the loading overlay until it ends.
        updateStatusReceiver = UpdateStatusReceiver(this).also {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).registerReceiver(it,
                android.content.IntentFilter(UpdateService.ACTION_STATUS).apply { addAction(UpdateService.ACTION_COMPLETE) })
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).registerReceiver(groupsUpdatedReceiver,
            android.content.IntentFilter("com.albevo.wave_iptv.ACTION_GROUPS_UPDATED"))
        appResumeCount++
        // The opening load, and again on each change of the session's playlist (EpgCallback kind 6 ->
        // onActivePlaylistChanged): the user's visible LIVE groups of the session's playlist fill the group
        // menu (ViewCreatedLoadLambda) and ChannelGroupsLoader shows the chosen group's guide.
        sessionManager.activePlaylistIdData.observe(viewLifecycleOwner, app.dialog.LambdaObserver(6) { app.epg.EpgCallback(this, 6)(it) })
    }

    /** The detail panel's progress, every minute while the guide is on show (EpgRefreshTask's detail-progress mode). */
    private val detailProgressTask = app.epg.EpgRefreshTask(this, 3)

    override fun onPause() {
        super.onPause()
        isPaused = true
        mainHandler2.removeCallbacks(detailProgressTask)
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        mainHandler2.removeCallbacks(detailProgressTask)
        mainHandler2.post(detailProgressTask)
        // The groups the custom groups screen changed (PendingIdQueue) reload the drawer on the return, as the films screen does.
        if (app.epg.PendingIdQueue.drainPendingIds().isNotEmpty()) { app.epg.GroupCountCache.clear(); refreshGroups(null, false) }
    }

    override fun onDestroyView() {
        groupOrderChangedReceiver?.let {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it)
            requireContext().unregisterReceiver(it)
        }
        groupOrderChangedReceiver = null
        updateStatusReceiver?.let { androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
        updateStatusReceiver = null
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(groupsUpdatedReceiver)
        handler.removeCallbacksAndMessages(null)
        dismissPopups()
        loadJob?.cancel()
        channelLoadJob?.cancel()
        epgBatchLoader?.cancel()
        jobsByKey.values.forEach { it.cancel() }
        jobsByKey.clear()
        super.onDestroyView()
    }

    /**
     * Loads the programs of [date] for the channels on show: the batch loader reads them from the
     * database (visible channels first) and hands them over batch by batch; each batch is merged
     * into [displayedSchedules] on the main thread and the rows are redrawn.
     */
    override fun requestingProgramGuideFor(date: org.threeten.bp.LocalDate) {
        selectedDate = date
        val channels = ArrayList(displayedChannels)
        if (context == null || channels.isEmpty()) {
            refreshSchedule()
            return
        }
        val loader = epgBatchLoader ?: app.epg.EpgBatchLoader(database).also { epgBatchLoader = it }
        val requestId = ++requestCounter
        applyDataState(app.epg.LoadState2.LOADING)
        loadJob = loader.start(
            sessionManager.activeUserId, resolvePlaylistId2(selectedGroupId, -1L), date, channels, channels,
            com.albevo.wave_iptv.utils.UserTimeZoneManager.getDisplayOffsetMinutes(requireContext()), 0, showProgress,
            { batch ->
                handler.post {
                    if (!isAdded || requestId != requestCounter) return@post
                    for ((channelId, schedules) in batch) displayedSchedules[channelId] = ArrayList(schedules)
                    lastUpdated.set(System.currentTimeMillis())
                    refreshSchedule()
                }
            },
            {
                handler.post {
                    if (isAdded && requestId == requestCounter) applyDataState(app.epg.LoadState2.READY)
                }
            }
        )
    }

    @JvmField var epgBatchLoader: app.epg.EpgBatchLoader? = null
    @JvmField var dataState: app.epg.LoadState2 = app.epg.LoadState2.READY

    /** Shows the loading overlay, the error message or the rows, after [state]. */
    fun applyDataState(state: app.epg.LoadState2) {
        dataState = state
        isLoading = state == app.epg.LoadState2.LOADING
        loadingOverlay?.visibility = if (state == app.epg.LoadState2.LOADING) View.VISIBLE else View.GONE
        if (state != app.epg.LoadState2.ERROR) emptyMessageView?.visibility = View.GONE
        else emptyMessageView?.let {
            if (it.text.isNullOrEmpty()) it.setText(R.string.epg_load_error)
            it.visibility = View.VISIBLE
        }
    }

    /** The reorder of the guide's channels in progress, and the id of its latest operation. */
    @JvmField internal var channelReorderState: app.epg.EpgChannelReorderState? = null
    @JvmField var reorderOperationId: Long = 0L

    /** The guide's channels and schedules; the same manager as [timeline]. */
    val channelList: ProgramGuideManager<app.epg.SimpleProgram> get() = programScheduler
    fun channelList(): ProgramGuideManager<app.epg.SimpleProgram> = programScheduler


    // --- members the guide's tasks drive -------------------------------------------------------
    /** Source of "now" for the guide, so its tasks read one clock. */
    class GuideClock {
        val nowMillis: Long get() = System.currentTimeMillis()
    }

    @JvmField val clock = GuideClock()
    val sessionManager: app.session.SessionManager by lazy { app.session.SessionManager.getInstance(requireContext()) }
    @JvmField var profileLockManager: app.session.ContentRepository? = null
    @JvmField var player: androidx.media3.common.Player? = null
    @JvmField var menuAnimator: android.animation.Animator? = null
    @JvmField var channelGroup: Any? = null
    @JvmField val dataSource: MutableList<Any> = ArrayList()
    @JvmField var displayedChannels: ArrayList<app.epg.ListItem> = ArrayList()
    internal var displayedSchedules: LinkedHashMap<String, ArrayList<app.epg.ProgramGuideSchedule>> = LinkedHashMap()
    @JvmField var lastShownError: String? = null

    /**
     * The playlist of a group: the one given when known, else the group's own (its drawer row's; a custom group of all
     * playlists has none), else the active playlist of the session.
     */
    fun resolvePlaylistId2(groupId: Long, playlistId: Long): Long =
        if (playlistId > 0L) playlistId
        else channelGroupAdapter?.groups?.firstOrNull { it.id == groupId && !it.isAllPlaylists }?.playlistId ?: sessionManager.activePlaylistId

    /** Shows [state]'s message in place of the guide. */
    fun showError(state: Any) {
        val message = (state as? app.epg.ErrorState)?.errorMessage ?: (state as? app.epg.Locked)?.message ?: state.toString()
        lastShownError = message
        emptyMessageView?.let {
            it.text = message
            it.visibility = View.VISIBLE
        }
    }

    /**
     * Reloads the groups list (ReloadGroupsLambda reads the visible groups in their order and names),
     * keeping [selectedId] selected when given; [onLoaded] then gets the visible groups.
     */
    fun refreshGroups(selectedId: Long?, focus: Boolean, onLoaded: (List<com.albevo.wave_iptv.entity.GroupEntity>) -> Unit = {}) {
        if (selectedId != null) setSelectedGroupId(selectedId)
        lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            app.epg.ReloadGroupsLambda(-1L, this@EpgFragment) { groups: List<com.albevo.wave_iptv.entity.GroupEntity>, _: Map<Long, Int> ->
                onLoaded(groups)
                channelGroupAdapter?.selectGroupById(selectedGroupId)
            }()
        }
        if (focus) recyclerViewChannelGroups.requestFocus()
    }

    /** Switches the guide to the favourites group and loads its programs. */
    fun loadFavoritesWithEpg(
        group: Any? = null,
        focusFirst: Boolean = true,
        customDate: org.threeten.bp.LocalDate? = null,
        epgRefreshPending: Boolean = this.epgRefreshPending
    ) {
        if (group != null) channelGroup = group
        this.epgRefreshPending = epgRefreshPending
        selectedGroupId = favoritesGroupId
        currentGroupId = favoritesGroupId
        val date = customDate ?: selectedDate
        val userId = sessionManager.activeUserId
        val playlistId = resolvePlaylistId2(favoritesGroupId, -1L)
        // FavoritesLoadTask reads the user's favourite channels of the playlist and shows them with their programmes.
        channelLoadJob?.cancel()
        channelLoadJob = viewLifecycleOwner.lifecycleScope.launch {
            app.epg.FavoritesLoadTask(this@EpgFragment, date, playlistId, false, !focusFirst, userId).run()
        }
        if (focusFirst) scheduleFocusRetry(0)
    }

    fun clearPendingScroll() {
        lastScrollUptime = 0L
    }

    /** The channels and schedules the guide shows now, as a copy. */
    internal fun buildGridData(): app.epg.DisplayedProgramGuideSnapshot =
        app.epg.DisplayedProgramGuideSnapshot(ArrayList(displayedChannels), LinkedHashMap(displayedSchedules))

    internal fun applyScheduleData(
        context: Any?,
        items: List<app.epg.ListItem>,
        visibleItems: List<app.epg.ListItem>,
        schedulesByChannelId: Map<String, List<app.epg.ProgramGuideSchedule>>,
        focusChannelId: String?,
        focusTimeUtcMillis: Long,
        requestImmediateLayout: Boolean
    ) {
        displayedChannels = ArrayList(visibleItems)
        displayedSchedules = LinkedHashMap(schedulesByChannelId.mapValues { ArrayList(it.value) })
        channelCount = visibleItems.size
        if (focusChannelId != null) selectedChannelId = focusChannelId
        if (requestImmediateLayout) view?.requestLayout()
        refreshSchedule()
    }

    /** Hands the channels and programmes on show to the guide's manager, then redraws the rows. */
    override fun refreshSchedule() {
        @Suppress("UNCHECKED_CAST")
        programScheduler.setData(displayedChannels.filterIsInstance<ProgramGuideChannel>(),
            displayedSchedules as Map<String, List<ProgramGuideSchedule<app.epg.SimpleProgram>>>, selectedDate, displayZone)
        val timeRow = getTimelineRow()
        (timeRow?.adapter as? app.epg.ProgramTimeAdapter)?.setTimeRange(0, programScheduler.startTime, programScheduler.endTime)
        // The guide opens at the half hour before now: the time row scrolls there once laid out,
        // then the rows are bound again at its offset.
        if (timeRow != null && timeRow.currentScrollOffset == 0 && displayedChannels.isNotEmpty()) timeRow.doOnNextLayout {
            val nowOffset = app.epg.ProgramListUtils.widthBetween(programScheduler.startTime, System.currentTimeMillis() - HALF_HOUR_MS)
            app.epg.DispatchRunnable(this, maxOf(0, nowOffset), false, 2).run()
            programRecycler.adapter?.notifyDataSetChanged()
        }
        // In grid mode the cards show the channels on show and each one's programme on now; the focused card keeps its focus.
        if (viewMode == ViewMode.GRID && gridAdapterOrNull != null) {
            val now = System.currentTimeMillis()
            val onNow = LinkedHashMap<String, app.epg.ProgramGuideSchedule>()
            for ((channelId, schedules) in displayedSchedules) schedules.firstOrNull { now >= it.startsAtMillis && now < it.endsAtMillis }?.let { onNow[channelId] = it }
            app.epg.GridUpdateRunnable(this, displayedChannels, onNow, false, "", -1).run()
        }
        super.refreshSchedule()
    }

    fun onChannelsChanged() {
        isChannelListDirty = false
        refreshGroupCounts()
    }

    /** Tells the other screens that a channel's metadata changed. */
    fun broadcastChannelMetadata(context: Any?) {
        val ctx = this.context ?: return
        ctx.sendBroadcast(android.content.Intent(Constants.ACTION_CHANNEL_METADATA_CHANGED).setPackage(ctx.packageName))
    }

    fun handleIntegratedMenuKeyDown(keyCode: Int): Boolean = when (keyCode) {
        KeyEvent.KEYCODE_DPAD_RIGHT -> { hideMenu(); requestChannelsFocus(); true }
        else -> false
    }

    fun handleDrawerKeyDown(keyCode: Int): Boolean {
        val recycler = recyclerViewChannelGroups
        val focused = recycler.focusedChild ?: return false
        val position = recycler.getChildAdapterPosition(focused)
        val count = recycler.adapter?.itemCount ?: 0
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> position <= 0
            KeyEvent.KEYCODE_DPAD_DOWN -> position >= count - 1
            else -> false
        }
    }

    /**
     * Moves focus one row in [recycler] (on the channel grid, a row of spanCount cards), keeping the focused row in place;
     * true when handled. UP from the grid's top row goes to the toggle, whose DOWN comes back to the grid (EpgKeyListener2).
     */
    fun handleStickyFocusScroll(recycler: RecyclerView, keyCode: Int, holdStage: Int = 0): Boolean {
        val focused = recycler.focusedChild ?: return false
        val position = recycler.getChildAdapterPosition(focused)
        val step = (recycler.layoutManager as? androidx.recyclerview.widget.GridLayoutManager)?.spanCount ?: 1
        val target = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_DOWN -> position + step
            KeyEvent.KEYCODE_DPAD_UP -> position - step
            else -> return false
        }
        val count = recycler.adapter?.itemCount ?: 0
        if (target < 0 && step > 1) return toggleViewButton?.requestFocus() == true
        if (target !in 0 until count) return true
        recycler.scrollBy(0, (if (target > position) 1 else -1) * focused.height * (1 + holdStage))
        recycler.post { recycler.findViewHolderForAdapterPosition(target)?.itemView?.requestFocus() }
        return true
    }

    /** In the grid, the schedule shown for a channel is the one on air at [nowMs] when it ended. */
    internal fun reconcileGridSchedule(schedule: app.epg.ProgramGuideSchedule, nowMs: Long): app.epg.ProgramGuideSchedule {
        if (schedule.endsAtMillis >= nowMs) return schedule
        val channelId = (schedule.program as? app.epg.SimpleProgram)?.channel?.channelId ?: return schedule
        return displayedSchedules[channelId]?.firstOrNull { nowMs in it.startsAtMillis..it.endsAtMillis } ?: schedule
    }

    /** The provider's start and end of [schedule] when known, else the guide's. */
    internal fun resolveRecordingBounds(schedule: app.epg.ProgramGuideSchedule, nowMs: Long, reason: String): Pair<Long, Long> {
        val start = schedule.providerStartUtcMillis ?: schedule.startsAtMillis
        val end = schedule.providerEndUtcMillis ?: schedule.endsAtMillis
        Log.d(TAG, "recordingBounds[$reason] start=$start end=$end now=$nowMs")
        return start to end
    }

    // --- accessors used as functions by the tasks ---------------------------------------------
    fun channelRecycler(): RecyclerView = channelRecycler ?: programRecycler
    fun activeRecycler(): RecyclerView = if (viewMode == ViewMode.GRID) channelRecycler() else programRecycler
    fun activeListView(): RecyclerView = programRecycler
    fun recyclerViewEpg(): RecyclerView = programRecycler
    fun getGridView(): RecyclerView = channelRecycler()
    fun getListRecycler(): RecyclerView = programRecycler
    fun getDrawerLayout(): DrawerLayout = requireDrawerLayout()
    fun getEpgChannelsDrawer(): DrawerLayout = requireDrawerLayout()
    fun requireDrawerLayout(): DrawerLayout = drawerLayout ?: error("EpgFragment has no drawer layout")
    fun getEpgPanelView(): View? = contentContainer
    fun getFocusTarget(): View? = if (viewMode == ViewMode.GRID) channelRecycler else programRecycler
    fun focusTarget(): View = getFocusTarget() ?: requireView()
    fun hasFocusTarget(): Boolean = getFocusTarget()?.hasFocus() == true
    fun isLastShownFavorites(): Boolean = selectedGroupId == favoritesGroupId
    fun epgRefreshPending(): Boolean = epgRefreshPending
    fun isAnyViewFocused(vararg views: View?): Boolean = views.any { it != null && (it.hasFocus() || it.isFocused) }
    fun hasMenuFocus(): Boolean = hasFocusWithin(integratedMenuContainer)
    fun isViewInGuide(view: View?): Boolean = view != null && isDescendantOf(view, contentContainer)
    fun isViewInsideContainer(view: View?): Boolean = view != null && isDescendantOf(view, contentContainer)
    override fun matchesChannel(channelId: String?): Boolean =
        channelId != null && (channelId == currentChannelId2 || sameChannelId(channelId, selectedChannelId))
    fun getSelectedPartOfDay(): Int {
        val hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
        return hour / 6
    }

    // --- selection ---------------------------------------------------------------------------
    fun setSelectedGroupId(groupId: Long) {
        selectedGroupId = groupId
        currentGroupId = groupId
        groupChanged = true
    }

    fun setSelectedChannelId(channelId: Long) {
        currentChannelId = channelId
        selectedChannelId = channelId.toString()
    }

    fun setPendingGroupId(id: Int) {
        pendingGroupId = id.toLong()
    }

    fun setLastQuery(query: String?) {
        lastQuery = query
    }

    fun saveFavoritesFlag(favorites: Boolean) {
        requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(PREF_LAST_SHOWN_FAVORITES, favorites).apply()
    }

    fun updateCustomGroupFlag(groupId: Long, group: Any?) {
        customGroup = groupId > 0L && (group as? com.albevo.wave_iptv.entity.GroupEntity)?.isCustom == true
    }

    // --- menus, popups, focus ----------------------------------------------------------------
    fun showIntegratedMenu(requestFocus: Boolean) {
        val menu = integratedMenuContainer ?: return
        menu.visibility = View.VISIBLE
        // Open, the strip takes its labels' width at once; nothing is left animating.
        menuAnimator?.cancel()
        menu.layoutParams?.let { it.width = ViewGroup.LayoutParams.WRAP_CONTENT; menu.requestLayout() }
        expandingMenu = false
        animationPending = false
        isMenuVisible = true
        menuVisible = true
        integratedMenuVisible = true
        hideAtUptime = SystemClock.uptimeMillis() + autoHideDelay
        if (requestFocus) findFirstFocusableView(menu)?.requestFocus()
    }

    /**
     * Closes the menu to its collapsed strip, which stays on screen: its entries keep the focus they
     * hold (a second BACK there asks to exit, see EpgBackPressCallback). The width narrows through
     * EpgWidthAnimationListener and lands on the strip's width when the animation ends.
     */
    fun hideMenu() {
        isMenuVisible = false
        menuVisible = false
        integratedMenuVisible = false
        hideAtUptime = 0L
        val menu = integratedMenuView ?: return
        val stripWidth = resources.getDimensionPixelSize(R.dimen.epg_menu_collapsed_width)
        menuAnimator?.cancel()
        val lastWidth = kotlin.jvm.internal.Ref.IntRef().apply { element = menu.width }
        menuAnimator = android.animation.ValueAnimator.ofInt(menu.width, stripWidth).apply {
            duration = 150L
            addUpdateListener(app.epg.EpgWidthAnimationListener(this@EpgFragment, lastWidth, 0))
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    if (isMenuVisible) return
                    menu.layoutParams?.let { it.width = stripWidth; menu.requestLayout() }
                    currentMenuOffset = stripWidth
                }
            })
            start()
        }
    }

    fun collapseStaticMenu(animate: Boolean) {
        drawerWidthSet = false
        hideMenu()
    }

    fun forceMenuClosedState(offset: Int) {
        currentMenuOffset = offset
        expandingMenu = false
        animationPending = false
        hideMenu()
    }

    /**
     * Ends the menu's expansion (the group drawer's turn): the menu closes to its strip and the drawer slides closed; at rest,
     * EpgDrawerListener kind 0 hands the focus to the channels.
     */
    fun enableHardwareLayers() {
        drawerLayout?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        integratedMenuContainer?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        forceMenuClosedState(resources.getDimensionPixelSize(R.dimen.epg_menu_collapsed_width))
        drawer?.let { drawerLayout?.closeDrawer(it) }
    }

    fun dismissPopups() {
        popupWindow?.dismiss(); popupWindow = null
        programPopup?.dismiss(); programPopup = null
        overlayPopupWindow?.dismiss(); overlayPopupWindow = null
        activeTooltipController = null
    }

    /**
     * The details dialog's watch button: opens the player on the program's stream, with the
     * program's times unless the dialog asks for the live channel.
     */
    override fun onWatchProgram(
        title: String?, description: String?, startTime: Long, endTime: Long, channelLogoUrl: String?,
        videoUrl: String?, streamId: String?, channelName: String?, forceLive: Boolean, isLive: Boolean,
        hasTimeshift: Boolean, isPausable: Boolean
    ) {
        val url = videoUrl?.takeIf { it.isNotBlank() } ?: return
        val live = forceLive || isLive || !hasTimeshift
        val intent = android.content.Intent(requireContext(), VideoPlayerActivity_TV::class.java)
            .putExtra("programTitle", title ?: "")
            .putExtra("description", description ?: "")
            .putExtra("startTime", if (live) 0L else startTime)
            .putExtra("endTime", if (live) 0L else endTime)
            .putExtra("channelLogo", channelLogoUrl)
            .putExtra("videoUrl", url)
            .putExtra("channelName", channelName ?: "")
            .putExtra("channelId", streamId)
            .putExtra("position", 0L)
        startActivity(intent)
    }

    fun dismissOptionsPopup() {
        popupWindow?.dismiss()
        popupWindow = null
    }

    fun dismissDialog() {
        errorDialog?.dismiss()
        errorDialog = null
    }

    fun requestChannelsFocus() {
        (if (viewMode == ViewMode.GRID) channelRecycler else programRecycler)?.requestFocus()
    }

    fun scheduleFocusRetry(attempt: Int) {
        if (attempt > MAX_FOCUS_RETRIES) return
        view?.postDelayed({
            if (!isAdded) return@postDelayed
            val target = getFocusTarget()
            if (target == null || !target.requestFocus()) scheduleFocusRetry(attempt + 1)
        }, FOCUS_RETRY_DELAY_MS)
    }

    fun focusChannel(channelId: String?): Boolean {
        if (channelId == null) return false
        val adapter = gridAdapterOrNull ?: return false
        val index = adapter.indexOfChannel(channelId)
        if (index < 0) return false
        val recycler = channelRecycler()
        recycler.scrollToPosition(index)
        recycler.post { recycler.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus() }
        selectedChannelId = channelId
        return true
    }

    fun resetGridScroll() {
        activeRecycler().scrollToPosition(0)
    }

    /** Scrolls to row [index], else to the channel of [lastQuery] (the one a reorder moves), and focuses it. */
    fun scrollToProgram(groupId: Long = selectedGroupId, index: Int? = null) {
        if (groupId != selectedGroupId && groupId > 0L) setSelectedGroupId(groupId)
        val target = index ?: displayedChannels.indexOfFirst { sameChannelId((it as? SimpleChannel)?.channelId, lastQuery) }.coerceAtLeast(0)
        restoreFocus(this, activeRecycler(), null, target)
    }

    /**
     * Keys of the tooltip's "Channel order" (ChannelReorderCoroutine's state in
     * [activeTooltipController]): UP/DOWN move the channel one row, OK saves the order (ChannelOrderSaver).
     */
    fun handleChannelReorderKey(event: KeyEvent): Boolean {
        val state = activeTooltipController as? app.epg.EpgChannelReorderState ?: return false
        val up = event.keyCode == KeyEvent.KEYCODE_DPAD_UP
        val ok = event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER
        if (!up && !ok && event.keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return false
        if (event.action != KeyEvent.ACTION_DOWN) return true
        val items = state.visibleItems
        val from = items.indexOfFirst { it.channelId == state.selectedChannelId }
        if (ok) {
            showStatusMessage("", false)
            viewLifecycleOwner.lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) { app.epg.ChannelOrderSaver(this@EpgFragment, state, ArrayList(items)).save() }
            return true
        }
        val to = from + if (up) -1 else 1
        if (from < 0 || to !in items.indices) return true
        items.add(to, items.removeAt(from))
        applyScheduleData(state.context, items.map { toChannelItem(it.entity) }, items.map { toChannelItem(it.entity) },
            state.schedulesByChannelId, state.selectedChannelId, state.preservedScrollUtcMillis, false)
        restoreFocus(this, programRecycler, state.selectedChannelId, to)
        return true
    }

    fun hideKeyboard(view: View?) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        view?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    fun showToast(resId: Int, duration: Int) {
        context?.let { Toast.makeText(it, resId, duration).show() }
    }

    fun showToastRes(resId: Int, context: Context, duration: Int) {
        Toast.makeText(context, resId, duration).show()
    }

    fun logSecondVisit(step: String, detail: String) {
        Log.d(TAG, "[secondVisit] $step $detail")
    }

    fun logTrace(step: String, detail: String) {
        Log.d(TAG, "[trace] $step $detail")
    }

    fun onFocusResult(step: String, focused: Boolean) {
        Log.d(TAG, "focus $step -> $focused")
        if (focused) lastFocusTime = SystemClock.uptimeMillis()
    }

    fun formatTimeRange(startMillis: Long, endMillis: Long): String {
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        return format.format(Date(startMillis)) + " - " + format.format(Date(endMillis))
    }

    fun applyDisplaySettings() {
        val prefs = requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val grid = prefs.getString(PREF_VIEW_MODE, ViewMode.EPG.name) == ViewMode.GRID.name
        viewMode = if (grid) ViewMode.GRID else ViewMode.EPG
        applyViewMode()
        // The stored grid mode shows the grid in place of the guide, as the toggle does.
        if (grid && channelRecycler?.visibility != View.VISIBLE) app.epg.ViewSwitchRunnable(this, getTimelineRow(), view?.findViewById(R.id.programguide_current_time_indicator), 0).run()
    }

    fun applyViewMode() {
        context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit()
            ?.putString(PREF_VIEW_MODE, viewMode.name)?.apply()
        toggleViewButton?.setText(
            if (viewMode == ViewMode.GRID) R.string.programguide_mode_epg else R.string.programguide_mode_grid
        )
    }

    /**
     * Runs [action] at once unless the profile's PIN lock covers the settings; then the parental
     * PIN dialog is shown first and [action] runs only once the PIN is verified.
     */
    fun ensureProfileUnlocked(action: () -> Any?) {
        val lock = profileLockManager ?: app.session.ContentRepository.getInstance(requireContext()).also { profileLockManager = it }
        if (!lock.store.getBoolean(PREF_PIN_LOCK_SETTINGS, false)) {
            action()
            return
        }
        if (focusWrapEnabled) return
        focusWrapEnabled = true
        lock.runInBackground(app.epg.ParentalPinDialogHandler(this, action))
    }

    fun prepareProfileSwitch() {
        dismissPopups()
        hideMenu()
    }

    fun logoutAndExit() {
        requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
        activity?.finishAffinity()
    }

    /** The guide's content back in place of the hub (MenuActionCallback kind 13); when [focus], the menu closed and the rows focused. */
    fun restoreGridState(focus: Boolean) {
        deferDataUpdate = false
        // The hub stays added and refreshes while hidden: its focus requests are blocked, so the rows keep the focus.
        view?.findViewById<ViewGroup>(R.id.my_wave_container)?.apply { visibility = View.GONE; descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS }
        contentContainer?.visibility = View.VISIBLE
        (contentContainer as? ViewGroup)?.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        if (focus) { hideMenu(); requestChannelsFocus() }
    }

    fun prepareForNavigation() {
        dismissPopups()
        lastFocusedView = activity?.currentFocus
    }

    /** The drawer's counts, counted again as the guide's group load does (GroupCountCache, read from the database once cleared). */
    fun refreshGroupCounts() {
        lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            app.epg.GroupCountCache.computeCounts(sessionManager.activeUserId, sessionManager.activePlaylistId, database)
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) { channelGroupAdapter?.let { it.notifyItemRangeChanged(0, it.groups.size, "counts") } }
        }
    }

    // --- channel and EPG loading ------------------------------------------------------------------
    /** 1 when the guide shows the time line, 0 for the channel grid; the loaders key their state on it. */
    fun guideModeCode(): Int = if (viewMode == ViewMode.GRID) 0 else 1

    /** 1 when the day is read again from the database, 0 when the EPG cache may answer. */
    fun cacheModeCode(): Int = if (epgRefreshPending) 1 else 0

    /** The channels of [groupId] in [playlistId] for [userId], read off the main thread: a custom group's are its LIVE entries, as ChannelNameRules reads them. */
    suspend fun loadChannelsForGroup(userId: Long, playlistId: Long, groupId: Long, group: com.albevo.wave_iptv.entity.GroupEntity?): List<ChaineTVEntity> =
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            val id = group?.id ?: groupId
            if ((group ?: database.groupDao().findById(id))?.isCustom != true) database.chaineTVDao().getChannelsByGroupId(userId, playlistId, id)
            else database.customGroupEntryDao().listForGroup(id).filter { it.contentType == "LIVE" && it.playlistId == playlistId }
                .mapNotNull { database.chaineTVDao().findByNumberAndIds(it.contentId.toInt(), userId, playlistId) }
        }

    /**
     * Shows the channels of [groupId]: reads them for the session's user and the playlist [type]
     * (the active one when not positive), puts them on show and loads the programs of [customDate].
     */
    fun loadChannelsForGroup(groupId: Long, type: Long, customDate: org.threeten.bp.LocalDate?) {
        channelLoadJob?.cancel()
        channelLoadJob = viewLifecycleOwner.lifecycleScope.launch { showChannelsOfGroup(groupId, type, customDate) }
    }

    /** [loadChannelsForGroup]'s load, run in the caller's coroutine: cancelling that job (the next load) drops it. */
    suspend fun showChannelsOfGroup(groupId: Long, type: Long, customDate: org.threeten.bp.LocalDate?) {
        val userId = sessionManager.activeUserId
        val playlistId = resolvePlaylistId2(groupId, type)
        if (userId == -1L || playlistId == -1L) {
            Log.e(TAG, "loadChannelsForGroup: User ID ou Playlist ID invalide.")
            return
        }
        val channels = loadChannelsForGroup(userId, playlistId, groupId, null)
        if (!isAdded) return
        displayedChannels = ArrayList(channels.map { toChannelItem(it) })
        channelCount = channels.size
        channelsLoaded = true
        requestingProgramGuideFor(customDate ?: selectedDate)
    }

    /**
     * The EPG rows of [channels] for the day [date] (today when it is not a date), keyed by the
     * channel's id, read from the playlist's EPG in the database.
     */
    suspend fun loadEpgForChannels(
        scanCode: Long,
        dateFilterList: List<*>?,
        targetUtcFilter: Any?,
        selectedTime: Long,
        guideMode: Int
    ): Map<String, List<EPGEntity>> = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        val channels = dateFilterList.orEmpty().mapNotNull { channelOf(it) }
        val result = LinkedHashMap<String, List<EPGEntity>>()
        if (channels.isEmpty()) return@withContext result
        val playlistId = resolvePlaylistId2(selectedTime, scanCode)
        val date = targetUtcFilter as? org.threeten.bp.LocalDate ?: selectedDate
        val zone = app.util.ThreeTenZoneGuard.systemZone(context)
        val formatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z")
        val start = date.atStartOfDay(zone).withZoneSameInstant(org.threeten.bp.ZoneOffset.UTC).format(formatter)
        val end = date.plusDays(1).atStartOfDay(zone).withZoneSameInstant(org.threeten.bp.ZoneOffset.UTC).format(formatter)
        val tvgIds = ArrayList(channels.mapNotNull { it.tvgId.takeIf { id -> id.isNotBlank() } }.distinct())
        val entries = if (tvgIds.isEmpty()) emptyList() else database.epgDao().findByChannelsAndRange(playlistId, tvgIds, start, end)
        // Entries are matched to channels by tvgId, as the batch loader does.
        for (channel in channels) result[channel.channelId] = entries.filter { it.channelKey == channel.tvgId }
        result
    }

    private fun channelOf(item: Any?): SimpleChannel? = when (item) {
        is SimpleChannel -> item
        is ChaineTVEntity -> toChannelItem(item)
        else -> null
    }

    /**
     * Opens the options popup of the guide's channel [channelId] (long-press or menu key), with
     * [program] the schedule it was shown on; the popup is built by ObraFenTooltipCoroutine.
     */
    /** A long press on a programme of the guide opens its options for that channel. */
    override fun onViewAction(view: View, str: String, programGuideSchedule: ProgramGuideSchedule<*>?): Boolean {
        @Suppress("UNCHECKED_CAST")
        showOptionsTooltip(view, str, programGuideSchedule as app.epg.ProgramGuideSchedule?)
        return true
    }

    /** A click (OK) on a programme plays its channel, as EpgLoadAction replays a click. */
    override fun openSchedule(schedule: ProgramGuideSchedule<*>) {
        super.openSchedule(schedule)
        viewLifecycleOwner.lifecycleScope.launch { app.epg.EpgLoadAction(this@EpgFragment, schedule as app.epg.ProgramGuideSchedule)(this) }
    }

    fun showOptionsTooltip(anchorView: View, channelId: String, program: app.epg.ProgramGuideSchedule?) {
        if (!isAdded) return
        popupWindow?.dismiss()
        val userId = sessionManager.activeUserId
        val playlistId = resolvePlaylistId2(selectedGroupId, -1L)
        viewLifecycleOwner.lifecycleScope.launch {
            app.epg.ObraFenTooltipCoroutine(
                this@EpgFragment, userId, program, channelId, anchorView, playlistId, playlistId, channelId.toIntOrNull()
            ).invoke()
        }
    }

    /** The guide row of a stored channel. */
    fun toChannelItem(entity: ChaineTVEntity): SimpleChannel = SimpleChannel(
        id = entity.channelId.toString(),
        name = entity.displayName ?: "",
        logoUrl = entity.tvgLogo?.takeIf { it.isNotBlank() } ?: entity.logoUrl,
        videoUrl = entity.streamUrl,
        tvgId = entity.tvgId ?: "",
        hasTimeshift = entity.isTvArchiveEnabled
    )

    // --- resume state kept while settings or playlist management are open (EpgMenuAction) ---
    @JvmField var channelPopup: Any? = null
    @JvmField var hasPendingResume = false
    @JvmField var resumeStreamUrl: String? = null
    @JvmField var currentProgram2: app.epg.ProgramGuideSchedule? = null
    @JvmField var currentPlaylistUrl: String? = null
    @JvmField var emptyView: View? = null
    @JvmField var drawerOpened = false

    /** The programme playing in the preview, when it is one of the guide's. */
    val currentProgram: app.epg.ProgramGuideSchedule? get() = currentChannel

    /** The programme focused in the guide. */
    val selectedSchedule: app.epg.ProgramGuideSchedule? get() = currentSchedule

    fun isPlaybackActive(): Boolean = player?.isPlaying == true

    /** The guide channel id of [schedule]'s programme, or null when it has none. */
    fun resolveChannelKey(schedule: app.epg.ProgramGuideSchedule?): String? =
        when (val program = schedule?.program) {
            is app.epg.SimpleProgram -> program.channel?.channelId
            else -> null
        }

    /** Leaving for another screen: popups close and the preview stops. */
    fun prepareForSettings() {
        dismissPopups()
        player?.pause()
    }

    companion object {
        const val TAG = "com.albevo.wave_iptv.EpgFragment"
        /**
         * Runs [onUnlocked] (the channel management step that follows) once the active profile is
         * unlocked; a locked profile asks for its PIN first.
         */
        @JvmStatic fun showChannelManagement(fragment: EpgFragment, onUnlocked: () -> Unit) {
            if (!fragment.isAdded) return
            fragment.ensureProfileUnlocked { onUnlocked() }
        }

        /**
         * Lists [groups] (the custom groups) in a popup at [anchor]; the picked group receives the
         * channel [channelId] through addChannelToGroup, with the program window [startTime]..[endTime].
         */
        @JvmStatic fun showGroupPopup(
            fragment: EpgFragment, anchor: View, groups: List<com.albevo.wave_iptv.entity.GroupEntity>,
            channelId: Any?, startTime: Long, endTime: Long
        ) {
            if (!fragment.isAdded || groups.isEmpty()) return
            val id = (channelId as? Number)?.toLong() ?: channelId?.toString()?.toLongOrNull() ?: return
            val menu = android.widget.PopupMenu(fragment.requireContext(), anchor)
            groups.forEachIndexed { index, group ->
                val label = group.customName?.takeIf { it.isNotBlank() } ?: group.originalName ?: group.id.toString()
                menu.menu.add(0, index, index, label)
            }
            menu.setOnMenuItemClickListener { item ->
                val group = groups.getOrNull(item.itemId) ?: return@setOnMenuItemClickListener false
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    fragment.addChannelToGroup(group, id, startTime, endTime)
                }
                true
            }
            menu.show()
        }

        /** Opens [schedule] of the guide in the full-screen player, with its stream URL when known. */
        @JvmStatic fun loadChannelsAsync(fragment: EpgFragment, schedule: Any, url: String?) {
            val activity = fragment.activity ?: return
            val program = (schedule as? ProgramGuideSchedule<*>)?.program as? SimpleProgram
            val streamUrl = url?.takeIf { it.isNotBlank() } ?: program?.channel?.videoUrl
                ?: (schedule as? ProgramGuideSchedule<*>)?.videoUrl?.takeIf { it.isNotBlank() } ?: return
            // A gap cell carries no programme: its row's channel is the one with this stream.
            val channel = program?.channel ?: fragment.programScheduler.channels.filterIsInstance<SimpleChannel>().firstOrNull { it.videoUrl == streamUrl }
            // The extras the TV player reads.
            val intent = android.content.Intent(activity, VideoPlayerActivity_TV::class.java)
                .putExtra("videoUrl", streamUrl)
                .putExtra("channelId", channel?.channelId ?: fragment.currentChannelId2)
                .putExtra("actualChannelId", channel?.localChannelId ?: 0)
                .putExtra("actualGroupId", fragment.selectedGroupId)
                .putExtra("userId", fragment.sessionManager.activeUserId)
                .putExtra("playlistId", fragment.sessionManager.activePlaylistId)
                .putExtra("channelLogo", channel?.logoUrl)
                .putExtra("channelName", channel?.name?.toString() ?: fragment.currentChannelName)
            fragment.startActivity(intent)
        }

        /**
         * What can be recorded of [channel] when its program can't: the hour from now, live.
         */
        @JvmStatic fun fallbackProgramForChannel(fragment: EpgFragment, channel: ChaineTVEntity): app.epg.ProgramGuideSchedule {
            val now = fragment.clock.nowMillis
            val end = now + FALLBACK_RECORDING_MS
            return app.epg.ProgramGuideSchedule(app.epg.ProgramGuideSchedule.GAP_ID, now, end, app.epg.OriginalTimes(now, end), true,
                channel.name, null, channelLogoUrl = channel.tvgLogo, videoUrl = channel.streamUrl ?: "")
        }

        /** What can be recorded of [schedule] when it can't as a whole: from now to its end. */
        @JvmStatic fun fallbackProgramForSchedule(fragment: EpgFragment, schedule: app.epg.ProgramGuideSchedule): app.epg.ProgramGuideSchedule? {
            val now = fragment.clock.nowMillis
            val end = if (schedule.endsAtMillis > now) schedule.endsAtMillis else now + FALLBACK_RECORDING_MS
            return schedule.copy(startsAtMillis = now, endsAtMillis = end, originalTimes = app.epg.OriginalTimes(now, end))
        }

        /** Whether [schedule] is past, on now or still to come at [nowMs]. */
        @JvmStatic fun buildTimeRange(nowMs: Long, fragment: EpgFragment, schedule: app.epg.ProgramGuideSchedule): app.util.ProgramState {
            val start = schedule.startsAtMillis
            val end = schedule.endsAtMillis
            return temporal.temporalStateOf(start, end, nowMs)
        }

        private const val FALLBACK_RECORDING_MS = 60 * 60 * 1000L
        private const val HALF_HOUR_MS = 30 * 60 * 1000L
        /** The actions GroupOrderChangedReceiver tests. */
        private val RECEIVER_ACTIONS = listOf("com.albevo.wave_iptv.ACTION_EPG_UPDATE_IN_PROGRESS", Constants.ACTION_EPG_UPDATED,
            Constants.ACTION_GROUP_ORDER_CHANGED, Constants.ACTION_GROUP_VISIBILITY_CHANGED, Constants.ACTION_GROUP_NAME_CHANGED,
            Constants.ACTION_FAVORITES_ORDER_CHANGED, Constants.ACTION_CHANNEL_METADATA_CHANGED, Constants.ACTION_PRELOAD_EPG)

        const val FAVORITES_GROUP_ID = -999L
        const val DEFAULT_POSITION = 0
        private const val PREFS = "IPTVPrefs"
        private const val PREF_VIEW_MODE = "epg_view_mode"
        private const val PREF_LAST_SHOWN_FAVORITES = "epg_last_shown_favorites"
        private const val PREF_PIN_LOCK_SETTINGS = "profile_pin_lock_settings"

        @JvmStatic fun applyDataState(fragment: EpgFragment, state: app.epg.LoadState2) = fragment.applyDataState(state)

        /** True while [state] is still the reorder in progress and [operationId] its latest operation. */
        @JvmStatic internal fun isSameProgramState(fragment: EpgFragment, state: app.epg.EpgChannelReorderState?, operationId: Long): Boolean =
            state != null && fragment.channelReorderState === state && fragment.reorderOperationId == operationId

        /**
         * Puts focus back on the row of [channelId] in [recycler], or on [position] when that
         * channel is no longer listed.
         */
        @JvmStatic fun restoreFocus(fragment: EpgFragment, recycler: RecyclerView, channelId: String?, position: Int) {
            if (!fragment.isAdded) return
            val byId = fragment.displayedChannels.indexOfFirst { sameChannelId((it as? app.epg.SimpleChannel)?.channelId, channelId) }
            val count = recycler.adapter?.itemCount ?: 0
            val target = (if (byId >= 0) byId else position).coerceIn(0, maxOf(0, count - 1))
            if (count == 0) return
            recycler.scrollToPosition(target)
            recycler.post {
                val row = recycler.findViewHolderForAdapterPosition(target)?.itemView
                requestFocusWithRetry(fragment, row ?: recycler, "restoreFocus")
            }
            if (channelId != null) fragment.selectedChannelId = channelId
        }
        private const val MAX_FOCUS_RETRIES = 5
        private const val FOCUS_RETRY_DELAY_MS = 120L

        /** Counts how many times the guide has been shown since the app started. */
        @JvmField var appResumeCount: Int = 0

        @JvmStatic fun parseIntId(id: String?): Int? = id?.trim()?.toIntOrNull()

        @JvmStatic fun sameChannelId(a: String?, b: String?): Boolean {
            if (a == null || b == null) return false
            if (a == b) return true
            val ia = parseIntId(a)
            return ia != null && ia == parseIntId(b)
        }

        /** True for catch-up URLs (Xtream `/timeshift/` paths or `utc=` / `timeshift=` queries). */
        @JvmStatic fun isTimeshiftUrl(url: String?): Boolean =
            url != null && (url.contains("/timeshift/") || url.contains("utc=") || url.contains("timeshift="))

        /** The stream id at the end of a live or timeshift URL, without its extension. */
        @JvmStatic fun extractStreamId(url: String?): String? {
            if (url.isNullOrEmpty()) return null
            val last = Uri.parse(url).lastPathSegment ?: return null
            return last.substringBefore('.').takeIf { it.isNotEmpty() }
        }

        @JvmStatic fun isSmbUri(uri: String?): Boolean = uri != null && uri.startsWith("smb://", ignoreCase = true)

        @JvmStatic fun hasFocusWithin(view: View?): Boolean = view != null && view.hasFocus()

        @JvmStatic fun isDescendantOf(view: View, ancestor: View?): Boolean {
            if (ancestor == null) return false
            var current: View? = view
            while (current != null) {
                if (current === ancestor) return true
                current = current.parent as? View
            }
            return false
        }

        @JvmStatic fun ensureFocusable(view: View?): View? =
            view?.takeIf { it.isFocusable && it.visibility == View.VISIBLE && it.isAttachedToWindow }

        @JvmStatic fun isViewVisibleInTree(view: View?): Boolean {
            var current: View? = view ?: return false
            while (current != null) {
                if (current.visibility != View.VISIBLE) return false
                current = current.parent as? View
            }
            return true
        }

        @JvmStatic fun findFirstFocusableView(root: View?): View? {
            if (root == null || root.visibility != View.VISIBLE) return null
            if (root.isFocusable && root !is ViewGroup) return root
            if (root is ViewGroup) {
                for (i in 0 until root.childCount) findFirstFocusableView(root.getChildAt(i))?.let { return it }
                if (root.isFocusable) return root
            }
            return null
        }

        @JvmStatic fun getViewResourceName(view: View?): String {
            if (view == null) return "null"
            if (view.id == View.NO_ID) return view.javaClass.simpleName
            return try {
                view.resources.getResourceEntryName(view.id)
            } catch (e: Exception) {
                view.id.toString()
            }
        }

        @JvmStatic fun requestFocusWithRetry(fragment: EpgFragment, view: View, reason: String) {
            if (view.requestFocus()) {
                fragment.onFocusResult(reason, true)
                return
            }
            view.post { fragment.onFocusResult(reason, view.requestFocus()) }
        }

        @JvmStatic fun isAnimatingOrPending(fragment: EpgFragment): Boolean =
            fragment.expandingMenu || fragment.animationPending

        @JvmStatic fun extendFocusLock(fragment: EpgFragment) {
            fragment.focusLockUntil = SystemClock.uptimeMillis() + 1_500L
        }

        /**
         * The group the guide shows (favourites, a custom group or a playlist group) with its
         * channels, and the one of them whose channel id is [channelKey]; null without an active
         * session or when the channel is not in that group. Reads the database: call off the main
         * thread.
         */
        @JvmStatic fun lookupChannelMutation(
            fragment: EpgFragment, channelKey: String, schedule: app.epg.ProgramGuideSchedule?
        ): app.epg.EpgChannelMutationContext? {
            val userId = fragment.sessionManager.activeUserId
            val playlistId = fragment.resolvePlaylistId2(fragment.selectedGroupId, -1L)
            val groupId = fragment.selectedGroupId
            if (userId == -1L || playlistId == -1L) return null
            val db = fragment.database
            val group = if (groupId > 0L) db.groupDao().findById(groupId) else null
            val items: List<app.epg.EpgChannelMutationItem> = when {
                groupId == fragment.favoritesGroupId ->
                    db.chaineFavoriteDao().listFavoriteChannels(userId, playlistId).map {
                        app.epg.EpgChannelMutationItem(it, it.channelId.toString(), null)
                    }
                group?.isCustom == true ->
                    db.customGroupEntryDao().listForGroup(groupId).sortedBy { it.position }.mapNotNull { entry ->
                        db.chaineTVDao().findByNumberAndIds(entry.contentId.toInt(), userId, playlistId)?.let {
                            app.epg.EpgChannelMutationItem(it, it.channelId.toString(), entry.id)
                        }
                    }
                else -> db.chaineTVDao().getChannelsByGroupId(userId, playlistId, groupId).map {
                    app.epg.EpgChannelMutationItem(it, it.channelId.toString(), null)
                }
            }
            val target = items.firstOrNull { it.channelId == channelKey }
                ?: ((schedule?.program as? SimpleProgram)?.channel?.tvgId)?.takeIf { it.isNotBlank() }
                    ?.let { tvgId -> items.firstOrNull { it.entity.tvgId == tvgId } }
                ?: return null
            val type = when {
                groupId == fragment.favoritesGroupId -> app.epg.GroupType.FAVORITES_GROUP
                group?.isCustom == true -> app.epg.GroupType.CUSTOM_GROUP
                else -> app.epg.GroupType.PLAYLIST_GROUP
            }
            return app.epg.EpgChannelMutationContext(type, userId, playlistId, groupId, items, target)
        }

        /** A program can be recorded while it has not ended. */
        @JvmStatic internal fun isRecordable(nowMs: Long, fragment: EpgFragment, schedule: app.epg.ProgramGuideSchedule?): Boolean {
            if (schedule == null || schedule.isGap) return false
            val (start, end) = fragment.resolveRecordingBounds(schedule, nowMs, "check")
            return end > nowMs && end > start
        }

        @JvmStatic fun describePlaybackError(error: Throwable?): String =
            error?.let { it.javaClass.simpleName + (it.message?.let { m -> ": $m" } ?: "") } ?: ""

        // --- static forms the app.epg tasks call (leaf-epg) ------------------------------------
        fun toChannelItem(entity: ChaineTVEntity): SimpleChannel = SimpleChannel(
            id = entity.channelId.toString(),
            name = entity.displayName ?: "",
            logoUrl = entity.tvgLogo?.takeIf { it.isNotBlank() } ?: entity.logoUrl,
            videoUrl = entity.streamUrl,
            tvgId = entity.tvgId ?: "",
            hasTimeshift = entity.isTvArchiveEnabled
        )
        @JvmStatic fun isSelectedGroup(fragment: EpgFragment, group: com.albevo.wave_iptv.entity.GroupEntity): Boolean =
            group.id == fragment.selectedGroupId
        /** Right key on a group row: the group is shown (when it is not yet) and focus moves to its channels. */
        @JvmStatic fun handleGroupAction(fragment: EpgFragment, group: com.albevo.wave_iptv.entity.GroupEntity) {
            if (group.id != fragment.selectedGroupId) loadGroupChannels(fragment, group)
            fragment.requestChannelsFocus()
        }
        @JvmStatic fun loadGroupChannels(fragment: EpgFragment, group: com.albevo.wave_iptv.entity.GroupEntity) =
            fragment.ensureGroupAccess(group, false, null, null) { fragment.selectGroup(group.id, group.customName ?: group.originalName) }
        @JvmStatic fun reloadGroupChannels(fragment: EpgFragment, group: com.albevo.wave_iptv.entity.GroupEntity) = loadGroupChannels(fragment, group)
        @JvmStatic fun showGroup(fragment: EpgFragment, group: com.albevo.wave_iptv.entity.GroupEntity) = loadGroupChannels(fragment, group)
        @JvmStatic fun finishGroupUpdate(fragment: EpgFragment, group: com.albevo.wave_iptv.entity.GroupEntity) {
            if (group.id != fragment.selectedGroupId) loadGroupChannels(fragment, group)
        }
        /** On start the guide of [group] is read at once so the first screen has its programmes. */
        @JvmStatic fun warmUpEpgOnStartup(playlistId: Long, fragment: EpgFragment, group: com.albevo.wave_iptv.entity.GroupEntity) {
            fragment.setSelectedGroupId(group.id)
            fragment.currentGroupName = group.customName ?: group.originalName ?: ""
            fragment.ensureGroupAccess(group, false, null, null) { fragment.loadChannelsForGroup(group.id, playlistId, fragment.selectedDate) }
        }
        @JvmStatic fun setupGroupKeyListener(fragment: EpgFragment) {
            if (!fragment::recyclerViewChannelGroups.isInitialized) return
            fragment.recyclerViewChannelGroups.setOnKeyListener { _, keyCode, event ->
                event.action == KeyEvent.ACTION_DOWN && fragment.handleDrawerKeyDown(keyCode)
            }
        }
        @JvmStatic fun onDelayedRefresh(fragment: EpgFragment, groupId: Long) = fragment.onDelayedRefresh(groupId)
        @JvmStatic fun clearEpgCache(fragment: EpgFragment, reason: String) = fragment.clearEpgCache(reason)
        @JvmStatic fun notifyZalvoLinIfVisible(fragment: EpgFragment) = fragment.notifyZalvoLinIfVisible()
        @JvmStatic fun refreshAfterRecordingStop(fragment: EpgFragment) = fragment.refreshSchedule()
        @JvmStatic fun refreshAfterAction(fragment: EpgFragment, group: com.albevo.wave_iptv.entity.GroupEntity?, reason: Int) {
            if (group != null) loadGroupChannels(fragment, group) else fragment.requestingProgramGuideFor(fragment.selectedDate)
        }
        @JvmStatic fun refreshTextView(view: TextView?) {
            view ?: return
            view.scrollTo(0, 0)
            view.requestLayout()
        }
        @JvmStatic fun applyScrollableViewLayout(view: TextView?) {
            view ?: return
            view.movementMethod = android.text.method.ScrollingMovementMethod()
            view.isVerticalScrollBarEnabled = view.lineCount > view.maxLines
            refreshTextView(view)
        }
        /** The channels of [groupId] in the session's playlist, for the user [userId]. */
        @JvmStatic fun loadProgramsForRange(fragment: EpgFragment, userId: Long, groupId: Long, playlistId: Long): List<ChaineTVEntity> =
            fragment.database.chaineTVDao().getChannelsByGroupId(userId, fragment.resolvePlaylistId2(groupId, playlistId), groupId)
        /** Loads the programmes of the group for [date]; null when the fragment is gone. */
        @JvmStatic fun loadEpgData(groupId: Long, playlistId: Long, context: EpgFragment, epgCache: org.threeten.bp.LocalDate): Map<String, List<app.epg.ProgramGuideSchedule>>? {
            if (!context.isAdded) return null
            return context.displayedSchedules.takeIf { groupId == context.selectedGroupId && epgCache == context.selectedDate && it.isNotEmpty() }
                ?.let { LinkedHashMap(it) }
        }
        /** Programmes in [rows] (XMLTV times) as guide entries of [channel], in time order. */
        @JvmStatic fun normalizeSchedule(fragment: EpgFragment, rows: List<EPGEntity>, channel: SimpleChannel): List<app.epg.ProgramGuideSchedule> {
            val format = org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z")
            fun millis(text: String?): Long? = text?.let {
                runCatching { org.threeten.bp.ZonedDateTime.parse(it.trim(), format).toInstant().toEpochMilli() }.getOrNull()
            }
            return rows.mapNotNull { e ->
                val start = millis(e.start) ?: return@mapNotNull null
                val end = millis(e.stop) ?: return@mapNotNull null
                if (end <= start) return@mapNotNull null
                ProgramGuideSchedule<Any?>(
                    programId = e.rowId,
                    startsAtMillis = start,
                    endsAtMillis = end,
                    originalTimes = app.epg.OriginalTimes(start, end),
                    isClickable = true,
                    displayTitle = e.title,
                    program = SimpleProgram(e.rowId.toString(), e.description ?: "", e.title, channel.name.toString(), channel, e.imageUrl),
                    channelLogoUrl = channel.logoUrl,
                    videoUrl = channel.videoUrl ?: "",
                    reminderSet = e.reminderSet,
                    providerStartUtcMillis = start,
                    providerEndUtcMillis = end
                )
            }.sortedBy { it.startsAtMillis }
        }
        /** Programmes read from the database ([programs], by channel id) handed to the guide's buffered updates. */
        @JvmStatic suspend fun fetchScheduleSuspend(fragment: EpgFragment, userId: Long, playlistId: Long, date: org.threeten.bp.LocalDate, programs: Map<String, List<EPGEntity>>) {
            val channels = fragment.displayedChannels.filterIsInstance<SimpleChannel>().associateBy { it.channelId }
            val schedules = LinkedHashMap<String, List<app.epg.ProgramGuideSchedule>>()
            for ((channelId, rows) in programs) {
                val channel = channels[channelId] ?: continue
                schedules[channelId] = normalizeSchedule(fragment, rows, channel)
            }
            fragment.fetchScheduleSuspend(playlistId, userId, date, schedules)
        }
        @JvmStatic fun onScheduleClicked(fragment: EpgFragment, schedule: Any?) {
            val s = schedule as? ProgramGuideSchedule<*> ?: return
            fragment.onScheduleChanged(s as app.epg.ProgramGuideSchedule)
            loadChannelsAsync(fragment, s, s.videoUrl.takeIf { it.isNotBlank() })
        }
        @JvmStatic fun loadSchedule(fragment: EpgFragment, channelId: String, schedule: app.epg.ProgramGuideSchedule) {
            fragment.selectedChannelId = channelId
            fragment.onScheduleChanged(schedule)
        }
        @JvmStatic fun switchToFullscreen(fragment: EpgFragment, request: app.epg.ProgramGuideSchedule, channelId: String, forceReload: Boolean, anchorTime: Long?) {
            fragment.selectedChannelId = channelId
            loadChannelsAsync(fragment, request, request.videoUrl.takeIf { it.isNotBlank() })
        }
    }

    // --- members the app.epg tasks, listeners and loaders drive (leaf-epg) ---------------------
    /** The group menu's adapter (integrated menu), and the drawer's copy of it when one is built. */
    @JvmField var groupAdapter3: app.epg.ChannelGroupAdapter? = null
    @JvmField var groupAdapter4: app.epg.ChannelGroupAdapter? = null
    var groupAdapter: app.epg.ChannelGroupAdapter?
        get() = groupAdapter3
        set(value) { groupAdapter3 = value }

    /** The day the guide shows; [selectedChannelGroup] and [currentDateTime] are other names of it. */
    var guideDate: org.threeten.bp.LocalDate
        get() = selectedDate
        set(value) { selectedDate = value }
    val selectedChannelGroup: org.threeten.bp.LocalDate get() = selectedDate
    val selectedGroup: org.threeten.bp.LocalDate get() = selectedDate
    val currentDateTime: org.threeten.bp.LocalDate get() = selectedDate
    val epgDateTime: org.threeten.bp.LocalDate get() = selectedDate
    val guideTimeline: ProgramGuideManager<app.epg.SimpleProgram> get() = programScheduler

    val groupVisibilityDao: com.albevo.wave_iptv.dao.GroupVisibilityDao get() = database.groupVisibilityDao()

    // Load bookkeeping: the latest request and group a load was started for.
    @JvmField var pendingLoadRequestId: Long? = null
    @JvmField var pendingLoadGroupId: Long? = null
    @JvmField var cachedChannelId: Long? = null
    @JvmField var focusTime: Long? = null
    @JvmField var pendingChannelId: Long? = null
    @JvmField var isUpdating = false
    @JvmField var isRefreshing = false
    @JvmField var refreshing = false
    @JvmField var loadInProgress = false
    @JvmField var silentLoadInProgress = false
    @JvmField var isSilentLoadInProgress = false
    @JvmField var isLoadingEpg = false
    @JvmField var isLoadingGuide = false
    @JvmField var favoritesLoading = false
    @JvmField var isPendingPremountScheduled = false
    @JvmField var pendingScrollState: Any? = null
    @JvmField var pendingGroupRestore = false
    @JvmField var updateViewModel = false
    @JvmField var reloadPending = false
    @JvmField var lastGroupCurrent2 = false
    @JvmField var channelsRequested = false
    @JvmField var selectionPending = false
    @JvmField var pendingSelection: Long = -1L
    @JvmField var pendingScroll: Int = -1
    @JvmField var guideLoaded: Boolean? = null
    @JvmField var suppressIntegratedMenu: Boolean? = null
    @JvmField var firstLoad = true
    @JvmField var savingOrder = false
    @JvmField var layoutSpec: Any? = null
    @JvmField var currentFilter: Any? = app.epg.DefaultLayoutSpec.INSTANCE
    @JvmField var contentState: Any? = null
    @JvmField var channelBinder: Any? = null
    @JvmField var channelAdapter4: Any? = null
    @JvmField var dataSource2: Any? = null
    @JvmField var fadeAnimator: android.animation.Animator? = null
    @JvmField var arrowIcon: android.widget.ImageView? = null
    @JvmField var favoritesGroup: com.albevo.wave_iptv.entity.GroupEntity? = null
    @JvmField var isGroupMenuOpen = false
    @JvmField var isSidePanelOpen = false
    @JvmField var isEpgPopupShown = false
    @JvmField var detailsEnabled = true
    @JvmField val refreshJob = kotlinx.coroutines.sync.Semaphore(1)

    // Focus bookkeeping of the retries the focus runnables make.
    @JvmField var pendingGridFocus = false
    @JvmField var gridFocusRetries = 0
    @JvmField var gridFocusScheduled = false
    @JvmField var pendingDrawerFocus = false
    @JvmField var drawerFocusRequested = false
    @JvmField var pendingDetailsUpdate = false
    @JvmField var pendingReentry = false
    @JvmField var ignoreFocusChanges = false
    @JvmField var restoringFocus = false
    @JvmField var focusRestored = false
    @JvmField var pendingFocusRestore = false
    @JvmField var focusRestoreScheduled = false
    @JvmField var ignoredFocusViewId: Int = View.NO_ID
    @JvmField var activePopup: PopupWindow? = null
    @JvmField var savedProgramTimes: MutableMap<String, Long> = HashMap()
    @JvmField var savedProgramIndexes: MutableMap<String, Int> = HashMap()

    val loadState: Any get() = dataState
    val isGridReady: Boolean get() = isAdded && channelRecycler?.adapter != null
    /** The guide's own grid view (ProgramGuideHolder's programGuideGrid), which the return from the channel grid fades in. */
    val programGuideGrid: ProgramGuideGridView get() = programRecycler as ProgramGuideGridView
    val listView: RecyclerView? get() = if (this::programRecycler.isInitialized) programRecycler else null
    fun listView(): RecyclerView? = listView
    val recyclerViewChannels: RecyclerView get() = programRecycler
    val channelsView: View? get() = if (viewMode == ViewMode.GRID) channelRecycler else listView
    val contentView: View? get() = contentContainer
    fun contentView(): View? = contentContainer

    /** True while rows are on show, so a failed or stale load keeps them rather than blanking the guide. */
    fun hasFavoriteEntries(): Boolean = displayedChannels.isNotEmpty()

    /** True when a load for [groupId] / [token] is no longer the latest one asked for. */
    fun isDifferentEntry(groupId: Long, token: Long?): Boolean {
        val pendingGroup = pendingLoadGroupId ?: return false
        return pendingGroup != groupId || (token != null && pendingLoadRequestId != null && pendingLoadRequestId != token)
    }

    /** The group a selection stands for: favourites keep their own id, others as given. */
    fun resolveGroupId(groupId: Long): Long = if (groupId == favoritesGroupId) favoritesGroupId else groupId
    fun resolvePlaylistId(groupId: Long, playlistId: Long): Long = resolvePlaylistId2(groupId, playlistId)

    /** The guide shows [groupId] for [date] already, with rows on show. */
    fun shouldReuseEpgData(groupId: Long, date: org.threeten.bp.LocalDate): Boolean =
        groupId == selectedGroupId && date == selectedDate && displayedChannels.isNotEmpty() && !epgRefreshPending

    /** Ends the loading state when rows are on show already. */
    fun clearLoadingUiIfContentPresent(reason: String) {
        logTrace("clearLoadingUi", reason)
        if (displayedChannels.isNotEmpty()) applyDataState(app.epg.LoadState2.READY)
    }

    /** Keeps the rows on show while a load runs in the background: no overlay over them. */
    fun showLoadingSuppressed(reason: String) {
        logTrace("loadingSuppressed", reason)
        if (displayedChannels.isEmpty()) applyDataState(app.epg.LoadState2.LOADING)
    }

    /** Shows a UI state: an error message in place of the guide, or the guide itself. */
    fun showState(state: Any?) {
        if (state is app.epg.ErrorState || state is app.epg.Locked) {
            showError(state)
            applyDataState(app.epg.LoadState2.ERROR)
        } else {
            layoutSpec = state
            emptyMessageView?.visibility = View.GONE
            if (dataState != app.epg.LoadState2.READY) applyDataState(app.epg.LoadState2.READY)
        }
    }
    fun showMessage(state: Any?) = showState(state)
    fun renderState(state: Any?) = showState(state)
    fun show(state: Any?) = showState(state)
    fun setUiState(state: Any?) = showState(state)
    fun setGroupsState(state: Any?) = showState(state)
    fun showErrorState(state: Any?) = showState(state)
    fun applyLayoutSpec(state: Any?) = showState(state)
    fun showStatus(state: Any?) {
        if (state is app.epg.LoadState) applyDataState(if (state.loaded) app.epg.LoadState2.READY else app.epg.LoadState2.LOADING)
        else showState(state)
    }
    fun updateLoadState(state: Any?) = showStatus(state)
    fun setLoadingState(loading: Boolean) = applyDataState(if (loading) app.epg.LoadState2.LOADING else app.epg.LoadState2.READY)
    fun setLoadingMessage(message: Any?) {
        val text = message?.toString().orEmpty()
        emptyMessageView?.text = text
        emptyMessageView?.visibility = if (text.isBlank()) View.GONE else View.VISIBLE
    }
    fun showStatusMessage(message: String, visible: Boolean) {
        emptyMessageView?.text = message
        emptyMessageView?.visibility = if (visible) View.VISIBLE else View.GONE
    }
    fun setOverlayVisible(visible: Boolean) {
        loadingOverlay?.visibility = if (visible) View.VISIBLE else View.GONE
    }
    fun showNoGroup(container: View?) {
        showState(app.epg.ErrorState(getString(R.string.error_aucun_groupe_live_visible)))
        container?.visibility = View.VISIBLE
    }
    fun showFavoritesGroup(container: View?, focus: Boolean) {
        container?.visibility = View.VISIBLE
        loadFavoritesWithEpg(focusFirst = focus)
    }
    fun channelGroupLoadErrorToast() = showToast(R.string.toast_channel_action_error, Toast.LENGTH_SHORT)
    fun dismissWithError() {
        showToast(R.string.toast_channel_action_error, Toast.LENGTH_SHORT)
        activity?.onBackPressedDispatcher?.onBackPressed()
    }
    fun handleInvalidSession() {
        showState(app.epg.ErrorState(getString(R.string.error_aucun_groupe_live_visible)))
    }
    fun handleChannelLoadError() = showState(app.epg.ErrorState(getString(R.string.epg_load_error)))

    /** The user and playlist of the active session. */
    class SessionIds(@JvmField val userId: Long, @JvmField val playlistId: Long) {
        fun isValid(): Boolean = userId > 0L && playlistId > 0L
    }

    /** The session's user and playlist, or null when none is active. */
    fun ensureSessionReady(): SessionIds? {
        val ids = SessionIds(sessionManager.activeUserId, sessionManager.activePlaylistId)
        return if (ids.isValid()) ids else null
    }

    // --- groups ------------------------------------------------------------------------------
    /** The groups of [type] of [playlistId]: the playlist's own, then [userId]'s custom groups. */
    fun loadGroups(userId: Long, playlistId: Long, type: String): List<com.albevo.wave_iptv.entity.GroupEntity> =
        database.groupDao().listByType(playlistId, type).filter { !it.isCustom } +
            database.groupDao().listForUserByType(userId, playlistId, type)
    fun groupsForType(userId: Long, playlistId: Long, type: String): List<com.albevo.wave_iptv.entity.GroupEntity> =
        loadGroups(userId, playlistId, type)

    /** The favourites entry of the group menu, for [playlistId]. */
    fun createFavoritesGroup(playlistId: Long): com.albevo.wave_iptv.entity.GroupEntity {
        val group = com.albevo.wave_iptv.entity.GroupEntity()
        group.id = favoritesGroupId
        group.playlistId = playlistId
        group.originalName = getString(R.string.favoris)
        group.type = "LIVE"
        favoritesGroup = group
        return group
    }

    /** Favourites come first in the menu when there are some: [count] favourites or unknown (null). */
    fun isEpgAvailable(count: Any?): Boolean = when (count) {
        null -> hasFavorites
        is Number -> count.toInt() > 0
        is Boolean -> count
        else -> true
    }

    /** The group to select in [groups]: favourites when preferred and listed, else the saved one, else the first. */
    fun pickDefaultGroupId(groups: List<*>, preferFavorites: Boolean): Long {
        val ids = groups.mapNotNull { (it as? com.albevo.wave_iptv.entity.GroupEntity)?.id }
        if (ids.isEmpty()) return -1L
        if (preferFavorites && favoritesGroupId in ids) return favoritesGroupId
        if (selectedGroupId in ids) return selectedGroupId
        val saved = sessionManager.getLastLiveGroupId(sessionManager.activePlaylistId)
        return if (saved in ids) saved else ids.first()
    }

    fun clearGroups() {
        groupAdapter3?.updateGroups(emptyList())
    }

    fun selectGroupRow(groupId: Long, focus: Boolean) {
        val adapter = groupAdapter3 ?: return
        adapter.selectGroupById(groupId)
        val position = adapter.indexOfGroupId(groupId)
        if (position < 0) return
        val recycler = channelRecycler2 ?: return
        recycler.scrollToPosition(position)
        if (focus) recycler.post { recycler.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus() }
    }

    /** Selects [groupId] (named [groupName]) and shows its channels. */
    fun selectGroup(groupId: Long, groupName: String? = null, skipContentReload: Boolean = false) {
        setSelectedGroupId(groupId)
        if (groupName != null) currentGroupName = groupName
        groupAdapter3?.selectGroupById(groupId)
        // epgRefreshPending as the first commit's selectGroupAction leaves it (its favourites' id is defaultChannelId): set for
        // the favourites, whose rows GroupOrderChangedReceiver then reloads on a change, cleared for any other group.
        if (groupId != favoritesGroupId) epgRefreshPending = false
        if (!skipContentReload) {
            if (groupId == favoritesGroupId) app.epg.selectGroupAction(defaultChannelId, sessionManager.activePlaylistId, this, selectedDate)(emptyList(), emptyList())
            else loadChannelsForGroup(groupId, -1L, selectedDate)
        }
    }
    /**
     * A group row's click: a locked group asks for the PIN ([askPin]) before it is shown and [onSelected] runs. onSelected (the
     * drawer's GroupClickAction 0) makes the pick of another group itself, its save for the next launch included; the group on
     * show with no channels shown (a locked group's placeholder, its PIN now given) loads them here.
     */
    fun selectGroup(group: com.albevo.wave_iptv.entity.GroupEntity, askPin: Boolean, onSelected: (() -> Any?)?, token: Long?, onDenied: (() -> Unit)?) =
        ensureGroupAccess(group, askPin, token, onDenied) {
            if (group.id != favoritesGroupId) epgRefreshPending = false
            if (onSelected == null || group.id == selectedGroupId && displayedChannels.isEmpty()) selectGroup(group.id, group.customName ?: group.originalName)
            if (askPin) selectGroupRow(group.id, true)
            onSelected?.invoke()
        }
    fun selectChannelGroup(groupId: Long) {
        setSelectedGroupId(groupId)
        currentGroupId = groupId
    }
    fun selectChannelGroup(date: org.threeten.bp.LocalDate) = applyChannelGroup(date)
    fun applyChannelGroup(date: org.threeten.bp.LocalDate) {
        if (date != selectedDate) requestingProgramGuideFor(date)
    }
    fun applyGroup(date: org.threeten.bp.LocalDate) = applyChannelGroup(date)
    fun applyTargetDate() = requestingProgramGuideFor(selectedDate)
    fun refreshGroupSelection(parentGroupId: Long, isSpecialGroup: Boolean) {
        customGroup = isSpecialGroup
        groupAdapter3?.selectGroupById(parentGroupId)
        refreshGroupCounts()
    }
    fun restoreChannelSelection(groupId: Long, playlistId: Long, callerMethod: String) {
        logTrace("restoreChannelSelection", "caller=$callerMethod group=$groupId")
        val channelId = sessionManager.getLastLiveChannelId(playlistId)
        if (channelId > 0) selectedChannelId = channelId.toString()
    }
    fun applySelection(groupId: Long) {
        selectionPending = false
        if (groupId > 0L || groupId == favoritesGroupId) selectGroup(groupId)
    }
    fun reloadGroup(groupId: Long?, reload: Boolean) {
        if (groupId == null) return
        if (reload) selectGroup(groupId) else setSelectedGroupId(groupId)
    }
    fun reloadGroups(selectedId: Long?, focus: Boolean) = refreshGroups(selectedId, focus)
    fun reloadChannels() = loadChannelsForGroup(selectedGroupId, -1L, selectedDate)
    fun refreshChannelList(groupId: Long?, focus: Boolean) {
        loadChannelsForGroup(groupId ?: selectedGroupId, -1L, selectedDate)
        if (focus) requestChannelsFocus()
    }
    fun loadChannelsForIntegratedMenuWithFocus(groupId: Long, date: org.threeten.bp.LocalDate) {
        setSelectedGroupId(groupId)
        if (groupId == favoritesGroupId) loadFavoritesWithEpg(customDate = date) else loadChannelsForGroup(groupId, -1L, date)
    }
    fun ensureGroupLoaded(playlistId: Long, groupId: Long, date: org.threeten.bp.LocalDate) {
        if (groupId != selectedGroupId || displayedChannels.isEmpty()) loadChannelsForGroup(groupId, playlistId, date)
    }
    fun loadEpgDataSilently(groupId: Long, date: org.threeten.bp.LocalDate, reason: String, token: Long?) {
        logTrace("loadEpgDataSilently", "reason=$reason group=$groupId")
        pendingLoadGroupId = groupId
        pendingLoadRequestId = token
        loadChannelsForGroup(groupId, -1L, date)
    }
    fun maybeHydrateEpgFromLocalStore(groupId: Long, reason: String) {
        if (groupId == selectedGroupId) loadEpgDataSilently(groupId, selectedDate, reason, null)
    }
    fun refreshDataAfterBackgroundUpdate() {
        if (isAdded) requestingProgramGuideFor(selectedDate)
    }
    fun refreshContent(state: Any? = null) {
        if (state != null) contentState = state
        requestingProgramGuideFor(selectedDate)
    }
    fun resetAndRefresh() {
        displayedSchedules.clear()
        requestingProgramGuideFor(selectedDate)
    }
    /**
     * A group pick with the grid on show (GroupClickAction): [reload] reads the day again, [focus] moves focus to the cards; the
     * drawer closes as the rows' pick closes it (enableHardwareLayers).
     */
    fun requestGridRefresh(reload: Boolean, keepScroll: Boolean, focus: Boolean) {
        if (reload) requestingProgramGuideFor(selectedDate) else refreshSchedule()
        if (!keepScroll) resetGridScroll()
        if (focus) requestChannelsFocus()
        enableHardwareLayers()
    }
    fun refreshGridPrograms() = refreshSchedule()
    fun refreshChannelCounts() = refreshGroupCounts()
    fun updateGuide() = refreshSchedule()
    fun onScheduleChanged(schedule: app.epg.ProgramGuideSchedule) {
        applyScheduleDisplay(schedule)
        refreshSchedule()
    }
    /** The session's playlist on show from the start or changed since (EpgCallback kind 6): the opening load runs for it. */
    fun onActivePlaylistChanged(playlistId: Long) {
        resetPlaylistState()
        val root = view ?: return
        viewLifecycleOwner.lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) { app.epg.ViewCreatedLoadLambda(this@EpgFragment, root)() }
    }
    fun resetPlaylistState() {
        selectedGroupId = -1L
        currentGroupId = -1L
        displayedChannels.clear()
        displayedSchedules.clear()
        groupAdapter3?.updateGroups(emptyList())
        refreshSchedule()
    }

    /** Drops the cached programs of the guide (after [reason]), so the next load reads the database. */
    fun clearEpgCache(reason: String) {
        logTrace("clearEpgCache", reason)
        synchronized(cacheLock) { cacheMap.clear() }
        displayedSchedules.clear()
    }
    fun clearGroupChannelsCache(reason: String) {
        logTrace("clearGroupChannelsCache", reason)
        synchronized(cacheLock) { cacheMap.clear() }
    }

    // --- focus -------------------------------------------------------------------------------
    fun isFocusRestoreBlocked(): Boolean = focusLocked || SystemClock.uptimeMillis() < focusLockUntil
    fun extendFocusLock() = extendFocusLock(this)
    fun findSavedProgramIndex(channelIndex: Int, channelId: String?): Int? = channelId?.let { savedProgramIndexes[it] }
    fun findSavedProgramTime(channelId: String?): Long? = channelId?.let { savedProgramTimes[it] }
    fun focusRowView(row: View?, recycler: RecyclerView): Boolean {
        val focused = row?.requestFocus() == true
        if (focused) lastFocusedViewId = recycler.id
        return focused
    }
    fun traceFocus(step: String) = logTrace("focus", step)
    fun onGridFocusFailed() {
        gridFocusRetries++
        if (gridFocusRetries <= 3) scheduleFocusRetry(gridFocusRetries) else requireView().requestFocus()
    }
    fun onFocusRestored() {
        focusRestorePending = false
        lastFocusTime = SystemClock.uptimeMillis()
    }
    fun focusDrawer() {
        if (this::recyclerViewChannelGroups.isInitialized) recyclerViewChannelGroups.requestFocus()
    }
    fun focusSidePanel() = focusDrawer()
    fun focusLeftColumn() = focusDrawer()
    fun restoreFocus() = scheduleFocusRetry(0)
    fun restoreFocusToChannel() {
        if (!focusChannel(selectedChannelId)) scheduleFocusRetry(0)
    }
    fun applyPendingFocus(reason: String) {
        logTrace("applyPendingFocus", reason)
        if (pendingGridFocus) restoreFocusToChannel()
    }
    fun updateFocus(focus: Boolean) {
        if (focus) requestChannelsFocus()
    }
    fun updateNextFocusRight() {
        val target = getFocusTarget() ?: return
        if (this::recyclerViewChannelGroups.isInitialized) recyclerViewChannelGroups.nextFocusRightId = target.id
    }
    fun setMenuItemSelected(view: View, selected: Boolean) {
        view.isSelected = selected
        view.isActivated = selected
    }
    fun setMenuFocusEnabled(enabled: Boolean) {
        integratedMenuContainer?.isFocusable = enabled
        (integratedMenuContainer as? ViewGroup)?.descendantFocusability =
            if (enabled) ViewGroup.FOCUS_AFTER_DESCENDANTS else ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }
    fun findFocusableMenuView(): View? = findFirstFocusableView(integratedMenuContainer)
    fun showMenu(focused: View?, requestFocus: Boolean) {
        lastFocusedView = focused
        showIntegratedMenu(requestFocus)
    }
    fun expandStaticMenu(onExpanded: (() -> Any?)?) {
        showIntegratedMenu(false)
        onExpanded?.invoke()
    }
    fun requestScroll(position: Int) {
        if (position >= 0) activeRecycler().scrollToPosition(position)
        pendingScroll = -1
    }
    fun cancelPendingRunnable() {
        pendingLayoutRunnable?.let { handler.removeCallbacks(it) }
        pendingLayoutRunnable = null
        (channelBinder as? Runnable)?.let { handler.removeCallbacks(it) }
        channelBinder = null
    }
    fun cancelPendingUpdates() {
        cancelPendingRunnable()
        loadJob?.cancel()
    }
    fun setSavingOrder(saving: Boolean) {
        savingOrder = saving
        setMenuFocusEnabled(!saving)
    }
    fun restorePendingState() {
        setMenuFocusEnabled(true)
        restoreFocusToChannel()
    }
    fun scheduleChannelSwitch(groupId: Long) {
        handler.postDelayed({ if (isAdded) selectGroup(groupId) }, 150L)
    }
    fun scheduleEpgPreload(focusedViewId: Int, reason: String, immediate: Boolean) {
        logTrace("scheduleEpgPreload", "reason=$reason view=$focusedViewId")
        lastFocusedViewId = focusedViewId
        if (immediate) requestingProgramGuideFor(selectedDate)
    }
    fun scheduleTimeoutCheck() {
        handler.postDelayed({ if (isAdded && isLoading) applyDataState(app.epg.LoadState2.ERROR) }, 15_000L)
    }
    fun removePreDrawListener(root: View) {
        firstFrameListener?.let { root.viewTreeObserver.removeOnPreDrawListener(it) }
        firstFrameListener = null
    }
    @JvmField var firstFrameListener: android.view.ViewTreeObserver.OnPreDrawListener? = null
    /** True once the guide has rows to draw. */
    fun programCache(): Boolean = displayedChannels.isNotEmpty() || dataState == app.epg.LoadState2.READY
    fun handleInitialFirstFrame(reason: String) {
        logTrace("firstFrame", reason)
        firstLoad = false
    }
    fun hideHint() {
        emptyMessageView?.visibility = View.GONE
    }
    fun updateIntegratedMenuPlaylistLabel() {
        val label = activePlaylistLabel ?: return
        val id = sessionManager.activePlaylistId
        lifecycleScope.launch {
            val name = if (id > 0L) kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { database.playlistDao().findById(id)?.name } else null
            label.text = name.orEmpty()
        }
    }
    fun animateDrawerTranslation() {
        drawer?.animate()?.translationX(0f)?.setDuration(200L)?.start()
    }
    fun applyFavoriteMenuUiState() {
        groupAdapter3?.selectGroupById(if (selectedGroupId == favoritesGroupId) favoritesGroupId else selectedGroupId)
    }
    fun refreshProfileAvatar() {
        arrowIcon?.setImageResource(R.drawable.ic_profile_placeholder)
    }
    fun notifyZalvoLinIfVisible() {
        if (deferDataUpdate) (childFragmentManager.findFragmentByTag("zalvolin") as? com.albevo.wave_iptv.zalvolin.ZalvoLinFragment)?.refreshSections()
    }
    fun refreshPlayerState() {
        player?.let { if (!it.isPlaying) it.prepare() }
    }

    // --- keys --------------------------------------------------------------------------------
    fun handleKeyEvent(event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        return if (isMenuVisible) handleIntegratedMenuKeyDown(event.keyCode) else false
    }
    fun handleDpadKey(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        return when (keyCode) {
            // On the menu, LEFT opens the group drawer as the Channels entry does (EpgActionClickListener): the menu's expansion
            // is on until a pick ends it (enableHardwareLayers); the drawer slides open and, at rest, focuses the group on show.
            KeyEvent.KEYCODE_DPAD_LEFT -> if (!isMenuVisible) { showIntegratedMenu(true); true } else {
                animationPending = true
                expandingMenu = true
                drawerLayout?.openDrawer(drawer!!)
                true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> if (isMenuVisible) { hideMenu(); requestChannelsFocus(); true } else false
            else -> false
        }
    }
    fun onGuideKeyDown(keyCode: Int): Boolean = handleStickyFocusScroll(activeRecycler(), keyCode)
    fun areRemoteShortcutsEnabled(): Boolean =
        requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("remote_shortcuts_enabled", true)
    fun handleBackLongPress(event: KeyEvent): Boolean {
        if (!event.isLongPress) return false
        showIntegratedMenu(true)
        return true
    }

    // --- loaders and views the app.epg tasks hand their results to (leaf-epg) -----------------
    /** Marks load requests done; a request that is done is not shown again by a late answer. */
    class RequestTracker {
        private val done = java.util.Collections.synchronizedSet(HashSet<Long>())
        fun markDone(requestId: Long) { done.add(requestId) }
        fun isDone(requestId: Long): Boolean = requestId in done
    }
    @JvmField val requestTracker = RequestTracker()

    /** When the channel list of the guide was last read, so a later read can be skipped. */
    class ChannelCacheStamp {
        @Volatile var updatedAt: Long = 0L
            private set
        fun markUpdated(now: Long) { updatedAt = now }
    }
    @JvmField val channelCache = ChannelCacheStamp()

    /**
     * Hold state of the up/down keys of the guide list: the key held ([mode]), when the hold began,
     * the speed stages a longer hold steps through ([owner]) and the timing of the stage reached.
     */
    class KeyHoldState {
        @JvmField var mode: Int = 0
        @JvmField var startTime: Long = 0L
        @JvmField val owner: List<app.epg.ScrollStage> = app.epg.RetryBackoff.DEFAULT_STAGES
        @JvmField var readAllOnEnter: app.epg.ScrollTiming? = null
        fun reset() { mode = 0; startTime = 0L; readAllOnEnter = null }
    }

    /** A held key scrolls faster: the further [timing]'s stage, the more rows a step moves. */
    fun handleStickyFocusScroll(recycler: RecyclerView, keyCode: Int, timing: app.epg.ScrollTiming): Boolean {
        val stage = app.epg.RetryBackoff.DEFAULT_STAGES.indexOfFirst { it.scrollDurationMs == timing.scrollDurationMs }
        return handleStickyFocusScroll(recycler, keyCode, stage.coerceAtLeast(0))
    }
    @JvmField val scrollState = KeyHoldState()

    @JvmField var channelLogoView: android.widget.ImageView? = null

    /** Shows [url] as the channel logo of the details panel, or hides it when null. */
    fun loadChannelLogo(url: String?) {
        val logo = channelLogoView ?: view?.findViewById<android.widget.ImageView>(R.id.programguide_detail_logo) ?: return
        if (url.isNullOrBlank()) {
            logo.visibility = View.GONE
            return
        }
        logo.visibility = View.VISIBLE
        com.bumptech.glide.Glide.with(logo).load(url).into(logo)
    }

    /** Shows how far [schedule] has run in [progressBar], and its times in [timeView] when it is a text view. */
    fun updateProgressBar(schedule: Any?, progressBar: android.widget.ProgressBar, container: View?, timeView: View?) {
        val s = schedule as? ProgramGuideSchedule<*>
        if (s == null || s.endsAtMillis <= s.startsAtMillis) {
            progressBar.visibility = View.GONE
            return
        }
        val now = clock.nowMillis
        progressBar.max = 100
        progressBar.progress = (((now - s.startsAtMillis) * 100) / (s.endsAtMillis - s.startsAtMillis)).toInt().coerceIn(0, 100)
        progressBar.visibility = View.VISIBLE
        container?.visibility = View.VISIBLE
        (timeView as? TextView)?.text = formatTimeRange(s.startsAtMillis, s.endsAtMillis)
    }
    fun updateProgressBar(channelInfo: Any?, progressBar: android.widget.ProgressBar, programLayout: View?, programTextView: View?, unused: Unit? = null) =
        updateProgressBar(channelInfo, progressBar, programLayout, programTextView)
    /** The detail panel's progress of [schedule] (EpgRefreshTask's minute update; its views are null when the guide has no view). */
    fun updateDetailProgress(schedule: Any?, progressBar: android.widget.ProgressBar?, container: View?, textView: TextView?) {
        if (progressBar != null) updateProgressBar(schedule, progressBar, container, textView)
    }

    /** Fills the detail panel with [currentChannel]: its times and description (DetailTextUpdater), and how far it has run. */
    fun updateDetails(force: Boolean) {
        val schedule = currentChannel ?: return
        val root = view ?: return
        val description = ((schedule.program as Any?) as? app.epg.SimpleProgram)?.description ?: schedule.description
        activity?.runOnUiThread(app.epg.DetailTextUpdater(root.findViewById(R.id.programguide_detail_metadata),
            formatTimeRange(schedule.startsAtMillis, schedule.endsAtMillis), this, description))
        root.findViewById<android.widget.ProgressBar>(R.id.programguide_detail_progress)?.let {
            updateProgressBar(schedule, it, root.findViewById(R.id.programguide_detail_progress_container), root.findViewById(R.id.programguide_detail_progress_text))
        }
        if (force) refreshSchedule()
    }
    fun applyScheduleDisplay(schedule: Any?) {
        currentChannel = schedule as? ProgramGuideSchedule<SimpleProgram>
        updateDetails(false)
    }
    /** A programme of the rows took the focus: the panel shows it (focus leaving the rows, null, leaves the panel as it is). */
    override fun onScheduleSelected(schedule: ProgramGuideSchedule<app.epg.SimpleProgram>?) {
        super.onScheduleSelected(schedule)
        if (schedule != null) applyScheduleDisplay(schedule)
    }

    /** True when [groupId] of [playlistId] is what the guide shows already (a return to it needs no reload). */
    fun isAuthoritativeReturn(groupId: Long, playlistId: Long): Boolean =
        groupId == selectedGroupId && playlistId == sessionManager.activePlaylistId && displayedChannels.isNotEmpty()

    /** The channel with stream number [streamId] in [playlistId] of [userId]. */
    fun loadChannelByStream(userId: Long, playlistId: Long, streamId: Int): ChaineTVEntity? =
        database.chaineTVDao().findByNumberAndIds(streamId, userId, playlistId)

    /** Shows [items] and their programmes, [schedules] by channel id, for [date]. */
    fun showChannels(items: List<Any?>, schedules: Map<out Any?, Any?>, date: org.threeten.bp.LocalDate, detectEpg: Boolean = true) {
        val rows = items.mapNotNull { toListItem(it) }
        val byId = LinkedHashMap<String, List<app.epg.ProgramGuideSchedule>>()
        for ((key, value) in schedules) {
            val id = key?.toString() ?: continue
            byId[id] = (value as? List<*>)?.filterIsInstance<ProgramGuideSchedule<Any?>>().orEmpty()
        }
        selectedDate = date
        applyScheduleData(null, rows, rows, byId, selectedChannelId, clock.nowMillis, true)
        if (detectEpg && byId.values.all { it.isEmpty() } && rows.isNotEmpty()) requestingProgramGuideFor(date)
        else applyDataState(app.epg.LoadState2.READY)
    }
    fun updateGuide(items: List<Any?>, schedules: Map<out Any?, Any?>, date: org.threeten.bp.LocalDate, detectEpg: Boolean) =
        showChannels(items, schedules, date, detectEpg)
    fun updateEpgData(items: List<Any?>, schedules: Map<out Any?, Any?>, date: org.threeten.bp.LocalDate) =
        showChannels(items, schedules, date, false)
    fun applyChannels(items: List<Any?>, channelsById: Map<out Any?, Any?>, group: org.threeten.bp.LocalDate, forceEpgRefresh: Boolean) =
        showChannels(items, channelsById, group, forceEpgRefresh)
    fun applyChannelsAndPrograms(items: List<Any?>, programs: Map<out Any?, Any?>, date: org.threeten.bp.LocalDate, preferFilteredGroups: Boolean) =
        showChannels(items, programs, date, false)

    private fun toListItem(item: Any?): app.epg.ListItem? = when (item) {
        is app.epg.ListItem -> item
        is ChaineTVEntity -> toChannelItem(item)
        else -> null
    }

    fun focusChannel(channelId: Long): Boolean = channelId >= 0L && focusChannel(channelId.toString())

    /** Reads the programmes of the group's channels for [date] and shows them. */
    fun loadChannels(date: org.threeten.bp.LocalDate) = loadChannelsForGroup(selectedGroupId, -1L, date)
    fun loadPrograms(userId: Long, playlistId: Long, date: org.threeten.bp.LocalDate, cacheMode: Int, guideMode: Int) {
        if (cacheMode == 1) displayedSchedules.clear()
        requestingProgramGuideFor(date)
    }
    fun loadEpgData(groupId: Long, requestId: Long?, rangeStart: Long, rangeEnd: Long, token: Long?, forceReload: Boolean = false) {
        pendingLoadGroupId = groupId
        pendingLoadRequestId = token ?: requestId
        if (forceReload) displayedSchedules.clear()
        loadChannelsForGroup(groupId, -1L, selectedDate)
    }
    fun fetchGroupEpg(date: org.threeten.bp.LocalDate) = requestingProgramGuideFor(date)
    fun preloadEpgForGroup(playlistId: Long, groupId: Long, date: org.threeten.bp.LocalDate) {
        if (groupId == selectedGroupId) requestingProgramGuideFor(date)
    }
    fun startCheckingEPGAvailability() {
        handler.postDelayed({ if (isAdded && displayedSchedules.values.all { it.isEmpty() }) requestingProgramGuideFor(selectedDate) }, 2_000L)
    }
    fun getFormattedDate(date: org.threeten.bp.LocalDate): String =
        date.format(org.threeten.bp.format.DateTimeFormatter.ISO_LOCAL_DATE) + " 00:00:00"

    /** The channels of the selected group for [userId] / [playlistId], read off the main thread by the caller. */
    fun loadProgramsForRange(userId: Long, playlistId: Long, groupId: Long): List<ChaineTVEntity> =
        database.chaineTVDao().getChannelsByGroupId(userId, playlistId, groupId)

    fun onDelayedRefresh(groupId: Long) {
        handler.postDelayed({ if (isAdded) refreshGroups(groupId, false) }, 300L)
    }
    fun clearSelection(groupId: Long?, focus: Boolean) {
        groupAdapter3?.setSelectedGroup(groupId)
        channelGroupAdapter?.setSelectedGroup(groupId)
        if (focus) focusDrawer()
    }
    fun updateChannelAdapter(adapter: Any?) {
        (adapter as? RecyclerView.Adapter<*>)?.let { activeRecycler().adapter = it }
        refreshSchedule()
    }
    fun loadVisibleGroups(userId: Long) {
        lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) { app.epg.LoadVisibleGroups(this@EpgFragment, userId).load() }
    }
    /** The playlists of the user that have a visible live group, for the integrated menu's playlist switcher. */
    @JvmField var visiblePlaylists: List<com.albevo.wave_iptv.entity.PlaylistEntity> = emptyList()
    fun PublishVisibleGroups(playlists: List<com.albevo.wave_iptv.entity.PlaylistEntity>, activePlaylistId: Long) {
        visiblePlaylists = playlists
        if (playlists.none { it.playlistId == activePlaylistId } && playlists.isNotEmpty()) {
            showState(app.epg.ErrorState(getString(R.string.error_aucun_groupe_live_visible)))
        }
        updateIntegratedMenuPlaylistLabel()
    }
    /** Puts [groups] in the group menu and selects the group to show. */
    fun publishGroups(groups: List<com.albevo.wave_iptv.entity.GroupEntity>) {
        val adapter = groupAdapter3
        if (adapter != null) adapter.updateGroups(groups) else channelGroupAdapter?.updateGroups(groups)
        val target = pickDefaultGroupId(groups, isLastShownFavorites())
        if (target != -1L) groupAdapter3?.selectGroupById(target)
    }
    fun dispatch(groups: List<com.albevo.wave_iptv.entity.GroupEntity>, counts: Map<Long, Int>, onLoaded: Any?, allGroups: List<*>) {
        val adapter = channelGroupAdapter
        if (adapter != null) adapter.updateGroupsWithCounts(groups, counts) else publishGroups(groups)
        @Suppress("UNCHECKED_CAST")
        (onLoaded as? Runnable)?.run() ?: (onLoaded as? Function0<*>)?.invoke() ?: (onLoaded as? Function2<Any?, Any?, Any?>)?.invoke(groups, counts)
    }
    /** The opening load's groups: ChannelGroupsLoader builds the menu and shows the chosen group. */
    suspend fun applyInitialGroups(groups: List<com.albevo.wave_iptv.entity.GroupEntity>, playlistId: Long, allGroups: List<*>, userId: Long, suppressItems: Boolean, root: View?) {
        if (!isAdded) return
        guideLoaded = true
        if (suppressItems || root == null) publishGroups(groups)
        else app.epg.ChannelGroupsLoader(groups, this, playlistId, allGroups.filterIsInstance<com.albevo.wave_iptv.entity.GroupEntity>(), userId, true, root)()
    }
    /** The stream id of the channel [item] stands for. */
    fun resolveChannelId(item: Any?): Int? = when (item) {
        is ProgramGuideSchedule<*> -> ((item.program as? SimpleProgram)?.channel?.channelId)?.toIntOrNull()
        is SimpleChannel -> item.channelId.toIntOrNull()
        is ChaineTVEntity -> item.channelId
        is Number -> item.toInt()
        else -> null
    }
    fun findChannelIdFor(schedule: Any?): Int? = resolveChannelId(schedule)
    /** The row of [schedule]'s channel in the guide, or null when it is not on show. */
    fun filterActive(schedule: Any?): Int? {
        val id = resolveChannelId(schedule)?.toString() ?: return null
        val index = displayedChannels.indexOfFirst { sameChannelId((it as? SimpleChannel)?.channelId, id) }
        return if (index >= 0) index else null
    }
    fun broadcastSecondVisitChannelUpdate(context: Any?) = broadcastChannelMetadata(context)
    fun ShowEpgRefresh() {
        applyDataState(app.epg.LoadState2.LOADING)
        requestingProgramGuideFor(selectedDate)
    }

    /**
     * Hands [prevProgramMap] (programmes by channel id) to the buffered schedule updates, which
     * [app.epg.EpgFragmentTask] kind 3 applies to the guide on the main thread.
     */
    suspend fun fetchScheduleSuspend(scanCode: Long, categoryName: Long, groupCode: org.threeten.bp.LocalDate, prevProgramMap: Map<*, *>) {
        if (groupCode != selectedDate) return
        synchronized(cacheLock) {
            for ((key, value) in prevProgramMap) {
                val rows = (value as? List<*>)?.filterNotNull() ?: continue
                cacheMap[key.toString()] = ArrayList<Any>(rows)
            }
        }
        lastCacheTime = System.currentTimeMillis()
        handler.post(app.epg.EpgFragmentTask(this, 3))
    }

    /** When the default day's guide was last applied; the guide counts as stale after [staleAfterMs]. */
    class EpgRefreshState {
        @Volatile var lastRefreshAt: Long = 0L
            private set
        fun markRefreshed(now: Long) { lastRefreshAt = now }
        fun isStale(now: Long, staleAfterMs: Long): Boolean = now - lastRefreshAt > staleAfterMs
    }
    @JvmField val epgRefreshState = EpgRefreshState()

    fun preloadEpgForGroup(playlistId: Long, groupId: Long, context: EpgFragment, epgCache: org.threeten.bp.LocalDate) =
        context.preloadEpgForGroup(playlistId, groupId, epgCache)
    fun loadEpgData(requestId: Long, date: org.threeten.bp.LocalDate, groupId: Long, firstVisible: Long, lastVisible: Long?, forceReload: Boolean) {
        selectedDate = date
        loadEpgData(groupId, requestId, firstVisible, lastVisible ?: firstVisible, requestId, forceReload)
    }

    /** A colour key of the remote mapped to [action] in the settings; true when the guide acted on it. */
    fun handleRemoteAction(action: app.remote.RemoteAction): Boolean = when (action) {
        // Behind the same premium check as the menu's Favoris entry (EpgClickListener2 kind 2).
        app.remote.RemoteAction.SHOW_FAVORITES_PANEL -> { app.util.AppUtils.showPaywallDialog(requireActivity(), getString(R.string.favoris), favorites.FavoriteCallback(this, 15)); true }
        app.remote.RemoteAction.SHOW_EPG_PANEL, app.remote.RemoteAction.SHOW_PROGRAM_LIST -> { hideMenu(); requestChannelsFocus(); true }
        app.remote.RemoteAction.SHOW_CONTROLS_PANEL -> { showIntegratedMenu(true); true }
        app.remote.RemoteAction.SHOW_CURRENT_PROGRAM_DETAILS -> { updateDetails(true); true }
        app.remote.RemoteAction.CHANNEL_NEXT -> handleStickyFocusScroll(activeRecycler(), KeyEvent.KEYCODE_DPAD_DOWN)
        app.remote.RemoteAction.CHANNEL_PREVIOUS -> handleStickyFocusScroll(activeRecycler(), KeyEvent.KEYCODE_DPAD_UP)
        else -> false
    }

    /** A colour key mapped to [action] while a programme popup is shown; true when handled. */
    fun handleEpgMappedAction(action: app.remote.EpgAction): Boolean = when (action) {
        app.remote.EpgAction.SHOW_PROGRAM_DETAILS -> { updateDetails(true); true }
        app.remote.EpgAction.EXIT_APPLICATION -> { activity?.finishAffinity(); true }
        app.remote.EpgAction.ADD_TO_CUSTOM_GROUP -> {
            val schedule = currentChannel
            val channelId = (schedule?.program as? SimpleProgram)?.channel?.channelId
            val anchor = activity?.currentFocus
            if (channelId == null || anchor == null) false else {
                lifecycleScope.launch {
                    val userId = sessionManager.activeUserId
                    val playlistId = resolvePlaylistId2(selectedGroupId, -1L)
                    val groups = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                        loadGroups(userId, playlistId, "LIVE").filter { it.isCustom }
                    }
                    showGroupPopup(this@EpgFragment, anchor, groups, channelId, schedule.startsAtMillis, schedule.endsAtMillis)
                }
                true
            }
        }
        else -> false
    }

    /** Back while a programme popup is shown closes the popup. */
    fun handlePreviewKey(event: KeyEvent): Boolean {
        if (event.keyCode != KeyEvent.KEYCODE_BACK) return false
        if (!isEpgPopupShown && activePopup == null && popupWindow?.isShowing != true) return false
        dismissPopups()
        isEpgPopupShown = false
        activePopup = null
        return true
    }

    /** The focusable controls of the filter bar above the guide, in screen order. */
    fun collectFilterViews(): List<View> {
        val bar = view?.findViewById<ViewGroup>(R.id.programguide_filter_bar) ?: return emptyList()
        return (0 until bar.childCount).map { bar.getChildAt(it) }.filter { it.visibility == View.VISIBLE && it.isFocusable }
    }

    /** Up from the list: focus goes to [target], else the first filter view, else [fallback]. */
    fun requestMenuFocus(filterViews: List<View>, target: View?, fallback: View?): Boolean {
        if (target?.requestFocus() == true) return true
        if (filterViews.firstOrNull()?.requestFocus() == true) return true
        return fallback?.takeIf { it.visibility == View.VISIBLE }?.requestFocus() == true
    }

    /** Marks that the shown group changed, so the next focus fallback puts focus on the new rows. */
    fun groupChanged() {
        groupChanged = true
    }

    /** The custom groups of the user (add a channel to a group, resolve a channel's group). */
    val customGroupRepository: app.customgroups.CustomGroupRepository by lazy { app.customgroups.CustomGroupRepository(database) }

    fun refreshEpgGrid() = refreshSchedule()

    /** The programmes shown for [channelId]; [near] is the entry the caller started from. */
    fun fetchSchedule(channelId: String, near: app.epg.ProgramGuideSchedule): List<app.epg.ProgramGuideSchedule> =
        displayedSchedules[channelId]?.toList() ?: listOf(near)
    /** What a tooltip's rename changes (LoadChannelsForProgramAction): channel [channelId] of the group on show, with that group's channels. */
    fun fetchPrograms(channelId: String, near: app.epg.ProgramGuideSchedule): Any? = lookupChannelMutation(this, channelId, near)

    /**
     * Plays a programme in the full-screen player: [channelUrl] live, or from [startMillis] when the
     * programme is over ([catchUp]).
     */
    fun watchProgram(
        title: String, groupKey: String, startMillis: Long, endMillis: Long, channelName: String, channelUrl: String,
        description: String, imageUrl: String, catchUp: Boolean, fromStart: Boolean, keepGuide: Boolean
    ) {
        val activity = activity ?: return
        if (channelUrl.isBlank()) return
        val intent = android.content.Intent(activity, VideoPlayerActivity_TV::class.java)
            .putExtra("url", channelUrl)
            .putExtra("channelName", channelName)
            .putExtra("title", title)
            .putExtra("group", groupKey)
            .putExtra("description", description)
            .putExtra("imageUrl", imageUrl)
        if (catchUp || fromStart) intent.putExtra("startMillis", startMillis).putExtra("endMillis", endMillis)
        if (!keepGuide) dismissPopups()
        startActivity(intent)
    }

    /**
     * Reads the programmes of [channels] (of [playlistId]) for [date] off the main thread and shows
     * them, unless a newer load for another group or token started meanwhile.
     */
    suspend fun loadEpgDataDb(playlistId: Long, channels: List<*>, date: org.threeten.bp.LocalDate, groupId: Long, token: Long?, requestedGroupId: Long, keepContent: Boolean) {
        val items = channels.mapNotNull { toListItem(it) as? SimpleChannel }
        val started = SystemClock.elapsedRealtime()
        val rows = loadEpgForChannels(resolvePlaylistId2(groupId, playlistId), items, date, groupId, guideModeCode())
        val schedules = LinkedHashMap<String, List<app.epg.ProgramGuideSchedule>>()
        for (item in items) schedules[item.channelId] = normalizeSchedule(this, rows[item.channelId].orEmpty(), item)
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            isLoadingEpg = false
            if (!isAdded || isDifferentEntry(groupId, token) || (requestedGroupId > 0L && requestedGroupId != groupId)) {
                if (keepContent) clearLoadingUiIfContentPresent("loadEpgDataDb:stale")
                return@withContext
            }
            showChannels(items, schedules, date, false)
            logSecondVisit("loadEpgDataDb", "group=$groupId channels=${items.size} dbMs=${SystemClock.elapsedRealtime() - started}")
        }
    }

    /** Opens the recording editor for [schedule] on channel [channelId] of group [groupId]. */
    fun showChannelInfo(
        schedule: app.epg.ProgramGuideSchedule, channelId: Int, groupId: Long?, customGroup: Boolean, tvgId: String?,
        displayName: String?, logoUrl: String?, tvgLogo: String?, programId: Long
    ) {
        // The tooltip's "record" action (BroadcastInfoBuilder): the recording editor opens on this
        // programme; tvgLogo is the channel's stream URL (where the playlist loaders keep it).
        val activity = activity ?: return
        val intent = android.content.Intent(activity, TvRecordingEditorActivity::class.java)
            .putExtra(TvRecordingEditorActivity.EXTRA_USER_ID, sessionManager.activeUserId)
            .putExtra(TvRecordingEditorActivity.EXTRA_PLAYLIST_ID, resolvePlaylistId2(groupId ?: selectedGroupId, -1L))
            .putExtra("extra_channel_id", channelId).putExtra("extra_channel_tvg_id", tvgId)
            .putExtra("extra_group_id", groupId ?: -1L).putExtra("extra_is_custom_group_context", customGroup)
            .putExtra("extra_channel_name", displayName).putExtra("extra_channel_logo_url", logoUrl)
            .putExtra("extra_source_url", tvgLogo).putExtra("extra_epg_program_id", programId)
            .putExtra("extra_program_start_utc_millis", schedule.providerStartUtcMillis ?: schedule.startsAtMillis)
            .putExtra("extra_program_end_utc_millis", schedule.providerEndUtcMillis ?: schedule.endsAtMillis)
            .putExtra("extra_program_title", schedule.displayTitle)
            .putExtra("extra_program_description", (schedule.program as? SimpleProgram)?.description)
            .putExtra("extra_program_icon_url", (schedule.program as? SimpleProgram)?.iconUrl)
        player?.pause()
        startActivity(intent)
    }

    // ---- app-settings: locked group placeholder (GroupUnlockCallback, GroupAccessListener, g_2 kind 6)

    /** True while the locked-group message stands in place of the guide. */
    @JvmField var lockedPlaceholderShown = false

    /**
     * Runs [onGranted] when [group] is open to the profile: not locked in group_locks, or unlocked
     * this session (EpgStore). A locked group asks for the parental PIN when [askPin], else its
     * placeholder shows and [onDenied] runs (GroupUnlockCallback).
     */
    fun ensureGroupAccess(group: com.albevo.wave_iptv.entity.GroupEntity, askPin: Boolean, token: Long?, onDenied: (() -> Unit)?, onGranted: () -> Unit) {
        val userId = sessionManager.activeUserId
        val playlistId = resolvePlaylistId2(group.id, group.playlistId)
        val store = app.session.EpgStore.getInstance(requireContext())
        // This is now the latest selection: only a load asked for after it makes its answer stale.
        pendingLoadGroupId = null
        pendingLoadRequestId = null
        if (group.id <= 0L || store.entries[app.session.EpgStore.buildKey(userId, playlistId)]?.contains(group.id) == true) {
            app.epg.GroupUnlockCallback(this, token, group, store, userId, playlistId, onGranted, askPin, onDenied).onUnlockResult(false)
            return
        }
        store.fetchFavorite(userId, playlistId, group.id, app.epg.GroupUnlockCallback(this, token, group, store, userId, playlistId, onGranted, askPin, onDenied))
    }

    /** The group's custom name, else its original name, else its id. */
    fun groupDisplayName(group: com.albevo.wave_iptv.entity.GroupEntity): String =
        group.customName?.takeIf { it.isNotBlank() } ?: group.originalName?.takeIf { it.isNotBlank() } ?: group.id.toString()

    /** A group rename starts: focus stays where it is until the rename's own refresh runs. */
    fun beginGroupRename() {
        focusLockUntil = SystemClock.uptimeMillis() + 1_500L
    }

    // ---- app-live: broadcast follow-ups (GroupOrderChangedReceiver) and the My Wave hub's card
    // actions (ItemMenuHandler, EpgActionLambda)

    /** True while the guide shows only the day a day filter picked ([channelAdapter] holds it). */
    @JvmField var dayFilterEnabled = false

    /** The group the guide shows (what [loadFavoritesWithEpg] and [showGroup] were last given). */
    val defaultGroup: Any? get() = channelGroup

    /** Where the guide stands in time: the start of the focused programme, else now. */
    val positionState: GuidePosition get() = GuidePosition(currentSchedule?.startsAtMillis)

    class GuidePosition(private val focusedStart: Long?) {
        fun getPosition(): Long = focusedStart ?: System.currentTimeMillis()
    }

    /** Clears the load flags an interrupted or finished background update may have left set. */
    fun resetLoadState() {
        isLoading = false
        isLoading2 = false
        isLoadingEpg = false
        isLoadingGuide = false
        loadInProgress = false
        silentLoadInProgress = false
        isSilentLoadInProgress = false
        applyDataState(app.epg.LoadState2.READY)
    }

    /**
     * Shows [group]: a stored group loads its channels, a day shows that day, the empty group
     * leaves no group selected; anything else reloads the current group.
     */
    fun showGroup(group: Any?) {
        when (group) {
            is com.albevo.wave_iptv.entity.GroupEntity -> showGroup(this, group)
            is org.threeten.bp.LocalDate -> applyChannelGroup(group)
            is model.ChannelGroup -> if (group.isEmpty()) showNoGroup(contentContainer) else selectGroup(group.id, group.name)
            else -> loadChannelsForGroup(selectedGroupId, -1L, selectedDate)
        }
    }

    /** Loads the channels of [groupId] with [group] as the group on show. */
    fun loadChannelsForGroup(groupId: Long, type: Long, group: Any?) {
        if (group != null) channelGroup = group
        loadChannelsForGroup(groupId, type, selectedDate)
    }

    /**
     * After an EPG update: reloads the channels of the group that was on show when it ended
     * ([anchorGroupId], [group]) and puts back the query, the menu selection and the focus.
     */
    suspend fun ensureChannelListLoaded(
        anchorGroupId: Long, hadFocus: Boolean, menuGroupId: Long?, query: String?, group: Any?,
        isEpg: Boolean, refreshTime: Long, menuVisible: Boolean
    ) {
        if (!isAdded) return
        if (group != null) channelGroup = group
        if (anchorGroupId != -1L) setSelectedGroupId(anchorGroupId)
        if (selectedGroupId == -1L) return // no group on show yet: the opening load shows the chosen one with the stored programmes
        setLastQuery(query)
        if (isEpg) {
            currentSchedule = null
            logTrace("ensureChannelListLoaded", "at=$refreshTime")
        }
        // In the receiver's job (channelLoadJob), so a load started meanwhile (the opening one) cancels this reload;
        // the favourites (no stored group) load as the group switches load them.
        if (selectedGroupId == favoritesGroupId) loadFavoritesWithEpg(focusFirst = false)
        else showChannelsOfGroup(selectedGroupId, -1L, selectedDate)
        if (menuVisible && menuGroupId != null) groupAdapter?.selectGroupById(menuGroupId)
        if (hadFocus) requestChannelsFocus()
    }

    /** Reads the programmes of the day on show again. */
    fun launchEpgLoad() = requestingProgramGuideFor(selectedDate)

    /**
     * Groups or favourites changed elsewhere: the group menu is read again and the group on show
     * reloaded, or the first visible group when it was hidden.
     */
    fun refreshAfterAction() = refreshGroups(null, false) { groups ->
        val shown = groups.firstOrNull { it.id == selectedGroupId } ?: groups.firstOrNull()?.takeIf { selectedGroupId > 0L }
        refreshAfterAction(this, shown ?: channelGroup as? com.albevo.wave_iptv.entity.GroupEntity, 0)
    }

    /** Channel names or logos changed while updates were deferred: the rows are read again when shown. */
    fun refreshMetadataIfVisible() {
        if (isVisible) reloadChannels()
    }

    /** A request to read ahead the programmes of [groupId] ([channelKey] the channel asked for). */
    fun handlePreloadRequest(channelKey: String?, source: String, playlistId: Long, groupId: Long) {
        logTrace("handlePreloadRequest", "source=$source channel=$channelKey group=$groupId")
        if (groupId <= 0L) return
        preloadEpgForGroup(resolvePlaylistId2(groupId, playlistId), groupId, selectedDate)
    }

    /** The guide entry a hub card stands for; a card without times stands for the hour from now. */
    fun buildProgram(item: app.zalvolin.ZalvoLinItem, clickable: Boolean): app.epg.ProgramGuideSchedule {
        val start = item.detailStartUtcMillis.takeIf { it > 0L } ?: System.currentTimeMillis()
        val end = item.detailEndUtcMillis.takeIf { it > start } ?: (start + FALLBACK_RECORDING_MS)
        val channel = SimpleChannel(
            id = item.channelId.toString(), name = item.channelName, logoUrl = item.channelLogoUrl,
            videoUrl = item.liveStreamUrl, tvgId = item.channelTvgId ?: ""
        )
        val program = SimpleProgram(item.stableId, item.detailDescription ?: "", item.detailTitle, channel.name.toString(), channel, item.detailProgramIconUrl)
        return ProgramGuideSchedule(
            ProgramGuideSchedule.GAP_ID, start, end, app.epg.OriginalTimes(start, end), clickable, item.detailTitle,
            program, channelLogoUrl = item.channelLogoUrl, videoUrl = item.liveStreamUrl ?: "",
            description = item.detailDescription
        )
    }

    /**
     * Opens the recording editor: for [item]'s recording when it has one, else a new recording of
     * its channel and programme (the hub's "create recording" card has no channel: the editor
     * then starts empty).
     */
    fun handleRecordingAction(item: app.zalvolin.ZalvoLinItem) {
        val activity = activity ?: return
        val intent = android.content.Intent(activity, TvRecordingEditorActivity::class.java)
            .putExtra(TvRecordingEditorActivity.EXTRA_USER_ID, item.userId)
            .putExtra(TvRecordingEditorActivity.EXTRA_PLAYLIST_ID, item.playlistId)
        if (item.recordingId > 0L && item.kind != app.zalvolin.EpgEntryType.ACTION_CREATE_RECORDING) {
            intent.putExtra(TvRecordingEditorActivity.EXTRA_RECORDING_ID, item.recordingId)
        } else if (item.channelId > 0) {
            intent.putExtra("extra_channel_id", item.channelId)
                .putExtra("extra_channel_tvg_id", item.channelTvgId)
                .putExtra("extra_group_id", item.groupId)
                .putExtra("extra_is_custom_group_context", item.isCustomGroupContext)
                .putExtra("extra_channel_name", item.channelName)
                .putExtra("extra_channel_logo_url", item.channelLogoUrl)
                .putExtra("extra_source_url", item.liveStreamUrl)
            if (item.detailStartUtcMillis > 0L) {
                intent.putExtra("extra_program_start_utc_millis", item.detailStartUtcMillis)
                    .putExtra("extra_program_end_utc_millis", item.detailEndUtcMillis)
                    .putExtra("extra_program_title", item.detailTitle)
                    .putExtra("extra_program_description", item.detailDescription)
                    .putExtra("extra_program_icon_url", item.detailProgramIconUrl)
            }
        }
        player?.pause()
        startActivity(intent)
    }

    /**
     * Plays [uri] of a hub card: in the guide's preview player, or in the full-screen player when
     * [fullscreen] or when there is no preview player.
     */
    fun playZalvoLinItem(item: app.zalvolin.ZalvoLinItem, uri: String?, fullscreen: Boolean) {
        val url = uri?.takeIf { it.isNotBlank() } ?: run {
            showToast(R.string.toast_channel_action_error, Toast.LENGTH_SHORT)
            return
        }
        val preview = player
        if (!fullscreen && preview != null) {
            currentStreamUrl = url
            currentChannelName = item.channelName
            currentChannelId2 = item.channelId.toString()
            preview.setMediaItem(androidx.media3.common.MediaItem.fromUri(url))
            preview.prepare()
            preview.play()
            return
        }
        val activity = activity ?: return
        val intent = android.content.Intent(activity, VideoPlayerActivity_TV::class.java)
            .putExtra("programTitle", item.detailTitle)
            .putExtra("description", item.detailDescription ?: "")
            .putExtra("channelLogo", item.channelLogoUrl)
            .putExtra("videoUrl", url)
            .putExtra("channelName", item.channelName)
            .putExtra("actualChannelId", item.channelId)
            .putExtra("userId", item.userId)
            .putExtra("playlistId", item.playlistId)
            .putExtra("actualGroupId", item.groupId)
            .putExtra("isCustomGroupContext", item.isCustomGroupContext)
            .putExtra("position", 0L)
        startActivity(intent)
    }

    /** Opens [uri] in the saved external player, else in the system's chooser of video players. */
    fun openInExternalPlayer(uri: String?) {
        val url = uri?.takeIf { it.isNotBlank() } ?: return
        val activity = activity ?: return
        val saved = app.util.AppUtils.loadComponentName(activity, "pref_external_player_package", "pref_external_player_activity")
        val launched = saved != null && try {
            app.util.AppUtils.launchVideo(activity, saved, Uri.parse(url), "video/*")
        } catch (e: Exception) {
            false
        }
        if (launched) return
        val view = android.content.Intent(android.content.Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*")
        try {
            startActivity(android.content.Intent.createChooser(view, getString(R.string.tv_my_wave_action_open_external_player)))
        } catch (e: android.content.ActivityNotFoundException) {
            showToast(R.string.toast_external_player_unavailable, Toast.LENGTH_SHORT)
        }
    }

    /**
     * The programme to focus in row [channelIndex] when a favourites restore is pending for that
     * row's channel ([channelKey]): the column saved before the reload, once; null otherwise.
     */
    fun favoritesRestorePending(channelIndex: Int, channelKey: String): Int? {
        if (!favoritesRestorePending || channelKey != selectedChannelId) return null
        favoritesRestorePending = false
        logTrace("favoritesRestorePending", "row=$channelIndex column=$focusedColumn2")
        return focusedColumn2.takeIf { it >= 0 }
    }

    // ---- app-live: the My Wave hub (a child ZalvoLinFragment) hands its cards to this fragment

    /** A chosen card: the "create recording" card opens the editor, any other card plays. */
    override fun onZalvoLinItemAction(item: app.zalvolin.ZalvoLinItem) {
        if (item.kind == app.zalvolin.EpgEntryType.ACTION_CREATE_RECORDING) {
            handleRecordingAction(item)
        } else {
            playZalvoLinItem(item, item.resolvePlaybackUri(), false)
        }
    }

    /** The card's menu (ItemMenuHandler's hub branch), when the hub is one of this fragment's children. */
    override fun onZalvoLinItemMenuRequested(anchor: View, item: app.zalvolin.ZalvoLinItem): Boolean {
        if (!isAdded) return false
        val hub = childFragmentManager.fragments
            .filterIsInstance<com.albevo.wave_iptv.zalvolin.ZalvoLinFragment>().firstOrNull() ?: return false
        app.customgroups.ItemMenuHandler(hub, 3).invoke(anchor, item)
        return true
    }

    override fun onZalvoLinEditRecording(item: app.zalvolin.ZalvoLinItem) = handleRecordingAction(item)

    override fun onZalvoLinDeleteRecording(item: app.zalvolin.ZalvoLinItem) = app.epg.EpgActionLambda(this, item, 1).invoke()

    override fun onZalvoLinStopRecording(item: app.zalvolin.ZalvoLinItem) = app.epg.EpgActionLambda(item, this).invoke()

    /** A new recording of the active profile's playlist: the editor starts without a channel. */
    override fun onZalvoLinCreateRecording() {
        val activity = activity ?: return
        val intent = android.content.Intent(activity, TvRecordingEditorActivity::class.java)
            .putExtra(TvRecordingEditorActivity.EXTRA_USER_ID, sessionManager.activeUserId)
            .putExtra(TvRecordingEditorActivity.EXTRA_PLAYLIST_ID, resolvePlaylistId2(selectedGroupId, -1L))
        player?.pause()
        startActivity(intent)
    }

    /** The focused card's channel becomes the guide's selected channel. */
    override fun onZalvoLinItemFocused(item: app.zalvolin.ZalvoLinItem) {
        if (item.channelId > 0) selectedChannelId = item.channelId.toString()
    }

    override fun onZalvoLinRequestGuideFocus() = restoreGridState(true)

    override fun onZalvoLinRestoreSelection() =
        restoreChannelSelection(selectedGroupId, resolvePlaylistId2(selectedGroupId, -1L), "zalvolin")

    // --- k-lib (audio.i_2 kinds 10/12: precise focus restore in the guide) ---

    /** Focuses the programme cell [target]; when it is not laid out or refuses, [fallback] takes the focus. */
    fun focusProgramView(target: View?, fallback: View?): Boolean {
        if (target != null && target.requestFocus()) return true
        return fallback?.requestFocus() == true
    }

    /** Focus was put back by the step named [reason]. */
    fun onFocusRestored(reason: String) {
        traceFocus(reason)
        onFocusRestored()
    }

    // ---- app-vod: EpgBackPressCallback's exit (a second back press within a second on a menu item)

    /**
     * Shows the host's exit confirmation, whose confirm button leaves the app. BaseActivity builds
     * that dialog only for a held Back key, so a Back event with a repeat count of 1 is handed on.
     */
    fun showExitDialog() {
        val host = activity as? BaseActivity ?: return
        host.handleBackPress(
            KeyEvent.KEYCODE_BACK, KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1)
        ) { host.exitApp() }
    }
}
