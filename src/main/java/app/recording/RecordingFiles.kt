/*
 * Creates destinations for recordings and deletes them again, across an SMB share, a provider
 * document tree, a plain file path and the shared Downloads collection. createRecordingDestination
 * builds the file name and picks the target: an enabled SMB config comes first, then the path from
 * UiModeHelper.findVolumePath, then Downloads when that path is blank or creating there throws.
 * Each creator returns a ContentItem carrying the name, a uri or path string and a
 * FavoriteCallback whose lambdas open an output stream and delete the entry, so callers write and
 * clean up without knowing the backend. deleteRecording picks its branch from the stored string's
 * scheme.
 */
package app.recording

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import app.theme.ThemeStyler
import app.ui.UiModeHelper
import app.util.AppPreferences
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reads the provider's SIZE column; a null cursor, an empty result, a null size or any thrown
 * exception all yield 0, so 0 also means unknown.
 */
internal fun getContentSize(context: Context, uri: Uri): Long {
    return runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else 0L
        } ?: 0L
    }.getOrDefault(0L)
}

@Throws(IOException::class)
internal fun createRecordingAt(
    context: Context,
    target: String,
    fileName: String,
    mimeType: String
): ContentItem {
    val uri = runCatching { Uri.parse(target) }.getOrNull()
    if (uri != null && uri.scheme.equals("content", ignoreCase = true)) {
        val directory = AppPreferences.fromUri(context, uri)
        // All three checks run before createFile, so a revoked or stale tree fails with an
        // IOException, which createRecordingDestination catches to fall back to Downloads.
        if (!directory.exists() || !directory.canWrite() || !directory.isDirectory) {
            throw IOException("Recording destination is not writable")
        }
        // Unlike the File branch, the document exists from this point, before any data is written.
        val created = directory.createFile(mimeType, fileName)
            ?: throw IOException("Unable to create recording file in selected directory")
        return ContentItem(
            fileName,
            created.uri.toString(),
            created.uri.toString(),
            FavoriteCallback(
                created.uri,
                fileName,
                { context.contentResolver.openOutputStream(created.uri) },
                { DocumentsContract.deleteDocument(context.contentResolver, created.uri) }
            )
        )
    }

    // A bare path such as /storage/x parses with a null scheme, fails both scheme checks and is
    // used directly as File(target).
    val directory = if (uri != null && uri.scheme.equals("file", ignoreCase = true)) {
        File(uri.path.orEmpty())
    } else {
        File(target)
    }
    return createRecordingInDirectory(directory, fileName)
}

@Throws(IOException::class)
internal fun createDownloadsRecording(context: Context, fileName: String, mimeType: String): ContentItem {
    // From Android Q the entry goes through MediaStore; older releases write straight into the
    // public Downloads folder.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            put(MediaStore.Downloads.MIME_TYPE, mimeType)
            put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            // The entry stays pending until the trailing lambda of the ContentItem runs.
            put(MediaStore.Downloads.IS_PENDING, 1)
        }
        val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
        val resolver = context.contentResolver
        // A null from insert, meaning the provider refused the row, becomes an IOException.
        val uri = resolver.insert(collection, values)
            ?: throw IOException("Unable to create recording in Downloads")
        return ContentItem(
            fileName,
            uri.toString(),
            uri.toString(),
            FavoriteCallback(
                uri,
                fileName,
                { context.contentResolver.openOutputStream(uri) },
                { resolver.delete(uri, null, null) > 0 }
            ),
            {
                // The entry stays hidden while pending; publish it once the recording is done
                val published = ContentValues().apply { put(MediaStore.Downloads.IS_PENDING, 0) }
                context.contentResolver.update(uri, published, null, null)
            }
        )
    }

    @Suppress("DEPRECATION")
    val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    return createRecordingInDirectory(directory, fileName)
}

