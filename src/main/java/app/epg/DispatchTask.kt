/*
 * Runs one of many small actions on an activity, fragment, adapter or listener, chosen by the
 * integer taskType fixed at construction. Each constructor only stores target, arg and payload,
 * and run() sends control to one private method. That method casts those three untyped values to
 * the types its case expects, so a task built with the wrong kinds of values fails with a
 * ClassCastException only when it runs. The cases cover EPG program and source lists, poster and
 * logo loading, ratings, playlist credentials, group pickers, search, splash navigation, session
 * recovery, and the video player's subtitles and buffer label. Several cases first check that
 * their screen is still alive or still showing the same item, and drop stale results.
 */
package app.epg

import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.recyclerview.widget.RecyclerView
import app.api.RemoteExtra
import app.api.TmdbApi
import app.async.callbacks.ActionRunnable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.content.FilterOptions
import app.dialog.AppDialog
import app.history.FilmsHistoryAdapter
import app.zalririx.ChannelEntry
import app.model.RatingsBundle
import app.session.EpgStore
import app.session.SessionManager
import app.session.SessionRecoveryResult
import app.tracks.GroupTrackRef
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.common.collect.ImmutableList
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.ZalriRixFragment
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.UserEntity
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

/**
 * Runnable à plusieurs cas : taskType choisit l'action exécutée sur target avec arg et payload.
 */
class DispatchTask : Runnable {
    /**
     * Selects the branch in run(). Values without their own branch, such as 7, 17, 0 or anything
     * above 28, all fall into the else branch and run autoSelectSubtitles.
     */
    val taskType: Int
    /**
     * Receiver of the action. Its real type depends on taskType and is recovered with an unchecked
     * cast in each branch.
     */
    val target: Any?
    val arg: Any?
    val payload: Any?

    constructor(activity: BaseActivity?, arg: String?, payload: Any?, taskType: Int) {
        this.taskType = taskType
        this.target = activity
        this.arg = arg
        this.payload = payload
    }

    // Le second texte n'est pas conservé
    constructor(activity: BaseActivity?, arg: String?, ignoredArg: String?, payload: RatingsBundle?, taskType: Int) {
        this.taskType = taskType
        this.target = activity
        this.arg = arg
        this.payload = payload
    }

    /**
     * Takes payload before arg, unlike the two constructors above, which take arg first. Callers
     * must pass values in this order or the branch casts will fail.
     */
    constructor(target: Any?, payload: Any?, arg: Any?, taskType: Int) {
        this.taskType = taskType
        this.target = target
        this.payload = payload
        this.arg = arg
    }

    /**
     * Runs synchronously on whatever thread executes the task. Each branch decides for itself
     * whether it must hop to the UI thread.
     */
    override fun run() {
        when (taskType) {
            1 -> openProgram()
            2 -> applyEpgSources()
            3 -> loadEpisodeImage()
            4 -> applyFilmRatings()
            5 -> loadPlaylistCredentials()
            6 -> openGroup()
            8 -> updateTitleMaxWidth()
            9 -> showAddToGroupResult()
            10 -> showAdapterGroupPicker()
            11 -> focusSelectedPlaylist()
            12 -> processSearchItem()
            13 -> restoreOriginalGroupNames()
            14 -> applyGroupVisibility()
            15 -> showProfileSaveError()
            16 -> showZalriRixGroupPicker()
            18 -> deliverPlaylistSettings()
            19 -> checkProtectedProfiles()
            20 -> openNextScreen()
            21 -> applySerieRatings()
            22 -> applyRemoteDetails()
            23 -> handleRecoveryResult()
            24 -> startNextActivities()
            25 -> continueAfterSessionInit()
            26 -> broadcastEpisodeReset()
            27 -> applyDownloadedSubtitles()
            28 -> refreshBufferLabel()
            else -> autoSelectSubtitles()
        }
    }

    /**
     * Uses the fragment's currentProgram when no program was passed in payload. If both are null,
     * it does nothing. arg, possibly null, goes through as the genre.
     */
    private fun openProgram() {
        val fragment = target as EpgFragment
        var program = payload as ProgramGuideSchedule?
        if (program == null) program = fragment.currentProgram
        if (program == null) return

        val genre = arg as String?

        EpgFragment.loadChannelsAsync(fragment, program, genre)
    }

