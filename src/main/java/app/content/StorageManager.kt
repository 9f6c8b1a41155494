/*
 * Measures and frees the app's on-device storage: the database files, caches, temporary backup and
 * restore folders, EPG cache entries, downloaded APKs, recording folders and theme folders. It
 * also deletes or soft-deletes a user's playlist-related rows with raw SQL on a database handle
 * supplied by the caller. For multi-step content-management operations it builds OperationState
 * progress snapshots that callers pass to their onProgress callbacks. Services are created lazily
 * by ServiceFactory and cast to their concrete types by the getters. Folder lookups on external
 * volumes are de-duplicated by canonical path, so the same folder is never counted twice.
 */
package app.content

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.util.Log
import app.recording.RecordingStatusChecks
import com.bumptech.glide.Glide
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.PlaylistEntity
import app.recording.RecordingManager
import app.contentmanagement.state.OperationState
import app.contentmanagement.state.OperationStepState
import androidx.sqlite.db.SupportSQLiteDatabase as SqlDatabase
import app.util.AppUtils
import app.util.SearchIndexManager
import java.io.File
import java.util.Locale
import kotlin.math.roundToInt

class StorageManager(context: Context) {
    /**
     * The application context is stored, so keeping this object alive does not hold on to a
     * caller's Activity.
     */
    @JvmField
    val appContext: Context = context.applicationContext
    /**
     * Each store is built on first access by ServiceFactory with its own index. The getters below
     * cast the value, so a factory that returns another type fails there with ClassCastException.
     */
    @JvmField
    val database: Lazy<Any?> = lazy(ServiceFactory(this, 0))
    @JvmField
    val cacheStore: Lazy<Any?> = lazy(ServiceFactory(this, 4))
    @JvmField
    val playlistStore: Lazy<Any?> = lazy(ServiceFactory(this, 1))
    @JvmField
    val recordingStore: Lazy<Any?> = lazy(ServiceFactory(this, 2))
    @JvmField
    val settingsStore: Lazy<Any?> = lazy(ServiceFactory(this, 3))

    fun getDatabase(): AppDatabase {
        return database.value as AppDatabase
    }

    fun getPlaylistStore(): ContentPolicyRepository {
        return playlistStore.value as ContentPolicyRepository
    }

    fun getRecordingStore(): RecordingManager {
        return recordingStore.value as RecordingManager
    }

    fun getSettingsStore(): SearchIndexManager {
        return settingsStore.value as SearchIndexManager
    }

    // Temporary files plus managed backups, downloaded APKs, recordings and themes.
    fun computeStorageUsage(): Long {
        var total = tempSize()
        val backupDirs = AppUtils.listManagedBackupDirectories(appContext)
        backupDirs.forEach { dir -> total += directorySize(dir) }
        // findApkFiles returns plain files; directorySize returns a file's length directly.
        // findRecordingDirs may create its Downloads folders as a side effect of this size query.
        findApkFiles().forEach { file -> total += directorySize(file) }
        findRecordingDirs().forEach { dir -> total += directorySize(dir) }
        findThemeDirs().forEach { dir -> total += directorySize(dir) }
        return total
    }

    /**
     * Clears content hashes, orphaned episode history and EPG channel mappings and overrides for
     * one user's playlist.
     */
    fun deleteUserPlaylistData(db: SqlDatabase, userId: Long, playlistId: Long) {
        getDatabase().contentHashDao().deleteForPlaylist(playlistId, userId)
        // Removes only episode history whose contentId has no matching episode left in this user's
        // playlist. The result therefore depends on the episodes table at the moment of the call.
        db.execSQL(
            "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'EPISODE' AND contentId NOT IN (SELECT id FROM episodes WHERE userId = ? AND playlistId = ?)",
            arrayOf<Any?>(userId, playlistId, userId, playlistId)
        )
        getDatabase().epgManualChannelMapDao().deleteForUser(playlistId, userId)
        getDatabase().epgChannelSourceOverrideDao().deleteForPlaylist(playlistId, userId)
        getDatabase().epgChannelSourceOverrideDao().deleteForUser(userId, playlistId)
    }