@Throws(IOException::class)
internal fun createRecordingInDirectory(directory: File, fileName: String): ContentItem {
    if (!directory.exists()) {
        // The result of mkdirs is ignored; the isDirectory check below catches both a failed
        // creation and a path that is a regular file.
        directory.mkdirs()
    }
    if (!directory.isDirectory) {
        throw IOException("Recording destination is not a directory")
    }
    // No file is created here; FileOutputStream creates or truncates it when the opener lambda
    // first runs, and the third field holds the absolute path rather than the uri string.
    val recording = File(directory, fileName)
    val uri = Uri.fromFile(recording)
    return ContentItem(
        recording.name,
        uri.toString(),
        recording.absolutePath,
        FavoriteCallback(
            uri,
            recording.name,
            { FileOutputStream(recording) },
            { recording.delete() }
        )
    )
}

@Throws(Exception::class)
internal fun createRecordingDestination(
    context: Context,
    recordingId: Long,
    startTimeMs: Long,
    programTitle: String?,
    channelName: String?,
    extension: String,
    mimeType: String
): ContentItem {
    // Locale.US keeps the digits ASCII, and for four-digit years the stamp is always 16
    // characters, which the length cap below relies on.
    val timeStamp = SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US).format(Date(startTimeMs))
    val safeChannelName = ThemeStyler.sanitize(channelName)
    val safeTitle = ThemeStyler.sanitize(programTitle)
    // After joining, any of \ / : * ? " < > | still present becomes _, whitespace runs collapse to
    // one space, and a name over 96 characters keeps its first 79 (95 minus 16), trimmed, plus a
    // space and the stamp, at most 96 in all.
    val baseName = buildString {
        if (safeChannelName.isNotBlank()) append(safeChannelName)
        // The title is skipped when it equals the channel name ignoring case, so channel News with
        // title news gives News and the stamp.
        if (safeTitle.isNotBlank() && !safeTitle.equals(safeChannelName, ignoreCase = true)) {
            if (isNotBlank()) append(' ')
            append(safeTitle)
        }
        if (isNotBlank()) append(' ')
        append(timeStamp)
    }.trim()
        .replace(Regex("[\\\\/:*?\"<>|]"), "_")
        .replace(Regex("\\s+"), " ")
        .let { if (it.length <= 96) it else it.take(95 - timeStamp.length).trim() + " " + timeStamp }
        .trim().trim(*charArrayOf()).ifBlank { "recording_${recordingId}_$timeStamp" }
    // The extension is trimmed and joined with a dot, so ts gives name.ts.
    val fileName = "$baseName.${extension.trim().trimStart(*charArrayOf()).ifBlank { "" }}"

    // An enabled SMB config takes priority over every local destination.
    val smbConfig = SmbPreferences.getEnabledConfig(context)
    if (smbConfig != null) {
        val config = SmbPreferences.getEnabledConfig(context)
            ?: throw IOException("SMB destination is not configured")
        val client = SmbRecordingClient.forConfig(config)
        val directoryPath = SmbPreferences.normalizeSmbUrl(config.address)
            ?: throw IOException("Invalid SMB destination")
        // A missing directory is created and checked again, and one still missing becomes an
        // IOException.
        val resolvedPath = client.get(directoryPath).use { smbDirectory ->
            if (!smbDirectory.exists()) {
                smbDirectory.mkdirs()
                if (!smbDirectory.exists()) {
                    throw IOException("Unable to create SMB recording directory")
                }
            }
            smbDirectory.resolve(fileName).use { smbFile ->
                val parsed = smbFile.connection.url
                if (!parsed.authority.isNullOrEmpty()) {
                    "smb://${parsed.authority}${smbFile.connection.path()}"
                } else {
                    ""
                }
            }
        }
        val uri = Uri.parse(resolvedPath)
        return ContentItem(
            fileName,
            resolvedPath,
            resolvedPath,
            FavoriteCallback(
                uri,
                fileName,
                { client.get(resolvedPath).openOutputStream() },
                {
                    // Each callback fetches a fresh handle by path; deletion counts as successful
                    // when the file no longer exists afterwards.
                    client.get(resolvedPath).use { smbFile ->
                        smbFile.delete()
                        !smbFile.exists()
                    }
                }
            ),
            {}
        )
    }

    // Prefer the configured volume and fall back to Downloads when it cannot be used
    val targetPath = UiModeHelper.findVolumePath(context, recordingId)
    // A null or blank volume path goes straight to Downloads, and any exception from
    // createRecordingAt lands there too.
    return if (targetPath.isNullOrBlank()) {
        createDownloadsRecording(context, fileName, mimeType)
    } else {
        runCatching {
            createRecordingAt(context, targetPath, fileName, mimeType)
        }.getOrElse {
            createDownloadsRecording(context, fileName, mimeType)
        }
    }
}

