/*
 * Runs one of many small completion steps, picked by kind, for profile saving, playlist ordering,
 * channel and group visibility screens, EPG source updates, favorites toasts, group removal and
 * renaming, preference profiles, stream opening, first-run cloud import and M3U load completion.
 * Each branch casts target to its receiver and payload to its data, so a kind paired with the
 * wrong objects fails with ClassCastException when run. The meaning of flag changes per kind.
 * Kinds 0 and 1 post results through postValue, while branches that change adapters or views
 * depend on running on the main thread.
 */
package app.async.callbacks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.remote.g_2
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel
import app.epg.TimeRange
import app.epg.ChannelVisibilityTask
import app.epg.ChannelEntry
import app.epg.FocusRetryTask
import app.epg.SortOrder
import app.epg.ChannelCache
import app.epg.EpgFocusRunnable2
import app.epg.EpgSourcesActionRunnable
import app.epg.ProgressUpdateReceiver as RefHolder
import app.epg.BooleanCallback as ListenerHolder
import app.epg.Credentials
import app.dialog.AlertDialogConfig
import app.dialog.DialogHelper
import app.util.AppUtils
import app.logging.DebugLogger
import com.google.android.material.snackbar.Snackbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.tasks.PlaylistOrderTask
import app.sync.ImportCallable
import app.onboarding.tasks.M3uLoadTask
import app.onboarding.tasks.AppIntroCallbacks
import app.epg.BooleanCallback as ResultCallback
import app.remotesync.SyncContinuation
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref

/**
 * The public constructors only reorder their arguments into this one. The when in run has branches
 * for kinds 0 to 4, 6 to 15, 17, 18 and 19, so kinds 5, 16 and every other value reach the final
 * else, which treats target as an M3uLoadTask.
 */
