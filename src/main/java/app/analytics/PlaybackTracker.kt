/*
 * A single Runnable carries out many unrelated deferred jobs, chosen by an integer mode and fed
 * from an owner plus four untyped slots. Each constructor fixes a slot layout for its callers: the
 * VideoPlayerActivity one always sets mode 10, the PosterLoadListener one mode 4, and the other
 * two take the mode from the caller. run() casts the slots to the types its branch expects, so a
 * caller must pair each mode with the matching slot order. Several branches do database or network
 * work and then hand a follow-up to the UI thread, and mode 8 chains into mode 9 by posting a new
 * PlaybackTracker to a view.
 */
package app.analytics

import android.graphics.Bitmap
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.PersonCreditsLoader
import app.api.IptvApi
import app.epg.ActorResultConsumer
import app.epg.CallbackDispatcher
import app.epg.ChannelFocusPresenter
import app.epg.ChannelItemViewHolder
import app.epg.EpisodeAdapter
import app.epg.FavoriteChange
import app.epg.FavoritesManager
import app.epg.FocusFallbackLambda
import app.epg.PendingFocusRequest as FocusRequest
import app.epg.DispatchRunnable3
import app.epg.PosterLoadListener
import app.epg.StringPair2
import app.epg.VideoPlayerRunnable3
import app.epg.ViewMode
import app.history.FilmsHistoryAdapter.ChannelViewHolder
import app.history.FilmsHistoryAdapter
import com.albevo.wave_iptv.update.logic.UpdateServiceLogic as PlaylistProcessor
import app.playlist.update.ProgressReporter
import com.albevo.wave_iptv.ActorDetailsActivity
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.ReminderEntity
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

// Each mode runs a different deferred task; the four slots hold that task's arguments.
class PlaybackTracker : Runnable {
    /**
     * Selects the branch in run(). It is set once at construction and never changes.
     */
    val mode: Int
    /**
     * Usually the object the branch acts on, such as an activity, fragment, presenter or manager.
     * Modes 7, 9 and 12 never read it, and mode 11 holds a ReminderEntity here instead.
     */
    val owner: Any?
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(activity: VideoPlayerActivity, serieKey: String, ratingBar: RatingBar, ratingText: TextView, ratingContainer: LinearLayout) {
        this.mode = 10
        this.owner = activity
        this.first = serieKey
        this.third = ratingBar
        this.second = ratingText
        this.fourth = ratingContainer
    }

