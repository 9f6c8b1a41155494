/*
 * Handles a long press in one of many adapters or screens, chosen by id, after casting handler and
 * runnable to the types that branch expects. Branches either show a popup anchored to the pressed
 * view, play an episode through a saved external player with a fallback, open a group or item
 * menu, toggle a group's visibility, or build a ProgramInfo for a reminder. The two film-menu
 * branches raise an adapter generation counter and start asynchronous favorite and flag lookups.
 * These lookups share one-element flag arrays, a counter and that generation value with a single
 * OptionsPopupTask. Returning true consumes the press; false lets the view handle it further.
 */
package app.epg

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import android.widget.Toast
import app.customgroups.ContentItem
import app.customgroups.ItemMenuHandler
import app.history.ActionTouchListener
import app.history.FilmsHistoryAdapter
import app.history.HistoryFlagConsumer
import app.history.KeywordViewHolder
import app.history.SearchKeywordsAdapter
import app.session.EpgStore
import app.visibility.ParseResult
import app.zalvolin.ZalvoLinViewHolder
import app.util.AppUtils
import app.util.UrlValidationUtils
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * Long-click listener shared by several adapters and screens.
 * [id] selects the behaviour; [handler] and [runnable] are the two values it works on.
 */
class LongClickHandler(
    val handler: Any?,
    val runnable: Any?,
    val id: Int
) : View.OnLongClickListener {

    /**
     * The result is whatever the chosen branch returns. Ids with no case of their own (0, 5, 15
     * and so on) take the last branch, and a handler or runnable of the wrong type for its id
     * throws ClassCastException.
     */
    override fun onLongClick(v: View): Boolean {
        when (id) {
            1 -> {
                //ChannelHistoryAdapter
                val adapter = handler as ChannelHistoryAdapter
                // dismissPopup runs before adapter.popup is reassigned below, so the earlier popup
                // is still referenced when it is dismissed.
                adapter.dismissPopup()
                val channel_history = runnable as ChannelProgress?
                if ( channel_history == null || channel_history.channel == null) {
                    // A null entry, or one without a channel, only logs a warning; the press is
                    // still consumed, because this branch returns true either way.
                    Log.w(
                        "ChannelHistoryAdapter",
                        "Item ou channel null lors de l'affichage du tooltip"
                    )
                } else {
                    val inflater = LayoutInflater.from(adapter.activity)
                    val tooltipView = inflater.inflate(
                        R.layout.channel_delete_tooltip,
                        null
                    )

                    // -2 is WRAP_CONTENT for both width and height, and the last argument makes
                    // the popup focusable so the tooltip can take key input.
                    adapter.popup = PopupWindow(
                        tooltipView,
                        -2,
                        -2,
                        true
                    )
                    val popup = adapter.popup
                    popup!!.setAnimationStyle(android.R.style.Animation_Dialog)
                    // A click on the tooltip hands this adapter and this history entry to
                    // ChannelHistoryClickListener in mode 1.
                    tooltipView.setOnClickListener(
                        ChannelHistoryClickListener(
                            adapter,
                            channel_history,
                            1
                        )
                    )

                    tooltipView.onFocusChangeListener = FocusHandler(adapter, 3)
                    val location = IntArray(2)
                    v.getLocationOnScreen(location)
                    val xPos = location[0]
                    val yPos = location[1]
                    // With gravity 0 the x and y values are absolute screen coordinates: the
                    // tooltip is centred on the view horizontally and sits 20 px above its top.
                    // For example, a view at (100, 500) with width 200 and a tooltip of 80 by 40
                    // gives x = 100 + 100 - 40 = 160 and y = 500 - 40 - 20 = 440.
                    popup.showAtLocation(
                        v,
                        0,
                        xPos + v.getWidth() / 2 - tooltipView.getWidth() / 2,
                        yPos - tooltipView.getHeight() - 20
                    )
                    // Focus is requested after the popup is shown, so that key input reaches the
                    // tooltip.
                    tooltipView.requestFocus()
                }
                return true
            }
            2->{ //EpisodeAdapter
                val adapter = handler as EpisodeAdapter
                var showSnack: Boolean = false
                // The owner must be a SerieDetailsActivity. When no owner is set, the press is
                // passed on (false).
                val listener = adapter.owner
                if (listener != null) {
                    val activity = listener as SerieDetailsActivity

                    // LOGS DE DIAGNOSTIC
                    Log.w(
                        "SerieDetailsActivity", "onEpisodeLongClick - IDs au moment du clic: User=" + activity
                            .getUserId() + ", Playlist=" + activity.playlistId
                    )
                    // -1 marks a missing user or playlist id here. In that case the press is
                    // consumed with an error toast and nothing plays.
                    if (activity.getUserId() == -1 || activity.playlistId == -1L) {
                        Log.e(
                            "SerieDetailsActivity",
                            "onEpisodeLongClick: User/Playlist ID invalide."
                        )
                        AppUtils.makeCustomToast(
                            activity,
                            activity.getString(R.string.toast_erreur_de_session),
                            Toast.LENGTH_SHORT
                        ).show()
                        return true
                    }

                    if (activity.summaryText != null) {
                        activity.summaryText!!.pauseScroll()
                    }

                    val episode = runnable as EpisodeEntity
                    // A null or empty containerExtension falls back to mp4. The same extension is
                    // used for the player intent and for the built stream URL.
                    val extension = if (!TextUtils.isEmpty(episode.containerExtension))
                        (episode.containerExtension ?: "") else "mp4"

                    //-- Intent création
                    val intent =
                        activity.buildPlayerIntent(episode, extension)

                    //-- URL du flux
                    var streamUrl: String? = null
                    // A non-empty directSource is used as the full stream URL; otherwise the URL
                    // is built from credentials.
                    if (!TextUtils.isEmpty(episode.directSource)) {
                        streamUrl = episode.directSource
                    } else {
                        // When credentials exist, the URL is server/series/user/password/id.ext.
                        // For example, server "h/" (stripped to "h"), user u, password p, episode
                        // 42 and mkv give "h/series/u/p/42.mkv". With no credentials, or an empty
                        // server after stripping, streamUrl stays null.
                        val credentials = activity.credentials
                        if (credentials != null) {
                            val cleanServerUrl = UrlValidationUtils.stripTrailingSlashes(credentials.serverUrl)
                            if (!TextUtils.isEmpty(cleanServerUrl)) {
                                val baseUrl = ("$cleanServerUrl/series/").toString() +
                                        credentials.username + "/" +
                                        credentials.password + "/" + episode.id + "." + extension
                                streamUrl = baseUrl
                            }
                        }
                    }

                    //-- Lecteur externe
                    val component = AppUtils.loadComponentName(
                        (activity),
                        "pref_external_player_package",
                        "pref_external_player_activity"
                    )
                    // With no saved external-player component, or no URL, the intent and the URL
                    // (an empty string if null) go straight to openExternalPlayer.
                    if (component == null || TextUtils.isEmpty(streamUrl)) {
                        AppUtils.openExternalPlayer(activity, intent, streamUrl ?: "")
                        showSnack = true
                    } else {
                        var launched: Boolean = false
                        // Any exception from launchVideo is swallowed, and launched stays false,
                        // so it counts as a failed launch.
                        try {
                            launched = AppUtils.launchVideo(
                                activity,
                                component,
                                Uri.parse(streamUrl), "video/*"
                            )
                        } catch (ex: Exception) {
                        }
                        if (launched) showSnack = true
                        else {
                            // After a failed launch, both preference keys the component was loaded
                            // from are removed. The user then gets a toast and the same
                            // openExternalPlayer fallback.
                            AppUtils.removePrefs(
                                activity, "pref_external_player_package",
                                "pref_external_player_activity"
                            )
                            AppUtils.makeCustomToast(
                                activity,
                                activity.getString(R.string.toast_external_player_unavailable),
                                Toast.LENGTH_SHORT
                            ).show()
                            AppUtils.openExternalPlayer(activity, intent, streamUrl ?: "")
                            showSnack = true
                        }
                    }
                    // Every path above sets showSnack, so restoreFocusPending is always set before
                    // this branch returns true.
                    if (showSnack) {
                        activity.restoreFocusPending = true
                    }
                    return true
                } else {
                    return false
                }
            }
            3 -> {
                //FilmsGroupsAdapter
                val adapter = handler as FilmsGroupsAdapter
                // Outside integratedMode, or for an unusable position, the press is not consumed.
                if (adapter.integratedMode) {
                    // -1 is RecyclerView.NO_POSITION, returned while the holder has no bound
                    // position. The size check also rejects a position beyond the current groups
                    // list.
                    val position = (runnable as GroupViewHolder3).getBindingAdapterPosition()
                    if (position != -1 && position < adapter.groups.size) {
                        // Stores an uptime 450 ms after now. For example, an uptime of 10000
                        // stores 10450.
                        adapter.pendingGroupId = SystemClock.uptimeMillis() + 450L
                        val groupDelivery = adapter.callback
                        if (groupDelivery != null) {
                            // The menu opens only when a callback is set, but the press is
                            // consumed either way.
                            groupDelivery.openGroupMenu(adapter.groups[position] as GroupEntity?)
                        }
                        return true
                    }
                }
                return false
            }
            4 -> {//FilmsAdapter
                val adapter = handler as FilmsAdapter
                adapter.dismissPopup()
                adapter.anchorView = v
                // Each press raises the generation by one, for example 6 to 7. The new value is
                // passed to the task and to every consumer created below.
                var gen = adapter.generation + 1L
                adapter.generation = gen
                val itemId = runnable
                // A FilmEntity supplies its name as the label and its favorite field. A
                // SerieEntity supplies its backdrop and isFavorite. Any other type gets an empty
                // label and false.
                val isFilm = itemId is FilmEntity
                var mainStream: String = ""
                if (isFilm){
                    mainStream =  (itemId as FilmEntity).name ?: ""
                } else if (itemId is SerieEntity) mainStream = itemId.backdrop ?: ""

                val isFavorite: Boolean = if (isFilm) {
                    (itemId as FilmEntity).favorite;
                } else if (itemId is SerieEntity) {
                    itemId.isFavorite;
                } else false

                // This is false when extraListener is null. A non-null listener that is not a
                // FilmsActivity throws ClassCastException.
                val hasItemSelection = (adapter.extraListener as FilmsActivity?)?.isNonEmptyItem(itemId) ?: false

                // One-element arrays let the task and the consumers read and change the same
                // flags. The counter starts at 2 and is shared the same way; the task's last
                // argument is 0 here and 1 in the history branch.
                val dismissOnMenuClosed = booleanArrayOf(false)
                val topLayerPending = booleanArrayOf(false)
                val topLayerObserverCount = intArrayOf(2)
                val showOptionsPopup = OptionsPopupTask(adapter, topLayerObserverCount, gen, v, itemId, mainStream, dismissOnMenuClosed, topLayerPending, isFavorite, hasItemSelection, 0)

                val context = adapter.context

                // A film looks up favorites by startTime, endTime and id with consumer mode 0. A
                // series looks them up by createdAt, updatedAt and localId with mode 1. Both
                // lookups get the dismissOnMenuClosed flag, and any other item type runs the task
                // immediately.
                if (isFilm) {
                    itemId as FilmEntity
                    FavoritesManager.getInstance(context)
                        .fetchSerieFavorites(itemId.startTime, itemId.endTime, itemId.id,
                            FlagConsumer(adapter, gen, dismissOnMenuClosed, showOptionsPopup,  0))
                } else if(itemId is SerieEntity) {
                    itemId as SerieEntity
                    FavoritesManager.getInstance(context)
                        .fetchChannelFavorites(itemId.createdAt, itemId.updatedAt, itemId.localId,
                            FlagConsumer(adapter, gen, dismissOnMenuClosed, showOptionsPopup,  1))
                }else
                    showOptionsPopup.run()

                // The item-flag lookup runs for every item type, in mode 2 with the
                // topLayerPending flag, and it is given the same task.
                AppPrefs.getInstance().fetchItemFlag(context, itemId, FlagConsumer(adapter, gen, topLayerPending, showOptionsPopup ,2))
                return true
            }
            6 -> {//GridChannelAdapter
                val gridAdapter = handler as GridChannelAdapter
                // A position of -1 or one past the end makes getOrNull return null. The press is
                // then passed on after a warning.
                val position = (runnable as GridChannelViewHolder).adapterPosition
                val channel = gridAdapter.channels.getOrNull(position) as ListItem?
                // Trouver le programme en cours pour cette chaîne
                val schedule: ProgramGuideSchedule? = if (channel != null) {
                    // The current program is looked up by channelId. With no entry, the schedule
                    // is null, and the listener still receives the channel with a null schedule.
                    gridAdapter.currentPrograms.get((channel as SimpleChannel).channelId) as ProgramGuideSchedule?
                } else {null}

                if (channel != null) {
                    val programTitle: String? = if (schedule != null) schedule.displayTitle else null
                    Log.d(
                        "GridChannelAdapter", "Long clicked on channel: " +
                                (channel as SimpleChannel).name + ", program: " + programTitle
                    )

                    gridAdapter.onChannelLongClickListener.onItemClick(v, channel, schedule)
                    return true
                } else {
                    Log.w(
                        "GridChannelAdapter",
                        "Long click on invalid position: " + position
                    )
                    return false
                }
            }
            7 -> {//ContentAdapter
                val host: ContentAdapter = handler as ContentAdapter
                // A holder with no bound position (-1) does not consume the press.
                val adapterPosition = (runnable as SwitchCardViewHolder).adapterPosition
                if(adapterPosition == -1){
                    return false
                }else {
                    val fragment: GroupVisibilityListFragment =
                        host.listener as GroupVisibilityListFragment
                    // The per-group toggle below is reached only when dataLoadFailed is true.
                    // Otherwise, any press opens the group-visibility dialog.
                    if (!fragment.dataLoadFailed) {
                        fragment.showDialog(fragment.getString(R.string.menu_visibilit_des_groupes))
                        return true
                    }

                    // A position outside groups does nothing, but the press is still consumed.
                    if (adapterPosition >= 0 && adapterPosition < fragment.groups.size) {
                        // If either lastRequestId or lastRequestTime is 0, the user gets an error
                        // toast instead of an update.
                        if (fragment.lastRequestId == 0L || fragment.lastRequestTime == 0L) {
                            val context = fragment.getContext()
                            if (context != null) {
                                AppUtils.makeCustomToast(
                                    context,
                                    fragment.getString(R.string.toast_erreur_utilisateur_impossible_de),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else if (!fragment.parentalUnlocked) {
                            // While parental controls are locked, the user gets a toast and focus
                            // moves to the parental button if it exists.
                            AppUtils.makeCustomToast(
                                fragment.requireContext(),
                                fragment.getString(R.string.toast_parental_unlock_required),
                                Toast.LENGTH_SHORT
                            ).show()
                            if (fragment.parentalButton != null) {
                                fragment.parentalButton!!.requestFocus()
                            }
                        } else {
                            val group = fragment.groups.get(adapterPosition)
                            // The update sends the inverted active flag, and ParseResult receives
                            // the same fragment, group, new flag and position.
                            EpgStore.getInstance(fragment.requireContext())
                                .updateGroupVisibility(
                                    group,
                                    !group.active,
                                    fragment.lastRequestId,
                                    fragment.lastRequestTime,
                                    ParseResult(
                                        fragment,
                                        group,
                                        !group.active,
                                        adapterPosition
                                    )
                                )
                        }
                    }
                    return true
                }
            }
            8 -> {//MiniEpgAdapter
                val adapter = handler as MiniEpgAdapter
                val host: VideoPlayerActivity_TV? = adapter.playerHost
                if(host == null){return false}

                // A holder with no bound position (-1) passes the press on.
                val adapterPos = (runnable as ProgressViewHolder).bindingAdapterPosition
                if (adapterPos != -1) {
                    adapter.setSelectedPosition(adapterPos)
                    val program: EPGEntity? = adapter.currentList[adapterPos] as EPGEntity?
                    if (host.closing || program == null) {return false}

                    // The selection is set both on this adapter and on the host's miniEpgAdapter
                    // when that field is non-null.
                    if(host.miniEpgAdapter!=null) host.miniEpgAdapter!!.setSelectedPosition(adapterPos)

                    // Both times must parse to a positive start and an end strictly after it. For
                    // example, start 1000 with end 1000 returns false.
                    val start: Long = VideoPlayerActivity_TV.parseEpgTime(program.startTime)
                    val end: Long = VideoPlayerActivity_TV.parseEpgTime(program.stopTime)
                    if (start <= 0 || end <= start) {return false}

                    // rowId serves as the channel id. An empty title falls back to a localized
                    // string, and an empty description or image URL becomes null.
                    val channelExternalId = program.rowId
                    val title = if (!TextUtils.isEmpty(program.title))
                        program.title else host.getString(R.string.reminder_program_fallback)
                    val description = if (!TextUtils.isEmpty(program.description))
                        program.description else null
                    val imageUrl = if (!TextUtils.isEmpty(program.imageUrl))
                        program.imageUrl else null
                    // Whether the press is consumed depends on what showReminder returns.
                    // ProgramInfo gets 2 here and 1 in the program-guide branch.
                    return host.showReminder(
                        ProgramInfo(2,channelExternalId,title,description,start,end,imageUrl),
                        v
                    )
                } else {return false}
            }
            9 -> {//ProgramGuideAdapter
                val adapter = handler as ProgramGuideAdapter
                val viewPos: Int = (runnable as ChannelViewHolder2).bindingAdapterPosition

                // With no long-click listener, or no bound position, the press is passed on.
                if (adapter.programLongClickListener == null || viewPos == -1) {
                    return false
                }else{
                    val schedule2 = adapter.currentList[viewPos] as EpgProgram?
                    schedule2!!.isCurrent = adapter.isToday && AppUtils.isInWindow(
                        schedule2.startTime,
                        schedule2.endTime,
                        System.currentTimeMillis()
                    )

                    // The listener must be a TvPlayerCallbacks, and its activity builds the
                    // strings and shows the reminder.
                    val listener2 = adapter.programLongClickListener as TvPlayerCallbacks
                    val host2 = listener2.activity

                    val channelExternalId = schedule2.id
                    // The program's id text becomes the channel id. Empty or non-numeric text
                    // gives -1; for example, "12" gives 12 and "abc" gives -1.
                    val channelId = if (TextUtils.isEmpty(channelExternalId)) {
                        -1L
                    } else {
                        try {
                            java.lang.Long.parseLong(channelExternalId)
                        } catch (e: NumberFormatException) {
                            -1L
                        }
                    }
                    val title = if (TextUtils.isEmpty(schedule2.title)) host2.getString(R.string.reminder_program_fallback) else schedule2.title
                    val description = if (TextUtils.isEmpty(schedule2.description)) null else schedule2.description
                    // No image URL is passed from this branch.
                    return host2.showReminder(ProgramInfo(1,channelId,title,description,schedule2.startTime,schedule2.endTime,null),v)
                }
            }
            // This is the same external-player flow as the episode branch, but here the intent to
            // VideoPlayerActivity is built directly, with episode, series, resume and credential
            // extras.
            10 -> {//SerieDetailsActivity
                var host: SerieDetailsActivity = handler as SerieDetailsActivity

                if (host.summaryText != null) {
                    host.summaryText!!.pauseScroll()
                }

                var episodeLong = runnable as EpisodeEntity?
                if (episodeLong == null) {return false}

                val intent = Intent(host, VideoPlayerActivity::class.java)
                intent.putExtra("episodeId", episodeLong.id)
                intent.putExtra("serieId", host.serieId)
                intent.putExtra("episodeTitle", episodeLong.title)
                
                // Utiliser l'extension du fichier si disponible
                val extension = if (!episodeLong.containerExtension.isNullOrEmpty())
                    episodeLong.containerExtension ?: "" else "mp4"

                intent.putExtra("container_extension", extension)
                // For example, backdrop "Show" with season 2 and episode 5 gives "Show - S2E5",
                // with no zero padding.
                val favorite_name = host.serie.backdrop + " - S" + episodeLong.seasonNumber.toString() + "E" + episodeLong.episodeNumber.toString()
                intent.putExtra("filmName", favorite_name)

                // Gestion de la progression sauvegardée
                var startPosition: Long = 0
                var shouldResume = false
                val progress = host.episodeProgressMap[episodeLong.id]
                // Playback resumes only from a positive saved position on an episode not marked
                // watched. Otherwise it starts at 0 with should_resume false.
                if (progress != null && progress.progress > 0 && !progress.isWatched) {
                    startPosition = progress.progress
                    shouldResume = true
                }
                intent.putExtra("start_position", startPosition)
                intent.putExtra("should_resume", shouldResume)

                val credentials = host.credentials
                if (credentials != null) {
                    // The credential extras are added only when credentials exist.
                    intent.putExtra("serverUrl", credentials.serverUrl)
                    intent.putExtra("username", credentials.username)
                    intent.putExtra("password", credentials.password)
                }

                // Logique pour construire l'URL pour le lecteur externe
                var streamUrl: String? = null
                // The URL rule matches the episode branch. A non-empty directSource wins;
                // otherwise the URL is server/series/user/password/id.ext, and it stays null
                // without credentials or a server.
                if (!TextUtils.isEmpty(episodeLong.directSource)) {
                    streamUrl = episodeLong.directSource
                } else {
                    val streamCredentials = host.credentials
                    if (streamCredentials != null) {
                        val serverUrlFromCreds = UrlValidationUtils.stripTrailingSlashes(streamCredentials.serverUrl)
                        if (!TextUtils.isEmpty(serverUrlFromCreds)) {
                            streamUrl = ((serverUrlFromCreds + "/series/")).toString() +
                                    streamCredentials.username + "/" +
                                    streamCredentials.password + "/" +
                                    episodeLong.id + "." + extension
                        }
                    }
                }

                val component = AppUtils.loadComponentName(
                    (host),
                    "pref_external_player_package", "pref_external_player_activity"
                )
                // Failure handling matches the episode branch, except that no focus-restore flag
                // is set and the press is always consumed.
                if (component == null || TextUtils.isEmpty(streamUrl)) {
                    AppUtils.openExternalPlayer(host, intent, streamUrl ?: "")
                } else {
                    var launched: Boolean = false
                    try {
                        launched = AppUtils.launchVideo(host, component, Uri.parse(streamUrl), "video/*")
                    } catch (ex: Exception) {
                    }
                    if (!launched) {
                        AppUtils.removePrefs(
                            host,
                            "pref_external_player_package", "pref_external_player_activity"
                        )
                        AppUtils.makeCustomToast(
                            host,
                            host.getString(R.string.toast_external_player_unavailable),
                            Toast.LENGTH_SHORT
                        ).show()
                        AppUtils.openExternalPlayer(host, intent, streamUrl ?: "")
                    }
                }
                return true
            }
            11 -> {//VideoPlayerActivity_TV
                val host: VideoPlayerActivity_TV = handler as VideoPlayerActivity_TV
                // The press is handled only while the multi-screen shows; otherwise it is passed on.
                if (!host.closing) { //ignore
                    return false
                }else{
                    // runnable must be a PreviewDotsHolder, and it is passed on unchanged.
                    host.dispatchSlot(runnable as PreviewDotsHolder)
                    return true
                }
            }
            // This mirrors the FilmsAdapter branch. dismissGeneration is the counter,
            // pendingUpdate supplies the FilmsActivity, the consumers are HistoryFlagConsumer, and
            // the task gets variant 1.
            12 -> {//FilmsHistoryAdapter
                val adapter = handler as FilmsHistoryAdapter
                adapter.dismissPopup()
                adapter.anchorView = v
                var gen = adapter.dismissGeneration + 1L
                adapter.dismissGeneration = gen
                var itemId = runnable
                val isFilm = itemId is FilmEntity
                var mainStream: String = ""
                if (isFilm){
                    mainStream =  (itemId as FilmEntity).name ?: ""
                } else if (itemId is SerieEntity) mainStream = itemId.backdrop ?: ""

                val isFavorite: Boolean = if (isFilm) {
                    (itemId as FilmEntity).favorite;
                } else if (itemId is SerieEntity) {
                    itemId.isFavorite;
                } else false

                val hasItemSelection = (adapter.pendingUpdate as FilmsActivity?)?.isNonEmptyItem(itemId) ?: false

                val dismissOnMenuClosed = booleanArrayOf(false)
                val topLayerPending = booleanArrayOf(false)
                val topLayerObserverCount = intArrayOf(2)
                val showOptionsPopup = OptionsPopupTask(adapter, topLayerObserverCount, gen, v, itemId, mainStream, dismissOnMenuClosed, topLayerPending, isFavorite, hasItemSelection, 1)

                val context = adapter.context

                if (isFilm) {
                    itemId as FilmEntity
                    FavoritesManager.getInstance(context)
                        .fetchSerieFavorites(itemId.startTime, itemId.endTime, itemId.id,
                            HistoryFlagConsumer(adapter, gen, dismissOnMenuClosed, showOptionsPopup, 0))
                } else if(itemId is SerieEntity) {
                    itemId as SerieEntity
                    FavoritesManager.getInstance(context)
                        .fetchChannelFavorites(itemId.createdAt, itemId.updatedAt, itemId.localId,
                            HistoryFlagConsumer(adapter, gen, dismissOnMenuClosed, showOptionsPopup, 1))
                }else
                    showOptionsPopup.run()

                AppPrefs.getInstance().fetchItemFlag(context, itemId, HistoryFlagConsumer(adapter, gen, topLayerPending, showOptionsPopup ,2))
                return true
            }
            13 -> {//KeywordViewHolder
                val viewHolder: KeywordViewHolder = handler as KeywordViewHolder
                val adapter: SearchKeywordsAdapter = viewHolder.adapter
                val activity = adapter.activity
                val popupWindow = adapter.popupWindow
                // Any tooltip still showing is dismissed before the field is replaced with a new
                // popup.
                if (popupWindow != null && popupWindow.isShowing()) {
                    adapter.popupWindow!!.dismiss()
                }
                val tooltipView = LayoutInflater.from(activity).inflate(
                    R.layout.keyword_delete_tooltip,
                    null
                )
                // The popup is WRAP_CONTENT in both directions and is set both focusable and
                // touchable, so it receives key input and touches.
                adapter.popupWindow = PopupWindow(
                    tooltipView,
                    WRAP_CONTENT,
                    WRAP_CONTENT,
                    true
                )
                val newPopup = adapter.popupWindow
                newPopup!!.setFocusable(true)
                newPopup.setTouchable(true)
                val keyword = runnable as String
                // A click passes this adapter and this keyword to ClickDispatcher2 in mode 19.
                // Touches go to ActionTouchListener in mode 0.
                tooltipView.setOnClickListener(ClickDispatcher2(adapter, keyword, 19))
                tooltipView.setOnTouchListener(
                    ActionTouchListener(
                        adapter,
                        0
                    )
                )
                // The tooltip is shown below the pressed view's bottom-left corner, shifted 10 px
                // down.
                newPopup.showAsDropDown(v, 0, 10)
                tooltipView.requestFocus()
                return true
            }
            14 -> {//ZalvoLinViewHolder
                val holder_zalriRix: ZalvoLinViewHolder = handler as ZalvoLinViewHolder
                val onItemMenuRequested = runnable as ItemMenuHandler
                // An unbound holder, where boundItem is null, passes the press on. The menu
                // handler receives the holder's itemView rather than v.
                val currentItem = holder_zalriRix.boundItem ?: return false
                val view_zalriRix = holder_zalriRix.itemView
                onItemMenuRequested.invoke(view_zalriRix, currentItem)
                return true
            }
            else -> {//(MultiViewAdapter)
                val adapter_multiView = handler as MultiViewAdapter
                val content_multiView = runnable as ContentItem
                // items is cast unchecked to a two-argument function, then called with the content
                // item and the pressed view; its return value is ignored.
                val handler_multiView = adapter_multiView.items as (Any?, Any?) -> Any?
                handler_multiView.invoke(content_multiView, v)
                return true
            }
        }
    }
}
