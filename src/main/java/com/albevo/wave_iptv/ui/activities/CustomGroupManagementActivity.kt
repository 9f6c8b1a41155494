/*
 * Runs a screen for managing custom groups of live channels, movies and series: three collapsible
 * sections list each type's groups, and a grid lists content, with each row marked by whether it
 * belongs to the selected group. Picking or expanding a section goes through selectType, which
 * sets currentType and selectedGroupId, refreshes the buttons and title, and restarts the search.
 * reloadData and loadGroups fetch groups and grid rows off the main thread and publish the rows
 * through groupsData, whose observer is registered in onCreate. Filter state (source playlist,
 * group filter, selected-only mode) lives in fields that loadGroups reads on each query, and the
 * update* methods must be rerun after any of it changes so the toolbar buttons match. onCreate
 * must run first, since it assigns the lateinit views, adapters and sectionBindings that the other
 * methods read.
 */
package com.albevo.wave_iptv.ui.activities

import app.dialog.DialogClickHandler
import app.dialog.DispatchingClickListener
import app.dialog.AlertBuilder
import app.dialog.AppDialog
import com.albevo.wave_iptv.entity.PlaylistEntity
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.customgroups.CustomGroupRepository
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieEntity
import app.epg.ActionAdapter
import app.epg.BackgroundTask
import app.epg.DialogShowHandler
import app.epg.EditorActionListener
import app.epg.FocusChangeHandler
import app.epg.InsetsListener
import app.epg.KeyHandler
import app.epg.LayoutChangeListener
import app.epg.LiveContentState
import app.epg.MultiViewAdapter
import app.epg.QueryFocusChangeHandler
import app.epg.ViewActionRunnable
import app.epg.VodContentState
import app.content.CallbackHandler
import app.content.CustomGroupContent
import app.content.CustomGroupEntryLoader
import app.content.CustomGroupSummary
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import m7.QueryTextListener
import app.theme.ThemeColors
import app.session.SessionManager
import app.customgroups.ColorOption
import app.customgroups.ContentKey
import app.customgroups.ContentSearchQuery
import app.customgroups.CustomGroupClickListener
import app.customgroups.CustomGroupKeyListener
import app.customgroups.CustomGroupRunnable
import app.customgroups.DelayedRefreshLambda
import app.customgroups.DialogShowListener
import app.customgroups.FilteredGroupContentQuery
import app.customgroups.FocusRunnable
import app.customgroups.GroupActionHandler
import app.customgroups.ItemMenuHandler
import app.customgroups.LoadGroupsSuspendLambda
import app.customgroups.SectionBinding
import app.customgroups.SelectedContentQuery
import app.customgroups.SessionSyncLambda
import app.customgroups.TypeSelectionTask
import app.customgroups.ViewActionClickListener
import app.customgroups.ChannelEntry
import app.customgroups.ContentItem
import com.albevo.wave_iptv.entity.GroupEntity
import app.util.AppUtils
import app.util.SearchOptimizer

/**
 * State is keyed by the type strings "LIVE", "VOD" and "SERIE"; currentType picks which entry of
 * each per-type map is in use, and most UI refreshes read these maps rather than querying again.
 */
class CustomGroupManagementActivity : BaseActivity() {

    lateinit var sessionManager: SessionManager
    lateinit var repository: CustomGroupRepository

    /**
     * Rows shown in the content grid; loadGroups replaces the whole list, updateItemSelection
     * swaps single entries, and the observer registered in onCreate receives each new list.
     */
    val groupsData = MutableLiveData<List<ChannelEntry>>()

    lateinit var headerSubtitle: TextView
    lateinit var currentGroupTitle: TextView
    lateinit var createGroupButton: MaterialButton
    lateinit var renameGroupButton: MaterialButton
    lateinit var deleteGroupButton: MaterialButton
    lateinit var editPaletteButton: MaterialButton

    lateinit var liveSectionHeader: View
    lateinit var moviesSectionHeader: View
    lateinit var seriesSectionHeader: View
    lateinit var liveChevron: ImageView
    lateinit var moviesChevron: ImageView
    lateinit var seriesChevron: ImageView
    lateinit var liveCountView: TextView
    lateinit var moviesCountView: TextView
    lateinit var seriesCountView: TextView
    lateinit var liveGroupsRecycler: RecyclerView
    lateinit var moviesGroupsRecycler: RecyclerView
    lateinit var seriesGroupsRecycler: RecyclerView
    lateinit var liveEmptyGroupsView: TextView
    lateinit var moviesEmptyGroupsView: TextView
    lateinit var seriesEmptyGroupsView: TextView
    lateinit var liveGroupsAdapter: MultiViewAdapter
    lateinit var moviesGroupsAdapter: MultiViewAdapter
    lateinit var seriesGroupsAdapter: MultiViewAdapter

    lateinit var contentRecycler: RecyclerView
    lateinit var contentGridLayoutManager: GridLayoutManager
    lateinit var contentAdapter: ActionAdapter
    lateinit var emptyContentView: TextView
    lateinit var searchView: SearchView
    lateinit var sourcePlaylistButton: MaterialButton
    lateinit var filterSelectedButton: ImageButton
    lateinit var groupFilterButton: ImageButton
    lateinit var selectAllFilteredButton: ImageButton

    /**
     * Root content view whose insets listener is set in onCreate and removed in onDestroy.
     */
    var rootView: View? = null
    /**
     * Last view handed to hideKeyboard or requestKeyboard; focusRequested records whether that
     * call wanted focus kept or requested.
     */
    var focusedView: View? = null
    var focusRequested = false
    /**
     * Whether the soft keyboard was visible in the root insets when onCreate ran.
     */
    var imeVisible = false
    /**
     * Dialog dismissed in onDestroy so it does not outlive the activity window.
     */
    var activeDialog: AlertDialog? = null
    /**
     * While true, updateSelectAllButton keeps the select-all button disabled.
     */
    var selectAllRunning = false
    // Whether the grid (rather than its empty view) is what shows; the grid starts empty.
    var contentVisible = false

    /**
     * Always one of "LIVE", "VOD" or "SERIE" once onCreate has run, since onCreate maps any other
     * value to "VOD".
     */
    var currentType = "VOD"
    /**
     * Group being edited within currentType; null disables the rename, delete and palette buttons
     * and makes the selected-only query return no rows.
     */
    var selectedGroupId: Long? = null
    /**
     * Group summaries per type as last loaded; title, menus and scrolling look groups up here by
     * id, and an absent or empty entry makes the section show its empty view.
     */
    val groupsByType = LinkedHashMap<String, List<CustomGroupSummary>>()
    /**
     * Last group chosen in each type, so switching back to a section restores its selection;
     * selectType reads it and handleGroupPicked writes it.
     */
    val groupIdByType: MutableMap<String, Long?> = mutableMapOf(
        "LIVE" to null,
        "VOD" to null,
        "SERIE" to null
    )
    /**
     * Group entities per type; a non-empty list for currentType is what enables the group filter
     * button.
     */
    val itemsByType: MutableMap<String, List<GroupEntity>> = mutableMapOf(
        "LIVE" to emptyList(),
        "VOD" to emptyList(),
        "SERIE" to emptyList()
    )

    lateinit var sectionBindings: Map<String, SectionBinding>

    var firstLoad = true
    /**
     * Pending search refresh; updateSearchQuery cancels it before launching the next one, so only
     * the newest query reloads the grid.
     */
    var searchJob: Job? = null

    /**
     * Intent extra read in onCreate; "entry_epg" and "entry_films" choose the starting type when
     * no explicit type is given.
     */
    var entryPoint: String? = null

    /**
     * Keys of content already in the selected group; loadGroups marks each row whose key is in
     * this set, and an empty set turns off selected-only mode in updateFilterButtons.
     */
    var selectedItems: Set<ContentKey> = emptySet()

