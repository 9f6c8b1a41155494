/*
 * Runs one of many small deferred actions, chosen by an integer kind, using three untyped slots: a
 * target object, an int position or code, and an extra argument. run() casts the target and the
 * argument to the types its kind expects, so a mismatched pairing fails with a ClassCastException
 * only when run() executes, not when the object is built. Several kinds share state with their
 * target activity: they read and replace debounce timestamps and pending runnables, and post work
 * to its main handler. Any kind without its own branch falls through to the final list-selection
 * branch, which expects an AppDialog and a ListView.
 */
package androidx.activity

import android.content.Intent
import android.content.IntentSender
import android.os.SystemClock
import android.support.v4.os.d_2
import android.view.View
import android.widget.Button
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultRegistry
import android.widget.ListView as RecycleListView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.EpisodeMetadataUpdate
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.PlaylistManagementActivity
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import app.async.callbacks.PlaylistCacheEntry
import app.dialog.AlertDialogConfig
import dialog.AlertDialogListener
import app.dialog.AppDialog
import app.epg.ChannelCache
import epg.ChannelLoadTask
import app.epg.ChannelNavAdapter
import app.epg.ControlsAnimationListener
import app.epg.FocusTracker
import epg.ListUpdateCallbackTask
import epg.PlaybackRetryRunnable
import app.epg.PlaylistDeleteRunnable
import app.epg.ProgramScheduler
import app.epg.ProgressUpdateReceiver
import app.epg.VisibilityUpdateTask
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.jvm.internal.Ref
import app.zalririx.ZalriRixCardHolder
import app.dialog.DialogHelper
import app.util.AppUtils

/**
 * Runnable that performs one of several deferred actions, selected by [kind],
 * on a target object, a position and an optional argument.
 */
class o_2 : Runnable {
    /**
     * Selects the branch in run(). Values with no branch, such as 2, 3, 6, 7, 19, 24 or anything
     * above 28, reach the final else branch, which casts the target to AppDialog.
     */
    @JvmField
    val kind: Int

    /**
     * The action's target. Every branch casts it with a non-nullable cast, so a null here fails
     * when run() executes, even though the field type allows null.
     */
    @JvmField
    val first: Any?

    @JvmField
    val second: Int

    /**
     * Extra argument whose type depends on kind: an exception, entity, string, view, layout
     * manager, list, runnable or cache entry. Kinds 8, 11, 12, 15, 16 and 20 accept null here; the
     * other casts are non-nullable.
     */
    @JvmField
    val third: Any?

