/*
 * Renames a group through the group DAO and turns any exception into a false result. The outcome
 * and new name then go to RenameGroupLambda on the main thread.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GroupRenamer(
    private val fragment: EpgFragment,
    private val groupId: Long,
    private val newName: String,
) {

    suspend fun run() {
        // A failure is logged and not rethrown, so the result lambda runs in both cases.
        val success = try {
            val dao = fragment.database.groupDao()
            dao.renameGroup(groupId, newName)
            true
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "renameIntegratedMenuGroup: erreur lors du renommage", e)
            false
        }

        withContext(Dispatchers.Main) { RenameGroupLambda(fragment, groupId, success, newName).invoke() }
    }
}
