package app.async.callbacks

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * Deferred work handed to a view, an executor or the UI thread; [kind] tells which, and the four
 * captured values ([a]..[d]) are what that kind was given.
 * 2: the guide's group list settled on a group (after its debounce): the group of playlist [b]
 *    ([c]) is shown, for the day [d] when one is set.
 * 4: the films screen opens category [b] (label [c], type [d]).
 * 8: the TV player's reminder [b] is snoozed until [c] (epoch ms); [d] says why.
 * 11: cloud sync's "pull now": user [b]'s playlists are pulled (session [c], remote playlist [d]).
 * 12: the EPG group auto-assignment's apply (see the 4-argument constructor).
 * 0: the profile screen's confirmed delete of user [b] ([c]): its playlist links and the user go in one
 *    transaction; on failure the list shown before ([d]) comes back. The user is then free to delete again.
 * 5: the films screen's group [b] (null when its lookup failed) as FilmsGroupTask mode 0 read it for
 *    its PIN check ([c] its id, [d] its name): a locked group asks for the PIN before its content loads.
 */
class EpgApplyTask(
    private val a: Any?,
    private val b: Any?,
    private val c: Any?,
    private val d: Any?,
    private val kind: Int
) : Runnable {

    /**
     * Kind 12: applies the accepted proposals of the EPG group auto-assignment ([b], StatusInfo:
     * channel id and EPG channel id) with the fixed source [c] (none when 0 or less), then the
     * fixed source to the rest of the group; [d] is the summary of the groups touched.
     */
    constructor(
        fragment: com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment,
        changes: java.util.ArrayList<*>,
        fixedSourceId: Long,
        groupSummary: String?
    ) : this(fragment, changes, fixedSourceId, groupSummary, 12)

    override fun run() {
        when (kind) {
            0 -> {
                val vm = a as com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel
                val userId = b as Long
                try {
                    val db = com.albevo.wave_iptv.AppDatabase.getInstance(vm.getApplication())!!
                    db.runInTransaction(androidx.media3.exoplayer.audio.c_2(db, userId, 4))
                    vm.refreshProfiles()
                } catch (e: Exception) {
                    android.util.Log.e("ProfileSelectionVM", "Profile delete failed", e)
                    @Suppress("UNCHECKED_CAST")
                    vm.statusLiveData.postValue(d as List<com.albevo.wave_iptv.entity.UserEntity>)
                } finally {
                    com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel.activeSessions.remove(userId)
                }
            }
            12 -> {
                val fragment = a as com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment
                val fixedSourceId = c as Long
                val preferred: Long? = if (fixedSourceId > 0L) fixedSourceId else null
                try {
                    var applied = 0
                    for (change in b as List<*>) {
                        val status = change as? app.content.StatusInfo ?: continue
                        if (status.code <= 0L) continue
                        fragment.repository.saveChannelEpg(
                            fragment.userId, fragment.playlistId, status.code.toInt(), status.message,
                            preferred, false, null, null
                        )
                        applied++
                    }
                    // A fixed source alone is enough: the group's other channels are matched in it.
                    val mapped = if (preferred != null) {
                        fragment.repository.autoMapChannelToEpg(fragment.userId, fragment.playlistId, fragment.groupId, preferred)
                    } else 0
                    fragment.postToUi(
                        app.epg.EpgAutoApplyTask(fragment, applied + mapped, d as String?, applied + mapped,
                            if (preferred != null) 1 else 0)
                    )
                } catch (e: Exception) {
                    // Kind 4 clears the loading state and shows the save error.
                    fragment.postToUi(app.epg.EpgAssignmentTask2(fragment, 4))
                }
            }
            2 -> {
                val fragment = a as EpgFragment
                val playlistId = b as Long
                val group = c as GroupEntity
                if (!fragment.isAdded) return
                fragment.currentGroupName = group.customName ?: group.originalName ?: ""
                fragment.setSelectedGroupId(group.id)
                fragment.loadChannelsForGroup(group.id, playlistId, d as? org.threeten.bp.LocalDate ?: fragment.selectedDate)
            }
            4 -> {
                val activity = a as com.albevo.wave_iptv.FilmsActivity
                activity.currentGroupId = b as Long
                activity.loadGroup(b, c as String?, d as String?)
            }
            8 -> {
                val activity = a as com.albevo.wave_iptv.VideoPlayerActivity_TV
                val reminder = b as com.albevo.wave_iptv.entity.ReminderEntity
                try {
                    reminder.scheduledAt = org.threeten.bp.LocalDateTime.ofInstant(
                        org.threeten.bp.Instant.ofEpochMilli(c as Long), org.threeten.bp.ZoneId.systemDefault())
                    reminder.isActive = true
                    com.albevo.wave_iptv.AppDatabase.getDatabase(activity).reminderDao().updateReminder(reminder)
                    android.util.Log.d("VideoPlayerActivity_TV", "Rappel reporté (" + d + ") id=" + reminder.id)
                } catch (e: Exception) {
                    android.util.Log.e("VideoPlayerActivity_TV", "Erreur lors du report du rappel (" + d + ")", e)
                } finally {
                    activity.scheduleReminderCheck(1000L)
                }
            }
            11 -> {
                val fragment = a as com.albevo.wave_iptv.ui.fragments.CloudSyncFragment
                if (!fragment.isAdded) return
                fragment.syncProgress?.visibility = android.view.View.VISIBLE
                // Kind 2 reports a pull: its success shows the pull result, its failure the error.
                val callback = app.customgroups.CloudSyncCallback(java.lang.ref.WeakReference(fragment), 2)
                androidx.leanback.widget.c0_2(fragment.requireContext().applicationContext, 5)
                    .W(b as Long, c as String?, d as String?, true)
                    .addOnSuccessListener(callback)
                    .addOnFailureListener(callback)
            }
            5 -> {
                val activity = a as com.albevo.wave_iptv.FilmsActivity
                val group = b as GroupEntity?
                // As a group clicked in the list: the lock check runs first, then its content loads;
                // a missing group shows the screen's "no content" message (GroupActionRunnable mode 1).
                if (group == null) app.epg.GroupActionRunnable(activity, null, 1).run()
                else activity.ensureFavorite(group, true, null, app.epg.GroupActionRunnable(activity, group, 1), app.dispatch.MainThreadTask(1))
            }
            else -> throw IllegalStateException("EpgApplyTask kind $kind is not written yet")
        }
    }
}
