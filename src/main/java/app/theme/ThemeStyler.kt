package app.theme

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.TextView
import com.albevo.wave_iptv.R

/**
 * Text made safe for a file name: characters that file systems refuse become "_". Also paints
 * dialog surfaces, cards and buttons in the colours of the current theme (theme attributes
 * resolved through ThemeColors), with a distinct focused state for D-pad navigation.
 */
object ThemeStyler {
    private val UNSAFE = Regex("[\\\\/:*?\"<>|\\p{Cntrl}]")

    @JvmStatic
    fun sanitize(text: String?): String = text.orEmpty().replace(UNSAFE, "_").trim()

    private fun color(view: View, attr: Int): Int = ThemeColors.resolveThemeColor(attr, view.context)

    private fun rounded(view: View, fill: Int, strokeColor: Int, radiusDp: Float): GradientDrawable {
        val density = view.resources.displayMetrics.density
        return GradientDrawable().apply {
            setColor(fill)
            cornerRadius = radiusDp * density
            if (strokeColor != 0) setStroke((2 * density).toInt(), strokeColor)
        }
    }

    private fun focusable(focused: GradientDrawable, normal: GradientDrawable): StateListDrawable =
        StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_focused), focused)
            addState(intArrayOf(android.R.attr.state_pressed), focused)
            addState(intArrayOf(), normal)
        }

    /** A dialog panel: the glass background with rounded corners. */
    @JvmStatic
    fun styleSurface(view: View?) {
        if (view == null) return
        view.background = rounded(view, color(view, R.attr.waveColorGlassBackground), 0, 16f)
    }

    /** A card: card background, accent outline and focused fill when focused. */
    @JvmStatic
    fun styleCard(view: View?) {
        if (view == null) return
        view.background = focusable(
            rounded(view, color(view, R.attr.waveColorSettingsCardFocused), color(view, R.attr.waveColorAccent), 12f),
            rounded(view, color(view, R.attr.waveColorCardBackground), 0, 12f)
        )
    }

    /** The main action: accent fill, white text; brighter outline when focused. */
    @JvmStatic
    fun stylePrimaryButton(button: TextView?) {
        if (button == null) return
        val accent = color(button, R.attr.waveColorAccent)
        button.background = focusable(rounded(button, accent, Color.WHITE, 10f), rounded(button, accent, 0, 10f))
        button.setTextColor(Color.WHITE)
    }

    /** A secondary action: transparent until focused, text in the given colour attribute. */
    @JvmStatic
    fun styleSecondaryButton(button: TextView?, textColorAttr: Int) {
        if (button == null) return
        button.background = focusable(
            rounded(button, color(button, R.attr.waveColorGlassFocused), color(button, R.attr.waveColorAccent), 10f),
            rounded(button, Color.TRANSPARENT, 0, 10f)
        )
        applyTextColor(button, textColorAttr)
    }

    /** Text in the given colour attribute, white when focused. */
    @JvmStatic
    fun applyTextColor(view: TextView?, textColorAttr: Int) {
        if (view == null) return
        view.setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
                intArrayOf(Color.WHITE, color(view, textColorAttr))
            )
        )
    }
}
