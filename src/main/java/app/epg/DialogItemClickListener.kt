package app.epg

import android.view.View
import android.widget.AdapterView
import kotlin.jvm.internal.Ref

class DialogItemClickListener(
    private val visibleItems: List<Any>,
    private val dialog: Ref.ObjectRef<androidx.appcompat.app.AlertDialog?>,
    private val onItemSelected: (Any) -> Unit
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A position outside the visible list is ignored, so a stale click neither dismisses the
        // dialog nor reports a selection.
        val item = visibleItems.getOrNull(position) ?: return
        // The dialog is a lateinit local of the caller; reading it before assignment must fail.
        val shownDialog = dialog.element
            ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")
        // Dismissing before the callback keeps the dialog off screen while the selection is
        // handled.
        shownDialog.dismiss()
        onItemSelected(item)
    }
}