class ActionRunnable private constructor(@JvmField val kind: Int,
                                         @JvmField val target: Any?,
                                         @JvmField val payload: Any?,
                                         @JvmField val flag: Boolean) : Runnable {

    /**
     * Overload resolution depends on argument order. Here payload comes before flag.
     */
    constructor(target: Any?, payload: Any?, flag: Boolean, kind: Int) : this(kind, target, payload, flag)

    /**
     * Flag comes before payload here. Apart from that order, this matches the constructor above.
     */
    constructor(target: Any?, flag: Boolean, payload: Any?, kind: Int) : this(kind, target, payload, flag)

    /**
     * Fixes kind 18. Target holds error strings and payload receives the inverted result.
     */
    constructor(flag: Boolean, target: java.util.ArrayList<*>?, payload: ResultCallback?) : this(18, target, payload, flag)

    override fun run() {
        when (kind) {
            0 -> {
                val vm = target as AddEditProfileViewModel
                val dao = vm.userDao
                val entity = payload as UserEntity
                try {
                    if (flag) { // Add
                        // The id returned by the insert is what observers of messageEvent receive.
                        val id = dao.insertUser(entity)
                        vm.messageEvent.postValue(id)
                    } else { // Update
                        dao.updateUser(entity)
                        // After an update the edited profile becomes the active user before
                        // saveEvent fires.
                        vm.preferences.setActiveUserId(entity.getUserId()) // Utilisation de getUserId()
                        vm.saveEvent.postValue(null)
                    }
                } catch (e: Exception) {
                    // An exception is only logged, so neither messageEvent nor saveEvent is posted
                    // for that save.
                    Log.e("AddEditProfileVM", "Erreur lors de la sauvegarde/mise à jour du profil", e)
                }
            }

            1 -> {
                val items = payload as List<Any>
                val vm = target as PlaylistManagementViewModel
                val savingLiveData = vm.savingLiveData
                var success = false

                try {
                    // The whole reorder runs in one database transaction, so success becomes true
                    // only if PlaylistOrderTask returns without throwing.
                    vm.database.runInTransaction(PlaylistOrderTask(vm, items, 15))
                    success = true
                } catch (e: Exception) {
                    Log.e("PlaylistMgmtVM", "Error saving playlist order", e)
                    // On failure the playlists are marked changed again, so the next save retries
                    // them, and the error text is posted for the screen to show.
                    vm.changed.set(true)
                    vm.loadingLiveData.postValue(vm.getStringById(R.string.playlist_management_error_save_order_failed))
                } finally {
                    // Running in finally, savingLiveData gets true or false after either outcome,
                    // but only when flag asked for it.
                    if (flag) {
                        savingLiveData.postValue(success)
                    }
                }
            }

            2 -> {
                val fragment = target as ChannelVisibilityListFragment
                // This is read before the list is cleared, so the check below can tell a first
                // load from a reload.
                val wasEmptyBeforeLoad = fragment.items.isEmpty()
                fragment.favoritesMode = flag
                fragment.items.clear()
                fragment.items.addAll(payload as List<ChannelEntry>)
                // The old selection index may not match the replaced list, so it is reset.
                fragment.adapter.setSelectedPosition(-1)

                // The sort comes from the view model's state for this group and falls back to NONE
                // when there is no view model or no value.
                val currentSort = (fragment.sortViewModel?.getSortState(fragment.groupId)?.value as SortOrder?) ?: SortOrder.NONE

                val initialSort = currentSort
                fragment.sortChannels(initialSort, false)
                fragment.updateToggleAllButton()
                fragment.updateVisibilityButtons()

                // The deferred task is posted only when an empty list gains rows. For example, a
                // first load of 12 channels posts it, but reloading a list that already had rows
                // does not.
                if (wasEmptyBeforeLoad && !fragment.items.isEmpty()) {
                    fragment.channelList.post(ChannelVisibilityTask(fragment, 7))
                }
            }

            3 -> {
                val fragment = target as ChannelVisibilityListFragment
                // flag is the new visibility; the DAO stores the hidden state.
                fragment.chaineDao.updateFlag(fragment.providerId, (payload as ChannelEntry).channelId, fragment.playlistId, !flag)
                fragment.broadcastMetadataChanged()
                // requireActivity throws when the fragment is not attached, so the refresh is
                // skipped in that case.
                if (fragment.isAdded) {
                    fragment.requireActivity().runOnUiThread(ChannelVisibilityTask(fragment, 10))
                }
            }

            4 -> {
                val fragment = target as ChannelVisibilityManagementFragment
                // Both lists are rebuilt from scratch on each call, so repeated calls do not add
                // duplicate tabs.
                fragment.groupItems.clear()
                fragment.tabs.clear()

                // When flag is set, a synthetic group with id -999L and order Int.MIN_VALUE is
                // placed first, ahead of the real groups.
                if (flag) {
                    val premiumTab = com.albevo.wave_iptv.entity.GroupEntity()
                    premiumTab.id = -999L
                    premiumTab.playlistId = fragment.repository.getActivePlaylistId()
                    premiumTab.userId = fragment.repository.getActiveUserId()
                    premiumTab.type = "LIVE"
                    premiumTab.customName = fragment.getString(R.string.tab_chaines_favorites)
                    premiumTab.originalName = premiumTab.customName
                    premiumTab.isVisible = true
                    premiumTab.order = Int.MIN_VALUE
                    fragment.groupItems.add(premiumTab)
                }

                // Only groups whose type is LIVE, matched without regard to case, are kept, in
                // payload order.
                for (group in payload as List<com.albevo.wave_iptv.entity.GroupEntity>) {
                    val isLiveGroup = "LIVE".equals(group.getType(), ignoreCase = true)
                    if (isLiveGroup) {
                        fragment.groupItems.add(group)
                    }
                }

                for (group in fragment.groupItems as List<GroupEntity>) {
                    // A tab shows the custom name unless it is null or empty, then the original
                    // name.
                    val tabLabel = if ((group.getCustomName() != null && !group.getCustomName()!!.isEmpty())) group.getCustomName() else group.getOriginalName()
                    fragment.tabs.add(
                        TimeRange.of(group.getId(), group.getId(), tabLabel)
                    )
                }

                val rulesTabTitle = fragment.getString(R.string.name_rules_tab_title)
                // The rules tab is inserted at index 0 after the group tabs, so every group tab
                // sits one position after its group's index.
                fragment.tabs.add(0, TimeRange(rulesTabTitle, -1500L, 2, -1500L))

                val targetGroupId = fragment.selectedGroupId
                val targetTabPos = fragment.findTabPosition(targetGroupId)
                var nextGroupId: Long
                val currentGroupId = fragment.selectedGroupId
                val premiumActive = fragment.premiumActive

                // Chooses the group to select. Suppose flag is true, premiumActive is false and
                // the current id is -999L: the synthetic tab exists but is not active, so
                // groupItems[1], the first real group, is used if present. Otherwise the current
                // group stays if it has a tab, -999L is chosen when flag and premiumActive are
                // both true, -1L when there are no groups, and otherwise the first real group.
                nextGroupId = if (!premiumActive && flag && currentGroupId == -999L) {
                    if (fragment.groupItems.size > 1) (fragment.groupItems[1] as GroupEntity).getId() else (fragment.groupItems[0] as GroupEntity).getId()
                } else if (targetTabPos >= 0) {
                    currentGroupId
                } else if (flag && premiumActive) {
                    -999L
                } else if (fragment.groupItems.isEmpty()) {
                    -1L
                } else if (flag && fragment.groupItems.size > 1) {
                    (fragment.groupItems[1] as GroupEntity).getId()
                } else {
                    (fragment.groupItems[0] as GroupEntity).getId()
                }

                fragment.selectedGroupId = nextGroupId
                val finalTabPos = fragment.findTabPosition(nextGroupId)
                // If the chosen group has no tab, position 0 is selected.
                fragment.tabAdapter.setSelectedPosition(if (finalTabPos >= 0) finalTabPos else 0)
                fragment.tabAdapter.notifyDataSetChanged()

                // With groups present, the chosen tab or else the first visible tab is opened.
                // With none, a help text is shown and a list fragment for group -1 fills the
                // container.
                if (!fragment.groupItems.isEmpty() && finalTabPos >= 0) {
                    fragment.selectTab(finalTabPos, true)
                    fragment.scrollToSelected()
                } else if (!fragment.groupItems.isEmpty()) {
                    fragment.selectTab(fragment.firstVisibleTab(), true)
                    fragment.scrollToSelected()
                } else {
                    fragment.setHelpText(R.string.help_channel_visibility_no_group)
                    val fm = fragment.childFragmentManager
                    val listFragment = ChannelVisibilityListFragment()
                    val args = Bundle()
                    args.putLong("arg_group_id", -1L)
                    listFragment.arguments = args
                    fm.beginTransaction()
                        .replace(R.id.channelListContainer, listFragment, null)
                        .commit()
                }
            }

            6 -> {
                val activity = target as EpgSourcesAdvancedActivity

                try {
                    // The same intent is sent both through LocalBroadcastManager and as a normal
                    // broadcast, so both kinds of receiver get it.
                    val updateIntent = Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATED")
                    updateIntent.putExtra("extra_epg_playlist_id", activity.playlistId)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(updateIntent)
                    activity.sendBroadcast(updateIntent)
                } catch (e: Exception) {
                    // A failed broadcast does not block the update prompt
                }

                val sourceUrl = payload as String
                // With flag set, the user is asked whether to update now or later for this URL.
                // Otherwise the URL is handed straight to returnPrimaryUrl.
                if (flag) {
                    val updateHandler = EpgSourcesActionRunnable(activity, sourceUrl, 0)
                    var iconRes = R.drawable.ic_dialog_warning

                    val laterHandler = EpgSourcesActionRunnable(activity, sourceUrl, 1)
                    val config = AlertDialogConfig()
                    config.iconRes = iconRes
                    config.title = activity.getString(R.string.epg_sources_advanced_update_prompt_title)
                    config.message = activity.getString(R.string.epg_sources_advanced_update_prompt_message)
                    config.positiveText = activity.getString(R.string.epg_sources_advanced_update_prompt_now)
                    config.positiveAction = updateHandler
                    config.negativeText = activity.getString(R.string.epg_sources_advanced_update_prompt_later)
                    config.negativeAction = laterHandler
                    // Because the dialog cannot be cancelled, it closes only through one of its
                    // two buttons.
                    config.cancelable = false
                    DialogHelper.showAlert(activity, config)
                } else {
                    activity.returnPrimaryUrl(sourceUrl)
                }
            }

            7 -> {
                val activity = target as FilmsActivity
                val film = payload as FilmEntity

                // Flag true means the film was added to favorites and false means it was removed.
                // Either way the film title fills the message.
                val message = if (flag)
                    activity.getString(R.string.item_added_to_favorites, film.title) else
                    activity.getString(R.string.item_removed_from_favorites, film.title)

                AppUtils.makeToast(activity, message, Toast.LENGTH_SHORT).show()
            }

            8 -> {
                val activity: FilmsActivity = target as FilmsActivity
                val serie: SerieEntity = payload as SerieEntity

                // Same as for films, but the message uses the series name.
                val message = if (flag)
                    activity.getString(R.string.item_added_to_favorites, serie.name) else
                    activity.getString(R.string.item_removed_from_favorites, serie.name)

                AppUtils.makeToast(activity, message, Toast.LENGTH_SHORT).show()
            }

            9 -> {
                val activity: FilmsActivity = target as FilmsActivity
                val group = payload as GroupEntity
                // When flag is false, the group's refresh is scheduled and nothing else changes.
                if (!flag) {
                    activity.scheduleGroupRefresh(group.getId())
                    return
                }

                val groupAdapter = activity.groupAdapter
                if (groupAdapter != null) {
                    val groupId = group.getId()
                    val groups = groupAdapter.groups
                    if (groups != null && !groups.isEmpty()) {
                        // The group is removed from the adapter by id, and the adapter's selection
                        // is cleared if it pointed at that group.
                        val removedIndex = groupAdapter.indexOfGroup(groupId)
                        if (removedIndex >= 0) {
                            val removed = groupAdapter.groups.removeAt(removedIndex) as GroupEntity?
                            if (removed != null) {
                                val selected = groupAdapter.selectedGroupId
                                if (selected != null && selected == removed.getId()) {
                                    groupAdapter.selectedGroupId = null
                                }
                            }
                            // Only the removed row is notified, so the adapter keeps the rest of
                            // its rows in place.
                            groupAdapter.notifyItemRemoved(removedIndex)
                        }
                    }
                }

                activity.reload()

                // If the removed group was the current one, focus moves to the first non-null
                // group left in the adapter.
                if (activity.currentGroupId == group.getId()) {
                    val firstGroup = activity.groupAdapter?.groups?.firstOrNull { it != null } as GroupEntity?
                    if (firstGroup != null) {
                        activity.groupAdapter?.setSelectedGroupById(firstGroup.getId())
                        activity.scrollToGroupPosition(firstGroup.getId())
                        activity.onGroupFocused(firstGroup)
                    }
                }

                val refreshIntent = Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED")
                LocalBroadcastManager.getInstance(activity).sendBroadcast(refreshIntent)

                val selectedId = activity.groupAdapter?.selectedGroupId
                // The refresh target is the adapter's selection, then the current group if it is
                // positive, else -1L. For example, with no selection and a current group of 42,
                // the refresh targets 42.
                val focusId = if (selectedId != null) selectedId else if (activity.currentGroupId > 0L)
                    activity.currentGroupId
                else
                    -1L

                activity.scheduleGroupRefresh(focusId)
            }

            10 -> {
                val fragment = target as GroupListFragment
                if (flag) {
                    var changed = false
                    // Payload holds the ids of the groups whose names are restored. Groups not in
                    // it keep their names.
                    val changedGroupIds = payload as HashSet<Long?>

                    for (group in fragment.groups) {
                        if (changedGroupIds.contains(group.id)) {
                            // When this trim yields null, the display name falls back to the
                            // trimmed original name, then to the unnamed-group string.
                            var cleanCustom: String? = GroupListFragment.trimOrNull(null as String?)
                            if (cleanCustom == null) {
                                val fallbackName = GroupListFragment.trimOrNull(group.originalName)
                                if (fallbackName != null) {
                                    cleanCustom = fallbackName
                                } else {
                                    cleanCustom = fragment.getString(R.string.text_groupe_sans_nom)
                                }
                            }

                            group.displayName = cleanCustom
                            // The custom name is cleared, and renamed is worked out against no
                            // custom name.
                            group.customName = null
                            group.renamed = GroupListFragment.isNameChanged(group.originalName, null)
                            changed = true
                        }
                    }

                    if (changed) {
                        val sortMode = fragment.sortMode
                        // Only sort modes 2 and 3 depend on names, with 2 being A to Z. In those
                        // modes the list is re-sorted, reindexed and its order saved. Any other
                        // mode only redraws the rows.
                        if (sortMode == 2 || sortMode == 3) {
                            val isAz = sortMode == 2
                            fragment.groups.sortWith(GroupListFragment.createSortComparator(isAz))
                            GroupListFragment.reindexGroups(fragment.groups)
                            fragment.adapter?.notifyDataSetChanged()
                            fragment.saveGroupOrder()
                        } else {
                            fragment.adapter?.notifyDataSetChanged()
                        }
                        fragment.refreshButtons()
                    }

                    fragment.view?.let {
                        // A duration of -1 is Snackbar.LENGTH_SHORT.
                        Snackbar.make(it, fragment.getString(R.string.ui_group_original_names_restored), -1).show()
                    }

                    // requireContext throws when there is no context, so the broadcast is skipped
                    // in that case.
                    if (fragment.context != null) {
                        val intent = Intent("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED")
                        LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent)
                    }

                    // The selected row is cleared, as when an edit ends.
                    fragment.selectedPosition = -1
                    fragment.adapter?.setSelectedPosition(-1)
                } else {
                    fragment.view?.let {
                        // A duration of 0 is Snackbar.LENGTH_LONG.
                        Snackbar.make(it, fragment.getString(R.string.error_erreur_lors_du_renommage), 0).show()
                    }
                }
            }

            11 -> {
                val fragment = target as GroupVisibilityListFragment
                val ctx = payload as Context
                // This branch always shows the visibility save error before passing flag on to
                // onLoadingFinished.
                AppUtils.makeToast(ctx, ctx.getString(R.string.toast_erreur_sauvegarde_visibilit),
                    Toast.LENGTH_SHORT).show()
                fragment.onLoadingFinished(flag)
            }

            12 -> {
                val holder = target as RefHolder
                // The fragment is taken from the holder's owner, not from target itself.
                val fragment = holder.owner as PlaylistGeneralFragment
                val callbackData = payload as String

                // On success the idle state (progress hidden) is shown before the success dialog. On
                // failure only the error dialog is shown.
                if (flag) {
                    fragment.showIdleState()
                    fragment.showSuccessDialog(callbackData)
                } else {
                    fragment.showErrorDialog(callbackData)
                }
            }

            13 -> {
                val tag = target as RefHolder
                val fragment = tag.owner as PlaylistSettingsFragment

                // A fragment that is not added or is detached gets no update, and nothing is
                // logged.
                if (!fragment.isAdded || fragment.isDetached) return

                // The progress bar is reset before the result is shown.
                fragment.updateProgressBarState(0, false)

                val url = payload as String?
                fragment.showUpdateResult(url, flag, false)

                // The update state is refreshed only when flag reports success. The progress bar is
                // reset in both cases.
                if (flag) {
                    fragment.refreshUpdateState()
                }

                val message = StringBuilder("R\u00c3\u0192\u00c2\u00a9ception broadcast UPDATE_PROGRESS")
                // The URL is appended after a colon only when it is non-null.
                val urlFragment = if (url != null) ": $url" else ""
                DebugLogger.appendAndLog(message, urlFragment, "FadeMove")
            }

            14 -> {
                val fragment = target as PreferencesFragment
                val profiles: List<UserEntity> = payload as List<UserEntity>

                // pendingProfiles is replaced, not merged, and the adapter copies it only if the
                // adapter exists.
                fragment.pendingProfiles.clear()
                fragment.pendingProfiles.addAll(profiles)

                fragment.profileLocksAdapter?.let {
                    it.entities.clear()
                    it.entities.addAll(fragment.pendingProfiles)
                    it.notifyDataSetChanged()
                }

                fragment.premiumActive = flag

                fragment.updatePinStatus()
                fragment.refreshProfileLocks()

                // The empty view is shown exactly when no profiles were loaded.
                fragment.profileLocksEmpty?.visibility = if (fragment.pendingProfiles.isEmpty()) View.VISIBLE else View.GONE
            }

            15 -> {
                val fragment = target as PreferencesFragment
                // The premium state and PIN status are updated before the listener hears the same
                // flag.
                fragment.premiumActive = flag
                fragment.updatePinStatus()

                val holder = payload as ListenerHolder
                holder.onResult(flag)
            }

            17 -> {
                val url = payload as String
                val activity = target as VideoPlayerActivity_TV
                // Flag is passed through to openStream unchanged.
                activity.openStream(url, flag)
            }

            18 -> {
                val callback = payload as ResultCallback
                // The result is inverted. Flag true, reporting errors, gives onResult(false), and
                // flag false gives onResult(true).
                if (flag) {
                    val errorList = target as java.util.ArrayList<*>
                    if (!errorList.isEmpty()) {
                        val primaryError = errorList[0] as String
                    }

                    callback.onResult(false)
                } else {
                    callback.onResult(true)
                }
            }

            19 -> {
                val activity = target as AppIntroActivity
                // Navigation is marked pending before the import starts. The success and failure
                // callbacks below finish it.
                activity.navigationPending = true
                activity.remoteActivationAcked = flag

                Log.d("AppIntroActivity", "[CLOUD SYNC] shouldPromptFirstUserSetup=$flag")

                val profileId = activity.providedUserId
                val indicator = payload as String
                val task: Task<*>

                // With a provided profile id, Credentials imports for that profile and
                // continuation variant 0 follows. With -1L, ImportCallable variant 7 imports for
                // the current user and continuation variant 1 follows. Both run on the helper's
                // executor.
                if (profileId != -1L) {
                    val helper = activity.slideHelper
                    // Never true here: profileId was checked above
                    if (profileId == -1L) {
                        Log.w("CloudPlaylistSyncCoord", "importToUser() called with NO_ID, fallback to importToCurrentUser()")
                        val importTask = ImportCallable(helper, 7)
                        task = Tasks.call(helper.e as ExecutorService, importTask)
                            .onSuccessTask(SyncContinuation(helper, indicator, 1))
                            .addOnFailureListener(g_2(19))
                    } else {
                        task = Tasks.call(helper.e as ExecutorService, Credentials(helper, profileId, 1))
                            .onSuccessTask(SyncContinuation(helper, indicator, 0))
                            .addOnFailureListener(g_2(18))
                    }
                } else {
                    val helper = activity.slideHelper
                    val importTask = ImportCallable(helper, 7)
                    task = Tasks.call(helper.e as ExecutorService, importTask)
                        .onSuccessTask(SyncContinuation(helper, indicator, 1))
                        .addOnFailureListener(g_2(19))
                }

                // addOnFailureListener returns the same task, so these listeners attach to the
                // chained task. A failure in the first call or in its continuation reaches
                // callback 2.
                task.addOnSuccessListener(AppIntroCallbacks(activity, 1))
                    .addOnFailureListener(AppIntroCallbacks(activity, 2))
            }

            else -> {
                val task = target as M3uLoadTask
                // The playlist is read on the calling thread. Only notifyFinished is posted to the
                // UI thread, with the playlist, the payload Boolean and flag.
                val playlist = task.playlistDao.getById(task.playlistId)
                val loadedFlag = payload as Boolean?
                val finishTask = Runnable {
                    task.notifyFinished(playlist, loadedFlag, flag)
                }
                task.activity.runOnUiThread(finishTask)
            }
        }
    }
}
