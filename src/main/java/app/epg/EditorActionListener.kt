/*
 * Handles IME actions and Enter-type key presses from text fields on six different screens, where
 * kind selects the screen and the cast applied to target. Each branch decides which actions it
 * consumes: returning true stops the framework's default handling, such as moving focus or closing
 * the keyboard, and false lets that handling go ahead. Several branches treat a hardware ENTER,
 * NUMPAD_ENTER or SEARCH key-down as equal to the IME action, so D-pad and remote input act like
 * the soft keyboard. A target that does not match kind throws ClassCastException.
 */
package app.epg

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.albevo.wave_iptv.AddEditProfileActivity
import com.albevo.wave_iptv.EditPlaylistActivity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment

class EditorActionListener(
        val target: Any,
        val kind: Int,
    ) : TextView.OnEditorActionListener {

        /**
         * event is null when the action comes from the soft keyboard and non-null for a hardware
         * Enter, so every key check tests for null first.
         */
        override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
            when (kind) {
                0 -> {
                    // DONE, GO and NEXT all submit the profile form.
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT
                    ) {
                        // The save button's listener validates and saves the form.
                        ProfileClickListener(target as AddEditProfileActivity, 2).onClick(view)
                    }
                    // Returns false even after a submit, so the framework still carries out its
                    // default action for the key.
                    return false
                }
                1 -> {
                    val activity = target as EditPlaylistActivity
                    return when (actionId) {
                        // NEXT hides the keyboard and moves focus to the next view below; the
                        // action is consumed even when no such view exists.
                        EditorInfo.IME_ACTION_NEXT -> {
                            activity.hideKeyboard(view)
                            val next = view.focusSearch(View.FOCUS_DOWN)
                            if (next != null) {
                                next.requestFocus()
                            }
                            true
                        }
                        // DONE and GO only hide the keyboard and keep focus where it is.
                        EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_GO -> {
                            activity.hideKeyboard(view)
                            true
                        }
                        else -> false
                    }
                }
                2 -> {
                    val fragment = target as EpgChannelAssignmentEditorFragment
                    // Only the key-down half counts, so one Enter press fires once instead of on
                    // both down and up.
                    val dpadOk = event != null &&
                        event.action == KeyEvent.ACTION_DOWN &&
                        (event.keyCode == KeyEvent.KEYCODE_ENTER ||
                            event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                            event.keyCode == KeyEvent.KEYCODE_SEARCH)
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || dpadOk) {
                        fragment.focusView(view, false)
                        // Every field gets focusView(view, false), but only etAutoCandidateSearch
                        // also schedules a search.
                        if (view.id == R.id.etAutoCandidateSearch) {
                            fragment.scheduleSearch(true, false)
                        }
                        return true
                    }
                    // DONE and NEXT are consumed here so the framework does not move focus by
                    // itself.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                        fragment.focusView(view, false)
                        return true
                    }
                    return false
                }
                3 -> {
                    val fragment = target as EpgChannelAssignmentListFragment
                    val dpadOk = event != null &&
                        event.action == KeyEvent.ACTION_DOWN &&
                        (event.keyCode == KeyEvent.KEYCODE_ENTER ||
                            event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                            event.keyCode == KeyEvent.KEYCODE_SEARCH)
                    // SEARCH, DONE or Enter moves focus into assignmentList so the filtered
                    // results can be browsed at once.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || dpadOk) {
                        fragment.setFocusedView(view, false)
                        fragment.assignmentList.requestFocus()
                        return true
                    }
                    return false
                }
                4 -> {
                    val activity = target as CustomGroupManagementActivity
                    val dpadOk = event != null &&
                        event.action == KeyEvent.ACTION_DOWN &&
                        (event.keyCode == KeyEvent.KEYCODE_ENTER ||
                            event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                            event.keyCode == KeyEvent.KEYCODE_SEARCH)
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || dpadOk) {
                        // Hides the keyboard for this view and then hands focus to
                        // contentRecycler.
                        activity.hideKeyboard(false, false, view)
                        activity.contentRecycler.requestFocus()
                        return true
                    }
                    return false
                }
                5 -> {
                    val activity = target as SubscriptionActivity
                    // DONE/GO, or a hardware Enter key-down, each submit the code once; both paths
                    // still return false.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                        activity.submitFireRedeemCode()
                    } else if (event != null &&
                        event.action == KeyEvent.ACTION_DOWN &&
                        event.keyCode == KeyEvent.KEYCODE_ENTER
                    ) {
                        activity.submitFireRedeemCode()
                    }
                    return false
                }
                else -> {
                    val fragment = target as EditEpgSourceDialogFragment
                    // NEXT is consumed only when a view exists below. Otherwise it falls through
                    // to the checks below, which NEXT does not match, so false is returned.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        val next = view.focusSearch(View.FOCUS_DOWN)
                        if (next != null) {
                            fragment.focusField(view, false)
                            next.requestFocus()
                            return true
                        }
                    }
                    val dpadOk = event != null &&
                        event.action == KeyEvent.ACTION_DOWN &&
                        (event.keyCode == KeyEvent.KEYCODE_ENTER ||
                            event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                            event.keyCode == KeyEvent.KEYCODE_SEARCH)
                    // DONE, SEARCH or Enter ends editing of this field and keeps focus where it
                    // is.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || dpadOk) {
                        fragment.focusField(view, false)
                        return true
                    }
                    return false
                }
            }
        }
    }
