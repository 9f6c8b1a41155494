package app.dialog

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import androidx.core.graphics.ColorUtils
import app.database2.ItemBackgroundCache
import app.theme.IntPair

/**
 * Drawable helpers of the guide's themed cells, and the cells' shared background cache with the
 * theme key it was built for.
 */
object DialogHelper {
    @JvmField var cachedKey: IntPair? = null
    @JvmField var cachedBackground: ItemBackgroundCache? = null

    /** [color] with its alpha replaced by [alpha] (0-255). */
    @JvmStatic
    fun colorWithAlpha(color: Int, alpha: Int): Int = ColorUtils.setAlphaComponent(color, alpha.coerceIn(0, 255))

    /**
     * A rounded cell of [radiusDp] corners filled with the [gradient] colours, edged with
     * [borderColor] (none when 0) and washed over with [overlayColor] (none when 0).
     */
    @JvmStatic
    fun buildStateDrawable(gradient: IntArray, borderColor: Int, radiusDp: Float, overlayColor: Int): Drawable {
        val fill = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientOf(gradient)).apply {
            cornerRadius = radiusDp * density()
            if (borderColor != 0) setStroke(strokeWidth(), borderColor)
        }
        if (overlayColor == 0) return fill
        val overlay = GradientDrawable().apply {
            cornerRadius = radiusDp * density()
            setColor(overlayColor)
        }
        return LayerDrawable(arrayOf<Drawable>(fill, overlay))
    }

    /**
     * A cell background by state: focused shows [selected] with [selectedBorder] and
     * [focusOverlay], activated or selected shows [selected] with [hoverColor], a future program
     * shows [future], and any other cell [base] with [idleBorder].
     */
    @JvmStatic
    fun buildLayerDrawable(
        base: IntArray, future: IntArray, selected: IntArray,
        idleBorder: Int, selectedBorder: Int, hoverColor: Int, focusOverlay: Int
    ): StateListDrawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_focused), buildStateDrawable(selected, selectedBorder, 4f, focusOverlay))
        addState(intArrayOf(android.R.attr.state_activated), buildStateDrawable(selected, idleBorder, 4f, hoverColor))
        addState(intArrayOf(android.R.attr.state_selected), buildStateDrawable(selected, idleBorder, 4f, hoverColor))
        addState(intArrayOf(com.albevo.wave_iptv.R.attr.state_is_future), buildStateDrawable(future, idleBorder, 4f, 0))
        addState(intArrayOf(), buildStateDrawable(base, idleBorder, 4f, 0))
    }

    private fun gradientOf(colors: IntArray): IntArray = when (colors.size) {
        0 -> intArrayOf(0, 0)
        1 -> intArrayOf(colors[0], colors[0])
        else -> colors
    }

    private fun density(): Float = android.content.res.Resources.getSystem().displayMetrics.density

    private fun strokeWidth(): Int = maxOf(1, (1.5f * density()).toInt())

    /**
     * Shows [config] as an alert over [activity]: a button is added only when it has a text, and
     * its action runs after the dialog closes. Nothing is shown for a finishing activity.
     */
    @JvmStatic
    fun showAlert(activity: android.app.Activity, config: AlertDialogConfig): android.app.AlertDialog? {
        if (activity.isFinishing) return null
        val builder = android.app.AlertDialog.Builder(activity)
            .setTitle(config.title)
            .setMessage(config.message)
            .setCancelable(config.cancelable)
        if (config.iconRes != 0) builder.setIcon(config.iconRes)
        config.positiveText?.let { text -> builder.setPositiveButton(text) { _, _ -> config.positiveAction?.run() } }
        config.negativeText?.let { text -> builder.setNegativeButton(text) { _, _ -> config.negativeAction?.run() } }
        return builder.show()
    }
}
