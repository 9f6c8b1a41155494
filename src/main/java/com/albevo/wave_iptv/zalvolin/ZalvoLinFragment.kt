/*
 * Shows a tabbed screen of six item sections (favorites, history, reminders and three recording
 * states), one section at a time, in a RecyclerView. A ViewModel publishes the section list; each
 * update flows through the observer into updateTabButtons, then selectSection, which fills the
 * adapter and toggles list, empty, error and create views, and then restorePendingSelection, which
 * restores scroll and focus. Tabs select a section when focused, and also report the remembered
 * item to the parent listener when clicked or confirmed. Each resume refreshes the data at once
 * and again once after five seconds while shown, and a broadcast receiver registered between
 * onResume and onPause refreshes when recordings change for the active user and playlist.
 */
package com.albevo.wave_iptv.zalvolin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager
import app.zalvolin.ZalvoLinFragmentListener as Listener
import app.zalvolin.ZalvoLinSectionId as SectionType
import app.zalvolin.ZalvoLinAdapter
import app.zalvolin.ItemSelectedAction
import app.zalvolin.ListUpdateAction
import app.zalvolin.ReloadAction
import app.customgroups.ItemMenuHandler
import app.zalvolin.ZalvoLinItem
import app.zalvolin.ZalvoLinSection
import app.session.SessionManager
import app.theme.ThemeColors
import app.util.AppUtils
import app.util.FadingEdges
import app.util.TextSizeCache
import androidx.lifecycle.ViewModelProvider

class ZalvoLinFragment : Fragment() {

    companion object {
        /**
         * The when is exhaustive over the enum, so adding a section value without a title here
         * fails to compile.
         */
        fun getSectionTitleResId(section: SectionType): Int {
            return when (section) {
                SectionType.FAVORITES -> R.string.tv_my_wave_section_favorites
                SectionType.HISTORY -> R.string.tv_my_wave_section_history
                SectionType.REMINDERS -> R.string.tv_my_wave_section_reminders
                SectionType.RECORDINGS_PLANNED -> R.string.tv_my_wave_section_recordings_planned
                SectionType.RECORDINGS_ACTIVE -> R.string.tv_my_wave_section_recordings_active
                SectionType.RECORDINGS_COMPLETED -> R.string.tv_my_wave_section_recordings_completed
            }
        }

        /**
         * Builds one empty section per enum value, in declaration order, each with its title
         * resource.
         */
        fun buildSections(): ArrayList<ZalvoLinSection> {
            return SectionType.values().map { 
                ZalvoLinSection(it, getSectionTitleResId(it), emptyList()) 
            }.toCollection(java.util.ArrayList())
        }
    }

    private lateinit var viewModel: ZalvoLinViewModel

    private lateinit var tabScrollView: HorizontalScrollView
    internal lateinit var recyclerView: RecyclerView
    internal lateinit var loadingView: View
    internal lateinit var errorView: TextView
    internal lateinit var emptyCreateLayout: View
    private lateinit var emptyCreateMessageView: TextView
    private lateinit var emptyCreateButton: Button
    internal lateinit var footerCreateButton: Button
    internal lateinit var adapter: ZalvoLinAdapter
    private lateinit var contentLayoutManager: StickyLinearLayoutManager
    private lateinit var tabButtons: LinkedHashMap<SectionType, Button>

    internal var sections: List<ZalvoLinSection> = emptyList()
    internal var selectedSection: SectionType? = null
    /**
     * Remembered item index per section, used when a section is shown again or an item action is
     * reported; it may exceed the current list and is clamped where read.
     */
    internal val sectionPositions = LinkedHashMap<SectionType, Int>()

