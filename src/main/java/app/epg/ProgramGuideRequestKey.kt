package app.epg

/**
 * Key of a program guide request: playlist, group and date.
 */
data class ProgramGuideRequestKey(val playlistId: Long, val groupId: Long, val date: org.threeten.bp.LocalDate)
