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
 * 0 = updates d'EPG, 1 = présence DataStore, 2 = persistance DataStore, autre = état du panneau slide.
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
            1 -> when (value) {
                is i1.c1_2 -> {
                    // A failure result is rethrown so the collector sees the stored exception
                    // instead of a value.
                    throw value.b
                }
                is i1.c_2<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    (target as FlowCollector<Any?>).emit(value.b)
                }
                is i1.z0_2, is i1.l1_2 -> {
                    // This is a bug in DataStore.
                    throw IllegalStateException(
                        "This is a bug in DataStore. Please file a bug at: " +
                                "https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                }
                else -> throw NoWhenBranchMatchedException()
            }
            // Persists only when the store's current state is not z0_2; the emitted value itself
            // is not read.
            2 -> {
                val store = target as i1.p0_2<*>
                if (store.h.v() !is i1.z0_2) {
                    i1.p0_2.e(store, true)
                }
            }
            else -> {
                // Does nothing when slot has no listener attached.
                val slot = target as u2.d_2
                val listener = slot.d
                if (listener != null) {
                    val panel = (listener as m7.e_2).a as SlidingPaneLayout

                    // Update panel state
                    panel.G = value as i3.c_2?

                    // Update transition animation based on state
                    val config = a3.g_2().apply {
                        // A 300 ms transition; the interpolator curve starts fast and eases into
                        // the end state.
                        c = 300L
                        d = PathInterpolator(0.2f, 0f, 0f, 1f)
                    }
                    // The transition is set up before requestLayout so the layout change it
                    // triggers is animated.
                    a3.x_2.a(panel, config)

                    // Force re-layout to apply state change
                    panel.requestLayout()
                }
            }
        }
    }
}