    /**
     * Rebuilds the screen's source lists from a finished load. payload supplies the saved sources
     * and arg the suggestions. Entries that are null or whose filter is blank are skipped, and
     * each kept entry is passed through copySource.
     */
    private fun applyEpgSources() {
        val activity = target as EpgSourcesAdvancedActivity
        activity.sources.clear()
        @Suppress("UNCHECKED_CAST") val state = payload as ArrayList<FilterOptions?>
        for (source in state) {
            if (source == null || !EpgSourcesAdvancedActivity.isNotBlank(source.filter)) continue
            activity.sources.add(EpgSourcesAdvancedActivity.copySource(source))
        }
        // pendingSources is rebuilt from the freshly filled sources with the same filter, so both
        // lists start with matching entries.
        activity.pendingSources.clear()
        for (source in activity.sources) {
            if (source == null || !EpgSourcesAdvancedActivity.isNotBlank(source.filter)) continue
            activity.pendingSources.add(EpgSourcesAdvancedActivity.copySource(source))
        }
        activity.suggestedSources.clear()
        @Suppress("UNCHECKED_CAST") val suggested = arg as ArrayList<ConfigDraft>
        activity.suggestedSources.addAll(suggested)
        // Priorities are renumbered before the adapter is notified, so the first redraw already
        // shows the final order.
        activity.renumberPriorities()
        activity.adapter.notifyDataSetChanged()
        activity.sourcesList.scheduleLayoutAnimation()
        activity.updateEmptyState()
        activity.setSavingState(false)
        // Only a positive playlistId with a database starts a background EpgSourcesLoadTask, with
        // loadingFromDatabase set first. Both paths clear sourceCache and refresh the adapter, so
        // no cached values from the previous state stay on screen.
        if (activity.playlistId > 0 && activity.database != null) {
            activity.loadingFromDatabase = true
            activity.sourceCache.clear()
            activity.adapter.notifyDataSetChanged()
            activity.backgroundExecutor.execute(EpgSourcesLoadTask(activity, 3))
        } else {
            activity.loadingFromDatabase = false
            activity.sourceCache.clear()
            activity.adapter.notifyDataSetChanged()
        }
    }

    /**
     * target is the listener whose owner does the loading. payload is the image view and arg the
     * image path.
     */
    private fun loadEpisodeImage() {
        val binder = target as PosterLoadListener
        val imageView = payload as ImageView?

        // CRITERE : Vérification Lifecycle de la View
        if (!EpisodeAdapter.isActivityAlive(imageView)) {
            return
        }

        // The path goes to the owner's fallback loader together with the fixed arguments 3, null,
        // null, null.
        val path = arg as String?
        binder.owner.loadImageWithFallbacks(
            imageView,
            path,
            3,
            null,
            null,
            null
        )
    }

    /**
     * Drops the result if the screen is closing or now shows another item. TextUtils.equals treats
     * two nulls as equal, so a null request id still matches a null current tmdbId.
     */
    private fun applyFilmRatings() {
        val activity = target as FilmDetailsActivity
        if (activity.isFinishing || activity.isDestroyed) return
        val requestedId = arg as String?
        val currentId = activity.tmdbId
        if (TextUtils.equals(requestedId, currentId)) {
            activity.ratingsBundle = payload as RatingsBundle?
            activity.bindRatings()
        }
    }

    /**
     * Looks up the playlist in payload and marks the user in arg active. Exactly one runnable is
     * then posted to mainHandler3 per call, so the UI always learns the outcome.
     */
    private fun loadPlaylistCredentials() {
        val playlistId = payload as Long?
        val userId = arg as Long?
        val activity = target as FilmsActivity
        val db = AppDatabase.getInstance(activity.applicationContext)
        // A missing database posts outcome 15 and stops before any query.
        if (db == null) {
            activity.mainHandler3.post(FilmsActionRunnable(activity, 15))
            return
        }
        var playlist: PlaylistEntity? = null
        // Si la lecture de la playlist échoue, l'utilisateur n'est pas mis à jour
        try {
            // A null playlistId makes the !! throw inside the try. That is caught like a failed
            // query, leaves playlist null and leads to outcome 17.
            playlist = db.playlistDao().getById(playlistId!!)
            // A failure to mark the user active is swallowed on its own and does not affect the
            // playlist result.
            try { if (userId != null) db.userDao().markActive(userId) } catch (ignored: Exception) {}
        } catch (ignored: Exception) {}
        // Only a playlist whose type equals "id" goes on. It needs all three of serverUrl,
        // username and password; if any is missing, outcome 16 is posted instead.
        if (playlist != null && "id" == playlist.type) {
            val baseUrl = playlist.serverUrl; val username = playlist.username; val password = playlist.password
            if (baseUrl == null || username == null || password == null) {
                activity.mainHandler3.post(FilmsActionRunnable(activity, 16)); return
            }
            activity.mainHandler3.post(androidx.media3.exoplayer.audio.i_2(14, activity, baseUrl, username, password)); return
        }
        // Reached for any other playlist type, a null playlist or a failed read.
        activity.mainHandler3.post(FilmsActionRunnable(activity, 17))
    }

    /**
     * Opens the group in payload. customName wins whenever it is non-null, otherwise originalName
     * is used. arg is passed through as the third value.
     */
    private fun openGroup() {
        val filmsActivity = target as FilmsActivity
        val entity = payload as GroupEntity
        filmsActivity.loadGroup(entity.id, entity.customName ?: entity.originalName, arg as String?)
    }

