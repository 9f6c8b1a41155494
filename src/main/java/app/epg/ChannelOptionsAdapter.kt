/*
 * Backs two kinds of ListView rows with one BaseAdapter, and `kind` picks how `source`, `items`
 * and `extra` are cast in every override. Kind 0 inflates recording-editor channel options, with a
 * title and a subtitle taken from two lambdas. Kind 1 shows subtitle-dialog rows of three layouts,
 * chosen by RowItem.type. In kind 1 only option rows are clickable, and a click goes to the
 * listener's activity.
 */
package app.epg

import android.view.LayoutInflater
import app.analytics.ChannelKeyListener
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.VideoPlayerActivity
import app.enums.EnumHelper

/**
 * Adapter partagé : 2 modes via `kind`.
 * 0 : options de chaîne de l'éditeur d'enregistrement (`source` = éléments, `items` = libellé, `extra` = sous-titre).
 * 1 : lignes du dialogue de sous-titres (`source` = inflater, `items` = lignes, `extra` = écouteur).
 */
class ChannelOptionsAdapter private constructor(
    val kind: Int,
    val source: Any,
    val items: Any,
    val extra: Any,
) : BaseAdapter() {

    /**
     * Kind 0 stores the label function in `items` and the subtitle function in `extra`, so their
     * casts in getView depend on this order.
     */
    constructor(items: List<*>, textOf: (Any?) -> String?, subtitleOf: (Any?) -> String?) : this(0, items, textOf, subtitleOf)

    /**
     * Kind 1 keeps a LayoutInflater built from the activity and reuses it for every row.
     */
    constructor(activity: VideoPlayerActivity, items: ArrayList<RowItem>, listener: FrameRateListener) : this(1, LayoutInflater.from(activity), items, listener)

    /**
     * Kind 0 counts `source` and kind 1 counts `items`, matching where each constructor put the
     * row list.
     */
    override fun getCount(): Int = when (kind) {
        0 -> (source as List<*>).size
        else -> (items as ArrayList<*>).size
    }

    override fun getItem(position: Int): Any? = when (kind) {
        0 -> (source as List<*>)[position]
        else -> (items as ArrayList<*>)[position]
    }

    override fun getItemId(position: Int): Long = when (kind) {
        0 -> position.toLong()
        else -> position.toLong()
    }

    override fun getViewTypeCount(): Int = when (kind) {
        // Kind 1 declares as many view types as EnumHelper.kindValues(3) returns. Every ordinal
        // that getItemViewType returns must fall below this count.
        1 -> EnumHelper.kindValues(3).size
        else -> super.getViewTypeCount()
    }

    override fun getItemViewType(position: Int): Int = when (kind) {
        1 -> EnumHelper.ordinal((items as ArrayList<RowItem>)[position].type)
        else -> super.getItemViewType(position)
    }

    /**
     * Only rows of type 3 are enabled. Because areAllItemsEnabled is false, the ListView checks
     * this for each row, so headers, info rows and any other type cannot be selected.
     */
    override fun isEnabled(position: Int): Boolean = when (kind) {
        1 -> (items as ArrayList<RowItem>)[position].type == 3
        else -> super.isEnabled(position)
    }

    override fun areAllItemsEnabled(): Boolean = when (kind) {
        1 -> false
        else -> super.areAllItemsEnabled()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = when (kind) {
        0 -> {
            // A recycled view is reused as is, but its layout params are reset on every call.
            val itemView = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_recording_editor_channel_option, parent, false)

            itemView.layoutParams = AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )

            val title = itemView.findViewById<TextView>(R.id.tvRecordingEditorChannelOptionTitle)
            val subtitle = itemView.findViewById<TextView>(R.id.tvRecordingEditorChannelOptionSubtitle)
            val option = (source as List<*>)[position]

            val label = (items as (Any?) -> String?)(option)
            // The subtitle is dropped when it is null, blank, or equal to the label. For example,
            // label "HD" with subtitle "HD" shows only the title.
            val detail = (extra as (Any?) -> String?)(option)?.takeIf {
                it.isNotBlank() && it != label
            }

            title.text = label
            subtitle.text = detail.orEmpty()
            subtitle.isVisible = !detail.isNullOrBlank()

            itemView
        }

        else -> {
            val row = (items as ArrayList<RowItem>)[position]

            // Types de ligne : 1 en-tête, 2 information, sinon option sélectionnable.
            when (row.type) {
                1 -> {
                    // The ListView passes back only a convertView of the same view type, so a
                    // reused view has the header layout.
                    val v = convertView ?: (source as LayoutInflater).inflate(R.layout.item_subtitle_dialog_header, parent, false)
                    val divider = v.findViewById<View?>(R.id.subtitleDialogHeaderDivider)
                    // The divider is hidden only on the very first row.
                    divider?.isVisible = (position != 0)
                    // Header and info rows lose any click listener and focus, so they never react
                    // to D-pad or touch.
                    v.setOnClickListener(null as View.OnClickListener?)
                    v.isClickable = false
                    v.isFocusable = false
                    v.findViewById<TextView>(R.id.subtitleDialogHeader).text = row.text
                    v
                }
                2 -> {
                    val v = convertView ?: (source as LayoutInflater).inflate(R.layout.item_subtitle_dialog_info, parent, false)
                    v.setOnClickListener(null as View.OnClickListener?)
                    v.isClickable = false
                    v.isFocusable = false
                    v.findViewById<TextView>(R.id.subtitleDialogInfo).text = row.text
                    v
                }
                else -> {
                    // Any row type other than 1 or 2 uses the option layout here, even though
                    // isEnabled allows only type 3.
                    val v = convertView ?: (source as LayoutInflater).inflate(R.layout.item_subtitle_dialog_option, parent, false)
                    val label = v.findViewById<TextView>(R.id.subtitleDialogOptionLabel)
                    val check = v.findViewById<ImageView>(R.id.subtitleDialogOptionCheckmark)
                    label.text = row.text
                    // The checkmark mirrors row.enabled, which marks the current choice.
                    check.isVisible = row.enabled
                    v.isClickable = true
                    v.isFocusable = true
                    // A click passes the row to handleSubtitleAction on the listener's activity.
                    v.setOnClickListener { (extra as FrameRateListener).activity.handleSubtitleAction(row) }
                    v.setOnKeyListener(ChannelKeyListener(this, row, 17))
                    v
                }
            }
        }
    }
}
