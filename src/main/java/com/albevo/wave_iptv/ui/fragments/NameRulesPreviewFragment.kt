/*
 * Shows a tabbed preview of how name rules would change rows, driven by an activity-scoped view
 * model. onViewCreated binds the views, wires navigation, apply and tab clicks, then observes the
 * view model's state holder and asks it to start loading. Each emitted state goes through render,
 * which fills the header and stats, filters the preview rows by the selected tab into the adapter,
 * toggles the spinner and empty view, and gates the apply button. selectTab changes the filter and
 * re-renders from the last emitted state. The pendingFocus flag, shared by render and selectTab,
 * makes focus move once after a load finishes or a tab changes.
 */
package com.albevo.wave_iptv.ui.fragments

import app.epg.MultiViewAdapter
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.namerules.NameRulesViewModel
import app.namerules.NameRulesUiState
import app.namerules.RuleTarget
import namerules.ui.PreviewFilter

class NameRulesPreviewFragment : Fragment(R.layout.fragment_name_rules_preview) {
    /**
     * activityViewModels gives every fragment in the same activity one shared instance, so state
     * already loaded there is reused here.
     */
    internal val viewModel: NameRulesViewModel by activityViewModels()
    /**
     * Starts at IMPACTED on each new fragment instance; only selectTab changes it.
     */
    private var selectedTab: PreviewFilter = PreviewFilter.IMPACTED
    /**
     * True means the next render that is not loading moves focus; starting true makes the first
     * loaded render place focus.
     */
    private var pendingFocus: Boolean = true

    private lateinit var backHeaderButton: MaterialButton
    private lateinit var backFooterButton: MaterialButton
    internal lateinit var applyButton: MaterialButton
    private lateinit var headerTitle: TextView
    private lateinit var headerSubtitle: TextView
    private lateinit var statsView: TextView
    private lateinit var tabImpactedButton: MaterialButton
    private lateinit var tabExcludedButton: MaterialButton
    private lateinit var tabEmptyButton: MaterialButton
    private lateinit var tabDuplicatesButton: MaterialButton
    lateinit var previewRecyclerView: RecyclerView
    private lateinit var emptyStateView: View
    private lateinit var emptyStateMessage: TextView
    private lateinit var emptyStateBackButton: MaterialButton
    private lateinit var loadingView: ProgressBar
    private lateinit var previewAdapter: MultiViewAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backHeaderButton = view.findViewById(R.id.btnNameRulesPreviewBackHeader)
        backFooterButton = view.findViewById(R.id.btnNameRulesPreviewBackFooter)
        applyButton = view.findViewById(R.id.btnNameRulesPreviewApply)
        headerTitle = view.findViewById(R.id.tvNameRulesPreviewHeaderTitle)
        headerSubtitle = view.findViewById(R.id.tvNameRulesPreviewHeaderSubtitle)
        statsView = view.findViewById(R.id.tvNameRulesPreviewStats)
        tabImpactedButton = view.findViewById(R.id.btnNameRulesPreviewTabImpacted)
        tabExcludedButton = view.findViewById(R.id.btnNameRulesPreviewTabExcluded)
        tabEmptyButton = view.findViewById(R.id.btnNameRulesPreviewTabEmpty)
        tabDuplicatesButton = view.findViewById(R.id.btnNameRulesPreviewTabDuplicates)
        previewRecyclerView = view.findViewById(R.id.rvNameRulesPreviewList)
        emptyStateView = view.findViewById(R.id.layoutNameRulesPreviewEmpty)
        emptyStateMessage = view.findViewById(R.id.tvNameRulesPreviewEmptyMessage)
        emptyStateBackButton = view.findViewById(R.id.btnNameRulesPreviewEmptyBack)
        loadingView = view.findViewById(R.id.pbNameRulesPreviewLoading)

        // The two lambdas let the adapter send focus to the currently selected tab button or to
        // the header back button.
        previewAdapter = MultiViewAdapter(
            namerules.ui.PreviewRowCallback(this, 1),
            { getSelectedTabButton().requestFocus() },
            { backHeaderButton.requestFocus() },
        )
        previewRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        previewRecyclerView.adapter = previewAdapter
        previewRecyclerView.setHasFixedSize(true)

        // All three back buttons share one action: pop this screen off the navigation back stack.
        listOf(backHeaderButton, backFooterButton, emptyStateBackButton).forEach { button ->
            button.setOnClickListener { findNavController().popBackStack() }
        }
        applyButton.setOnClickListener { viewModel.apply() }
        tabImpactedButton.setOnClickListener { selectTab(PreviewFilter.IMPACTED) }
        tabExcludedButton.setOnClickListener { selectTab(PreviewFilter.EXCLUDED) }
        tabEmptyButton.setOnClickListener { selectTab(PreviewFilter.EMPTY) }
        tabDuplicatesButton.setOnClickListener { selectTab(PreviewFilter.DUPLICATES) }

