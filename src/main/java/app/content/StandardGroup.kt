/*
 * Describes a playlist group with its item count and the playlist it belongs to.
 */
package app.content

data class StandardGroup(
    val id: Long,
    val name: String,
    val count: Int,
    val playlistId: Long,
    val playlistName: String?
)
