/*
 * Function object that copies a NameRulePreset, overwriting ignoreCaseForRemoval, trimWhitespace
 * and blockEmptyResults with enabled, visible and busy.
 */
package app.namerules

internal class StateUpdateLambda(
    private val enabled: Boolean,
    private val visible: Boolean,
    private val busy: Boolean,
) : (NameRulePreset) -> NameRulePreset {
    override fun invoke(it: NameRulePreset) =
        it.copy(
            ignoreCaseForRemoval = enabled,
            trimWhitespace = visible,
            blockEmptyResults = busy
        )
}
