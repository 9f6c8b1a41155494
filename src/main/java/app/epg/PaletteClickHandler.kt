/*
 * The chosen index picks a ColorOption. The dialog closes, then a lifecycle-scoped coroutine
 * writes the colour's hex on the IO dispatcher. Back on the main thread, it either reports a
 * missing group or refreshes the groups.
 */
package app.epg

import android.content.DialogInterface
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.customgroups.ColorOption
import app.util.AppUtils
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A colour picked in the group colour dialog: stored on the group, then the groups reload. */
class PaletteClickHandler(
    private val colors: List<ColorOption>,
    private val activity: CustomGroupManagementActivity,
    private val groupId: Long,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // An index outside colors, such as a negative button constant, gives null and leaves the
        // dialog open.
        val option = colors.getOrNull(which) ?: return
        dialog.dismiss()
        activity.lifecycleScope.launch {
            val updated = withContext(Dispatchers.IO) { activity.repository.setAccentColor(groupId, option.hex) }
            if (updated == null) {
                AppUtils.makeToast(activity, R.string.custom_groups_toast_group_not_found, Toast.LENGTH_SHORT).show()
                return@launch
            }
            CustomGroupManagementActivity.notifyContentChanged(activity.currentType)
            // The reload runs after the change notification, and only when the update returned a
            // group.
            activity.reloadData(resetScroll = false, showTutorial = false)
        }
    }
}
