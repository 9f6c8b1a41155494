/*
 * Edits name rules. It binds the editor's views, attaches NameRulesClickListener to four buttons,
 * and hands each state from the shared view model's stateHolder to a NameRulesBinder for as long
 * as the view lives. The scope dialog and resetContentType write new states to stateLiveData with
 * isPreviewDirty set, while firstStep and selectedStep read draftPreset. In the companion,
 * applyStepType shows the inputs for a rule type and can start a suggestion load held in
 * loadRulesJob, and renderSmartCleanupSuggestions draws checkboxes over a shared set of checked
 * keys.
 */
package com.albevo.wave_iptv.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.namerules.NameRulesViewModel
import obrafen.ui.DialogStyler
import namerules.ui.EditorViews
import namerules.ui.NameRulesBinder
import namerules.ui.NameRulesClickListener
import kotlinx.coroutines.Job
import app.namerules.ContentType
import app.namerules.NameRulePreset
import app.namerules.NameRuleStep
import app.namerules.NameRulesUiState
import app.namerules.PlaylistScope
import app.namerules.RuleTarget
import app.namerules.RuleType
import app.theme.ThemeColors
import kotlin.jvm.internal.Ref

class NameRulesEditorFragment : Fragment(R.layout.fragment_name_rules_editor) {

    /**
     * This is the instance scoped to the host activity, so both see the same state.
     */
    internal val viewModel: NameRulesViewModel by activityViewModels()
    internal var views: EditorViews? = null
    /**
     * firstStep, selectedStep and showScopeDialog read this state. It starts as a default
     * NameRulesUiState, and no code in this class reassigns it.
     */
    internal var draftPreset = NameRulesUiState()
    /**
     * This is the pending smart cleanup suggestion load. applyStepType cancels the previous load
     * before storing a new one, and onDestroyView cancels it too.
     */
    var loadRulesJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        views = EditorViews(
            headerTitle = view.findViewById(R.id.tvNameRulesEditorHeaderTitle),
            headerSubtitle = view.findViewById(R.id.tvNameRulesEditorHeaderSubtitle),
            createRuleButton = view.findViewById(R.id.btnNameRulesEditorCreateRule),
            targetButton = view.findViewById(R.id.btnNameRulesEditorTarget),
            optionsButton = view.findViewById(R.id.btnNameRulesEditorOptions),
            ruleValueView = view.findViewById(R.id.tvNameRulesEditorRuleValue),
            targetValueView = view.findViewById(R.id.tvNameRulesEditorTargetValue),
            optionsValueView = view.findViewById(R.id.tvNameRulesEditorOptionsValue),
            previewButton = view.findViewById(R.id.btnNameRulesSeeImpacts)
        )

        views?.createRuleButton?.setOnClickListener(NameRulesClickListener(this, 0))

        views?.targetButton?.setOnClickListener(NameRulesClickListener(this, 1))

        views?.optionsButton?.setOnClickListener(NameRulesClickListener(this, 2))

