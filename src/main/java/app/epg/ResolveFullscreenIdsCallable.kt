/*
 * Resolves the channel id and group id used when switching to fullscreen, as a Callable that
 * returns them as a pair. It starts from the values held in the two Refs. With a known channel, it
 * can take the group from that channel's database row. With no channel, it looks the channel up by
 * the schedule's programId. With no active session it returns the Ref values as read, and after
 * any exception it returns the Ref values again.
 */
package app.epg

import android.util.Log
import app.session.SessionManager
import com.albevo.wave_iptv.EpgFragment
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref

internal class ResolveFullscreenIdsCallable(
    private val channelIdRef: Ref.ObjectRef<Int?>,
    private val groupIdRef: Ref.ObjectRef<Long?>,
    private val sessionManager: SessionManager,
    private val useDatabaseLookup: Boolean,
    private val fragment: EpgFragment,
    private val schedule: ProgramGuideSchedule,
) : Callable<Pair<Int?, Long?>> {
    override fun call(): Pair<Int?, Long?> {
        var resolvedChaineId = channelIdRef.element
        var resolvedEpgId = groupIdRef.element

        try {
            val userId = sessionManager.getActiveUserId()
            val playlistId = sessionManager.getActivePlaylistId()


            // A value of -1 means there is no active user or playlist; both key every lookup
            // below, so the ids come back unresolved.
            if (userId == -1L || playlistId == -1L) {
                return Pair(resolvedChaineId, resolvedEpgId)
            }

            // Compléter l'id de groupe depuis la chaîne connue si useDatabaseLookup est vrai
            if (resolvedChaineId != null && useDatabaseLookup) {
                // This runs only when useDatabaseLookup is set; a found row's groupId replaces the
                // incoming group id, while a missing row or null groupId keeps it.
                val channelEntity = fragment.database.chaineTVDao()
                    .findByNumberAndIds(resolvedChaineId, userId, playlistId)
                val epgResId = channelEntity?.groupId
                if (epgResId != null) {
                    resolvedEpgId = epgResId
                }
            }

            // Fallback : recherche via tvgId si channelId est null
            if (resolvedChaineId == null) {
                // The schedule's programId is the guide's channel id (as in resolveScheduleChannel).
                val idString = "${schedule.programId}"


                if (idString.isNotBlank()) {
                    val channelEntity = fragment.database.chaineTVDao()
                        .findByIdsAndKey(userId, playlistId, idString)

                    if (channelEntity != null) {
                        resolvedChaineId = channelEntity.channelId
                        // A positive group id that is already known is kept; only a null or
                        // non-positive one, such as 0, is taken from the found row.
                        if (resolvedEpgId == null || resolvedEpgId <= 0) {
                            resolvedEpgId = channelEntity.groupId
                        }
                    } else {

                        Log.w(
                            "com.albevo.wave_iptv.EpgFragment",
                            "switchToFullscreen: Impossible de trouver l'entité via tvgId/id string: $idString dans la playlist $playlistId"
                        )
                    }
                } else {

                    Log.w("com.albevo.wave_iptv.EpgFragment", "switchToFullscreen: ID du schedule est null")
                }
            }

            return Pair(resolvedChaineId, resolvedEpgId)
        } catch (e: Exception) {

            Log.e("com.albevo.wave_iptv.EpgFragment", "switchToFullscreen: Erreur lors de la récupération des infos de chaîne/groupe", e)
        }

        // This line is reached only after an exception, so any partly resolved ids are dropped in
        // favour of the original Ref values.
        return Pair(channelIdRef.element, groupIdRef.element)
    }
}
