/*
 * Carries out the actions of the custom group management screen, choosing one by the mode number
 * given at construction; any other mode opens the keyboard for the clicked view. The actions are a
 * bulk toggle of the selected items against the target group, the create, rename, delete, palette,
 * group filter and playlist filter dialogs, the select-all filter and the section toggles. All
 * state lives on the activity: the session ids, the selected group, the selection set and
 * activeDialog. The activity also holds the selectAllRunning flag, which the bulk toggle sets
 * before its coroutine starts and clears in its finally block.
 */
package app.customgroups

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.dialog.DialogClickHandler
import app.dialog.PaletteAdapter
import app.epg.PaletteClickHandler
import app.util.AppUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

internal class CustomGroupClickListener(
    private val activity: CustomGroupManagementActivity,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
// Nothing happens while the button is disabled. Inside run, each missing precondition leaves
// through return@run after showing a toast.
if (activity.selectAllFilteredButton.isEnabled) run {
    // A bulk toggle needs an active group filter; without one only a toast is shown.
    val playlistId =
        activity.groupFilterId ?: return@run AppUtils.makeToast(
            activity,
            R.string.custom_groups_bulk_add_no_filter,
            Toast.LENGTH_SHORT
        ).show()
    val tabType = activity.groupFilterType ?: activity.currentType
    val targetGroup =
        activity.getSelectedGroup()?.group
            ?: return@run activity.showNoGroupToast(activity.currentType)
    val userId = activity.sessionManager.getActiveUserId()
    val playlist = activity.sessionManager.getActivePlaylistId()
    // The session manager reports a missing user or playlist as -1L, and either one stops the
    // toggle.
    if (userId == -1L || playlist == -1L)
        return@run AppUtils.makeToast(
            activity,
            R.string.toast_aucune_session_utilisateur_playlist_active,
            Toast.LENGTH_SHORT
        ).show()
    // The bulk run is marked as in progress before any work starts; the finally block below always
    // resets the flag and the button.
    activity.selectAllRunning = true
    activity.updateSelectAllButton()
    // Any earlier dialog is closed so that activeDialog refers only to the progress dialog, which
    // the finally block looks up and closes.
    activity.activeDialog?.dismiss()
    activity.activeDialog = null
    val progressView = activity.layoutInflater.inflate(R.layout.dialog_saving_progress, null)
    progressView
        .findViewById<TextView>(R.id.tvProgressMessage)
        ?.setText(R.string.custom_groups_bulk_toggle_loading)
    // The dialog is not cancelable and ignores outside touches, so it stays up until the toggles
    // finish.
    val progressDialog =
        MaterialAlertDialogBuilder(activity)
            .setView(progressView)
            .setCancelable(false)
            .create()
    progressDialog.setCanceledOnTouchOutside(false)
    progressDialog.window
        ?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
    progressDialog.show()
    activity.activeDialog = progressDialog
    // Each key is normalized before going into the set. Two selected keys that differ only in the
    // spacing or case of their type collapse into one, so the item is toggled once: for example "
    // live " and "LIVE" with the same content and playlist ids.
    val selection = activity.selectedItems.asSequence().map(GroupKeyNormalizer).toSet()
    activity.lifecycleScope.launch {
        var exclusionToggled = false
        var inclusionToggled = false
        try {
            // Keys are toggled one at a time on the target group, each with its own playlistId
            // rather than the session playlist. An Added result sets the exclusion flag and a
            // Removed result sets the inclusion flag.
            selection.forEach { key ->
                val toggle =
                    activity.repository.toggleExclusion(
                        userId,
                        key.playlistId,
                        targetGroup,
                        key.type,
                        key.contentId,
                    )
                if (toggle is ExclusionToggle.Added) exclusionToggled = true
                if (toggle is ExclusionToggle.Removed) inclusionToggled = true
            }
        } catch (error: Exception) {
            // Cancellation is rethrown so that it is not reported as a toggle error; the finally
            // block still runs.
            if (error is CancellationException) throw error
            // Some keys may already have changed, so the data is reloaded as after a toggle.
            exclusionToggled = true
            inclusionToggled = true
            AppUtils.makeToast(activity, R.string.custom_groups_bulk_toggle_error, Toast.LENGTH_SHORT).show()
        } finally {
            // The dialog is read again from activeDialog and closed only if it is still showing.
            val finalDialog = activity.activeDialog
            finalDialog?.takeIf { it.isShowing }?.dismiss()
            activity.activeDialog = null
            activity.selectAllRunning = false
            activity.updateSelectAllButton()
        }
        // A full reload runs only when at least one exclusion was added. Removals only refresh the
        // selection marks and the search below.
        if (exclusionToggled) {
            activity.reloadData(resetScroll = false, showTutorial = false)
        }
        if (exclusionToggled || inclusionToggled) {
            // The selection marks of the grid (showing the filtered group) follow the toggles.
            activity.loadSelectedKeys(activity.selectedGroupId)
            // The current query is applied again, or an empty string when the query is null.
            activity.updateSearchQuery(activity.searchView.query?.toString().orEmpty(), true)
        }
    }
}
            }
            1 -> {
// The create dialog needs both an active user and an active playlist.
val userId = activity.sessionManager.getActiveUserId()
val playlistId = activity.sessionManager.getActivePlaylistId()
if (userId == -1L || playlistId == -1L) {
    AppUtils.makeToast(activity, R.string.toast_playlist_not_selected, Toast.LENGTH_SHORT).show()
    return
}
val focusType = activity.currentType
val dialogView =
    activity.layoutInflater.inflate(R.layout.dialog_custom_group_editor, null)
val inputLayout = dialogView.findViewById<TextInputLayout>(R.id.dialogInputLayout)
val typeSection = dialogView.findViewById<View>(R.id.layoutDialogTypeSection)
val typeGroup = dialogView.findViewById<RadioGroup>(R.id.rgDialogGroupType)
val scopeSection = dialogView.findViewById<View>(R.id.layoutDialogScopeSection)
val scopeGroup = dialogView.findViewById<RadioGroup>(R.id.rgDialogScope)
// The first step of the editor hides the name input and shows only the type and scope choices; the
// positive button is labelled as a next step.
inputLayout.visibility = View.GONE
typeSection.visibility = View.VISIBLE
scopeSection.visibility = View.VISIBLE
// The type is preselected from the current section: "LIVE" gives live, "SERIE" gives series, and
// any other value gives movies.
typeGroup.check(
    when (focusType) {
        "LIVE" -> R.id.rbDialogTypeLive
        "SERIE" -> R.id.rbDialogTypeSeries
        else -> R.id.rbDialogTypeMovies
    }
)
scopeGroup.check(R.id.rbDialogScopeAll)
val builder = MaterialAlertDialogBuilder(activity)
builder.setTitle(R.string.custom_groups_button_create)
val dialog =
    builder.setView(dialogView)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(R.string.custom_groups_tutorial_next, null)
        .create()
dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
dialog.setOnShowListener(
    EditorShowListener(
        userId,
        playlistId,
        typeGroup,
        scopeGroup,
        activity,
        dialog,
        focusType
    )
)
dialog.show()
            }
            2 -> {
(activity.getSelectedGroup()
    ?.let { selected ->
        val userId = activity.sessionManager.getActiveUserId()
        val playlistId = activity.sessionManager.getActivePlaylistId()
        // The rename uses the group's own type when it is set, and otherwise the current section.
        // With no group selected, a toast is shown instead.
        activity.showRenameDialog(
            userId,
            playlistId,
            selected.group.type ?: activity.currentType,
            selected,
        )
    } ?: activity.showNoGroupToast(activity.currentType))
            }
            3 -> {
val current =
    activity.getSelectedGroup()
        ?: return activity.showNoGroupToast(activity.currentType)
activity.confirmDeleteGroup(current)
            }
            4 -> {
val groupId =
    activity.selectedGroupId
        ?: return activity.showNoGroupToast(activity.currentType)
// A "none" entry with a null color comes first so that the clear option sits at index 0. The click
// handler receives this same list, so the adapter positions line up with its entries.
val paletteColors = listOf(ColorOption(null, R.string.custom_groups_color_none)) + activity.paletteColors
val adapter = PaletteAdapter(activity, activity, paletteColors)
val builder = MaterialAlertDialogBuilder(activity)
builder.setTitle(R.string.custom_groups_button_palette)
builder.setAdapter(adapter, PaletteClickHandler(paletteColors, activity, groupId))
activity.showStyledDialog(builder).show()
            }
            5 -> if (activity.filterSelectedButton.isEnabled) {
    // The filter flag flips on each click. Turning it on clears the search text without submitting
    // it, drops focus and removes any group filter.
    activity.allSelected = !activity.allSelected
    if (activity.allSelected) {
        activity.searchView.setQuery("", false)
        activity.searchView.clearFocus()
        if (activity.groupFilterId != null) {
            activity.groupFilterId = null
            activity.groupFilterValue = null
        }
    }
    activity.updateFilterButtons()
    activity.updateSearchQuery(activity.searchView.query?.toString().orEmpty(), false)
}
            6 -> if (activity.groupFilterButton.isEnabled) {
    // Only the groups of the current section are offered; an empty section gives a toast and no
    // dialog.
    val groups = activity.itemsByType[activity.currentType].orEmpty()
    if (groups.isEmpty()) {
        AppUtils.makeToast(activity, R.string.custom_groups_filter_no_groups, Toast.LENGTH_SHORT).show()
        return
    }
    // The options and ids lists are parallel: index 0 is the clear entry with a null id. Each
    // label falls back from customName to originalName to an empty string.
    val options = mutableListOf<String>()
    val ids = mutableListOf<Long?>()
    options.add(activity.getString(R.string.custom_groups_filter_clear))
    ids.add(null)
    groups.forEach { summary ->
        val label = summary.customName ?: summary.originalName ?: ""
        options.add(label)
        ids.add(summary.id)
    }
    // -1 leaves every option unchecked when no group filter is active
    val selectedIndex = ids.indexOfFirst { it == activity.groupFilterId }
    val builder = MaterialAlertDialogBuilder(activity)
    builder.setTitle(R.string.custom_groups_filter_dialog_title)
    // With no filter active, the null id at index 0 matches, so the clear entry is preselected.
    // The index is -1 only when the filter id is not among this section's groups.
    builder.setSingleChoiceItems(
        options.toTypedArray(),
        selectedIndex,
        DialogClickHandler(ids, activity, 18),
    )
    val negativeBuilder = builder.setNegativeButton(android.R.string.cancel, null)
    activity.showStyledDialog(negativeBuilder).show()
}
            7 -> {
val userId = activity.sessionManager.getActiveUserId()
if (userId == -1L) {
    AppUtils.makeToast(activity, R.string.toast_aucune_session_utilisateur_playlist_active, Toast.LENGTH_SHORT).show()
    return
}
// The options are loaded in a coroutine. Whether the list is empty or a dialog is filled, focus
// moves to the source playlist button when it is enabled and focusable; otherwise the current
// focus is cleared.
activity.lifecycleScope.launch {
    var currentFocus: android.view.View? = null
    try {
        val options = activity.loadPlaylistFilterOptions(userId)
        currentFocus = activity.currentFocus
        if (options.isEmpty()) {
            AppUtils.makeToast(
                activity,
                R.string.custom_group_playlist_filter_empty,
                Toast.LENGTH_SHORT,
            ).show()
            activity.sourcePlaylistButton
                .takeIf { it.isEnabled && it.isFocusable }
                ?.requestFocus()
                ?: currentFocus?.clearFocus()
            return@launch
        }
        activity.populatePlaylistFilterDialog(options)
        activity.sourcePlaylistButton
            .takeIf { it.isEnabled && it.isFocusable }
            ?.requestFocus()
            ?: currentFocus?.clearFocus()
    } catch (error: Exception) {
        var currentFocus: android.view.View? = null
        currentFocus = activity.currentFocus
        AppUtils.makeToast(
            activity,
            R.string.custom_group_playlist_filter_load_error,
            Toast.LENGTH_SHORT,
        ).show()
        activity.sourcePlaylistButton
            .takeIf { it.isEnabled && it.isFocusable }
            ?.requestFocus()
            ?: currentFocus?.clearFocus()
    }
}
            }
            // Modes 8 to 10 each open or close one section by its type string.
            8 -> activity.toggleSection("LIVE")
            9 -> activity.toggleSection("VOD")
            10 -> activity.toggleSection("SERIE")
            else -> activity.requestKeyboard(view)
        }
    }
}
