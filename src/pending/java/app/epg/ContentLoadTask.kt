package app.epg

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.content.EpgChannelMatcher
import app.content.StatusInfo
import app.util.AppPreferences
import app.util.AppUtils
import app.util.BitmapCache
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import java.util.function.Consumer
import java.util.concurrent.ExecutorService

/**
 * One Runnable whose behaviour is picked by kind; the meaning of userId, playlistId, payload and
 * extra depends on it, and each branch casts them to the types it expects, so a wrong pairing
 * fails with ClassCastException at run time.
 */
class ContentLoadTask(
    val target: Any?,
    val userId: Long,
    val playlistId: Long,
    val payload: Any?,
    val extra: Any?,
    val kind: Int
) : Runnable {

    /**
     * Kind 4: payload is the raw content type and extra the group key used to look up the group to
     * load first.
     */
    constructor(
        activity: FilmsActivity,
        rawType: String,
        userId: Long,
        groupKey: String,
        playlistId: Long
    ) : this(activity, userId, playlistId, rawType, groupKey, 4)

    /**
     * Kind 7 (handled by the else branch): counts channels remapped from a channel-id to
     * clean-name map into matchedCounter[0].
     */
    constructor(
        activity: AppIntroActivity,
        channelIdToCleanName: Map<*, *>,
        userId: Long,
        playlistId: Long,
        matchedCounter: IntArray
    ) : this(activity, userId, playlistId, channelIdToCleanName, matchedCounter, 7)

    /**
     * Kind 6: counts channel name matches for a list of StatusInfo entries into matchedCounter[0].
     */
    constructor(
        channelMatcher: EpgChannelMatcher,
        names: ArrayList<*>,
        matchedCounter: IntArray,
        userId: Long,
        playlistId: Long
    ) : this(channelMatcher, userId, playlistId, names, matchedCounter, 6)

    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as EpgFragment
                // In kinds 0 and 1 the two Long slots carry the programme start and end times in
                // UTC millis, not user and playlist ids.
                val startUtcMillis = userId
                val endUtcMillis = playlistId
                val timeRange = fragment.formatTimeRange(startUtcMillis, endUtcMillis)
                val state = payload as ProgramGuideUiState
                // If the fragment is detached, activity is null and the text update is silently
                // dropped.
                fragment.activity?.runOnUiThread(
                    DetailTextUpdater(
                        extra as TextView,
                        timeRange,
                        fragment,
                        state.title,
                        1
                    )
                )
            }

            1 -> {
                val fragment = target as EpgFragment
                val startUtcMillis = userId
                val endUtcMillis = playlistId
                val timeRange = fragment.formatTimeRange(startUtcMillis, endUtcMillis)
                val programInfo = payload as ProgramGuideSchedule
                // A schedule slot without a title still shows a time range, labelled with the
                // unavailable-programme string.
                val programTitle = programInfo.displayTitle
                    ?: fragment.getString(R.string.programguide_unavailable_program)
                val detailTextView = extra as TextView

                fragment.activity?.runOnUiThread(
                    DetailTextUpdater(
                        detailTextView,
                        timeRange,
                        fragment,
                        programTitle,
                        2
                    )
                )
            }

            2 -> {
                val activity = target as FilmsActivity
                val userId = userId
                val playlistId = playlistId
                val entity = payload as FilmEntity
                val intent = extra as Intent
                val focusedChild = activity.recyclerView.getFocusedChild()
                if (focusedChild != null) {
                    // Records the adapter position of the focused card before leaving so focus can
                    // be restored when the result comes back.
                    activity.columnCount2 = RecyclerView.M(focusedChild)
                    val ivThumbnail = focusedChild.findViewById<ImageView>(R.id.ivFilmThumbnail)
                    if (ivThumbnail != null) {
                        val drawable = ivThumbnail.getDrawable()
                        if (drawable is BitmapDrawable) {
                            val bitmap: Bitmap? = drawable.getBitmap()
                            // A recycled bitmap cannot be drawn, so only a live thumbnail is
                            // cached for the next screen to reuse.
                            if (bitmap != null && !bitmap.isRecycled) {
                                BitmapCache.instance.put(userId, playlistId, entity.id, bitmap)
                            }
                        }
                    }
                }

                activity.menuFocusView = null
                activity.pendingRefresh = true
                // Request code 2 must match the code the activity checks in its result handling.
                activity.startActivityForResult(intent, 2)
            }

            3 -> {
                val activity = target as FilmsActivity
                val userId = userId
                val playlistId = playlistId
                val serie = payload as SerieEntity
                val executor = extra as ExecutorService

                try {
                    val serieProgressDao = activity.database.serieProgressDao()
                    var targetEpisode: EpisodeEntity?
                    var resumePosition: Long
                    val progress = serieProgressDao.findProgress(serie.localId, userId, playlistId)
                    // Zero or negative season or episode means no usable progress, so playback
                    // starts from the first episode.
                    if (progress == null || progress.lastSeasonWatched <= 0 || progress.lastEpisodeWatched <= 0) {
                        resumePosition = 0L
                        targetEpisode = null
                    } else {
                        val episodeDao = activity.database.episodeDao()
                        val serieIdString = serie.localId.toString()
                        val lastSeason = progress.lastSeasonWatched
                        val lastEpisode = progress.lastEpisodeWatched
                        val lastEpisodeEntity =
                            episodeDao.findEpisode(lastSeason, lastEpisode, userId, playlistId, serieIdString)
                        targetEpisode = lastEpisodeEntity
                        if (lastEpisodeEntity != null) {
                            val targetEpisodeId = lastEpisodeEntity.remoteId
                            val episodeProgress = activity.database.episodeProgressDao()
                                .findEpisodeProgress(userId, playlistId, targetEpisodeId)
                            // Resume the last episode only when it was partly played and not
                            // finished; otherwise move on to the episode after it.
                            if (episodeProgress != null && episodeProgress.progress > 0L && !episodeProgress.isWatched) {
                                resumePosition = episodeProgress.progress
                            } else {
                                targetEpisode = FilmsActivity.findNextEpisode(
                                    activity.database,
                                    userId,
                                    playlistId,
                                    serie.localId,
                                    progress.lastSeasonWatched,
                                    progress.lastEpisodeWatched
                                )
                                resumePosition = 0L
                            }
                        } else {
                            resumePosition = 0L
                        }
                    }
                    // Covers no progress, a missing last episode and no next episode: fall back to
                    // the first episode of the serie.
                    if (targetEpisode == null) {
                        targetEpisode = FilmsActivity.findNextEpisode(
                            activity.database,
                            userId,
                            playlistId,
                            serie.localId,
                            0,
                            0
                        )
                        resumePosition = 0L
                    }

                    if (targetEpisode != null) {
                        val localId = serie.localId
                        val remoteId = targetEpisode.remoteId
                        val intent = Intent(activity, VideoPlayerActivity::class.java).apply {
                            putExtra("episodeId", remoteId)
                            putExtra("serieId", localId)
                            putExtra("episodeTitle", targetEpisode.filePath)
                            putExtra("container_extension", targetEpisode.summary)
                            // Label is "<backdrop> - S<season>E<episode>", e.g. season 2 episode 5
                            // gives "... - S2E5".
                            putExtra("filmName", serie.backdrop + " - S" + targetEpisode.seasonNumber + "E" + targetEpisode.episodeNumber)
                            putExtra("direct_episode_click", true)
                            putExtra("userId", userId)
                        }
                        intent.putExtra("playlistId", playlistId)
                        val activityIntent = activity.intent
                        if (activityIntent != null) {
                            val serverUrl = activityIntent.getStringExtra("serverUrl")
                            val username = activityIntent.getStringExtra("username")
                            val password = activityIntent.getStringExtra("password")
                            if (serverUrl != null) {
                                intent.putExtra("serverUrl", serverUrl)
                            }
                            if (username != null) {
                                intent.putExtra("username", username)
                            }
                            if (password != null) {
                                intent.putExtra("password", password)
                            }
                        }

                        // Credentials missing from the launching intent are taken from stored
                        // preferences; empty stored values are not copied.
                        if (intent.getStringExtra("serverUrl") == null ||
                            intent.getStringExtra("username") == null ||
                            intent.getStringExtra("password") == null
                        ) {
                            val prefs = AppPreferences.getInstance(activity)
                            val credentialsPrefs = prefs.sharedPreferences as SharedPreferences
                            val fallbackServerUrl = credentialsPrefs.getString("serverUrl", "")
                            val fallbackUsername = credentialsPrefs.getString("username", "")
                            val fallbackPassword = credentialsPrefs.getString("password", "")
                            if (!fallbackServerUrl.isNullOrEmpty()) {
                                intent.putExtra("serverUrl", fallbackServerUrl)
                            }
                            if (!fallbackUsername.isNullOrEmpty()) {
                                intent.putExtra("username", fallbackUsername)
                            }
                            if (!fallbackPassword.isNullOrEmpty()) {
                                intent.putExtra("password", fallbackPassword)
                            }
                        }

                        activity.applyPlaylistExtras(intent, playlistId)
                        // Only a positive position asks the player to resume; otherwise it starts
                        // at zero.
                        if (resumePosition > 0L) {
                            intent.putExtra("start_position", resumePosition)
                            intent.putExtra("should_resume", true)
                        }

                        activity.runOnUiThread(ActivityLaunchTask(activity, intent, 2))
                    } else {
                        // Mode 0 when no episode was found at all, mode 1 when lookup threw, so
                        // the serie screen opens either way.
                        activity.runOnUiThread(SerieOpenRunnable(activity, serie, userId, playlistId, 0))
                    }
                } catch (exception: Exception) {
                    activity.runOnUiThread(SerieOpenRunnable(activity, serie, userId, playlistId, 1))
                }

                // The executor is shut down after this single task, whether or not the lookup
                // succeeded.
                executor.shutdown()
            }

            4 -> {
                val rawType = payload as String
                val activity = target as FilmsActivity
                val savedGroupId = FilmsActivity.pendingRefreshes(rawType)
                // Lookup order: custom name with saved id, then category id, then plain name; the
                // first hit wins.
                var selectedGroup = activity.groupDao
                    .findByCustomName(userId, extra as String, savedGroupId)
                if (selectedGroup == null) {
                    selectedGroup = activity.groupDao
                        .findByCategoryId(userId, extra as String)
                }
                if (selectedGroup == null) {
                    selectedGroup = activity.groupDao
                        .findByName(userId, extra as String)
                }

                var selectedGroupValid = false
                if (selectedGroup != null) {
                    val groupType = selectedGroup.type
                    // "films" matches VOD groups and "series" matches SERIE groups; any other type
                    // must equal the group type ignoring case.
                    val typeMatches = "films".equals(rawType, true) && "VOD".equals(groupType, true) ||
                        "series".equals(rawType, true) && "SERIE".equals(groupType, true) ||
                        rawType.equals(groupType, true)
                    if (typeMatches) {
                        val isVisible = activity.groupVisibilityDao
                            .visibilityByGroupId(playlistId)[selectedGroup.id]
                        // A per-playlist visibility override takes precedence over the group's own
                        // flag.
                        selectedGroupValid = isVisible ?: selectedGroup.isVisible
                    }
                }

                if (selectedGroupValid) {
                    val safeSelectedGroup = selectedGroup!!
                    val groupLabel = safeSelectedGroup.customName ?: safeSelectedGroup.originalName
                    Log.d(
                        "FilmsActivity",
                        "loadInitialContent: chargement groupe explicite '$groupLabel' type=${safeSelectedGroup.type}"
                    )
                    val orderClause = FilmsActivity.isDownloading(safeSelectedGroup.type)
                    activity.runOnUiThread(DispatchTask(activity, safeSelectedGroup, orderClause, 6))
                } else {
                    Log.d(
                        "FilmsActivity",
                        "loadInitialContent: groupe invalide/invisible ou type non concordant, recherche premier groupe visible pour type=$rawType"
                    )
                    // With no valid group, the activity falls back to the first visible group of
                    // this type.
                    activity.runOnUiThread(FilmsUiAction(activity, rawType, 2))
                }
            }

            5 -> {
                val context = target as Context
                val callback = payload as Consumer<Boolean>
                val item = extra
                var watched = false
                try {
                    val database = AppDatabase.getDatabase(context)
                    // -1 for either id means no active profile; the callback gets its no-data
                    // answer and the lookup is skipped.
                    if (userId != -1L && playlistId != -1L) {
                        try {
                            // Films are keyed by id and series by localId, each as a string under
                            // its own history type.
                            watched = when (item) {
                                is FilmEntity -> {
                                    database.watchHistoryDao().exists("MOVIE", item.id.toString(), userId, playlistId)
                                }
                                is SerieEntity -> {
                                    database.watchHistoryDao().exists("SERIE", item.localId.toString(), userId, playlistId)
                                }
                                else -> false
                            }
                        } catch (exception: Exception) {
                            // Failures leave the result false.
                        }
                    } else {
                        Handler(Looper.getMainLooper()).post(ConsumerRunnable(callback, 3))
                        return
                    }
                } catch (exception: Exception) {
                    watched = false
                }

                // The callback always runs on the main thread, with false after any failure.
                Handler(Looper.getMainLooper()).post(BooleanConsumerTask(callback, watched, 6))
            }

            6 -> {
                val channelMatcher = target as EpgChannelMatcher
                val names = payload as ArrayList<StatusInfo?>
                for (statusInfo in names) {
                    // Entries with code zero or below carry no channel id and are skipped, as are
                    // names empty after cleaning.
                    if (statusInfo != null && statusInfo.code > 0) {
                        val cleanedName = AppUtils.cleanValue(statusInfo.message)
                        if (TextUtils.isEmpty(cleanedName)) {
                            continue
                        }

                        val matchedCounter = extra as IntArray
                        // Accumulates across entries; callers read the total from index 0.
                        matchedCounter[0] +=
                            channelMatcher.database.chaineTVDao().countByKeyAndValue(
                                cleanedName,
                                userId,
                                statusInfo.code,
                                playlistId
                            )
                    }
                }
            }

            else -> {
                val matchedCounter = extra as IntArray
                val activity = target as AppIntroActivity
                val channelIdToCleanName = payload as Map<Int?, String?>
                for ((channelId, cleanName) in channelIdToCleanName) {
                    val cleanedName = AppUtils.cleanValue(cleanName)
                    if (channelId != null && !cleanedName.isNullOrEmpty()) {
                        try {
                            val count = activity.database.chaineTVDao()
                                .countByKeyAndValue(cleanedName, userId, channelId, playlistId)
                            // Lookup errors for one channel are logged and skipped so the rest
                            // still count.
                            if (count > 0) {
                                matchedCounter[0] += count
                            }
                        } catch (exception: Exception) {
                            Log.w(
                                "AppIntroActivity",
                                "[EPG][Onboarding] Impossible de remapper tvgId pour chaîne id=$channelId",
                                exception
                            )
                        }
                    }
                }
            }
        }
    }
}
