package app.analytics

import android.content.DialogInterface
import android.widget.Button

/**
 * Show listener of the loading screen's dialogs (5 the authentication error, 6 the playlist
 * rename): once the dialog is laid out, its main button takes the remote's focus, through
 * [ButtonFocusTask] of the same mode.
 */
class DialogShowListener(
    val button: Button,
    val mode: Int
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        button.post(ButtonFocusTask(button, mode))
    }
}
