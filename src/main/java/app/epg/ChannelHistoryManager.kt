/*
 * Keeps a most-recent-first list of watched channels, persisted as Gson JSON in SharedPreferences.
 * The same class also serves as a callback adapter whose behaviour depends on what payload holds
 * and on the type code. The Context constructor builds the payload: type 25 yields the playlist
 * sync-mapping DAO, and any other type yields the loaded and validated history list. The singleton
 * from getInstance(Context) uses type 0, so it holds the history. Each method casts payload to the
 * kind it expects (history list, DAO, search activity, framerate controller, fragment or player
 * activity), so calling it on an instance built with another payload throws ClassCastException.
 * History flows through addEntry, which moves a channel to the front, trims and saves, then
 * through buildHistoryItems and getRecentChannels, which attach the current programme; the static
 * appContext set during loading is shared by saving and the size limit.
 */
package app.epg

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Toast


import com.google.gson.Gson
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupManagementFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.ui.activities.NameRulesManagementActivity

import app.util.AppUtils

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.function.Function
import java.util.stream.Collectors


/**
 * Gère l'historique des chaînes regardées.
 * Les données sont persistées en JSON dans les SharedPreferences.
 */
class ChannelHistoryManager(@JvmField val payload: Any?, @JvmField val type: Int) : app.util.StateListener, com.bumptech.glide.Glide.RequestOptionsFactory, androidx.appcompat.widget.SearchView.OnQueryTextListener, PlaybackCallback {

    /**
     * The payload comes from loadPayload, so building with any type other than 25 also sets the
     * static appContext as a side effect and may rewrite the stored history.
     */
    public constructor(context: Context, type: Int) : this(loadPayload(context, type), type)

