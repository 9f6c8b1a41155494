/*
 * Function1 whose kind decides how its argument is cast: kind 0 renders it as a NameRulesUiState,
 * and any other kind treats it as a NamePreviewRow and toggles that row's exclusion.
 */
package namerules.ui

import app.namerules.NamePreviewRow
import app.namerules.NameRulesUiState
import com.albevo.wave_iptv.namerules.NameRulesViewModel
import com.albevo.wave_iptv.ui.fragments.NameRulesPreviewFragment

class PreviewRowCallback constructor(
    val fragment: NameRulesPreviewFragment,
    val kind: Int
): Function1<Any, Unit> {
    override fun invoke(row: Any) {
        when (kind) { 0 -> {
                this.fragment.render(row as NameRulesUiState); return Unit }

            else -> {
                var previewRow = row as NamePreviewRow
                var viewModel = this.fragment.viewModel
                var stableKey = previewRow.stableKey
                // An excluded key is removed and any other key is added, so a second toggle
                // restores the set; rebuildItems then runs in both cases.
                if (viewModel.excludedIds.contains(stableKey))viewModel.excludedIds.remove(stableKey); else viewModel.excludedIds.add(stableKey)
                viewModel .rebuildItems(); return Unit }
        } }
    }
