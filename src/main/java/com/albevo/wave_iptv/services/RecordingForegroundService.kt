/*
 * Runs as a started Android service that copies a recording's live source into its output file
 * while keeping a foreground notification, a partial wake lock and a Wi-Fi lock. Intents drive it:
 * a start action launches one IO coroutine that loads the row and either hands PLANNED rows to
 * startRecordingCoroutine or appends the stream until the scheduled end, a stop request, a
 * two-minute stall or cancellation. A null intent, sent when the system restarts the sticky
 * service, resumes the first unexpired active recording from the database. HLS sources are
 * re-polled every 3 s and each new segment entry is appended once, while other sources are copied
 * byte by byte, with a reconnect 3 s after network-type errors. When the capture ends, the row is
 * marked completed or failed, and stopRecording drops the foreground state and the locks and stops
 * the service. activeRecordingId and stopRequestId are shared between main-thread commands and the
 * IO coroutine.
 */
package com.albevo.wave_iptv.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.RecordingEntity
import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URI
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.recording.RecordingManager
import app.recording.deleteRecording
import app.util.HttpStreams

class RecordingForegroundService : Service() {

    /**
     * SupervisorJob keeps a failing child, such as a conflict-marking coroutine, from cancelling
     * the capture job. Cancelling the scope in onDestroy also makes awaitInteractiveIfNeeded
     * return false, because that method checks scope.isActive.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Only one capture job is tracked. startRecording cancels the previous job before assigning a
     * new one and refuses a different id while one is active.
     */
    private var recordingJob: Job? = null

    /**
     * Set in onCreate, which Android runs before onStartCommand, so the start and stop paths can
     * read it without a null check.
     */
    private lateinit var networkClient: RecordingManager
    /** The recording repository, as the start/resume/conflict coroutines name it. */
    internal val repository: RecordingManager get() = networkClient
    internal lateinit var database: AppDatabase
    /**
     * -1 means no recording is active, and only ids greater than 0 are ever stored. It is volatile
     * because onStartCommand writes it on the main thread while the IO coroutine reads it.
     */
    @Volatile
    private var activeRecordingId: Long = -1L
    /**
     * Stopping is cooperative: the capture loops compare this value with their own id on every
     * pass. Starting a recording and calling stopRecording both reset it to -1.
     */
    @Volatile
    internal var stopRequestId: Long = -1L
    /**
     * Both locks are non-reference-counted, so the repeated acquire guarded by isHeld and the
     * single release in releaseLocks stay balanced.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private var wifiLock: WifiManager.WifiLock? = null

    /**
     * Returning null makes the service start-only: clients cannot bind to it and must send intents
     * instead.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * The channel is created here, before any startForeground call, so the notification's channel
     * exists when the foreground notification is posted.
     */
    override fun onCreate() {
        super.onCreate()
        networkClient = RecordingManager(applicationContext)
        database = AppDatabase.getDatabase(applicationContext)
        createNotificationChannel()
    }

    /**
     * The job is cancelled first and the whole scope last, which also ends any pending
     * markRecordingFailed coroutines.
     */
    override fun onDestroy() {
        recordingJob?.cancel()
        releaseLocks()
        scope.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        when {
            // A START_STICKY restart delivers a null intent, and an intent without an action lands
            // here too. Resuming is skipped while a capture is running.
            intent == null || action == null -> {
                if (recordingJob?.isActive != true) {
                    scope.launch {
                        resumeInterruptedRecordings()
                    }
                }
            }

            action == ACTION_START_RECORDING -> {
                val recordingId = intent.getLongExtra(EXTRA_RECORDING_ID, -1L)
                // Ids of 0 or less are ignored, including the -1 default returned when the extra
                // is missing.
                if (recordingId > 0L) {
                    startRecording(recordingId)
                }
            }

            action == ACTION_STOP_RECORDING -> {
                val recordingId = intent.getLongExtra(EXTRA_RECORDING_ID, -1L)
                if (recordingId > 0L) {
                    Log.i(TAG, "requestStop recordingId=$recordingId")
                    // The flag is set first, so a running loop sees it on its next pass, exits
                    // normally, marks the recording completed and calls stopRecording itself.
                    stopRequestId = recordingId
                    // Direct teardown happens only when no job is running for this id, for example
                    // after the PLANNED branch has returned without calling stopRecording.
                    if (activeRecordingId == recordingId && recordingJob?.isActive != true) {
                        stopRecording()
                    }
                }
            }
        }
        // Makes the system recreate the service after it is killed, which leads to the null-intent
        // resume branch above.
        return START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        // This only logs: nothing is cancelled or released when the task is swiped away.
        if (activeRecordingId > 0L || recordingJob?.isActive == true) {
            Log.w(
                TAG,
                "task removed while recordingId=$activeRecordingId, foreground recorder remains active"
            )
        }
        super.onTaskRemoved(rootIntent)
    }