    companion object {
        // Singleton slot filled lazily by getInstance(Context); it is public and mutable, so any
        // assignment replaces the shared history instance.
        @JvmField
        var instance: ChannelHistoryManager? = null

        // Application context captured by loadPayload, or by getInstance(Context) while still
        // unset. While it is null, saveHistory logs and writes nothing, addEntry skips the
        // disabled check, and the size limit falls back to 10.
        @JvmField
        var appContext: Context? = null

        // Throws IllegalStateException until getInstance(Context) has created the instance; it
        // never creates one itself.
        @JvmStatic
        @Synchronized
        public fun getInstance(): ChannelHistoryManager {
            return instance ?: throw IllegalStateException("ChannelHistoryManager n'a pas été initialisé. Appelez getInstance(Context) d'abord.")
        }

        // The first call creates the singleton with type 0, so it holds the history list, and a
        // null context on that call fails at context!! with NullPointerException. Later calls only
        // fill appContext when it is still null and otherwise ignore context. Both overloads lock
        // the companion object.
        @JvmStatic
        @Synchronized
        public fun getInstance(context: Context?): ChannelHistoryManager {
            if (instance == null) {
                instance = ChannelHistoryManager(context!!, 0)
            } else if (appContext == null && context != null) {
                appContext = context.applicationContext
            }
            return instance!!
        }

        @JvmStatic
        public fun getMaxHistoryCount(context: Context?): Int {
            // Reads history_max_count from IPTVPrefs, defaulting to 10, and clamps it to 1..50: a
            // stored 0 gives 1, 80 gives 50, and 25 stays 25. A null context or any exception also
            // gives 10.
            return try {
                val prefs = context?.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                val count = prefs?.getInt("history_max_count", 10) ?: 10
                if (count < 1) 1 else if (count > 50) 50 else count
            } catch (_: Exception) {
                10
            }
        }

        private fun loadPayload(context: Context, type: Int): Any? {
            // Type 25 returns the DAO from AppDatabase and leaves appContext untouched; every
            // other type loads the history JSON.
            if (type == 25) {
                return AppDatabase.getInstance(context)!!.playlistSyncMappingDao()
            }

            // appContext is set before reading, so saveHistory later writes back through the same
            // application context.
            appContext = context.applicationContext
            val ctx = appContext

            // A null context, a missing key or a parse failure each give an empty list. Gson
            // returns null for the JSON text null, and that null is what the method then returns.
            var history: MutableList<ChaineTVEntity?>? = if (ctx == null) {
                Log.e("ChannelHistoryManager", "Impossible de charger l'historique : contexte d'application null")
                mutableListOf()
            } else {
                val prefs = ctx.getSharedPreferences("channel_history_prefs", Context.MODE_PRIVATE)
                val json = prefs.getString("channel_history", null)
                if (json == null) {
                    mutableListOf()
                } else {
                    try {
                        val gson = Gson()
                        // The TypeToken subclass keeps the generic element type, so Gson builds
                        // ChaineTVEntity objects rather than maps.
                        val listType = ChannelHistoryTypeToken().type
                        gson.fromJson<MutableList<ChaineTVEntity?>?>(json, listType)
                    } catch (e: Exception) {
                        Log.e("ChannelHistoryManager", "Erreur lors du chargement de l'historique", e)
                        mutableListOf()
                    }
                }
            }

            if (history != null && history.isNotEmpty()) {
                val initialSize = history.size
                val validatedHistory = mutableListOf<ChaineTVEntity?>()
                // Drops null entries and entries whose tvgId is null or empty, logging each one;
                // the kept entries stay in stored order.
                for (entry in history) {
                    if (entry == null || entry.tvgId.isNullOrEmpty()) {
                        Log.w("ChannelHistoryManager", "Suppression entrée historique invalide: ${if (entry != null) "${entry.name} (tvgId manquant)" else "entrée null"}")
                        continue
                    }
                    validatedHistory.add(entry)
                }

                // Writes back only when something was dropped, so a clean load causes no write.
                // For example, with 5 loaded and 3 kept, the pruned list of 3 is saved and
                // returned.
                if (initialSize - validatedHistory.size > 0) {
                    history = validatedHistory
                    saveHistoryTo(ctx!!, history)
                }
            }

            return history
        }

        // Uses the same file and key as saveHistory. apply() queues the disk write asynchronously,
        // so only serialization errors reach this catch.
        private fun saveHistoryTo(context: Context, history: MutableList<ChaineTVEntity?>) {
            val prefs = context.getSharedPreferences("channel_history_prefs", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            try {
                val gson = Gson()
                editor.putString("channel_history", gson.toJson(history))
                editor.apply()
            } catch (e: Exception) {
                Log.e("ChannelHistoryManager", "Erreur lors de la sauvegarde de l'historique", e)
            }
        }
    }

    private fun reserved() {}

    private fun reservedAlt() {}

    public fun openGroupMenu(entity: GroupEntity?) {
        // The payload must be a FilmsActivity. The menu opens through the premium check only when
        // the activity is alive, ready and not loading, the group id is positive, and no dialog or
        // menu is showing.
        val activity = payload as FilmsActivity
        if (entity != null) {
            if (!activity.isFinishing && !activity.isDestroyed && activity.isReady && !activity.isLoading && entity.getId() > 0L) {
                val id = entity.getId()
                val now = SystemClock.uptimeMillis()
                // Debounce on uptimeMillis, which wall-clock changes do not affect. A different
                // group opens at once; the same group opens again only after 450 ms. For example,
                // clicks at 1000 and 1300 ms open once, and a third click at 1500 ms opens again.
                if (activity.openDialogCount <= 0 && !activity.isMenuShowing && (id != activity.lastMenuGroupId || now - activity.lastMenuTime >= 450L)) {
                    // The id and time are recorded before the premium check runs, so a refused
                    // check still debounces the next attempt.
                    activity.lastMenuGroupId = id
                    activity.lastMenuTime = now
                    AppUtils.checkPremiumAccess(activity, activity.getString(R.string.menu_gestion_des_groupes), MenuAction(activity, entity, false, 10))
                }
            }
        }
    }

    /**
     * Matches by id, not by tvgId or equals, and removes only the first match, returning whether
     * one was found. It takes no lock itself; addEntry calls it while holding the instance lock.
     */
    public fun removeEntry(item: ChaineTVEntity): Boolean {
        val list = payload as MutableList<ChaineTVEntity>
        for (i in list.indices) {
            if (list[i].id == item.id) {
                list.removeAt(i)
                return true
            }
        }
        return false
    }

    /**
     * Serializes the whole payload list under channel_history in channel_history_prefs. Callers
     * that mutate the list must call this for the change to survive a restart.
     */
    public fun saveHistory() {
        val context = appContext
        if (context == null) {
            Log.e("ChannelHistoryManager", "Impossible de sauvegarder l'historique : contexte d'application null")
            return
        }

        val prefs = context.getSharedPreferences("channel_history_prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        try {
            val gson = Gson()
            val json: String = gson.toJson(payload as List<*>?)
            editor.putString("channel_history", json)
            editor.apply()
        } catch (e: Exception) {
            Log.e("ChannelHistoryManager", "Erreur lors de la sauvegarde de l'historique", e)
        }
    }

    /**
     * The status and message callbacks only log under the auto-framerate tag and never read
     * payload, so they work with any payload.
     */
    override fun onStatus(s: String) {
        Log.w("AutoFramerateCtrl", "Erreur auto-framerate: $s")
    }

    override fun onMessage(s: String) {
        Log.w("AutoFramerateCtrl", "Avertissement auto-framerate: $s")
    }

    // The auto-framerate listener (kind 12): an applied rate locks the controller on it (0 releases
    // the lock), and a display mode request (rate, mode id) goes to the live player's window.
    override fun onProgress(progress: Float) {
        val controller = payload as app.framerate.FramerateController
        // Any value at or below zero, negatives included, takes this branch and returns before any
        // lock field is written.
        if (progress <= 0f) {
            controller.resetLock("reset")
            return
        }
        controller.locked = true
        controller.lockReferenceFps = progress
        // The reference source prefers the pending lockedSource and falls back to cachedSource.
        // The pending source and rate are then cleared.
        controller.lockReferenceSource = controller.lockedSource ?: controller.cachedSource
        controller.lockedSource = null
        controller.lockedFps = 0f
    }

    /**
     * Both values reach setDisplayMode unchanged, with no conversion or range check here.
     */
    override fun onBufferUpdate(bufferedFraction: Float, bufferedRemainingMs: Int) {
        (payload as app.framerate.FramerateController).host.player.getDisplayModeController().setDisplayMode(bufferedFraction, bufferedRemainingMs)
    }

    /**
     * Returns the payload's RequestOptions, or new default options when the payload is null; a
     * non-null payload of another type throws.
     */
    override fun build(): com.bumptech.glide.request.RequestOptions {
        val builder = payload as com.bumptech.glide.request.RequestOptions?
        return builder ?: com.bumptech.glide.request.RequestOptions()
    }

    /**
     * Debounced search. Each change cancels the pending task and resets results when the trimmed
     * text differs from lastQuery. It then schedules a search 1000 ms later when the text has at
     * least 3 characters.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        if (newText == null) {
            Log.w("GlobalSearchActivity", "onQueryTextChange: newText null reÃ§ue")
        }
        val activity = payload as GlobalSearchActivity
        val sanitizedNewText = GlobalSearchActivity.trimText(newText)

        // Cancelling first means only the last change within a second reaches the search. For
        // example, typing "new" and then "news" 400 ms later runs a single search for "news".
        val pendingSearch = activity.pendingSearchTask
        val handler = activity.searchHandler
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch)
            activity.pendingSearchTask = null
        }

        // Si le texte change, invalider les résultats en cache
        if (sanitizedNewText != activity.lastQuery) {
            activity.resetSearchState()
            // allMode clears the combined results. Otherwise the paged adapter goes back to page 0
            // with its rows cleared, and the view model gets an empty list so observers drop the
            // old rows.
            if (activity.allMode) {
                activity.clearResultState()
            } else {
                // Réinitialiser l'adaptateur des résultats
                activity.resultAdapter?.let {
                    it.setLoading(false)
                    it.page = 0
                    it.resetSearch(sanitizedNewText)
                    it.clearAll()
                    activity.searchViewModel.setValue(Collections.emptyList<Any>())
                }
            }
            activity.hasPendingResults = false
            activity.setLoadingVisible(false)
            // Both the result list and the empty state are hidden; the loader is shown again below
            // if a search gets scheduled.
            activity.resultsList.visibility = View.GONE
            activity.emptyStateContainer.visibility = View.GONE
        }

        // Planifier une recherche si le texte est suffisant (3 caractères min)
        if (sanitizedNewText.length >= 3) {
            // Planifier la recherche après 1 seconde
            val searchRunnable = UiTask(this, sanitizedNewText, 13)
            // The task is stored as pendingSearchTask so the next change or a submit can cancel it
            // before it runs.
            activity.pendingSearchTask = searchRunnable
            activity.setLoadingVisible(true) // Afficher le ProgressBar avant la recherche
            handler.postDelayed(searchRunnable, 1000L)
        } else if (sanitizedNewText.isEmpty()) {
            // Réinitialiser
            activity.currentQuery = ""
            // Empty text clears both query fields and searchInProgress, so a later submit of the
            // same text is not treated as already running.
            activity.lastQuery = ""
            activity.searchInProgress = false
            activity.showEmptyState(activity.getString(R.string.ui_commencez_a_taper_pour_rechercher))
            activity.resultAdapter?.resetSearch("")
            if (activity.allMode) {
                activity.clearResultState()
            }
        }
        // Always returns true. Text of 1 or 2 characters only gets the reset above, with neither a
        // search nor the start message.
        return true
    }

    @Synchronized
    public fun addEntry(entry: ChaineTVEntity?) {
        if (entry == null) return

        // Vérifier si l'historique est désactivé
        val context = appContext
        // A null appContext, or an error reading the preference, skips the disabled check, so the
        // entry is added.
        if (context != null) {
            try {
                val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                val isDisabled = prefs.getBoolean("history_disabled", false)
                if (isDisabled) {
                    Log.d("ChannelHistoryManager", "Historique désactivé par préférences - la chaîne ne sera pas ajoutée")
                    return
                }
            } catch (e: Exception) {
                // En cas d'erreur, continuer normalement (historique activé par défaut)
            }
        }

        // Vérifier si la chaîne existe déjà dans l'historique, si oui, l'enlever et la remettre en haut
        removeEntry(entry)
        (payload as MutableList<ChaineTVEntity>).add(0, entry)
        // Move to the front, then trim. With a limit of 10, 10 stored entries and a new channel,
        // the new one goes to index 0 and the entry at index 10 is dropped. Re-adding a stored
        // channel keeps the size, and a lowered limit drops several entries at once.
        val maxCount = getMaxHistoryCount(appContext)
        val history = payload as MutableList<ChaineTVEntity>
        while (history.size > maxCount) {
            history.removeAt(history.size - 1)
        }
        saveHistory()
    }

    /**
     * Throws IllegalStateException on the main thread; the database query then runs on the
     * caller's thread. It copies the list under the lock, then fetches all current programmes in
     * one batch by tvgId.
     */
    public fun buildHistoryItems(context: Context): java.util.ArrayList<Any> {
        System.currentTimeMillis()
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("Cette méthode ne doit pas être appelée depuis le thread principal")
        }

        val history: MutableList<ChaineTVEntity>

        synchronized(this) {
            val payloadList = payload as MutableList<ChaineTVEntity>
            // The copy lets the database work run without holding the lock, so addEntry is not
            // blocked meanwhile.
            history = java.util.ArrayList(payloadList)
        }

        val result = java.util.ArrayList<Any>()

        if (history.isNotEmpty()) {
            try {
                val db = AppDatabase.getInstance(context)!!
                // The current time is formatted with the same pattern used to parse start and
                // stop, with a +0000 offset since the zone is UTC.
                val edtf = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
                edtf.setTimeZone(TimeZone.getTimeZone("UTC"))

                // The clock is first shifted by the user's time-zone setting, so the "now" sent to
                // the query lies on the programme timeline.
                val currentTimeMillis = com.albevo.wave_iptv.utils.UserTimeZoneManager.adjustToProgramTimeline(System.currentTimeMillis(), context)
                val currentTime = edtf.format(Date(currentTimeMillis))

                val tvgIds = history.mapNotNull { if (!it.tvgId.isNullOrEmpty()) it.tvgId else null }

                // With no tvgId in any entry, items carry only the channel. loadPayload prunes
                // such entries on startup, but addEntry does not check tvgId.
                if (tvgIds.isEmpty()) {
                    for (entry in history) {
                        result.add(com.albevo.wave_iptv.ChannelHistoryItem(entry))
                    }
                } else {
                    val playlistId = app.session.SessionManager.getInstance(context).getCurrentPlaylistId()
                    // A playlist id of -1 returns an empty result, without even the bare channels.
                    if (playlistId == -1L) {
                        Log.e("ChannelHistoryManager", "Erreur : PlaylistID invalide dans updateCurrentPrograms")
                        return result
                    }

                    System.currentTimeMillis()
                    val allPrograms = db.epgDao().getCurrentProgramsForChannelIdsFast(playlistId, tvgIds, currentTime)

                    // Keyed by channel id. When the query returns two programmes for one channel,
                    // the first wins, which avoids toMap's IllegalStateException on duplicate
                    // keys.
                    val programMap = allPrograms.stream()
                        .collect(Collectors.toMap(
                            Function { program: com.albevo.wave_iptv.EPGEntity -> program.channel },
                            Function.identity(),
                            java.util.function.BinaryOperator { first: com.albevo.wave_iptv.EPGEntity, _: com.albevo.wave_iptv.EPGEntity -> first }
                        ))

                    for (entry in history) {
                        val histItem = com.albevo.wave_iptv.ChannelHistoryItem(entry)
                        val tvgId = entry.tvgId

                        if (!tvgId.isNullOrEmpty()) {
                            val program = programMap[tvgId]

                            if (program != null) {
                                try {
                                    // On success the item gets the title, epoch-millisecond times
                                    // and a progress computed from them. A parse error only logs
                                    // and leaves the title unset.
                                    val startProgram = edtf.parse(program.start)
                                    val endProgram = edtf.parse(program.stop)
                                    if (startProgram != null && endProgram != null) {
                                        histItem.programTitle = program.title
                                        histItem.programStartTime = startProgram.time
                                        histItem.programEndTime = endProgram.time
                                        histItem.updateProgress(context)
                                    }
                                } catch (e: Exception) {
                                    Log.e("ChannelHistoryManager", "Erreur lors de la conversion des dates du programme", e)
                                }
                            } else {
                                // A channel whose tvgId has no current programme gets the
                                // localized "not available" text as its title.
                                histItem.programTitle = context.getString(R.string.text_information_non_disponible)
                            }
                        } else {
                            histItem.programTitle = context.getString(R.string.text_information_non_disponible)
                        }
                        result.add(histItem)
                    }
                }
            } catch (e: Exception) {
                // Any failure, for example from the database, ends the loop and returns the items
                // built so far, possibly none.
                Log.e("ChannelHistoryManager", "Erreur createHistoryItemsWithPrograms", e)
            }
        }
        return result
    }

