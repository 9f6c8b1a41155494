/*
 * Attaches a custom click listener to a dialog's positive button once the dialog is shown, since
 * the button exists only then. Replacing the button's listener also replaces the dialog's default
 * dismiss-on-click, so each listener decides when the dialog closes. `kind` selects how the five
 * stored values are cast. The public primary constructor serves kinds 0 and 2, and the two
 * secondary constructors fix kinds 1 and 3.
 */
package app.epg

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wave_iptv.entity.GroupEntity
import app.dialog.AppDialog
import obrafen.ui.PinSubmitCallback
import kotlin.jvm.internal.Ref

/**
 * Branche le bouton positif d'un dialogue à son affichage.
 * `kind` : 0 renommage de groupe (EPG), 1 renommage de groupe (films),
 * 2 identifiants de l'éditeur d'enregistrement, 3 deux champs de saisie validés ensemble.
 */
class DialogShowListener7(
    val dialog: Any,
    val input: EditText,
    val host: Any,
    val detail: Any,
    val target: Any,
    val kind: Int,
) : DialogInterface.OnShowListener {

    /**
     * Kind 1 stores currentName in `detail` and the group in `target`, the slots that onShow reads
     * back.
     */
    constructor(dialog: AlertDialog, input: EditText, activity: FilmsActivity, group: GroupEntity, currentName: String) :
        this(dialog, input, activity, currentName, group, 1)

    /**
     * The inputs are stored crosswise: confirmInput goes in the `dialog` slot and input goes in
     * `input`. The branch for kind 3 reads them in that order.
     */
    constructor(input: EditText, confirmInput: EditText, activity: FragmentActivity, flags: BooleanArray, callback: PinSubmitCallback) :
        this(confirmInput, input, activity, flags, callback, 3)

    override fun onShow(dialogInterface: DialogInterface) {
        when (kind) {
            0 -> {
                val fragment = host as EpgFragment
                val currentName = detail as String
                val group = target as GroupEntity
                val alertDialog = dialog as AlertDialog
                val button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                // A missing button is skipped through the safe call, so no listener is set.
                button?.setOnClickListener(DialogButtonClickListener(input, fragment, currentName, group, alertDialog, 0))
            }
            1 -> {
                val activity = host as FilmsActivity
                val alertDialog = dialog as AlertDialog
                val button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                if (button != null) {
                    val currentName = detail as String
                    val group = target as GroupEntity
                    button.setOnClickListener(DialogButtonClickListener(alertDialog, input, activity, group, currentName))
                }
            }
            2 -> {
                val dialogRef = dialog as Ref.ObjectRef<*>
                val activity = host as TvRecordingEditorActivity
                val usernameInput = detail as EditText
                val passwordInput = target as EditText
                // A ref whose element is still null makes this throw
                // UninitializedPropertyAccessException with a lateinit-style message.
                val appDialog = dialogRef.element as AppDialog?
                    ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")
                appDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(DialogButtonClickListener(input, activity, usernameInput, passwordInput, dialogRef, 3))
                // After the button is wired, focus moves to the input so typing can start at once.
                input.requestFocus()
            }
            else -> {
                // Every kind other than 0, 1 and 2 lands here. It takes the dialog from the onShow
                // argument because the `dialog` field holds the confirm EditText.
                val appDialog = dialogInterface as AppDialog
                val button = appDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                val flags = detail as BooleanArray
                val callback = target as PinSubmitCallback
                val confirmInput = dialog as EditText
                val activity = host as FragmentActivity
                button.setOnClickListener(PositiveButtonClickListener(input, confirmInput, activity, button, flags, callback, appDialog))
            }
        }
    }
}
