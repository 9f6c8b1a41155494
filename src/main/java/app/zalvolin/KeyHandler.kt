/*
 * Handles D-pad keys for several screens, chosen by [kind]. Kind 0 reads a ZalvoLinFragment and
 * only acts on key-down. UP either moves focus to the tab row or restores a pending selection,
 * depending on [reversed]. DOWN and LEFT are consumed. Every other kind treats [target] as an
 * optional MoreInfoHolder. UP asks its activity to refresh playback. With [reversed] set, RIGHT is
 * swallowed. Returning true stops the view system from moving focus.
 */
package app.zalvolin

import android.view.KeyEvent
import android.view.View
import app.epg.MoreInfoHolder
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.zalvolin.ZalvoLinFragment

/** View.OnKeyListener shared by several screens; [kind] selects how keys on [target] are handled. */
class KeyHandler(val kind: Int, val target: Any?, val reversed: Boolean) :
    View.OnKeyListener {
    /**
     * Shortcut for kind 0, where target must be a ZalvoLinFragment.
     */
    constructor(reversed: Boolean, fragment: ZalvoLinFragment) : this(
        0,
        fragment, reversed
    )

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        return when (kind) {
            0 -> {
                val fragment = target as ZalvoLinFragment
                // Key-up and repeat actions other than ACTION_DOWN return false, so only the press
                // is handled.
                if (event.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    // The branch returns whatever the fragment method returns, so whether UP is
                    // consumed depends on that method.
                    KeyEvent.KEYCODE_DPAD_UP -> if (reversed) fragment.requestFocusOnTab() else fragment.restorePendingSelection()
                    // DOWN is consumed without any action, which keeps focus from leaving the list
                    // downward.
                    KeyEvent.KEYCODE_DPAD_DOWN -> true
                    // LEFT is consumed even when there is no parent listener, so focus never moves
                    // left from here.
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        fragment.parentListener?.onZalvoLinRequestGuideFocus()
                        true
                    }

                    else -> false
                }
            }

            1 -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // A null target skips the refresh, and UP then falls through and returns
                        // false.
                        val holder = target as MoreInfoHolder?
                        if (holder != null) {
                            holder.activity.refreshPlaybackSource()
                            return true
                        }
                    }
                    // When reversed, RIGHT is consumed to block focus from moving right. Otherwise
                    // it returns false.
                    if (reversed && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) return true
                }
                false
            }

            // Kind 2 and all other kinds run the same steps as kind 1.
            2 -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        val holder = target as MoreInfoHolder?
                        if (holder != null) {
                            holder.activity.refreshPlaybackSource()
                            return true
                        }
                    }
                    if (reversed && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) return true
                }
                false
            }

            else -> {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        val holder = target as MoreInfoHolder?
                        if (holder != null) {
                            holder.activity.refreshPlaybackSource()
                            return true
                        }
                    }
                    if (reversed && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) return true
                }
                false
            }
        }
    }
}