    /**
     * Key last passed to updateItemSelection, set whether or not the row's flag changed.
     */
    var selectedKey: ContentKey? = null

    /**
     * Selected-only mode: when true, loadGroups reads the selected group's content instead of
     * searching, and the group filter and select-all buttons are disabled.
     */
    var allSelected = false

    /**
     * Playlist the view is narrowed to; null means all playlists. Both fields are saved in
     * onSaveInstanceState and restored in onCreate.
     */
    var sourcePlaylistId: Long? = null
    var sourcePlaylistName: String? = null

    /**
     * Group filter for the grid; groupFilterType is the type the filter was picked under, and
     * selectType drops the filter when another type becomes current.
     */
    var groupFilterId: Long? = null
    var groupFilterValue: String? = null
    var groupFilterType: String? = null

    var lastImeState: Boolean? = null

    /**
     * Eight colour choices, each a hex string paired with a label resource.
     */
    val paletteColors: List<ColorOption> = listOf(
        ColorOption("#FFB300", R.string.custom_groups_color_amber),
        ColorOption("#7C4DFF", R.string.custom_groups_color_violet),
        ColorOption("#26A69A", R.string.custom_groups_color_teal),
        ColorOption("#42A5F5", R.string.custom_groups_color_sky),
        ColorOption("#EF5350", R.string.custom_groups_color_red),
        ColorOption("#AB47BC", R.string.custom_groups_color_purple),
        ColorOption("#FF7043", R.string.custom_groups_color_orange),
        ColorOption("#66BB6A", R.string.custom_groups_color_green),
    )

    /**
     * Builds the grid rows for the current filters and publishes them to groupsData; with no
     * active user or playlist (-1) it publishes an empty list and stops. Since it sets
     * LiveData.value directly, it must resume on the main thread after each withContext, as
     * setValue requires.
     */
    suspend fun loadGroups(query: String) {
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()

        if (userId == -1L || playlistId == -1L) {
            groupsData.value = emptyList()
            return
        }

        // The normalized query is computed even when blank; it goes to ContentSearchQuery and is
        // what matchesQuery tests filtered rows against.
        val normalized = SearchOptimizer.normalize(query)
        // Search variants for ContentSearchQuery: the trimmed query, its normalized form if
        // different, and a masked form, with no duplicates. A blank query yields an empty list.
        val likeVariants: List<String> = if (query.isBlank()) {
            emptyList()
        } else {
            val variants = ArrayList<String>()
            // Trimming with it <= ' ' strips spaces and ASCII control characters, but not other
            // Unicode whitespace.
            val trimmed = query.trim { it <= ' ' }
            if (trimmed.isNotEmpty()) {
                variants.add(trimmed)
                val normalizedTrimmed = SearchOptimizer.normalize(trimmed)
                if (normalizedTrimmed != trimmed) {
                    variants.add(normalizedTrimmed)
                }
                // Consonant-heavy queries also get a variant with vowels masked as '_' wildcards
                var masked = ""
                // Masking applies only when the normalized query has five or more characters.
                if (normalizedTrimmed.isNotEmpty() && normalizedTrimmed.length >= 5) {
                    var vowels = 0
                    var consonants = 0
                    for (c in normalizedTrimmed) {
                        // Only letters and digits are counted; characters in "aeiounyc" count as
                        // vowels and every other letter or digit as a consonant.
                        if (Character.isLetterOrDigit(c)) {
                            if ("aeiounyc".indexOf(c) >= 0) {
                                vowels++
                            } else {
                                consonants++
                            }
                        }
                    }
                    // Example: "thriller" has i and e as vowels (2) and t, h, r, l, l, r as
                    // consonants (6); 6 >= 3 and 6 >= 2, so it becomes "thr_ll_r". A string with
                    // no character from the vowel set is never masked.
                    if (vowels != 0 && consonants >= 3 && consonants >= vowels) {
                        var replaced = false
                        val builder = StringBuilder(normalizedTrimmed.length)
                        for (c in normalizedTrimmed) {
                            if ("aeiounyc".indexOf(c) >= 0) {
                                builder.append('_')
                                replaced = true
                            } else {
                                builder.append(c)
                            }
                        }
                        masked = if (replaced) builder.toString() else ""
                    }
                }
                // The masked form is added only if it is non-empty and not already one of the
                // variants.
                if (masked.isNotEmpty() && !variants.contains(masked)) {
                    variants.add(masked)
                }
            }
            ArrayList(variants)
        }

        val contents: List<CustomGroupContent>
        // Three sources, in priority order: selected-only mode reads the selected group's content
        // (nothing if no group is selected); otherwise a group filter reads that group's rows;
        // otherwise a search runs over the query and its variants.
        if (allSelected) {
            val groupId = selectedGroupId
            contents = if (groupId == null) {
                emptyList()
            } else {
                withContext(Dispatchers.IO, SelectedContentQuery(this, groupId, userId))
            }
        } else {
            val filterId = groupFilterId
            if (filterId == null) {
                contents = withContext(
                    Dispatchers.IO,
                    ContentSearchQuery(query, this, userId, likeVariants, normalized)
                )
            } else {
                // A filter with no recorded type is taken as belonging to currentType. If its type
                // differs, rows are narrowed to currentType, and a non-blank query is matched in
                // memory by matchesQuery rather than by the search query.
                val filterType = groupFilterType ?: currentType
                var rows = withContext(
                    Dispatchers.IO,
                    FilteredGroupContentQuery(this, userId, filterType, filterId)
                )
                if (filterType != currentType) {
                    rows = rows.filter { it.type == currentType }
                }
                if (!query.isBlank()) {
                    rows = rows.filter { matchesQuery(it, normalized) }
                }
                contents = rows
            }
        }

        // Live rows use their group name as subtitle only when it is not blank, while other types
        // keep the content's own subtitle. meta falls back to the live label for live rows and to
        // the unassigned label otherwise; for example, a film whose groupName is " " gets the
        // unassigned label. isSelected is whether the row's (type, id, playlistId) key is in
        // selectedItems.
        groupsData.value = contents.map { content ->
            val key = ContentKey(content.type, content.id, content.playlistId)
            val type = content.type
            val groupName = content.groupName
            val subtitle = if (type == "LIVE") {
                if (groupName != null && !groupName.isBlank()) groupName else null
            } else {
                content.subtitle
            }
            val meta = if (type == "LIVE") {
                groupName?.takeIf { !it.isBlank() } ?: getString(R.string.custom_groups_type_live)
            } else {
                groupName?.takeIf { !it.isBlank() } ?: getString(R.string.custom_groups_group_unassigned)
            }
            ChannelEntry(
                content.id,
                content.title,
                subtitle,
                meta,
                content.posterUrl,
                content.playlistId,
                type,
                content.original,
                selectedItems.contains(key),
                content.groupName
            )
        }
        // Refreshed after each load so the select-all button matches the current filter and group
        // selection.
        updateSelectAllButton()
    }

    /**
     * Loads the group's entries on the IO dispatcher and turns them into the same (type, id,
     * playlistId) keys loadGroups checks; a null group clears the set. Either way the filter
     * buttons are refreshed, which also turns off selected-only mode when the set ends up empty.
     */
    suspend fun loadSelectedKeys(groupId: Long?) {
        if (groupId == null) {
            selectedItems = emptySet()
            updateFilterButtons()
            return
        }
        val entries = withContext(Dispatchers.IO, CustomGroupEntryLoader(repository, groupId))
        selectedItems = entries.map { ContentKey(it.contentType, it.contentId, it.playlistId) }.toSet()
        updateFilterButtons()
    }

