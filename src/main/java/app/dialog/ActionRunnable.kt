/*
 * Runs one deferred UI or view-model action picked by an integer kind: moving initial focus in the
 * subtitle settings screen, resolving a playlist's URL through an account lookup, deleting
 * playlists, or handling profile and playlist selection. Each branch casts target and argument to
 * the types its kind expects, so a mismatched pair throws ClassCastException when run. Playlist
 * resolution reads and writes view-model maps (cache, config signatures, resolved URLs, retry
 * times, in-flight ids) that the asynchronous load callback also receives. Profile branches report
 * their outcomes through postValue on view-model fields.
 */
package app.dialog

import android.util.Log
import android.view.View

import app.api.IptvApi
import app.async.callbacks.PlaylistLoadCallback
import app.playlist.ActivePlaylistRegistry

import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsFragment
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel

import java.util.Locale

/**
 * Runs one of several deferred actions, chosen by [kind], on [target] with [argument].
 */
class ActionRunnable(
    val target: Any?,
    val argument: Any?,
    val kind: Int
) : Runnable {
    override fun run() {
        // Kinds 0 and 14 to 17 each have a branch; any other value does nothing.
        when (kind) {
            // Gives focus to the first control in a fixed order that is non-null, shown, focusable
            // and enabled, or else to the first forward focusable inside rootView. This happens
            // only while the fragment is attached and nothing inside rootView already holds focus.
            0 -> {
                (target as OpenSubtitlesSettingsFragment).run {
                    val rootView = argument as View
                    if (!isAdded) return
                    val focused = rootView.findFocus()
                    // A focused child other than the root means focus was already placed, so it is
                    // left where it is.
                    if (focused != null && focused != rootView) return
                    val target =
                        listOf(
                            switchContainer,
                            loginButton,
                            languageLayout,
                            refreshQuotaButton,
                            logoutButton,
                            enabledSwitch,
                        ).firstOrNull { it != null && it.isShown && it.isFocusable && it.isEnabled }
                    (target ?: rootView.getFocusables(View.FOCUS_FORWARD).firstOrNull())?.requestFocus()
                }
            }

            // Resolves the URL shown for one playlist. The branch stops early when the playlist is
            // registered as active, is already being looked up, or has no entry in playlistCache.
            14 -> {
                (target as PlaylistManagementViewModel).run {
                    val playlist =
                        argument as PlaylistEntity
                    if (ActivePlaylistRegistry.isRegistered(playlist.playlistId)) {
                        return@run
                    }
                    if (inFlightIds.contains(playlist.playlistId)) {
                        return
                    }
                    val cached = playlistCache[playlist.playlistId] ?: return
                    val playlistId = playlist.playlistId

                    // Fingerprint of the connection settings; when it changes the cached URL and retry delay are dropped
                    val signature =
                        buildString {
                            // Example: type " Id " with server "srv" and user "u" gives
                            // "id|srv|u|" plus the hex hash of the password. Only the hash enters
                            // the signature, so the password text is not stored in the map.
                            append(playlist.type?.trim()?.lowercase(Locale.ROOT).orEmpty())
                            append('|')
                            append(playlist.serverUrl?.trim().orEmpty())
                            append('|')
                            append(playlist.username?.trim().orEmpty())
                            append('|')
                            append(
                                Integer.toHexString(
                                    (
                                        playlist.password
                                            ?: ""
                                        ).hashCode(),
                                ),
                            )
                        }
                    // put returns the earlier signature; on the first run it is null, so nothing
                    // is dropped.
                    val previousSignature = configSignatures.put(playlistId, signature)
                    if (previousSignature != null && previousSignature != signature) {
                        resolvedUrls.remove(playlistId)
                        retryUntil.remove(playlistId)
                    }

                    val existingUrl = resolvedUrls[playlistId]
                    // A known non-blank URL is republished without any network call.
                    if (!existingUrl.isNullOrBlank()) {
                        updatePlaylistState(
                            existingUrl,
                            cached.active,
                            playlistId,
                        )
                        return
                    }

                    val now = System.currentTimeMillis()
                    val retryAt = retryUntil[playlistId]
                    // While the backoff time set after a failure has not passed, the cached
                    // fallback URL is published instead of retrying.
                    if (retryAt != null && retryAt > now) {
                        val fallback = resolvedUrls[playlistId] ?: cached.fallbackUrl
                        updatePlaylistState(
                            fallback,
                            cached.active,
                            playlistId,
                        )
                        return
                    }
                    // Only type "id" with non-null server, username and password, and a non-empty
                    // server and username, goes online; an empty password is allowed. Any other
                    // playlist pins its fallback as the resolved URL and clears its backoff.
                    if ("id" != playlist.type ||
                        playlist.serverUrl == null ||
                        playlist.username == null ||
                        playlist.password == null ||
                        playlist.serverUrl!!.isEmpty() ||
                        playlist.username!!.isEmpty()
                    ) {
                        resolvedUrls[playlistId] = cached.fallbackUrl
                        retryUntil.remove(playlistId)
                        updatePlaylistState(
                            cached.fallbackUrl,
                            cached.active,
                            playlistId,
                        )
                        return
                    }
                    // The id is marked before the request starts, so overlapping runs for the same
                    // playlist stop at the inFlightIds check.
                    inFlightIds.add(playlistId)
                    try {
                        val client =
                            IptvApi(
                                playlist.serverUrl!!,
                                playlist.username!!,
                                playlist.password!!,
                            )
                        val future = client.getAccountInfo()
                        // The callback gets the view model, cached entry, id and client so it can
                        // finish the update when the account lookup completes.
                        future.whenComplete(
                            PlaylistLoadCallback(this, cached, playlistId, client),
                        )
                    } catch (_: Exception) {
                        // If creating the client or starting the request throws, retries wait 10
                        // minutes (600,000 ms). The fallback is published and the in-flight mark
                        // is cleared so a run after that window can try again.
                        retryUntil[playlistId] = System.currentTimeMillis() + 10 * 60 * 1000L
                        val fallback = resolvedUrls[playlistId] ?: cached.fallbackUrl
                        updatePlaylistState(
                            fallback,
                            cached.active,
                            playlistId,
                        )
                        inFlightIds.remove(playlistId)
                    }
                }
            }

            // Deletes the playlists whose ids are in argument, passing a null list through
            // unchanged.
            15 -> {
                (target as PlaylistManagementViewModel)
                    .playlistDao
                    .deleteByIds(argument as List<*>?)
            }

            // Chooses the step after a profile is picked. No playlists posts an error. One
            // playlist is selected at once and loading is flagged. Several post the user id and
            // the list so a choice can be offered.
            16 ->
                (target as ProfileSelectionViewModel).run {
                    val selectedUser = argument as UserEntity
                    try {
                        val playlists = playlistDao.listByUser(selectedUser.userId)

                        if (playlists.isEmpty()) {
                            selectedProfile.postValue(getString2(R.string.profile_selection_error_user_has_no_playlist))
                        } else if (playlists.size == 1) {
                            // Copying into an ArrayList allows indexing the only element of the
                            // returned collection.
                            val singlePlaylist = ArrayList<PlaylistEntity?>(playlists)[0]!!
                            selectPlaylistForUser(selectedUser.userId, singlePlaylist.playlistId)
                            loadingState.postValue(true)
                        } else {
                            errors.postValue(selectedUser.userId)
                            messages.postValue(ArrayList<PlaylistEntity>(playlists))
                        }
                    } catch (e: Exception) {
                        Log.e("ProfileSelectionVM", "Erreur lors de la sélection du profil", e)
                        selectedProfile.postValue(getString2(R.string.profile_selection_error_select_profile_generic))
                    }
                }

            // Activates a playlist only when there is an active user (-1 means none) and that user
            // owns the playlist; otherwise a matching error message is posted.
            17 ->
                (target as ProfileSelectionViewModel).run {
                    val playlistToSelect = argument as PlaylistEntity
                    try {
                        val activeUserId = sessionRepository.activeUserId

                        when {
                            activeUserId == -1L ->
                                selectedProfile.postValue(getString2(R.string.profile_selection_error_no_active_user))

                            playlistToSelect.userOwnerId != activeUserId ->
                                selectedProfile.postValue(getString2(R.string.profile_selection_error_playlist_wrong_user_active))

                            else -> {
                                // The active playlist is stored before maybePullAfterActivation
                                // runs, so that step runs after the new selection is saved.
                                sessionRepository
                                    .setActivePlaylistId(playlistToSelect.playlistId)

                                maybePullAfterActivation(activeUserId, playlistToSelect.playlistId)
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("ProfileSelectionVM", "Erreur lors du changement de playlist", e)
                        selectedProfile.postValue(getString2(R.string.profile_selection_error_change_playlist))
                    }
                }

        }
    }
}
