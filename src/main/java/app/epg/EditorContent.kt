/*
 * Holds a recording draft plus its playlist name, group name and startLocked flag.
 */
package app.epg

import app.recording.RecordingDraft

data class EditorContent(
    val draft: RecordingDraft,
    val playlistName: String,
    val groupName: String,
    val startLocked: Boolean
)
