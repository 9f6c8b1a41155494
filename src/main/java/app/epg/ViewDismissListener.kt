/*
 * Restores input state when a dialog is dismissed, in one of two modes chosen by which constructor
 * was used. The EditText and FragmentActivity constructor (kind 1) hides the keyboard through
 * GroupEntityCreator and, while the activity is alive, runs a TaskRunnable on the UI thread. The
 * other constructor (kind 0) hides the keyboard through the given InputMethodManager and posts a
 * focus request to the anchor view.
 */
package app.epg

import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputEditText
import app.dialog.GroupEntityCreator

class ViewDismissListener private constructor(
    private val kind: Int,
    private val anchorView: View,
    private val editText: EditText?,
    private val host: Any?
) : DialogInterface.OnDismissListener {

    constructor(
        editText: EditText,
        host: FragmentActivity,
        anchorView: View
    ) : this(1, anchorView, editText, host)

    constructor(
        anchorView: View,
        editText: TextInputEditText?,
        host: InputMethodManager?
    ) : this(0, anchorView, editText, host)

    override fun onDismiss(dialog: DialogInterface?) {
        val kind = kind
        if (kind != 0) {
            GroupEntityCreator.hideKeyboard(editText)
            val activity = host as FragmentActivity
            // A finishing or destroyed activity gets no follow-up task.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return
            } else {
                activity.runOnUiThread(
                    TaskRunnable(
                        target = activity,
                        payload = anchorView,
                        kind = 25
                    )
                )
                return
            }
        } else {
            // Hide the keyboard, then give focus back to the anchor view
            val windowToken = editText?.windowToken
            // Without a window token, as when editText is null, the hide call is skipped but focus
            // is still handed back.
            if (windowToken != null) {
                (host as? InputMethodManager)?.hideSoftInputFromWindow(windowToken, 0)
            }
            anchorView.post(ViewActionRunnable(anchorView, 2))
            return
        }
    }
}
