/*
 * Value key for a content item: its type, content id and playlist id.
 */
package app.customgroups

data class ContentKey(
        val type: String,
        val contentId: Long,
        val playlistId: Long,
)
