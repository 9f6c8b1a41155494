/*
 * Builds rule items on Dispatchers.IO and applies them only if generation still matches the view
 * model's requestCounter, so an older request cannot overwrite a newer one. On success it stores
 * the rules, prunes exclusions and rebuilds items. On failure it empties rules and exclusions and
 * publishes an empty preview with an error message.
 */
package app.namerules

import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.namerules.NameRulesViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NameRulesLoadLambda(
    private val viewModel: NameRulesViewModel,
    private val nameRule: NameRuleContext,
    private val uiState: NameRulePreset,
    private val generation: Int,
) {
    /**
     * Loads the rules and keeps only the excluded ids that still exist.
     */
    suspend fun run() {
        try {
            val builtRules = withContext(Dispatchers.IO) {
                RuleItemsMapper(
                    nameRule,
                    viewModel.repository,
                    uiState
                )
            }
            // a newer request has started meanwhile
            if (generation != viewModel.requestCounter) {
                return
            }

            viewModel.rules = builtRules
            // For example, excluded {a, b} and rule keys {b, c} leave {b}, and the result keeps
            // the existing order in a linked set.
            viewModel.excludedIds = viewModel.excludedIds
                .intersect(builtRules.map { it.stableKey }.toSet())
                .toCollection(linkedSetOf())
            viewModel.rebuildItems()
        } catch (throwable: Exception) {
            if (generation != viewModel.requestCounter) {
                return
            }

            viewModel.rules = emptyList()
            viewModel.excludedIds.clear()
            // Marks the preview dirty and not loading, so a failed load leaves no rows or stale
            // summary behind.
            viewModel.state.k(
                viewModel.currentState().copy(
                    previewRows = emptyList(),
                    previewSummary = PreviewSummary(),
                    isPreviewDirty = true,
                    isLoadingPreview = false,
                    errorMessage = throwable.message
                        ?: viewModel.d()
                            .getString(R.string.name_rules_error_preview)
                )
            )
        }
    }
}
