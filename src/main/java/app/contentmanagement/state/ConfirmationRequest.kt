/*
 * Data for a confirmation prompt: title and message, with optional selection, preset and flags
 * defaulting to null or false.
 */
package app.contentmanagement.state

import contentstate.ContentAction

data class ConfirmationRequest(
    val title: String,
    val message: String,
    val deleteSelection: ContentSelection? = null,
    val preset: ContentAction? = null,
    val maintenanceAction: Boolean = false,
    val suggestDeleteEpg: Boolean = false
)
