/*
 * Responds to the name-rules editor's clicks by opening dialogs or by updating view model state.
 * The step dialog keeps its working values in Ref holders and a key set that the type picker, the
 * suggestions refresher and the show and dismiss listeners all share, so a change made through one
 * is seen by the others. Content-type and option choices are gathered in single- and multi-choice
 * dialogs and passed to handler objects. The preview branch opens no dialog and instead publishes
 * a copied state carrying a new request id.
 */
package namerules.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.dialog.DialogClickHandler
import app.dialog.DispatchingClickListener
import app.epg.DialogDismissListener
import app.epg.DialogShowListener2
import app.namerules.ContentType
import app.namerules.NameRuleStep
import app.namerules.RuleTarget
import app.namerules.RuleType
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import obrafen.ui.DialogStyler
import kotlin.jvm.internal.Ref

// Click handler for the name-rules editor; kind 0 edits a step, 1 picks the content type,
// 2 edits the preset options, any other value requests a preview.
class NameRulesClickListener(
    val fragment: NameRulesEditorFragment,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) { when (kind) {
        0 -> {
            // Null means a new step is being added: the default type, empty inputs, the add title
            // and the absent delete button all follow from it.
            val existingStep = fragment.selectedStep()
            val dialogView = fragment.layoutInflater.inflate(R.layout.dialog_name_rule_step, null)
            val typeButton = dialogView.findViewById<MaterialButton>(R.id.btnNameRuleStepType)
            val primaryLayout = dialogView.findViewById<TextInputLayout>(R.id.dialogInputLayout)
            val primaryInput = dialogView.findViewById<TextInputEditText>(R.id.dialogInputEditText)
            val secondaryLayout = dialogView.findViewById<TextInputLayout>(R.id.dialogSecondaryInputLayout)
            val secondaryInput = dialogView.findViewById<TextInputEditText>(R.id.dialogSecondaryInputEditText)
            val smartSuggestionsSection = dialogView.findViewById<View>(R.id.layoutNameRuleSmartSuggestionsSection)
            val smartSuggestionsHint = dialogView.findViewById<TextView>(R.id.tvNameRuleSmartSuggestionsHint)
            val smartSuggestionsProgress = dialogView.findViewById<ProgressBar>(R.id.pbNameRuleSmartSuggestions)
            val smartSuggestionsEmpty = dialogView.findViewById<TextView>(R.id.tvNameRuleSmartSuggestionsEmpty)
            val smartSuggestionsItems = dialogView.findViewById<LinearLayout>(R.id.layoutNameRuleSmartSuggestionsItems)
            // Ref holders let the lambdas and listener objects below read and change the same
            // values after this method returns.
            val selectedType = Ref.ObjectRef<RuleType>().apply {
                element = existingStep?.type ?: RuleType.ADD_PREFIX
            }
            val cachedSmartSuggestions = Ref.ObjectRef<List<NameRuleStep>>().apply {
                element = emptyList()
            }
            // The loading flag starts false.
            val isLoadingSmartSuggestions = Ref.BooleanRef()
            // Starts true and is handed to both the suggestions refresher and the dismiss
            // listener.
            val isDialogActive = Ref.BooleanRef().apply {
                element = true
            }
            // Preselects the keys of the existing step's nested rules; the set keeps insertion
            // order and drops repeated keys.
            val selectedSmartKeys = LinkedHashSet<String>().apply {
                existingStep?.nestedRules?.forEach { add(NameRulesEditorFragment.stepKey(it)) }
            }
            // Re-applies the currently selected type to the dialog layout; it runs once before the
            // dialog opens and again after each type choice.
            val refreshSuggestionsView = {
                NameRulesEditorFragment.applyStepType(
                    smartSuggestionsSection,
                    smartSuggestionsItems,
                    smartSuggestionsProgress,
                    smartSuggestionsHint,
                    smartSuggestionsEmpty,
                    typeButton,
                    primaryLayout,
                    secondaryLayout,
                    fragment,
                    selectedSmartKeys,
                    isLoadingSmartSuggestions,
                    isDialogActive,
                    selectedType,
                    cachedSmartSuggestions,
                )
            }
            typeButton.setOnClickListener {
                val currentType = selectedType.element
                // Stores the choice in the shared holder first so the refresh that follows reads
                // the new type.
                val onTypeSelected = { type: RuleType ->
                    selectedType.element = type
                    refreshSuggestionsView()
                }
                val types = RuleType.entries.toList()
                val labels = types.map { fragment.getString(it.labelRes) }.toTypedArray()
                // If the current type is not in the list, indexOf gives -1 and the first entry is
                // checked instead.
                val checkedIndex = types.indexOf(currentType).coerceAtLeast(0)
                val typeBuilder = DialogStyler.create(fragment.requireContext())
                typeBuilder.setTitle(R.string.name_rules_dialog_select_step_type_title)
                // The types list and the labels array share indexes, so position n in the picker
                // maps back to types[n].
                typeBuilder.setSingleChoiceItems(labels, checkedIndex, DialogClickHandler(onTypeSelected, types, 22))
                DialogStyler.createStyled(typeBuilder.setNegativeButton(R.string.text_annuler, null), null).show()
            }
            // The cursor is moved to the end of any prefilled text; empty or null text gives
            // position 0.
            primaryInput.setText(existingStep?.value.orEmpty())
            primaryInput.setSelection(primaryInput.text?.length ?: 0)
            secondaryInput.setText(existingStep?.replacementValue.orEmpty())
            secondaryInput.setSelection(secondaryInput.text?.length ?: 0)
            // Runs before the dialog is built so the layout already matches the initial type when
            // it appears.
            refreshSuggestionsView()

            val builder = DialogStyler.create(fragment.requireContext())
                .setTitle(if (existingStep == null) R.string.name_rules_dialog_add_step_title else R.string.name_rules_dialog_edit_step_title)
                .setView(dialogView)
                .setNegativeButton(R.string.text_annuler, null)
                .setPositiveButton(R.string.btn_confirmer, null)
                .apply {
                    // A delete button is offered only when editing an existing step.
                    existingStep?.let {
                        setNeutralButton(R.string.name_rules_action_delete_step, null)
                    }
                }
            // The same holders and key set built above are passed to the show listener, so it sees
            // the latest type, suggestions and selections.
            val dialog = DialogStyler.createStyled(
                builder,
                DialogShowListener2(
                    selectedType,
                    cachedSmartSuggestions,
                    fragment,
                    primaryInput,
                    secondaryInput,
                    selectedSmartKeys,
                )
            )
            DialogStyler.onDismiss(
                dialog,
                DialogDismissListener(
                    isDialogActive,
                    fragment,
                    8,
                )
            )
            dialog.show()
        }
        1 -> {
            // In group mode a content-type picker opens; in any other mode the click only resets
            // the content type.
            if (fragment.draftPreset.context.targetMode == RuleTarget.GROUPS) {
                val onContentTypeSelected = ActivityViewModelProvider(fragment, 0)
                if (fragment.draftPreset.context.targetMode == RuleTarget.GROUPS) {
                    val contentTypes = ContentType.entries.toList()
                    val labels = contentTypes.map { fragment.getString(it.labelRes) }.toTypedArray()
                    // An unknown current content type falls back to checking the first entry.
                    val checkedIndex = contentTypes.indexOf(fragment.draftPreset.context.selectedContentType).coerceAtLeast(0)
                    val builder = DialogStyler.create(fragment.requireContext())
                    builder.setTitle(R.string.name_rules_dialog_select_type_title)
                    builder.setSingleChoiceItems(
                        labels,
                        checkedIndex,
                        DispatchingClickListener(fragment, contentTypes, onContentTypeSelected, 15),
                    )
                    DialogStyler.createStyled(builder.setNegativeButton(R.string.text_annuler, null), null).show()
                }
            }
            else {
                fragment.resetContentType()
            }
        }

        2 -> {
            // With no selected preset the click does nothing.
            val selectedPreset = NameRulesEditorFragment.selectedPreset(fragment.draftPreset) ?: return
            val options = arrayOf(
                fragment.getString(R.string.name_rules_option_ignore_case),
                fragment.getString(R.string.name_rules_option_trim_spaces),
                fragment.getString(R.string.name_rules_option_block_empty),
            )
            // Order must match the options array; the array is updated in place as boxes are
            // toggled and the same array is handed to the confirm handler, so it sees the final
            // choices, while cancelling leaves the preset untouched.
            val checkedItems = booleanArrayOf(
                selectedPreset.ignoreCaseForRemoval,
                selectedPreset.trimWhitespace,
                selectedPreset.blockEmptyResults,
            )
            val builder = DialogStyler.create(fragment.requireContext())
                .setTitle(R.string.ui_options)
                .setMultiChoiceItems(options, checkedItems) { _, which, isChecked ->
                    checkedItems[which] = isChecked
                }
            val dialog = DialogStyler.createStyled(
                builder
                    .setNegativeButton(R.string.text_annuler, null)
                    .setPositiveButton(R.string.btn_confirmer, DialogClickHandler(fragment, checkedItems, 21)),
                null,
            )
            dialog.show()
        }

        else -> {
            // A preview is only requested when the selected preset has at least one step;
            // otherwise the click changes nothing.
            val ruleViewModel = fragment.viewModel
            val selectedRule = NameRulesEditorFragment.selectedPreset(ruleViewModel.currentState())
            if (selectedRule != null && selectedRule.steps.isNotEmpty()) {
                val currentState = ruleViewModel.currentState()
                // A new timestamp id distinguishes this request from earlier ones, and any
                // previous error message is cleared in the same state update.
                ruleViewModel.stateLiveData.value = currentState.copy(
                    pendingPreviewRequestId = System.currentTimeMillis(),
                    errorMessage = null,
                )
            }
        }
    } }
}