    internal fun startRecording(recordingId: Long) {
        Log.i(TAG, "startRecordingInternal recordingId=$recordingId")
        // A repeated start for the recording that is already running does nothing.
        if (activeRecordingId == recordingId && recordingJob?.isActive == true) {
            return
        }
        // A second id while another capture runs is marked failed in the background. For example,
        // if 7 is running and 9 arrives, 9 fails with the message below and 7 continues.
        if (recordingJob?.isActive == true && activeRecordingId > 0L && activeRecordingId != recordingId) {
            Log.w(TAG, "rejecting recordingId=$recordingId because recordingId=$activeRecordingId is already active")
            scope.launch {
                try {
                    RecordingManager.markRecordingFailed(
                        database = database,
                        recordingId = recordingId,
                        streamUrl = "",
                        message = "Another recording is already active.",
                        fileName = null,
                        outputPath = null
                    )
                } catch (error: Exception) {
                    Log.e(TAG, "markRecordingFailed failed for conflicting recordingId=$recordingId", error)
                }
            }
            return
        }

        // Cancels a job that is still active after its id was cleared, so two capture jobs never
        // run together.
        recordingJob?.cancel()
        // Clears an earlier stop request so the new loop does not exit on its first check.
        stopRequestId = -1L
        activeRecordingId = recordingId
        // The service enters the foreground synchronously with the "starting" text, before any
        // database or network work is done.
        startForeground(NOTIFICATION_ID, buildNotification(getString(R.string.recording_notification_starting)))
        acquireLocks(recordingId)
        Log.i(TAG, "recordingId=$recordingId start power=${describePowerState()}")
        recordingJob = scope.launch {
            // A database error is handled the same way as a missing row.
            val recording = try {
                database.recordingDao().findById(recordingId)
            } catch (error: Exception) {
                Log.e(TAG, "recordingId=$recordingId unable to load recording", error)
                null
            }
            val outputPath = recording?.outputPath
            // A planned recording has no output yet: startRecordingCoroutine creates it and records the stream.
            if (recording?.status == "PLANNED") {
                app.recording2.startRecordingCoroutine(this@RecordingForegroundService, recordingId)
                return@launch
            }
            // With no row or no output path, the service stops without writing any status.
            if (recording == null || outputPath.isNullOrBlank()) {
                Log.w(TAG, "recordingId=$recordingId has no recording to capture")
                stopRecording()
                return@launch
            }
            val streamUrl = recording.sourceUrl.orEmpty()
            val isHls = streamUrl.contains(".m3u8", ignoreCase = true)
            // Playlist lines are added before they are downloaded. A re-polled sliding playlist
            // therefore appends each segment once, and an entry whose download failed is not tried
            // again.
            val capturedSegments = HashSet<String>()
            // A value of 0 disables the stall check and, on failure, allows an empty local file to
            // be deleted.
            var bytesWritten = 0L
            var lastProgressAt = 0L
            var failure: Exception? = null
            try {
                // Append mode means a resumed recording continues the existing file instead of
                // truncating it.
                FileOutputStream(outputPath, true).use { output ->
                    while (isActive && stopRequestId != recordingId) {
                        // Until the first byte arrives, the stall rule is ignored, so a source
                        // that never delivers keeps retrying until the scheduled end.
                        if (!shouldContinueRecording(
                                recording,
                                bytesWritten == 0L,
                                lastProgressAt,
                                System.currentTimeMillis()
                            )
                        ) {
                            break
                        }
                        if (!awaitInteractiveIfNeeded(recordingId, recording.effectiveEndUtcMillis)) {
                            break
                        }
                        try {
                            if (isHls) {
                                val playlist = downloadText(streamUrl)
                                if (playlist != null) {
                                    for (line in playlist.lineSequence()) {
                                        val entry = line.trim()
                                        if (entry.isEmpty() || entry.startsWith("#") || !capturedSegments.add(entry)) {
                                            continue
                                        }
                                        val copied = appendBinary(URI(streamUrl).resolve(entry).toString(), output)
                                            ?: continue
                                        bytesWritten += copied
                                        lastProgressAt = System.currentTimeMillis()
                                    }
                                }
                                // The next playlist poll happens 3 s after this pass. A failed
                                // playlist download returned null, so it only waits here and never
                                // fails the recording.
                                delay(3000L)
                            } else {
                                // The inner loop ends at end of stream, on stop, on cancellation
                                // or at the scheduled end. After end of stream, the outer loop
                                // reconnects. Stop and end checks only run between reads, which
                                // block for up to the 30 s read timeout.
                                openRecordingStream(streamUrl).use { input ->
                                    val buffer = ByteArray(8192)
                                    while (isActive && stopRequestId != recordingId &&
                                        System.currentTimeMillis() < recording.effectiveEndUtcMillis
                                    ) {
                                        val read = input.read(buffer)
                                        if (read < 0) {
                                            break
                                        }
                                        output.write(buffer, 0, read)
                                        bytesWritten += read
                                        lastProgressAt = System.currentTimeMillis()
                                    }
                                }
                            }
                        } catch (error: CancellationException) {
                            throw error
                        } catch (error: Exception) {
                            // Any other error ends the whole capture and is recorded below as the
                            // failure.
                            if (!isRetriableNetworkError(error)) {
                                throw error
                            }
                            Log.w(TAG, "recordingId=$recordingId connection interrupted, reconnecting", error)
                            delay(3000L)
                        }
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                failure = error
            }
            // A loop that exits normally, at the end time, on stop, on a stall or at the standby
            // deadline, is marked completed even if it wrote nothing.
            if (failure != null) {
                Log.e(TAG, "recordingId=$recordingId capture failed", failure)
                // The file is removed only when it is a local file holding no bytes at all; partial
                // captures, and outputs this check cannot size (content or smb URIs), are kept even on
                // failure.
                if (bytesWritten == 0L && File(outputPath).isFile && File(outputPath).length() == 0L) {
                    deleteOutputFile(outputPath)
                }
                RecordingManager.markRecordingFailed(
                    database = database,
                    recordingId = recordingId,
                    streamUrl = streamUrl,
                    message = failure.message ?: "Recording failed.",
                    fileName = recording.fileName,
                    outputPath = outputPath
                )
            } else {
                RecordingManager.markRecordingCompleted(
                    database = database,
                    recordingId = recordingId,
                    streamUrl = streamUrl,
                    fileName = recording.fileName,
                    outputPath = outputPath
                )
            }
            // Teardown happens only when this job's id is still the active one.
            if (activeRecordingId == recordingId) {
                stopRecording()
            }
        }
    }

    /**
     * Goes through the active rows in DAO order. Rows already past their end are marked completed
     * with their existing file, and the first unexpired row is restarted before the loop stops, so
     * at most one recording is resumed per call.
     */
    private suspend fun resumeInterruptedRecordings() {
        try {
            val recordings = database.recordingDao().getActiveRecordings()
            if (recordings.isEmpty()) {
                Log.i(TAG, "resumeInterruptedRecordings found no active recordings")
                return
            }
            Log.i(TAG, "resumeInterruptedRecordings found ${recordings.size} active recording(s)")
            for (candidate in recordings) {
                if (candidate.effectiveEndUtcMillis <= System.currentTimeMillis()) {
                    RecordingManager.markRecordingCompleted(
                        database = database,
                        recordingId = candidate.id,
                        streamUrl = "",
                        fileName = candidate.fileName,
                        outputPath = candidate.outputPath
                    )
                    continue
                }
                // startRecording calls startForeground and changes service state, so it runs on
                // the main thread, as it does from onStartCommand.
                withContext(Dispatchers.Main) {
                    startRecording(candidate.id)
                }
                break
            }
        } catch (error: Exception) {
            Log.e(TAG, "resumeInterruptedRecordings failed", error)
        }
    }

    /**
     * This does not cancel recordingJob. It is called from inside the job, or from the stop path
     * when no job is running.
     */
    internal fun stopRecording() {
        activeRecordingId = -1L
        stopRequestId = -1L
        releaseLocks()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun createNotificationChannel() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager ?: return
        // IMPORTANCE_LOW makes the channel post without sound.
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            getString(R.string.recording_notification_channel_name),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = getString(R.string.recording_notification_channel_description)
        }
        manager.createNotificationChannel(channel)
    }

    /**
     * Ongoing and only-alert-once, so a notification rebuilt with new text replaces the old one
     * without alerting again.
     */
    internal fun buildNotification(contentText: String): Notification {
        return NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).apply {
            setSmallIcon(R.drawable.app_logo)
            setContentTitle(getString(R.string.recording_notification_title))
            setContentText(contentText)
            setOnlyAlertOnce(true)
            setOngoing(true)
            setCategory(NotificationCompat.CATEGORY_SERVICE)
        }.build()
    }

