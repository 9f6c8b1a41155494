package app.recording

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.entity.RecordingEntity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Keeps recording rows in the database and removes their files. The database is opened lazily on
 * first use.
 */
class RecordingManager(context: Context) {
    /**
     * Keeps only the application context, so an Activity passed in is not retained.
     */
    internal val appContext = context.applicationContext
    internal val database by lazy { AppDatabase.getInstance(appContext)!! }

    companion object {
        private const val SMB_DELETE_RETRY_COUNT = 5
        private const val SMB_DELETE_RETRY_DELAY_MS = 150L

        /**
         * Marks [recordingId] FAILED with [message] as its reason (the recording service's capture
         * end); [streamUrl] and [fileName] only name the capture in the log. A missing row is left
         * alone.
         */
        @JvmStatic
        fun markRecordingFailed(database: AppDatabase, recordingId: Long, streamUrl: String, message: String,
                                fileName: String?, outputPath: String?) {
            val dao = database.recordingDao()
            val entity = dao.findById(recordingId) ?: return
            val now = System.currentTimeMillis()
            entity.status = "FAILED"
            entity.failureReason = message
            if (!outputPath.isNullOrBlank()) entity.outputPath = outputPath
            entity.completedAt = now
            entity.updatedAt = now
            dao.updateRecording(entity)
            Log.i("RecordingManager", "recordingId=$recordingId failed file=$fileName source=$streamUrl: $message")
        }

        /**
         * Marks [recordingId] COMPLETED: the output file's size becomes its byte count and, for a
         * local file, the file becomes its playback URI when it has none yet.
         */
        @JvmStatic
        fun markRecordingCompleted(database: AppDatabase, recordingId: Long, streamUrl: String,
                                   fileName: String?, outputPath: String?) {
            val dao = database.recordingDao()
            val entity = dao.findById(recordingId) ?: return
            val now = System.currentTimeMillis()
            entity.status = "COMPLETED"
            entity.failureReason = null
            if (!outputPath.isNullOrBlank()) {
                entity.outputPath = outputPath
                val file = File(outputPath)
                if (file.isFile) {
                    entity.bytesRecorded = file.length()
                    if (entity.playbackUri.isNullOrBlank()) entity.playbackUri = Uri.fromFile(file).toString()
                }
            }
            entity.completedAt = now
            entity.updatedAt = now
            dao.updateRecording(entity)
            Log.i("RecordingManager", "recordingId=$recordingId completed file=$fileName source=$streamUrl")
        }
    }

    fun getDatabase(): AppDatabase = database

    private suspend fun scheduleRecording(
        userId: Long,
        playlistId: Long,
        channelName: String,
        url: String
    ) {
        insertRecording(
            userId = userId,
            status = "RECORDING",
            playlistId = playlistId,
            channelName = channelName,
            url = url,
            sourceUrl = null
        )
    }

