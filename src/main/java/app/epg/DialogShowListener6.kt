/*
 * Sets up a dialog when it first appears, with the type value choosing one of three setups. Type 0
 * focuses a name field, raises the soft keyboard and sends positive-button clicks to a
 * ConfirmClickListener for a ChannelVisibilityListFragment. Type 1 posts a runnable to a
 * RecyclerView when an item list is non-empty. Any other type hooks the positive button for a
 * ZalriRixSettingsFragment and moves focus onto it. The three untyped references are cast by type,
 * so a caller that passes mismatched objects gets a ClassCastException in onShow.
 */
package app.epg

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AppDialog
import app.zalririx.SettingsToggleCallback
import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.zalririx.ZalriRixSettingsFragment

/**
 * dialogRef, rowRef and groupRef hold a different kind of object for each type, and any type other
 * than 0 or 1 takes the last branch.
 */
class DialogShowListener6(
        val dialogRef: Any?,
        val rowRef: View?,
        val idRef: Int,
        val groupRef: Any?,
        val type: Int,
    ) : DialogInterface.OnShowListener {

        /**
         * Always builds the type 0 setup; idRef comes before groupRef in the primary constructor's
         * order, which is the reverse of this one's.
         */
        constructor(
            host: ChannelVisibilityListFragment,
            rowRef: TextInputEditText?,
            groupRef: ChannelEntry?,
            idRef: Int,
        ) : this(host, rowRef, idRef, groupRef, 0)

        override fun onShow(dialogInterface: DialogInterface) {
            when (type) {
                0 -> {
                    val fragment = dialogRef as ChannelVisibilityListFragment
                    val alert = dialogInterface as AppDialog
                    val nameField = rowRef as TextInputEditText?
                    if (nameField != null) {
                        nameField.requestFocus()
                        // The keyboard is only requested when the field exists; SHOW_IMPLICIT asks
                        // for it without forcing it open.
                        val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                        imm?.showSoftInput(nameField, InputMethodManager.SHOW_IMPLICIT)
                    }
                    val channel = groupRef as ChannelEntry?
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                        ConfirmClickListener(fragment, nameField, alert, channel, idRef)
                    )
                }
                1 -> {
                    val items = dialogRef as ArrayList<*>
                    val layoutManager = groupRef as LinearLayoutManager
                    // With an empty list nothing is built or posted.
                    if (items.isNotEmpty()) {
                        val list = rowRef as RecyclerView
                        // post queues the work on the UI thread, so it runs after onShow returns
                        // rather than during it.
                        list.post(
                            com.google.firebase.firestore.local.t_2(idRef, items, layoutManager, list)
                        )
                    }
                }
                else -> {
                    val fragment = dialogRef as ZalriRixSettingsFragment
                    val alert = dialogInterface as AppDialog
                    // getButton can return null, and then no listener is set and focus is not
                    // moved.
                    val confirmButton = alert.getButton(DialogInterface.BUTTON_POSITIVE)
                    if (confirmButton != null) {
                        val input = rowRef as EditText?
                        val setting = groupRef as SettingsToggleCallback?
                        confirmButton.setOnClickListener(
                            ConfirmClickListener(fragment, input, idRef, setting, alert)
                        )
                        // Focus moves from the input to the confirm button after its listener is
                        // attached.
                        confirmButton.requestFocus()
                    }
                }
            }
        }
    }
