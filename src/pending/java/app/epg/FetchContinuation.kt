/*
 * Resumes a suspended fragment.loadCandidates call. On resume it stores the result, sets the sign
 * bit of state and calls loadCandidates again, passing itself so the call can read what it saved.
 * currentFragment, title and helper are left for loadCandidates to use; this class touches only
 * result and state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlin.coroutines.jvm.internal.ContinuationImpl

class FetchContinuation(
    @JvmField val fragment: EpgFragment,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    @JvmField
    var currentFragment: EpgFragment? = null
    @JvmField
    var title: String? = null
    @JvmField
    var helper: TimeshiftUtcPayload? = null
    @JvmField
    var result: Any? = null
    @JvmField
    var state: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // The sign bit tells loadCandidates to resume from the saved state.
        this.state = this.state or Int.MIN_VALUE
        return fragment.loadCandidates(null, null, this)
    }
}