    /**
     * Deletes the output file first. The playback file is deleted only if it is a separate local
     * file. Any exception is swallowed, so cleanup never fails the caller.
     */
    internal suspend fun cleanupFiles(entity: RecordingEntity) {
        try {
            entity.outputPath?.takeIf { it.isNotBlank() }?.let {
                deleteWithRetries(it, SMB_DELETE_RETRY_COUNT)
            }
            // If there is no playback URI, there is nothing more to delete.
            val uri = entity.playbackUri?.takeIf { it.isNotBlank() } ?: return
            if (uri.startsWith("file://")) {
                val file = Uri.parse(uri).path?.let(::File) ?: return
                // Skips the playback file when its path equals outputPath, because that file was
                // already handled above.
                if (file.exists() && file.path != entity.outputPath && file.path.isNotBlank()) {
                    deleteWithRetries(file.path, SMB_DELETE_RETRY_COUNT)
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Stops at the first successful delete. With 5 attempts there are at most 4 waits of 150 ms,
     * 600 ms in total. Zero or negative attempts do nothing.
     */
    suspend fun deleteWithRetries(path: String, attempts: Int) {
        if (path.isBlank()) return
        repeat(attempts) { attempt ->
            if (deleteRecording(appContext, path)) return
            // No wait follows the final attempt.
            if (attempt < attempts - 1) {
                delay(SMB_DELETE_RETRY_DELAY_MS)
            }
        }
    }

    /**
     * The broadcast is limited to this app's package. A failure to send it is ignored.
     */
    internal fun notifyRecordingsChanged(userId: Long, playlistId: Long, recordingId: Long) {
        runCatching {
            appContext.sendBroadcast(
                Intent("com.albevo.wave_iptv.action.RECORDINGS_CHANGED").apply {
                    setPackage(appContext.packageName)
                    putExtra("extra_user_id", userId)
                    putExtra("extra_playlist_id", playlistId)
                    putExtra("extra_recording_id", recordingId)
                }
            )
        }
    }

    /**
     * Runs the insert on the IO dispatcher. A blank channel name is stored as "Recording".
     */
    suspend fun insertRecording(
        userId: Long,
        status: String,
        playlistId: Long,
        channelName: String,
        url: String?,
        sourceUrl: String?
    ): Unit = withContext(Dispatchers.IO) {
        database.recordingDao().insertRecording(
            RecordingEntity().apply {
                this.userId = userId
                this.playlistId = playlistId
                this.channelName = channelName.ifBlank { "Recording" }
                this.sourceUrl = sourceUrl
                this.status = status
                createdAt = System.currentTimeMillis()
                updatedAt = System.currentTimeMillis()
            }
        )
    }

    /**
     * Re-reads the row every 150 ms while isActive(status) holds and the deadline has not passed.
     * Returns null if the row is missing. On timeout it returns the last row read, which may still
     * be in progress.
     */
    suspend fun awaitRecordingFinished(recordingId: Long, timeoutMs: Long): RecordingEntity? {
        // For example, a start time of 1,000 with timeoutMs 5,000 gives a deadline of 6,000.
        val deadline = System.currentTimeMillis() + timeoutMs
        var current = database.recordingDao().findById(recordingId)
        while (current != null &&
            RecordingStatusChecks.isActive(current.status) &&
            System.currentTimeMillis() < deadline
        ) {
            delay(150L)
            current = database.recordingDao().findById(recordingId)
        }
        return current
    }

    /**
     * Removes one recording: its alarms, its files, then its row; listeners are told it changed.
     */
    suspend fun deleteRecording(recordingId: Long) {
        val entity = database.recordingDao().findById(recordingId) ?: return
        alarms.RecordingAlarmScheduler.cancelRecording(appContext, recordingId)
        cleanupFiles(entity)
        database.recordingDao().deleteRecording(entity)
        notifyRecordingsChanged(entity.userId, entity.playlistId, recordingId)
    }

    /**
     * Stores the download's progress on the row: bytes written so far and where the file lives.
     * The recording is RECORDING from its first stored progress on.
     */
    suspend fun updateRecordingProgress(recordingId: Long, bytes: Long, playbackUri: String?, outputPath: String?): Unit =
        withContext(Dispatchers.IO) {
            val dao = database.recordingDao()
            val entity = dao.findById(recordingId) ?: return@withContext
            val now = System.currentTimeMillis()
            if (entity.status != "RECORDING") {
                entity.status = "RECORDING"
                if (entity.startedAt <= 0L) entity.startedAt = now
            }
            entity.bytesRecorded = bytes
            entity.playbackUri = playbackUri
            entity.outputPath = outputPath
            entity.updatedAt = now
            dao.updateRecording(entity)
        }

    /**
     * Writes a recording's terminal state (COMPLETED, FAILED or CANCELED) with its byte count,
     * output and failure reason, then tells the screens that the recordings changed.
     */
    suspend fun updateRecordingStatus(recordingId: Long, status: String, bytes: Long, playbackUri: String?,
                                      outputPath: String?, failureReason: String?): Unit =
        withContext(Dispatchers.IO) {
            val dao = database.recordingDao()
            val entity = dao.findById(recordingId) ?: return@withContext
            val now = System.currentTimeMillis()
            entity.status = status
            entity.bytesRecorded = bytes
            entity.playbackUri = playbackUri
            entity.outputPath = outputPath
            entity.failureReason = failureReason
            entity.completedAt = now
            entity.updatedAt = now
            dao.updateRecording(entity)
            notifyRecordingsChanged(entity.userId, entity.playlistId, recordingId)
        }

    // --- leaf-epg: cancel and save forms the guide and the editor call ---

    /**
     * Cancels one recording that has not ended: its start and stop alarms and the service's
     * download, then the row becomes CANCELED. False when the row is gone or already ended.
     */
    suspend fun cancelRecording(recordingId: Long): Boolean = withContext(Dispatchers.IO) {
        val dao = database.recordingDao()
        val entity = dao.findById(recordingId) ?: return@withContext false
        if (RecordingStatusChecks.isFinished(entity.status)) return@withContext false
        alarms.RecordingAlarmScheduler.cancelRecording(appContext, recordingId)
        val now = System.currentTimeMillis()
        entity.status = "CANCELED"
        entity.completedAt = now
        entity.updatedAt = now
        dao.updateRecording(entity)
        notifyRecordingsChanged(entity.userId, entity.playlistId, recordingId)
        true
    }

    /**
     * Clears the start and stop timers of [recordingId] and stops its download, then cancels it
     * (see [cancelRecording]); true when the recording was cancelled.
     */
    suspend fun cancelAllTimers(recordingId: Long): Boolean {
        alarms.RecordingAlarmScheduler.cancelRecording(appContext, recordingId)
        return cancelRecording(recordingId)
    }

    /**
     * Stores [draft] as recording [recordingId] (-1 for a new one) and schedules it; the file goes
     * to [destinationUri], or the app's default folder when null.
     */
    suspend fun saveRecording(draft: app.recording.RecordingDraft, recordingId: Long, destinationUri: String? = null): SaveResult =
        RecordingScheduler(draft.copy(recordingId = recordingId), this, destinationUri).schedule()
}
