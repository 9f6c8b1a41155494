/*
 * Applies list updates to a ZalvoLinFragment. Kind 0 forwards a tapped item to the parent
 * listener. Other kinds take a ZalvoLinUiState and decide among keeping the current sections,
 * showing an error, or replacing the sections and re-selecting a tab. The selection step reads the
 * fragment's pendingItemId, savedItemId and selectedSection, which ItemSelectedAction fills in, so
 * it restores the last chosen item after new data arrives.
 */
package app.zalvolin

import androidx.core.view.isVisible
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.zalvolin.ZalvoLinFragment

class ListUpdateAction(val fragment: ZalvoLinFragment, val kind: Int) :
    (Any?) -> Unit {
    override fun invoke(arg: Any?) {
        when (kind) {
            // Kind 0 forwards the item; any other kind expects a ZalvoLinUiState.
            0 -> fragment.parentListener?.onZalvoLinItemAction(arg as ZalvoLinItem)
            else -> {
                val state = (arg as ZalvoLinUiState)
                val loading = state.isLoading
                val sections = state.sections
                val error = state.errorMessage
                // While still loading with no new sections, keep showing the current ones.
                if (loading && sections.isEmpty() && fragment.sections.isNotEmpty() && (error == null || error.isBlank())) {
                    fragment.loadingView.isVisible = false
                } else {
                    fragment.loadingView.isVisible =
                        loading && fragment.sections.isEmpty() // only spinner when nothing is shown yet
                    // An empty state is replaced by the default sections from buildSections, so
                    // tabs still have entries.
                    fragment.sections = sections.ifEmpty { ZalvoLinFragment.buildSections() }
                    // The error is shown only when no section has any item. An error with
                    // favorites holding two items takes the else branch and hides the error view.
                    if (error != null && error.isNotBlank() && fragment.sections.none { it.items.isNotEmpty() }) {
                        fragment.selectedSection = null
                        // Submitting an empty list clears the adapter so that no stale rows remain
                        // behind the error.
                        fragment.adapter.submitItems(ZalvoLinSectionId.FAVORITES, -1, emptyList())
                        fragment.recyclerView.isVisible = false
                        fragment.emptyCreateLayout.isVisible = false
                        fragment.footerCreateButton.isVisible = false
                        fragment.loadingView.isVisible = false
                        fragment.errorView.isVisible = true
                        fragment.errorView.text = error
                        fragment.showTabs()
                        fragment.updateTabButtons(fragment.sections.ifEmpty { ZalvoLinFragment.buildSections() })
                    } else {
                        fragment.errorView.isVisible = false
                        fragment.showTabs()
                        fragment.updateTabButtons(fragment.sections)
                        // Prefer the pending item, else the item saved while focus is in the list
                        val targetId = when {
                            !fragment.pendingItemId.isNullOrBlank() -> fragment.pendingItemId
                            fragment.isFocusInRecycler() -> fragment.savedItemId
                            else -> null
                        }
                        // The section is resolved in this order: the section that holds the target
                        // item, then the previous selection if it still exists, then the first
                        // section. For example, if the target is missing and the old selection was
                        // removed, the first tab is chosen.
                        val resolvedSection = fragment.findItemPosition(targetId)?.first?.id
                            ?: fragment.selectedSection?.takeIf { section -> fragment.sections.any { it.id == section } }
                            ?: fragment.sections.firstOrNull()?.id
                        // selectSection is skipped only when all three lookups give null.
                        if (resolvedSection != null) {
                            fragment.selectSection(resolvedSection, resetScroll = false, notifyAction = false, scrollTab = true)
                        }
                    }
                }
            }
        }
    }
}
