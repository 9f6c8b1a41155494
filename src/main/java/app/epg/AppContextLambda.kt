package app.epg

import com.albevo.wave_iptv.MyApplication

/**
 * Both kinds do the same thing: they read the application context and ignore the value passed in.
 */
class AppContextLambda(
    private val application: MyApplication,
    private val kind: Int,
) : (Long) -> Unit {
    // Only touches the application context; the value itself is not used
    override fun invoke(value: Long) {
        when (kind) {
            0 -> {
                application.applicationContext.applicationContext
            }
            else -> {
                application.applicationContext.applicationContext
            }
        }
    }
}
