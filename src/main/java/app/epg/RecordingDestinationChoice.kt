/*
 * Holds one recording destination option: a title, an optional subtitle and the action to run.
 */
package app.epg

data class RecordingDestinationChoice(
    val title: String,
    val subtitle: String?,
    val action: DestinationAction,
)
