package app.input

import android.view.KeyEvent
import android.view.View

/** Receives the key events of a screen before its views do; true when the event was handled. */
interface KeyEventListener {
    fun onKeyEvent(v: View, event: KeyEvent): Boolean
}
