/*
 * Runs one of many small UI or scheduling actions, chosen by an integer kind, using a single int
 * value and a target object that the chosen branch casts to the concrete type it needs. Both
 * constructors only store the three final fields, and run reads nothing else, so one instance
 * always repeats the same action. Callers hand an instance to a handler, view post or executor.
 * Most branches move focus, scroll, or refresh one RecyclerView item. Kind 11 waits on image loads
 * before advancing a loading screen, and kind 14 rebuilds periodic per-playlist update jobs in
 * WorkManager. Any kind without its own branch, such as 0, 1, 9 or 16, falls to the else branch,
 * and a target of the wrong type makes the cast throw ClassCastException.
 */
package androidx.media3.exoplayer.audio

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ListAdapter

import com.google.android.material.imageview.ShapeableImageView
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppVersionFragment
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity
import com.albevo.wave_iptv.FavoriteChannelsFragment
import com.albevo.wave_iptv.LoadingActivity
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.zalvolin.ZalvoLinFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.workers.UpdateWorker

import app.epg.SeriesCache
import app.epg.ChannelUpdatePayload
import app.epg.ChannelViewHolder2
import app.epg.ProgramGuideAdapter
import app.epg.GridChannelAdapter
import app.epg.ItemListAdapter
import app.epg.LoadingStepTask
import app.epg.ViewFocusRunnable
import app.epg.LoadingSupplier
import app.customgroups.SectionBinding
import app.zalririx.ZalriRixSectionAdapter
import app.zalririx.ZalriRixSectionHolder
import app.onboarding.tasks.M3uLoadTask
import app.session.SessionManager
import app.util.AppUtils
import obrafen.ui.DialogStyler

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

import kotlin.math.max
import kotlin.math.min




/**
 * What value means depends on kind: a progress percentage, an adapter position, a search sequence
 * number, a series id, an update interval in hours, or a style index.
 */
class b_2 : Runnable {

     /**
      * Chosen by the caller; any number not matched in run selects the else branch.
      */
     val kind: Int
     val value: Int
    /**
     * Must be the type the branch for kind casts to, or run throws at the cast.
     */
    val target: Any

     /**
      * Shorthand for kind 15; target must be the ListAdapter whose item value gets re-bound.
      */
     constructor(value: Int, target: ListAdapter<*, *>) {
        kind = 15
        this.value = value
        this.target = target
    }


     /**
      * General form; note the argument order is target, value, kind, unlike the two-argument
      * shorthand.
      */
     constructor(target: Any, value: Int, kind: Int) {
        this.kind = kind
        this.value = value
        this.target = target
    }