    override fun pause() {
        // Only types 14 and 17 react, each reloading its fragment's list; every other type ignores
        // the call.
        when (type) {
            14 -> (payload as ChannelVisibilityManagementFragment).reloadTabs()
            17 -> (payload as GroupManagementFragment).reloadGroups()
            else -> {}
        }
    }

    // The premium gate (AppUtils.checkPremiumAccess and its dialogs) calls resume() once access is
    // granted, which opens the feature, and pause() when it is refused, which reloads the screen.
    override fun resume() {
        when (type) {
            14 -> {
                // The extras preset the rules screen to live channels of the active playlist and
                // the fragment's selected channel group.
                val fragment = payload as ChannelVisibilityManagementFragment
                fragment.openedNameRules = true
                val intent = Intent(fragment.requireContext(), NameRulesManagementActivity::class.java)
                intent.putExtra("extra_target_mode", "CHANNELS")
                intent.putExtra("extra_initial_content_type", "LIVE")
                intent.putExtra("extra_initial_scope_kind", "CHANNEL_CURRENT_PLAYLIST")
                intent.putExtra("extra_initial_playlist_id", fragment.repository.getActivePlaylistId())
                intent.putExtra("extra_initial_group_id", fragment.selectedChannelGroupId)
                fragment.launcher.launch(intent)
            }
            17 -> {
                val fragment = payload as GroupManagementFragment
                fragment.openedNameRules = true
                // The fragment's state is persisted before the rules screen is launched.
                fragment.persistState()
                val intent = Intent(fragment.requireContext(), NameRulesManagementActivity::class.java)
                intent.putExtra("extra_target_mode", "GROUPS")
                val currentTab = fragment.contentType
                // contentType 0 maps to VOD, 1 to SERIE and anything else to LIVE; the group id
                // sent here is always -1.
                val contentType = when (currentTab) {
                    0 -> "VOD"
                    1 -> "SERIE"
                    else -> "LIVE"
                }
                intent.putExtra("extra_initial_content_type", contentType)
                intent.putExtra("extra_initial_scope_kind", "GROUP_CURRENT_PLAYLIST")
                intent.putExtra("extra_initial_playlist_id", app.session.SessionManager.getInstance(fragment.requireContext()).getCurrentPlaylistId())
                intent.putExtra("extra_initial_group_id", -1L)
                fragment.nameRulesLauncher.launch(intent)
            }
            18 -> {
                val fragment = payload as RemoteControlMappingFragment
                // The remote-mapping screen is switched to premium and all its rows are redrawn.
                fragment.setPremium(true)
                fragment.refreshAllRows()
            }
            else -> {
                // Every other type, 0 included, casts payload to VideoPlayerActivity. Playback
                // pauses, the OpenSubtitles setting is saved as enabled, a toast is shown, and a
                // search for the current title starts.
                val activity = payload as VideoPlayerActivity
                activity.player?.pause()
                activity.saveOpenSubtitlesEnabled(true)
                Toast.makeText(activity, activity.getString(R.string.opensubtitles_searching), Toast.LENGTH_SHORT).show()
                activity.searchSubtitles(activity.currentMediaTitle, true)
            }
        }
    }

