/*
 * Holds one custom-group item with its ids, display text, poster, type string and the underlying
 * object in original.
 */
package app.content

data class CustomGroupContent(
    val id: Long,
    val playlistId: Long,
    val playlistName: String?,
    val title: String,
    val subtitle: String?,
    val posterUrl: String?,
    val type: String,
    val original: Any,
    val groupName: String?
)
