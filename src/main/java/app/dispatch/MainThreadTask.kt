package app.dispatch

import android.os.Trace

/**
 * Kind 0 closes the open trace window (when it is still the pending one); any other kind is a
 * callback with nothing left to do.
 */
class MainThreadTask(private val kind: Int) : Runnable {
    override fun run() {
        if (kind != 0) return
        synchronized(RuntimeConfig.lock) {
            if (RuntimeConfig.pendingTask === this) {
                Trace.endSection()
                RuntimeConfig.pendingTask = null
            }
        }
    }
}
