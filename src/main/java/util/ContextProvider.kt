package util

import android.content.Context

/** The application context, for code that runs without one at hand; set at startup. */
object ContextProvider {
    @JvmStatic
    var appContext: Context? = null
}
