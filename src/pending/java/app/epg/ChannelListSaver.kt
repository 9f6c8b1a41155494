package app.epg

import android.content.Context
import android.text.SpannedString
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import org.threeten.bp.LocalDate as ChannelGroup
import kotlinx.coroutines.CompletableDeferred

/**
 * Convertit les chaînes en entrées, lance la collecte via [EpgBatchLoader], attend la fin
 * de la collecte puis libère le chargeur, y compris en cas d'erreur.
 */
class ChannelListSaver(
    val channels: ArrayList<ChaineTVEntity>,
    val appContext: Context,
    val playlistId: Long,
    val groupId: Long,
    val group: ChannelGroup,
    val sortMode: Int,
    val displayMode: Int,
) {
    suspend fun save() {
        // Nothing is done for an empty list: no database access, no loader, and no release is
        // needed.
        if (channels.isEmpty()) return
        val db = AppDatabase.getInstance(appContext)!!
        val loader = EpgBatchLoader(db)
        val entries = channels.map { channel ->
            val title = channel.displayName.takeIf { it.isNotBlank() } ?: channel.name.orEmpty()
            ChannelEntry(
                EpgRepository.channelKey(channel),
                SpannedString(title),
                channel.logoUrl,
                channel.tvgLogo.orEmpty(),
                channel.tvgId.orEmpty(),
                channel.isActive,
                channel.channelId,
                channel.position,
                channel.playlistId,
            )
        }

        // The insertion order of the resolved entries is kept, and both callbacks fill this one
        // map.
        val resolved = LinkedHashMap<Any?, Any?>()
        val done = CompletableDeferred<Unit>()
        val job = loader.collectResolved(
            playlistId, groupId, group, entries, entries, sortMode,
            displayMode, true, MapCallback(resolved, 0), DeferredMapCallback(done, resolved, 0),
        )
        // Completing `done` when the job ends means await returns even if the callback never
        // signals.
        job.invokeOnCompletion { done.complete(Unit) }
        try {
            done.await()
        } catch (e: Throwable) {
            job.join()
            loader.release()
            throw e
        }
        job.join()
        loader.release()
    }
}
