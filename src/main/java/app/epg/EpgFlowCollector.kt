package app.epg

import android.view.animation.PathInterpolator
import androidx.lifecycle.lifecycleScope
import androidx.slidingpanelayout.widget.SlidingPaneLayout
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import sync.state.ShowDone

/**
 * Collecteur Flow partagé ; [kind] choisit le traitement appliqué à [target] :
 * 0 = updates d'EPG.
 */
class EpgFlowCollector(val target: Any?, val kind: Int) : FlowCollector<Any?> {

    /**
     * Every cast below assumes the constructor paired kind with a matching target; a mismatch
     * fails here with ClassCastException.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            // Values other than ShowDone are ignored under kind 0.
            0 -> when (value) {
                is ShowDone -> {
                    val f = target as EpgFragment
                    f.refreshGroupCounts()
                    // Launched in the view lifecycle scope so the refresh is cancelled when the
                    // fragment's view is destroyed.
                    f.viewLifecycleOwner.lifecycleScope.launch {
                        f.ShowEpgRefresh()
                    }
                }
            }
            // Kinds 1-3 (DataStore and SlidingPaneLayout internals) are built by nothing in the app.
        }
    }
}
