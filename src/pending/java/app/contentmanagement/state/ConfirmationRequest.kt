package app.contentmanagement.state

/**
 * All optional fields default to null or false.
 */
data class ConfirmationRequest(
    val title: String,
    val message: String,
    val deleteSelection: ContentSelection? = null,
    val preset: SwitchRunnable? = null,
    val maintenanceAction: ItemKeyHandler? = null,
    val suggestDeleteEpg: Boolean = false
)
