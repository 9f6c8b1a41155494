/*
 * Completes a suggestion load that produced nothing. If the fragment is still added and the shared
 * active flag is set, it replaces the stored suggestions with an empty list, clears loading and
 * redraws the smart-cleanup section through the fragment's static renderer. Either way,
 * loadRulesJob is reset to null.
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

class EmptySuggestionsCallback(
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
) : Function0<Unit> {
    override fun invoke() {
        if (fragment.isAdded && isActive.element) {
            // The Ref boxes are written before rendering, so the renderer receives them already
            // holding the empty list and loading = false.
            suggestionsRef.element = emptyList()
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
