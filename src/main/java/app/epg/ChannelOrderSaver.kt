/*
 * Saves a reordered channel list for one group. Each channel's list index is written as its
 * position in one database transaction and copied onto the in-memory entity. The favorites group
 * is then synced. Success or failure is then passed to SaveChannelOrderAction on the main
 * dispatcher.
 */
package app.epg

import android.util.Log
import app.remotesync.SyncManager
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine de persistance du nouvel ordre des chaînes.
 */
internal class ChannelOrderSaver(
    private val fragment: EpgFragment,
    private val state: EpgChannelReorderState,
    private val channels: List<EpgChannelMutationItem>,
) {
    suspend fun save() {
        var transactionSuccess = true
        try {
            fragment.database.runInTransaction {
                // The list index becomes the stored position, so the first channel gets 0 and the
                // third gets 2.
                channels.forEachIndexed { index, channel ->
                    fragment.database.groupDao()
                        .updateChannelPositionInGroup(state.context.groupId, channel.entity.channelId.toLong(), index)
                    channel.entity.position = index.toLong()
                }
            }

            // requireContext throws on a detached fragment, so isAdded is checked first.
            if (state.context.type == GroupType.FAVORITES_GROUP && fragment.isAdded) {
                SyncManager.getInstance(fragment.requireContext().applicationContext).sync()
            }
        } catch (e: Throwable) {
            // A sync error after the commit also lands here, so the flag is false even though the
            // new positions were written.
            transactionSuccess = false
            Log.e(
                "com.albevo.wave_iptv.EpgFragment",
                "confirmEpgChannelReorder: erreur lors de la sauvegarde",
                e
            )
        }

        withContext(Dispatchers.Main) {
            SaveChannelOrderAction(fragment, transactionSuccess, channels, state).execute()
        }
    }
}
