package app.recording

import jcifs.smb.NtlmPasswordAuthentication
import jcifs.smb.SmbFile
import java.io.Closeable
import java.io.OutputStream
import java.net.URL

/** Opens files of the configured SMB share (jcifs) with the share's credentials. */
class SmbRecordingClient(config: SmbConfig) {
    private val auth = NtlmPasswordAuthentication(null, config.username.ifEmpty { null }, config.password.ifEmpty { null })

    fun get(path: String): SmbEntry = SmbEntry(SmbFile(path, auth))

    companion object {
        @JvmStatic
        fun forConfig(config: SmbConfig): SmbRecordingClient = SmbRecordingClient(config)
    }
}

/** One file or folder on the share. */
class SmbEntry(private val file: SmbFile) : Closeable {
    /** Its URL, split as the recording code reads it. */
    val connection = Location(file.url)

    fun exists(): Boolean = file.exists()
    fun mkdirs() = file.mkdirs()
    fun delete() = file.delete()
    fun resolve(name: String): SmbEntry = SmbEntry(SmbFile(file, name))
    fun openOutputStream(): OutputStream = file.outputStream
    override fun close() {}

    class Location(val url: URL) {
        fun path(): String = url.path
    }
}
