/*
 * Handles key presses for a search-style edit text in two modes, and the mode is chosen only by
 * the argument order of the public constructors. Back keys go to the activity's back handler.
 * Other keys act only on ACTION_DOWN, so up events are not consumed. Mode 0 turns the confirm keys
 * into focusing the edit text and opening the keyboard. Mode 1 does the same for the confirm keys
 * and also sends D-pad up to the first usable group action button and D-pad down to the content
 * grid.
 */
package app.customgroups

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

internal class CustomGroupKeyListener private constructor(
    private val mode: Int,
    private val activity: CustomGroupManagementActivity,
    private val editText: EditText?,
) : View.OnKeyListener {
    /**
     * Passing the edit text first selects mode 0; passing the activity first selects mode 1.
     */
    constructor(editText: EditText?, activity: CustomGroupManagementActivity) : this(0, activity, editText)

    constructor(activity: CustomGroupManagementActivity, editText: EditText?) : this(1, activity, editText)

    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean =
        when (mode) {
            0 ->
                if (editText != null && CustomGroupManagementActivity.isBackKey(keyCode)) {
                    activity.handleBackKeyEvent(editText, event)
                } else if (event.action != KeyEvent.ACTION_DOWN) {
                    false
                } else {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER,
                        KeyEvent.KEYCODE_ENTER,
                        KeyEvent.KEYCODE_NUMPAD_ENTER,
                        KeyEvent.KEYCODE_SEARCH,
                        ->
                            {
                                // The key is consumed even when there is no edit text to focus.
                                editText?.apply {
                                    requestFocus()
                                    activity.requestKeyboard(this)
                                }
                                true
                            }
                        else -> false
                    }
                }
            else ->
                when {
                    CustomGroupManagementActivity.isBackKey(keyCode) -> {
                        activity.handleBackKeyEvent(editText as EditText, event)
                    }
                    event.action != KeyEvent.ACTION_DOWN -> false
                    keyCode == KeyEvent.KEYCODE_DPAD_UP -> {
                        // Up is tried on rename, delete and palette in that order, and it is
                        // consumed even when none of them can take focus.
                        listOf(
                                activity.renameGroupButton,
                                activity.deleteGroupButton,
                                activity.editPaletteButton,
                            )
                            .firstOrNull { it.isEnabled && it.isFocusable }
                            ?.requestFocus()
                        true
                    }
                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> {
                        activity.contentRecycler.requestFocus()
                        true
                    }
                    keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        keyCode == KeyEvent.KEYCODE_ENTER ||
                        keyCode == KeyEvent.KEYCODE_SEARCH ||
                        keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                        activity.requestKeyboard(editText as EditText)
                        true
                    }
                    else -> false
                }
        }
}
