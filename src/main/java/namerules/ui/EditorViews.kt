/*
 * Groups the name-rules editor's header texts, the rule, target and options value texts, and its
 * action buttons so a binder can update them together.
 */
package namerules.ui

import android.widget.TextView
import com.google.android.material.button.MaterialButton

data class EditorViews(
    val headerTitle: TextView,
    val headerSubtitle: TextView,
    val createRuleButton: MaterialButton,
    val targetButton: MaterialButton,
    val optionsButton: MaterialButton,
    val ruleValueView: TextView,
    val targetValueView: TextView,
    val optionsValueView: TextView,
    val previewButton: MaterialButton,
)
