/*
 * Passes the given playlistId and the entry's playlistId, type and contentId to updateGroupEntry,
 * running on the caller's context with no dispatcher switch.
 */
package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

class UpdateGroupEntryAction(
    private val activity: CustomGroupManagementActivity,
    private val playlistId: Long,
    private val entry: ChannelEntry,
) {
    suspend fun run() {
        activity.repository.updateGroupEntry(
            playlistId,
            entry.playlistId,
            entry.type,
            entry.contentId
        )
    }
}
