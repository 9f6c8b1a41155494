/*
 * Handles switch toggles for six different screens, choosing the behaviour from kind and casting
 * owner and extra to whatever that branch expects. Kind 0 toggles group visibility in a list
 * adapter. Kind 1 stores the autoplay preference. Kinds 2 and 5 guard the profile PIN lock
 * settings. Kinds 3 and 4 relabel an audio passthrough status text. Any other kind adds or removes
 * a key in a string collection. Pairing a kind with the wrong owner or extra types fails with
 * ClassCastException at the first cast.
 */
package app.epg

import android.content.SharedPreferences
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.media3.exoplayer.analytics.a_2
import app.util.AppPreferences
import app.util.AppUtils
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.UserEntity
import profile.ProfileLockListener

class CheckedChangeHandler(
    private val owner: Any?,
    private val extra: Any?,
    private val kind: Int,
) : CompoundButton.OnCheckedChangeListener {
    /**
     * Builds a kind 1 handler, with prefs as owner and view as extra; the fragment argument is not
     * stored.
     */
    constructor(
        fragment: PreferencesFragment,
        prefs: AppPreferences,
        view: View,
    ) : this(prefs, view, 1)

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            0 -> {
                val adapter = owner as ContentAdapter
                val holder = extra as SwitchCardViewHolder
                val position = holder.adapterPosition
                // A position of -1 means the holder is not bound to an adapter row, so the toggle
                // is ignored.
                if (position != -1) {
                    val card = (adapter.items as ArrayList<*>)
                        .get(position) as RecordHolder
                    val listFragment = adapter.listener as GroupVisibilityListFragment?
                    if (listFragment != null) {
                        // The card's timestamp is what is passed to the background task as the
                        // group id.
                        val groupId = card.timestamp
                        // When dataLoadFailed is false, the toggle is refused: a dialog is shown
                        // and the switch is set back to the card's stored flag.
                        if (!listFragment.dataLoadFailed) {
                            listFragment.showDialog(listFragment.getString(R.string.menu_visibilit_des_groupes))
                            // Put the switch back without triggering this listener
                            val visibilitySwitch = holder.toggle
                            // The listener is detached first so that setting isChecked does not
                            // call this handler again. A new kind 0 handler is attached
                            // afterwards.
                            visibilitySwitch.setOnCheckedChangeListener(null)
                            visibilitySwitch.isChecked = card.flagged
                            holder.toggle.setOnCheckedChangeListener(CheckedChangeHandler(adapter, holder, 0))
                        } else {
                            if (listFragment.context != null) {
                                // With an active user id of 0, only a toast is shown and no task
                                // runs. The card's flag and the adapter are still updated below.
                                if (listFragment.groupStateHolder.getActiveUserId() == 0L) {
                                    AppUtils.makeCustomToast(
                                        listFragment.context,
                                        listFragment.getString(R.string.toast_erreur_utilisateur_impossible_de),
                                        0
                                    ).show()
                                } else {
                                    listFragment.getExecutor().execute(
                                        ActivityActionTask(listFragment, groupId, isChecked, 1)
                                    )
                                }
                            }
                            card.flagged = isChecked
                            listFragment.refreshAdapter()
                        }
                    }
                }
            }
            1 -> {
                val prefs = owner as AppPreferences
                (prefs.preferences as SharedPreferences).edit().putBoolean("autoplay_enabled", isChecked).apply()
                PreferencesFragment.bindAutoSkipViews(extra as View, prefs)
            }
            2 -> {
                val fragment = owner as PreferencesFragment
                // Nothing happens while suppressListeners is set or while the pin lock switch is
                // null.
                if (!fragment.suppressListeners && fragment.settingsPinLockSwitch != null) {
                    val premiumActive = fragment.premiumActive
                    val preferences = extra as SharedPreferences
                    // Every branch except the last one forces the pin lock off. The lock is only
                    // passed on to runProfileAction when premium is active, a profile store
                    // exists, the switch is on and there are pending profiles.
                    if (!premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.prefs_security))
                        fragment.setProfilePinLock(preferences, false)
                    } else if (fragment.profileStore == null) {
                        fragment.setProfilePinLock(preferences, false)
                    } else if (!isChecked) {
                        fragment.setProfilePinLock(preferences, false)
                    } else if (fragment.pendingProfiles.isEmpty()) {
                        AppUtils.makeCustomToast(
                            fragment.requireContext(),
                            fragment.getString(R.string.prefs_security_no_profiles),
                            0
                        ).show()
                        fragment.setProfilePinLock(preferences, false)
                    } else {
                        fragment.runProfileAction(a_2(
                            fragment,
                            preferences,
                            29
                        ))
                    }
                }
            }
            3 -> {
                val activity = owner as VideoPlayerActivity
                // Kinds 3 and 4 are identical apart from the activity type: the extra TextView
                // shows the enabled or disabled status string.
                val label = if (isChecked) activity.getString(R.string.audio_passthrough_status_enabled)
                else activity.getString(R.string.audio_passthrough_status_disabled)
                (extra as TextView).text = label
            }
            4 -> {
                val activity = owner as VideoPlayerActivity_TV
                val label = if (isChecked) activity.getString(R.string.audio_passthrough_status_enabled)
                else activity.getString(R.string.audio_passthrough_status_disabled)
                (extra as TextView).text = label
            }
            5 -> {
                val handler = owner as ProfileLockListener as PreferencesResultHandler
                val fragment = handler.fragment
                val profileStore = fragment.profileStore
                // Without a profile store the toggle has no effect at all.
                if (profileStore != null) {
                    if (!fragment.premiumActive) {
                        fragment.showMessage(fragment.getString(R.string.prefs_security))
                        // Without premium, the message is shown and the lock display is refreshed
                        // from the fragment's state instead of applying the toggle.
                        fragment.refreshProfileLocks()
                    } else {
                        val user = extra as UserEntity
                        if (isChecked) {
                            fragment.runProfileAction(a_2(
                                fragment,
                                user,
                                28
                            ))
                        } else {
                            // Unlocking is written straight to the store. Locking, in the branch
                            // above, goes through runProfileAction instead.
                            profileStore.setProfileLocked(user.userId, false)
                            fragment.refreshProfileLocks()
                        }
                    }
                }
            }
            else -> {
                val selectedSmartKeys = owner as MutableCollection<String>
                val suggestionKey = extra as String
                // Whether a key that is added twice appears once or twice depends on the
                // collection type passed in as owner.
                if (isChecked) {
                    selectedSmartKeys.add(suggestionKey)
                } else {
                    selectedSmartKeys.remove(suggestionKey)
                }
            }
        }
    }
}
