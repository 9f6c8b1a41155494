/*
 * Routes a click to one action picked by the integer kind given at construction. Each branch casts
 * target and payload to the types that action needs, then calls into a fragment, activity,
 * adapter, view or dialog. Kinds 0 to 28, except 3, each have their own branch. Any other value, 3
 * included, falls to the switch-toggling branch at the end. No state is kept between clicks, and
 * every value is read from the cast objects at click time. A kind paired with a target or payload
 * of another type fails with a ClassCastException only when the view is clicked.
 */
package app.epg

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.media3.common.PlaybackParameters
import androidx.recyclerview.widget.RecyclerView
import app.history.FilmsHistoryAdapter
import app.history.KeywordViewHolder
import app.history.SearchKeywordsAdapter
import app.zalririx.ChannelEntry
import app.zalririx.ToggleCallback
import app.theme.ChoiceItem
import app.theme.SelectionCallback
import app.zalvolin.ListUpdateAction
import app.zalvolin.ZalvoLinSectionId as SectionId
import app.zalvolin.ZalvoLinViewHolder
import app.api.TmdbCredit as ActorItem
import app.util.AppPreferences
import app.util.AppUtils
import com.albevo.wave_iptv.ActorDetailsActivity
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.RemoteControlMappingFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.zalvolin.ZalvoLinFragment
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity
import java.util.Objects

/**
 * Click listener shared by several screens; [kind] selects the action, [target] and
 * [payload] are the objects it works on.
 */
