package app.navigation

import android.view.KeyEvent
import android.view.View

/**
 * Key listener of a card in a horizontal row of cards ([kind] 1, the more-info rows, [owner] the
 * screen's holder): on the row's last card ([isLast]) a right press is taken, so the focus stays
 * on the row instead of jumping to whatever view lies beyond it.
 */
class EdgeKeyListener(private val kind: Int, private val owner: Any?, private val isLast: Boolean) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (kind != 1) throw UnsupportedOperationException("EdgeKeyListener kind $kind is not written")
        return isLast && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN
    }
}
