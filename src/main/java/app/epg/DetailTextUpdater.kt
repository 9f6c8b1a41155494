package app.epg

import android.widget.TextView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

/** Affiche les métadonnées et la description du programme dans le panneau de détail du guide. */
class DetailTextUpdater(
    private val textView: TextView?,
    private val metadata: String,
    private val fragment: EpgFragment,
    private val description: String?
) : Runnable {

    /**
     * Both views may be absent, and any null view is skipped.
     */
    override fun run() {
        textView?.text = metadata
        // The description view is looked up on every run because the fragment view can be
        // recreated.
        val descriptionView =
            fragment.view?.findViewById<TextView>(R.id.programguide_detail_description)
        descriptionView?.text = description
        // The layout is applied after the text is set, so it works with the new content.
        EpgFragment.applyScrollableViewLayout(descriptionView)
    }
}