    /**
     * Caps the detail title width to the parent's inner width, minus the visible parental icon
     * with its margins and minus the title's own margins, with a floor of 72dp.
     */
    private fun updateTitleMaxWidth() {
        val filmsActivity = target as FilmsActivity
        val parent = payload as ViewGroup
        val parentWidth = parent.width
        // A width of 0 means the parent is not laid out yet, so nothing is computed.
        if (parentWidth <= 0) return
        val parentPadding = parentWidth - parent.paddingLeft - parent.paddingRight
        val parentalIconView = arg as View?
        val parentalReserve = run {
            if (parentalIconView == null || parentalIconView.visibility != View.VISIBLE) return@run 0
            var reserve = parentalIconView.width
            val lp = parentalIconView.layoutParams
            if (lp is ViewGroup.MarginLayoutParams) reserve += lp.leftMargin + lp.rightMargin
            reserve
        }
        val titleLp = filmsActivity.detailTitleView.layoutParams
        val titleMargins = if (titleLp is ViewGroup.MarginLayoutParams) titleLp.leftMargin + titleLp.rightMargin else 0
        // Example: parent 1000px with 20px padding each side gives 960. A visible 48px icon with
        // 8px margins each side reserves 64, and title margins of 16 leave 880. At density 2 the
        // 72dp floor is 144, so maxWidth becomes 880.
        val maxWidth = maxOf(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72f, filmsActivity.resources.displayMetrics)), parentPadding - parentalReserve - titleMargins)
        // Skips the setter when the value is unchanged. TextView.setMaxWidth requests a layout,
        // and this method can run after every layout pass.
        if (filmsActivity.detailTitleView.maxWidth != maxWidth) {
            filmsActivity.detailTitleView.maxWidth = maxWidth
        }
    }

    /**
     * payload is a three-state Boolean: null shows the error toast, true the success toast, and
     * false the "content exists" toast. groupName in arg fills the message.
     */
    private fun showAddToGroupResult() {
        val created = payload as Boolean?
        val groupName = arg as String?
        val activity = target as FilmsActivity
        if (created == null) {
            AppUtils.makeCustomToast(activity, activity.getString(R.string.custom_groups_add_to_group_error, groupName), Toast.LENGTH_SHORT).show()
            return
        }
        if (created) {
            // The group count cache is marked stale before the toast, and the preload is cleared
            // after it, only when content was really added.
            MediaGroupCountCache.markStale()
            AppUtils.makeCustomToast(activity, activity.getString(R.string.custom_groups_add_to_group_success, groupName), Toast.LENGTH_SHORT).show()
            activity.clearPreload()
        } else {
            val message = AppUtils.makeToast(activity, R.string.custom_groups_toast_content_exists, Toast.LENGTH_SHORT)
            message.show()
        }
    }

    /**
     * The adapter popup is always dismissed first. The picker is shown only if extraListener is
     * non-null, and that listener must be a FilmsActivity or the cast throws.
     */
    private fun showAdapterGroupPicker() {
        val adapter = target as FilmsAdapter
        adapter.dismissPopup()
        val activity = adapter.extraListener?.let { it as FilmsActivity } ?: return
        activity.showGroupPicker(arg as View?, payload)
    }

    /**
     * Finds the first item to focus. In all-playlists mode it picks the first enabled entry;
     * otherwise it picks the first whose timestamp equals selectedPlaylistId. With no match, index
     * 0 is used.
     */
    private fun focusSelectedPlaylist() {
        @Suppress("UNCHECKED_CAST") val channels = payload as ArrayList<TimedLabel>
        val activity = target as GlobalSearchActivity
        var targetIndex = 0
        for (i in channels.indices) {
            val channel = channels[i]
            // Example: searchAllPlaylists false, selectedPlaylistId 7 and timestamps [3, 7, 9]
            // give targetIndex 1.
            if (if (activity.searchAllPlaylists && channel.enabled) true else if (!activity.searchAllPlaylists && channel.timestamp == activity.selectedPlaylistId) true else false) {
                targetIndex = i
                break
            }
        }

        val channelsGrid = arg as RecyclerView
        // The view holder is null when that position is not bound, for example scrolled off
        // screen. Focus then falls back to the first child, and an empty grid gets no focus.
        val viewHolder = channelsGrid.findViewHolderForAdapterPosition(targetIndex)
        val view = viewHolder?.itemView
        if (view != null) {
            view.requestFocus()
        } else if (channelsGrid.childCount > 0) {
            val child = channelsGrid.getChildAt(0)
            child.requestFocus()
        }
    }

    /**
     * Sends the item in payload to the loader for its entity type, with the query from arg.
     */
    private fun processSearchItem() {
        val item = payload
        val adapter = target as SearchResultAdapter
        val handler = adapter.handler
        val query = arg as String?
        try {
            when (item) {
                is FilmEntity -> adapter.loadVodInfo(item, query)
                is SerieEntity -> adapter.loadSerieInfo(item, query)
                is ChaineTVEntity -> adapter.loadEpg(item, query)
                else -> {
                    // For an unrecognised item, and for any exception from the three load calls,
                    // this method decrements activeRequests, clears fetching and posts a
                    // DeferredRefreshTask itself.
                    adapter.activeRequests--
                    adapter.fetching = false
                    handler.post(DeferredRefreshTask(adapter, 0))
                }
            }
        } catch (e: Exception) {
            Log.e("GlobalSearchAdapter", "Erreur lors du traitement de l'appel API", e)
            adapter.activeRequests--
            adapter.fetching = false
            handler.post(DeferredRefreshTask(adapter, 0))
        }
    }

    /**
     * Runs the name restore as one database transaction. success becomes true only if
     * runInTransaction returns without throwing.
     */
    private fun restoreOriginalGroupNames() {
        @Suppress("UNCHECKED_CAST") val groupIds = payload as HashSet<String>?
        val groupListFragment = target as GroupListFragment
        var success = false
        try {
            groupListFragment.db.runInTransaction(UiTask(groupListFragment, groupIds, 18))
            success = true
        } catch (e: Exception) {
            Log.e("GroupListFragment", "Erreur lors de la restauration des noms d'origine des groupes", e)
        }
        // The result goes back on the UI thread only while the fragment is added and has an
        // activity; otherwise it is dropped.
        if (groupListFragment.isAdded && groupListFragment.activity != null) {
            groupListFragment.activity?.runOnUiThread(ActionRunnable(groupListFragment, success, groupIds, 10))
        }
        (arg as ExecutorService).shutdown()
    }

    /**
     * Caches the visibility map under a key built from the fragment's last request id and time. A
     * null payload is cached as an empty map.
     */
    private fun applyGroupVisibility() {
        val fragment = target as GroupVisibilityListFragment
        @Suppress("UNCHECKED_CAST") val payloadMap = payload as Map<String, Boolean>? ?: emptyMap<String, Boolean>()
        // The map is copied into a ConcurrentHashMap, whose constructor throws
        // NullPointerException on a null key or value. The cache is written even when the adapter
        // below is null.
        EpgStore.getInstance(fragment.requireContext()).cache.put(EpgStore.buildKey(fragment.lastRequestId, fragment.lastRequestTime),
            ConcurrentHashMap(payloadMap))
        val adapter = fragment.adapter
        // The group list in arg replaces fragment.groups only when an adapter exists. The help
        // state is then set to 6 for an empty list and 5 otherwise.
        if (adapter != null) {
            @Suppress("UNCHECKED_CAST") val result = arg as ArrayList<RecordHolder>
            fragment.groups.clear()
            fragment.groups.addAll(result)
            adapter.notifyDataSetChanged()
            fragment.updateToggleButton()

            val showState = if (fragment.groups.isEmpty()) 6 else 5
            fragment.setHelpState(showState)
        }
    }

    /**
     * Shows the save error toast, dismisses the dialog in payload, then asks the load task in arg
     * to navigate with fixed arguments. The dialog is closed before navigation starts.
     */
    private fun showProfileSaveError() {
        val activity = target as M3ULoadingActivity
        AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_erreur_lors_de_la_sauvegarde_du_profil), Toast.LENGTH_SHORT).show()
        (payload as AppDialog).dismiss()
        (arg as M3uLoadTask).scheduleNavigation(false, false, null, -1L, false)
    }

    /**
     * target is the fragment, despite the local name. Its popup is always dismissed, and the
     * picker opens only when filmsActivity is non-null.
     */
    private fun showZalriRixGroupPicker() {
        val activity = target as ZalriRixFragment
        val filmsActivity = activity.filmsActivity
        activity.dismissPopup()
        if (filmsActivity != null) filmsActivity.showGroupPicker(arg as View?, payload)
    }

    /**
     * Skips delivery once the fragment is detached or no longer added.
     */
    private fun deliverPlaylistSettings() {
        val fragment = target as PlaylistSettingsFragment
        if (!fragment.isAdded || fragment.isDetached) return
        // A null arg is replaced by an empty list, so accept never receives null.
        @Suppress("UNCHECKED_CAST")
        // A null callback (a plain reload) gets nothing.
        (payload as DaoBatchTarget?)?.accept(arg ?: emptyList<Any>())
    }

    /**
     * matches becomes true if any non-null saved user's userId is known to the EpgStore.
     */
    private fun checkProtectedProfiles() {
        @Suppress("UNCHECKED_CAST") val savedUsers = payload as ArrayList<UserEntity?>?
        val fragment = target as PreferencesFragment
        var matches = false
        try {
            val epgStore = EpgStore.getInstance(fragment.requireContext())
            // A null list throws at the !! and is caught like any other error, leaving matches
            // false.
            matches = savedUsers!!.any { user -> user != null && epgStore.containsUser(user.userId) }
        } catch (ignored: Exception) {}
        // The result and the optional callback from arg reach the UI thread only while the
        // fragment is added.
        if (fragment.isAdded) fragment.requireActivity().runOnUiThread(ActionRunnable(fragment, matches, arg as BooleanCallback?, 15))
    }

    /**
     * Does nothing if the activity is closing. In every other case it starts the next screen and
     * finishes itself.
     */
    private fun openNextScreen() {
        val activity = target as ProfileSelectionActivity
        if (activity.isFinishing || activity.isDestroyed) return
        // With an intent in payload, two activities start without animation: the EPG intent built
        // from it, then payload itself on top. Without one, arg must hold a non-null Intent.
        val epgIntent = payload as Intent?
        if (epgIntent != null) {
            val shouldOpenEpg = epgIntent
            val intents = arrayOf(AppUtils.buildEpgIntent(activity, epgIntent),
                shouldOpenEpg)
            intents[0].addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intents[1].addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.startActivities(intents)
        } else activity.startActivity(arg as Intent)
        activity.finish()
    }

    /**
     * Same stale-result guard as the film ratings case. Here the bundle goes to filmInfo and the
     * ratings row is refreshed.
     */
    private fun applySerieRatings() {
        val activity = target as SerieDetailsActivity
        if (activity.isFinishing || activity.isDestroyed) return
        val requestedId = arg as String?
        val currentId = activity.tmdbId
        if (TextUtils.equals(requestedId, currentId)) {
            activity.filmInfo = payload as RatingsBundle?
            activity.updateRatingsRow()
        }
    }

    /**
     * Applies remote series details from the bundle in payload for the id in arg. It needs a
     * loaded serie and a live activity, and returns early otherwise.
     */
    private fun applyRemoteDetails() {
        val activity = target as SerieDetailsActivity
        val series = activity.serie ?: return
        if (activity.isFinishing || activity.isDestroyed) return

        val bundle = payload as RemoteExtra
        val originalTitle = bundle.backdropUrl

        val requestedId = arg as String?

        val posterUrl = bundle.logoUrl
        val cleanDirection = bundle.overview
        val myDirectionA = bundle.releaseDate

        val cleanDirectionA = bundle.genres
        val cleanDirectionB = bundle.creators
        val cleanDirectionC = bundle.cast
        val cleanDirectionE = bundle.rating
        val cleanDirectionD = bundle.trailerKey
        // The bundle counts as empty when every text field is empty and the rating is null or not
        // above 0. A NaN rating also counts as absent. trailerKey takes no part in this test.
        if (TextUtils.isEmpty(originalTitle) && TextUtils.isEmpty(posterUrl) && TextUtils.isEmpty(cleanDirection) && TextUtils.isEmpty(myDirectionA) && TextUtils.isEmpty(cleanDirectionA) && TextUtils.isEmpty(cleanDirectionB) && TextUtils.isEmpty(cleanDirectionC) && (cleanDirectionE == null || !(cleanDirectionE > 0.0))
        ) {
            // For an empty result, the id is remembered in lastCheckedTmdbId and removed from
            // lastDetailsTmdbId if it was there. Then another id lookup is started and any pending
            // remote details are loaded.
            if (!TextUtils.isEmpty(requestedId)) {
                activity.lastCheckedTmdbId = requestedId
                if (TextUtils.equals(activity.lastDetailsTmdbId, requestedId)) {
                    activity.lastDetailsTmdbId = null
                }
            }
            activity.resolveIdApiAndLoadMetadata()
            activity.loadPendingRemoteDetails()
        } else {
            // A usable result clears lastCheckedTmdbId when it was recorded for this same id.
            if (TextUtils.equals(activity.lastCheckedTmdbId, requestedId)) {
                activity.lastCheckedTmdbId = null
            }
            val posterUrlEmpty = TextUtils.isEmpty(posterUrl)
            if (!posterUrlEmpty) {
                val titleLogoImageView = activity.titleLogoImage
                val titleLogoImageViewDrawable = titleLogoImageView?.drawable
                val sameUrl = TextUtils.equals(posterUrl, activity.lastPosterUrl)
                // The logo is reloaded when the URL changed, or when the view exists but holds no
                // drawable. Otherwise only the crossfade is replayed.
                if (!sameUrl || (titleLogoImageView != null && titleLogoImageViewDrawable == null)) {
                    activity.lastPosterUrl = posterUrl
                    val backdrop = titleLogoImageView
                    if (backdrop != null) {
                        // Before loading, the view is cleared and hidden, and the name text is
                        // shown at full alpha. Then a SerieDetailsTask is posted on the view.
                        backdrop.contentDescription = series.backdrop
                        backdrop.setImageDrawable(null)
                        backdrop.visibility = View.INVISIBLE
                        val textView = activity.nameText
                        if (textView != null) { textView.visibility = View.VISIBLE; textView.alpha = 1f }
                        backdrop.post(SerieDetailsTask(activity, 16))
                        var maxWidth = backdrop.maxWidth
                        var maxHeight = backdrop.maxHeight
                        val density = activity.resources.displayMetrics
                        // The target size is the view's maxWidth and maxHeight. A value of 0 or
                        // less falls back to 350dp by 100dp, at least 1px each; at density 3 that
                        // is 1050 by 300.
                        if (maxWidth <= 0) maxWidth = maxOf(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350f, density)))
                        if (maxHeight <= 0) maxHeight = maxOf(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, density)))
                        val override = maxWidth to maxHeight
                        val tmdbUrl = TmdbApi.resizeImageUrl(2, override.first, posterUrl)
                        // Uses the resized URL from TmdbApi if it returned one, else the raw logo
                        // URL.
                        val url = if (!TextUtils.isEmpty(tmdbUrl)) tmdbUrl else posterUrl
                        val loadTag = Glide.with(activity)
                        val thumbRequest = loadTag.load(url).apply(RequestOptions().dontTransform().diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(override.first, override.second).set(DownsampleStrategy.OPTION, DownsampleStrategy.FIT_CENTER).priority(Priority.IMMEDIATE))
                        val logoTag = Glide.with(activity)
                        // The main request uses the same URL and options as the thumbnail request,
                        // cross-fades in over 150ms and reports to PosterLoadListener2.
                        logoTag.load(url).dontTransform().diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(override.first, override.second).set(DownsampleStrategy.OPTION, DownsampleStrategy.FIT_CENTER).priority(Priority.IMMEDIATE).thumbnail(thumbRequest).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(150)).listener(PosterLoadListener2(activity, 2)).into(backdrop)
                    }
                } else {
                    activity.lastPosterUrl = posterUrl
                    if (titleLogoImageView != null && titleLogoImageViewDrawable != null) {
                        activity.crossfadeBackdropAndTitle(true, false)
                    }
                }
            }
            // The rating is formatted to one decimal with Locale.US, so 7.46 becomes "7.5" with a
            // dot on any device locale. It counts as a change only if the text differs.
            val ratingText = if (cleanDirectionE != null && (cleanDirectionE > 0.0)) {
                val formatted = String.format(Locale.US, "%.1f", cleanDirectionE)
                if (!TextUtils.equals(formatted, activity.tmdbRatingValue)) { activity.tmdbRatingValue = formatted; true } else false
            } else false
            val originalTitleChanged = if (!TextUtils.isEmpty(originalTitle) && !TextUtils.equals(originalTitle, activity.originalTitleValue)) { activity.originalTitleValue = originalTitle; true } else false
            var otherChanged = false
            // Each display field is replaced only by a non-empty, different value. An empty remote
            // value never clears what is already shown.
            if (!TextUtils.isEmpty(cleanDirection) && !TextUtils.equals(cleanDirection, activity.providerIdValue)) { activity.providerIdValue = cleanDirection; otherChanged = true }
            if (!TextUtils.isEmpty(myDirectionA) && !TextUtils.equals(myDirectionA, activity.countryValue)) { activity.countryValue = myDirectionA; otherChanged = true }
            if (!TextUtils.isEmpty(cleanDirectionA) && !TextUtils.equals(cleanDirectionA, activity.networkValue)) { activity.networkValue = cleanDirectionA; otherChanged = true }
            if (!TextUtils.isEmpty(cleanDirectionB) && !TextUtils.equals(cleanDirectionB, activity.languageValue)) { activity.languageValue = cleanDirectionB; otherChanged = true }
            if (!TextUtils.isEmpty(cleanDirectionC) && !TextUtils.equals(cleanDirectionC, activity.tagsValue)) { activity.tagsValue = cleanDirectionC; otherChanged = true }
            val newTrailerKey = cleanDirectionD
            // Trailer : stocker l'URL dans l'entité et activer le bouton
            if (!TextUtils.isEmpty(newTrailerKey)) {
                val currentTrailer = series.trailerUrl
                if (currentTrailer == null || currentTrailer.isEmpty()) {
                    val trailerUrl = "https://www.youtube.com/watch?v=$newTrailerKey"
                    series.trailerUrl = trailerUrl
                    val btn = activity.trailerButton
                    if (btn != null) {
                        btn.visibility = View.VISIBLE
                        btn.setOnClickListener(ClickDispatcher(activity, trailerUrl, 12))
                    }
                    if (activity.database != null) activity.loadExecutor.execute(DispatchTask2(activity, series, 11))
                }
            }
            var entityChanged = false
            // originalTitle is filled only when it is empty and is never overwritten. The other
            // entity fields are replaced whenever a non-empty, different value arrives.
            if (TextUtils.isEmpty(series.originalTitle) && !TextUtils.isEmpty(originalTitle)) { series.originalTitle = originalTitle; entityChanged = true }
            if (!TextUtils.isEmpty(cleanDirection) && !TextUtils.equals(cleanDirection, series.providerId)) { series.providerId = cleanDirection; entityChanged = true }
            if (!TextUtils.isEmpty(myDirectionA) && !TextUtils.equals(myDirectionA, series.country)) { series.country = myDirectionA; entityChanged = true }
            if (cleanDirectionE != null && (cleanDirectionE > 0.0)) {
                val formatted = String.format(Locale.US, "%.1f", cleanDirectionE)
                // The formatted rating is stored in the entity's url field.
                if (!TextUtils.equals(formatted, series.url)) { series.url = formatted; entityChanged = true }
            }
            if (!TextUtils.isEmpty(cleanDirectionA) && !TextUtils.equals(cleanDirectionA, series.network)) { series.network = cleanDirectionA; entityChanged = true }
            if (!TextUtils.isEmpty(cleanDirectionB) && !TextUtils.equals(cleanDirectionB, series.language)) { series.language = cleanDirectionB; entityChanged = true }
            if (!TextUtils.isEmpty(cleanDirectionC) && !TextUtils.equals(cleanDirectionC, series.tags)) { series.tags = cleanDirectionC; entityChanged = true }
            // The entity's imdbId is brought in line with the normalized tmdbId of the screen
            // whenever the two differ.
            val requestId = SerieDetailsActivity.normalizeTmdbId(activity.tmdbId)
            if (!TextUtils.isEmpty(requestId)) {
                val storedId = SerieDetailsActivity.normalizeTmdbId(series.imdbId)
                if (!TextUtils.equals(requestId, storedId)) { series.setImdbId(requestId); entityChanged = true }
            }
            if (activity.database != null && entityChanged) {
                activity.loadExecutor.execute(DispatchTask2(activity, series, 11))
            }
            // The info panel is redrawn only if the entity, the rating text or a display field
            // changed.
            if (entityChanged || ratingText || otherChanged) activity.displaySerieInfo()
            // remoteLoadAllowed acts once: the header alpha is reset and the flag is cleared.
            if (activity.remoteLoadAllowed) { activity.resetHeaderAlpha(); activity.remoteLoadAllowed = false }
            if (originalTitleChanged && !TextUtils.isEmpty(activity.originalTitleValue)) activity.loadBackdrop(activity.originalTitleValue)
            val season = activity.selectedSeason
            // A selected season, index 0 or above, has its details loaded before prefetching; with
            // none selected, only the prefetch runs.
            if (season >= 0) { activity.loadSeasonDetails(season); activity.prefetchSeasons() } else activity.prefetchSeasons()
        }
    }

    private fun handleRecoveryResult() {
        val activity = target as SplashActivity
        val result = payload as SessionRecoveryResult?
        val executionId = arg as String?
        activity.handleRecoveryResult(result, executionId)
    }

    /**
     * Starts the intents in payload and arg in that order, so arg ends up on top. Each
     * overridePendingTransition is wrapped on its own, so a failure there cannot stop finish().
     */
    private fun startNextActivities() {
        val intentArray = payload as Intent?
        val activity = arg as Intent?
        val starter = target as SplashActivity
        starter.startActivities(arrayOf(intentArray, activity))
        try { starter.overridePendingTransition(0, 0) } catch (ignored: Exception) {}
        starter.finish()
        try { starter.overridePendingTransition(0, 0) } catch (ignored: Exception) {}
    }

    /**
     * An init error is logged and sent to recovery with the reason "init_exception", and nothing
     * else runs.
     */
    private fun continueAfterSessionInit() {
        val activity = target as SplashActivity
        val error = payload as Throwable?
        if (error != null) {
            Log.e("SplashActivity", "Erreur d'initialisation de la session", error)
            activity.attemptSessionRecovery("init_exception")
            return
        }
        // A null or false flag in arg only logs a warning. The path taken below depends on
        // recoveryState, not on this flag.
        val isValid = arg as Boolean?

        if (isValid != true) {
            Log.w("SplashActivity", "Session initiale invalide ou incomplète (sessionValid=$isValid)")
        }

        Log.d("SplashActivity", "⚡ COLD BOOT: Navigation ultra-rapide")

        // Created lazily here so both branches below have a session manager.
        if (activity.sessionManager == null) {
            activity.sessionManager = SessionManager.getInstance(activity.applicationContext)
        }
        // With a valid session, the recovery counter is reset and the session released. Then a
        // remote activation starts with SplashTask as its follow-up.
        if (activity.recoveryState.isValid()) {
            activity.recoveryAttempts.set(0)
            activity.releaseSession()
            val retryTask = SplashTask(activity, 2)
            val started = activity.startRemoteActivation("fast_check_valid_session", retryTask, true)
            if (!started) {
                // Si l'activation distante n'a pas démarré, on lance la tâche immédiatement
                retryTask.run()
            }
        } else {
            Log.w("SplashActivity", "Session invalide détectée à chaud - tentative de récupération")
            // With an invalid session, the activation starts with no follow-up. If it cannot
            // start, recovery runs with the same reason string.
            val started = activity.startRemoteActivation("fast_check_missing_session", null, false)
            if (!started) {
                activity.attemptSessionRecovery("fast_check_missing_session")
            }
        }
    }

    /**
     * Tells in-process listeners that the episode in arg is back at 0 and not watched. The
     * duration is taken from the progress entity in payload, which must not be null.
     */
    private fun broadcastEpisodeReset() {
        val activity = target as VideoPlayerActivity
        val intent = Intent("episode_progress_updated")
        intent.putExtra("episodeId", arg as String?)
        intent.putExtra("progress", 0L)
        intent.putExtra("duration", (payload as EpisodeProgressEntity).duration)
        intent.putExtra("isWatched", false)
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
    }

    /**
     * Applies downloaded subtitles only if a player exists and the id in arg still equals the
     * current subtitle query. Results for an older query are dropped, and two nulls count as
     * equal.
     */
    private fun applyDownloadedSubtitles() {
        val activity = target as VideoPlayerActivity
        if (activity.player == null) return
        val currentSubtitleUrl = activity.resolveSubtitleQuery()
        val subtitleId = arg as String?
        val equality = TextUtils.equals(subtitleId, currentSubtitleUrl)
        if (!equality) return
        // payload may be null; it is stored and passed on to rebuildMediaItem as is.
        val builder = payload as MediaItem.SubtitleConfiguration?
        activity.subtitleConfig = builder
        activity.selectedSubtitleId = subtitleId
        activity.rebuildMediaItem(builder)
        val themeActivity = activity as android.content.Context
        Toast.makeText(themeActivity, activity.getString(R.string.opensubtitles_subtitles_added), Toast.LENGTH_SHORT).show()
    }

    private fun refreshBufferLabel() {
        val activity = target as VideoPlayerActivity
        // Reads the buffer preset for "vod" from the "IPTVPrefs" preferences and normalizes it.
        val options = AppUtils.getBufferPreset(activity.getSharedPreferences("IPTVPrefs", android.content.Context.MODE_PRIVATE), "vod")
        val normalized = AppUtils.normalizeCacheMode(options)
        (payload as Array<String?>)[0] = normalized
        activity.bindBufferLabel(arg as TextView?, normalized)
    }

    /**
     * Tries the language references in payload in order. The first reference that leads to a kept
     * or newly applied selection ends the method.
     */
    private fun autoSelectSubtitles() {
        val activity = target as VideoPlayerActivity
        @Suppress("UNCHECKED_CAST") val groupReferences = payload as ArrayList<GroupTrackRef?>
        if (groupReferences.isEmpty()) return
        var i = 0
        while (i < groupReferences.size) {
            val textTracks = groupReferences[i]
            i++
            if (textTracks == null) continue
            // Entries that are null, or whose language set is null or empty, are skipped.
            val rawLanguages = textTracks.first ?: continue
            @Suppress("UNCHECKED_CAST") val textLanguages = rawLanguages as Set<String>
            if (textLanguages.isEmpty()) continue
            val referenceCount = groupReferences.size
            var autoSelectSubtitle = textTracks.second as String?
            val player = activity.player ?: continue
            try {
                val currentTracks = player.currentTracks ?: continue
                val label = arg as String?
                var foundWanted = false
                var hasPlaceholder = false
                // Scans only the currently selected text tracks. An unsupported format marks a
                // placeholder. A track in a wanted language counts as found when its normalized
                // label equals the label in arg, or when arg is null.
                for (group in currentTracks.groups) {
                    if (group.type != C.TRACK_TYPE_TEXT) continue
                    for (index in 0 until group.length) {
                        if (!group.isTrackSelected(index)) continue
                        val format = group.getTrackFormat(index)
                        if (format == null || isPlaceholderFormat(format)) { hasPlaceholder = true; continue }
                        // Example: arg " English SDH " and track label "english sdh" both
                        // normalize to "english sdh" and match.
                        if (VideoPlayerActivity.matchesLanguage(format, textLanguages) && if (normalizeLabel(format.label) == normalizeLabel(label)) true else label == null) {
                            foundWanted = true
                            break
                        }
                    }
                    if (foundWanted) break
                }
                // A wanted track is already playing, so the selection is left untouched.
                if (foundWanted && textLanguages.isNotEmpty()) return
                // The fallback choice is tried first. When it finds a track, it is applied and the
                // method returns.
                val bestSelection = if (textLanguages.isEmpty()) null else VideoPlayerActivity.selectFallbackSubtitle(currentTracks, textLanguages, autoSelectSubtitle, label)
                if (bestSelection != null) {
                    val groupTrackRef = bestSelection.first as Tracks.Group
                    val num = bestSelection.second as Int
                    val format = groupTrackRef.getTrackFormat(num)
                    if (!TextUtils.isEmpty(format.language)) {
                        autoSelectSubtitle = format.language
                    } else if (TextUtils.isEmpty(autoSelectSubtitle)) {
                        autoSelectSubtitle = ""
                    }
                    // Text overrides are cleared, text is enabled and the one track is forced. Its
                    // language, or else the hint, or "" becomes the preferred language, with
                    // subtitle and caption roles preferred and undetermined languages not
                    // selected.
                    val override = TrackSelectionOverride(groupTrackRef.mediaTrackGroup, ImmutableList.of(num))
                    val params = player.trackSelectionParameters
                    val textLanguage = if (TextUtils.isEmpty(autoSelectSubtitle)) "" else autoSelectSubtitle
                    val newParams = params.buildUpon().clearOverridesOfType(C.TRACK_TYPE_TEXT).setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).setOverrideForType(override).setPreferredTextLanguage(textLanguage).setPreferredTextRoleFlags(C.ROLE_FLAG_SUBTITLE or C.ROLE_FLAG_CAPTION).setSelectUndeterminedTextLanguage(false).build()
                    player.trackSelectionParameters = newParams
                    return
                }
                // While a placeholder track is selected, the method waits instead of applying the
                // preferred choice.
                if (hasPlaceholder) return
                val selectedTextRef = VideoPlayerActivity.selectPreferredSubtitle(currentTracks, textLanguages, autoSelectSubtitle)
                // No preferred track for this reference moves on to the next one.
                if (selectedTextRef == null) continue
                val groupTrackRef = selectedTextRef.first as Tracks.Group
                val num = selectedTextRef.second as Int
                val format = groupTrackRef.getTrackFormat(num)
                if (!TextUtils.isEmpty(format.language)) {
                    autoSelectSubtitle = format.language
                } else if (TextUtils.isEmpty(autoSelectSubtitle)) {
                    autoSelectSubtitle = ""
                }
                val override = TrackSelectionOverride(groupTrackRef.mediaTrackGroup, ImmutableList.of(num))
                val params = player.trackSelectionParameters
                val textLanguage = if (TextUtils.isEmpty(autoSelectSubtitle)) "" else autoSelectSubtitle
                val newParams = params.buildUpon().clearOverridesOfType(C.TRACK_TYPE_TEXT).setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).setOverrideForType(override).setPreferredTextLanguage(textLanguage).setPreferredTextRoleFlags(C.ROLE_FLAG_SUBTITLE or C.ROLE_FLAG_CAPTION).setSelectUndeterminedTextLanguage(false).build()
                player.trackSelectionParameters = newParams
                return
            } catch (e: Exception) {
                Log.w("VideoPlayerActivity", "[SUBTITLES] Impossible d'auto-sélectionner les sous-titres", e)
            }
        }
    }

    /**
     * Helpers used by the subtitle loop. JvmStatic also exposes them as static methods to Java
     * callers.
     */
    companion object {
        /** A selected text track that is no subtitle the player can show (not settled yet). */
        @JvmStatic
        fun isPlaceholderFormat(format: androidx.media3.common.Format): Boolean =
            !VideoPlayerActivity.isSupportedSubtitleFormat(format)

        /** Trimmed and lower-cased with Locale.ROOT, as the player saves its label hint. */
        @JvmStatic
        fun normalizeLabel(label: String?): String? = label?.trim()?.lowercase(Locale.ROOT)
    }
}
