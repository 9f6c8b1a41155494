package com.albevo.wave_iptv.utils

import android.os.Build

/** What the device offers: Fire TV (Amazon's stack, no Play store) or a Play-enabled device. */
object DeviceCapabilities {

    /** Amazon Fire TV models are made by Amazon and named "AFT...". */
    fun isFireTvDevice(): Boolean {
        val manufacturer = Build.MANUFACTURER ?: return false
        val model = Build.MODEL ?: ""
        return manufacturer.equals("Amazon", ignoreCase = true) && model.startsWith("AFT")
    }

    /** Play billing and Play services are used everywhere but on Fire TV. */
    @JvmStatic
    fun canUseGooglePlayStack(): Boolean = !isFireTvDevice()

    /** No device kind starts with premium unlocked: premium comes from a purchase, code or trial. */
    @JvmStatic
    fun shouldDefaultPremiumUnlocked(): Boolean = false
}
