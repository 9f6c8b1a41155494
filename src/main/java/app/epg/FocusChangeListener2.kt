/*
 * Applies focus visuals and focus callbacks for several list item types, with the integer kind
 * picking the branch and the untyped owner, holder and extra fields cast to what that branch
 * needs. Two constructors fix kind 0 for film cards and kind 1 for search result cards, while the
 * general one passes the kind through. On gaining focus a branch may enlarge posters, mark text
 * selected, or tell an adapter, EPG fragments or a selection callback which item is focused. On
 * losing focus the scaling and colour are undone.
 */
package app.epg

import android.content.Context
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.theme.ThemeColors
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import app.zalvolin.ItemSelectedAction
import app.zalvolin.ZalvoLinItem
import app.zalvolin.ZalvoLinViewHolder
import java.util.Locale

/**
 * Focus listener shared by several lists; [kind] selects which list's behaviour applies.
 */
class FocusChangeListener2(
    val kind: Int,
    val owner: Any,
    val position: Int,
    val holder: Any?,
    val extra: Any?,
) : View.OnFocusChangeListener {
    /**
     * Fixes kind 0; extra should be the bound item, so its index in the adapter's items can be
     * looked up on focus.
     */
    constructor(owner: FilmsAdapter, holder: MediaViewHolder, position: Int, extra: Any?) : this(
        0,
        owner,
        position,
        holder,
        extra
    )

    /**
     * Kind is passed in here, so this constructor can build any branch. Kind 2 takes the grid
     * channel holder as owner and its adapter as extra. Kinds 3 and above take a ZalvoLin holder.
     */
    constructor(owner: RecyclerView.ViewHolder, position: Int, holder: Any?, extra: Any?, kind: Int) : this(
        kind,
        owner,
        position,
        holder,
        extra
    )

    /**
     * Fixes kind 1; the arguments come in a different order from the primary constructor, with
     * extra before holder and position last.
     */
    constructor(owner: SearchResultAdapter, extra: Any?, holder: MediaCardViewHolder, position: Int) : this(
        1,
        owner,
        position,
        holder,
        extra
    )

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (this.kind) {
            0 -> {
                val adapter = this.owner as FilmsAdapter
                val mediaHolder = this.holder as MediaViewHolder
                val positionValue = mediaHolder.adapterPosition
                // adapterPosition is NO_POSITION while the holder has no current layout position,
                // so the position captured at construction is used instead; a holder built at 4
                // that now reports -1 yields 4.
                val finalPosition = if (positionValue == RecyclerView.NO_POSITION) this.position else positionValue
                String.format(Locale.getDefault(), "FocusChange: Pos=%d, HasFocus=%b", finalPosition, hasFocus)
                val items = adapter.items
                val context: Context = adapter.context
                val posterView = mediaHolder.thumbnailView
                val titleView: TextView? = mediaHolder.titleView
                val binding = this.extra
                if (hasFocus) {
                    // Gaining focus grows the poster to 110% over 200 ms; the else branch animates
                    // it back to 100% with the same duration and interpolator.
                    posterView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200L).setInterpolator(AccelerateDecelerateInterpolator()).start()
                    if (titleView != null) {
                        titleView.setSelected(true)
                        // The title takes the accent colour while focused and the primary text
                        // colour otherwise, both resolved through ThemeColors for the adapter's
                        // context.
                        titleView.setTextColor(ThemeColors.resolveColor(R.color.accent_color, context))
                        titleView.setVisibility(View.VISIBLE)
                    }
                    if (titleView != null && !titleView.isSelected) {
                        titleView.setSelected(false)
                        titleView.post(DispatchRunnable3(mediaHolder, 5))
                    }
                    val focusListener = adapter.focusListener
                    if (focusListener != null) {
                        // indexOf returns -1 when extra is not in items, the same value as
                        // NO_POSITION, so the holder-based position is used then; with items [a,
                        // b, c] and extra c, the listener gets 2.
                        val indexOf = items.indexOf(binding)
                        val finalPosition2 = if (indexOf != RecyclerView.NO_POSITION) indexOf else finalPosition
                        focusListener.onItemFocusChanged(finalPosition2, view, true)
                    }
                } else {
                    posterView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200L).setInterpolator(AccelerateDecelerateInterpolator()).start()
                    if (titleView != null) {
                        titleView.setSelected(false)
                        titleView.setTextColor(ThemeColors.resolveColor(R.color.text_primary, context))
                        titleView.setVisibility(View.VISIBLE)
                    }
                    val focusListener2 = adapter.focusListener
                    if (focusListener2 != null) {
                        val indexOf2 = items.indexOf(binding)
                        val finalPosition3 = if (indexOf2 != RecyclerView.NO_POSITION) indexOf2 else finalPosition
                        focusListener2.onItemFocusChanged(finalPosition3, view, false)
                    }
                }
            }
            1 -> {
                val adapter = this.owner as SearchResultAdapter
                val cardHolder = this.holder as MediaCardViewHolder
                val titleView2 = cardHolder.titleView
                // The title, subtitle and episode lines first take the focus state. On gaining
                // focus each is reset to unselected and gets a ViewActionRunnable2 of kind 2
                // posted to it, which runs after this callback returns.
                if (titleView2 != null) titleView2.isSelected = hasFocus
                val subtitleView = cardHolder.subtitleView
                if (subtitleView != null) subtitleView.isSelected = hasFocus
                val episodeView = cardHolder.episodeView
                if (episodeView != null) episodeView.isSelected = hasFocus
                val posterView2 = cardHolder.posterView
                if (hasFocus) {
                    if (titleView2 != null) {
                        titleView2.isSelected = false
                    }
                    if (titleView2 != null) {
                        titleView2.post(ViewActionRunnable2(titleView2, 2))
                    }
                    if (subtitleView != null) {
                        subtitleView.isSelected = false
                        subtitleView.post(ViewActionRunnable2(subtitleView, 2))
                    }
                    if (episodeView != null) {
                        episodeView.isSelected = false
                        episodeView.post(ViewActionRunnable2(episodeView, 2))
                    }
                    if (posterView2 != null) {
                        posterView2.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150L).start()
                    }
                } else {
                    if (posterView2 != null) {
                        posterView2.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start()
                    }
                }
                // These secondary text fields are left unselected whatever the focus state.
                cardHolder.yearView?.isSelected = false
                cardHolder.ratingView?.isSelected = false
                cardHolder.durationView?.isSelected = false
                cardHolder.infoText?.isSelected = false
                cardHolder.castView?.isSelected = false
                cardHolder.actionText?.isSelected = false
                cardHolder.extraText?.isSelected = false
                val overlayView = cardHolder.overlayView
                if (overlayView != null) {
                    // The overlay is shown only while the card has focus and is removed from
                    // layout otherwise.
                    val visibility = if (hasFocus) View.VISIBLE else View.GONE
                    overlayView.visibility = visibility
                }
                if (hasFocus) {
                    // Only gaining focus updates the adapter's focused position; losing focus
                    // leaves it at the last focused card.
                    adapter.setFocusedPosition(this.position)
                }
            }
            2 -> {
                val channelHolder = this.owner as GridChannelViewHolder
                val adapter = this.extra as GridChannelAdapter
                channelHolder.applyFocusState(hasFocus)
                Log.v("GridChannelAdapter", "Focus changed for position ${this.position}, hasFocus: $hasFocus")
                if (hasFocus) {
                    // holder carries the program schedule and may be null, in which case no
                    // fragment is told.
                    val program = this.holder as ProgramGuideSchedule?
                    if (program != null) {
                        val context = adapter.context
                        // Only a FragmentActivity context gives access to the fragment list. Every
                        // EpgFragment added directly to its supportFragmentManager receives the
                        // schedule, but one held as a child fragment is not reached.
                        if (context is FragmentActivity) {
                            val supportFragmentManager = context.supportFragmentManager
                            for (fragment in supportFragmentManager.fragments) {
                                if (fragment is EpgFragment) {
                                    fragment.onScheduleChanged(program)
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // Every kind other than 0, 1 or 2 lands here; the callback gets the item, the
                // position stored at construction and the holder's current binding adapter
                // position.
                val viewHolder = this.owner as ZalvoLinViewHolder
                val onItemFocused = this.holder as ItemSelectedAction
                val selectedItem = this.extra as ZalvoLinItem
                if (hasFocus) {
                    val adapterPosition2 = viewHolder.bindingAdapterPosition
                    val index = this.position
                    // Both positions must be valid, so an unbound holder reporting NO_POSITION
                    // skips the callback; losing focus never calls it.
                    if (index != RecyclerView.NO_POSITION && adapterPosition2 != RecyclerView.NO_POSITION) {
                        onItemFocused.invoke(selectedItem, index, adapterPosition2)
                    }
                }
            }
        }
    }
}
