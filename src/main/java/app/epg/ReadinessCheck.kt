package app.epg

import kotlinx.coroutines.Job

/** Attend la fin du job donné, puis renvoie true. */
internal class ReadinessCheck(private val job: Job) {
    suspend fun run(): Boolean {
        // Suspends until the job completes, whether normally, by failure or by cancellation; the
        // result is always true.
        job.join()
        return true
    }
}
