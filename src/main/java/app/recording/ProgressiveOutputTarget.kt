/*
 * Groups an output's name, references and file target with a callback defaulting to NoOpAction.
 */
package app.recording


internal data class ProgressiveOutputTarget(
    val fileName: String,
    val playbackUri: String,
    val outputReference: String,
    val fileTarget: FavoriteCallback,
    val finalizeAction: () -> Unit = NoOpAction
)
