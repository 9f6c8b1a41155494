package util

import java.util.concurrent.atomic.AtomicBoolean

/** Startup progress of the application; [initialized] turns true once the deferred start ran. */
object StartupState {
    @JvmField
    val initialized = AtomicBoolean(false)
}
