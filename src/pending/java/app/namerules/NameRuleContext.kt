package app.namerules

/** Where the name rules apply: the target, its content kind, the scope and the ids that scope needs. */
data class NameRuleContext(
    val targetMode: RuleTarget,
    val selectedContentType: ContentType,
    val scopeKind: PlaylistScope,
    val userId: Long,
    val playlistId: Long,
    val groupId: Long
)
