/*
 * Carries a saved recording id, default -1, or an error resource id.
 */
package app.recording

data class SaveResult(
    val recordingId: Long = -1,
    val errorResId: Int? = null
)