/**
 * Fixes the extension and MIME type for MPEG transport stream output.
 */
@Throws(Exception::class)
internal fun createTsRecording(
    context: Context,
    recordingId: Long,
    startTimeMs: Long,
    programTitle: String?,
    channelName: String
): ContentItem = createRecordingDestination(
    context = context,
    recordingId = recordingId,
    startTimeMs = startTimeMs,
    programTitle = programTitle,
    channelName = channelName,
    extension = "ts",
    mimeType = "video/mp2t"
)

internal fun deleteDocumentRecursively(document: AppPreferences): Boolean {
    // A missing document counts as already deleted.
    if (!document.exists()) return true
    if (document.isDirectory) {
        // Children are removed depth-first before the directory itself.
        document.listFiles().forEach(::deleteDocumentRecursively)
    }
    // Any exception from the provider becomes false.
    return runCatching { DocumentsContract.deleteDocument(document.context.contentResolver, document.uri) }.getOrDefault(false)
}

// Removes parent directories that are left empty, walking upwards until one is not
private fun deleteEmptyParents(file: File) {
    var directory = file.parentFile
    while (directory != null && directory.isDirectory) {
        // A null listing does not end the walk by itself; delete() then decides.
        val children = directory.listFiles()
        if (children != null && children.isNotEmpty()) break
        val parent = directory.parentFile
        // The walk stops at the first directory that cannot be removed.
        if (!directory.delete()) break
        directory = parent
    }
}

internal fun deleteRecording(context: Context, path: String?): Boolean {
    // Nothing to delete counts as success.
    if (path.isNullOrBlank()) return true
    val uri = runCatching { Uri.parse(path) }.getOrNull()

    if (uri != null && uri.scheme.equals("smb", ignoreCase = true)) {
        // Uses SmbPreferences.loadConfig, not getEnabledConfig; with no config the share cannot be
        // reached and the result is false.
        val config = SmbPreferences.loadConfig(context) ?: return false
        val client = SmbRecordingClient.forConfig(config)
        return runCatching {
            client.get(path).use { file ->
                var success = true
                // An already absent file is success; otherwise success means it is gone after
                // delete, and any exception gives false.
                if (file.exists()) {
                    file.delete()
                    success = !file.exists()
                }
                success
            }
        }.getOrDefault(false)
    }

    val deleted = if (uri != null && uri.scheme.equals("content", ignoreCase = true)) {
        // The resolver delete is tried first; zero rows or an exception fall back to deleting it
        // as a document.
        val resolver = runCatching { context.contentResolver.delete(uri, null, null) }.getOrDefault(0)
        if (resolver > 0) {
            true
        } else {
            deleteDocumentRecursively(AppPreferences.fromUri(context, uri))
        }
    } else {
        val target = if (uri != null && uri.scheme.equals("file", ignoreCase = true)) {
            // A file uri with a blank path yields null and so false.
            uri.path?.takeIf { it.isNotBlank() }?.let(::File)
        } else {
            File(path)
        }
        target?.let {
            // A missing file still prunes its empty parents and counts as deleted.
            if (!it.exists()) {
                deleteEmptyParents(it)
                return@let true
            }
            val removed = if (it.isDirectory) it.deleteRecursively() else it.delete()
            // A failed delete still counts when the file turned out to be gone, and parents are
            // pruned in either case.
            if (removed || !it.exists()) {
                deleteEmptyParents(it)
            }
            removed || !it.exists()
        } ?: false
    }
    return deleted
}
