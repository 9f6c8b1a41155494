/*
 * Re-applies the fragment's text refresh to a description view whenever the view it is attached to
 * changes layout.
 */
package app.epg

import android.view.View
import android.widget.TextView
import com.albevo.wave_iptv.EpgFragment

class DescriptionLayoutListener(
    private val fragment: EpgFragment,
    private val descriptionView: TextView
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        dl: Int,
        dt: Int,
        dr: Int,
        db: Int
    ) {
        // Runs on every layout change, whatever the old and new bounds are.
        EpgFragment.refreshTextView(descriptionView)
    }
}
