package app.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.WindowManager
import com.albevo.wave_iptv.utils.DeviceCapabilities

/**
 * What the playback code may do on this device: whether the display can switch its refresh rate
 * to match the content, and whether the player needs the surface workaround.
 */
object DeviceSupport {

    /** Models whose display mode switching is known to be unstable (prefixes of Build.MODEL). */
    private val AUTO_FRAMERATE_BLOCKED_MODELS = listOf("AFTM", "AFTT", "AFTB")

    private fun isEmulator(): Boolean =
        Build.FINGERPRINT.orEmpty().startsWith("generic") || Build.FINGERPRINT.orEmpty().contains("google/sdk") ||
            Build.MODEL.orEmpty().contains("Emulator") || Build.MODEL.orEmpty().contains("Android SDK built for") ||
            Build.PRODUCT.orEmpty().startsWith("sdk_google_")

    /** True when the device is on the auto-framerate blocklist (or is an emulator). */
    @JvmStatic
    fun isAutoFramerateBlocked(context: Context?): Boolean {
        val model = Build.MODEL.orEmpty()
        return isEmulator() || AUTO_FRAMERATE_BLOCKED_MODELS.any { model.startsWith(it) }
    }

    /** Reported in diagnostics: the device should not switch its frame rate automatically. */
    @JvmStatic
    fun shouldAvoidAutoFrameRateSwitch(context: Context?): Boolean = isAutoFramerateBlocked(context)

    /** True when the display of [activity] offers more than one refresh rate to switch between. */
    private fun displayOffersSeveralRates(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        return try {
            @Suppress("DEPRECATION")
            val display = activity.windowManager.defaultDisplay ?: return false
            display.supportedModes.map { it.refreshRate }.distinct().size > 1
        } catch (e: Exception) {
            false
        }
    }

    /** Switching is possible for [target] (a rate or the current content) on this device. */
    @JvmStatic
    fun supportsFrameRateSwitch(activity: Activity?, target: Any?): Boolean {
        if (activity == null || isAutoFramerateBlocked(activity)) return false
        if (target is Number && target.toFloat() <= 0f) return false
        return displayOffersSeveralRates(activity)
    }

    /** Switching is possible while [url] plays (nothing to match without a stream). */
    @JvmStatic
    fun isAutoFramerateSupported(activity: Activity?, url: String?): Boolean =
        !url.isNullOrEmpty() && supportsFrameRateSwitch(activity, null)

    /** Fire TV devices need the player's surface workaround whatever the preference says. */
    @JvmStatic
    fun requiresSurfaceWorkaround(context: Context?): Boolean = DeviceCapabilities.isFireTvDevice()

    /** Prepares [activity]'s window for playback: the screen stays on while it shows video. */
    @JvmStatic
    fun configure(activity: Activity?) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
