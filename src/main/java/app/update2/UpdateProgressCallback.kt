package app.update2

import android.util.Log

// Callbacks pour les événements de mise à jour
internal class UpdateProgressCallback(
    private val repository: UpdateRepository
) {
    // Callback pour la progression des mises à jour
    fun onProgressUpdate(progress: Int, status: String) {
        Log.d("UpdateRepository", "=== CALLBACK REÇU: onProgressUpdate ===")
        Log.d("UpdateRepository", "Status: $status, Progress: $progress")
        Log.d("UpdateRepository", "Thread: ${Thread.currentThread().name}")
        repository.handleProgressUpdate(progress, status)
    }

    // Callback pour la fin des mises à jour
    fun onUpdateComplete(message: String, success: Boolean) {
        Log.d("UpdateRepository", "=== CALLBACK REÇU: onUpdateComplete ===")
        Log.d("UpdateRepository", "Success: $success, Message: $message")
        Log.d("UpdateRepository", "Thread: ${Thread.currentThread().name}")
        repository.launchUpdateJob(message, success)
    }
}
