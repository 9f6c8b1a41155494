/*
 * Dispatches one-argument callbacks to an EpgFragment, picking the branch by the kind fixed at
 * construction, so one class can serve many listeners and observers. Each branch casts its
 * argument to the type that kind expects: a group, schedule, navigation target, playlist id, end
 * time, count map, key event or view. It then either calls the fragment directly or posts a task
 * onto the fragment's view. Several branches share fragment fields: pendingLayoutRunnable and
 * autoPlay for the delayed group update, mediaControllerHelper for the delayed apply, and
 * lastEndTime for change detection. Kinds 17 and 18 return the fragment's answer, and every other
 * kind returns Unit.
 */
package app.epg

import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.async.callbacks.EpgApplyTask
import app.async.callbacks.EpgNavigationTarget
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.viewmodels.NavigationViewModel
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * kind is never re-read after construction, so one instance always takes the same branch. A kind
 * outside 0..19 falls to the schedule branch, and an argument of the wrong type fails at its cast.
 */
class EpgCallback(
    @JvmField val fragment: EpgFragment,
    @JvmField val kind: Int
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Only kinds 4, 6, 7 and 18 cast to a nullable type. Every other kind throws when p1 is null.
     */
    override fun invoke(p1: Any?): Any? {
        when (this.kind) {
            0 -> {
                val group = p1 as GroupEntity
                val view = fragment.getView()
                // Posting defers the GroupUpdateTask to the view's message queue. If getView() is
                // null, nothing is scheduled.
                view?.post(GroupUpdateTask(fragment, group, 0))
                return Unit
            }
            1 -> {
                val group = p1 as GroupEntity
                val view = fragment.getView()
                // Cancels any earlier delayed update and clears autoPlay first. This way only the
                // last group handled within 400 ms gets its GroupUpdateTask.
                view?.removeCallbacks(fragment.pendingLayoutRunnable)
                fragment.pendingLayoutRunnable = null
                fragment.autoPlay = false
                var isSelected = false
                // groupPagingAdapter is a one-shot flag. While it is set, a group that
                // isSelectedGroup reports as selected schedules nothing, and the flag is then
                // cleared so that every later call schedules.
                if (fragment.groupPagingAdapter) {
                    val selectedGroup = EpgFragment.isSelectedGroup(fragment, group)
                    isSelected = selectedGroup
                }
                if (fragment.groupPagingAdapter) {
                    fragment.groupPagingAdapter = false
                }
                // Example: flag true and the group already selected gives isSelected true, so
                // nothing is posted and autoPlay stays false.
                if (!isSelected) {
                    fragment.pendingLayoutRunnable = GroupUpdateTask(fragment, group, 1)
                    fragment.autoPlay = true
                    val view1 = fragment.getView()
                    view1?.postDelayed(fragment.pendingLayoutRunnable, 400L)
                }
                return Unit
            }
            2 -> {
                EpgFragment.handleGroupAction(fragment, p1 as GroupEntity)
                return Unit
            }
            3 -> {
                fragment.onScheduleChanged(p1 as ProgramGuideSchedule)
                return Unit
            }
            4 -> {
                // A null target does nothing. Every non-null target reaches consumeEpgTarget in
                // whichever branch runs.
                val target = p1 as EpgNavigationTarget?
                if (target != null) {
                    val sessionManager = fragment.sessionManager
                    val activePlaylistId = sessionManager.getActivePlaylistId()
                    val targetPlaylistId = target.playlistId
                    // Targets whose playlist id differs from the active one are logged and dropped
                    // without navigating.
                    if (targetPlaylistId == activePlaylistId) {
                        val targetGroupId = target.groupId
                        val targetChannelId = target.channelId
                        // When isAuthoritativeReturn holds for this group and playlist, navigation
                        // is skipped and only recorded through logSecondVisit.
                        val isAuthoritativeReturn = fragment.isAuthoritativeReturn(targetGroupId, targetPlaylistId)
                        if (isAuthoritativeReturn) {
                            fragment.logSecondVisit(
                                "observeNavigationTarget:skipAuthoritativeReturn",
                                "group=" + targetGroupId + " playlist=" + targetPlaylistId + " channel=" + targetChannelId
                            )
                            val viewModel: NavigationViewModel = fragment.navigationViewModel
                            viewModel.consumeEpgTarget()
                            Log.d("NavigationViewModel", "consumeEpgTarget: Target consomm\u00e9 (mis \u00e0 null).")
                        } else {
                            // activeIndex is set synchronously. observeNavigationTarget runs later
                            // on the IO dispatcher, inside the view lifecycle scope.
                            fragment.activeIndex = targetChannelId
                            val lifecycleScope = fragment.viewLifecycleOwner.lifecycleScope
                            lifecycleScope.launch(Dispatchers.IO) {
                                fragment.observeNavigationTarget(target)
                            }
                            val viewModel: NavigationViewModel = fragment.navigationViewModel
                            // The target is consumed right after the launch, without waiting for
                            // observeNavigationTarget to finish.
                            viewModel.consumeEpgTarget()
                            Log.d("NavigationViewModel", "consumeEpgTarget: Target consomm\u00e9 (mis \u00e0 null).")
                        }
                    } else {
                        Log.w(
                            "com.albevo.wave_iptv.EpgFragment",
                            "observeNavigationTarget: La playlist cible (" + targetPlaylistId + ") ne correspond pas \u00e0 la playlist active (" + activePlaylistId + "). Navigation ignor\u00e9e."
                        )
                        val viewModel: NavigationViewModel = fragment.navigationViewModel
                        viewModel.consumeEpgTarget()
                        Log.d("NavigationViewModel", "consumeEpgTarget: Target consomm\u00e9 (mis \u00e0 null).")
                    }
                }
                return Unit
            }
            5 -> {
                fragment.onScheduleChanged(p1 as ProgramGuideSchedule)
                return Unit
            }
            6 -> {
                fragment.resetPlaylistState()
                // Resets playlist state before applying the new id; a null id becomes -1L.
                fragment.onActivePlaylistChanged((p1 as Long?)?.toLong() ?: -1L)
                return Unit
            }
            7 -> {
                // A null end time becomes -1L. The avatar refreshes only on a change, so receiving
                // 1000 twice refreshes once.
                val endTime = (p1 as Long?)?.toLong() ?: -1L
                if (endTime != fragment.lastEndTime) {
                    fragment.lastEndTime = endTime
                    fragment.refreshProfileAvatar()
                }
                return Unit
            }
            8 -> {
                val group = p1 as GroupEntity
                fragment.selectGroup(group, true, GroupClickAction(fragment, group, 0), null, null)
                return Unit
            }
            9 -> {
                val group = p1 as GroupEntity
                // Skips ids of zero or below and the defaultChannelId group. Also skips when no
                // playlist is active (-1L).
                if (group.id > 0 && group.id != fragment.defaultChannelId) {
                    val playlistId = fragment.sessionManager.getActivePlaylistId()
                    if (playlistId != -1L) {
                        val channelGroup = fragment.channelGroup
                        // The previous apply task is removed before a new EpgApplyTask replaces
                        // it. Calls arriving within 90 ms of each other therefore leave only the
                        // last one to run.
                        fragment.getView()?.removeCallbacks(fragment.mediaControllerHelper)
                        fragment.mediaControllerHelper = EpgApplyTask(fragment, playlistId, group, channelGroup, 2)
                        fragment.getView()?.postDelayed(fragment.mediaControllerHelper, 90L)
                    }
                }
                return Unit
            }
            10 -> {
                @Suppress("UNCHECKED_CAST")
                val newCounts = p1 as HashMap<Long, Int>
                // Both adapters are redrawn across all their rows whenever they hold any groups,
                // whatever the map contains.
                val channelGroupAdapter = fragment.channelGroupAdapter
                channelGroupAdapter?.let {
                    if (it.groups.size > 0) {
                        it.notifyItemRangeChanged(0, it.groups.size)
                    }
                }
                val groupAdapter = fragment.groupAdapter
                groupAdapter?.let {
                    if (it.groups.size > 0) {
                        it.notifyItemRangeChanged(0, it.groups.size)
                    }
                }
                // Only the entry under -999L is read from the map. If it is absent, nothing
                // further happens.
                val epgKey = -999L
                val count = newCounts[epgKey]
                count?.let { countValue ->
                    fragment.groupAdapter?.let { adapter ->
                        val defaultChannelId = fragment.defaultChannelId
                        val containsDefault = adapter.groups.any { it.id == defaultChannelId }
                        val epgAvailable = fragment.isEpgAvailable(countValue)
                        // Acts only when isEpgAvailable disagrees with whether the list already
                        // holds the defaultChannelId group, e.g. available but absent, or
                        // unavailable but present.
                        if (epgAvailable != containsDefault) {
                            // With a channelGroupAdapter present, reloadGroups rebuilds the list.
                            // Otherwise groupAdapter is edited in place.
                            if (fragment.channelGroupAdapter != null) {
                                fragment.reloadGroups(null, false)
                            } else {
                                var playlistId = fragment.selectedGroupId
                                val resolvedId = fragment.resolvePlaylistId(playlistId, -1L)
                                val filteredGroups = adapter.groups.filter { it.id != defaultChannelId }
                                // The group from createFavoritesGroup is put first only when
                                // available and the resolved id is not -1L. Otherwise the list is
                                // set without the defaultChannelId group.
                                if (epgAvailable && resolvedId != -1L) {
                                    val favoriteGroup = fragment.createFavoritesGroup(resolvedId)
                                    val listWithFavorite = ArrayList<GroupEntity>()
                                    listWithFavorite.add(favoriteGroup)
                                    listWithFavorite.addAll(filteredGroups)
                                    adapter.updateGroups(listWithFavorite)
                                } else {
                                    adapter.updateGroups(filteredGroups)
                                }
                                // Posts EpgFragmentTask 11 only if the default group was just
                                // removed while the menu is visible.
                                if (!epgAvailable && fragment.menuVisible) {
                                    fragment.getView()?.post(EpgFragmentTask(fragment, 11))
                                }
                            }
                        }
                    }
                }
                return Unit
            }
            11 -> {
                val group = p1 as GroupEntity
                val view = fragment.getView()
                view?.post(GroupUpdateTask(fragment, group, 2))
                return Unit
            }
            12 -> {
                val group = p1 as GroupEntity
                val view = fragment.getView()
                view?.removeCallbacks(fragment.pendingLayoutRunnable)
                fragment.pendingLayoutRunnable = null
                fragment.autoPlay = false
                var isSelected = false
                if (fragment.groupPagingAdapter) {
                    val selectedGroup = EpgFragment.isSelectedGroup(fragment, group)
                    isSelected = selectedGroup
                }
                if (fragment.groupPagingAdapter) {
                    fragment.groupPagingAdapter = false
                }
                if (!isSelected) {
                    // Same delayed update as kind 1, using GroupUpdateTask variant 3.
                    fragment.pendingLayoutRunnable = GroupUpdateTask(fragment, group, 3)
                    fragment.autoPlay = true
                    val view1 = fragment.getView()
                    view1?.postDelayed(fragment.pendingLayoutRunnable, 400L)
                }
                return Unit
            }
            13 -> {
                EpgFragment.handleGroupAction(fragment, p1 as GroupEntity)
                return Unit
            }
            14 -> {
                val group = p1 as GroupEntity
                val view = fragment.getView()
                view?.post(GroupUpdateTask(fragment, group, 4))
                return Unit
            }
            15 -> {
                val group = p1 as GroupEntity
                val view = fragment.getView()
                view?.removeCallbacks(fragment.pendingLayoutRunnable)
                fragment.pendingLayoutRunnable = null
                fragment.autoPlay = false
                var isSelected = false
                if (fragment.groupPagingAdapter) {
                    val selectedGroup = EpgFragment.isSelectedGroup(fragment, group)
                    isSelected = selectedGroup
                }
                if (fragment.groupPagingAdapter) {
                    fragment.groupPagingAdapter = false
                }
                if (!isSelected) {
                    // Same delayed update as kind 1, using GroupUpdateTask variant 5.
                    fragment.pendingLayoutRunnable = GroupUpdateTask(fragment, group, 5)
                    fragment.autoPlay = true
                    val view1 = fragment.getView()
                    view1?.postDelayed(fragment.pendingLayoutRunnable, 400L)
                }
                return Unit
            }
            16 -> {
                EpgFragment.handleGroupAction(fragment, p1 as GroupEntity)
                return Unit
            }
            17 -> {
                val event = p1 as KeyEvent
                val handled = fragment.handleKeyEvent(event)
                // Returns whatever handleKeyEvent returns instead of Unit.
                return handled
            }
            18 -> {
                val view = p1 as View?
                val inGuide = fragment.isViewInGuide(view)
                return inGuide
            }
            19 -> {
                fragment.onScheduleChanged(p1 as ProgramGuideSchedule)
                return Unit
            }
            else -> {
                // Kinds 3, 5, 19 and any unlisted kind all forward the schedule to
                // onScheduleChanged.
                fragment.onScheduleChanged(p1 as ProgramGuideSchedule)
                return Unit
            }
        }
    }
}
