/*
 * Runs one of several unrelated actions, chosen by kind, against a target object that each branch
 * casts to the type it expects, with argument carrying a long id or a delay. A caller builds the
 * runnable from the target, the long and the kind, then hands it to a thread or handler; a target
 * of the wrong type for its kind makes the cast throw. Kinds 2 to 4 and 6 to 11 have their own
 * branches, and every other kind falls to the search-failure branch, including the 12 set by the
 * secondary constructor. Only the trace branch shares state, which is RuntimeConfig's lock,
 * pending task and handler.
 */
package androidx.media3.exoplayer.audio

import android.os.Trace
import android.text.TextUtils
import android.util.Log
import app.epg.ChannelGroup
import app.epg.GridChannelAdapter
import app.epg.GroupListRunnable
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel
import app.dispatch.MainThreadTask
import app.dispatch.RuntimeConfig
import app.onboarding.tasks.PlaylistLoadRequest
import app.onboarding.tasks.PlaylistLoadRunnable
import app.session.PlaylistChangeListener
import app.session.SessionManager
import namerules.ui.CloudSyncUiUpdater
import app.util.SearchOptimizer
import java.lang.ref.WeakReference

class c_2(
    val target: Any,
    val argument: Long,
    val kind: Int,
) : Runnable {

    // Reports a failed search for the given request; the error itself is not used.
    constructor(optimizer: SearchOptimizer, requestId: Long, error: Exception) : this(optimizer, requestId, 12)

    override fun run() {
        when (kind) {
            2 -> {
                // Opens a trace section and closes it again after the given delay
                val sectionName = target as String
                val delayMillis = argument
                // The lock makes ending the old window and starting the new one a single step, so
                // at most one pending close task is stored at any time.
                synchronized(RuntimeConfig.lock) {
                    // If a window is still open, its section is ended and its scheduled close is
                    // cancelled before the new section begins, so two windows never overlap.
                    RuntimeConfig.pendingTask?.let {
                        Trace.endSection()
                        RuntimeConfig.mainHandler.removeCallbacks(it)
                        RuntimeConfig.pendingTask = null
                    }
                    Trace.beginSection(sectionName)
                    // The task is stored before it is posted so a later call can find and cancel
                    // it; delayMillis is how long the window stays open, so 500 keeps it for about
                    // half a second.
                    val task = MainThreadTask(0)
                    RuntimeConfig.pendingTask = task
                    RuntimeConfig.mainHandler.postDelayed(task, delayMillis)
                }
                // The log is written after the lock is released, so name scroll with delay 300
                // logs WINDOW scroll 300ms.
                Log.i(
                    "PerfMarker",
                    StringBuilder("WINDOW ").append(sectionName).append(" ").append(delayMillis).append("ms").toString(),
                )
            }
            3 -> {
                // Loads the playlist and fills the edit form
                val viewModel = target as EditPlaylistViewModel
                val errorEvent = viewModel.errorEvent
                val saveEvent = viewModel.saveEvent
                val loading = viewModel.isLoading
                try {
                    // A null result and a thrown exception both post a message to saveEvent and
                    // null to errorEvent, each with its own string.
                    val p = viewModel.playlistDao.findById(argument)
                    viewModel.playlist = p
                    if (p == null) {
                        saveEvent.postValue(viewModel.getApplication<android.app.Application>().getString(R.string.error_playlist_non_trouvee))
                        errorEvent.postValue(null)
                    } else {
                        viewModel.loadEvent.postValue(p)
                        viewModel.playlistName.postValue(p.name)
                        // A null type is shown as id, and the checks below also treat a null type
                        // as id.
                        viewModel.playlistId.postValue(if (p.type != null) p.type else "id")
                        var epgUrl = if (p.epgUrl != null) p.epgUrl else ""
                        // An EPG URL is built only for an id playlist with no stored one; if the
                        // server, username or password is empty, epgUrl stays empty.
                        if (TextUtils.isEmpty(epgUrl) && "id".equals(p.type ?: "id", ignoreCase = true)) {
                            try {
                                val server = p.serverUrl
                                val user = p.username
                                val pass = p.password
                                if (!TextUtils.isEmpty(server) && !TextUtils.isEmpty(user) && !TextUtils.isEmpty(pass)) {
                                    // One trailing slash is removed so that only a single slash
                                    // sits before xmltv.php in the joined path.
                                    val base = if (server!!.endsWith("/")) server.substring(0, server.length - 1) else server
                                    epgUrl = base + "/xmltv.php?username=" + user + "&password=" + pass
                                }
                            } catch (eUrl: Exception) {
                                // ignore
                            }
                        }
                        // For "M3U" this value is set again from the stored epgUrl, so the built
                        // URL only stays in place for "id".
                        viewModel.epgUrl.postValue(epgUrl)
                        // The fields hold the inputs the screen binds them to: password holds the
                        // server URL, playlistUrl the username and userAgent the password.
                        if ("id".equals(p.type ?: "id", ignoreCase = true)) {
                            viewModel.password.postValue(p.serverUrl)
                            viewModel.playlistUrl.postValue(p.username)
                            viewModel.userAgent.postValue(p.password)
                            // username is posted empty for this type, so the field shows nothing.
                            viewModel.username.postValue("")
                        } else if ("M3U".equals(p.type, ignoreCase = true)) {
                            // A type other than id or M3U posts none of these fields, so they keep
                            // whatever values they already held.
                            viewModel.username.postValue(p.serverUrl)
                            viewModel.epgUrl.postValue(if (p.epgUrl != null) p.epgUrl else "")
                            viewModel.password.postValue("")
                            viewModel.playlistUrl.postValue("")
                            viewModel.userAgent.postValue("")
                        }
                    }
                } catch (e: Exception) {
                    // This catches a failure in findById and also a failure in any of the posts
                    // above.
                    saveEvent.postValue(viewModel.getApplication<android.app.Application>().getString(R.string.error_chargement))
                    errorEvent.postValue(null)
                } finally {
                    // loading is set to false on success, on the not-found path and on failure.
                    loading.postValue(false)
                }
            }
            4 -> {
                // Removes the user's playlist links, then the user
                val userId = argument
                val db = target as AppDatabase
                try {
                    // Links are removed before the user, one playlist of that user at a time.
                    val playlists = db.playlistDao().listByUser(userId)
                    for (pl in playlists) {
                        try {
                            db.playlistEpgSourceDao().deleteForUser(userId, pl.playlistId)
                        } catch (ignored: Exception) {
                            // A failure for one playlist does not stop the others
                        }
                    }
                } catch (e: Exception) {
                }
                // The user is deleted even when listing the playlists failed, because that failure
                // is caught above; a failure here is not caught and ends run with the exception.
                db.userDao().deleteUser(userId)
            }
            6 -> {
                // Restores focus to the channel item after an update
                val adapter = target as GridChannelAdapter
                val recyclerView = adapter.recyclerView
                val itemId = argument
                // recyclerView may be null, and the holder is null when no laid-out item has that
                // stable id; both cases take the log branch.
                val viewHolder = recyclerView?.findViewHolderForItemId(itemId)
                if (viewHolder != null) {
                    Log.d("GridChannelAdapter", "updateProgram - Restoring focus to Item ID: $itemId")
                    viewHolder.itemView.requestFocus()
                } else {
                    Log.d("GridChannelAdapter", "updateProgram - Could not find ViewHolder for Item ID: $itemId after update")
                }
            }
            7 -> {
                // Scrolls the group with the given id into view
                val id = argument
                val fragment = target as GroupListFragment
                // -1 means there is no group to scroll to.
                if (id != -1L) {
                    val target = id
                    val groups = fragment.groups
                    var targetPos = -1
                    var i = 0
                    // The loop is a linear search for the first group whose groupId matches, and
                    // each element is cast to ChannelGroup as it is checked.
                    while (i < groups.size) {
                        if ((groups[i] as ChannelGroup).groupId == target) {
                            targetPos = i
                            break
                        }
                        i++
                    }
                    if (targetPos != -1) {
                        // The scroll is posted to the list's queue instead of running now; an id
                        // with no matching group does nothing.
                        fragment.recyclerView.post(GroupListRunnable(fragment, targetPos, 0))
                    }
                }
            }
            8 -> {
                val listener = target as PlaylistChangeListener
                listener.onPinVerified(argument)
            }
            9 -> {
                // Sets the active playlist, refusing playlists of another user
                val sessionManager = target as SessionManager
                // If the first read of the active user fails, the branch logs the error and
                // returns without changing the session.
                val currentUserId = try {
                    SessionManager.getLongSafe(sessionManager.prefs, "activeUserId", -1L)
                } catch (e: Exception) {
                    Log.e("SessionManager", "setActivePlaylistId: erreur inattendue", e)
                    return
                }
                val activePlaylistId = argument
                val db = sessionManager.database
                try {
                    // The ownership check runs only when both ids are set, and a playlist that is
                    // not found passes it.
                    if (currentUserId != -1L && activePlaylistId != -1L) {
                        val playlist = db.playlistDao().findById(activePlaylistId)
                        if (playlist != null && playlist.userOwnerId != currentUserId) {
                            Log.e(
                                "SessionManager",
                                "ERREUR DE SÉCURITÉ: Tentative de définir la playlist $activePlaylistId " +
                                    "qui appartient à l'utilisateur ${playlist.userOwnerId} alors que l'utilisateur actuel est $currentUserId",
                            )
                            // Returning here leaves both the active user and the active playlist
                            // unchanged.
                            return
                        }
                    }
                    // The active user is read again from prefs instead of reusing currentUserId,
                    // and this fresh value is the one applied and used for the rest of the branch.
                    val freshUserId = SessionManager.getLongSafe(sessionManager.prefs, "activeUserId", -1L)
                    sessionManager.applyActiveUserId(freshUserId)
                    if (freshUserId != -1L) {
                        sessionManager.updateLastActiveTimestamp(freshUserId)
                    }
                    // Outcomes: no user sets the playlist to -1; no playlist id, a missing
                    // playlist, another owner or a failed retry all call
                    // setFallbackActivePlaylistForUser; a playlist is applied only when it is
                    // found, owned by the user and accepted by setActivePlaylistWithRetry.
                    if (freshUserId == -1L) {
                        sessionManager.applyActivePlaylistId(-1L)
                        Log.d("SessionManager", "UserID cible est NO_ID, donc pas de changement de playlist")
                    } else if (activePlaylistId != -1L) {
                        val playlist = db.playlistDao().findById(activePlaylistId)
                        if (playlist == null || playlist.userOwnerId != freshUserId) {
                            sessionManager.setFallbackActivePlaylistForUser(freshUserId)
                        } else {
                            val success = sessionManager.setActivePlaylistWithRetry(freshUserId, activePlaylistId, "setActivePlaylistId")
                            if (success) {
                                sessionManager.applyActivePlaylistId(activePlaylistId)
                            } else {
                                sessionManager.setFallbackActivePlaylistForUser(freshUserId)
                            }
                        }
                    } else {
                        sessionManager.setFallbackActivePlaylistForUser(freshUserId)
                    }
                    // Prefs are read back so that the log shows what was stored, not what was
                    // requested.
                    val finalUserId = SessionManager.getLongSafe(sessionManager.prefs, "activeUserId", -1L)
                    Log.i(
                        "SessionManager",
                        "setActivePlaylistId: " +
                            "Fin. Session -> User: $finalUserId, " +
                            "Playlist: ${SessionManager.getLongSafe(sessionManager.prefs, "activePlaylistId", -1L)}",
                    )
                } catch (e: Exception) {
                    Log.e("SessionManager", "setActivePlaylistId: erreur inattendue", e)
                }
            }
            10 -> {
                // Loads the stored playlist and starts its load task on the UI thread
                val activity = target as AppIntroActivity
                val playlistPrimaryId = argument
                // findById runs on the calling thread; only the start of the load task is moved to
                // the UI thread.
                val playlist = activity.playlistDao.findById(playlistPrimaryId)
                if (playlist == null) {
                    Log.w("AppIntroActivity", "[CLOUD SYNC] startLoadTaskForPlaylist: playlist not found $playlistPrimaryId")
                } else {
                    // The activity fields are set from the playlist's playlistId and userOwnerId
                    // before the request is built.
                    activity.lastEpgProgressSeen = playlist.playlistId
                    activity.lastEpgUpdateTime = playlist.userOwnerId
                    // When the server, username and password are all non-blank, an id request is
                    // made with the server URL in two positions; otherwise an M3U request carries
                    // only the server URL and the EPG URL, with nulls in between.
                    val req = if (AppIntroActivity.isNotBlank(playlist.serverUrl) &&
                        AppIntroActivity.isNotBlank(playlist.username) &&
                        AppIntroActivity.isNotBlank(playlist.password)
                    ) {
                        PlaylistLoadRequest(
                            playlist.name,
                            "id",
                            playlist.serverUrl,
                            playlist.serverUrl,
                            playlist.username,
                            playlist.password,
                            playlist.epgUrl,
                        )
                    } else {
                        PlaylistLoadRequest(
                            playlist.name,
                            "M3U",
                            playlist.serverUrl,
                            null,
                            null,
                            null,
                            playlist.epgUrl,
                        )
                    }
                    Log.d("AppIntroActivity", "[CLOUD SYNC] Starting LoadM3UTask for playlist id=$playlistPrimaryId")
                    activity.runOnUiThread(PlaylistLoadRunnable(activity, req, 0))
                }
            }
            11 -> {
                @Suppress("UNCHECKED_CAST")
                val weak = target as WeakReference<CloudSyncFragment>
                // The fragment is held weakly; if it is gone, or lacks its api or its session
                // store, nothing is done.
                val fragment = weak.get() ?: return
                val api = fragment.cloudApi ?: return
                val sessionStore = fragment.sessionStore ?: return
                val currentAccountData = argument

                // -1 means there is no account, so in that case only the session id is cleared.
                if (currentAccountData != -1L) {
                    api.removeSyncMappings(currentAccountData)
                }
                sessionStore.setSyncSessionId(null)

                // The UI update runs on the UI thread after the mappings and the session id have
                // been cleared.
                fragment.runOnUiThread(CloudSyncUiUpdater(fragment, 1))
            }
            else -> {
                // A search request failed
                val requestId = argument
                val scheduler = target as SearchOptimizer
                // Staleness is checked twice, first against the optimizer's current request and
                // then against the activity's latest request; a mismatch at the first check drops
                // the error without a log.
                if (!scheduler.isCurrent(requestId)) return
                val listener = scheduler.listener
                val activity = listener.target as GlobalSearchActivity
                if (!activity.isLatestRequest(requestId)) {
                    Log.d("GlobalSearchActivity", "Erreur ignorÃ©e car requÃªte pÃ©rimÃ©e (requestId=$requestId)")
                } else if (activity.allMode) {
                    Log.d("GlobalSearchActivity", "Erreur SearchOptimizer ignorÃ©e (mode sectionnÃ© all actif, requestId=$requestId)")
                } else {
                    // Only this path resets the UI: the loader is hidden, a toast is shown, the
                    // adapter stops loading, and both search flags are updated.
                    activity.setLoadingVisible(false)
                    activity.showToast(activity.getString(R.string.text_erreur_lors_de_la_recherche))
                    val adapter = activity.resultAdapter
                    adapter?.setLoading(false)
                    activity.hasPendingResults = true
                    activity.searchInProgress = false
                }
            }
        }
    }
}
