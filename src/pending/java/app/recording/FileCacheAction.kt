package app.recording

import java.io.File
import mediaTypeHandler.FileCacheRegistry

// Mode 0 returns the file length; any other mode removes the file from the cache registry.
internal class FileCacheAction(private val file: File, private val mode: Int) : () -> Any {
    override fun invoke(): Any {
        when (mode) {
            0 -> return file.length()
            else -> {
                // Removal holds the registry lock, so concurrent registrations never see a
                // half-updated set.
                synchronized(FileCacheRegistry.lock) {
                    FileCacheRegistry.registeredPaths.remove(file.absolutePath)
                }
                // Unit keeps the Any return type uniform with the length branch.
                return Unit
            }
        }
    }
}
