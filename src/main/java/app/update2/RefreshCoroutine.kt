/*
 * Runs one sync pass by delegating to the repository's syncWithService.
 */
package app.update2

internal class RefreshCoroutine(
    private val repository: UpdateRepository
) {
    suspend fun run() {
        repository.syncWithService()
    }
}
