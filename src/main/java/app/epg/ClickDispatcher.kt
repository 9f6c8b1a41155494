/*
 * Routes the clicks of many list rows, buttons and dialog options through one
 * View.OnClickListener. Each instance stores an owner object, an argument and an integer action
 * code, and onClick picks a branch by that code. The branch casts owner and argument to the types
 * it expects and calls into them. The branches cover channel, group and playlist lists, EPG dates
 * and programmes, film and episode screens, the global search scope, favourites, the EPG
 * channel-assignment editor and preference toggles. Owner and argument must match the code the
 * instance was built with, since a mismatch only fails at click time with a ClassCastException.
 */
package app.epg

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.analytics.a_2
import app.dialog.AlertBuilder
import app.dialog.AppDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.content.EpgEntry
import app.content.PairingSession
import app.content.UserPrefs
import app.dialog.DialogClickHandler
import app.dispatch.MainThreadTask
import app.session.SessionManager
import org.threeten.bp.LocalDate as ChannelGroup
import app.util.AppPreferences
import app.util.CallbackRouter
import app.util.DateUtils
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EPGGuideActivity
import com.albevo.wave_iptv.EpgChannelAssignmentActivity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import java.time.LocalDate

/**
 * The three properties are fixed at construction and read only in onClick. action selects the
 * branch, owner is the object the branch acts on, and argument is the extra value it needs, such
 * as a view holder, entity, dialog or view.
 */
