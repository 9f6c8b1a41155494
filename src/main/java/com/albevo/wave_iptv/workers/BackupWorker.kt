/*
 * Schedules and runs a periodic worker that copies every entry of the IPTVPrefs preferences into
 * one JSON file, overwriting the previous copy on each run. schedule is the entry point: it either
 * cancels the unique work or enqueues it under WORK_NAME. doWork then records the run time in the
 * same preferences it copied.
 */
package com.albevo.wave_iptv.workers

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import org.json.JSONObject
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Automatic backup: every backup_auto_hours hours writes the IPTVPrefs settings as JSON to
 * files/backups/auto_backup.json and stamps backup_last_at.
 */
class BackupWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        return try {
            val prefs = applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            val json = JSONObject()
            for ((key, value) in prefs.all) {
                json.put(key, value)
            }
            val dir = File(applicationContext.filesDir, "backups").apply { mkdirs() }
            File(dir, "auto_backup.json").writeText(json.toString())
            // The timestamp is written after the file, so it appears in the next backup, not this
            // one. apply saves it asynchronously.
            prefs.edit().putLong("backup_last_at", System.currentTimeMillis()).apply()
            Result.success()
        } catch (e: Exception) {
            // Any failure, including a write error, asks WorkManager to retry later instead of
            // marking the run failed.
            Result.retry()
        }
    }

    companion object {
        const val WORK_NAME = "auto_backup_work"

        /** hours <= 0 cancels the automatic backup; replace swaps an existing schedule for the new one. */
        @JvmStatic
        fun schedule(hours: Long, context: Context, replace: Boolean) {
            val workManager = WorkManager.getInstance(context)
            if (hours <= 0L) {
                workManager.cancelUniqueWork(WORK_NAME)
                return
            }
            val request = PeriodicWorkRequestBuilder<BackupWorker>(hours, TimeUnit.HOURS).build()
            workManager.enqueueUniquePeriodicWork(
                WORK_NAME,
                if (replace) ExistingPeriodicWorkPolicy.UPDATE else ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        }
    }
}
