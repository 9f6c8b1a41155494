/*
 * Wraps a plain function so suspending code can call it through invoke().
 */
package app.epg

class SuspendInvokeAction(
    private val function: () -> Unit
) {
    suspend operator fun invoke() {
        function()
    }
}
