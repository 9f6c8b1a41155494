/*
 * Starts a background EPG load for a channel group without blanking what is already on screen. It
 * first drops requests whose group and token no longer match the fragment's current entry. It then
 * picks a loading display based on whether favorite entries exist, and passes that same flag to
 * the database load on the IO dispatcher.
 */
package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EpgSilentLoadCoroutine(
   private val fragment: EpgFragment,
   private val token: Long?,
   private val groupId: Long,
   private val channels: ArrayList<*>,
   private val fetchChannelsMs: Long,
   private val timestamp: Long,
   private val callback: LocalDate,
   private val dateRange: Long) {
   operator fun invoke(scope: CoroutineScope) {
      // A stale request only clears the loading flag and changes nothing else in the fragment.
      if (fragment.isDifferentEntry(groupId, token)) {
         fragment.isLoadingEpg = false
      } else {
         val hasExistingContent = fragment.hasFavoriteEntries();
         if (!channels.isEmpty()) {
            fragment.cachedChannelId = token
            fragment.focusTime = groupId
            // When content is present, the state is set to LOADING but the loading UI is cleared,
            // so the existing rows stay visible.
            if (hasExistingContent) {
               EpgFragment.applyDataState(fragment, LoadState2.LOADING)
               fragment.clearLoadingUiIfContentPresent("loadEpgDataSilently:preserveContent")
            } else {
               fragment.showLoadingSuppressed("loadEpgDataSilently:noVisibleContent")
            }
            fragment.logSecondVisit(
               "loadEpgDataSilently:setStateLoading",
               "group=" + groupId + " channels=" + channels.size + " token=" + token + " preserve=" + hasExistingContent + " fetchChannelsMs=" + fetchChannelsMs
               )
               scope.launch(Dispatchers.IO) { fragment.loadEpgDataDb(timestamp, channels, callback, groupId, token, dateRange, hasExistingContent) }
         } else {
            fragment.isLoadingEpg = false
            fragment.logSecondVisit("loadEpgDataSilently:noChannels", "group=" + groupId)
         }
      }
   }
}
