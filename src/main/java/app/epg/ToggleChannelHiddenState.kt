package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment

/** Toggles the hidden state of an EPG channel in the database. Returns true on success. */
internal class ToggleChannelHiddenState(
    private val fragment: EpgFragment,
    private val state: EpgChannelMutationContext,
    private val hidden: Boolean,
) {
    /**
     * Catches Throwable, not just Exception, so any database failure yields false instead of
     * propagating to the caller.
     */
    fun run(): Boolean {
        return try {
            fragment.database.chaineTVDao()
                .updateFlag(state.userId, state.targetItem.entity.id, state.targetItem.entity.playlistId, hidden)
            true
        } catch (e: Throwable) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "toggleEpgChannelHiddenState: erreur lors de la mise à jour", e)
            false
        }
    }
}
