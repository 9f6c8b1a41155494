/*
 * Routes a click on an EPG control by the kind fixed at construction. Kind 0 runs the menu action
 * only after the fragment's profile check. Any other kind opens the paywall dialog for managing
 * custom groups.
 */
package app.epg

import android.view.View
import app.groups.M3uEntry
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import app.util.AppUtils

class EpgClickListener(
    private val clickKind: Int,
    private val anchorView: View,
    private val fragment: EpgFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Kind 0 hands the anchor view to EpgMenuAction. Any other value passes the anchor's id to
        // an M3uEntry of kind 2, which the paywall dialog receives.
        when (clickKind) {
            0 -> { fragment.ensureProfileUnlocked(EpgMenuAction(0, anchorView, fragment)) }
            else -> { val titleRes = fragment.getString(R.string.group_action_manage_custom_groups_label); val anchorViewId = anchorView.id; AppUtils.showPaywallDialog(fragment.requireActivity(), titleRes, M3uEntry(fragment, anchorView, anchorViewId, 2)) }
        }
    }
}
