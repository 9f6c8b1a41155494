package com.albevo.wave_iptv

/**
 * Channel data the program guide needs; logo and video URLs may be absent.
 */
interface ProgramGuideChannel {
    val id: String
    val tvgId: String
    val name: CharSequence
    val logoUrl: String?
    val videoUrl: String?
    val hasTimeshift: Boolean   // A voir si scheme necessaire
}
