/*
 * Wraps each channel in an EpgFragment.SimpleChannel and starts one EpgBatchLoader run over that
 * list with this saver's playlist, group and mode settings. save then suspends until a single
 * CompletableDeferred is completed, either by the loader's finish callback or by the job ending.
 * Only after that does it join the job and cancel the loader. Each batch the loader hands back is
 * merged into a local map.
 */
package app.epg

import android.content.Context
import android.text.SpannedString
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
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
    /**
     * Returns at once for an empty list, so no database instance or loader is created.
     */
    suspend fun save() {
        if (channels.isEmpty()) return
        // The !! throws a NullPointerException if getInstance returns null.
        val db = AppDatabase.getInstance(appContext)!!
        val loader = EpgBatchLoader(db)
        val entries = channels.map { channel ->
            val title = channel.displayName.takeIf { it.isNotBlank() } ?: channel.name.orEmpty()
            EpgFragment.SimpleChannel(
                id = EpgRepository.channelKey(channel),
                name = SpannedString(title),
                logoUrl = channel.logoUrl,
                videoUrl = channel.streamUrl,
                tvgId = channel.tvgId.orEmpty(),
                channelId = channel.channelId.toString(),
            )
        }

        val resolved = LinkedHashMap<Any?, Any?>()
        val done = CompletableDeferred<Unit>()
        val job = loader.start(
            playlistId, groupId, group, entries, entries, sortMode,
            displayMode, true, { batch -> resolved.putAll(batch) }, { done.complete(Unit) },
        )
        // Completing an already completed deferred has no effect, so whichever signal comes first
        // wins. This guard keeps await from hanging if the job ends without calling the finish
        // callback.
        job.invokeOnCompletion { done.complete(Unit) }
        try {
            done.await()
        } catch (e: Throwable) {
            // Catching Throwable also covers cancellation of the caller. The loader is cancelled
            // in finally, so it is cancelled even if join throws, and the original error is
            // rethrown.
            try {
                job.join()
            } finally {
                loader.cancel()
            }
            throw e
        }
        // The done signal can arrive before the job has finished, so the job is joined before the
        // loader is cancelled.
        job.join()
        loader.cancel()
    }
}
