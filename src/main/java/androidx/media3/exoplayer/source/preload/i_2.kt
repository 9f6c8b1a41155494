/*
 * Runs one of nine tasks chosen by the integer a, and each task takes its inputs from the two
 * longs b and c and from the payload d, which it casts to the object it works on. Most branches
 * query the database or another service inside try blocks. Failures there are swallowed, logged or
 * replaced by a fallback runnable. Results reach the screen as runnables posted through
 * runOnUiThread or a fragment's handler. Maps and pending entries shared with other code are read
 * or written while holding that owner's lock.
 */
package androidx.media3.exoplayer.source.preload

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import app.customgroups.CustomGroupRepository
import app.epg.ActionRunnable
import app.epg.ItemListAdapter
import app.epg.PlaylistUpdateRunnable
import app.epg.TvTextUpdater
import app.remotesync.PendingSync
import app.remotesync.PushFailureListener
import app.remotesync.SyncManager
import app.remotesync.SyncType
import app.session.SessionManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.FavoriteChannelsFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.dao.ChaineFavoriteDao
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.entity.GroupEntity
import java.util.EnumSet

/**
 * The value of a must match the runtime type of d, because every branch casts d with an unchecked
 * as outside its try block, so a mismatch throws ClassCastException out of run.
 */
class i_2(
    @JvmField val a: Int,
    @JvmField val b: Long,
    @JvmField val c: Long,
    @JvmField val d: Any?
) : Runnable {
    override fun run() {
        when (a) {
            1 -> {
                val fragment = d as FavoriteChannelsFragment
                val preloader = fragment.channelPreloader
                // Starts as an empty list, so if the DAO call fails the fragment is still handed
                // an empty list rather than null.
                var favorites: ArrayList<*>? = ArrayList<Any?>()
                try {
                    val dao = preloader.dao as ChaineFavoriteDao
                    favorites = dao.listFavoriteChannels(b, c)
                } catch (ignored: Exception) {
                }
                val displayFavorites = favorites
                // requireActivity throws when the fragment is detached, so the result is dropped
                // when isAdded is false.
                if (fragment.isAdded()) {
                    fragment.requireActivity().runOnUiThread(
                        ActionRunnable(fragment, displayFavorites, 27)
                    )
                }
            }
            2 -> {
                val adapter = d as ItemListAdapter
                val fragment = adapter.source as FavoriteChannelsFragment
                // The refresh runs before the copy, so the snapshot taken next holds the ids as
                // refreshed.
                fragment.refreshFavoriteIds()
                val preloader = fragment.channelPreloader
                // The loop works on this copy, so later changes to favoriteIds cannot disturb the
                // indices being written.
                val ids = ArrayList(fragment.favoriteIds)
                // Persist the new order: each favorite gets its index as position
                for (i in ids.indices) {
                    try {
                        val dao = preloader.dao as ChaineFavoriteDao
                        // Each update has its own try, so one failing id is skipped while the
                        // others keep positions 0 to n-1; for ids [42, 7] the result is 42 at 0
                        // and 7 at 1.
                        dao.updateCategory(ids[i] as Int, i, b, c)
                    } catch (ignored: Exception) {
                    }
                }
                val appContext = preloader.appContext as Context
                // Scheduled even when some position updates failed.
                SyncManager.getInstance(appContext).scheduleSync(b, c)
                try {
                    // The whole broadcast sits in a try because requireContext throws once the
                    // fragment is detached.
                    val broadcastHelper = LocalBroadcastManager.getInstance(fragment.requireContext())
                    broadcastHelper.sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_FAVORITES_ORDER_CHANGED"))
                } catch (ignored: Exception) {
                }
            }
            3 -> {
                val activity = d as FilmsActivity
                try {
                    // Both queries share one try, so if either fails neither list is stored and
                    // only the log line remains.
                    val customVodGroups: ArrayList<GroupEntity> =
                        (activity.groupRepository.groupDao as GroupDao).listForUserByType(
                            b,
                            c,
                            CustomGroupRepository.normalizeType("VOD")
                        )
                    val customSerieGroups: ArrayList<GroupEntity> =
                        (activity.groupRepository.groupDao as GroupDao).listForUserByType(
                            b,
                            c,
                            CustomGroupRepository.normalizeType("SERIE")
                        )
                    // Custom groups keep the order the user gave them.
                    customVodGroups.sortWith(compareBy { it.order })
                    customSerieGroups.sortWith(compareBy { it.order })
                    // Both puts happen under the pendingItems monitor, so other code that locks it
                    // sees both lists or neither.
                    synchronized(activity.pendingItems) {
                        activity.pendingItems.put("VOD", customVodGroups)
                        activity.pendingItems.put("SERIE", customSerieGroups)
                    }
                } catch (e: Exception) {
                    Log.e(
                        "FadeMove",
                        "refreshCustomGroupsAsync: unable to load custom groups",
                        e
                    )
                }
            }
            4 -> {
                val activity = d as GlobalSearchActivity
                // Clears the flag only when the b, c pair still matches the current request, so a
                // finished older search cannot clear the flag of a newer one.
                if (activity.isCurrentRequest(b, c)) {
                    activity.searchInProgress = false
                }
            }
            5 -> {
                val fragment = d as PlaylistGeneralFragment
                try {
                    // loadingStats is reset on every path that ends without posting displayStats.
                    if (!fragment.isAdded()) {
                        PlaylistGeneralFragment.loadingStats = false
                        return
                    }
                    val ctx = fragment.getContext()
                    if (ctx == null) {
                        PlaylistGeneralFragment.loadingStats = false
                        return
                    }
                    val db = AppDatabase.getDatabase(ctx)
                    // The array order fixes the meaning of each index: films, series, channels,
                    // then EPG entries. The EPG count uses only c.
                    val stats = intArrayOf(
                        db.filmDao().countForPlaylist(b, c),
                        db.serieDao().countSeries(b, c),
                        db.chaineTVDao().countFilteredByPair(b, c),
                        db.epgDao().countByPlaylist(c)
                    )
                    // With no handler, nothing is shown and the loading flag is cleared instead.
                    fragment.uiHandler?.let { handler ->
                        handler.post {
                            fragment.displayStats(
                                stats[0],
                                stats[1],
                                stats[2],
                                stats[3],
                                b,
                                c
                            )
                        }
                    } ?: run {
                        PlaylistGeneralFragment.loadingStats = false
                    }
                } catch (e: Exception) {
                    // On any failure, PlaylistUpdateRunnable with code 4 is posted in place of
                    // displayStats, or the flag is cleared when there is no handler.
                    fragment.uiHandler?.let { handler ->
                        handler.post(PlaylistUpdateRunnable(fragment, 4))
                    } ?: run {
                        PlaylistGeneralFragment.loadingStats = false
                    }
                }
            }
            6 -> {
                val activity = d as VideoPlayerActivity
                val exoPlayer = activity.player
                if (exoPlayer != null) {
                    // Does nothing unless the playback state equals 3, so a call made in any other
                    // state is dropped rather than queued.
                    if (exoPlayer.getPlaybackState() == 3) {
                        // Start over when the requested position lies beyond a known duration
                        val position = if (c <= 0L || b <= c) b else 0L
                        // With b = 120000 and c = 90000 the seek goes to 0. With c = 0, which
                        // counts as no duration, or with b = 60000, the seek goes to b.
                        activity.player!!.seekTo(position)
                        activity.player!!.setPlayWhenReady(true)
                    }
                }
            }
            7 -> {
                val activity = d as VideoPlayerActivity_TV
                var initialGroupName: String? = null
                try {
                    val db = AppDatabase.getDatabase(activity.getApplicationContext())
                    // Groups listed by type for c come first. Custom groups for the b, c pair are
                    // appended after them, and seenGroupIds skips any id already present.
                    val originalGroups = db.groupDao().listByType(c, "VOD")
                    val orderedGroups = ArrayList(originalGroups)
                    val seenGroupIds = HashSet<Long?>()
                    for (group in orderedGroups) {
                        if (group != null) {
                            seenGroupIds.add(group.getId())
                        }
                    }
                    val customGroups = db.groupDao().listForUserByType(b, c, "VOD")
                    for (group in customGroups) {
                        if (group != null && !seenGroupIds.contains(group.getId())) {
                            orderedGroups.add(group)
                            seenGroupIds.add(group.getId())
                        }
                    }
                    // An entry in this map overrides the group's own isVisible flag, including an
                    // explicit false.
                    val visibilityMap = db.groupVisibilityDao().mapVisibility(b)
                    for (group in orderedGroups) {
                        if (group == null) {
                            continue
                        }
                        var visible: Boolean
                        val explicitVisibility = visibilityMap.get(group.getId())
                        if (explicitVisibility != null) {
                            visible = explicitVisibility
                        } else {
                            visible = group.isVisible()
                        }
                        val groupName = group.getOriginalName()
                        // The first group in the combined order that is visible and has a
                        // non-empty name wins. For example, if the first group is hidden and the
                        // second, named Action, is visible, the result is Action.
                        if (visible && !TextUtils.isEmpty(groupName)) {
                            initialGroupName = groupName
                            break
                        }
                    }
                } catch (e: Exception) {
                    Log.w(
                        "VideoPlayerActivity_TV",
                        "resolveFirstVisibleVodGroupName: unable to resolve initial VOD group",
                        e
                    )
                }

                // Null when no group qualified or the lookup threw. The updater is posted in
                // either case.
                val resolvedGroupName = initialGroupName
                activity.runOnUiThread(TvTextUpdater(activity, resolvedGroupName, 2))
            }
            8 -> {
                val manager = d as SyncManager
                var sources: EnumSet<SyncType> = EnumSet.noneOf(SyncType::class.java)
                var forceFull = false
                // The pending entry is removed under the manager's lock, so only one run takes a
                // given entry. With b = 5 and c = 12 the key is "5:12".
                synchronized(manager.lock) {
                    val key = "$b:$c"
                    val pending = manager.pendingSyncs.remove(key) as PendingSync?
                    if (pending != null) {
                        // A missing entry leaves sources empty and forceFull false.
                        sources = EnumSet.copyOf(pending.sources)
                        forceFull = pending.forceFull
                    }
                }
                try {
                    val sessionId = manager.sessionManager.getSyncSessionId()
                    // A null or blank session id counts as having no session.
                    val hasSession = sessionId != null && !sessionId.trim().isEmpty()
                    val mapping = (manager.appPrefs.dao as PlaylistSyncMappingDao).findByPlaylist(c)
                    val remotePlaylistUuid = mapping?.remotePlaylistUuid
                    val hasMapping = remotePlaylistUuid != null && !remotePlaylistUuid.isEmpty()
                    // With no remote playlist uuid for c, the method returns before any remote
                    // call is made.
                    if (!hasMapping) {
                        Log.d("CloudSyncAutoPush", "pushForPlaylist() skipped: no mapping for playlistId=" + c)
                        return
                    }
                    val subscriptionManager = manager.subscriptionManager
                    val isPremium = subscriptionManager != null && subscriptionManager.isSubscriptionAvailable()
                    if (!isPremium && !hasSession && !hasMapping) {
                        Log.d("CloudSyncAutoPush", "pushForPlaylist() skipped: non premium and no session/mapping")
                        return
                    }
                    Log.d(
                        "CloudSyncAutoPush",
                        "pushForPlaylist() start userId=" + b + " playlistId=" + c +
                            " sessionId=" + (if (hasSession) "<redacted>" else sessionId) +
                            " sources=" + sources + " forceFull=" + forceFull
                    )
                    // When there is no session, null is passed instead of the raw value.
                    val effectiveSessionId = if (hasSession) sessionId else null
                    // Failures reported by the returned task go to PushFailureListener with b and
                    // c. Exceptions thrown while making the call are caught below.
                    manager.cloudClient.X(effectiveSessionId, b, c, forceFull)
                        .addOnFailureListener(PushFailureListener(b, c))
                } catch (e: Exception) {
                    Log.w(
                        "CloudSyncAutoPush",
                        "pushForPlaylist() failed userId=" + b + " playlistId=" + c,
                        e
                    )
                }
            }
            else -> {
                // Every value of a outside 1 to 8 lands in this branch.
                val sessionManager = d as SessionManager
                try {
                    val db = sessionManager.database
                    val prefs = sessionManager.sharedPreferences
                    // Refuse a playlist that belongs to another user
                    if (b != -1L && c != -1L) {
                        val playlist = db.playlistDao().findById(c)
                        if (playlist != null && playlist.userOwnerId != b) {
                            Log.e(
                                "SessionManager",
                                "ERREUR DE SÉCURITÉ: Tentative de définir la playlist " + c + " pour l'utilisateur " + b + " mais elle appartient à l'utilisateur " + playlist.userOwnerId
                            )
                            return
                        }
                    }
                    // The active user is written even when b is -1.
                    sessionManager.setActiveUserIdInternal(b)
                    if (b != -1L) {
                        sessionManager.updateLastActiveTimestampForUserInternal(b)
                    }
                    // A user of -1 also clears the active playlist to -1.
                    if (b == -1L) {
                        sessionManager.setActivePlaylistIdInternal(-1L)
                        Log.d(
                            "SessionManager",
                            "UserID cible est NO_ID, donc pas de changement"
                        )
                    } else if (c != -1L) {
                        // Ownership is checked again before the playlist is made active. A missing
                        // playlist, or one owned by another user, falls back to the user's default
                        // choice.
                        val playlist = db.playlistDao().findById(c)
                        if (playlist != null && playlist.userOwnerId == b) {
                            // The internal playlist id is set only when setActivePlaylistWithRetry
                            // reports success. Otherwise the user's fallback playlist is applied.
                            if (sessionManager.setActivePlaylistWithRetry(
                                    b,
                                    c,
                                    "setActiveUserAndPlaylist"
                                )
                            ) {
                                sessionManager.setActivePlaylistIdInternal(c)
                            } else {
                                sessionManager.setFallbackActivePlaylistForUser(b)
                            }
                        } else {
                            sessionManager.setFallbackActivePlaylistForUser(b)
                        }
                    } else {
                        sessionManager.setFallbackActivePlaylistForUser(b)
                    }
                    // The log reads both ids back from preferences, with -1 when a key is absent,
                    // so it shows what was stored rather than b and c.
                    Log.i(
                        "SessionManager",
                        "setActiveUserAndPlaylist: Fin. Session -> User: " + SessionManager.getLongPref(
                            prefs,
                            "activeUserId",
                            -1L
                        ) + ", Playlist: " + SessionManager.getLongPref(prefs, "activePlaylistId", -1L)
                    )
                } catch (e: Exception) {
                    Log.e("SessionManager", "setActiveUserAndPlaylist: erreur inattendue", e)
                }
            }
        }
    }
}
