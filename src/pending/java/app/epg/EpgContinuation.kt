/*
 * Continuation that, when resumed, calls the fragment's loadEpgForChannels again with itself as
 * the continuation; its mutable fields are public so that call can read and write them.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.epg

import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate
import kotlin.coroutines.jvm.internal.ContinuationImpl

class EpgContinuation(private val fragment: EpgFragment, completion: ContinuationImpl) :
   ContinuationImpl(completion) {
   var targetFragment: EpgFragment? = null

   var channelGroup: LocalDate? = null

   var epgPage: EpgBatchLoader? = null

   var channelsByGroup: LinkedHashMap<*, *>? = null

   var iterator: Iterator<*>? = null

   var offset: Long = 0

   var loadedCount: Int = 0

   var index: Int = 0
   var result: Any? = null
   var stateFlags: Int = 0

   public override fun invokeSuspend(`$result`: Result<Any?>): Any? {
      this.result = `$result`.value
      // Sets the sign bit of stateFlags before re-entry and leaves the lower bits unchanged.
      this.stateFlags = this.stateFlags or Int.MIN_VALUE
      return fragment.loadEpgForChannels(0L, null, null, 0L, 0, this)
   }
}
