/*
 * Reacts to the outcome of a group lock check in one of two hosts, chosen by constructor: an EPG
 * fragment or a films activity. For the fragment it drops stale results, then either opens an
 * unlock dialog, shows a locked placeholder and calls the denial callback, or records the unlock
 * in the store and runs the granted callback. For the activity it forwards every value to
 * GroupUnlockTask on the UI thread.
 */
package app.epg

import androidx.fragment.app.g_2
import app.dialog.GroupEntityCreator
import app.session.EpgStore
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.GroupEntity

class GroupUnlockCallback private constructor(
    private val kind: Int,
    private val host: Any,
    private val selectedId: Long?,
    private val group: GroupEntity,
    private val store: EpgStore,
    private val startMs: Long,
    private val endMs: Long,
    private val callback: Any?,
    private val startLocked: Boolean,
    private val onDenied: Any?
) {
    /**
     * Fragment variant (kind 0); onDenied is called directly in the placeholder case and only
     * handed to g_2 in the dialog case.
     */
    constructor(fragment: EpgFragment, selectedId: Long?, group: GroupEntity, store: EpgStore, startMs: Long, endMs: Long, onGranted: () -> Unit, startLocked: Boolean, onDenied: (() -> Unit)?) : this(0, fragment, selectedId, group, store, startMs, endMs, onGranted, startLocked, onDenied)
    /**
     * Activity variant, taken for any kind other than 0; it makes no decisions itself.
     */
    constructor(activity: FilmsActivity, selectedId: Long?, group: GroupEntity, store: EpgStore, startMs: Long, endMs: Long, callback: Runnable?, startLocked: Boolean, onDenied: Runnable?) : this(1, activity, selectedId, group, store, startMs, endMs, callback, startLocked, onDenied)

    /**
     * locked true leads to the dialog or the placeholder, and false grants access.
     */
    fun onUnlockResult(locked: Boolean) = when (kind) {
        0 -> {
            val fragment = host as EpgFragment
            // The unchecked cast relies on the fragment constructor having stored a () -> Unit
            // here.
            val onGranted = callback as () -> Unit
            // Stale results are dropped: if the fragment is not added or isDifferentEntry reports
            // the group id and selectedId as different, nothing is shown or called.
            if (fragment.isAdded && fragment.isDifferentEntry(this.group.id, this.selectedId).not()) {
                val group = this.group
                val store = this.store
                // startMs and endMs become the reload timestamps; the same two values go to the
                // dialog, GroupAccessListener and markUnlocked.
                val lastReloadAtMs = this.startMs
                val lastReloadRequestedAtMs = this.endMs
                if (locked) {
                    // startLocked chooses the interactive unlock dialog; without it a locked group
                    // only shows the placeholder.
                    if (this.startLocked) {
                        val lockedCallback = onDenied as (() -> Unit)?
                        GroupEntityCreator.showUnlockDialog(
                            fragment.requireActivity(),
                            lastReloadAtMs,
                            fragment.getString(R.string.dialog_unlock_group_title, fragment.groupDisplayName(this.group)),
                            fragment.getString(R.string.dialog_unlock_group_message),
                            fragment.getString(R.string.dialog_unlock_group_button),
                            GroupAccessListener(
                                    fragment,
                                    this.selectedId,
                                    this.group,
                                    store,
                                    lastReloadAtMs,
                                    lastReloadRequestedAtMs,
                                    onGranted
                            ),
                            g_2(6, fragment, this.selectedId, group, lockedCallback),
                            null
                        )
                    } else if (fragment.isDifferentEntry(this.group.id, this.selectedId).not()) {
                        // Set so a later unlocked result on this fragment knows to replace the
                        // placeholder with the default layout.
                        fragment.lockedPlaceholderShown = true
                        val text = fragment.getString(
                            R.string.text_group_locked_placeholder,
                            fragment.groupDisplayName(this.group)
                        )
                        fragment.showMessage(Locked(text))
                        val lockedCallback = onDenied as (() -> Unit)?
                        lockedCallback?.invoke()
                    }
                } else {
                    // The default layout is restored only if a placeholder was shown; otherwise
                    // the current message stays.
                    if (fragment.lockedPlaceholderShown) {
                        fragment.lockedPlaceholderShown = false
                        fragment.showMessage(DefaultLayoutSpec.INSTANCE)
                    }
                    // markUnlocked runs before onGranted, so the store is already updated when the
                    // granted action starts.
                    store.markUnlocked(lastReloadAtMs, lastReloadRequestedAtMs, this.group.id)
                    onGranted()
                }
            }
            Unit
        }
        else -> {
            // runOnUiThread runs GroupUnlockTask at once when already on the UI thread and posts
            // it otherwise; the raw locked value goes with it.
            val activity = host as FilmsActivity
            val lambda = callback as Runnable?
            val runnable = onDenied as Runnable?
            activity.runOnUiThread(
                GroupUnlockTask(
                    activity,
                    selectedId,
                    this.group,
                    locked,
                    this.store,
                    this.startMs,
                    this.endMs,
                    lambda,
                    this.startLocked,
                    runnable
                )
            )
            Unit
        }
    }
}
