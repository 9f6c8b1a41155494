package app.epg

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.zalririx.WaveOrderHolder
import app.zalririx.ZalriRixCardHolder
import com.albevo.wave_iptv.ActorDetailsActivity
import com.albevo.wave_iptv.EditPlaylistActivity
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment

/**
 * D-pad key handling of many screens' lists, rows and text fields; [kind] selects the behaviour
 * for [target].
 */
class KeyHandler(private val target: Any?, private val kind: Int) : View.OnKeyListener {

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        val down = event.action == KeyEvent.ACTION_DOWN
        val up = event.action == KeyEvent.ACTION_UP
        when (kind) {
            // Actor credits: up from the first row (or with nothing focused) leaves the list.
            0 -> if (down && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                val list = v as? RecyclerView
                val focused = list?.findFocus()
                val position = if (list == null || focused == null) -1
                    else list.findContainingViewHolder(focused)?.bindingAdapterPosition ?: -1
                if (position <= 0) {
                    (target as ActorDetailsActivity).moveFocusUp()
                    return true
                }
            }
            // Favourites panel: back closes it.
            2 -> if (down && keyCode == KeyEvent.KEYCODE_BACK) {
                val panel = target as FavoritesPanelManager
                if (panel.panelVisible) {
                    panel.hide()
                    return true
                }
            }
            // A programme row of the live player's guide (ProgramGuideAdapter): OK held for the
            // long-press time long-clicks the row (its reminder), a short OK clicks it on key-up;
            // the menu key long-clicks it too.
            18 -> {
                val guide = target as ProgramGuideAdapter
                if (up && keyCode == KeyEvent.KEYCODE_MENU) return v.performLongClick()
                if (!isConfirmKey(keyCode)) return false
                if (down) {
                    // The held key's repeats keep the one pending long click.
                    if (event.repeatCount == 0) {
                        guide.focusedItemView = v
                        guide.focusPending = false
                        guide.pendingTick = ScheduleRefreshTask(guide, 1)
                        guide.handler.postDelayed(guide.pendingTick!!, android.view.ViewConfiguration.getLongPressTimeout().toLong())
                    }
                    return true
                }
                guide.pendingTick?.let { guide.handler.removeCallbacks(it) }
                guide.pendingTick = null
                guide.focusedItemView = null
                if (!guide.focusPending) v.performClick()
                guide.focusPending = false
                return true
            }
            // Rows with a long-click menu: the menu key opens it.
            3, 10, 11, 20 -> {
                if (up && keyCode == KeyEvent.KEYCODE_MENU) return v.performLongClick()
                // A channel row whose move is under way: up and down move it on in real time.
                val channel = target as? ChannelViewHolder4
                val channels = channel?.adapter?.listener as? com.albevo.wave_iptv.ChannelVisibilityListFragment
                if (down && channels != null && channels.pendingMoveIndex != -1 && channels.pendingMoveIndex == channel.bindingAdapterPosition &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                    val position = channel.bindingAdapterPosition
                    channels.moveChannel(position, if (keyCode == KeyEvent.KEYCODE_DPAD_UP) position - 1 else position + 1)
                    return true
                }
                // A group row selected for moving: up and down move it one place.
                val group = target as? GroupViewHolder4
                val list = group?.adapter?.data as? com.albevo.wave_iptv.GroupListFragment
                if (down && list != null && list.editing && list.selectedPosition == group.bindingAdapterPosition &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                    val position = group.bindingAdapterPosition
                    com.albevo.wave_iptv.GroupListFragment.moveItem(list, position, if (keyCode == KeyEvent.KEYCODE_DPAD_UP) position - 1 else position + 1)
                    return true
                }
            }
            // Tab lists: right moves into the content shown beside them.
            4, 12, 13 -> if (down && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                val fragment = target as Fragment
                if (!fragment.isAdded) return false
                val content = fragment.childFragmentManager.fragments
                    .firstOrNull { it.isVisible && it.view != null }?.view
                return content != null && content.requestFocus(View.FOCUS_RIGHT)
            }
            // Text fields: the confirm key opens the keyboard; back while editing closes it.
            1, 6, 7 -> if (up && isConfirmKey(keyCode)) return showKeyboard(v)
            5 -> {
                val activity = target as EditPlaylistActivity
                if (up && isConfirmKey(keyCode)) {
                    activity.isEditingText = true
                    return showKeyboard(v)
                }
                if (up && keyCode == KeyEvent.KEYCODE_BACK && activity.isEditingText) {
                    activity.hideKeyboard(v)
                    return true
                }
            }
            // Password field: down goes to the load button of the screen.
            14 -> {
                if (up && isConfirmKey(keyCode)) return showKeyboard(v)
                if (down && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    val load = v.rootView.findViewById<View>(R.id.btnLoad)
                    if (load != null && load.visibility == View.VISIBLE) return load.requestFocus()
                }
            }
            // Load button: up returns to the last field of the id page, or to the current tab.
            15 -> if (down && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                val activity = target as M3ULoadingActivity
                val password = activity.idFragment?.passwordEditText
                if (activity.viewPager.currentItem == 1 && password != null && password.requestFocus()) return true
                activity.focusCurrentTab()
                return true
            }
            // Row of search results: left and right move inside the row; left from the first
            // tile lets focus leave the row.
            9 -> if (down && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                val row = target as SectionViewHolder
                val position = row.findFocusedPosition()
                val count = row.state?.buffer?.size ?: 0
                if (position < 0) return false
                val next = if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) position + 1 else position - 1
                if (next < 0) return false
                if (next < count) row.focusPosition(next, 0, false)
                return true
            }
            // Section headers: focus stays in the settings column.
            17 -> if (down && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                return true
            }
            // Section rows with a switch: left and right turn the section off and on.
            19 -> if (down && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                val toggle = (target as SectionViewHolder3).visibilitySwitch
                if (!toggle.isEnabled) return false
                val on = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                if (toggle.isChecked != on) toggle.isChecked = on
                return true
            }
            22 -> if (keyCode == KeyEvent.KEYCODE_BACK) {
                return (target as CustomGroupManagementActivity).handleBackKeyEvent(v, event)
            }
            23 -> if (down) return (target as PremiumTrialPresentationActivity).onKeyDown(keyCode, event)
            // Redeem code: the confirm key submits once typed, back closes the input.
            24 -> {
                val activity = target as SubscriptionActivity
                if (up && keyCode == KeyEvent.KEYCODE_BACK) {
                    activity.hideFireInput()
                    return true
                }
                if (up && isConfirmKey(keyCode)) {
                    val text = (v as? android.widget.TextView)?.text
                    if (text.isNullOrBlank()) return showKeyboard(v)
                    activity.submitFireRedeemCode()
                    return true
                }
            }
            // Home cards: left/right move in the row, up/down to the next section.
            25 -> if (down) {
                val holder = target as ZalriRixCardHolder
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (ZalriRixCardHolder.isKeyThrottled(event)) return true
                        val position = holder.bindingAdapterPosition
                        if (position < 0) return false
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            return position > 0 && holder.focusPosition(position - 1, v)
                        }
                        holder.focusPosition(position + 1, v)
                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_UP -> return holder.focusAdjacentSection(-1, v)
                    KeyEvent.KEYCODE_DPAD_DOWN -> return holder.focusAdjacentSection(1, v)
                }
            }
            // Section order: a picked row moves up or down with the D-pad.
            26 -> if (down && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                val holder = target as WaveOrderHolder
                val adapter = holder.adapter
                val position = holder.bindingAdapterPosition
                if (position < 0 || adapter.selectedPosition != position) return false
                val to = if (keyCode == KeyEvent.KEYCODE_DPAD_UP) position - 1 else position + 1
                if (to < 0 || to >= adapter.itemCount) return true
                if (adapter.listener.onMove(position, to)) {
                    adapter.notifyItemMoved(position, to)
                    adapter.setSelectedPosition(to)
                    v.post { v.requestFocus() }
                }
                return true
            }
            28 -> if (up && isConfirmKey(keyCode)) {
                (target as EditEpgSourceDialogFragment).requestFocusOn(v)
                return showKeyboard(v)
            }
        }
        return false
    }

    private fun isConfirmKey(keyCode: Int) = keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
        keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER

    private fun showKeyboard(v: View): Boolean {
        v.requestFocus()
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        return imm?.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT) ?: false
    }
}