    @Synchronized
    public fun getRecentEntries(): MutableList<ChaineTVEntity> {
        // Returns a copy of at most the limit's worth of newest entries; 12 stored with a limit of
        // 10 gives the first 10. Callers can change the copy without touching the history.
        val list = payload as MutableList<ChaineTVEntity>
        val maxCount = minOf(list.size, getMaxHistoryCount(appContext))
        return list.subList(0, maxCount).toMutableList()
    }

    public fun removeSyncMappings(sourceId: Long) {
        // The payload must be the DAO. It lists the mappings for sourceId, then deletes by each
        // mapping's playlistId; an empty list returns early, null rows are skipped, and the
        // queries run on the caller's thread.
        val dao = payload as PlaylistSyncMappingDao
        val mappings = dao.listForPlaylist(sourceId)
        if (mappings.isEmpty()) {
            return
        }
        for (mapping in mappings) {
            if (mapping == null) {
                continue
            }

            dao.deleteForPlaylist(mapping.playlistId)
        }
    }

    /**
     * Submitting skips the one-second delay. With 3 or more characters it hides the keyboard and
     * clears focus, then cancels any pending task and starts at once, unless that same query is
     * already running.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        if (query == null) {
            Log.w("GlobalSearchActivity", "onQueryTextSubmit: query null reÃ§ue")
        }
        val activity = payload as GlobalSearchActivity
        val sanitizedQuery = GlobalSearchActivity.trimText(query)

        // Lancer la recherche immédiatement au submit sans attendre le délai
        if (sanitizedQuery.length >= 3) {
            activity.hideKeyboard2()

            // Ensure focus is cleared
            activity.searchView.clearFocus()
            GlobalSearchActivity.findEditText(activity.searchView)?.clearFocus()

            // Lancer la recherche seulement si nécessaire
            if (!(sanitizedQuery == activity.lastQuery && activity.searchInProgress)) {
                // Annuler toute recherche planifiée et lancer immédiatement
                activity.pendingSearchTask?.let { runnable ->
                    activity.searchHandler.removeCallbacks(runnable)
                    activity.pendingSearchTask = null
                }
                activity.startSearch(sanitizedQuery)
            }

            // A scroll attempt is posted 1 s later whether or not a new search started. Returning
            // false lets the SearchView also run its default submit handling.
            val delayMs = 1000L
            activity.searchHandler.postDelayed({ activity.tryScrollResults() }, delayMs)
        }
        return false
    }

    /** The channels of the history in stored order, without empty slots. */
    @get:JvmName("getStoredEntries")
    val recentEntries: ArrayList<ChaineTVEntity>
        get() = ArrayList((payload as List<*>?).orEmpty().filterIsInstance<ChaineTVEntity>())

