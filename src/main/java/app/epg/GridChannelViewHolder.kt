/*
 * Fills one grid-mode guide card from a SimpleChannel and its current ProgramGuideSchedule:
 * bindChannelName sets the label, bind sets the title, time range, live dot and progress bar, and
 * applyFocusState drives the activated background and scrolling. The name scrolls on focus only
 * when setNameWrapped(false) has chosen the one-line marquee mode.
 */
package app.epg

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One channel card of the guide's grid mode: logo, name (numbered when the adapter shows
 * numbers) and the programme on air with its time and progress.
 */
class GridChannelViewHolder(@JvmField val adapter: GridChannelAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    val channelCardRoot: View = itemView.findViewById(R.id.channel_card_root)
    val channelLogoContainer: View = itemView.findViewById(R.id.channel_logo_container)
    val channelLogo: ImageView = itemView.findViewById(R.id.channel_logo)
    val channelName: TextView = itemView.findViewById(R.id.channel_name)
    val programTitle: TextView = itemView.findViewById(R.id.program_title)
    val programTime: TextView = itemView.findViewById(R.id.program_time)
    val programProgress: ProgressBar = itemView.findViewById(R.id.program_progress)
    val liveIndicator: View = itemView.findViewById(R.id.live_indicator)

    /** Two-line names wrap and end with an ellipsis; one-line names scroll while focused. */
    fun setNameWrapped(twoLines: Boolean) {
        channelName.isSingleLine = !twoLines
        channelName.maxLines = if (twoLines) 2 else 1
        channelName.ellipsize = if (twoLines) TextUtils.TruncateAt.END else TextUtils.TruncateAt.MARQUEE
    }

    fun bindChannelName(item: ListItem, position: Int, fallbackRes: Int) {
        val context = itemView.context
        // The cast assumes every item bound here is a SimpleChannel; a blank name, empty or
        // whitespace only, falls back to the fallbackRes string.
        val name = (item as SimpleChannel).name.toString().ifBlank { context.getString(fallbackRes) }
        // Numbering is one-based, so position 0 shows as 1 and position 4 as 5; a negative
        // position shows the bare name.
        channelName.text = if (adapter.showChannelNumbers && position >= 0) {
            context.getString(R.string.epg_channel_numbered_name, position + 1, name)
        } else {
            name
        }
    }

    /** Shows [schedule] as the programme on air; a gap or no schedule shows "no information". */
    fun bind(item: ListItem, schedule: ProgramGuideSchedule?) {
        val context = itemView.context
        if (schedule == null || schedule.isGap) {
            programTitle.text = context.getString(R.string.programguide_no_info)
            programTime.visibility = View.GONE
            programProgress.visibility = View.GONE
            liveIndicator.visibility = View.GONE
            return
        }
        // A schedule with a null or empty title still shows its time and progress; only the title
        // falls back to no-info.
        programTitle.text = schedule.displayTitle?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.programguide_no_info)
        // Built on every bind in the device locale as 24-hour time, so a 9:05 pm start shows as
        // 21:05.
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        programTime.text = "${format.format(Date(schedule.startsAtMillis))} - ${format.format(Date(schedule.endsAtMillis))}"
        programTime.visibility = View.VISIBLE
        val now = System.currentTimeMillis()
        // Start is inclusive and end exclusive, so at exactly endsAtMillis the programme is no
        // longer live.
        val live = now >= schedule.startsAtMillis && now < schedule.endsAtMillis
        liveIndicator.visibility = if (live) View.VISIBLE else View.GONE
        if (live && schedule.endsAtMillis > schedule.startsAtMillis) {
            val elapsed = now - schedule.startsAtMillis
            // Percent elapsed in Long arithmetic: a 60-minute show 15 minutes in gives
            // 900000*100/3600000 = 25; coerceIn keeps the bar within 0..100.
            programProgress.progress = ((elapsed * 100) / (schedule.endsAtMillis - schedule.startsAtMillis)).toInt().coerceIn(0, 100)
            programProgress.visibility = View.VISIBLE
        } else {
            programProgress.visibility = View.GONE
        }
    }

    /** A focused card is activated (its background shows it) and its texts scroll. */
    fun applyFocusState(focused: Boolean) {
        itemView.isActivated = focused
        channelName.isSelected = focused
        programTitle.isSelected = focused
    }
}
