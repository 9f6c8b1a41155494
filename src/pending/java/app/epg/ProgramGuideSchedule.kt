package app.epg

/** A schedule entry of the live guide, carrying the guide's [SimpleProgram]. */
typealias ProgramGuideSchedule = com.albevo.wave_iptv.ProgramGuideSchedule<SimpleProgram>
