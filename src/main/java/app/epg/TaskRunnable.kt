/*
 * Runs one deferred action picked by the integer kind, casting target and payload to the types
 * that branch expects. Several branches do database or restore work off the UI thread and then
 * hand the results to the UI thread through runOnUiThread or a Handler; kind 26 chains a new
 * TaskRunnable of kind 27 to report its result. The other branches change focus, visibility,
 * view-model state or session fields directly. Callers must pair each kind with matching target
 * and payload types, or the casts throw ClassCastException.
 */
package app.epg

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.audio.c_2
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wave_iptv.entity.WatchHistoryEntity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.theme.ThemeStudioFragment
import com.albevo.wave_iptv.tvhome.TvHomeVodLauncherActivity
import com.albevo.wave_iptv.zalvolin.ZalvoLinFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment
import app.util.AppPreferences
import app.util.AppUtils
import app.session.ContentRepository
import app.session.EpgStore
import app.session.PinCheckResult
import app.session.PlaylistChangeListener
import app.session.SessionManager
import app.remotesync.SyncManager
import app.remotesync.SyncType
import app.theme.BaseThemeMode
import app.theme.ModeSelection
import app.theme.SwatchSelection
import app.theme.ThemeSettings
import app.onboarding.tasks.AppIntroTask
import app.remote.RemoteAction
import app.deeplink.ChannelItem
import app.dialog.AppDialog
import common.RestoreResult
import app.dialog.GroupEntityCreator

/**
 * Runs one of several deferred actions on [target] with [payload]; [kind] selects the action.
 */
