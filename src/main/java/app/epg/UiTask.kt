/*
 * Runs one small job picked by the integer kind, after casting target and payload to the types
 * that kind expects. The job is either UI work or a blocking database call. run() switches on kind
 * and runs only that branch, so the creator must pair kind with matching objects or a
 * ClassCastException is thrown. Several branches create further tasks or listeners and pass them
 * to executors, handlers or view queues, so one job can lead to another. Kind 4 is one example: it
 * hands the film write to kind 5 on the activity's executor. Kinds 6, 12, 24 and any other
 * unlisted value fall to the last branch.
 */
package app.epg

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.analytics.DialogCancelListener
import app.analytics.DialogShowListener
import app.analytics.PlaybackTracker
import app.api.RemoteDetail
import app.xtream.LoginResult
import app.zalririx.ChannelEntry
import app.session.EpgStore
import app.session.SessionManager
import app.util.AppUtils
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.LoadingActivity
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.MyApplication
import com.albevo.wave_iptv.ZalriRixFragment
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.PlaylistManagementActivity
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.UserEntity
import java.util.HashSet
import java.util.Locale

/**
 * target is the object acted on and payload carries the data for the job. Both are untyped, so
 * only kind ties them to concrete classes. The task keeps no state of its own and can be run more
 * than once with the same effect per run.
 */
