package app.epg

import android.widget.Toast
import app.util.AppUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

// From EpgFragment — toast shown after a history entry is removed
class HistoryRemovedLambda(private val fragment: EpgFragment) {

    suspend fun run() {
        // The coroutine can finish after the fragment is detached; requireContext would throw
        // then, so this returns early.
        if (!fragment.isAdded || fragment.context == null) return
        AppUtils.makeToast(fragment.requireContext(), R.string.history_entry_removed, Toast.LENGTH_SHORT).show()
        EpgFragment.notifyZalvoLinIfVisible(fragment)
    }
}
