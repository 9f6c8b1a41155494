package com.albevo.wave_iptv.utils

import android.os.Build

/** What the device offers, read from its build properties. */
object DeviceCapabilities {

    /** Amazon Fire TV devices: maker Amazon, model names starting with "AFT". */
    fun isFireTvDevice(): Boolean =
        Build.MANUFACTURER.equals("Amazon", ignoreCase = true) && Build.MODEL.orEmpty().startsWith("AFT")

    /** Google Play services and the Play store are not present on Fire TV devices. */
    @JvmStatic
    fun canUseGooglePlayStack(): Boolean = !isFireTvDevice()

    /** No device unlocks premium by default: the subscription check stays in force. */
    @JvmStatic
    fun shouldDefaultPremiumUnlocked(): Boolean = false
}
