/*
 * Suspends for 350 ms, then runs the action; cancelling during the wait skips it.
 */
package app.epg

import kotlinx.coroutines.delay

class DelayedActionCoroutine(private val action: DelayedAction) {
    suspend fun run() {
        delay(350L)

        action.run()
    }
}
