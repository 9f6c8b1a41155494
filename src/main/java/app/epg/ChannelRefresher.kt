package app.epg

import com.albevo.wave_iptv.EpgFragment

/**
 * Applique l'affichage EPG du créneau [schedule] dans [fragment].
 */
suspend fun refreshChannel(fragment: EpgFragment, schedule: ProgramGuideSchedule) {
    // This function only delegates; it suspends nothing itself.
    fragment.applyScheduleDisplay(schedule)
}
