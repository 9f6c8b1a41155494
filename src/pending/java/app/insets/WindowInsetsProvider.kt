package app.insets

import android.content.Context
import android.view.WindowInsets
import android.view.WindowManager

import viewcompat.InsetsCompat

/**
 * Computes the insets of the current window from its window metrics.
 */
object WindowInsetsProvider {

    /**
     * currentWindowMetrics needs API level 30 or higher, so callers must check the platform
     * version first.
     */
    fun computeWindowInsets(context: Context): InsetsCompat {
        val platformInsets: WindowInsets = context.getSystemService(WindowManager::class.java)
            .currentWindowMetrics.windowInsets
        return InsetsCompat.toWindowInsetsCompat(null, platformInsets)
    }
}
