/*
 * When run, hands its fixed message to the repository's awaitFinalization.
 */
package app.update2

internal class ReportMessageCoroutine(
    private val repository: UpdateRepository,
    private val message: String
) {
    suspend fun run() {
        repository.awaitFinalization(message)
    }
}
