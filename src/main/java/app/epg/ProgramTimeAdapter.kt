/*
 * Adapter for the guide's time header row. setTimeRange splits a time window into half-hour slots.
 * onBindViewHolder labels each slot with its start time in displayZone and sizes it in pixels in
 * proportion to its length. Nothing is shown until setTimeRange is called, because itemCount
 * starts at 0. The formatter is cached between binds and rebuilt only when the pattern, locale or
 * zone changes. The first slot is shifted left by the column offset.
 */
package app.epg

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.albevo.wave_iptv.R
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class ProgramTimeAdapter(res: Resources, private val displayZone: ZoneId) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val slotDurationMillis: Long = TimeUnit.MINUTES.toMillis(30)

        private var rowNegativeMarginPx: Int = 0
    }

    private var cachedFormatter: DateTimeFormatter? = null

    /**
     * The pattern string the cached formatter was built with; it is compared on each bind.
     */
    private var cachedLanguage: String? = null

    private var cachedLocale: Locale? = null

    private var cachedZone: ZoneId? = null

    /** Width of one hour of the guide in pixels; a slot is as wide as its share of it. */
    private var widthPerHourPx: Int = 0

    private var firstColumnOffsetPx: Int = 0

    private var startTimeMillis: Long = 0L

    private var itemCount: Int = 0

    /**
     * Long.MAX_VALUE until setTimeRange runs; slot ends are clamped to it.
     */
    private var endTimeMillis: Long = Long.MAX_VALUE

    init {
        // Shared across instances, so the resource is read only while the stored value is still 0.
        if (rowNegativeMarginPx == 0) {
            rowNegativeMarginPx =
                abs(res.getDimensionPixelOffset(R.dimen.programguide_time_row_negative_margin))
        }
        widthPerHourPx = res.getDimensionPixelSize(R.dimen.programguide_table_width_per_hour)
        res.getDimensionPixelSize(R.dimen.programguide_channel_column_width)
    }

    fun setTimeRange(offsetPx: Int, startMillis: Long, endMillis: Long) {
        val prev = itemCount
        startTimeMillis = startMillis
        firstColumnOffsetPx = offsetPx
        endTimeMillis = endMillis
        // One slot per started half hour of the range
        itemCount = if (endMillis <= startMillis) {
            0
        } else {
            // Ceiling division: a 70-minute range gives (70 min + 30 min − 1 ms) / 30 min = 3
            // slots, the last one 10 minutes long. An empty or reversed range gives 0.
            max(0, ((endMillis - startMillis + slotDurationMillis - 1) / slotDurationMillis).toInt())
        }
        val current = itemCount
        // A changed count or an empty range rebinds everything. An unchanged count rebinds every
        // position, since the start time or offset may still have moved.
        if (prev != current || current <= 0) {
            notifyDataSetChanged()
        } else {
            notifyItemRangeChanged(0, current)
        }
    }

    override fun getItemCount(): Int = itemCount

    override fun getItemViewType(position: Int): Int = R.layout.programguide_item_time

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val timeHolder = holder as TimeRowViewHolder
        // A bind with no slots hides the view instead of labelling it.
        if (itemCount == 0) {
            holder.itemView.visibility = View.GONE
            return
        }
        holder.itemView.visibility = View.VISIBLE
        val slotStartMillis = startTimeMillis + position * slotDurationMillis
        // Only the last slot can be short. For a 10:00–11:10 range, position 2 spans 11:00–11:10.
        val slotEndMillis = min(slotStartMillis + slotDurationMillis, endTimeMillis)
        val instant = Instant.ofEpochMilli(slotStartMillis)
        val zoned = ZonedDateTime.ofInstant(instant, displayZone)
        val pattern = AppUtils.getTimeFormatPattern(holder.itemView.context)
        val locale = Locale.getDefault()
        var formatter = cachedFormatter
        // Rebuilt only when the pattern, default locale or zone differs from the last build, so a
        // change shows up on the next bind.
        if (formatter == null || cachedLanguage != pattern || cachedLocale != locale || cachedZone != displayZone) {
            formatter = DateTimeFormatter.ofPattern(pattern).withLocale(locale).withZone(displayZone)
            cachedLanguage = pattern
            cachedLocale = locale
            cachedZone = displayZone
            cachedFormatter = formatter
        }
        val formattedTime = formatter!!.format(zoned)
        val textView = timeHolder.itemView as TextView
        textView.text = formattedTime
        val scale = AppUtils.getUiTextScale(timeHolder.itemView.context)
        AppUtils.applyScaledTextSize(textView, scale, 4)
        val layoutParams = textView.layoutParams as RecyclerView.LayoutParams
        // At 600 px per hour, a full slot is 300 px and a 10-minute last slot is 100 px.
        val targetWidth = durationPx(max(0L, slotEndMillis - slotStartMillis))
        val baseHeight = textView.resources.getDimensionPixelSize(R.dimen.programguide_time_row_height)
        val scaledHeight = AppUtils.scaleDimension(scale, baseHeight)
        var updatedWidth = false
        // At least 1 px, so a zero-length slot still has a positive width.
        val width = max(1, targetWidth)
        if (layoutParams.width != width) {
            layoutParams.width = width
            updatedWidth = true
        }
        if (scaledHeight > 0 && layoutParams.height != scaledHeight) {
            layoutParams.height = scaledHeight
            updatedWidth = true
        }
        // Only the first slot is pulled left, by the offset from setTimeRange; every other slot
        // has a zero start margin.
        val marginStart = if (position == 0) -firstColumnOffsetPx else 0
        if (layoutParams.marginStart != marginStart) {
            layoutParams.marginStart = marginStart
            updatedWidth = true
        }
        // Layout params are reassigned only when width, height or margin changed, which avoids a
        // layout request on every bind.
        if (updatedWidth) {
            textView.layoutParams = layoutParams
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return TimeRowViewHolder(view)
    }

    /** Pixels that [durationMillis] of the guide takes. */
    private fun durationPx(durationMillis: Long): Int =
        (durationMillis * widthPerHourPx / TimeUnit.HOURS.toMillis(1)).toInt()

    /** A time slot of the header row: the item view is its text view. */
    class TimeRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
