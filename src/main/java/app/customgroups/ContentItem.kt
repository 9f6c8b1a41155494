package app.customgroups

/**
 * One custom group row of the management screen's LIVE, VOD or SERIE section: the group id, its
 * name, the "n items · scope" line and its accent colour (0 for none).
 */
data class ContentItem(
    val id: Long,
    val title: String,
    val subtitle: String,
    val accentColor: Int,
    val type: String,
)
