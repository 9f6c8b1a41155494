/*
 * Keeps the drawer layout and its second child on hardware layers while the drawer is dragged or
 * settling, and drops them back to no layer once it is idle, opened or closed; focus moves after
 * each open or close.
 */
package app.epg

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.albevo.wave_iptv.EpgFragment

/**
 * kind 0 requires target to be an EpgFragment, otherwise the cast throws; other kinds do nothing.
 */
internal class EpgDrawerListener2(
    private val target: Any,
    private val kind: Int
) : DrawerLayout.DrawerListener {
    override fun onDrawerStateChanged(newState: Int) {
        when (kind) {
            0 -> {
                val fragment = target as EpgFragment
                // newState follows DrawerLayout's constants: 0 idle, 1 dragging, 2 settling; other
                // values change nothing.
                when (newState) {
                    0 -> {
                        fragment.requireDrawerLayout().setLayerType(View.LAYER_TYPE_NONE, null)
                        // getChildAt(1) is null when the layout has fewer than two children, and
                        // the safe call then skips it.
                        fragment.requireDrawerLayout().getChildAt(1)?.setLayerType(View.LAYER_TYPE_NONE, null)
                    }
                    1 -> {
                        fragment.menuAnimator?.cancel()
                        fragment.requireDrawerLayout().setLayerType(View.LAYER_TYPE_HARDWARE, null)
                        fragment.requireDrawerLayout().getChildAt(1)?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    }
                    2 -> {
                        fragment.requireDrawerLayout().setLayerType(View.LAYER_TYPE_HARDWARE, null)
                        fragment.requireDrawerLayout().getChildAt(1)?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    }
                }
            }
            else -> {}
        }
    }

    override fun onDrawerClosed(view: View) {
        when (kind) {
            0 -> {
                val fragment = target as EpgFragment
                fragment.requireDrawerLayout().setLayerType(View.LAYER_TYPE_NONE, null)
                view.setLayerType(View.LAYER_TYPE_NONE, null)
                // isNumericInputEnabled works as a one-shot flag here: when it is set, the close
                // only clears it and focus stays where it is; otherwise focus goes back to the
                // channels.
                if (fragment.isNumericInputEnabled) {
                    fragment.isNumericInputEnabled = false
                } else {
                    fragment.requestChannelsFocus()
                }
            }
            // Other kinds were NavigationView's own back-callback listener (material internals
            // that nothing in the app builds).
            else -> {}
        }
    }

    override fun onDrawerOpened(view: View) {
        when (kind) {
            0 -> {
                val fragment = target as EpgFragment
                // Open and close release the layers directly, without waiting for the idle state.
                fragment.requireDrawerLayout().setLayerType(View.LAYER_TYPE_NONE, null)
                view.setLayerType(View.LAYER_TYPE_NONE, null)
                fragment.recyclerViewChannelGroups.requestFocus()
            }
            // Other kinds were NavigationView's own back-callback listener (material internals
            // that nothing in the app builds).
            else -> {}
        }
    }

    /**
     * Slide offsets are ignored; layers change only on state transitions and on open or close.
     */
    override fun onDrawerSlide(view: View, slideOffset: Float) {}
}
