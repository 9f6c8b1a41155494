/*
 * Starts playback of a channel from the program guide popup, then closes the fragment's popups. It
 * takes the URL from the constructor first, then from the fragment's current stream URL, then from
 * currentChannelId2. A saved external player is tried first. If the fragment's player is already
 * playing, a player chooser is shown through DispatchTask. Otherwise an Intent for
 * VideoPlayerActivity_TV is filled with program, channel, group, user and playlist extras and
 * given to AppUtils.openExternalPlayer. Any exception is logged, and the popups are dismissed
 * after every outcome of the launch block.
 */
package app.epg

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.TextView
import app.util.AppPreferences
import app.util.AppUtils
import app.util.DeviceSupport
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.VideoPlayerActivity_TV

/**
 * Every constructor value is read only inside invoke. Channel and schedule may be null; the
 * missing values then come from fallbackUserId, popupState and the channel_name text in itemView.
 */
class ChannelPlayLauncher(val streamUrl: String?, val fragment: EpgFragment, val schedule: ProgramGuideSchedule?, val fallbackUserId: Long, val popupState: ObraFenPopupState, val channel: ChaineTVEntity?, val itemView: View, val channelId: String?) : Function0<Unit> {
    override operator fun invoke() {
        try {
            // The labelled block lets each early return@launch skip the remaining launch steps
            // while still reaching dismissPopups at the end of invoke.
            run launch@{
                val videoUrl: String? = streamUrl ?: fragment.currentStreamUrl ?: fragment.currentChannelId2
                // A null or empty URL launches nothing, but the popups are still dismissed.
                if (videoUrl == null || videoUrl.isEmpty()) return@launch
                // A saved external player is tried first; if it fails, the preference is cleared
                val savedComponentName = AppUtils.loadComponentName(fragment.requireContext(), "pref_external_player_package", "pref_external_player_activity")
                if (savedComponentName != null) {
                    // An exception from launchVideo counts as a failed launch, so it leads to the
                    // preference being cleared, just like a false result.
                    val didLaunchSuccessfully = try {
                        AppUtils.launchVideo(fragment.requireActivity(), savedComponentName, Uri.parse(videoUrl), "video/*")
                    } catch (e: Exception) {
                        false
                    }
                    if (didLaunchSuccessfully) return@launch
                    // Once the saved player is cleared, later invocations skip this branch. On
                    // this call, after the toast, the code falls through to the built-in paths
                    // below.
                    AppUtils.removePrefs(fragment.requireContext(), "pref_external_player_package", "pref_external_player_activity")
                    AppUtils.makeCustomToast(fragment.requireContext(), fragment.getString(R.string.toast_external_player_unavailable), 0).show()
                }
                val playerRef = fragment.player
                // When a player is already playing, the chooser replaces the direct launch;
                // DispatchTask is given mode 1 and the same URL.
                if (playerRef != null && playerRef.isPlaying()) {
                    AppUtils.showExternalPlayerChooser(fragment.requireActivity(), DispatchTask(fragment, schedule, videoUrl, 1), videoUrl)
                } else {
                    val programDetails = schedule?.program as SimpleProgram?
                    // The program's origin is the channel row it was opened from.
                    val origin = channel
                    // A null userId is treated as -1, and -1 means unset. For example,
                    // origin.userId = null gives -1, so fallbackUserId is used.
                    val resolvedUserId = if (origin != null) {
                        if ((origin.userId ?: -1L) != -1L) origin.userId!! else fallbackUserId
                    } else {
                        fallbackUserId
                    }

                    val resolvedPlaylistId = if (origin != null) {
                        // A channel playlistId of -1 falls back to the popup's action playlist.
                        if (origin.playlistId != -1L) origin.playlistId else popupState.actionPlaylistId
                    } else {
                        popupState.actionPlaylistId
                    }

                    var resolvedSelectedGroupId = fragment.selectedGroupId
                    // Any non-positive selection is normalised to -1; for example, 0 becomes -1.
                    if (resolvedSelectedGroupId <= 0L) resolvedSelectedGroupId = -1L
                    // The context counts as a custom group only when the fragment's customGroup
                    // flag is set and a positive group is selected.
                    val resolvedCustomGroup = if (fragment.customGroup) resolvedSelectedGroupId > 0L else false
                    val resolvedGroupId = if (resolvedCustomGroup) {
                        resolvedSelectedGroupId
                    } else {
                        // Outside a custom group, the popup's actualGroupId wins unless it is -1.
                        // For example, selected 5 with actualGroupId 12 gives 12; with
                        // actualGroupId -1 it gives 5.
                        if (popupState.actualGroupId == -1L) resolvedSelectedGroupId else popupState.actualGroupId
                    }
                    val groupPlaylistId = fragment.resolvePlaylistId2(resolvedGroupId, resolvedPlaylistId)
                    val intent = Intent(fragment.requireContext(), VideoPlayerActivity_TV::class.java)
                    intent.putExtra("programTitle", schedule?.displayTitle?.toString() ?: "")
                    intent.putExtra("description", programDetails?.description ?: "")
                    intent.putExtra("startTime", schedule?.startsAtMillis ?: 0L)
                    intent.putExtra("endTime", schedule?.endsAtMillis ?: 0L)
                    intent.putExtra("channelLogo", schedule?.channelLogoUrl)
                    intent.putExtra("videoUrl", videoUrl)
                    // The name comes from the channel entity, else from the row's channel_name
                    // view, else from the unknown-channel string.
                    val channelNameForIntent: CharSequence = channel?.displayName ?: itemView.findViewById<TextView>(R.id.channel_name)?.text ?: fragment.getString(R.string.text_chaine_inconnue)
                    intent.putExtra("channelName", channelNameForIntent)
                    intent.putExtra("filmName", schedule?.displayTitle?.toString() ?: "")
                    // Playback always starts fresh at position 0 rather than reusing an existing
                    // player.
                    intent.putExtra("useExistingPlayer", false)
                    intent.putExtra("position", 0L)
                    intent.putExtra("channelId", channelId)
                    intent.putExtra("actualChannelId", popupState.actualChannelId)
                    intent.putExtra("actualGroupId", resolvedGroupId)
                    intent.putExtra("currentGroup", popupState.groupName ?: fragment.currentGroupName)
                    // The same custom-group boolean is sent under both isCustomGroupContext and
                    // requestedGroupIsCustom.
                    intent.putExtra("isCustomGroupContext", resolvedCustomGroup)
                    intent.putExtra("requestedGroupId", resolvedSelectedGroupId)
                    intent.putExtra("requestedGroupIsCustom", resolvedCustomGroup)
                    intent.putExtra("userId", resolvedUserId)
                    intent.putExtra("playlistId", resolvedPlaylistId)
                    intent.putExtra("groupPlaylistId", groupPlaylistId)
                    val context = fragment.requireContext()
                    // The workaround applies whenever the device requires it. Otherwise it applies
                    // only if force_surface_workaround is true, and a failure reading that
                    // preference counts as false.
                    val shouldApplySurfaceWorkaround = if (!DeviceSupport.requiresSurfaceWorkaround(context)) {
                        val shouldApplyWorkaround = try {
                            (AppPreferences.getInstance(context).preferences as SharedPreferences).getBoolean("force_surface_workaround", false)
                        } catch (e: Exception) {
                            false
                        }
                        shouldApplyWorkaround
                    } else true
                    // The extra is added only when true, so the player sees it as absent rather
                    // than false in the other case.
                    if (shouldApplySurfaceWorkaround) intent.putExtra("extraSurfaceSwitchWorkaroundActive", true)
                    AppUtils.openExternalPlayer(fragment.requireActivity(), intent, videoUrl)
                }
            }
        } catch (e: Exception) {
            // Failures are logged, not rethrown, so the popup dismissal below still runs.
            Log.e("ChannelPlayLauncher", "Playback launch failed", e)
        }
        fragment.dismissPopups()
    }
}
