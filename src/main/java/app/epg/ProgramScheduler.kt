package app.epg

/** The guide's channels and schedules, as held by [com.albevo.wave_iptv.ProgramGuideFragment]. */
typealias ProgramScheduler = com.albevo.wave_iptv.ProgramGuideManager<SimpleProgram>
