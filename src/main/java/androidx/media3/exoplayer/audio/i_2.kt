/*
 * Runs one of many unrelated jobs from a single Runnable: the constructor takes a task id, an
 * owner object and three untyped payload slots, and run() switches on the id and casts owner,
 * first, second and third to the types that branch expects. The jobs cover APK download, trailer
 * opening, EPG focus restoring, group order saving, backups, choosing the episode to resume, watch
 * history, ratings, series titles, reminder channels and a reminder conflict dialog. Several
 * branches do work on the calling thread and hand results to the UI through runOnUiThread or a
 * Handler. Branch 10 posts a new i_2 with id 12 and branch 21 posts one with id 19, so the
 * sender's payload order must match the receiver's casts. A wrong pairing fails with a
 * ClassCastException at run time, and any id without its own branch falls to the reminder conflict
 * dialog.
 */
package androidx.media3.exoplayer.audio

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.IptvApi
import app.backup.BackupResult
import app.dialog.DispatchingClickListener
import app.epg.ActionRunnable
import app.epg.AppVersionRunnable
import app.epg.BackupStatusTask
import app.epg.ChannelKey
import app.epg.ChannelProgress
import app.epg.EpgProgressState
import app.epg.EpisodeAdapter
import app.epg.FavoritesPanelManager
import app.epg.FilmsCallback
import app.epg.GroupListTask
import app.epg.GroupListUpdater
import app.epg.PosterLoadListener
import app.epg.TextViewUpdater
import app.epg.UpdateTask
import app.epg.VideoPlayerOptionsClickListener
import app.logging.DebugLogger
import app.zalririx.ChannelEntry
import app.reminder.ReminderUiTask
import app.remotesync.HashUtils
import app.remotesync.SyncManager
import app.remotesync.SyncType
import app.session.SessionManager
import app.util.AppUtils
import app.util.AppPreferences
import com.google.android.gms.tasks.TaskCompletionSource
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppVersionFragment
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.ZalriRixFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wave_iptv.entity.WatchHistoryEntity
import obrafen.ui.DialogStyler
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref

