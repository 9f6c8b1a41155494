/*
 * Loads an EPG entry by id through findById2; ids of zero or below return null without a query.
 */
package app.recording

import com.albevo.wave_iptv.EPGEntity

class EpgProgramByIdLoader(
    private val programId: Long,
    private val repository: RecordingManager
) {
    suspend fun load(): EPGEntity? {
        if (programId <= 0L) {
            return null
        }
        return repository.database.epgDao().findById2(programId)
    }
}
