package app.groups

import android.content.Intent
import android.view.View
import app.util.StateListener
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * The premium gate's answer for the guide's "manage custom groups" button ([kind] 2): once access
 * is granted the custom group screen opens for live channels; a refusal gives focus back to the
 * button ([anchorView], whose id the guide restores on return). Kinds not written here throw.
 */
class M3uEntry(
    @JvmField val fragment: EpgFragment,
    @JvmField val anchorView: View,
    @JvmField val anchorViewId: Int,
    @JvmField val kind: Int
) : StateListener {
    override fun resume() {
        when (kind) {
            2 -> {
                if (!fragment.isAdded) return
                fragment.setPendingGroupId(anchorViewId)
                val intent = Intent(fragment.requireContext(), CustomGroupManagementActivity::class.java)
                intent.putExtra("extra_entrypoint", "entry_epg")
                fragment.startActivity(intent)
            }
            else -> throw IllegalStateException("M3uEntry kind $kind is not written")
        }
    }

    override fun pause() {
        when (kind) {
            2 -> anchorView.requestFocus()
            else -> throw IllegalStateException("M3uEntry kind $kind is not written")
        }
    }
}
