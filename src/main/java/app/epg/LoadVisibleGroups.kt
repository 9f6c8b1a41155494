/*
 * Gathers the playlists of the user given by mediaTypeHandler, keeps those with a visible LIVE
 * group, and passes them with the active playlist id to the fragment on the main thread. Failed
 * DAO reads become empty results instead of escaping load.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.PlaylistEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Charge les playlists qui ont au moins un groupe LIVE visible et les publie sur le thread principal.
 */
class LoadVisibleGroups(
    private val f: EpgFragment,
    private val mediaTypeHandler: Long
) {

    suspend fun load() {
        val activePlaylistId = f.sessionManager.getActivePlaylistId()
        val playlists = try {
            f.database.playlistDao().listByUser(mediaTypeHandler)
        } catch (e: Exception) {
            emptyList()
        }
    
        val result = when {
            playlists.isEmpty() -> emptyList<PlaylistEntity>()
            else -> {
                // If this read fails, the map is empty and each group's own isVisible flag
                // decides.
                val visibilityMap = try {
                    f.groupVisibilityDao.mapVisibility(mediaTypeHandler)
                } catch (e: Exception) {
                    emptyMap<Long, Boolean>()
                }
            
                // A map entry overrides the group's own flag: with map {5: false}, group 5 with
                // isVisible true counts as hidden, while group 7, absent from the map, counts by
                // its own flag.
                playlists.filter { playlist ->
                        playlist != null && try {
                            val groups = f.database.groupDao().listByType(playlist.playlistId, "LIVE")
                            val userGroups = f.database.groupDao().listForUserByType(playlist.playlistId, mediaTypeHandler, "LIVE")

                            // A playlist is kept when at least one of its groups is visible
                            (groups.isNotEmpty() || userGroups.isNotEmpty()) &&
                                    (groups.any { group -> visibilityMap[group.id] ?: group.isVisible } ||
                                            userGroups.any { group -> visibilityMap[group.id] ?: group.isVisible })
                        } catch (e: Exception) {
                            // A failing group query drops only this playlist; the others are still
                            // checked.
                            false
                        }
                    }
                    .takeIf { it.isNotEmpty() }
                    ?.toMutableList()
                    ?: emptyList()
            }
        }
    
        withContext(Dispatchers.Main) {
            f.PublishVisibleGroups(result, activePlaylistId)
        }
    }

}
