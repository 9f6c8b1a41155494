/*
 * Resolves a channel in one playlist and category by trying several candidate names, one DAO query
 * per name, and stops at the first match.
 */
package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

class ChannelLookupCoroutine2(
   private val names: LinkedHashSet<String>,
   private val fragment: EpgFragment,
   private val playlistId: Long,
   private val categoryId: Long) {
   suspend operator fun invoke(scope: CoroutineScope): ChaineTVEntity? {
      var channel: ChaineTVEntity? = null

      // Names are tried in the set's insertion order, so that order sets priority; an empty set or
      // no match yields null.
      for (name in names) {
         channel = fragment.database.chaineTVDao().findFilteredByIdsAndKey(playlistId, categoryId, name)
         if (channel != null) {
            break
         }
      }

      return channel
   }
}