    /**
     * Opens the rename/delete menu for a group; it does nothing if the type has no loaded list or
     * the id is not in it. The title falls back from custom name to original name to an empty
     * string.
     */
    fun showGroupActionsMenu(type: String, groupId: Long) {
        val list = groupsByType[type] ?: return
        val summary = list.firstOrNull { it.group.id == groupId } ?: return
        val actions = arrayOf<CharSequence>(
            getString(R.string.custom_groups_button_rename),
            getString(R.string.custom_groups_action_delete)
        )
        val group = summary.group
        val builder = MaterialAlertDialogBuilder(this)
            .setTitle(group.customName ?: group.originalName ?: "")
        builder.setItems(actions, DispatchingClickListener(this, summary, type, 14))
        showStyledDialog(builder).show()
    }

    /**
     * Flags one grid row as selected or not, matching on type, content id and playlist id; a key
     * not among the rows is ignored. The list is copied and republished only when the flag
     * actually changes, so repeated calls do not re-notify the observer, but selectedKey is
     * updated in both cases.
     */
    fun updateItemSelection(key: ContentKey, selected: Boolean) {
        val items = groupsData.value ?: emptyList()
        val index = items.indexOfFirst {
            it.type == key.type && it.contentId == key.contentId && it.playlistId == key.playlistId
        }
        if (index == -1) {
            return
        }
        val item = items[index]
        if (item.isSelected == selected) {
            selectedKey = key
        } else {
            val updated = items.toMutableList()
            updated[index] = item.copy(isSelected = selected)
            selectedKey = key
            groupsData.value = updated
        }
    }

    /**
     * Looks up the selected group among currentType's summaries; null when no group is selected,
     * the type has no list, or the id is no longer in it.
     */
    fun getSelectedGroup(): CustomGroupSummary? {
        val groupId = selectedGroupId ?: return null
        val list = groupsByType[currentType] ?: return null
        return list.firstOrNull { it.group.id == groupId }
    }

    /**
     * Applies a group chosen in a section. The choice is stored in groupIdByType first, so when
     * the type differs, selectType (with expand false) reads it back as the new selection and does
     * the rest.
     */
    fun handleGroupPicked(type: String, item: ContentItem) {
        groupIdByType[type] = item.id
        if (currentType != type) {
            selectType(type, refreshSearch = true, expand = false, scroll = true)
            return
        }

        val newGroupId = item.id
        val current = selectedGroupId
        // For a different group: update the selection, highlight, title and scroll, then either
        // clear the selection set when no playlist is active or launch SessionSyncLambda with the
        // item. Picking the same group again only refreshes buttons, scroll and title.
        if (current == null || current != newGroupId) {
            selectedGroupId = newGroupId
            updateSelectedGroupFields()
            updateTitle(newGroupId, type)
            scrollToGroup(newGroupId, type, true)
            if (sessionManager.getActivePlaylistId() == -1L) {
                selectedItems = emptySet()
                updateFilterButtons()
            } else {
                lifecycleScope.launch(block = SessionSyncLambda(this, item))
            }
        } else {
            updateButtonStates()
            scrollToGroup(newGroupId, type, true)
            updateTitle(newGroupId, type)
        }
    }

    /**
     * Collapses every section other than type, with animation if asked; setSectionExpanded is only
     * called for sections that are expanded.
     */
    fun collapseOtherSections(type: String, animate: Boolean) {
        val others = sectionBindings.filter { it.key != type }
        for ((key, binding) in others) {
            if (binding.expanded) {
                setSectionExpanded(key, false, animate)
            }
        }
    }