        views?.previewButton?.setOnClickListener(NameRulesClickListener(this, 3))

        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, so the
        // binder only gets states while the view exists.
        val binder = NameRulesBinder(this, 1)
        viewModel.stateHolder.observe(viewLifecycleOwner) { binder(it) }
    }

    override fun onDestroyView() {
        loadRulesJob?.cancel()
        loadRulesJob = null
        // The listeners hold this fragment, so clearing them and dropping views leaves the old
        // views with no link to it.
        views?.let { editorViews ->
            editorViews.createRuleButton?.setOnClickListener(null)
            editorViews.targetButton?.setOnClickListener(null)
            editorViews.optionsButton?.setOnClickListener(null)
            editorViews.previewButton?.setOnClickListener(null)
        }
        views = null
        super.onDestroyView()
    }

    /**
     * Only the current-playlist and all-playlists scopes of the draft's target mode are offered;
     * the current-group scope is never listed.
     */
    fun showScopeDialog() {
        val scopes = if (draftPreset.context.targetMode == RuleTarget.GROUPS) {
            listOf(PlaylistScope.GROUP_CURRENT_PLAYLIST, PlaylistScope.GROUP_ALL_PLAYLISTS)
        } else {
            listOf(PlaylistScope.CHANNEL_CURRENT_PLAYLIST, PlaylistScope.CHANNEL_ALL_PLAYLISTS)
        }
        // indexOf gives -1 when the current scope is not listed, for example
        // CHANNEL_CURRENT_GROUP. The coercion then preselects the first item.
        val checkedItem = scopes.indexOf(draftPreset.context.scopeKind).coerceAtLeast(0)

        DialogStyler.styled(
            DialogStyler.createBuilder(requireContext())
                .setTitle(R.string.name_rules_dialog_select_scope_title)
                .setSingleChoiceItems(
                    scopes.map { getString(it.labelRes) }.toTypedArray(),
                    checkedItem
                ) { dialog, which ->
                    val scope = scopes[which]
                    dialog.dismiss()
                    // The new state is built from the view model's current state rather than
                    // draftPreset, and it changes only scopeKind. Cancelling leaves the state
                    // untouched.
                    val current = viewModel.currentState()
                    viewModel.stateLiveData.value = current.copy(
                        context = current.context.copy(scopeKind = scope),
                        isPreviewDirty = true
                    )
                }
                .setNegativeButton(R.string.text_annuler, null),
            null
        ).show()
    }

    /**
     * Builds a step's text from its type's label. Ordinal 4 adds value and replacement, for
     * example "<label>: HD -> FHD", and ordinals 5 to 8 show the label alone. Any other type
     * appends ": value" only when the value is non-empty.
     */
    fun describeStep(step: NameRuleStep): String {
        val value = step.value
        val type = step.type
        // This branches on ordinal, so reordering RuleType's constants changes which text each
        // type gets.
        return when (step.type.ordinal) {
            4 -> "${getString(type.labelRes)}: $value -> ${step.replacementValue}"
            5, 6, 7, 8 -> getString(type.labelRes)
            else -> {
                val builder = StringBuilder()
                builder.append(getString(type.labelRes))
                if (value.isNotEmpty()) {
                    builder.append(": ")
                    builder.append(value)
                }
                builder.toString()
            }
        }
    }

    /**
     * Returns null when no preset matches selectedPresetId or the selected preset has no steps.
     */
    fun firstStep(): NameRuleStep? = selectedPreset(draftPreset)?.steps?.firstOrNull()

    /** Content types only apply to group rules: any other target goes back to the default (live). */
    fun resetContentType() {
        val current = viewModel.currentState()
        // Returning early when the type is already LIVE avoids posting an unchanged context and
        // needlessly setting isPreviewDirty.
        if (current.context.selectedContentType == ContentType.LIVE) return
        viewModel.stateLiveData.value = current.copy(
            context = current.context.copy(selectedContentType = ContentType.LIVE),
            isPreviewDirty = true
        )
    }

    /** The step of the selected preset that the state selects, if any. */
    fun selectedStep(): NameRuleStep? =
        selectedPreset(draftPreset)?.steps?.firstOrNull { it.id == draftPreset.selectedStepId }

    companion object {

        // Key identifying a suggested step in the set of checked suggestions.
        fun stepKey(step: NameRuleStep): String =
            listOf(step.type.name, step.value, step.replacementValue).joinToString("|")

        /**
         * Returns the first preset whose id equals selectedPresetId, or null when none does.
         */
        fun selectedPreset(state: NameRulesUiState): NameRulePreset? =
            state.presets.firstOrNull { it.id == state.selectedPresetId }

        /**
         * Redraws from the shared Ref cells, which load callbacks also update. The progress bar
         * follows loading, and the title and container show only for SMART_CLEANUP; any other type
         * ends here. While loading, the empty view hides; with no suggestions it shows; otherwise
         * each suggestion gets a checkbox.
         */
        fun renderSmartCleanupSuggestions(
            suggestionsList: LinearLayout,
            progressBar: ProgressBar,
            loading: Ref.BooleanRef,
            suggestionsTitle: TextView,
            selectedType: Ref.ObjectRef<RuleType>,
            suggestionsContainer: View,
            emptyView: TextView,
            suggestions: Ref.ObjectRef<List<NameRuleStep>>,
            fragment: NameRulesEditorFragment,
            selectedKeys: LinkedHashSet<String>
        ) {
            // Clearing first keeps repeated renders from stacking duplicate checkboxes.
            suggestionsList.removeAllViews()
            progressBar.visibility = if (loading.element) View.VISIBLE else View.GONE
            suggestionsTitle.visibility = if (selectedType.element == RuleType.SMART_CLEANUP) View.VISIBLE else View.GONE
            suggestionsContainer.visibility =
                if (selectedType.element == RuleType.SMART_CLEANUP) View.VISIBLE else View.GONE
            if (selectedType.element != RuleType.SMART_CLEANUP) {
                return
            }
            if (loading.element) {
                emptyView.visibility = View.GONE
                return
            }
            if (suggestions.element.isEmpty()) {
                emptyView.visibility = View.VISIBLE
                return
            }
            emptyView.visibility = View.GONE
            for (step in suggestions.element) {
                val key = stepKey(step)
                val box = MaterialCheckBox(fragment.requireContext(), null)
                // Falls back to describeStep when the display label is blank.
                box.text = step.displayLabel.takeIf { !it.isBlank() } ?: fragment.describeStep(step)
                // The checked state comes from selectedKeys, so a redraw keeps earlier picks.
                box.isChecked = selectedKeys.contains(key)
                box.setTextColor(ThemeColors.resolveColor(R.color.text_primary, box.context))
                // Writes straight into the shared set, and LinkedHashSet keeps keys in insertion
                // order.
                box.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) selectedKeys.add(key) else selectedKeys.remove(key)
                }
                suggestionsList.addView(box)
            }
        }

        /**
         * Sets the button label, then the value and replace fields and their hints, by the type's
         * ordinal. Ordinals 0 to 8 hide the suggestions, and an ordinal with no branch leaves
         * visibility as it was.
         */
        fun applyStepType(
            suggestionsContainer: View,
            suggestionsList: LinearLayout,
            progressBar: ProgressBar,
            suggestionsTitle: TextView,
            emptyView: TextView,
            typeButton: MaterialButton,
            valueLayout: TextInputLayout,
            replaceLayout: TextInputLayout,
            fragment: NameRulesEditorFragment,
            selectedKeys: LinkedHashSet<String>,
            loading: Ref.BooleanRef,
            dialogActive: Ref.BooleanRef,
            selectedType: Ref.ObjectRef<RuleType>,
            suggestions: Ref.ObjectRef<List<NameRuleStep>>
        ) {
            typeButton.setText(selectedType.element.labelRes)
            when (selectedType.element.ordinal) {
                0, 1 -> {
                    valueLayout.visibility = View.VISIBLE
                    replaceLayout.visibility = View.GONE
                    valueLayout.hint = fragment.getString(R.string.name_rules_step_value_hint)
                    suggestionsContainer.visibility = View.GONE
                }
                2, 3 -> {
                    valueLayout.visibility = View.VISIBLE
                    replaceLayout.visibility = View.GONE
                    valueLayout.hint = fragment.getString(R.string.name_rules_step_multi_value_hint)
                    suggestionsContainer.visibility = View.GONE
                }
                4 -> {
                    valueLayout.visibility = View.VISIBLE
                    replaceLayout.visibility = View.VISIBLE
                    valueLayout.hint = fragment.getString(R.string.name_rules_step_search_value_hint)
                    replaceLayout.hint = fragment.getString(R.string.name_rules_step_replace_value_hint)
                    suggestionsContainer.visibility = View.GONE
                }
                5, 6, 7, 8 -> {
                    valueLayout.visibility = View.GONE
                    replaceLayout.visibility = View.GONE
                    suggestionsContainer.visibility = View.GONE
                }
                9 -> {
                    valueLayout.visibility = View.GONE
                    replaceLayout.visibility = View.GONE
                    // A load starts only when nothing is cached and none is running; otherwise the
                    // cached list is drawn. An empty or failed result leaves suggestions empty, so
                    // the next call loads again.
                    if (suggestions.element.isEmpty() && !loading.element) {
                        // Setting loading before the first render shows the progress bar and stops
                        // a second call from starting a parallel load.
                        loading.element = true
                        renderSmartCleanupSuggestions(
                            suggestionsList, progressBar, loading, suggestionsTitle, selectedType,
                            suggestionsContainer, emptyView, suggestions, fragment, selectedKeys
                        )
                        fragment.loadRulesJob?.cancel()
                        val model = fragment.viewModel
                        // Stores the result and clears loading, but redraws only while
                        // dialogActive is true. Otherwise the steps wait in suggestions for the
                        // next render.
                        val onLoaded: (List<NameRuleStep>) -> Unit = { steps ->
                            suggestions.element = steps
                            loading.element = false
                            if (dialogActive.element) {
                                renderSmartCleanupSuggestions(
                                    suggestionsList, progressBar, loading, suggestionsTitle, selectedType,
                                    suggestionsContainer, emptyView, suggestions, fragment, selectedKeys
                                )
                            }
                        }
                        // Clears loading but leaves suggestions untouched, so if they are still
                        // empty a redraw shows the empty view.
                        val onError: () -> Unit = {
                            loading.element = false
                            if (dialogActive.element) {
                                renderSmartCleanupSuggestions(
                                    suggestionsList, progressBar, loading, suggestionsTitle, selectedType,
                                    suggestionsContainer, emptyView, suggestions, fragment, selectedKeys
                                )
                            }
                        }
                        // The job is kept so that a later load or onDestroyView can cancel it.
                        fragment.loadRulesJob = model.loadSmartCleanupSuggestions(onLoaded, onError)
                    } else {
                        renderSmartCleanupSuggestions(
                            suggestionsList, progressBar, loading, suggestionsTitle, selectedType,
                            suggestionsContainer, emptyView, suggestions, fragment, selectedKeys
                        )
                    }
                }
            }
        }
    }
}
