package com.albevo.wave_iptv

/**
 * Channel data the program guide needs; logo and video URLs may be absent.
 */
interface ProgramGuideChannel {
    fun getId(): String
    fun getTvgId(): String
    fun getName(): CharSequence
    fun getLogoUrl(): String?
    fun getVideoUrl(): String?
    fun getHasTimeshift(): Boolean   // A voir si scheme necessaire
}