    /**
     * Each lock is created only when it is not already held. Failures are only logged, so the
     * capture proceeds without that lock.
     */
    private fun acquireLocks(recordingId: Long) {
        val powerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager
        try {
            if (powerManager != null && wakeLock?.isHeld != true) {
                @Suppress("DEPRECATION")
                val lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG).apply {
                    setReferenceCounted(false)
                    acquire()
                }
                wakeLock = lock
                Log.i(TAG, "recordingId=$recordingId wake lock acquired")
            }
        } catch (error: Exception) {
            Log.w(TAG, "recordingId=$recordingId unable to acquire wake lock", error)
        }

        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        try {
            if (wifiManager != null && wifiLock?.isHeld != true) {
                @Suppress("DEPRECATION")
                val lock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, WIFI_LOCK_TAG).apply {
                    setReferenceCounted(false)
                    acquire()
                }
                wifiLock = lock
                Log.i(TAG, "recordingId=$recordingId wifi lock acquired")
            }
        } catch (error: Exception) {
            Log.w(TAG, "recordingId=$recordingId unable to acquire wifi lock", error)
        }
    }

    private fun releaseLocks() {
        // Each release sits in its own runCatching so one failure does not skip the other. The
        // fields are cleared either way, so the next acquireLocks creates fresh locks.
        runCatching {
            if (wifiLock?.isHeld == true) {
                wifiLock?.release()
                Log.i(TAG, "wifi lock released")
            }
        }
        wifiLock = null

        runCatching {
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
                Log.i(TAG, "wake lock released")
            }
        }
        wakeLock = null
    }

    /**
     * Builds a log line. Queries not supported by the running API level report false.
     */
    private fun describePowerState(): String {
        val powerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager
        val interactive = powerManager?.isInteractive == true
        val idleMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && powerManager?.isDeviceIdleMode == true
        val lowPowerStandby = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            powerManager?.isLowPowerStandbyEnabled == true
        val wake = wakeLock?.isHeld == true
        val wifi = wifiLock?.isHeld == true
        return "interactive=$interactive idle=$idleMode lowPowerStandby=$lowPowerStandby wakeLock=$wake wifiLock=$wifi"
    }

    /**
     * True only on API 33 or later, with low power standby enabled and the device not interactive.
     */
    private fun isInLowPowerStandby(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false
        }
        val powerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
        return powerManager.isLowPowerStandbyEnabled && !powerManager.isInteractive
    }

    /**
     * Returns the byte count from copyTo, or null on any error. Bytes copied before a mid-segment
     * error stay in the output but are not counted.
     */
    internal fun appendBinary(url: String, output: OutputStream): Long? {
        return try {
            openRemoteStream(20000, url, false).use { input -> input.copyTo(output) }
        } catch (error: Exception) {
            Log.w(TAG, "appendBinary failed for url=$url", error)
            null
        }
    }

    /**
     * Blank paths are ignored, and any error from deleteRecording is swallowed.
     */
    internal fun deleteOutputFile(path: String?) {
        if (path.isNullOrBlank()) {
            return
        }
        runCatching {
            deleteRecording(applicationContext, path)
        }
    }

    /**
     * Matches exception types, or message fragments in lowercase, at any depth of the cause chain.
     * For example, an IOException whose cause says "Connection reset by peer" counts as retriable.
     */
    private fun isRetriableNetworkError(error: Exception): Boolean {
        // Walk the cause chain looking for connection drops and timeouts.
        var current: Throwable? = error
        while (current != null) {
            if (current is EOFException || current is SocketTimeoutException || current is ConnectException ||
                current is SocketException
            ) {
                return true
            }
            val message = current.message?.lowercase(Locale.ROOT) ?: ""
            if (message.contains("unexpected end of stream") || message.contains("connection reset") ||
                message.contains("connection refused") || message.contains("failed to connect") ||
                message.contains("broken pipe") || message.contains("timeout")
            ) {
                return true
            }
            current = current.cause
        }
        return false
    }

    /**
     * The continuous stream gets a 30 s read timeout, while playlists and segments use 20 s.
     */
    internal fun openRecordingStream(url: String): InputStream {
        return openRemoteStream(30000, url, false)
    }

    /**
     * With progress last seen at 9:50:00 and now at 9:52:01, 121000 ms is more than 120000, so the
     * method returns false and the capture ends as completed. A lastProgressAt of 0 or less counts
     * as no elapsed time.
     */
    private fun shouldContinueRecording(
        recording: RecordingEntity,
        ignoreStall: Boolean,
        lastProgressAt: Long,
        now: Long
    ): Boolean {
        val effectiveEndUtcMillis = recording.effectiveEndUtcMillis
        // Keep going until the scheduled end unless no data arrived for two minutes.
        return now < effectiveEndUtcMillis &&
            (ignoreStall || now - (if (lastProgressAt <= 0L) now else lastProgressAt) <= 120000L)
    }

    /**
     * Polls every 3 s. A false return ends the capture loop normally, so a recording whose
     * deadline passes in standby is marked completed.
     */
    private suspend fun awaitInteractiveIfNeeded(recordingId: Long, deadline: Long): Boolean {
        if (!isInLowPowerStandby()) {
            return true
        }
        // Poll while the device stays in low power standby; give up on stop, cancellation or deadline.
        do {
            if (!scope.isActive || stopRequestId == recordingId || System.currentTimeMillis() >= deadline) {
                return false
            }
            delay(3000L)
        } while (isInLowPowerStandby())
        Log.i(TAG, "recordingId=$recordingId device is interactive again, resuming network capture")
        return true
    }

    /**
     * Reads the whole body into memory as UTF-8 with a 20 s read timeout, and returns null on any
     * error.
     */
    internal fun downloadText(url: String): String? {
        return try {
            openRemoteStream(20000, url, true).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (error: Exception) {
            Log.w(TAG, "downloadText failed for HLS resource", error)
            null
        }
    }

    /**
     * The URL is trimmed, and 15000 is passed with the caller's read timeout to both openers. Only
     * an IOException from the first opener triggers the second one. If the second also fails, its
     * exception carries the first as suppressed.
     */
    private fun openRemoteStream(readTimeoutMs: Int, url: String, textResource: Boolean): InputStream {
        val trimmedUrl = url.trim()
        // Try the HTTP/2 stack first and fall back to the legacy one.
        try {
            return HttpStreams.fetchResponseStream(trimmedUrl, 15000, readTimeoutMs, textResource)
        } catch (http2Error: IOException) {
            Log.w(TAG, "remote stream open via HTTP/2 failed, switching to legacy stack", http2Error)
            try {
                val stream = HttpStreams.openStream(trimmedUrl, 15000, readTimeoutMs, textResource)
                Log.i(TAG, "remote stream open fell back to legacy network stack")
                return stream!!
            } catch (legacyError: IOException) {
                legacyError.addSuppressed(http2Error)
                throw legacyError
            }
        }
    }

    companion object {
        private const val TAG = "RecordingForegroundService"
        private const val ACTION_START_RECORDING = "com.albevo.wave_iptv.action.START_RECORDING_SERVICE"
        private const val ACTION_STOP_RECORDING = "com.albevo.wave_iptv.action.STOP_RECORDING_SERVICE"
        private const val EXTRA_RECORDING_ID = "extra_recording_id"
        private const val NOTIFICATION_CHANNEL_ID = "live_recordings"
        /**
         * The id is non-zero, as startForeground requires, and staying fixed lets each
         * startForeground call replace the same notification.
         */
        private const val NOTIFICATION_ID = 41205
        private const val WAKE_LOCK_TAG = "WaveIPTV:RecordingWakeLock"
        private const val WIFI_LOCK_TAG = "WaveIPTV:RecordingWifiLock"

        /** Asks the running service to stop capturing [recordingId] (the stop action of onStartCommand). */
        @JvmStatic
        fun stopRecording(context: Context, recordingId: Long) {
            val intent = Intent(context, RecordingForegroundService::class.java)
                .setAction(ACTION_STOP_RECORDING)
                .putExtra(EXTRA_RECORDING_ID, recordingId)
            // Any exception from startService, such as a refused background start, is discarded,
            // so the caller gets no signal.
            runCatching { context.startService(intent) }
        }
    }

}
