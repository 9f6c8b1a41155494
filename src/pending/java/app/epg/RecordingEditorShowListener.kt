/*
 * Whenever the dialog shows, a ListViewTask is posted to the list. Then either the name input
 * takes focus, or, when focusEditor is false, a ListItemsTask with visibleItems is posted as well.
 */
package app.epg

import android.content.DialogInterface
import android.widget.EditText
import android.widget.ListView

class RecordingEditorShowListener(private val list: ListView, private val focusEditor: Boolean, private val nameInput: EditText, private val visibleItems: List<*>) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        list.post(ListViewTask(list, 18))
        if (focusEditor) {
            nameInput.requestFocus()
        } else {
            list.post(ListItemsTask(list, visibleItems, 18))
        }
    }
}
