/*
 * Routes D-pad keys from a row of EPG header buttons. Each key goes first to the fragment's
 * handleDpadKey, and only ACTION_DOWN events that it leaves unhandled go on. Those move focus
 * between the primary button, the prev/next buttons, the secondary group and the guide grid or
 * list. mode picks one of three variants of this routing. Returning true consumes the key, while
 * false lets default focus search act.
 */
package app.epg

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import com.albevo.wave_iptv.EpgFragment

class ButtonKeyListener(private val fragment: EpgFragment, private val primaryButton: Button?, private val secondaryGroup: View?, private val tertiaryPrev: Button?, private val tertiaryNext: Button?, private val mode: Int) : View.OnKeyListener {

    /**
     * This constructor takes secondaryGroup before primaryButton, unlike the primary constructor,
     * and always uses mode 1.
     */
    constructor(fragment: EpgFragment, secondaryGroup: View?, primaryButton: Button?, tertiaryPrev: Button?, tertiaryNext: Button?) :
        this(fragment, primaryButton, secondaryGroup, tertiaryPrev, tertiaryNext, 1)

    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        when (mode) {

            0 -> {
                // handleDpadKey sees both down and up events. Past this point, only down events
                // are handled.
                if (fragment.handleDpadKey(keyCode, event!!)) return true
                if (event.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        primaryButton?.requestFocus()
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        // In grid view with a disabled secondary group, RIGHT focuses prev if
                        // visible, else next. The key is consumed even when neither is visible.
                        if (fragment.viewMode == ProgramGuideViewMode.GRID && secondaryGroup != null && !secondaryGroup.isEnabled) {
                            if (tertiaryPrev != null && tertiaryPrev.visibility == View.VISIBLE) tertiaryPrev.requestFocus()
                            else if (tertiaryNext != null && tertiaryNext.visibility == View.VISIBLE) tertiaryNext.requestFocus()
                            return true
                        }
                        return false
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        (if (fragment.viewMode == ProgramGuideViewMode.GRID) fragment.programGuideGrid else fragment.listView())?.requestFocus()
                    }
                    // UP is consumed with no action, which keeps focus from leaving upward.
                    KeyEvent.KEYCODE_DPAD_UP -> {

                    }
                    else -> return false
                }
                return true
            }

            1 -> {
                if (fragment.handleDpadKey(keyCode, event!!)) return true
                if (event.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // In mode 1, LEFT moves to the primary button only in the disabled-grid
                        // case; otherwise the default handling runs.
                        if (fragment.viewMode == ProgramGuideViewMode.GRID && secondaryGroup != null && !secondaryGroup.isEnabled) {
                            primaryButton?.requestFocus()
                            return true
                        }
                        return false
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (fragment.viewMode == ProgramGuideViewMode.GRID && secondaryGroup != null && !secondaryGroup.isEnabled) {
                            if (tertiaryPrev != null && tertiaryPrev.visibility == View.VISIBLE) tertiaryPrev.requestFocus()
                            else if (tertiaryNext != null && tertiaryNext.visibility == View.VISIBLE) tertiaryNext.requestFocus()
                            return true
                        }
                        // Outside that case, RIGHT prefers next and falls back to prev. For
                        // example, with next GONE and prev VISIBLE, prev gets focus and true is
                        // returned; with neither visible, false is returned.
                        if (tertiaryNext == null || tertiaryNext.visibility != View.VISIBLE) {
                            val target = if (tertiaryPrev != null && tertiaryPrev.visibility == View.VISIBLE) tertiaryPrev else null
                            if (target == null) return false
                            target.requestFocus()
                            return true
                        }
                        tertiaryNext.requestFocus()
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        (if (fragment.viewMode == ProgramGuideViewMode.GRID) fragment.programGuideGrid else fragment.listView())?.requestFocus()
                    }
                    KeyEvent.KEYCODE_DPAD_UP -> {

                    }
                    else -> return false
                }
                return true
            }

            else -> {
                if (fragment.handleDpadKey(keyCode, event!!)) return true
                if (event.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP   -> {  }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        (if (fragment.viewMode == ProgramGuideViewMode.GRID) fragment.programGuideGrid else fragment.listView())?.requestFocus()
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        primaryButton?.requestFocus()
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (fragment.viewMode == ProgramGuideViewMode.GRID && secondaryGroup != null && !secondaryGroup.isEnabled) {
                            if (tertiaryPrev != null && tertiaryPrev.visibility == View.VISIBLE) tertiaryPrev.requestFocus()
                            else if (tertiaryNext != null && tertiaryNext.visibility == View.VISIBLE) tertiaryNext.requestFocus()
                            return true
                        }
                        // This mode's fallback for RIGHT focuses the secondary group, and the key
                        // is consumed even if that group is null.
                        secondaryGroup?.requestFocus()
                    }
                    else -> return false
                }
                return true
            }
        }
    }
}
