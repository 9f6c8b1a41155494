/*
 * A named, ordered list of rename steps, plus switches for case matching, whitespace and empty
 * results.
 */
package app.namerules

data class NameRulePreset(
    val id: String,
    val name: String,
    val steps: List<NameRuleStep>,
    val ignoreCaseForRemoval: Boolean,
    val trimWhitespace: Boolean,
    val blockEmptyResults: Boolean
)
