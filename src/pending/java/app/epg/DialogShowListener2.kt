package app.epg

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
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
 * `1` — [PlaylistSettingsFragment] : largeur de la boîte et navigation DPAD.
 * `2` — [NameRulesEditorFragment] : boutons positif et neutre.
 */
internal class DialogShowListener2 : DialogInterface.OnShowListener {
    /**
     * The type selects the onShow branch, and each branch casts the untyped fields to its own
     * types.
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
     * This constructor always builds type 2 and spreads its arguments across the shared fields
     * that the else branch reads back.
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
            val alertDialog = dialog as AlertDialog
            val nameInput = input as TextInputEditText?
            val imm = support as InputMethodManager
            // Focalise le champ et affiche le clavier une fois la boîte disposée.
            nameInput?.post {
                nameInput.requestFocus()
                imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT)
            }

            // Replacing the positive listener keeps the dialog from closing by itself, so the
            // click handler decides when to dismiss.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener(
                DialogButtonClickListener(
                    nameInput, fragment, currentName, alertDialog, channelIdStr, extra as ChannelRenameTarget, imm
                )
            )
        }
        // With run, the local dialog shadows the parameter as an AlertDialog.
        1 -> run {
            val dialog = dialog as AlertDialog
            // Largeur : écran moins 16 dp de chaque côté, plafonnée à 760 dp.
            dialog.window?.let { w ->
                val ctx = dialog.context
                val screenWidth = ctx.resources.displayMetrics.widthPixels
                val margin = PlaylistSettingsFragment.dpToPx(ctx, 16f)
                val maxWidth = PlaylistSettingsFragment.dpToPx(ctx, 760f)
                val dialogWidth = screenWidth - margin * 2
                // On a screen no wider than 32 dp the layout is left unchanged rather than given a
                // width of zero or less.
                if (dialogWidth > 0) {
                    w.setLayout(minOf(maxWidth, dialogWidth), ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }

            // Boutons horizontaux : Enregistrer à gauche, Annuler à droite.
            val saveButton = detail as Button
            // showResetSelection returns an id for the view, and that id is used as a focus
            // target.
            val resetSelection = PlaylistSettingsFragment.showResetSelection(saveButton)
            val redrawAtCurrentScroll = extra as Button
            saveButton.nextFocusRightId = PlaylistSettingsFragment.showResetSelection(redrawAtCurrentScroll)
            redrawAtCurrentScroll.nextFocusLeftId = resetSelection

            // Les champs descendent vers Enregistrer ; les boutons remontent vers le dernier champ.
            val focusablesSupportScrollableParent = payload as ArrayList<View?>
            // Every field's DPAD down goes straight to the save button, not to the next field.
            focusablesSupportScrollableParent.forEach { it?.nextFocusDownId = resetSelection }
            // The last focusable is both the up target for the buttons and the view the buttons'
            // key listener returns to.
            val scrollView = focusablesSupportScrollableParent.lastOrNull()
            if (scrollView != null) {
                val lastFocusableId = PlaylistSettingsFragment.showResetSelection(scrollView)
                saveButton.nextFocusUpId = lastFocusableId
                redrawAtCurrentScroll.nextFocusUpId = lastFocusableId
                val focusFirstField = DpadKeyListener2(scrollView, 1)
                saveButton.setOnKeyListener(focusFirstField)
                redrawAtCurrentScroll.setOnKeyListener(focusFirstField)
            }

            val scrollRoot = support as ScrollView
            // Every field shares one handler that holds the scroll root and the save button.
            val scrollToField = KeyEventHandler2(scrollRoot, saveButton, 13)
            focusablesSupportScrollableParent.forEach { it?.setOnKeyListener(scrollToField) }

            // Donne la focus au premier champ.
            val fieldViews = owner as ArrayList<View>
            // The first-field focus is posted on the scroll root so it runs after layout; with no
            // fields, nothing is focused.
            if (fieldViews.isNotEmpty()) {
                val firstField = fieldViews[0]
                scrollRoot.post { firstField.requestFocus() }
            }
        }
        else -> {
            val selectedType = support as Ref.ObjectRef<*>
            val cachedSmartSuggestions = owner as Ref.ObjectRef<*>
            val fragment = payload as NameRulesEditorFragment
            val selectedSmartKeys = extra as LinkedHashSet<*>
            val alertDialog = dialog as AlertDialog
            // Remplace le clic du bouton positif : la boîte ne se ferme pas d'elle-même.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                DialogButtonClickListener(
                    selectedType,
                    cachedSmartSuggestions,
                    fragment,
                    input as TextInputEditText,
                    detail as TextInputEditText,
                    alertDialog,
                    selectedSmartKeys
                )
            )
            // Unlike the positive button, the neutral button may be absent, hence the safe call.
            alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.setOnClickListener {
                fragment.openAutoDetect()
            }
        }
        }
    }
}