    // ---- app-services: CloudSyncWorker's sign-out cleanup (kind 25, the sync-mapping DAO)

    /** Deletes every sync mapping of the user's playlists. */
    public fun clearSyncMappings(userId: Long) {
        // Deletes by playlistId for each of the user's mappings, skipping null rows; the queries
        // run on the caller's thread.
        val dao = payload as PlaylistSyncMappingDao
        for (mapping in dao.getMappingsForUser(userId)) {
            if (mapping != null) dao.deleteForPlaylist(mapping.playlistId)
        }
    }

    // ---- the TV player's history panel (PlayerActionTask2 modes 5 and 10)

    /** The stored history as a list the player can walk. */
    public fun getHistoryChannels(): ArrayList<ChaineTVEntity> = ArrayList(getRecentEntries())

    /** The history with each channel's current programme, as the history adapter shows it. Off the main thread. */
    public fun getRecentChannels(context: Context): ArrayList<ChannelProgress> {
        // Inherits the rules of buildHistoryItems: it throws on the main thread and returns an
        // empty list when the playlist id is invalid. Each item's title, times and progress are
        // copied into a ChannelProgress in history order.
        val result = ArrayList<ChannelProgress>()
        for (item in buildHistoryItems(context)) {
            val entry = item as com.albevo.wave_iptv.ChannelHistoryItem
            val progress = ChannelProgress(entry.channel)
            progress.programTitle = entry.programTitle
            progress.startTime = entry.programStartTime
            progress.endTime = entry.programEndTime
            progress.progress = entry.progress
            result.add(progress)
        }
        return result
    }
}

/** The stored history's list type for Gson. */
private class ChannelHistoryTypeToken : com.google.gson.reflect.TypeToken<MutableList<ChaineTVEntity?>>()