    /**
     * Removes one group type of a playlist, together with that user's visibility and lock rows for
     * it.
     */
    fun deleteGroupData(db: SqlDatabase, userId: Long, playlistId: Long, type: String) {
        db.execSQL(
            "DELETE FROM group_visibility WHERE userId = ? AND groupId IN (SELECT id FROM groups WHERE playlistId = ? AND type = ?)",
            arrayOf<Any?>(userId, playlistId, type)
        )
        db.execSQL(
            "DELETE FROM group_locks WHERE userId = ? AND playlistId = ? AND groupId IN (SELECT id FROM groups WHERE playlistId = ? AND type = ?)",
            arrayOf<Any?>(userId, playlistId, playlistId, type)
        )
        // Must run last: the two deletes above find their rows through a subquery on groups, and
        // would match nothing once these rows are gone. Unlike those deletes, this one is not
        // filtered by user.
        db.execSQL("DELETE FROM groups WHERE playlistId = ? AND type = ?", arrayOf<Any?>(playlistId, type))
    }

    /**
     * Soft-deletes history: rows stay, but they are flagged deleted and dirty with a fresh
     * updatedAt. An empty type list returns without touching the table.
     */
    fun markHistoryDeleted(db: SqlDatabase, userId: Long, playlistId: Long, contentTypes: List<String>) {
        if (contentTypes.isEmpty()) return
        // One placeholder per type, so ["MOVIE","SERIES"] gives "?,?" and args [now, userId,
        // playlistId, "MOVIE", "SERIES"]. The argument order must match the order of the ? marks
        // in the SQL.
        val typePlaceholders = contentTypes.joinToString(",") { "?" }
        val args = mutableListOf<Any?>(System.currentTimeMillis(), userId, playlistId)
        args.addAll(contentTypes)
        db.execSQL(
            "UPDATE watch_history SET isDeleted = 1, dirty = 1, updatedAt = ? WHERE userId = ? AND playlistId = ? AND contentType IN ($typePlaceholders)",
            args.toTypedArray()
        )
    }

    /**
     * Unlike markHistoryDeleted, these rows are removed outright, and no timestamp argument is
     * bound.
     */
    fun deleteContinueWatching(db: SqlDatabase, userId: Long, playlistId: Long, contentTypes: List<String>) {
        if (contentTypes.isEmpty()) return
        val typePlaceholders = contentTypes.joinToString(",") { "?" }
        val args = mutableListOf<Any?>(userId, playlistId)
        args.addAll(contentTypes)
        db.execSQL(
            "DELETE FROM continue_watching WHERE userId = ? AND playlistId = ? AND contentType IN ($typePlaceholders)",
            args.toTypedArray()
        )
    }

    /**
     * Returns one "themes" path per mounted external files volume without checking that it exists;
     * directorySize treats a missing path as 0.
     */
    fun findThemeDirs(): ArrayList<File> {
        return appContext.getExternalFilesDirs(null)
            .orEmpty()
            .filterNotNull()
            .mapTo(ArrayList<File>()) { File(it, "themes") }
    }

    /**
     * Covers the same paths that clearTempDirs deletes: backup_tmp, restore_tmp and top-level
     * cache entries with an EPG prefix. A missing cache dir yields 0.
     */
    fun tempSize(): Long {
        val cacheDir = appContext.cacheDir ?: return 0L
        var total = directorySize(File(cacheDir, "backup_tmp")) +
            directorySize(File(cacheDir, "restore_tmp"))
        cacheDir.listFiles()?.forEach { file ->
            val name = file.name.lowercase(Locale.ROOT)
            if (name.startsWith("epg_") || name.startsWith("epg_cache_") || name.startsWith("iptv_org_epg_")) {
                total += directorySize(file)
            }
        }
        return total
    }

    fun clearEpgCache() {
        val context = appContext
        // Every top-level cache entry with an EPG prefix is removed, whether it is a file or a
        // folder.
        deleteRecursively(File(context.cacheDir, "epg_cache"))
        context.cacheDir?.listFiles()?.forEach { entry ->
            val name = entry.name.lowercase(Locale.ROOT)
            if (name.startsWith("epg_") || name.startsWith("epg_cache_") || name.startsWith("iptv_org_epg_")) {
                deleteRecursively(entry)
            }
        }
    }