    /**
     * Asks before deleting; cancel has no listener, so it only closes the dialog, and the delete
     * button hands the summary to DialogClickHandler.
     */
    fun confirmDeleteGroup(summary: CustomGroupSummary) {
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(R.string.custom_groups_action_delete)
        builder.setMessage(R.string.custom_groups_dialog_delete_confirm)
        val configured = builder.setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.dialog_action_delete, DialogClickHandler(this, summary, 17))
        showStyledDialog(configured).show()
    }

    /**
     * Creates but does not show the dialog, so callers must call show(); the background and the
     * on-show handler are set before showing, so the handler runs on the first show.
     */
    fun showStyledDialog(builder: MaterialAlertDialogBuilder): AlertDialog {
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
        dialog.setOnShowListener(DialogShowHandler(dialog, this, null, 9))
        return dialog
    }

    /** A dialog built from the app's builder (the tutorial), styled like the screen's other dialogs. */
    fun buildDialog(builder: AlertBuilder): AppDialog {
        // Not shown here; the caller calls show after this returns.
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
        dialog.setOnShowListener(DialogShowHandler(dialog, this, null, 9))
        return dialog
    }

    /** The active user's playlists that the grid can be narrowed to. */
    suspend fun loadPlaylistFilterOptions(userId: Long): List<PlaylistEntity> =
        withContext(Dispatchers.IO) { repository.database.playlistDao().listByUser(userId) }

    /**
     * The source playlist dialog: "all playlists" first, then the options; a choice narrows the
     * groups and the grid to that playlist and reloads them.
     */
    fun populatePlaylistFilterDialog(options: List<PlaylistEntity>) {
        // ids and labels are parallel lists: index 0 is null with the "all playlists" label, then
        // one entry per option, so a clicked index maps straight back to its playlist id.
        val ids = ArrayList<Long?>()
        val labels = ArrayList<CharSequence>()
        ids.add(null)
        labels.add(getString(R.string.custom_groups_playlist_filter_all))
        for (playlist in options) {
            ids.add(playlist.playlistId)
            // A playlist with a null or blank name is listed with the unknown label.
            labels.add(playlist.name?.takeIf { it.isNotBlank() } ?: getString(R.string.custom_groups_playlist_filter_unknown))
        }
        // indexOf returns -1 when the current source playlist is not among the options, and the
        // coercion turns that into 0, checking "all playlists". Example: sourcePlaylistId 7 with
        // options [3, 5] gives -1, then 0.
        val checked = ids.indexOf(sourcePlaylistId).coerceAtLeast(0)
        val builder = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.custom_groups_playlist_filter_dialog_title)
            .setSingleChoiceItems(labels.toTypedArray(), checked) { dialog, which ->
                dialog.dismiss()
                sourcePlaylistId = ids[which]
                // Choosing "all" clears the name as well as the id; otherwise the chosen label
                // becomes the stored name. The reload keeps the scroll position.
                sourcePlaylistName = if (ids[which] == null) null else labels[which].toString()
                updateSourcePlaylistButton()
                reloadData(resetScroll = false, showTutorial = true)
            }
            .setNegativeButton(android.R.string.cancel, null)
        showStyledDialog(builder).show()
    }

    /**
     * Scrolls a section's list to a group only when scroll is true and the section's adapter finds
     * the group's position. The scroll is posted to the recycler, so it runs later on the UI
     * thread, after work already queued such as a pending layout.
     */
    fun scrollToGroup(groupId: Long?, type: String, scroll: Boolean) {
        if (scroll && groupId != null) {
            val binding = sectionBindings[type] ?: return
            val position = binding.adapter.findPositionById(groupId)
            if (position != null) {
                binding.recycler.post(androidx.media3.exoplayer.audio.b_2(binding, position, 18))
            }
        }
    }

    /**
     * Handles both halves of a key press: ACTION_DOWN is consumed so nothing else acts on it, and
     * ACTION_UP hides the keyboard while leaving focus on the view. Other actions are not handled.
     */
    fun handleBackKeyEvent(view: View, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            return true
        }
        if (event.action == KeyEvent.ACTION_UP) {
            hideKeyboard(false, true, view)
            return true
        }
        return false
    }

    /**
     * Hides the soft keyboard in two ways, through InputMethodManager with the view's window token
     * and through the window insets controller; each step is skipped when what it needs is
     * missing. It records targetView and preserveFocus, clears focus only when asked, and hides
     * the cursor on text views.
     */
    fun hideKeyboard(
        clearFocus: Boolean,
        preserveFocus: Boolean,
        targetView: View?
    ) {
        focusedView = targetView
        focusRequested = preserveFocus
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        val token = targetView?.windowToken
        if (token != null && imm != null) {
            imm.hideSoftInputFromWindow(token, 0)
        }
        if (targetView != null) {
            WindowInsetsControllerCompat(window, targetView).hide(WindowInsetsCompat.Type.ime())
        }
        if (clearFocus && targetView != null) {
            targetView.clearFocus()
        }
        if (targetView is TextView) {
            targetView.isCursorVisible = false
        }
    }

    /**
     * Prepares a dialog that holds a text field. Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog
     * window work with the soft keyboard, and ADJUST_PAN pans the window instead of resizing it
     * when the keyboard opens. Click, key and focus listeners are then attached to the field.
     */
    fun setupDialogInput(dialog: AlertDialog, input: TextInputEditText) {
        val window = dialog.window
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        input.setOnClickListener(CustomGroupClickListener(this, 11))
        input.setOnKeyListener(KeyHandler(this, 22))
        input.onFocusChangeListener = FocusChangeHandler(input, this, 14)
    }

    /**
     * With a valid user and playlist, this only launches LoadGroupsSuspendLambda and returns.
     * Otherwise it resets to the empty state: per-type groups, items and remembered ids, both
     * filters, section lists with "(0)" counts, grid rows and the selection set. It then refreshes
     * the title, buttons and section visibility.
     */
    fun reloadData(resetScroll: Boolean, showTutorial: Boolean) {
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()

        if (userId != -1L && playlistId != -1L) {
            lifecycleScope.launch(
                block = LoadGroupsSuspendLambda(this, showTutorial, resetScroll, userId, playlistId)
            )
            return
        }

        groupsByType.clear()
        for (key in itemsByType.keys) {
            itemsByType[key] = emptyList()
        }
        for (key in groupIdByType.keys) {
            groupIdByType[key] = null
        }
        sourcePlaylistId = null
        sourcePlaylistName = null
        groupFilterId = null
        groupFilterValue = null
        groupFilterType = null

        for (binding in sectionBindings.values) {
            binding.adapter.replaceItems(emptyList())
            binding.countView.text = "(0)"
        }

        groupsData.value = emptyList()
        emptyContentView.visibility = View.VISIBLE

        selectedItems = emptySet()

        updateTitle(null, currentType)
        updateButtonStates()
        updateSourcePlaylistButton()
        updateGroupFilterButton()

        for (type in sectionBindings.keys) {
            updateSectionVisibility(type)
        }
    }

    /**
     * A collapsed section hides both its list and its empty view; an expanded one shows exactly
     * one of them, the list when the type has at least one group.
     */
    fun updateSectionVisibility(type: String) {
        val binding = sectionBindings[type] ?: return
        if (!binding.expanded) {
            binding.recycler.visibility = View.GONE
            binding.emptyView.visibility = View.GONE
            return
        }
        val hasGroups = !groupsByType[type].isNullOrEmpty()
        binding.recycler.visibility = if (hasGroups) View.VISIBLE else View.GONE
        binding.emptyView.visibility = if (hasGroups) View.GONE else View.VISIBLE
    }

    /**
     * Each call cancels the previous pending refresh before launching a new one with the trimmed
     * query and the immediate flag, so fast typing leaves only the last query running.
     */
    fun updateSearchQuery(query: String, immediate: Boolean) {
        val trimmed = query.trim()
        searchJob?.cancel()
        searchJob = lifecycleScope.launch(block = DelayedRefreshLambda(immediate, this, trimmed))
    }

    /**
     * The central step for switching sections. currentType and the header subtitle change when the
     * type differs or an expand is requested, and a group filter picked under another type is
     * cleared.
     */
    fun selectType(
        type: String,
        refreshSearch: Boolean,
        expand: Boolean,
        scroll: Boolean
    ) {
        if (currentType != type || expand) {
            currentType = type
            updateHeaderSubtitle()
        }
        val activeFilterType = groupFilterType
        if (activeFilterType != null && activeFilterType != currentType) {
            groupFilterId = null
            groupFilterValue = null
            groupFilterType = null
        }
        collapseOtherSections(type, true)
        setSectionExpanded(type, expanded = true, animate = true)
        // With expand, the remembered group is used, else the type's first group, and the result
        // is stored back. Example: nothing is remembered for SERIE and its first group has id 12,
        // so 12 becomes selected. Without expand, the remembered id is used as is and may be null.
        if (expand) {
            val groupId = groupIdByType[type] ?: groupsByType[type]?.firstOrNull()?.group?.id
            groupIdByType[type] = groupId
            selectedGroupId = groupId
        } else {
            selectedGroupId = groupIdByType[type]
        }
        // Refresh order: adapter highlights, title, buttons (which also refresh the filter and
        // select-all buttons) and the group filter button; then TypeSelectionTask is launched and
        // the list is scrolled.
        updateSelectedGroupFields()
        updateTitle(selectedGroupId, type)
        updateButtonStates()
        updateGroupFilterButton()
        lifecycleScope.launch(block = TypeSelectionTask(this))
        scrollToGroup(selectedGroupId, type, scroll)
        // The current search text is rerun so the grid matches the new type; null query text
        // counts as empty.
        if (refreshSearch) {
            val query = searchView.query?.toString()
            updateSearchQuery(query ?: "", false)
        }
    }

    /**
     * Does nothing when the section is already in the requested state, so callers can call it
     * freely without restarting animations. The chevron turns to 90 degrees when expanded and back
     * to 0 when collapsed.
     */
    fun setSectionExpanded(type: String, expanded: Boolean, animate: Boolean) {
        val binding = sectionBindings[type] ?: return
        if (binding.expanded == expanded) {
            return
        }
        binding.expanded = expanded
        val rotation = if (expanded) 90f else 0f
        val chevron = binding.chevron
        if (animate) {
            chevron.animate().rotation(rotation).setDuration(150L).start()
        } else {
            chevron.rotation = rotation
        }
        val recycler = binding.recycler
        val empty = binding.emptyView
        // Expanding shows the list if the type has groups, otherwise the empty view. An animated
        // reveal starts at alpha 0 and fades in over 150 ms; the list fades in only if it was not
        // already visible.
        if (expanded) {
            val groups = groupsByType[type]
            if (groups != null && groups.isNotEmpty()) {
                if (recycler.visibility != View.VISIBLE) {
                    recycler.alpha = if (!animate) 1f else 0f
                    recycler.visibility = View.VISIBLE
                    if (animate) {
                        recycler.animate().alpha(1f).setDuration(150L).start()
                    }
                }
                empty.visibility = View.GONE
            } else {
                recycler.visibility = View.GONE
                empty.alpha = if (!animate) 1f else 0f
                empty.visibility = View.VISIBLE
                if (animate) {
                    empty.animate().alpha(1f).setDuration(150L).start()
                }
            }
        } else {
            // Collapsing touches only visible views. When animated, each fades out over 120 ms and
            // ViewActionRunnable runs at the end; without animation, each is hidden at once and
            // its alpha reset to 1, so a later reveal is not invisible.
            for (view in listOf(recycler, empty)) {
                if (view.visibility == View.VISIBLE) {
                    if (animate) {
                        view.animate().alpha(0f).setDuration(120L)
                            .withEndAction(ViewActionRunnable(view, 21)).start()
                        continue
                    }
                    view.visibility = View.GONE
                    view.alpha = 1f
                }
            }
        }
    }

    /**
     * Opens a rename dialog for a group, or shows a toast when no user or playlist is active (-1).
     * It reuses the group editor layout, hiding its type section and showing its scope section.
     */
    fun showRenameDialog(
        userId: Long,
        playlistId: Long,
        type: String,
        summary: CustomGroupSummary
    ) {
        if (playlistId != -1L && userId != -1L) {
            val dialogView = layoutInflater.inflate(R.layout.dialog_custom_group_editor, null)
            val nameLayout = dialogView.findViewById<TextInputLayout>(R.id.dialogInputLayout)
            val nameInput = dialogView.findViewById<TextInputEditText>(R.id.dialogInputEditText)
            val typeSection = dialogView.findViewById<View>(R.id.layoutDialogTypeSection)
            val scopeSection = dialogView.findViewById<View>(R.id.layoutDialogScopeSection)
            val scopeGroup = dialogView.findViewById<RadioGroup>(R.id.rgDialogScope)
            val group = summary.group
            // The dialog's type is the group's own type when not blank, otherwise the section type
            // passed in; the name starts as the custom name, else the original name, else empty.
            val dialogType = group.type?.takeIf { !it.isBlank() } ?: type
            val currentName = group.customName ?: group.originalName ?: ""

            nameLayout.hint = getString(R.string.custom_groups_dialog_name_hint)
            nameLayout.isHintEnabled = true
            nameLayout.isHintAnimationEnabled = true
            nameInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            nameInput.setText(currentName)
            val text = nameInput.text
            // Puts the cursor at the end of the prefilled name.
            nameInput.setSelection(text?.length ?: 0)
            typeSection.visibility = View.GONE
            scopeSection.visibility = View.VISIBLE
            // The scope radio starts on "all playlists" when the group already applies to all of
            // them, otherwise on the current playlist.
            scopeGroup.check(
                if (group.isAllPlaylists) R.id.rbDialogScopeAll else R.id.rbDialogScopeCurrent
            )

            val dialogBuilder = MaterialAlertDialogBuilder(this)
            dialogBuilder.setTitle(R.string.custom_groups_button_rename)
            // Save gets no listener here; the input, layout, scope group, type and group go to
            // DialogShowListener, which runs when the dialog is shown.
            val dialog = dialogBuilder.setView(dialogView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.dialog_action_save, null)
                .create()
            dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
            // Keyboard setup comes after create because it reads the dialog's window.
            setupDialogInput(dialog, nameInput)
            dialog.setOnShowListener(
                DialogShowListener(dialog, this, nameInput, nameLayout, scopeGroup, dialogType, group, group.id)
            )
            dialog.show()
            return
        }
        AppUtils.makeToast(this, R.string.toast_playlist_not_selected, Toast.LENGTH_SHORT).show()
    }

    /**
     * Asks for the keyboard on a view: records it with focusRequested true, makes it focusable in
     * both modes if needed, requests focus, then posts FocusRunnable so the remaining work runs
     * later on the UI thread.
     */
    fun requestKeyboard(view: View) {
        focusedView = view
        focusRequested = true
        if (!view.isFocusable) {
            view.isFocusable = true
        }
        if (!view.isFocusableInTouchMode) {
            view.isFocusableInTouchMode = true
        }
        if (!view.isFocused) {
            view.requestFocus()
        }
        view.post(FocusRunnable(view, this, 2))
    }

    /**
     * Any type other than "LIVE" or "SERIE" is named as movies in the toast.
     */
    fun showNoGroupToast(type: String) {
        val typeLabel = when (type) {
            "LIVE" -> getString(R.string.custom_groups_toast_type_live)
            "SERIE" -> getString(R.string.custom_groups_toast_type_series)
            else -> getString(R.string.custom_groups_toast_type_movies)
        }
        val message = getString(R.string.custom_groups_toast_select_group, typeLabel)
        AppUtils.makeCustomToast(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Restyles whichever of the dialog's three buttons exist; getButton returns null for a missing
     * button or before the dialog is created, and that button is skipped. So this must run once
     * the dialog exists, typically after show.
     */
    fun styleDialogButtons(dialog: AlertDialog) {
        val buttonIds = listOf(
            DialogInterface.BUTTON_POSITIVE,
            DialogInterface.BUTTON_NEGATIVE,
            DialogInterface.BUTTON_NEUTRAL
        )
        val background = ContextCompat.getDrawable(this, R.drawable.action_button_background)
        val textColor = ThemeColors.resolveColor(R.color.text_primary, this)
        // dp values are scaled by screen density; for example, density 2.0 gives 36 px horizontal
        // padding, 20 px vertical padding and 16 px side margins.
        val paddingHorizontal = (resources.displayMetrics.density * 18f).roundToInt()
        val paddingVertical = (resources.displayMetrics.density * 10f).roundToInt()
        val sideMargin = (resources.displayMetrics.density * 8f).roundToInt()

        for (id in buttonIds) {
            val button = dialog.getButton(id) ?: continue
            // Each button gets its own mutated copy of the drawable, so state changes on one
            // button do not affect others sharing the same constant state.
            button.background = background?.constantState?.newDrawable()?.mutate()
            button.backgroundTintList = null
            button.setTextColor(textColor)
            button.stateListAnimator = null
            button.isAllCaps = false
            button.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
            val layoutParams = button.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.marginStart = sideMargin
            layoutParams.marginEnd = sideMargin
            button.layoutParams = layoutParams
        }
    }

    /**
     * A tap on an expanded header collapses it; on a collapsed one it goes through selectType with
     * expand, which also makes that type current and selects a group.
     */
    fun toggleSection(type: String) {
        val binding = sectionBindings[type] ?: return
        if (binding.expanded) {
            setSectionExpanded(type, expanded = false, animate = true)
        } else {
            selectType(type, refreshSearch = true, expand = true, scroll = true)
        }
    }

    /**
     * Rename, delete and palette buttons are enabled, focusable and fully opaque only while a
     * group is selected; otherwise they are dimmed to 0.45.
     */
    fun updateButtonStates() {
        val hasGroup = selectedGroupId != null
        val buttons = listOf(renameGroupButton, deleteGroupButton, editPaletteButton)
        buttons.forEach { view ->
            view.isEnabled = hasGroup
            view.isFocusable = hasGroup
            view.isFocusableInTouchMode = hasGroup
            view.alpha = if (hasGroup) 1f else 0.45f
        }
        // With no group selected, a button that held focus hands it to the search view, so focus
        // is not left on a view that just became unfocusable; the title falls back and
        // selected-only mode is turned off.
        if (!hasGroup) {
            if (buttons.any(View::isFocused)) {
                searchView.requestFocus()
            }
            updateTitle(null, currentType)
        }
        if (!hasGroup) {
            allSelected = false
        }
        // Starts the chain updateFilterButtons, updateGroupFilterButton, updateSelectAllButton, so
        // one call here refreshes all toolbar buttons.
        updateFilterButtons()
    }

    /**
     * Sizes the content grid from its parent's width. It returns early until the grid layout
     * manager is assigned and the parent has been measured, and also when the margins use up all
     * the width.
     */
    fun adjustGridColumns() {
        if (!this::contentGridLayoutManager.isInitialized) {
            return
        }

        val containerView = contentRecycler.parent as? View ?: return
        val containerWidth = containerView.width.takeIf { it > 0 } ?: return
        val params = contentRecycler.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val availableWidth = containerWidth - params.marginStart - params.marginEnd
        if (availableWidth <= 0) {
            return
        }
        val maxItemWidth = resources.getDimensionPixelSize(R.dimen.custom_group_grid_max_item_width)
        val spacing = resources.getDimensionPixelSize(R.dimen.custom_group_grid_item_spacing)
        val padding = contentRecycler.paddingStart + contentRecycler.paddingEnd
        // The column count always ends at 4 or 5. Example: 1000 px available and a 180 px max item
        // width give 5, and with 10 px spacing and no padding the width is 4*10 + 5*180 = 940 px.
        // 500 px available gives 2, which is raised to 4, and the width is capped at 500.
        val spanCount = (availableWidth / maxItemWidth).coerceAtLeast(1).coerceIn(4, 5)
        val desiredContentWidth =
            minOf((spanCount - 1) * spacing + maxItemWidth * spanCount + padding, availableWidth)

        val constraintParams = contentRecycler.layoutParams as ConstraintLayout.LayoutParams
        constraintParams.width = desiredContentWidth
        // A horizontal bias of 0 keeps the narrowed grid at the start side of its constraints.
        constraintParams.horizontalBias = 0f
        contentRecycler.layoutParams = constraintParams
        if (contentGridLayoutManager.spanCount != spanCount) {
            contentGridLayoutManager.spanCount = spanCount
        }
    }

    /**
     * Shows the group's custom name, else its original name; a missing group or a missing or blank
     * name falls back to the name-hint string. isSelected is set because a TextView only
     * marquee-scrolls while selected.
     */
    fun updateTitle(groupId: Long?, type: String) {
        var name = getString(R.string.custom_groups_dialog_name_hint)
        if (groupId != null) {
            val summary = groupsByType[type]?.firstOrNull { it.group.id == groupId }
            val groupName = summary?.let { it.group.customName ?: it.group.originalName }
            if (groupName != null && !groupName.isBlank()) {
                name = groupName
            }
        }
        currentGroupTitle.text = name
        currentGroupTitle.isSelected = true
    }

    /**
     * Selected-only mode is dropped when the selection set is empty. The filter button is grey
     * when the set is empty, green in selected-only mode and accent otherwise, and is dimmed to
     * 0.4 when disabled.
     */
    fun updateFilterButtons() {
        val hasSelection = selectedItems.isNotEmpty()
        val enabled = hasSelection
        if (!hasSelection && allSelected) {
            allSelected = false
        }

        val tint = when {
            !hasSelection -> ThemeColors.resolveColor(R.color.text_secondary, this)
            allSelected -> ThemeColors.resolveColor(R.color.custom_group_success_green, this)
            else -> ThemeColors.resolveColor(R.color.accent_color, this)
        }

        filterSelectedButton.isEnabled = enabled
        filterSelectedButton.alpha = if (hasSelection) 1f else 0.4f
        filterSelectedButton.imageTintList = ColorStateList.valueOf(tint)
        filterSelectedButton.isSelected = allSelected

        updateGroupFilterButton()
    }

    /**
     * Enabled only when the current type has groups in itemsByType and selected-only mode is off.
     * It is tinted accent only when enabled with a filter set, and its content description names
     * the filter value when there is one.
     */
    fun updateGroupFilterButton() {
        val hasGroups = (itemsByType[currentType] ?: emptyList()).isNotEmpty()
        val enabled = hasGroups && !allSelected
        groupFilterButton.isEnabled = enabled
        groupFilterButton.alpha = if (enabled) 1f else 0.4f

        val tintColor = when {
            !enabled -> ThemeColors.resolveColor(R.color.text_secondary, this)
            groupFilterId != null -> ThemeColors.resolveColor(R.color.accent_color, this)
            else -> ThemeColors.resolveColor(R.color.text_secondary, this)
        }
        groupFilterButton.imageTintList = ColorStateList.valueOf(tintColor)

        val descRes =
            if (groupFilterId != null && !groupFilterValue.isNullOrBlank()) {
                getString(R.string.custom_groups_filter_groups_with_value, groupFilterValue)
            } else {
                getString(R.string.custom_groups_filter_groups)
            }
        groupFilterButton.contentDescription = descRes
        updateSelectAllButton()
    }

    /**
     * Only the current type's adapter gets selectedGroupId; the other two get null, so at most one
     * group is highlighted across the sections.
     */
    fun updateSelectedGroupFields() {
        sectionBindings["LIVE"]?.adapter?.setSelectedId(
            if (currentType == "LIVE") selectedGroupId else null
        )
        sectionBindings["VOD"]?.adapter?.setSelectedId(
            if (currentType == "VOD") selectedGroupId else null
        )
        sectionBindings["SERIE"]?.adapter?.setSelectedId(
            if (currentType == "SERIE") selectedGroupId else null
        )
    }

    /**
     * Shown only while a group filter is set and selected-only mode is off; usable only when a
     * group is also selected and no select-all run is in progress.
     */
    fun updateSelectAllButton() {
        val displayed = groupFilterId != null && !allSelected
        selectAllFilteredButton.visibility = if (displayed) View.VISIBLE else View.GONE

        val enabled = displayed && selectedGroupId != null && groupFilterId != null && !selectAllRunning
        selectAllFilteredButton.isEnabled = enabled
        selectAllFilteredButton.alpha = if (enabled) 1f else 0.4f

        val tint = if (enabled) {
            ThemeColors.resolveColor(R.color.accent_color, this)
        } else {
            ThemeColors.resolveColor(R.color.text_secondary, this)
        }
        selectAllFilteredButton.imageTintList = ColorStateList.valueOf(tint)
    }

    /**
     * With no source playlist the button reads "all playlists"; a set playlist with a null or
     * blank name reads the unknown label. The content description embeds the same label.
     */
    fun updateSourcePlaylistButton() {
        val label =
            if (sourcePlaylistId == null) {
                getString(R.string.custom_groups_playlist_filter_all)
            } else {
                sourcePlaylistName?.takeIf { !it.isBlank() }
                    ?: getString(R.string.custom_groups_playlist_filter_unknown)
            }
        sourcePlaylistButton.text = label
        sourcePlaylistButton.contentDescription =
            getString(R.string.custom_groups_playlist_filter_content_description, label)
    }

    /**
     * "SERIE" and "LIVE" have their own labels; any other type uses the movies label, lowercased
     * into the subtitle.
     */
    fun updateHeaderSubtitle() {
        val typeText = when (currentType) {
            "SERIE" -> getString(R.string.custom_groups_type_series)
            "LIVE" -> getString(R.string.custom_groups_type_live)
            else -> getString(R.string.custom_groups_type_movies)
        }
        headerSubtitle.text = getString(R.string.custom_groups_header_subtitle, typeText.lowercase())
    }

    /**
     * Order matters: views are looked up before any update* call, adapters and sectionBindings are
     * built before sections are expanded, and the observer is registered before the first reload.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_group_management)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        sessionManager = SessionManager.getInstance(this)
        // The !! throws at once if the database instance is null.
        repository = CustomGroupRepository(AppDatabase.getInstance(applicationContext)!!)

        entryPoint = intent.getStringExtra("extra_entrypoint")
        val explicitType = intent.getStringExtra("extra_group_type")
        // The starting type is the explicit extra, else the entry point mapping, else "VOD", and
        // anything other than "LIVE" or "SERIE" becomes "VOD". Examples: extra "SERIE" gives
        // SERIE; no extra with "entry_epg" gives LIVE; extra "MUSIC" gives VOD.
        val fallbackType = when (entryPoint) {
            "entry_epg" -> "LIVE"
            "entry_films" -> "VOD"
            else -> null
        }
        currentType = explicitType ?: fallbackType ?: "VOD"
        if (currentType != "LIVE" && currentType != "SERIE") {
            currentType = "VOD"
        }

        // -1 is the saved marker for no playlist, matching onSaveInstanceState; a name saved
        // without an id is dropped.
        sourcePlaylistId = savedInstanceState
            ?.getLong("state_source_playlist_id", -1L)
            ?.takeIf { it != -1L }
        sourcePlaylistName = savedInstanceState?.getString("state_source_playlist_name")
        if (sourcePlaylistId == null) {
            sourcePlaylistName = null
        }

        headerSubtitle = findViewById(R.id.tvHeaderSubtitle)
        currentGroupTitle = findViewById(R.id.tvLibraryTitle)
        createGroupButton = findViewById(R.id.btnCreateGroup)
        renameGroupButton = findViewById(R.id.btnRenameGroup)
        deleteGroupButton = findViewById(R.id.btnDeleteGroup)
        editPaletteButton = findViewById(R.id.btnEditPalette)
        liveSectionHeader = findViewById(R.id.sectionLiveHeader)
        moviesSectionHeader = findViewById(R.id.sectionMoviesHeader)
        seriesSectionHeader = findViewById(R.id.sectionSeriesHeader)
        liveChevron = findViewById(R.id.ivSectionLiveChevron)
        moviesChevron = findViewById(R.id.ivSectionMoviesChevron)
        seriesChevron = findViewById(R.id.ivSectionSeriesChevron)
        liveCountView = findViewById(R.id.tvSectionLiveCount)
        moviesCountView = findViewById(R.id.tvSectionMoviesCount)
        seriesCountView = findViewById(R.id.tvSectionSeriesCount)
        liveGroupsRecycler = findViewById(R.id.rvGroupsLive)
        moviesGroupsRecycler = findViewById(R.id.rvGroupsMovies)
        seriesGroupsRecycler = findViewById(R.id.rvGroupsSeries)
        liveEmptyGroupsView = findViewById(R.id.tvEmptyGroupsLive)
        moviesEmptyGroupsView = findViewById(R.id.tvEmptyGroupsMovies)
        seriesEmptyGroupsView = findViewById(R.id.tvEmptyGroupsSeries)
        contentRecycler = findViewById(R.id.rvContentLibrary)
        emptyContentView = findViewById(R.id.tvEmptyContent)
        searchView = findViewById(R.id.searchContentView)
        sourcePlaylistButton = findViewById(R.id.btnSourcePlaylistFilter)
        filterSelectedButton = findViewById(R.id.btnFilterSelected)
        groupFilterButton = findViewById(R.id.btnGroupFilter)
        selectAllFilteredButton = findViewById(R.id.btnSelectAllFiltered)
        currentGroupTitle.isSelected = true
        // Runs only after every view is found, because the button chain touches them; the chain
        // reads no section binding, so it can run before sectionBindings exist.
        updateButtonStates()

        val contentView = findViewById<View>(android.R.id.content)
        if (contentView != null) {
            rootView = contentView
            // imeVisible starts from the current root insets; before the view is attached they are
            // null, which counts as hidden.
            imeVisible = ViewCompat.getRootWindowInsets(contentView)
                ?.isVisible(WindowInsetsCompat.Type.ime()) == true
            ViewCompat.setOnApplyWindowInsetsListener(contentView, InsetsListener(this, 14))
            // Requests an insets pass so the listener just set receives insets.
            ViewCompat.requestApplyInsets(contentView)
        }

        // Each section's adapter gets its own handler instances, each built with a different code.
        liveGroupsAdapter = MultiViewAdapter(GroupActionHandler(this, 2), ItemMenuHandler(this, 0))
        moviesGroupsAdapter = MultiViewAdapter(GroupActionHandler(this, 3), ItemMenuHandler(this, 1))
        seriesGroupsAdapter = MultiViewAdapter(GroupActionHandler(this, 4), ItemMenuHandler(this, 2))

        liveGroupsRecycler.layoutManager = LinearLayoutManager(this)
        liveGroupsRecycler.adapter = liveGroupsAdapter
        liveGroupsRecycler.setHasFixedSize(true)

        moviesGroupsRecycler.layoutManager = LinearLayoutManager(this)
        moviesGroupsRecycler.adapter = moviesGroupsAdapter
        moviesGroupsRecycler.setHasFixedSize(true)

        seriesGroupsRecycler.layoutManager = LinearLayoutManager(this)
        seriesGroupsRecycler.adapter = seriesGroupsAdapter
        seriesGroupsRecycler.setHasFixedSize(true)

        liveSectionHeader.setOnClickListener(CustomGroupClickListener(this, 8))
        moviesSectionHeader.setOnClickListener(CustomGroupClickListener(this, 9))
        seriesSectionHeader.setOnClickListener(CustomGroupClickListener(this, 10))

        // Binds each type string to its section's header, chevron, count, list, empty view and
        // adapter; the other methods do their per-type view lookups through this map.
        sectionBindings = mutableMapOf(
            "LIVE" to SectionBinding(
                liveSectionHeader,
                liveChevron,
                liveCountView,
                liveGroupsRecycler,
                liveEmptyGroupsView,
                liveGroupsAdapter,
                true
            ),
            "VOD" to SectionBinding(
                moviesSectionHeader,
                moviesChevron,
                moviesCountView,
                moviesGroupsRecycler,
                moviesEmptyGroupsView,
                moviesGroupsAdapter,
                false
            ),
            "SERIE" to SectionBinding(
                seriesSectionHeader,
                seriesChevron,
                seriesCountView,
                seriesGroupsRecycler,
                seriesEmptyGroupsView,
                seriesGroupsAdapter,
                false
            )
        )

        setSectionExpanded("LIVE", expanded = true, animate = false)
        setSectionExpanded("VOD", expanded = false, animate = false)
        setSectionExpanded("SERIE", expanded = false, animate = false)

        // The grid starts at 4 columns, the lower bound that adjustGridColumns also keeps.
        contentAdapter = ActionAdapter(GroupActionHandler(this, 0))
        contentGridLayoutManager = GridLayoutManager(this, 4)
        contentRecycler.layoutManager = contentGridLayoutManager
        contentRecycler.adapter = contentAdapter
        contentRecycler.setHasFixedSize(true)
        // An empty list is set when there is none yet, so the observer gets a first value right
        // away.
        groupsData.observe(this, GroupActionHandler(this, 1))
        if (groupsData.value == null) {
            groupsData.value = emptyList()
        }

        contentRecycler.addOnLayoutChangeListener(LayoutChangeListener(this, 2))
        contentRecycler.post(CustomGroupRunnable(this, 0))

        // Shared between the search field and query focus listeners
        val pendingFocusRef = Ref.ObjectRef<Any?>()
        // Keeps the search field expanded and always shown, with no submit button.
        searchView.setIconifiedByDefault(false)
        searchView.isIconified = false
        searchView.isSubmitButtonEnabled = false
        searchView.isActivated = false
        searchView.setOnQueryTextListener(QueryTextListener(this))
        // The SearchView's inner text field, plate and edit frame are looked up by id; each one
        // that is missing is skipped.
        val searchEdit = searchView.findViewById<EditText>(R.id.search_src_text)
        if (searchEdit != null) {
            searchEdit.isFocusable = true
            searchEdit.isFocusableInTouchMode = true
            searchEdit.isCursorVisible = true
            // Setting showSoftInputOnFocus is wrapped in try, so any exception it throws is
            // ignored and setup goes on.
            try {
                searchEdit.showSoftInputOnFocus = true
            } catch (_: Exception) {
            }
            searchEdit.setTextColor(ThemeColors.resolveColor(R.color.text_primary, this))
            searchEdit.setHintTextColor(ThemeColors.resolveColor(R.color.text_secondary, this))
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            searchEdit.setOnClickListener(ViewActionClickListener(searchEdit, this, 0))
            searchEdit.setOnKeyListener(CustomGroupKeyListener(this, searchEdit))
            searchEdit.setOnEditorActionListener(EditorActionListener(this, 4))
        }
        val searchPlate = searchView.findViewById<View>(R.id.search_plate)
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT)
            searchPlate.setOnClickListener(ViewActionClickListener(searchEdit, this, 2))
        }
        searchView.findViewById<View>(R.id.search_edit_frame)
            ?.setOnClickListener(ViewActionClickListener(searchEdit, this, 3))
        // The text field's focus handler and the SearchView's query focus handler share
        // pendingFocusRef, so one can leave a value for the other.
        searchEdit?.onFocusChangeListener = FocusChangeHandler(this, pendingFocusRef, 15)
        searchView.setOnQueryTextFocusChangeListener(
            QueryFocusChangeHandler(this, searchEdit, pendingFocusRef, 4)
        )
        searchView.setOnClickListener(ViewActionClickListener(searchEdit, this, 4))
        searchView.setOnSearchClickListener(ViewActionClickListener(searchEdit, this, 1))
        searchView.setOnCloseListener(CallbackHandler(searchEdit, this, 4))
        searchView.setOnKeyListener(CustomGroupKeyListener(searchEdit, this))
        searchView.onFocusChangeListener = FocusChangeHandler(this, searchEdit, 13)

        sourcePlaylistButton.setOnClickListener(CustomGroupClickListener(this, 7))
        updateSourcePlaylistButton()

        filterSelectedButton.setOnClickListener(CustomGroupClickListener(this, 5))
        updateFilterButtons()

        groupFilterButton.setOnClickListener(CustomGroupClickListener(this, 6))
        updateGroupFilterButton()

        selectAllFilteredButton.setOnClickListener(CustomGroupClickListener(this, 0))
        updateSelectAllButton()

        createGroupButton.setOnClickListener(CustomGroupClickListener(this, 1))
        renameGroupButton.setOnClickListener(CustomGroupClickListener(this, 2))
        deleteGroupButton.setOnClickListener(CustomGroupClickListener(this, 3))
        editPaletteButton.setOnClickListener(CustomGroupClickListener(this, 4))

        updateHeaderSubtitle()
        // First load: it resets the scroll and allows the tutorial, and it does the loading or the
        // empty-state reset described in reloadData.
        reloadData(resetScroll = true, showTutorial = true)

        val prefs = getSharedPreferences(PREFS_CUSTOM_GROUP_MANAGEMENT, Context.MODE_PRIVATE)
        val userId = sessionManager.getActiveUserId()
        // The tutorial flag is per user; for example, user 42 reads
        // "custom_group_tutorial_seen_42", and with no active user the suffix is "global". Once
        // the flag is true, the tutorial task is not posted.
        val userKey = userId.takeIf { it != -1L }?.toString() ?: "global"
        val tutorialKey = PREF_CUSTOM_GROUP_TUTORIAL_SEEN + userKey
        if (!prefs.getBoolean(tutorialKey, false)) {
            // Posted to the decor view, so it runs on the UI thread after onCreate returns.
            window.decorView.post(BackgroundTask(18, this, prefs, tutorialKey))
        }
    }

    /**
     * Dismisses any open dialog so it does not leak its window, drops the insets listener, and
     * clears the focus and root references before the activity goes away.
     */
    override fun onDestroy() {
        activeDialog?.dismiss()
        activeDialog = null
        selectAllRunning = false
        rootView?.let { root ->
            ViewCompat.setOnApplyWindowInsetsListener(root, null)
        }
        rootView = null
        focusedView = null
        focusRequested = false
        super.onDestroy()
    }

    /**
     * The playlist id is saved with -1 for none, which onCreate reads back as null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong(
            "state_source_playlist_id",
            sourcePlaylistId ?: -1L
        )
        outState.putString("state_source_playlist_name", sourcePlaylistName)
    }

    companion object {
        const val FLAG_NONE = 0

        private const val PREFS_CUSTOM_GROUP_MANAGEMENT = "custom_group_management_prefs"
        private const val PREF_CUSTOM_GROUP_TUTORIAL_SEEN = "custom_group_tutorial_seen_"

        /**
         * VOD and SERIE share one state object; any other type string is ignored.
         */
        @JvmStatic
        fun notifyContentChanged(type: String) {
            when (type) {
                "LIVE" -> LiveContentState.invalidate()
                "VOD", "SERIE" -> VodContentState.invalidate()
            }
        }

        /**
         * Treats Escape and gamepad B the same as Back.
         */
        @JvmStatic
        fun isBackKey(keyCode: Int): Boolean =
            keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_ESCAPE ||
                keyCode == KeyEvent.KEYCODE_BUTTON_B

        /**
         * An empty normalized query matches everything. Otherwise the displayed title, subtitle
         * and group name are checked first, then fields of the underlying entity chosen by its
         * class; content of any other class matches only through the displayed fields. Each field
         * is normalized before the substring test, while the query must already be normalized, as
         * loadGroups passes it.
         */
        @JvmStatic
        fun matchesQuery(content: CustomGroupContent, normalizedQuery: String): Boolean {
            if (normalizedQuery.isEmpty()) return true
            val textFields = sequenceOf(
                content.title,
                content.subtitle,
                content.groupName
            )
            if (textFields.filterNotNull().any {
                    SearchOptimizer.normalize(it).contains(normalizedQuery)
                }
            ) {
                return true
            }
            return when (val payload = content.original) {
                is FilmEntity -> sequenceOf(
                    payload.name,
                    payload.posterUrl,
                    payload.originalTitle,
                    payload.getGroupTitle()
                )
                    .filterNotNull()
                    .any { SearchOptimizer.normalize(it).contains(normalizedQuery) }

                is SerieEntity -> sequenceOf(
                    payload.backdrop,
                    payload.name,
                    payload.providerId,
                    payload.genre,
                    payload.language,
                    payload.category
                )
                    .filterNotNull()
                    .any { SearchOptimizer.normalize(it).contains(normalizedQuery) }

                is ChaineTVEntity -> sequenceOf(payload.name, payload.getEpgName(), payload.groupTitle)
                    .filterNotNull()
                    .any { SearchOptimizer.normalize(it).contains(normalizedQuery) }

                else -> false
            }
        }

        /**
         * Shows tutorial page pageIndex.element. The counter gets the 1-based page and the page
         * count; for example, index 0 of 3 passes 1 and 3. Back is hidden and disabled on the
         * first page, Next reads Done on the last, and with one page both hold. The current
         * indicator gets the accent tint at full alpha, the others the secondary colour at half
         * alpha.
         */
        @JvmStatic
        fun updateTutorialStep(
            pageCount: Int,
            counterView: TextView,
            flipper: ViewFlipper,
            backButton: MaterialButton,
            nextButton: MaterialButton,
            activity: CustomGroupManagementActivity,
            indicators: List<View>,
            pageIndex: Ref.IntRef
        ) {
            flipper.displayedChild = pageIndex.element
            counterView.text = activity.getString(
                R.string.custom_groups_tutorial_counter,
                pageIndex.element + 1,
                pageCount
            )
            val isFirst = pageIndex.element == 0
            val isLast = pageIndex.element == pageCount - 1
            backButton.visibility = if (!isFirst) View.VISIBLE else View.GONE
            backButton.isEnabled = !isFirst
            nextButton.setText(
                if (isLast) R.string.custom_groups_tutorial_done else R.string.custom_groups_tutorial_next
            )
            val current = pageIndex.element
            if (indicators.isNotEmpty()) {
                val activeColor = ThemeColors.resolveColor(R.color.accent_color, activity)
                val inactiveColor = ThemeColors.resolveColor(R.color.text_secondary, activity)
                indicators.forEachIndexed { index, indicator ->
                    ViewCompat.setBackgroundTintList(
                        indicator,
                        ColorStateList.valueOf(if (index == current) activeColor else inactiveColor)
                    )
                    indicator.alpha = if (index == current) 1f else 0.5f
                }
            }
        }
    }

}
