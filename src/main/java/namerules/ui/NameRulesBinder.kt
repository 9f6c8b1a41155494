/*
 * Turns name-rule data into editor text, acting as a one-argument function whose behaviour is
 * fixed by the kind chosen at construction. Every label path uses a step's displayLabel unless it
 * is blank, and otherwise asks the fragment's describeStep for a description. For a UI state it
 * first records the state as the fragment's draftPreset and then, only when the fragment's views
 * exist, refreshes the header, the rule summary, the target text, the option states and the
 * preview button.
 */
package namerules.ui

import app.namerules.NameRuleStep
import app.namerules.NameRulesUiState
import app.namerules.RuleTarget
import app.namerules.RuleType
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment

// Kind 1 binds a UI state to the editor views; the other kinds return a step's display label.
class NameRulesBinder(
    val fragment: NameRulesEditorFragment,
    val kind: Int,
) : Function1<Any?, Any?> {
    /**
     * Each branch casts its argument, so passing the wrong type for the kind throws a
     * ClassCastException; kind 1 returns Unit and every other kind returns a String.
     */
    override fun invoke(value: Any?): Any? { return when (kind) {
        0 -> {
            val nestedRule = value as NameRuleStep
            // A label such as "   " counts as blank, so describeStep supplies the text instead.
            nestedRule.displayLabel.takeUnless { it.isBlank() } ?: fragment.describeStep(nestedRule)
        }
        1 -> {
            val state = value as NameRulesUiState
            // The draft is stored before the views check, so it is updated even when nothing on
            // screen can be refreshed.
            fragment.draftPreset = state
            val views = fragment.views
            if (views != null) {
                // Any target mode other than CHANNELS, not only GROUPS, gets the groups title and
                // subtitle.
                views.headerTitle.setText(
                    if (state.context.targetMode == RuleTarget.CHANNELS) R.string.name_rules_header_title_channels
                    else R.string.name_rules_header_title_groups
                )
                val context = state.context
                views.headerSubtitle.setText(
                    if (context.targetMode == RuleTarget.CHANNELS) R.string.name_rules_header_subtitle_channels
                    else R.string.name_rules_header_subtitle_groups
                )
                // The button offers creation when no step is selected and editing when one is.
                views.createRuleButton.setText(
                    if (fragment.selectedStep() == null) R.string.name_rules_action_create_rule
                    else R.string.name_rules_action_edit_step
                )
                val step = fragment.selectedStep()
                // Three cases: no selected step shows the empty-steps message, a smart-cleanup
                // step lists its nested rules, and any other step shows its own label.
                val ruleText = if (step == null) {
                    fragment.getString(R.string.name_rules_empty_steps)
                } else if (step.type == RuleType.SMART_CLEANUP) {
                    buildString {
                        append(fragment.getString(step.type.labelRes))
                        // A smart-cleanup step without nested rules shows only its type label;
                        // with nested rules labelled A and B it shows "Type: A / B".
                        if (step.nestedRules.isNotEmpty()) {
                            append(": ")
                            append(step.nestedRules.joinToString(" / ") { nestedRule ->
                                nestedRule.displayLabel.takeUnless { it.isBlank() } ?: fragment.describeStep(nestedRule)
                            })
                        }
                    }
                } else {
                    step.displayLabel.takeUnless { it.isBlank() } ?: fragment.describeStep(step)
                }
                views.ruleValueView.text = ruleText
                var targetText = fragment.getString(context.scopeKind.labelRes)
                // In group mode the content type is placed before the scope, giving "ContentType /
                // Scope"; channel mode shows only the scope.
                if (context.targetMode == RuleTarget.GROUPS) {
                    targetText = "${fragment.getString(context.selectedContentType.labelRes)} / $targetText"
                }
                views.targetValueView.text = targetText
                // Without a selected preset the options text is cleared to an empty string.
                val preset = NameRulesEditorFragment.selectedPreset(state)
                // Each option is rendered through the same format string with its name and an on
                // or off word, and the three results are joined with " / " in a fixed order.
                views.optionsValueView.text = if (preset == null) "" else listOf(
                    fragment.getString(
                        R.string.name_rules_option_state_format,
                        fragment.getString(R.string.name_rules_option_ignore_case),
                        fragment.getString(if (preset.ignoreCaseForRemoval) R.string.name_rules_state_on else R.string.name_rules_state_off),
                    ),
                    fragment.getString(
                        R.string.name_rules_option_state_format,
                        fragment.getString(R.string.name_rules_option_trim_spaces),
                        fragment.getString(if (preset.trimWhitespace) R.string.name_rules_state_on else R.string.name_rules_state_off),
                    ),
                    fragment.getString(
                        R.string.name_rules_option_state_format,
                        fragment.getString(R.string.name_rules_option_block_empty),
                        fragment.getString(if (preset.blockEmptyResults) R.string.name_rules_state_on else R.string.name_rules_state_off),
                    ),
                ).joinToString(" / ")
                // Preview can only be pressed while a step is selected.
                views.previewButton.isEnabled = fragment.selectedStep() != null
            }
            Unit
        }
        else -> {
            // Same fallback as kind 0, so any kind outside 0 and 1 behaves as a label formatter.
            val suggestion = value as NameRuleStep
            suggestion.displayLabel.takeUnless { it.isBlank() } ?: fragment.describeStep(suggestion)
        }
    } }
}