        // Observing through viewLifecycleOwner ties delivery to this view, so render never touches
        // views after they are destroyed.
        viewModel.stateHolder.observe(viewLifecycleOwner) { state -> render(state) }
        viewModel.startLoading(force = false)
    }

    internal fun render(state: NameRulesUiState) {
        headerTitle.setText(R.string.name_rules_preview_title)
        val context = state.context
        // For group targets the subtitle joins two labels, e.g. content type "Movies" and scope
        // "All" give "Movies / All"; other targets show the scope label alone.
        headerSubtitle.text = if (context.targetMode == RuleTarget.GROUPS) {
            "${getString(context.selectedContentType.labelRes)} / ${getString(context.scopeKind.labelRes)}"
        } else {
            getString(context.scopeKind.labelRes)
        }

        val summary = state.summary
        statsView.text = getString(
            R.string.name_rules_preview_stats_compact,
            summary.total,
            summary.impacted,
            summary.excluded,
            summary.empty,
            summary.duplicates,
            summary.unchanged,
        )

        // Exactly one tab shows as selected, matching the filter used below.
        tabImpactedButton.isSelected = selectedTab == PreviewFilter.IMPACTED
        tabExcludedButton.isSelected = selectedTab == PreviewFilter.EXCLUDED
        tabEmptyButton.isSelected = selectedTab == PreviewFilter.EMPTY
        tabDuplicatesButton.isSelected = selectedTab == PreviewFilter.DUPLICATES

        // The impacted tab only lists changed rows that fall in none of the other tabs
        val filteredRows = state.previewRows.filter { row ->
            when (selectedTab) {
                PreviewFilter.IMPACTED -> row.changed && !row.excluded && !row.invalidEmpty && !row.duplicate
                PreviewFilter.EXCLUDED -> row.excluded
                PreviewFilter.EMPTY -> row.invalidEmpty
                PreviewFilter.DUPLICATES -> row.duplicate
            }
        }
        // The adapter's selection list is replaced in place, and the whole list is redrawn because
        // no per-item change is computed.
        previewAdapter.selection.clear()
        previewAdapter.selection.addAll(filteredRows)
        previewAdapter.notifyDataSetChanged()

        loadingView.isVisible = state.isLoadingPreview
        // While loading, only the spinner is shown; the empty view appears only once loading ends
        // with no rows for this tab.
        val showEmpty = !state.isLoadingPreview && filteredRows.isEmpty()
        emptyStateView.isVisible = showEmpty
        previewRecyclerView.isGone = showEmpty
        // The message tells apart having no preview rows at all from having rows that this tab
        // filters out.
        emptyStateMessage.setText(
            if (state.previewRows.isEmpty()) R.string.name_rules_preview_empty
            else R.string.name_rules_preview_empty_filtered,
        )
        // Apply needs at least one impacted row and no load or apply in progress, e.g. impacted 0
        // keeps it disabled.
        applyButton.isEnabled = summary.impacted > 0 && !state.isApplying && !state.isLoadingPreview

        // A load in progress re-arms the focus flag, so focus is placed after the new rows arrive,
        // not on stale ones.
        if (state.isLoadingPreview) {
            pendingFocus = true
            return
        }
        if (pendingFocus) {
            pendingFocus = false
            if (filteredRows.isEmpty()) {
                getSelectedTabButton().requestFocus()
            } else {
                // Posting waits for the RecyclerView to lay out after the data change; if no
                // holder exists at position 0, the safe calls skip focus.
                previewRecyclerView.post { previewRecyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus() }
            }
        }
    }

    internal fun selectTab(tab: PreviewFilter) {
        // Re-selecting the current tab does nothing, so focus is not moved again.
        if (selectedTab == tab) return
        selectedTab = tab
        pendingFocus = true
        // With no state emitted yet, the new tab and the set focus flag wait for the first render
        // from the observer.
        val state = viewModel.stateHolder.value ?: return
        render(state)
    }

    internal fun getSelectedTabButton(): MaterialButton = when (selectedTab) {
        PreviewFilter.IMPACTED -> tabImpactedButton
        PreviewFilter.EXCLUDED -> tabExcludedButton
        PreviewFilter.EMPTY -> tabEmptyButton
        PreviewFilter.DUPLICATES -> tabDuplicatesButton
    }
}
