/*
 * Routes D-pad presses for three focus areas, chosen by mode. Modes 0 and 1 first offer the key to
 * the fragment's D-pad handler, then swallow UP and send LEFT or RIGHT focus to buttons depending
 * on grid or list view. Any other mode serves one item in an adapter row: it passes UP and DOWN to
 * menu-focus callbacks or scrolls by one item, and it guards the row's first and last items. Keys
 * it does not handle return false, so default focus search runs.
 */
package app.epg

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import app.zalvolin.ReloadAction
import app.zalvolin.ZalvoLinAdapter
import app.zalvolin.ZalvoLinViewHolder
import com.albevo.wave_iptv.EpgFragment

/**
 * The targets are untyped and cast for each mode, so a wrong type for a mode throws
 * ClassCastException only when a key arrives.
 */
class FocusKeyListener2(private val mode: Int, private val owner: Any?, private val target1: Any?,
    private val target2: Any?, private val target3: Any?) : View.OnKeyListener {
    /**
     * Builds mode 0, mapping the third argument to target3 and the fourth to target2.
     */
    constructor(owner: EpgFragment, target1: Button?, target3: View?, target2: Button?) : this(0, owner, target1, target2, target3)

    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        when (mode) {
            0 -> {
                val myFragment = owner as EpgFragment
                if (myFragment.handleDpadKey(keyCode, event)) return true
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> return true
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            // In grid view LEFT goes to target1, otherwise to target3, and the key
                            // is consumed even when that target is null.
                            if (myFragment.viewMode == ViewMode.GRID) (target1 as Button?)?.requestFocus() else (target3 as View?)?.requestFocus()
                            return true
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            // RIGHT moves to the back-to-guide button only if it is visible, but
                            // is consumed either way, so focus cannot leave to the right.
                            val btnBackToGuide = target2 as Button?
                            if (btnBackToGuide != null && btnBackToGuide.visibility == View.VISIBLE) btnBackToGuide.requestFocus()
                            return true
                        }
                    }
                }
            }
            1 -> {
                val myFragment = owner as EpgFragment
                if (myFragment.handleDpadKey(keyCode, event)) return true
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> return true
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            if (myFragment.viewMode == ViewMode.GRID) (target1 as Button?)?.requestFocus()
                            else {
                                val btnBackToGuide = target2 as Button?
                                if (btnBackToGuide != null && btnBackToGuide.visibility == View.VISIBLE) btnBackToGuide.requestFocus()
                                else (target3 as View?)?.requestFocus()
                            }
                            return true
                        }
                    }
                }
            }
            else -> {
                val holder = owner as ZalvoLinViewHolder
                val focusMenuButton = target1 as ReloadAction
                val adapter = target2 as ZalvoLinAdapter

                if (event.action == KeyEvent.ACTION_DOWN) {
                    val primaryFocusHandler = adapter.onRequestMenuFocusPrimary
                    when (keyCode) {
                        // A primary menu-focus callback takes priority; without it, UP scrolls one
                        // item back and returns whatever the scroll reports.
                        KeyEvent.KEYCODE_DPAD_UP -> return if (primaryFocusHandler != null) { primaryFocusHandler.invoke(); true } else holder.scrollRelativeToItem(-1, view)
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            val menuFocusHandler = target3 as ReloadAction?
                            return when {
                                // The secondary callback decides by its Boolean result; if it
                                // declines but a primary callback exists, DOWN is still consumed
                                // without any action.
                                menuFocusHandler != null && menuFocusHandler.invoke() as Boolean -> true
                                primaryFocusHandler != null -> true
                                else -> holder.scrollRelativeToItem(+1, view)
                            }
                        }
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            if (holder.bindingAdapterPosition == 0) {
                                // Repeats are swallowed, so holding LEFT on the first item fires
                                // the menu action only once.
                                if (event.repeatCount > 0) return true
                                focusMenuButton.invoke()
                                return true
                            }
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            // On the last item RIGHT is consumed to keep focus inside the row; at
                            // other positions it falls through to default handling.
                            if (holder.bindingAdapterPosition == adapter.items.size - 1) return true
                        }
                    }
                }
            }
        }
        return false
    }
}
