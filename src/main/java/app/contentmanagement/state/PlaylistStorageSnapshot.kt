/*
 * Holds one playlist's storage figures: database, cache and temp sizes in bytes, per-category
 * statistics, playlists available for switching, and the allowed and effective policy flags.
 */
package app.contentmanagement.state

data class PlaylistStorageSnapshot(
    val playlistId: Long,
    val playlistName: String,
    val activeUserName: String,
    val lastAnalyzedAt: Long,
    val databaseBytes: Long,
    val cacheBytes: Long,
    val tempBytes: Long,
    val recordings: RecordingStats,
    val channels: CategoryStats,
    val movies: CategoryStats,
    val series: CategoryStats,
    val epg: CategoryStats,
    val availablePlaylists: ArrayList<PlaylistPickerEntry>,
    val allowedPolicy: FlagSet,
    val effectivePolicy: FlagSet
)
