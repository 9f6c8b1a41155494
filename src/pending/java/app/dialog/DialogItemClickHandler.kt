package app.dialog

import android.content.DialogInterface
import app.content.CustomGroupSummary
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * Item click of a list dialog; kind 14 is a custom group's action menu: item 0 renames the group,
 * item 1 asks to delete it.
 */
class DialogItemClickHandler(
    private val owner: Any,
    private val first: Any?,
    private val second: Any?,
    private val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            14 -> {
                val activity = owner as CustomGroupManagementActivity
                val summary = first as CustomGroupSummary
                val type = second as String
                dialog.dismiss()
                when (which) {
                    0 -> activity.showRenameDialog(
                        activity.sessionManager.getActivePlaylistId(),
                        activity.sessionManager.getActiveUserId(),
                        type,
                        summary
                    )
                    1 -> activity.confirmDeleteGroup(summary)
                }
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
