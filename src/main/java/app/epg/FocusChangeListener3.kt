/*
 * Routes focus changes from many screens through one listener type, where kind decides how target
 * and payload are cast and what happens. Several kinds keep list state in step with focus: they
 * set an adapter focus flag, move its selected position and debounce a pending action on the
 * adapter's handler, so only a row that keeps focus for 500 ms fires it. Edit-text kinds use a
 * one-slot Runnable array as payload to cancel or schedule a delayed step after focus loss. Other
 * kinds restyle views, update help text or pass the focused item to its screen.
 */
package app.epg

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.m_2
import androidx.activity.o_2
import androidx.core.widget.NestedScrollView
import app.customgroups.FocusRunnable
import app.guide.GuideCallback
import app.theme.ThemeColors
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.firestore.local.t_2
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EPGGuideActivity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.zalvolin.ZalvoLinFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment
import kotlin.jvm.internal.Ref
import obrafen.ui.DelayedFocusRunnable as CredentialsFocusRunnable

// Focus listener shared by several screens; kind selects which handling runs.
class FocusChangeListener3(val target: Any?, val payload: Any?, val kind: Int) : View.OnFocusChangeListener {
    /**
     * Each branch casts target and payload to fixed types, so a listener built with a mismatched
     * kind throws ClassCastException on its first focus change.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (this.kind) {
            0 -> {
                // Kind 0: channel list row; target is its ChannelNavAdapter and payload the row's
                // ChannelViewHolder.
                val channelListAdapter = this.target as ChannelNavAdapter
                // The adapter focus flag is raised before the row's selection state below is
                // computed; on loss it is cleared directly only when the adapter has no recycler.
                if (hasFocus) {
                    channelListAdapter.setFocusState(true)
                }
                val viewHolder = payload as ChannelViewHolder
                val position = viewHolder.bindingAdapterPosition
                viewHolder.itemView.isSelected = channelListAdapter.isItemSelected(position)
                val itemIcon = viewHolder.titleView
                val handler = channelListAdapter.handler
                if (hasFocus) {
                    if (channelListAdapter.activity == null) return
                    val position2 = viewHolder.bindingAdapterPosition
                    // -1 is RecyclerView.NO_POSITION, a row not bound to the adapter; then only
                    // the selection state above has changed.
                    if (position2 != -1) {
                        channelListAdapter.setSelectedPosition(position2, false)
                        val entity = channelListAdapter.getEntity(position2) as ChaineTVEntity?
                        if (entity != null) {
                            // The previous row's pending runnable is cancelled before the new one
                            // is posted, so each focus move restarts the 500 ms wait. Focusing
                            // rows 3, 4 and 5 within 200 ms of each other leaves only row 5's
                            // runnable queued.
                            val runnable3 = channelListAdapter.pendingRunnable
                            if (runnable3 != null) {
                                handler.removeCallbacks(runnable3)
                                channelListAdapter.pendingRunnable = null
                            }
                            val runnable4 = o_2(channelListAdapter, entity, position2, 4)
                            channelListAdapter.pendingRunnable = runnable4
                            handler.postDelayed(runnable4, 500)
                        }
                        itemIcon.isSelected = true
                        return
                    }
                    return
                }
                // Losing focus cancels the pending runnable too, so a row left before 500 ms pass
                // runs nothing.
                itemIcon.isSelected = false
                val runnable5 = channelListAdapter.pendingRunnable
                if (runnable5 != null) {
                    handler.removeCallbacks(runnable5)
                    channelListAdapter.pendingRunnable = null
                }
                val recyclerView = channelListAdapter.recyclerView
                // Without a recycler the focus flag is cleared at once. Otherwise the work is
                // posted to the recycler's message queue and runs after this focus change has
                // finished dispatching.
                if (recyclerView == null) {
                    channelListAdapter.setFocusState(false)
                } else {
                    recyclerView.post(m_2(channelListAdapter, 25))
                }
            }
            1 -> {
                // Kind 1: on gaining focus it only shows the default channel-visibility help text;
                // losing focus leaves the text as it is.
                val visibilityAdapter = target as SelectionListAdapter
                if (hasFocus) {
                    val fragment = visibilityAdapter.listener as ChannelVisibilityManagementFragment?
                    if (fragment != null) {
                        (payload as TabViewHolder).bindingAdapterPosition
                        fragment.setHelpText(R.string.help_channel_visibility_default)
                    }
                }
            }
            2 -> {
                // Kind 2: payload is a one-element array holding the delayed runnable scheduled
                // when the field last lost focus.
                val fragment = target as EpgChannelAssignmentEditorFragment
                val dispatchRunnable2 = payload as Array<Runnable?>
                if (hasFocus) {
                    // Regaining focus within the 120 ms window cancels the pending loss step and
                    // empties the slot, so that step never runs.
                    val dispatchRunnable = dispatchRunnable2[0]
                    if (dispatchRunnable != null) {
                        view!!.removeCallbacks(dispatchRunnable)
                        dispatchRunnable2[0] = null
                    }
                    val editText2 = view as EditText
                    // Moves the caret to the end of the current text; the cursor is hidden again
                    // afterwards.
                    editText2.isCursorVisible = true
                    if (editText2.text != null) {
                        editText2.setSelection(editText2.getText().length)
                    }
                    editText2.isCursorVisible = false
                    return
                }
                val dispatchRunnable3 = dispatchRunnable2[0]
                if (dispatchRunnable3 != null) {
                    view!!.removeCallbacks(dispatchRunnable3)
                }
                // The new step replaces whatever the slot held, so at most one loss step per field
                // is queued; view must be non-null here or the !! throws.
                val focusRequestRunnable2 = FocusRequestRunnable2(fragment, view, 1)
                dispatchRunnable2[0] = focusRequestRunnable2
                view!!.postDelayed(focusRequestRunnable2, 120)
            }
            3 -> {
                // Kind 3: episode card. Focus turns the title to the accent colour and scales the
                // card to 103.5% over 150 ms; losing focus reverses both.
                val episodeAdapter = target as EpisodeAdapter
                val episodeViewHolder = payload as FilmViewHolder
                if (hasFocus) {
                    episodeViewHolder.title.setTextColor(ThemeColors.resolveColor(R.color.accent_color, episodeViewHolder.itemView.context))
                    episodeViewHolder.itemView.animate().scaleX(1.035f).scaleY(1.035f).setDuration(150).start()
                    episodeViewHolder.title.isSelected = true
                    if (episodeAdapter.focusListener != null) {
                        val adapterPosition = episodeViewHolder.adapterPosition
                        // The listener hears only of a bound row inside the current list: with 5
                        // episodes, position 4 is reported and position 5 is skipped.
                        if (adapterPosition != -1) {
                            val episodes = episodeAdapter.episodes
                            if (episodes != null && adapterPosition < episodes.size) {
                                val listener = episodeAdapter.focusListener
                                val episode = episodes[adapterPosition] as EpisodeEntity
                                listener!!.onEpisodeFocused(episode, adapterPosition)
                            }
                        }
                    }
                } else {
                    episodeViewHolder.title.setTextColor(ThemeColors.resolveColor(R.color.text_primary, episodeViewHolder.itemView.context))
                    episodeViewHolder.itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                    episodeViewHolder.title.isSelected = false
                }
            }
            4 -> {
                // Kind 4: tints the image button with the accent colour while it is focused and
                // with the icon selector otherwise, resolved against the FilmsActivity.
                val fragment2 = target as FilmsActivity
                val imageButton = payload as ImageButton
                if (hasFocus) {
                    imageButton.imageTintList = ThemeColors.resolveColorStateList(R.color.accent_color, fragment2)
                } else {
                    imageButton.imageTintList = ThemeColors.resolveColorStateList(R.color.icon_selector, fragment2)
                }
            }
            5 -> {
                // Kind 5: payload is the filter key of the focused view; losing focus does
                // nothing.
                val filmsActivity = target as FilmsActivity
                if (hasFocus) {
                    val current = FilmsActivity.normalizeContentFilter(filmsActivity.currentFilter)
                    val transformRunnable = payload as String
                    // The filter is applied only when it differs from the normalized current one,
                    // after the focused view's id (-1 without a view) is recorded. If it already
                    // matches, only the selection display is refreshed, so focusing the active
                    // filter's view again never reapplies it.
                    if (!TextUtils.equals(transformRunnable, current)) {
                        filmsActivity.focusIndex = if (view != null) view.id else -1
                        filmsActivity.applySpecialSectionFilter(transformRunnable)
                        return
                    }
                    filmsActivity.updateFilterSelection()
                    return
                }
            }
            6 -> {
                // Kind 6: group list row. It follows the same focus, debounce and release flow as
                // kind 0, with the group adapter's own handler and pending callback.
                val groupNavigatorAdapter = target as GroupNavigatorAdapter
                if (hasFocus) {
                    groupNavigatorAdapter.setRecyclerHasFocus(true)
                }
                val titleViewHolder3 = payload as TitleViewHolder3
                // A row shows as selected only when it is the selected position and the list does
                // not hold focus. The flag was just set on gain, so a row gaining focus is never
                // marked here.
                titleViewHolder3.itemView.isSelected = titleViewHolder3.bindingAdapterPosition == groupNavigatorAdapter.selectedPosition && !groupNavigatorAdapter.recyclerHasFocus
                val itemTitle = titleViewHolder3.titleView
                val handler2 = groupNavigatorAdapter.mainHandler
                if (hasFocus) {
                    if (groupNavigatorAdapter.playerActivity == null) return
                    val adapterPosition = titleViewHolder3.bindingAdapterPosition
                    if (adapterPosition != -1) {
                        groupNavigatorAdapter.setSelectedPosition(adapterPosition, false)
                        val entity2 = groupNavigatorAdapter.currentList[adapterPosition] as GroupEntity
                        // The custom name is used when set, else the original name.
                        val name = entity2.customName ?: entity2.originalName
                        val runnable6 = groupNavigatorAdapter.pendingCallback
                        if (runnable6 != null) {
                            handler2.removeCallbacks(runnable6)
                            groupNavigatorAdapter.pendingCallback = null
                        }
                        val runnable7 = t_2(groupNavigatorAdapter, entity2, name, adapterPosition, 5)
                        groupNavigatorAdapter.pendingCallback = runnable7
                        handler2.postDelayed(runnable7, 500)
                        itemTitle.isSelected = true
                        return
                    }
                    return
                }
                itemTitle.isSelected = false
                val runnable8 = groupNavigatorAdapter.pendingCallback
                if (runnable8 != null) {
                    handler2.removeCallbacks(runnable8)
                    groupNavigatorAdapter.pendingCallback = null
                }
                val recyclerView2 = groupNavigatorAdapter.recyclerView
                if (recyclerView2 == null) {
                    groupNavigatorAdapter.setRecyclerHasFocus(false)
                } else {
                    recyclerView2.post(DispatchRunnable3(groupNavigatorAdapter, 10))
                }
            }
            7 -> {
                // Kind 7: switch card; background colour and elevation (6 focused, 2 not) follow
                // focus, and view must be non-null for its context.
                val contentAdapter = target as ContentAdapter
                val resolveColor = ThemeColors.resolveColor(if (hasFocus) R.color.Settings_focus_background else R.color.Settings_card_background, view!!.context)
                val switchCardViewHolder = payload as SwitchCardViewHolder
                switchCardViewHolder.card.setCardBackgroundColor(resolveColor)
                switchCardViewHolder.card.cardElevation = if (hasFocus) 6.0f else 2.0f
                val fragment3 = contentAdapter.listener as GroupVisibilityListFragment?
                // Help state 4 is the list-item help, as when the first row takes focus.
                if (hasFocus && fragment3 != null) {
                    fragment3.setHelpState(4)
                }
            }
            8 -> {
                // Kind 8: mini EPG entry in the player; payload is its ProgressViewHolder.
                val miniEpgAdapter = target as MiniEpgAdapter
                if (hasFocus) {
                    miniEpgAdapter.setHasFocus(true)
                }
                val progressViewHolder = payload as ProgressViewHolder
                // As in kind 6, the highlight marks the selected entry only while the list is not
                // focused.
                progressViewHolder.setHighlighted(progressViewHolder.bindingAdapterPosition == miniEpgAdapter.selectedPosition && !miniEpgAdapter.hasFocus)
                if (hasFocus) {
                    val videoPlayerActivityTv = miniEpgAdapter.playerActivity
                    if (videoPlayerActivityTv != null) {
                        val position3 = progressViewHolder.bindingAdapterPosition
                        val itemLabel = progressViewHolder.labelView
                        if (position3 != -1) {
                            // The selected position is set on this adapter and also on the
                            // activity's mini EPG adapter.
                            miniEpgAdapter.setSelectedPosition(position3)
                            val epgEntity = miniEpgAdapter.currentList[position3] as EPGEntity?
                            val miniEpgAdapter2 = videoPlayerActivityTv.miniEpgAdapter
                            if (miniEpgAdapter2 != null) {
                                miniEpgAdapter2.setSelectedPosition(position3)
                            }
                            // Preview info appears only outside multi-view, while the mini EPG
                            // panel is visible and present. It uses the preview channel, else the
                            // current one; an entry with no EPG row shows channel info, any other
                            // shows program info with programPreviewActive set.
                            if (!videoPlayerActivityTv.isMultiViewMode) {
                                var channel = videoPlayerActivityTv.previewChannel
                                if (channel == null) {
                                    channel = videoPlayerActivityTv.currentChannel
                                }
                                if (!videoPlayerActivityTv.isMultiViewMode && videoPlayerActivityTv.miniEpgVisible && videoPlayerActivityTv.miniEpgPanel != null) {
                                    if (epgEntity == null) {
                                        videoPlayerActivityTv.showChannelInfo(channel)
                                    } else {
                                        videoPlayerActivityTv.programPreviewActive = true
                                        videoPlayerActivityTv.showProgramInfo(channel, epgEntity)
                                    }
                                }
                            }
                            itemLabel.isSelected = true
                            return
                        }
                        // A focused row that is not bound only has its label deselected.
                        itemLabel.isSelected = false
                        return
                    }
                    return
                }
                // On loss the label is deselected; the focus flag is cleared at once without a
                // recycler, otherwise a ViewFocusTask is posted to it.
                progressViewHolder.labelView.isSelected = false
                val view2 = miniEpgAdapter.recyclerView
                if (view2 == null) {
                    miniEpgAdapter.setHasFocus(false)
                } else {
                    view2.post(ViewFocusTask(miniEpgAdapter, 0))
                }
            }
            9 -> {
                // Kind 9: passes the focused program to the guide screen; owner must be a
                // GuideCallback whose activity is an EPGGuideActivity, or the casts throw.
                val multiTypeAdapter = target as MultiTypeAdapter
                if (hasFocus) {
                    (((multiTypeAdapter.owner as GuideCallback).activity) as EPGGuideActivity).onProgramFocused(payload as EPGEntity)
                }
            }
            13 -> {
                // Kind 13: the search view stays activated while this view or the payload EditText
                // holds focus, so it stays lit when this view loses focus but that field already
                // has it.
                val customGroupManagementActivity = target as CustomGroupManagementActivity
                val searchView = customGroupManagementActivity.searchView
                if (hasFocus || (payload as EditText?)?.isFocused == true) {
                    searchView.isActivated = true
                } else {
                    searchView.isActivated = false
                }
                return
            }
            14 -> {
                // Kind 14: hides the cursor on focus gain; on loss asks the activity to hide the
                // keyboard for this view.
                val textInputEditText = target as TextInputEditText
                val customGroupManagementActivity2 = payload as CustomGroupManagementActivity
                if (hasFocus) {
                    textInputEditText.isCursorVisible = false
                } else {
                    customGroupManagementActivity2.hideKeyboard(false, false, view)
                }
            }
            else -> {
                // Any kind not matched above lands here. It runs the kind 2 flow for the EPG
                // source dialog, with CredentialsFocusRunnable as the 120 ms loss step.
                val fragment4 = target as EditEpgSourceDialogFragment
                val dispatchRunnable4 = payload as Array<Runnable?>
                if (hasFocus) {
                    val dispatchRunnable = dispatchRunnable4[0]
                    if (dispatchRunnable != null) {
                        view!!.removeCallbacks(dispatchRunnable)
                        dispatchRunnable4[0] = null
                    }
                    val editText4 = view as EditText
                    editText4.isCursorVisible = true
                    if (editText4.text != null) {
                        editText4.setSelection(editText4.getText().length)
                    }
                    editText4.isCursorVisible = false
                    return
                }
                val dispatchRunnable5 = dispatchRunnable4[0]
                if (dispatchRunnable5 != null) {
                    view!!.removeCallbacks(dispatchRunnable5)
                }
                val blurRunnable = CredentialsFocusRunnable(fragment4, view, 1)
                dispatchRunnable4[0] = blurRunnable
                view!!.postDelayed(blurRunnable, 120)
            }
        }
    }
}
