/*
 * Shows a toast with the given message only while the fragment is added and has a context, then
 * calls notifyZalvoLinIfVisible.
 */
package app.epg

import app.util.AppUtils
import com.albevo.wave_iptv.EpgFragment

private class EpgToastLambda(
    private val fragment: EpgFragment,
    private val messageResId: Int
) {
    suspend fun run() {
        if (fragment.isAdded) {
            if (fragment.context != null) {
                AppUtils.makeToast(fragment.requireContext(), messageResId, 0).show()
                EpgFragment.notifyZalvoLinIfVisible(fragment)
            }
        }
    }
}
