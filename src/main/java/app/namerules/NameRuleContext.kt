package app.namerules

/**
 * Where the name rules work: what they rename, the content type and scope of the rows, and the
 * user, playlist and group those rows belong to (-1 when none).
 */
data class NameRuleContext(
    val targetMode: RuleTarget,
    val selectedContentType: ContentType,
    val scopeKind: PlaylistScope,
    val userId: Long,
    val playlistId: Long,
    val groupId: Long,
)
