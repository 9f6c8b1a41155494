package app.epg

/** The guide schedule last clicked in the program guide (set by ClickDispatcher2 kind 5). */
object ProgramGuideState {
    @JvmField
    var selectedSchedule: com.albevo.wave_iptv.ProgramGuideSchedule<*>? = null
}
