/*
 * Holds the locals of a suspended onScheduleClicked run and re-enters that method when resumed.
 * The suppressions let it extend the library's internal ContinuationImpl and read Result.value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg

import kotlin.jvm.internal.Ref

/**
 * Continuation that holds the suspended state of [com.albevo.wave_iptv.EpgFragment.onScheduleClicked].
 */
internal class EpgFragmentLoadContinuation(
    private val host: com.albevo.wave_iptv.EpgFragment,
    completion: kotlin.coroutines.Continuation<kotlin.Any?>?
) : kotlin.coroutines.jvm.internal.ContinuationImpl(completion) {
    var fragment: com.albevo.wave_iptv.EpgFragment? = null
    var schedule: ProgramGuideSchedule? = null
    var previousSchedule: ProgramGuideSchedule? = null
    var groupRef: Ref.ObjectRef<*>? = null
    var channelName: kotlin.String? = null
    var step: kotlin.Int = 0
    var result: kotlin.Any? = null
    var flags: kotlin.Int = 0
    override fun invokeSuspend(result: kotlin.Result<kotlin.Any?>): kotlin.Any? {
        this.result = result.value
        // Sets the top bit of flags before passing this continuation, with the stored result, back
        // into onScheduleClicked.
        this.flags = this.flags or kotlin.Int.MIN_VALUE
        return com.albevo.wave_iptv.EpgFragment.onScheduleClicked(host, null, this)
    }
}
