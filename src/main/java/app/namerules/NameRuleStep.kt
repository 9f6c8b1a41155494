/*
 * A single rename step: its type, a text value, an optional replacement, and child steps that
 * grouping types run. Each step gets a fresh random id unless one is given.
 */
package app.namerules

import java.util.UUID

data class NameRuleStep(
    val id: String = UUID.randomUUID().toString(),
    val type: RuleType,
    val value: String,
    val replacementValue: String = "",
    val displayLabel: String = "",
    val nestedRules: List<NameRuleStep> = emptyList()
)
