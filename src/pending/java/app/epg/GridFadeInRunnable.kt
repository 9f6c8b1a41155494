package app.epg

import android.view.View
import android.widget.ViewSwitcher
import com.albevo.wave_iptv.ProgramGuideFragment

/**
 * Blendet das Raster aus, setzt es auf den Versatz zurueck und bereitet das Layout vor.
 * @param grid Sichtgruppe fuer die Grid-Ansicht.
 * @param offsetY Vertikaler Versatz, auf den das Raster gesetzt wird.
 * @param fragment Fragment fuer UI- oder Lifecycle-Zugriff.
 * @param expanded An setupSubtitleLayout weitergereichtes Flag.
 */
internal class GridFadeInRunnable(
    private val grid: ViewSwitcher,
    private val offsetY: Float,
    private val fragment: ProgramGuideFragment,
    private val expanded: Boolean
) : Runnable {
    /**
     * The grid is hidden, shifted to the offset and made fully transparent, ready for a later
     * fade-in.
     */
    override fun run() {
        this.grid.visibility = View.INVISIBLE
        this.grid.translationY = this.offsetY
        this.grid.alpha = 0.0f
        // The pending binding flag is set before the subtitle layout is set up.
        this.fragment.pendingLayoutBinding = true
        this.fragment.setupSubtitleLayout(this.expanded)
        // The progress indicator is hidden only after the first focus has already been applied.
        if (this.fragment.firstFocusApplied) {
            this.fragment.applyHideProgressRunnable()
        }
    }
}