    /**
     * Reads the provider's reported size for a content Uri. A null cursor, an empty cursor, a null
     * size column or any thrown exception all give 0, so 0 cannot be told apart from an empty
     * file.
     */
    fun queryFileSize(uri: Uri): Long {
        return runCatching {
            appContext.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)
                ?.use { if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else 0L }
        }.getOrDefault(0L) ?: 0L
    }

    /**
     * Reports three progress points within the current step: 25, 70 and 100.
     */
    fun compactDatabase(title: String, labels: List<String>, onProgress: (OperationState) -> Unit, stepIndex: Int) {
        val message1 = appContext.getString(R.string.content_management_progress_database_compacting)
        onProgress(buildProgress(title, message1, labels, stepIndex, 25))
        // A TRUNCATE checkpoint moves the WAL contents into the main file and empties the -wal
        // file before VACUUM rebuilds it. Failures of either statement are swallowed, so the final
        // update reports done anyway.
        runCatching { getDatabase().openHelper.writableDatabase.execSQL("PRAGMA wal_checkpoint(TRUNCATE)") }
        val message2 = appContext.getString(R.string.content_management_progress_database_compacting)
        onProgress(buildProgress(title, message2, labels, stepIndex, 70))
        runCatching { getDatabase().openHelper.writableDatabase.execSQL("VACUUM") }
        val message3 = appContext.getString(R.string.content_management_progress_database_compacting_done)
        onProgress(buildProgress(title, message3, labels, stepIndex, 100))
    }

    /**
     * Mirrors tempSize, so after this call tempSize falls to whatever could not be deleted.
     */
    fun clearTempDirs() {
        val context = appContext
        deleteRecursively(File(context.cacheDir, "backup_tmp"))
        deleteRecursively(File(context.cacheDir, "restore_tmp"))
        clearEpgCache()
    }

    /**
     * Counts the main file plus its -wal and -shm companions; a missing file adds 0.
     */
    fun databaseSize(): Long {
        val dbPath = appContext.getDatabasePath("iptv_database")
        val paths = sequenceOf(
            dbPath,
            File("${dbPath.absolutePath}-wal"),
            File("${dbPath.absolutePath}-shm")
        )
        return paths.sumOf { file -> if (file.exists()) file.length() else 0L }
    }

    fun cacheSize(): Long {
        val context = appContext
        // The internal cache minus the temp portion, so bytes reported by computeStorageUsage are
        // not counted twice. Example: a 10 MB cache with 3 MB of temp gives 7 MB. The floor at 0
        // covers files changing between the two walks.
        var total = (directorySize(context.cacheDir) - tempSize()).coerceAtLeast(0L)
        val internalCache = context.cacheDir?.canonicalPathOrAbsolute()
        context.externalCacheDirs.orEmpty().filterNotNull().forEach { file ->
            val canonical = file.canonicalPathOrAbsolute()
            // Skips an external cache that resolves to the same canonical path as the internal
            // cache, so it is not counted twice.
            if (internalCache == null || canonical != internalCache) {
                total += directorySize(file)
            }
        }
        return total
    }

    fun clearAllCaches() {
        val context = appContext
        // Unlike clearTempDirs, this empties the entire cache folder, temp and EPG entries
        // included.
        context.cacheDir?.listFiles()?.forEach { deleteRecursively(it) }
        context.externalCacheDirs.orEmpty().filterNotNull().forEach { deleteRecursively(it) }
        // Glide requires clearDiskCache to run off the main thread. runCatching keeps a failure
        // here from surfacing after the file deletes have already been done.
        runCatching {
            Glide.get(context).clearDiskCache()
        }
    }

    /**
     * Deletes the playlist owner's recordings one by one, reporting progress per item. With
     * includeAll false, only recordings whose status passes RecordingStatusChecks.isFinished are
     * deleted.
     */
    suspend fun deleteRecordings(
        playlistId: Long,
        includeAll: Boolean,
        labelRes: Int,
        onProgress: (OperationState) -> Unit,
        labels: ArrayList<String>?,
        stepIndex: Int?
    ) {
        val context = appContext
        // Throws for an invalid or unknown playlist before any progress is reported.
        val playlist = requirePlaylist(playlistId)
        val rows = getDatabase().recordingDao().listForUser(playlist.userOwnerId, playlistId)
        val targets = rows.filter { includeAll || RecordingStatusChecks.isFinished(it.status) }
        val safeLabels = labels ?: listOf(context.getString(R.string.content_management_step_recordings))
        val safeIndex = stepIndex ?: 0
        if (targets.isEmpty()) {
            onProgress(
                buildProgress(
                    context.getString(labelRes),
                    context.getString(R.string.content_management_progress_recordings_done),
                    safeLabels,
                    safeIndex,
                    100
                )
            )
            return
        }
        targets.forEachIndexed { index, item ->
            val percent = (index.toFloat() / targets.size * 100f).roundToInt()
            onProgress(
                buildProgress(
                    context.getString(labelRes),
                    context.getString(
                        R.string.content_management_progress_recordings_deleting_format,
                        index + 1,
                        targets.size
                    ),
                    safeLabels,
                    safeIndex,
                    percent
                )
            )
            getRecordingStore().deleteRecording(item.id)
        }
        onProgress(
            buildProgress(
                context.getString(labelRes),
                context.getString(R.string.content_management_progress_recordings_done),
                safeLabels,
                safeIndex,
                100
            )
        )
    }

    /**
     * Overall percent = (step progress/100 + step index) / step count × 100. Example: 4 labels,
     * step 1 at 50% gives (0.5 + 1) / 4 × 100 = 37.5, rounded to 38. Earlier steps show 100 and
     * done, later steps 0.
     */
    fun buildProgress(title: String, message: String, labels: List<String>, stepIndex: Int, progressPercent: Int): OperationState {
        // With empty labels, lastIndex is -1, so the index clamps to 0, the divisor is forced to 1
        // and the step list is empty.
        val safeStepIndex = stepIndex.coerceIn(0, labels.lastIndex.coerceAtLeast(0))
        val safeProgress = progressPercent.coerceIn(0, 100)
        val steps =
            labels.mapIndexed { index, label ->
                when {
                    index < safeStepIndex -> OperationStepState(label, 100, true)
                    index == safeStepIndex -> OperationStepState(label, safeProgress, safeProgress >= 100)
                    else -> OperationStepState(label, 0, false)
                }
            }
        return OperationState(
            title,
            message,
            (((safeProgress / 100f) + safeStepIndex) / labels.size.coerceAtLeast(1) * 100f).roundToInt().coerceIn(0, 100),
            steps
        )
    }

    fun requirePlaylist(playlistId: Long): PlaylistEntity {
        // Non-positive ids throw IllegalArgumentException; an id with no row throws
        // IllegalStateException through error().
        require(playlistId > 0 && playlistId != -1L)
        return getDatabase().playlistDao().getById(playlistId)
            ?: error("Playlist $playlistId not found")
    }

    /**
     * Looks only at top-level files in each Downloads external files folder and in filesDir. The
     * match ignores case, so "Wave-IPTV-2.apk" matches but "wave-iptv.apk" does not, since a
     * hyphen must follow iptv.
     */
    fun findApkFiles(): ArrayList<File> {
        val results = ArrayList<File>()
        val seen = LinkedHashSet<String>()
        val pattern = Regex("(?i)^wave-iptv-.*\\.(apk|apks|xapk)$")
        val roots = buildList {
            addAll(appContext.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS).orEmpty().filterNotNull())
            add(appContext.filesDir)
        }
        roots.forEach { root ->
            if (root.exists() && root.isDirectory) {
                root.listFiles()?.filter { it.isFile && pattern.matches(it.name) }?.forEach { file ->
                    if (seen.add(file.canonicalPathOrAbsolute())) {
                        results.add(file)
                    }
                }
            }
        }
        return results
    }

    /**
     * First gathers writable live-recording folders under external Downloads, creating them if
     * needed. It then appends other candidate folders, which are not created, de-duplicating by
     * canonical path.
     */
    fun findRecordingDirs(): ArrayList<File> {
        val context = appContext
        val dirs = ArrayList<File>()
        val dirPaths = LinkedHashSet<String>()

        context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)
            .orEmpty()
            .filterNotNull()
            .forEach { root ->
                val dir = File(root, "live-recording")
                // If a folder cannot be created, that volume is skipped.
                if (!dir.exists() && !dir.mkdirs()) return@forEach
                if (dir.canWrite() && dirPaths.add(dir.canonicalPathOrAbsolute())) {
                    dirs.add(dir)
                }
            }

        // The internal fallback is created and added without a canCreate or canWrite check. If
        // mkdirs fails, the path is still returned.
        if (dirs.isEmpty()) {
            val fallback = File(context.filesDir, "live-recording")
            if (!fallback.exists()) fallback.mkdirs()
            dirs.add(fallback)
        }

        val seen = LinkedHashSet<String>()
        val unique = ArrayList<File>()

        dirs.forEach { dir -> addUniqueFile(seen, unique, dir) }

        context.getExternalFilesDirs(null)
            .orEmpty()
            .filterNotNull()
            .map { File(it, "live-recording") }
            .forEach { dir -> addUniqueFile(seen, unique, dir) }

        context.getExternalFilesDirs(Environment.DIRECTORY_MOVIES)
            .orEmpty()
            .filterNotNull()
            .flatMap { root ->
                listOf(File(root, "recordings"), File(root, "recordings/live-tv"))
            }
            .forEach { dir -> addUniqueFile(seen, unique, dir) }

        // Always appended last. When it was already added as the fallback, addUniqueFile drops the
        // duplicate.
        val internal = File(context.filesDir, "live-recording")
        addUniqueFile(seen, unique, internal)

        return unique
    }

    /**
     * The index is items.size taken before the add, so each DeleteStep's index equals its label's
     * position in items. The two lists stay aligned only while entries are added through here.
     */
    fun addMenuEntry(
        items: ArrayList<String>,
        targets: ArrayList<DeleteStep>,
        titleRes: Int,
        message: Int,
        messageProgress: Int,
        action: Function3<*, *, *, *>
    ) {
        val label = appContext.getString(titleRes)
        val index = items.size
        items.add(label)
        targets.add(DeleteStep(label, index, message, messageProgress, action))
    }

    /**
     * Walks the tree recursively. A missing or null path gives 0, and a folder whose listFiles
     * returns null (for example, unreadable) adds nothing.
     */
    fun directorySize(file: File?): Long {
        if (file == null || !file.exists()) return 0L
        if (file.isFile) return file.length()
        var total = 0L
        file.listFiles()?.forEach { child ->
            total += directorySize(child)
        }
        return total
    }

    fun deleteRecursively(file: File?) {
        if (file == null || !file.exists()) return
        // Children are deleted first because File.delete fails on a non-empty folder.
        if (file.isDirectory) {
            file.listFiles()?.forEach { child ->
                deleteRecursively(child)
            }
        }
        // A failed delete is only scheduled for deleteOnExit, so the file may still exist when
        // this call returns.
        if (!file.delete()) {
            file.deleteOnExit()
        }
    }

    fun logStorageBreakdown(stage: String) {
        val context = appContext
        // Any exception in the breakdown is caught and logged as a warning, so this diagnostic
        // never throws to the caller.
        runCatching {
            Log.i(
                "StorageDiag",
                "stage=$stage summary internalDb=${formatSize(databaseSize())} cache=${formatSize(cacheSize())} temp=${formatSize(computeStorageUsage())}"
            )
            logFileInfo(context.filesDir.parentFile, "internal:dataDir")
            logFileInfo(context.filesDir, "internal:filesDir")
            logFileInfo(context.cacheDir, "internal:cacheDir")
            logFileInfo(context.noBackupFilesDir, "internal:noBackup")
            logFileInfo(context.getDatabasePath("iptv_database").parentFile, "internal:dbParent")
            context.getExternalFilesDirs(null).orEmpty().filterNotNull().forEachIndexed { index, dir ->
                logFileInfo(dir, "externalFiles[$index]")
                // Lists at most the 20 largest direct children of each external files folder.
                dir.listFiles()
                    ?.sortedByDescending { file -> directorySize(file) }
                    ?.take(20)
                    ?.forEach { child -> logFileInfo(child, "externalFiles[$index]/${child.name}") }
            }
            context.externalCacheDirs.orEmpty().filterNotNull().forEachIndexed { index, dir ->
                logFileInfo(dir, "externalCache[$index]")
            }
            context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS).orEmpty().filterNotNull().forEachIndexed { index, dir ->
                logFileInfo(dir, "externalDownloads[$index]")
                dir.listFiles()
                    ?.sortedByDescending { file -> directorySize(file) }
                    ?.take(20)
                    ?.forEach { child -> logFileInfo(child, "externalDownloads[$index]/${child.name}") }
            }
        }.onFailure { error ->
            Log.w("StorageDiag", "Unable to compute storage breakdown for stage=$stage", error)
        }
    }

    fun logFileInfo(file: File?, label: String) {
        // A null path is logged as missing instead of being measured.
        if (file == null) {
            Log.i("StorageDiag", "$label missing")
            return
        }
        Log.i(
            "StorageDiag",
            "$label exists=${file.exists()} size=${formatSize(directorySize(file))} path=${file.absolutePath}"
        )
    }

    /**
     * Divides by 1024 until the value is below 1024 or the unit is TB. Example: 1536 gives "1.50
     * KB". Locale.US keeps "." as the decimal separator; 0 or negative input gives "0 B".
     */
    fun formatSize(bytes: Long): String {
        if (bytes <= 0L) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = bytes.toDouble()
        var unitIndex = 0
        while (value >= 1024 && unitIndex < units.lastIndex) {
            value /= 1024.0
            unitIndex++
        }
        return String.format(Locale.US, "%.2f %s", value, units[unitIndex])
    }

    /**
     * The first File seen for a canonical path wins, so the earlier candidate order decides which
     * object is kept.
     */
    fun addUniqueFile(target: LinkedHashSet<String>, list: ArrayList<File>, dir: File) {
        if (target.add(dir.canonicalPathOrAbsolute())) {
            list.add(dir)
        }
    }

    /**
     * canonicalPath can throw IOException, in which case the absolute path is used as the key
     * instead.
     */
    fun File.canonicalPathOrAbsolute(): String =
        runCatching { canonicalPath }.getOrElse { absolutePath }
}
