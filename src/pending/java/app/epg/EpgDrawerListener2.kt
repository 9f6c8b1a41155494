package app.epg

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.albevo.wave_iptv.EpgFragment

/**
 * kind 0 requires target to be an EpgFragment; any other kind requires a NavigationView, otherwise
 * the cast throws.
 */
internal class EpgDrawerListener2(
    private val target: Any,
    private val kind: Int
) : DrawerLayout.DrawerListener {
    override fun onDrawerStateChanged(newState: Int) {
        when (kind) {
            0 -> {
                val fragment = target as EpgFragment
                // DrawerLayout states 0, 1 and 2 are idle, dragging and settling. Layer type 2 is
                // a hardware layer while the drawer moves; type 0 releases it once idle.
                when (newState) {
                    0 -> {
                        fragment.requireDrawerLayout().setLayerType(0, null)
                        // Child 1 is skipped when absent.
                        fragment.requireDrawerLayout().getChildAt(1)?.setLayerType(0, null)
                    }
                    1 -> {
                        // A running menu animation is stopped when dragging starts so it does not
                        // compete with the drag.
                        fragment.menuAnimator?.cancel()
                        fragment.requireDrawerLayout().setLayerType(2, null)
                        fragment.requireDrawerLayout().getChildAt(1)?.setLayerType(2, null)
                    }
                    2 -> {
                        fragment.requireDrawerLayout().setLayerType(2, null)
                        fragment.requireDrawerLayout().getChildAt(1)?.setLayerType(2, null)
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
                fragment.requireDrawerLayout().setLayerType(0, null)
                view.setLayerType(0, null)
                // The numeric-input flag suppresses one focus request and is then reset.
                if (fragment.isNumericInputEnabled) {
                    fragment.isNumericInputEnabled = false
                } else {
                    fragment.requestChannelsFocus()
                }
            }
            else -> {
                val navigationView = target as NavigationView
                // Only this NavigationView's own drawer starts or stops back-callback listening.
                if (view === navigationView) {
                    val backOrchestrator = navigationView.backOrchestrator
                    val findBestContentView = backOrchestrator.backCallbackDelegate
                    findBestContentView?.stopListeningForBackCallbacks(backOrchestrator.view)
                }
            }
        }
    }

    override fun onDrawerOpened(view: View) {
        when (kind) {
            0 -> {
                val fragment = target as EpgFragment
                fragment.requireDrawerLayout().setLayerType(0, null)
                view.setLayerType(0, null)
                fragment.recyclerViewChannelGroups.requestFocus()
            }
            else -> {
                val navigationView = target as NavigationView
                if (view === navigationView) {
                    val backOrchestrator = navigationView.backOrchestrator
                    // Posted, so listening starts after this callback returns.
                    view.post(backOrchestrator::startListeningForBackCallbacksWithPriorityOverlay)
                }
            }
        }
    }

    override fun onDrawerSlide(view: View, slideOffset: Float) {}
}
