/*
 * Looks up a group's display name by id and, on the main thread, selects that group in the
 * fragment if its list view still exists.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GroupNameResolver(private val fragment: EpgFragment, private val groupId: Long?) {
   suspend operator fun invoke(scope: CoroutineScope) {
      try {
         // A null id returns at once, with no lookup or logging.
         val groupId = this.groupId ?: return
         val group = this.fragment.database.groupDao().findById(groupId)
         if (group != null) {
            // Only a null custom name falls back here; an empty custom name is used as it is.
            val groupName = group.customName ?: group.originalName

            withContext(Dispatchers.Main) {
               if (fragment.listView != null) {
                  fragment.selectGroup(groupId, groupName)
               }
            }
         } else {
            Log.w(
               "com.albevo.wave_iptv.EpgFragment",
               "onResume: Impossible de trouver les détails pour groupId " + this.groupId + " dans la DB."
            )

            withContext(Dispatchers.Main) { }
         }
      } catch (e: Exception) {
         Log.e(
            "com.albevo.wave_iptv.EpgFragment",
            "onResume: Erreur lors de la récupération du nom du groupe " + this.groupId,
            e
         )

         withContext(Dispatchers.Main) { }
      }
   }
}
