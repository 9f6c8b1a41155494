package app.epg

// ─── Données EPG ──────────────────────────────────────────────────────────────

internal data class PreloadRequestKey(
    val playlistId: Long,
    val groupId: Long,
    val date: org.threeten.bp.LocalDate
)
