/*
 * Identifies an entry by its content id, playlist id and type; equality compares all three.
 */
package app.content

data class CustomGroupEntryKey(
    val contentId: Long,
    val playlistId: Long,
    val contentType: String
)
