package app.epg

/** A suspend task that intentionally does nothing. */
internal class NoOpSuspendTask {
    /**
     * Callers can pass this where a suspend step is required but no work is wanted.
     */
    suspend fun run() {}
}
