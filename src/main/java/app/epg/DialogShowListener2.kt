/*
 * Sets up focus and button handlers when a dialog is shown, with one class serving two dialogs
 * chosen by type. The general constructor stores six untyped values plus the type. The second
 * constructor fixes type 2 and maps the rule editor's references into the same fields. onShow
 * casts each field back to the type its branch expects and installs a MultiClickListener on the
 * positive button. A misplaced constructor argument therefore fails with ClassCastException only
 * when the dialog appears.
 */
package app.epg

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ScrollView
import app.dialog.AppDialog
import app.namerules.NameRuleStep
import app.namerules.RuleType
import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Écouteurs `DialogInterface.OnShowListener` des boîtes de dialogue.
 *
 * `0` — [EpgFragment] : focus du champ de nom et bouton positif.
 * `2` — [NameRulesEditorFragment] : boutons positif et neutre.
 */
internal class DialogShowListener2 : DialogInterface.OnShowListener {
    /**
     * Any type other than 0 takes the rule-editor branch, so values other than 0 and 2 also land
     * there.
     */
    private val type: Int
    private val input: Any?
    private val support: Any?
    private val owner: Any?
    private val payload: Any?
    private val detail: Any?
    private val extra: Any?

    constructor(
        input: Any?,
        support: Any?,
        owner: Any?,
        payload: Serializable?,
        detail: Any?,
        extra: Any?,
        type: Int,
    ) {
        this.type = type
        this.input = input
        this.support = support
        this.owner = owner
        this.payload = payload
        this.detail = detail
        this.extra = extra
    }

    /**
     * The mapping is not positional: selectedType goes to support, the suggestions to owner, the
     * fragment to payload, the two inputs to input and detail, and the key set to extra, which is
     * where the else branch reads them back.
     */
    constructor(
        selectedType: Ref.ObjectRef<*>,
        cachedSmartSuggestions: Ref.ObjectRef<*>,
        fragment: NameRulesEditorFragment,
        nameInput: TextInputEditText,
        valueInput: TextInputEditText,
        selectedSmartKeys: LinkedHashSet<*>,
    ) {
        type = 2
        support = selectedType
        owner = cachedSmartSuggestions
        payload = fragment
        input = nameInput
        detail = valueInput
        extra = selectedSmartKeys
    }

    override fun onShow(dialog: DialogInterface?) {
        when (type) {
        0 -> {
            val fragment = owner as EpgFragment
            val currentName = payload as String
            val channelIdStr = detail as String
            // The dialog must be an AppDialog, or the cast throws before any listener is set.
            val alertDialog = dialog as AppDialog
            // A null nameInput skips the focus post, but it is still handed to MultiClickListener.
            val nameInput = input as TextInputEditText?
            val imm = support as InputMethodManager
            // Focalise le champ et affiche le clavier une fois la boîte disposée.
            nameInput?.post {
                nameInput.requestFocus()
                imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT)
            }

            // The handler replaces the default positive click, so the dialog stays open unless
            // MultiClickListener closes it. extra is cast to ProgramGuideSchedule here, so type-0
            // callers must put the schedule there. A missing positive button is skipped silently.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener(
                MultiClickListener(
                    nameInput, fragment, currentName, alertDialog, channelIdStr, extra as ProgramGuideSchedule, imm
                )
            )
        }
        else -> {
            val selectedType = support as Ref.ObjectRef<*>
            val cachedSmartSuggestions = owner as Ref.ObjectRef<*>
            val fragment = payload as NameRulesEditorFragment
            val selectedSmartKeys = extra as LinkedHashSet<*>
            val alertDialog = dialog as AppDialog
            // Remplace le clic du bouton positif : la boîte ne se ferme pas d'elle-même.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                MultiClickListener(
                    selectedType as Ref.ObjectRef<RuleType>,
                    cachedSmartSuggestions as Ref.ObjectRef<Iterable<NameRuleStep>>,
                    fragment,
                    input as TextInputEditText,
                    detail as TextInputEditText,
                    alertDialog,
                    selectedSmartKeys as LinkedHashSet<Any?>
                )
            )
            // Unlike the positive button, the neutral button may be absent, hence the safe call.
            // The neutral button is the editor's delete: the step being edited (the selected one)
            // leaves the preset, and the dialog closes.
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.setOnClickListener {
                // The selected step is read at click time, not when the dialog is shown.
                val step = fragment.selectedStep()
                if (step != null) {
                    // Removal matches by id, so every step with that id is dropped. When
                    // selectedStep returns null, the preset is left as is, but the dialog still
                    // closes.
                    fragment.viewModel.updateSelected(null) { preset -> preset.copy(steps = preset.steps.filter { it.id != step.id }) }
                }
                alertDialog.dismiss()
            }
        }
        }
    }
}