class TaskRunnable(
    val target: Any?,
    val payload: Any?,
    val kind: Int,
) : Runnable {
    override fun run() {
        // Kinds with no branch of their own, such as 2, 3, 9 or 10, go to the else branch, which
        // treats target as an AppIntroActivity and payload as a nullable Long user id.
        when (kind) {
            1 -> {
                var title: String?

                target as VideoPlayerActivity_TV
                val display = target.programTitleView
                if (display != null) {
                    val epgProgram = payload as EPGEntity?
                    title = epgProgram?.title
                    // The placeholder string is shown when there is no program or its title is
                    // null or empty, so a program titled "" also shows the placeholder.
                    if (epgProgram == null || title == null || title.isEmpty()) {
                        title = target.getString(R.string.btn_pas_dinformation)
                    } else {
                        title = epgProgram.title
                    }
                    display.setText(title)
                    display.visibility = View.VISIBLE
                }

                // applyVideoSize is called only when a player exists and reports a non-null video
                // size.
                val exoPlayer = target.player
                if (exoPlayer != null && exoPlayer.getVideoSize() != null) {
                    target.applyVideoSize(exoPlayer.getVideoSize())
                }

                // The overlay is refreshed even when the title view is null and no title was set.
                target.refreshOverlay()
            }
            4 -> {
                val reminder = payload as ReminderEntity

                // Database lookups for the reminder; the result is handled on the UI thread.
                target as VideoPlayerActivity_TV
                val db = AppDatabase.getDatabase(target)
                val userId = SessionManager.getInstance(target).getActiveUserId()
                // A reminder playlistId of -1 means none was stored, so the session's active
                // playlist is used instead.
                val remPlaylistId = if (reminder.playlistId != -1L) reminder.playlistId else SessionManager.getInstance(target).getActivePlaylistId()

                var chaineTV: ChaineTVEntity? = null
                // The lookup by channel number runs only when user, playlist and a positive
                // channel id are all known. For example, channelId 0 skips straight to the
                // content-key lookup below.
                if (userId != -1L && remPlaylistId != -1L && reminder.channelId > 0L) {
                    chaineTV = db.chaineTVDao().findByNumberAndIds(reminder.channelId.toInt(), userId, remPlaylistId)
                }

                val remIdentifier = reminder.contentId
                // The content-key fallback runs whenever the number lookup found nothing, and it
                // passes userId and remPlaylistId on even if either is -1.
                if (chaineTV == null && remIdentifier != null) {
                    chaineTV = db.chaineTVDao().findByIdsAndKey(userId, remPlaylistId, remIdentifier)
                }
                var group: GroupEntity? = null

                val remGroupId = reminder.groupId
                // The flag starts from the value stored on the reminder. A group found in the
                // database overrides it with its own isCustom(), so a missing group keeps the
                // stored flag.
                var isCustomContext = reminder.isCustomGroupContext
                val customEntries = ArrayList<String>()
                if (remGroupId > 0) {
                    group = db.groupDao().findById(remGroupId)
                    if (group != null) {
                        isCustomContext = group.isCustom()
                    }
                    if (isCustomContext) {
                        try {
                            val entries = db.customGroupEntryDao().listForGroup(remGroupId)
                            for (entry in entries) {
                                // An entry playlistId of 0 means the entry uses the reminder's
                                // playlist. Entries whose channel is not found are skipped by the
                                // continue below.
                                val entryPlaylistId = if (entry.playlistId != 0L) entry.playlistId else remPlaylistId
                                // The entries are handed on as channel keys, the form of the
                                // player's visible channel list.
                                val entryChannel = db.chaineTVDao().findByNumberAndIds(entry.contentId.toInt(), userId, entryPlaylistId)
                                    ?: continue
                                customEntries.add(VideoPlayerActivity_TV.channelKey(entryChannel))
                            }
                        } catch (e: Exception) {
                            // If loading fails, only the failure is logged, and customEntries
                            // keeps the keys added before the exception.
                            Log.w(
                                "VideoPlayerActivity_TV",
                                "Impossible de charger les entrÃ©es du groupe custom " + remGroupId,
                                e,
                            )
                        }
                    }
                }
                // The reminder is deleted before the UI step runs, whether or not a channel was
                // resolved. A failed delete is only logged and does not stop the hand-off.
                try {
                    db.reminderDao().deleteReminder(reminder.userId, reminder.id)
                } catch (e: Exception) {
                    Log.w("VideoPlayerActivity_TV", "Erreur lors de la suppression du rappel aprÃ¨s validation", e)
                }

                val finalGroup = group
                val finalCustomContext = isCustomContext
                val finalChannel = chaineTV
                // EpgDeferredAction receives the resolved channel, which may be null, along with
                // the group, the final custom flag and the list of channel keys.
                target.runOnUiThread(
                    EpgDeferredAction(target, finalChannel, reminder, finalGroup, finalCustomContext, customEntries),
                )
            }
            5 -> {
                val recyclerPrev = payload as RecyclerView?

                target as TrackAdapter
                // The payload must be a non-null RecyclerView. Focus moves to the adapter's
                // selected row only if that row currently has a laid-out view; findViewByPosition
                // returns null for a row that is not laid out, such as one scrolled off screen.
                val lmPrev = recyclerPrev!!.getLayoutManager()
                val v = lmPrev?.findViewByPosition(target.selectedIndex)
                if (v != null) {
                    v.requestFocus()
                }
            }
            6 -> {
                val recyclerNext = payload as RecyclerView?

                target as TrackAdapter
                // Same focus step as kind 5: the payload must be non-null, and nothing happens if
                // the selected row has no view.
                val lmNext = recyclerNext!!.getLayoutManager()
                val v2 = lmNext?.findViewByPosition(target.selectedIndex)
                if (v2 != null) {
                    v2.requestFocus()
                }
            }
            7 -> {
                val recycler = payload as RecyclerView?

                target as SubtitleTrackAdapter
                // Same focus step for the subtitle adapter's selected row. A null payload throws
                // at the !! operator.
                val lm = recycler!!.getLayoutManager()
                val v3 = lm?.findViewByPosition(target.selectedIndex)
                if (v3 != null) {
                    v3.requestFocus()
                }
            }
            8 -> {
                val contentList = payload as ArrayList<*>?

                // Show the channel list or the empty view
                target as PremiumActionTask
                // Only the list's emptiness is used. The payload must be non-null, and each view
                // is touched only when it exists.
                val isEmpty = contentList!!.isEmpty()
                val act = target.activity
                if (isEmpty) {
                    if (act.channelListView != null) {
                        act.channelListView.setVisibility(View.GONE)
                    }
                    if (act.emptyView != null) {
                        act.emptyView!!.setVisibility(View.VISIBLE)
                    }
                } else {
                    if (act.channelListView != null) {
                        act.channelListView.setVisibility(View.VISIBLE)
                    }
                    if (act.emptyView != null) {
                        act.emptyView!!.setVisibility(View.GONE)
                    }
                    // showChannelList runs only for a non-empty list, after the list view is made
                    // visible.
                    act.showChannelList()
                }
            }
            11 -> {
                target as ThemeStudioFragment
                // Returning early on a detached fragment keeps requireContext and the view-model
                // updates below from running.
                if (!target.isAdded) {
                    return
                }
                val vm = target.viewModel
                // The imported preferences carry the base mode in first and the custom theme
                // settings in second.
                val prefs = payload as AppPreferences
                val custom = prefs.second as ThemeSettings
                vm!!.customThemeData.setValue(custom.copy())
                val mode = prefs.first as BaseThemeMode
                // CUSTOM mode takes the base mode stored inside the custom settings, and any other
                // mode is followed as given.
                vm.themeData.setValue(
                    if (mode === BaseThemeMode.CUSTOM) ModeSelection.ofCustom(custom.baseThemeMode) else ModeSelection.ofFollow(mode),
                )
                // The swatch id always comes from the custom settings; the mode only decides
                // whether it is wrapped as custom or as follow.
                vm.baseThemeData.setValue(
                    if (mode === BaseThemeMode.CUSTOM) SwatchSelection.ofCustom(custom.primarySwatchId) else SwatchSelection.ofFollow(custom.primarySwatchId),
                )
                // presetId is cleared before updateBaseThemeKind and updateDirtyState run, so both
                // recompute from the imported values rather than from a preset.
                vm.presetId = null
                vm.updateBaseThemeKind()
                vm.updateDirtyState()
                AppUtils.makeCustomToast(
                    target.requireContext(),
                    target.getString(R.string.theme_studio_import_success),
                    Toast.LENGTH_SHORT,
                ).show()
            }
            12 -> {
                val channel = payload as ChannelItem?

                // Resolves the channel in the background, then continues on the UI thread
                target as TvHomeVodLauncherActivity
                // The link resolves when its profile is in the database.
                var resolved = if (channel != null && AppDatabase.getDatabase(target.applicationContext).userDao().findById(channel.userId) != null) channel else null
                // The active user and playlist change only when the link resolved. A null channel,
                // or a userId with no database row, leaves the session as it was.
                if (resolved != null) {
                    SessionManager.getInstance(target.applicationContext)
                        .setActiveUserAndPlaylist(channel!!.userId, channel.playlistId)
                }
                val finalResolved = resolved
                val finalChannel = channel
                // launchDestination receives null when the channel was absent or its profile is
                // unknown.
                target.runOnUiThread { target.launchDestination(finalResolved) }
            }
            15 -> {
                val clEntity = target as ContentRepository
                var earliestUserId = 0L

                // For example, users with ids 0, 5 and 7 where only 7 passes hasPin give 7; if
                // none passes, the second loop gives 5. An exception keeps whatever id was already
                // chosen, or 0, and the Handler post after the catch still happens.
                try {
                    val db = AppDatabase.getDatabase(clEntity.context as Context)
                    val users = db.userDao().listAll()
                    // Prefer the first user accepted by the store
                    for (user in users) {
                        if (user == null) {
                            continue
                        }
                        val userId = user.userId
                        // A user qualifies in this first pass only when its id is positive and
                        // clEntity.hasPin(userId) returns true.
                        if (userId > 0 && clEntity.hasPin(userId)) {
                            earliestUserId = userId
                            break
                        }
                    }

                    // Otherwise fall back to the first user with a valid id
                    if (earliestUserId <= 0L) {
                        for (user in users) {
                            if (user != null && user.userId > 0) {
                                earliestUserId = user.userId
                                break
                            }
                        }
                    }
                } catch (ignored: Exception) {
                }

                (clEntity.handler as Handler).post(c_2(payload as PlaylistChangeListener, earliestUserId, 8))
            }
            19 -> {
                val activity = payload as CustomGroupManagementActivity

                target as EditText
                // The keyboard is hidden only if the field has already lost focus by the time this
                // runs.
                if (!target.isFocused) {
                    activity.hideKeyboard(false, false, target)
                }
            }
            20 -> {
                val dialog = payload as AppDialog?

                target as SubscriptionActivity
                // The dialog's positive button gets focus only while the activity is neither
                // finishing nor destroyed. The payload must be a non-null AppDialog.
                if (!target.isFinishing && !target.isDestroyed) {
                    val btn = dialog!!.getButton(DialogInterface.BUTTON_POSITIVE)
                    btn.requestFocus()
                }
            }
            23 -> {
                target as EditEpgSourceDialogFragment
                val focusField = payload as EditText?

                if (!focusField!!.isFocused) {
                    focusField.requestFocus()
                }
                target.requestFocusOn(focusField)
            }
            25 -> {
                target as FragmentActivity
                // A finishing or destroyed activity gets no focus changes.
                if (target.isFinishing || target.isDestroyed) {
                    return
                }

                val v = payload as View?
                var focused = false
                if (v != null) {
                    try {
                        // The given view is used only if it is shown and focusable, and hasFocus
                        // then confirms the request worked. Exceptions count as not focused.
                        if (v.isShown && v.isFocusable) {
                            v.requestFocus()
                            focused = v.hasFocus()
                        }
                    } catch (ignored: Exception) {
                    }
                }

                if (!focused) {
                    // The fallback order is the content root first, then the window's decor view
                    // if there is no content root.
                    val rootView = target.findViewById<View>(android.R.id.content)
                    if (rootView != null) {
                        rootView.requestFocus()
                    } else {
                        val win = target.window
                        if (win != null) {
                            val decor = win.decorView
                            decor.requestFocus()
                        }
                    }
                }
            }
            26 -> {
                val backupUri = payload as Uri?

                // Restores the backup, then reports on the UI thread
                target as AppIntroActivity
                try {
                    // A successful restore chains kind 27 on the UI thread with the RestoreResult.
                    // Any exception instead posts AppIntroTask with kind 8.
                    val result = AppUtils.restoreBackup(target.applicationContext, backupUri)
                    target.runOnUiThread(TaskRunnable(target, result, 27))
                } catch (e: Exception) {
                    Log.e("AppIntroActivity", "Backup restore failed", e)
                    target.runOnUiThread(AppIntroTask(target, 8))
                }
            }
            27 -> {
                target as AppIntroActivity
                // The session manager is fetched lazily the first time this step needs it.
                if (target.playlistSession == null) {
                    target.playlistSession =
                        SessionManager.getInstance(target.applicationContext)
                }
                val currentUserId = target.playlistSession!!.getActiveUserId()
                val currentPlaylistId = target.playlistSession!!.getActivePlaylistId()
                val result = payload as RestoreResult

                // Restored ids are adopted only when the current user or playlist is unset, and
                // only if both restored ids are set. For example, an active pair of 3/-1 with a
                // restored pair of 4/9 becomes 4/9, while an active pair of 3/2 is kept.
                if (currentUserId == -1L || currentPlaylistId == -1L) {
                    if (result.userId != -1L && result.playlistId != -1L) {
                        target.playlistSession!!.setActiveUserAndPlaylist(result.userId, result.playlistId)
                    }
                }

                // The progress message is filled with the restored table count and 0.
                target.updateLoadingMessage(
                    target.getString(R.string.restore_progress_tables, result.tableCount, 0),
                )
                target.hideLoadingModal()
                AppUtils.makeToast(target, R.string.restore_success_simple, Toast.LENGTH_LONG).show()
                // CLEAR_TASK with NEW_TASK starts the splash screen in a fresh task, and
                // finishAffinity closes this activity's task stack.
                val restartIntent = Intent(target, SplashActivity::class.java)
                restartIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK,
                )
                target.startActivity(restartIntent)
                target.finishAffinity()
            }
            28 -> {
                target as AppIntroActivity
                // The payload for this kind must be an Exception; it is logged with the failure.
                Log.w("AppIntroActivity", "[CLOUD SYNC] import failed", payload as Exception)
                if (target.connectionMenuFragment != null) {
                    target.connectionMenuFragment!!.showSyncStatus(
                        target.getString(R.string.cloud_sync_error_generic),
                        false,
                    )
                }
                AppUtils.makeToast(target, R.string.cloud_sync_error_generic, Toast.LENGTH_SHORT).show()
                // These four fields are reset the same way in the failure paths of the else
                // branch.
                target.navigationPending = false
                target.lastEpgProgressSeen = -1L
                target.lastEpgUpdateTime = -1L
                target.errorStateReset = false
            }
            24 -> {
                // A PIN was accepted (GroupEntityCreator): the keyboard closes and the PIN dialog
                // is dismissed.
                app.dialog.GroupEntityCreator.hideKeyboard(target as android.widget.EditText)
                (payload as android.app.Dialog).dismiss()
            }
            else -> {
                target as AppIntroActivity
                Log.d("AppIntroActivity", "[CLOUD SYNC] import success")
                if (target.connectionMenuFragment != null) {
                    target.connectionMenuFragment!!.showSyncStatus(
                        target.getString(R.string.cloud_sync_import_success),
                        true,
                    )
                }
                // A null payload is read as -1, which counts as no active playlist resolved.
                val userId = (payload as Long?) ?: -1L
                try {
                    // An unresolved user shows the generic error and resets the same state fields
                    // as kind 28, then returns without scheduling any loading.
                    if (userId == -1L) {
                        Log.w("AppIntroActivity", "[CLOUD SYNC] import success but no active playlist resolved")
                        AppUtils.makeToast(target, R.string.cloud_sync_error_generic, Toast.LENGTH_SHORT).show()
                        target.navigationPending = false
                        target.lastEpgProgressSeen = -1L
                        target.lastEpgUpdateTime = -1L
                        target.errorStateReset = false
                        return
                    }
                    // Any exception raised while scheduling the executor work is caught below and
                    // gets the same error toast and state reset.
                    target.runOnExecutor(c_2(target, userId, 10))
                } catch (e: Exception) {
                    Log.w("AppIntroActivity", "[CLOUD SYNC] failed to start LoadM3UTask after import", e)
                    AppUtils.makeToast(target, R.string.cloud_sync_error_generic, Toast.LENGTH_SHORT).show()
                    target.navigationPending = false
                    target.lastEpgProgressSeen = -1L
                    target.lastEpgUpdateTime = -1L
                    target.errorStateReset = false
                }
            }
        }
    }
}
