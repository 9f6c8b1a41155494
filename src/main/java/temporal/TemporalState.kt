package temporal

import app.util.ProgramState

/** The state of a program running from [startMs] (inclusive) to [endMs] (exclusive) at [nowMs]. */
fun temporalStateOf(startMs: Long, endMs: Long, nowMs: Long): ProgramState = when {
    startMs <= 0L || endMs <= startMs -> ProgramState.UNKNOWN
    nowMs >= endMs -> ProgramState.PAST
    nowMs >= startMs -> ProgramState.LIVE
    else -> ProgramState.UPCOMING
}
