/*
 * Pairs a playlist id with the name shown for it in a playlist list.
 */
package app.contentmanagement.state

data class PlaylistPickerEntry(
    val playlistId: Long,
    val name: String
)
