/*
 * Opens the channel rename dialog, either directly or by way of the channel management screen. For
 * kind 0 the dialog is built in a themed context from a text input layout, filled with the
 * channel's name, and given cancel, show and dismiss listeners. Any other kind closes the
 * fragment's popups and passes channel management a new action of kind 0 to run as its follow-up.
 */
package app.epg

/**
 * Kind 0 shows the rename dialog for a channel; any other kind closes the popups first and opens the
 * channel management with the rename dialog as its follow-up action.
 */
internal class GroupRenameDialogAction(
    private val fragment: com.albevo.wave_iptv.EpgFragment,
    private val anchorView: android.view.View,
    private val initialName: String,
    private val schedule: ProgramGuideSchedule?,
    private val channel: com.albevo.wave_iptv.ChaineTVEntity?,
    private val fallbackName: CharSequence,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val label = channel?.displayName ?: fallbackName.toString()
                // Nothing is shown once the fragment is detached, because requireContext would
                // throw.
                if (fragment.isAdded) {
                    val context = obrafen.ui.DialogStyler.createThemedDialogContext(fragment.requireContext())
                    val view = android.view.LayoutInflater.from(context).inflate(com.albevo.wave_iptv.R.layout.dialog_custom_group_text_input, null)
                    val input = view.findViewById<com.google.android.material.textfield.TextInputLayout?>(com.albevo.wave_iptv.R.id.dialogInputLayout)
                    val editText = view.findViewById<com.google.android.material.textfield.TextInputEditText?>(com.albevo.wave_iptv.R.id.dialogInputEditText)
                    // Example: the label "  News  " fills the field with "News" and puts the
                    // cursor after its fourth character.
                    val current = label.trim().toString()
                    // The safe cast leaves the manager null instead of failing if the service is
                    // of another type.
                    val inputMethodManager = fragment.requireContext().getSystemService("input_method") as? android.view.inputmethod.InputMethodManager
                    input?.hint = fragment.getString(com.albevo.wave_iptv.R.string.custom_groups_dialog_name_hint)
                    editText?.setText(current)
                    editText?.setSelection(current.length)
                    val builder = app.dialog.AlertBuilder(context)
                    builder.setTitle(com.albevo.wave_iptv.R.string.dialog_rename_channel)
                    // The positive button gets no click listener here; the show listener receives
                    // the field, the trimmed name, initialName and the schedule.
                    val dialog = builder.setView(view).setNegativeButton(
                        com.albevo.wave_iptv.R.string.text_annuler,
                        app.dialog.DialogClickHandler(editText, inputMethodManager, 4)
                    ).setPositiveButton(com.albevo.wave_iptv.R.string.btn_renommer, null)
                    val alert = obrafen.ui.DialogStyler.createStyled(
                        dialog,
                        app.epg.DialogShowListener2(editText, inputMethodManager, fragment, current, initialName, schedule, 0)
                    )
                    // The dismiss listener gets the anchor view together with the field and the
                    // input manager.
                    obrafen.ui.DialogStyler.setDismissListener(
                        alert,
                        ViewDismissListener(anchorView, editText, inputMethodManager)
                    )
                    alert.show()
                }
            }
            else -> {
                fragment.dismissPopups()
                com.albevo.wave_iptv.EpgFragment.showChannelManagement(
                    fragment,
                    app.epg.GroupRenameDialogAction(
                        fragment,
                        anchorView,
                        initialName,
                        schedule,
                        channel,
                        fallbackName,
                        0
                    )
                )
            }
        }
    }
}