class UiTask(
    val target: Any?,
    val payload: Any?,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // Kind 0 reloads FavoritesManager's favorite-series id set for the active user and
                // playlist, then runs the ContainsCheckRunnable callback. The DAO query runs
                // synchronously on whatever thread runs this task.
                val uj1 = payload as ContainsCheckRunnable
                val bk1 = target as FavoritesManager

                val app = bk1.appContext
                try {
                    val db = AppDatabase.getDatabase(app)
                    val sm = SessionManager.getInstance(app)
                    // A value of -1 for either id means there is no active session, which is
                    // handled further down.
                    val currentUserId = sm.getActiveUserId()
                    val currentPlaylistId = sm.getActivePlaylistId()

                    // Vérifier si le cache est déjà chargé pour cet utilisateur ET cette playlist
                    if (bk1.seriesLoaded &&
                        bk1.cachedUserId == currentUserId &&
                        bk1.cachedPlaylistId == currentPlaylistId
                    ) {
                        // Cache déjà à jour, exécuter le callback immédiatement
                        uj1.run()
                        return
                    }
                    // A different user or playlist makes the film and channel caches belong to the
                    // old session, so their loaded flags are cleared here. Only the series ids are
                    // reloaded in this branch.
                    if (bk1.cachedUserId != currentUserId || bk1.cachedPlaylistId != currentPlaylistId) {
                        bk1.filmsLoaded = false
                        bk1.channelsLoaded = false
                    }
                    // ids is the manager's own set and is changed in place rather than replaced.
                    val ids = bk1.serieIds

                    // Si pas de session active, on ne peut rien charger
                    if (currentUserId == -1L || currentPlaylistId == -1L) {
                        // Même sans session, on marque comme initialisé
                        ids.clear()
                        // The cached ids are stored as -1. A later call that still has no session
                        // then matches and takes the early return. A later call with a real
                        // session differs and reloads. Example: cached -1/-1 and the session
                        // becomes user 3, playlist 5, so the series are loaded.
                        bk1.seriesLoaded = true
                        bk1.cachedUserId = -1L
                        bk1.cachedPlaylistId = -1L
                        uj1.run()
                        return
                    }
                    // Charger depuis la BDD
                    ids.clear()
                    // The set is cleared before addAll, so ids from the previous session never
                    // remain. If the DAO throws, the set stays empty and the loaded flag and
                    // cached ids keep their previous values.
                    ids.addAll(db.serieFavoriteDao().getFavoriteSerieIds(currentUserId, currentPlaylistId))
                    bk1.seriesLoaded = true
                    bk1.cachedUserId = currentUserId
                    bk1.cachedPlaylistId = currentPlaylistId
                    Log.d(
                        "FavoritesManager",
                        "[CACHE] Séries favorites chargées pour User=" + currentUserId +
                                ", Playlist=" + currentPlaylistId + ": " + ids.size
                    )
                } catch (e: Exception) {
                    // Any failure is only logged, and execution falls through to the callback
                    // below.
                    Log.e(
                        "FavoritesManager",
                        "Erreur lors du chargement du cache séries favorites",
                        e
                    )
                }
                // Reached after a successful load or a caught exception. The two early exits above
                // call the callback themselves and return before this line.
                uj1.run()
            }
            1 -> {
                // Kind 1 writes the detail screen's four action buttons into the caller's array,
                // so the caller receives them through payload. The array must have at least four
                // slots.
                val this_ = target as FilmDetailsActivity
                val views = payload as Array<View?>
                views[0] = this_.findViewById(R.id.btnWatchMovie)
                views[1] = this_.findViewById(R.id.btnWatchTrailer)
                views[2] = this_.findViewById(R.id.btnFavorite)
                views[3] = this_.findViewById(R.id.btnMoreInfo)

                for (i in 0 until 4) {
                    // Each button gets its own FocusChangeListener in mode 8. A slot is null when
                    // its id is not found in the layout, and ?. skips it.
                    views[i]?.setOnFocusChangeListener(FocusChangeListener(8))
                }

                // Only the watch button, slot 0, gets a long-click action: LongClickListener in
                // mode 1.
                views[0]?.setOnLongClickListener(LongClickListener(this_, 1))
            }
            2 -> {
                // Kind 2 shows a long toast with the throwable's message formatted into the error
                // string. A null message is formatted as the text null. Nothing is shown once the
                // activity is finishing.
                val message = payload as Throwable
                val this_ = target as FilmDetailsActivity

                if (this_.isFinishing) return
                val loadingMsg = this_.getString(R.string.toast_error_loading_state, message.message)

                AppUtils.makeCustomToast(this_, loadingMsg, Toast.LENGTH_LONG).show()
            }
            3 -> {
                val this_ = target as FilmDetailsActivity
                // Kind 3 shows a short toast and logs the Exception payload. Unlike kind 2 it does
                // not check whether the activity is finishing.
                AppUtils.makeCustomToast(
                    this_,
                    this_.getString(R.string.toast_error_updating_favorites),
                    Toast.LENGTH_SHORT
                ).show()
                Log.e(
                    "FilmDetailsActivity",
                    "Erreur lors de la mise \u00c3\u00a0 jour des favoris",
                    payload as Exception
                )
            }

            4 -> {
                // Kind 4 merges a RemoteDetail into the detail screen. It may start a title logo
                // load, fill blank film fields and persist them through kind 5, and update the
                // override fields shown in the UI. It then redraws and picks between backdrop and
                // poster loading.
                val this_ = target as FilmDetailsActivity
                if (this_.currentFilm == null) return
                // No view is touched and no image load starts once the activity is finishing or
                // destroyed.
                if (this_.isFinishing || this_.isDestroyed) return

                val payload = payload as RemoteDetail

                // Logo de titre
                if (!TextUtils.isEmpty(payload.logoUrl) && TextUtils.isEmpty(this_.titleLogoUrl)) {
                    val logoUrl = payload.logoUrl
                    this_.titleLogoUrl = logoUrl
                    val logoView = this_.titleLogoView
                    if (logoView != null) {
                        logoView.setContentDescription(this_.filmTitle)
                        // The logo view is cleared and hidden while the title text is forced
                        // visible and opaque, so the text stays on screen until the request below
                        // completes and TitleLogoRequestListener receives its outcome.
                        logoView.setImageDrawable(null)
                        logoView.visibility = View.INVISIBLE
                        // Assurer que le titre reste visible
                        val titleView = this_.titleView
                        titleView?.let {
                            it.visibility = View.VISIBLE
                            it.alpha = 1.0f
                        }
                        // The let block simply yields a new FilmDetailsRunnable in mode 12. It is
                        // queued on the view, so it runs after this branch has returned.
                        logoView.post(logoView.let {
                            FilmDetailsRunnable(
                                this_,
                                12
                            )
                        })

                        // Utiliser la largeur/hauteur configurées sur la vue, pas ses dimensions actuelles
                        val configuredWidth = logoView.maxWidth
                        val configuredHeight = logoView.maxHeight
                        // A positive maxWidth or maxHeight is used as is. Zero or less falls back
                        // to 350 by 100 dp converted to pixels and clamped to at least 1. Example
                        // at density 2.0: 700 by 200 px.
                        val width = if (configuredWidth > 0) configuredWidth else Math.max(
                            1,
                            Math.round(
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    350f,
                                    this_.getResources().getDisplayMetrics()
                                )
                            )
                        )
                        val height = if (configuredHeight > 0) configuredHeight else Math.max(
                            1,
                            Math.round(
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    100f,
                                    this_.getResources().getDisplayMetrics()
                                )
                            )
                        )

                        // override fixes the decode size to those bounds, and the 150 ms
                        // cross-fade replaces the empty drawable when the image arrives.
                        com.bumptech.glide.Glide.with(this_).load(logoUrl)
                            .override(width, height)
                            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(150))
                            .listener(TitleLogoRequestListener(this_, logoUrl))
                            .into(logoView)
                    }
                }

                // Enrichir le modèle de données avec les valeurs manquantes
                val film = this_.currentFilm!!
                // A film field is filled only when it is blank locally and present remotely, so
                // stored values are never overwritten. filmChanged records whether any field was
                // filled.
                var filmChanged = false

                if (FilmDetailsActivity.isNullOrBlank(film.posterUrl) && !TextUtils.isEmpty(
                        payload.posterUrl
                    )
                ) {
                    film.posterUrl = payload.posterUrl
                    filmChanged = true
                }
                if (FilmDetailsActivity.isNullOrBlank(film.genres) && !TextUtils.isEmpty(
                        payload.genres
                    )
                ) {
                    film.genres = payload.genres
                    filmChanged = true
                }
                if (FilmDetailsActivity.isNullOrBlank(film.dateSortie) && !TextUtils.isEmpty(
                        payload.releaseDate
                    )
                ) {
                    film.dateSortie = payload.releaseDate
                    filmChanged = true
                }
                if (FilmDetailsActivity.isNullOrBlank(film.rating) && payload.rating != null) {
                    // The rating is stored with one decimal in Locale.US so the separator is
                    // always a dot. Example: 7.84 becomes "7.8". A rating of 0 still fills a blank
                    // field, as "0.0".
                    film.rating = String.format(
                        Locale.US,
                        "%.1f",
                        payload.rating
                    )
                    filmChanged = true
                }
                if (FilmDetailsActivity.isNullOrBlank(film.cast) && !TextUtils.isEmpty(
                        payload.cast
                    )
                ) {
                    film.cast = payload.cast
                    filmChanged = true
                }
                if (FilmDetailsActivity.isNullOrBlank(film.director) && !TextUtils.isEmpty(
                        payload.director
                    )
                ) {
                    film.director = payload.director
                    filmChanged = true
                }
                if (FilmDetailsActivity.isNullOrBlank(film.synopsis) && !TextUtils.isEmpty(
                        payload.summary
                    )
                ) {
                    film.synopsis = payload.summary
                    filmChanged = true
                }
                if (FilmDetailsActivity.isNullOrBlank(film.duree) && payload.runtime != null) {
                    film.duree = FilmDetailsActivity.formatRuntime(payload.runtime)
                    filmChanged = true
                }

                if (filmChanged) {
                    val updatedFilm = this_.currentFilm

                    if (this_.database != null) {
                        // The database write goes to the activity's executor as kind 5, off the
                        // thread running this branch. With no database the enriched film stays in
                        // memory only.
                        this_.executor.execute(UiTask(this_, updatedFilm, 5))
                    }
                }

                // Met à jour l'état interne
                var uiChanged = false

                // Only a positive rating replaces overrideNote, so 0.0 leaves the shown note alone
                // even though it may have filled film.rating above.
                if (payload.rating != null && payload.rating > 0.0) {
                    val rating = String.format(
                        Locale.US,
                        "%.1f",
                        payload.rating
                    )

                    // The formatted text is compared with the current note, so an identical rating
                    // does not set uiChanged.
                    if (!TextUtils.equals(rating, this_.overrideNote)) {
                        this_.overrideNote = rating
                        uiChanged = true
                    }
                }

                // A new poster URL counts as a theme change rather than a UI change. It does not
                // force displayFilmDetails, but it does allow loadBackdrop below.
                var themeChanged = false

                if (!TextUtils.isEmpty(payload.posterUrl)) {

                    if (!TextUtils.equals(payload.posterUrl, this_.posterUrl)) {
                        this_.posterUrl = payload.posterUrl
                        themeChanged = true
                    }
                }

                // For genres, date, cast, director and summary, an override is replaced only when
                // the remote value is non-empty and differs. TextUtils.equals treats two nulls as
                // equal, so redelivering the same detail sets no flag and causes no redraw.
                if (!TextUtils.isEmpty(payload.genres)) {
                    if (!TextUtils.equals(
                            payload.genres,
                            this_.overrideGenres
                        )
                    ) {
                        this_.overrideGenres = payload.genres
                        uiChanged = true
                    }
                }

                if (!TextUtils.isEmpty(payload.releaseDate)) {
                    if (!TextUtils.equals(
                            payload.releaseDate,
                            this_.overrideReleaseDate
                        )
                    ) {
                        this_.overrideReleaseDate = payload.releaseDate
                        uiChanged = true
                    }
                }

                if (!TextUtils.isEmpty(payload.cast)) {
                    if (!TextUtils.equals(
                            payload.cast,
                            this_.overrideCast
                        )
                    ) {
                        this_.overrideCast = payload.cast
                        uiChanged = true
                    }
                }

                if (!TextUtils.isEmpty(payload.director)) {
                    if (!TextUtils.equals(
                            payload.director,
                            this_.overrideDirector
                        )
                    ) {
                        this_.overrideDirector = payload.director
                        uiChanged = true
                    }
                }

                if (!TextUtils.isEmpty(payload.summary)) {
                    if (!TextUtils.equals(
                            payload.summary,
                            this_.overrideSummary
                        )
                    ) {
                        this_.overrideSummary = payload.summary
                        uiChanged = true
                    }
                }

                // Unlike film.duree, which takes any non-null runtime including 0, the override
                // needs a positive runtime.
                if (payload.runtime != null && payload.runtime > 0) {
                    run {
                        val durationText =
                            payload.runtime?.let { FilmDetailsActivity.formatRuntime(it) }
                        if (!TextUtils.equals(durationText, this_.overrideDuration)) {
                            this_.overrideDuration = durationText
                            uiChanged = true
                        }
                    }
                }

                if (!TextUtils.isEmpty(payload.trailerKey)) {
                    val current = this_.trailerUrl
                    // An existing trailer URL is kept. A new one is built from trailerKey only
                    // when the field is null or empty.
                    if (current == null || current.isEmpty()) {
                        val url = "https://www.youtube.com/watch?v=" + payload.trailerKey
                        this_.trailerUrl = url
                        if (this_.trailerButton != null) {
                            this_.trailerButton.setVisibility(View.VISIBLE)
                            // The button is shown and its click goes to ClickDispatcher in mode 14
                            // with the built URL. Nothing happens when the button is absent.
                            this_.trailerButton.setOnClickListener(ClickDispatcher(this_, url, 14))
                        }
                    }
                }

                // Reflète explicitement les nouvelles données dans l'UI avant d'afficher
                val bindingUpdated = this_.bindFilmEntity(this_.currentFilm)

                // N'affiche que si rafraîchissement forcé, changement UI, ou colonnes enrichies modifiées
                if (filmChanged || uiChanged || this_.pendingRefresh) {
                    // The film entity is bound first. The details are then redrawn only when a
                    // film field was filled, an override changed, or a forced refresh is pending.
                    this_.displayFilmDetails()
                }

                // Reads as (!focused && !themeChanged) || backdropKey empty. A backdrop loads only
                // when a key exists and either bindFilmEntity reported focused or the poster
                // changed. Example: key "k" with themeChanged gives loadBackdrop("k"). An empty
                // key gives neither call.
                if (!bindingUpdated.focused && !themeChanged || TextUtils.isEmpty(this_.backdropKey)) {
                    if (this_.pendingRefresh && TextUtils.isEmpty(this_.posterUrl) && !TextUtils.isEmpty(
                            this_.backdropKey
                        )
                    ) {
                        // During a forced refresh with no poster URL, the backdrop key is sent to
                        // loadPoster instead.
                        this_.loadPoster(this_.backdropKey)
                    }
                } else {
                    this_.loadBackdrop(this_.backdropKey)
                }

                // pendingRefresh is cleared only after every check above has read it.
                if (this_.pendingRefresh) {
                    this_.pendingRefresh = false
                }
            }
            5 -> {
                // Kind 5 updates the film row through filmDao on the thread running this task. A
                // failure is logged as a warning, and the in-memory film keeps its enriched
                // values.
                val film = payload as FilmEntity
                val target = target as FilmDetailsActivity
                try {
                    target.database.filmDao().update(film)
                } catch (e: Exception) {
                    Log.w(
                        "FilmDetailsActivity",
                        "persistFilmUpdate: \u00c3\u00a9chec de la mise \u00c3\u00a0 jour du film",
                        e
                    )
                }
            }
            7 -> {
                // Kind 7 shows the given user's name and avatar in the FilmsActivity menu. A null
                // user resets the profile view instead.
                val this_ = target as FilmsActivity

                // Vérifier si l'activité est en train de se terminer ou détruite
                if (this_.isFinishing || this_.isDestroyed) {
                    return
                }

                val user = payload as UserEntity?
                if (user != null) {
                    if (this_.isFinishing || this_.isDestroyed) {
                        return
                    }

                    // Vérification des vues critiques avant mise à jour
                    val nameView = this_.menuProfileName
                    // If either view is missing, the branch ends with nothing changed, so the name
                    // and avatar are never updated separately.
                    if (nameView == null || this_.menuProfileAvatar == null) {
                        return
                    }

                    nameView.text = user.name
                    val options = com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.drawable.ic_profile_placeholder)
                        .error(R.drawable.ic_profile_placeholder)
                        .circleCrop()
                    // avatar is a drawable resource name resolved at runtime. getIdentifier
                    // returns 0 when no such drawable exists. That case, an exception, or a null
                    // or empty name all load the placeholder. Every load is circle-cropped with
                    // the placeholder as error image.
                    val avatar = user.avatar
                    if (avatar != null && !avatar.isEmpty()) {
                        try {
                            val identifier = this_.resources
                                .getIdentifier(avatar, "drawable", this_.packageName)
                            if (identifier != 0) {
                                com.bumptech.glide.Glide.with(this_).load(identifier).apply(options)
                                    .into(this_.menuProfileAvatar)
                            } else {
                                com.bumptech.glide.Glide.with(this_)
                                    .load(R.drawable.ic_profile_placeholder).apply(options)
                                    .into(this_.menuProfileAvatar)
                            }
                        } catch (e: Exception) {
                            com.bumptech.glide.Glide.with(this_)
                                .load(R.drawable.ic_profile_placeholder).apply(options)
                                .into(this_.menuProfileAvatar)
                        }
                    } else {
                        com.bumptech.glide.Glide.with(this_)
                            .load(R.drawable.ic_profile_placeholder).apply(options)
                            .into(this_.menuProfileAvatar)
                    }
                } else {
                    this_.resetProfileView()
                }
            }
            8 -> {
                // Vérifier d'abord si la recherche a encore le focus.
                // Si le focus est déjà parti, ne rien faire.
                val this_ = target as FilmsActivity
                // Kind 8 moves focus to the given button only while the search view still holds
                // focus. If the user has already moved focus elsewhere, that choice is kept.
                if (this_.searchView.hasFocus()) {
                    // Si le focus est toujours sur la vue de recherche, on peut demander le focus au bouton.
                    val button = payload as ImageView
                    if (!button.hasFocus()) {
                        button.requestFocus()
                    }
                }
            }
            9 -> {
                val this_ = target as FilmsActivity
                // Kind 9 reads the active playlist with a blocking DAO call on the thread running
                // this task. It then always hands the Runnable to mainHandler3: wrapped in
                // PlaybackTracker mode 6 when the type equals "id" and host, login and password
                // are all non-null, and posted directly in every other case, including a missing
                // playlist.
                val playlist = this_.database.playlistDao().getById(
                        this_.playlistProvider.getActivePlaylistId()
                    )
                val r = payload as Runnable

                if (playlist != null && "id".equals(playlist.type)) {
                    val host = playlist.serverUrl
                    val login = playlist.username
                    val pass = playlist.password

                    if (host != null && login != null && pass != null) {
                        this_.mainHandler3.post(PlaybackTracker(this_, host, login, pass, r, 6))
                    } else {
                        this_.mainHandler3.post(r)
                    }
                } else {
                    this_.mainHandler3.post(r)
                }
            }
            10 -> {
                // Kind 10 only logs the current focus. Here target is a ChannelHistoryManager
                // whose payload is the activity, and this task's payload is compared by identity
                // to report whether it holds focus. With no focused view, nothing is logged.
                val t = target as ChannelHistoryManager
                val this_ = t.payload as FilmsActivity
                val currentFocus = this_.currentFocus
                if (currentFocus != null) {
                    Log.d(
                        "FilmsActivity",
                        "\u00f0\u0178\u017d\u00af V\u00c3\u2030RIFICATION FOCUS 100ms apr\u00c3\u00a8s - Focus actuel: " +
                                currentFocus.javaClass.simpleName + ", ID: " + currentFocus.id +
                                ", Est la cible?: " + (currentFocus === payload)
                    )
                    currentFocus.id
                }
            }
            11 -> {
                // Kind 11 clicks the payload view and then opens the keyboard, unless the activity
                // is finishing.
                val activity = target as GlobalSearchActivity
                if (!activity.isFinishing) {
                    (payload as View).performClick()
                    activity.showKeyboard()
                }
            }
            13 -> {
                // Kind 13 starts a search on the ChannelHistoryManager's GlobalSearchActivity
                // unless the same query is already running. Example: lastQuery "abc" with a search
                // in progress skips "abc" but starts "abd". pendingSearchTask is cleared either
                // way.
                val this_ = target as ChannelHistoryManager
                    val act = this_.payload as GlobalSearchActivity
                    val prev = act.lastQuery
                    val q = payload as String
                    if (!q.equals(prev) || !act.searchInProgress) {
                        act.startSearch(q)
                    }
                    act.pendingSearchTask = null

            }

            14 -> {
                // Kind 14 redraws the row of the previously focused key, then lets the adapter
                // process its queued work.
                val previousFocused = payload as String
                val this_ = target as SearchResultAdapter
                this_.notifyItemChanged(this_.indexOfKey(previousFocused))
                this_.processQueue()
            }

            15 -> {
                // Kind 15 applies a precomputed DiffUtil result. DiffUtil expects the adapter to
                // already expose the new list when the notify calls are dispatched.
                val result = target as androidx.recyclerview.widget.DiffUtil.DiffResult
                val adapter = payload as GridChannelAdapter
                result.dispatchUpdatesTo(adapter)
            }

            16 -> {
                val this_ = target as GridChannelAdapter
                // Kind 16 restores focus after a data update to the item whose stable id equals
                // the Long payload.
                val targetId = payload as Long

                // Trouver la nouvelle position de l'élément avec l'ID cible
                var newPosition = -1
                var index = 0
                for (item in this_.channels) {
                    // The position counter advances in step with the loop, so newPosition is the
                    // first index whose item id matches, or -1.
                    if (this_.getItemId(this_.channels.indexOf(item)) == targetId) {
                        newPosition = index
                        break
                    }
                    index++
                }

                if (newPosition >= 0) {
                    // Demander le focus à l'élément à la nouvelle position
                    val recyclerView = this_.recyclerView
                    var viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder? = null
                    if (recyclerView != null) {
                        // findViewHolderForAdapterPosition returns null when that position is not
                        // currently laid out. In that case focus is not moved and only a warning
                        // is logged.
                        viewHolder = recyclerView.findViewHolderForAdapterPosition(newPosition)
                    }
                    if (viewHolder != null) {
                        Log.d(
                            "GridChannelAdapter",
                            "updateData - Restauration du focus sur la position: " + newPosition + ", Item ID: " + targetId
                        )
                        viewHolder.itemView.requestFocus()
                    } else {
                        Log.w(
                            "GridChannelAdapter",
                            "updateData - ViewHolder non trouvé pour la position " + newPosition + " après mise à jour."
                        )
                    }
                } else {
                    Log.d(
                        "GridChannelAdapter",
                        "updateData - Impossible de trouver la nouvelle position pour l'Item ID: " + targetId
                    )
                }
            }

            17 -> {
                @Suppress("UNCHECKED_CAST")
                val updatedIds = payload as HashSet<Long?>
                    // Kind 17 redraws each group row whose id is in the set. Null ids, and ids not
                    // found in items, are skipped.
                    val target = target as GroupAdapter2
                    // Each id scans the whole list, so n ids over m items cost up to n·m
                    // comparisons, with one notifyItemChanged per match.
                    for (targetId in updatedIds) {
                        if (targetId == null) continue

                        // Trouver la position de l'élément avec l'ID cible
                        var position: Int = -1
                        if (target.items != null && !target.items!!.isEmpty()) {
                            for (i in 0 until target.items!!.size) {
                                val group = target.items!!.get(i) as GroupEntity?
                                if (group != null && group.id == targetId) {
                                    position = i
                                    break
                                }
                            }
                        }

                        if (position >= 0) {
                            target.notifyItemChanged(position)
                        }
                    }
                }
            18 -> {
                @Suppress("UNCHECKED_CAST")
                val updatedIds = payload as HashSet<*>
                    // Kind 18 parses each id through toString, so a non-numeric entry throws and
                    // stops the loop with earlier groups already saved. An id with no stored group
                    // is skipped.
                    val this_ = target as GroupListFragment
                    for (groupId in updatedIds) {
                        // One DAO call per id, on the thread running this task: the custom name
                        // is cleared so the group shows its original name again.
                        val group = this_.db.groupDao().findById(groupId.toString().toLong()) ?: continue
                        group.customName = null
                        this_.db.groupDao().updateGroup(group)
                    }
                }
            19 -> {
                    val visIz = target as GroupVisibilityListFragment
                    // Whether the profile already has an active parental PIN picks the PIN
                    // dialog: verify it, or create one first (ParentalPinRunnable mode 2).
                    val snap = payload as EpgStore
                    // The check runs on the current thread. The resulting dialog runnable goes to
                    // the UI thread only while the fragment is added; otherwise the result is
                    // dropped.
                    val hasPin = snap.hasContent(visIz.lastRequestId)
                    if (visIz.isAdded) {
                        visIz.requireActivity().runOnUiThread(ParentalPinRunnable(visIz, hasPin, snap))
                    }

            }

            20 -> {
                    val activi = target as LoadingActivity
                    // Kind 20 shows the payload text as a long toast and then finishes
                    // LoadingActivity.
                    AppUtils.makeCustomToast(activi, payload as String, Toast.LENGTH_LONG).show()
                    activi.finish()

            }

            21 -> {
                    // Kind 21 shows the loading modal and stop button, then starts an M3uLoadTask
                    // for the PlaylistInfo payload. The task is kept in loadTask. The spinner and
                    // message views are passed even when findViewById returns null.
                    val x = target as M3ULoadingActivity
                    val modalView = x.findViewById<View>(R.id.loadingModal)
                    val progressSpinner = x.findViewById<ProgressBar>(R.id.progressBar)
                    val progressText = x.findViewById<TextView>(R.id.loadingMessage)
                    x.stopButton = x.findViewById<Button>(R.id.btnStopLoading)
                    if (modalView != null) {
                        modalView.setVisibility(View.VISIBLE)
                    }

                    if (x.stopButton != null) {
                        x.stopButton!!.setVisibility(View.VISIBLE)
                        // M3ULoadingTask mode 5 is queued on the button, so it runs after this
                        // branch. Clicks go to M3UClickListener mode 0.
                        x.stopButton!!.post(M3ULoadingTask(x, 5))
                        x.stopButton!!.setOnClickListener(M3UClickListener(x, 0))
                    }
                val loadTask = M3uLoadTask(
                    x, x.database,
                    x.session, progressSpinner, progressText, x, x.ioExecutor
                )
                x.loadTask = loadTask
                // execute takes varargs, so the single PlaylistInfo is wrapped in an array and
                // spread.
                loadTask.execute(*arrayOf<PlaylistInfo>(payload as PlaylistInfo))
            }

            22 -> {
                // Kind 22 appends the LoginResult's error to the QR error text. A null or
                // non-string error makes the cast throw before any toast is shown.
                AppUtils.makeCustomToast(
                    target as M3ULoadingActivity,
                    (target as M3ULoadingActivity).getString(R.string.toast_error_qr) +
                            ((payload as LoginResult).error as String),
                    Toast.LENGTH_LONG
                )
                    .show()
            }

            23 -> {
                // Kind 23 builds and shows an authentication error dialog on the M3uLoadTask's
                // host activity, with the payload as its message.
                val this_ = target as M3uLoadTask
                val builder = androidx.appcompat.app.AlertDialog.Builder(this_.hostActivity)
                val inflater = this_.hostActivity.getLayoutInflater()
                val customLayout: View = inflater.inflate(R.layout.dialog_authentication_error, null)
                builder.setView(customLayout)
                val errorMsg = customLayout.findViewById<TextView>(R.id.tvAuthErrorMessage)
                val btnReload = customLayout.findViewById<Button>(R.id.btnRetryAuth)
                val btnClose = customLayout.findViewById<Button>(R.id.btnCancelAuth)
                errorMsg.setText(payload as String)
                val dialog = builder.create()
                // getWindow is nullable, hence the check. The transparent window background lets
                // the inflated layout's own background show.
                if (dialog.getWindow() != null) {
                    dialog.getWindow()!!
                        .setBackgroundDrawableResource(android.R.color.transparent)
                }
                // Retry is handled by LoadingDialogClickListener mode 1 and close by
                // DialogCancelListener mode 7. DialogShowListener mode 5 receives the retry button
                // when the dialog is shown.
                btnReload.setOnClickListener(LoadingDialogClickListener(this_.hostActivity, dialog, 1))
                btnClose.setOnClickListener(DialogCancelListener(dialog, 7))
                dialog.setOnShowListener(DialogShowListener(btnReload, 5))
                dialog.setCancelable(true)
                // The dialog is cancelable, so a back press or outside touch reaches
                // LoadingCancelListener rather than either button.
                dialog.setOnCancelListener(LoadingCancelListener())
                dialog.show()
            }

            25 -> {
                // Kind 25 restores focus in ZalriRixFragment once the loading view is hidden or
                // absent.
                val this_ = target as ZalriRixFragment

                // Vérifier que le fragment est attaché avant d'accéder aux vues
                if (!this_.isAdded) {
                    return
                }

                // Ne rien faire tant que le loadingContainer est visible
                val loadingContainer = this_.loadingView
                // A null loading view counts as not loading. While it is visible this task does
                // nothing and schedules no retry.
                if (loadingContainer == null || loadingContainer.visibility != View.VISIBLE) {
                    val heroWatchButton = payload as View?

                    val recoveryFocused =
                        heroWatchButton != null && heroWatchButton.isShown && heroWatchButton.isFocusable

                    // Candidates are tried in order: the passed button if shown and focusable,
                    // then the saved section and item position, then the fragment's own hero
                    // button.
                    if (recoveryFocused && heroWatchButton!!.isFocusable()) {
                        heroWatchButton.requestFocus()
                    } else if (this_.focusedSectionIndex != -1 && this_.focusedItemIndex != -1) {
                        // Fallback sur la sauvegarde de position
                        this_.scrollToSavedPosition()
                    } else if (this_.heroWatchButton != null && this_.heroWatchButton.isFocusable()) {
                        // Dernier recours : 1ère ancre (le bouton)
                        this_.heroWatchButton.requestFocus()
                    }
                }
            }
            26 -> {
                // Kind 26 loads the entry's poster only while the current card has the same
                // non-empty tmdbId. A result that arrives after the user moved to another card is
                // dropped.
                val this_ = target as ZalriRixFragment

                // Vérifier que le fragment est toujours attaché
                if (!this_.isAdded) {
                    return
                }

                val entry = payload as ChannelEntry
                val current = this_.currentCard

                if (current != null) {
                    val currentId = current.tmdbId
                    val entryId = entry.tmdbId
                    if (!TextUtils.isEmpty(currentId) && currentId.equals(entryId)) {
                        this_.loadPoster(entry)
                    }
                }
            }
            27 -> {
                // Kind 27 shows the last-update label followed by a space and the payload text,
                // but only while the fragment is added.
                val fragment = target as PlaylistGeneralFragment
                // Vérifier que le fragment est attaché avant d'accéder aux vues
                if (!fragment.isAdded) {
                    return
                }

                val lastUpdateView = fragment.lastUpdateView
                if (lastUpdateView != null) {
                    // as binds tighter than +, so only payload is cast and the result is appended
                    // to the label text.
                    lastUpdateView.setText(fragment.getString(R.string.ui_derniere_mise_a_jour) + " " + payload as String)
                    fragment.lastUpdateView.setVisibility(View.VISIBLE)
                }
            }

            28 -> {
                    val x = target as PlaylistManagementActivity
                    // Kind 28 passes the PlaylistFocusRequest payload to restoreFocus, with 0 as
                    // the second argument.
                    x.restoreFocus(payload as com.albevo.wave_iptv.PlaylistFocusRequest, 0)
                }

            else -> {
                    // Every kind without its own branch ends here, including 6, 12 and 24. It must
                    // carry a PlaylistSettingsFragment target and a View payload.
                    val fragment = target as PlaylistSettingsFragment

                    // Vérifier que le fragment est toujours attaché à l'activité
                    if (!fragment.isAdded || fragment.isDetached) {
                        return
                    }

                    val targetView = payload as View
                    // Focus is requested only while the fragment is added and not detached.
                    // Otherwise the branch returns above without touching the view.
                    targetView.requestFocus()

            }
        }
    }
}
