/*
 * Menu callback whose kind picks one of three actions on an EpgFragment. Kind 0 records the anchor
 * view and drawer state, then opens playlist management. Kind 1 captures what should resume on
 * return, then opens settings. Any other kind clears the channel popup and returns focus to the
 * anchor. The four resume fields are set together or cleared together on every path.
 */
package app.epg

import android.content.Intent
import android.view.View
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.PlaylistManagementActivity
import com.albevo.wave_iptv.SettingsActivity

internal class EpgMenuAction(
    private val kind: Int,
    private val anchorView: View,
    private val fragment: EpgFragment
) : () -> Unit {
    override fun invoke() {
        val epgFragment = fragment
        val view = anchorView
        if (kind != 0) {
            if (kind != 1) {
                epgFragment.channelPopup = null
                view.requestFocus()
            } else {
                // With no active playback there is nothing to resume, so the pending resume state
                // is cleared.
                if (!epgFragment.isPlaybackActive()) {
                    epgFragment.hasPendingResume = false
                    epgFragment.resumeStreamUrl = null
                    epgFragment.currentProgram2 = null
                    epgFragment.currentPlaylistUrl = null
                } else {
                    // The first of the three entries that has a video URL wins; an empty string is
                    // then treated as having no URL.
                    val channelTitle = sequenceOf<ProgramGuideSchedule?>(
                        epgFragment.currentProgram,
                        epgFragment.selectedSchedule,
                        epgFragment.currentChannel
                    )
                        .mapNotNull(scheduleVideoUrl)
                        .firstOrNull()
                    var urlToResume = channelTitle?.takeIf { it.length != 0 }
                    if (urlToResume == null) {
                        // Fallback: the fragment's current channel id is used as the URL as it is,
                        // unless it is a timeshift URL.
                        urlToResume = epgFragment.currentChannelId2
                        if (urlToResume != null) {
                            // A timeshift URL is replaced by the plain URL of a displayed channel
                            // that shares its stream id. If no stream id is found or no channel
                            // matches, nothing is resumed.
                            if (EpgFragment.isTimeshiftUrl(urlToResume)) {
                                val streamId2 = EpgFragment.extractStreamId(urlToResume)
                                // Matches by id, tvg id or the stream id embedded in the channel URL
                                val custom = if (streamId2 != null) {
                                    epgFragment.displayedChannels.firstOrNull { entry ->
                                        val channel = entry as SimpleChannel
                                        val resolvedVideoUrl = channel.videoUrl
                                        channel.channelId == streamId2 || channel.tvgId == streamId2 ||
                                            (resolvedVideoUrl != null && !resolvedVideoUrl.isBlank() &&
                                                EpgFragment.extractStreamId(resolvedVideoUrl) == streamId2)
                                    }
                                } else null
                                if (custom != null) {
                                    urlToResume = (custom as SimpleChannel).videoUrl
                                } else {
                                    urlToResume = null
                                }
                            }
                        } else {
                            urlToResume = null
                        }
                    }

                    if (urlToResume != null && !urlToResume.isBlank()) {
                        val currentProgram = epgFragment.currentProgram
                            ?: epgFragment.selectedSchedule
                            ?: epgFragment.currentChannel
                        // The channel key falls back to ChannelCache's last selected channel id,
                        // and becomes null if the cache throws.
                        val resolvedGroupKey = epgFragment.resolveChannelKey(currentProgram)
                        val resolvedGroupKey2 = resolvedGroupKey ?: run {
                            try {
                                ChannelCache.getLastSelectedChannelId()
                            } catch (e: Exception) {
                                null
                            }
                        }
                        epgFragment.hasPendingResume = true
                        epgFragment.resumeStreamUrl = urlToResume
                        epgFragment.currentProgram2 = currentProgram
                        epgFragment.currentPlaylistUrl = resolvedGroupKey2
                    } else {
                        epgFragment.hasPendingResume = false
                        epgFragment.resumeStreamUrl = null
                        epgFragment.currentProgram2 = null
                        epgFragment.currentPlaylistUrl = null
                    }
                }
                epgFragment.prepareForSettings()
                // The anchor's id becomes the pending group id. Unless it is View.NO_ID (-1), it
                // is also stored as pageSize.
                epgFragment.setPendingGroupId(view.getId())
                if (view.getId() != -1) {
                    epgFragment.pageSize = view.getId()
                }
                epgFragment.startActivity(Intent(epgFragment.requireContext(), SettingsActivity::class.java))
            }
        } else {
            // The anchor view and the current menu visibility are saved before playlist management
            // opens.
            epgFragment.emptyView = view
            epgFragment.drawerOpened = epgFragment.isMenuVisible
            epgFragment.setPendingGroupId(view.getId())
            epgFragment.startActivity(Intent(epgFragment.requireContext(), PlaylistManagementActivity::class.java))
        }
    }
}
