/*
 * Receives a finished suggestion list. If the fragment is still added and the shared active flag
 * is set, it stores the list, clears the loading flag and redraws the smart-cleanup section
 * through the fragment's static renderer, passing the same views and Ref boxes. Otherwise the list
 * is dropped, and loadRulesJob is reset to null on both paths.
 */
package namerules.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.namerules.NameRuleStep
import app.namerules.RuleType
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import java.util.LinkedHashSet
import kotlin.jvm.internal.Ref

class SuggestionsCallback(
    val fragment: NameRulesEditorFragment,
    val isActive: Ref.BooleanRef,
    val suggestionsRef: Ref.ObjectRef<List<NameRuleStep>>,
    val loadingRef: Ref.BooleanRef,
    val container: LinearLayout,
    val progressBar: ProgressBar,
    val statusText: TextView,
    val listRef: Ref.ObjectRef<RuleType>,
    val contentView: View,
    val countText: TextView,
    val selectedKeys: LinkedHashSet<String>
) : Function1<List<NameRuleStep>, Unit> {
    override fun invoke(suggestions: List<NameRuleStep>) {
        if (fragment.isAdded && isActive.element) {
            // State goes into the Ref boxes before rendering, so the renderer receives them
            // already holding the new list and loading = false.
            suggestionsRef.element = suggestions
            loadingRef.element = false
            fragment.loadRulesJob = null
            NameRulesEditorFragment.renderSmartCleanupSuggestions(
                container, progressBar,
                loadingRef, statusText, listRef,
                contentView, countText, suggestionsRef,
                fragment, selectedKeys
            )
        } else {
            fragment.loadRulesJob = null
            return
        }
    }
}