    /**
     * The TV activity always goes into fourth, which is where modes 0, 11 and 12 read it back. The
     * other four arguments keep their order.
     */
    constructor(activity: VideoPlayerActivity_TV, owner: Any?, first: Any?, second: Any?, third: Any?, mode: Int) {
        this.mode = mode
        this.fourth = activity
        this.owner = owner
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * The image view lands in third and the secondary text in fourth, matching the casts in the
     * mode 4 branch.
     */
    constructor(listener: PosterLoadListener, imageView: ImageView, url: String, primaryText: String, secondaryText: String) {
        this.mode = 4
        this.owner = listener
        this.third = imageView
        this.first = url
        this.second = primaryText
        this.fourth = secondaryText
    }

    /**
     * Slots are stored in argument order, so the caller alone decides which mode's layout they
     * follow. Mode 8 uses this form to build its mode 9 follow-up.
     */
    constructor(owner: Any?, first: Any?, second: Any?, third: Any?, fourth: Any?, mode: Int) {
        this.mode = mode
        this.owner = owner
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Slot casts are not checked against the mode. Any value not listed, such as 1, 15, 16 or a negative
     * number, falls through to the EPG batch insert branch.
     */
    override fun run() {
        when (mode) {
            // Shows or hides a generated bitmap. owner is a one-element flag array shared with the
            // caller. When it reads false the result is no longer wanted, so the bitmap is
            // recycled rather than handed to a view.
            0 -> {
                val stillActive = (owner as BooleanArray)[0]
                val bitmap = first as Bitmap?
                if (!stillActive) {
                    if (bitmap != null && !bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                } else {
                    // The label and the image view switch between VISIBLE and GONE on the same
                    // test, so a null bitmap hides both of them.
                    val hasBitmap = bitmap != null
                    val label = second as TextView?
                    if (label != null) {
                        label.visibility = if (hasBitmap) View.VISIBLE else View.GONE
                    }
                    val imageView = third as ImageView?
                    if (imageView != null) {
                        if (hasBitmap) {
                            imageView.setImageBitmap(bitmap)
                            imageView.contentDescription =
                                (fourth as VideoPlayerActivity_TV).getString(R.string.diagnostics_qr_content_description)
                            imageView.visibility = View.VISIBLE
                        } else {
                            // Clearing the drawable before hiding stops the view from keeping a
                            // previously shown bitmap.
                            imageView.setImageDrawable(null)
                            imageView.visibility = View.GONE
                        }
                    }
                }
                return
            }

            // Applies the hint maps and group id list gathered elsewhere to ActorDetailsActivity,
            // then starts the credits query. Both hint maps are replaced wholesale, not merged.
            2 -> {
                val activity = owner as ActorDetailsActivity
                activity.navigationHints.clear()
                activity.navigationHints.putAll(first as HashMap<Nothing, Nothing>)

                activity.playbackHints.clear()
                activity.playbackHints.putAll(second as HashMap<Nothing, Nothing>)

                val includeAllGroups = activity.allPlaylists
                val groupContainer = activity.playlistIds
                val groupIds = third as ArrayList<Long>

                // In all-playlists mode only the id list is refreshed. Otherwise the screen falls
                // back to all playlists when no single playlist is chosen (-1), or when the chosen
                // one is missing from a non-empty navigation hint map. An empty hint map keeps the
                // current single playlist.
                if (includeAllGroups) {
                    groupContainer.clear()
                    groupContainer.addAll(groupIds)
                } else if (activity.playlistId == -1L || (activity.navigationHints.isNotEmpty() && !activity.navigationHints.containsKey(activity.playlistId))) {
                    activity.allPlaylists = true
                    activity.playlistId = -1L
                    groupContainer.clear()
                    groupContainer.addAll(groupIds)
                }

                activity.refreshHighlight()

                // The group list is copied into a new ArrayList, so later edits to playlistIds do
                // not reach the background loader. Example: single playlist 42 queries just [42].
                val idsToQuery: List<Long> = if (activity.allPlaylists) ArrayList(groupContainer) else listOf(activity.playlistId)
                val limit = activity.contentLimit

                // An empty list can only occur in all-playlists mode. In that case nothing is
                // queried and the empty-state message is shown instead.
                if (idsToQuery.isEmpty()) {
                    activity.showEmpty(activity.getString(R.string.ui_aucun_contenu_pour_cet_acteur))
                } else {
                    activity.setLoading(true)

                    val languageTag = activity.currentLocale().toLanguageTag()
                    val repository = activity.repository
                    // The loader runs on the repository's executor. A successful result goes to
                    // ActorResultConsumer and a failure goes to the dispatcher described below.
                    CompletableFuture.supplyAsync(
                        PersonCreditsLoader(
                            repository,
                            fourth as String,
                            languageTag,
                            limit,
                            idsToQuery
                        ),
                        repository.executor
                    )
                        .thenAccept(ActorResultConsumer(activity, 0))
                        // CallbackDispatcher is an untyped Function; kind 0 shows the error and returns null.
                        .exceptionally(CallbackDispatcher(activity, 0) as java.util.function.Function<Throwable, Void?>)
                }
                return
            }

            // Tries to put focus on the current program of one EPG channel row. Each exit either
            // reports through onFocusResult with a reason tag and a success flag, or defers
            // through scheduleTimeoutCheck.
            3 -> {
                val epgFragment = owner as EpgFragment
                val grid = first as ProgramGuideGridView
                val load = third as FocusRequest

                // Returns without reporting or scheduling once the fragment is detached or its
                // view is gone.
                if (!epgFragment.isAdded || epgFragment.view == null) return

                val channelIndex = second as Int
                val vh = grid.findViewHolderForAdapterPosition(channelIndex)
                val channelView = vh?.itemView
                if (channelView == null) {
                    // A row that is not bound yet is only given up on after autoHideDelay has
                    // passed since the request started. Example: startedAt 1000, now 1500 and a
                    // delay of 400 give elapsed 500 > 400, so row-missing is reported as a
                    // failure.
                    val elapsed = SystemClock.uptimeMillis() - load.startedAt
                    if (elapsed > epgFragment.autoHideDelay) {
                        epgFragment.onFocusResult("row-missing", false)
                    } else {
                        epgFragment.scheduleTimeoutCheck()
                    }
                    return
                }

                // Outside the EPG view there is no program row to target, so any focus inside the
                // channel row or grid counts as success.
                if (epgFragment.viewMode != ViewMode.EPG) {
                    if (epgFragment.isAnyViewFocused(channelView, grid)) {
                        epgFragment.onFocusResult("non-epg", true)
                    } else {
                        epgFragment.scheduleTimeoutCheck()
                    }
                    return
                }

                val programRow = channelView.findViewById<RecyclerView>(R.id.row)
                // A missing row, or a row without an adapter, is handled the same way and reported
                // as row-only.
                if (programRow?.adapter == null) {
                    if (epgFragment.isAnyViewFocused(channelView, grid)) {
                        epgFragment.onFocusResult("row-only", true)
                    } else {
                        epgFragment.scheduleTimeoutCheck()
                    }
                    return
                }

                val nowMs = System.currentTimeMillis()
                val target = Ref.IntRef()
                // A pending favorites restore position takes priority. Otherwise the program
                // airing at the current wall-clock time is chosen.
                val favoritesTarget = epgFragment.favoritesRestorePending(
                    channelIndex,
                    fourth as String
                )
                target.element = favoritesTarget ?: epgFragment.programScheduler.findProgramIndexAtTime(channelIndex, nowMs)
                val itemCount = programRow.adapter?.let { it.itemCount } ?: 0
                // A negative index means nothing was found and falls back to the first program,
                // but only when the row has items. With an empty row it stays negative.
                if (target.element < 0 && itemCount > 0) {
                    target.element = 0
                }
                val layoutManager = programRow.layoutManager as? LinearLayoutManager
                if (layoutManager == null) {
                    if (epgFragment.isAnyViewFocused(channelView, grid)) {
                        epgFragment.onFocusResult("no-layout-manager", true)
                    } else {
                        epgFragment.scheduleTimeoutCheck()
                    }
                    return
                }

                // The index sits in an IntRef, so the lambda reads the same value that was
                // adjusted above.
                val requestFocus = FocusFallbackLambda(
                    layoutManager,
                    target,
                    epgFragment,
                    channelView,
                    load,
                    grid
                )
                // If the target is already laid out, focus is requested at once. Otherwise the row
                // scrolls to it first, and the focus attempt waits 80 ms so the scrolled item has
                // time to appear.
                val firstVisible = layoutManager.findFirstVisibleItemPosition()
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                if (target.element in firstVisible..lastVisible) {
                    requestFocus.invoke()
                } else {
                    programRow.scrollToPosition(target.element)
                    programRow.postDelayed(DispatchRunnable3(requestFocus, 0), 80)
                }
                return
            }

            // Loads the poster only if the image view's activity is still alive, so a late
            // callback does not start a load into a finished screen.
            4 -> {
                val listener = owner as PosterLoadListener
                val imageView = third as ImageView
                if (EpisodeAdapter.isActivityAlive(imageView)) {
                    val primaryText = second as String
                    val secondaryText = fourth as String
                    listener.owner.loadImageWithFallbacks(imageView, first as String, 1, null, primaryText, secondaryText)
                }
                return
            }

            // Delivers one debounced favorite change. Setting LiveData.value directly means this
            // branch must run on the main thread.
            5 -> {
                val manager = owner as FavoritesManager
                val liveData = first as MutableLiveData<Any?>
                val data = second as FavoriteChange
                val str = third as String
                val str2 = fourth as String
                liveData.value = data
                Log.d(
                    "FavoritesManager",
                    StringBuilder("[DEBOUNCE] Mise à jour envoyée type=")
                        .append(str).append(" itemId=").append(data.kind).append(" favori=").append(data.flagged)
                        .append(" playlistId=").append(data.secondaryId).toString()
                )
                // Removes the key from pendingUpdates under that map's own lock, so the key stops
                // counting as pending only after its value has been delivered.
                synchronized(manager.pendingUpdates) {
                    manager.pendingUpdates.remove(str2)
                }
                return
            }

            // Builds the API client from server URL, username and password. If construction
            // throws, the field is set to null instead. The completion in fourth runs in both
            // cases, so it must cope with a null client.
            6 -> {
                val serverUrl = first as String
                val username = second as String
                val password = third as String

                val activity = owner as FilmsActivity
                try {
                    activity.imageLoader2 = IptvApi(serverUrl, username, password)
                } catch (ex: Exception) {
                    activity.imageLoader2 = null
                }

                val completion = fourth as Runnable
                completion.run()
                return
            }

            // Forwards the holder, key, program data and tag to ChannelFocusPresenter.bindProgram.
            7 -> {
                val programData = third as StringPair2
                ChannelFocusPresenter.bindProgram(
                    first as ChannelItemViewHolder,
                    second as String,
                    programData,
                    fourth as String
                )
                return
            }

            // Looks up a group's display name off the UI thread. It tries the custom name, then
            // the original name, then the category id, each normalized. Example: a blank custom
            // name falls through to the original name, and if that also normalizes to empty, the
            // category id is used even when it is empty too.
            8 -> {
                val presenter = owner as ChannelFocusPresenter
                val groupId = first as Long
                val holder = second as ChannelItemViewHolder
                val channelKey = third as String
                val tag = fourth as String
                var groupName: String? = null
                try {
                    val group = presenter.database.groupDao().findById(groupId)
                    if (group != null) {
                        var normalized = ChannelFocusPresenter.normalize(group.customName)
                        if (TextUtils.isEmpty(normalized)) {
                            normalized = ChannelFocusPresenter.normalize(group.originalName)
                        }
                        if (TextUtils.isEmpty(normalized)) {
                            normalized = ChannelFocusPresenter.normalize(group.categoryId)
                            groupName = normalized
                        } else {
                            groupName = normalized
                        }
                    }
                } catch (ex: Exception) {
                    // The group name stays unresolved.
                }
                // The id leaves pendingGroupIds whether or not the lookup worked, so a failure
                // does not leave it marked pending. Only a non-empty name enters groupNameCache.
                synchronized(presenter.pendingGroupIds) {
                    presenter.pendingGroupIds.remove(groupId)
                }
                if (!TextUtils.isEmpty(groupName)) {
                    synchronized(presenter.groupNameCache) {
                        presenter.groupNameCache[groupId] = groupName
                    }
                }
                // Hands the result to mode 9 through the holder's view, so binding happens on the
                // main thread. A null name is passed along as well.
                holder.itemView.post(
                    PlaybackTracker(
                        presenter, holder, channelKey, groupName, tag, 9
                    )
                )
                return
            }

            // Binds the resolved group name, null when unresolved, using the same channel key and
            // tag that mode 8 received.
            9 -> {
                ChannelFocusPresenter.bindGroupName(
                    first as ChannelItemViewHolder,
                    second as String,
                    third as String?,
                    fourth as String
                )
                return
            }

            // Looks up the serie for the current episode away from the main thread, then posts the
            // rating widget update through mainHandler.
            10 -> {
                val serieKey = first as String
                val ratingBar = third as RatingBar
                val ratingText = second as TextView
                val ratingContainer = fourth as LinearLayout
                val activity = owner as VideoPlayerActivity
                val handler = activity.mainHandler
                try {
                    val database = AppDatabase.getInstance(activity.applicationContext)

                    val episode = activity.currentEpisode
                    val userId = episode?.userId
                    val playlistId = episode?.playlistId

                    // With no current episode, the user id and playlist id passed to findSerie are
                    // both null.
                    val serie = activity.findSerie(database, serieKey, userId, playlistId)
                    // The rating text (the provider's, kept as note) is null when no serie matches.
                    val rating = if (serie != null) serie.note else null

                    handler.post(androidx.media3.exoplayer.audio.i_2(25, rating, ratingBar, ratingText, ratingContainer))
                } catch (ex: Exception) {
                    // Any exception during the lookup posts a different task that receives only
                    // the rating container.
                    handler.post(DispatchRunnable3(ratingContainer as Any, 19))
                }
                return
            }

            // Fills in the channel name and logo of the reminder dialog. This happens only while
            // that dialog is showing and still displays the same reminder, matched by id, so a
            // late lookup cannot overwrite a newer reminder.
            11 -> {

                val tv: VideoPlayerActivity_TV = fourth as VideoPlayerActivity_TV

                val currentDialog = tv.reminderDialog
                if (currentDialog == null || !currentDialog.isShowing) return
                val shownReminder = tv.dialogReminder
                if (shownReminder == null || (shownReminder as ReminderEntity).id != (owner as ReminderEntity).id) return

                val channel = first as ChaineTVEntity?
                if (channel != null) {

                    val name = VideoPlayerActivity_TV.channelDisplayName(channel)
                    if (!TextUtils.isEmpty(name)) {
                        (second as TextView).text = name
                    }

                    // An empty name or logo leaves the current text or image as it is. Glide shows
                    // ic_channels while the logo loads.
                    val logo = channel.logoUrl
                    if (!TextUtils.isEmpty(logo)) {
                        val logoView = third as ImageView

                        com.bumptech.glide.Glide.with(logoView).load(logo).placeholder(R.drawable.ic_channels).into(logoView)
                    }
                }
                return
            }

            // Saves a reminder created from a program action, unless the user already has one for
            // the same channel and start time. The duplicate check loads the user's full reminder
            // list and scans it in memory.
            12 -> {
                val programTitle = third as String
                val activity = fourth as VideoPlayerActivity_TV

                val database = AppDatabase.getDatabase(activity)
                try {
                    val reminder = second as ReminderEntity
                    val existingReminder = database.reminderDao().listForUser(reminder.userId).firstOrNull {
                        it.channelId == reminder.channelId && it.programStartUtcMillis == reminder.programStartUtcMillis
                    }
                    // A duplicate returns before any insert and hands the existing reminder, the
                    // new one and the program title to the UI thread.
                    if (existingReminder != null) {

                        val showExisting: Runnable = androidx.media3.exoplayer.audio.i_2(29, activity, existingReminder, reminder, programTitle)
                        activity.runOnUiThread(showExisting)
                        return
                    }
                    // Success and failure each schedule a different UI task on the activity, and
                    // the failure is also logged.
                    database.reminderDao().insertReminder(reminder)
                    activity.runOnUiThread(VideoPlayerRunnable3(activity as Any, 26))
                } catch (ex: Exception) {
                    Log.e("VideoPlayerActivity_TV", "createReminderFromProgramAction: unable to save reminder", ex)
                    activity.runOnUiThread(VideoPlayerRunnable3(activity as Any, 27))
                }
                return
            }

            // Saves an edited film and refreshes its row. A null or closed database skips the
            // update without logging.
            13 -> {
                val film = second as FilmEntity
                val holder = third as ChannelViewHolder
                val activity = fourth as FilmsActivity
                val adapter = owner as FilmsHistoryAdapter
                val database = first as AppDatabase?
                if (database != null) {
                    try {
                        if (database.isOpen) {
                            database.filmDao().update(film)
                            // The adapter position is read on this thread and captured before
                            // posting. NO_POSITION means the holder is no longer bound, so no
                            // refresh is sent.
                            val pos = holder.adapterPosition
                            if (pos != RecyclerView.NO_POSITION) {
                                activity.runOnUiThread { adapter.notifyItemChanged(pos) }
                            }
                        }
                    } catch (ex: Exception) {
                        Log.e("FilmsHistoryAdapter", "Erreur lors de la mise \u00c3\u00a0 jour du film en base", ex)
                    }
                }
                return
            }

            // Same steps as mode 13, for a serie saved through serieDao.
            14 -> {
                val serie = second as SerieEntity
                val holder = third as ChannelViewHolder
                val activity = fourth as FilmsActivity
                val adapter = owner as FilmsHistoryAdapter
                val database = first as AppDatabase?
                if (database != null) {
                    try {
                        if (database.isOpen) {
                            database.serieDao().updateSerie(serie)
                            val pos = holder.adapterPosition
                            if (pos != RecyclerView.NO_POSITION) {
                                activity.runOnUiThread { adapter.notifyItemChanged(pos) }
                            }
                        }
                    } catch (ex: Exception) {
                        Log.e("FilmsHistoryAdapter", "Erreur lors de la mise \u00c3\u00a0 jour de la s\u00c3\u00a9rie en base", ex)
                    }
                }
                return
            }

            else -> {
                val reporter = first as ProgressReporter
                val batch = second as ArrayList<*>
                val insertedTotal = third as IntArray
                val pendingBatches = fourth as AtomicInteger
                val processor = owner as PlaylistProcessor
                try {
                    if (!reporter.isCancelled) {
                        val inserted = processor.insertPrograms(batch)
                        if (inserted > 0) {
                            insertedTotal[0] += inserted
                            if (insertedTotal[0] % 10000 == 0) {
                                batch.size
                            }
                            if (insertedTotal[0] % 10000 == 0) {
                                val count = insertedTotal[0]

                                Log.i("UpdateServiceLogic", "📊 EPG Progress: $count programs inserted")
                            }
                        }
                    }
                } catch (e2: Exception) {
                    Log.e("UpdateServiceLogic", "❌ Error inserting EPG batch", e2)
                } finally {
                    // Running in finally, the decrement happens for every batch, including
                    // cancelled and failed ones, so the count of outstanding batches always goes
                    // down.
                    pendingBatches.decrementAndGet()
                }
                return
            }
        }
    }
}
