package app.epg

/**
 * One entry of the program guide timeline: a program or a gap between programs. The guide keeps
 * one schedule type; here its program is of any kind.
 */
typealias ProgramGuideSchedule = com.albevo.wave_iptv.ProgramGuideSchedule<Any?>
