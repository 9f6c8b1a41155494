package app.epg

/**
 * Passes the given map to the callback.
 */
suspend fun invokeFunction(fn: (Map<*, *>) -> Unit, params: Map<*, *>) {
    // Runs on the caller's coroutine context; no dispatcher switch.
    fn(params)
}