// Runnable that runs one of several background or UI jobs, selected by taskId.
class i_2(
    @JvmField val taskId: Int,
    @JvmField val owner: Any?,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
) : Runnable {

    /**
     * Picks the episode for the start/resume button. It takes the most recently watched episode
     * that is still in progress, else the next unwatched one, and always ends by handing the
     * choice (or null) to updateStartResumeButtonUi on the UI thread.
     */
    private fun loadResumeEpisode() {
        // first must be a ConcurrentHashMap whose values are EpisodeProgressEntity; the later cast
        // on the fallback path also assumes String keys.
        val progressMap = first as ConcurrentHashMap<*, *>
        // May be null; it is passed through unchanged to updateStartResumeButtonUi on both the
        // success and the error path.
        val button = third as Button?
        val activity = owner as SerieDetailsActivity
        Log.d(
            "SerieDetailsActivity",
            StringBuilder("setupStartResumeButton (Executor) - D\u00c3\u00a9but recherche \u00c3\u00a9pisode pour bouton User=")
                .append(activity.userId).append(" Playlist=").append(activity.playlistId).toString(),
        )
        try {
            Log.d(
                "SerieDetailsActivity",
                "setupStartResumeButton (Executor) - Recherche dans episodeProgressMap (taille: " + progressMap.size +
                    ") de l'\u00c3\u00a9pisode \u00c3\u00a0 reprendre...",
            )
            // The best resume candidate so far and its date; both stay null when no entry
            // qualifies.
            var resumeProgress: EpisodeProgressEntity? = null
            var latestDate: Date? = null
            // Iterating a ConcurrentHashMap is weakly consistent, so entries changed by other
            // threads during the loop may or may not be seen, and the visiting order is not
            // defined.
            for (mapEntry in progressMap.entries) {
                // An entry qualifies only with progress > 0, duration > 0, not marked watched and
                // a non-null date; for example progress 0 (never started) or isWatched true is
                // only logged as ignored.
                val value = mapEntry.value as EpisodeProgressEntity?
                if (value != null && value.progress > 0L && !value.isWatched && value.duration > 0L &&
                    value.lastWatchedDate != null
                ) {
                    Log.v(
                        "SerieDetailsActivity",
                        "  -> Candidat Reprise: EpID=" + value.episodeId + " Prog=" + value.progress +
                            " Date=" + value.lastWatchedDate,
                    )
                    // Only a strictly later date replaces the current candidate. Dates 10:00 then
                    // 12:00 pick 12:00 in either order, but two equal dates keep whichever the map
                    // happened to return first.
                    if (latestDate != null && !value.lastWatchedDate!!.after(latestDate)) {
                        continue
                    }
                    latestDate = value.lastWatchedDate
                    Log.d("SerieDetailsActivity", "  -> Nouveau candidat le plus r\u00c3\u00a9cent: EpID=" + value.episodeId)
                    resumeProgress = value
                    continue
                }
                // Null values are skipped without logging.
                if (value != null) {
                    Log.v(
                        "SerieDetailsActivity",
                        "  -> Candidat IGNOR\u00c3\u2030: EpID=" + value.episodeId + " Prog=" + value.progress +
                            " Vu=" + value.isWatched + " Dur=" + value.duration + " Date=" + value.lastWatchedDate,
                    )
                }
            }
            // Map of Int keys to episode lists, possibly null; both the id lookup and the
            // unwatched fallback read it.
            val episodesMap = second as Map<Int, List<EpisodeEntity>>?
            var resuming = false
            var episode: EpisodeEntity? = null
            if (resumeProgress != null) {
                val episodeId = resumeProgress.episodeId
                // A progress row can point at an episode absent from episodesMap; then resuming
                // stays false and the fallback search below runs instead.
                episode = SerieDetailsActivity.findEpisodeById(episodeId, episodesMap)
                if (episode != null) {
                    Log.d(
                        "SerieDetailsActivity",
                        "setupStartResumeButton (Executor) - \u00c3\u2030pisode \u00c3\u00a0 REPRENDRE trouv\u00c3\u00a9 via Map: " +
                            episode.id + " (S" + episode.seasonNumber + "E" + episode.episodeNumber + ")",
                    )
                    resuming = true
                } else {
                    Log.w(
                        "SerieDetailsActivity",
                        "setupStartResumeButton (Executor) - Progression trouv\u00c3\u00a9e pour EpID " + episodeId +
                            " mais EpisodeEntity non trouv\u00c3\u00a9e dans episodesMap !",
                    )
                }
            }
            // Reached when no entry qualified or the chosen episode id could not be found.
            if (!resuming) {
                Log.d(
                    "SerieDetailsActivity",
                    "setupStartResumeButton (Executor) - Aucun \u00c3\u00a9pisode \u00c3\u00a0 reprendre. Recherche du premier non vu...",
                )
                // The result may be null, in which case the UI is told there is no episode.
                episode = activity.findNextUnwatchedEpisode(episodesMap, progressMap as ConcurrentHashMap<String, EpisodeProgressEntity>)
                if (episode != null) {
                    Log.d(
                        "SerieDetailsActivity",
                        "setupStartResumeButton (Executor) - \u00c3\u2030pisode \u00c3\u00a0 COMMENCER trouv\u00c3\u00a9: " +
                            episode.id + " (S" + episode.seasonNumber + "E" + episode.episodeNumber + ")",
                    )
                } else {
                    Log.w(
                        "SerieDetailsActivity",
                        "setupStartResumeButton (Executor) - Aucun \u00c3\u00a9pisode trouv\u00c3\u00a9, m\u00c3\u00aame pas le premier non vu.",
                    )
                }
            }
            if (episode != null) {
                Log.d(
                    "SerieDetailsActivity",
                    "setupStartResumeButton (Executor) - Pr\u00c3\u00a9paration UI -> \u00c3\u2030pisode: " +
                        episode.id + ", Reprendre: " + resuming,
                )
            } else {
                Log.d(
                    "SerieDetailsActivity",
                    "setupStartResumeButton (Executor) - Pr\u00c3\u00a9paration UI -> Aucun \u00c3\u00a9pisode",
                )
            }
            // Copied into vals so the UI-thread lambda captures the final choice.
            val resumeEpisode = episode
            val resume = resuming
            activity.runOnUiThread { activity.updateStartResumeButtonUi(button, resumeEpisode, resume) }
        } catch (e: Exception) {
            // Any failure still updates the button, with no episode and resume off, so the UI is
            // never left without an answer.
            Log.e("SerieDetailsActivity", "setupStartResumeButton (Executor) - Erreur recherche \u00c3\u00a9pisode pour bouton", e)
            activity.runOnUiThread { activity.updateStartResumeButtonUi(button, null, false) }
        }
    }

    /**
     * Writes one watch history row and then tells SyncManager that HISTORY changed for this user
     * and playlist. The notification is sent only if the insert did not throw; title and contentId
     * are used only in the log line.
     */
    private fun insertWatchHistory() {
        val history = first as WatchHistoryEntity?
        val title = second as String?
        val contentId = third as String?
        val activity = owner as VideoPlayerActivity
        try {
            activity.database.watchHistoryDao().insert(history)
            SyncManager.getInstance(activity.applicationContext)
                .notifyChange(activity.userId, activity.playlistId, SyncType.HISTORY, false)
            activity.applicationContext.applicationContext
            Log.d("VideoPlayerActivity", "[HISTOIRE onPause] Insert BDD OK pour " + title + " ID: " + contentId)
        } catch (e: Exception) {
            Log.e("VideoPlayerActivity", "[HISTOIRE onPause] Erreur Insert BDD", e)
        }
    }

    /**
     * Chooses the title for titleView. findSeries gets the content id plus the current episode's
     * series id and title when an episode is set. A found series with a non-empty title wins,
     * otherwise fallbackTitle is used. The text is applied through mainHandler, and a thrown
     * exception still posts fallbackTitle, with mode 4 instead of 3.
     */
    private fun resolveSeriesTitle() {
        val contentId = first as String?
        val fallbackTitle = second as String?
        val titleView = third as TextView?
        val activity = owner as VideoPlayerActivity
        val handler = activity.mainHandler
        try {
            val database = AppDatabase.getInstance(activity.applicationContext)
            val episode = activity.currentEpisode
            val serie = activity.findSeries(database, contentId, episode?.seriesId, episode?.seriesTitle)
            val serieTitle = serie?.title
            val title = if (serie != null && serieTitle != null && serieTitle.isNotEmpty()) serie.title else fallbackTitle
            handler.post(TextViewUpdater(title, titleView, 3))
        } catch (e: Exception) {
            handler.post(TextViewUpdater(fallbackTitle, titleView, 4))
        }
    }

    /**
     * Here owner is the rating string, not an activity. It is read on a 0 to 10 scale and halved
     * for the rating bar: "7.4" gives 3.7 stars and the text "7.4/10", and the container is shown.
     */
    private fun applyRating() {
        val ratingBar = first as RatingBar
        val ratingText = second as TextView
        val rating = owner as String?
        val container: View = third as LinearLayout
        if (rating != null && rating.isNotEmpty()) {
            try {
                // toFloat throws NumberFormatException on text such as "N/A", which hides the
                // whole rating row.
                val parsed = rating.toFloat()
                ratingBar.rating = parsed / 2.0f
                // The default locale decides the decimal sign, so "7.4" may be shown as "7,4/10".
                ratingText.text = String.format(Locale.getDefault(), "%.1f/10", parsed)
                container.visibility = View.VISIBLE
            } catch (e: NumberFormatException) {
                container.visibility = View.GONE
            }
        } else {
            // A null or empty rating also hides the row.
            container.visibility = View.GONE
        }
    }

    /**
     * Finds the channel for a reminder and hands it, possibly null, to ReminderUiTask on the UI
     * thread together with the TextView and ImageView from second and third.
     */
    private fun loadReminderChannel() {
        val activity = owner as VideoPlayerActivity_TV
        val database = AppDatabase.getInstance(activity)
        val userId = SessionManager.getInstance(activity).getUserId()
        val reminder = first as ReminderEntity
        // -1 marks a reminder without its own playlist; the session's current playlist is used
        // then.
        val playlistId = if (reminder.playlistId != -1L) reminder.playlistId else SessionManager.getInstance(activity).getPlaylistId()
        // The lookup by channel number runs only when user id, playlist id and channel id are all
        // set; otherwise channel starts as null.
        val channel = if (userId != -1L && playlistId != -1L && reminder.channelId > 0L) {
            database?.chaineTVDao()?.findByNumberAndIds(reminder.channelId.toInt(), userId, playlistId)
        } else {
            null
        }
        // Fall back to a lookup by content id when the channel id gives no match.
        val resolved = if (channel == null && reminder.contentId != null) {
            database?.chaineTVDao()?.findByIdsAndKey(userId, playlistId, reminder.contentId)
        } else {
            channel
        }
        // resolved is null when neither lookup matched, or when getInstance returned null and the
        // safe calls skipped both queries.
        activity.runOnUiThread(ReminderUiTask(activity, reminder, resolved, second as TextView?, third as ImageView?, 11))
    }

    /**
     * Dispatches on taskId. Each branch's casts define what its creator must put in owner, first,
     * second and third.
     */
    override fun run() {
        when (taskId) {
            // APK download. The download runs on the calling thread, and UI updates are posted
            // only while the fragment is still added.
            3 -> {
                val fragment = owner as AppVersionFragment
                val ctx = first as Context
                val downloadUrl = second as String?
                val latestVersion = third as String?
                try {
                    // The result is stored on the fragment before the UI runnable is posted, so
                    // the runnable can read it.
                    val result = fragment.downloadApk(ctx, downloadUrl, latestVersion)
                    if (fragment.isAdded) {
                        fragment.apkDownloadResult = result
                        fragment.requireActivity().runOnUiThread(ActionRunnable(fragment, result, 6))
                    }
                } catch (e: Exception) {
                    android.util.Log.w("AppVersionFragment", "Erreur lors du téléchargement de l'APK", e)
                    if (fragment.isAdded) {
                        fragment.requireActivity().runOnUiThread(AppVersionRunnable(fragment, 3))
                    }
                } finally {
                    // finally runs after both success and failure. When attached,
                    // AppVersionRunnable mode 2 is queued after the result or error runnable. When
                    // detached, isDownloading is cleared directly because no UI callback would
                    // run.
                    if (fragment.isAdded) {
                        fragment.requireActivity().runOnUiThread(AppVersionRunnable(fragment, 2))
                    } else {
                        fragment.isDownloading = false
                    }
                }
            }
            // Trailer for ContentMoreInfoActivity: first is an error, second the entry, third a
            // trailer id. An error ends in showTrailerUnavailable. A missing id falls back to a
            // search URL built from the title. A present id opens the watch URL with a vnd.youtube
            // deep link, passing the query for later use.
            6 -> {
                val activity = owner as ContentMoreInfoActivity
                val source = second as ChannelEntry
                val error = first as Throwable?
                if (error != null) {
                    Log.w("ContentMoreInfo", "Trailer fetch failed", error)
                    activity.showTrailerUnavailable()
                    return
                }
                val trailerId = third as String?
                if (TextUtils.isEmpty(trailerId)) {
                    val fallbackTitle = source.title
                    if (TextUtils.isEmpty(fallbackTitle)) {
                        activity.showTrailerUnavailable()
                        return
                    }
                    val query = activity.buildTrailerQuery(fallbackTitle)
                    if (TextUtils.isEmpty(query)) {
                        activity.showTrailerUnavailable()
                        return
                    }
                    // Uri.encode escapes the query so spaces and symbols in titles keep the search
                    // URL valid; no deep link is passed on this path.
                    activity.openTrailer(Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(query)), null, query)
                } else {
                    val watchUrl = Uri.parse("https://www.youtube.com/watch?v=" + trailerId)
                    val deepLink = Uri.parse("vnd.youtube:" + trailerId)
                    activity.openTrailer(watchUrl, deepLink, activity.buildTrailerQuery(source.title))
                }
            }
            // Replaces the fragment's channel list with first, rebuilds the tabs from the groups
            // and the channels-per-group map, then runs the current search filter. Loading ends,
            // state is saved and scroll is restored last, so all of them act on the new data.
            7 -> {
                val f = owner as EpgChannelAssignmentListFragment
                f.channels.clear()
                f.channels.addAll(first as MutableList<ChannelEntry>)
                f.buildTabs(second as List<GroupEntity?>, third as MutableMap<String, MutableList<ChannelEntry>>)
                f.applyFilter(f.getSearchText())
                f.setLoading(false)
                f.saveState()
                f.restoreScrollPosition()
            }
            // Precise focus restore in the EPG program list: first is the RecyclerView, second an
            // IntRef holding the target row, third the group list view.
            10 -> {
                val fragment = owner as EpgFragment
                val targetIndexRef = second as Ref.IntRef
                // Nothing is restored when a focus target is already remembered or focus restoring
                // is locked.
                if (fragment.lastFocusedId != null || fragment.isFocusRestoreBlocked()) return
                // Focus is moved to the fragment's focus target first, when it does not already
                // hold it, before a program view is chosen.
                if (!fragment.focusTarget().hasFocus()) {
                    fragment.focusTarget().requestFocus()
                }
                val cachedProgramViews = first as RecyclerView
                val layoutManager = cachedProgramViews.layoutManager
                // A layout manager that is not a LinearLayoutManager leaves both bounds at 0, so
                // only index 0 counts as visible and findViewByPosition is never called.
                val programLayoutManager = layoutManager as? LinearLayoutManager
                val firstVisible = programLayoutManager?.findFirstVisibleItemPosition() ?: 0
                val lastVisible = programLayoutManager?.findLastVisibleItemPosition() ?: 0
                val targetIndex = targetIndexRef.element
                val rvGroups = third as View?
                if (firstVisible <= targetIndex && targetIndex <= lastVisible) {
                    val targetView = programLayoutManager?.findViewByPosition(targetIndex)
                    if (fragment.focusProgramView(targetView, rvGroups)) {
                        fragment.onFocusRestored("restorePreciseFocus:visibleProgram")
                    }
                } else {
                    // Target row is off screen: retry once the list has scrolled.
                    cachedProgramViews.postDelayed(i_2(12, fragment, programLayoutManager, targetIndexRef, rvGroups), 80L)
                }
            }
            // Delayed second attempt posted by task 10 after 80 ms. The guards are checked again
            // because focus may have been remembered or locked in the meantime. This branch makes
            // one try only and posts no further retry.
            12 -> {
                val fragment = owner as EpgFragment
                val targetIndexRef = second as Ref.IntRef
                if (fragment.lastFocusedId != null || fragment.isFocusRestoreBlocked()) return
                val lm = first as LinearLayoutManager?
                val targetView = lm?.findViewByPosition(targetIndexRef.element)
                val rvGroups = third as View?
                if (fragment.focusProgramView(targetView, rvGroups)) {
                    fragment.onFocusRestored("restorePreciseFocus:delayedProgram")
                }
            }
            // Loads a poster through the adapter that owns the PosterLoadListener; second is the
            // image URL and third a generated URL passed on as the last fallback.
            13 -> {
                val resolver = owner as PosterLoadListener
                val adapter = resolver.owner
                val imageView = first as ImageView
                // Nothing is loaded once the view's activity is no longer alive.
                if (!EpisodeAdapter.isActivityAlive(imageView)) return
                val generatedUrl = third as String?
                adapter.loadImageWithFallbacks(imageView, second as String?, 3, null, null, generatedUrl)
            }
            // Sets up the API client for FilmsActivity from host, user and password, then lets the
            // launch intent decide the first screen.
            14 -> {
                val host = first as String?
                val user = second as String?
                val pass = third as String?
                val a = owner as FilmsActivity
                // Skips all work when the activity is finishing or destroyed.
                if (a.isFinishing() || a.isDestroyed()) return
                try {
                    a.imageLoader2 = IptvApi(host, user, pass)
                } catch (e: Exception) {
                    // A failed constructor leaves imageLoader2 null rather than stopping startup.
                    a.imageLoader2 = null
                }
                // Initial content is loaded only when the launch intent was not handled.
                val handled = a.handleLaunchIntent()
                if (!handled) {
                    a.loadInitialContent(null)
                }
            }
            // Opens a film group: first is the group id, second the name, third a cache key.
            15 -> {
                val a = owner as FilmsActivity
                val groupId = first as Long
                val groupName = second as String?
                val cacheKey = third as String?
                if (groupId == -1L) {
                    val fetchSource = androidx.media3.datasource.d_2(a, groupName ?: "", 7)
                    val callable = androidx.media3.exoplayer.analytics.a_2(a, groupName ?: "", 16)
                    val callback = FilmsCallback(a, 6)
                    // The group is fetched on the io scheduler and handed to the callbacks on the
                    // main thread.
                    val consumer = io.reactivex.rxjava3.core.Single.fromCallable(fetchSource)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(callable, callback)
                    // The subscription is kept in activity.disposables so the activity can dispose
                    // it.
                    a.disposables.add(consumer)
                } else {
                    // currentGroupId is set before loadGroup, which therefore already sees the new
                    // id.
                    a.currentGroupId = groupId
                    a.loadGroup(groupId, groupName, cacheKey)
                }
            }
            // Animates the side menu when the focus view gains or loses focus.
            16 -> {
                val activity = owner as FilmsActivity
                // pendingTask is cleared before the early return, so it is reset on every run.
                activity.pendingTask = null
                if (activity.isInitialLoad || activity.focusLocked) return
                val focusView = first as View?
                val hasFocus = focusView != null && focusView.hasFocus()
                val state = second as BooleanArray
                // state[0] holds the last focus seen. Example: false and the view now focused sets
                // true and animates open. A second run while still focused does nothing.
                if (hasFocus != state[0]) {
                    state[0] = hasFocus
                    val menuItems = third as Array<TextView?>?
                    activity.animateMenu(hasFocus, menuItems, null)
                }
            }
            // Saves a new group order in one database transaction and reports the outcome on the
            // UI thread.
            17 -> {
                val groupType = first as String?
                val updatedGroups = second as java.util.ArrayList<*>
                val executor = third as ExecutorService
                val fragment = owner as GroupListFragment
                try {
                    Log.d("GroupListFragment", "Sauvegarde en arrière-plan de l'ordre pour le type: " + groupType)
                    // The return inside try still runs finally, so the executor is shut down even
                    // when there is nothing to save.
                    if (updatedGroups.isEmpty()) {
                        return
                    }
                    // GroupListUpdater runs inside runInTransaction, so the rows are written
                    // together or the exception path runs.
                    fragment.db.runInTransaction(GroupListUpdater(fragment, updatedGroups, 0))
                    if (fragment.isAdded && fragment.context != null) {
                        fragment.activity!!.runOnUiThread(GroupListTask(fragment, 2))
                    }
                } catch (e: Exception) {
                    Log.e("GroupListFragment", "Erreur lors de la sauvegarde en arrière-plan de l'ordre pour le type: " + groupType, e)
                    if (fragment.isAdded && fragment.activity != null) {
                        fragment.activity!!.runOnUiThread(GroupListTask(fragment, 3))
                    }
                } finally {
                    // The executor from third is shut down after this single job on every path.
                    executor.shutdown()
                }
            }
            // Same trailer decision as task 6, for a fragment: errors, an empty title or an empty
            // query show a toast, a missing id opens a search, and a present id opens the watch
            // URL with a deep link.
            18 -> {
                val fragment = owner as ZalriRixFragment
                val error = first as Throwable?
                val entry = second as ChannelEntry
                if (error != null) {
                    fragment.showTrailerUnavailableToast()
                    return
                }
                val trailerId = third as String?
                if (TextUtils.isEmpty(trailerId)) {
                    val fallbackTitle = entry.title
                    if (TextUtils.isEmpty(fallbackTitle)) {
                        fragment.showTrailerUnavailableToast()
                        return
                    }
                    val query = fragment.buildTrailerQuery(fallbackTitle)
                    if (TextUtils.isEmpty(query)) {
                        fragment.showTrailerUnavailableToast()
                        return
                    }
                    fragment.launchTrailerPlayer(Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(query)), null, query)
                } else {
                    fragment.launchTrailerPlayer(
                        Uri.parse("https://www.youtube.com/watch?v=" + trailerId),
                        Uri.parse("vnd.youtube:" + trailerId),
                        fragment.buildTrailerQuery(entry.title),
                    )
                }
            }
            // UI end of the manual backup posted by task 21; result.file must be a File, whose
            // name fills the success text.
            19 -> {
                val f = owner as PreferencesFragment
                val statusText = first as TextView?
                val result = second as BackupResult
                val prefs = third as SharedPreferences
                // The status row is updated only when a TextView was passed; the toast is always
                // shown.
                if (statusText != null) {
                    statusText.text = f.getString(R.string.prefs_backup_success, (result.file as File).name)
                    f.updateBackupStatus(statusText, prefs)
                }
                AppUtils.makeCustomToast(f.requireContext(), f.getString(R.string.prefs_backup_success, (result.file as File).name), 1).show()
            }
            // Picks the user to treat as active from the list in first, then posts UpdateTask with
            // that id, the list and the two runnables from second and third.
            20 -> {
                val f = owner as Fragment
                val allUsers = first as java.util.ArrayList<*>
                var activeUserId = 0L
                try {
                    val context = f.context
                    if (context != null) {
                        val userStore = SessionManager.getInstance(context)
                        var found = false
                        // First pass: the user whose positive id equals the session's active user
                        // id.
                        for (item in allUsers) {
                            val entity = item as UserEntity? ?: continue
                            val userId = entity.userId
                            if (userId > 0L && userStore.getActiveUserId() == userId) {
                                activeUserId = userId
                                found = true
                                break
                            }
                        }
                        // No active user: take the first one with a valid id.
                        if (!found) {
                            // Example for users [null, id 0, id 5, id 7]: active id 7 gives 7,
                            // active id 3 gives 5, and with no positive id the result stays 0.
                            for (item in allUsers) {
                                val entity = item as UserEntity?
                                if (entity != null && entity.userId > 0L) {
                                    activeUserId = entity.userId
                                    break
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Keep the default user id.
                }
                // Nothing is posted once the fragment is detached.
                if (f.isAdded) {
                    val activity = f.requireActivity()
                    activity.runOnUiThread(UpdateTask(f, activeUserId, allUsers, second as Runnable?, third as Runnable?, 3))
                }
            }
            // Manual backup. It loads the backup selection, creates the backup, records the time
            // and posts task 19 with the same TextView and prefs.
            21 -> {
                val f = owner as PreferencesFragment
                val ctx = first as Context
                val statusText = second as TextView?
                val prefs = third as SharedPreferences?
                try {
                    AppUtils.loadBackupSelection(ctx)
                    val result = AppUtils.createBackup(ctx)
                    // The time the status row shows, as the automatic backup stamps it.
                    prefs?.edit()?.putLong("backup_last_at", System.currentTimeMillis())?.apply()
                    if (f.isAdded) {
                        // Payload order matches task 19: first the TextView, second the
                        // BackupResult, third the SharedPreferences.
                        f.requireActivity().runOnUiThread(i_2(19, f, statusText, result, prefs))
                    }
                } catch (e: Exception) {
                    android.util.Log.e("PreferencesFragment", "Manual backup failed", e)
                    if (f.isAdded) {
                        // Any failure from loading the selection or creating the backup shows the
                        // error status instead, if still attached.
                        f.requireActivity().runOnUiThread(BackupStatusTask(f, statusText, 1))
                    }
                }
            }
            22 -> loadResumeEpisode()
            23 -> insertWatchHistory()
            // Pushes related episodes, the current episode and a string to the related content
            // adapter; a null adapter is only logged.
            24 -> {
                val adapterToUpdate = (owner as VideoPlayerActivity).relatedAdapter
                if (adapterToUpdate != null) {
                    adapterToUpdate.updateData(first as ArrayList<*>?, second as EpisodeEntity?, third as String?)
                } else {
                    Log.e("VideoPlayerActivity", "[RelatedContent] relatedContentAdapter est null lors de la mise à jour des épisodes !")
                }
            }
            25 -> applyRating()
            26 -> resolveSeriesTitle()
            // Reads the saved HDR mode, 0 when unset, from the AppPreferences in second.
            27 -> {
                val modeHolder = first as IntArray
                val activity = owner as VideoPlayerActivity_TV
                val mode = ((second as AppPreferences).prefs as SharedPreferences).getInt("hdr_mode_tv", 0)
                // Written into the shared IntArray so the caller sees the mode after the run.
                modeHolder[0] = mode
                val hdrModeBtn = third as TextView?
                hdrModeBtn?.text = activity.hdrModeLabel(mode)
            }
            28 -> loadReminderChannel()
            else -> {
                val activity = owner as VideoPlayerActivity_TV
                val existing = first as ReminderEntity
                val pendingReminder = second as ReminderEntity
                val channelName = third as String?
                val format = AppUtils.createDateFormat(AppUtils.getTimeFormatPattern(activity), Locale.getDefault())
                // The start time comes from the new reminder and is formatted with the user's time
                // pattern in the default locale.
                val startTime = AppUtils.formatTime(activity, pendingReminder.programStartUtcMillis, format)
                // An empty title is replaced by the fallback program string.
                val programTitle = if (TextUtils.isEmpty(existing.title)) activity.getString(R.string.reminder_program_fallback) else existing.title
                val message = activity.getString(R.string.reminder_conflict_message, programTitle, startTime, channelName)
                val dialog = DialogStyler.createBuilder(activity)
                dialog.setTitle(R.string.reminder_conflict_title)
                dialog.params.message = message
                val positiveLabel = R.string.reminder_conflict_replace
                // Replacing gets both reminders through DispatchingClickListener; keeping only
                // closes the dialog through the options listener.
                val dialog2 = dialog.setPositiveButton(positiveLabel, DispatchingClickListener(activity, existing, pendingReminder, 12))
                val dialog3 = dialog2.setNegativeButton(R.string.reminder_conflict_keep, VideoPlayerOptionsClickListener(activity, 6))
                dialog3.params.cancelable = true
                val dialogObj = dialog3.create()
                // The style is applied after create() and before show().
                DialogStyler.applyStyle(dialogObj, null)
                dialogObj.show()
            }
        }
    }
}
