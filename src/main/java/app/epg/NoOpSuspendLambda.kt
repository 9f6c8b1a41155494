/*
 * A suspend action that returns at once without doing anything.
 */
package app.epg

internal class NoOpSuspendLambda {
    suspend fun run() {}
}
