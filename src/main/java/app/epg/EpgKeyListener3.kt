/*
 * Provides one View.OnKeyListener class whose keyMode constant selects among six named behaviours
 * plus a fallback for any other value, all acting on the given fragment. Each branch reacts to
 * ACTION_DOWN and returns true to consume the key; unmatched keys return false so default handling
 * continues. The behaviours forward keys to onGuideKeyDown, focus or open the drawer and channel
 * menu, move focus up from recyclers, map remote colour keys and held BACK, and steer focus to the
 * left column.
 */
package app.epg

import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.remote.ColorButton
import app.remote.RemoteMappings
import app.ui.FocusHelpers
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

/**
 * Key listener shared by several EPG views; [keyMode] selects which behaviour applies.
 */
class EpgKeyListener3(private val fragment: EpgFragment, private val keyMode: Int) : View.OnKeyListener {

    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        when (keyMode) {

            MODE_KEY_DOWN -> {
                // Only down events are forwarded, and onGuideKeyDown's result decides whether the
                // key is consumed.
                return if (event?.action == KeyEvent.ACTION_DOWN) fragment.onGuideKeyDown(keyCode) else false
            }

            MODE_PANEL -> {
                // DPAD RIGHT: move focus to the channel groups, or open the channels menu
                if (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // An open drawer, or one visible at the start edge, takes priority: focus goes
                    // to the group list before deferDataUpdate is considered.
                    if (fragment.drawerLayout?.isOpen == true ||
                        fragment.drawerLayout?.isDrawerVisible(Gravity.START) == true) {
                        fragment.recyclerViewChannelGroups.requestFocus()
                    } else if (fragment.deferDataUpdate) {
                        if (fragment.deferDataUpdate) fragment.restoreFocus()
                    } else {
                        // channelsView is preferred, with a lookup by id as the fallback. If that
                        // view is not visible in the tree, the first focusable menu view is
                        // clicked instead.
                        val candidate = fragment.channelsView
                            ?: fragment.view?.findViewById<View>(R.id.menuChainesClickable)
                        if (!EpgFragment.isViewVisibleInTree(candidate)) {
                            fragment.findFocusableMenuView()?.performClick()
                        } else {
                            candidate?.performClick()
                        }
                    }
                    // RIGHT is consumed even when no view was clicked or focused.
                    return true
                }
                return false
            }

            MODE_RECYCLER -> {
                if (event?.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        fragment.topRecycler?.let { FocusHelpers.moveFocusUp(it) }
                        return true
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // LEFT is always consumed, even with the side panel closed, so focus
                        // cannot leave leftward.
                        if (fragment.isSidePanelOpen) fragment.focusSidePanel()
                        return true
                    }
                }
                return false
            }

            MODE_MENU_BOX -> {
                if (event?.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    fragment.topRecycler?.let { FocusHelpers.moveFocusUp(it) }
                    return true
                }
                return false
            }

            MODE_DISPATCH_KEY -> {
                // Remote colour keys mapped to actions
                if (event?.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0 && fragment.isAdded) {
                    val context = fragment.requireContext()
                    // A key that is not a colour button, or has no entry in the panel map, gives a
                    // null action and falls through.
                    val action = ColorButton.findByKeyCode(keyCode)?.let { RemoteMappings.loadPanelMap(context)[it] }
                    if (action != null && fragment.areRemoteShortcutsEnabled() && fragment.handleRemoteAction(action)) {
                        return true
                    }
                }
                // Held BACK key
                if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN && event.repeatCount >= 1) {
                    return fragment.handleBackLongPress(event)
                }
                return false
            }

            MODE_CHANNELS_FOCUS -> {
                if (event?.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        fragment.requestChannelsFocus()
                        return true
                    }
                }
                return false
            }

            else -> {
                if (event?.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            fragment.focusLeftColumn()
                            return true
                        }

                        // RIGHT is consumed with no action, which holds focus in place.
                        KeyEvent.KEYCODE_DPAD_RIGHT -> return true
                    }
                }
                return false
            }
        }
    }

    companion object {
        const val MODE_KEY_DOWN         = 0
        const val MODE_PANEL            = 1
        const val MODE_RECYCLER         = 2
        const val MODE_MENU_BOX         = 3
        const val MODE_DISPATCH_KEY     = 4
        const val MODE_CHANNELS_FOCUS   = 5
    }
}