class ClickDispatcher(
    @JvmField val owner: Any?,
    @JvmField val argument: Any?,
    @JvmField val action: Int,
) : View.OnClickListener {

    /**
     * Builds an action 27 toggle with the preferences object as owner and the indicator image as
     * argument; the fragment parameter is not stored.
     */
    constructor(fragment: PreferencesFragment, preferences: AppPreferences, indicator: ImageView) : this(preferences, indicator, 27)

    /**
     * Stores the fragment as owner and the text field as argument with code 29. That code has no
     * branch of its own, so it runs the else branch, the user-agent preset picker; the router is
     * not kept.
     */
    constructor(fragment: PreferencesFragment, router: CallbackRouter, input: EditText) : this(fragment, input, 29)

    /**
     * Builds an action 25 click with the adapter as owner and the row holder as argument. The
     * entity is not kept, so the clicked programme is read from the adapter's current list at
     * click time.
     */
    constructor(adapter: MiniEpgAdapter, holder: ProgressViewHolder, entity: EPGEntity?) : this(adapter, holder, 25)

    /**
     * Only action 15 reads the clicked view and asserts that it is non-null; every other branch
     * works from the stored owner and argument alone.
     */
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val target = owner as BaseActivity
                val onComplete = argument as Runnable
                // The activity is prepared first, and only then does the stored Runnable run on
                // the same click call.
                target.prepareForAction()
                onComplete.run()
            }

            1 -> {
                val manager = owner as FavoritesPanelManager
                val task = ChannelFavTask(manager, 0)
                // Work on the favourites list goes through the manager's scheduler with task code
                // 0, and the dialog is dismissed right after the hand-off.
                manager.scheduler.execute(task)
                (argument as AppDialog).dismiss()
            }

            2 -> {
                val behavior = owner as ChannelGroupAdapter
                val parentHolder = argument as GroupViewHolder
                // Two gates apply. A click before the uptime stored in reservedId is dropped. When
                // showCustomColor is set, the fragment's handleIntegratedMenuKeyDown is asked
                // first, and a true result blocks the click; it is not called at all when
                // showCustomColor is false.
                if (SystemClock.uptimeMillis() >= behavior.reservedId && (!behavior.showCustomColor || !behavior.fragment.handleIntegratedMenuKeyDown(
                        23
                    ))
                ) {
                    val index = parentHolder.bindingAdapterPosition
                    // bindingAdapterPosition is -1 for an unbound holder, and the size check also
                    // rejects a position past the end of a list that has shrunk.
                    if (index != -1 && index < behavior.groups.size) {
                        val id = behavior.groups.get(index) as GroupEntity
                        // The selection is stored on the adapter before the callback runs, so the
                        // callback already sees the new selectedGroupId.
                        behavior.selectedGroupId = id.id
                        val callback =
                            behavior.onGroupSelected as Function1<GroupEntity, Unit>
                        callback.invoke(id)
                    }
                }
            }

            3 -> {
                val target = owner as ChannelHistoryAdapter
                val dialog = argument as AlertDialog
                val data = target.repository
                if (data != null) {
                    val activity = data.activity
                    val manager = activity.channelHistory
                    if (manager != null) {
                        // Clearing and saving happen under the manager's monitor, so other code
                        // synchronizing on it never sees the list cleared but not yet saved.
                        synchronized(manager) {
                            (manager.payload as MutableList<*>).clear()
                            manager.saveHistory()
                        }
                    }
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.toast_historique_effac),
                        Toast.LENGTH_SHORT
                    ).show()
                    // The visible list is rebuilt from recentEntries on the UI thread, and this is
                    // skipped when either the history manager or the list field is null.
                    if (activity.channelHistory != null && activity.channelHistoryList != null) {
                        val entities = activity.channelHistory.recentEntries
                        activity.runOnUiThread(TvChannelListUpdateTask(activity, entities, 0))
                    }
                }
                // The dialog closes whether or not a repository was present.
                dialog.dismiss()
            }

            4 -> {
                val target = owner as ChannelNavAdapter
                val context = target.activity
                if (context != null) {
                    val index = argument as androidx.recyclerview.widget.RecyclerView.ViewHolder
                    val id = index.bindingAdapterPosition
                    if (id != -1) {
                        val item = target.currentList[id] as ChaineTVEntity?
                        try {
                            // The stored group depends on selectedItemId. A positive id leaves
                            // favourites mode and is stored, while -1 and -999 both store -999.
                            // Zero or any other negative leaves the stored group as it was. For
                            // example, 42 stores 42 and -1 stores -999.
                            val selectedId = target.selectedItemId
                            if (selectedId > 0L) {
                                try {
                                    // An exception from leaving favourites mode is swallowed so
                                    // that the group id is still stored.
                                    ChannelCache.exitFavoritesMode()
                                } catch (_: Exception) {
                                }
                                ChannelCache.setLastSelectedGroupId(target.selectedItemId)
                            } else if (selectedId == -1L || selectedId == -999L) {
                                ChannelCache.setLastSelectedGroupId(-999L)
                            }
                            if (item != null) {
                                ChannelCache.setLastSelectedChannelId(item.channelId.toString())
                            }
                        } catch (_: Exception) {
                        }
                        // The activity is called even when the cache writes threw, and even when
                        // the row item is null.
                        context.onChannelClicked(item, id)
                    }
                }
            }

            5 -> {
                val target = owner as SelectionListAdapter
                val entries = target.listener as ChannelVisibilityManagementFragment?
                if (entries != null) {
                    val source = argument as TabViewHolder
                    val subItems = source.bindingAdapterPosition
                    // The row position becomes the tab index, and false is passed as the second
                    // argument.
                    entries.selectTab(subItems, false)
                }
            }

            6 -> {
                val target = owner as VideoPlayerActivity_TV
                val id = argument as LocalDate
                // The clicked java.time date is rebuilt field by field as a threetenbp LocalDate
                // (imported under the alias ChannelGroup). This gives it the type that is compared
                // with and stored in selectedEpgDate.
                val selectedDate = ChannelGroup.of(
                    id.year,
                    id.monthValue,
                    id.dayOfMonth
                )
                val currentDate = target.selectedEpgDate
                // Picking the date already shown does not reload. It moves focus into the
                // programme list and posts a runnable with code 16, and it does this only when the
                // adapter holds at least one item.
                if (selectedDate == currentDate) {
                    if (target.programListView != null && target.programAdapter != null && target.programAdapter.itemCount > 0) {
                        target.programListView.requestFocus()
                        target.programListView.post(VideoPlayerRunnable3(target, 16))
                    }
                } else {
                    // The new date is stored before loading, so later clicks on the same date take
                    // the no-reload path.
                    target.selectedEpgDate = selectedDate
                    if (target.programAdapter != null) {
                        target.programAdapter.setDate(
                            VideoPlayerActivity_TV.formatEpgDate(
                                selectedDate
                            )
                        )
                    }
                    if (target.currentChannelEntity != null) {
                        target.loadProgramsForDate(target.currentChannelEntity, selectedDate)
                    } else {
                        // With no current channel nothing can be loaded. The list is emptied and
                        // hidden, and the missing-information text is shown in its place.
                        Log.w(
                            "VideoPlayerActivity_TV",
                            "Cannot load programs for selected date: currentChannelEntity is null"
                        )
                        if (target.programAdapter != null) {
                            target.programAdapter.submitList(ArrayList<Any>())
                        }
                        if (target.programEmptyText != null) {
                            target.programEmptyText.setText(target.getString(R.string.btn_information_de_chane_manquante))
                            target.programEmptyText.setVisibility(View.VISIBLE)
                        }
                        if (target.programListView != null) {
                            target.programListView.setVisibility(View.GONE)
                        }
                    }
                }
            }

            7 -> {
                val target = owner as MultiViewAdapter
                val ctx = target.context_ as Context?
                if (ctx is EPGGuideActivity) {
                    val activity = ctx
                    val channel = argument as ChaineTVEntity
                    // The player is started from the channel's stream URL as given; nothing
                    // here checks it for empty.
                    val streamUrl = channel.streamUrl
                    val mediaItem = MediaItem.fromUri(streamUrl)
                    // setMediaItem replaces whatever the player held, prepare starts loading the
                    // new item, and playWhenReady starts playback as soon as it is ready.
                    activity.player.setMediaItem(mediaItem)
                    activity.player.prepare()
                    activity.player.setPlayWhenReady(true)
                }
            }

            8 -> {
                val target = owner as EpgChannelAssignmentEditorFragment
                val sender = argument as EditText
                // A disabled field ignores the click. An enabled one gains focus if it lacks it,
                // and then the fragment shows the keyboard for it.
                if (sender.isEnabled) {
                    if (!sender.isFocused) {
                        sender.requestFocus()
                    }
                    target.showKeyboard(sender)
                }
            }

            9 -> {
                val target = owner as EpgChannelAssignmentEditorFragment
                val listener = argument as ItemState
                val sessions = listener.extra as ArrayList<PairingSession?>
                // -1 stands for "no source"; the click cycles through the enabled source ids
                val sourceIds = ArrayList<Long?>(sessions.size + 1)
                sourceIds.add(-1L)
                for (session in sessions) {
                    // Only sessions with a positive expiresAt and a true status count as sources,
                    // and their expiresAt value is what gets stored as the source id.
                    if (session != null && session.expiresAt > 0L && session.status) {
                        sourceIds.add(session.expiresAt)
                    }
                }
                if (sourceIds.size > 1) {
                    // If the current preference is not in the list, index stays 0, the no-source
                    // slot, so the next step selects the first real source.
                    var index = 0
                    var i = 0
                    while (i < sourceIds.size) {
                        if (sourceIds[i] == target.preferredSessionIdentifier) {
                            index = i
                            break
                        }
                        i++
                    }
                    // The step wraps around. With sourceIds [-1, 5, 9] and a preference of 9,
                    // index is 2 and (2 + 1) % 3 = 0 returns to -1.
                    val nextIndex = (index + 1) % sourceIds.size
                    target.preferredSessionIdentifier = sourceIds[nextIndex]!!
                    target.renderPreferredSourceOptions(sessions)
                    // The strict-mode switch is enabled only for a positive source id, and it is
                    // unchecked when the choice cycles back to -1.
                    val hasSelection = target.preferredSessionIdentifier > 0L
                    target.strictModeSwitch.isEnabled = hasSelection
                    if (!hasSelection) {
                        // ignoreSwitchChange is true only while the switch is changed from code,
                        // and it is reset straight after.
                        target.ignoreSwitchChange = true
                        target.strictModeSwitch.isChecked = false
                        target.ignoreSwitchChange = false
                    }
                } else {
                    // With no usable session, the preference is forced to -1 and strict mode is
                    // unchecked and disabled, whatever was chosen before.
                    target.preferredSessionIdentifier = -1L
                    target.renderPreferredSourceOptions(sessions)
                    target.ignoreSwitchChange = true
                    target.strictModeSwitch.isChecked = false
                    target.ignoreSwitchChange = false
                    target.strictModeSwitch.isEnabled = false
                }
                // A search is scheduled only once the form snapshot is ready; before that, the
                // click changes the choice without searching.
                if (target.formSnapshotReady) {
                    target.scheduleSearch(true, false)
                }
            }

            10 -> {
                val adapter = owner as ItemListAdapter
                val fragment = adapter.source as EpgChannelAssignmentGroupAutoFragment
                // Clicks are ignored while the fragment is loading. Otherwise its state is saved
                // before the editor is shown.
                if (!fragment.loading) {
                    fragment.saveState()
                    val context = fragment.assignmentHost
                    if (context != null) {
                        val entryId = argument as EpgEntry
                        val epgId = entryId.id
                        val host = context as EpgChannelAssignmentActivity
                        // The entry id is narrowed with toInt, so ids outside the Int range lose
                        // their high bits before reaching showChannelEditor.
                        host.showChannelEditor(epgId.toInt(), true)
                    }
                }
            }

            11 -> {
                val adapter = owner as ItemListAdapter
                val fragment = adapter.source as EpgChannelAssignmentListFragment
                if (!fragment.loading) {
                    val item = argument as UserPrefs
                    // The clicked channel id is recorded as the focus target before the state is
                    // saved and the editor opens.
                    fragment.focusChannelId = item.channelId
                    fragment.saveState()
                    // The activity must also be a CacheMarker for the editor to open; otherwise
                    // the click only records focus and saves state.
                    val context = fragment.activity as? CacheMarker
                    if (context != null) {
                        val epgId = item.channelId
                        val host = context as EpgChannelAssignmentActivity
                        host.showChannelEditor(epgId, true)
                    }
                }
            }

            12 -> {
                val adapter = owner as EpisodeAdapter
                val callback = adapter.owner
                // A null adapter owner drops the click, and a non-null one must be a
                // SerieDetailsActivity.
                if (callback != null) {
                    val episode = argument as EpisodeEntity
                    (callback as SerieDetailsActivity).onEpisodeClick(episode)
                }
            }

            13 -> {
                val channel = argument as ChaineTVEntity?
                val manager = owner as FavoritesPanelManager
                val context = manager.activity
                val callbacks = manager.callback
                try {
                    // The flag is set before switchToChannel runs further down, so that call sees
                    // it set. An exception here is swallowed so the switch still happens.
                    callbacks.activity.nextSwitchFromFavorites = true
                    Log.d(
                        "ChannelFavManager",
                        StringBuilder("[Fav-Click] markNextSwitchFromFavorites set, channelId=")
                            .append(if (channel != null) channel.channelId else -1)
                            .toString()
                    )
                } catch (_: Exception) {
                }
                try {
                    // -999 is the favorites group id
                    ChannelCache.setLastSelectedGroupId(-999L)
                    if (channel != null) {
                        ChannelCache.setLastSelectedChannelId(channel.channelId.toString())
                    }
                    val currentPlaylistId = SessionManager.getInstance(
                        context.applicationContext
                    ).getActivePlaylistId()
                    // The broadcast carries the active playlist, the favourites group and, when
                    // known, the clicked channel. It is sent through LocalBroadcastManager, so
                    // only receivers registered in this app process get it.
                    val broadcaster = LocalBroadcastManager.getInstance(context.applicationContext)
                    val intent = Intent("com.albevo.wave_iptv.ACTION_PRELOAD_EPG")
                    intent.putExtra("extra_playlist_id", currentPlaylistId)
                    intent.putExtra("extra_group_id", -999L)
                    if (channel != null) {
                        intent.putExtra("extra_channel_id", channel.channelId.toString())
                    }
                    broadcaster.sendBroadcast(intent)
                    Log.d(
                        "ChannelFavManager",
                        "[Fav-Click] Broadcast preload sent for FAVORITES_GROUP_ID, playlist=$currentPlaylistId"
                    )
                } catch (_: Exception) {
                }
                // Switching and hiding sit outside both try blocks, so they run even when the
                // cache writes or the broadcast failed. channel may be null here.
                callbacks.activity.switchToChannel(channel)
                manager.hide()
            }

            14 -> {
                val activity = owner as FilmDetailsActivity
                val key = argument as String
                Log.d(
                    "FilmDetailsActivity",
                    "Clic sur le bouton bande-annonce (via TMDB fallback) dÃ©tectÃ©"
                )
                // The string stored at construction is handed unchanged to playTrailer.
                activity.playTrailer(key)
            }

            15 -> {
                val activity = owner as FilmsActivity
                val dpadCenterFlag = argument as String
                // A click on an unfocused button only focuses it. On a focused button, a filter
                // that differs from the normalized current one records the view id as focusIndex
                // and applies that filter. Clicking the filter already active only refreshes the
                // selection display.
                if (!v!!.hasFocus()) {
                    v.requestFocus()
                } else {
                    val currentFilterId = FilmsActivity.normalizeContentFilter(activity.currentFilter)
                    if (!TextUtils.equals(dpadCenterFlag, currentFilterId)) {
                        activity.focusIndex = v.id
                        activity.applySpecialSectionFilter(dpadCenterFlag)
                    } else {
                        activity.updateFilterSelection()
                    }
                }
            }

            16 -> {
                val adapter = owner as FilmsGroupsAdapter
                val sender = argument as GroupViewHolder3
                // The same two gates as action 2 apply. Clicks before the uptime in pendingGroupId
                // are dropped, and in integrated mode a true result from handleIntegratedKey
                // blocks the click.
                if (SystemClock.uptimeMillis() >= adapter.pendingGroupId && (!adapter.integratedMode || !adapter.secondaryActivity.handleIntegratedKey(
                        23
                    ))
                ) {
                    val index = sender.bindingAdapterPosition
                    if (index != -1 && index < adapter.groups.size) {
                        val id = adapter.groups.get(index) as GroupEntity
                        adapter.selectedGroupId = id.id
                        Log.d(
                            "FilmsGroupsAdapter",
                            "Groupe s\u00e9lectionn\u00e9 (clic): ${id.originalName} (ID: ${id.id})"
                        )
                        val callback = adapter.callback
                        if (callback != null) {
                            val host = callback.payload as FilmsActivity
                            // When groups are ready the host only refreshes. Otherwise
                            // ensureFavorite gets the group with a follow-up GroupActionRunnable
                            // (code 2) and a MainThreadTask (code 1).
                            if (host.isGroupsReady) {
                                host.refreshGroups()
                            } else {
                                host.ensureFavorite(
                                    id,
                                    true,
                                    null,
                                    GroupActionRunnable(host, id, 2),
                                    MainThreadTask(1)
                                )
                            }
                        }
                        // The clicked row is rebound after selectedGroupId has changed, and this
                        // happens whether or not a callback was set.
                        adapter.notifyItemChanged(index)
                    }
                }
            }

            17 -> {
                val adapter = owner as FilmsAdapter
                val callback = adapter.clickHandler
                if (callback != null) {
                    val source = argument as MediaViewHolder
                    // NO_POSITION is logged as an error, while any other out-of-range position is
                    // ignored without a log.
                    val index = source.adapterPosition
                    if (index == -1) {
                        Log.e("FilmsAdapter", "Position invalide (NO_POSITION) dans onClick")
                    } else if (index >= 0 && index < adapter.items.size) {
                        callback.onPageSelected(index)
                    }
                }
            }

            18 -> {
                // The first value of owner is cast to the search activity, and its second value is
                // the dialog dismissed once the new scope is applied.
                val sender = owner as a_2
                val activity = sender.first as GlobalSearchActivity
                val option = argument as PlaylistScopeOption
                // The all-playlists scope stores -1 as selectedPlaylistId. A single-playlist scope
                // clears the flag and stores that playlist's id.
                if (option.allPlaylists) {
                    activity.searchAllPlaylists = true
                    activity.selectedPlaylistId = -1L
                } else {
                    activity.searchAllPlaylists = false
                    activity.selectedPlaylistId = option.playlistId
                }
                val prefs =
                    activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                // Both scope values go into one editor and are written together by apply, which
                // saves them asynchronously.
                val editor = prefs.edit()
                editor.putBoolean(
                    "global_search_scope_all_playlists",
                    activity.searchAllPlaylists
                ).putLong("global_search_scope_playlist_id", activity.selectedPlaylistId)
                editor.apply()
                activity.updatePlaylistSwitcher()
                activity.updateAdapters()
                val user = SessionManager.getInstance(activity).getActiveUserId()
                activity.updateActorFilter(user)
                val q = activity.queryText
                // Only queries of three or more characters are rerun. lastQuery and
                // searchInProgress are reset first, so startSearch begins from a cleared previous
                // query and an idle state.
                if (q.isNotEmpty() && q.length >= 3) {
                    activity.lastQuery = ""
                    activity.searchInProgress = false
                    activity.startSearch(q)
                }
                (sender.second as AppDialog).dismiss()
            }

            19 -> {
                val adapter = owner as SearchResultAdapter
                val sender = argument
                val listener = adapter.onItemClickListener
                // When a listener is set, the result opens through its activity; otherwise the
                // adapter handles the click itself.
                if (listener != null) {
                    val filter = listener as SearchFilterPredicate
                    filter.activity.openResult(sender)
                } else {
                    adapter.handleItemClick(sender)
                }
            }

            20 -> {
                val filter = owner as MultiViewAdapter
                val bindings = filter.epgData as a_2?
                if (bindings != null) {
                    val adapter = bindings.first as SearchResultAdapter
                    val channel = argument as ChaineTVEntity
                    val isLive = channel.isActive
                    val now = System.currentTimeMillis()
                    val programme = bindings.second as EPGEntity
                    // The programme's times decide the dialog. Before the start, the upcoming
                    // prompt is shown. After the end on a channel whose isActive is false, the
                    // unavailable prompt is shown. Every other case opens the programme dialog.
                    // For example, a 09:00–09:30 programme clicked at 10:00 on an active channel
                    // reaches the last case.
                    val start = DateUtils.parseTimestamp(programme.startTime)
                    val isFuture = now < start
                    val end = DateUtils.parseTimestamp(programme.stopTime)
                    val isPast = now > end
                    val context = adapter.activity
                    if (isFuture) {
                        // The positive buttons use ChannelDialogClickListener with code 2 for an
                        // upcoming programme and code 3 for a finished one. Cancel has no listener
                        // and only closes the dialog.
                        AlertBuilder(context).setTitle(context.getString(R.string.dialog_programme_a_venir))
                                .setMessage(
                                    context.getString(R.string.dialog_ce_programme) +
                                            programme.title +
                                            context.getString(R.string.dialog_commencera) +
                                            DateUtils.formatTime(programme.startTime) +
                                            context.getString(R.string.dialog_voulez_vous_ouvrir_la_chaine)
                                )
                                .setPositiveButton(
                                    context.getString(R.string.dialog_ouvrir_la_chaine),
                                    ChannelDialogClickListener(adapter, channel, 2)
                                )
                                .setNegativeButton(context.getString(R.string.text_annuler), null as DialogInterface.OnClickListener?)
                                .show()
                    } else if (isPast && !isLive) {
                        AlertBuilder(context).setTitle(context.getString(R.string.dialog_timeshift_non_disponible))
                                .setMessage(context.getString(R.string.dialog_ce_programme_est_termine_et_cette_chaine_ne_prend))
                                .setPositiveButton(
                                    context.getString(R.string.dialog_ouvrir_la_chaine_en_direct),
                                    ChannelDialogClickListener(adapter, channel, 3)
                                )
                                .setNegativeButton(context.getString(R.string.text_annuler), null as DialogInterface.OnClickListener?)
                                .show()
                    } else {
                        // Only a finished programme is passed on; a programme that is running now
                        // goes in as null.
                        val epgEntity = if (isPast) programme else null
                        adapter.showProgramDialog(channel, epgEntity)
                    }
                }
            }

            22 -> {
                val target = owner as ProgramGuideSchedule?
                val sender = argument as GridChannelAdapter
                // Here owner holds the programme and argument holds the adapter whose listener
                // receives it. A null programme drops the click.
                if (target != null) {
                    Log.d(
                        "GridChannelAdapter",
                        "Clicked on program: ${target.displayTitle}, passing to listener"
                    )
                    val listener = sender.onChannelClickListener
                    listener.invoke(target)
                }
            }

            23 -> {
                val adapter = owner as PlaylistAdapter
                val onPositionCallback = adapter.listener as Fragment?
                if (onPositionCallback != null) {
                    // The listener must be a Fragment that also implements PositionCallback, and
                    // it receives the holder's adapterPosition.
                    val callback = onPositionCallback as PositionCallback
                    val holder = argument as TitleViewHolder2
                    val position = holder.adapterPosition
                    callback.onPosition(position)
                }
            }

            24 -> {
                val target = owner as GroupNavigatorAdapter
                val controller = target.playerActivity
                if (controller != null) {
                    val root = argument as TitleViewHolder3
                    val id = root.bindingAdapterPosition
                    // Unbound holders (-1) are ignored. The activity receives both the row
                    // position and the group id.
                    if (id != -1) {
                        val item = target.currentList[id] as GroupEntity
                        val nameOrSubtitle = if (item.customName != null) item.customName else item.originalName
                        controller.onGroupClicked(id, item.id)
                    }
                }
            }

            25 -> {
                val target = owner as MiniEpgAdapter
                val epg = target.playerHost
                if (epg != null) {
                    val source = argument as ProgressViewHolder
                    val index = source.bindingAdapterPosition
                    if (index != -1) {
                        // The row is marked selected before the cache update and before the host
                        // callback.
                        target.setSelectedPosition(index)
                        try {
                            // The stored group id is written back unchanged, and a positive id
                            // also leaves favourites mode. A null or non-positive id leaves
                            // favourites mode untouched, and errors are swallowed.
                            val selectedId = ChannelCache.getLastSelectedGroupId()
                            if (selectedId != null) {
                                ChannelCache.setLastSelectedGroupId(selectedId)
                                if (selectedId > 0L) {
                                    ChannelCache.exitFavoritesMode()
                                }
                            }
                        } catch (_: Exception) {
                        }
                        val item = target.currentList[index] as EPGEntity
                        epg.onProgramClicked(item, index)
                    }
                }
            }

            26 -> {
                val target = owner as FocusTracker
                val context = target.playerActivity
                if (context != null) {
                    val sender = argument as GroupViewHolder2
                    // The adapter position is mapped to a playlist index first, and a result of -1
                    // drops the click.
                    val id = target.toPlaylistIndex(sender.bindingAdapterPosition)
                    if (id != -1) {
                        val item = target.currentList[id] as PlaylistEntity
                        context.onPlaylistClicked(item, id)
                    }
                }
            }

            27 -> {
                val sender = owner as AppPreferences
                val prefs = sender.preferences as SharedPreferences
                // Each click flips force_surface_workaround, which defaults to false, and the
                // indicator follows the new value.
                val current = prefs.getBoolean("force_surface_workaround", false)
                val next = !current
                prefs.edit().putBoolean("force_surface_workaround", next).apply()
                PreferencesFragment.setIndicatorVisible(argument as ImageView, next)
            }

            28 -> {
                val sender = owner as PreferencesFragment
                // Without premium only a message is shown. With premium,
                // watched_movies_badge_enabled in IPTVPrefs (mode 0 is Context.MODE_PRIVATE, the
                // file action 18 also uses) is flipped from its false default, and the indicator
                // is updated.
                if (!sender.premiumActive) {
                    sender.showMessage(sender.getString(R.string.prefs_watched_badge_title))
                } else {
                    val prefs =
                        sender.requireContext().applicationContext.getSharedPreferences(
                            "IPTVPrefs",
                            0
                        )
                    val current2 = prefs.getBoolean("watched_movies_badge_enabled", false)
                    val next2 = !current2
                    sender.requireContext().applicationContext.getSharedPreferences(
                        "IPTVPrefs",
                        0
                    ).edit().putBoolean("watched_movies_badge_enabled", next2).apply()
                    PreferencesFragment.setIndicatorVisible(argument as ImageView, next2)
                }
            }

            else -> {
                // Reached by code 29 from the second constructor and by any code not listed above.
                // Without premium only a message is shown.
                val fragment = owner as PreferencesFragment
                if (!fragment.premiumActive) {
                    fragment.showMessage(fragment.getString(R.string.prefs_presets))
                } else {
                    val titles = arrayOf(
                        fragment.getString(R.string.prefs_preset_default),
                        fragment.getString(R.string.prefs_preset_exo),
                        fragment.getString(R.string.prefs_preset_chrome),
                        fragment.getString(R.string.prefs_preset_vlc)
                    )
                    // The four titles are shown as dialog items, and the four user-agent strings,
                    // listed in the same order, go to DialogClickHandler (code 13) together with
                    // the target EditText.
                    val agents = arrayOf(
                        "Wave-IPTV/1.0 ExoPlayer/Media3",
                        "ExoPlayer/Media3 (Android)",
                        "Mozilla/5.0 (Android) AppleWebKit/537.36 (KHTML, like Gecko) Chrome Mobile Safari/537.36",
                        "VLC/3.0.20 LibVLC/3.0.20"
                    )
                    val builder = fragment.createDialogBuilder().setTitle(fragment.getString(R.string.prefs_presets))
                    builder.setItems(
                        titles,
                        DialogClickHandler(argument as EditText, agents, 13)
                    )
                    // Cancel has no listener and only closes the dialog; showDialog receives null
                    // as its second argument.
                    PreferencesFragment.showDialog(
                        builder.setNegativeButton(android.R.string.cancel, null), null
                    )
                }
            }
        }
    }
}
