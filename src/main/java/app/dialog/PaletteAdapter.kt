/*
 * Builds the rows of a colour picker list, one per option: a TextView with the option's label in
 * the theme's primary text colour and, when the option has a hex value, a round swatch at its
 * start. A recycled TextView is reused, and item ids are the positions.
 */
package app.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.customgroups.ColorOption
import app.theme.ThemeColors
import com.albevo.wave_iptv.R

/**
 * Rows of the group colour dialog: a round swatch (none for the "no colour" option) and the
 * colour's name.
 */
class PaletteAdapter(
    private val context: Context,
    private val themeContext: Context,
    private val colors: List<ColorOption>,
) : BaseAdapter() {
    override fun getCount(): Int = colors.size

    override fun getItem(position: Int): Any = colors[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val option = colors[position]
        val density = context.resources.displayMetrics.density
        // Padding, gravity and focus are set only on a fresh row. Each call sets the text, colour
        // and swatch again, so a recycled row shows no earlier option.
        val row = convertView as? TextView ?: TextView(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            val pad = (12 * density).toInt()
            setPadding(pad * 2, pad, pad * 2, pad)
            compoundDrawablePadding = pad
            isFocusable = false
        }
        row.text = context.getString(option.labelRes)
        row.setTextColor(ThemeColors.resolveColor(R.color.text_primary, themeContext))
        val size = (18 * density).toInt()
        // At density 2.0 the swatch is 36 px square. A null hex gives no drawable, and the call
        // below then removes any swatch left on a recycled row.
        val swatch = if (option.hex == null) null else GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor(option.hex))
            setSize(size, size)
        }
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(swatch, null, null, null)
        return row
    }
}