    /**
     * Taken from the parent fragment; stays null when the parent does not implement the listener,
     * and every call through it is then skipped.
     */
    internal var parentListener: Listener? = null
    internal var savedItemId: String? = null
    /**
     * Stable id of an item to scroll to once it appears in a data update; restorePendingSelection
     * clears it after it is found.
     */
    internal var pendingItemId: String? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Refreshes only for broadcasts whose user and playlist extras (defaulting to -1) equal the
     * session's active ones, and only while the fragment is visible and resumed.
     */
    private val recordingsChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action != "com.albevo.wave_iptv.action.RECORDINGS_CHANGED") return
            if (!isFragmentShown()) return

            val appContext = requireContext().applicationContext
            val sessionManager = SessionManager.getInstance(appContext)
            val eventUserId = intent.getLongExtra("extra_user_id", -1L)
            val eventPlaylistId = intent.getLongExtra("extra_playlist_id", -1L)
            if (eventUserId != sessionManager.activeUserId || eventPlaylistId != sessionManager.activePlaylistId) {
                return
            }

            // Refreshes without the loading indicator so the current list stays on screen.
            viewModel.refresh(showLoading = false)
        }
    }
    /**
     * Guards against registering twice or unregistering a receiver that was never registered.
     */
    private var receiverRegistered = false
    /**
     * Runs once per post; refreshSections does not post it again, so the delayed refresh does not
     * repeat.
     */
    private val refreshRunnable = Runnable { refreshSections() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentListener = parentFragment as? Listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_tv_my_wave, container, false)
    }

    /**
     * Cancels the pending refresh and drops view listeners and the adapter; the isInitialized
     * checks cover a view torn down before onViewCreated assigned every field.
     */
    override fun onDestroyView() {
        handler.removeCallbacks(refreshRunnable)
        unregisterRecordingsReceiver()
        
        if (::recyclerView.isInitialized) {
            FadingEdges.detach(recyclerView)
            recyclerView.onFocusChangeListener = null
            recyclerView.adapter = null
        }

        if (::emptyCreateButton.isInitialized) {
            emptyCreateButton.setOnClickListener(null)
            emptyCreateButton.setOnKeyListener(null)
        }

        if (::footerCreateButton.isInitialized) {
            footerCreateButton.setOnClickListener(null)
            footerCreateButton.setOnKeyListener(null)
        }

        if (::tabButtons.isInitialized) {
            tabButtons.values.forEach { button ->
                button.onFocusChangeListener = null
                button.setOnClickListener(null)
                button.setOnKeyListener(null)
            }
            tabButtons.clear()
        }
        
        // Cleared with the view; onViewCreated reads it again from the parent for the next view.
        parentListener = null
        super.onDestroyView()
    }

    override fun onPause() {
        handler.removeCallbacks(refreshRunnable)
        unregisterRecordingsReceiver()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        registerRecordingsReceiver()
        // Removes any earlier post so that only one delayed refresh is pending after resume.
        handler.removeCallbacks(refreshRunnable)
        if (isFragmentShown()) {
            handler.postDelayed(refreshRunnable, 5000L)
        }
        // Shows the loading state only before any sections have arrived.
        viewModel.refresh(showLoading = sections.isEmpty())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read again here because onDestroyView nulls it while the fragment stays attached.
        parentListener = parentFragment as? Listener

        tabScrollView = view.findViewById(R.id.tabScrollZalvoLin)
        recyclerView = view.findViewById(R.id.rvZalvoLinSections)
        loadingView = view.findViewById(R.id.zalvoLinLoading)
        errorView = view.findViewById(R.id.zalvoLinError)
        emptyCreateLayout = view.findViewById(R.id.layoutZalvoLinEmptyCreate)
        emptyCreateMessageView = view.findViewById(R.id.tvZalvoLinEmptyCreateMessage)
        emptyCreateButton = view.findViewById(R.id.btnZalvoLinCreateRecordingEmpty)
        footerCreateButton = view.findViewById(R.id.btnZalvoLinCreateRecordingFooter)

        // Insertion order matters: getFirstTabButton falls back to the first entry, the favorites
        // tab.
        tabButtons = linkedMapOf(
            SectionType.FAVORITES to view.findViewById(R.id.tabZalvoLinFavorites),
            SectionType.HISTORY to view.findViewById(R.id.tabZalvoLinHistory),
            SectionType.REMINDERS to view.findViewById(R.id.tabZalvoLinReminders),
            SectionType.RECORDINGS_PLANNED to view.findViewById(R.id.tabZalvoLinRecordingsPlanned),
            SectionType.RECORDINGS_ACTIVE to view.findViewById(R.id.tabZalvoLinRecordingsActive),
            SectionType.RECORDINGS_COMPLETED to view.findViewById(R.id.tabZalvoLinRecordingsCompleted),
        )
        tabButtons.forEach { (section, button) ->
            button.onFocusChangeListener = View.OnFocusChangeListener { focusedView, hasFocus ->
                if (hasFocus) {
                    // Focus alone switches the list but does not report an item to the parent;
                    // click and confirm keys do.
                    selectSection(section, resetScroll = true, notifyAction = false, scrollTab = false)
                    focusedView.isSelected = true
                } else {
                    // A tab that loses focus stays highlighted only if it is still the selected
                    // section.
                    focusedView.isSelected = section == selectedSection
                }
            }
            button.setOnClickListener { 
                selectSection(section, resetScroll = true, notifyAction = true, scrollTab = false)
                button.requestFocus()
            }
            button.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false

                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER,
                    KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                        selectSection(section, resetScroll = true, notifyAction = true, scrollTab = false)
                        true
                    }
                    else -> false
                }
            }
        }

        adapter = ZalvoLinAdapter(
            ItemSelectedAction(this),
            ListUpdateAction(this, 0),
            ItemMenuHandler(this, 3),
            ReloadAction(this, 0),
            ReloadAction(this, 1),
            ReloadAction(this, 2),
        )

        // Fails early when the fragment is not attached to a context
        requireContext()
        // Builds the layout manager used both for layout and for scrollToPositionSticky calls
        // below.
        contentLayoutManager = StickyLinearLayoutManager(0).apply { setAnchorFraction(0.28f) }
        contentLayoutManager.setEdgeCount(0)
        recyclerView.layoutManager = contentLayoutManager
        recyclerView.adapter = adapter
        // No item animator, so swapping in another section's items redraws without change
        // animations.
        recyclerView.itemAnimator = null
        recyclerView.setHasFixedSize(true)
        FadingEdges.attach(recyclerView, 72f, ThemeColors.resolveColor(R.color.colorPrimary, requireContext()))

        // When the list itself takes focus and row 0 has no view holder, scrolls to the top and
        // hands focus to row 0 after layout, if the list still holds focus by then.
        recyclerView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && recyclerView.adapter != null && recyclerView.adapter!!.itemCount > 0) {
                val vh = recyclerView.findViewHolderForAdapterPosition(0)
                if (vh == null) {
                    recyclerView.scrollToPosition(0)
                    handler.post {
                        if (isAdded && recyclerView.isFocused) {
                            recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                        }
                    }
                }
            }
        }

        emptyCreateButton.setOnClickListener {
            parentListener?.onZalvoLinCreateRecording()
        }
        // Up from the empty-state button jumps to the selected tab; the key counts as consumed
        // only if the focus request succeeded.
        emptyCreateButton.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                false
            } else {
                getSelectedTabButton()?.requestFocus() == true
            }
        }

        footerCreateButton.setOnClickListener {
            parentListener?.onZalvoLinCreateRecording()
        }
        // Down is always consumed so focus cannot leave the footer button downward; up returns to
        // the selected tab.
        footerCreateButton.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) {
                false
            } else {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> getSelectedTabButton()?.requestFocus() == true
                    KeyEvent.KEYCODE_DPAD_DOWN -> true
                    else -> false
                }
            }
        }

        val fontId = AppUtils.getUiFontId(requireContext())
        TextSizeCache.applyFontSize(fontId, view)

        // The ViewModel is scoped to the fragment and outlives view recreation; the observer is
        // tied to the view lifecycle so it stops when the view is destroyed.
        viewModel = ViewModelProvider(this).get(ZalvoLinViewModel::class.java)
        viewModel.sections.observe(viewLifecycleOwner) { sections ->
            this.sections = sections
            
            // Keeps the current section if it is still present; otherwise falls back to the first
            // section, or null for an empty list.
            val selected = selectedSection
            if (selected == null || sections.none { it.id == selected }) {
                selectedSection = sections.firstOrNull()?.id
            }

            if (sections.all { it.id == SectionType.FAVORITES } && sections.firstOrNull()?.items?.isEmpty() == true) {
                selectedSection = sections.firstOrNull()?.id
            }

            updateTabButtons(sections)
            // Re-applies the selection to the new data without resetting scroll or notifying the
            // parent.
            selectSection(selectedSection, resetScroll = false, notifyAction = false, scrollTab = false)
            restorePendingSelection()
        }

        viewModel.refresh(showLoading = true)
    }

    /**
     * Does nothing before onViewCreated has created the ViewModel.
     */
    fun refreshSections() {
        if (::viewModel.isInitialized) {
            viewModel.refresh(showLoading = sections.isEmpty())
        }
    }

    /**
     * Returns true once it has scrolled the list or requested focus on a tab or create button.
     * Example: pending id found at index 4 of history stores 4 for history, selects it, clears the
     * pending id and scrolls to row 4.
     */
    fun restorePendingSelection(): Boolean {
        val pendingId = pendingItemId
        if (pendingId != null) {
            // A pending id not found in any section stays set and the normal restore below runs
            // instead.
            val (targetSection, targetPosition) = findItemPosition(pendingId) ?: Pair(null, -1)
            if (targetSection != null) {
                sectionPositions[targetSection.id] = targetPosition
                if (selectedSection == targetSection.id) {
                    if (adapter.items.size != 0) {
                        selectedSection = targetSection.id
                    } else {
                        selectSection(targetSection.id, resetScroll = false, notifyAction = false, scrollTab = true)
                    }
                } else {
                    selectSection(targetSection.id, resetScroll = false, notifyAction = false, scrollTab = true)
                }
                pendingItemId = null
                scrollToPosition(targetPosition)
                return true
            }
        }

        // Without a pending item, focus goes to the selected tab when no section matches, to a
        // create button or the tab when the section is empty, and otherwise to the remembered row.
        val section = getSelectedSection()
        if (section == null) {
            return requestFocusOnTab()
        }

        val sectionItems = section.items
        if (sectionItems.isEmpty()) {
            return requestFocusOnCreateButton() || requestFocusOnTab()
        }
        // Example: a remembered index of 10 in a five-item section clamps to 4; with no remembered
        // index, row 0.
        scrollToPosition(sectionPositions[section.id]?.coerceIn(0, sectionItems.lastIndex) ?: 0)
        return true
    }

    private fun getSelectedSection(): ZalvoLinSection? {
        val selected = selectedSection ?: return null
        return sections.firstOrNull { it.id == selected }
    }

    /**
     * Labels every tab with its title and item count; a section missing from the list still shows
     * its default title with a count of 0.
     */
    internal fun updateTabButtons(sections: List<ZalvoLinSection>) {
        val byId = sections.associateBy { it.id }
        tabButtons.forEach { (sectionId, button) ->
            val section = byId[sectionId]
            val title = getString(section?.titleResId ?: getSectionTitleResId(sectionId))
            val count = section?.items?.size ?: 0
            button.text = getString(R.string.update_content_status_with_count, title, count.toString())
            button.isVisible = true
            button.isSelected = sectionId == selectedSection
        }
    }

    fun showTabs() {
        tabScrollView.isVisible = true
        tabButtons.values.forEach { button ->
            button.isVisible = true
            button.isSelected = false
        }
    }

    /**
     * Returns without any change when the id is null or not in the current sections; otherwise
     * updates tab highlight, adapter items and visible views.
     */
    internal fun selectSection(
        sectionId: SectionType?,
        resetScroll: Boolean,
        notifyAction: Boolean,
        scrollTab: Boolean
    ) {
        val section = sections.firstOrNull { it.id == sectionId } ?: return
        val sectionChanged = selectedSection != sectionId
        selectedSection = sectionId
        
        // Apply selection state to all buttons for visual feedback
        tabButtons.forEach { (id, button) ->
            button.isSelected = id == selectedSection
        }

        // Up from the list moves to the selected tab rather than whichever view lies above.
        getSelectedTabButton()?.let { selectedButton ->
            recyclerView.nextFocusUpId = selectedButton.id
        }

        val items = section.items
        adapter.submitItems(section.id, 0, items)
        
        // Only planned recordings offer creation: empty shows the create layout, non-empty shows
        // the footer button. Any other empty section shows the error view with the empty-state
        // text instead.
        val showCreate = section.id == SectionType.RECORDINGS_PLANNED
        val empty = items.isEmpty()
        val showEmptyCreate = showCreate && empty
        val showFooter = showCreate && !empty
        
        recyclerView.isVisible = !empty
        emptyCreateLayout.isVisible = showEmptyCreate
        footerCreateButton.isVisible = showFooter
        
        errorView.isVisible = empty && !showEmptyCreate

        // Layout params are reassigned only when gravity really changes, avoiding a layout pass on
        // each selection; the footer case pins the list to the top.
        val lp = recyclerView.layoutParams as? android.widget.FrameLayout.LayoutParams
        if (lp != null) {
            val newGravity = if (showFooter) Gravity.TOP or Gravity.CENTER_HORIZONTAL else Gravity.CENTER
            if (lp.gravity != newGravity) {
                lp.gravity = newGravity
                recyclerView.layoutParams = lp
            }
        }

        if (showEmptyCreate) {
            emptyCreateMessageView.text = getString(R.string.tv_my_wave_create_recording_subtitle)
        } else if (empty) {
            errorView.text = getString(R.string.tv_my_wave_empty_state)
        }

        // Posted so the scroll runs after pending layout; it stops 24 pixels left of the button
        // and never below 0.
        if (scrollTab) {
            getSelectedTabButton()?.let { button ->
                tabScrollView.post { tabScrollView.smoothScrollTo((button.left - 24).coerceAtLeast(0), 0) }
            }
        }

        // Scroll resets only on a real section change, so data refreshes of the same section keep
        // the position.
        if (sectionChanged && resetScroll) {
            contentLayoutManager.scrollToPositionSticky(recyclerView, 0)
        }

        // Reports the remembered item of the section, clamped to its list. Example: index 7 in a
        // three-item list reports item 2; an empty section reports nothing.
        if (notifyAction) {
            val targetSection = getSelectedSection()
            val targetItems = targetSection?.items
            if (targetSection != null && !targetItems.isNullOrEmpty()) {
                val pos = (sectionPositions[targetSection.id] ?: 0).coerceIn(0, targetItems.lastIndex)
                targetItems.getOrNull(pos)?.let { parentListener?.onZalvoLinItemAction(it) }
            }
        }

        // If focus was inside the list, moves it to row 0 of the newly submitted items after they
        // are laid out.
        if (isFocusInRecycler()) {
            recyclerView.post {
                recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
            }
        }
    }

    /**
     * Falls back to the first tab when nothing is selected or the selection has no button.
     */
    private fun getSelectedTabButton(): Button? {
        val selected = selectedSection ?: return getFirstTabButton()
        return tabButtons[selected] ?: getFirstTabButton()
    }

    private fun getFirstTabButton(): Button? {
        return tabButtons.values.firstOrNull()
    }

    /**
     * Null or blank ids return null; the first match in section order wins if an id appears in
     * several sections.
     */
    fun findItemPosition(stableId: String?): Pair<ZalvoLinSection, Int>? {
        if (stableId.isNullOrBlank()) return null
        for (section in sections) {
            val index = section.items.indexOfFirst { it.stableId == stableId }
            if (index >= 0) return Pair(section, index)
        }
        return null
    }

    internal fun requestFocusOnTab(): Boolean {
        return getSelectedTabButton()?.let { button ->
            tabScrollView.post { tabScrollView.smoothScrollTo((button.left - 24).coerceAtLeast(0), 0) }
            button.requestFocus()
        } == true
    }

    /**
     * isShown requires the button and all its ancestors to be visible. A button not yet attached
     * gets a posted focus request, and true is returned before focus actually moves.
     */
    fun requestFocusOnCreateButton(): Boolean {
        val target = when {
            emptyCreateButton.isShown -> emptyCreateButton
            footerCreateButton.isShown -> footerCreateButton
            else -> null
        } ?: return false
        return if (target.isAttachedToWindow) {
            target.requestFocus()
        } else {
            target.post { target.requestFocus() }
            true
        }
    }

    private fun scrollToPosition(position: Int) {
        val clamped = position.coerceAtLeast(0)
        contentLayoutManager.scrollToPositionSticky(recyclerView, clamped)
        recyclerView.post {
            recyclerView.findViewHolderForAdapterPosition(clamped)?.itemView?.requestFocus()
        }
    }

    /**
     * False before the view exists, and when either the view or its direct parent is not visible.
     */
    private fun isFragmentShown(): Boolean {
        val currentView = view ?: return false
        val currentParent = currentView.parent as? View
        return isResumed &&
            currentView.visibility == View.VISIBLE &&
            currentParent?.visibility == View.VISIBLE
    }

    /**
     * Walks from the focused view up through its parents, so focus on any row or child of a row
     * counts.
     */
    fun isFocusInRecycler(): Boolean {
        val focused = view?.findFocus() ?: return false
        var current: View? = focused
        while (current != null) {
            if (current == recyclerView) return true
            current = current.parent as? View
        }
        return false
    }

    private fun registerRecordingsReceiver() {
        if (receiverRegistered || !isAdded) return
        val filter = IntentFilter("com.albevo.wave_iptv.action.RECORDINGS_CHANGED")
        // From Android 13 on, the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(recordingsChangedReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            requireContext().registerReceiver(recordingsChangedReceiver, filter)
        }
        receiverRegistered = true
    }

    private fun unregisterRecordingsReceiver() {
        if (!receiverRegistered || !isAdded) return
        // runCatching ignores the exception thrown if the receiver is not currently registered.
        runCatching { requireContext().unregisterReceiver(recordingsChangedReceiver) }
        receiverRegistered = false
    }
}