class ClickDispatcher2(
    val target: Any?,
    val payload: Any?,
    val kind: Int,
) : View.OnClickListener {
    /**
     * Only the branch for kind runs, and no branch reads the clicked view itself.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // Kind 0 is the PIN lock row. With premium active the switch only flips. Otherwise
                // a message is shown, and the switch and the "profile_pin_lock_settings"
                // preference are forced to false. The !! throws if the fragment has no switch.
                val fragment = target as PreferencesFragment
                if (fragment.premiumActive) {
                    fragment.settingsPinLockSwitch!!.toggle()
                } else {
                    fragment.showMessage(fragment.getString(R.string.prefs_security))
                    // Payload is cast to SharedPreferences only on this non-premium path, so a
                    // premium click works whatever payload holds.
                    val prefs = payload as SharedPreferences
                    val settingsPinLockSwitch = fragment.settingsPinLockSwitch
                    fragment.setSwitchAndPreference(prefs, settingsPinLockSwitch, "profile_pin_lock_settings", false)
                }
            }
            1 -> {
                // Kind 1 passes the content item straight to the adapter's entry handler.
                val entry = payload as app.customgroups.ContentItem
                (target as MultiViewAdapter).onEntryClicked(entry)
            }
            // A name rules preview row (MultiViewAdapter viewType 4): its exclusion toggles.
            2 -> if (target is MultiViewAdapter) {
                // Here context_ is treated as a one-argument function rather than a Context, and
                // it is invoked with payload, which must not be null.
                @Suppress("UNCHECKED_CAST")
                (target.context_ as (Any) -> Unit).invoke(payload!!)
            } else {
                // When target is not the adapter, it must be a ProfileSelectionActivity. The
                // dialog closes, and both the selected profile and the errors value are set back
                // to null.
                val activity = target as ProfileSelectionActivity
                val r1 = payload as androidx.appcompat.app.AlertDialog
                r1.dismiss()
                val vm = activity.viewModel
                vm.selectedProfile.setValue(null)
                vm.errors.setValue(null)
            }
            4 -> {
                // Kind 4 does nothing when the state is null. The pending profile id is read from
                // viewModel.errors, so the playlist is linked only when that value is non-null.
                // The dialog is dismissed in both cases.
                val state = target as ProfileSelectionState?
                if (state != null) {
                    val activity = state.activity
                    val pendingProfileId = activity.viewModel.errors.getValue()
                    if (pendingProfileId != null) {
                        val playlistEntity = payload as PlaylistEntity
                        activity.viewModel.selectPlaylistForUser(pendingProfileId, playlistEntity.playlistId)
                    }
                    // The safe call means a null first entry in profiles leaves no dialog to
                    // dismiss.
                    state.profiles[0]?.dismiss()
                }
            }
            5 -> {
                val fragment = target as ProgramGuideFragment
                val schedule = payload as com.albevo.wave_iptv.ProgramGuideSchedule<*>
                // The schedule is stored in the shared ProgramGuideState before openSchedule runs,
                // so it is already set during that call.
                ProgramGuideState.selectedSchedule = schedule
                fragment.openSchedule(schedule)
            }
            6 -> {
                // Kind 6 is a program row in the TV player's list. A current program restarts the
                // live channel. A past program plays catch-up if the channel is active. A future
                // program only shows a not-yet-available toast.
                val adapter = target as ProgramGuideAdapter
                val holder = payload as ChannelViewHolder2
                val position = holder.bindingAdapterPosition
                // Nothing happens without a click listener, or when the holder is no longer bound
                // to a position, which reports NO_POSITION.
                if (adapter.programClickListener != null && RecyclerView.NO_POSITION != position) {
                    val epgProgram = adapter.currentList[position] as EpgProgram
                    // isCurrent is recomputed on every click and written back into the item. It is
                    // true only when the guide shows today and now lies within start and end.
                    // Example: start 1000, end 2000, now 1500 gives true on today and false on any
                    // other day.
                    epgProgram.isCurrent = adapter.isToday() &&
                        AppUtils.isInWindow(epgProgram.startTime, epgProgram.endTime, System.currentTimeMillis())

                    val programClickListener = adapter.programClickListener as TvPlayerCallbacks

                    val activity: VideoPlayerActivity_TV = programClickListener.activity
                    // The program list closes before any branch runs, so it is closed even when
                    // only a toast follows.
                    activity.closeProgramList()

                    // Past means now is strictly after endTime, so a program ending exactly now is
                    // not past.
                    val isPastProgram = System.currentTimeMillis() > epgProgram.endTime
                    val messageRes: Int

                    if (epgProgram.isCurrent) {
                        val channelEntity = activity.currentChannelEntity
                        if (channelEntity != null) {
                            activity.playLiveChannel(channelEntity)
                            return
                        }
                        // A current program with no current channel logs an error and falls
                        // through to the shared toast with the error message.
                        Log.e(
                            "VideoPlayerActivity_TV",
                            "ProgramList click (current program): currentChannelEntity est null, impossible de lancer le direct."
                        )
                        messageRes = R.string.toast_erreur_chane_active_non
                    } else {
                        if (isPastProgram) {
                            val channelEntity = activity.currentChannelEntity
                            // Catch-up needs a non-null, active current channel. Otherwise the
                            // replay-unavailable toast appears and the method returns, which skips
                            // the shared toast.
                            if (channelEntity != null && channelEntity.isActive()) {
                                activity.playCatchup(epgProgram, activity.currentChannelEntity)
                                return
                            }
                            AppUtils.makeToast(activity, R.string.replay_not_available, 0).show()
                            return
                        }
                        // The remaining case is a program that is neither current nor past, that
                        // is, one in the future.
                        messageRes = R.string.toast_ce_programme_n_est_pas_encore_disponible
                    }

                    // Only two cases reach this line: a current program without a channel, and a
                    // future program.
                    Toast.makeText(activity, activity.getString(messageRes), Toast.LENGTH_SHORT).show()
                }
            }
            7 -> {
                // Kind 7 is the related-content panel in the player, and a missing host ignores
                // the click. Films compare by id and episodes by remoteId. A film picked while an
                // episode plays, or the reverse, always counts as different content.
                val activity = (target as RelatedContentAdapter).host ?: return
                val item = payload
                val isSameContent = if (item is FilmEntity && activity.film != null) {
                    item.id == activity.film!!.id
                } else if (item is EpisodeEntity && activity.episode != null) {
                    // Objects.equals treats two null remoteIds as equal, so such an episode is
                    // taken as the one already playing.
                    Objects.equals(item.remoteId, activity.episode!!.remoteId)
                } else {
                    false
                }
                // Picking the same content only shows a toast and closes the panel, and playback
                // is not restarted.
                if (isSameContent) {
                    Toast.makeText(
                        activity,
                        activity.getString(R.string.toast_contenu_deja_en_cours),
                        Toast.LENGTH_SHORT
                    ).show()
                    activity.hideRelatedContentPanel()
                } else {
                    // Before switching, the panel closes, progress of the old item is saved, and
                    // subtitle and stream state is cleared so none of it carries over. The player
                    // is then stopped.
                    activity.hideRelatedContentPanel()
                    activity.savePlaybackProgressWithBroadcast()
                    activity.subtitlesConnected = false
                    activity.subtitleConfig = null
                    activity.selectedSubtitleId = null
                    activity.selectedSubtitleLabel = null
                    activity.streamInfo = null
                    activity.player?.stop()
                    val handler = activity.handler
                    if (item is FilmEntity) {
                        val film = item as FilmEntity
                        // On the film path, the activity fields and Intent extras are rewritten to
                        // describe the film. The episode extras are removed, so the Intent
                        // describes only the new item.
                        activity.isSeries = false
                        activity.film = film
                        activity.currentIndex = film.id
                        activity.episode = null
                        activity.episodeId = null
                        activity.seriesId = -1
                        activity.getIntent().removeExtra("episodeId")
                        activity.getIntent().removeExtra("serieId")
                        activity.getIntent().removeExtra("episodeTitle")
                        activity.getIntent().removeExtra("container_extension")
                        activity.getIntent().putExtra("filmId", film.id)
                        activity.getIntent().putExtra("filmName", film.name)
                        // An existing "data" bundle is reused so its other keys stay, and only
                        // filmName is replaced in it.
                        var filmExtras = activity.getIntent().getBundleExtra("data")
                        if (filmExtras == null) {
                            filmExtras = Bundle()
                        }
                        filmExtras.putString("filmName", film.name)
                        activity.getIntent().putExtra("data", filmExtras)
                        activity.getIntent().putExtra("should_resume", false)
                        activity.getIntent().putExtra("start_position", 0L)
                        // Starting the film is posted to the handler instead of running inline, so
                        // it runs after this click handler returns.
                        handler.post(DispatchTask2(activity, film, 20))
                    } else if (item is EpisodeEntity) {
                        // On the episode path, currentIndex goes back to 0, and the film extras
                        // are removed, including the whole "data" bundle.
                        val episode = item as EpisodeEntity
                        activity.isSeries = true
                        activity.episode = episode
                        activity.currentEpisode = episode
                        activity.episodeId = episode.remoteId
                        activity.film = null
                        activity.currentIndex = 0
                        activity.getIntent().removeExtra("filmId")
                        activity.getIntent().removeExtra("filmName")
                        activity.getIntent().removeExtra("data")
                        activity.getIntent().putExtra("episodeId", episode.remoteId)
                        // The series id is parsed from the episode's name. An empty name or any
                        // non-numeric text gives -1. Example: "42" gives 42, while "abc" or " 42"
                        // with a space gives -1.
                        val seriesId = try {
                            val seriesIdText = episode.getName()
                            if (!seriesIdText.isEmpty())
                                Integer.parseInt(seriesIdText)
                            else -1
                        } catch (e: NumberFormatException) {
                            -1
                        }
                        activity.seriesId = seriesId
                        activity.getIntent().putExtra("serieId", seriesId)
                        activity.getIntent().putExtra("episodeTitle", episode.getTitle())
                        activity.getIntent().putExtra("container_extension", episode.getContainerExtension())
                        activity.getIntent().putExtra("should_resume", false)
                        activity.getIntent().putExtra("start_position", 0L)
                        // Starting the episode is also posted to the handler, so it runs after
                        // this click returns.
                        handler.post(PlayerTaskRunnable(activity, 10))
                    } else {
                        // Any other payload type only shows an unrecognised-type toast, and by
                        // this point the old item has already been stopped and its state cleared.
                        AppHelpers.showPlayerToast(
                            activity,
                            R.string.toast_type_contenu_non_reconnu,
                            activity,
                            Toast.LENGTH_SHORT
                        )
                    }
                }
            }
            8 -> {
                // Kinds 8, 9 and 10 each pass their row holder to the matching toggle method on
                // the remote control mapping fragment.
                val callback = target as RemoteControlMappingFragment
                val category = payload as ViewRegistry
                callback.toggleRegistryRow(category)
            }
            9 -> {
                val callback = target as RemoteControlMappingFragment
                val action = payload as TypedViewHolder
                callback.toggleTypedRow(action)
            }
            10 -> {
                val onRemove = target as RemoteControlMappingFragment
                val control = payload as PlayerControlHolder
                onRemove.togglePlayerRow(control)
            }
            11 -> {
                // Kind 11 forwards the clicked episode to the series screen.
                val activity = target as SerieDetailsActivity
                val episode = payload as EpisodeEntity
                activity.onEpisodeClick(episode)
            }
            12 -> {
                val activity = target as SerieDetailsActivity
                Log.d(TAG, "Clic sur le bouton bande-annonce (via TMDB fallback) dÃ©tectÃ©")
                // Payload must be the trailer key string, and a null value fails the cast.
                val youtubeKey = payload as String
                activity.playTrailer(youtubeKey)
            }
            13 -> {
                val activity = target as SplashActivity
                // The tv_recommendation_shown flag is saved with apply(), which writes to disk
                // asynchronously. The dialog is then dismissed, and routing continues with false.
                activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                    .putBoolean("tv_recommendation_shown", true).apply()
                val r1 = payload as Dialog
                r1.dismiss()
                activity.routeFromIntent(false)
            }
            14 -> {
                // Kind 14 applies the chosen audio delay. The dialog is dismissed at the end in
                // every case: passthrough, a missing player or processor, success or an exception.
                val activity = target as VideoPlayerActivity
                // The delay is startTimeMs rounded by roundDelayMs, and on success that rounded
                // value is written back to startTimeMs.
                val delayMs = VideoPlayerActivity.roundDelayMs(activity.startTimeMs)
                // With audio passthrough the offset is never applied, and only an explanatory
                // toast appears.
                if (activity.audioPassthrough) {
                    AppHelpers.showPlayerToast(
                        activity,
                        R.string.audio_passthrough_offset_unavailable,
                        activity,
                        Toast.LENGTH_SHORT
                    )
                } else if (activity.player != null && activity.audioProcessor != null) {
                    // This block is reached only when both the player and the audio processor
                    // exist. If either is null, nothing is applied and no toast is shown. Any
                    // exception inside shows the error toast instead of the success toast.
                    try {
                        // A negative reported position is clamped to 0 before it is used.
                        val positionMs = Math.max(0L, activity.player!!.getCurrentPosition())
                        // The play state is captured here and restored after the seek.
                        val wasPlaying = activity.player!!.getPlayWhenReady()
                        activity.audioProcessor!!.setOffset(delayMs)
                        activity.startTimeMs = delayMs
                        // Briefly changes the speed and restores the previous playback parameters
                        val playbackParameters = activity.player!!.getPlaybackParameters()
                        // A speed of 1.0 becomes 1.01 and any other speed becomes 1.0, and then
                        // the saved parameters are set back at once.
                        activity.player!!.setPlaybackParameters(
                            PlaybackParameters(
                                if (playbackParameters.speed == 1.0f) 1.01f else 1.0f,
                                playbackParameters.pitch
                            )
                        )
                        activity.player!!.setPlaybackParameters(playbackParameters)
                        // The seek target is 500 ms back, but never below 0, and the seek happens
                        // only when it moves more than 10 ms. Example: position 2000 seeks to
                        // 1500. Position 8 gives target 0, an 8 ms move, so no seek happens.
                        val seekTarget = Math.max(0L, positionMs - 500L)
                        if (Math.abs(positionMs - seekTarget) > 10L) {
                            activity.player!!.seekTo(seekTarget)
                            // A runnable holding the original position is posted to run 50 ms
                            // after the seek.
                            activity.handler.postDelayed(VideoSeekRunnable(activity, positionMs, 0), 50L)
                        }
                        activity.player!!.setPlayWhenReady(wasPlaying)
                        // The offset is stored per episode or per film
                        val contentKey = if (activity.isSeries && activity.episodeId != null)
                            activity.episodeId
                        else if (activity.currentIndex > 0) activity.currentIndex.toString()
                        else null
                        if (!contentKey.isNullOrEmpty()) {
                            val editor = activity.getSharedPreferences("AudioOffsetPrefs", Context.MODE_PRIVATE).edit()
                            editor.putLong("offset_$contentKey", delayMs)
                            editor.apply()
                        }
                        // A delay of zero shows the reset message, and any other delay shows the
                        // formatted value.
                        Toast.makeText(
                            activity,
                            if (delayMs == 0L) activity.getString(R.string.toast_decalage_audio_reinitialise)
                            else activity.getString(R.string.toast_decalage_audio_format, delayMs),
                            Toast.LENGTH_SHORT
                        ).show()
                    } catch (e: Exception) {
                        AppHelpers.showPlayerToast(
                            activity,
                            R.string.toast_erreur_lors_de_lapplication_du_dcalage_audio,
                            activity,
                            Toast.LENGTH_SHORT
                        )
                    }
                }
                // Payload is cast to a dialog only here, after the offset work has already run.
                val dialog = payload as androidx.appcompat.app.AlertDialog
                dialog.dismiss()
            }
            15 -> {
                // Kind 15 needs the adapter's extra to be a FrameRateListener or null. With null
                // the click is ignored. Otherwise the row goes to the activity's subtitle action
                // handler.
                val clickListener = (target as ChannelOptionsAdapter).extra as FrameRateListener?
                if (clickListener != null) {
                    val category = payload as RowItem
                    clickListener.activity.handleSubtitleAction(category)
                }
            }
            16 -> {
                val videoPlayerActivity = target as VideoPlayerActivity_TV
                // Preview dot clicks are ignored outside preview mode, and payload is cast only
                // inside it.
                if (videoPlayerActivity.isPreviewMode) {
                    val holder = payload as PreviewDotsHolder
                    videoPlayerActivity.selectPreview(holder)
                }
            }
            17 -> {
                val videoPlayerActivity = (target as VideoPlayerActivity_TV)
                // Both choice flags are cleared before the dialog is dismissed.
                videoPlayerActivity.isAwaitingChoice = false
                videoPlayerActivity.isChoiceDialogShown = false
                val dialog = payload as androidx.appcompat.app.AlertDialog
                dialog.dismiss()
            }
            18 -> {
                val filmsHistoryAdapter = target as FilmsHistoryAdapter
                // With no item click listener the click is ignored. Otherwise payload is passed to
                // playItem without a cast here.
                val itemClickListener = filmsHistoryAdapter.itemClickListener
                if (itemClickListener != null) {
                    val fragment = itemClickListener as FilmsCallback
                    fragment.activity.playItem(payload)
                }
            }
            19 -> {
                val keywordsAdapter = target as SearchKeywordsAdapter
                val appPrefs = AppPreferences.getInstance(keywordsAdapter.activity)
                // The keyword is trimmed before removal, and a null or blank keyword removes
                // nothing. The popup closes in every case. Example: "  news " removes "news".
                val keyword = payload as String?
                if (keyword != null && !keyword.trim().isEmpty()) {
                    appPrefs.removeRecentKeyword(keyword.trim())
                }
                keywordsAdapter.popupWindow.dismiss()
            }
            20 -> {
                // A keyword tap fills the search view, and setQuery with true also submits the
                // query. Payload must be a non-null String.
                val keywordClickListener =
                    (target as KeywordViewHolder).adapter.keywordClickListener
                if (keywordClickListener != null) {
                    val activity = (keywordClickListener as SearchFilterPredicate).activity
                    activity.searchView.setQuery(payload as String, true)
                }
            }
            21 -> {
                val adapter = target as ContentAdapter
                // The adapter's listener must be a SelectionCallback, and it receives the chosen
                // item.
                val callback = adapter.listener as SelectionCallback
                val choice = payload as ChoiceItem
                callback.onSelected(choice)
            }
            22 -> {
                // Kind 22 selects the section with all three flags of selectSection set to true.
                val fragment = target as ZalvoLinFragment
                val section = payload as SectionId
                fragment.selectSection(section, true, true, true)
            }
            23 -> {
                val viewHolder =
                    target as ZalvoLinViewHolder
                val action = payload as ListUpdateAction
                // The action runs on the item bound to the holder at click time, and with nothing
                // bound the click is ignored.
                val item = viewHolder.boundItem
                if (item != null) {
                    action.invoke(item)
                }
            }
            // A "more info" card: one match opens, several offer a choice, none says unavailable.
            24 -> ContentMoreInfoActivity.showZalriRixDialog((target as MoreInfoHolder).activity, payload as ChannelEntry)
            25 -> {
                // A null holder ignores the click. Otherwise payload goes to openContentItem
                // without a cast here.
                val host = target as MoreInfoHolder?
                if (host != null) {
                    host.activity.openContentItem(payload)
                }
            }
            26 -> {
                val host = target as MoreInfoHolder?
                if (host != null) {
                    val context: Context = host.activity
                    // The actor id is sent as text, and the name is always sent. The profile URL
                    // is added only when non-empty, and TextUtils.isEmpty counts null as empty, so
                    // that extra can be absent.
                    val intent = Intent(context, ActorDetailsActivity::class.java)
                    val actor = payload as ActorItem
                    intent.putExtra("extra_actor_id", actor.id.toString())
                    intent.putExtra("extra_actor_name", actor.name)
                    val profilePath = actor.profileUrl
                    if (!TextUtils.isEmpty(profilePath)) {
                        intent.putExtra("extra_actor_profile_url", profilePath)
                    }
                    context.startActivity(intent)
                }
            }
            27 -> {
                val activity = target as PremiumTrialPresentationActivity
                // The dialog is dismissed before the activity finishes.
                val r1 = payload as androidx.appcompat.app.AlertDialog
                r1.dismiss()
                activity.finish()
            }
            28 -> {
                // Shows or hides the section and turns its arrow accordingly
                val section = target as View
                val wasVisible = section.visibility == View.VISIBLE
                // Visibility toggles only between VISIBLE and GONE. An INVISIBLE section counts as
                // hidden, so it becomes VISIBLE with the arrow turned to 180.
                section.visibility = if (wasVisible) View.GONE else View.VISIBLE
                (payload as View).rotation = if (wasVisible) 0.0f else 180.0f
            }
            else -> {
                // Any kind without its own branch, 3 included, flips the switch and then reports
                // the new checked state to the callback.
                val switchView = target as SwitchCompat
                val enabled = !switchView.isChecked()
                switchView.setChecked(enabled)
                val control = payload as ToggleCallback
                control.onToggle(enabled)
            }
        }
    }

    private companion object {
        /**
         * TAG is used only by the log line in kind 12.
         */
        const val TAG = "SerieDetailsActivity"
    }
}