    constructor(first: Any?, second: Int, third: Any?, kind: Int) {
        // Takes the arguments in the order target, position, extra, kind. The second constructor
        // takes extra before position, and both fill the same four fields.
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Same fields as the first constructor, with extra and position swapped in the parameter list.
     * Callers choose a constructor by where the Int argument sits.
     */
    constructor(first: Any?, third: Any?, second: Int, kind: Int) {
        this.kind = kind
        this.first = first
        this.third = third
        this.second = second
    }

    /**
     * Reads the three slots into locals once, then dispatches on kind. Kind 18 hands its view work
     * to runOnUiThread, while the other view-touching branches change views directly on whatever
     * thread runs this.
     */
    override fun run() {
        val i = this.second
        val j = this.third
        val k = this.first
        when (this.kind) {
            // Kind 0 delivers a result by request code i (the registry drops it when no key is
            // registered, and parks it until a callback registers for the key).
            0 -> (k as ActivityResultRegistry).dispatchResult(i, j)

            // Turns a failed IntentSender launch into a result for request code i. The result code
            // is 0, which is Activity.RESULT_CANCELED, and the intent carries the exception under
            // the contract's extra key.
            1 -> {
                val registry = k as ActivityResultRegistry
                val exception = j as IntentSender.SendIntentException
                registry.dispatchResult(
                    i,
                    0,
                    Intent()
                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception),
                )
            }

            // Channel selection. The channel is stored as pending and the nav moves to i. When
            // channels are ready, the selection is applied with a computed position. Then, if the
            // nav still sits on i, programs come from the cache or a retry runnable is scheduled.
            4 -> {
                val adapter = k as ChannelNavAdapter
                val activity = adapter.activity
                val channel = j as ChaineTVEntity
                activity.pendingChannel = channel
                activity.channelNav?.setSelectedPosition(i, true)
                if (activity.channelsReady) {
                    val nav = activity.channelNav
                    if (nav != null) {
                        val channels = nav.currentList
                        // A null or empty current list skips the apply step, but the cache lookup
                        // below still runs.
                        if (channels != null && !channels.isEmpty()) {
                            val currentTimeMs = activity.currentPositionMs
                            // A current position of -1 skips applySelection only; it does not stop
                            // the program lookup that follows.
                            if (currentTimeMs != -1L) {
                                // The branches are checked in order. isPrepared gives -999. A
                                // positive resume seek gives resumePositionMs. A live position of
                                // 0 or less, other than -999, gives a positive resumePositionMs,
                                // else the current channel's dbId, else -1. Any other live
                                // position is passed through. Example: live 0 and resume 5000
                                // gives 5000; live 30000 gives 30000; live -999 gives -999.
                                val safePositionMs =
                                    if (activity.isPrepared) {
                                        -999L
                                    } else if (activity.hasResumeSeek && activity.resumePositionMs > 0L) {
                                        activity.resumePositionMs
                                    } else {
                                        val livePosition = activity.livePosition
                                        if (livePosition != -999L && livePosition <= 0L) {
                                            val resume = activity.resumePositionMs
                                            if (resume > 0L) {
                                                resume
                                            } else {
                                                activity.currentChannelEntity?.dbId ?: -1L
                                            }
                                        } else {
                                            livePosition
                                        }
                                    }
                                activity.applyChannelSelection(channels, i, safePositionMs, currentTimeMs)
                            }
                        }
                    }
                }

                val nav = activity.channelNav
                // Program loading runs only when i is the nav's selected position at this point.
                // Otherwise this kind only clears the adapter's pending runnable.
                if (nav != null && i == nav.selectedPosition) {
                    activity.clearPendingState()
                    val nowUtc = System.currentTimeMillis()
                    // The cache key combines the channel with the current playback position. The
                    // lookup also takes the wall-clock time.
                    val baseTime = VideoPlayerActivity_TV.buildCacheKey(channel, activity.currentPositionMs)
                    val manualResult = activity.getCachedPrograms(nowUtc, baseTime)

                    if (manualResult != null) {
                        // The counter is bumped whenever the cache hits, even if miniEpgAdapter is
                        // null and nothing is submitted.
                        activity.requestCounter.incrementAndGet()
                        if (activity.miniEpgAdapter != null) {
                            activity.setEpgStatus(3, null)
                            activity.setEpgRefreshing(false)
                            // manualResult's second component holds the programs. They are copied
                            // into a new ArrayList, and that same list goes to both the adapter
                            // and the update callback.
                            val newList = ArrayList(manualResult.second as Collection<*>)
                            val miniAdapter = activity.miniEpgAdapter
                            // Set before submitList, so the flag is already in place when the list
                            // update callback runs.
                            miniAdapter.pendingSelect = true
                            val callback = ListUpdateCallbackTask(
                                activity,
                                newList,
                                3,
                            )
                            miniAdapter.submitList(newList, callback)
                        }
                        activity.placeholderView?.visibility = View.GONE
                    } else {
                        // The retry runnable is stored on the activity, and the code below either
                        // runs it or posts it.
                        activity.deferredRunnable = PlaybackRetryRunnable(
                            activity,
                            channel,
                            5,
                        )
                        val now = SystemClock.uptimeMillis()
                        val lastPost = activity.lastPostTime
                        // Rapid successive selections are debounced a little longer.
                        val delay = if (lastPost == 0L) {
                            activity.lastPostTime = now
                            0L
                        } else {
                            activity.lastPostTime = now
                            val delta = now - lastPost
                            // Worked numbers: the first post ever gets delay 0. A later post with
                            // lastPostTime 1000 at now 1150 has delta 150, so it waits 110 ms. At
                            // now 1300 the delta is 300, so it waits 15 ms. Each call stores now
                            // as the new lastPostTime.
                            if (delta > 220L) 15L else 110L
                        }
                        // A zero delay runs the retry synchronously on the current thread instead
                        // of posting it to mainHandler.
                        if (delay <= 0L) {
                            activity.deferredRunnable?.run()
                        } else {
                            activity.mainHandler.postDelayed(activity.deferredRunnable!!, delay)
                        }
                    }
                }

                // Cleared on every normal exit from kind 4, whichever path was taken above.
                adapter.pendingRunnable = null
            }

            // Centers tab i in the tab list, but only if its view is laid out now; otherwise
            // nothing happens.
            5 -> {
                val fragment = k as ChannelVisibilityManagementFragment
                val layoutManager = j as LinearLayoutManager
                val view = layoutManager.findViewByPosition(i)
                if (view != null) {
                    // Example: a list 1000 px wide and an item 200 px wide give an offset of 400,
                    // so the item spans 400 to 600. A view wider than the list gives a negative
                    // offset.
                    val centerOffset = (fragment.tabList.width - view.width) / 2
                    layoutManager.scrollToPositionWithOffset(i, centerOffset)
                }
            }

            // Restores focus in the EPG channel grid. It does nothing while a selection is
            // pending, focus is locked or a focus restore is pending.
            8 -> {
                val appCount = EpgFragment.appResumeCount
                val fragment = k as EpgFragment
                if (fragment.selectionPending ||
                    fragment.focusLocked ||
                    fragment.focusRestorePending
                ) {
                    return
                }

                val channelName = j as String?
                if (channelName != null) {
                    // The channel's index wins. When the name is not found (index -1), the branch
                    // falls back to i. Example: name missing and i = 7 focuses position 7; name
                    // missing and i = -1 focuses nothing.
                    val index = fragment.gridAdapter.indexOfChannel(channelName)
                    val safeIndex = if (index >= 0) index else i
                    if (safeIndex >= 0) {
                        val layoutManager = fragment.channelRecycler?.layoutManager as? GridLayoutManager
                        val holder = layoutManager?.findViewByPosition(safeIndex)
                        holder?.requestFocus()
                    }
                    // With a name given, this returns even if no view was focused, so the
                    // plain-position path below runs only for a null name.
                    return
                }

                if (i >= 0) {
                    val layoutManager = fragment.channelRecycler?.layoutManager as? GridLayoutManager
                    val holder = layoutManager?.findViewByPosition(i)
                    holder?.requestFocus()
                }
            }

            // Delegates the focus move to the activity, passing the grid layout manager and
            // position i.
            9 -> {
                (k as FilmsActivity).focusGridPosition(
                    j as GridLayoutManager,
                    i,
                )
            }

            10 -> {
                val activity = k as FilmsActivity
                // Acts only if lastKeyCode still equals i. The code is reset to -1 only when focus
                // was actually taken, so a failed request leaves it unchanged.
                if (activity.lastKeyCode == i) {
                    val view = j as View
                    if (view.requestFocus()) {
                        activity.lastKeyCode = -1
                    }
                }
            }

            // Tries up to three focus targets in order: position i, then the item whose key
            // matches j, then the first visible item in a grid. Each needs a bound, focusable
            // holder, and the first success returns. Example: i = 40 with 30 items skips to the
            // key lookup.
            11 -> {
                val activity = k as GlobalSearchActivity
                val adapter = activity.resultsList.adapter
                if (adapter != null) {
                    val size = adapter.itemCount
                    if (i != -1 && i < size) {
                        val holderAt = activity.resultsList.findViewHolderForAdapterPosition(i)
                        if (holderAt?.itemView != null && holderAt.itemView.isFocusable) {
                            holderAt.itemView.requestFocus()
                            android.util.Log.d("GlobalSearchActivity", "loadMoreResults - Focus RESTAUR\u00c3\u2030 (par position) sur: $i")
                            return
                        }
                    }

                    // The key lookup runs only when j is non-null and the activity has a result
                    // adapter. An index of -1 means the key was not found.
                    if (j != null && activity.resultAdapter != null) {
                        val key = activity.resultAdapter.keyOf(j)
                        val position = activity.resultAdapter.indexOfKey(key)
                        if (position != -1) {
                            val holderAt = activity.resultsList.findViewHolderForAdapterPosition(position)
                            if (holderAt?.itemView != null && holderAt.itemView.isFocusable) {
                                holderAt.itemView.requestFocus()
                                android.util.Log.d("GlobalSearchActivity", "loadMoreResults - Focus RESTAUR\u00c3\u2030 (par ID) sur: $position")
                                return
                            }
                        }
                    }

                    // The first-visible fallback applies only to GridLayoutManager; any other
                    // layout manager ends the branch with no focus change.
                    val layoutManager = activity.resultsList.layoutManager
                    if (layoutManager is GridLayoutManager) {
                        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                        if (firstVisiblePosition != -1) {
                            val holderAt = activity.resultsList.findViewHolderForAdapterPosition(firstVisiblePosition)
                            if (holderAt?.itemView != null && holderAt.itemView.isFocusable) {
                                holderAt.itemView.requestFocus()
                                android.util.Log.w("GlobalSearchActivity", "loadMoreResults - Focus RESTAUR\u00c3\u2030 (fallback) sur premi\u00c3\u00a8re visible: $firstVisiblePosition")
                            }
                        }
                    }
                }
            }

            // Forwards the progress value i and an optional message to the PlaylistGeneralFragment
            // that owns the receiver.
            12 -> ((k as ProgressUpdateReceiver).owner as PlaylistGeneralFragment).onProgressUpdate(
                i,
                j as String?,
            )

            // Shows a delete dialog for a playlist, unless the activity is finishing, destroyed or
            // busy. i == 1 is checked first and shows a delete-only confirmation, so the
            // active-playlist guard applies only to other values of i.
            13 -> {
                val activity = k as PlaylistManagementActivity
                val confirmOnly = i == 1
                if (!activity.isFinishing && !activity.isDestroyed && !activity.isBusyShowToast) {
                    // An activeId of -1 never matches, so without an active playlist the plain
                    // confirmation dialog is shown.
                    val activeId = activity.userProfileStore.getActivePlaylistId()
                    val pair = j as PlaylistCacheEntry
                    val playlist = pair.playlist
                    if (confirmOnly) {
                        val config = AlertDialogConfig()
                        config.iconRes = R.drawable.ic_dialog_warning
                        config.title = activity.getString(R.string.dialog_supprimer_playlist)
                        config.message = activity.getString(
                            R.string.playlist_management_dialog_delete_only_playlist_message,
                            playlist.name,
                        )
                        config.positiveText = activity.getString(R.string.btn_supprimer)
                        // The confirmation passes action kind 1 to PlaylistDeleteRunnable; the
                        // plain confirmation below passes kind 2.
                        config.positiveAction = PlaylistDeleteRunnable(activity, pair, 1)
                        config.negativeText = activity.getString(R.string.btn_annuler)
                        config.cancelable = true
                        DialogHelper.showAlert(activity, config)
                    } else if (activeId != -1L && activeId == playlist.playlistId) {
                        // The active-playlist dialog sets no positiveAction, so it only informs
                        // and deletes nothing.
                        val config = AlertDialogConfig()
                        config.iconRes = R.drawable.ic_dialog_warning
                        config.title = activity.getString(R.string.dialog_impossible_supprimer_playlist_active)
                        config.message = activity.getString(
                            R.string.dialog_impossible_supprimer_playlist_active_message,
                            playlist.name,
                        )
                        config.positiveText = activity.getString(R.string.btn_ok)
                        config.cancelable = true
                        DialogHelper.showAlert(activity, config)
                    } else {
                        val config = AlertDialogConfig()
                        config.iconRes = R.drawable.ic_dialog_warning
                        config.title = activity.getString(R.string.dialog_supprimer_playlist)
                        config.message = activity.getString(
                            R.string.dialog_etes_vous_sur_de_vouloir_supprimer_la_playlist,
                            playlist.name,
                        )
                        config.positiveText = activity.getString(R.string.btn_supprimer)
                        config.positiveAction = PlaylistDeleteRunnable(activity, pair, 2)
                        config.negativeText = activity.getString(R.string.btn_annuler)
                        config.cancelable = true
                        DialogHelper.showAlert(activity, config)
                    }
                }
            }

            // Restores focus at the position after i. Example: i = 3 passes 4.
            14 -> {
                val activity = k as PlaylistManagementActivity
                val holder = j as com.albevo.wave_iptv.PlaylistFocusRequest
                activity.restoreFocus(holder, i + 1)
            }

            // Playlist switch from the player. A null playlist does nothing. An id of -1, or the
            // id already playing, only moves the tracker's selection. Any other id cancels the
            // queued switch and schedules a ChannelLoadTask.
            15 -> {
                val tracker = k as FocusTracker
                val activity = tracker.playerActivity
                if (activity != null) {
                    val playlist = j as PlaylistEntity?
                    if (playlist != null) {
                        activity.focusTracker?.selectPosition(i)
                        val playlistId = playlist.playlistId
                        if (playlistId != -1L && playlistId != activity.playlistId) {
                            activity.clearPendingState()
                            activity.pendingPlaylistSwitch
                                ?.let {
                                    // Removing the queued switch first means only the newest
                                    // request stays on the handler.
                                    activity.mainHandler.removeCallbacks(it)
                                    activity.pendingPlaylistSwitch = null
                                }
                            // userChanged is true when the target differs from savedPlaylistId;
                            // ChannelLoadTask receives it along with the id.
                            val userChanged = playlistId != activity.savedPlaylistId
                            val task = ChannelLoadTask(activity, playlistId, userChanged, 2)
                            activity.pendingPlaylistSwitch = task
                            val now = SystemClock.uptimeMillis()
                            val lastSwitch = activity.lastSwitchTime
                            // Rapid successive switches wait longer before loading.
                            val delay = if (lastSwitch == 0L) {
                                activity.lastSwitchTime = now
                                0L
                            } else {
                                activity.lastSwitchTime = now
                                // Worked numbers: the first switch ever runs at once. With
                                // lastSwitchTime 1000, a switch at 1100 (delta 100) waits 220 ms,
                                // and one at 1500 (delta 500) waits 60 ms. Each call stores now as
                                // the new lastSwitchTime.
                                var loadDelay = 60L
                                val delta = now - lastSwitch
                                if (delta <= 220L) {
                                    loadDelay = 220L
                                }
                                loadDelay
                            }
                            if (delay <= 0L) {
                                activity.pendingPlaylistSwitch?.run()
                            } else {
                                activity.mainHandler.postDelayed(activity.pendingPlaylistSwitch!!, delay)
                            }
                        }
                    }
                }
            }

            // Shows update progress only while the fragment is added and not detached. The
            // progress bar is set to i on every call.
            16 -> {
                val receiver = k as ProgressUpdateReceiver
                val fragment = receiver.owner as PlaylistSettingsFragment
                if (fragment.isAdded && !fragment.isDetached) {
                    // disableUi runs whenever updateInProgress is false at this moment; this
                    // branch never sets that flag itself.
                    if (!fragment.updateInProgress) {
                        fragment.disableUi()
                    }
                    fragment.updateStatusText?.let {
                        // A null message leaves the current status text as it is.
                        val text = j as String?
                        if (text != null) {
                            it.text = text
                        }
                    }
                    fragment.updateProgressBar?.progress = i
                }
            }

            17 -> {
                val layoutManager = k as LinearLayoutManager
                // The scroll is applied on the next layout pass, so the holder lookup below sees
                // only holders already bound. When i is not bound yet, focus does not change.
                layoutManager.scrollToPositionWithOffset(i, 0)
                val programRecycler = j as RecyclerView
                val holder = programRecycler.findViewHolderForAdapterPosition(i)
                holder?.itemView?.requestFocus()
            }

            // Picks the episode behind the resume button for series i, passed as a string id. The
            // order is: the stored progress record's episode, then the next episode, then, if
            // neither exists, a check for any matching episode. The database queries run on the
            // calling thread. On any exception the error is logged and no UI task is posted.
            18 -> {
                val resumeButton = j as Button
                val activity = k as SerieDetailsActivity
                try {
                    var resumeProgress: EpisodeProgressEntity? = activity.database.episodeProgressDao().findProgress(
                        activity.userId,
                        activity.playlistId,
                        i.toString(),
                    )
                    var resumeEpisode: EpisodeEntity? = null
                    var usedSeriesFallback = false
                    if (resumeProgress != null) {
                        resumeEpisode = activity.database.episodeDao().findByRemoteId(
                            activity.userId,
                            activity.playlistId,
                            resumeProgress.getEpisodeId(),
                        )
                        // The flag becomes true only when a stored progress record points to an
                        // episode that still exists. In that case the record is also put into
                        // episodeProgressMap before the UI task is posted.
                        if (resumeEpisode != null) {
                            activity.episodeProgressMap.put(resumeProgress.getEpisodeId(), resumeProgress)
                            usedSeriesFallback = true
                        }
                    }
                    if (resumeEpisode == null) {
                        resumeEpisode = activity.database.episodeDao().findNext(
                            activity.userId,
                            activity.playlistId,
                            i.toString(),
                        )
                    }
                    // firstEpisode is queried only when no resume or next episode was found. The
                    // UI task receives just whether it exists.
                    val firstEpisode = if (resumeEpisode == null) {
                        activity.database.episodeDao().findMatching(
                            activity.userId,
                            activity.playlistId,
                            i.toString(),
                        )
                    } else {
                        null
                    }
                    activity.runOnUiThread(
                        VisibilityUpdateTask(
                            activity,
                            resumeEpisode,
                            resumeButton,
                            usedSeriesFallback,
                            firstEpisode != null,
                        ),
                    )
                } catch (e: Exception) {
                    android.util.Log.e("SerieDetailsActivity", "setupStartResumeButtonFast - Erreur recherche \u00c3\u00a9pisode rapide", e)
                }
            }

            // Same call as kind 12, but the target is the fragment itself rather than a receiver's
            // owner.
            20 -> {
                (k as PlaylistGeneralFragment).onProgressUpdate(i, j as String?)
            }

            // Enforces a minimum splash time: i == 2 requires 2800 ms, anything else 4200 ms.
            // Example: i = 2 started 1000 ms ago waits 1800 ms, while 3000 ms ago gives a wait of
            // 0 and the d_2 runs immediately.
            21 -> {
                val activity = k as SplashActivity
                val delay = if (i == 2) 2800L else 4200L
                val elapsed = SystemClock.elapsedRealtime() - activity.startTimeMs
                val wait = maxOf(0L, delay - elapsed)
                // Wraps the given runnable with the activity, i and the constant 2 in a d_2.
                val runnable = d_2(activity, j as Runnable, i, 2)
                if (wait > 0L) {
                    // Before posting, any previously stored pending runnable is removed from the
                    // handler, so only the latest delayed one stays queued. The immediate path
                    // below does not cancel an earlier one.
                    activity.pendingRunnable?.let { activity.mainHandler.removeCallbacks(it) }
                    activity.pendingRunnable = runnable
                    activity.mainHandler.postDelayed(runnable, wait)
                } else {
                    runnable.run()
                }
            }

            22 -> {
                val metadata = j as EpisodeMetadataUpdate
                val activity = k as VideoPlayerActivity
                val failedTracks = activity.failedTracks
                try {
                    activity.applyMetadataUpdate(metadata)
                } finally {
                    // i leaves failedTracks even if applyMetadataUpdate throws; the exception
                    // still propagates out of run().
                    failedTracks.remove(i)
                }
            }

            // Focuses related item i if it is laid out. Otherwise focus goes to the related list
            // as a whole.
            23 -> {
                val fragment = k as ControlsAnimationListener
                val layoutManager = j as LinearLayoutManager
                val view = layoutManager.findViewByPosition(i)
                if (view != null) {
                    android.util.Log.d("VideoPlayerActivity", "[RelatedContent] Tentative de focus sur l'item \u00e0 l'index $i")
                    view.requestFocus()
                } else {
                    android.util.Log.w(
                        "VideoPlayerActivity",
                        "[RelatedContent] Item \u00e0 l'index " + i +
                            " non trouv\u00e9 apr\u00e8s scroll pour focus. Focus sur RV.",
                    )
                    fragment.player.relatedList.requestFocus()
                }
            }

            // Enters favorites mode with the channel list j. If channels are not loaded yet, only
            // the empty state is shown, and pendingAction and the flags are left untouched.
            25 -> {
                val activity = k as VideoPlayerActivity_TV
                if (!activity.isChannelsLoaded) {
                    activity.showEmptyState(null)
                } else {
                    // favoriteKeys is cleared and rebuilt from the non-null entries of j on every
                    // call.
                    val keys = activity.favoriteKeys
                    keys.clear()
                    val channels = j as ArrayList<ChaineTVEntity?>
                    for (channel in channels) {
                        if (channel != null) {
                            keys.add(VideoPlayerActivity_TV.channelKey(channel))
                        }
                    }

                    val previousGroup = ChannelCache.currentGroup
                    android.util.Log.d("ChannelCache", "=== setFavoritesMode CALLED ===")
                    android.util.Log.d(
                        "ChannelCache",
                        "setFavoritesMode: Activation du mode favoris avec ${channels.size} cha\u00eenes",
                    )

                    // The ChannelCache changes below happen only for a valid session. The index,
                    // the activity state and the pending action further down are updated either
                    // way.
                    if (!ChannelCache.isSessionValid()) {
                        android.util.Log.e("ChannelCache", "setFavoritesMode: Session invalide, op\u00e9ration IGNOR\u00c9E")
                    } else {
                        // The current group is saved only when entering favorites mode, so
                        // repeated calls keep the group from before the first call.
                        if (!ChannelCache.favoritesMode) {
                            ChannelCache.savedGroup = ChannelCache.currentGroup
                            android.util.Log.d(
                                "ChannelCache",
                                "setFavoritesMode: Sauvegarde du groupe original: '${ChannelCache.savedGroup}'",
                            )
                        }
                        ChannelCache.favoritesMode = true
                        ChannelCache.currentGroup = "groupId:-999"
                        // currentGroup changes at once, while the LiveData value is posted and
                        // reaches observers later on the main thread.
                        ChannelCache.groupLiveData.postValue("groupId:-999")
                        // The cache receives j without null entries.
                        ChannelCache.setChannels(channels.filterNotNull())
                        try {
                            ChannelCache.lastSelectedGroupId = -999L
                        } catch (_: Exception) {
                        }
                        android.util.Log.i(
                            "ChannelCache",
                            "setFavoritesMode: Mode favoris activ\u00e9 avec ${channels.size} cha\u00eenes",
                        )
                        android.util.Log.d("ChannelCache", "=== setFavoritesMode FINISHED ===")
                    }

                    val effectiveGroup = ChannelCache.currentGroup
                    // Stored even when i lies outside the list's range.
                    ChannelCache.currentChannelIndex = i
                    try {
                        activity.favoritesGroupId = -999L
                        activity.groupTitle = activity.getString(R.string.favoris)
                    } catch (_: Exception) {
                    }

                    // i is checked against j's indices, including null entries; out-of-range
                    // values leave the current channel unchanged.
                    if (i in channels.indices) {
                        activity.setCurrentChannel(channels[i])
                        android.util.Log.d(
                            "VideoPlayerActivity_TV",
                            "initializeFavoritesCache (UI): currentChannelEntity initialized with ${VideoPlayerActivity_TV.describeChannel(activity.currentChannelEntity)} (ID: ${activity.currentChannelEntity.channelId})",
                        )
                    }

                    activity.favoritesReady = true
                    android.util.Log.i(
                        "VideoPlayerActivity_TV",
                        "initializeFavoritesCache (UI): favorites cache initialized with ${channels.size} channels, index=$i",
                    )
                    activity.loadingFlag = false
                    // The pending action is taken and cleared before the check. If the activity is
                    // not prepared, the action is dropped rather than kept.
                    val pending = activity.pendingAction
                    activity.pendingAction = null
                    if (pending != null && activity.isPrepared && activity.isChannelsLoaded) {
                        activity.mainHandler.post(pending)
                    }
                }
            }

            // Focuses the laid-out view at i, or the RecyclerView j when position i has no view.
            26 -> {
                val layoutManager = k as RecyclerView.LayoutManager
                val targetView = layoutManager.findViewByPosition(i)
                if (targetView != null) {
                    targetView.requestFocus()
                } else {
                    (j as RecyclerView).requestFocus()
                }
            }

            // Forwards choice i and the value j, which must be Serializable, to the dialog
            // config's choice listener.
            27 -> {
                val config = k as AlertDialogConfig
                val listener = config.choiceListener as AlertDialogListener
                listener.onChoice(i, j as Serializable)
            }

            // Delegates to the card holder, which receives position i and view j.
            28 -> {
                val holder = k as ZalriRixCardHolder
                val view = j as View
                holder.focusPosition(i, view)
            }

            else -> {
                // Moves the dialog's list selection to i and focuses that row, but only while the
                // dialog is showing.
                val dialog = k as AppDialog
                val listView = j as RecycleListView
                if (dialog.isShowing) {
                    listView.setSelection(i)
                    // Converts the adapter position into a child index. Example:
                    // firstVisiblePosition 4 and i 6 give child 2. A row that is not currently a
                    // child yields null, and the list itself takes focus.
                    val view = listView.getChildAt(i - listView.firstVisiblePosition)
                    view?.requestFocus() ?: listView.requestFocus()
                }
            }
        }
    }
}