    override fun run() {
        when (kind) {
            // Value is a download percentage; it drives both the progress bar and the formatted
            // status string.
            2 -> {

                val f=target as AppVersionFragment
                f.updateProgress(value, true, false)
                f.setUpdateStatus(f.getString(R.string.app_version_download_progress, value))
            }

            3 -> {

                val fragment = target as ChannelVisibilityManagementFragment
                // Nothing happens unless the fragment is added; otherwise it scrolls the tab list
                // and focuses the tab's view, falling back to the list itself when that view is
                // not laid out.
                if (fragment.isAdded) {
                    fragment.scrollTabTo(value)
                    val lm = fragment.tabList.layoutManager
                    val view: View? = lm?.findViewByPosition(value)
                    if (view != null) {
                        view.requestFocus()
                    } else {
                        fragment.tabList.requestFocus()
                    }
                }
            }

            4 -> {

                val fragment = target as EpgChannelAssignmentEditorFragment
                // Only the search whose sequence number still equals searchSeq reports "no
                // candidate", so a result from an older, superseded search is ignored.
                if (value == fragment.searchSeq) {
                    fragment.setAutoCandidatesLoading(false)
                    fragment.renderAutoCandidates(ArrayList())
                    AppUtils.makeCustomToast(
                        fragment.requireContext(),
                        fragment.getString(R.string.epg_channel_assignment_dialog_auto_no_candidate),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            5 -> {

                val progressBar = target as ProgressBar
                // Resetting to 0 first makes the second assignment a real change even when value
                // equals the current progress, so the bar updates either way.
                progressBar.progress = 0
                progressBar.progress = value
            }

            6 -> {

                val recycler = target as ProgramGuideGridView
                val lm = recycler.layoutManager
                if (lm is LinearLayoutManager) {
                    // Offset 0 puts the item at the start edge; grids with any other layout
                    // manager are not scrolled.
                    lm.scrollToPositionWithOffset(value, 0)
                }
            }

            7 -> {

                val position = value
                val activity = target as EpgSourcesAdvancedActivity
                // Out-of-range positions are ignored. Example: with 5 sources and position 1, one
                // item is removed, priorities are renumbered, and items 1 to 3 are re-bound
                // because their priorities shifted.
                if (position >= 0 && position < activity.sources.size) {
                    activity.sources.removeAt(position)
                    activity.renumberPriorities()
                    activity.adapter.notifyItemRemoved(position)
                    activity.adapter.notifyItemRangeChanged(position, activity.sources.size - position)
                    activity.updateEmptyState()
                }
            }

            8 -> {

                val index = value
                val adapter = target as ItemListAdapter
                // The view holder exists only if that position is currently bound, so an
                // off-screen index focuses nothing.
                val fragment = adapter.source as FavoriteChannelsFragment
                val vh = fragment.recyclerView.findViewHolderForAdapterPosition(index)
                vh?.itemView?.requestFocus()
            }

            10 -> {
                val position = value
                val adapter = target as GridChannelAdapter
                // Passing a payload lets the adapter do a partial re-bind instead of a full one.
                adapter.notifyItemChanged(position, ChannelUpdatePayload())
            }

            11 -> {
                // Here value is a series id, used for the cache lookups and for the intent extra.
                val seriesIdFinal = value
                val activity = target as LoadingActivity
                try {
                    val cache = SeriesCache.getInstance(activity)

                    val backdropUrl = cache.getBackdropUrl(seriesIdFinal)
                    cache.validateSession()

                    val sessionCacheRawPath = "poster_$seriesIdFinal"
                    // The poster URL is read under the cache's lock from the key "poster_<id>",
                    // and is null when nothing is cached.
                    val posterUrl = synchronized(cache.lock) {
                        cache.imageUrlCache.get(sessionCacheRawPath) as String?
                    }


                    val posterFuture = mutableListOf<CompletableFuture<*>>()

                    // A backdrop equal to "[]" is treated as having no backdrop.
                    if (!backdropUrl.isNullOrEmpty() && backdropUrl != "[]") {
                        val future = CompletableFuture.supplyAsync(LoadingSupplier(activity, backdropUrl,3),activity.executor)
                        posterFuture.add(future)
                    }

                    // Tâche 2 : Chargement du PosterUrl (si différent du Backdrop)
                    if (posterUrl?.isNotEmpty() == true && posterUrl != backdropUrl) {
                        val future = CompletableFuture.supplyAsync(LoadingSupplier(activity, posterUrl, 0),activity.executor)
                        posterFuture.add(future)
                    }
                        // ⭐ ATTENDRE les deux avec timeout
                        val allFutures = CompletableFuture.allOf(*posterFuture.toTypedArray())
                        allFutures.get(2, TimeUnit.SECONDS)


                    // Success, timeout and failure all set the same extra and post step 1, so the
                    // loading screen always advances.
                    activity.pendingIntent.putExtra("serieId", seriesIdFinal)
                    activity.handler.post(LoadingStepTask(activity,1))

                }
                    catch (t: Exception) {
                    activity.pendingIntent.putExtra("serieId", seriesIdFinal)
                    activity.handler.post(LoadingStepTask(activity,1))

                }
            }

            12 -> {

                val position = value
                val activity = target as ProfileSelectionActivity
                // Focuses the avatar image when the item has one, otherwise the whole item;
                // nothing happens if the position is not laid out.
                val itemView = activity.profilesRecyclerView.layoutManager!!.findViewByPosition(position)

                if (itemView != null) {
                    val view = itemView.findViewById<ShapeableImageView>(R.id.ivProfileAvatar)
                    view?.requestFocus() ?: itemView.requestFocus()
                }
            }

            13 -> {
                val adapter = target as ProgramGuideAdapter
                val index = adapter.highlightedIndex
                // Climbs the parent chain from the adapter's first view to the nearest
                // RecyclerView ancestor; the loop stops at null when an ancestor is not a View.
                var parent: View? = adapter.firstView
                while (parent != null && parent !is RecyclerView) {
                    val p = parent.parent
                    parent = p as? View
                }
                val recyclerView = parent as? RecyclerView
                val vh = recyclerView?.findViewHolderForAdapterPosition(index)
                // Value is a percentage shown both on the bar and as text, so 40 becomes "40%".
                if (vh is ChannelViewHolder2) {
                    vh.progressBar?.setProgress(value)
                    vh.durationView?.text = "$value%"
                }
            }

            14 -> {
                val context = target as Context
                try {
                    // Kind 14 uses value as the update interval in hours; the single-playlist job
                    // is cancelled before any per-playlist jobs are scheduled.
                    val workManager = androidx.work.WorkManager.getInstance(context)
                    workManager.cancelUniqueWork("auto_update_work")

                    val appDatabase = AppDatabase.getInstance(context)
                    if (appDatabase == null) {
                        Log.w("UpdateService", "scheduleMultiAutoUpdates: DB indisponible")
                        return
                    }

                    val sessionManager = SessionManager.getInstance(context)
                    val userId = sessionManager.activeUserId

                    val playlists: List<PlaylistEntity> =
                        appDatabase.playlistDao().getPlaylistsForUser(userId)
                    if (playlists.isEmpty()) {
                        Log.w("UpdateService", "scheduleMultiAutoUpdates: aucune playlist pour l'utilisateur $userId")
                        return
                    }

                    val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    val intervalHours = value
                    // A value of 0 or below means 24 hours; any other value is clamped to 1..168,
                    // so 200 becomes 168 and 6 stays 6.
                    val safeHours = if (intervalHours <= 0) 24 else max(1, min(168, intervalHours))

                    val signature = UpdateService.buildMultiSignature(prefs, playlists, safeHours)
                    // The signature is built from the prefs, the playlists and the interval; a
                    // difference from the stored one means the settings changed since the last
                    // scheduling.
                    val signatureChanged = signature != prefs.getString("auto_update_multi_signature", null)
                    // Existing-work policy: replace when the settings changed, keep otherwise
                    val existingWorkPolicy = if (signatureChanged) androidx.work.ExistingPeriodicWorkPolicy.REPLACE else androidx.work.ExistingPeriodicWorkPolicy.KEEP
                    // When the settings changed, every job with this tag is cancelled before the
                    // playlists are re-enqueued with REPLACE.
                    if (signatureChanged) {
                        workManager.cancelAllWorkByTag("auto_update_multi")
                    }

                    val now = Calendar.getInstance()
                    var scheduledAny = false

                    for (playlist in playlists) {
                        val playlistId = playlist.playlistId
                        // Playlists without their enable flag set, which defaults to false, get no
                        // job.
                        val multiEnabled = prefs.getBoolean("auto_update_multi_enabled_" + playlistId, false)
                        if (!multiEnabled) {
                            continue
                        }

                        val hour = prefs.getInt("auto_update_multi_hour_" + playlistId, 4)
                        val minute = prefs.getInt("auto_update_multi_minute_" + playlistId, 0)
                        // Hour and minute default to 4:00 and are clamped to 0–23 and 0–59, so a
                        // stored hour of 30 becomes 23.
                        val nextTime = UpdateService.nextRunTime(now, max(0, min(23, hour)), max(0, min(59, minute)), safeHours)
                        // The initial delay is the gap in milliseconds between now and the
                        // computed next run.
                        val delayMs = nextTime - now.timeInMillis
                        val nextDate = Date(nextTime)

                        val constraints: androidx.work.Constraints =
                            androidx.work.Constraints.Builder().setRequiredNetworkType(androidx.work.NetworkType.CONNECTED).build()

                        val hashMap: MutableMap<String, Any?> =
                            hashMapOf()
                        hashMap["playlist_id"] = playlistId
                        hashMap["user_id"] = playlist.userOwnerId
                        // The worker gets the playlist id and its owner's user id as input data.
                        val inputData = androidx.work.Data.Builder().putAll(hashMap).build()

                        val req: androidx.work.PeriodicWorkRequest.Builder =
                            androidx.work.PeriodicWorkRequest.Builder(UpdateWorker::class.java, safeHours.toLong(), TimeUnit.HOURS)
                                .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                                .setConstraints(constraints)
                                .addTag("auto_update_multi")
                                .addTag("playlist_" + playlistId)

                        req.setInputData(inputData)

                        val perPlaylistReq = req.build()

                        // Each playlist has its own unique work name, so KEEP or REPLACE acts on
                        // that playlist's job alone.
                        workManager.enqueueUniquePeriodicWork(
                            "auto_update_work_playlist_" + playlistId,
                            existingWorkPolicy,
                            perPlaylistReq
                        )

                        scheduledAny = true

                        Log.d(
                            "UpdateService",
                            "✅ Auto-update multi programmée pour playlist " + playlist.name + " (" + playlistId + ") à " +
                                    SimpleDateFormat("HH:mm dd/MM").format(nextDate)
                        )
                    }

                    // The new signature is stored only when it changed and at least one job was
                    // scheduled; with no enabled playlist, all tagged work is cancelled and the
                    // stored signature is left as it was.
                    if (scheduledAny) {
                        if (signatureChanged) {
                            prefs.edit().putString("auto_update_multi_signature", signature).apply()
                        }
                    } else {
                        Log.w("UpdateService", "scheduleMultiAutoUpdates: aucune playlist cochée - annulation")
                        workManager.cancelAllWorkByTag("auto_update_multi")
                    }
                } catch (e: Exception) {
                    // Any exception ends scheduling with a log entry, and jobs already enqueued in
                    // the loop stay enqueued.
                    Log.e("UpdateService", "Erreur lors de la programmation multi-playlists", e)
                }
            }

            15 -> {
                val adapter = target as ListAdapter<*, *>
                // Re-binds the item with a "SELECTION_CHANGED" payload only when value is below
                // the item count.
                if (value < adapter.itemCount) {
                    adapter.notifyItemChanged(value, "SELECTION_CHANGED")

                }
            }

            17 -> {
                val index = value
                val fragment = target as ZalvoLinFragment
                val vh = fragment.recyclerView.findViewHolderForAdapterPosition(index)
                // Tries the bound holder first, then the layout manager's view, and finally
                // focuses the list itself.
                if (vh?.itemView != null) {
                    vh.itemView.requestFocus()
                } else {
                    fragment.recyclerView.layoutManager?.findViewByPosition(index)?.requestFocus()
                        ?: fragment.recyclerView.requestFocus()
                }
            }

            18 -> {
                val pos: Int = value
                val binding = target as SectionBinding
                val vh = binding.recycler.findViewHolderForAdapterPosition(pos)
                // An item that already has focus is left alone.
                if (vh?.itemView != null && vh.itemView.hasFocus()) return
                vh?.itemView?.requestFocus()
            }

            19 -> {
                val targetPos: Int = value
                val activity = target as CustomGroupManagementActivity
                val lm = activity.contentRecycler.layoutManager
                if (lm != null) {
                    val holder = lm.findViewByPosition(targetPos)
                    if (holder != null) {
                        holder.requestFocus()
                    } else {
                        // When the item is not laid out, it scrolls there first and posts a retry,
                        // which runs after the scroll has been laid out.
                        activity.contentRecycler.scrollToPosition(targetPos)
                        activity.contentRecycler.post(ViewFocusRunnable(lm, targetPos, 2))
                    }
                }
            }

            // Re-binds one section with no payload, so a full bind runs.
            20 -> {
                (target as ZalriRixSectionAdapter).notifyItemChanged(value)
            }

            21 -> {
                val holder = target as ZalriRixSectionHolder
                if (holder.itemsList.layoutManager != null) {
                    // The view is null when that position is not laid out, and then focus does not
                    // move.
                    val vh = holder.itemsList.layoutManager!!.findViewByPosition(value)
                    vh?.requestFocus()
                }
            }

            22 -> {
                val dialog: Dialog? = target as Dialog
                // The style index passed on is one more than value, so 0 becomes 1.
                DialogStyler.applyIndex(dialog, value+1)
            }
            else -> {
               // Reports loading progress for the "live" section, passing the task's channel count
               // together with value.
               val task =target as M3uLoadTask
                AppIntroActivity.updateLoadingProgress(
                    task.activity, "live",
                    task.channelCount, value, true
                )
            }
        }
    }
}
