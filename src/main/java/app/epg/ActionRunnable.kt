package app.epg

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.session.SessionManager
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpgFragment

/**
 * Merged deferred action of the guide screens: [kind] selects what is done with [target] and
 * [payload]. Kinds not written here throw, so a caller paired with a missing kind fails loudly.
 */
class ActionRunnable(
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            // The actor page's scope (payload: the TMDB actor id): the user's playlists by id and
            // name and their groups' names, handed to the page (PlaybackTracker mode 2).
            0 -> {
                val activity = target as com.albevo.wave_iptv.ActorDetailsActivity
                val db = AppDatabase.getDatabase(activity)
                val names = HashMap<Long, String>()
                val groupNames = HashMap<Long, String>()
                val ids = ArrayList<Long>()
                for (playlist in db.playlistDao().getPlaylistsForUser(activity.userId)) {
                    val id = playlist?.playlistId ?: continue
                    if (id <= 0L) continue
                    ids.add(id)
                    names[id] = playlist.name?.takeIf { it.isNotBlank() }
                        ?: activity.getString(com.albevo.wave_iptv.R.string.text_playlist_default, id)
                    for (group in db.groupDao().listAllForPlaylist(id)) {
                        val label = group?.customName?.takeIf { it.isNotBlank() } ?: group?.originalName
                        if (group != null && !label.isNullOrBlank()) groupNames[group.id] = label.trim()
                    }
                }
                activity.runOnUiThread(app.analytics.PlaybackTracker(activity, names, groupNames, ids, payload, 2))
            }
            // The more-info page's tab strip scrolls to the tab just chosen (payload: its button).
            9 -> {
                val activity = target as com.albevo.wave_iptv.ContentMoreInfoActivity
                activity.tabScroll?.smoothScrollTo((payload as android.view.View).left, 0)
            }
            // A result handed back to the UI thread: it runs only while the fragment is attached.
            8, 13, 14, 15 -> if ((target as Fragment).isAdded) (payload as Runnable).run()
            // A text field clicked on the profile (3) or playlist (11) form, once focused, opens
            // the keyboard for editing.
            3, 11 -> {
                val field = payload as android.view.View
                val imm = field.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager?
                imm?.showSoftInput(field, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
                if (field is android.widget.TextView) field.isCursorVisible = true
                if (kind == 3) (target as com.albevo.wave_iptv.AddEditProfileActivity).inputActive = true
                else (target as com.albevo.wave_iptv.EditPlaylistActivity).isEditingText = true
            }
            // The guide's programme row at the position (payload), scrolled into view, takes focus.
            17 -> (target as RecyclerView).findViewHolderForAdapterPosition(payload as Int)?.itemView?.requestFocus()
            // The connection test's answer (payload: the account info) is shown on its screen.
            7 -> showConnectionResult(target as com.albevo.wave_iptv.ConnectionTestFragment, payload as org.json.JSONObject)
            // The programme refreshed under the focused channel becomes the selected one again.
            22 -> {
                @Suppress("UNCHECKED_CAST")
                (target as EpgFragment).onScheduleSelected(
                    payload as com.albevo.wave_iptv.ProgramGuideSchedule<SimpleProgram>?
                )
            }
            // Focus left the guide while a channel was being reordered (EpgFocusChangeListener3):
            // while that reorder is still the active one, focus goes back to its channel.
            20 -> {
                val fragment = target as EpgFragment
                if (fragment.isAdded && fragment.activeTooltipController === payload) fragment.restoreFocusToChannel()
            }
            // Puts back the item animator taken off while programmes were swapped in place.
            23 -> (target as RecyclerView).itemAnimator = payload as RecyclerView.ItemAnimator?
            // EpgSourcesAdvancedActivity.runIfAlive: the UI update runs only while the screen lives.
            25 -> {
                val activity = target as android.app.Activity
                if (!activity.isFinishing && !activity.isDestroyed) (payload as Runnable).run()
            }
            // The favourites manager fills its channel (28) or film (29) id cache for the active
            // user and playlist, as UiTask kind 0 does for series, then runs the check in payload.
            // The VOD player's released ExoPlayer (payload) is let go on the UI thread; the
            // player field is cleared only while it still holds that instance.
            // The favourite channels read for FavoriteChannelsFragment (i_2 kind 1) are shown.
            27 -> if (target is com.albevo.wave_iptv.FavoriteChannelsFragment) {
                target.channels.clear()
                @Suppress("UNCHECKED_CAST")
                (payload as java.util.ArrayList<com.albevo.wave_iptv.ChaineTVEntity>?)?.let { target.channels.addAll(it) }
                target.refreshFavoriteIds()
                target.channelAdapter?.notifyDataSetChanged()
            } else {
                val activity = target as com.albevo.wave_iptv.VideoPlayerActivity
                val released = payload as androidx.media3.exoplayer.ExoPlayer
                try {
                    released.release()
                } catch (e: Exception) {
                    Log.w("VideoPlayerActivity", "Erreur lors de la libération du player", e)
                }
                if (activity.player === released) activity.player = null
            }
            // A background result posted by runIfAlive: dropped if the activity went away meanwhile.
            25 -> {
                val activity = target as android.app.Activity
                if (!activity.isFinishing && !activity.isDestroyed) (payload as Runnable).run()
            }
            // The new version's package is downloaded: hand it to the system installer.
            6 -> (target as com.albevo.wave_iptv.AppVersionFragment).launchApkInstaller(payload as app.util.AppPreferences)
            28, 29 -> fillFavoriteCache(target as FavoritesManager, payload as Runnable, kind == 29)
            else -> throw IllegalStateException("ActionRunnable kind $kind is not written")
        }
    }

    private fun showConnectionResult(f: com.albevo.wave_iptv.ConnectionTestFragment, info: org.json.JSONObject) {
        val user = info.optJSONObject("user_info")
        val authOk = user != null && user.optInt("auth", 0) == 1
        val exp = user?.optString("exp_date", "")?.toLongOrNull()
        f.progressBar.visibility = android.view.View.GONE
        f.testButton.isEnabled = true
        f.resultsLayout.visibility = android.view.View.VISIBLE
        f.connectionStatus.text = f.getString(if (authOk) com.albevo.wave_iptv.R.string.btn_statut_connecte else com.albevo.wave_iptv.R.string.btn_statut_erreur_de_connexion)
        f.networkStatus.text = f.getString(com.albevo.wave_iptv.R.string.ui_reseau_connecte_format, f.getActiveNetworkName())
        f.serverStatus.text = f.getString(com.albevo.wave_iptv.R.string.btn_serveur_accessible)
        f.authStatus.text = f.getString(if (authOk) com.albevo.wave_iptv.R.string.btn_authentification_reussie else com.albevo.wave_iptv.R.string.btn_authentification_erreur)
        f.expirationStatus.text = if (exp == null) f.getString(com.albevo.wave_iptv.R.string.btn_date_dexpiration_non_disponible)
            else f.getString(com.albevo.wave_iptv.R.string.btn_date_dexpiration_format,
                java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, java.util.Locale.getDefault()).format(java.util.Date(exp * 1000L)))
    }

    private fun fillFavoriteCache(manager: FavoritesManager, check: Runnable, films: Boolean) {
        try {
            val sm = SessionManager.getInstance(manager.appContext)
            val userId = sm.getActiveUserId()
            val playlistId = sm.getActivePlaylistId()
            val loaded = if (films) manager.filmsLoaded else manager.channelsLoaded
            if (loaded && manager.cachedUserId == userId && manager.cachedPlaylistId == playlistId) {
                check.run()
                return
            }
            if (manager.cachedUserId != userId || manager.cachedPlaylistId != playlistId) {
                manager.filmsLoaded = false
                manager.channelsLoaded = false
            }
            val ids = if (films) manager.filmIds else manager.channelIds
            ids.clear()
            if (userId != -1L && playlistId != -1L) {
                val db = AppDatabase.getDatabase(manager.appContext)
                ids.addAll(
                    if (films) db.movieFavoriteDao().listFavoriteMovieIds(userId, playlistId)
                    else db.chaineFavoriteDao().listFavoriteIds(userId, playlistId)
                )
            }
            if (films) manager.filmsLoaded = true else manager.channelsLoaded = true
            manager.cachedUserId = userId
            manager.cachedPlaylistId = playlistId
        } catch (e: Exception) {
            Log.e("FavoritesManager", "Erreur lors du chargement du cache des favoris", e)
        }
        check.run()
    }
}
